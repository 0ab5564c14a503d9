/*
 * Checks PurchaseDatabase on a Robolectric application context: purchased and canceled orders come
 * back through separate queries, and updatePurchaseHistory drops an order from the purchase list.
 * Inserting the same order id again with a new state puts it on the cancel list, even after it was
 * marked.
 */
package kr.co.galrivan.android.toktokcall.common.inApp;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDatabaseTest {
	/**
	 * Reads column 0 of each remaining row, joined by single spaces, then closes the cursor, so a
	 * query with no rows gives the empty string.
	 */
	private static String orderIds(Cursor cursor) {
		StringBuilder ids = new StringBuilder();
		while (cursor.moveToNext()) {
			ids.append(cursor.getString(0)).append(' ');
		}
		cursor.close();
		return ids.toString().trim();
	}

	@Test
	public void rowsStayUnsentUntilMarkedAndAgainWhenTheirStateChanges() {
		PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		db.insertOrder("o1", "coin10", Consts.PurchaseState.PURCHASED, 1000L, "p1");
		db.insertOrder("o2", "coin20", Consts.PurchaseState.CANCELED, 2000L, "p2");
		assertEquals("o1", orderIds(db.queryAllPurchaseHistory()));
		assertEquals("o2", orderIds(db.queryAllCancelHistory()));

		db.updatePurchaseHistory("o1");
		assertEquals("", orderIds(db.queryAllPurchaseHistory()));

		db.insertOrder("o1", "coin10", Consts.PurchaseState.CANCELED, 1000L, "p1");
		// The re-inserted o1 is listed with o2, and ahead of it.
		assertEquals("o1 o2", orderIds(db.queryAllCancelHistory()));
		db.close();
	}
}

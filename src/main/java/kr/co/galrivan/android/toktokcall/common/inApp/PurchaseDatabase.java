package kr.co.galrivan.android.toktokcall.common.inApp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own log of in-app purchases: one row per order with its latest state, kept unsent
 * until the server has credited (or cancelled) it.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "history";
	private static final String ORDER_ID = "_id";
	private static final String PRODUCT_ID = "productId";
	private static final String PURCHASE_TIME = "purchaseTime";
	private static final String DEVELOPER_PAYLOAD = "developerPayload";
	private static final String STATE = "state";
	private static final String SENT = "sent";
	private static final String[] COLUMNS = { ORDER_ID, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, STATE };

	private final DatabaseHelper mHelper;
	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context context) {
		mHelper = new DatabaseHelper(context);
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	/** Purchases not yet sent to the server. */
	public Cursor queryAllPurchaseHistory() {
		return queryUnsent(Consts.PurchaseState.PURCHASED);
	}

	/** Cancellations not yet sent to the server. */
	public Cursor queryAllCancelHistory() {
		return queryUnsent(Consts.PurchaseState.CANCELED);
	}

	/** Marks the order as sent, so that it is not sent again. */
	public void updatePurchaseHistory(String orderId) {
		ContentValues values = new ContentValues();
		values.put(SENT, 1);
		mDb.update(TABLE, values, ORDER_ID + "=?", new String[] { orderId });
	}

	/** Stores the order's new state, unsent. */
	void insertOrder(String orderId, String productId, Consts.PurchaseState state, long purchaseTime,
			String developerPayload) {
		ContentValues values = new ContentValues();
		values.put(ORDER_ID, orderId);
		values.put(PRODUCT_ID, productId);
		values.put(PURCHASE_TIME, purchaseTime);
		values.put(DEVELOPER_PAYLOAD, developerPayload);
		values.put(STATE, state.ordinal());
		values.put(SENT, 0);
		mDb.replace(TABLE, null, values);
	}

	private Cursor queryUnsent(Consts.PurchaseState state) {
		return mDb.query(TABLE, COLUMNS, STATE + "=? AND " + SENT + "=0",
				new String[] { Integer.toString(state.ordinal()) }, null, null, PURCHASE_TIME);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + ORDER_ID + " TEXT PRIMARY KEY, " + PRODUCT_ID + " TEXT, "
					+ PURCHASE_TIME + " INTEGER, " + DEVELOPER_PAYLOAD + " TEXT, " + STATE + " INTEGER, "
					+ SENT + " INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

/*
 * Drives the charge screen end to end. setUp clears the account statics in CommonConstant, starts
 * a fresh local server process, gives the device a kr SIM, and follows the app from Intro to the
 * keypad. It then taps the charge menu and waits for a balance of 50. Each test fills fields with
 * type(), presses a confirm button and polls the shown balance with waitForBalance, which also
 * checks that CommonConstant.MY_CHARGE agrees. Payment pages are opened by hand with waitForPage,
 * and tearDown stops the server process.
 */
package kr.co.galrivan.android.toktokcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.charge.BillGateCharge;
import kr.co.galrivan.android.toktokcall.activity.charge.CNM99billCharge;
import kr.co.galrivan.android.toktokcall.common.inApp.BillingService;
import kr.co.galrivan.android.toktokcall.common.inApp.Consts;
import kr.co.galrivan.android.toktokcall.common.inApp.PurchaseDatabase;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The charge screen, opened from the bottom bar, and every recharge way it joins. */
@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
	/**
	 * The charge screen reached in setUp; every helper reads its views from it.
	 */
	private Activity screen;

	/** Starts the app as the kr account known to the stand-in (balance 50) and opens the charge screen. */
	@Before
	public void setUp() throws Exception {
		// These statics outlive each test in the shared JVM, so they are put back to a new
		// process's empty values before Intro runs.
		CommonConstant.MY_SIM_COUNTRY = "";
		CommonConstant.MY_ANI = "";
		CommonConstant.MY_PIN_NUMBER = "";
		CommonConstant.MY_CHARGE = "";
		CommonConstant.LANGUAGE_TYPE_ID = 0;
		AppTestSupport.startServer();
		AppTestSupport.device("kr", "01012345678");
		// follow walks through each screen Intro starts and stops on the one that stays quiet,
		// here the keypad that owns the bottom bar.
		Activity keypad = AppTestSupport.follow(Robolectric.buildActivity(Intro.class).setup().get());
		keypad.findViewById(R.id.chargeMenu).performClick();
		// The charge menu starts a new screen, which follow picks up as the one to test.
		screen = AppTestSupport.follow(keypad);
		// The balance arrives from the server in the background, so it is polled rather than read
		// at once.
		waitForBalance("50");
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	@Test
	public void aPinCardAddsItsValueOnceAndIsRefusedWhenSpent() throws Exception {
		assertEquals("50", CommonConstant.MY_CHARGE);
		// Picking the PIN method shows only the PIN panel and hides the CNM one.
		screen.findViewById(R.id.recharge_method_pin).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.recharge_pin).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.recharge_cnm).getVisibility());

		type(R.id.newPinNumber, "1111222233334444");
		screen.findViewById(R.id.confirm_charge_pin).performClick();
		// The card adds 10, so 50 becomes 60.
		waitForBalance("60");
		assertEquals(FormatUtil.getLanguage(screen, R.array.charge_success), toast());

		screen.findViewById(R.id.confirm_charge_pin).performClick();
		// The refusal toast is the pin_charge_fail text followed by "( 1 )".
		final String refused = FormatUtil.getLanguage(screen, R.array.pin_charge_fail) + "( 1 )";
		// The toast only comes after the server answers, so it is polled; toast() gives "" until
		// then.
		AppTestSupport.waitFor(() -> refused.equals(toast()));
		// An unchanged 60 proves that the spent card added nothing.
		assertEquals("60", CommonConstant.MY_CHARGE);
	}

	@Test
	public void pay010AndCatRechargesAreListedInTheHistory() throws Exception {
		type(R.id.new010payNumber, "0101234500002");
		screen.findViewById(R.id.confirm_charge_010pay).performClick();
		// The 010pay number adds 20: 50 becomes 70, matching the "010PAY  20 → 70" history row.
		waitForBalance("70");
		type(R.id.cat_Amount, "5");
		screen.findViewById(R.id.confirm_charge_cat).performClick();
		// The typed CAT amount is added as is: 70 + 5 = 75.
		waitForBalance("75");

		screen.findViewById(R.id.charge_history).performClick();
		// The history dialog is shown only after background work, so the test waits for it instead
		// of reading it at once.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		// The newest recharge comes first; each row ends with method, amount, arrow and the
		// balance after it.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().endsWith("CAT  5 → 75"));
		assertTrue(list.getAdapter().getItem(1).toString().endsWith("010PAY  20 → 70"));
	}

	@Test
	public void theCardAndCnmPagesOpenWithTheServersOrder() throws Exception {
		screen.findViewById(R.id.confirm_charge_ccd).performClick();
		// The card button starts BillGateCharge, and its extras carry the order the server
		// returned.
		Activity page = waitForPage(BillGateCharge.class);
		Bundle order = page.getIntent().getExtras();
		assertEquals("credit_10", order.getString("productID"));
		assertEquals("1750", order.getString("amount"));
		assertEquals("M_STANDIN01", order.getString("MID"));
		// The WebView address repeats the MID, order id and amount taken from the extras.
		assertTrue(url(page).contains("&mid=M_STANDIN01&order_number=" + order.getString("orderID") + "&amount=1750"));

		assertEquals("Card number", ((EditText) screen.findViewById(R.id.cnm_card_number)).getHint().toString());
		assertEquals("Card password", ((EditText) screen.findViewById(R.id.cnm_card_pwd)).getHint().toString());
		type(R.id.cnm_card_number, "12345678");
		type(R.id.cnm_card_pwd, "4321");
		type(R.id.cnm_card_amount, "100");
		screen.findViewById(R.id.confirm_charge_cnm).performClick();
		page = waitForPage(CNM99billCharge.class);
		order = page.getIntent().getExtras();
		// The CNM order number starts with "CNM", and O_ANI is the account's own line.
		assertTrue(order.getString("O_ORDER_NO").startsWith("CNM"));
		assertEquals(CommonConstant.MY_ANI, order.getString("O_ANI"));
		// The query joins the order number, a fixed bossType, the typed card number, password and
		// amount, and the line.
		assertTrue(url(page).endsWith("accountId=" + order.getString("O_ORDER_NO")
				+ "&bossType=中国移动&cardNumber=12345678&cardPwd=4321&orderAmount=100&mobilPhone=" + CommonConstant.MY_ANI));
	}

	@Test
	public void aRecordedInAppPurchaseIsCreditedOnceAndMarkedSent() throws Exception {
		// The billing stand-in answers every purchase request unpaid.
		screen.findViewById(R.id.confirm_charge_ggl).performClick();
		assertEquals(FormatUtil.getLanguage(screen, R.array.pin_charge_fail), toast());

		// recordPurchase is called directly, as the billing callback would do after a paid
		// purchase; credit_30 takes 50 to 80.
		BillingService billing = new BillingService();
		billing.setContext(screen);
		billing.recordPurchase(Consts.PurchaseState.PURCHASED, "GPA.0001", "credit_30", 1000L, "payload");
		waitForBalance("80");
		PurchaseDatabase db = new PurchaseDatabase(screen);
		// An empty history shows the purchase was sent and is no longer waiting.
		Cursor unsent = db.queryAllPurchaseHistory();
		assertEquals(0, unsent.getCount());
		unsent.close();
		db.close();
	}

	/**
	 * Sets the text directly; no key presses are made.
	 */
	private void type(int id, String value) {
		((TextView) screen.findViewById(id)).setText(value);
	}

	private void waitForBalance(final String balance) throws Exception {
		AppTestSupport.waitFor(() -> balance.equals(((TextView) screen.findViewById(R.id.tot_charge)).getText().toString()));
		// The screen and the static balance must agree, not just the label.
		assertEquals(balance, CommonConstant.MY_CHARGE);
	}

	/** Opens the payment page the charge screen starts, as Android would. */
	private Activity waitForPage(Class<?> page) throws Exception {
		// peek waits without taking the intent, so the get on the next line still finds it.
		AppTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// start runs the page through setup, so its WebView has loaded its address before url()
		// reads it.
		Activity opened = AppTestSupport.start(shadowOf(screen).getNextStartedActivity());
		assertEquals(page, opened.getClass());
		return opened;
	}

	/** The address the page's WebView loads. */
	private static String url(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.full_webview1)).getLastLoadedUrl();
	}

	private static String toast() {
		// Returns "" while no toast exists, so polls inside waitFor can compare safely; the text
		// sits in the custom toasttext view.
		return ShadowToast.getLatestToast() == null ? ""
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext)).getText().toString();
	}
}

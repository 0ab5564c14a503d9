/*
 * Drives the keypad and the screens it opens. Each test starts the app from Intro with a kr SIM
 * and a fresh local server process through start(). reset runs both before and after each test,
 * stopping the server and restoring the CommonConstant statics the tests change. Digits are
 * entered by pressing KEYS after clearing the display, and started screens are caught with
 * next(ms), which idles the main looper until an intent appears. Each such screen is then opened
 * with AppTestSupport.start, and drawables are compared by the resource id a background was built
 * from.
 */
package kr.co.galrivan.android.toktokcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import contacts.ContactsStubProvider;
import global.toktoksmart.mingming.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import kr.co.galrivan.android.toktokcall.activity.CountryActivity;
import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.activity.RecentCalling;
import kr.co.galrivan.android.toktokcall.activity.adapter.SmsAdapter;
import kr.co.galrivan.android.toktokcall.activity.charge.SetChargeBalance;
import kr.co.galrivan.android.toktokcall.activity.sms.SmsDetail;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.ContactUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The keypad, placing calls, call modes, the country picker and recent calls, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DialingTest {
	/**
	 * Ordered by digit, so KEYS[c - '0'] picks the button for character c: '7' gives key_7.
	 */
	private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
			R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

	/** The statics these tests change, as a new process has them. */
	@Before
	@After
	public void reset() {
		AppTestSupport.stopServer();
		CommonConstant.MY_IDIAL_TYPE = "";
		CommonConstant.MVOIP_INCALL_FLAG = false;
		CommonConstant.COUNTRY_LIST_FLAG = true;
		CommonConstant.RECENT_LIST_TYPE = false;
		CommonConstant.LANGUAGE_TYPE_ID = 0;
	}

	/** A Korean SIM with the given line, the stand-in up, the app started from Intro to its keypad. */
	private static KeyPad start(String line) throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.device("kr", line);
		return (KeyPad) AppTestSupport.follow(Robolectric.buildActivity(Intro.class).setup().get());
	}

	/** Deletes everything shown (country code too), then presses the digits. */
	private static void type(KeyPad k, String digits) {
		// The country field ends in a space ("44 "), so it is trimmed; the loop presses delete
		// until both fields are empty.
		while (text(k, R.id.countryNumber).trim().length() + text(k, R.id.TextNumber).length() > 0) {
			k.findViewById(R.id.key_del).performClick();
		}
		for (char c : digits.toCharArray()) {
			// Only '0' to '9' may be passed; any other character indexes outside KEYS.
			k.findViewById(KEYS[c - '0']).performClick();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen started within ms, or null. */
	private static Intent next(long ms) throws Exception {
		// Polls until the deadline and takes the intent off the queue, so each started screen is
		// seen once.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null) {
				return i;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static int resId(View v) {
		// The resource id a background drawable was created from, used to compare flags and icons.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void typedDigitsShowCountryAreaClockAndRates() throws Exception {
		KeyPad k = start("01012345678");
		type(k, "4420");
		// "4420" is split into country code 44 and the national digits 20.
		assertEquals("44 ", text(k, R.id.countryNumber));
		assertEquals("20", text(k, R.id.TextNumber));
		assertEquals("London", text(k, R.id.timeZone));
		assertEquals(R.drawable.flag_gb, resId(k.findViewById(R.id.country_flag)));
		// The shown clock is checked in GMT+0, accepting the previous minute too, since the minute
		// may turn between drawing and checking.
		SimpleDateFormat london = new SimpleDateFormat("HH:mm");
		london.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		String clock = text(k, R.id.digitalClock2);
		assertTrue(clock.equals(london.format(new Date())) || clock.equals(london.format(new Date(System.currentTimeMillis() - 60000))));
		// Free mode (kr): land calls to the UK are free, mobile ones 0.25 x 175 Won.
		assertEquals(View.VISIBLE, k.findViewById(R.id.ico_local_rate_img).getVisibility());
		// 0.25 x 175 is 43.75, which is shown as 44.
		assertEquals("44 Won", text(k, R.id.ico_mobile_rate_txt));

		// Long press clears the number but keeps the country.
		k.findViewById(R.id.key_del).performLongClick();
		assertEquals("44 ", text(k, R.id.countryNumber));
		assertEquals("", text(k, R.id.TextNumber));

		// A pasted national number has no country code.
		type(k, "");
		((ClipboardManager) k.getSystemService(Activity.CLIPBOARD_SERVICE)).setText("010-1234-5678");
		k.findViewById(R.id.TelView).performLongClick();
		// Item 1 of the long-press dialog is the one that pastes, as the assertions show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("", text(k, R.id.countryNumber).trim());
		assertEquals("010-1234-5678", text(k, R.id.TextNumber));
		// A pasted international number shows its area, as typed digits do.
		type(k, "");
		((ClipboardManager) k.getSystemService(Activity.CLIPBOARD_SERVICE)).setText("+63 2 8123-4567");
		k.findViewById(R.id.TelView).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// "+63 2 8123-4567" puts 63 in the country field and shows Manila.
		assertEquals("63 ", text(k, R.id.countryNumber));
		assertEquals("Manila", text(k, R.id.timeZone));
	}

	@Test
	public void keypadTimersStopWithTheScreen() throws Exception {
		start("01012345678");
		CommonConstant.CUR_NOTICE_INFO = ""; // no notice: the notice timer would look for one forever
		// Threads are snapshot first, so only the new "Timer-" threads of the keypad built below
		// are counted: two.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Intent again = new Intent(RuntimeEnvironment.getApplication(), KeyPad.class).putExtra("work", "gnb");
		ActivityController<KeyPad> keypad = Robolectric.buildActivity(KeyPad.class, again).setup();
		List<Thread> timers = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
		assertEquals(2, timers.size());
		keypad.pause().stop().destroy();
		// After the screen is destroyed, both timer threads must end.
		AppTestSupport.waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void callDialsTheAccessNumberAndLowBalanceOpensCharging() throws Exception {
		// A line the server has no balance for.
		KeyPad k = start("01099990000"); // a new account: no balance
		type(k, "8613812345678"); // China, free in free mode
		k.findViewById(R.id.freecall).performClick();
		Intent call = next(10000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the access number the server gives, not to the typed number.
		assertEquals("tel:08000000001", call.getDataString());
		DBAdapter db = new DBAdapter(k);
		// The recent entry is written in the background, so the test polls until it exists.
		AppTestSupport.waitFor(() -> db.getRecentListAll().length() == 1);
		JSONArray recent = db.getRecentListAll();
		assertEquals("8613812345678", recent.getJSONObject(0).getString("number"));
		// The country is taken from the 86 prefix.
		assertEquals("cn", recent.getJSONObject(0).getString("countrycode"));

		type(k, "81312345678"); // Japan costs more than the balance
		k.findViewById(R.id.freecall).performClick();
		// A call to Japan costs more than this account has, so the charge screen opens instead of
		// a call.
		assertEquals(SetChargeBalance.class.getName(), next(10000).getComponent().getClassName());
	}

	@Test
	public void callbackModeIsKeptAcrossStartsAndWaitsForTheCall() throws Exception {
		KeyPad k = start("01012345678");
		// F, free mode, is the mode set at start.
		assertEquals("F", CommonConstant.MY_IDIAL_TYPE);
		k.findViewById(R.id.trans_call_type_txt).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Picking callback starts the keypad again in the new mode.
		popup.findViewById(R.id.selected_callback).performClick();
		assertEquals(KeyPad.class.getName(), next(1000).getComponent().getClassName());

		CommonConstant.MY_IDIAL_TYPE = ""; // a new process
		k = (KeyPad) AppTestSupport.follow(Robolectric.buildActivity(Intro.class).setup().get());
		// A run from Intro after clearing the static reads back C, so the choice was saved.
		assertEquals("C", CommonConstant.MY_IDIAL_TYPE);
		assertEquals(R.drawable.calltype_cb, resId(k.findViewById(R.id.trans_call_type_txt)));

		type(k, "8613812345678");
		k.findViewById(R.id.freecall).performClick();
		// In callback mode no call is started; the app waits and shows a progress dialog instead.
		assertNull(next(3000));
		String waitText = FormatUtil.getLanguage(k, R.array.txtProgressCallback);
		boolean waiting = false;
		// Every shown dialog is checked, since the latest may not be the waiting one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.txtProgress);
			waiting |= d.isShowing() && t != null && waitText.equals(t.getText().toString());
		}
		assertTrue(waiting);
	}

	@Test
	@Config(qualifiers = "ko")
	public void countryPickedAfterTabSwitchAndSearchLandsOnKeypad() throws Exception {
		KeyPad k = start("01012345678");
		k.findViewById(R.id.country_btn).performClick();
		Intent toPicker = next(1000);
		// The request code of the keypad's pick, needed to deliver the result by hand below.
		int request = shadowOf(k).getNextStartedActivityForResult().requestCode;
		Activity picker = AppTestSupport.start(toPicker);
		picker.findViewById(R.id.select_country_division_major).performClick();
		Intent toMajor = next(1000);
		// Switching to the major tab closes the picker and starts a new one.
		assertTrue(picker.isFinishing());
		// The keypad's request moves on to the new screen, so its pick still reaches the keypad.
		assertNotEquals(0, toMajor.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		CountryActivity major = (CountryActivity) AppTestSupport.start(toMajor);

		((EditText) major.findViewById(R.id.search_country)).setText("ㅇㅂ"); // initials of 일본 (Japan)
		ListView list = major.findViewById(R.id.CountryListView);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertTrue(major.isFinishing());
		// Tapping the only row finishes the picker with "81" as its result.
		assertEquals("81", shadowOf(major).getResultIntent().getStringExtra("number"));
		// As Android does, the forwarded result goes to the keypad's request.
		shadowOf(k).callOnActivityResult(request, shadowOf(major).getResultCode(), shadowOf(major).getResultIntent());
		// The country field takes the code, and the flag changes to match.
		assertEquals("81 ", text(k, R.id.countryNumber));
		assertEquals(R.drawable.flag_jp, resId(k.findViewById(R.id.country_flag)));
		assertEquals("35 Won", text(k, R.id.ico_mobile_rate_txt)); // kr free mode: 0.2 x 175
	}

	@Test
	public void countryHeadersInEnglishAndChineseWhenRowsAreReused() throws Exception {
		KeyPad k = start("01012345678");
		for (int language : new int[] {2, 1}) {
			CommonConstant.LANGUAGE_TYPE_ID = language; // English, then Chinese, as SetLanguage sets it
			k.findViewById(R.id.country_btn).performClick();
			ListView list = AppTestSupport.start(next(1000)).findViewById(R.id.CountryListView);
			// Five top countries (kr), then Korea opens the rest under the free_land label and its letter.
			View korea = list.getAdapter().getView(5, null, list);
			TextView header = korea.findViewById(R.id.quick_bar);
			assertEquals(View.VISIBLE, header.getVisibility());
			// The header shows "K" in English and "韩" in Chinese.
			assertEquals(language == 2 ? "K" : "韩", header.getText().toString());
			// Scrolled on, Korea's view shows Thailand: a new letter in English, no header in Chinese.
			View thailand = list.getAdapter().getView(6, korea, list);
			assertEquals(language == 2 ? View.VISIBLE : View.GONE, thailand.findViewById(R.id.quick_bar).getVisibility());
			// quick_bar2 is shown while its text stays hidden.
			assertEquals(View.VISIBLE, thailand.findViewById(R.id.quick_bar2).getVisibility());
			assertEquals(View.GONE, thailand.findViewById(R.id.quick_bar2_txt).getVisibility());
		}
	}

	private static Bitmap face(View recentRow) {
		// Fails if the face is not a BitmapDrawable; the bitmap is null when no picture was set.
		return ((BitmapDrawable) ((ImageView) recentRow.findViewById(R.id.recent_face)).getDrawable()).getBitmap();
	}

	@Test
	public void recentRowReusedShowsItsOwnFaceAndAnUntypedRowOpensTheConversation() throws Exception {
		KeyPad k = start("01012345678");
		// Registered after the app start, so only the steps below use the test provider.
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		long kim = ContactUtil.insertContect(k, new JSONObject("{name:'김철수',starred:'0'}"),
				new JSONObject("{number0:'010-2222-3333',type0:2}"));
		AppTestSupport.addPhoto(k, kim);
		DBAdapter db = new DBAdapter(k);
		db.insertRecent("김철수", "kr", "", String.valueOf(kim), "01022223333", "call");
		// Without a contact or a type, this row shows the SMS icon instead of the phone one.
		db.insertRecent("", "cn", "", "", "8613812345678", null); // no contact, no type

		k.findViewById(R.id.RecentCallMenu).performClick();
		ListView list = AppTestSupport.start(next(1000)).findViewById(R.id.RecentListView);
		// The newest entry comes first, so Kim's row is at index 1.
		View kimRow = list.getAdapter().getView(1, null, list);
		assertNotNull(face(kimRow));
		View row = list.getAdapter().getView(0, kimRow, list); // scrolled: Kim's view reused
		// A reused view must not keep the previous row's picture.
		assertNull(face(row));
		// The row shows the SMS icon, which opens the conversation.
		row.findViewById(R.id.recent_ico_phone).performClick();
		Intent sms = next(1000);
		assertEquals(SmsDetail.class.getName(), sms.getComponent().getClassName());
		assertEquals("8613812345678", String.valueOf(sms.getCharSequenceExtra("sendno")));
	}

	@Test
	public void recentCallsRedialDeleteAndSmsTab() throws Exception {
		KeyPad k = start("01012345678");
		DBAdapter db = new DBAdapter(k);
		db.insertRecent("Tanaka", "jp", "", "", "81312345678", "call");
		db.insertRecent("", "cn", "", "", "8613812345678", "call");
		// One SMS, so the SMS tab has exactly one row to show.
		db.insertSms("8613812345678", "", "hello", "1", "cn");

		k.findViewById(R.id.RecentCallMenu).performClick();
		RecentCalling recent = (RecentCalling) AppTestSupport.start(next(1000));
		recent.findViewById(R.id.view_recent_sms).performClick();
		// Each tab is its own RecentCalling screen, started anew.
		RecentCalling sms = (RecentCalling) AppTestSupport.start(next(1000));
		ListView list = sms.findViewById(R.id.RecentListView);
		assertTrue(list.getAdapter() instanceof SmsAdapter);
		View row = list.getAdapter().getView(0, null, list);
		// Without a name, the number stands in the name field.
		assertEquals("8613812345678", ((TextView) row.findViewById(R.id.sms_name_tv)).getText().toString());
		assertEquals("hello", ((TextView) row.findViewById(R.id.sms_body_tv)).getText().toString());

		sms.findViewById(R.id.view_recent_all).performClick();
		recent = (RecentCalling) AppTestSupport.start(next(1000));
		list = recent.findViewById(R.id.RecentListView);
		// The newest comes first: the cn entry at 0, Tanaka at 1.
		row = list.getAdapter().getView(1, null, list);
		assertEquals("Tanaka", ((TextView) row.findViewById(R.id.recent_name_tv)).getText().toString());
		assertEquals(R.drawable.flag_jp, resId(row.findViewById(R.id.recent_country_iv)));

		// A long press is consumed (no tap follows) and deletes once confirmed.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The delete runs only after the positive button; the looper idle then lets it finish.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, db.getRecentListAll().length());
		// After deleting, the recent screen is started again, and the test opens that new one.
		recent = (RecentCalling) AppTestSupport.start(next(1000));

		list = recent.findViewById(R.id.RecentListView);
		// A tap on the one row left (Tanaka) starts the keypad to call again.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent redial = next(1000);
		assertEquals("selectCall", redial.getStringExtra("work"));
		KeyPad again = (KeyPad) AppTestSupport.start(redial);
		assertEquals("81 ", text(again, R.id.countryNumber));
		// The number is split into 81 and its national part, formatted as 312-34-5678.
		assertEquals("312-34-5678", text(again, R.id.TextNumber));
	}
}

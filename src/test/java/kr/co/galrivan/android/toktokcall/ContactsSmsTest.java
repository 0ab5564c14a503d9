/*
 * Exercises contacts, SMS and call handling against ContactsStubProvider, registered in setUp
 * under the contacts authority with two contacts, and a fresh local server process. Most tests
 * first run the app from Intro with a given SIM through start(). They then open screens, send
 * broadcasts and read results back through DBAdapter, toasts and the intents next() takes from the
 * application. setUp clears the static flags in CommonConstant and SmsDetail before each test,
 * because they outlive a test in the shared JVM.
 */
package kr.co.galrivan.android.toktokcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import contacts.ContactsStubProvider;
import global.toktoksmart.mingming.R;
import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.activity.contact.ContactActivity;
import kr.co.galrivan.android.toktokcall.activity.sms.SmsActivity;
import kr.co.galrivan.android.toktokcall.activity.sms.SmsAlertActivity;
import kr.co.galrivan.android.toktokcall.activity.sms.SmsDetail;
import kr.co.galrivan.android.toktokcall.common.api.DialingActivity;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.ContactUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Contacts, SMS and the in-call screen, through the app's screens and receivers. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSmsTest {
	private Application app;
	/**
	 * Reads and writes the app's own tables for recents and SMS, the same ones the screens use.
	 */
	private DBAdapter db;
	/**
	 * The id insertContect returns for 김철수. It serves both in the contact edit URI and as the raw
	 * contact id for photos and events.
	 */
	private long kim;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		db = new DBAdapter(app);
		// READ_CONTACT is the flag that marks contacts as loaded; one test waits for it to turn
		// true again.
		CommonConstant.READ_CONTACT = false;
		CommonConstant.CONTACT_LIST_TYPE = true;
		SmsDetail.active = false;
		CommonConstant.MY_IDIAL_TYPE = "";
		// Routes every ContactsContract read and write made by ContactUtil and the screens to the
		// test provider.
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		// Only 김철수 carries a country; 이영희 has none, which the flag check below relies on.
		kim = ContactUtil.insertContect(app, new JSONObject("{name:'김철수',starred:'0',country_alpha2_code:'kr'}"),
				new JSONObject("{number0:'010-2222-3333',type0:2}"));
		ContactUtil.insertContect(app, new JSONObject("{name:'이영희',starred:'0'}"),
				new JSONObject("{number0:'010-5555-6666',type0:2}"));
		CommonConstant.CONTACT_ARRAY = new JSONArray(); // a fresh process: the contact list reads the store
		AppTestSupport.startServer();
	}

	/**
	 * Sets the SIM, then follows Intro to whichever screen stays open, for the kr SIM the keypad.
	 */
	private Activity start(String country, String line) throws Exception {
		AppTestSupport.device(country, line);
		return AppTestSupport.follow(Robolectric.buildActivity(Intro.class).setup().get());
	}

	private Intent next() {
		// Takes the next started intent off the application's queue, or null when none was
		// started.
		return shadowOf(app).getNextStartedActivity();
	}

	private String toast() {
		// Unlike the ChargingTest helper, this has no null check and needs a toast to have been
		// shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext)).getText().toString();
	}

	@Test
	public void contactListSearchAndRowActions() throws Exception {
		Activity keypad = start("kr", "01012345678");
		// 01055556666 is 이영희's number, so this recent entry is what puts her row above the
		// name-ordered list.
		db.insertRecent("", "kr", "", "", "01055556666", "sms");
		keypad.findViewById(R.id.ContactMenu).performClick();
		Activity contacts = AppTestSupport.follow(keypad);
		assertTrue(contacts instanceof ContactActivity);
		ListView list = contacts.findViewById(R.id.ContactListView);
		// the recently used contact first, then every contact by name, each with its flag
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("이영희", ((TextView) row.findViewById(R.id.contact_name_tv)).getText().toString());
		// Her contact has no country, yet the row shows the kr flag.
		assertEquals(R.drawable.flag_kr, shadowOf(row.findViewById(R.id.contact_flag).getBackground()).getCreatedFromResId());

		((EditText) contacts.findViewById(R.id.search_contact)).setText("ㄱㅊ");
		assertEquals(1, list.getAdapter().getCount());
		row = list.getAdapter().getView(0, null, list);
		// The row shows the number without its dashes.
		assertEquals("01022223333", ((TextView) row.findViewById(R.id.contact_phone_tv)).getText().toString());

		list.performItemClick(row, 0, 0);
		// A tap on the row starts KeyPad with the number in selectNum, ready to call.
		Intent call = next();
		assertEquals(KeyPad.class.getName(), call.getComponent().getClassName());
		assertEquals("01022223333", call.getStringExtra("selectNum"));
		row.findViewById(R.id.contact_ico_sms).performClick();
		// The SMS icon passes the number as a CharSequence extra named sendno.
		assertEquals("01022223333", String.valueOf(next().getCharSequenceExtra("sendno")));
		// The long press returns true, so no tap follows it; it opens the system editor for the
		// contact.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0)); // consumed: no call follows
		Intent edit = next();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + kim, edit.getDataString());

		contacts.findViewById(R.id.view_majorcontact_list).performClick();
		// The major contacts tab is a new screen that follow picks up; its first row is the
		// customer center.
		ListView major = AppTestSupport.follow(contacts).findViewById(R.id.MajorContactListView);
		assertEquals(View.VISIBLE, major.getVisibility());
		row = major.getAdapter().getView(0, null, major);
		assertEquals("Customer Center", ((TextView) row.findViewById(R.id.contact_name_tv)).getText().toString());
	}

	@Test
	public void contactsLoadedAfterTheScreenWasLeftDoNotReopenIt() throws Exception {
		Activity keypad = start("kr", "01012345678");
		keypad.findViewById(R.id.ContactMenu).performClick();
		// Only create runs here, so the screen can be paused before the background load ends.
		ActivityController<ContactActivity> contacts = Robolectric.buildActivity(ContactActivity.class, next()).create();
		contacts.start().resume().pause(); // left at once: the screen finishes while the contacts load
		assertTrue(contacts.get().isFinishing());
		// READ_CONTACT turns true once the background contact load finishes.
		AppTestSupport.waitFor(() -> CommonConstant.READ_CONTACT);
		Thread.sleep(300); // the load's message follows the flag
		// A condition that is true at once makes waitFor idle the main looper exactly once and
		// deliver the pending message.
		AppTestSupport.waitFor(() -> true);
		// The late load result must not start the contact screen again.
		assertNull(next());
	}

	@Test
	public void smsSentThroughServerAndEmptyRefused() throws Exception {
		start("kr", "01012345678");
		Intent in = new Intent(app, SmsDetail.class).putExtra("sendno", "01022223333");
		Activity detail = AppTestSupport.start(in);
		assertEquals("김철수", ((TextView) detail.findViewById(R.id.sms_detail_name_tv_txt)).getText().toString());
		// The rate is 0.1 times MY_EXCHARGE_RATE, followed by MY_CURRENCY and " per message".
		assertEquals(String.valueOf(0.1 * CommonConstant.MY_EXCHARGE_RATE) + CommonConstant.MY_CURRENCY + " per message",
				((TextView) detail.findViewById(R.id.sms_rate_txt)).getText().toString());

		// Sending an empty message shows a toast and stores nothing.
		detail.findViewById(R.id.btn_sms_send2).performClick();
		assertEquals("Please enter a message.", toast());
		assertEquals(0, db.selectSmsWhereNo("01022223333").length());

		// Takes whatever screen the refused send left open; the detail screen itself stays when
		// nothing was started.
		detail = AppTestSupport.follow(detail);
		((EditText) detail.findViewById(R.id.edit_send_msg_content)).setText("안녕하세요");
		detail.findViewById(R.id.btn_sms_send2).performClick();
		assertEquals("The message was sent.", toast());
		JSONObject sent = db.selectSmsWhereNo("01022223333").getJSONObject(0);
		assertEquals("김철수", sent.getString("name"));
		// A message sent by the user is stored with status "1"; a pushed message gets "2", as
		// checked below.
		assertEquals("1", sent.getString("status"));
		JSONObject recent = db.getRecentListAll().getJSONObject(0);
		assertEquals("김철수", recent.getString("name"));
		// The recent entry is linked to the contact found for the number.
		assertEquals(String.valueOf(kim), recent.getString("contact_id"));
		// After a send the conversation is shown again, now holding one message row.
		detail = AppTestSupport.follow(detail);
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.sms_content_body)).getChildCount());
	}

	@Test
	public void smsWrittenListedAndOpened() throws Exception {
		start("kr", "01012345678");
		Activity list = Robolectric.buildActivity(SmsActivity.class, new Intent(app, SmsActivity.class)).setup().get();
		list.findViewById(R.id.btn_write_sms).performClick();
		// The write button starts a screen, which is built here by hand from the intent.
		Activity write = AppTestSupport.start(next());
		((EditText) write.findViewById(R.id.sms_to_number)).setText("010-2222-3333");
		((EditText) write.findViewById(R.id.sms_to_text)).setText("memo");
		write.findViewById(R.id.btn_sms_send).performClick();
		// The dashed number typed still matches 김철수, so his name is stored with the message.
		assertEquals("김철수", db.selectSmsWhereNo("010-2222-3333").getJSONObject(0).getString("name"));

		// After a send the SMS list is started again, and this is that new list.
		list = AppTestSupport.start(next());
		ListView rows = list.findViewById(R.id.SmsListView);
		// The tap goes by position only, so no row view is needed.
		rows.performItemClick(null, 0, 0);
		Activity detail = AppTestSupport.start(next());
		assertTrue(detail instanceof SmsDetail);
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.sms_content_body)).getChildCount());
	}

	/** An SMS-DELIVER PDU from a national number, text in UCS-2. */
	private static byte[] pdu(String from, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
		// The digits are padded with F to an even count, and each pair is written swapped.
		// "01022223333" (11 digits) becomes "01022223333F" and then the bytes 0x10 0x20 0x22 0x32
		// 0x33 0xF3, while the length byte above keeps 11.
		String digits = from + (from.length() % 2 == 1 ? "F" : "");
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		byte[] body = text.getBytes("UTF-16BE");
		// The last header byte is the body's byte count, two per character for these texts: "전화
		// 문자" has 5 characters and gives 10.
		out.write(new byte[] { 0, 8, 0x42, 0x10, 0x51, 0x01, 0, 0, 0, (byte) body.length });
		out.write(body);
		return out.toByteArray();
	}

	private void push(String from, String text) throws Exception {
		// The message is JSON inside a string, which sits in msgBody as another JSON string, which
		// forms the MESSAGE_CONTENT extra: three layers of encoding.
		String sendmsg = new JSONObject().put("msg", text).put("msgfrom", from).toString();
		String body = new JSONObject().put("sendmsg", sendmsg).toString();
		app.sendBroadcast(new Intent("global.toktoksmart.mingming.intent.RECEIVE").putExtra("MESSAGE_CONTENT",
				new JSONObject().put("idProvider", "testpush").put("msgBody", body).toString()));
		// One idle of the main looper delivers the broadcast and whatever it posts.
		AppTestSupport.waitFor(() -> true);
	}

	@Test
	public void phoneSmsAndPushStoredAndPopupOpensConversation() throws Exception {
		start("kr", "01012345678");
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new byte[][] { pdu("01022223333", "전화 문자") }));
		// The received SMS is stored in the background, so the test polls until exactly one row
		// exists.
		AppTestSupport.waitFor(() -> db.selectSmsWhereNo("01022223333").length() == 1);
		assertEquals("김철수", db.selectSmsWhereNo("01022223333").getJSONObject(0).getString("name"));

		// The photo is added before the push so the popup can show 김철수's picture.
		AppTestSupport.addPhoto(app, kim);
		push("01022223333", "푸시 문자");
		// The pushed message is the second stored row, with status "2".
		assertEquals("2", db.selectSmsWhereNo("01022223333").getJSONObject(1).getString("status"));
		assertEquals(String.valueOf(kim), db.getRecentListAll().getJSONObject(0).getString("contact_id"));
		// A push posts one notification and starts the popup screen.
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
		Intent alert = next();
		assertEquals(SmsAlertActivity.class.getName(), alert.getComponent().getClassName());
		// Threads are snapshot before the popup is built, so only threads it creates, named
		// "Timer-" as java.util.Timer names them, are counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<SmsAlertActivity> shown = Robolectric.buildActivity(SmsAlertActivity.class, alert).setup();
		Activity popup = shown.get();
		List<Thread> timer = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		timer.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
		assertEquals(1, timer.size());
		// While shown, the popup holds a wake lock that keeps the screen on.
		PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screenOn.isHeld());
		assertEquals("김철수", ((TextView) popup.findViewById(R.id.txtMsgFrom)).getText().toString());
		assertTrue(((ImageView) popup.findViewById(R.id.pictureView)).getDrawable() instanceof BitmapDrawable);

		// Open starts the conversation, which follow catches.
		popup.findViewById(R.id.btnOpen).performClick();
		Activity detail = AppTestSupport.follow(popup);
		// Once read and gone, the popup gives back the lock screen and the screen's timeout, and
		// its closing timer stops.
		shown.pause().stop().destroy();
		assertTrue(shadowOf(app.getSystemService(KeyguardManager.class).newKeyguardLock("test")).isEnabled());
		assertFalse(screenOn.isHeld());
		AppTestSupport.waitFor(() -> !timer.get(0).isAlive());
		assertTrue(detail instanceof SmsDetail);
		ViewGroup thread = detail.findViewById(R.id.sms_content_body);
		// The conversation shows the phone SMS and the push.
		assertEquals(2, thread.getChildCount());
		push("01022223333", "또 하나");
		// A push that arrives while the conversation is open adds a row to the same view, with no
		// new screen.
		assertEquals(3, thread.getChildCount());
	}

	@Test
	public void accessNumberCallShownInCallScreen() throws Exception {
		// A cn SIM, so the call goes through an access number from the server.
		Activity keypad = start("cn", "13812345678");
		// The preference stands for the voice choice the call-type popup would save.
		app.getSharedPreferences("Pref", 0).edit().putString("MY_IDIAL_TYPE", "V").commit(); // voice, as picked in the popup
		Intent select = new Intent(app, KeyPad.class).putExtra("work", "selectCall").putExtra("selectNum", "821022223333");
		keypad = AppTestSupport.start(select);
		// Cleared so the poll below only ends when a new access number is fetched.
		CommonConstant.MY_CUR_ACCESS_NUM = "";
		keypad.findViewById(R.id.freecall).performClick();
		AppTestSupport.waitFor(() -> CommonConstant.MY_CUR_ACCESS_NUM.length() > 0);
		String access = CommonConstant.MY_CUR_ACCESS_NUM;
		// The app dials the access number itself, not the chosen number.
		assertEquals("tel:" + access, next().getDataString());

		// The system's outgoing-call broadcast for that access number leads the app to show its
		// in-call screen.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, access));
		AppTestSupport.waitFor(() -> true);
		Intent shown = next();
		assertEquals(DialingActivity.class.getName(), shown.getComponent().getClassName());
		Activity dialing = AppTestSupport.start(shown);
		// The in-call screen names the number actually chosen, not the access number.
		assertEquals("821022223333", ((TextView) dialing.findViewById(R.id.name)).getText().toString());

		// Off-hook and then idle end the call; after that the app relabels the call log entry in
		// its first update.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ContentValues relabel = shadowOf(app.getContentResolver()).getUpdateStatements().get(0).getContentValues();
		assertEquals("Toktok Calls", relabel.getAsString(CallLog.Calls.NUMBER));
		// The in-call screen closes by itself once the call is idle.
		AppTestSupport.waitFor(dialing::isFinishing);
	}

	@Test
	public void callWatchKeepsOneListenerAndTheInCallScreenStopsPollingWhenDestroyed() throws Exception {
		for (int i = 0; i < 2; i++) {
			// Each outgoing call registers the call watch; two calls must still leave a single
			// listener.
			app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "01012345678"));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Calls a non-public method on the shadow to list the listeners that watch call state.
		Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(app.getSystemService(TelephonyManager.class)),
				"getListenersForFlags", ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
		int count = 0;
		for (Object l : listeners) count++;
		assertEquals(1, count);

		ActivityController<DialingActivity> dialing = Robolectric.buildActivity(DialingActivity.class).setup();
		TextView state = dialing.get().findViewById(R.id.incall_layout2_state);
		// The screen is destroyed before the state changes, so a poll that kept running would be
		// the only thing to touch its views.
		dialing.pause().stop().destroy();
		CommonConstant.MY_CALLING_PROCESS = "OFFHOOK";
		// Waits 1.2 s and drains the looper; if polling went on, the detached state view would now
		// read OFFHOOK.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("OFFHOOK", state.getText().toString());
		// Reset so later tests do not see a call in progress.
		CommonConstant.MY_CALLING_PROCESS = "";
	}

	@Test
	public void contactWritersChangeTheStore() throws Exception {
		ContactUtil.trueFavorite(app, kim);
		ContactUtil.updateName(app, kim, "김철수2");
		ContactUtil.modifyCountry(app, kim, "cn");
		// The list read back shows the name, starred flag and country that were just written.
		JSONObject first = ContactUtil.getJsContactList2(app).getJSONObject(0);
		assertEquals("김철수2", first.getString("name"));
		assertEquals("1", first.getString("starred"));
		assertEquals("cn", first.getString("country_alpha2_code"));
		// Only phone rows fill the numbered slots modifyPhoneList compares (name, postal and note rows do not).
		assertEquals(1, ContactUtil.getPhoneNumber(app, String.valueOf(kim)).getInt("count"));
		ContactUtil.deleteContect(app, kim);
		// After the delete, CONTACT_ARRAY holds only 이영희.
		assertEquals(1, CommonConstant.CONTACT_ARRAY.length());
	}

	@Test
	public void shortNumberKeepsTheReadAndUnknownNumberHasNoName() throws Exception {
		// A three-digit number entered as a contact.
		ContactUtil.insertContect(app, new JSONObject("{name:'안내',starred:'0'}"), new JSONObject("{number0:'114',type0:1}"));
		// Emptied so the next read goes to the provider, not a cached list.
		CommonConstant.CONTACT_ARRAY = new JSONArray();
		ContentValues birthday = new ContentValues(); // an event row whose type value is a phone type's
		birthday.put(ContactsContract.Data.RAW_CONTACT_ID, kim);
		birthday.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
		birthday.put(Event.START_DATE, "1990-01-01");
		birthday.put(Event.TYPE, Event.TYPE_BIRTHDAY);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, birthday);
		// 김철수, 이영희 and 114 give three numbers; the event row is not counted as a phone.
		assertEquals(3, ContactUtil.getPhoneNumberAll(app).length());
		// A number no contact has gives an object without a name key.
		assertFalse(FormatUtil.searchContactJsonArray(app, "0299998888").has("name"));
	}
}

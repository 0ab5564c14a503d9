/*
 * Drives the settings screens under Robolectric: each test starts the app from Intro, follows it
 * to the keypad and opens SetMain from the bottom bar. setUp starts the local server, gives the
 * device a SIM country and a line number, and resets two static CommonConstant fields; tearDown
 * stops the server. Two helpers reach views in different ways: touch sends raw down and up events,
 * and click calls performClick. Both then hand the activity to AppTestSupport.follow, so the
 * caller gets the screen now in front. Toast text is read from the custom toast layout's toasttext
 * view.
 */
package kr.co.galrivan.android.toktokcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kr.co.galrivan.android.toktokcall.activity.CountryActivity;
import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.activity.charge.SetChargeBalance;
import kr.co.galrivan.android.toktokcall.activity.setting.SetAgent;
import kr.co.galrivan.android.toktokcall.activity.setting.SetEvent;
import kr.co.galrivan.android.toktokcall.activity.setting.SetLanguage;
import kr.co.galrivan.android.toktokcall.activity.setting.SetMain;
import kr.co.galrivan.android.toktokcall.activity.setting.SetMyPhoneInfo;
import kr.co.galrivan.android.toktokcall.activity.setting.SetNotice;
import kr.co.galrivan.android.toktokcall.activity.setting.SetReceiveNumber;
import kr.co.galrivan.android.toktokcall.activity.setting.SetUserGuide;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, reached from the bottom bar as the app runs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		// With a SIM country and a line number, Intro signs in and goes to the keypad instead of
		// asking for the number; StartupTest shows the case without a line number.
		AppTestSupport.device("kr", "01012345678");
		// These are statics, so they are set here to fixed values that do not depend on what an
		// earlier test in the same JVM left behind.
		CommonConstant.IS_QUESTION_UPDATE = false;
		CommonConstant.MY_DID_INCOME_RATE = "";
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** Starts the app and returns the keypad it settles on. */
	private static Activity keypad() throws Exception {
		return AppTestSupport.follow(Robolectric.buildActivity(Intro.class).setup().get());
	}

	/** A finger's touch and release, as SetMain's rows and the list headers take it. */
	private static void tap(View v) {
		// Both events are at position 0,0 and time 0; a listener that acts on ACTION_UP after
		// ACTION_DOWN sees a full tap, which performClick would not send to an OnTouchListener.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Used for views that respond to raw touches; callers cast the followed activity to the screen
	 * they expect the tap to open.
	 */
	private static Activity touch(Activity a, int id) throws Exception {
		tap(a.findViewById(id));
		return AppTestSupport.follow(a);
	}

	/**
	 * Used for views with a click listener, with the same follow step as touch.
	 */
	private static Activity click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return AppTestSupport.follow(a);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns "" when there is no toast, no custom view or no toasttext child, so a missing toast
	 * fails the string compare instead of throwing a NullPointerException.
	 */
	private static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		View v = t == null ? null : t.getView();
		TextView tv = v == null ? null : (TextView) v.findViewById(R.id.toasttext);
		return tv == null ? "" : tv.getText().toString();
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		// This menu is kept for the offline check at the end; each row is tried on its own freshly
		// built SetMain.
		SetMain menu = (SetMain) click(keypad(), R.id.SettingMenu);
		int[] rows = {R.id.setNotice, R.id.setUserGuide, R.id.charge_balance, R.id.receiveNumber, R.id.setCountry,
				R.id.myPhone_info, R.id.setLang, R.id.setAgent};
		Class<?>[] screens = {SetNotice.class, SetUserGuide.class, SetChargeBalance.class, SetReceiveNumber.class,
				CountryActivity.class, SetMyPhoneInfo.class, SetLanguage.class, SetAgent.class};
		for (int i = 0; i < rows.length; i++) {
			// rows[i] and screens[i] are paired by index, e.g. setLang with SetLanguage; a new
			// SetMain for each row means the started activity that is followed comes from that row
			// alone.
			assertEquals(screens[i], touch(Robolectric.buildActivity(SetMain.class).setup().get(), rows[i]).getClass());
		}
		// Without a network the notice row only says so.
		shadowOf(menu.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// The menu's connectivity was cleared just before this tap, so the notice row shows a
		// toast instead of opening SetNotice.
		tap(menu.findViewById(R.id.setNotice));
		// A null next intent proves the tap started nothing.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals("The network is unavailable.", lastToast());
	}

	@Test
	public void newVersionPromptAndRecommendThroughKakaoTalk() throws Exception {
		// The stand-in's latest version (1.1) is newer than the app's (1.0).
		SetMain menu = (SetMain) click(keypad(), R.id.SettingMenu);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.icoVersion).getVisibility());
		assertEquals("A new version is available. Update now?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No package of that name is installed yet, so the recommend row is hidden; a new SetMain
		// is built after the install so that its setup sees the package.
		assertEquals(View.GONE, menu.findViewById(R.id.setRecommend).getVisibility());

		PackageInfo kakaoTalk = new PackageInfo();
		kakaoTalk.packageName = "com.kakao.talk";
		shadowOf(menu.getPackageManager()).installPackage(kakaoTalk);
		SetMain withKakao = Robolectric.buildActivity(SetMain.class).setup().get();
		tap(withKakao.findViewById(R.id.setRecommend));
		// The share intent is aimed at the installed package and carries the recommendation text
		// as EXTRA_TEXT.
		Intent sent = shadowOf(withKakao).getNextStartedActivity();
		assertEquals("com.kakao.talk", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Try this app for cheap international calls!"));
	}

	@Test
	public void homeCountryPickedInSettingsReachesTheKeypad() throws Exception {
		SetMain menu = (SetMain) click(keypad(), R.id.SettingMenu);
		tap(menu.findViewById(R.id.setCountry));
		// The intent is kept because Robolectric does not return results by itself: the result is
		// passed back to the menu by hand further down.
		Intent pick = shadowOf(menu).getNextStartedActivity();
		CountryActivity countries = (CountryActivity) AppTestSupport.start(pick);
		// The rate header shows the user's currency per minute.
		assertEquals(CommonConstant.MY_CURRENCY + " / min", text(countries, R.id.country_rate_info));
		ListView list = (ListView) countries.findViewById(R.id.CountryListView);
		// Rows are JSON objects rendered as strings; the loop searches for the row whose
		// country_alpha2_code is us and does not depend on a fixed position.
		int us = 0;
		while (!list.getItemAtPosition(us).toString().contains("\"country_alpha2_code\":\"us\"")) {
			us++;
		}
		// The adapter builds the row view so that CountryActivity's item listener gets a real
		// view, position and id.
		list.performItemClick(list.getAdapter().getView(us, null, list), us, us);
		// Passes CountryActivity's result code and intent to SetMain's onActivityResult, together
		// with the original request intent.
		shadowOf(menu).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());

		// The keypad then shows the US code 1 followed by a space, so the pick made in settings
		// has reached the dialer.
		assertEquals("1 ", text(click(menu, R.id.KeyPad), R.id.countryNumber));
	}

	@Test
	public void languageSwitchRelabelsAndSurvivesARestart() throws Exception {
		SetLanguage languages = (SetLanguage) touch(click(keypad(), R.id.SettingMenu), R.id.setLang);
		// Choosing c4 returns to SetMain with its labels already changed.
		SetMain japanese = (SetMain) click(languages, R.id.c4);
		assertEquals("言語設定", text(japanese, R.id.txtLang));
		assertEquals("設定", text(japanese, R.id.txtMenu4));
		// The choice is saved in the user row's langage field, as "3" for c4.
		assertEquals("3", new DBAdapter(japanese).selectUser().optString("langage"));

		CommonConstant.LANGUAGE_TYPE_ID = 0; // a new process
		// With the static language id cleared, the labels still appear in the chosen language, so
		// they must come from what was saved and not from memory.
		assertEquals("言語設定", text(click(keypad(), R.id.SettingMenu), R.id.txtLang));
	}

	@Test
	public void userGuidePageServedInEnglishAndKorean() throws Exception {
		// c3 and c1 each return a SetMain; the guide row opened from each one must serve the
		// heading for that language.
		SetMain english = (SetMain) click(touch(click(keypad(), R.id.SettingMenu), R.id.setLang), R.id.c3);
		assertTrue(guidePage(touch(english, R.id.setUserGuide)).contains("<h1>Call modes</h1>"));
		SetMain korean = (SetMain) click(touch(english, R.id.setLang), R.id.c1);
		assertTrue(guidePage(touch(korean, R.id.setUserGuide)).contains("<h1>통화 방식</h1>"));
	}

	/** The page at the URL the guide's WebView was given, which is on the stand-in. */
	private static String guidePage(Activity guide) throws Exception {
		// The WebView shadow loads nothing, so the last URL it was given is fetched directly; it
		// must sit under the toktok.server system property.
		String url = shadowOf((WebView) guide.findViewById(R.id.full_webview2)).getLastLoadedUrl();
		assertTrue(url.startsWith(System.getProperty("toktok.server") + "/"));
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		// A reply other than 200 fails here, before the body is decoded as UTF-8.
		assertEquals(200, page.getResponseCode());
		return new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void agentRegisteredAndWrongCodeRefused() throws Exception {
		SetAgent agent = (SetAgent) touch(click(keypad(), R.id.SettingMenu), R.id.setAgent);
		EditText code = (EditText) agent.findViewById(R.id.inputagent);
		// Code 999 is refused. The refusal arrives asynchronously, so the test waits for the toast
		// instead of following, and the saved agentcode stays empty.
		code.setText("999");
		agent.findViewById(R.id.btn_agentconfirm).performClick();
		AppTestSupport.waitFor(() -> lastToast().equals("This agent code is not valid."));
		assertEquals("", new DBAdapter(agent).selectUser().optString("agentcode"));

		code.setText("100");
		// Code 100 is accepted; after follow, the same screen shows the registered code and the
		// agent's name.
		agent = (SetAgent) click(agent, R.id.btn_agentconfirm);
		assertEquals(View.VISIBLE, agent.findViewById(R.id.agent_info_linear).getVisibility());
		assertEquals("100", text(agent, R.id.txt_registered_code));
		assertEquals("Seoul Agent", text(agent, R.id.agent_name));
		// The flag is checked by the resource id that its background drawable was created from.
		assertEquals(R.drawable.flag_kr, shadowOf(agent.findViewById(R.id.agent_flag).getBackground()).getCreatedFromResId());
		agent.findViewById(R.id.agent_send_to_email).performClick();
		// The email and web rows each start a view intent whose data is the agent's mailto address
		// or web address.
		assertEquals("mailto:help@seoul-agent.example", shadowOf(agent).getNextStartedActivity().getDataString());
		agent.findViewById(R.id.agent_web_address).performClick();
		assertEquals("http://www.seoul-agent.example", shadowOf(agent).getNextStartedActivity().getDataString());
		// Tapping the agent's phone number opens the keypad with country code 82 already filled
		// in.
		KeyPad dial = (KeyPad) click(agent, R.id.agent_phone_no);
		assertEquals("82 ", text(dial, R.id.countryNumber));
	}

	@Test
	public void numberChangedInMyPhoneInfo() throws Exception {
		// This screen is opened from the keypad's number bar, not from SetMain.
		SetMyPhoneInfo info = (SetMyPhoneInfo) click(keypad(), R.id.ani_main_bar);
		assertEquals("kr", text(info, R.id.getSetCountry));
		assertEquals("KR Telecom", text(info, R.id.getSetNetworkOperator));
		// The line number 01012345678 is shown in international form: the leading 0 is dropped and
		// 82 is added in front, giving 821012345678.
		assertEquals("821012345678", text(info, R.id.getSetAni));
		assertEquals("1.0", text(info, R.id.getMyVersion));

		EditText number = (EditText) info.findViewById(R.id.getSetAni);
		number.setText("0101234");
		// A seven-digit number is refused with a toast and the screen stays where it is.
		assertEquals(SetMyPhoneInfo.class, click(info, R.id.submitPhoneInfo).getClass());
		assertEquals("Please enter your phone number correctly.", lastToast());

		// Dashes are accepted: 010-9876-5432 becomes 821098765432, which is shown on the keypad
		// bar and saved as phone.
		number.setText("010-9876-5432");
		Activity after = click(info, R.id.submitPhoneInfo);
		assertEquals("821098765432", text(after, R.id.txt_ani_main_bar));
		assertEquals("821098765432", new DBAdapter(after).selectUser().optString("phone"));
	}

	@Test
	public void receiveNumberFetchedAndShownOnTheNextVisit() throws Exception {
		SetReceiveNumber receive = (SetReceiveNumber) touch(click(keypad(), R.id.SettingMenu), R.id.receiveNumber);
		// On a first visit no number is saved, so the rate is empty and the button reads Request.
		assertEquals("", text(receive, R.id.receiveRate));
		assertEquals("Request", text(receive, R.id.btn_get_receive_no_txt));
		receive.findViewById(R.id.submitDidIncoming).performClick();
		assertEquals("07075550101", text(receive, R.id.didIncomingText));
		assertEquals("Free", text(receive, R.id.receiveRate));

		// Back returns to SetMain, and the row is touched again to open a new SetReceiveNumber
		// that reads the saved number.
		receive.onBackPressed();
		SetReceiveNumber again = (SetReceiveNumber) touch(AppTestSupport.follow(receive), R.id.receiveNumber);
		assertEquals("07075550101", text(again, R.id.didIncomingText));
		assertEquals("Free", text(again, R.id.receiveRate));
		// Once a number is saved, the button text changes to offer a new request.
		assertEquals("Get number and rate again", text(again, R.id.btn_get_receive_no_txt));
		// A refused request (unknown account) or no reply at all keeps the stored number.
		CommonConstant.MY_PIN_NUMBER = "0";
		// The PIN 0 gets a refusal; after stopServer, the second click gets no reply at all.
		again.findViewById(R.id.submitDidIncoming).performClick();
		AppTestSupport.stopServer();
		again.findViewById(R.id.submitDidIncoming).performClick();
		// The saved value joins the number and the rate code with "|"; the code F is shown on
		// screen as Free.
		assertEquals("07075550101|F", new DBAdapter(again).selectUser().optString("rNumber"));
		assertEquals("07075550101", text(again, R.id.didIncomingText));

		// A reply without O_RATE is stored as "Free".
		new DBAdapter(again).updateUserReceiveNo("07075550101|Free");
		// Saving the word Free after the bar must show the same text on a newly built screen.
		assertEquals("Free", text(Robolectric.buildActivity(SetReceiveNumber.class).setup().get(), R.id.receiveRate));
	}

	@Test
	public void noticesAndEventsListedInTheChosenLanguage() throws Exception {
		// c5 picks the language in which the notice and event titles below must come back.
		SetMain spanish = (SetMain) click(touch(click(keypad(), R.id.SettingMenu), R.id.setLang), R.id.c5);
		SetNotice notices = (SetNotice) touch(spanish, R.id.setNotice);
		ListView list = (ListView) notices.findViewById(R.id.noticeListView);
		// Notices load asynchronously; the wait ends once the adapter holds exactly two rows.
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Tarifas más bajas", ((TextView) row.findViewById(R.id.notice_title_tv)).getText().toString());
		View body = row.findViewById(R.id.notice_content_tv);
		// Touching the row header toggles its body: the first tap shows it and the second hides
		// it.
		tap(row.findViewById(R.id.head));
		assertEquals(View.VISIBLE, body.getVisibility());
		tap(row.findViewById(R.id.head));
		assertEquals(View.GONE, body.getVisibility());

		// The events screen is opened from the keypad's event button, not from SetMain.
		SetEvent events = (SetEvent) click(click(notices, R.id.KeyPad), R.id.eventbtn);
		ListView eventList = (ListView) events.findViewById(R.id.eventListView);
		AppTestSupport.waitFor(() -> eventList.getAdapter() != null && eventList.getAdapter().getCount() == 2);
		View first = eventList.getAdapter().getView(0, null, eventList);
		assertEquals("Invita a un amigo", ((TextView) first.findViewById(R.id.event_title_tv)).getText().toString());
		// Built again (scrolled back), the first row keeps the section title bar; its view reused for
		// the second row drops it.
		View again = eventList.getAdapter().getView(0, null, eventList);
		assertEquals(View.VISIBLE, again.findViewById(R.id.event_title_bar).getVisibility());
		// Passing the view built for row 0 back in as convertView tests how getView handles a
		// reused view.
		View second = eventList.getAdapter().getView(1, again, eventList);
		assertEquals(View.GONE, second.findViewById(R.id.event_title_bar).getVisibility());
	}
}

/*
 * Launches Intro under Robolectric with different device setups and checks which screen the app
 * settles on and what it stores. setUp clears the static SIM country, line number and PIN so that
 * a sign-in from an earlier test cannot carry over, then starts the local server. Each test sets
 * up the device itself before startApp follows Intro to its final screen. The cases cover a normal
 * sign-in, no network, no line number, no SIM country and the four bottom-bar buttons.
 */
package kr.co.galrivan.android.toktokcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.activity.RecentCalling;
import kr.co.galrivan.android.toktokcall.activity.charge.SetChargeBalance;
import kr.co.galrivan.android.toktokcall.activity.contact.ContactActivity;
import kr.co.galrivan.android.toktokcall.activity.setting.SetMain;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app as it starts from its launcher activity Intro. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Before
	public void setUp() throws Exception {
		CommonConstant.MY_SIM_COUNTRY = "";
		CommonConstant.MY_ANI = "";
		CommonConstant.MY_PIN_NUMBER = "";
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	private Activity startApp() throws Exception {
		return AppTestSupport.follow(Robolectric.buildActivity(Intro.class).setup().get());
	}

	@Test
	public void firstStartWithALineNumberSignsInAndOpensTheKeypad() throws Exception {
		AppTestSupport.device("kr", "01012345678");
		Activity screen = startApp();

		assertEquals(KeyPad.class, screen.getClass());
		// The PIN issued at sign-in must be both saved in the user row and held in the static
		// field.
		String pin = FormatUtil.getJsString(new DBAdapter(screen).selectUser(), "pin", "");
		assertFalse(pin.isEmpty());
		assertEquals(pin, CommonConstant.MY_PIN_NUMBER);
		// A non-empty rate database file shows the rates were downloaded, and the version is
		// recorded as "3".
		assertTrue(screen.getDatabasePath(CommonConstant.DB_name).length() > 0);
		assertEquals("3", CommonConstant.MY_RATE_DB_VERSION);
	}

	@Test
	public void withoutNetworkAToastShowsAndTheKeypadOpensWithoutARateDb() throws Exception {
		AppTestSupport.device("kr", "01012345678");
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With no active network, Intro shows a toast and still goes on to the keypad.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity screen = startApp();

		assertEquals(KeyPad.class, screen.getClass());
		assertEquals(FormatUtil.getLanguage(screen, R.array.unavailableNetwork), ShadowToast.getTextOfLatestToast());
		// No rate database file is created while offline.
		assertFalse(screen.getDatabasePath(CommonConstant.DB_name).exists());
		// A typed number's area is looked up in the rate DB: without one the lookup ends empty.
		FutureTask<JSONObject> area = new FutureTask<>(() -> new DBAdapter(screen).getLocal("8210"));
		// The lookup runs on a daemon thread with a 10-second limit, so a lookup that blocks fails
		// with a timeout instead of hanging the run.
		Thread lookup = new Thread(area);
		lookup.setDaemon(true);
		lookup.start();
		// Without a database, the lookup for "8210" returns null.
		assertNull(area.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void withoutALineNumberTheOwnNumberIsAskedForAndSaved() throws Exception {
		AppTestSupport.device("kr", "");
		Activity screen = startApp();
		assertEquals(InputAni.class, screen.getClass());

		// Confirming with the field empty shows the wrong-number toast and saves no phone.
		screen.findViewById(R.id.inputani_ok).performClick();
		assertEquals(FormatUtil.getLanguage(screen, R.array.not_correctly_ani),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext)).getText().toString());
		assertEquals("", FormatUtil.getJsString(new DBAdapter(screen).selectUser(), "phone", ""));

		((EditText) screen.findViewById(R.id.inputani_et)).setText("01098765432");
		// A full number then moves on to the keypad and is saved.
		screen.findViewById(R.id.inputani_ok).performClick();
		Activity next = AppTestSupport.follow(screen);
		assertEquals(KeyPad.class, next.getClass());
		assertFalse(FormatUtil.getJsString(new DBAdapter(next).selectUser(), "phone", "").isEmpty());
	}

	@Test
	public void withoutASimCountryTheAppCloses() throws Exception {
		// With an empty SIM country, Intro finishes at once and starts no screen.
		AppTestSupport.device("", "01012345678");
		Activity intro = Robolectric.buildActivity(Intro.class).setup().get();
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void eachBottomButtonOpensTheScreenItsLabelNames() throws Exception {
		AppTestSupport.device("kr", "01012345678");
		Activity keypad = startApp();
		int[] buttons = { R.id.chargeMenu, R.id.RecentCallMenu, R.id.ContactMenu, R.id.SettingMenu };
		int[] labels = { R.id.txtMenu2, R.id.txtMenu6, R.id.txtMenu1, R.id.txtMenu4 };
		Class<?>[] screens = { SetChargeBalance.class, RecentCalling.class, ContactActivity.class, SetMain.class };
		for (int i = 0; i < buttons.length; i++) {
			// Drains intents left over from startup or the previous button, so the next read
			// returns only this click's intent.
			while (shadowOf(keypad).getNextStartedActivity() != null) {
			}
			keypad.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(keypad).getNextStartedActivity();
			// Only the component class name is compared, because the intent is checked before the
			// activity is started.
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			Activity screen = AppTestSupport.start(started);
			// The screen that opens has its own bottom bar, and its label for that button must
			// match the keypad's label.
			assertEquals(((TextView) keypad.findViewById(labels[i])).getText().toString(),
					((TextView) screen.findViewById(labels[i])).getText().toString());
		}
	}
}

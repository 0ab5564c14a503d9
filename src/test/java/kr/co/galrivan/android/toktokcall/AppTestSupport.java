package kr.co.galrivan.android.toktokcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * What the app's tests and the start command share: the server stand-in, the device's SIM, and
 * following the app from screen to screen as Android would start them.
 */
public final class AppTestSupport {
	private static Process server;

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(AppTestSupport::stopServer));
	}

	private AppTestSupport() {
	}

	/** Starts a fresh server stand-in on 127.0.0.1 and points HttpManager at it. */
	public static void startServer() throws IOException {
		stopServer();
		server = new ProcessBuilder("python3", "stubs/server/server.py", "0")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty("toktok.server", "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1));
	}

	public static void stopServer() {
		if (server != null) {
			server.destroy();
			server = null;
		}
	}

	/** A SIM of the given country in a network of the same country, with the line number given (or none). */
	public static void device(String country, String line) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		tm.setSimCountryIso(country);
		tm.setNetworkCountryIso(country);
		tm.setSimOperatorName(country.toUpperCase() + " Telecom");
		tm.setNetworkOperatorName(country.toUpperCase() + " Telecom");
		tm.setSimSerialNumber("8982" + country);
		tm.setLine1Number(line);
	}

	/** Gives the raw contact a small photo, as the device's contacts app would. */
	public static void addPhoto(Context context, long rawContactId) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues photo = new ContentValues();
		photo.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		photo.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		photo.put(Photo.PHOTO, png.toByteArray());
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
	}

	/** Runs the main looper until the condition holds, letting background tasks finish meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Starts the activity an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Follows the app from the given screen through every screen it starts, until one stays
	 * open for a while with nothing more started, and returns that one.
	 */
	public static Activity follow(Activity activity) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() - quiet < 1500) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(app.getPackageName())) {
				activity = start(next);
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
		return activity;
	}
}

package kr.co.galrivan.android.toktokcall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contacts.ContactsStubProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the server stand-in, launches Intro on a device with a
 * SIM of -Dcountry (default kr) and the line number -Dline, follows the app to the screen it
 * settles on, prints that screen's class and texts and saves target/screen.png. Not a test:
 * surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts");
		AppTestSupport.startServer();
		try {
			AppTestSupport.device(System.getProperty("country", "kr"), System.getProperty("line", ""));
			Activity screen = AppTestSupport.follow(Robolectric.buildActivity(Intro.class).setup().get());
			System.out.println("Screen: " + screen.getClass().getName());
			View root = screen.getWindow().getDecorView();
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getPath());
		} finally {
			AppTestSupport.stopServer();
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

package kr.co.galrivan.android.toktokcall.constant;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A clock showing the time of one zone, ticking every second while on screen.
 */
public class DigitalClock extends TextView {
	private final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			setText(format.format(new Date()));
			postDelayed(this, 1000);
		}
	};

	public DigitalClock(Context context) {
		super(context);
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the time of a zone such as "GMT+9"; the device's zone for null or "". */
	public void setWorldTime(String timeZone) {
		format.setTimeZone((timeZone == null || timeZone.length() == 0) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
		setText(format.format(new Date()));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ticker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}
}

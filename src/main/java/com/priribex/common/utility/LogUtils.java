/*
 * Routes messages to android.util.Log only when switched on: each level method writes when the
 * master LOG flag or that level's own flag is true, and a null or empty tag is swapped for TAG.
 * Every flag starts false, so nothing is logged until a caller sets one at runtime.
 */
package com.priribex.common.utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * 로그 관련 유틸 클래스
 * 
 */
public class LogUtils {
	
	/**
	 * Fallback tag used whenever the caller passes a null or empty tag.
	 */
	public static final String TAG = "MLSCommon";
	public static final boolean SAVE_FILE = false;

	/**
	 * Master switch: while true, every level logs whatever its own flag says.
	 */
	public static boolean LOG = false;
	public static boolean LOG_D = false;
	public static boolean LOG_E = false;
	public static boolean LOG_I = false;
	public static boolean LOG_V = false;
	public static boolean LOG_W = false;
	public static boolean LOG_WTF = false;

	/**
	 * 로그 파일 저장은 사용하지 않으며 항상 null을 반환한다.
	 */
	public static String save(Context context, String fileName, byte[] data) {
	
	return null;
	}

	/**
	 * Example: with LOG false and LOG_D true, d("", "x") logs x under MLSCommon.
	 */
	public static void d(String tag, String msg) {
	if(LOG || LOG_D) {
	Log.d(TextUtils.isEmpty(tag)?TAG:tag, msg);
			}
	}

	public static void d(String tag, String msg, Throwable tr) {
	if(LOG || LOG_D) {
	Log.d(TextUtils.isEmpty(tag)?TAG:tag, msg, tr);
			}
	}

	public static void e(String tag, String msg) {
	if(LOG || LOG_E) {
			Log.e(TextUtils.isEmpty(tag) ? TAG : tag, msg);
			}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if(LOG || LOG_E) {
			Log.e(TextUtils.isEmpty(tag) ? TAG : tag, msg, tr);
			}
	}

	public static void i(String tag, String msg) {
		if(LOG || LOG_I) {
		Log.i(TextUtils.isEmpty(tag) ? TAG : tag, msg);
			}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if(LOG || LOG_I) {
			Log.i(TextUtils.isEmpty(tag) ? TAG : tag, msg, tr);
			}
	}

	public static void v(String tag, String msg) {
		if(LOG || LOG_V) {
		Log.v(TextUtils.isEmpty(tag) ? TAG : tag, msg);
			}
	}

	public static void v(String tag, String msg, Throwable tr) {
	if(LOG || LOG_V) {
	Log.v(TextUtils.isEmpty(tag)?TAG:tag, msg, tr);
	}
	}

	/**
	 * Only the throwable is passed here, so no message text is logged.
	 */
	public static void w(String tag, Throwable tr) {
	if(LOG || LOG_W) {
	Log.w(TextUtils.isEmpty(tag)?TAG:tag, tr);
	}
	}

	public static void w(String tag, String msg, Throwable tr) {
	if(LOG || LOG_W) {
	Log.w(TextUtils.isEmpty(tag)?TAG:tag, msg, tr);
	}
	}

	public static void w(String tag, String msg) {
	if(LOG || LOG_W) {
	Log.w(TextUtils.isEmpty(tag)?TAG:tag, msg);
	}
	}
}

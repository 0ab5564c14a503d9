package kr.co.pritabex;

import android.util.Log;

/**
 * Jni 호출을 하기위한 class
 *
 */
public class InfoSerial
{
	
	/**
	 * jni 라이브러리를 로드한다.
	 * 로드에 실패하면 로그만 남긴다.
	 */
	static
	{
		try
		{
			System.loadLibrary("getSerial_jni");
		}
		catch (UnsatisfiedLinkError c_ule)
		{
			Log.d("InfoSerial", "LoadLib Serial Error");
		}
	}	
	/**
	 * Throws UnsatisfiedLinkError when called if the library failed to load.
	 */
	public static native String getSerial();
	
}

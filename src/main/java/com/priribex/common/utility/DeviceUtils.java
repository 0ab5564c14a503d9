package com.priribex.common.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import kr.co.pritabex.InfoSerial;

/**
 * 단말 정보 또는 기능을 가져오는 클래스
 * 
 */
public class DeviceUtils {

	private static final String KEY_SERVER_URL = "server_url";
	private static String mServerURL = null;

	private static final String KEY_PUSH_ID = "push_id";
	private static String mPushId = "";

	public static int getplatformVerseionSDK(){

		// Build.VERSION.SDK holds the API level as a string.
		return Integer.parseInt(android.os.Build.VERSION.SDK);
	}
	/**
	 * 서버 URL을 가져온다.
	 * 
	 * @param context
	 * @return 서버 URL
	 */
	public static String getServerUrl(Context context) {

		// A cached non-null URL is returned as is; setServerUrl updates it. While nothing is
		// stored, every call reads the preference again.
		if (mServerURL == null) {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			mServerURL = sharedPrefs.getString(KEY_SERVER_URL, null);
		}

		return mServerURL;
	}

	/**
	 * 서버 URL을 설정한다.
	 * 
	 * @param context
	 * @param url
	 */
	public static void setServerUrl(Context context, String url) {

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharedPrefs.edit();

		editor.putString(KEY_SERVER_URL, url);
		mServerURL = url;

		// commit writes synchronously, and its result is not checked.
		editor.commit();
	}

	/**
	 * 푸시 ID를 설정한다.
	 * 
	 * @param context
	 * @param refreshedToken
	 *            저장할 푸시 ID
	 */
	public static void setPushID(Context context, String refreshedToken) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();

		editor.putString(KEY_PUSH_ID, refreshedToken);
		mPushId = refreshedToken;

		editor.commit();

	}

	/**
	 * 푸시 ID를 가져온다.
	 * 
	 * @param context
	 * @return 푸시 ID
	 */
	public static String getPushID(Context context) {

		// The preference is read again while the cached ID is null or empty. With no stored ID the
		// result is null.
		if (mPushId == null || mPushId.equals("")) {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			mPushId = sharedPrefs.getString(KEY_PUSH_ID, null);
		}

		return mPushId;

	}

	private final static int AVAILABLE_SAVE_FS_SIZE_LIMIET = 200 * 1024; // 200KB

	/**
	 * 내부 저장소 여부를 사용할 수 있는지 확인한다
	 * 
	 * @param size
	 * @return
	 */
	public static boolean isAvailableInternalStorage(long size) {

		boolean isAvailableInternalStorage = false;

		File path = Environment.getDataDirectory();

		StatFs stat = new StatFs(path.getPath());

		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// Internal saves keep a 200KB margin. For example, 1,000 bytes of data needs more than
		// 205,800 free bytes.
		if (availableBlocks * blockSize > (size + AVAILABLE_SAVE_FS_SIZE_LIMIET)) {

			isAvailableInternalStorage = true;
		}

		return isAvailableInternalStorage;
	}

	/**
	 * 외부 저장소 여부를 사용할 수 있는지 확인한다
	 * 
	 * @param size
	 * @return
	 */
	public static boolean isAvailableExternalStorage(long size) {

		boolean isAvailableExternalStorage = false;

		File path = Environment.getExternalStorageDirectory();

		StatFs stat = new StatFs(path.getPath());

		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// Unlike internal storage, there is no margin here. Free space only has to be strictly
		// greater than size.
		if (availableBlocks * blockSize > size) {

			isAvailableExternalStorage = true;
		}

		return isAvailableExternalStorage;
	}

	/**
	 * 지정된 이름으로 노트에 데이터를 파일로 저장한다.
	 * 
	 * @param filename
	 *            저장할 파일 이름
	 * @param data
	 *            저장할 byte 데이터
	 * @return 저장 경로(인자가 null이거나 저장 공간이 부족하거나 저장에 실패하면 null)
	 */

	public static String saveNoteFile(Context context, String filename,
			byte[] data) {
		String path = null;

		if (filename == null || data == null) {
			return path;
		}

		FileOutputStream fos = null;

		// The data must fit with the 200KB internal margin, otherwise nothing is written.
		if (!isAvailableInternalStorage(data.length)) {
			return null;
		}

		try {
			
			path = context.getDir("note", Context.MODE_PRIVATE).getPath() + "/" + filename;
			
			File file = new File(path);
			fos = new FileOutputStream(file);
			fos.write(data);

		} catch (IOException e) {

			e.printStackTrace();
			path = null;

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return path;
	}

	/**
	 * 지정된 이름으로 외부 저장소의 임시 폴더에 데이터를 파일로 저장한다.
	 * 
	 * @param filename
	 *            저장할 파일 이름
	 * @param data
	 *            저장할 byte 데이터
	 * @return 저장 경로(인자가 null이거나 저장 공간이 부족하거나 저장에 실패하면 null)
	 */
	public static String saveTempNoteFile(Context context, String filename,
			byte[] data) {
		String path = null;

		if (filename == null || data == null) {
			return path;
		}

		FileOutputStream fos = null;

		if (!isAvailableExternalStorage(data.length)) {
			return null;
		}

		try {

			
			path = Environment.getExternalStorageDirectory().getPath() + "/ssp_temp/" + filename;
			

			File file = new File(path);
			
			
			File dir = file.getParentFile();
			
			if (dir != null) {

				if (!dir.exists()) {

					// mkdir creates only ssp_temp itself, directly under the external storage
					// root.
					dir.mkdir();
				}
			}
			
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (IOException e) {

			e.printStackTrace();
			path = null;

		} finally {

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return path;
	}

	/**
	 * 지정된 이름으로 캐시에 데이터를 파일로 저장한다.
	 * 
	 * @param filename
	 *            저장할 파일 이름
	 * @param data
	 *            저장할 byte 데이터
	 * @return 저장 경로(인자가 null이거나 저장 공간이 부족하거나 저장에 실패하면 null)
	 */

	public static String saveImageCacheFile(Context context, String filename,
			byte[] data) {
		String path = null;

		if (filename == null || data == null) {
			return path;
		}

		FileOutputStream fos = null;

		if (!isAvailableInternalStorage(data.length)) {
			return null;
		}

		try {
			
			path = context.getDir("image", Context.MODE_PRIVATE).getPath() + "/" + filename;
			File file = new File(path);
			fos = new FileOutputStream(file);
			fos.write(data);

		} catch (IOException e) {

			e.printStackTrace();
			path = null;

		} finally {

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return path;
	}
	
	private final static int BUFFER_SIZE = 1024;

	/**
	 * 미디어 스토어의 데이터를 파일로 저장한다.
	 * 
	 * @param context
	 * @param fromUri
	 *            읽을 파일의 Uri
	 * @param toPath
	 *            저장할 파일의 절대 경로
	 * 
	 * @return 성공 시 true, 실패 시 false
	 */
	public static boolean saveAttachedFile(Context context, Uri fromUri,
			String toPath) {

		boolean isSuccess = true;

		InputStream inputStream = null;
		OutputStream out = null;

		byte[] buf = new byte[BUFFER_SIZE];
		int readSize = 0;

		File file;
		file = new File(toPath);

		File dir = file.getParentFile();

		if (dir != null) {
			// mkdirs creates every missing level of the target path before the output stream
			// opens.
			dir.mkdirs();
		}

		try {

			inputStream = context.getContentResolver().openInputStream(fromUri);
			out = new FileOutputStream(file);

			while ((readSize = inputStream.read(buf, 0, BUFFER_SIZE)) != -1) {

				// Space is checked per chunk of at most 1,024 bytes. When free space runs short,
				// the partial file is deleted and false is returned.
				if (!isAvailableExternalStorage(readSize)) {
					isSuccess = false;
					file.delete();
					break;
				}

				out.write(buf, 0, readSize);

			}

			out.flush();

		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 지정된 절대 경로 파일을 읽는다.
	 * 
	 * @param filePath
	 *            읽혀질 파일 경로
	 * @return 읽혀진 byte 데이터(파일 사이즈가 큰 경우 null이 반환될 수 있다.)
	 */
	public static byte[] readFile(Context context, String filePath) {

		FileInputStream fis = null;
		byte[] buf = null;

		try {
			File file = new File(filePath);
			// The buffer is sized from the file length cast to int. A missing file reports length
			// 0, but opening it throws, so null is returned.
			buf = new byte[(int) file.length()];
			fis = new FileInputStream(file);
			fis.read(buf);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {

			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return buf;
	}

	/**
	 * SERIAL NUMBER을 조회한다.
	 * 
	 * @return SERIAL NUMBER
	 */
	public static String getSerialNumber() {

		String serialId = null;

		try {

			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// SystemProperties is reached by reflection, so any failure here only falls through to
			// the model check below. An empty result skips this branch, and on any model but
			// ITP-S100WD that empty string is what the method returns.
			serialId = (String) get.invoke(c, "ro.serialno");

			if (serialId != null && serialId.length() > 0) {
				
				// Only newline characters are removed; other whitespace stays in the serial.
				serialId = serialId.replace("\n", "");
				LogUtils.d("getSerialNumber", "T10 Device serial : " + serialId);
				return serialId;
			}
		} catch (Exception e) {

			LogUtils.d("getSerialNumber", "T10 Device serial fail");
		
		}

		try {

			if (android.os.Build.MODEL.equals("ITP-S100WD")) {
				serialId = InfoSerial.getSerial();
				LogUtils.d("getSerialNumber", "T9 Device serial : " + serialId);
			}
		} catch (Exception e) {
			LogUtils.d("getSerialNumber", "T9 Device serial fail1");
		} catch (ExceptionInInitializerError e) {
			LogUtils.d("getSerialNumber", "T9 Device serial fail2");
		}

		return serialId;
	}
	
	/**
	 * GW 접속 정보 실어오기
	 * 
	 * @return
	 */

	public static String getHttpConnnectionInfo(String path) {

		String address = "";
		FileReader fr = null;

		try {

			fr = new FileReader(path);
			BufferedReader  bufferReader = new BufferedReader(fr);
			String strLine = "" ;


			while ((strLine = bufferReader.readLine()) != null) {

				// This matches "http:" anywhere in the line, so an https line does not match.
				// Whichever http line comes first in the file wins.
				if (strLine.contains("http:")) {
					address = strLine.substring("gw:".length()) ;
					LogUtils.d("Http Connnection Info", "address:" + address);
					break;
				}

			}

		} catch (Exception ex) {
			return null;
		} finally {
			if (fr != null)
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return address;

	}
	
	public static String getHttpsConnnectionInfo(String path) {

		String address = "";
		FileReader fr = null;

		try {

			fr = new FileReader(path);
			BufferedReader  bufferReader = new BufferedReader(fr);
			String strLine = "" ;


			while ((strLine = bufferReader.readLine()) != null) {

				if (strLine.contains("https")) {
					// The same rule applies with "https"; the cut length is still that of "gw:".
					address = strLine.substring("gw:".length()) ;
					LogUtils.d("Https Connnection Info", "address:" + address);
					break;
				}

			}

		} catch (Exception ex) {
			return null;
		} finally {
			if (fr != null)
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return address;

	}
	
	/**
	 * PUSH IP 접속 정보 실어오기
	 * 
	 * @return
	 */
	public static String getPushIpInfo(String path) {

		String address = "";
		FileReader fr = null;

		try {

			fr = new FileReader(path);
			BufferedReader  bufferReader = new BufferedReader(fr);
			String strLine = "" ;


			while ((strLine = bufferReader.readLine()) != null) {

				if (strLine.contains("push_ip")) {
					// The key may appear anywhere in the line, but the cut always starts after the
					// length of "push_ip:", so the key has to begin the line.
					address = strLine.substring("push_ip:".length()) ;
					LogUtils.d("Push Connection Info", "ip:" + address);
					break;
				}

			}

		} catch (Exception ex) {
			return null;
		} finally {
			if (fr != null)
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return address;

	}
	
	/**
	 * PUSH PORT 접속 정보 실어오기
	 * 
	 * @return
	 */

	public static int getPushPortInfo(String path) {

		String address = "";
		FileReader fr = null;

		try {

			fr = new FileReader(path);
			BufferedReader  bufferReader = new BufferedReader(fr);
			String strLine = "" ;


			while ((strLine = bufferReader.readLine()) != null) {

				if (strLine.contains("push_port")) {
					address = strLine.substring("push_port:".length()) ;
					LogUtils.d("Push Connection Info", "port:" + address);
					break;
				}

			}
			// A missing key leaves "" here. That, a value with spaces such as "push_port: 80", or
			// a read error all give -1.
			return Integer.valueOf(address);

		} catch (Exception ex) {
			return -1;
		} finally {
			if (fr != null)
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}
	
	/**
	 * STUN IP 접속 정보 실어오기
	 * 
	 * @return
	 */
	public static String getStunIpInfo(String path) {

		String address = "";
		FileReader fr = null;

		try {

			fr = new FileReader(path);
			BufferedReader  bufferReader = new BufferedReader(fr);
			String strLine = "" ;


			while ((strLine = bufferReader.readLine()) != null) {

				if (strLine.contains("stun_ip")) {
					address = strLine.substring("stun_ip:".length()) ;
					LogUtils.d("Stun Connection Info", "ip:" + address);
					break;
				}

			}

		} catch (Exception ex) {
			return null;
		} finally {
			if (fr != null)
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return address;

	}
	
	/**
	 * STUN PORT 접속 정보 실어오기
	 * 
	 * @return
	 */

	public static int getStunPortInfo(String path) {

		String address = "";
		FileReader fr = null;
		
		try {
			
			fr = new FileReader(path);
			BufferedReader  bufferReader = new BufferedReader(fr);
			String strLine = "" ;
			
			
			while ((strLine = bufferReader.readLine()) != null) {
				
				if (strLine.contains("stun_port")) {
					address = strLine.substring("stun_port:".length()) ;
					LogUtils.d("Stun Connection Info", "port:" + address);
					break;
				}
				
			}
			// The same -1 rule as the push port applies here.
			return Integer.valueOf(address);
			
		} catch (Exception ex) {
			return -1;
		} finally {
			if (fr != null)
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
	}
}

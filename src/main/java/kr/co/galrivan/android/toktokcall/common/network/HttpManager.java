package kr.co.galrivan.android.toktokcall.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.network.bean.ReturnNetBeanType;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's network: form POSTs to the operator server, REST GETs and the rate-DB download.
 * Every call answers null (or false) on any failure and never throws.
 * The system property "toktok.server" (e.g. "http://127.0.0.1:8123") names the server's origin:
 * when set, each request goes there with its URL's path and query unchanged.
 */
public class HttpManager {
	private static final String TAG = "HttpManager";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	private static HttpManager instance;

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/** The active network's type (ConnectivityManager.TYPE_*), or -1 when there is none. */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return (ni == null || !ni.isConnected()) ? -1 : ni.getType();
	}

	/** POSTs params plus cmd=type to SERVER_URL (which already ends in the script path). */
	public JSONObject getPostRequest(Context context, String path, String type, Hashtable<String, String> params) {
		return post(CommonConstant.SERVER_URL, type, params);
	}

	/** POSTs params plus cmd=type to SERVER_URL_SMS (which already ends in the script path). */
	public JSONObject getPostRequestForSms(Context context, String path, String type, Hashtable<String, String> params) {
		return post(CommonConstant.SERVER_URL_SMS, type, params);
	}

	/** POSTs params as they are to SERVER_URL. */
	public JSONObject getPostRequestTest(Context context, Hashtable<String, String> params) {
		return post(CommonConstant.SERVER_URL, null, params);
	}

	/** POSTs ani to SERVER_URL. */
	public JSONObject getPostWogusWeb(Context context, String ani) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("ANI", ani);
		return post(CommonConstant.SERVER_URL, null, params);
	}

	/** GETs url and reads the reply as one JSON object or array. */
	public NetBean getRESTRequest(Context context, String url, ReturnNetBeanType type) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			String body = readBody(conn);
			if (body == null) return null;
			NetBean netBean = new NetBean();
			if (type == ReturnNetBeanType.Array) {
				netBean.JsonArray = new JSONArray(body);
			} else {
				netBean.JsonObject = new JSONObject(body);
			}
			return netBean;
		} catch (Exception e) {
			Log.w(TAG, url + ": " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** Downloads url to the rate DB (PACK_dir + DB_name) through a temporary file. */
	public Boolean getRequestRateFile(Context context, String url) {
		File target = new File(CommonConstant.PACK_dir + CommonConstant.DB_name);
		File temp = new File(target.getPath() + ".download");
		HttpURLConnection conn = null;
		try {
			target.getParentFile().mkdirs();
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(target);
		} catch (Exception e) {
			Log.w(TAG, url + ": " + e);
			return false;
		} finally {
			temp.delete();
			if (conn != null) conn.disconnect();
		}
	}

	private JSONObject post(String url, String type, Hashtable<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					addField(form, entry.getKey(), entry.getValue());
				}
			}
			if (type != null && (params == null || !params.containsKey("cmd"))) {
				addField(form, "cmd", type);
			}
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			String body = readBody(conn);
			return body == null ? null : new JSONObject(body);
		} catch (Exception e) {
			Log.w(TAG, url + " " + type + ": " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static void addField(StringBuilder form, String name, String value) throws Exception {
		if (form.length() > 0) form.append('&');
		form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	/** url, moved to the "toktok.server" origin when that is set. */
	public static String serverUrl(String url) {
		String origin = System.getProperty("toktok.server");
		if (origin != null && origin.length() > 0) {
			url = origin.replaceAll("/+$", "") + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
		}
		return url;
	}

	/** Opens url, moved to the "toktok.server" origin when that is set. */
	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/** The reply body as UTF-8 text, or null unless the server answered 200. */
	private static String readBody(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}

package kr.co.galrivan.android.toktokcall;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import java.io.File;
import java.util.Hashtable;

import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.activity.sms.SmsDetail;
import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.network.HttpAsyncTask;
import kr.co.galrivan.android.toktokcall.common.network.HttpManager;
import kr.co.galrivan.android.toktokcall.common.network.IHttpCallBack;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.network.commontask.CheckInExcuteTask;
import kr.co.galrivan.android.toktokcall.common.network.commontask.PreloadingExcuteTask;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONObject;

/**
 * Sign-in screen. It loads the stored user row, checks in (the account's PIN and balance) and
 * preloads (rate DB, notice, call modes, latest version), then opens InputAni when no own number is
 * stored, SmsDetail when started with starttype "gotosms", otherwise KeyPad.
 */
public class Logo extends Activity {

	private DBAdapter mDb;
	private String appVersion = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		mDb = new DBAdapter(this);

		JSONObject userObj = mDb.selectUser();
		CommonConstant.MY_ANI = FormatUtil.getJsString(userObj, "phone", "");
		CommonConstant.MY_PIN_NUMBER = FormatUtil.getJsString(userObj, "pin", "");
		CommonConstant.MY_AGENT = FormatUtil.getJsString(userObj, "agentcode", "");
		CommonConstant.MY_COUNTRY_CODE = FormatUtil.getJsString(userObj, "position", "");
		CommonConstant.LANGUAGE_TYPE_ID = FormatUtil.getJsInteger(userObj, "langage");
		CommonConstant.MY_RATE_DB_VERSION = FormatUtil.getJsString(userObj, "rateDBVer", "");

		// Started from an SMS push, Intro may not have run in this process: take the SIM and
		// device values from the stored device row.
		JSONObject deviceObj = mDb.selectDevice();
		if (FormatUtil.isNullorEmpty(CommonConstant.MY_SIM_COUNTRY))
			CommonConstant.MY_SIM_COUNTRY = FormatUtil.getJsString(deviceObj, "msp_country", "");
		if (FormatUtil.isNullorEmpty(CommonConstant.MY_DIVICE_MODEL))
			CommonConstant.MY_DIVICE_MODEL = FormatUtil.getJsString(deviceObj, "model", "");
		if (FormatUtil.isNullorEmpty(CommonConstant.MY_IMEI_NUMBER))
			CommonConstant.MY_IMEI_NUMBER = FormatUtil.getJsString(deviceObj, "imei", "");
		if (FormatUtil.isNullorEmpty(CommonConstant.MY_IMSI_NUMBER))
			CommonConstant.MY_IMSI_NUMBER = FormatUtil.getJsString(deviceObj, "imsi", "");

		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 내 번호가 없으면 번호 입력 화면으로 이동
		if (FormatUtil.isNullorEmpty(CommonConstant.MY_ANI)) {
			startActivity(new Intent(Logo.this, InputAni.class));
			finish();
			return;
		}

		// Without network the stored values are used as they are.
		if (HttpManager.getNetworkState(Logo.this) < 0) {
			CommonConstant.START_UP_NETWORK = false;
			Toast.makeText(Logo.this, FormatUtil.getLanguage(Logo.this, R.array.unavailableNetwork), Toast.LENGTH_SHORT).show();
			goNext();
			return;
		}
		checkIn();
	}

	/**
	 * O_RETURN "0" gives the account's PIN (stored in the user row) and balance. Whatever the
	 * answer, preloading follows.
	 */
	private void checkIn() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("ANI", nvl(CommonConstant.MY_ANI));
		params.put("APP_TYPE", nvl(CommonConstant.MY_APP_TYPE));
		params.put("SIM_COUNTRY", nvl(CommonConstant.MY_SIM_COUNTRY));
		params.put("AGENT", nvl(CommonConstant.MY_AGENT));
		params.put("MODEL", nvl(CommonConstant.MY_DIVICE_MODEL));
		params.put("IMEI", nvl(CommonConstant.MY_IMEI_NUMBER));
		params.put("IMSI", nvl(CommonConstant.MY_IMSI_NUMBER));

		HttpAsyncTask task = new HttpAsyncTask(Logo.this, new IHttpCallBack() {
			@Override
			public void doInBackground(Integer... values) { }

			@Override
			public void httpProgressUpdate(int progress) { }

			@Override
			public void httpPostExecute(NetBean result) {
				JSONObject item = result != null ? result.JsonObject : null;
				String pin = FormatUtil.getJsString(item, "O_PIN", "");
				if ("0".equals(FormatUtil.getJsString(item, "O_RETURN", ""))) {
					if (!FormatUtil.isNullorEmpty(pin)) {
						CommonConstant.MY_PIN_NUMBER = pin;
						mDb.updateUserPin(pin);
					}
					CommonConstant.MY_CHARGE = FormatUtil.getJsString(item, "O_BALANCE", CommonConstant.MY_CHARGE);
				}
				preloading();
			}
		});
		task.execute(new CheckInExcuteTask(Logo.this, params));
	}

	/**
	 * Downloads the rate DB when its version is new or the file is missing (in the background,
	 * before the reply is handed over), then keeps the notice, call modes and latest version.
	 */
	private void preloading() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("PIN", nvl(CommonConstant.MY_PIN_NUMBER));
		params.put("ANI", nvl(CommonConstant.MY_ANI));
		params.put("APP_TYPE", nvl(CommonConstant.MY_APP_TYPE));
		params.put("SIM_COUNTRY", nvl(CommonConstant.MY_SIM_COUNTRY));
		params.put("LANGUAGE_ID", Integer.toString(CommonConstant.LANGUAGE_TYPE_ID));
		params.put("VERSION", nvl(appVersion));

		HttpAsyncTask task = new HttpAsyncTask(Logo.this, new IHttpCallBack() {
			@Override
			public void doInBackground(Integer... values) { }

			@Override
			public void httpProgressUpdate(int progress) { }

			@Override
			public void httpPostExecute(NetBean result) {
				JSONObject item = result != null ? result.JsonObject : null;
				if ("0".equals(FormatUtil.getJsString(item, "O_RETURN", ""))) {
					CommonConstant.START_UP_NETWORK = true;
					CommonConstant.CUR_NOTICE_INDEX = FormatUtil.getJsString(item, "O_NOTICE_INDEX", "");
					CommonConstant.CUR_NOTICE_INFO = FormatUtil.getJsString(item, "O_NOTICE_INFO", "");
					CommonConstant.CUR_NOTICE_BUTTON_NAME = FormatUtil.getJsString(item, "O_NOTICE_BUTTON_NAME", "");
					CommonConstant.CUR_NOTICE_BUTTON_URL = FormatUtil.getJsString(item, "O_NOTICE_BUTTON_URL", "");
					CommonConstant.ENABLE_MODE_CALLBACK = "Y".equals(FormatUtil.getJsString(item, "O_ENABLE_MODE_CALLBACK", ""));
					CommonConstant.ENABLE_MODE_VOICE = "Y".equals(FormatUtil.getJsString(item, "O_ENABLE_MODE_VOICE", ""));
					String localRate = FormatUtil.getJsString(item, "O_CALLBACK_LOCAL_RATE", "");
					if (!FormatUtil.isNullorEmpty(localRate))
						CommonConstant.CALLBACK_LOCAL_RATE = localRate;
					CommonConstant.VERSION_MATCH = isNewerVersion(FormatUtil.getJsString(item, "O_APP_VERSION", ""), appVersion);
				}
				goNext();
			}
		});
		task.execute(new PreloadingExcuteTask(Logo.this, params) {
			@Override
			public NetBean task() {
				NetBean bean = super.task();
				String rateVer = FormatUtil.getJsString(bean != null ? bean.JsonObject : null, "O_RATE_DB_VERSION", "");
				File rateDb = new File(CommonConstant.PACK_dir + CommonConstant.DB_name);
				if (!FormatUtil.isNullorEmpty(rateVer)
						&& (!rateVer.equals(CommonConstant.MY_RATE_DB_VERSION) || !rateDb.exists())
						&& CommonApi.getRateDB(Logo.this, rateVer)) {
					mDb.updateUserRateDB(rateVer);
				}
				return bean;
			}
		});
	}

	/**
	 * A notification or SMS popup starts this screen with starttype "gotosms" and the sender's
	 * number in "name": the conversation opens instead of the keypad.
	 */
	private void goNext() {
		Intent intent;
		if ("gotosms".equals(getIntent().getStringExtra("starttype"))) {
			intent = new Intent(Logo.this, SmsDetail.class);
			intent.putExtra("sendno", getIntent().getStringExtra("name"));
		} else {
			intent = new Intent(Logo.this, KeyPad.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Compares dotted versions part by part as numbers: "1.10" is newer than "1.9"; an empty
	 * latest version is never newer.
	 */
	static boolean isNewerVersion(String latest, String current) {
		String[] l = nvl(latest).split("\\.");
		String[] c = nvl(current).split("\\.");
		for (int i = 0; i < Math.max(l.length, c.length); i++) {
			String a = versionPart(l, i), b = versionPart(c, i);
			int diff = a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
			if (diff != 0)
				return diff > 0;
		}
		return false;
	}

	// The part's digits without leading zeros, so longer means larger.
	private static String versionPart(String[] parts, int i) {
		return i < parts.length ? parts[i].replaceAll("[^0-9]", "").replaceFirst("^0+", "") : "";
	}

	// Hashtable takes no null values.
	private static String nvl(String value) {
		return value == null ? "" : value;
	}

	@Override
	public void finish() {
		super.finish();
		// 애니메이션을 없앰
		overridePendingTransition(0, 0);
	}
}

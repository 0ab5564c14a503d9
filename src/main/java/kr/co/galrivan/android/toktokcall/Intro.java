/*
 * Runs at start-up to check the device, derive a language index and read the agent code asset,
 * then hands over to Logo. onCreate stops early with finish when device info is missing or no SIM
 * country is set in CommonConstant; a network error only shows a toast. On the first start it
 * writes the user and agent rows through DBAdapter. The finish override removes the transition
 * animation for every exit, and showToast draws toasts from the toast_skin layout.
 */
package kr.co.galrivan.android.toktokcall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import java.io.IOException;
import java.io.InputStream;

import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.network.HttpManager;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.common.util.UserPhoneNumberUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONObject;

public class Intro extends Activity {

	private String myPhoneNum = "";
	private String countryCode = "";
	private String prePNumber = "";
	private long langIdx = 0;
	private LinearLayout screen_intro_view;
	private DBAdapter mDb;

	// *************************************************************
	// ***** intro에서 사용자의 국가 및 단말 RESOURCE정보를 가져온다 *****
	// *************************************************************

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mDb = new DBAdapter(this);

		// 네트워크 상태값을 받아온다.
		int iNetworkState = HttpManager.getNetworkState(Intro.this);

		// 네트워크 에러가 발생한경우
		if (iNetworkState < 0) {
			showToast(Intro.this, FormatUtil.getLanguage(Intro.this, R.array.unavailableNetwork), Toast.LENGTH_SHORT);
		}

		// 유심 사용여부 확인함
		JSONObject objDeviceInfo = UserPhoneNumberUtil.getDeviceInfo(telManager, Intro.this, false);

		if (objDeviceInfo == null || objDeviceInfo.length() == 0) {
			// 사용불가인 경우 intro화면을 종료한다.
			finish();
			return;
		}

		// MY_SIM_COUNTRY is read from the shared constant after getDeviceInfo has run; an empty
		// value ends the screen here with an error toast.
		if (FormatUtil.isNullorEmpty(CommonConstant.MY_SIM_COUNTRY)) {
			showToast(Intro.this, FormatUtil.getLanguage(Intro.this, R.array.error_not_phone), Toast.LENGTH_SHORT);
			finish();
			return;
		}

		// 단말의 전화번호를 가져옴
		String phoneNumber = UserPhoneNumberUtil.userPhoneNumber(telManager);

		// 전화번호가 없으면 빈값으로 설정
		if (FormatUtil.isNullorEmpty(phoneNumber)) {
			// Only the empty case is handled: a non-empty phoneNumber is not copied into MY_ANI
			// here, so MY_ANI keeps its earlier value, and that is what createUser stores.
			CommonConstant.MY_ANI = "";
		}

		// The locale language is matched as a substring, so "ko" gives 0, "zh" gives 1, and "en"
		// or any other code gives 2; the index is stored with the user row on first start.
		String language = getResources().getConfiguration().locale.getLanguage();
		language = language.toLowerCase();

		// 단말 언어: 한국어 = 0 / 중국어 = 1 / 그외 = 2
		if (language.matches(".*ko.*") || language.matches(".*kr.*")) {
			langIdx = 0;
		} else if (language.matches(".*zh.*") || language.matches(".*cn.*") || language.matches(".*chn.*")) {
			langIdx = 1;
		} else {
			langIdx = 2;
		}

		// 에이전트 코드 파일을 읽는다
        AssetManager am = getResources().getAssets();
        
        String agentCode = "";
        try {
            InputStream is = am.open(CommonConstant.AGENTCODE_FILE, AssetManager.ACCESS_BUFFER);
            // available() sizes the buffer and a single read fills it, so the whole asset becomes
            // agentCode as UTF-8 text. The hasAgentCode preference is written only when that
            // succeeds; on IOException agentCode stays "" and is stored that way.
            long filesize = is.available();
            byte[] dbData = new byte[(int) filesize];
            is.read(dbData);
            is.close();

            agentCode = new String(dbData, "utf-8");

            SharedPreferences pref = getSharedPreferences("Pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("hasAgentCode", "0");
            editor.commit();

        } catch (IOException e) {
            Log.d("CopyDB!", "Copy...");
            e.printStackTrace();
        }
        // Only the first start writes the rows, so later starts keep what the user has set. Phone
        // comes from MY_ANI, plus SIM country, language index, agent code and rate DB version.
        // All other fields are "".
        if (!mDb.isUser()) {
            mDb.createUser("", CommonConstant.MY_ANI, "", CommonConstant.MY_SIM_COUNTRY, "", langIdx, "", agentCode, "",
					"", CommonConstant.MY_RATE_DB_VERSION);

			mDb.createAgent();
        }

		// LOGO로 이동
		Intent intentFirst = new Intent(Intro.this, Logo.class);
		startActivity(intentFirst);
		finish();
	}

	/**
	 * Every finish in this class, including the early exits in onCreate, goes through here, so
	 * none of them animate.
	 */
	@Override
	public void finish() {
		super.finish();
		// 애니메이션을 없앰
		overridePendingTransition(0, 0);
	}

	/**
	 * Builds a centred toast from the toast_skin layout instead of the default look; the text goes
	 * into its toasttext view.
	 */
	public void showToast(Context context, CharSequence text, int duration) {
		LinearLayout toastlayout = (LinearLayout) getLayoutInflater().inflate(R.layout.toast_skin, null);
		TextView txt = (TextView) toastlayout.findViewById(R.id.toasttext);
		txt.setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(toastlayout);
		toast.show();
	}
}

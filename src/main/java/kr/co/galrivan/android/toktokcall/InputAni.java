/*
 * Lets the user enter or change the phone number kept in the local user row, then returns to Logo.
 * onCreate loads the IMSI, PIN and stored phone into CommonConstant statics, then calls init to
 * bind views and listeners before any text is set. The OK listener normalises the input with the
 * SIM country. When a PIN is stored it asks the server through updateAniNumber before saving;
 * otherwise it saves locally. Cancel returns to Logo, and Back either ends the process or opens
 * SetMain depending on isFirstAni.
 */
package kr.co.galrivan.android.toktokcall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import java.util.ArrayList;

import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.activity.setting.SetMain;
import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.common.util.UserPhoneNumberUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;
import kr.co.galrivan.android.toktokcall.constant.CountryNumber;

import org.json.JSONObject;

public class InputAni extends MainActivity {
	TextView title;
	EditText ani;
	Button input_ok;
	Button inputani_cancel;
	String bndStr = "";
	TextView txtAniWarning, txtAniWarning2;
	private DBAdapter mDb;
	/**
	 * Set true in onCreate when the stored user row has a non-empty PIN; it then selects the
	 * server update path on OK and the SetMain path on Back.
	 */
	boolean isFirstAni = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.screen_input_ani, "LinearLayout");
		setMenuOn(4);

		mDb = new DBAdapter(this);

		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		CommonConstant.MY_IMSI_NUMBER = telManager.getSubscriberId();
		if (FormatUtil.isNullorEmpty(CommonConstant.MY_IMSI_NUMBER)) {
			showToast(getApplicationContext(),
					FormatUtil.getLanguage(getApplicationContext(), R.array.imsi_error), Toast.LENGTH_LONG);
		}

		JSONObject tmpAniInputUser = mDb.selectUser();
		CommonConstant.MY_PIN_NUMBER = FormatUtil.getJsString(tmpAniInputUser, "pin", "");
		CommonConstant.MY_ANI = FormatUtil.getJsString(tmpAniInputUser, "phone", "");
		if (!FormatUtil.isNullorEmpty(CommonConstant.MY_PIN_NUMBER)) {
			isFirstAni = true;
		}

		// init must run here: the view fields are null until it binds them, and the setText calls
		// below use them.
		init();

		title.setText(FormatUtil.getLanguage(this, R.array.val_keypad_empty));
		input_ok.setText(FormatUtil.getLanguage(this, R.array.ok));
		inputani_cancel.setText(FormatUtil.getLanguage(this, R.array.cancel));

		txtAniWarning.setText(FormatUtil.getLanguage(this, R.array.inputani_warning1));
		txtAniWarning2.setText(FormatUtil.getLanguage(this, R.array.inputani_warning2));

		if (CommonConstant.MY_ANI != null) {
			ani.setText(CommonConstant.MY_ANI);
		} else {
			ani.setText("");
		}
	}

	private void init() {
		title = (TextView) findViewById(R.id.inputanititle);
		ani = (EditText) findViewById(R.id.inputani_et);
		input_ok = (Button) findViewById(R.id.inputani_ok);
		inputani_cancel = (Button) findViewById(R.id.inputani_cancel);
		txtAniWarning = (TextView) findViewById(R.id.txtAniWarning);
		txtAniWarning2 = (TextView) findViewById(R.id.txtAniWarning2);

		input_ok.setOnClickListener(okClickListener);
		inputani_cancel.setOnClickListener(cancelClickListener);

	}

	OnClickListener okClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			String inputedAni = ani.getText().toString();

			// Empty input and input equal to the stored number are both rejected with a toast, but
			// control still falls through to the Logo step below, so the screen closes.
			if (FormatUtil.isNullorEmpty(inputedAni) || CommonConstant.MY_ANI.equals(inputedAni)) {

				if (!FormatUtil.isNullorEmpty(inputedAni)) {
					showToast(InputAni.this, FormatUtil.getLanguage(getApplicationContext(), R.array.same_ani_error),
							Toast.LENGTH_LONG);
				} else {
					showToast(InputAni.this,
							FormatUtil.getLanguage(getApplicationContext(), R.array.not_correctly_ani),
							Toast.LENGTH_LONG);
				}
			} else {
				// When no SIM country is known, the first country code that CountryNumber matches
				// for the typed number becomes MY_SIM_COUNTRY, used by validation and the server
				// call.
				if (FormatUtil.isNullorEmpty(CommonConstant.MY_SIM_COUNTRY)) {
					ArrayList<String> newCountryCodeArr = new ArrayList<String>();
					if (!FormatUtil.isNullorEmpty(inputedAni)) {
						newCountryCodeArr = CountryNumber.getInstance().getCountryCodes(inputedAni);
						if (newCountryCodeArr.size() > 0) {
							CommonConstant.MY_SIM_COUNTRY = newCountryCodeArr.get(0);
						}
					}
				}
				inputedAni = UserPhoneNumberUtil.validatePhoneNumber(inputedAni, CommonConstant.MY_IMSI_NUMBER,
						CommonConstant.MY_SIM_COUNTRY);
				// An empty result from validation keeps the user on this screen: the field is
				// cleared and the method returns before the Logo step.
				if (FormatUtil.isNullorEmpty(inputedAni)) {
					ani.setText("");
					showToast(InputAni.this, "전화번호를 입력해 주세요", Toast.LENGTH_LONG);
					return;
				}

				if (isFirstAni) {
					String oReturnAni = updateAniNumber(inputedAni);

					// Only an O_RETURN of "0" counts as success; then the phone is saved locally
					// and the stored receive number is cleared. Any other code, including "" from
					// updateAniNumber, leaves the row unchanged and is shown in the toast.
					if (oReturnAni.equals("0")) {
						mDb.updateUserPhoneNumber(inputedAni);
						mDb.updateUserReceiveNo("");
						showToast(getApplicationContext(), "번호 변경 성공", Toast.LENGTH_LONG);
					} else {
						showToast(getApplicationContext(), "번호 변경 실패 ( " + oReturnAni + " )", Toast.LENGTH_LONG);
					}
				} else {
					mDb.updateUserPhoneNumber(inputedAni);
				}
			}

			Bundle bnd = new Bundle();
			Intent intentFirst = new Intent(InputAni.this, Logo.class);
			startActivity(intentFirst);
			finish();
		}

	};
	OnClickListener cancelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bnd = new Bundle();
			Intent intentFirst = new Intent(InputAni.this, Logo.class);
			startActivity(intentFirst);
			finish();
		}

	};

	/**
	 * Sends the new number with MY_SIM_COUNTRY through CommonApi and reads O_RETURN from the JSON
	 * reply; a null bean or body, or a missing key, yields "", which the OK listener treats as
	 * failure.
	 */
	protected String updateAniNumber(String newInputAniNumber) {
		NetBean netBean = CommonApi.userAniUpdate(InputAni.this, newInputAniNumber, CommonConstant.MY_SIM_COUNTRY);

		String oReturn = "";

		if (netBean != null && netBean.JsonObject != null) {
			oReturn = FormatUtil.getJsString(netBean.JsonObject, "O_RETURN", "");
		}
		return oReturn;
	}
	
	@Override
	public void onBackPressed() {
		// 최초 입력이면 앱을 종료하고, 아니면 설정 화면으로 이동
		if(!isFirstAni){
			// Killing the process ends the whole app, not only this activity, so no other screen
			// is shown.
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{
			Intent intent = new Intent(this, SetMain.class);
			startActivity(intent);
			finish();
		}
	}
}

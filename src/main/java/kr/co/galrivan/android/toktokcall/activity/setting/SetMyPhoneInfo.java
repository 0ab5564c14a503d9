/*
 * Lets the user view and re-register the phone number the service knows them by, alongside the
 * network country, SIM country, operator, app version and incoming number. onCreate reads the
 * telephony service and the stored user row from DBAdapter, copies the values into the shared
 * static fields of CommonConstant, and shows them. The reload button re-reads the number from the
 * device. The submit button checks the typed number, sends it to the server through
 * updateAniNumber, records the result locally and restarts the app at Logo. onResume re-reads the
 * stored incoming number so the screen stays current after returning to it.
 */
package kr.co.galrivan.android.toktokcall.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import java.util.ArrayList;

import kr.co.galrivan.android.toktokcall.Logo;
import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.common.util.UserPhoneNumberUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;
import kr.co.galrivan.android.toktokcall.constant.CountryNumber;

import org.json.JSONObject;

public class SetMyPhoneInfo extends MainActivity {
	private Bundle bnd;
	private TextView getSetCountry, getSetNetworkOper,
			 myPhone_info_save, reload_btn, save_btn, myphone_version_txt, getMyVersion, myphone_received, 
			 myphone_msp, myphone_phone_number_txt, myphoneinfo_count_tv, myphone_service_country, getReceivedNumber;
	private EditText getSetAni;
	private JSONObject phoneInfoObj, deviceObj, aniInfoObj;
	private DBAdapter mDb;
	private TelephonyManager telManager;
	private ImageView phone_flag, sim_flag;
	private Context _context;
	private LinearLayout reloadInfo, submitPhoneInfo;
	private Dialog _progressDialog;
	String simCountry = "";
	/**
	 * True only when a PIN is already stored for the user; it decides whether submit may change
	 * the number on the server or only shows a message.
	 */
	boolean isFirstAni = false;
	private String msp_country = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.screen_my_phone_info, "LinearLayout");
		setMenuOn(4);

		// Context 공유
		_context = context;
		mDb = new DBAdapter(this);
		bnd = getOutBundle();
		
		// Lifts all StrictMode thread checks. The submit handler calls updateAniNumber, which
		// waits for CommonApi.userAniUpdate on the UI thread, so those blocking calls are not
		// flagged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		CommonConstant.CURRENT_LOCATION = telManager.getNetworkCountryIso();
		// 내 폰 정보 가져오기
		deviceObj = UserPhoneNumberUtil.getDeviceInfo(telManager, this, true);
		// These SIM values are written into shared CommonConstant fields. The submit handler later
		// reads MY_IMSI_NUMBER and MY_SIM_COUNTRY from them.
		CommonConstant.MY_IMSI_NUMBER = telManager.getSubscriberId();
		CommonConstant.MY_SIM_COUNTRY = telManager.getSimCountryIso();
		msp_country = telManager.getSimCountryIso();

		
		aniInfoObj = mDb.selectUser();
		CommonConstant.MY_PIN_NUMBER = FormatUtil.getJsString(aniInfoObj, "pin", "");
		CommonConstant.MY_ANI = FormatUtil.getJsString(aniInfoObj, "phone", "");  
		if (!FormatUtil.isNullorEmpty(CommonConstant.MY_PIN_NUMBER)) {
			isFirstAni = true;
		}

		// The title box is sized to 63.75% of the display width. For example, 1080 px gives (int)
		// 688.5 = 688 px.
		int ActivityWidth = getWindowManager().getDefaultDisplay().getWidth();

		LinearLayout title_bar_box_minfo = (LinearLayout)findViewById(R.id.title_bar_box_minfo);
		title_bar_box_minfo.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (ActivityWidth * 0.6375), LinearLayout.LayoutParams.WRAP_CONTENT));
		
		getSetCountry = (TextView) findViewById(R.id.getSetCountry);
		getSetAni = (EditText) findViewById(R.id.getSetAni);
		getSetNetworkOper = (TextView) findViewById(R.id.getSetNetworkOperator);
		myphoneinfo_count_tv = (TextView) findViewById(R.id.myphoneinfo_count_tv);
		myphone_service_country = (TextView) findViewById(R.id.myphone_service_country);
		myphone_phone_number_txt = (TextView) findViewById(R.id.myphone_phone_number_txt);
		myphone_msp = (TextView) findViewById(R.id.myphone_msp);
		reload_btn 	= (TextView) findViewById(R.id.reload_btn);
		save_btn 	= (TextView) findViewById(R.id.save_btn);
		phone_flag = (ImageView) findViewById(R.id.phone_flag);
		sim_flag = (ImageView) findViewById(R.id.simcard_flag);

		myphone_version_txt = (TextView) findViewById(R.id.myphone_version_txt);
		getMyVersion = (TextView)findViewById(R.id.getMyVersion);
		myphone_received = (TextView)findViewById(R.id.myphone_received);
		getReceivedNumber = (TextView)findViewById(R.id.getReceivedNumber);
		reloadInfo = (LinearLayout) findViewById(R.id.reloadInfo);
		submitPhoneInfo = (LinearLayout) findViewById(R.id.submitPhoneInfo);

		getSetCountry.setText(CommonConstant.CURRENT_LOCATION);
		getSetNetworkOper.setText(CommonConstant.MY_SIM_OPERATOR);
		getSetAni.setText(CommonConstant.MY_ANI);
		getMyVersion.setText(getAppCurrentVersion());
		
		myphoneinfo_count_tv.setText(FormatUtil.getLanguage(this,R.array.my_phone_info));
		myphone_service_country.setText(FormatUtil.getLanguage(this, R.array.service_country));
		myphone_phone_number_txt.setText(FormatUtil.getLanguage(this, R.array.phone_no));
		myphone_msp.setText(FormatUtil.getLanguage(this, R.array.msp));
		reload_btn.setText(FormatUtil.getLanguage(this, R.array.myphone_reload));
		save_btn.setText(FormatUtil.getLanguage(this, R.array.myphone_save));
		myphone_version_txt.setText(FormatUtil.getLanguage(this,R.array.current_version));
		
		JSONObject userObj = mDb.selectUser();
		CommonConstant.MY_DID_INCOME_NUMBER = FormatUtil.getJsString(userObj, "rNumber", "");		
		// DID 번호 저장
		String preRNo = FormatUtil.getJsString(userObj, "rNumber", "");
		// rNumber may hold "number|rate". "0701234|0.3" gives a number of "0701234" and a rate of
		// "0.3". A value with no pipe, including "", gives one element. "|" splits to no elements
		// and "a|b|c" to three, and in both cases the raw string is kept.
		String[] arrDID = preRNo.split("\\|");

		if ( arrDID.length == 2 ) {
			CommonConstant.MY_DID_INCOME_NUMBER = arrDID[0];
			CommonConstant.MY_DID_INCOME_RATE = arrDID[1];
		}
		else if(arrDID.length == 1){
			CommonConstant.MY_DID_INCOME_NUMBER = arrDID[0];
		}
		else{
			CommonConstant.MY_DID_INCOME_NUMBER = preRNo;
		}

		// The stored value "none" is replaced by the localized "no number" text before it is
		// shown.
		if ("none".equals(CommonConstant.MY_DID_INCOME_NUMBER)) {
			CommonConstant.MY_DID_INCOME_NUMBER = FormatUtil.getLanguage(this,R.array.receive_no_none);
		}

		getReceivedNumber.setText(CommonConstant.MY_DID_INCOME_NUMBER);
		myphone_received.setText(FormatUtil.getLanguage(this,R.array.Called_Number));
		
		phone_flag.setTag(CommonConstant.CURRENT_LOCATION);
		// The drawable name is built from the ISO code, so "kr" looks up "flag_kr". If no drawable
		// has that name, getIdentifier returns 0 and setBackgroundResource(0) leaves the view with
		// no background.
		int img = getResources().getIdentifier("flag_" + CommonConstant.CURRENT_LOCATION,"drawable", getPackageName());
		phone_flag.setBackgroundResource(img);
		
		sim_flag.setTag(CommonConstant.MY_SIM_COUNTRY);
		img = getResources().getIdentifier("flag_" + CommonConstant.MY_SIM_COUNTRY,"drawable", getPackageName());
		sim_flag.setBackgroundResource(img);
		
		// When the device number is readable, the field is locked and both buttons are hidden, so
		// the user cannot edit or resubmit the number.
		if (CommonConstant.CAN_READ_ANI) {
			getSetAni.setEnabled(false);
			// 번호를 읽을 수 있으면 submit/reload 버튼 숨김
			submitPhoneInfo.setVisibility(View.GONE);
			reloadInfo.setVisibility(View.GONE);
		} else {
			showToast(getApplicationContext(), FormatUtil.getLanguage(this, R.array.input_phone_num_error), Toast.LENGTH_SHORT);
		}
		
		// 리로드 버튼
		reloadInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				CommonConstant.CURRENT_LOCATION = telManager.getNetworkCountryIso();

				// An empty or missing device number blanks the field instead of keeping the old
				// text. Only the network country is re-read here; the operator shown is whatever
				// CommonConstant already holds.
				String phone = UserPhoneNumberUtil.userPhoneNumber(telManager);
				if (FormatUtil.isNullorEmpty(phone)) {
					showToast(getApplicationContext(),FormatUtil.getLanguage(_context, R.array.myphonenumber_error), Toast.LENGTH_SHORT);
					phone = "";
				} 
				
				getSetAni.setText(phone);
				getSetCountry.setText(CommonConstant.CURRENT_LOCATION);
				getSetNetworkOper.setText(CommonConstant.MY_SIM_OPERATOR);
				
			}
		});

		// 등록하기 버튼
		submitPhoneInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputedAni = getSetAni.getText().toString();
				// SIM 국가 정보가 없으면 입력된 번호로 국가 코드를 찾음
  				if ( FormatUtil.isNullorEmpty(CommonConstant.MY_SIM_COUNTRY) ) {
  					ArrayList<String> newCountryCodeArr = new ArrayList<String>();
					
					// 빈값 아닐 경우 해당 국가 코드 셋팅
					if ( !FormatUtil.isNullorEmpty(inputedAni) ) {
						newCountryCodeArr = CountryNumber.getInstance().getCountryCodes(inputedAni);
						
						if(newCountryCodeArr.size() > 0){
							CommonConstant.MY_SIM_COUNTRY = newCountryCodeArr.get(0);							
						}
					}
				}

				// validatePhoneNumber returning empty means the number was rejected. In that case
				// the field is cleared and the user stays on this screen.
				inputedAni = UserPhoneNumberUtil.validatePhoneNumber(inputedAni, CommonConstant.MY_IMSI_NUMBER, CommonConstant.MY_SIM_COUNTRY);

				if (FormatUtil.isNullorEmpty(inputedAni)) {
					showToast(SetMyPhoneInfo.this,FormatUtil.getLanguage(_context, R.array.not_correctly_ani), Toast.LENGTH_LONG);
					getSetAni.setText("");
				} else {
					if (isFirstAni) {
						String oReturnAni = updateAniNumber(inputedAni, CommonConstant.MY_SIM_COUNTRY);
						// The server result "0" means success. Only then are the number and
						// country written to the local DB and the stored incoming number cleared.
						// Any other code, including "" when there is no response, is shown in the
						// failure toast.
						if (oReturnAni.equals("0")) {
							mDb.updateUserPhoneNumber(inputedAni);
							mDb.updateDeviceLocation(CommonConstant.MY_SIM_COUNTRY);
							mDb.updateUserReceiveNo("");
							showToast(getApplicationContext(),FormatUtil.getLanguage(_context, R.array.change_ani_success), Toast.LENGTH_LONG);							
						} else {
							showToast(getApplicationContext(),FormatUtil.getLanguage(_context, R.array.change_ani_fail) 
									+" ( " + oReturnAni + " )", Toast.LENGTH_LONG);
						}
					} else {
						showToast(getApplicationContext(),FormatUtil.getLanguage(_context, R.array.after_pin_register), Toast.LENGTH_LONG);
					}
					
					Bundle bnd = new Bundle();
					
					// Every accepted number, whether or not the server update succeeded, restarts
					// at Logo and closes this screen.
					Intent intent = new Intent(SetMyPhoneInfo.this, Logo.class);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		CommonConstant.CURRENT_LOCATION = telManager.getNetworkCountryIso();

		// 내 폰 정보 가져오기
		deviceObj = UserPhoneNumberUtil.getDeviceInfo(telManager, this, true);  // 내 폰의 Hw 정보를 얻어옴
		
		// DID 번호 다시 표시
		JSONObject userObj = mDb.selectUser();
		// This repeats the rNumber parsing from onCreate, so an incoming number stored while the
		// screen was hidden is shown on return.
		CommonConstant.MY_DID_INCOME_NUMBER = FormatUtil.getJsString(userObj, "rNumber", "");		// DID 번호 저장 
		// DID 번호 저장
		String preRNo = FormatUtil.getJsString(userObj, "rNumber", "");
		String[] arrDID = preRNo.split("\\|");

		if ( arrDID.length == 2 ) {
			CommonConstant.MY_DID_INCOME_NUMBER = arrDID[0];
			CommonConstant.MY_DID_INCOME_RATE = arrDID[1];
		}
		else if(arrDID.length == 1){
			CommonConstant.MY_DID_INCOME_NUMBER = arrDID[0];
		}
		else{
			CommonConstant.MY_DID_INCOME_NUMBER = preRNo;
		}
		
		if ("none".equals(CommonConstant.MY_DID_INCOME_NUMBER)) CommonConstant.MY_DID_INCOME_NUMBER = FormatUtil.getLanguage(this,R.array.receive_no_none);		// 수신전화번호표시
		getReceivedNumber.setText(CommonConstant.MY_DID_INCOME_NUMBER);
	}

	@Override
	protected void onPause() {
		// Dismisses any open progress dialog before the activity leaves the foreground, then sets
		// a fade transition.
		if (_progressDialog != null)
			_progressDialog.dismiss();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onPause();
	}

	// 넘어온 국가코드, 국가 번호로 ANI 갱신
	protected String updateAniNumber(String newInputAniNumber, String newInputMspCode) {
		String oReturn = "";

		// The call is synchronous. oReturn stays "" when there is no response bean or no JSON
		// body, which callers treat as a failure.
		NetBean netBean = CommonApi.userAniUpdate(this,newInputAniNumber, newInputMspCode);
		if(netBean != null && netBean.JsonObject != null){
			oReturn = FormatUtil.getJsString(netBean.JsonObject, "O_RETURN", "");			
		}
		return oReturn;
	}

	@Override
	public void onBackPressed() {
		// Back navigation goes to backPressFinish with SetMain as the target.
		backPressFinish(SetMain.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles an OK result for request code 1. A non-empty "alphaCode" extra is shown
		// lower-cased as the country, and the number field is refilled from phoneInfoObj's
		// "phone".
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Log.e("RESULT OK ", "OK");
				bnd = data.getExtras();
				String alphaCode = bnd.getString("alphaCode");
				if (!FormatUtil.isNullorEmpty(alphaCode)) {
					getSetCountry.setText(alphaCode.toLowerCase());
					getSetAni.setText(FormatUtil.getJsString(phoneInfoObj, "phone", ""));
				}
			}
		}
	}
}

/*
 * Shows one SMS conversation, keyed by the number passed in the "sendno" extra, and sends new
 * messages to that number through CommonApi.smsSend. onCreate resolves the country, contact name
 * and per-message rate for the number and loads the stored rows with selectSmsWhereNo. init then
 * binds the views, and setContents draws one bubble row per stored message. A successful send
 * writes the message to the SMS and recent tables, and every send attempt ends by relaunching this
 * activity with the same number so the list is redrawn. The static active flag and the
 * PUSH_RECEIVED broadcast link this screen to SmsPushReceiver, which skips its system notification
 * while the screen is resumed and asks it to reload.
 */
package kr.co.galrivan.android.toktokcall.activity.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.util.ContactUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;
import kr.co.galrivan.android.toktokcall.constant.CountryNumber;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsDetail extends MainActivity {

	/**
	 * Extras returned by getOutBundle; onCreate reads "selectedMenu" and "sendno" from it.
	 */
	private Bundle bnd;
	/**
	 * Number of the conversation; before each send it is replaced with the "number" of the
	 * resolved contact object, and it is passed back in the relaunch intent.
	 */
	private String bndSendno = "";
	private String bndSendname = "";
	private String bndCountryCode = "";

	private String name = "";
	private String body = "";
	private String smsCountryCode = "";
	private String id = "";

	/**
	 * Value of the "selectedMenu" extra, forwarded on relaunch and replaced with "SMS" after a
	 * successful send.
	 */
	private String fromMenu = "";

	private DBAdapter mDb;
	/**
	 * Stored messages for bndSendno; it must be loaded before init and setContents, which both
	 * read its length.
	 */
	private JSONArray smsDetailArray = null;

	private ScrollView scrollView1;
	private EditText edit_send_msg_content;

	private LinearLayout sms_detail_name_tv; //  name
	private LinearLayout sms_detail_name_tv2; // number
	private LinearLayout sms_detail_name_tv3; // direct input
	private TextView sms_detail_name_tv_txt; //  name
	private TextView sms_detail_name_tv2_txt; //number
	private EditText sms_detail_name_tv3_edt; //direct input

	private LinearLayout root;
	private ImageView sms_detail_flag_tv; // flag
	private TextView sms_rate_txt; // 사용료

	// broadcast
	public static boolean active = false;

	/**
	 * Must equal the action SmsPushReceiver broadcasts after storing a pushed message, or the open
	 * conversation will not reload.
	 */
	private String PUSH_RECEIVED = "PUSH_RECEIVED"; //action type

	//sms message message receive
	private PushReceiver receiver = new PushReceiver();
	
	private JSONArray array=null;

	// ################################# LifeCycle Function ##############
	/**
	 * Activity Create
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.screen_sms_list_detail, "LinearLayout"); // main
																			// screen

		// Common Init
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setMenuOn(3);

		mDb = new DBAdapter(this);
		bnd = getOutBundle();

		fromMenu = bnd.getString("selectedMenu");
		bndSendno = bnd.getString("sendno");
		
		// The resolved object supplies the header name, number, flag and rate below.
		JSONObject firstObj = setFlagNameNumber(bndSendno);
		// Loaded before init because init reads the array length.
		smsDetailArray = mDb.selectSmsWhereNo(bndSendno);
		
		init();

		// root is assigned after init and before setContents, which clears and fills it.
		root = (LinearLayout) findViewById(R.id.sms_content_body);
		setContents();

		// The header shows the name and number rows and hides the direct-input row.
		sms_detail_name_tv.setVisibility(View.VISIBLE);
		sms_detail_name_tv2.setVisibility(View.VISIBLE);
		sms_detail_name_tv3.setVisibility(View.GONE);
		sms_detail_name_tv_txt.setText(FormatUtil.getJsString(firstObj, "name", ""));
		sms_detail_name_tv2_txt.setText(FormatUtil.getJsString(firstObj, "number", ""));
		// The flag drawable name is "flag_" plus the lower-cased alpha-2 code, falling back to
		// MY_COUNTRY_CODE; for example "KR" gives "flag_kr".
		String imgStr = "flag_"+ FormatUtil.getJsString(firstObj, "country_alpha2_code",CommonConstant.MY_COUNTRY_CODE).toLowerCase();;
		// getIdentifier returns 0 when no drawable has that name, so the flag is set only for
		// codes with a matching image.
		int img = context.getResources().getIdentifier(imgStr, "drawable",context.getPackageName());
		if(img > 0){
			sms_detail_flag_tv.setBackgroundResource(img);
		}
		// Per-message price: the country's Rate_sms (0.6 when absent) goes through decimalScale
		// with 3 digits and is then multiplied by MY_EXCHARGE_RATE; it is shown with the currency
		// and a localized label.
		Number mobile_rate = FormatUtil.decimalScale(FormatUtil.getJsString(firstObj, "Rate_sms", "0.6").trim(),3) * CommonConstant.MY_EXCHARGE_RATE;		
		sms_rate_txt.setText(mobile_rate+ CommonConstant.MY_CURRENCY+ FormatUtil.getLanguage(getApplicationContext(), R.array.sms_rate_txt));

		// Paired with unregisterReceiver in onDestroy, so the inner PushReceiver is dropped
		// together with the activity.
		registerReceiver(receiver, new IntentFilter(PUSH_RECEIVED));
	}

	@Override
	public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(receiver);
    }

	/**
	 * 국가코드를 가져와 국기,국가 코드, 국가명을 받아오기
	 * @param number 받은 전화번호
	 * @return 국가 정보에 번호, 이름, 연락처 ID 를 더한 객체 (실패시 빈 객체)
	 */
	private JSONObject setFlagNameNumber(String number) {
		JSONObject value = new JSONObject();
		try {

			// The country code and the contact are resolved from the field bndSendno, and only the
			// "number" key takes the argument; the first code from getCountryCodes is used.
			ArrayList<String> newCountryCodeArr = CountryNumber.getInstance().getCountryCodes(bndSendno);
			String countryCode = "";

			if (newCountryCodeArr.size() > 0) {
				countryCode = newCountryCodeArr.get(0);
			}

			// When the list is empty or its first entry is empty, getCountryCode supplies a single
			// code instead.
			if ((countryCode == null)||(countryCode !=null && countryCode.equals(""))){
				countryCode = CountryNumber.getInstance().getCountryCode(bndSendno);
			}
		
			// The country row from getCountry becomes the result object, to which the number, name
			// and contact id are added.
			value = mDb.getCountry(countryCode);
			
			JSONArray bndArray = ContactUtil.getJsContactListFromNumber(context, bndSendno);
			String name = FormatUtil.getJsString(FormatUtil.getJsObject(bndArray, 0), "name", "");
			String contact_id =  FormatUtil.getJsString(FormatUtil.getJsObject(bndArray, 0), "contact_id", "");
			
			value.put("number", number);
			value.put("name", name);
			value.put("id", contact_id);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields an empty object, so callers fall back to the defaults they pass
			// to getJsString.
			value = new JSONObject();
		}
		return value;
	}

	/*
	 * Reference Variable Init
	 */
	private void init() {

		int length = smsDetailArray.length();
		edit_send_msg_content = (EditText) findViewById(R.id.edit_send_msg_content);
		Button sen_btn = (Button) findViewById(R.id.btn_sms_send2); 

		String content = "中文/한글/English";
		edit_send_msg_content.setHint(content);
		sms_detail_name_tv = (LinearLayout) findViewById(R.id.sms_detail_name_tv);
		sms_detail_name_tv2 = (LinearLayout) findViewById(R.id.sms_detail_name_tv2);
		sms_detail_name_tv3 = (LinearLayout) findViewById(R.id.sms_detail_name_tv3);
		sms_detail_name_tv_txt = (TextView) findViewById(R.id.sms_detail_name_tv_txt);
		sms_detail_name_tv2_txt = (TextView) findViewById(R.id.sms_detail_name_tv2_txt);
		sms_detail_name_tv3_edt = (EditText) findViewById(R.id.sms_detail_name_tv3_edt);
		sms_detail_flag_tv  = (ImageView) findViewById(R.id.sms_detail_flag_tv); 
		sms_rate_txt = (TextView)findViewById(R.id.sms_rate_txt);

		sen_btn.setOnClickListener(msgSendOnClickListener);

	}/*------------------------------------------------------------*/

	@Override
	protected void onResume() {
		super.onResume();
		
		// Read by SmsPushReceiver.showNotification; while this is true, no system notification is
		// posted.
		active = true;
		// Runs after onCreate, so smsDetailArray is already loaded; views and the click listener
		// are looked up again on every resume.
		init();
	}/*------------------------------------------------------------*/

	@Override
	protected void onPause() {
		super.onPause();
		
		// Cleared on pause, so pushes that arrive while the screen is hidden post a notification.
		active = false;
	}

	/****
	 * 뒤로가기 버튼 이벤트
	 */
	@Override
	public void onBackPressed() {
		backPressFinish(KeyPad.class);
	}/*------------------------------------------------------------*/

	// ############# CUSTOM FUNCTION ##########################
	/**
	 * 문자 보내기 클릭 이벤트
	 */
	View.OnClickListener msgSendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {
				body = edit_send_msg_content.getText().toString();
				String textviewNumber = sms_detail_name_tv2_txt.getText().toString();
				String edittextNumber = sms_detail_name_tv3_edt.getText().toString();

				// An empty body shows an input error and an empty header number shows the failure
				// toast; neither case calls the API.
				if (FormatUtil.isNullorEmpty(body)) {
					showToast(getApplicationContext(), FormatUtil.getLanguage(
							getApplicationContext(), R.array.sms_input_error),Toast.LENGTH_SHORT);
				} else if (!FormatUtil.isNullorEmpty(textviewNumber)) {
					// Re-resolves the header number so the stored row gets the current contact
					// name, contact id and alpha-2 country code.
					JSONObject clickObj = setFlagNameNumber(textviewNumber);
					bndSendno = FormatUtil.getJsString(clickObj, "number", "");
					bndSendname = FormatUtil.getJsString(clickObj, "name", "");
					id = FormatUtil.getJsString(clickObj, "id", "");
					smsCountryCode = FormatUtil.getJsString(clickObj, "country_alpha2_code", "");

					/*
					 * 메세지 전송!
					 */
					long tNow = System.currentTimeMillis();
					// utc is the send time in milliseconds as a decimal string; the server
					// receives it together with its hash.
					String utc = String.valueOf(tNow);
					// enc is the MD5 hex of the time string followed by MY_ANI and MY_PIN_NUMBER.
					String enc = getMD5Hash(utc + CommonConstant.MY_ANI + CommonConstant.MY_PIN_NUMBER);
					// BigInteger.toString(16) drops leading zero digits, so a digest whose first
					// byte is 0x0a yields 31 characters and gets one "0" prepended to reach 32.
					while (enc.length() < 32) {
						enc = "0" + enc;
					}

					String oReturn = sendMessage(bndSendno, body, utc, enc,CommonConstant.MY_CHARGE);
					// An O_CODE of "0" is treated as success; anything else, including "" when no
					// response arrived, counts as failure.
					if ("0".equals(oReturn)) {
						showToast(getApplicationContext(), FormatUtil.getLanguage(
								getApplicationContext(), R.array.sms_send_success),Toast.LENGTH_SHORT);
						//DB 입력 ==> 주소번호, 이름, 날짜 저장
						mDb.insertSms(	bndSendno, 
										bndSendname, 
										body, 
										"1", //발신
										smsCountryCode);
						// 이름, 국가코드, "", 연락처 ID, 발신번호, 타입(sms)
						mDb.insertRecent(bndSendname, 
										smsCountryCode, 
										"", 
										id, 
										bndSendno, 
										"sms");

						// The relaunch extra changes to "SMS" only after a successful send.
						fromMenu = "SMS";
					} else {
						showToast(getApplicationContext(), FormatUtil.getLanguage(
								getApplicationContext(), R.array.sms_send_failed),Toast.LENGTH_SHORT);
					}
				} else {
					showToast(getApplicationContext(), FormatUtil.getLanguage(
							getApplicationContext(), R.array.sms_send_failed),Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// finally runs after every outcome, including the error toasts and caught
				// exceptions, so the screen is always replaced by a fresh instance for bndSendno
				// that reloads the stored rows.
				Intent intent =  new Intent(SmsDetail.this, SmsDetail.class);
				intent.putExtra("menuIdx", getMenuOn());
				intent.putExtra("sendno", bndSendno);
				intent.putExtra("selectedMenu",fromMenu);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION	);
				changeActivity(false, intent);
				
				finish();
				// Together with FLAG_ACTIVITY_NO_ANIMATION on the intent, this makes the swap to
				// the new instance show no transition.
				overridePendingTransition(0, 0);

			}

		}
	}; /*------------------------------------------------------------*/

	/**
	 * 문자 입력 감시용 TextWatcher (처리 없음)
	 */
	TextWatcher watcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};/*------------------------------------------------------------*/

	/*
	 * 내용
	 */
	private void setContents() {
		// Clears all rows first, so repeated calls from PushReceiver redraw the list instead of
		// appending to it.
		root.removeAllViews();;

		int count = smsDetailArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject obj = FormatUtil.getJsObject(smsDetailArray, i);

			// Each row layout has two bubbles, and exactly one of them is made visible depending
			// on the row's status.
			LinearLayout row = (LinearLayout) View.inflate(this, R.layout.screen_sms_list_detail_content, null);

			RelativeLayout row_chilid = (RelativeLayout) row.findViewById(R.id.sms_detail_background);
			TextView content_txt = (TextView) row.findViewById(R.id.txt_sms_detail_contents);
			TextView date_txt = (TextView) row.findViewById(R.id.txt_sms_detail_date);

			RelativeLayout row_chilid2 = (RelativeLayout) row.findViewById(R.id.sms_detail_background2);
			TextView content_txt2 = (TextView) row.findViewById(R.id.txt_sms_detail_contents2);
			TextView date_txt2 = (TextView) row.findViewById(R.id.txt_sms_detail_date2);

			content_txt.setText(FormatUtil.getJsString(obj, "contents", ""));
			date_txt.setText(FormatUtil.getJsString(obj, "date", ""));

			// Status "1" shows the second bubble; any other status, including a missing one, shows
			// the first.
			if ("1".equals(FormatUtil.getJsString(obj, "status", ""))) {

				row_chilid.setVisibility(View.GONE);
				row_chilid2.setVisibility(View.VISIBLE);
				content_txt2.setText(FormatUtil.getJsString(obj, "contents", ""));
				date_txt2.setText(FormatUtil.getJsString(obj, "date", ""));
			} else {
				row_chilid.setVisibility(View.VISIBLE);
				row_chilid2.setVisibility(View.GONE);

				content_txt.setText(FormatUtil.getJsString(obj, "contents", ""));
				date_txt.setText(FormatUtil.getJsString(obj, "date", ""));
			}

			root.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		}

		scrollView1 = (ScrollView) findViewById(R.id.scrollView1); 
		
		// Scrolling is delayed 100 ms so it happens after the new rows are laid out and
		// root.getHeight() includes them, which leaves the newest message in view.
		scrollView1.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        scrollView1.scrollTo(0, root.getHeight());
		    }
		}, 100);
		scrollView1.setMinimumHeight(100);
	}


	/**
	 * 문자 전송 API 호출
	 * 
	 * @return 응답의 O_CODE (응답이 없으면 "")
	 */
	protected String sendMessage(String number, String msg, String utc, String encrypt, String charge) {
		// Returns the response's O_CODE, or "" when there is no bean or no JSON object.
		NetBean netBean = CommonApi.smsSend(context, number, msg, utc, encrypt, charge);
		String result = "";
		if (netBean != null && netBean.JsonObject != null) {
			result = FormatUtil.getJsString(netBean.JsonObject, "O_CODE", "");
		}
		return result;
	}/*------------------------------------------------------------*/

	/**
	 * Returns the MD5 digest of text as lower-case hex without leading zeros, or null if MD5 is
	 * unavailable; the caller pads the result to 32 characters.
	 */
	protected String getMD5Hash(String text) {
		MessageDigest mDigest;

		String strReturn = null;

		try {
			mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(text.getBytes(), 0, text.length());

			// Signum 1 makes the digest bytes read as a positive number, so no minus sign appears.
			strReturn = new BigInteger(1, mDigest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return strReturn;
	}/*------------------------------------------------------------*/

	/**
	 * 받는 메세지 실시간 빠르게 적용.
	 */
	private class PushReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on PUSH_RECEIVED: reloads the stored rows for the current number and redraws
			// them.
			smsDetailArray = mDb.selectSmsWhereNo(bndSendno);
			setContents();
		}

	} /*------------------------------------------------------------*/


}

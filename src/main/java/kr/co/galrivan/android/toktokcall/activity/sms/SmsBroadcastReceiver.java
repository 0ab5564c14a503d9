package kr.co.galrivan.android.toktokcall.activity.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.SmsMessage;

import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.ContactUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;

/**
 * SMS 수신 브로드캐스트 리시버 클래스
 * 
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

	// Debugging
	private static final String LOG_TAG = "SmsBroadCast";

	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED"; 	// SMS수신시
																						// 발생되는
																						// action
																						// 정보를
																						// 담고있다.

	private String receiveNo = "";
	private String body = "";
	private String name = "";
	private String id = "";
	private String smsCountryCode = "";
	private DBAdapter mDb;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Common Init
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mDb = new DBAdapter(context);
		JSONArray array = new JSONArray();

		if (intent.getAction().equals(ACTION)) {
			StringBuilder sms = new StringBuilder(); // 여러 PDU 로 나뉜 메시지 본문을 이어 붙인다.
			Bundle bundle = intent.getExtras(); // 전달받은 인텐트에서 전달된 정보를 꺼내기 위한 객체 생성

			if (bundle != null) {
				Object[] pdusObj = (Object[]) bundle.get("pdus"); // 수신 Massage를 object형태로 받는다.  
																  //SMS Format은 Data Format에 해당되어 byte로 변경해주어야 한다.
				SmsMessage[] messages = new SmsMessage[pdusObj.length];
				for (int i = 0; i < pdusObj.length; i++) { // Message가 길어 여러 페이지에 걸쳐졌을 경우 메세지 수에 맞게 할당한다.
					messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]); // createFromPdu를 할 때는 byte형태로
																					// 넣어줘야한다.
					receiveNo = messages[i].getDisplayOriginatingAddress(); //송신자 정보
					String part = messages[i].getDisplayMessageBody(); //내용
					if (part != null) {
						sms.append(part);
					}

				}
				body = sms.toString();
				try {
					if (!FormatUtil.isNullorEmpty(receiveNo)) {
						array = ContactUtil.getJsContactListFromNumber(context, receiveNo);
					}
					if (array != null && array.length() > 0) {
						name = FormatUtil.getJsString(array.getJSONObject(0), "name", "");
						id = FormatUtil.getJsString(array.getJSONObject(0), "contact_id", "");
					}
					if (receiveNo.length() < 9) {
						smsCountryCode = "0";
					} else {
						smsCountryCode = FormatUtil.getJsString(mDb.getLocal(receiveNo),
																	"code_us",
																	CommonConstant.MY_COUNTRY_CODE);
					}

					mDb.insertSms(		receiveNo, 
										name, 
										body, 
										"2",//수신 
										smsCountryCode); // 전화번호, 이름, 내용, 타입(수신), 국가코드
					
					mDb.insertRecent(	name, 
										smsCountryCode,
										"", 
										id, 
										receiveNo, 
										"sms"); // 이름, 국가코드, "", 연락처 ID, 수신번호, 타입(sms)

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}/*------------------------------------------------------------Function(onReceive) End---------------------------------------------*/
}

/*
 * Handles broadcasts with action "global.toktoksmart.mingming.intent.RECEIVE" that carry a JSON
 * push payload, and acts only when its idProvider is "testpush". onMsgReceive extracts the text
 * and sender, looks up the contact, derives a country code, and stores the message as a received
 * SMS and a recent entry. showNotification then posts a system notification unless SmsDetail is
 * resumed. It also saves the message to static fields and SharedPreferences, opens
 * SmsAlertActivity, and broadcasts PUSH_RECEIVED so an open SmsDetail reloads.
 */
package kr.co.galrivan.android.toktokcall.activity.sms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.Logo;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.ContactUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 문자 수신 Receiver
 */

public class SmsPushReceiver extends BroadcastReceiver {

	// Debugging
	private String TAG = "SmsPushReceiver";

	/**
	 * Per-message values filled by onMsgReceive and read afterwards by showNotification and
	 * showSmsAlert, so those two run only after parsing.
	 */
	private String receiveNo = "";
	private String body = "";
	private String name = "";
	private String id = "";
	private String smsCountryCode = "";
	/**
	 * Broadcast after each stored message; SmsDetail registers for the same string.
	 */
	private String PUSH_RECEIVED = "PUSH_RECEIVED"; //action type

	@Override
	public void onReceive(Context context, Intent intent) {
		// Common Init
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Lifts StrictMode thread checks so the database and contact queries below can run on
			// this thread without violations.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		/**
		 * 수신 타입에 따른 처리 (SMS)
		 */
		if ("global.toktoksmart.mingming.intent.RECEIVE".equals(intent.getAction())) {

			onMsgReceive(context, intent);
		}
	}

	/**
	 * 푸쉬로 받은 문자 메세지 처리
	 * 
	 * @param context
	 * @param intent
	 */
	public void onMsgReceive(Context context, Intent intent) {

		DBAdapter mDb = new DBAdapter(context);

		String mid = intent.getStringExtra("MESSAGE_ID");
		String message = intent.getStringExtra("MESSAGE_CONTENT");

		Log.d(TAG, "onMsgReceive(" + message + ")");
		JSONArray array = new JSONArray();
		try {
			// Payloads whose idProvider is not "testpush" are parsed and then ignored.
			JSONObject obj = new JSONObject(message);
			if ("testpush".equals(obj.optString("idProvider"))) {
				String msgdata = new JSONObject(message).getString("msgBody");
				if (msgdata != null) {
					// msgBody is itself JSON text, and its "sendmsg" is first tried as a further
					// JSON object with msg and msgfrom.
					JSONObject temChangeobj = new JSONObject(msgdata);
					String insertMessageFrom = temChangeobj.getString("sendmsg");
					
					try {

						JSONObject changeobj = new JSONObject(insertMessageFrom);
						body = changeobj.getString("msg");
						receiveNo = changeobj.getString("msgfrom");
						
					} catch (Exception e) {
						// If sendmsg is plain text such as "hello", parsing fails, so the text
						// becomes the body and the sender comes from msgBody's own msgfrom.
						body = insertMessageFrom;
						receiveNo = temChangeobj.getString("msgfrom");
					}
					
					try {
						if (!FormatUtil.isNullorEmpty(receiveNo)) {
							array = ContactUtil.getJsContactListFromNumber(context,receiveNo);
						}
						if (array != null && array.length() > 0) {
							name = FormatUtil.getJsString(array.getJSONObject(0), "name",
									"");
							id = FormatUtil.getJsString(array.getJSONObject(0), "contact_id",
									"");
						}
						// Numbers under 9 characters, such as "12345678", get country code "0";
						// longer ones take code_us from getLocal, defaulting to MY_COUNTRY_CODE.
						if (receiveNo.length() < 9) {
							smsCountryCode = "0";
						} else {
							smsCountryCode = FormatUtil.getJsString(mDb.getLocal(receiveNo),
															"code_us",
															CommonConstant.MY_COUNTRY_CODE);
						}
						
						// Stored with type "2", then added to the recent list.
						mDb.insertSms(	receiveNo, 
										name, 
										body,
										"2",// type:수신 
										smsCountryCode);
						
						mDb.insertRecent( 
										name,
										smsCountryCode, 
										"", 
										id, 
										receiveNo, 
										"sms");
						
						// Reached only when both inserts succeed.
						showNotification(context);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Notification
	 * 
	 * @param context
	 */
	public void showNotification(Context context) {

		String msg = body;
		
		// Without a contact name, the sender number becomes the title, giving text such as
		// "<number> : hello".
		String name1= name.length()==0?receiveNo:name;
		String str = name1+" : "+msg;
		if (!SmsDetail.active) {
			
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, Logo.class).putExtra("starttype", "gotosms").putExtra("name",receiveNo);
			// Tapping the notification opens Logo with starttype "gotosms" and the sender number
			// under "name".
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

			Notification notification = new Notification(R.drawable.icon, str, System.currentTimeMillis());
			notification.setLatestEventInfo(context, name1, msg, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The pattern alternates off and on times in milliseconds: wait 100, vibrate 100, wait
			// 200, vibrate 200.
			notification.vibrate = new long[] { 100, 100, 200, 200 };

			// The fixed id makes each new notification replace the previous one.
			nm.notify(CommonConstant.PUSH_NOTIFICATION_ID, notification);

		}

		msg = "["+name1 + "]\n\n" + msg;
		showSmsAlert(context, msg, Toast.LENGTH_LONG);

		// Sent after the alert starts, so an open SmsDetail reloads its rows from the database.
		Intent new_intent = new Intent(PUSH_RECEIVED);
		context.sendBroadcast(new_intent);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}/*------------------------------------------------------------*/

	/**
	 * 수신 문자 정보를 저장하고 SmsAlertActivity 를 띄운다.
	 * 
	 * @param msg
	 *            : 출력 메시지 (사용하지 않음)
	 * @param border
	 *            : 표시 시간 (사용하지 않음)
	 */
	public void showSmsAlert(Context context, CharSequence msg, int border) {
		// The sender and body go into static fields and into the "Pref" preferences; commit writes
		// them before the alert activity is started.
		CommonConstant.MY_RECV_SMS_NUMBER = receiveNo;
		CommonConstant.MY_RECV_SMS_MSG = body;
		
		SharedPreferences pref = context.getSharedPreferences("Pref",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("RecvSmsNumber", CommonConstant.MY_RECV_SMS_NUMBER);
		editor.putString("RecvSmsMsg", CommonConstant.MY_RECV_SMS_MSG);
		editor.commit();

		Intent newintent = new Intent(context, SmsAlertActivity.class);
		
		// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
		// SINGLE_TOP reuses an existing alert instead of stacking another.
		newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(newintent);

	}/*------------------------------------------------------------*/

}

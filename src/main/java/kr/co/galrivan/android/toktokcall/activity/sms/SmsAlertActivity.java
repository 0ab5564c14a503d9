/*
 * Pops up over the lock screen to show an SMS sender and text read from the "Pref" preferences.
 * InitInfo disables the keyguard, wakes the screen, fills the views and looks the sender up in the
 * contacts for a name and photo. The read button clears the notification and starts Logo with the
 * sender, and the close button just closes the popup. A Timer posts message 102 to mHandler, which
 * finishes the activity. onDestroy then cancels the timer and gives back the keyguard and the wake
 * lock.
 */
package kr.co.galrivan.android.toktokcall.activity.sms;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.galrivan.android.toktokcall.Logo;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.ContactUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONException;

public class SmsAlertActivity extends Activity {
	private Context _context;

	private String szOldState = "";
	private String strSmsNumber = "";
	
	private LinearLayout btnOpen;
	private LinearLayout btnClose;
	
	private TextView txtMsgFrom;
	private TextView txtMsg;
	
	private TextView incall_layout2_state;
	private TextView txtOpen;
	private TextView txtClose;

	private ImageView pictureView;
	
	private DBAdapter mDb;
	
	private String contactId = "";
	private String contactName = "";
	
	// Taken in InitInfo and given back in onDestroy, however the popup closes.
	private KeyguardManager.KeyguardLock kl;
	private PowerManager.WakeLock wl;

	private Timer StateTimer = new Timer();
	private myStateTask mStateTimer;

	/**
	 * Timer tasks run on the Timer's own thread, and posting to this Handler moves finish onto the
	 * thread that created the activity. Only what 102 does anything; 103 and every other value are
	 * ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102:

				finish();

				break;
			case 103:
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		WindowManager.LayoutParams myWindow = new WindowManager.LayoutParams();
		// A fresh LayoutParams replaces the window's attributes. FLAG_DIM_BEHIND with dimAmount
		// 1.0 fully darkens whatever lies behind the popup.
		myWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		myWindow.dimAmount = 1.0f;

		getWindow().setAttributes(myWindow);

		setContentView(R.layout.popup_push);

		mDb = new DBAdapter(this);

		InitInfo();
		// 10초 뒤부터 10초마다 팝업을 닫도록 한다
		mStateTimer = new myStateTask();
		// The first run finishes the activity, and its onDestroy cancels the timer, so later
		// periods normally never fire.
		StateTimer.schedule(mStateTimer, 10000, 10000);
	}

	public void InitInfo() {
		// 기존의 KeyGuard를 해제한다.
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The close button re-enables the keyguard at once; onDestroy does it for the read button
		// and the timer too.
		kl = km
				.newKeyguardLock("My_App");
		kl.disableKeyguard();

		// 화면 깨운다.

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Turns the screen on bright until onDestroy. ON_AFTER_RELEASE keeps it lit briefly after
		// the release.
		wl = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "CONCIERGE");
		wl.acquire();

		txtMsgFrom = (TextView) findViewById(R.id.txtMsgFrom);
		
		txtMsg = (TextView) findViewById(R.id.txtMsg);
		
		pictureView = (ImageView) findViewById(R.id.pictureView);

		btnOpen = (LinearLayout) findViewById(R.id.btnOpen);
		btnClose = (LinearLayout) findViewById(R.id.btnClose);
		
		txtOpen = (TextView) findViewById(R.id.txtOpen);
		txtClose = (TextView) findViewById(R.id.txtClose);
		
		SharedPreferences pref = getSharedPreferences("Pref", MODE_PRIVATE);
		// A missing key yields empty text, so the popup then shows no message.
		strSmsNumber = pref.getString("RecvSmsNumber", "");
		String strSmsMsg = pref.getString("RecvSmsMsg", "");

		txtOpen.setText(FormatUtil.getLanguage(this,
				R.array.read_popup_btn));

		txtClose.setText(FormatUtil.getLanguage(this,
				R.array.dismiss_popup_btn));

		btnOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Statusbar의 NotificationMessage삭제
				NotificationManager notifyMgr = (NotificationManager) _context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notifyMgr.cancel(CommonConstant.PUSH_NOTIFICATION_ID);

				// Logo receives starttype gotosms and the sender number under the name key. finish
				// then leads to onDestroy, which re-enables the keyguard and releases the wake
				// lock.
				Intent startIntent = new Intent(_context, Logo.class);
				startIntent.putExtra("starttype", "gotosms");
				startIntent.putExtra("name", strSmsNumber);
				
				_context.startActivity(startIntent);
				
				finish();
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kl.reenableKeyguard();
				finish();
			}
		});

		txtMsgFrom.setText("");
		txtMsg.setText(strSmsMsg);
		
		// The placeholder picture stays unless a matching contact has a photo.
		pictureView.setImageResource(R.drawable.unknown_person);
		
		JSONArray array = ContactUtil.getJsContactListFromNumber(_context, strSmsNumber);
		
		// Only the first contact matching the number is used. Its name replaces the empty sender
		// text, and its photo is loaded only when the id is non-empty and a photo exists.
		if (array != null && array.length() > 0) {
			try {
				contactName = FormatUtil.getJsString(array.getJSONObject(0), "name", "");
				contactId = FormatUtil.getJsString(array.getJSONObject(0), "contact_id", "");
				
				if (!FormatUtil.isNullorEmpty(contactName)) {
					txtMsgFrom.setText(contactName);
				}
				if (!FormatUtil.isNullorEmpty(contactId)
						&& ContactUtil.loadContactPhoto(getApplicationContext()
								.getContentResolver(), Long.valueOf(contactId)) != null) {

					pictureView
							.setImageBitmap(ContactUtil.loadContactPhoto(
									getApplicationContext().getContentResolver(),
									Long.valueOf(contactId)));

				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed contact entry falls back to showing the raw number.
				txtMsgFrom.setText(strSmsNumber);
			}
		} else {
			txtMsgFrom.setText(strSmsNumber);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled first so that no pending task posts another finish during
		// teardown.
		StateTimer.cancel();
		kl.reenableKeyguard();
		// Pairs with the single acquire in InitInfo.
		wl.release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each run sends a fresh message with what 102. arg1 is set, but the handler reads only what.
	 */
	class myStateTask extends TimerTask {

		@Override
		public void run() {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.what = 102;

			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

/*
 * Shows the in-call screen for a call to CommonConstant.TO_TELNUMBER, fills the caller's name and
 * photo from the newest recent-list entry when its number matches, and wires the speaker and
 * hang-up buttons. A Timer checks the shared value CommonConstant.MY_CALLING_PROCESS every 500 ms
 * on its own thread. When that value changes, it posts a message to mHandler on the main thread:
 * OFFHOOK or OUTGOING starts the call-duration chronometer, and IDLE finishes the activity. While
 * the state is not IDLE, Back is ignored and leaving the screen does not close it.
 */
package kr.co.galrivan.android.toktokcall.common.api;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.ContactUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONObject;

public class DialingActivity extends Activity {
	TextView contact_name;
	ImageView pictureView;
	ImageButton incallHang;
	ImageButton toggleSpeaker;
	TextView incall_layout2_state;
	String contactId = "";
	String contactName = "";
	/**
	 * Last state the timer task saw; it starts empty, so the first poll that finds OFFHOOK,
	 * OUTGOING or IDLE counts as a change.
	 */
	String szOldState = "";

	private DBAdapter mDb;
	private AudioManager audioManager;
	
	/**
	 * Runs myStateTask off the main thread; onDestroy cancels it so polling ends with the screen.
	 */
	private Timer StateTimer = new Timer();
	private myStateTask mStateTimer;
	
	private Chronometer m_timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.incall_layout2);
		
		mDb = new DBAdapter(this);
		
		InitInfo();

		mStateTimer = new myStateTask();
		// The first check runs 500 ms after creation, then every 500 ms.
		StateTimer.schedule(mStateTimer, 500, 500);
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread, where
	 * touching views is allowed. 100 shows the state and starts the timer display; 101 closes the
	 * screen.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			incall_layout2_state = (TextView)findViewById(R.id.incall_layout2_state);
				
			if (msg.what == 100) {
				incall_layout2_state.setText(CommonConstant.MY_CALLING_PROCESS);
				callStart();
			} 
			
			if (msg.what == 101) {
				finish();
			}
		}
	};

	public void InitInfo() {
		TextView mainTextView = (TextView)findViewById(R.id.name);
		mainTextView.setText(CommonConstant.TO_TELNUMBER);
		
		contact_name = (TextView)findViewById(R.id.contact_name);
		pictureView = (ImageView) findViewById(R.id.picture);
		incall_layout2_state = (TextView)findViewById(R.id.incall_layout2_state);
		
		toggleSpeaker = (ImageButton)findViewById(R.id.toggleSpeaker);
		incallHang = (ImageButton)findViewById(R.id.incallHang);
		
		toggleSpeaker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SpeakerOnOff();
			}
		});
		
		incallHang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hangup();
			}
		});
		

		contact_name.setText("");
		pictureView.setImageResource(R.drawable.unknown_person);
		
		// Only the newest recent entry (index 0) is checked. Its id and name are used only if its
		// number equals the dialed number; otherwise the blank name and the unknown_person picture
		// set above stay.
		JSONObject tmpObj  = FormatUtil.getJsObject(mDb.getRecentListAll(), 0);
		String arrayPhonenumber = FormatUtil.getJsString(tmpObj, "number", "");
		
		if (arrayPhonenumber.equals(CommonConstant.TO_TELNUMBER)) {
			contactId = FormatUtil.getJsString(tmpObj, "contact_id");
			contactName = FormatUtil.getJsString(tmpObj, "name");
		}
		
		if (!FormatUtil.isNullorEmpty(contactName)) {
			contact_name.setText(contactName);			
		}
		
		if (!FormatUtil.isNullorEmpty(contactId)) {
			// contactId goes through Long.valueOf, so an id that is not a number throws
			// NumberFormatException here.
			if (ContactUtil.loadContactPhoto(getApplicationContext().getContentResolver(), Long.valueOf(contactId)) != null) {
		        pictureView.setImageBitmap(ContactUtil.loadContactPhoto(getApplicationContext().getContentResolver(), Long.valueOf(contactId)));
			}
		}
	}
	
	public void callStart() {
		m_timer = (Chronometer)findViewById(R.id.callee_duration2);

		// Continues from the time the chronometer already shows. For example, "01:05" gives
		// 1*60000 + 5*1000 = 65000 ms, and "1:00:05" gives 3600000 + 5000 = 3605000 ms; any other
		// shape leaves 0.
		String[] array = m_timer.getText().toString().split(":");
	
		int stoppedMilliseconds = 0;

		if (array.length == 2) {
			stoppedMilliseconds = Integer.parseInt(array[0]) * 60 * 1000
					+ Integer.parseInt(array[1]) * 1000;
		} else if (array.length == 3) {
			stoppedMilliseconds = Integer.parseInt(array[0]) * 60 * 60 * 1000
					+ Integer.parseInt(array[1]) * 60 * 1000
					+ Integer.parseInt(array[2]) * 1000;
		}

		// Setting the base to now minus the elapsed time makes the display continue from that
		// value instead of restarting at zero.
		m_timer.setBase(SystemClock.elapsedRealtime() - stoppedMilliseconds);
		m_timer.start();
		
		Log.e("Chronometer","Chronometer Start", null);
	}
	
	public void SpeakerOnOff() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);
		} else {
			audioManager.setSpeakerphoneOn(true);
		}
	}

	// Ends the call through the hidden ITelephony interface via reflection
	public void hangup() {
		try {
			final Class<?> itelephony;
			final Class<?> telephonyClass = Class.forName(
					"com.android.internal.telephony.ITelephony");
			final Class<?>[] classes = telephonyClass.getClasses();
			
			// The first nested class of ITelephony supplies the asInterface used below to wrap the
			// phone service binder.
			itelephony = classes[0];
			
			final Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			final Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
			
			final Method getService = serviceManagerClass.getMethod("getService", String.class);
			final Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

			final Binder tmpBinder = new Binder();
			tmpBinder.attachInterface(null, "fake");
			
			// Looks up the binder registered under "phone" through ServiceManager, then wraps it
			// as an ITelephony object so endCall can be invoked on it.
			final IBinder retbinder = (IBinder) getService.invoke(tempInterfaceMethod.invoke(null, tmpBinder), "phone");
			final Method serviceMethod = itelephony.getMethod("asInterface", IBinder.class);
			final Object phone = serviceMethod.invoke(null, retbinder);
			
			final Method endCallMethod = telephonyClass.getMethod("endCall");
			endCallMethod.invoke(phone);

		} catch (Exception e) {
			// Any failure along the chain is only logged, so the call stays up and no exception
			// reaches the button listener.
			e.printStackTrace();
			Log.e("Hangup","FATAL ERROR: could not connect to telephony subsystem", null);
			Log.e("Hangup","Exception object: "+e, null);
		}
	}
	
	class myStateTask extends TimerTask {
		public void run() {
			Message msg = new Message();
			msg.arg1 = 1;

			// Each branch fires only when the state differs from the previous poll, so one message
			// is sent per change. OFFHOOK and OUTGOING both send 100, and other values send
			// nothing.
			if (!szOldState.equals(CommonConstant.MY_CALLING_PROCESS) && CommonConstant.MY_CALLING_PROCESS.equals("OFFHOOK")) {
					msg.what = 100;
					mHandler.sendMessage(msg);
                    
			} else if (!szOldState.equals(CommonConstant.MY_CALLING_PROCESS) && CommonConstant.MY_CALLING_PROCESS.equals("IDLE")) {						
					msg.what = 101;
					mHandler.sendMessage(msg);
                    
			}else if (!szOldState.equals(CommonConstant.MY_CALLING_PROCESS) && CommonConstant.MY_CALLING_PROCESS.equals("OUTGOING")) {
					msg.what = 100;
					mHandler.sendMessage(msg);
            }

			// Updated on every run, including for states that sent no message.
			szOldState = CommonConstant.MY_CALLING_PROCESS;
		}
	}

	public void finish() {
		super.finish();
	}

	@Override
	public void onDestroy() {
		// The polling stops with the screen.
		StateTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Leaving the screen closes it only once the call is idle; during a call the activity
		// stays so the user can come back.
		if (CommonConstant.MY_CALLING_PROCESS.equals("IDLE")) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is swallowed while a call is in progress.
		if (CommonConstant.MY_CALLING_PROCESS.equals("IDLE")) {
			super.onBackPressed();
		}
	}

}

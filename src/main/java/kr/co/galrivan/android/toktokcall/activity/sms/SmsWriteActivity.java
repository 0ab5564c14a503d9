/*
 * Lets the user type a destination number and message text, and on send stores the message in the
 * local database with a country code and the matching contact's name, then moves to the SMS list
 * screen. The send button's listener does all the work; onCreate builds the view, relaxes the
 * thread policy and wires up the listener.
 */
package kr.co.galrivan.android.toktokcall.activity.sms;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.ContactUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONObject;

public class SmsWriteActivity extends MainActivity {


	private LinearLayout sms_body;
	
	private EditText sms_to_number;
	private EditText sms_to_text;
	private Button btn_sms_send;
	
	private DBAdapter mDb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		addContentView(R.layout.screen_sms_write,"LinearLayout");


		setMenuOn(1);
		mDb = new DBAdapter(this);

		// Above this API level the thread policy is replaced with one that permits everything, so
		// disk and network work is not flagged on the main thread.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		// Must run before the next line, because btn_sms_send is null until init() looks it up.
		init();
		
		btn_sms_send.setOnClickListener(btnClickListener);
	}
	private void init(){
		btn_sms_send =(Button)findViewById(R.id.btn_sms_send);
		sms_to_text =(EditText)findViewById(R.id.sms_to_text);
		sms_to_number =(EditText)findViewById(R.id.sms_to_number);
		
	}
	
	View.OnClickListener btnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String contents = sms_to_text.getText().toString();
			String sendNo = sms_to_number.getText().toString();
			// Dashes are stripped only for the lookups: 010-1234 is looked up as 0101234, but
			// stored as typed; the record's code_us is used, or MY_COUNTRY_CODE when absent.
			String conutryCode = FormatUtil.getJsString(mDb.getLocal(sendNo.replace("-", "")), "code_us", CommonConstant.MY_COUNTRY_CODE)	;
			// The name comes from the first contact matching the number, or is empty when none
			// matches.
			JSONObject jsItem = FormatUtil.getJsObject(ContactUtil.getJsContactListFromNumber(context, sendNo.replace("-", "")), 0);
			String name = FormatUtil.getJsString(jsItem, "name", "");
			
			mDb.insertSms(sendNo, name, contents, "1", conutryCode);
			changeActivity(SmsActivity.class, true);
			finish();
		}

	};

}

/*
 * Activity screen where the user registers an agent code and then sees that agent's contact
 * details. init picks one of three panels from the agent code in the local user row and the
 * "hasAgentCode" preference: an entry form, the pending code, or the full agent info with links to
 * a browser, the dialer keypad and an email report. A registration request reaches
 * agentCodeRegister through a Handler message and sends PIN, ANI, agent code, app type and SIM
 * country with HttpAsyncTask. When the server answers O_RETURN "0", the agent details and code are
 * saved to the database, MY_AGENT and the preference flag are set, and SetAgent is opened again.
 * Shared state lives in static CommonConstant fields and the "Pref" preferences, which
 * preparedParameter fills from the user row and telephony.
 */
package kr.co.galrivan.android.toktokcall.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Hashtable;

import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.network.HttpAsyncTask;
import kr.co.galrivan.android.toktokcall.common.network.IHttpCallBack;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.network.commontask.AgentExcuteTask;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONObject;

public class SetAgent extends MainActivity {

	private Context _context;
	private DBAdapter mDb;
	private JSONObject JSObjtUser;
	private EditText aedit;
	private Button abtn;
	private TextView atext;
	private TextView useragt;
	private TextView useragttitle;
	/**
	 * Agent code from the local user row, reread by every init call; the confirm button overwrites
	 * it with the typed code just before the request, and the Handler and the success path both
	 * read it.
	 */
	private String useragentCode;
	private LinearLayout agentRegistCancle;
	/**
	 * Value of the "hasAgentCode" preference, "1" after a registration succeeded; it is read only
	 * in onCreate, so the init call from onResume reuses the value from creation.
	 */
	private String hasCode;
	/**
	 * Stored agent row, loaded only when init shows the confirmed panel; the phone listener takes
	 * the agent's country from it.
	 */
	private JSONObject agentObj;
	private TextView txt_registered_code;
	private TextView agent_name;
	private ImageView agent_flag;
	private TextView agent_country;
	private TextView agent_phone_no;
	private TextView agent_send_to_email;
	private TextView agent_web_address;
	private TextView agent_account;
	private TextView agent_phone_info;
	private TextView agent_name_txt;
	private TextView agent_country_txt;
	private TextView agent_phone_no_txt;
	private TextView agent_send_to_email_txt;
	private TextView agent_web_address_txt;
	private TextView agent_account_txt;
	private TextView agent_phone_info_txt;
	private TextView agent_registered_code;
	int firstRun ;
	/**
	 * A new Message is built for each send, because a Message that is already queued can't be sent
	 * again.
	 */
	private Message msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = this ;
		
		addContentView(R.layout.screen_set_agent, "LinearLayout");
		
		mDb = new DBAdapter(this);
		JSObjtUser = mDb.selectUser();
		
		// Turns off strict-mode checks for the main thread, so disk or network calls made on it
		// are not flagged.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		
		SharedPreferences pref = getSharedPreferences("Pref", MODE_PRIVATE);
		hasCode = pref.getString("hasAgentCode", "");
		// Menu 4 is what onBackPressed maps back to SetMain.
		setMenuOn(4);
		init();
		// Re-registers on open when a global agent code is known but the success flag was never
		// stored; init has already run, so useragentCode holds the stored code by the time the
		// message is handled.
		if(!"1".equals(hasCode) && !FormatUtil.isNullorEmpty(CommonConstant.MY_AGENT)){
			msg = new Message();
			msg.what = 1000;
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
		}

	}
	
	/**
	 * onResume also follows onCreate, so init runs twice at start; rebuilding the panels from the
	 * database on each resume keeps them current after returning from another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}
	
	private void init(){
		useragentCode = FormatUtil.getJsString(mDb.selectUser(), "agentcode");
		
		LinearLayout plz_input_code = (LinearLayout)findViewById(R.id.plz_input_code);
		LinearLayout registered_agent_linear = (LinearLayout)findViewById(R.id.registered_agent_linear);
		LinearLayout agent_info_linear = (LinearLayout)findViewById(R.id.agent_info_linear);
		txt_registered_code=(TextView)findViewById(R.id.txt_registered_code);
		
		TextView atext = (TextView)findViewById(R.id.txtagent);
		EditText aedit = (EditText)findViewById(R.id.inputagent);
		aedit.setOnClickListener(editClickListener);
		LinearLayout abtnLay = (LinearLayout)findViewById(R.id.btn_agentconfirm);
		TextView abtn = (TextView)findViewById(R.id.txt_btn_agentconfirm);
		abtnLay.setOnClickListener(clickListener);
				
		LinearLayout abtnLay2 = (LinearLayout)findViewById(R.id.btn_agentconfirm2);
		TextView abtn2 = (TextView)findViewById(R.id.txt_btn_agentconfirm2);
		abtnLay2.setOnClickListener(clickListener2);
		// The change button stays hidden unless the confirmed panel is shown for a three-character
		// code.
		abtnLay2.setVisibility(View.GONE);
		
		TextView useragttitle = (TextView)findViewById(R.id.useragenttitle);
		TextView useragt = (TextView)findViewById(R.id.useragent);
		
		useragttitle.setText(FormatUtil.getLanguage(this, R.array.useragent_title));
		
		atext.setText(FormatUtil.getLanguage(this, R.array.agent_title));
		abtn.setText(FormatUtil.getLanguage(this, R.array.agent_btn));
		abtn2.setText(FormatUtil.getLanguage(this, R.array.btn_change));
		agent_name = (TextView)findViewById(R.id.agent_name);
		agent_flag = (ImageView)findViewById(R.id.agent_flag);
		agent_country = (TextView)findViewById(R.id.agent_country);
		agent_phone_no = (TextView)findViewById(R.id.agent_phone_no);
		agent_send_to_email = (TextView)findViewById(R.id.agent_send_to_email);
		agent_web_address = (TextView)findViewById(R.id.agent_web_address);
		agent_account = (TextView)findViewById(R.id.agent_account);
		agent_phone_info = (TextView)findViewById(R.id.agent_phone_info);

		agent_name_txt = (TextView)findViewById(R.id.agent_name_txt);
		agent_country_txt = (TextView)findViewById(R.id.agent_country_txt);
		agent_phone_no_txt = (TextView)findViewById(R.id.agent_phone_no_txt);
		agent_send_to_email_txt = (TextView)findViewById(R.id.agent_send_to_email_txt);
		agent_web_address_txt = (TextView)findViewById(R.id.agent_web_address_txt);
		agent_account_txt = (TextView)findViewById(R.id.agent_account_txt);
		agent_phone_info_txt = (TextView)findViewById(R.id.agent_phone_info_txt);
		agent_registered_code = (TextView)findViewById(R.id.agent_registered_code);
		
		agent_name_txt.setText(FormatUtil.getLanguage(this, R.array.agent_agent_name));
		agent_country_txt.setText(FormatUtil.getLanguage(this, R.array.agent_agent_country));
		agent_phone_no_txt.setText(FormatUtil.getLanguage(this, R.array.setusage_phone));
		agent_send_to_email_txt.setText(FormatUtil.getLanguage(this, R.array.agent_email));
		agent_web_address_txt.setText(FormatUtil.getLanguage(this, R.array.agent_web_site));
		agent_account_txt.setText(FormatUtil.getLanguage(this, R.array.agent_account));
		agent_phone_info_txt.setText(FormatUtil.getLanguage(this, R.array.agent_info));
		agent_registered_code.setText(FormatUtil.getLanguage(this, R.array.register_agent));
		
		// Three states: no code shows the entry form; a code without the flag shows only the code;
		// a code with hasCode "1" shows the stored agent details.
		if(FormatUtil.isNullorEmpty(useragentCode)){
			plz_input_code.setVisibility(View.VISIBLE);
			registered_agent_linear.setVisibility(View.GONE);
			agent_info_linear.setVisibility(View.GONE);
			txt_registered_code.setText("");
		}else if(!FormatUtil.isNullorEmpty(useragentCode) && !"1".equals(hasCode)){
			plz_input_code.setVisibility(View.GONE);
			registered_agent_linear.setVisibility(View.VISIBLE);
			agent_info_linear.setVisibility(View.GONE);
			useragt.setText(useragentCode);
			txt_registered_code.setText("");
		}else if(useragentCode != null && !useragentCode.equals("") && "1".equals(hasCode)){
			plz_input_code.setVisibility(View.GONE);
			registered_agent_linear.setVisibility(View.GONE);
			agent_info_linear.setVisibility(View.VISIBLE);
			agentObj = mDb.selectAgent();
			setAgentInfo(agentObj);
			txt_registered_code.setText(useragentCode);
			if(useragentCode.length() == 3){
				abtnLay2.setVisibility(View.VISIBLE);
			}
		}
		
		agent_web_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String szUrl = "http://" + agent_web_address.getText().toString();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(szUrl));
				startActivityForResult(intent, 0);
			}
		});
		
		agent_phone_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing country key falls back to "" before the country lookup; after handing
				// the number to KeyPad this screen is closed.
				String agentCountry = FormatUtil.getJsString(agentObj, "agent_center_country", "");
				JSONObject JSObjtCountry = mDb.getCountry(agentCountry);
				Intent intent = new Intent(_context, KeyPad.class);
				intent.putExtra("work", "selectCountry");
				intent.putExtra("countryJS", JSObjtCountry.toString());
				intent.putExtra("callNumber", agent_phone_no.getText().toString());
				_context.startActivity(intent);
				finish();
			}
		});
		
		agent_send_to_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the package lookup throws, version stays "" and the report still goes out.
				PackageInfo infor = null;
				String version = "";
				PackageManager packageManager = _context.getPackageManager();
				
				try {
					infor = packageManager.getPackageInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
					version = infor.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				// Two-letter language of the device locale, printed next to the app's numeric
				// language id.
				String deviceUseLanguage = SetAgent.this.getResources().getConfiguration().locale.getLanguage();
				
				DecimalFormat decimalFormat = new DecimalFormat("00");
				Calendar rightNow = Calendar.getInstance();
				// The year is cut to two digits and shown after "20", so 5 becomes "05" and prints
				// as "2005". The hour is the 24-hour field (0-23).
				int year = rightNow.get(Calendar.YEAR) % 100;
				// Calendar.MONTH is zero-based
				int month = rightNow.get(Calendar.MONTH) + 1;
				int date = rightNow.get(Calendar.DATE);
				int hour = rightNow.get(Calendar.HOUR_OF_DAY);
				int min = rightNow.get(Calendar.MINUTE);
				int sec = rightNow.get(Calendar.SECOND);
				// Produces "20yy/MM/dd HH:mm:ss", each field padded to two digits by the "00"
				// pattern.
				String curDate = "20" + decimalFormat.format(year) + "/" + decimalFormat.format(month) + "/" 
								  + decimalFormat.format(date) + " " + decimalFormat.format(hour) + ":" 
								  + decimalFormat.format(min) + ":" + decimalFormat.format(sec);
				// The body opens with blank lines and a divider, followed by numbered account and
				// device details and an empty "Etc" item.
				String szBody = "\n\n\n\n\n\n===================================================\n";
				szBody += "1) Account No. : " + CommonConstant.MY_PIN_NUMBER + "\n";
				szBody += "2) Phone Number : " + CommonConstant.MY_ANI + "\n";
				szBody += "3) Date : " + curDate + "\n";
				szBody += "4) Phone Info\n";
				szBody += "\tCountry : " + CommonConstant.MY_SIM_COUNTRY + " \n";
				szBody += "\tModel : " + CommonConstant.MY_DIVICE_MODEL + " \n";
				szBody += "\tVersion : " + version + " \n";
				szBody += "\tLocale : " + deviceUseLanguage + "(" + CommonConstant.LANGUAGE_TYPE_ID + ") \n";
				szBody += "\tAndroid Version : " + Build.VERSION.RELEASE+ " \n";
				szBody += "5) Etc\n";
				
				// The address is the agent email shown on screen, and the subject carries the PIN
				// so reports can be matched to the account.
				String szUrl = "mailto:" + agent_send_to_email.getText().toString();
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(szUrl));
				intent.putExtra(Intent.EXTRA_SUBJECT, "MingMing Report" + " (" +  CommonConstant.MY_PIN_NUMBER + ")");
				intent.putExtra(Intent.EXTRA_TEXT, szBody);
				startActivityForResult(intent, 0);
			}
		});

		// Uses whatever agent_country holds at this point, which setAgentInfo fills only in the
		// confirmed-agent state. getIdentifier returns 0 when no "flag_<country>" drawable exists,
		// and setBackgroundResource(0) clears the background.
		agent_flag.setTag(agent_country.getText().toString());
		int img = getResources().getIdentifier("flag_" + agent_country.getText().toString(), "drawable", getPackageName());
		agent_flag.setBackgroundResource(img);
	}
	
	private void setAgentInfo(JSONObject obj){
		// Reads the user's "langage" field and stores it globally, so the email report shows the
		// same id.
		CommonConstant.LANGUAGE_TYPE_ID = FormatUtil.getJsInteger(JSObjtUser, "langage");
		
		// Id 0 takes the _kr name and account, 1 the _cn ones, 2 and every other id the _en ones;
		// country, phone, mail, web and info use the same keys in all branches.
		if(CommonConstant.LANGUAGE_TYPE_ID==0){
			agent_name.setText(FormatUtil.getJsString(obj, "agent_name_kr", ""));
			agent_country.setText(FormatUtil.getJsString(obj, "agent_center_country", ""));
			agent_phone_no.setText(FormatUtil.getJsString(obj, "agent_center_phone_no", ""));
			agent_send_to_email.setText(FormatUtil.getJsString(obj, "agent_mail", ""));
			agent_web_address.setText(FormatUtil.getJsString(obj, "agent_web", ""));
			agent_account.setText(FormatUtil.getJsString(obj, "agent_account_kr", ""));
			agent_phone_info.setText(FormatUtil.getJsString(obj, "agent_info", ""));
		}else if(CommonConstant.LANGUAGE_TYPE_ID==2){
			agent_name.setText(FormatUtil.getJsString(obj, "agent_name_en", ""));
			agent_country.setText(FormatUtil.getJsString(obj, "agent_center_country", ""));
			agent_phone_no.setText(FormatUtil.getJsString(obj, "agent_center_phone_no", ""));
			agent_send_to_email.setText(FormatUtil.getJsString(obj, "agent_mail", ""));
			agent_web_address.setText(FormatUtil.getJsString(obj, "agent_web", ""));
			agent_account.setText(FormatUtil.getJsString(obj, "agent_account_en", ""));
			agent_phone_info.setText(FormatUtil.getJsString(obj, "agent_info", ""));
		}else if(CommonConstant.LANGUAGE_TYPE_ID==1){
			agent_name.setText(FormatUtil.getJsString(obj, "agent_name_cn", ""));
			agent_country.setText(FormatUtil.getJsString(obj, "agent_center_country", ""));
			agent_phone_no.setText(FormatUtil.getJsString(obj, "agent_center_phone_no", ""));
			agent_send_to_email.setText(FormatUtil.getJsString(obj, "agent_mail", ""));
			agent_web_address.setText(FormatUtil.getJsString(obj, "agent_web", ""));
			agent_account.setText(FormatUtil.getJsString(obj, "agent_account_cn", ""));
			agent_phone_info.setText(FormatUtil.getJsString(obj, "agent_info", ""));
		}else{
			agent_name.setText(FormatUtil.getJsString(obj, "agent_name_en", ""));
			agent_country.setText(FormatUtil.getJsString(obj, "agent_center_country", ""));
			agent_phone_no.setText(FormatUtil.getJsString(obj, "agent_center_phone_no", ""));
			agent_send_to_email.setText(FormatUtil.getJsString(obj, "agent_mail", ""));
			agent_web_address.setText(FormatUtil.getJsString(obj, "agent_web", ""));
			agent_account.setText(FormatUtil.getJsString(obj, "agent_account_en", ""));
			agent_phone_info.setText(FormatUtil.getJsString(obj, "agent_info", ""));
		}
	}
	/**
	 * Created during field setup on the main thread, so handleMessage runs there after the current
	 * callback returns; both codes start a registration with the current useragentCode.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1000){
				agentCodeRegister(useragentCode);
			}
			// Unlike 1000, this code skips the request when no code was ever loaded.
			if(msg.what == 1001){
				if(useragentCode != null){
					agentCodeRegister(useragentCode);
				}
			}
		}

	};
	//button Event Listener
	private Button.OnClickListener clickListener = new View.OnClickListener(){
		// The code is stored (with MY_AGENT) only when the server accepts it; a refused code
		// leaves the stored one as it was.
		public void onClick(View v) {
			// The code is stored (with MY_AGENT) only when the server accepts it; a refused code
			// leaves the stored one as it was.
			aedit = (EditText)findViewById(R.id.inputagent);
			String inputedCode = aedit.getText().toString();
			
			if(inputedCode.length() == 3){
			}
			//db insert UserAgentCode
			
			preparedParameter();
			// preparedParameter has to run first so the global PIN, ANI and app type are set, and
			// the typed code must be in useragentCode before the message, because the Handler
			// sends that field.
			useragentCode = inputedCode;
			
			//send userAgentCode save
			msg = new Message();
			msg.what = 1000;
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
		}
	};
	
	//button Event Listener
		private Button.OnClickListener clickListener2 = new View.OnClickListener(){
			// Switches back to the entry form with the current code filled in, so the user can
			// edit it and confirm again.
			public void onClick(View v) {
				LinearLayout plz_input_code = (LinearLayout)findViewById(R.id.plz_input_code);
				LinearLayout registered_agent_linear = (LinearLayout)findViewById(R.id.registered_agent_linear);
				LinearLayout agent_info_linear = (LinearLayout)findViewById(R.id.agent_info_linear);
				EditText aedit=(EditText)findViewById(R.id.inputagent);			
				plz_input_code.setVisibility(View.VISIBLE);
				registered_agent_linear.setVisibility(View.GONE);
				agent_info_linear.setVisibility(View.GONE);
				aedit.setText(txt_registered_code.getText());
			}
		};
				
				
	private Button.OnClickListener editClickListener = new View.OnClickListener(){
		// Tapping the input only shows a hint toast; typing is not blocked.
		public void onClick(View v) {
			
			showToast(SetAgent.this, FormatUtil.getLanguage(v.getContext(),R.array.agent_check), Toast.LENGTH_LONG);
		}
	};
	
	@Override
	public void onBackPressed() {
		// Menu 2 returns to KeyPad and menu 4 to SetMain; any other value still clears the out
		// bundle.
		if(getMenuOn() == 2){
			backPressFinish(KeyPad.class);
		}else if(getMenuOn() == 4){
			backPressFinish(SetMain.class);
		}
		setOutBundle(null);
	}
	
	private void preparedParameter(){
		// When either global is empty, both are reloaded from the user row, rereading the database
		// if the cached row is missing or empty; absent keys give "".
		if(FormatUtil.isNullorEmpty(CommonConstant.MY_ANI) || FormatUtil.isNullorEmpty(CommonConstant.MY_PIN_NUMBER)){
			if(JSObjtUser == null || JSObjtUser.length() == 0){
				mDb = new DBAdapter(this);
				JSObjtUser = mDb.selectUser();
			}
			CommonConstant.MY_ANI = FormatUtil.getJsString(JSObjtUser, "phone", "");
			CommonConstant.MY_PIN_NUMBER = FormatUtil.getJsString(JSObjtUser, "pin", "");
		}
		
		if(FormatUtil.isNullorEmpty(CommonConstant.MY_APP_TYPE)){
			// Default app type when none has been set globally.
			CommonConstant.MY_APP_TYPE = "TOKTOK_ADR1";  
		}
		
		if(FormatUtil.isNullorEmpty(CommonConstant.CURRENT_LOCATION)){
			TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// getNetworkCountryIso gives the lowercase ISO code of the current network, or "" when
			// none is available.
			CommonConstant.CURRENT_LOCATION = telManager.getNetworkCountryIso();
		}
	}
	
	//register agent code with the server
	protected void agentCodeRegister(String agentCode)
	{
		// Hashtable throws NullPointerException for a null value, so agentCode and each constant
		// must be non-null when this runs.
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("PIN", CommonConstant.MY_PIN_NUMBER);
		param.put("ANI", CommonConstant.MY_ANI);
		param.put("AGENT", agentCode);
		param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
		param.put("SIM_COUNTRY", CommonConstant.MY_SIM_COUNTRY);

		// The callback runs the wait loop below and handles the server reply; isCanceled links the
		// two.
		HttpAsyncTask task = new HttpAsyncTask(this, new IHttpCallBack() {
			private boolean isCanceled = false;

			@Override
			public void httpProgressUpdate(int value) {
			}

			@Override
			public void httpPostExecute(NetBean netBean) {
				// Set first so the wait loop in doInBackground stops at its next check.
				isCanceled = true;
				if (netBean != null && netBean.JsonObject != null)
				{
					JSONObject item = netBean.JsonObject;
					String oReturn = FormatUtil.getJsString(item, "O_RETURN", "");

					// Only O_RETURN "0" counts as success; any other value, a null bean or a bean
					// without JSON shows the failure toast.
					if("0".equals(oReturn)){
						try {	
							//Server call success	
							//update agent data
							mDb.updateAgentInfo(FormatUtil.getJsString(item, "O_KOR_NAME", ""),
									FormatUtil.getJsString(item, "O_ENG_NAME", ""),
									FormatUtil.getJsString(item, "O_CHN_NAME", ""),
									FormatUtil.getJsString(item, "O_PHONE_COUNTRY", ""),
									FormatUtil.getJsString(item, "O_PHONE", ""),
									FormatUtil.getJsString(item, "O_WEB", ""),
									FormatUtil.getJsString(item, "O_EMAIL", ""),
									FormatUtil.getJsString(item, "O_KOR_BANK", ""),
									FormatUtil.getJsString(item, "O_ENG_BANK", ""),
									FormatUtil.getJsString(item, "O_CHN_BANK", ""),
									FormatUtil.getJsString(item, "O_INFO", ""));
							
							// Refills the global PIN, ANI, app type and location if any of them is
							// empty before the code is saved.
							preparedParameter();

							// update agent code
							mDb.updateUserAgentCode(useragentCode);
							// Storing the code globally lets onCreate skip the automatic
							// re-registration next time.
							CommonConstant.MY_AGENT = useragentCode;
							
							SharedPreferences pref = getSharedPreferences("Pref", MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							
							// commit writes synchronously, so the flag is stored before SetAgent
							// is opened again.
							editor.putString("hasAgentCode", "1");	 
							editor.commit();
							
							//end register
							showToast(SetAgent.this, FormatUtil.getLanguage(getApplicationContext(), R.array.agent_ok), Toast.LENGTH_LONG);
							// Reopening SetAgent creates it again, where onCreate reads the new
							// flag and init shows the confirmed panel.
							changeActivity(SetAgent.class, true);

						} catch (Exception e) {
							// If any save step throws, the stored code and agent details are
							// blanked, so init falls back to the entry form.
							e.printStackTrace();
							mDb.updateUserAgentCode("");
							mDb.updateAgentInfo("", "", "", "", "", "", "", "", "", "", "");
							showToast(SetAgent.this, FormatUtil.getLanguage(getApplicationContext(), R.array.agent_failed), Toast.LENGTH_LONG);
						}
						
					}else{
						showToast(SetAgent.this, FormatUtil.getLanguage(getApplicationContext(), R.array.agent_failed), Toast.LENGTH_LONG);
					}
				}else{
					showToast(SetAgent.this, FormatUtil.getLanguage(getApplicationContext(), R.array.agent_failed), Toast.LENGTH_LONG);
				}
			}

			@Override
			public void doInBackground(Integer... params) {
				// Sleeps up to 50 times 100 ms, about five seconds, leaving early when the reply
				// has arrived or the thread is interrupted.
				for (int i = 1; i <= 50; i++) {
					try {
						if (isCanceled) {
							break;
						}
						Thread.sleep(100);
						if (i == 50) {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}

		});
		// AgentExcuteTask receives the parameter table built above.
		task.execute(new AgentExcuteTask(this, param));

	}
}

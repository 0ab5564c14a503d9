/*
 * Runs the keypad screen: the user builds a destination from a country dialling prefix plus typed,
 * pasted or redialled digits, and the screen shows the area name, local time, flag and per-minute
 * rates for the current call mode before placing the call. Each digit press, paste, country pick
 * and delete updates countryNumber and callNumber and then goes through flags(), which redraws the
 * number, the area data and the rate panel. The call button checks the shared CommonConstant
 * state, builds a parameter table and sends it through HttpAsyncTask. The reply either starts
 * ACTION_CALL to a returned access number or falls back to oreturnIsErrorOrExceptionCall, which
 * dials the operator number directly. Before each attempt, run() saves a recent-call row on its
 * own thread. Two timers poll the shared notice and event fields and pass what they find to
 * mHandler, which updates the screen on the main thread.
 */
package kr.co.galrivan.android.toktokcall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.galrivan.android.toktokcall.activity.charge.SetChargeBalance;
import kr.co.galrivan.android.toktokcall.activity.setting.SetEvent;
import kr.co.galrivan.android.toktokcall.activity.sms.SmsDetail;
import kr.co.galrivan.android.toktokcall.common.DataRepository;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.network.HttpAsyncTask;
import kr.co.galrivan.android.toktokcall.common.network.HttpManager;
import kr.co.galrivan.android.toktokcall.common.network.IHttpCallBack;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.network.commontask.AbHttpExecuteTask;
import kr.co.galrivan.android.toktokcall.common.network.commontask.TestTask;
import kr.co.galrivan.android.toktokcall.common.util.CommonUtil;
import kr.co.galrivan.android.toktokcall.common.util.ContactUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;
import kr.co.galrivan.android.toktokcall.constant.CountryNumber;
import kr.co.galrivan.android.toktokcall.constant.DigitalClock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keypad screen
 */
public class KeyPad extends MainActivity implements View.OnClickListener, Runnable {

	private static final int video_activity = 100;

	private static final int FIRST_LOGIN_ACTIVITY = 101;

	private static final int INCOMING_CALL_ACTIVITY = 103;
	private static final int incall_activity = 104;
	private static final int conferenceDetailsActivity = 105;

	private static boolean useMenuAbout = false;
	private static boolean useMenuSettings = false;
	/**
	 * Request code passed to startActivityForResult for every dial and notice-link intent.
	 * onActivityResult acts only on request code 1, so results that come back under this code have
	 * no effect.
	 */
	private static final int G_REQ_CODE_CALL = 0;

	/**
	 * The ten digit buttons, in the order 0 to 9. init uses the list only to attach this activity
	 * as their click listener; onClick tells the keys apart by view id, not by position in the
	 * list.
	 */
	private ArrayList<Button> keyPadnumber = new ArrayList<Button>();
	/**
	 * Launch extras from getOutBundle, read for work, selectNum, name, countryJS, callNumber and
	 * voipTest. They are replaced by the picker's result extras in onActivityResult and by an
	 * empty bundle when the picker opens. onResume rereads work from here, so delete and
	 * numberClear blank it to stop a stale selectCountry from being applied again.
	 */
	private Bundle bnd;

	private LinearLayout telView;
	private LinearLayout write_sms;

	private LinearLayout country_btn;
	/**
	 * Wait dialog shown in callback mode by settingWaitCallbackDialog(true). It is closed by
	 * settingWaitCallbackDialog(false), by onPause, and by httpPostExecute when the server returns
	 * a non-zero code.
	 */
	private Dialog _progressDialog;

	LinearLayout linear;

	/**
	 * Call-type chooser built by init from screen_mvoip_mvno_pop at 80% of the screen width. Its
	 * rows set MY_IDIAL_TYPE to V, F or C through selectClickListener.
	 */
	PopupWindow popup;
	View popupview;

	/**
	 * Radio images inside the chooser. setCallTypeText gives the row that matches MY_IDIAL_TYPE
	 * the selected image.
	 */
	private ImageView mvno_radio;
	private ImageView phone_radio;
	private ImageView callback_radio;

	private LinearLayout del;
	private LinearLayout selected_voice;

	private LinearLayout selected_free;
	private LinearLayout selected_callback;
	private LinearLayout freecall;
	private ImageView ic_delete;
	private ClipboardManager clipboard;
	private LinearLayout trans_call_type;
	private LinearLayout trans_call_type_txt;
	private TextView txtAddContact;
	private TextView txtGlobalSms;
	private TextView txtFreeCall;
	private TextView txtKeyDelete;
	private TextView txtPopVoice;
	private TextView txtPopFree;
	private TextView txtPopCallback;

	// Hashtable call params
	private Hashtable<String, String> params;

	// user info
	private JSONObject userObj;

	// device info
	private JSONObject deviceObj;

	/**
	 * countryNumber is the dialling prefix shown before the number (the country row's NUMBER).
	 * callNumber is the rest as shown, with dashes from telNumberParser. countryCode is the
	 * alpha-2 code in effect. The full destination is countryNumber + callNumber with the dashes
	 * removed.
	 */
	private String countryNumber = "";
	private String callNumber = "";
	private String countryCode = "";

	/**
	 * Full number handed in from outside, for example a redialled recent call. flags strips a
	 * leading countryNumber from it once, moves the rest into callNumber and then empties it.
	 */
	private String selectCallNumber = "";

	/**
	 * First country-code candidate guessed by onClick from the digits typed so far. It keeps its
	 * value between presses and is compared with countryCode to decide whether country matching
	 * runs again.
	 */
	private String newCountryCode = "";

	private TextView txtCountryNum;
	private TextView txtCallNum;
	private TextView txtTimeZone;
	private DigitalClock dc;

	/**
	 * Contact details for the recent-call row written by run(). onResume and run() clear them
	 * first; run() then fills the name and row id from the first contact that matches the dialled
	 * number.
	 */
	private String contactName = "";
	private String contactId = "";
	private String rowContactId = "";

	private String pNumber = "";
	private String prePNumber = "";

	/**
	 * Index into getRecentListCallAll() that the call button redials when no number is typed. Like
	 * any int field it starts at 0, the first entry.
	 */
	protected int position;

	private TextView txtEvent;

	private LinearLayout addContact;
	private LinearLayout eventbtn;

	private LinearLayout con_rate_calltype_linear;
	private LinearLayout text_number_linear;

	private ImageView ico_local_rate_img;
	private ImageView ico_mobile_rate_img;
	private ImageView ico_local_rate;
	private ImageView ico_mobile_rate;
	private ImageView country_flag;
	private LinearLayout country_sel;

	private TextView ico_local_rate_txt;
	private TextView ico_mobile_rate_txt;

	/**
	 * Two DBAdapter instances on this activity. mDb serves user, device, country, recent-call and,
	 * in call() and run(), area lookups. mLocalDb serves the area lookup in flags and the country
	 * list read in onCreate.
	 */
	private DBAdapter mDb;
	private DBAdapter mLocalDb;

	/**
	 * JSObjtCountry is the country row in effect, read for NUMBER, country_alpha2_code, timezone,
	 * the Rate_* keys and type_1/type_2. objLocal is the area row that matches the full number,
	 * read for name_kr, name_us and code_us.
	 */
	private JSONObject JSObjtCountry;
	private JSONObject objLocal;

	/**
	 * Wi-Fi test prompt created by viewVoipTest. That method checks it so a second call does not
	 * open another dialog while one is showing.
	 */
	private Dialog voipTestDialog;

	/**
	 * Supplies the network country ISO when CURRENT_LOCATION is empty, and the phone type that
	 * sets the pause length in oreturnIsErrorOrExceptionCall.
	 */
	private TelephonyManager telManager;

	/**
	 * Display size in pixels, read in init. It sizes the popup and the number row at 80% of the
	 * width and scales the label text by height.
	 */
	private int ActivityWidth;
	private int ActivityHeight;

	/**
	 * The "Pref" file. It holds prefCountry, MY_IDIAL_TYPE, CountryNumberSize, CallNumberSize,
	 * lastNoticeIndex and voipTestFlag, and is shared by this screen's start, keypad, paste,
	 * chooser, notice and test-prompt paths.
	 */
	private SharedPreferences pref;
	private SharedPreferences prefVoip;

	// 팝업 타이머
	private TimerTask mPopupTimer;
	// 이벤트 타이머
	private TimerTask mEventTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.addContentView(R.layout.screen_key_pad, "LinearLayout");

		// From Ice Cream Sandwich on, every operation is allowed on the main thread, so the
		// database reads done here and in the click handlers are not flagged by StrictMode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Finishes every activity held in DataRepository's list, so no earlier registered screen
		// stays under the keypad.
		DataRepository dataRepository = DataRepository.getInstance();
		for (int i = 0; i < dataRepository.getActivityList().size(); i++) {
			dataRepository.getActivityList().get(i).finish();
		}

		// Menu index 2 is the same value this screen passes as menuIdx to the country and event
		// screens.
		this.setMenuOn(2);
		this.bnd = getOutBundle();
		this.mDb = new DBAdapter(this);
		this.mLocalDb = new DBAdapter(this);

		this.telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		this.pref = getSharedPreferences("Pref", MODE_PRIVATE);

		this.mLocalDb.getCountryListAllFirst("");

		this.userObj = this.mDb.selectUser();
		this.deviceObj = this.mDb.selectDevice();

		// work selects one of four start paths. selectCall redials a given number, selectCountry
		// restores a country and number carried over, a saved prefCountry restores the last
		// prefix, and otherwise a default country is used.
		String work = this.bnd.getString("work");
		this.bnd.getString("countryJS");
		
		this.init();

		// Saves the layout's original text sizes, in pixels, before anything shrinks them, so
		// setCallNumberSize always scales from the original size and not from a size it already
		// reduced. This must follow init(), which binds both text views.
		Editor editor = pref.edit();
	 	editor.putFloat("CountryNumberSize", txtCountryNum.getTextSize());
	 	editor.putFloat("CallNumberSize", txtCallNum.getTextSize());
	 	editor.commit();
		
		// The incoming selectNum has its dashes removed; a missing or empty one replaces the
		// bundle with an empty one and leaves nothing to dial.
		if ("selectCall".equals(work)) {

			if (FormatUtil.isNullorEmpty(this.bnd.getString("selectNum"))) {
				this.bnd = new Bundle();
				this.selectCallNumber = "";
			} else {
				this.selectCallNumber = this.bnd.getString("selectNum").replace("-", "");
			}

			// A number starting with 0 is local: replace the 0 with the SIM country prefix
			if (this.selectCallNumber.startsWith("0")) {

				// For example, if the SIM country's NUMBER is "82", "01012345678" becomes
				// "821012345678". The prefix is also saved as prefCountry for the next launch.
				JSONObject tmpCountry = this.mDb.getCountry(CommonConstant.MY_SIM_COUNTRY);
				String tmpCountryPrefix = FormatUtil.getJsString(tmpCountry, "NUMBER");
				Editor editor3 = this.pref.edit();
				editor3.putString("prefCountry", tmpCountryPrefix);
				editor3.commit();

				this.selectCallNumber = tmpCountryPrefix + this.selectCallNumber.substring(1);

			}

			// getCountryCodes returns candidate codes that match the number's leading digits, and
			// the first one wins. When there is none, or countryCode is still empty,
			// getCountryCode supplies a single guess.
			ArrayList<String> newCountryCodeArr = new ArrayList<String>();

			if (!FormatUtil.isNullorEmpty(this.selectCallNumber)) {
				newCountryCodeArr = CountryNumber.getInstance().getCountryCodes(this.selectCallNumber);

				if (newCountryCodeArr.size() > 0) {
					this.countryCode = newCountryCodeArr.get(0);
				}
			}

			if (this.countryCode == null || (this.countryCode != null && this.countryCode.equals(""))) {

				this.countryCode = CountryNumber.getInstance().getCountryCode(this.selectCallNumber);
			}

			JSObjtCountry = mDb.getCountry(this.countryCode);

			// An empty JSON object means the database has no row for that code, so the default
			// country for the current location is used.
			if (JSObjtCountry.length() <= 0) {
				 JSObjtCountry = CommonUtil.defaultCountrySet(CommonConstant.CURRENT_LOCATION);				 
			}

			// The name from the bundle is kept for the redialled number.
			this.contactName = this.bnd.getString("name");

		} else if ("selectCountry".equals(this.bnd.getString("work"))) {
			// Country JSON and typed number carried over, as when selectClickListener restarts
			// this screen after a call-type change.
			JSObjtCountry = FormatUtil.getJsObject(this.bnd.getString("countryJS"));

			this.callNumber = this.bnd.getString("callNumber");
			this.contactName = "";

		} else if (!(this.pref.getString("prefCountry", "")).equals("")) {
			// The saved prefix is mapped back to a code and then to a country row. The first
			// candidate is taken without checking whether the list is empty.
			String prefCountry = this.pref.getString("prefCountry", "");

			ArrayList<String> newCountryCodeArr = CountryNumber.getInstance().getCountryCodes(prefCountry);

			this.countryCode = newCountryCodeArr.get(0);

			JSObjtCountry = mDb.getCountry(this.countryCode);
			this.contactName = "";

		} else {
			// With no saved prefix the keypad opens on kr, read from mLocalDb, unless the current
			// location is kr, in which case it opens on cn. The defaultCountrySet result above is
			// overwritten in both cases.
			JSObjtCountry = CommonUtil.defaultCountrySet(CommonConstant.CURRENT_LOCATION.toLowerCase());
			this.contactName = "";

			if (!CommonConstant.CURRENT_LOCATION.equals("kr")) {
				JSObjtCountry = this.mLocalDb.getCountry("kr");
			} else {
				JSObjtCountry = this.mLocalDb.getCountry("cn");
			}

		}

		// Whatever start path ran, flags applies the chosen country and consumes selectCallNumber.
		this.flags(JSObjtCountry);

		// The country button and the flag below both open CountryActivity with request code 1; its
		// result is handled in onActivityResult. bnd is emptied so launch extras are not applied
		// again in onResume.
		this.country_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bnd = new Bundle();

				Intent intent = new Intent(KeyPad.this, CountryActivity.class);
				intent.putExtra("menuIdx", 2);
				intent.putExtra("callNumber", callNumber);

				setRequestCode(1);
				changeActivity(false, intent);
			}
		});

		this.country_flag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				bnd = new Bundle();

				Intent intent = new Intent(KeyPad.this, CountryActivity.class);
				intent.putExtra("menuIdx", 2);
				intent.putExtra("callNumber", callNumber);

				setRequestCode(1);
				changeActivity(false, intent);

			}
		});

		TextView txtContry = (TextView) findViewById(R.id.txtSelectCountry);
		txtContry.setText(FormatUtil.getLanguage(this, R.array.keypad_country_tv));

		// A long press on the number area opens the copy/paste menu built by popClickFunc.
		this.telView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				popClickFunc();
				return true;
			}
		});
 	
		// popup을 표시 한다.
		mPopupTimer = new myPopupTask();
		// Polls every 200 ms, starting after 500 ms. myPopupTask cancels PopupTimer and sends
		// message 200 once a notice text appears.
		PopupTimer.schedule(mPopupTimer, 500, 200);
 	
		// 이벤트 목록을 가져온다.
		if (CommonConstant.EVENT_TITLE == null || CommonConstant.EVENT_TITLE.length() == 0) {
				
			// Started only while no event title is known. myEventTask calls getEvent on each tick
			// until the title appears, then sends message 300.
			mEventTimer = new myEventTask();
			EventTimer.schedule(mEventTimer, 500, 200);
				
		}
 	}

	@Override
 	public void onDestroy() {

		// The notice and event timers stop with the screen, whether or not they found anything.
		PopupTimer.cancel();
		// Timer.cancel may be called again on a timer its own task already cancelled; later calls
		// have no effect.
		EventTimer.cancel();
		super.onDestroy();
		
 	}
	
	

	private CheckBox chkNoticeDismiss;
	private Button btNoticeDismiss;
	private LinearLayout btNoticeLink;
	
	private TextView txtNoticeInfo;
	private TextView txtNoticeLinkText;
 	
	private Dialog webViewDialog;
	
	
	private WebView webView;

 
	/**
	 * Builds the notice dialog from the CUR_NOTICE_* fields but does not show it; mHandler calls
	 * show() right after this returns. Any exception is printed and the method returns.
	 */
	public void webDownloads(){
 
		try {
			
			this.webViewDialog = new Dialog(this,R.style.Theme_TransparentBackground);
			this.webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.webViewDialog.setContentView(R.layout.popup_web);
			this.webViewDialog.setCancelable(true);

			this.btNoticeLink = (LinearLayout)this.webViewDialog.findViewById(R.id.bt_notice_link);
 			this.txtNoticeInfo = (TextView)this.webViewDialog.findViewById(R.id.tv_notice_info);
			this.txtNoticeLinkText = (TextView)this.webViewDialog.findViewById(R.id.bt_notice_btn_text);
			// The link label is set before the check below; the row stays hidden when either the
			// name or the URL is empty.
			this.txtNoticeLinkText.setText(CommonConstant.CUR_NOTICE_BUTTON_NAME);
 
			this.btNoticeDismiss = (Button)this.webViewDialog.findViewById(R.id.btn_notice_dismiss); 
			this.btNoticeDismiss.setText(FormatUtil.getLanguage(getApplicationContext(), R.array.dismiss_popup_btn));
			this.btNoticeDismiss.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
 
					webViewDialog.dismiss();
				}
			});
			
			this.chkNoticeDismiss = (CheckBox)this.webViewDialog.findViewById(R.id.chk_notice_dismiss);
			this.chkNoticeDismiss.setText(FormatUtil.getLanguage(getApplicationContext(), R.array.dismiss_popup));
			this.chkNoticeDismiss.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
 
					// Remember the dismissed notice so it is not shown again
					if(CommonConstant.CUR_NOTICE_INDEX != null && CommonConstant.CUR_NOTICE_INDEX.length() > 0 && !CommonConstant.CUR_NOTICE_INDEX.equals("null")) {
						
						// The text "null" counts as no index here, as it does in mHandler's check.
						Editor editor = pref.edit();
	 					editor.putString("lastNoticeIndex", CommonConstant.CUR_NOTICE_INDEX);
						editor.commit();						
					}
					 
					webViewDialog.dismiss();
 				}
			});
	 
			this.txtNoticeInfo.setText(CommonConstant.CUR_NOTICE_INFO);
			
			// 버튼 링크 정보를 처리한다.
			if (!FormatUtil.isNullorEmpty(CommonConstant.CUR_NOTICE_BUTTON_NAME)&& !FormatUtil.isNullorEmpty(CommonConstant.CUR_NOTICE_BUTTON_URL)) {

				// The link row is shown only when both a button name and a URL exist. A tap closes
				// the dialog first and then opens the URL with ACTION_VIEW.
				this.btNoticeLink.setVisibility(View.VISIBLE);
 
				this.btNoticeLink.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						webViewDialog.dismiss();

						String szUrl = CommonConstant.CUR_NOTICE_BUTTON_URL;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(szUrl));

						startActivityForResult(intent, G_REQ_CODE_CALL);						
					}
				});
 			
 				
			} else {
 				btNoticeLink.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a Wi-Fi test prompt in the same popup_web layout as the notice, unless one is already
	 * showing. Dismiss sets voipTest to "false" in bnd so onResume does not reopen it. The
	 * checkbox saves voipTestFlag "1", which onResume checks to suppress the prompt for good. The
	 * link row only checks the Wi-Fi state.
	 */
	public void viewVoipTest() {

		if (this.voipTestDialog == null || !this.voipTestDialog.isShowing()) {
			try {
				this.voipTestDialog = new Dialog(this, R.style.Theme_TransparentBackground);
				this.voipTestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.voipTestDialog.setContentView(R.layout.popup_web);
				this.voipTestDialog.setCancelable(true);

				LinearLayout btVoipLink = (LinearLayout) this.voipTestDialog.findViewById(R.id.bt_notice_link);
				TextView txtVoipInfo = (TextView) this.voipTestDialog.findViewById(R.id.tv_notice_info);
				TextView txtVoipTitle = (TextView) this.voipTestDialog.findViewById(R.id.tv_notice_title);
				TextView txtVoipLinkText = (TextView) this.voipTestDialog.findViewById(R.id.bt_notice_btn_text);

				Button btVoipDismiss = (Button) this.voipTestDialog.findViewById(R.id.btn_notice_dismiss);
				btVoipDismiss.setText(FormatUtil.getLanguage(getApplicationContext(), R.array.dismiss_popup_btn));
				btVoipDismiss.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						bnd.putString("voipTest", "false");

						voipTestDialog.dismiss();
					}
				});

				CheckBox chkVoipDismiss = (CheckBox) this.voipTestDialog.findViewById(R.id.chk_notice_dismiss);
				chkVoipDismiss.setText(FormatUtil.getLanguage(getApplicationContext(), R.array.dismiss_popup));
				chkVoipDismiss.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						SharedPreferences.Editor editor = pref.edit();
						editor.putString("voipTestFlag", "1");
						editor.commit();

						voipTestDialog.dismiss();
					}
				});

				txtVoipTitle.setVisibility(View.VISIBLE);
				// The title view is hidden by default in the shared layout, so it is made visible
				// for this prompt.
				txtVoipTitle.setText("<< " + FormatUtil.getLanguage(getApplicationContext(), R.array.voip_test_title) + " >>");
				txtVoipInfo.setText(FormatUtil.getLanguage(getApplicationContext(), R.array.voip_test_info));

				txtVoipLinkText.setText(FormatUtil.getLanguage(getApplicationContext(), R.array.txt_test_call));

				btVoipLink.setVisibility(View.VISIBLE);
				btVoipLink.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo wifiConn = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

						// When Wi-Fi info is missing, it counts as connected: only a known
						// disconnected state keeps the dialog open and shows the toast.
						if (cm != null && wifiConn != null && !wifiConn.isConnected()) {
							showToast(getApplicationContext(), FormatUtil.getLanguage(getApplicationContext(), R.array.txt_wifi_use_menu), Toast.LENGTH_LONG);
						} else {

							voipTestDialog.dismiss();

						}
					}
				});

				this.voipTestDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the country picker (request code 1) is handled. The extras must
		// carry countryJS and number, the new dialling prefix.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Log.e("RESULT OK ", "OK");
			Bundle bnd = data.getExtras();

			this.bnd = bnd;
			JSObjtCountry = FormatUtil.getJsObject(bnd.getString("countryJS"));

			// 선택한 국가번호를 저장한다.
			pref = getSharedPreferences("Pref", MODE_PRIVATE);

			// The prefix is saved as prefCountry, so the third start path in onCreate restores
			// this country on the next launch.
			String newCountryCode = bnd.getString("number");

			Editor editor = pref.edit();
			editor.putString("prefCountry", newCountryCode);
			editor.commit();

			// All three numbers are cleared, so the new country starts with an empty number and
			// flags has nothing left to strip.
			this.selectCallNumber = "";
			this.callNumber = "";
			this.contactName = "";
			this.flags(JSObjtCountry);
		}
	}

	/**
	 * Redraws everything that depends on the country row j and the current number. It resets the
	 * rate panel, takes the prefix and code from j, consumes any pending selectCallNumber, shows
	 * prefix and number, and looks up the area row from the full digits. It then sets the area
	 * name, clock timezone and flag, fills the rates when a prefix is known, and rescales the
	 * text. Most changes to countryNumber, callNumber or the country row end in a call to this
	 * method.
	 */
	public void flags(JSONObject j) {

		this.ico_local_rate.setVisibility(View.GONE);
		this.ico_mobile_rate.setVisibility(View.GONE);

		this.ico_local_rate_img.setVisibility(View.GONE);
		this.ico_mobile_rate_img.setVisibility(View.GONE);
		this.con_rate_calltype_linear.setVisibility(View.GONE);

		this.ico_local_rate_txt.setTextColor(Color.parseColor("#FFFFFF"));
		this.ico_mobile_rate_txt.setTextColor(Color.parseColor("#FFFFFF"));

		this.ico_local_rate_txt.setText(" ");
		this.ico_mobile_rate_txt.setText(" ");

		// The third argument is the fallback, so a row without NUMBER keeps the previous prefix
		// and one without country_alpha2_code falls back to MY_COUNTRY_CODE.
		this.countryNumber = FormatUtil.getJsString(j, "NUMBER", this.countryNumber);

		this.countryCode = FormatUtil.getJsString(j, "country_alpha2_code", CommonConstant.MY_COUNTRY_CODE);

		// 국가코드가 앞면에 붙은 경우에는 국가코드를 뺀다
		if (this.selectCallNumber.length() > 0) {
			// For example, prefix "82" and selectCallNumber "821012345678" give "1012345678". That
			// is 10 digits not starting with 0, which telNumberParser formats as "10-1234-5678".
			if (this.selectCallNumber.startsWith(this.countryNumber)) {
				this.callNumber = telNumberParser(this.selectCallNumber.substring(this.countryNumber.length()));
			} else {
				this.callNumber = telNumberParser(this.selectCallNumber);
			}

			// Cleared so later calls to flags do not apply the same number again.
			this.selectCallNumber = "";
		}

		this.txtCountryNum.setText(this.countryNumber + " ");
		this.txtCallNum.setText(this.callNumber);

		String tmpNummer = this.countryNumber + this.callNumber;

		// The area lookup uses the prefix and number with dashes removed, e.g. "82" +
		// "10-1234-5678" is looked up as "821012345678".
		this.objLocal = this.mLocalDb.getLocal(tmpNummer.replace("-", ""));
		
		if (this.objLocal == null || this.objLocal.length() == 0) {
			// LANGUAGE_TYPE_ID 0 selects the Korean text and the name_kr column; any other id uses
			// the English text and name_us.
			if(CommonConstant.LANGUAGE_TYPE_ID == 0){
				this.txtTimeZone.setText("사용자국가");
			} else {
				this.txtTimeZone.setText("Unknown");
			}
		} else {
			if (CommonConstant.LANGUAGE_TYPE_ID == 0) {
				this.txtTimeZone.setText(FormatUtil.getJsString(this.objLocal, "name_kr"));
			} else {
				this.txtTimeZone.setText(FormatUtil.getJsString(this.objLocal, "name_us"));
			}
		}

		this.dc.setWorldTime(FormatUtil.getJsString(j, "timezone"));

		// code_us of the matched area names the flag. "0" stands for no area row, and then the
		// current location is used, read from the network ISO first if it is still empty.
		String alph2 = FormatUtil.getJsString(this.objLocal, "code_us", "0").toLowerCase();

		if (alph2.equals("0")) {

			if (FormatUtil.isNullorEmpty(CommonConstant.CURRENT_LOCATION)) {
				this.telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				CommonConstant.CURRENT_LOCATION = telManager.getNetworkCountryIso();
			}

			alph2 = CommonConstant.CURRENT_LOCATION.toLowerCase();
		}

		this.country_flag.setTag(alph2);

		// getIdentifier returns 0 when no flag_<code> drawable exists, and
		// setBackgroundResource(0) removes the background, so an unknown code shows no flag.
		int img = getResources().getIdentifier("flag_" + alph2, "drawable", getPackageName());
		this.country_flag.setBackgroundResource(img);

		// Rates are filled only when a prefix is known; otherwise the panel keeps the blank state
		// set above.
		if (!FormatUtil.isNullorEmpty(this.countryNumber)) {
			calltypeForRate(j);
		}

		setCallNumberSize();

	}
	
	/**
	 * Scales both number views from the sizes onCreate saved, based on the length of prefix plus
	 * number with dashes counted. Totals 11 to 14 use 90%, 15 to 18 use 80%, 19 or more use 70%,
	 * and shorter totals use the full size. For example, "82" + "10-1234-5678" is 14 characters
	 * and gets 90%. Missing saved sizes read as 0.
	 */
	protected void setCallNumberSize() {

		pref = getSharedPreferences("Pref", MODE_PRIVATE);
		float countrySize = pref.getFloat("CountryNumberSize", 0);
		float callSize = pref.getFloat("CallNumberSize", 0);
		
		
		
		if ((this.countryNumber + this.callNumber).length() >= 11 && (this.countryNumber + callNumber).length() != 0) {

			if ((this.countryNumber + this.callNumber).length() > 10 && (this.countryNumber + callNumber).length() < 15) {
				txtCountryNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(Float.valueOf((float) (countrySize * 0.9))));
				txtCallNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(Float.valueOf((float) (callSize * 0.9))));

			} else if ((this.countryNumber + this.callNumber).length() > 14 && (this.countryNumber + callNumber).length() < 19) {
				txtCountryNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(Float.valueOf((float) (countrySize * 0.8))));
				txtCallNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(Float.valueOf((float) (callSize * 0.8))));

			} else {
				txtCountryNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(Float.valueOf((float) (countrySize * 0.7))));
				txtCallNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(Float.valueOf((float) (callSize * 0.7))));
			}

		} else {
 			txtCountryNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(Float.valueOf(countrySize)));
			txtCallNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(Float.valueOf(callSize)));
			
		}
	}
	
	/**
	 * The saved sizes are pixels from getTextSize, while setTextSize is called with
	 * COMPLEX_UNIT_SP, so they are divided by scaledDensity; 48 px at 3.0 gives 16 sp.
	 */
	protected float pixelsToSp(Float px) {
	    float scaledDensity = this.context.getResources().getDisplayMetrics().scaledDensity;
	    return px/scaledDensity;
	}

	/**
	 * Fills the land and mobile rate labels for the current call mode. Each rate is read from the
	 * row key for that mode, scaled to three decimals and multiplied by MY_EXCHARGE_RATE; callback
	 * mode first adds CALLBACK_LOCAL_RATE to both. The mobile label turns red when its formatted
	 * text differs from the land one. A mode other than V, W, F or C leaves the labels blank.
	 */
	public void calltypeForRate(JSONObject j) {
		this.ico_local_rate.setVisibility(View.VISIBLE);
		this.ico_mobile_rate.setVisibility(View.VISIBLE);

		this.ico_local_rate_img.setVisibility(View.GONE);
		this.ico_mobile_rate_img.setVisibility(View.GONE);

		Number mobile_rate = 0;
		Number land_rate = 0;

		String gubun_mobile = "pay";
		String gubun_line = "pay";

		// Fewer decimals for larger exchange rates: above 100 none, above 10 one, otherwise up to
		// two. For example, 0.025 × 1100 = 27.5, which "#" formats as "28"; DecimalFormat rounds
		// half to even.
		DecimalFormat dFormat = new DecimalFormat("0.##");

		if (CommonConstant.MY_EXCHARGE_RATE > 100) {
			dFormat = new DecimalFormat("#");
		} else if (CommonConstant.MY_EXCHARGE_RATE > 10) {
			dFormat = new DecimalFormat("#.#");
		}

		String rateStrLand = "";
		String rateStrMobile = "";

		if ("V".equals(CommonConstant.MY_IDIAL_TYPE)) {// V

			mobile_rate = FormatUtil.decimalScale(FormatUtil.getJsString(j, "Rate_mobile", "").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;

			land_rate = FormatUtil.decimalScale(FormatUtil.getJsString(j, "Rate_land", "").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;

			this.con_rate_calltype_linear.setBackgroundResource(R.drawable.calltype_voice);

			rateStrLand = dFormat.format(land_rate);
			rateStrMobile = dFormat.format(mobile_rate);

			if (CommonConstant.CURRENT_LOCATION.equals("cn")) {

				this.ico_local_rate_txt.setText(rateStrLand + CommonConstant.MY_CURRENCY);
				this.ico_mobile_rate_txt.setText(rateStrMobile + CommonConstant.MY_CURRENCY);
			} else {

				this.ico_local_rate_txt.setText(rateStrLand + CommonConstant.MY_CURRENCY);
				this.ico_mobile_rate_txt.setText(rateStrMobile + CommonConstant.MY_CURRENCY);
			}

			if (!rateStrLand.equals(rateStrMobile)) {
				this.ico_mobile_rate_txt.setTextColor(Color.RED);
			}

		} else if ("W".equals(CommonConstant.MY_IDIAL_TYPE)) {// W

			this.con_rate_calltype_linear.setBackgroundResource(R.drawable.calltype_wifi);

			mobile_rate = FormatUtil.decimalScale(FormatUtil.getJsString(j, "Rate_wifi_mobile", "").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;

			land_rate = FormatUtil.decimalScale(FormatUtil.getJsString(j, "Rate_wifi_land", "").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;

			rateStrLand = dFormat.format(land_rate);
			rateStrMobile = dFormat.format(mobile_rate);

			this.ico_local_rate_txt.setText(rateStrLand + CommonConstant.MY_CURRENCY);
			this.ico_mobile_rate_txt.setText(rateStrMobile + CommonConstant.MY_CURRENCY);

			if (!rateStrLand.equals(rateStrMobile)) {
				this.ico_mobile_rate_txt.setTextColor(Color.RED);
			}

		} else if ("F".equals(CommonConstant.MY_IDIAL_TYPE)) {// F

			// In F mode, type_2 and type_1 equal to "free" show the free icon in place of the land
			// or mobile text, and that label stays blank.
			this.con_rate_calltype_linear.setBackgroundResource(R.drawable.calltype_phone);

			mobile_rate = FormatUtil.decimalScale(FormatUtil.getJsString(j, "Rate_free_mobile", "").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;

			land_rate = FormatUtil.decimalScale(FormatUtil.getJsString(j, "Rate_free_land", "").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;

			rateStrLand = dFormat.format(land_rate);
			rateStrMobile = dFormat.format(mobile_rate);

			gubun_line = FormatUtil.getJsString(j, "type_2", "pay");
			gubun_mobile = FormatUtil.getJsString(j, "type_1", "pay");

			if ("free".equals(gubun_line)) {
				this.ico_local_rate_img.setVisibility(View.VISIBLE);
				this.ico_local_rate_img.setBackgroundResource(R.drawable.ico_rate_free);
			} else {
				this.ico_local_rate_txt.setText(rateStrLand + CommonConstant.MY_CURRENCY);
			}

			if ("free".equals(gubun_mobile)) {
				this.ico_mobile_rate_img.setVisibility(View.VISIBLE);
				this.ico_mobile_rate_img.setBackgroundResource(R.drawable.ico_rate_free);
			} else {
				this.ico_mobile_rate_txt.setText(rateStrMobile + CommonConstant.MY_CURRENCY);
			}

		} else if ("C".equals( CommonConstant.MY_IDIAL_TYPE) ) {// CALLBACK

				// For example, 0.030 + 0.010 local at an exchange rate of 7 gives 0.28, shown as
				// "0.28" by the two-decimal format.
				this.con_rate_calltype_linear.setBackgroundResource(R.drawable.calltype_cb);
	
				mobile_rate = (FormatUtil.decimalScale(FormatUtil.getJsString(j, "Rate_callback_mobile", "").trim(),3)
						+ FormatUtil.decimalScale(CommonConstant.CALLBACK_LOCAL_RATE.trim(), 3)) * CommonConstant.MY_EXCHARGE_RATE;

				land_rate = (FormatUtil.decimalScale(FormatUtil.getJsString(j, "Rate_callback_land", "").trim(), 3)
						+ FormatUtil.decimalScale(CommonConstant.CALLBACK_LOCAL_RATE.trim(), 3)) * CommonConstant.MY_EXCHARGE_RATE;

 				rateStrLand = dFormat.format(land_rate);
				rateStrMobile = dFormat.format(mobile_rate);

				this.ico_local_rate_txt.setText(rateStrLand + CommonConstant.MY_CURRENCY);
				this.ico_mobile_rate_txt.setText(rateStrMobile + CommonConstant.MY_CURRENCY);

				if (!rateStrLand.equals(rateStrMobile)) {
					this.ico_mobile_rate_txt.setTextColor(Color.RED);
				}

			}

		}

 
	@Override
	public void onBackPressed() {
		// Back is routed through backPressFinish(true) instead of the default finish.
		backPressFinish(true);
	}

	/**
	 * Binds the views, attaches listeners, sizes the number row and the popup, sets the popup
	 * labels and reads the call type. It runs from onCreate and again from every onResume, so each
	 * run rebinds views, replaces the popup and reapplies setCallTypeText. The radio and call-type
	 * views must be bound before setCallTypeText, which runs last.
	 */
	private void init() {

		this.keyPadnumber.add((Button) findViewById(R.id.key_0));
		this.keyPadnumber.add((Button) findViewById(R.id.key_1));
		this.keyPadnumber.add((Button) findViewById(R.id.key_2));
		this.keyPadnumber.add((Button) findViewById(R.id.key_3));
		this.keyPadnumber.add((Button) findViewById(R.id.key_4));
		this.keyPadnumber.add((Button) findViewById(R.id.key_5));
		this.keyPadnumber.add((Button) findViewById(R.id.key_6));
		this.keyPadnumber.add((Button) findViewById(R.id.key_7));
		this.keyPadnumber.add((Button) findViewById(R.id.key_8));
		this.keyPadnumber.add((Button) findViewById(R.id.key_9));

		this.ActivityHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		this.ActivityWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		for (int i = 0; i < this.keyPadnumber.size(); i++) {
			this.keyPadnumber.get(i).setOnClickListener(this);
		}

		this.ico_mobile_rate_img = (ImageView) findViewById(R.id.ico_mobile_rate_img);
		this.ico_local_rate_img = (ImageView) findViewById(R.id.ico_local_rate_img);

		this.del = (LinearLayout) findViewById(R.id.key_del);
		this.del.setOnClickListener(this);

		this.del.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// flags reloads the prefix from JSObjtCountry's NUMBER when it is present, so in
				// effect only the typed digits stay cleared. Nothing happens when callNumber is
				// already empty.
				if (!callNumber.equals("")) {
					callNumber = "";
					countryNumber = "";

					txtCountryNum.setText(countryNumber);
					txtCallNum.setText(callNumber);
					flags(JSObjtCountry);
				}

				return true;
			}
		});

		this.txtAddContact = (TextView) findViewById(R.id.txtAddContact);
		this.txtAddContact.setText(FormatUtil.getLanguage(getApplicationContext(), R.array.contact));
		// Label size grows with screen height: 8 + (height - 800) × 0.01, so 1280 px gives 12.8,
		// cut to 12, and 800 px gives 8.
		this.txtAddContact.setTextSize((int) (8 + (ActivityHeight - 800) * 0.01));

		this.addContact = (LinearLayout) findViewById(R.id.addbtn);

		this.addContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent addPerson = new Intent(Intent.ACTION_INSERT);
				addPerson.setType(ContactsContract.Contacts.CONTENT_TYPE);
				// The new contact gets the prefix and the number, dashes included.
				addPerson.putExtra(ContactsContract.Intents.Insert.PHONE, countryNumber + callNumber);
				startActivity(addPerson);

			}
		});

		this.txtGlobalSms = (TextView) findViewById(R.id.txtGlobalSms);
		this.txtGlobalSms.setText(FormatUtil.getLanguage(getApplicationContext(), R.array.shortCut));
		this.txtGlobalSms.setTextSize((int) (8 + (ActivityHeight - 800) * 0.01));

		this.write_sms = (LinearLayout) findViewById(R.id.write_sms);
		this.write_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// More than five characters are required, and dashes count, so "123-45" with only
				// five digits passes. The SMS screen gets the full number with dashes removed.
				if (callNumber.length() <= 5) {
					showToast(getApplicationContext(), FormatUtil.getLanguage(v.getContext(), R.array.val_keypad), Toast.LENGTH_SHORT);
				} else {

					Intent intent = new Intent(KeyPad.this, SmsDetail.class);
					intent.putExtra("selectedMenu", "KEYPAD");
					intent.putExtra("sendno", (countryNumber + callNumber).replace("-", ""));
					changeActivity(false, intent);
				}
			}
		});

		this.eventbtn = (LinearLayout) findViewById(R.id.eventbtn);

		this.eventbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(KeyPad.this, SetEvent.class);
				intent.putExtra("menuIdx", 2);
				changeActivity(false, intent);
			}
		});

		this.txtFreeCall = (TextView) findViewById(R.id.txtFreeCall);
		this.txtFreeCall.setText(FormatUtil.getLanguage(this, R.array.txt_free_call));

		this.txtKeyDelete = (TextView) findViewById(R.id.txt_Key_Delete);
		this.txtKeyDelete.setText(FormatUtil.getLanguage(this, R.array.txt_key_del));

		this.freecall = (LinearLayout) findViewById(R.id.freecall);
		this.freecall.setOnClickListener(this.freeCallOnClickListener);

		this.txtEvent = (TextView) findViewById(R.id.event);
		this.txtEvent.setText(CommonConstant.EVENT_TITLE);

		this.txtCallNum = (TextView) findViewById(R.id.TextNumber);
		this.txtCountryNum = (TextView) findViewById(R.id.countryNumber);

		this.pref = getSharedPreferences("Pref", MODE_PRIVATE);

		this.txtTimeZone = (TextView) findViewById(R.id.timeZone);
		this.dc = (DigitalClock) findViewById(R.id.digitalClock2);
		this.country_btn = (LinearLayout) findViewById(R.id.country_btn);
		this.text_number_linear = (LinearLayout) findViewById(R.id.text_number_linear);

		this.con_rate_calltype_linear = (LinearLayout) findViewById(R.id.con_rate_calltype_linear);
		this.ico_local_rate = (ImageView) findViewById(R.id.ico_local_rate);
		this.ico_local_rate_txt = (TextView) findViewById(R.id.ico_local_rate_txt);
		this.ico_mobile_rate = (ImageView) findViewById(R.id.ico_mobile_rate);
		this.ico_mobile_rate_txt = (TextView) findViewById(R.id.ico_mobile_rate_txt);

		this.country_flag = (ImageView) findViewById(R.id.country_flag);

		this.clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		this.telView = (LinearLayout) findViewById(R.id.TelView);

		// The number row is fixed at 80% of the screen width so long numbers shrink through
		// setCallNumberSize instead of widening it.
		this.text_number_linear.setLayoutParams(new LinearLayout.LayoutParams((int) (this.ActivityWidth * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT));

		this.trans_call_type_txt = (LinearLayout) findViewById(R.id.trans_call_type_txt);

		this.linear = (LinearLayout) findViewById(R.id.linear);

		this.popupview = View.inflate(this, R.layout.screen_mvoip_mvno_pop, null);

		this.popup = new PopupWindow(popupview, (int) (this.ActivityWidth * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		this.popup.setBackgroundDrawable(new BitmapDrawable());

		if (this.popup.isShowing())
			this.popup.dismiss();

		this.trans_call_type_txt.setOnClickListener(this.popClickListener);

		this.selected_voice = (LinearLayout) this.popupview.findViewById(R.id.selected_mvno);
		this.selected_free = (LinearLayout) this.popupview.findViewById(R.id.selected_phone);

		this.selected_callback = (LinearLayout) this.popupview.findViewById(R.id.selected_callback);

		this.mvno_radio = (ImageView) this.popupview.findViewById(R.id.mvno_radio);
		this.phone_radio = (ImageView) this.popupview.findViewById(R.id.phone_radio);

		this.callback_radio = (ImageView) this.popupview.findViewById(R.id.callback_radio);

		this.txtPopVoice = (TextView) this.popupview.findViewById(R.id.txt_pop_voice);
		
		this.txtPopFree = (TextView) this.popupview.findViewById(R.id.txt_pop_free);
		
		this.txtPopCallback = (TextView) this.popupview.findViewById(R.id.txt_pop_callback);
		
		
		// Popup labels follow the SIM country: kr gets one set and every other SIM country the cn
		// set.
		if(CommonConstant.MY_SIM_COUNTRY.equals("kr")) {
			
			this.txtPopVoice.setText(FormatUtil.getLanguage(this, R.array.txt_kr_pop_voice));
			this.txtPopFree.setText(FormatUtil.getLanguage(this, R.array.txt_kr_pop_free));
			this.txtPopCallback.setText(FormatUtil.getLanguage(this, R.array.txt_kr_pop_callback));
			
		} else {
			
			this.txtPopVoice.setText(FormatUtil.getLanguage(this, R.array.txt_cn_pop_voice));
			this.txtPopFree.setText(FormatUtil.getLanguage(this, R.array.txt_cn_pop_free));
			this.txtPopCallback.setText(FormatUtil.getLanguage(this, R.array.txt_cn_pop_callback));			
		}

		// 서비스별 call 텍스트
		this.setCallTypeText();

	}

	/**
	 * Handles the digit keys and delete, then guesses the country from everything typed and
	 * redraws. A digit is appended only while callNumber, dashes included, is shorter than 15
	 * characters; "010-1234-5678" is 13, so two more digits fit. After a digit the number is
	 * reformatted, and the prefix is saved as prefCountry on every press.
	 */
	@Override
	public void onClick(View v) {

		boolean isDelete = false;

		switch (v.getId()) {

		case R.id.key_1:
			if (this.callNumber.length() < 15) {
				// Adding an int to a String appends its decimal text, so this adds the character
				// "1".
				this.callNumber += 1;
			}
			break;

		case R.id.key_2:
			if (this.callNumber.length() < 15) {
				this.callNumber += 2;
			}
			break;

		case R.id.key_3:
			if (this.callNumber.length() < 15) {
				this.callNumber += 3;
			}
			break;

		case R.id.key_4:
			if (this.callNumber.length() < 15) {
				this.callNumber += 4;
			}
			break;

		case R.id.key_5:
			if (this.callNumber.length() < 15) {
				this.callNumber += 5;
			}
			break;

		case R.id.key_6:
			if (this.callNumber.length() < 15) {
				this.callNumber += 6;
			}
			break;

		case R.id.key_7:
			if (this.callNumber.length() < 15) {
				this.callNumber += 7;
			}
			break;

		case R.id.key_8:
			if (this.callNumber.length() < 15) {
				this.callNumber += 8;
			}
			break;

		case R.id.key_9:
			if (this.callNumber.length() < 15) {
				this.callNumber += 9;
			}
			break;

		case R.id.key_0:
			if (this.callNumber.length() < 15) {
				this.callNumber += 0;
			}
			break;

		case R.id.key_del:

			// Delete skips telNumberParser at the end, so the dashes stay where the last digit
			// press put them.
			isDelete = true;

			int delLength = 1;

			if (!this.callNumber.equals("")) {

				// A trailing dash goes together with the digit before it: "010-" becomes "01".
				if (this.callNumber.charAt(this.callNumber.length() - 1) == '-') {
					delLength = 2;
				}

				this.callNumber = this.callNumber.substring(0, this.callNumber.length() - delLength);

			} else {

				if (!countryNumber.equals("")) {

					// With no digits left, delete moves the prefix minus its last digit into
					// callNumber, so "82" leaves callNumber "8" and an empty prefix. work is
					// blanked so onResume does not restore a carried-over number.
					this.callNumber = this.countryNumber.substring(0, this.countryNumber.length() - delLength);
					this.countryNumber = "";
				}
				this.bnd.putString("work", "");
			}
			break;
		}

		// Recomputes the country from everything typed so far. When the whole typed string equals
		// a country's NUMBER exactly, those digits move into countryNumber and the visible number
		// starts over empty. The first candidate code with a row in the database decides; before
		// it, a code with no row sets the default location country and folds any country digits
		// back into callNumber.
		ArrayList<String> newCountryCodeArr = new ArrayList<String>();

		if (!FormatUtil.isNullorEmpty(this.countryNumber + this.callNumber)) {
			newCountryCodeArr = CountryNumber.getInstance().getCountryCodes(this.countryNumber + this.callNumber);
			if (newCountryCodeArr.size() > 0) {
				this.newCountryCode = newCountryCodeArr.get(0);
			}
		}

		if (!this.countryCode.equals(this.newCountryCode)) {

			for (String code : newCountryCodeArr) {
				this.JSObjtCountry = this.mDb.getCountry(code);

				if (this.JSObjtCountry.length() > 0) {
					String newCountryNumber = FormatUtil.getJsString(this.JSObjtCountry, "NUMBER", "");
					// For example, with a row whose NUMBER is "82", pressing 8 and then 2 leaves
					// countryNumber "82" and an empty callNumber; digits typed after that go to
					// callNumber.
					if ((this.countryNumber + this.callNumber).equals(newCountryNumber)) {

						this.countryNumber = newCountryNumber;
						this.callNumber = "";
					}
					break;
				} else {

					this.JSObjtCountry = CommonUtil.defaultCountrySet(CommonConstant.CURRENT_LOCATION.toLowerCase());
					this.callNumber = this.countryNumber + this.callNumber;
					this.countryNumber = "";
				}
			}
		}

		// The matched country row is used only when a prefix is set, meaning callNumber is shorter
		// than the whole. Otherwise, including an empty keypad, the default country for the
		// current location is shown.
		if ((this.countryNumber + this.callNumber).length() != 0 && this.callNumber.length() < (this.countryNumber + this.callNumber).length()) {

			this.flags(JSObjtCountry);

		} else {

			this.flags(CommonUtil.defaultCountrySet(CommonConstant.CURRENT_LOCATION.toLowerCase()));

		}

		if (!isDelete) {
			this.callNumber = this.telNumberParser(this.callNumber);
		}

		this.txtCallNum.setText(this.callNumber);

		// An empty prefix is saved too, so the next launch falls through to the default country.
		pref = getSharedPreferences("Pref", MODE_PRIVATE);
		Editor editor = this.pref.edit();
		editor.putString("prefCountry", this.countryNumber);
		editor.commit();
	}

	// FREE CALL btn
	private View.OnClickListener freeCallOnClickListener = new View.OnClickListener() {
		// Validates state and starts a call. With no number it redials a recent entry instead. A
		// missing ANI or no network leads to the operator fallback, and otherwise call() asks the
		// server for an access number. tmpCallnum keeps the number as typed, because the checks
		// below need its leading 0.
		public void onClick(View v) {

			String tmpCallnum = callNumber;

			// In W or C mode a press is ignored while MVOIP_INCALL_FLAG is set, which call() sets
			// in C mode until the server replies or onPause clears it.
			if ((CommonConstant.MY_IDIAL_TYPE.equals("W") && CommonConstant.MVOIP_INCALL_FLAG) || (CommonConstant.MY_IDIAL_TYPE.equals("C") && CommonConstant.MVOIP_INCALL_FLAG)) {
				return;
			}

			JSONArray recentList = getDBDate();

			if (FormatUtil.isNullorEmpty(callNumber)) {

				if (FormatUtil.isNullorEmpty(callNumber) && recentList.length() <= 0) {
					showToast(v.getContext(), FormatUtil.getLanguage(v.getContext(), R.array.rcMsg), Toast.LENGTH_SHORT);
					return;
				} else {
					if (recentList.length() > 0) {

						// Redialling restarts this screen with work "selectCall". onCreate then
						// converts a leading 0 and detects the country, and the entry's country
						// prefix is saved as prefCountry first.
						Bundle bnd = new Bundle();
						JSONObject item = FormatUtil.getJsObject(recentList, position);

						bnd.putString("selectNum", FormatUtil.getJsString(item, "number"));
						bnd.putString("name", FormatUtil.getJsString(item, "name"));

						JSONObject jSCountry = mDb.getCountry(FormatUtil.getJsString(item,  "countrycode"));

						bnd.putString("countryJS", jSCountry.toString());

						bnd.putString("work", "selectCall");

						bnd.putString("name", FormatUtil.getJsString(item, "name"));

						String recentCountryNumber = FormatUtil.getJsString(jSCountry, "NUMBER");

						pref = getSharedPreferences("Pref", MODE_PRIVATE);
						Editor editor = pref.edit();
						editor.putString("prefCountry", recentCountryNumber);
						editor.commit();

						changeActivity(KeyPad.class, true, bnd);
						return;
					}
				}
			}

			// Reload the user info when location or ANI is missing
			if (CommonConstant.CURRENT_LOCATION.length() == 0 || CommonConstant.MY_ANI.length() == 0) {

				// The location is reread from the network, and the country code, ANI, language and
				// country name are reloaded from the stored user row.
				JSONObject JSObjtUser = mDb.selectUser();

				telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				CommonConstant.CURRENT_LOCATION = telManager.getNetworkCountryIso();

				CommonConstant.MY_COUNTRY_CODE = FormatUtil.getJsString(JSObjtUser, "position");
				CommonConstant.MY_ANI = FormatUtil.getJsString(JSObjtUser, "phone");
				CommonConstant.LANGUAGE_TYPE_ID = FormatUtil.getJsInteger(JSObjtUser, "langage");
				CommonConstant.MY_COUNTRY_NAME = FormatUtil.getJsString(mDb.getCountry(CommonConstant.MY_COUNTRY_CODE.toLowerCase()), "country_name_kr", "NO");
			}

			// Without a prefix, only a number that starts with 0 may go on; any other number is
			// rejected with error message 7.
			if (countryNumber.length() == 0 && !tmpCallnum.startsWith("0")) {

				showToast(v.getContext(), FormatUtil.getLanguage(v.getContext(), R.array.error_free_call_7), Toast.LENGTH_SHORT);
				return;
			}
	 
			//SIM 국가와 현재 위치가 같거나 WIFI 라면 통화 할 수 있다.
			if (!CommonConstant.MY_SIM_COUNTRY.equals(CommonConstant.CURRENT_LOCATION) && !CommonConstant.MY_IDIAL_TYPE.equals("W")) {

				// Roaming outside the SIM country is blocked unless the mode is W.
				showToast(v.getContext(), FormatUtil.getLanguage(v.getContext(), R.array.error_no_wifi_roaming), Toast.LENGTH_SHORT);
				return;
			}

			if (FormatUtil.isNullorEmpty(callNumber) || FormatUtil.isNullorEmpty(CommonConstant.MY_ANI)) {

				if (FormatUtil.isNullorEmpty(CommonConstant.MY_ANI)) {
					// With no ANI the call goes to the operator fallback, and the thread still
					// saves a recent row from TO_TELNUMBER.
					new Thread(KeyPad.this).start();
					oreturnIsErrorOrExceptionCall();
					numberClear();
					return;
				} else {
					showToast(v.getContext(), FormatUtil.getLanguage(v.getContext(), R.array.val_keypad_empty), Toast.LENGTH_SHORT);
					return;
				}
			}

			params = new Hashtable<String, String>();
			
			// An empty call mode falls back to V before it goes into CALL_MODE.
			if( FormatUtil.isNullorEmpty(CommonConstant.MY_IDIAL_TYPE) ) {
				 
				CommonConstant.MY_IDIAL_TYPE = "V";
			}
			
			// Hashtable rejects null values, so every CommonConstant field put here must be
			// non-null or put throws NullPointerException.
			params.put("PIN", CommonConstant.MY_PIN_NUMBER);
			params.put("ANI", CommonConstant.MY_ANI);

			// Prepend the country number unless the number already starts with it
			if (!tmpCallnum.startsWith(countryNumber)) {
				
				// An empty prefix matches any number through startsWith, so with no prefix the
				// typed number is used as it stands.
				tmpCallnum = countryNumber+callNumber;
			}
			
			// TO_TELNUMBER is the shared destination that run() and the operator fallback read.
			CommonConstant.TO_TELNUMBER = tmpCallnum.replace("-", "");

			// DN_NUMBER is always the kr access number, whatever the current location.
			params.put("DN_NUMBER", CommonConstant.UFO_MANUAL_ACCESS_NUMBER_KR);
			params.put("CALLED_NUM", CommonConstant.TO_TELNUMBER);
			params.put("SIM_COUNTRY", CommonConstant.MY_SIM_COUNTRY);
			params.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			params.put("AGENT", CommonConstant.MY_AGENT);
			params.put("CALL_MODE", CommonConstant.MY_IDIAL_TYPE);
			params.put("MODEL", CommonConstant.MY_DIVICE_MODEL);
			params.put("IMEI", CommonConstant.MY_IMEI_NUMBER);
			params.put("IMSI", CommonConstant.MY_IMSI_NUMBER);

			// The PIN is kept out of the log
			Hashtable<String, String> logParams = new Hashtable<String, String>(params);
			logParams.remove("PIN");
			Log.d("call_click", "[callparams]" + logParams.toString());

			int networkstate = HttpManager.getNetworkState(v.getContext());

			// A negative network state is treated as no network. The attempt is still recorded and
			// the operator number is dialled directly.
			if (networkstate < 0) {
				showToast(KeyPad.this, FormatUtil.getLanguage(KeyPad.this, R.array.unavailableNetwork), Toast.LENGTH_LONG);
				if (!CommonConstant.MY_IDIAL_TYPE.equals("C")) {
					showToast(KeyPad.this, FormatUtil.getLanguage(KeyPad.this, R.array.call_loading), 10000);
				}
				new Thread(KeyPad.this).start();
				oreturnIsErrorOrExceptionCall();
				numberClear();
			} else {
				call();
			}
		}
	};

	/**
	 * Asks the server for an access number for the current destination and dials it. It recomputes
	 * TO_TELNUMBER from prefix and number, needs Wi-Fi in W mode and USABLE_MVOIP_FLAG set, and
	 * records the attempt on a thread before the request. It sends the params table built by
	 * freeCallOnClickListener, which must run first. In C mode it opens the callback wait dialog.
	 */
	public void call() {
		if (this.objLocal == null) {
			this.objLocal = this.mDb.getLocal((this.countryNumber + this.callNumber).replace("-", ""));
		}

		// This overwrites the value set by the click listener and always joins prefix and number.
		CommonConstant.TO_TELNUMBER = (this.countryNumber + this.callNumber).replace("-", "");

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiConn = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (CommonConstant.MY_IDIAL_TYPE.equals("W")) {
			if (cm != null && wifiConn != null && !wifiConn.isConnected()) {
				showToast(getApplicationContext(), FormatUtil.getLanguage(getApplicationContext(), R.array.txt_wifi_use_menu), Toast.LENGTH_LONG);
				return;
			}
		}

		// 사용할 수 있는 번호가 없으면 다음 과정으로 넘어 갈 수 없습니다.
		if (!CommonConstant.USABLE_MVOIP_FLAG) {
			// Without a usable VoIP setting the call stops here, before any recent row is written.
			showToast(getApplicationContext(), "VOIP 설정 에러!", Toast.LENGTH_LONG);
			return;
		}

		// Runs run(), so the attempt is in the recent list whatever the server answers.
		new Thread(this).start();

		if (CommonConstant.MY_IDIAL_TYPE.equals("C")) {

			// The flag is set before the request in callback mode, so further presses are ignored
			// until a reply, an error or onPause clears it.
			if (!CommonConstant.MVOIP_INCALL_FLAG) {
				CommonConstant.MVOIP_INCALL_FLAG = true;
			
				settingWaitCallbackDialog(true);

			}
		}

		HttpAsyncTask task = new HttpAsyncTask(this, new IHttpCallBack() {

			@Override
			public void doInBackground(Integer... params) {

			}

			@Override
			public void httpPostExecute(NetBean result) {

				try {
					int returnCode = FormatUtil.getJsInteger(result.JsonObject, "returnCode");
					if (result != null && result.JsonObject != null) {
						JSONObject item = result.JsonObject;
						String O_RETURN = FormatUtil.getJsString(item, "O_RETURN", "");
						String O_ACCESS_NUM = FormatUtil.getJsString(item, "O_ACCESS_NUM", "");
						String message = "";

						// O_RETURN "0" with an access number dials that number with ACTION_CALL,
						// which needs the CALL_PHONE permission, and then clears the keypad.
						if (O_RETURN.equals("0") && !FormatUtil.isNullorEmpty(O_ACCESS_NUM)) {

							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.getString("O_ACCESS_NUM")));
							CommonConstant.MY_CUR_ACCESS_NUM = item.getString("O_ACCESS_NUM");

							Log.d("freecall", intent.toString());

							startActivityForResult(intent, G_REQ_CODE_CALL);
							numberClear();

						} else if (O_RETURN.equals("0") && FormatUtil.isNullorEmpty(O_ACCESS_NUM)) {
							// "0" without a number keeps the flag set in callback mode and shows
							// nothing. In other modes it shows an error and dials the operator
							// number.
							if (CommonConstant.MY_IDIAL_TYPE.equals("C")) {
								CommonConstant.MVOIP_INCALL_FLAG = true;
							} else {

								showToast(getBaseContext(), FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_non_number), Toast.LENGTH_SHORT);
								oreturnIsErrorOrExceptionCall();
								CommonConstant.MVOIP_INCALL_FLAG = false;

							}

							// The finally block below still runs after this return.
							return;
						} else {
							// The balance screen opens only for codes 1 and 2.
							Intent intent = new Intent(KeyPad.this, SetChargeBalance.class);
							if (_progressDialog != null) {
								_progressDialog.hide();
								_progressDialog.dismiss();
							}

							// An empty or non-numeric O_RETURN makes parseInt throw. The catch
							// below then shows the network message and dials the operator number.
							switch (Integer.parseInt(O_RETURN)) {

							case 1:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_1) + " ( " + O_RETURN + " ) ";
								showToast(getBaseContext(), message, Toast.LENGTH_SHORT);
								changeActivity(false, intent);
								break;
							case 2:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_2) + " ( " + O_RETURN + " ) ";
								showToast(getBaseContext(), message, Toast.LENGTH_SHORT);
								changeActivity(false, intent);
								break;
							case 3:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_3) + " ( " + O_RETURN + " ) ";
								break;
							case 4:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_4) + " ( " + O_RETURN + " ) ";
								break;
							case 5:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_5) + " ( " + O_RETURN + " ) ";
								break;
							case 6:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_6) + " ( " + O_RETURN + " ) ";
								break;
							case 7:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_7) + " ( " + O_RETURN + " ) ";
								break;
							case 8:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_8) + " ( " + O_RETURN + " ) ";
								break;
							case 9:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_9) + " ( " + O_RETURN + " ) ";
								// Code 9 closes this screen after building its message.
								finish();
								break;
							case 10:
								// Code 10 sets no message and dials the operator number instead.
								oreturnIsErrorOrExceptionCall();
								break;
							case 11:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_11) + " ( " + O_RETURN + " ) ";
								break;
							case 27:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_etc) + " ( " + O_RETURN + " ) ";
								break;
							case 37:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_etc) + " ( " + O_RETURN + " ) ";
								break;
							case 47:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_etc) + " ( " + O_RETURN + " ) ";
								break;
							case 50:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_50) + " ( " + O_RETURN + " ) ";
								break;
							case 51:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_51) + " ( " + O_RETURN + " ) ";
								break;
							case 77:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_etc) + " ( " + O_RETURN + " ) ";
								break;
							case 80:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_80) + " ( " + O_RETURN + " ) ";
								break;
							case 999:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_etc) + " ( " + O_RETURN + " ) ";
								break;
							default:
								message = FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_etc) + " ( " + O_RETURN + " ) ";
								break;
							}

							showToast(getBaseContext(), message, Toast.LENGTH_SHORT);

							CommonConstant.MVOIP_INCALL_FLAG = false;

						}
					} else {
						showToast(getBaseContext(), FormatUtil.getLanguage(KeyPad.this, R.array.error_free_call_etc) + "," + returnCode, Toast.LENGTH_SHORT);
						oreturnIsErrorOrExceptionCall();
						CommonConstant.MVOIP_INCALL_FLAG = false;

					}

				} catch (Exception e) {

					// Any failure while reading the reply or starting the call ends in the
					// operator fallback.
					showToast(KeyPad.this, FormatUtil.getLanguage(KeyPad.this, R.array.unavailableNetwork), Toast.LENGTH_LONG);
					if (!CommonConstant.MY_IDIAL_TYPE.equals("C")) {
						showToast(KeyPad.this, FormatUtil.getLanguage(KeyPad.this, R.array.call_loading), 10000);
					}
					oreturnIsErrorOrExceptionCall();

				} finally {
					// Runs after every reply. It reformats callNumber, removing a leading prefix
					// first, so a number cleared by numberClear stays empty.
					settingProgressDialog(false);

					if (callNumber.startsWith(countryNumber)) {

						callNumber = telNumberParser(callNumber.substring(countryNumber.length()));

					} else {
						callNumber = telNumberParser(callNumber);
					}

					txtCallNum.setText(callNumber);
				}

			}

			@Override
			public void httpProgressUpdate(int progress) {

			}
		});

		// TestTask carries the params table to the server, and the reply arrives in
		// httpPostExecute above.
		task.execute(new AbHttpExecuteTask[] { new TestTask(this, params) });

	}

	/**
	 * Reads the saved call mode, which takes priority over the in-memory one, and styles the
	 * call-type button. Any other or empty mode becomes F when the location is kr and W otherwise.
	 * The chooser has no W row, so in W mode none of the radios is marked.
	 */
	protected void setCallTypeText() {

		String tmpType = this.pref.getString("MY_IDIAL_TYPE", "");

		if (!tmpType.equals("")) {
			CommonConstant.MY_IDIAL_TYPE = tmpType;
		}

		if ("W".equals(CommonConstant.MY_IDIAL_TYPE)) {
			this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_wifi);
		} else if ("F".equals(CommonConstant.MY_IDIAL_TYPE)) {
			this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_phone);
		} else if ("V".equals(CommonConstant.MY_IDIAL_TYPE)) {
			this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_voice);
		} else if ("C".equals(CommonConstant.MY_IDIAL_TYPE)) {
			this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_cb);
		} else if (FormatUtil.isNullorEmpty(CommonConstant.MY_IDIAL_TYPE)) {
			if ("kr".equals(CommonConstant.CURRENT_LOCATION.toLowerCase())) {
				CommonConstant.MY_IDIAL_TYPE = "F";
				this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_phone);
			} else {
				CommonConstant.MY_IDIAL_TYPE = "W";
				this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_wifi);
			}
		} else {
			if ("kr".equals(CommonConstant.CURRENT_LOCATION.toLowerCase())) {
				CommonConstant.MY_IDIAL_TYPE = "F";
				this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_phone);
			} else {
				CommonConstant.MY_IDIAL_TYPE = "W";
				this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_wifi);
			}
		}

		if (CommonConstant.MY_IDIAL_TYPE.equals("W")) {
			this.mvno_radio.setImageResource(R.drawable.rbutton_2);
			this.phone_radio.setImageResource(R.drawable.rbutton_2);
			this.callback_radio.setImageResource(R.drawable.rbutton_2);

		} else if (CommonConstant.MY_IDIAL_TYPE.equals("F")) {
			this.mvno_radio.setImageResource(R.drawable.rbutton_2);
			this.phone_radio.setImageResource(R.drawable.rbutton_2_over);
			this.callback_radio.setImageResource(R.drawable.rbutton_2);

		} else if (CommonConstant.MY_IDIAL_TYPE.equals("V")) {
			this.mvno_radio.setImageResource(R.drawable.rbutton_2_over);
			this.phone_radio.setImageResource(R.drawable.rbutton_2);
			this.callback_radio.setImageResource(R.drawable.rbutton_2);

		} else if (CommonConstant.MY_IDIAL_TYPE.equals("C")) {

			this.mvno_radio.setImageResource(R.drawable.rbutton_2);
			this.phone_radio.setImageResource(R.drawable.rbutton_2);
			this.callback_radio.setImageResource(R.drawable.rbutton_2_over);

		}
	}

	View.OnClickListener popClickListener = new View.OnClickListener() {
		// Shows the chooser in the middle of the screen, then sets which rows are visible and
		// routes their taps to selectClickListener.
		public void onClick(View v) {

			popup.showAtLocation(linear, Gravity.CENTER, 0, 0);
			enableCallType(CommonConstant.CURRENT_LOCATION);

			selected_voice.setOnClickListener(selectClickListener);
			selected_free.setOnClickListener(selectClickListener);
			selected_callback.setOnClickListener(selectClickListener);

		}
	};

	/**
	 * The F row appears only when the location is kr. The callback and voice rows follow
	 * ENABLE_MODE_CALLBACK and ENABLE_MODE_VOICE, and the voice flag overrides the visibility set
	 * in the first block.
	 */
	protected void enableCallType(String location) {

		if ("kr".equals(location) ) {
			this.selected_free.setVisibility(View.VISIBLE);
			this.selected_voice.setVisibility(View.VISIBLE);

		} else {
			this.selected_free.setVisibility(View.GONE);
			this.selected_voice.setVisibility(View.VISIBLE);
		}

		if (CommonConstant.ENABLE_MODE_CALLBACK) {
			this.selected_callback.setVisibility(View.VISIBLE);
		} else {
			this.selected_callback.setVisibility(View.GONE);
		}

		if (CommonConstant.ENABLE_MODE_VOICE) {
			this.selected_voice.setVisibility(View.VISIBLE);
		} else {
			this.selected_voice.setVisibility(View.GONE);
		}

	}

	View.OnClickListener selectClickListener = new View.OnClickListener() {
		// Saves the chosen mode and restarts this screen without animation. The country JSON and
		// number are carried over under work "selectCountry", so onCreate and onResume restore
		// them. voipTest is added only when the mode is still W, which happens when a tap matches
		// none of the three row ids.
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.selected_mvno:
				CommonConstant.MY_IDIAL_TYPE = "V";
				break;

			case R.id.selected_phone:
				CommonConstant.MY_IDIAL_TYPE = "F";
				break;

			case R.id.selected_callback:
				CommonConstant.MY_IDIAL_TYPE = "C";
				break;

			default:

				break;

			}

			pref = getSharedPreferences("Pref", MODE_PRIVATE);

			Editor editor = pref.edit();
			editor.putString("MY_IDIAL_TYPE", CommonConstant.MY_IDIAL_TYPE);
			editor.commit();

			popup.dismiss();
			Intent i = new Intent(KeyPad.this, KeyPad.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("countryJS", JSObjtCountry.toString());
			i.putExtra("callNumber", callNumber);
			i.putExtra("work", "selectCountry");

			if (CommonConstant.MY_IDIAL_TYPE.equals("W")) {
				i.putExtra("voipTest", "true");
			}

			changeActivity(false, i);
			// The current instance finishes so only the restarted keypad stays, and
			// overridePendingTransition(0, 0) suppresses the exit animation.
			finish();
			overridePendingTransition(0, 0);
		}
	};

	public JSONArray getDBDate() {
		return this.mDb.getRecentListCallAll();
	}

	/**
	 * Empties all three numbers and blanks work, so onResume restores nothing, then redraws with
	 * the default country for the current location.
	 */
	public void numberClear() {
		this.callNumber = "";
		this.countryNumber = "";
		this.selectCallNumber = "";
		this.bnd.putString("work", "");
		this.JSObjtCountry = CommonUtil.defaultCountrySet(CommonConstant.CURRENT_LOCATION.toLowerCase());
		this.flags(JSObjtCountry);
	}

	/**
	 * Fallback that dials the operator's access number directly, chosen by location: kr, cn and us
	 * each have their own, and any other location uses the kr one. Without a PIN, only the access
	 * number is dialed. With one, the destination and an encoded "#" are appended after one or
	 * more encoded commas, which the dialer treats as pauses. Callback mode dials nothing here.
	 * The caller saves the recent-call record (call() does so before its request).
	 */
	protected void oreturnIsErrorOrExceptionCall() {
		// One encoded comma, a single pause, separates the access number from the destination.
		String szInterval = "%2c";

		if (!CommonConstant.MY_IDIAL_TYPE.equals("C")) {

			if (FormatUtil.isNullorEmpty(CommonConstant.MY_PIN_NUMBER)) {
				if ("kr".equals(CommonConstant.CURRENT_LOCATION.toLowerCase())) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CommonConstant.UFO_MANUAL_ACCESS_NUMBER_KR));
					CommonConstant.MY_CUR_ACCESS_NUM = CommonConstant.UFO_MANUAL_ACCESS_NUMBER_KR;
					startActivityForResult(intent, G_REQ_CODE_CALL);
					numberClear();
				} else if ("cn".equals(CommonConstant.CURRENT_LOCATION.toLowerCase())) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CommonConstant.UFO_MANUAL_ACCESS_NUMBER_CN));
					CommonConstant.MY_CUR_ACCESS_NUM = CommonConstant.UFO_MANUAL_ACCESS_NUMBER_CN;
					startActivityForResult(intent, G_REQ_CODE_CALL);
					numberClear();
				} else if ("us".equals(CommonConstant.CURRENT_LOCATION.toLowerCase())) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CommonConstant.UFO_MANUAL_ACCESS_NUMBER_US));
					CommonConstant.MY_CUR_ACCESS_NUM = CommonConstant.UFO_MANUAL_ACCESS_NUMBER_US;
					startActivityForResult(intent, G_REQ_CODE_CALL);
					numberClear();
				} else {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CommonConstant.UFO_MANUAL_ACCESS_NUMBER_KR));
					CommonConstant.MY_CUR_ACCESS_NUM = CommonConstant.UFO_MANUAL_ACCESS_NUMBER_KR;
					startActivityForResult(intent, G_REQ_CODE_CALL);
					numberClear();
				}

				CommonConstant.MVOIP_INCALL_FLAG = false;

			} else {

				// CDMA phones get four pauses instead of one.
				if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
					szInterval = "%2c%2c%2c%2c";
				}

				if ("kr".equals(CommonConstant.CURRENT_LOCATION.toLowerCase())) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + CommonConstant.UFO_MANUAL_ACCESS_NUMBER_KR + szInterval + CommonConstant.TO_TELNUMBER + "%23"));
					CommonConstant.MY_CUR_ACCESS_NUM = CommonConstant.UFO_MANUAL_ACCESS_NUMBER_KR;
					startActivityForResult(intent, G_REQ_CODE_CALL);
					numberClear();
				} else if ("cn".equals(CommonConstant.CURRENT_LOCATION.toLowerCase())) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + CommonConstant.UFO_MANUAL_ACCESS_NUMBER_CN + szInterval + CommonConstant.TO_TELNUMBER + "%23"));
					CommonConstant.MY_CUR_ACCESS_NUM = CommonConstant.UFO_MANUAL_ACCESS_NUMBER_CN;
					startActivityForResult(intent, G_REQ_CODE_CALL);
					numberClear();
				} else if ("us".equals(CommonConstant.CURRENT_LOCATION.toLowerCase())) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + CommonConstant.UFO_MANUAL_ACCESS_NUMBER_US + szInterval + CommonConstant.TO_TELNUMBER + "%23"));
					CommonConstant.MY_CUR_ACCESS_NUM = CommonConstant.UFO_MANUAL_ACCESS_NUMBER_US;
					startActivityForResult(intent, G_REQ_CODE_CALL);
					numberClear();
				} else {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + CommonConstant.UFO_MANUAL_ACCESS_NUMBER_KR + szInterval + CommonConstant.TO_TELNUMBER + "%23"));
					CommonConstant.MY_CUR_ACCESS_NUM = CommonConstant.UFO_MANUAL_ACCESS_NUMBER_KR;
					startActivityForResult(intent, G_REQ_CODE_CALL);
					numberClear();
				}
				CommonConstant.MVOIP_INCALL_FLAG = false;

			}
		}

	}

	/**
	 * Removes dashes and reinserts them by digit count. 3 digits: "010" → "010-". 4 to 7: split
	 * after 3. 8: "12345678" → "1234-5678". 9: "021234567" → "021-23-4567". 10 starting with 0:
	 * "0212345678" → "021-234-5678". Other 10-digit numbers: "1012345678" → "10-1234-5678". 11:
	 * "01012345678" → "010-1234-5678". Under 3: unchanged. Over 11: 3-4-rest, so "821012345678" →
	 * "821-0123-45678". The input must not be null.
	 */
	private String telNumberParser(String number) {

		String retNumber = number.replaceAll("-", "");

		switch (retNumber.length()) {

		case 3:
			retNumber = retNumber + "-";
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			retNumber = retNumber.replaceAll("-", "");
			retNumber = retNumber.substring(0, 3) + "-" + retNumber.substring(3, retNumber.length());
			break;
		case 8:
			retNumber = retNumber.replaceAll("-", "");
			retNumber = retNumber.substring(0, 4) + "-" + retNumber.substring(4, retNumber.length());
			break;
		case 9:
			retNumber = retNumber.replaceAll("-", "");
			retNumber = retNumber.substring(0, 3) + "-" + retNumber.substring(3, 5) + "-" + retNumber.substring(5, retNumber.length());
			break;
		case 10:
			retNumber = retNumber.replaceAll("-", "");
			if (retNumber.startsWith("0")) {
				retNumber = retNumber.substring(0, 3) + "-" + retNumber.substring(3, 6) + "-" + retNumber.substring(6, retNumber.length());
			} else {
				retNumber = retNumber.substring(0, 2) + "-" + retNumber.substring(2, 6) + "-" + retNumber.substring(6, retNumber.length());
			}
			break;
		case 11:
			retNumber = retNumber.replaceAll("-", "");
			retNumber = retNumber.substring(0, 3) + "-" + retNumber.substring(3, 7) + "-" + retNumber.substring(7, retNumber.length());
			break;
		case 0:
		case 1:
		case 2:
			
			break;

		default:
			retNumber = retNumber.replace("-", "");
			retNumber = retNumber.substring(0, 3) + "-" + retNumber.subSequence(3, 7) + "-" + retNumber.subSequence(7, retNumber.length());
			break;
		}
		return retNumber;
	}

	/**
	 * Formats a string resource with txt and posts the toast through mHandler, so it can be called
	 * from a thread other than the main one.
	 */
	private void showToast(final int id, final String txt) {
		final String msg = String.format(getString(id), txt);
		mHandler.post(new Runnable() {
			public void run() {
				showToast(KeyPad.this, msg, Toast.LENGTH_LONG);
			}
		});
	}

	private void exitIncallActivity() {

		// Volume keys go back to the platform's default stream choice.
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
	}

	/**
	 * Runs when another screen, such as the dialer, comes to the front. The wait dialog is
	 * dismissed, and in callback mode the in-call flag is cleared, so the call button works again
	 * afterwards.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (_progressDialog != null) {
			if (CommonConstant.MVOIP_INCALL_FLAG) {
				if ("C".equals(CommonConstant.MY_IDIAL_TYPE)) {
					CommonConstant.MVOIP_INCALL_FLAG = false;
				}
			}
			_progressDialog.dismiss();
		}
	}

	/**
	 * Rebuilds the screen on every return. It clears contact fields, reruns init, restores a
	 * carried-over country and number, and resets the in-call flag. It styles the button and may
	 * open the chooser or the Wi-Fi test prompt, then recreates missing services and reloads user
	 * and device data. Device fields are filled only where empty, while ANI, agent and PIN are
	 * always taken from the user row.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		this.contactName = "";
		this.rowContactId = "";
		this.contactId = "";

		this.init();

		if ("selectCountry".equals(this.bnd.getString("work"))) {
			this.JSObjtCountry = FormatUtil.getJsObject(this.bnd.getString("countryJS"));
			this.callNumber = this.bnd.getString("callNumber");
			this.contactName = "";
			this.flags(this.JSObjtCountry);
		}

		pref = getSharedPreferences("Pref", MODE_PRIVATE);

		CommonConstant.MVOIP_INCALL_FLAG = false;

		if ("W".equals(CommonConstant.MY_IDIAL_TYPE)) {
			this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_wifi);

			String voipTestFlag = this.pref.getString("voipTestFlag", "");

			// No saved mode means the user has not yet picked one in the chooser, so it is
			// offered. The popup is shown through post, which runs after the view is attached;
			// showAtLocation needs the window that attaching provides.
			if (this.pref.getString("MY_IDIAL_TYPE", "").equals("")) {
				linear = (LinearLayout) findViewById(R.id.linear);
				linear.post(new Runnable() {
					@Override
					public void run() {
						popup.showAtLocation(linear, Gravity.CENTER, 0, 0);
						enableCallType(CommonConstant.CURRENT_LOCATION);

						selected_voice.setOnClickListener(selectClickListener);
						selected_free.setOnClickListener(selectClickListener);
						selected_callback.setOnClickListener(selectClickListener);
					}
				});
			} else {
				// The test prompt appears only when voipTest is "true" in the extras and
				// voipTestFlag has not been saved as "1".
				if (!voipTestFlag.equals("1")) {
					if ("true".equals(this.bnd.getString("voipTest"))) {
						this.viewVoipTest();
					}
				}
			}
		} else if ("F".equals(CommonConstant.MY_IDIAL_TYPE)) {
			this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_phone);

		} else if ("V".equals(CommonConstant.MY_IDIAL_TYPE)) {
			if (this.pref.getString("MY_IDIAL_TYPE", "").equals("")) {
				linear = (LinearLayout) findViewById(R.id.linear);
				linear.post(new Runnable() {
					@Override
					public void run() {
						popup.showAtLocation(linear, Gravity.CENTER, 0, 0);
						enableCallType(CommonConstant.CURRENT_LOCATION);

						selected_voice.setOnClickListener(selectClickListener);
						selected_free.setOnClickListener(selectClickListener);
						selected_callback.setOnClickListener(selectClickListener);
					}
				});
			}

			this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_voice);

		} else if ("C".equals(CommonConstant.MY_IDIAL_TYPE)) {
			this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_cb);
		} else if (FormatUtil.isNullorEmpty(CommonConstant.MY_IDIAL_TYPE)) {

			// An empty or unknown mode becomes W here, unlike setCallTypeText, which uses F for
			// kr.
			CommonConstant.MY_IDIAL_TYPE = "W";
			this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_wifi);
		} else {
			CommonConstant.MY_IDIAL_TYPE = "W";
			this.trans_call_type_txt.setBackgroundResource(R.drawable.calltype_wifi);
		}

		if (this.mLocalDb == null) {
			this.mLocalDb = new DBAdapter(this);
		}

		if (this.clipboard == null) {
			this.clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		}

		if (this.telManager == null) {
			this.telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}

		// An empty user or device row is read again through a new DBAdapter, since the globals
		// below depend on them.
		if (this.userObj == null || this.userObj.length() == 0) {
			this.mDb = new DBAdapter(this);
			this.userObj = this.mDb.selectUser();
		}

		if (this.deviceObj == null || this.deviceObj.length() == 0) {
			this.mDb = new DBAdapter(this);
			this.deviceObj = this.mDb.selectDevice();
		}
		/******************************************/
		// DEVICE Information
		/******************************************/
		if (FormatUtil.isNullorEmpty(CommonConstant.MY_DIVICE_MODEL)) {
			CommonConstant.MY_DIVICE_MODEL = FormatUtil.getJsString(deviceObj, "model", "");
		}

		if (FormatUtil.isNullorEmpty(CommonConstant.MY_IMEI_NUMBER)) {
			CommonConstant.MY_IMEI_NUMBER = FormatUtil.getJsString(deviceObj, "imei", "");
		}

		if (FormatUtil.isNullorEmpty(CommonConstant.MY_IMSI_NUMBER)) {
			CommonConstant.MY_IMSI_NUMBER = FormatUtil.getJsString(deviceObj, "imsi", "");
		}

		if (FormatUtil.isNullorEmpty(CommonConstant.MY_SIM_OPERATOR)) {
			CommonConstant.MY_SIM_OPERATOR = FormatUtil.getJsString(deviceObj, "msp", "");
		}

		if (FormatUtil.isNullorEmpty(CommonConstant.MY_SIM_COUNTRY)) {
			CommonConstant.MY_SIM_COUNTRY = FormatUtil.getJsString(deviceObj, "msp_country", "");
		}

		if (FormatUtil.isNullorEmpty(CommonConstant.CURRENT_LOCATION)) {
			CommonConstant.CURRENT_LOCATION = telManager.getNetworkCountryIso();
		}

		/******************************************/
		CommonConstant.MY_ANI = FormatUtil.getJsString(userObj, "phone", "");
		CommonConstant.MY_AGENT = FormatUtil.getJsString(userObj, "agentcode", "");
		CommonConstant.MY_PIN_NUMBER = FormatUtil.getJsString(userObj, "pin", "");

	}
	
	/**
	 * Runs on its own thread, started by call() and the fallback paths, and saves a recent-call
	 * row for TO_TELNUMBER. The contact name and row id come from the first contact whose number
	 * matches. The country code is "0" for numbers shorter than 9 digits (e.g. "1234567");
	 * otherwise it is the area row's code_us, falling back to MY_COUNTRY_CODE. Any exception is
	 * printed and nothing is saved.
	 */
	@Override
	public void run() {

		// 발신시 최근통화 저장
		this.contactName = "";
		this.rowContactId = "";
		this.contactId = "";

		// Dashes are removed from the shared value itself, so later readers see the plain digits.
		CommonConstant.TO_TELNUMBER = CommonConstant.TO_TELNUMBER.replace("-", "");

		try {
			JSONArray recentCallInputArray = new JSONArray();

			if (!FormatUtil.isNullorEmpty(CommonConstant.TO_TELNUMBER)) {

				recentCallInputArray = ContactUtil.getJsContactListFromNumber(this.context, CommonConstant.TO_TELNUMBER);
			}

			if (recentCallInputArray != null && recentCallInputArray.length() > 0) {
				JSONObject subObject = recentCallInputArray.getJSONObject(0);

				this.contactName = FormatUtil.getJsString(subObject, "name", "");
				this.rowContactId = FormatUtil.getJsString(subObject, "contact_id", "");
			}

			String smsCountryCode = "";

			if (CommonConstant.TO_TELNUMBER.length() < 9) {
				smsCountryCode = "0";
			} else {
				smsCountryCode = FormatUtil.getJsString(this.mDb.getLocal(CommonConstant.TO_TELNUMBER), "code_us", CommonConstant.MY_COUNTRY_CODE);
			}

			this.mDb.insertRecent(this.contactName, smsCountryCode, this.contactId, this.rowContactId, CommonConstant.TO_TELNUMBER, "call");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Long-press menu with copy as item 0 and paste as item 1, labelled in Korean, Chinese or
	 * English for language ids 0, 1 and others.
	 */
	protected void popClickFunc() {

		String[] ss = new String[(getResources().getStringArray(R.array.clipboard_item_kr)).length];
		String[] clipboardLanguage;

		if (CommonConstant.LANGUAGE_TYPE_ID == 0) {
			clipboardLanguage = getResources().getStringArray(R.array.clipboard_item_kr);
		} else if (CommonConstant.LANGUAGE_TYPE_ID == 1) {
			clipboardLanguage = getResources().getStringArray(R.array.clipboard_item_cn);
		} else {
			clipboardLanguage = getResources().getStringArray(R.array.clipboard_item_eng);
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					// The copy includes the space that flags puts after the prefix, and the
					// dashes, e.g. "82 10-1234-5678".
					String copyNumber = txtCountryNum.getText().toString() + txtCallNum.getText().toString();
					copyToClipboard(copyNumber);
					break;
				case 1:
					String clipTxt = "";
					if (clipboard.hasText()) {
						// Dashes, stars, plus signs, commas, slashes and spaces are removed; what
						// remains must be digits only and not empty. Otherwise the keypad is
						// cleared and a toast explains that only numbers can be pasted.
						clipTxt = copyFromClipboard().toString();

						String[] replaceArray = {"-", "*", "+", ",", "/", " "};

						for (int i = 0; i < replaceArray.length; i++) {
							clipTxt = clipTxt.replace(replaceArray[i], "");
						}

						if (clipTxt.matches("^[0-9]*$") && !clipTxt.equals("")) {

							if (!FormatUtil.isNullorEmpty(countryNumber + callNumber)) {
								// Pasted digits join the current prefix and number, so the country
								// is detected from the whole string.
								callNumber = countryNumber + callNumber + clipTxt;
							} else {
								callNumber = clipTxt;
							}

							ArrayList<String> clipboardArr = CountryNumber.getInstance().getCountryCodes(callNumber);

							// With no candidate, "0" is looked up. An empty row skips the prefix
							// strip and leaves the default-country display drawn just before.
							countryCode = clipboardArr.isEmpty() ? "0" : clipboardArr.get(0);
							JSObjtCountry = mDb.getCountry(countryCode);
							String clipboardCountryNumber = "";
							flags(CommonUtil.defaultCountrySet(CommonConstant.CURRENT_LOCATION.toLowerCase()));

							if (JSObjtCountry.length() > 0) {

								clipboardCountryNumber = FormatUtil.getJsString(JSObjtCountry, "NUMBER");
								// Strips the matched country's NUMBER from the front, before flags looks up
								// the area. For example, "+1 555-123-4567" becomes "15551234567". If the
								// matched NUMBER is "1", this leaves "5551234567", shown as "55-5123-4567".
								callNumber = callNumber.substring(clipboardCountryNumber.length(), callNumber.length());
								flags(JSObjtCountry);
							}

							// The number is formatted only after the prefix is removed, so its
							// dashes follow the local digit count.
							callNumber = telNumberParser(callNumber);
							txtCallNum.setText(callNumber);
							contactName = "";
						} else {
							showToast(KeyPad.this, FormatUtil.getLanguage(getApplicationContext(), R.array.keypad_past_only_callnumber), Toast.LENGTH_LONG);
							callNumber = "";
							countryNumber = "";
						}

					} else {
						// An empty clipboard appends an empty string and changes nothing.
						callNumber += clipTxt;
					}

					break;
				default:
					break;
				}
			}
		};

		new AlertDialog.Builder(this).setItems(clipboardLanguage, listener).show();
	}

	protected void copyToClipboard(String string) {
		this.clipboard.setText(string);
	}

	protected CharSequence copyFromClipboard() {
		return this.clipboard.getText();
	}

	/**
	 * true creates and shows a new translucent wait dialog, unless one is already showing; false
	 * hides and dismisses the current one. requestFeature must come before setContentView, or
	 * Android throws.
	 */
	protected void settingWaitCallbackDialog(boolean isView) {

		if (isView) {
			if (_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

				_progressDialog.setCancelable(true);
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar_callback);

				TextView txtProgress = (TextView) _progressDialog.findViewById(R.id.txtProgress);
				if (txtProgress != null) {
					txtProgress.setText(FormatUtil.getLanguage(this, R.array.txtProgressCallback));
				}

				_progressDialog.show();
			}

		} else if (!isView) {
			if (_progressDialog != null) {
				_progressDialog.hide();
				_progressDialog.dismiss();
			}
		}

	}

 
	/**
	 * Runs on the timer's thread, so it touches no views. It calls getEvent on each tick until
	 * EVENT_TITLE fills, then cancels EventTimer and sends message 300 so mHandler sets the label
	 * on the main thread.
	 */
	class myEventTask extends java.util.TimerTask {

		public void run() {
 	
			if(CommonConstant.EVENT_TITLE != null && CommonConstant.EVENT_TITLE.length() > 0) {

				// Cancelling from inside the task lets this run finish and stops later ones.
				EventTimer.cancel();

				Message msg = new Message();

				msg.what = 300;
 				msg.arg1 = 1;
				mHandler.sendMessage(msg);
				
			} else {

				getEvent();
			}			
			
 		}
	}	
	
	// 타이머
	private Timer PopupTimer = new Timer();
	
	/**
	 * Runs on the timer's thread. It sends message 200 once CUR_NOTICE_INFO has text, and does
	 * nothing on other ticks.
	 */
	class myPopupTask extends java.util.TimerTask {

		public void run() {

			// 메세지가 있는 경우에만 팝업창을 활성화한다.
			if (CommonConstant.CUR_NOTICE_INFO != null && CommonConstant.CUR_NOTICE_INFO.length() > 0) {

				// PopupTimer is declared below its use in onCreate. Field initializers run when
				// the activity is constructed, before onCreate, so it exists by then.
				PopupTimer.cancel();

				Message msg = new Message();

				msg.what = 200;
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
 			}
		}
	}

	// 이벤트 타이머
	private Timer EventTimer = new Timer();
 
	
	// 핸들러 처리
	Handler mHandler = new Handler() {
		// Created on the main thread when the activity is constructed, so a Handler without
		// arguments delivers these messages there. Message 200 shows the notice and message 300
		// sets the event label.
		public void handleMessage(Message msg) {

			if (msg.what == 200) {
 			
				try {

					// Show the notice once, unless it was dismissed before
					if (CommonConstant.MY_POPUP_FLAG == false && CommonConstant.CUR_NOTICE_INDEX != null && !CommonConstant.CUR_NOTICE_INDEX.equals("null") && CommonConstant.CUR_NOTICE_INDEX.length() > 0) {

						// An index equal to the one saved by the notice checkbox, e.g. "12" and
						// "12", returns before the dialog is built.
						String tmpType = pref.getString("lastNoticeIndex", "");									
						// 같은 정보 인경우에는 처리하지 않는다.
						if( CommonConstant.CUR_NOTICE_INDEX != null && CommonConstant.CUR_NOTICE_INDEX.equals(tmpType) ) {
							
							return;
						}
						
						// The dialog is built before each show, reading the current CUR_NOTICE_*
						// fields.
						webDownloads();
							
						// popup을 띄운다.
						webViewDialog.show();
						// The flag is shared, so after one showing no later keypad shows the
						// notice again while it stays set.
						CommonConstant.MY_POPUP_FLAG = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (msg.what == 300) {			
				try {
					// The label set in init may still be empty at that point; this fills it once
					// the timer sees a title.
					txtEvent.setText(CommonConstant.EVENT_TITLE);
				} catch( Exception e) {
					e.printStackTrace();
				}
			}			
		}
 	};
	
	
}

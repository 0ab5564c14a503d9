/*
 * Base screen that sends every screen change through one path: each changeActivity and
 * changeActivityNoHistory overload sets the outgoing Bundle, the finish flag or the history flag,
 * and ends in changeActivity(Class). That method asks transitionScreen whether to move, merges
 * incoming extras in saveScreenData and launches in performIntent. Screens not finished when left
 * are kept in DataRepository's activity list, and backPressAction uses that list and the screen
 * info stack to choose where Back goes. It also shows progress and message dialogs and caches the
 * latest app version and the event title in static CommonConstant fields.
 */
package kr.co.galrivan.android.toktokcall.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import java.util.ArrayList;
import java.util.Hashtable;

import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

public class BaseActivity extends Activity {
	/**
	 * Extras for the next screen; onCreate makes it non-null, but the setters and Bundle-taking
	 * overloads can replace it with any Bundle.
	 */
	protected Bundle outBundle;
	/**
	 * Cleared by the no-history overloads and by backPressAction, and never set back to true by
	 * them; read only through isHistorySetRequired().
	 */
	private boolean isHistorySetRequired = true;

	private Dialog _progressDialog;
	private Activity activity;
	private String loginIdentifier;
	private String keyClassName;
	private Class<?> presentCls;
	private Class<?> preActivity;
	private int requestCode;
	/**
	 * Kept across calls: once set by an overload or by setPreActivity, it applies to every later
	 * transition until changed again.
	 */
	private boolean isFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		outBundle = getIntent().getExtras();
		
		Log.d("BaseActivity",  (outBundle == null) ? " null " : outBundle.toString());
		// Missing extras are replaced with an empty Bundle so saveScreenData and performIntent can
		// use outBundle without a null check.
		if (outBundle == null) {
			outBundle = new Bundle();
		}
	}

	protected void refreshActivity() {
		isFinish = true;
		if (presentCls != null) {
			if (outBundle == null) {
				outBundle = new Bundle();
			}

			// presentCls is non-null here, so a new instance is started only while loginIdentifier
			// or keyClassName is unset.
			Class<?> intentCls = transitionScreen(presentCls);
			if (intentCls != null) {
				saveScreenData();
				performIntent(intentCls);
			}
		}
	}

	protected void changeActivity(Class<?> cls) {

		if(cls == null || cls.equals(presentCls)) return; // Null이나 Activity Class가 같은 경우에는 리턴 시켜준다.
		if (outBundle == null) {
			outBundle = new Bundle();
		}

		// transitionScreen returns null once loginIdentifier, keyClassName and presentCls are all
		// set, and then no screen change happens.
		Class<?> intentCls = transitionScreen(cls);
		if (intentCls != null && !intentCls.equals(presentCls)) { // 진입하려 하는 Activity가 현재 Activity와 같지 않을 경우에만 실행한다.
			saveScreenData();
			performIntent(intentCls);
		}
	}
	/**
	 * inBundle을 outBundle로 설정하고 screen 전환
	 * @param cls
	 */
	protected void changeActivity(Class<?> cls,Bundle outBundle){
		this.outBundle = outBundle;
		changeActivity(cls);
	}

	protected void changeActivity(Intent intent) {
		outBundle = intent.getExtras();
		try {
			// The intent must name an explicit component; if its class cannot be loaded, the error
			// is printed and no change happens, though outBundle has already been replaced.
			changeActivity(Class.forName(intent.getComponent().getClassName()));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected void changeActivity(Class<?> cls, boolean isFinish) {
		this.isFinish = isFinish;
		changeActivity(cls);
	}

	/**
	 * inBundle을 outBundle로 설정하고 screen 전환
	 * @param cls
	 * @param isFinish
	 */
	protected void changeActivity(Class<?> cls, boolean isFinish,Bundle outBundle){
		this.outBundle = outBundle;
		changeActivity(cls, isFinish);
	}

	protected void changeActivity(boolean isFinish, Intent intent) {
		outBundle = intent.getExtras();
		try {
			changeActivity(Class.forName(intent.getComponent().getClassName()),isFinish);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Background에 남지 않게 스크린 전환
	 * @param cls
	 */
	protected void changeActivityNoHistory(Class<?> cls){
		isHistorySetRequired = false;
		changeActivity(cls);
	}
	/**
	 * Background에 남지 않게 스크린 전환
	 * @param cls
	 * @param isFinish
	 */
	protected void changeActivityNoHistory(Class<?> cls,boolean isFinish) {
		this.isFinish = isFinish;
		changeActivityNoHistory(cls);
	}

	/**
	 * Background에 남지 않게 스크린 전환
	 * @param cls
	 * @param isFinish
	 * @param outBundle
	 */
	protected void changeActivityNoHistory(Class<?> cls,boolean isFinish, Bundle outBundle){
		this.outBundle = outBundle;
		changeActivityNoHistory(cls, isFinish);
	}
	protected void changeActivityNoHistory(boolean isFinish, Intent intent) {
		outBundle = intent.getExtras();
		try {
			changeActivityNoHistory(Class.forName(intent.getComponent().getClassName()),isFinish);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected void setPreActivity(Class<?> cls) {
		preActivity = cls;
		// A set pre-activity makes transitions finish this screen, and makes backPressAction go to
		// cls after closing every kept activity.
		isFinish = true;
	}

	protected void setPreActivity(Class<?> cls, Bundle outBundle) {
		setPreActivity(cls);
		this.outBundle = outBundle;
	}

	/**
	 * ActivityList에 현재 activity를 keep
	 * @return
	 */
	protected boolean isHistorySetRequired() {
		return isHistorySetRequired;
	}

	/**
	 * ActivityList에 현재 activity를 keep
	 * @param isHistorySetRequired
	 */
	protected void setHistorySetRequired(boolean isHistorySetRequired) {
		this.isHistorySetRequired = isHistorySetRequired;
	}

	protected void setChangeActivityElements(String loginIdentifier,String keyClassName){
		this.loginIdentifier = loginIdentifier;
		this.keyClassName = keyClassName;
	}

	protected Class<?> getPresentScreen() {
		return presentCls;
	}

	/**
	 * 현재 Activity를 설정
	 * @param presentCls
	 */
	protected void setPresentScreen(Class<?> presentCls){
		this.presentCls = presentCls;
	}

	protected Bundle getOutBundle() {
		return outBundle;
	}
	/**
	 * Intent값을 담는 함수
	 * @param outBundle
	 */
	protected void setOutBundle(Bundle outBundle) {
		this.outBundle = outBundle;
	}

	protected int getRequestCode(){
		return requestCode;
	}
	/**
	 * requestCode는 Activity를 구분하기 위한 Code
	 */
	protected void setRequestCode(int requestCode){
		this.requestCode = requestCode;
	}

	/**
	 * 로그인 식별 정보, 키 클래스, 현재 Activity 중 하나라도 설정되지 않은 경우에만 전환할 Activity를 반환함
	 * @param inCls
	 * @return
	 */

	private Class<?> transitionScreen(Class<?> inCls) {

		Class<?> intentCls = null;

		// Example: with loginIdentifier and keyClassName set but presentCls null, inCls is
		// returned; with all three set, null is returned and the caller does not navigate.
		if (loginIdentifier == null || keyClassName == null || presentCls == null) {
			intentCls = inCls;
		}
		return intentCls;
	}
	/**
	 * Bundle generation
	 */
	private void saveScreenData() {
		Bundle inBundle = getIntent().getExtras();
		
		if (inBundle != null) {
			// Merging keeps outBundle's values when keys clash: incoming {a=1,b=2} and outgoing
			// {b=9} give {a=1,b=9}. The copy is needed because putAll(inBundle) overwrites b
			// before the saved values are put back.
			Bundle tempBundle = new Bundle(outBundle);
			outBundle.putAll(inBundle);
			outBundle.putAll(tempBundle);
		}
	}

	private void performIntent(Class<?> intentCls) {
		Intent intent = new Intent(this, intentCls);
		intent.putExtras(outBundle);

		// A finishing transition replaces this screen. Otherwise this activity goes into the
		// shared list, so a later back press with a pre-activity can finish it, and its result
		// returns under requestCode, which is 0 unless set.
		if (isFinish) {
			startActivity(intent);
			finish();
		} else {
			DataRepository dataRepository = DataRepository.getInstance();
			dataRepository.getActivityList().add(activity);
			startActivityForResult(intent, requestCode);
		}
	}

	protected String getPreActivityName() {
		String activityName = null;

		DataRepository dataRepository = DataRepository.getInstance();
		ArrayList<ScreenInfo> screenInfoList = dataRepository.getScreenInfoList();

		if (screenInfoList.size() > 0) {
			// Reads the top of the screen info stack without removing it; returns null when the
			// stack is empty.
			activityName = screenInfoList.get(screenInfoList.size() - 1).getCls().getName();
		}
		return activityName;
	}

	protected boolean getBooleanFieldValue(Class<?> cls, String fieldName) {

		boolean booleanFieldValue = false;
		try {
			// Passing null as the receiver works only for a static field; lookup or access
			// failures are printed and give false.
			booleanFieldValue = cls.getField(fieldName).getBoolean(null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return booleanFieldValue;
	}
	@Override
	protected void onDestroy() {
		Log.e("done","done");
		super.onDestroy();
	}
	protected void backPressAction() {
		Class<?> cls = null;
		boolean isPreScreenFinished = true;

		DataRepository dataRepository = DataRepository.getInstance();
		ArrayList<ScreenInfo> screenInfoList = dataRepository.getScreenInfoList();

		// A pre-activity wins over the stack: the whole screen history is dropped and every kept
		// activity is finished before moving to it.
		if (preActivity != null) {
			cls = preActivity;
			dataRepository.getScreenInfoList().clear();

			for (Activity activity : dataRepository.getActivityList()) {
				activity.finish();
			}
			dataRepository.getActivityList().clear();
		} else if (screenInfoList.size() > 0) {
			cls = screenInfoList.get(screenInfoList.size() - 1).getCls();
			isPreScreenFinished = screenInfoList.get(screenInfoList.size() - 1).isFinish();

			screenInfoList.remove(screenInfoList.size() - 1);
		}

		if (cls != null && isPreScreenFinished) {
			// Going back turns history off and finishes this screen on the move; changeActivity
			// still returns early if cls equals presentCls.
			isHistorySetRequired = false;
			if (outBundle != null) {
				changeActivity(cls, true, outBundle);
			} else {
				changeActivity(cls, true);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		backPressAction();
	}

	protected void settingProgressDialog(boolean isView) {

		if (isView) {
			// A new dialog is built only when none is showing, so repeated show calls do not stack
			// dialogs.
			if(_progressDialog == null || !_progressDialog.isShowing())
			{
				_progressDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);
				// requestFeature must come before setContentView, which Android enforces by
				// throwing otherwise.
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				TextView textView = (TextView)_progressDialog.findViewById(R.id.txtProgress);
				textView.setText(FormatUtil.getLanguage(this, R.array.wait));
				_progressDialog.show();
			}
		} else
		{
			if(!isView) {
				if(_progressDialog != null) {
					// The field is not cleared, so the next show finds a dialog that is not
					// showing and builds a new one.
					_progressDialog.hide();
					_progressDialog.dismiss();
				}
			}
		}
	}
	protected void settingProgressDialogCountry(boolean isView) {
		if (isView) {
			if(_progressDialog == null || !_progressDialog.isShowing())
			{
				_progressDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				// Same flow as settingProgressDialog, but with the country layout and no wait
				// text; both share _progressDialog, so either method can hide the other's dialog.
				_progressDialog.setContentView(R.layout.widget_progress_bar_country);
				_progressDialog.show();
			}
		} else
		{
			if(!isView) {
				if(_progressDialog != null) {
					_progressDialog.hide();
					_progressDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the exit animation for every finish, including those that performIntent
		// triggers.
		overridePendingTransition(0, 0);
	}
	protected void showMessageBox(String message)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		alert.setMessage(message);   
		alert.setPositiveButton("확인",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {      
				dialog.dismiss();     
			}
		});  
		alert.show(); 
	}

	protected void showMessageBox(int stringID)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		alert.setMessage(stringID);   
		alert.setPositiveButton("확인",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {      
				dialog.dismiss();     
			}
		});  
		alert.show(); 
	}

	protected void showMessageBox(String message, final Class<?> cls)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		alert.setMessage(message);   
		alert.setPositiveButton("확인",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {      
				dialog.dismiss();  
				// A new empty Bundle replaces outBundle, so only this screen's own incoming extras
				// reach cls, merged in by saveScreenData.
				Bundle bundle = new Bundle();
				changeActivity(cls,bundle);
			}

		});  
		alert.show(); 
	}

	// CurrentVersion
	protected String getAppCurrentVersion() {
		String version = "";
		PackageManager packageManager = getPackageManager();
		PackageInfo infor;
		try {
			infor = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Stays an empty string if the package lookup fails.
			version = infor.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}



		return version;
	}

	protected String getAppLastVersion() {

		// The result is cached in a static field, so only calls made while it is null or empty
		// reach the server.
		if (!FormatUtil.isNullorEmpty(CommonConstant.APP_LAST_VERSION)) {
			return CommonConstant.APP_LAST_VERSION;
		}

		String version = "";
		Hashtable<String, String> params = new Hashtable<String, String>();
		NetBean netBean;

		params.put("cmd", CommonConstant.API_TYPE_CHECK_VERSION);

		params.put("APP_TYPE", CommonConstant.MY_APP_TYPE);

		// The reported current version is this fixed string, not the installed one.
		params.put("currentVersion", "1.0.0");

		netBean = CommonApi.sendNumber2(BaseActivity.this, params);
		if (netBean != null && netBean.JsonObject != null &&
				FormatUtil.getJsInteger(netBean.JsonObject, "returnCode") > 0) {
			// A success with no version field caches an empty string, so the next call asks the
			// server again.
			CommonConstant.APP_LAST_VERSION = FormatUtil.getJsString(netBean.JsonObject, "version", "");
		} else {
			// On failure, the server's version field is used if the response is non-null and
			// carries one; otherwise the installed version is cached.
			version = getAppCurrentVersion();
			CommonConstant.APP_LAST_VERSION = netBean != null ? FormatUtil.getJsString(netBean.JsonObject, "version", version) : version;
		}

		return CommonConstant.APP_LAST_VERSION;
	}

	// getEvent TITLE 가져오기
	protected String getEvent() {

		NetBean netBean;

		netBean = CommonApi.getEventAll(BaseActivity.this);
		if (netBean != null && netBean.JsonObject != null ) {
			// The title of the first (newest) event listed.
			CommonConstant.EVENT_TITLE = FormatUtil.getJsString(FormatUtil.getJsObject(netBean.JsonArray, 0), "TITLE", "");
		} else {
			// A missing response or JSON object clears the cached title.
			CommonConstant.EVENT_TITLE = "";
		}
		return CommonConstant.EVENT_TITLE;
	}
}

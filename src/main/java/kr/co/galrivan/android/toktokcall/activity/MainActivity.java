/*
 * Base screen that the app's menu screens extend. onCreate loads the shared body layout, reads the
 * phone number stored in the database and the network country, and builds the bottom menu from
 * parallel lists indexed 0 to 4. A subclass first calls addContentView to inflate its own layout
 * into the linear or the scroll body. It then calls setMenuOn with its own menu index, which
 * paints the menu backgrounds and attaches click listeners to the other entries. The title bar
 * shows the number, a flag and the localized country name, and onResume refreshes it from the
 * stored device location. Shared dialogs, back handling, a server result check and a styled toast
 * are also provided to subclasses.
 */
package kr.co.galrivan.android.toktokcall.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.galrivan.android.toktokcall.activity.charge.SetChargeBalance;
import kr.co.galrivan.android.toktokcall.activity.contact.ContactActivity;
import kr.co.galrivan.android.toktokcall.activity.setting.SetMain;
import kr.co.galrivan.android.toktokcall.activity.setting.SetMyPhoneInfo;
import kr.co.galrivan.android.toktokcall.common.BaseActivity;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONObject;

public class MainActivity extends BaseActivity
{
	private ScrollView _bodyScrollLayout;
	private LinearLayout _bodyLinearLayout, body_gnb,ani_main_bar;
	private RelativeLayout mainCountury;
	
	
	public Context context;
	
	private DBAdapter mDb;
	
	/**
	 * The gnb lists are parallel, so index i in each one refers to the same menu entry, in the
	 * order charge, recent calls, keypad, contacts, settings. setMenuOn and setGNBMenuListener
	 * read them together by index, so every list must be filled in this same order.
	 */
	private List<RelativeLayout> gnbList = new ArrayList<RelativeLayout>();
	private List<ImageView> gnbIcoList = new ArrayList<ImageView>();
	private List<TextView> gnbtxtList = new ArrayList<TextView>();
	private List<Integer> gnbIcoOnList = new ArrayList<Integer>();
	private List<Integer> gnbIcoOffList = new ArrayList<Integer>();	
	private List<Class<?>> gnbClassList = new ArrayList<Class<?>>();
	private List<Integer> gnbImgOnList = new ArrayList<Integer>();
	private List<Integer> gnbImgOffList = new ArrayList<Integer>();
	
	/**
	 * Index of the menu entry for the screen now shown. It is 0 until a subclass calls setMenuOn.
	 */
	private int activityNumber = 0;
	private TelephonyManager telManager;
	private String titleBarNumber = "";
	private String titleBarLoc = "";
	
	private TextView txt_ani_main_bar, current_location_txt;
	
	private ImageView location_flag_iv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.body);

		context = getBaseContext();
  
		mDb = new DBAdapter(this);

		telManager =  (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// At creation the location is the network country ISO code. onResume replaces it with the
		// current_location value stored in the device row.
		titleBarLoc = telManager.getNetworkCountryIso();
		titleBarNumber = FormatUtil.getJsString(mDb.selectUser(),"phone","");
		
		// 메인 스레드에서의 네트워크 사용 허용
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    // This branch runs only on API 14 and above. Older versions keep the default thread
		    // policy.
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		    }
		    
		setInit();
	}
	
	/**
	 * 이 클래스에서 사용할 변수들을 초기화 한다.
	 */
	private void setInit()
	{
		_bodyLinearLayout = (LinearLayout) findViewById(R.id.BodyLinearLayout);
		_bodyScrollLayout = (ScrollView) findViewById(R.id.BodyScrollLayout);
		body_gnb = (LinearLayout) findViewById(R.id.body_gnb);
		mainCountury = (RelativeLayout) findViewById(R.id.MainContury);
		
		// This order fixes the indexes that subclasses pass to setMenuOn. For example,
		// RecentCalling passes 1 for the recent calls entry.
		gnbList.add((RelativeLayout) findViewById(R.id.chargeMenu));
		gnbList.add((RelativeLayout) findViewById(R.id.RecentCallMenu));
		gnbList.add((RelativeLayout) findViewById(R.id.KeyPad));
		gnbList.add((RelativeLayout) findViewById(R.id.ContactMenu));
		gnbList.add((RelativeLayout) findViewById(R.id.SettingMenu));
		
		gnbIcoList.add((ImageView) findViewById(R.id.icoMenu2));
		gnbIcoList.add((ImageView) findViewById(R.id.icoMenu6));
		gnbIcoList.add((ImageView) findViewById(R.id.icoMenu0));
		gnbIcoList.add((ImageView) findViewById(R.id.icoMenu1));
		gnbIcoList.add((ImageView) findViewById(R.id.imgSettingMenu)); 
		
		
		gnbClassList.add(SetChargeBalance.class);
		gnbClassList.add(RecentCalling.class);
		gnbClassList.add(KeyPad.class);
		gnbClassList.add(ContactActivity.class);
		gnbClassList.add(SetMain.class);
		
		gnbImgOnList.add(R.drawable.ic_charge_over);
		gnbImgOnList.add(R.drawable.ic_recent_over);
		gnbImgOnList.add(R.drawable.ic_keypad_over);
		gnbImgOnList.add(R.drawable.ic_contact_over);
		
		// VERSION_MATCH swaps in the n variants for the settings entry. The on list and the off
		// list are switched together so that index 4 stays matched in both.
		if (CommonConstant.VERSION_MATCH==true)
		{
			gnbImgOnList.add(R.drawable.ic_conf_over_n);
		}
		else
		{
			gnbImgOnList.add(R.drawable.ic_conf_over);
		}
		
		
	
		gnbImgOffList.add(R.drawable.ic_charge);
		gnbImgOffList.add(R.drawable.ic_recent);
		gnbImgOffList.add(R.drawable.ic_keypad);
		gnbImgOffList.add(R.drawable.ic_contact);
		
		if (CommonConstant.VERSION_MATCH==true)
		{
			gnbImgOffList.add(R.drawable.ic_conf_n);
		}
		else
		{
			gnbImgOffList.add(R.drawable.ic_conf);
		}
		
		int ActivityWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The cast drops the fraction of ActivityHeight * 0.075. For example, a display 1280
		// pixels high gives a country bar 96 pixels high.
		int ActivityHeight = getWindowManager().getDefaultDisplay().getHeight();
		// 상단 국가 영역 높이는 화면 높이의 7.5%
		mainCountury.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (ActivityHeight * 0.075)));
		
		// Labels are added in the same entry order as gnbList. txtMenu3 gets text below but is not
		// in this list, so setMenuOn never recolors it.
		gnbtxtList.add((TextView)findViewById(R.id.txtMenu2));
		gnbtxtList.add((TextView)findViewById(R.id.txtMenu6));
		gnbtxtList.add((TextView)findViewById(R.id.txtMenu0));
		gnbtxtList.add((TextView)findViewById(R.id.txtMenu1));
		gnbtxtList.add((TextView)findViewById(R.id.txtMenu4));
		
		((TextView)findViewById(R.id.txtMenu1)).setText(FormatUtil.getLanguage(this, R.array.contact));
		((TextView)findViewById(R.id.txtMenu3)).setText(FormatUtil.getLanguage(this, R.array.shortCut));
		((TextView)findViewById(R.id.txtMenu0)).setText(FormatUtil.getLanguage(this, R.array.keyPad));
		((TextView)findViewById(R.id.txtMenu2)).setText(FormatUtil.getLanguage(this, R.array.charge));
		
		((TextView)findViewById(R.id.txtMenu4)).setText(FormatUtil.getLanguage(this, R.array.setting));
		((TextView)findViewById(R.id.txtMenu6)).setText(FormatUtil.getLanguage(this, R.array.recentcalling));
		
		// getEvent runs only when START_UP_NETWORK is set and EVENT_TITLE still holds the literal
		// "(empty)".
		if(CommonConstant.START_UP_NETWORK && CommonConstant.EVENT_TITLE.equals("(empty)")){
			getEvent();
		}
		
		if (CommonConstant.VERSION_MATCH==true)
		{
			((ImageView)findViewById(R.id.imgSettingMenu)).setImageResource( R.drawable.ic_conf_n);
			
		}
		
			
		txt_ani_main_bar = (TextView) findViewById(R.id.txt_ani_main_bar);
		location_flag_iv = (ImageView) findViewById(R.id.location_flag_iv);
		current_location_txt = (TextView)findViewById(R.id.current_location_txt);
		ani_main_bar=(LinearLayout) findViewById(R.id.ani_main_bar); 
		
		// The title bar is filled once here. Both the flag and the bar open SetMyPhoneInfo when
		// tapped.
		setTitleBarTextFlag(titleBarLoc,titleBarNumber);
		location_flag_iv.setOnClickListener(mainBarClickListener);
		ani_main_bar.setOnClickListener(mainBarClickListener);
	}
	
	/**
	 * 상단바에 전화번호, 국기, 현재 위치를 표시한다.
	 */
	private void setTitleBarTextFlag(String loc,String no)
	{
		// A null or empty number shows a fixed English prompt instead.
		if(!FormatUtil.isNullorEmpty(no)){
			txt_ani_main_bar.setText(no);
		}else{
			txt_ani_main_bar.setText("Please Register a Phone number!");
		}
		
		if(!FormatUtil.isNullorEmpty(loc)){
			// The drawable name is built from the lowercase code, so "KR" becomes flag_kr.
			// getIdentifier returns 0 when no such drawable exists, and then the previous
			// background stays.
			String imgStr = "flag_"+loc.toLowerCase();
			int img = context.getResources().getIdentifier(imgStr, "drawable", context.getPackageName());
			if(img > 0){
				location_flag_iv.setBackgroundResource(img);
			}
			
			// The country row is looked up by the lowercase code. LANGUAGE_TYPE_ID then picks the
			// name column: 0 gives kr, 1 gives cn, and any other value gives us. When loc is null
			// or empty, the flag and the location text are left as they were.
			JSONObject titleObj = mDb.getCountry(loc.toLowerCase());
			
			String locText = ""; 
			if(CommonConstant.LANGUAGE_TYPE_ID == 0){
				locText = FormatUtil.getJsString(titleObj,"country_name_kr","");
			}else if(CommonConstant.LANGUAGE_TYPE_ID == 1){
				locText = FormatUtil.getJsString(titleObj,"country_name_cn","");
			}else{
				locText = FormatUtil.getJsString(titleObj,"country_name_us","");
			}
		
			current_location_txt.setText("Location : "+locText);
		}
	}
	

	/**
	 * Activity onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// 현재 국가 정보 재 설정
		telManager =  (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Unlike onCreate, the location here comes from the stored device row. A screen that edits
		// it is therefore reflected when this screen returns.
		titleBarLoc = FormatUtil.getJsString(mDb.selectDevice(),"current_location","");
		titleBarNumber = FormatUtil.getJsString(mDb.selectUser(),"phone","");
		
		setTitleBarTextFlag(titleBarLoc,titleBarNumber);
		
	}
 
	/**
	 * 하단 메뉴 버튼에 대한 클릭 이벤트 설정
	 */
	private void setGNBMenuListener()
	{
		
		// 하단 메뉴 버튼 클릭시 OutBundle 값을 셋팅 해주는 Click Event
		for(int i = 0; i< gnbList.size(); i++)
		{
			final int index = i;
			
			// The entry for the current screen is skipped, so on a first call tapping it starts
			// nothing.
			if(activityNumber != i){
				
				// for 문 안의 값을 익명 클래스에서 쓰려면 final 변수로 지정해 줘야 함
				
				gnbList.get(i).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{

						// The work key is set to gnb before switching. RecentCalling.onPause reads
						// a work value to decide whether to finish.
						outBundle.putString("work", "gnb");
						
						changeActivity(gnbClassList.get(index),true);
					}
				});
			}
		}
	}
	
	/**
	 * 상단바 클릭시 내 전화 정보 화면으로 이동
	 */
	View.OnClickListener mainBarClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			changeActivity(SetMyPhoneInfo.class, true);
		}
	};

		
	/**
	 * GNB 메뉴의 배경 IMG , BTN 색상 , 텍스트 색상 을 현제 Activity 에 따라 클릭상태로 변경
	 */
	protected void setMenuOn(int position)
	{
		// This must run after setInit has filled the lists, and it assumes exactly five entries.
		activityNumber = position;
		
		for(int i = 0; i < gnbList.size(); i++)
		{
			if(activityNumber ==i)
			{
				String strColor = "#FFFFFF"; // 하단메뉴 활성화시 의 글자 색 COLOR
				// Both branches set white text, so only the background image and, under
				// VERSION_MATCH, the settings icon mark the active entry.
				gnbList.get(i).setBackgroundResource(gnbImgOnList.get(i)); 
				gnbtxtList.get(i).setTextColor(Color.parseColor(strColor));
				if (i==4)
				{
					if (CommonConstant.VERSION_MATCH==true)
					{
						((ImageView)findViewById(R.id.imgSettingMenu)).setImageResource( R.drawable.ic_conf_over_n);
						
					}
				}
			}
			else
			{
				String strColor = "#FFFFFF"; // 하단메뉴 비활성화시 의 글자 색 COLOR
				gnbList.get(i).setBackgroundResource(gnbImgOffList.get(i));
				gnbtxtList.get(i).setTextColor(Color.parseColor(strColor));

				if (i==4)
				{
					if (CommonConstant.VERSION_MATCH==true)
					{
						((ImageView)findViewById(R.id.imgSettingMenu)).setImageResource( R.drawable.ic_conf_n);
						
					}
				}
			}
		}
		// Menu listeners are attached only here, so a subclass that never calls setMenuOn gets a
		// menu that does not respond.
		setGNBMenuListener();
		
	}
	
	/**
	 * 현제 activityNumber를 반환한다.
	 */
	protected int getMenuOn()
	{
		return activityNumber;
	}
	
	/**
	 *  상속받는 Activity에 View를 추가한다.
	 *  
	 * @param layoutId
	 * @param typeFlag
	 */
	protected void addContentView(int layoutId, String typeFlag)
	{
		addContentView(layoutId,typeFlag,null);
	}
	
	/**
	 *  상속받는 Activity에 View를 추가한다.
	 *  
	 * @param layoutId
	 * @param typeFlag
	 * @param title
	 */
	protected void addContentView(int layoutId, String typeFlag, String title)
	{
		String serviceInf = Context.LAYOUT_INFLATER_SERVICE;
		// The inflated root is cast to LinearLayout, so a layout with any other root type throws
		// ClassCastException here.
		LinearLayout childLayout = (LinearLayout) ((LayoutInflater)getBaseContext().getSystemService(serviceInf)).inflate(layoutId, null, false);
		
		// "LinearLayout" shows the linear body and hides the scroll body, and "Scroll" does the
		// reverse. Any other flag leaves the inflated view unattached.
		if(typeFlag == "LinearLayout") 
		{
			_bodyLinearLayout.setVisibility(LinearLayout.VISIBLE);
			_bodyLinearLayout.addView(childLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			_bodyScrollLayout.setVisibility(LinearLayout.GONE);
		}else if(typeFlag == "Scroll"){
			_bodyScrollLayout.setVisibility(LinearLayout.VISIBLE);
			_bodyScrollLayout.addView(childLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			_bodyLinearLayout.setVisibility(LinearLayout.GONE);
		}
		
		// Any non-null title only makes the country bar visible.
		if(title != null)
		{
			((RelativeLayout)findViewById(R.id.MainContury)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 앱 종료
	 * @param isFinish
	 */
	protected void backPressFinish(boolean isFinish )
	{
		// When isFinish is true, a type 2 dialog with OK and Cancel asks to quit the app. When it
		// is false, the keypad screen opens instead.
		final String[] btns = {FormatUtil.getLanguage(this, R.array.ok),FormatUtil.getLanguage(this, R.array.cancel)};
		if(isFinish)
		{
			alertDialogShow(FormatUtil.getLanguage(this, R.array.finish_app),2,btns);
		}else{
			changeActivity(KeyPad.class, true);
		}
	}
	
	protected void backPressFinish(Class<?> cls)
	{
			changeActivity(cls, true, null);
			// Passing 0 for both animations removes the transition when moving to cls.
			overridePendingTransition(0, 0);
		
	}
	
	protected void backPressFinish(Class<?> cls,Bundle bnd)
	{
		changeActivity(cls, true, bnd);
		overridePendingTransition(0, 0);
	}
	
	protected void alertDialogShow(String msg,final int buttonCnt,String[] btnTitles)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		// With a count of 1 the button shows the localized OK and btnTitles is ignored. Otherwise
		// it shows btnTitles[0], or an empty string when the array is null.
		alert.setPositiveButton(buttonCnt == 1 ? FormatUtil.getLanguage(this, R.array.ok): btnTitles != null ? btnTitles[0]:"", //"확인"
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Type 3 calls onBackPressed and type 2 quits the app. Any other type just closes
				// the dialog.
				if (buttonCnt == 3)
				{
					onBackPressed();
				}
				else if(buttonCnt == 2)
				{
					moveTaskToBack(true);
		    		// The task is moved to the background first, then this process is killed.
		    		android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
		
		// A Cancel button is added only for types other than 1 and 3. It reads btnTitles[1], so
		// type 2 needs two titles.
		if(buttonCnt != 1 && buttonCnt != 3)
		{
			alert.setNegativeButton(
					btnTitles != null ? btnTitles[1]:"", //"취소"
					new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which){}
			});
		}
		alert.show();
	}
	
	protected void alertDialogShow(String msg)
	{
		alertDialogShow(msg, 1, null);
	}

	protected void alertDialogShow(String msg, int type)
	{
		final String[] btns = {FormatUtil.getLanguage(this, R.array.ok)};
		alertDialogShow(msg, type, btns);
	}
	
	
	protected void netWorkCheck(JSONObject object)
	{
		int returnCode = FormatUtil.getJsInteger(object,"returnCode");
		String msg = FormatUtil.getJsString(object,"message","");
		
		// Only returnCode -5000 passes silently. Every other code shows the server's message in a
		// single-button dialog.
		switch(returnCode)
		{
			case -5000:
				break;
			default:
				alertDialogShow(msg);
				break;
		}
	}
	
	public void showToast(Context context, CharSequence text, int duration)
	{
		// Inflates the toast_skin layout, puts the text into it and centers it on screen.
		LinearLayout toastlayout = (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_skin , null);
        TextView txt = (TextView) toastlayout.findViewById(R.id.toasttext);
        txt.setText(text);
        
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(toastlayout);
        toast.show();
	}
	
	public static float pixelsToSp(Context context, float px) {
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    // For example, 30 px at a scaledDensity of 1.5 gives 20 sp.
	    return px/scaledDensity;
	}
	
}

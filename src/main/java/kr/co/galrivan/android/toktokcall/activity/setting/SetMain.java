/*
 * Runs the settings hub screen. onCreate lays out the screen, prepares a KakaoLink message builder
 * and registers one shared touch listener on fourteen menu rows. init then fills every label in
 * the current language, may offer an update once per process, and shows the recommend row only
 * when the messaging app package is installed. The touch listener highlights a row while it is
 * pressed and, on release, opens the screen for that row. The country row returns its result
 * through onActivityResult with request code 1, and that result is saved to shared preferences.
 */
package kr.co.galrivan.android.toktokcall.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kakao.AppActionBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.CountryActivity;
import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.activity.charge.SetChargeBalance;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.network.HttpManager;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

@SuppressWarnings("deprecation")
public class SetMain extends MainActivity {
	/* Kakao 추천 관련 */
	private KakaoLink kakaoLink;
	private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;
	/**
	 * The promotional image and the store link go into the recommend message built in the touch
	 * listener.
	 */
	private final String imageSrc = "http://app.example:7945/promo/promotion1.png";
    private final String marketLink = "https://goo.gl/cM8kdn";
	
    private TextView txtAni;
    private TextView txtReceiveNum;
   
	private DBAdapter mDb;
	/**
	 * Holds the same activity as this, so the KakaoLink calls can reach it from anonymous listener
	 * code.
	 */
	private Activity pthis;

	private AlertDialog _alertDialog;
	
	private LinearLayout lang_korean;
	private LinearLayout lang_english;
	private LinearLayout lang_chinese;
	private LinearLayout lang_mongolian;
	private LinearLayout lang_Indonesia;
	private LinearLayout lang_uzbek;
	private LinearLayout lang_vietnamese;
	private LinearLayout lang_japanese;
	private LinearLayout lang_spanish;
	private LinearLayout lang_thai;
	
	private TextView lang_korean_txt;
	private TextView lang_english_txt;
	private TextView lang_chinese_txt;
	private TextView lang_Indonesia_txt;
	private TextView lang_Mongolian_txt;
	private TextView lang_uzbek_txt;
	private TextView lang_vietnamese_txt;
	private TextView lang_japanese_txt;
	private TextView lang_spanish_txt;
	private TextView lang_thai_txt;
	
	private LinearLayout setLangClicked;
	
	private ImageView icoVersion; 
	/**
	 * Reads the text of the tapped row's first child TextView and compares it with each entry of
	 * R.array.langageArray. The index of the first equal entry becomes the language id and is
	 * written to the database. For example, a match on the third entry stores 2. If no entry
	 * matches, nothing changes, but the screen is still reopened.
	 */
	private View.OnClickListener selectLangClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			TextView txt = (TextView) ((LinearLayout) findViewById(v.getId()))
					.getChildAt(0);
			String findLang = txt.getText().toString();

			String items2[] = getResources().getStringArray(R.array.langageArray);

			for (int i = 0; i < items2.length; i++) {
				if (findLang.equals(items2[i])) {
					CommonConstant.LANGUAGE_TYPE_ID = i;
					mDb = new DBAdapter(SetMain.this.getBaseContext());
					mDb.updateUserLanguage(i);
					break;
				}
			}

			changeActivity(SetMain.class, true);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.screen_set_main, "LinearLayout");
		pthis = this;
		//카카오톡 설정 instance 생성
		try {
			// The message builder is created once here and reused on every tap of the recommend
			// row.
			kakaoLink = KakaoLink.getKakaoLink(pthis);
			kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setMenuOn(4); // 상단 메뉴 On 상태 바꾸기(select popup)
		//리스너 (button touch Listener)
		LinearLayout notice_btn = (LinearLayout)findViewById(R.id.setNotice);
		LinearLayout faq_btn = (LinearLayout)findViewById(R.id.setFAQ);
		LinearLayout info_btn = (LinearLayout)findViewById(R.id.setInfomation);
		LinearLayout guide_btn = (LinearLayout)findViewById(R.id.setUserGuide);
		LinearLayout terms_btn =  (LinearLayout)findViewById(R.id.setTerms);
		LinearLayout agent_btn =  (LinearLayout)findViewById(R.id.setAgent);
		LinearLayout lang_btn  =  (LinearLayout)findViewById(R.id.setLang);
		LinearLayout country_btn =  (LinearLayout)findViewById(R.id.setCountry);
		LinearLayout myPhone_info_btn = (LinearLayout)findViewById(R.id.myPhone_info);
		LinearLayout receiveNumber_btn = (LinearLayout)findViewById(R.id.receiveNumber);
		LinearLayout charge_balance_btn = (LinearLayout)findViewById(R.id.charge_balance);
		LinearLayout charge_Credit_btn = (LinearLayout)findViewById(R.id.setCredit);
		LinearLayout etc_charge_btn = (LinearLayout)findViewById(R.id.setEtcRecharge);
		LinearLayout charge_history_btn = (LinearLayout)findViewById(R.id.charge_history);
		
		// The recommend row is not in this group. init registers it only after the
		// installed-package check succeeds.
		notice_btn.setOnTouchListener(touchListener);
		faq_btn.setOnTouchListener(touchListener);
		info_btn.setOnTouchListener(touchListener);
		guide_btn.setOnTouchListener(touchListener);
		terms_btn.setOnTouchListener(touchListener);
		agent_btn.setOnTouchListener(touchListener);
		lang_btn.setOnTouchListener(touchListener);
		country_btn.setOnTouchListener(touchListener);
		myPhone_info_btn.setOnTouchListener(touchListener);
		receiveNumber_btn.setOnTouchListener(touchListener);
		charge_balance_btn.setOnTouchListener(touchListener);		
		charge_Credit_btn.setOnTouchListener(touchListener);
		etc_charge_btn.setOnTouchListener(touchListener);
		charge_history_btn.setOnTouchListener(touchListener);
		
		// init must run after the layout has been added, because it looks up views by id.
		init();
	}
	
	private void init(){
		 //언어변경 적용 부분 입니다.
		TextView txtTitleBarSetMain 			=(TextView)findViewById(R.id.txtTitleBarSetMain); 
        TextView txtNotice 						=(TextView)findViewById(R.id.txtNotice);			//공지사항 txt
        TextView txtFAQ 		  				=(TextView)findViewById(R.id.txtFAQ);					//FAQ
        TextView txtUseMethod 					=(TextView)findViewById(R.id.txtUseMethod);			//이용 가이드 txt
        TextView txtCompanayVersion 		    =(TextView)findViewById(R.id.txtCompanayVersion);	//회사 소개 txt
        TextView txtTerms 						=(TextView)findViewById(R.id.txtTerms);			//이용약관
        TextView txtLang 						=(TextView)findViewById(R.id.txtLang);							//언어
        TextView txtAgent 						=(TextView)findViewById(R.id.txtAgent);
        TextView txtSetCountry    				=(TextView)findViewById(R.id.txtSetCountry);	// 홈국가
        TextView txtChBalance                   =(TextView)findViewById(R.id.txtChBalance);	    //충전,잔여금액
        TextView txtRecommend					=(TextView)findViewById(R.id.txtRecommend);
        LinearLayout Recommend_btn   			=(LinearLayout)findViewById(R.id.setRecommend);
        
        txtReceiveNum							=(TextView)findViewById(R.id.txtReceiveNum);	// 상대방 번호
        txtAni									=(TextView)findViewById(R.id.txtAni);// 사용자 번호
        
        // The title text is fetched with the application context, while the other labels use this
        // activity as context.
        txtTitleBarSetMain.setText(FormatUtil.getLanguage(getApplicationContext(), R.array.setting2));
        txtNotice.setText(FormatUtil.getLanguage(this,R.array.notice));
        txtFAQ.setText(FormatUtil.getLanguage(this,R.array.faq));
        txtUseMethod.setText(FormatUtil.getLanguage(this,R.array.how_to_use));
        txtCompanayVersion.setText(FormatUtil.getLanguage(this,R.array.version_office_info));
        txtTerms.setText(FormatUtil.getLanguage(this,R.array.name_terms));
        txtLang.setText(FormatUtil.getLanguage(this,R.array.ch_lang));
        txtSetCountry.setText(FormatUtil.getLanguage(this,R.array.country_info));
        txtChBalance.setText(FormatUtil.getLanguage(this,R.array.txt_charge_balance));
        txtReceiveNum.setText(FormatUtil.getLanguage(this,R.array.callee_number));
        txtAni.setText(FormatUtil.getLanguage(this,R.array.my_phone_info));
        
        //버전 up icon 표시
    	this.icoVersion = (ImageView)this.findViewById(R.id.icoVersion);
        txtAgent.setText(FormatUtil.getLanguage(this,R.array.agent_local));
        // IS_QUESTION_UPDATE is a static flag. Once it is set, the update dialog does not appear
        // again in this process, even when SetMain is recreated after a language change. The
        // version icon is still shown each time.
        if(CommonConstant.VERSION_MATCH){
        	//업데이트 안내 팝업은 한 번만 표시
    		icoVersion.setVisibility(View.VISIBLE);
    		if(!CommonConstant.IS_QUESTION_UPDATE){
		    	CommonConstant.IS_QUESTION_UPDATE = true;
		    	alertNewVerion();
    		}
    	}
        
    	//카카오톡 설치 확인
        try
		{
            PackageManager manager = getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is absent. That outcome
            // decides whether the recommend row gets its label and listener or is hidden with
            // GONE.
            PackageInfo pack = manager.getPackageInfo("com.kakao.talk", PackageManager.GET_META_DATA);
            ApplicationInfo applicationInfo=pack.applicationInfo;
        	
            Recommend_btn.setOnTouchListener(touchListener);
        	txtRecommend.setText(FormatUtil.getLanguage(this,R.array.recommend_menu));
         }
		catch (PackageManager.NameNotFoundException NNE)
		{
            NNE.printStackTrace();
            //카카오톡 미설치 시 추천 버튼 숨김
            Recommend_btn.setVisibility(View.GONE);
            Log.d("test", "패키지가 존재하지 않습니다.");
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// Unlike the sub-screens, which pass a target class, the hub passes false to
		// backPressFinish.
		backPressFinish(false);
	}
	
	// 터치 시 배경 변경 및 버튼별 화면 이동
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v.findViewById(R.id.setArrow_btn);
			// The row is looked up again by its id in the activity. Its first child is cast to
			// ImageView, so every row registered here must start with an ImageView.
			LinearLayout linears = (LinearLayout) SetMain.this.findViewById(v.getId());
			ImageView childAt = (ImageView) linears.getChildAt(0);
			switch (event.getAction()) {
			// Both DOWN and MOVE apply the pressed background, so the highlight stays while the
			// finger slides.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				linears.setBackgroundResource(R.drawable.bar_over1);
				
				switch(v.getId()){
					case R.id.setNotice: 				 break;
					case R.id.setCountry: 				 break;
				}
				 
				break;
				
			// Navigation runs on UP only, after the normal background is restored. Rows without a
			// case here get the highlight but open nothing.
			case MotionEvent.ACTION_UP:
				linears.setBackgroundResource(R.drawable.bar1);
				
				// 각 버튼에 따라 화면 이동 
				switch(v.getId()){
					
					case R.id.setNotice: 			
						// A negative network state shows the unavailable-network toast instead of
						// opening the notice screen.
						if(HttpManager.getNetworkState(SetMain.this)<0){
							showToast(SetMain.this, FormatUtil.getLanguage(SetMain.this,R.array.unavailableNetwork), Toast.LENGTH_SHORT);
						}else{
							changeActivity(SetNotice.class, true);	
						}									
						break;
					case R.id.setUserGuide: 		changeActivity(SetUserGuide.class, true);			break;  // 이용가이드
					case R.id.charge_balance:		changeActivity(SetChargeBalance.class,true);	break;	//충전,잔여금액
					case R.id.receiveNumber:        changeActivity(SetReceiveNumber.class,true); break;		
					// menuIdx 4 tells CountryActivity it was opened from settings. Request code 1
					// routes its result to onActivityResult.
					case R.id.setCountry:			{							 								         // 국가 설정 - 레이어 팝업으로
						Intent intent = new Intent(SetMain.this, CountryActivity.class);
						intent.putExtra("menuIdx", 4); //4:설정
						setRequestCode(1);
						changeActivity(false, intent);
					}break;
					case R.id.myPhone_info:         changeActivity(SetMyPhoneInfo.class, true); break;  //나의전화정보
					case R.id.setLang: 		changeActivity(SetLanguage.class, true);  		break;		// 언어 설정 
					case R.id.setAgent:		changeActivity(SetAgent.class, true);  			break;
					case R.id.setRecommend:		
		            try
		            {
		            	// The message is built from localized text, the promotional image at 300 ×
		            	// 200 and an app button that opens the store link. A
		            	// KakaoParameterException is caught and ignored, so the tap then shows
		            	// nothing.
		            	kakaoTalkLinkMessageBuilder.addText(FormatUtil.getLanguage(SetMain.this,R.array.kakao_recommend));
			            kakaoTalkLinkMessageBuilder.addImage(imageSrc, 300, 200);
			            kakaoTalkLinkMessageBuilder.addAppButton(FormatUtil.getLanguage(SetMain.this,R.array.move_to_market), new AppActionBuilder().setUrl(marketLink).build());	            
			            kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), pthis);
		            }
		            catch (KakaoParameterException e)
		            {
		            }
						break;
					default:									 break;// 버튼에 따라 분기 
				}
				break;
			// CANCEL restores the background without navigating, for example when a parent view
			// takes over the gesture.
			case MotionEvent.ACTION_CANCEL:
				linears.setBackgroundResource(R.drawable.bar1);
				break;
			default:
				break;
			}
			// Returning true consumes every event, so after DOWN the row keeps receiving the MOVE,
			// UP and CANCEL events that the code above handles.
			return true;
		}
	};
	
	/**
	 * Request code 1 is the home-country picker: the chosen calling code is kept where KeyPad
	 * keeps its own pick, so the keypad opens on that country.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1) {
			// The chosen code is read from the returned intent's "number" extra. commit writes it
			// synchronously before the method returns.
			getSharedPreferences("Pref", MODE_PRIVATE).edit().putString("prefCountry", data.getStringExtra("number")).commit();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	public void login(){}
	
	/**
	 * Offers an update. The positive button opens the app's store page through a market: URI with
	 * ACTION_VIEW, and the negative button only closes the dialog.
	 */
	private void alertNewVerion(){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(FormatUtil.getLanguage(this,R.array.msg_new_version));

         alert.setPositiveButton(FormatUtil.getLanguage(this,R.array.ok),
             new DialogInterface.OnClickListener()
             {
                  public void onClick(DialogInterface dialog, int which) {
            	      Uri installUri = Uri.parse("market://details?id=twincall.twintech");
		              Intent returnIt = new Intent(Intent.ACTION_VIEW, installUri);
		              startActivity(returnIt);
                  }
             });

         alert.setNegativeButton(FormatUtil.getLanguage(this,R.array.cancel),
             new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                   // Canceled.
             }
         });
         alert.show();
    }
	
	
}

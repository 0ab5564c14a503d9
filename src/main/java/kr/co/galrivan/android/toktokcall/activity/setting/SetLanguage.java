/*
 * Lets the user pick one of five languages. One shared click listener maps the tapped row id to a
 * language index from 0 to 4. It stores that index in the global CommonConstant.LANGUAGE_TYPE_ID
 * and writes it to the database through DBAdapter. It then reopens SetMain and finishes, so the
 * settings screen is rebuilt with text in the new language. init sizes the title box, sets the
 * localized label and attaches the listener to all five rows.
 */
package kr.co.galrivan.android.toktokcall.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

public class SetLanguage extends MainActivity {

	/**
	 * Created in onCreate before init attaches the listener, so the listener finds it already set.
	 */
	private DBAdapter mDb;
	
	View.OnClickListener selectLangOnClickListener = new View.OnClickListener() { 
		public void onClick(View v) {
			// For example, tapping c3 sets index 2. An id outside c1 to c5 leaves the previous
			// index unchanged, and that value is still written to the database.
			switch (v.getId()) {
			case R.id.c1: CommonConstant.LANGUAGE_TYPE_ID = 0; break;
			case R.id.c2: CommonConstant.LANGUAGE_TYPE_ID = 1; break;
			case R.id.c3: CommonConstant.LANGUAGE_TYPE_ID = 2; break;
			case R.id.c4: CommonConstant.LANGUAGE_TYPE_ID = 3; break;
			case R.id.c5: CommonConstant.LANGUAGE_TYPE_ID = 4; break;
			}
			mDb.updateUserLanguage(CommonConstant.LANGUAGE_TYPE_ID);

			// SetMain is started again and this screen finished, so the settings screen rebuilds
			// its labels using the newly stored language id.
			changeActivity(SetMain.class, true);		
			finish();
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.screen_set_language, "LinearLayout");
		setMenuOn(4); // 상단 메뉴 On 상태 바꾸기(select popup)
		mDb = new DBAdapter(getBaseContext());
		init();
	}
	
	private void init() {
		int ActivityWidth= getWindowManager().getDefaultDisplay().getWidth();

		//타이틀박스 사이즈 조절
        LinearLayout title_bar_box_lang = (LinearLayout)findViewById(R.id.title_bar_box_lang);
        
        TextView setlang_count_tv = (TextView)findViewById(R.id.setlang_count_tv);
        setlang_count_tv.setText(FormatUtil.getLanguage(this,R.array.select_lang));
        
        // The title box takes 63.75% of the display width. For example, a 1080 px display gives
        // 1080 × 0.6375 = 688.5, which the int cast truncates to 688 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(ActivityWidth*0.6375), LinearLayout.LayoutParams.WRAP_CONTENT);
        title_bar_box_lang.setLayoutParams(params);
        
        LinearLayout c1 = (LinearLayout)findViewById(R.id.c1); 
		LinearLayout c2 = (LinearLayout)findViewById(R.id.c2); 
		LinearLayout c3 = (LinearLayout)findViewById(R.id.c3); 
		LinearLayout c4 = (LinearLayout)findViewById(R.id.c4); 
		LinearLayout c5 = (LinearLayout)findViewById(R.id.c5); 
		
		c1.setOnClickListener(selectLangOnClickListener);  
		c2.setOnClickListener(selectLangOnClickListener);
		c3.setOnClickListener(selectLangOnClickListener);
		c4.setOnClickListener(selectLangOnClickListener);
		c5.setOnClickListener(selectLangOnClickListener);		
	}
	
	@Override
	public void onBackPressed() {
		// Back press returns to the settings main screen rather than to the previous activity.
		backPressFinish(SetMain.class);
	}
}

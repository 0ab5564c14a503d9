/*
 * Recent calls screen shown inside the MainActivity frame as menu index 1. The static flag
 * CommonConstant.RECENT_LIST_TYPE chooses what it lists: false shows call history and true shows
 * SMS. Tapping the tab that is not active flips the flag and restarts this screen without
 * animation. In call mode a tap opens KeyPad with the number, country and name, and a long press
 * deletes the entry after confirmation. In SMS mode a tap opens SmsDetail.
 */
package kr.co.galrivan.android.toktokcall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.adapter.RecentCallAdapter;
import kr.co.galrivan.android.toktokcall.activity.adapter.SmsAdapter;
import kr.co.galrivan.android.toktokcall.activity.sms.SmsDetail;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentCalling extends MainActivity
{
	private ListView listView;
	/**
	 * init binds both listView and list to the same RecentListView, so the call mode and the SMS
	 * mode share a single ListView.
	 */
	private ListView list;
	private DBAdapter mDb;
	
	private RecentCallAdapter adapter;
	private SmsAdapter adapters;
	private JSONArray recentList;
	private TextView count_tv,empt_tv, view_recent_all_txt , view_recent_sms_txt;

	private LinearLayout view_recent_all, view_recent_sms ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // The layout must be inflated before init, because init looks up views that exist only in
	    // this layout.
	    addContentView(R.layout.screen_recent_call_list,"LinearLayout");
	    
	    setMenuOn(1);
	    
	    mDb = new DBAdapter(this);
	    

	    int ActivityWidth = getWindowManager().getDefaultDisplay().getWidth();
	    
	    LinearLayout title_bar_box_rc = (LinearLayout) findViewById(R.id.title_bar_box_rc);
	 	// The header takes 63.75% of the screen width, e.g. a 720-pixel-wide screen gives 459 px.
	 	title_bar_box_rc.setLayoutParams(new LinearLayout.LayoutParams((int) (ActivityWidth * 0.6375), LinearLayout.LayoutParams.WRAP_CONTENT)); 
    	 	
	    // recentList is loaded before init because init reads its length for the count label.
	    recentList = getDBDate();
	    CommonConstant.SMS_ARRAY =getDBSelectSms();
	    
	    init();
	    
	    // false means the call history list and true means the SMS list.
	    if (!CommonConstant.RECENT_LIST_TYPE) 
   		{
	    	typeAllGetList();
	    }
	    else
	    {
	    	typeSmsGetList();
	    }
	}
	
	private void typeSmsGetList()
	{
		CommonConstant.SMS_ARRAY =getDBSelectSms();
		
		// A null or empty result hides the list and shows the localized empty SMS message.
		if (CommonConstant.SMS_ARRAY != null && CommonConstant.SMS_ARRAY.length() > 0) 
		{
			list.setVisibility(View.VISIBLE);
			empt_tv.setVisibility(View.GONE);
			adapters = new SmsAdapter(this, R.layout.screen_sms_list_row, CommonConstant.SMS_ARRAY);
			list.setAdapter(adapters);
		} 
		else 
		{
			list.setVisibility(View.GONE);
			empt_tv.setVisibility(View.VISIBLE);
			empt_tv.setText(FormatUtil.getLanguage(this, R.array.smsMsg));
		}
			    
		    // list Item Click
		    
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bnd = new Bundle();
					// The SMS detail screen receives the row position, the menu name and the
					// number taken from the row.
					bnd.putInt("position", position);
					bnd.putString("selectedMenu", "SMS");
					bnd.putString("sendno",
							FormatUtil.getJsString((JSONObject) parent.getItemAtPosition(position), "number"));
					changeActivity(SmsDetail.class,false,bnd);
				}
			}); 
		}	
	
	private void typeAllGetList()
	{
	    recentList = getDBDate();
	    // A null or empty call list hides the list and shows the localized empty message.
	    if (recentList != null && recentList.length() > 0) 
	    {
				listView.setVisibility(View.VISIBLE);
				empt_tv.setVisibility(View.GONE);
				
				Log.d("Util", recentList.toString());
				
		        adapter = new RecentCallAdapter(this, R.layout.screen_recent_call_list_row, recentList);
		        listView.setAdapter(adapter);
			} 
			else 
			{
				listView.setVisibility(View.GONE);
				empt_tv.setVisibility(View.VISIBLE);
				empt_tv.setText(FormatUtil.getLanguage(this, R.array.rcMsg));
			}
	    
		    // list Item Click
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{	
					
				// The tapped row is colored green before switching screens.
				view.setBackgroundColor(Color.parseColor("#15d700"));
				Bundle bnd = new Bundle();

				JSONObject item = FormatUtil.getJsObject(recentList, position);

				bnd.putString("selectNum", FormatUtil.getJsString(item, "number"));

				
				// The country row for the call's country code is passed as a JSON string under
				// countryJS.
				bnd.putString("countryJS", mDb.getCountry(FormatUtil.getJsString(item, "countrycode")).toString());

				bnd.putString("work", "selectCall");
				
				bnd.putString("name", FormatUtil.getJsString(item, "name"));
		
				changeActivity(KeyPad.class,true,bnd);

			}
		});
		
		// List Item Long Click
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
					{
						final JSONObject item = FormatUtil.getJsObject(recentList, position);
						AlertDialog.Builder alert = new AlertDialog.Builder(RecentCalling.this);
						alert.setTitle(FormatUtil.getLanguage(parent.getContext(), R.array.delete));// "삭제"
						alert.setMessage(FormatUtil.getLanguage(parent.getContext(), R.array.delete_msg));// 최근통화 항목을 삭제 하시겠습니까?"
						alert.setPositiveButton(FormatUtil.getLanguage(parent.getContext(), R.array.ok), // "확인"
								new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// After deleting the row by _id, a fresh RecentCalling is started
								// and this one finished, so the list reloads from the database.
								mDb.deleteRecent(Long.valueOf(FormatUtil.getJsInteger(item, "_id")));
								changeActivity(RecentCalling.class,true);
								finish();
							}
						});

						alert.setNegativeButton(FormatUtil.getLanguage(parent.getContext(), R.array.cancel), // "취소"
								new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which){}
						});
						alert.show();
						// Returning true consumes the long press, so the normal item click does
						// not also fire.
						return true;
					}
				});
	}
	/**
	 * 위젯과 멤버변수를 초기화한다.
	 */
	private void init()
	{
			listView = (ListView) findViewById(R.id.RecentListView);
			list = (ListView)findViewById(R.id.RecentListView);	
			count_tv = (TextView)findViewById(R.id.recent_count_tv);
			empt_tv = (TextView)findViewById(R.id.empt_tv);
			view_recent_all = (LinearLayout)findViewById(R.id.view_recent_all);
			view_recent_sms = (LinearLayout)findViewById(R.id.view_recent_sms);
			view_recent_all_txt = (TextView)findViewById(R.id.view_recent_all_txt);
			view_recent_sms_txt = (TextView)findViewById(R.id.view_recent_sms_txt);
			view_recent_all_txt.setText(FormatUtil.getLanguage(this, R.array.view_all));
			view_recent_sms_txt.setText(FormatUtil.getLanguage(this, R.array.view_sms));
			// The SMS count comes from selectSmsAll, a separate query from the selectSms rows that
			// are listed.
			int smsCount = mDb.selectSmsAll().length();
			
			
			// The active tab gets button3 and the other tab gets button4. Only the inactive tab
			// gets a click listener, so tapping the active one does nothing.
			if(!CommonConstant.RECENT_LIST_TYPE)
			{
				view_recent_all.setBackgroundResource(R.drawable.button3);
				view_recent_sms.setBackgroundResource(R.drawable.button4);
				
				count_tv.setText(FormatUtil.getLanguage(this, R.array.recentcalling)+" ("+recentList.length()+")");
				view_recent_sms.setOnClickListener(recentTypeClickListener);
				
			}
			else
			{
				view_recent_all.setBackgroundResource(R.drawable.button4);
				view_recent_sms.setBackgroundResource(R.drawable.button3);
				
				count_tv.setText(FormatUtil.getLanguage(this, R.array.shortCut)+" ("+smsCount+")");
				view_recent_all.setOnClickListener(recentTypeClickListener);	
			}
	}
	View.OnClickListener recentTypeClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			// Flips the static mode. The new instance then reads the flag in onCreate and lists
			// the other mode.
			if (!CommonConstant.RECENT_LIST_TYPE)
			{
				CommonConstant.RECENT_LIST_TYPE=true;
			}
			else
			{
				CommonConstant.RECENT_LIST_TYPE=false;
			}
		    
			// The restart carries the current menu index under menuIdx. It also suppresses the
			// animation, both through the intent flag and through overridePendingTransition.
			Intent intent = new Intent(RecentCalling.this, RecentCalling.class);
		    intent.putExtra("menuIdx",getMenuOn());
		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		    
		    changeActivity(false,intent);
		    finish();
		    overridePendingTransition(0,0);
		}
	};
	
	public JSONArray getDBDate()
	{
		return mDb.getRecentListAll();
	}
	public JSONArray getDBSelectSms()
	{
		return mDb.selectSms();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back from this screen goes to the keypad instead of quitting.
		backPressFinish(false);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	 protected void onPause()
	 {
		super.onPause();
		
		// The screen finishes whenever the out bundle's work value is anything other than none.
		if(!getOutBundle().getString("work").equals("none"))
			finish();
	 }
}

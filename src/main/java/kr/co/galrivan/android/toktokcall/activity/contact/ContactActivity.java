/*
 * Shows the device contacts and a second list of major contacts from the local database, with a
 * search box that filters the main list. On first entry with no cached contacts, onCreate shows a
 * wait dialog and starts run() on a background thread. run() fills the shared
 * CommonConstant.CONTACT_ARRAY, sets READ_CONTACT and posts to mHandler, which restarts this
 * screen on the loaded data. Each attempt raises ERROR_LOOP_COUNT; above ten, onCreate clears the
 * stored country and finishes instead. Tapping a row hands its number to KeyPad, and long-pressing
 * a main row opens the system contact editor.
 */
package kr.co.galrivan.android.toktokcall.activity.contact;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.activity.adapter.ContactAdapter;
import kr.co.galrivan.android.toktokcall.activity.adapter.MajorContactAdapter;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.ContactUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.common.util.HangulUtils;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 연락처 List 화면.
 */
public class ContactActivity extends MainActivity implements Runnable {
    private ArrayList<Bitmap> faceArray = new ArrayList<Bitmap>();
    private Dialog _progressDialog;
    /**
     * Live search box text, set by the TextWatcher in init() and read by getContactsList2() to
     * pick matching contacts.
     */
    private String searchKeyword = "";
    private TextView countTvText;
    private ListView contactList;
    private EditText searchContectEdit;
    private int listPosition = 0;
    private DBAdapter mDb;
    /**
     * Taken from CommonConstant.CONTACT_ARRAY once in onCreate. When run() later assigns a new
     * array to that field, this reference still points at the old one, which is why the handler
     * restarts the activity after loading.
     */
    private JSONArray arr;
    private ListView majorContactList;
    private TextView view_contact_list_txt;
    private TextView view_majorcontact_list_txt;
    /**
     * Stays null until setInitDataAdapter() copies the search text into it; while null,
     * getListOfAddress() includes every contact.
     */
    private String searchStr;
    TextView empt_tv;
    Handler mHandler = new Handler() {
		@Override
    	public void handleMessage(Message msg) {

    		if(msg.what == 0 && !isFinishing()){

    			// Sent by run() once the contacts are loaded. The handler was created on the main
    			// thread, so the restart runs there; a screen the user has left is not reopened.
    			changeActivity(ContactActivity.class,true);
    		}
    	}
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addContentView(R.layout.screen_contact_list,"LinearLayout");
		setMenuOn(3);
		
		mDb = new DBAdapter(this);
		
		if(CommonConstant.ERROR_LOOP_COUNT>10){//연락처읽기 시도가 10번을 넘을 경우
			
			showToast(this, FormatUtil.getLanguage(ContactActivity.this,R.array.Error_Loop_Msg), 10000);
			SharedPreferences pref = getSharedPreferences("Pref", MODE_PRIVATE); 
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("prefCountry", "");
            editor.commit();//prefcountry값을 빈값으로 한다.(재시작되면 시작화면에서 시작하기 위함)
            // finish() does not return from onCreate, so the code below still runs and builds the
            // lists for the closing screen.
            this.finish();
		}else{
			// Contacts are read only once per process: when READ_CONTACT is set or the shared
			// array already has entries, the cached array is used directly. The dialog is shown
			// before the thread starts, and run() dismisses it in its finally block.
			if(!CommonConstant.READ_CONTACT && CommonConstant.CONTACT_ARRAY.length() == 0){
				settingProgressDialog(true);
				
				Thread thread = new Thread(this);
				thread.start();
			}
		}
		
		arr = CommonConstant.CONTACT_ARRAY; //연락처 Array값을 담는다.
        contactList = (ListView) findViewById(R.id.ContactListView);
        majorContactList = (ListView) findViewById(R.id.MajorContactListView);
        
        empt_tv = (TextView) findViewById(R.id.empt_tv);
      
        // Order matters: init() reads arr.length() and sets the visibility of both list views, so
        // arr and the ListViews must be assigned first. init() also sets countTvText, which
        // getContactAdapter() writes to in the next steps.
        init();  //init초기화한다.
        
        contactList.setAlwaysDrawnWithCacheEnabled(true);
        contactList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        
        majorContactList.setAlwaysDrawnWithCacheEnabled(true);
        majorContactList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
       //getContactAdapter() 리스트 연락처 정보를 셋팅한다. 
        contactList.setAdapter(getContactAdapter());
        majorContactList.setAdapter(getMajorContactAdapter());
       
        Bundle getBnd = getIntent().getExtras();
        
        // The saved scroll position is applied after the adapter is set so that it indexes the new
        // rows.
        if(getBnd.containsKey("listposition")){
        	//리스트포지션값이 있으면 listPosition값을 셋팅한후 리스트포지션값을 셋팅한다.
        	listPosition = getBnd.getInt("listposition");
        	contactList.setSelection(listPosition); 
        }
        
        //연락처 리스트를 터치했을시 이벤트발생 이벤트!!!!
        contactList.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
               
            	// Main list rows carry the number under "phone"; a row with no number ignores the
            	// tap.
            	JSONObject item0 = (JSONObject)parent.getItemAtPosition(position);
                
                String contentNo = FormatUtil.getJsString(item0, "phone","");
                
                if(!FormatUtil.isNullorEmpty(contentNo)){
                	// The number goes to KeyPad with work set to "selectCall" and the number under
                	// "selectNum".
                	Intent intent = new Intent(ContactActivity.this,KeyPad.class); //단말에서 알기위한 intent
                	intent.putExtra("work", "selectCall");
                	intent.putExtra("selectNum", contentNo);
                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	startActivity(intent);
                }
            }
        });

        contactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long id) {
				
				JSONObject item0 = (JSONObject)parent.getItemAtPosition(position);
				
				String editId = FormatUtil.getJsString(item0, "contact_id", "");
				
				if(!FormatUtil.isNullorEmpty(editId)){
					//연락처를 길게 터치하면 연락처 편집화면을 띄운다.
					Intent editPerson = new Intent(Intent.ACTION_EDIT);
					// The edit URI is the contacts content URI with the contact id appended as a
					// path segment; for contact_id 42 it ends in "/42".
					editPerson.setData(Uri.parse(android.provider.ContactsContract.Contacts.CONTENT_URI+"/"+ editId));
					
					startActivity(editPerson);
				}
				// Returning true consumes the long press, so the tap's call action does not follow.
				return true;
			}
		});
        
        majorContactList.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
               
            	
            	JSONObject item0 = (JSONObject)parent.getItemAtPosition(position);
                
                // Rows from the major contact database use the key "phone_number" rather than
                // "phone".
                String contentNo = FormatUtil.getJsString(item0, "phone_number","");
                
                if(!FormatUtil.isNullorEmpty(contentNo)){
                	Intent intent = new Intent(ContactActivity.this,KeyPad.class); //단말에서 알기위한 intent
                	intent.putExtra("work", "selectCall");
                	intent.putExtra("selectNum", contentNo);
                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	startActivity(intent);
                }
            }
        });
		
	}
    /**
     * Copies the current search text into searchStr so getListOfAddress() filters by name, then
     * rebuilds both adapters. Setting null first makes each ListView drop its previous adapter
     * before the new one is attached.
     */
    private void setInitDataAdapter() {
		searchStr = searchContectEdit.getText().toString(); 
		contactList.setAdapter(null);
        contactList.setAdapter(getContactAdapter());
        
        majorContactList.setAdapter(null);
        majorContactList.setAdapter(getMajorContactAdapter());
	}
	//연락처정보를 셋팅한다.
    private ContactAdapter getContactAdapter(){
    	
    	JSONArray jsonArray = getListOfAddress();
    	
    	// The empty message appears only once contacts have been read; while loading is still
    	// pending an empty list shows no message. This method never makes the list visible again.
    	if((jsonArray == null || jsonArray.length() == 0) && CommonConstant.READ_CONTACT){
    		contactList.setVisibility(View.GONE);
    		empt_tv.setVisibility(View.VISIBLE);
    		empt_tv.setText(FormatUtil.getLanguage(this, R.array.search_phone_empt));
    	}

		return new ContactAdapter(this,R.layout.screen_contact_list_row,jsonArray);
		
	}
    
    private MajorContactAdapter getMajorContactAdapter(){
    	
    	JSONArray jsonArray = mDb.getMajorContact();
    	
		return new MajorContactAdapter(this,R.layout.screen_contact_list_row,jsonArray);
		
	}
    
  //최근 사용한 연락처를 앞에 두고 전체 연락처 리스트를 만든다.
   	private JSONArray getListOfAddress(){
		
   		// Builds the list with recent contacts first. Every contact whose "phone" equals a recent
   		// entry's "number" is added at the top, then the whole array is added again, so a recent
   		// contact appears twice. Example: contacts A(111) and B(222) with recent [222] give [B, A,
   		// B] and a count of 3.
   		JSONArray tmparr = mDb.getRecentUseList();
   		JSONArray cutList = new JSONArray();
   		
		try {
			for(int j=0; j<tmparr.length(); j++){
	   			JSONObject itemDest = tmparr.getJSONObject(j);
	   			
	   			for(int i=0; i<arr.length(); i++){
					JSONObject itemOri = arr.getJSONObject(i);
	   				if(itemOri.getString("phone").equals(itemDest.getString("number"))){
	   					cutList.put(itemOri);
	   				}
	   			}
	   		}
			for(int i=0; i<arr.length(); i++){
				JSONObject item = arr.getJSONObject(i);
				if(searchStr != null){
					String userName  = item.getString("name");
					// Pattern.quote makes the search text literal, so "a.b" matches only that
					// exact text inside the name. The match is case-sensitive.
					if(Pattern.matches(".*"+Pattern.quote(searchStr)+".*", userName)){
						// "pos" records the contact's index in arr. It is written onto the shared
						// contact object itself, so the copy at the top of the list carries it
						// too.
						item.put("pos", i);
						cutList.put(item);
					}	
				}else{
					
					item.put("pos", i);
					cutList.put(item);
					
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		countTvText.setText(FormatUtil.getLanguage(this,R.array.contact)+"("+cutList.length()+")");
   		
		return cutList;
	}
   	
   	/**
   	 * Returns the "count" of the first recent entry whose "number" matches, or 0 when none matches
   	 * or the data cannot be read.
   	 */
   	private int findCountbyRecent(String Number, JSONArray recentList){
		int count = 0;
		try {
			for(int i=0; i<recentList.length(); i++){
				if(recentList.getJSONObject(i).getString("number").equals(Number))
					return recentList.getJSONObject(i).getInt("count");
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
    
    //Edit Text Listner에 대한 초기값 셋팅, 가로사이즈 가져와서 title bar 크기를 맞춰줌
    private void init(){
    	
    	int ActivityWidth = getWindowManager().getDefaultDisplay().getWidth();
    	
    	//초기화 하면서 셋팅이 필요한 edit text를 설정해줌
    	searchContectEdit = (EditText) findViewById(R.id.search_contact);
    	countTvText = (TextView) findViewById(R.id.contact_count_tv);  //연락처 갯수에 대한 값 셋팅
    	
    	searchContectEdit.setHint(FormatUtil.getLanguage(this,R.array.contactCountTv_searchtxt));
  
    	countTvText.setText(FormatUtil.getLanguage(this,R.array.contact)+"("+arr.length()+")");
    	
    	view_contact_list_txt = (TextView) findViewById(R.id.view_contact_list_txt);
        
        view_majorcontact_list_txt = (TextView) findViewById(R.id.view_majorcontact_list_txt);   
   	    view_contact_list_txt.setText(FormatUtil.getLanguage(this, R.array.contact));
   	    view_majorcontact_list_txt.setText(FormatUtil.getLanguage(this, R.array.majorcontact));
   	    
   	    
      	LinearLayout title_bar_box = (LinearLayout) findViewById(R.id.title_bar_box);  
      	LinearLayout view_contact_list = (LinearLayout) findViewById(R.id.view_contact_list);  
      	LinearLayout view_majorcontact_list = (LinearLayout) findViewById(R.id.view_majorcontact_list);  
    	
      	// The title bar is sized to 63.75% of the screen width; on a 720-pixel screen that is 459
      	// pixels.
      	title_bar_box.setLayoutParams(new LinearLayout.LayoutParams((int)(ActivityWidth*0.6375),LinearLayout.LayoutParams.WRAP_CONTENT));
      	 
      	view_contact_list.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				// CONTACT_LIST_TYPE is static shared state. Each tab sets it and then relaunches
  				// this activity without animation, and the new instance reads it below to choose
  				// which list to show.
  				CommonConstant.CONTACT_LIST_TYPE = true;
  				Intent intent = new Intent(ContactActivity.this,ContactActivity.class);
  				intent.putExtra("menuIdx",getMenuOn());
  				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
  				changeActivity(false, intent);
  				finish();
  				overridePendingTransition(0,0);
  			}
  		});
        
      	view_majorcontact_list.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				CommonConstant.CONTACT_LIST_TYPE = false;
  				Intent intent = new Intent(ContactActivity.this,ContactActivity.class);
  				intent.putExtra("menuIdx",getMenuOn());
  				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
  				changeActivity(false, intent);
  				finish();
  				overridePendingTransition(0,0);
  			}
  		});
      	
      	// true shows the full contact list and false shows the major contact list, with the active
      	// tab drawn with button3.
      	if(CommonConstant.CONTACT_LIST_TYPE) {
      		view_contact_list.setBackgroundResource(R.drawable.button3);
      		view_majorcontact_list.setBackgroundResource(R.drawable.button4);
      		contactList.setVisibility(View.VISIBLE);
      		majorContactList.setVisibility(View.GONE);
      	} else {
      		view_contact_list.setBackgroundResource(R.drawable.button4);
      		view_majorcontact_list.setBackgroundResource(R.drawable.button3);
      		contactList.setVisibility(View.GONE);
      		majorContactList.setVisibility(View.VISIBLE);
      	}
      	
        	
    		try {
    			//사용자가 텍스트 변경시 catch 
    			searchContectEdit.addTextChangedListener( new TextWatcher() {
    				//텍스트 변경시 동작 내용
    			
    				@Override
    				public void onTextChanged(CharSequence s, int start, int before, int count) {
    							
    					try {
    						
    						searchKeyword = s.toString();
    						
    						// Clearing the text restores the recent-first list from
    						// getContactAdapter(). Any other text goes through displayList(),
    						// which filters by initial sound and does not put recent contacts
    						// first.
    						if (searchKeyword.equals("")) {//사용자 텍스트가 없을경우 , 원래 연락처 리스트값 보여줌
    							
    							if(contactList.getAdapter() != null){
    								contactList.setAdapter(null);
    								contactList.setAdapter(getContactAdapter());
    							}
    							  			
    						} else {//사용자가 텍스트를 입력하면 필터링된 값들만 보여준다.
    							displayList();
    						}
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				}

    				@Override
    				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    				}

    				@Override
    				public void afterTextChanged(Editable s) {

    				}
    			});
    		} catch (Exception e) {
    			Log.e("", e.getMessage(), e);
    		}	
			
			
    	
    	
    }
    
    //back 버튼터치 이벤트 처리
    @Override
	public void onBackPressed() {
		backPressFinish(false);
	}
    
    
  //연락처 정보를 리턴한다.
  	private ArrayList<JSONObject> getContactsList2() throws Exception {
   
    	ArrayList<JSONObject> contactsList = new ArrayList<JSONObject>();
    	boolean isAdd = false;
    	
  			for(int i=0;i<arr.length();i++){
  				isAdd = false;
  				String name = FormatUtil.getJsString(FormatUtil.getJsObject(arr,i), "name");
	      	       
  				if(FormatUtil.isNullorEmpty(name))
  					name = "";   
  					
  				if( searchKeyword == null || "".equals(searchKeyword.trim())){
  					
  					isAdd = true;
  					
  				}else{
  					
  					
  					String iniName = HangulUtils.getHangulInitialSound(name, searchKeyword);
  					
  					if(iniName.indexOf(searchKeyword) >= 0){
  						
  						isAdd = true;
  					}
  				}
  				if(isAdd){
  					contactsList.add(FormatUtil.getJsObject(arr,i));
  				}
  			}
  			
	      return contactsList;
	      
	   }

  	//contactsList의 값을 셋팅하고 ListView에 Adapter셋팅한다.
  		private void displayList() throws Exception {
      	// Replaces only the main list's adapter; the major contact list is left unfiltered.
      	ArrayList<JSONObject> contactsList = getContactsList2();

      	ContactAdapter contactAdapter = new ContactAdapter(this,R.layout.screen_contact_list_row,contactsList);
      	
      	contactList.setAdapter(contactAdapter);  
      	
      	// The count label shows the number of matches rather than the total number of contacts.
      	countTvText.setText(FormatUtil.getLanguage(this,R.array.contact)+"("+contactsList.size()+")");
    }

    public void run() {
    	try{        	
    	
    		// The attempt is counted before the read, so it still counts toward the limit in
    		// onCreate if the read throws.
    		CommonConstant.ERROR_LOOP_COUNT++;
    		
    		CommonConstant.CONTACT_ARRAY = ContactUtil.getJsContactList2(getBaseContext());
    		// READ_CONTACT is set only after the array is assigned, so once the flag is true the
    		// array is already in place.
    		CommonConstant.READ_CONTACT = true;
    		
    		Message msg = new Message();
			msg.what = 0;
			msg.arg1 = 1;
    		mHandler.sendMessage(msg);
    		
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		// The dialog is dismissed whether or not the read succeeded; on failure no message is
    		// sent and the screen stays as it is.
    		settingProgressDialog(false);
    	}
    }

    @Override
	protected void settingProgressDialog(boolean isView) {
        if(isView == true) 
        {	        	
            // A new dialog is built only when none is showing, so repeated calls do not stack
            // dialogs. It is cancelable, so the user can close it before loading ends.
            if (_progressDialog == null || !_progressDialog.isShowing())
            {
	        _progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
	        _progressDialog.setCancelable(true);
	        _progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	        _progressDialog.setContentView(R.layout.widget_progress_bar);
	        
	        ((TextView)_progressDialog.findViewById(R.id.txtProgress)).setText(FormatUtil.getLanguage(ContactActivity.this,R.array.wait));
	        _progressDialog.show();
            }
        } 
        else if (isView == false) 
        {
            if (_progressDialog != null) 
                _progressDialog.dismiss();                   
        }
    }

   @Override
    protected void onResume() {
    super.onResume();
    
    // Both lists are rebuilt on every resume, including right after onCreate. The main list is
    // built from searchStr rather than the typed keyword, so any filtered result is replaced by
    // the full list while the search text stays in the box.
    contactList.setAdapter(getContactAdapter());
    majorContactList.setAdapter(getMajorContactAdapter());
 	    
 }
   
   @Override
	protected void onPause() {
		super.onPause();
		// When the outgoing bundle's "work" value is anything other than "none", the screen
		// finishes as soon as it pauses.
		if(!getOutBundle().getString("work").equals("none")){
			finish();
		}
	}
}

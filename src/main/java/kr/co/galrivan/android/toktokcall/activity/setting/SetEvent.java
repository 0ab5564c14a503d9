/*
 * Shows the event list screen. onCreate lays out the screen, marks menu 2 as active and calls
 * callApi. callApi shows a progress dialog and runs an EventExcuteTask through HttpAsyncTask. The
 * list is filled only in the request's completion callback, which passes the returned JSON array
 * to setListView and then hides the dialog. Back press leaves for KeyPad.
 */
package kr.co.galrivan.android.toktokcall.activity.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.activity.adapter.EventAdapter;
import kr.co.galrivan.android.toktokcall.common.network.HttpAsyncTask;
import kr.co.galrivan.android.toktokcall.common.network.IHttpCallBack;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.network.commontask.AbHttpExecuteTask;
import kr.co.galrivan.android.toktokcall.common.network.commontask.EventExcuteTask;
import kr.co.galrivan.android.toktokcall.common.widget.RichListView;

import org.json.JSONArray;

public class SetEvent  extends MainActivity {
	
	EventAdapter adapter;
	RichListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		addContentView(R.layout.screen_set_event, "LinearLayout");
		setMenuOn(2);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		callApi();
		
	}

	
	/**
	 * The dialog opened here is closed only in httpPostExecute, after the list has been built from
	 * the response.
	 */
	private void callApi() {
		settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(SetEvent.this, new IHttpCallBack() {

			@Override
			public void httpProgressUpdate(int intCallDelayTime) {
				
			}

			@Override
			public void doInBackground(Integer... arg0) {
				
			}

			@Override
			public void httpPostExecute(NetBean netbean) {
				// NetBean.JsonArray carries the event rows that the executed EventExcuteTask
				// produced.
				setListView(netbean.JsonArray);
				settingProgressDialog(false);
			}
		});

		AbHttpExecuteTask mHttpExecuteTask = new EventExcuteTask(this);
		task.execute(mHttpExecuteTask);
		
	}
	
	private void setListView( JSONArray dataArray){
		
		int ActivityWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		listView = (RichListView) findViewById(R.id.eventListView);
		
		// The adapter is created with an empty JSONArray, and the fetched rows are appended
		// afterwards through the list view's adapter. The current display width is handed to the
		// adapter as its fourth argument.
		adapter = new EventAdapter(this
								 , R.layout.screen_set_event_row
								 , new JSONArray()
								 , ActivityWidth);
		
		listView.setAdapter(adapter);
		listView.getListAdapter().add(dataArray);
		
	}

	@Override
	public void onBackPressed() {
		backPressFinish(KeyPad.class);
	}

}

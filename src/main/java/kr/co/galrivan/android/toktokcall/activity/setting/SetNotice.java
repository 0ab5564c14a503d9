/*
 * Shows the notice list, which is fetched in the background. onCreate calls callApi, which shows a
 * progress dialog and runs a NoticeExcuteTask through HttpAsyncTask. The callback passes the JSON
 * array to setListView and then hides the dialog.
 */
package kr.co.galrivan.android.toktokcall.activity.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.activity.adapter.NoticeAdapter;
import kr.co.galrivan.android.toktokcall.common.network.HttpAsyncTask;
import kr.co.galrivan.android.toktokcall.common.network.IHttpCallBack;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.network.commontask.AbHttpExecuteTask;
import kr.co.galrivan.android.toktokcall.common.network.commontask.NoticeExcuteTask;
import kr.co.galrivan.android.toktokcall.common.widget.RichListView;

import org.json.JSONArray;

public class SetNotice  extends MainActivity
{
	RichListView listView;
	NoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addContentView(R.layout.screen_set_notice, "LinearLayout");
		setMenuOn(4);

		// Lifts StrictMode thread checks on this screen as well, before the request starts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		callApi();
	}

	private void callApi() {
		// The dialog is turned on before the task starts and off only in httpPostExecute, after
		// the list has been filled.
		settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(SetNotice.this, new IHttpCallBack() {
			@Override
			public void doInBackground(Integer... params) { }

			@Override
			public void httpProgressUpdate(int progress) { }
			@Override
			public void httpPostExecute(NetBean _netBean) {
				setListView(_netBean.JsonArray);
				settingProgressDialog(false);
			}
		});

		// The task list holds a single NoticeExcuteTask.
		task.execute(new AbHttpExecuteTask[]{new NoticeExcuteTask(this)});
	}

	private void setListView(JSONArray dataArray) {
		int ActivityWidth = getWindowManager().getDefaultDisplay().getWidth();

		// 리스트 뷰 초기화
		listView = (RichListView) findViewById(R.id.noticeListView);
		// The adapter starts with an empty JSONArray, and the fetched notices are added through
		// the list's adapter afterwards. The width passed is the full display width.
		adapter = new NoticeAdapter(SetNotice.this,R.layout.screen_set_notice_row, new JSONArray(), ActivityWidth);
		listView.setAdapter(adapter);
		listView.getListAdapter().add(dataArray);
	}

	@Override
	public void onBackPressed() {
		backPressFinish(SetMain.class);
	}
}

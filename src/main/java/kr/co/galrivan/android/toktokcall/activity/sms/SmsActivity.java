/*
 * Lists the SMS rows kept in the local database and sends the user on to read or write messages.
 * onCreate loads the rows once into both CommonConstant.SMS_ARRAY and the arr field, and
 * SmsAdapter draws them into the ListView. A row tap opens SmsDetail with the row position and the
 * row's number as sendno. The write button opens SmsWriteActivity and finishes this screen.
 * settingProgressDialog overrides MainActivity's hook with a translucent wait dialog.
 */
package kr.co.galrivan.android.toktokcall.activity.sms;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.activity.adapter.SmsAdapter;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsActivity extends MainActivity {
	private Dialog _progressDialog;

	private DBAdapter mDb;

	private JSONArray arr;

	private ListView list;
	private LinearLayout btn_write_sms;
	
	View.OnClickListener writeSmsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Finishing after the write screen starts takes this list off the back stack beneath
			// it.
			changeActivity(SmsWriteActivity.class, true);

			finish();
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
								long id) {

			Bundle bnd = new Bundle();
			bnd.putInt("position", position);

			// The adapter's items are JSONObjects, so the cast yields the row whose number field
			// is passed on.
			JSONObject object = (JSONObject) parent
					.getItemAtPosition(position);

			bnd.putString("sendno", FormatUtil.getJsString(object, "number"));
			changeActivity(SmsDetail.class, false, bnd);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		addContentView(R.layout.screen_sms_list, "LinearLayout");
		setMenuOn(1);
		mDb = new DBAdapter(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Rows are read once per creation. The list is not reloaded on resume, so new messages
		// appear only when the screen is created again.
		CommonConstant.SMS_ARRAY = mDb.selectSms();
		arr = CommonConstant.SMS_ARRAY;

		list = (ListView) findViewById(R.id.SmsListView);

		btn_write_sms = (LinearLayout) findViewById(R.id.btn_write_sms);

		list.setAlwaysDrawnWithCacheEnabled(true);
		list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		list.setAdapter(getAdapter());
		
		btn_write_sms.setOnClickListener(writeSmsClickListener);

		list.setOnItemClickListener(itemClickListener);
	}

	/**
	 * getListOfSms only returns arr, so the first call has no effect. The adapter receives the
	 * array loaded in onCreate, which must have run first.
	 */
	private SmsAdapter getAdapter() {
		getListOfSms();
		return new SmsAdapter(this,
				R.layout.screen_sms_list_row, getListOfSms());
	}

	private JSONArray getListOfSms() {
		return arr;
	}

	@Override
	public void onBackPressed() {
		backPressFinish(false);
	}

	@Override
	protected void settingProgressDialog(boolean isView) {
		if (isView) {
			// A new dialog is built only when none exists or the old one is hidden, so repeated
			// calls while one is showing do not stack dialogs.
			if (_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = new Dialog(this,
						android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);
				// requestFeature must come before setContentView, or Android throws an exception.
				_progressDialog.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				_progressDialog
						.setContentView(R.layout.widget_progress_bar);

				TextView _progress = (TextView) _progressDialog
						.findViewById(R.id.txtProgress);
				_progress.setText(FormatUtil.getLanguage(this,
						R.array.wait));

				_progressDialog.show();
			}
		} else {
			// Dismissing keeps the object. A later call with true builds a fresh dialog because
			// isShowing is then false.
			if (!isView && (_progressDialog != null)) {
				_progressDialog.dismiss();
			}
		}
	}
}

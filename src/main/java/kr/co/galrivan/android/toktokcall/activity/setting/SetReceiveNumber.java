/*
 * Shows the user's receive number and its per-minute rate, and lets the user request a number from
 * the server. Number and rate are stored together in the local user record under rNumber as
 * "number|rate". That text is split into CommonConstant globals and drawn into the views. onCreate
 * draws it once, and showReceiveNo draws it again from the database on every resume and after a
 * successful request. A tap on the request button calls getDidIncomingNumber, and only a reply
 * whose O_RETURN is "0" is saved and redrawn.
 */
package kr.co.galrivan.android.toktokcall.activity.setting;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import java.text.DecimalFormat;

import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONObject;

public class SetReceiveNumber extends MainActivity {
	private DBAdapter mDb;

	private Dialog _progressDialog;

	private ImageView receive_flag;
	private TextView didIncomingText;
	private TextView svcCountryCode;
	private TextView receiveRate;
	private TextView btn_get_receive_no_txt;

	private TextView receive_no_count_tv;

	private TextView receive_no_service_country;
	private TextView receive_no_number;
	private TextView receive_no_rate;

	private LinearLayout submitDidIncoming;

	private TextView txt_introduce_receive_no;

	private TextView tot_balance;

	/**
	 * Holds the last parsed reply. Being static, it is shared by every instance of this screen and
	 * outlives any one of them.
	 */
	private static JSONObject jObject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.screen_receive_number, "LinearLayout");
		setMenuOn(4);

		// permitAll lifts every thread-policy check on this thread, so blocking work done from the
		// UI thread, such as the request in the click listener, is neither reported nor stopped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mDb = new DBAdapter(this);

		JSONObject userObj = mDb.selectUser();

		JSONObject deviceObj = mDb.selectDevice();

		int ActivityWidth = getWindowManager().getDefaultDisplay().getWidth();

		LinearLayout title_bar_box_reno = (LinearLayout) findViewById(R.id.title_bar_box_reno);

		// The title box takes 63.75% of the raw screen width. For example, a display 720 px wide
		// gives (int) 459.0, which is 459 px.
		title_bar_box_reno.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (ActivityWidth * 0.6375), LinearLayout.LayoutParams.WRAP_CONTENT));

		// rNumber still holds the joined "number|rate" text at this point. The split further down
		// overwrites MY_DID_INCOME_NUMBER with the number alone.
		CommonConstant.MY_ANI = FormatUtil.getJsString(userObj, "phone", "");
		CommonConstant.MY_DID_INCOME_NUMBER = FormatUtil.getJsString(userObj,
				"rNumber", "");
		CommonConstant.MY_SVC_COUNTRY = FormatUtil.getJsString(deviceObj,
				"current_location", "");

		didIncomingText = (TextView) findViewById(R.id.didIncomingText);
		svcCountryCode = (TextView) findViewById(R.id.svcCountryCode);
		receiveRate = (TextView) findViewById(R.id.receiveRate);

		tot_balance = (TextView) findViewById(R.id.tot_balance);

		receive_no_count_tv = (TextView) findViewById(R.id.receive_no_count_tv);

		txt_introduce_receive_no = (TextView) findViewById(R.id.txt_introduce_receive_no);

		receive_no_service_country = (TextView) findViewById(R.id.receive_no_service_country);
		receive_no_number = (TextView) findViewById(R.id.receive_no_number);
		receive_no_rate = (TextView) findViewById(R.id.receive_no_rate);

		btn_get_receive_no_txt = (TextView) findViewById(R.id.btn_get_receive_no_txt);

		receive_no_count_tv.setText(FormatUtil.getLanguage(this,
				R.array.callee_number));

		txt_introduce_receive_no.setText(FormatUtil.getLanguage(this,
				R.array.introduce_receive_no));

		receive_no_service_country.setText(FormatUtil.getLanguage(this,
				R.array.service_country));
		receive_no_number.setText(FormatUtil.getLanguage(this,
				R.array.phone_no));
		receive_no_rate.setText(FormatUtil.getLanguage(this,
				R.array.receive_no_rates));

		receive_flag = (ImageView) findViewById(R.id.receive_flag);

		submitDidIncoming = (LinearLayout) findViewById(R.id.submitDidIncoming);

		// The tag records the country code that the flag drawable was chosen for.
		receive_flag.setTag(CommonConstant.CURRENT_LOCATION);

		// Looks up a drawable named flag_ plus the location code, e.g. flag_kr. getIdentifier
		// returns 0 when no such drawable exists, and setBackgroundResource(0) then leaves the
		// flag with no background.
		int img = getResources().getIdentifier(
				"flag_" + CommonConstant.CURRENT_LOCATION, "drawable", getPackageName());

		receive_flag.setBackgroundResource(img);

		// The label is chosen from the raw stored text before the split. An empty value shows the
		// request label, and any stored value, even "none", shows the rate label.
		if (FormatUtil.isNullorEmpty(CommonConstant.MY_DID_INCOME_NUMBER)) {
			btn_get_receive_no_txt.setText(FormatUtil.getLanguage(this, R.array.request));
		} else {
			btn_get_receive_no_txt.setText(FormatUtil.getLanguage(this, R.array.get_receive_no_rate));
		}

		// Prefers the country's English name from the local country table and falls back to the
		// bare location code when that name comes back empty.
		String svcNameUs = FormatUtil.getJsString(mDb.getCountry2(CommonConstant.CURRENT_LOCATION), "country_name_us", "");

		if (!FormatUtil.isNullorEmpty(svcNameUs)) {
			svcCountryCode.setText(svcNameUs);
		} else {
			svcCountryCode.setText(CommonConstant.CURRENT_LOCATION);
		}

		final String preRNo = FormatUtil.getJsString(userObj, "rNumber", "");

		// For example, "0701234|12.5" splits into number 0701234 and rate 12.5. A value with no
		// bar sets only the number and leaves MY_DID_INCOME_RATE as it was. Any other count of
		// parts, such as "a|b|c", keeps the whole raw text as the number.
		String[] arrDID = preRNo.split("\\|");

		if (arrDID.length == 2) {
			CommonConstant.MY_DID_INCOME_NUMBER = arrDID[0];
			CommonConstant.MY_DID_INCOME_RATE = arrDID[1];
		} else if (arrDID.length == 1) {
			CommonConstant.MY_DID_INCOME_NUMBER = arrDID[0];
		} else {
			CommonConstant.MY_DID_INCOME_NUMBER = preRNo;
		}

		// "N" means no receive service, so the request button is hidden. "F" (or "Free", stored for
		// a reply without O_RATE) is free, and an empty rate (none fetched yet) shows nothing. Any
		// other value must parse as a float.
		if ("N".equals(CommonConstant.MY_DID_INCOME_RATE)) {
			receiveRate.setText(FormatUtil.getLanguage(this, R.array.smsnoservice));
			submitDidIncoming.setVisibility(View.GONE);
		} else if ("F".equals(CommonConstant.MY_DID_INCOME_RATE) || "Free".equals(CommonConstant.MY_DID_INCOME_RATE)) {
			receiveRate.setText(FormatUtil.getLanguage(this, R.array.rate_free));
			submitDidIncoming.setVisibility(View.VISIBLE);
		} else if (FormatUtil.isNullorEmpty(CommonConstant.MY_DID_INCOME_RATE)) {
			receiveRate.setText("");
			submitDidIncoming.setVisibility(View.VISIBLE);
		} else {
			DecimalFormat dFormat = new DecimalFormat("#,###.##");
			// The stored rate is scaled by the global exchange rate. kr and cn show the product
			// with won or yuan, and every other location divides by 100 for dollars. With a stored
			// rate of 50 and an exchange rate of 1, kr shows "50￦ / min" and others show "0.5＄ /
			// min". The pattern groups thousands and keeps at most two decimals, so 1234.567
			// prints as 1,234.57.
			Float mobile_rate = Float.valueOf(CommonConstant.MY_DID_INCOME_RATE) * CommonConstant.MY_EXCHARGE_RATE;
			String sRate;
			if (CommonConstant.CURRENT_LOCATION.equals("kr")) {
				sRate = String.valueOf(dFormat.format(mobile_rate)) + "￦ / min";
			} else if (CommonConstant.CURRENT_LOCATION.equals("cn")) {
				sRate = String.valueOf(dFormat.format(mobile_rate)) + "￥ / min";
			} else {
				sRate = String.valueOf(dFormat.format(mobile_rate/100)) + "＄ / min";
			}
			receiveRate.setText(sRate);
			submitDidIncoming.setVisibility(View.VISIBLE);
		}

		// A stored "none" is shown as localized text. The swap also replaces the global's value,
		// so the global no longer holds "none" afterwards.
		if ("none".equals(CommonConstant.MY_DID_INCOME_NUMBER)) {
			CommonConstant.MY_DID_INCOME_NUMBER = FormatUtil.getLanguage(this, R.array.receive_no_none);
		}

		didIncomingText.setText(CommonConstant.MY_DID_INCOME_NUMBER);

		submitDidIncoming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The request completes inside the click on the UI thread, so the screen waits
				// until getDidIncomingNumber returns.
				JSONObject item = getDidIncomingNumber();
				// An error code or no reply keeps the stored number.
				if (!"0".equals(FormatUtil.getJsString(item, "O_RETURN", ""))) {
					return;
				}
				CommonConstant.MY_DID_INCOME_NUMBER = FormatUtil.getJsString(item, "O_DID_NUM", "");
				// O_RATE falls back to "Free" when it is absent, and the literal text "null" is
				// mapped to "Free" too. The rate branches then show the free label instead of
				// trying to parse a number.
				CommonConstant.MY_DID_INCOME_RATE = FormatUtil.getJsString(item, "O_RATE", "Free");
				if (CommonConstant.MY_DID_INCOME_RATE.equals("null")) {
					CommonConstant.MY_DID_INCOME_RATE = "Free";
				}
				// Saved in the same number|rate form that showReceiveNo splits, then redrawn
				// straight from the database.
				mDb.updateUserReceiveNo(CommonConstant.MY_DID_INCOME_NUMBER + "|" + CommonConstant.MY_DID_INCOME_RATE);
				showReceiveNo();

			}
		});


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the database on every resume, including the first one right after onCreate.
		showReceiveNo();
	}

	/** Shows the stored receive number, its rate and the button label. */
	private void showReceiveNo() {

		// Reads the user row afresh on each call, so a number saved by the click listener appears
		// at once.
		JSONObject userObj = mDb.selectUser();
		CommonConstant.MY_DID_INCOME_NUMBER = FormatUtil.getJsString(userObj, "rNumber", "");

		if (FormatUtil.isNullorEmpty(CommonConstant.MY_DID_INCOME_NUMBER)) {
			btn_get_receive_no_txt.setText(FormatUtil.getLanguage(this, R.array.request));
		} else {
			btn_get_receive_no_txt.setText(FormatUtil.getLanguage(this, R.array.get_receive_no_rate));
		}

		final String preRNo = FormatUtil.getJsString(userObj, "rNumber", "");

		String[] arrDID = preRNo.split("\\|");

		if (arrDID.length == 2) {
			CommonConstant.MY_DID_INCOME_NUMBER = arrDID[0];
			CommonConstant.MY_DID_INCOME_RATE = arrDID[1];
		} else if (arrDID.length == 1) {
			CommonConstant.MY_DID_INCOME_NUMBER = arrDID[0];
		} else {
			CommonConstant.MY_DID_INCOME_NUMBER = preRNo;
		}

		if ("N".equals(CommonConstant.MY_DID_INCOME_RATE)) {
			receiveRate.setText(FormatUtil.getLanguage(this, R.array.smsnoservice));
			submitDidIncoming.setVisibility(View.GONE);
		} else if ("F".equals(CommonConstant.MY_DID_INCOME_RATE) || "Free".equals(CommonConstant.MY_DID_INCOME_RATE)) {
			receiveRate.setText(FormatUtil.getLanguage(this, R.array.rate_free));
			submitDidIncoming.setVisibility(View.VISIBLE);
		} else if (FormatUtil.isNullorEmpty(CommonConstant.MY_DID_INCOME_RATE)) {
			receiveRate.setText("");
			submitDidIncoming.setVisibility(View.VISIBLE);
		} else {
			DecimalFormat dFormat = new DecimalFormat("#,###.##");
			Float mobile_rate = Float.valueOf(CommonConstant.MY_DID_INCOME_RATE)
					* CommonConstant.MY_EXCHARGE_RATE;
			String sRate;
			if (CommonConstant.CURRENT_LOCATION.equals("kr")) {
				sRate = String.valueOf(dFormat.format(mobile_rate)) + "￦ / min";
			} else if (CommonConstant.CURRENT_LOCATION.equals("cn")) {
				sRate = String.valueOf(dFormat.format(mobile_rate)) + "￥ / min";
			} else {
				sRate = String.valueOf(dFormat.format(mobile_rate/100)) + "＄ / min";
			}
			receiveRate.setText(sRate);
			submitDidIncoming.setVisibility(View.VISIBLE);
		}

		if ("none".equals(CommonConstant.MY_DID_INCOME_NUMBER)) {
			CommonConstant.MY_DID_INCOME_NUMBER = FormatUtil.getLanguage(this, R.array.receive_no_none);
		}

		didIncomingText.setText(CommonConstant.MY_DID_INCOME_NUMBER);
	}

	@Override
	public void onBackPressed() {
		backPressFinish(SetMain.class);
	}

	@Override
	protected void onPause() {

		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}

		// Sets fade animations for the transition away from this screen as it pauses.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		super.onPause();

	}

	/**
	 * Sends the request through CommonApi and toasts either success or ERROR!!! depending on
	 * O_RETURN. If the bean is null or carries no JSON, no toast is shown and the method returns
	 * whatever jObject already held, which is null until some reply has arrived.
	 */
	protected JSONObject getDidIncomingNumber () {
		NetBean netBean = CommonApi.getAppDidIncomingNumber(this);
		if (netBean != null && netBean.JsonObject != null){
			jObject = netBean.JsonObject;
			if (FormatUtil.getJsString(jObject, "O_RETURN", "").equals("0")) {
				showToast(this, FormatUtil.getLanguage(context, R.array.success_receivednum), Toast.LENGTH_LONG);
			} else {
				showToast(this, "ERROR!!!", Toast.LENGTH_LONG);
			}
		}
		return jObject;
	}

}

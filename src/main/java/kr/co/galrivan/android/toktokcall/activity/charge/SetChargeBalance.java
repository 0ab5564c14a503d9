package kr.co.galrivan.android.toktokcall.activity.charge;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.network.HttpAsyncTask;
import kr.co.galrivan.android.toktokcall.common.network.HttpManager;
import kr.co.galrivan.android.toktokcall.common.network.IHttpCallBack;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.network.commontask.AbHttpExecuteTask;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

/**
 * Charge screen (bottom menu 0): the account's balance, asked of the server on every open and kept
 * in MY_CHARGE. A recharge flow calls refreshBalance() when it is done.
 */
public class SetChargeBalance extends MainActivity {

	private TextView tot_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.screen_charge_balance, "LinearLayout");
		setMenuOn(0);

		((TextView) findViewById(R.id.chargebalance_count_tv)).setText(FormatUtil.getLanguage(this, R.array.txt_charge_balance));
		((TextView) findViewById(R.id.charge)).setText(FormatUtil.getLanguage(this, R.array.balance));

		// The last known balance shows until the server answers.
		tot_balance = (TextView) findViewById(R.id.tot_balance);
		tot_balance.setText(CommonConstant.MY_CHARGE);

		refreshBalance();
	}

	/**
	 * P_APP_TOKTOK_BALANCE_PIN: O_RETURN "0" gives O_BALANCE. Any other answer keeps the last
	 * known balance.
	 */
	protected void refreshBalance() {
		if (HttpManager.getNetworkState(this) < 0) {
			showToast(this, FormatUtil.getLanguage(this, R.array.unavailableNetwork), Toast.LENGTH_SHORT);
			return;
		}
		settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(SetChargeBalance.this, new IHttpCallBack() {
			@Override
			public void doInBackground(Integer... values) { }

			@Override
			public void httpProgressUpdate(int progress) { }

			@Override
			public void httpPostExecute(NetBean result) {
				if (result != null && "0".equals(FormatUtil.getJsString(result.JsonObject, "O_RETURN", ""))) {
					CommonConstant.MY_CHARGE = FormatUtil.getJsString(result.JsonObject, "O_BALANCE", CommonConstant.MY_CHARGE);
				}
				tot_balance.setText(CommonConstant.MY_CHARGE);
				settingProgressDialog(false);
			}
		});
		task.execute(new AbHttpExecuteTask() {
			@Override
			public NetBean task() {
				return CommonApi.getAppBalancePin(SetChargeBalance.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		backPressFinish(false);
	}
}

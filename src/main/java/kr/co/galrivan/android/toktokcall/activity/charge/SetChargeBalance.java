/*
 * Builds the charge screen from parallel id arrays, then asks the server for the balance through
 * refreshBalance. Every server call except the history goes through send, which checks the
 * network, shows the progress dialog and runs an AbHttpExecuteTask through HttpAsyncTask. On
 * O_RETURN "0", send writes O_BALANCE into the shared MY_CHARGE and into tot_charge before it
 * shows a toast or opens a payment page. Google in-app purchases go through BillingService
 * instead, whose answers reach the purchaseObserver that onCreate registers and onDestroy
 * unregisters. Returning from any started activity asks for the balance again.
 */
package kr.co.galrivan.android.toktokcall.activity.charge;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.inApp.BillingService;
import kr.co.galrivan.android.toktokcall.common.inApp.Consts;
import kr.co.galrivan.android.toktokcall.common.network.HttpAsyncTask;
import kr.co.galrivan.android.toktokcall.common.network.HttpManager;
import kr.co.galrivan.android.toktokcall.common.network.IHttpCallBack;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.network.commontask.AbHttpExecuteTask;
import kr.co.galrivan.android.toktokcall.common.network.commontask.ChargeHistoryExcuteTask;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Charge screen (bottom menu 0): the account's balance, asked of the server on every open and kept
 * in MY_CHARGE; the recharge ways (PIN card, 010pay, CAT, Google in-app, card payment page, CNM
 * page), each row opening its form; and the charge history.
 */
public class SetChargeBalance extends MainActivity {

	/** The products sold by card payment (ITEM_ID) and in-app (productId). */
	private static final String[] PRODUCTS = { "credit_10", "credit_30", "credit_50" };
	/**
	 * onCreate indexes this array by LANGUAGE_TYPE_ID, so that id must be 0 to 4; any other value
	 * throws ArrayIndexOutOfBoundsException in onCreate.
	 */
	private static final int[] CAT_METHODS = { R.array.china_cat_method_kr, R.array.china_cat_method_cn,
			R.array.china_cat_method_en, R.array.china_cat_method_ja, R.array.china_cat_method_es };

	/** Each recharge way's row, its label and the form it opens, in the same order. */
	private final int[] rows = { R.id.recharge_method_pin, R.id.recharge_method_010pay, R.id.recharge_method_cat,
			R.id.recharge_method_google, R.id.recharge_method_credit, R.id.recharge_method_phonecard };
	/**
	 * onCreate and rowListener loop to rows.length and index this array and the two below with the
	 * same i, so each must be at least as long as rows or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int[] labels = { R.array.pin_recharge, R.array.pay010_recharge, R.array.cat_recharge,
			R.array.ggl_recharge, R.array.ccd_recharge, R.array.cnm_recharge };
	private final int[] forms = { R.id.recharge_pin, R.id.recharge_010pay, R.id.recharge_cat, R.id.recharge_ggl,
			R.id.recharge_ccd, R.id.recharge_cnm };
	private final int[] buttons = { R.id.confirm_charge_pin, R.id.confirm_charge_010pay, R.id.confirm_charge_cat,
			R.id.confirm_charge_ggl, R.id.confirm_charge_ccd, R.id.confirm_charge_cnm };

	/**
	 * Assigned in onCreate before refreshBalance runs, because both send's callback and the
	 * observer's purchase callback write the balance into it.
	 */
	private TextView tot_charge;
	private BillingService mBillingService;
	/**
	 * Kept so that onDestroy can pass the same instance to unregister, which clears only the
	 * observer it still holds.
	 */
	private purchaseObserver mPurchaseObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.screen_charge_balance, "Scroll");
		setMenuOn(0);

		((TextView) findViewById(R.id.chargebalance_count_tv)).setText(FormatUtil.getLanguage(this, R.array.txt_charge_balance));
		((TextView) findViewById(R.id.charge)).setText(FormatUtil.getLanguage(this, R.array.balance));
		((TextView) findViewById(R.id.charge_history)).setText(FormatUtil.getLanguage(this, R.array.txt_charge_history));
		findViewById(R.id.charge_history).setOnClickListener(historyListener);

		for (int i = 0; i < rows.length; i++) {
			TextView row = (TextView) findViewById(rows[i]);
			row.setText(FormatUtil.getLanguage(this, labels[i]));
			row.setOnClickListener(rowListener);
			((TextView) findViewById(buttons[i])).setText(FormatUtil.getLanguage(this, R.array.recharge));
			findViewById(buttons[i]).setOnClickListener(rechargeListener);
		}
		((EditText) findViewById(R.id.newPinNumber)).setHint(FormatUtil.getLanguage(this, R.array.pin_recharge));
		((EditText) findViewById(R.id.new010payNumber)).setHint(FormatUtil.getLanguage(this, R.array.pay010_recharge));
		((EditText) findViewById(R.id.cat_Amount)).setHint(FormatUtil.getLanguage(this, R.array.cat_Amount));
		((EditText) findViewById(R.id.cnm_card_number)).setHint(FormatUtil.getLanguage(this, R.array.cnm_number));
		((EditText) findViewById(R.id.cnm_card_pwd)).setHint(FormatUtil.getLanguage(this, R.array.cnm_pwd));
		((EditText) findViewById(R.id.cnm_card_amount)).setHint(FormatUtil.getLanguage(this, R.array.cnm_amount));
		setChoices(R.id.cat_Method, getResources().getStringArray(CAT_METHODS[CommonConstant.LANGUAGE_TYPE_ID]));
		setChoices(R.id.ggl_item_list, PRODUCTS);
		setChoices(R.id.ccd_item_list, PRODUCTS);

		// Google in-app: purchases reach the server through the observer, which keeps MY_CHARGE.
		mPurchaseObserver = new purchaseObserver(this, new Handler()) {
			@Override
			public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
					long purchaseTime, String developerPayload) {
				super.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
				// Runs after the superclass handling, so any balance it leaves in MY_CHARGE is
				// what appears.
				tot_charge.setText(CommonConstant.MY_CHARGE);
			}
		};
		// register keeps one static observer and replaces any earlier one, so purchase notices go
		// to the charge screen created last.
		BillingService.register(mPurchaseObserver);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		// The BillingService shown answers through the observer that billing is not supported and
		// returns false; the return value is not used here.
		mBillingService.checkBillingSupported();

		// The last known balance shows until the server answers.
		tot_charge = (TextView) findViewById(R.id.tot_charge);
		tot_charge.setText(CommonConstant.MY_CHARGE);

		// Passes message 0 and no page, so send shows no toast for either outcome; only tot_charge
		// may change.
		refreshBalance();
	}

	private void setChoices(int spinnerId, String[] choices) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, choices);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(spinnerId)).setAdapter(adapter);
	}

	/**
	 * Trims, so spaces typed around a card or PIN number are not sent.
	 */
	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	/**
	 * Throws NullPointerException when the spinner has no selection; rechargeListener's catch then
	 * only prints the trace, and nothing is sent.
	 */
	private String choice(int id) {
		return ((Spinner) findViewById(id)).getSelectedItem().toString();
	}

	/** A recharge way's row shows its form and hides the others. */
	private View.OnClickListener rowListener = new View.OnClickListener() {
		public void onClick(View v) {
			for (int i = 0; i < rows.length; i++) {
				// Compares each row id with the clicked view's id. Clicking the CAT row (position
				// 2) makes forms[2] visible and sets the other five forms to GONE, which also
				// removes their space.
				findViewById(forms[i]).setVisibility(rows[i] == v.getId() ? View.VISIBLE : View.GONE);
			}
		}
	};

	private View.OnClickListener rechargeListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.confirm_charge_pin:
					// Set on the UI thread before send is called, so the value is already in place
					// when the background task runs; the call itself receives only the activity.
					CommonConstant.MY_NEW_PIN_NUMBER = text(R.id.newPinNumber);
					send(new AbHttpExecuteTask() {
						public NetBean task() {
							return CommonApi.appReChargePin(SetChargeBalance.this);
						}
					}, R.array.charge_success, null);
					break;
				case R.id.confirm_charge_010pay:
					CommonConstant.MY_NEW_PIN_NUMBER = text(R.id.new010payNumber);
					send(new AbHttpExecuteTask() {
						public NetBean task() {
							return CommonApi.appReCharge010pay(SetChargeBalance.this);
						}
					}, R.array.charge_success, null);
					break;
				case R.id.confirm_charge_cat:
					// JSONObject.put can throw JSONException, which the catch below swallows. The
					// object is final so that the anonymous task can capture it.
					final JSONObject cat = new JSONObject().put("method", choice(R.id.cat_Method)).put("amount", text(R.id.cat_Amount));
					send(new AbHttpExecuteTask() {
						public NetBean task() {
							return CommonApi.appReChargeCAT(SetChargeBalance.this, cat);
						}
					}, R.array.charge_success, null);
					break;
				case R.id.confirm_charge_ggl:
					// The answer comes to the observer; a request that cannot be sent is a failure.
					if (!mBillingService.requestPurchase(choice(R.id.ggl_item_list), CommonConstant.MY_PIN_NUMBER)) {
						showToast(SetChargeBalance.this, FormatUtil.getLanguage(SetChargeBalance.this, R.array.pin_charge_fail), Toast.LENGTH_LONG);
					}
					break;
				case R.id.confirm_charge_ccd:
					final JSONObject ccd = new JSONObject().put("ITEM_ID", choice(R.id.ccd_item_list));
					send(new AbHttpExecuteTask() {
						public NetBean task() {
							return CommonApi.appReChargeCCD_REQ(SetChargeBalance.this, ccd);
						}
					}, 0, BillGateCharge.class, "productID", "amount", "orderID", "MID");
					break;
				case R.id.confirm_charge_cnm:
					final JSONObject cnm = new JSONObject().put("CARD_MSP", choice(R.id.cnm_msp))
							.put("CARD_NO", text(R.id.cnm_card_number)).put("CARD_PASSWD", text(R.id.cnm_card_pwd))
							.put("AMOUNT", text(R.id.cnm_card_amount));
					send(new AbHttpExecuteTask() {
						public NetBean task() {
							return CommonApi.appReChargeCNM_REQ(SetChargeBalance.this, cnm);
						}
					}, 0, CNM99billCharge.class, "O_ORDER_NO", "O_CARD_MSP", "O_CARD_NO", "O_CARD_PASSWD", "O_AMOUNT", "O_ANI");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * P_APP_TOKTOK_BALANCE_PIN: O_RETURN "0" gives O_BALANCE. Any other answer keeps the last
	 * known balance.
	 */
	protected void refreshBalance() {
		send(new AbHttpExecuteTask() {
			@Override
			public NetBean task() {
				return CommonApi.getAppBalancePin(SetChargeBalance.this);
			}
		}, 0, null);
	}

	/**
	 * Sends one charge command. On O_RETURN "0" an O_BALANCE sent becomes the balance, and either
	 * the message (when not 0) shows or page opens with the reply's fields named by keys. A
	 * recharge (message or page given) answered otherwise shows pin_charge_fail with the code.
	 */
	private void send(AbHttpExecuteTask task, final int message, final Class<?> page, final String... keys) {
		// Returns before the progress dialog is shown, so no dialog is left open and no task runs
		// offline.
		if (HttpManager.getNetworkState(this) < 0) {
			showToast(this, FormatUtil.getLanguage(this, R.array.unavailableNetwork), Toast.LENGTH_SHORT);
			return;
		}
		settingProgressDialog(true);
		new HttpAsyncTask(SetChargeBalance.this, new IHttpCallBack() {
			@Override
			public void doInBackground(Integer... values) { }

			@Override
			public void httpProgressUpdate(int progress) { }

			@Override
			public void httpPostExecute(NetBean result) {
				// Closed first, so every outcome, a null result included, dismisses the dialog.
				settingProgressDialog(false);
				// A null result or body becomes an empty object, so code is "" and the failure
				// branch runs.
				JSONObject reply = result == null || result.JsonObject == null ? new JSONObject() : result.JsonObject;
				String code = FormatUtil.getJsString(reply, "O_RETURN", "");
				if ("0".equals(code)) {
					// Example: {"O_RETURN":"0","O_BALANCE":"12.50"} sets MY_CHARGE to "12.50"; a
					// reply without O_BALANCE keeps the previous value.
					CommonConstant.MY_CHARGE = FormatUtil.getJsString(reply, "O_BALANCE", CommonConstant.MY_CHARGE);
					tot_charge.setText(CommonConstant.MY_CHARGE);
					// When both a page and a message are given, the page wins and no toast shows.
					if (page != null) {
						Bundle bnd = new Bundle();
						for (String key : keys) {
							bnd.putString(key, FormatUtil.getJsString(reply, key, ""));
						}
						changeActivity(page, bnd);
					} else if (message != 0) {
						showToast(SetChargeBalance.this, FormatUtil.getLanguage(SetChargeBalance.this, message), Toast.LENGTH_LONG);
					}
				} else if (message != 0 || page != null) {
					showToast(SetChargeBalance.this, FormatUtil.getLanguage(SetChargeBalance.this, R.array.pin_charge_fail) + "( " + code + " )", Toast.LENGTH_LONG);
				}
			}
		}).execute(task);
	}

	/** The account's charges, newest first, in a dialog. */
	private View.OnClickListener historyListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The history skips send's network check and calls the server directly.
			settingProgressDialog(true);
			new HttpAsyncTask(SetChargeBalance.this, new IHttpCallBack() {
				@Override
				public void doInBackground(Integer... values) { }

				@Override
				public void httpProgressUpdate(int progress) { }

				@Override
				public void httpPostExecute(NetBean result) {
					settingProgressDialog(false);
					// A null result or a missing array gives an empty list, and the dialog then
					// opens with no rows.
					JSONArray list = result == null || result.JsonArray == null ? new JSONArray() : result.JsonArray;
					String[] items = new String[list.length()];
					for (int i = 0; i < items.length; i++) {
						JSONObject row = list.optJSONObject(i);
						// Example: CHARGE_MODE "PIN", AMOUNT "10" and BALANCE "25" give a row
						// ending "PIN  10 → 25", after REGISTDT and two spaces.
						items[i] = FormatUtil.getJsString(row, "REGISTDT", "") + "  " + FormatUtil.getJsString(row, "CHARGE_MODE", "")
								+ "  " + FormatUtil.getJsString(row, "AMOUNT", "") + " → " + FormatUtil.getJsString(row, "BALANCE", "");
					}
					new AlertDialog.Builder(SetChargeBalance.this)
							.setTitle(FormatUtil.getLanguage(SetChargeBalance.this, R.array.txt_charge_history))
							.setItems(items, null)
							.setPositiveButton(FormatUtil.getLanguage(SetChargeBalance.this, R.array.ok), null)
							.show();
				}
			}).execute(new ChargeHistoryExcuteTask(SetChargeBalance.this));
		}
	};

	/** Back from a payment page: the balance may have changed. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every request and result code, a cancelled page included.
		refreshBalance();
	}

	@Override
	protected void onDestroy() {
		// Clears BillingService's static reference before the superclass teardown, so it no longer
		// holds this screen's observer once the screen is gone.
		BillingService.unregister(mPurchaseObserver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		backPressFinish(false);
	}
}

/*
 * Handles in-app billing callbacks. When billing is supported, it asks the service to restore past
 * transactions. Each PURCHASED or CANCELED state change reads the whole matching history table
 * from PurchaseDatabase, turns it into a JSONArray and sends each row to the server through
 * reChargeGGL. A reply of "0" stores the new balance in CommonConstant.MY_CHARGE, marks the row
 * through updatePurchaseHistory and shows a toast; any other reply shows a failure toast. The
 * cursor and database are closed before the rows are sent, and reChargeGGL opens its own database
 * handle per row.
 */
package kr.co.galrivan.android.toktokcall.activity.charge;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.inApp.BillingService;
import kr.co.galrivan.android.toktokcall.common.inApp.Consts;
import kr.co.galrivan.android.toktokcall.common.inApp.PurchaseDatabase;
import kr.co.galrivan.android.toktokcall.common.inApp.PurchaseObserver;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 1. 클래스명 : purchaseObserver
 * 2. 설명 : Google In App 옵저버, 복구, 결제, 취소, Database 갱신
 * </pre>
 */
public class purchaseObserver extends PurchaseObserver {

    /**
     * Built in the constructor with the activity as its context; here it is used only to ask for a
     * transaction restore.
     */
    private BillingService mBillingService;
    private Activity _activity;
    private static final String TAG = "SetChargeBalance";


    public purchaseObserver(Activity activity, Handler handler) {
        super(activity, handler);

        _activity = activity;
        mBillingService = new BillingService();
        mBillingService.setContext(activity);
    }

    @Override
    public void onBillingSupported(boolean supported, String type) {
        Log.i(TAG, "### supported: " + supported + " type : " + type);
        // A null type counts as "inapp", so restore runs for both; any other type is ignored.
        if (type == null || type.equals("inapp")) {
            if (supported) {
                Log.i(TAG, "### restoreTransactions");
                mBillingService.restoreTransactions();
            }
        }
    }

    @Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
							int quantity, long purchaseTime, String developerPayload) {


        Log.d(TAG, "### itemId : " + itemId + " / quantity : " + quantity
                + " / purchaseTime : " + purchaseTime + " / developerPayload : " + developerPayload);
        JSONArray result;

        // Built up front but applied only in the PURCHASED and CANCELED branches, just before
        // reChargeGGL calls CommonApi on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        switch (purchaseState) {
            case PURCHASED:
                Log.i(TAG, "PurchaseStateChange Billing PURCHASED : " + itemId);
                // itemId does not filter the query, so every row the history query returns is sent
                // again, not just the item named in this callback.
                PurchaseDatabase db = new PurchaseDatabase(_activity);
                Cursor c = db.queryAllPurchaseHistory();
                result = getJsonArray(c);
                if (c!= null) c.close();
                db.close();

                StrictMode.setThreadPolicy(policy);
                try {
                    // A JSONException stops the loop at that index; rows before it have already
                    // been sent.
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject currentObj = result.getJSONObject(i);
                        reChargeGGL(currentObj);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "history1 JSON ERROR : " + result.toString());
                }

                Log.i(TAG, "history2 : " + result.toString());
                break;

            case CANCELED:
                Log.i(TAG, "PurchaseStateChange Billing CANCELED");
                db = new PurchaseDatabase(_activity);
                // Same flow as PURCHASED, but over the cancel history; reChargeGGL picks the
                // cancel or success message from each row's own state column.
                c = db.queryAllCancelHistory();
                result = getJsonArray(c);
                if (c!= null) c.close();
                db.close();

                StrictMode.setThreadPolicy(policy);
                try {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject currentObj = result.getJSONObject(i);
                        reChargeGGL(currentObj);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "history1 JSON ERROR : " + result.toString());
                }

                Log.i(TAG, "history2 : " + result.toString());
                break;


            case REFUNDED:
                //지금은 사용하는 곳없음
                Log.i(TAG, "PurchaseStateChange Billing REFUNDED");
                break;

            default:
                Log.i(TAG, "PurchaseStateChange Billing Something else");
                break;
        }
    }

    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        // Only logs the result; restored purchases come back through onPurchaseStateChange.
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            Log.d(TAG, "completed RestoreTransactions request : " + request.getStartId());
        } else {
            Log.d(TAG, "RestoreTransactions error: " + responseCode);
        }
    }

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        // Failures are only logged; no retry and no message to the user.
        if (responseCode != Consts.ResponseCode.RESULT_OK) {
            Log.i(TAG, "Billing Error ### responseCode != ResponseCode.RESULT_OK ###");
        }
    }

    /**
     * <pre>
     * 1. 메소드명 : getJsonArray
     * 2. 설명 : 로컬DB의 Cursor 데이터를 JSONArray로 교체하기 (Cursor는 닫힘)
     * </pre>
     */
    private JSONArray getJsonArray(Cursor result) {
        // Each row becomes a JSONObject keyed by column name with string values; two rows with
        // columns _id and state give [{"_id":"1","state":"0"},{"_id":"2","state":"1"}]. A null
        // cursor gives an empty array, so the caller's loops run zero times.
        JSONArray jsonArray = new JSONArray();
        if (result != null) {
            try {
                for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < result.getColumnCount(); i++) {
                        row.put(result.getColumnName(i), result.getString(i));
                    }
                    jsonArray.put(row);
                }
            } catch (JSONException e) {
                // 변환된 부분까지 반환
            } catch (Exception e) {
                // 변환된 부분까지 반환
            } finally {
                if (result != null) {
                    result.close();
                }
            }
        }
        return jsonArray;
    }

    /*
	* 결제 내역을 서버에 충전 요청 (성공 시 DB 내역 갱신)
	*/
    protected String reChargeGGL(JSONObject curObj) {
        NetBean netBean = CommonApi.appReChargeGGL(_activity, curObj);

        if ((netBean != null) && (netBean.JsonObject != null)) {
            JSONObject item = netBean.JsonObject;
            Log.d("appReChargeGGL", item.toString());

            // The server may send O_RETURN as one-element array text; stripping the bracket-quote
            // pairs turns ["0"] into 0 before the comparison.
            String oReturnResult = FormatUtil.getJsString(item, "O_RETURN", "");
            oReturnResult = oReturnResult.replace("[\"", "");
            oReturnResult = oReturnResult.replace("\"]", "");

            // 서버 처리 성공
            if (oReturnResult.equals("0")) {
            	
	        	// A row whose state column is "1" gets the cancel message; any other value,
	        	// including a missing column, gets the success message.
	        	if (FormatUtil.getJsString(curObj, "state", "").equals("1")) {
	        		showToast(_activity, FormatUtil.getLanguage(_activity, R.array.charge_cancel), Toast.LENGTH_LONG);
	        	} else {
	        		showToast(_activity, FormatUtil.getLanguage(_activity, R.array.charge_success), Toast.LENGTH_LONG);
	        	}

				// Unwrapped the same way as O_RETURN and kept in a static field, so any code
				// reading CommonConstant.MY_CHARGE sees the new balance.
				CommonConstant.MY_CHARGE = FormatUtil.getJsString(item, "O_BALANCE", "");
				CommonConstant.MY_CHARGE = CommonConstant.MY_CHARGE.replace("[\"", "");
				CommonConstant.MY_CHARGE = CommonConstant.MY_CHARGE.replace("\"]", "");

				PurchaseDatabase db = new PurchaseDatabase(_activity);
                // Marks the row by its _id column; if that column is missing, an empty string is
                // passed.
                db.updatePurchaseHistory(FormatUtil.getJsString(curObj, "_id", ""));
                db.close();

            } else {
            	// Shows the unwrapped server code in parentheses, e.g. a reply of ["3"] adds "( 3
            	// )" to the message.
            	showToast(_activity, FormatUtil.getLanguage(_activity, R.array.pin_charge_fail) + "( " + oReturnResult + " )", Toast.LENGTH_LONG);
            }
        } else {
        	showToast(_activity, FormatUtil.getLanguage(_activity, R.array.pin_charge_fail), Toast.LENGTH_LONG);
        }
        // Returned on every path, so after a failed request this is still the previous balance.
        return CommonConstant.MY_CHARGE;
    }

    /**
     * Inflates the toast_skin layout, puts the text in its toasttext view and shows it centred on
     * screen with the given duration.
     */
    public void showToast(Context context, CharSequence text, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout toastlayout = (LinearLayout) inflater.inflate(R.layout.toast_skin, null);

        TextView txt = (TextView) toastlayout.findViewById(R.id.toasttext);

        txt.setText(text);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(toastlayout);
        toast.show();
    }
}

/*
 * Turns app actions into POST requests to the single "/api.php" endpoint, picking the server
 * routine by a type or command string: dialing, SMS, notices, events, FAQs, balance, PIN changes,
 * recharges, check-in, preloading, plus a rate DB download. Each public request method stores the
 * caller's Context in the shared static _context and builds a Hashtable of parameters, mostly from
 * CommonConstant's current-user fields. It then calls a private callApi overload, which gets the
 * HttpManager singleton and reads _context, so the context must be assigned first. Replies are
 * wrapped in a NetBean; list endpoints turn the "entityList" object into the bean's JsonArray
 * through ConvertJsonUtil. Most methods catch every exception and return a bean with empty JSON
 * containers instead.
 */
package kr.co.galrivan.android.toktokcall.common.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Hashtable;

import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.network.HttpManager;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.network.bean.ReturnNetBeanType;
import kr.co.galrivan.android.toktokcall.common.util.CommonUtil;
import kr.co.galrivan.android.toktokcall.common.util.ConvertJsonUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonApi {
	/**
	 * Shared by every method; each request method assigns a new bean on its normal path, so its
	 * contents reflect the most recent call.
	 */
	private static NetBean netBean = null;
	private static HttpManager httpManager = null;
	/**
	 * Holds the latest raw reply; static, so concurrent calls overwrite each other's value.
	 */
	private static JSONObject jsonObject = null;
	private static JSONArray jsonArray = null;
	/**
	 * Read by the private call helpers, callGetRateFile, isEmptyCountry and getAppCurrentVersion;
	 * the request methods assign it just before calling them.
	 */
	private static Context _context = null;
	private static DBAdapter mDb = null;
	private static DBAdapter mLocalDb = null;

	/**
	 * Sends the caller's params under the "P_APP_DIAL" command and returns the raw reply, or an
	 * empty JSONObject if the request throws.
	 */
	public static JSONObject sendNumber(Context context, Hashtable<String, String> params) {
		try {
			_context = context;
			jsonObject = callApi("/api.php", params, "P_APP_DIAL");

		} catch (Exception e) {
			jsonObject = new JSONObject();
		}
		return jsonObject;
		
	}
	
	/**
	 * VOIP dial variant; same request path as sendNumber, but the reply is wrapped in a NetBean.
	 */
	public static NetBean sendNumber2(Context context, Hashtable<String, String> params) {
		try {
			_context = context;
			jsonObject = callApi("/api.php", params, CommonConstant.API_TYPE_P_APP_DIAL_VOIP);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
		}
		return netBean;
		
	}
	
	/**
	 * The server command comes from the caller, so one method serves several charge routines.
	 */
	public static NetBean chargeMethodApi(Context context, Hashtable<String, String> params, String cmd) {
		try {
			_context = context;
			jsonObject = callApi("/api.php", params, cmd);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			// On failure the bean gets whatever jsonObject already held, because a throwing
			// callApi leaves that field unassigned.
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		}
		return netBean;
	}
	
	/**
	 * Packs the recipient, message, balance, utc and enc values with the current ANI, PIN,
	 * location and app type into one parameter table.
	 */
	public static NetBean smsSend(Context context, String totelNo, String message, String utc, String enc, String bal) {
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("ani", CommonConstant.MY_ANI);
			param.put("totelnumber", totelNo);
			param.put("msg", message);
			param.put("pin", CommonConstant.MY_PIN_NUMBER);
			param.put("svc", CommonConstant.CURRENT_LOCATION);
			param.put("app_type", CommonConstant.MY_APP_TYPE);
			param.put("balance", bal);
			param.put("utc", utc);
			param.put("enc", enc);
			
			_context = context;
			// Goes through callApiSms, which uses HttpManager.getPostRequestForSms instead of the
			// general getPostRequest.
			jsonObject = callApiSms("/api.php", param, CommonConstant.API_SMS_SEND);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}
	
	/**
	 * A reply without an "entityList" object makes getJSONObject throw, which produces a bean with
	 * an empty object and an empty array.
	 */
	public static NetBean getNoticeAll(Context context) {
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("LANGUAGE_ID", Integer.toString(CommonConstant.LANGUAGE_TYPE_ID));
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_NOTICE);
			netBean = new NetBean();
			netBean.JsonArray = ConvertJsonUtil.converJSONArray(jsonObject.getJSONObject("entityList"));
			jsonObject.remove("entityList");
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}
	
	/**
	 * Unlike getNoticeAll, JsonObject here is the "entityList" object itself, and the reply's
	 * other fields are dropped.
	 */
	public static NetBean getEventAll(Context context) {
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("LANGUAGE_ID", Integer.toString(CommonConstant.LANGUAGE_TYPE_ID));
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_EVENT);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject.getJSONObject("entityList");
			netBean.JsonArray = ConvertJsonUtil.converJSONArray(jsonObject.getJSONObject("entityList"));

		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		// Fall back to the built-in event when the server returns none
		if( netBean.JsonArray.length() == 0){
			try{
				// The fallback entry uses the keys "TITLE" and "CONTENTSS", so code that reads
				// this array must look up the same keys.
				JSONObject tmpObject = new JSONObject();
				tmpObject.put("TITLE", CommonConstant.EVENT_TITLE);
				tmpObject.put("CONTENTSS", CommonConstant.EVENT_CONTENTS);
				netBean.JsonArray.put(tmpObject);
			}catch(Exception ex){
				
			}
		}
		return netBean;
	}	
	
	/**
	 * Same request and split as getNoticeAll, but with the FAQ command.
	 */
	public static NetBean getFAQAll(Context context) {
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("LANGUAGE_ID", Integer.toString(CommonConstant.LANGUAGE_TYPE_ID));
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_FAQ);
			netBean = new NetBean();
			netBean.JsonArray = ConvertJsonUtil.converJSONArray(jsonObject.getJSONObject("entityList"));
			jsonObject.remove("entityList");
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}
	
	/**
	 * Sends the current PIN together with CommonConstant.MY_NEW_PIN_NUMBER, so that field must
	 * hold the new PIN before this call.
	 */
	public static NetBean getChangePin(Context context) {
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("PIN", CommonConstant.MY_PIN_NUMBER);
			param.put("ANI", CommonConstant.MY_ANI);
			param.put("NEW_PIN", CommonConstant.MY_NEW_PIN_NUMBER);
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			param.put("LANGUAGE", CommonConstant.MY_LANGUAGE);
			
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_CHARGE_PIN);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}	
	
	/**
	 * Keeps both the "entityList" object and its converted array; the reply's other fields are not
	 * kept.
	 */
	public static NetBean getChargeHistory(Context context) {
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("PIN", CommonConstant.MY_PIN_NUMBER);
			
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_CHARGE_HISTORY);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject.getJSONObject("entityList");
			netBean.JsonArray = ConvertJsonUtil.converJSONArray(jsonObject.getJSONObject("entityList"));
		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}	
	
	//BALANCE
	public static NetBean getAppBalancePin(Context context) {
		// The bean is created before the try, so the catch only empties its fields and does not
		// replace it.
		netBean = new NetBean();
		_context = context;
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("PIN", CommonConstant.MY_PIN_NUMBER);
			param.put("ANI", CommonConstant.MY_ANI);
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			param.put("SIM_COUNTRY", CommonConstant.MY_SIM_COUNTRY);
			param.put("LANGUAGE", CommonConstant.MY_LANGUAGE);
			param.put("VERSION", CommonApi.getAppCurrentVersion());
			

			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_APP_BALANCE_PIN);
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}	
	
	//AGENT ID
	public static NetBean getAppAgentUpdate(Context context, Hashtable<String, String> params) {
		// The caller supplies every parameter; this method only chooses the agent-update command.
		try {
			_context = context;
			jsonObject = callApi("/api.php", params, CommonConstant.API_AGENT_UPDATE);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}
	
	//CHECK IN
	public static NetBean getAppCheckIn(Context context, Hashtable<String, String> params) {
		// On failure only JsonObject is reset to an empty object; JsonArray is left as the new
		// bean's default.
		try {
			_context = context;
			jsonObject = callApi("/api.php", params, CommonConstant.API_TYPE_APP_CHECK_IN);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
		}
		return netBean;
	}
			
	//CHARGE(PIN CHARGE)
	public static NetBean appReChargePin(Context context) {
		// PIN recharge sends the stored new PIN as the voucher value, and the PIN-mode parameters
		// are added with fixed values.
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("PIN", CommonConstant.MY_PIN_NUMBER);
			param.put("ANI", CommonConstant.MY_ANI);
			param.put("NEW_PIN", CommonConstant.MY_NEW_PIN_NUMBER);
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			param.put("SIM_COUNTRY", CommonConstant.MY_SIM_COUNTRY);
			param.put("CHARGE_MODE", "PIN");
			// These keys are sent as empty strings so they appear in every PIN-mode request even
			// though this mode supplies no values for them.
			param.put("NEW_PASSWD", "");
			param.put("AMOUNT", "");
			param.put("CURRENCY", "");
			
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_APP_RECHARGE_PIN);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}
	
	//CHARGE(010pay)
	public static NetBean appReCharge010pay(Context context) {
		// The stored new-PIN value goes out under the "010PAY_PIN" key, not "NEW_PIN".
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("PIN", CommonConstant.MY_PIN_NUMBER);
			param.put("ANI", CommonConstant.MY_ANI);
			param.put("010PAY_PIN", CommonConstant.MY_NEW_PIN_NUMBER);
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_APP_RECHARGE_010PAY);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}
	
	//CHARGE(CAT)
	public static NetBean appReChargeCAT(Context context, JSONObject curObj) {
		// The method and amount come from curObj, and the rest from the current user's constants
		// plus CHARGE_MODE "CAT".
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			
			param.put("PIN", CommonConstant.MY_PIN_NUMBER);
			param.put("ANI", CommonConstant.MY_ANI);
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			param.put("SIM_COUNTRY", CommonConstant.MY_SIM_COUNTRY);
			param.put("AGENT_ID", CommonConstant.MY_AGENT);
			
			param.put("CHARGE_MODE", "CAT");
			// getJsString is called with a "" default, so a missing key in curObj becomes an empty
			// parameter rather than an exception.
			param.put("METHOD", FormatUtil.getJsString(curObj, "method", ""));
			param.put("AMOUNT", FormatUtil.getJsString(curObj, "amount", ""));

			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_APP_RECHARGE_CAT);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}

	//CHARGE(GOOGLE)
	public static NetBean appReChargeGGL(Context context, JSONObject curObj) {
		// Maps purchase-record fields to server keys: "_id" to ORDER_NO, "productId" to PRODUCT,
		// "purchaseTime" to ORDER_DATE, "developerPayload" to CHECKSUM and "state" to STATE.
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("PIN", CommonConstant.MY_PIN_NUMBER);
			param.put("ANI", CommonConstant.MY_ANI);
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			param.put("SIM_COUNTRY", CommonConstant.MY_SIM_COUNTRY);
			param.put("CHARGE_MODE", "GGL");
			param.put("ORDER_NO", FormatUtil.getJsString(curObj, "_id", ""));
			param.put("PRODUCT", FormatUtil.getJsString(curObj, "productId", ""));
			param.put("ORDER_DATE", FormatUtil.getJsString(curObj, "purchaseTime", ""));
			param.put("CHECKSUM", FormatUtil.getJsString(curObj, "developerPayload", ""));
			param.put("STATE", FormatUtil.getJsString(curObj, "state", ""));

			// If curObj is null, this toString call throws, and the catch returns an empty bean
			// before any request is sent.
			Log.d("appReChargeGGL", curObj.toString());
			
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_APP_RECHARGE_GGL);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			Log.d("JSONException", e.toString());
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}

	//CHARGE(CCD)
	public static NetBean appReChargeCCD_REQ(Context context, JSONObject curObj) {
		// Only curObj's "ITEM_ID" is forwarded, as PRODUCT; the server works out the rest from
		// CHARGE_MODE "CCD" and the user fields.
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("PIN", CommonConstant.MY_PIN_NUMBER);
			param.put("ANI", CommonConstant.MY_ANI);
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			param.put("SIM_COUNTRY", CommonConstant.MY_SIM_COUNTRY);
			param.put("CHARGE_MODE", "CCD");
			param.put("PRODUCT", FormatUtil.getJsString(curObj, "ITEM_ID", ""));
			
			
			Log.d("appReChargeCCD", curObj.toString());
			
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_APP_RECHARGE_CCD);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			Log.d("JSONException", e.toString());
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}
	
	//CHARGE(CNM)
	public static NetBean appReChargeCNM_REQ(Context context, JSONObject curObj) {
		// Copies the four card fields from curObj under the same key names, with "" for any that
		// are absent.
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("PIN", CommonConstant.MY_PIN_NUMBER);
			param.put("ANI", CommonConstant.MY_ANI);
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			param.put("SIM_COUNTRY", CommonConstant.MY_SIM_COUNTRY);
			param.put("CHARGE_MODE", "CNM");
			param.put("CARD_MSP", FormatUtil.getJsString(curObj, "CARD_MSP", ""));
			param.put("CARD_NO", FormatUtil.getJsString(curObj, "CARD_NO", ""));
			param.put("CARD_PASSWD", FormatUtil.getJsString(curObj, "CARD_PASSWD", ""));
			param.put("AMOUNT", FormatUtil.getJsString(curObj, "AMOUNT", ""));
			
			
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_APP_RECHARGE_CNM);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			Log.d("JSONException", e.toString());
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}
	
	
	public static NetBean getAppDidIncomingNumber(Context context) {
		// Asks for an incoming number for the current user, sending both the service and the SIM
		// country, with PREFIX left empty.
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("PIN", CommonConstant.MY_PIN_NUMBER);
			param.put("ANI", CommonConstant.MY_ANI);
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			param.put("SVC_COUNTRY", CommonConstant.MY_SVC_COUNTRY);
			param.put("SIM_COUNTRY", CommonConstant.MY_SIM_COUNTRY);
			param.put("PREFIX", "");
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_TYPE_APP_DID_INCOMING);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}
	
	
	//P_APP_TOKTOK_ANI_UPDATE
	public static NetBean userAniUpdate(Context context, String newAniStr, String newMspCountry) {
		// ANI comes from newAniStr rather than CommonConstant.MY_ANI; PIN, app type and agent come
		// from the stored constants.
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("ANI", newAniStr);
			param.put("PIN", CommonConstant.MY_PIN_NUMBER);
			param.put("APP_TYPE", CommonConstant.MY_APP_TYPE);
			param.put("AGENT", CommonConstant.MY_AGENT);
			
			_context = context;
			jsonObject = callApi("/api.php", param, CommonConstant.API_ANI_UPDATE);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}
	
	/**
	 * Requests the notice command with no parameter table and splits "entityList" the same way
	 * getNoticeAll does.
	 */
	public static NetBean call(Context context, Hashtable<String, String> params) {
		try {
			_context = context;
			jsonObject = callApi("/api.php", null, CommonConstant.API_TYPE_NOTICE);
			netBean = new NetBean();
			netBean.JsonArray = ConvertJsonUtil.converJSONArray(jsonObject.getJSONObject("entityList"));
			jsonObject.remove("entityList");
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
		}
		return netBean;
	}
	
	public static NetBean login(Context context, Hashtable<String, String> params) {
		try {
			_context = context;
			// Check-in request; both the reply and the caller's params are logged before the bean
			// is built.
			jsonObject = callApi( "/api.php", params , CommonConstant.API_TYPE_P_APP_TCR_CHECK_IN);
			Log.d("json","   P_APP_TCR_CHECK_IN /\n"+jsonObject.toString());
			Log.d("json","\ud30c\ub78c"+params.toString());		
					netBean = new NetBean();
			netBean.JsonObject = jsonObject;
		} catch (Exception e) {
		}
		return netBean;
	}	
	/**
	 * Opens a DBAdapter with whatever context the most recent request stored, so some request
	 * method must have run first.
	 */
	public static boolean isEmptyCountry() {
		mDb = new DBAdapter(_context);
		return mDb.isEmptyCountry();
	}

	/**
	 * REST variant: takes only a URL, asks HttpManager for an Object-typed result and passes it
	 * through CommonUtil.getSafe.
	 */
	private static NetBean callApi(String HttpUrl) throws Exception {
		httpManager = HttpManager.getInstance();
		return CommonUtil.getSafe(httpManager.getRESTRequest(_context, HttpUrl, ReturnNetBeanType.Object));
	}

	/**
	 * Common path for most requests: a POST of params under the given type, with the result passed
	 * through CommonUtil.getSafe.
	 */
	private static JSONObject callApi(String HttpUrl, Hashtable<String, String> params, String type) throws Exception {
		httpManager = HttpManager.getInstance();
		return CommonUtil.getSafe(httpManager.getPostRequest(_context, HttpUrl, type, params));
	}

	/**
	 * Public, but does not set _context itself; getRateDB assigns it first.
	 */
	public static Boolean callGetRateFile(String HttpUrl) throws Exception {
		httpManager = HttpManager.getInstance();
		return httpManager.getRequestRateFile(_context, HttpUrl);
	}
	
	private static JSONObject callTest(Hashtable<String, String> params) throws Exception {
		httpManager = HttpManager.getInstance();
		return CommonUtil.getSafe(httpManager.getPostRequestTest(_context, params));
	}
	
	private static JSONObject callApi00365Onse(String ani) throws Exception {
		httpManager = HttpManager.getInstance();
		return CommonUtil.getSafe(httpManager.getPostWogusWeb(_context, ani));
	}
	
	/**
	 * Same shape as the general callApi but sent through HttpManager's SMS-specific POST.
	 */
	private static JSONObject callApiSms(String HttpUrl, Hashtable<String, String> params, String type) throws Exception {
		httpManager = HttpManager.getInstance();
		return CommonUtil.getSafe(httpManager.getPostRequestForSms(_context, HttpUrl, type, params));
	}

	/**
	 * Unlike getNoticeAll, the whole reply, "entityList" included, stays in JsonObject and no
	 * JsonArray is built.
	 */
	public static NetBean getListOfNotice(Context context) {
		try {
			_context = context;
			netBean = new NetBean();
			netBean.JsonObject = callApi("/api.php", null, CommonConstant.API_TYPE_NOTICE);
		} catch (Exception e) {
		}
		return netBean;
	}

	public static NetBean getPreloading(Context context, Hashtable<String, String> params) {
		try {
			_context = context;
			jsonObject = callApi("/api.php", params, CommonConstant.API_TYPE_PRE_LOADING);
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			// getJsString returns "" for a missing or empty "entityList", so that case gets an
			// empty array instead of a getJSONObject exception; for example, {"entityList":""}
			// yields a bean with an empty JsonArray.
			if (FormatUtil.isNullorEmpty(FormatUtil.getJsString(jsonObject, "entityList", "")))
				netBean.JsonArray = new JSONArray();
			else
				netBean.JsonArray = ConvertJsonUtil.converJSONArray(jsonObject.getJSONObject("entityList"));
		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		return netBean;
	}
	
	/********************************************************
	 *  Download the rate DB file for the given version
	********************************************************/
	public static Boolean getRateDB(Context context, String szVer) {
		// Stays false if building the URL or the download throws, so callers get false rather than
		// an exception.
		Boolean ret = false;
		try {
			// The path is RATE_DB, then the app type, then szVer, then dbfile.sqlite; with szVer
			// "12" it ends in "/RATE_DB/<app type>/12/dbfile.sqlite".
			String szURL = "https://app.rate-server.example:7945/RATE_DB/" + CommonConstant.MY_APP_TYPE +"/" + szVer + "/dbfile.sqlite";
			_context = context;
			ret = callGetRateFile(szURL);
		} catch (Exception e) {
		}
		return ret;
	}	
	
	/********************************************************
	 *  Current app version name
	********************************************************/
	public static String getAppCurrentVersion()
	{
		String version = "";
		
		PackageManager packageManager = _context.getPackageManager();
		try {
			PackageInfo infor = packageManager.getPackageInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
			version = infor.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;	
	}
}

/*
 * Reads device, SIM, carrier and locale details from a TelephonyManager into shared CommonConstant
 * fields and a JSONObject, and stores them through a DBAdapter. It also turns the line number into
 * a digits-only international form and checks it against per-country rules. mDb is a static
 * adapter shared by all methods. validatePhoneNumber reads mDb without creating it, so Init or
 * getDeviceInfo must run before it or userPhoneNumber is called.
 */
package kr.co.galrivan.android.toktokcall.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;
import kr.co.galrivan.android.toktokcall.constant.CountryNumber;

import org.json.JSONObject;

public class UserPhoneNumberUtil {
	/**
	 * Created once, from the first Context passed to Init or getDeviceInfo, and reused by every
	 * later call.
	 */
	private static DBAdapter mDb = null;

	public static void Init(Context ctx){
		if(mDb == null)
			mDb = new DBAdapter(ctx);
	}

	public static JSONObject getDeviceInfo(TelephonyManager telManager, Context ctx, Boolean first){
		if(mDb == null)
			mDb = new DBAdapter(ctx);

		JSONObject obj = new JSONObject();
		try{
			// Device Info
			String pModel1 		= Build.DEVICE;	 	// 기기명 
			String pModel2		= Build.USER;		// 빌드 사용자
			String pModel3		= Build.ID;			// Build ID

			String serialId		= telManager.getSimSerialNumber();

			// Device Spec
			CommonConstant.MY_DIVICE_MODEL = Build.MODEL;	// DeviceModel
			CommonConstant.MY_IMEI_NUMBER = telManager.getDeviceId();	// IMEI Number
			CommonConstant.MY_IMSI_NUMBER = telManager.getSubscriberId();	// IMSI Number
			
			// isNullorEmpty also treats the literal text "null" as empty. In that case, and only
			// above FROYO, ANDROID_ID replaces the missing IMEI; otherwise the value stays as
			// returned.
			if(FormatUtil.isNullorEmpty(CommonConstant.MY_IMEI_NUMBER)){
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){ // 2.3
					CommonConstant.MY_IMEI_NUMBER = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
				}
			}
			if(FormatUtil.isNullorEmpty(CommonConstant.MY_IMSI_NUMBER))
				CommonConstant.MY_IMSI_NUMBER = "";
			CommonConstant.MY_SIM_OPERATOR = telManager.getSimOperatorName(); // MSP 식별값
			if(FormatUtil.isNullorEmpty(CommonConstant.MY_SIM_OPERATOR))
				CommonConstant.MY_SIM_OPERATOR = telManager.getNetworkOperatorName();
			
			// FormatUtil.getNumberCut reads this value and picks its prefix rules for "kr", "us"
			// or any other country.
			CommonConstant.MY_SIM_COUNTRY	= telManager.getSimCountryIso(); // MSP Country진단
			if(CommonConstant.MY_SIM_COUNTRY == null)
				CommonConstant.MY_SIM_COUNTRY	= "";

			// using Language information
			String deviceUseLanguage	= ctx.getResources().getConfiguration().locale.getLanguage();
			deviceUseLanguage = deviceUseLanguage.toLowerCase();
			// isMatchesStr wraps each pattern in ".*", so these are substring matches on the
			// lowercased language code. Any code not matched falls back to English.
			if(FormatUtil.isMatchesStr(deviceUseLanguage, "ko") || FormatUtil.isMatchesStr(deviceUseLanguage, "kr")){ // KOR
				CommonConstant.MY_LANGUAGE	= "ko";	
				CommonConstant.MY_I_LANGUAGE = "KOR";
			} else if(FormatUtil.isMatchesStr(deviceUseLanguage, "zh") || FormatUtil.isMatchesStr(deviceUseLanguage, "cn") || FormatUtil.isMatchesStr(deviceUseLanguage, "chn")){ // CHN
				CommonConstant.MY_LANGUAGE	= "zh";	
				CommonConstant.MY_I_LANGUAGE = "CHN";
			} else {
				CommonConstant.MY_LANGUAGE	= "en";	
				CommonConstant.MY_I_LANGUAGE = "ENG";
			}
			// User's current location information
			CommonConstant.CURRENT_LOCATION	= telManager.getNetworkCountryIso();

			obj.put("DEVICE", pModel1);
			obj.put("DEVICE_USER", pModel2);
			obj.put("DEVICE_ID", pModel3);
			obj.put("SimSerial", serialId);
			obj.put("DMODEL", CommonConstant.MY_DIVICE_MODEL);
			obj.put("IMEI", CommonConstant.MY_IMEI_NUMBER);
			obj.put("IMSI", CommonConstant.MY_IMSI_NUMBER);
			obj.put("MSP", CommonConstant.MY_SIM_OPERATOR);
			obj.put("MSP_COUNTRY", CommonConstant.MY_SIM_COUNTRY);
			obj.put("MY_LANGUAGE", CommonConstant.MY_LANGUAGE);
			obj.put("iLanguage", CommonConstant.MY_I_LANGUAGE);
			obj.put("MY_COUNTRY", CommonConstant.CURRENT_LOCATION);
			// When first is true the stored row is updated, and operator and SIM country are not
			// passed; when it is false a new device row is created with all six values.
			if(first){
				mDb.updateDeviceInfo(
						CommonConstant.MY_DIVICE_MODEL, 
						CommonConstant.MY_IMEI_NUMBER, 
						CommonConstant.MY_IMSI_NUMBER, 
						CommonConstant.CURRENT_LOCATION);
			} else {
				mDb.createDevice(
						CommonConstant.MY_DIVICE_MODEL, 
						CommonConstant.MY_IMEI_NUMBER, 
						CommonConstant.MY_IMSI_NUMBER, 
						CommonConstant.MY_SIM_OPERATOR, 
						CommonConstant.MY_SIM_COUNTRY, CommonConstant.CURRENT_LOCATION);
			}
		}catch(Exception e){
			// Fields already copied into CommonConstant before the failure keep their new values;
			// only the returned object is reset to empty.
			e.printStackTrace();
			obj = new JSONObject();
		}
		return obj;
	}
	public static String userPhoneNumber(TelephonyManager telManager) {
		String phoneNumber = null;
		try{
			String _imsi = telManager.getSubscriberId(); // IMSI Number
			String msp_country	= telManager.getSimCountryIso();	// MSP Country
			// MY ANI
			String prePNumber = telManager.getLine1Number();
			// MY_ANI is written only when a line number exists. Otherwise the method returns null
			// and leaves MY_ANI as it was.
			if(!FormatUtil.isNullorEmpty(prePNumber)){
				CommonConstant.MY_ANI	= validatePhoneNumber(prePNumber, "", msp_country);
				phoneNumber = CommonConstant.MY_ANI;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return phoneNumber;
	}
	public static String validatePhoneNumber(String rawNumber, String imsi, String msp_country){
		String prePNumber = "";
		// Numeric data only
		for(int i=0; i<rawNumber.length(); i++){
			String digit = String.valueOf(rawNumber.charAt(i));
			if(digit.matches("[0-9]")) 
				prePNumber += digit;
		}
		
		// Number Modify from ANI Number
		String countryNumber = FormatUtil.getJsString(mDb.getCountry(msp_country), "NUMBER", "");
		// Before the first rate DB download the calling code comes from the phone-number table.
		if(countryNumber.equals(""))
			countryNumber = CountryNumber.getInstance().getCountryNumber(msp_country);
		// Example with calling code "82": "01012345678" loses its leading zero to give
		// "1012345678", then becomes "821012345678". If no code is found, countryNumber is "",
		// startsWith("") is true, and the digits are left unchanged.
		if(!prePNumber.startsWith(countryNumber)){ // 국가번호로 시작하지 않는 경우
			while(prePNumber.startsWith("0")){ 			// 0차감
				prePNumber =  prePNumber.substring(1, prePNumber.length());
			}

			prePNumber = countryNumber + prePNumber; // 국가번호 추가 08177 -> +818177
		}
		// National Validation
		if(msp_country.equals("kr")){					// Area : KR 
			// Each country branch keeps the number only when both its prefix and its length match;
			// otherwise it returns "". The KR example above has 12 digits and starts with "821",
			// so it passes.
			if((prePNumber.startsWith("821") && (prePNumber.length()==11 || prePNumber.length()==12))){

			} else{ prePNumber = ""; }
		} else if(msp_country.equals("us") || msp_country.equals("ca")){	// Area : USA
			if((prePNumber.startsWith("1") && prePNumber.length()==11)){

				
			} else{ prePNumber = ""; }
		} else if(msp_country.equals("cn")){	// Area : CN
			if((prePNumber.startsWith("8613") || prePNumber.startsWith("8614") || prePNumber.startsWith("8615") || prePNumber.startsWith("8618")) && prePNumber.length()==13){

				
			} else{ prePNumber = ""; }
		} else if(msp_country.equals("jp")){	// Area : JP
			if((prePNumber.startsWith("8170") || prePNumber.startsWith("8180") || prePNumber.startsWith("8190")) && prePNumber.length()==12){

				
			} else{ prePNumber = ""; }
		} else if(msp_country.equals("vn")){	// Area : VN
			if((prePNumber.startsWith("849") || prePNumber.startsWith("841")) && (prePNumber.length()==11 || prePNumber.length()==12)){

				
			} else{ prePNumber = ""; }
		}else if(msp_country.equals("id")){	// Area : INDO
			if(prePNumber.startsWith("628") && (prePNumber.length()==12 || prePNumber.length()==13)){

				
			} else{ prePNumber = ""; }
		}else if(msp_country.equals("th")){	// Area : Thai
			if((prePNumber.startsWith("668") || prePNumber.startsWith("669")) && prePNumber.length()==11){

				
			} else{ prePNumber = ""; }
		} else {
			// For countries without their own rule, only the length is checked: 10 to 13 digits.
			if(prePNumber.length()>9 && prePNumber.length() < 14){

				
			} else{ prePNumber = ""; }
		}
		return prePNumber;
	}
}

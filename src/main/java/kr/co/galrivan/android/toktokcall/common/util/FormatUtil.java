package kr.co.galrivan.android.toktokcall.common.util;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for reading org.json values with fallbacks, trimming dialing prefixes off phone
 * numbers, and building date and number strings.
 */
public class FormatUtil {
	public static JSONObject getSafeNullException(JSONObject object){
		if(object == null){
			return new JSONObject();
		}
		return object;
	}	
	/**
	 * NULL이나 값이없는경우 true							
	 * @param targetString 대상스트링 
	 */
	public static boolean isNullorEmpty(String targetString){
		// The literal text "null" also counts as empty. Android's JSONObject.getString returns a
		// JSON null as that text.
		return targetString == null || targetString.equals("") || targetString.equals("null");
	}
	
	/**
	 * 특정형식으로만들어진 스트링이 매칭되는지조회					
	 * @param targetString 대상스트링 
	 * @param findString 찾을스트링앞에.*을붙이고 뒤에 .*를붙인형태로만듬
	 */
	public static boolean isMatchesStr(String targetString, String findString){
		// findString is used as a regex, not as literal text, so characters like '+' or '.' keep
		// their regex meaning. The .* on each side turns the full match of matches() into a
		// "contains" test.
		String pattern = ".*"+findString+".*";
		
		return targetString.matches(pattern);
	}
	/**
	 * JsonArray를 ArrayList로변경해줌				
	 * @param jsonArray json array
	 */
	public static ArrayList<JSONObject> convertArrayList(JSONArray jsonArray){
		ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
		// A null array or an element that is not an object stops the loop. The list gathered so
		// far is returned, so the result may be shorter than the array and is never null.
		try {
			for(int i = 0; i < jsonArray.length(); i++){
				temp.add(jsonArray.getJSONObject(i));
			}
		} catch (Exception e) {
			
		}
		return temp;
	}
	
	/**
	 * 특정 Key로 조회해서 JsonArray를 가져옴				
	 * @param json json string
	 * @param key 찾을 key값
	 */
	public static JSONArray getJsArray(String json, String key){
		JSONArray arr = null;
		
		try {
			JSONObject ja = new JSONObject(json);
			arr = ja.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return arr;
	}
	/**
	 * String json 을 JSONArray로변경
	 * 
	 * @param json json string
	 */
	public static JSONArray getJsArray(String json){
		JSONArray arr = null;
		
		try {
			arr = new JSONArray(json);
		} catch (Exception e) {
			
		}
		
		return arr;
	}
	/**
	 * String json 에서 key에 해당하는 JSONObject를 가져옴
	 * 
	 * @param json json string
	 * @param key Key값
	 */
	public static JSONObject getJsObject(String json, String key){
		JSONObject jsObj = null;
		
		try {
			JSONObject ja = new JSONObject(json);
			jsObj = ja.getJSONObject(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Never returns null. A missing key or a non-object value gives an empty object.
		return getSafeNullException(jsObj);
	}
	/**
	 * String json 을 JSONObject로변경
	 * 
	 * @param json json string
	 */
	public static JSONObject getJsObject(String json){
		JSONObject jsObj = null;
		
		try {
			// Unlike the keyed overloads, a null or unparsable string gives null, not an empty
			// object.
			if(json != null)
				jsObj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsObj;
	}
	/**
	 * JSONObject에서 값을 JSONObject 를 사용하여 가져옴
	 * 
	 * @param json json object
	 * @param key Key값
	 */
	public static JSONObject getJsObject(JSONObject json, String key){
		// A null object gives null, but a missing key gives an empty object.
		if(json == null) return null;
		JSONObject jsObj = null;
		
		try {
			jsObj = json.getJSONObject(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return getSafeNullException(jsObj);
	}
	
	/**
	 * JSONArray객체에 데이터를 JSONObject로 가져옴
	 * 
	 * @param json json Array object
	 * @param idx Index값
	 */
	public static JSONObject getJsObject(JSONArray json, int idx){
		if(json == null) return null;
		// An empty array, a negative index or an index past the end all give an empty object,
		// never null.
		if(json.length() < 1) return new JSONObject();
		
		JSONObject jsObj = null;
		
		try {
			if(idx >= 0)
				jsObj = json.getJSONObject(idx);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return getSafeNullException(jsObj);
	}
	
	/**
	 * JSONObject객체에 데이터를 JSONArray로 가져옴
	 * 
	 * @param json json Object
	 * @param key Key값
	 */
	public static JSONArray getJsArray(JSONObject json, String key){
		JSONArray arr = null;
		
		if(json != null){
			try {
				// A missing key returns null without logging. A value that is not an array logs
				// and also returns null.
				if(!json.has(key)){
					return null;
				}
				
				arr = json.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arr;
	}
	
	/**
	 * JSONObject객체에 데이터를 String으로 가져옴
	 * 
	 * @param json json Object
	 * @param key Key값
	 */
	public static String getJsString(JSONObject json, String key){
		return getJsString(json, key, null);
	}
	/**
	 * Removes a leading international dialing prefix chosen by MY_SIM_COUNTRY, then strips '-' and
	 * ' '. Example (kr): "0030082101234" drops "003" plus two more digits, giving "82101234".
	 * Prefixes are matched before the strip, so "00 1..." is not recognised. For "003", "007" and
	 * "179", input shorter than the prefix plus 2 throws.
	 */
	public static String getNumberCut(String telNumber){
		String cutNumber = telNumber;
		
		if("kr".equals(CommonConstant.MY_SIM_COUNTRY)){ // KOR
			String att[] = new String[]{"001","002","003","005", "006", "007", "008"};
			for(String prefix : att){
				if(telNumber.startsWith(prefix)){
					if(prefix.equals("003") || prefix.equals("007")) // 접두번호 뒤 2자리 추가 제거
						cutNumber = telNumber.substring(prefix.length()+2, telNumber.length());
					else
						cutNumber = telNumber.substring(prefix.length(), telNumber.length());
					break;
				}
			}
		} else if("us".equals(CommonConstant.MY_SIM_COUNTRY)){ // USA
			String att[] = new String[]{"011"};
			for(String prefix : att){
				if(telNumber.startsWith(prefix)){
						cutNumber = telNumber.substring(prefix.length(), telNumber.length());
					break;
				}
			}
		} else { // 그 외 국가
			// Order matters here: "00" is tried before "179", and the first match wins.
			String att[] = new String[]{"00","179"};
			for(String prefix : att){
				if(telNumber.startsWith(prefix)){
					if(prefix.equals("179"))
						cutNumber = telNumber.substring(prefix.length()+2, telNumber.length());
					else
						cutNumber = telNumber.substring(prefix.length(), telNumber.length());
					break;
				}
			}
		}
		return cutNumber.replace("-", "").replace(" ", "");
	}
	/**
	 * JSONObject객체에 데이터를 String으로 가져옴
	 * 
	 * @param json json Object
	 * @param key Key값
	 * @param defaultValue 기본문자값
	 */
	public static String getJsString(JSONObject json, String key, String defaultValue){
		// A value that is present but not a string is returned as its text. Only a missing key or
		// a null json keeps defaultValue.
		if(json != null && json.has(key)){
			try {
				defaultValue = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
	
	/**
	 * JSONObject객체에 데이터를 Integer형으로 가져옴
	 * 
	 * @param json json Object
	 * @param key Key값
	 */
	public static int getJsInteger(JSONObject json, String key){
		if(json != null && json.has(key)){
			try {
				return json.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// A missing key and a stored 0 both give 0.
		return 0;
	}
	/**
	 * JSONObject객체에 데이터를 boolean형으로 가져옴
	 * 
	 * @param json json Object
	 * @param key Key값
	 */
	public static boolean getJsboolean(JSONObject json, String key){
		if(json != null && json.has(key)){
			try {
				return json.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * JSONObject객체에 데이터를 double형으로 가져옴
	 * 
	 * @param json json Object
	 * @param key Key값
	 */
	public static double getJsDouble(JSONObject json, String key){
		if(json != null && json.has(key)){
			try {
				return json.getDouble(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// -1 is returned for a missing or non-numeric value, so a stored -1 cannot be told apart.
		return -1;
	}
	public static JSONObject getHeaderJsObject(JSONObject json){
		JSONObject object = null; 
		if(json != null){
			try {
				object = json.getJSONObject("header");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}
		
	/**
	 * JSONArray객체에 데이터를 가져옴
	 * 
	 * @param arrayJson json Array
	 * @param key Key값
	 * @param index Index값
	 */
	public static String getStringFromArray(ArrayList<JSONObject> arrayJson, String key, int index){
		// An index out of range throws from ArrayList.get. It is not caught.
		return getJsString(arrayJson.get(index), key);
	}
	public static String convertWebPath(String... key){
		StringBuilder stringBuilder = new StringBuilder();
		for(String part : key){
			// Each segment is URL-encoded twice, so '%' from the first pass becomes "%25".
			// Example: "a/b" becomes "a%2Fb", then "a%252Fb". No arguments give "".
			stringBuilder.append("/" + URLEncoder.encode(URLEncoder.encode(part)));
		}
		
		return stringBuilder.toString();
	}
	public static String getAfterOneMonth(String date){
		// date는 yyyy-MM형태임.
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM");
    	
		Date inDate = null;
		try {
			inDate = inFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 날짜 더하기
		Calendar cal = Calendar.getInstance();
		cal.setTime(inDate);
		// Adding a month rolls the year. Example: a December input returns January of the next
		// year.
		cal.add(Calendar.MONTH, 1);
		
		return inFormat.format(cal.getTime());
	}
	
	public static String getCurrentDate_YYYYMM_hippen(){
		DecimalFormat df = new DecimalFormat("00");
		Calendar currentCal = Calendar.getInstance();
		currentCal.add(Calendar.DATE, 0);
		String year = Integer.toString(currentCal.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, hence +1. "00" pads to two digits, so 3 becomes "03".
		String month = df.format(currentCal.get(Calendar.MONTH) + 1);
		return year + "-"+ month;
	}
	public static String getCurrentDate(){
		DecimalFormat df = new DecimalFormat("00");
		Calendar currentCal = Calendar.getInstance();
		currentCal.add(Calendar.DATE, 0);
		String year = Integer.toString(currentCal.get(Calendar.YEAR));
		String month = df.format(currentCal.get(Calendar.MONTH) + 1);
		String day = df.format(currentCal.get(Calendar.DAY_OF_MONTH));
		return year + "-"+ month + "-" + day;
	}
	public static String getCurrentDay(){
		String curtime = getCurrentDate();
		// Relies on getCurrentDate's yyyy-MM-dd layout. Index 2 is the day.
		return curtime.split("-")[2];
	}
	public static String getCurrentMonth(){
		DecimalFormat df = new DecimalFormat("00");
		Calendar currentCal = Calendar.getInstance();
		currentCal.add(Calendar.DATE, 0);
		String year = Integer.toString(currentCal.get(Calendar.YEAR));
		String month = df.format(currentCal.get(Calendar.MONTH) + 1);
		// No separator: the result is yyyyMM.
		return year + month;
	}
	
	public static String toPriceFormat(double lSource){
		// No fraction digits, so DecimalFormat's default HALF_EVEN rounding applies. Example:
		// 1234567.5 becomes "1,234,568" and 2.5 becomes "2". The separator follows the default
		// locale.
		String sPattern = "###,###,###,###,###,##0";
		DecimalFormat decimalformat = new DecimalFormat(sPattern);
		return decimalformat.format(lSource);
	}
	
	public static String toStartWordUpper(String targetString){
		// Null, "" and "null" are returned unchanged. Otherwise only the first character is
		// upper-cased, using the default locale.
		return (isNullorEmpty(targetString) ? targetString :  targetString.substring(0, 1).toUpperCase() + targetString.substring(1, targetString.length()));
	}
	public static int getDayCount(){
		Date today = new Date(); // 오늘 날짜를 가져와서 
		Calendar cal = Calendar.getInstance();  // 달력을 구한다.
		cal.setTime(today); // 오늘로 설정한다. 

		// 비교대상은 2011년 1월 1일 
		Calendar cal2 = Calendar.getInstance(); 
		// Only the date fields are set. cal2 keeps its own time of day, which is no earlier than
		// cal's, so today is usually not counted. The loop runs once per elapsed day.
		cal2.set(2011, Calendar.JANUARY, 1); // 주의 1달빼기 
		// cal(오늘) 가 cal2(2011년 1월 1일) 보다 큰동안 반복  
		int count = 0;
		while(cal2.after(cal) == false){ 
		    count++; 
		    cal2.add(Calendar.DATE, 1); // 하루씩 더한다.
		} 

		return count;
	}
	
	public static String convertTwoNumber(int day){
		// Prepends '0' and keeps the last two characters. Examples: 5 becomes "05", 12 stays "12",
		// 123 becomes "23".
		String temp = 0 + ""+ day;
		
		Log.d("ProviderInstanceMonitoring_Network", "temp : "+temp);
		Log.d("ProviderInstanceMonitoring_Network", "temp.length() : "+temp.length());
			
		return temp.substring(temp.length()-2, temp.length());
	}
	
	public static boolean isValidationDate(String date) {

		// Strict parsing: an out-of-range day (no roll-over) or text after the date returns false.
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
		inFormat.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		
		try {
			inFormat.parse(date, position);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	
		return position.getErrorIndex() < 0 && position.getIndex() == date.length();
	}
	public static ArrayList<String> JobjReplceArray(JSONObject jobj){
		return new ArrayList<String>();
	}
	public static String getLanguage(Context context, int stringArrayID){
		String[] languageArr = context.getResources().getStringArray(stringArrayID);
		// An index past the array's end falls back to the first entry.
		if(languageArr != null && CommonConstant.LANGUAGE_TYPE_ID < languageArr.length)
			return languageArr[CommonConstant.LANGUAGE_TYPE_ID];
		else
			return languageArr[0];
	}
	public static JSONObject searchContactJsonArray(Context ctx, String phoneNumber){
		JSONArray array = CommonConstant.CONTACT_ARRAY;
		JSONObject obj = new JSONObject();
		// Falls back to reading contacts when the cached array is empty.
		if(array==null || array.length()==0)
			array = ContactUtil.getPhoneNumberAll(ctx);
			
		for(int i=0; i<array.length(); i++){
			obj = FormatUtil.getJsObject(array, i);
			
			String name = FormatUtil.getJsString(obj, "name", "");
			String pid = FormatUtil.getJsString(obj, "_id", "");
			String cid = FormatUtil.getJsString(obj, "contact_id", "");
			String no = FormatUtil.getJsString(obj, "phone", "");
			// The match is an exact string compare on "phone". With no match, an empty object is
			// returned.
			if(phoneNumber.equals(no))
				return obj;
		}
		return new JSONObject();
	}
	public static Double decimalScale(String decimal, int loc) {
	    // HALF_EVEN rounding: "2.345" with 2 gives 2.34, and "2.355" gives 2.36. A non-numeric
	    // string throws NumberFormatException.
	    BigDecimal result = new BigDecimal(decimal).setScale(loc,BigDecimal.ROUND_HALF_EVEN); 
	    return result.doubleValue();
	}
}

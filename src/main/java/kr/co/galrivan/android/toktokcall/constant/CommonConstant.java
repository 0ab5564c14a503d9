/*
 * Holds the app's shared values as static fields. One group is mutable process-wide state that any
 * code reads and overwrites, such as device identifiers, account data, server-supplied settings
 * and status flags. The other group is fixed strings for server command names, table and column
 * names, and the SQL that creates each table. The column-name constants repeat names written
 * inside the CREATE statements, so a change to one needs the same change to the other. Final
 * constants set from literals are compiled into calling classes, while non-final fields are read
 * live on every access.
 */
package kr.co.galrivan.android.toktokcall.constant;

import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.activity.RecentCalling;
import kr.co.galrivan.android.toktokcall.activity.contact.ContactActivity;
import kr.co.galrivan.android.toktokcall.activity.setting.SetMain;

import org.json.JSONArray;

public class CommonConstant {

	/**
	 * A compile-time constant, so branches on it in other classes are fixed when those classes
	 * compile; changing it means recompiling them.
	 */
	public final static boolean APP_VERSION = true;


	/**
	 * Starts at zero on every class load; no non-final field in this class keeps its value across
	 * a process restart.
	 */
	public static int LANGUAGE_TYPE_ID = 0;


	/**
	 * These are shared mutable JSONArray instances. Appending to one changes what every other
	 * reader sees, and assigning a new array replaces it for all later readers.
	 */
	public static JSONArray CONTACT_ARRAY = new JSONArray();
	public static JSONArray CONTACT_ARRAY2 = new JSONArray();
	public static JSONArray SMS_ARRAY = new JSONArray();
	/**
	 * The defaults are empty strings rather than null, so until code assigns null, callers can
	 * concatenate or call String methods on these without a NullPointerException.
	 */
	public static String MY_COUNTRY_NAME = "";
	public static String MY_GOOGLE_MAIL = "";
	public static String MY_COUNTRY_CODE = "";
	public static String MY_DIVICE_MODEL = "";
	public static String MY_IMSI_NUMBER = "";
	public static String MY_IMEI_NUMBER = "";
	public static String CURRENT_LOCATION = "";
	/**
	 * Non-final despite its fixed default, so its value is read at run time and any code can
	 * replace it.
	 */
	public static String MY_APP_TYPE = "TOKTOK_ADR1";
	public static String MY_AGENT = "";
	public static String MY_IDIAL_TYPE = "";
	public static String APP_LAST_VERSION = "";
	public static String APP_MVOIP_INFO = "";
	public static boolean IS_QUESTION_UPDATE = false;
	public static boolean READ_CONTACT = false;
	public static boolean MVNO_OR_MVOIP = false;
	public static boolean RECENT_LIST_TYPE = false;
	public static boolean CONTACT_LIST_TYPE = true;
	public static int COUNTRY_FAVORITE = 0;
	public static String EVENT_TITLE = "";
	public static String EVENT_CONTENTS = "";
	/**
	 * Plain shared ints that start at zero; nothing in this class bounds or resets them.
	 */
	public static int ERROR_LOOP_COUNT = 0;
	public static int AGENT_LOOP_COUNT = 0;
	public static boolean EDIT_CONTACT = false;
	/**
	 * Ends with a separator, so appending Prepare_name or DB_name directly gives a full file path.
	 */
	public static String PACK_dir = "/data/data/global.toktoksmart.mingming/databases/";
	public static String Prepare_name = "prepare.sqlite";
	public static String DB_name = "dbfile.sqlite";
	
	
	/**
	 * Dial strings are kept as String so leading zeros survive. For example, "08000000" parsed as
	 * an int becomes 8000000, and "15550100000" is larger than int's 2147483647.
	 */
	public static String VOIP_TEST_ACCESS_NUMBER = "08000000";
	public static String UFO_MANUAL_ACCESS_NUMBER_KR = "16660000";
	public static String UFO_MANUAL_ACCESS_NUMBER_US = "15550100000";
	public static String UFO_MANUAL_ACCESS_NUMBER_CN = "05000000000";
	public static String TOKTOK_CALLCENTER_ACCESS_NUMBER_KR = "07000000000";
	public static String TO_TELNUMBER = "";
	public static String MY_ANI = "";
	public static String MY_PIN_NUMBER = "";
	public static String MY_RES_MSG = "";
	public static String MY_SUBSCRIBER_NO = "";
	public static String MY_BASIC_REMAINS = "";
	public static String MY_VIR_BANK_NAME = "";
	public static String MY_VIR_ACCOUNT_ID = "";
	public static String MY_RECHARGE = "";
	public static String MY_REMAINS = "";
	public static String MY_NEW_PIN_NUMBER = "";
	public static String MY_CHARGE = "";
	public static String MY_SIM_OPERATOR = "";
	public static String MY_SIM_COUNTRY = "";
	public static String MY_LANGUAGE = "";
	public static String MY_I_LANGUAGE = "";
	public static String MY_SVC_COUNTRY = "";
	public static String MY_DID_INCOME_NUMBER = "";
	public static String MY_DID_INCOME_RATE = "";
	public static String MY_APP_CALLCENTER_NUMBER = "";
	public static String MY_APP_CHARGE_ACCOUNT = "";
	public static String CUR_NOTICE_INDEX = "";
	public static String CUR_NOTICE_INFO = "";
	public static String CUR_NOTICE_BUTTON_URL = "";
	public static String CUR_NOTICE_BUTTON_NAME = "";
	public static String MY_RATE_DB_VERSION = "";
	/**
	 * A boxed Boolean starting at false. If code ever assigns null, a test such as if
	 * (MY_POPUP_FLAG) throws NullPointerException on unboxing; the same holds for the other
	 * Boolean fields below.
	 */
	public static Boolean MY_POPUP_FLAG = false;
	public static String MY_CUR_ACCESS_NUM = "";
	public static String MY_CALLING_PROCESS = "";
	public static String MY_AGENT_WEB = "";
	public static String MY_GOOGLE_PLAY_KEY = "";
	public static boolean CAN_READ_ANI = false;
	/**
	 * Start empty like the contact and SMS arrays, so a loop over length() runs zero times before
	 * they are filled.
	 */
	public static JSONArray BILLING_METHOD_ARRAY = new JSONArray();
	public static JSONArray BILLING_ITEM_ARRAY = new JSONArray();
	public static Boolean BILLING_GGL_ENABLE = false;
	public static Boolean ENABLE_MODE_CALLBACK = false;
	public static Boolean ENABLE_MODE_VOICE = false;
	/**
	 * Held as a String, so any arithmetic on it needs parsing first.
	 */
	public static String CALLBACK_LOCAL_RATE = "30";
	/**
	 * A float starting at 1, so multiplying an amount by it changes nothing until another value is
	 * assigned.
	 */
	public static float MY_EXCHARGE_RATE = 1;
	public static String MY_CURRENCY = "G";
	
	public static String MY_RECV_SMS_NUMBER = "";
	public static String MY_RECV_SMS_MSG = "";



	// Activity classes
	public final static Class<?> CLASS_KEY_PAD = KeyPad.class;
	/**
	 * Final Class references to the imported activity types; unlike the fields above, none of
	 * these can be reassigned.
	 */
	public final static Class<?> CLASS_RECENT_CALL = RecentCalling.class;
	public final static Class<?> CLASS_CONTACT_LIST = ContactActivity.class;
	public final static Class<?> CLASS_SETTING = SetMain.class;
	public final static int PUSH_NOTIFICATION_ID = 1213;
	public final static String PUSH_PROVIDER_ID = "testpush";
	public final static String BUNDLE_INSERT = "insert";
	public final static String BUNDLE_UPDATE = "update";



	//////////	JSON Key Setted in SERVER PHP
	public static final String API_CMD = "/api.php";

	//	PUSH
	public static final String API_TYPE_P_APP_TCR_CHECK_IN = "P_APP_TCR_CHECK_IN";
	/**
	 * Exact command strings. Per the heading these are keys set on the server side, so a value
	 * must match there character for character, including case; only the Java name can change
	 * freely.
	 */
	public static final String API_TYPE_APP_CHECK_IN = "CheckIn";
	public static final String API_ANI_UPDATE = "P_APP_TOKTOK_ANI_UPDATE";
	
	//	CHARGE
	public static final String API_TYPE_CHECK_VERSION = "checkVersion";
	/**
	 * These values mix naming forms (P_APP_ prefixes beside camel-case names like checkVersion),
	 * so none can be built from another and each is written out in full.
	 */
	public static final String API_TYPE_APP_RECHARGE_PIN = "P_APP_TOKTOK_RECHARGE";
	public static final String API_TYPE_APP_RECHARGE_CCD = "P_APP_TOKTOK_CHARGE_CCD_REQ";
	public static final String API_TYPE_APP_RECHARGE_CNM = "P_APP_TOKTOK_CHARGE_CNM_REQ";
	public static final String API_TYPE_APP_RECHARGE_010PAY = "P_APP_TOKTOK_RECHARGE_010PAY";
	public static final String API_TYPE_APP_RECHARGE_GGL = "P_APP_TOKTOK_CHARGE_GGL_OK";
	public static final String API_TYPE_APP_RECHARGE_VIR = "P_APP_VIR_ACCOUNT_GET";
	public static final String API_TYPE_APP_RECHARGE_CAT = "P_APP_TOKTOK_CHARGE_CAT";
	public static final String API_TYPE_APP_BALANCE_PIN = "P_APP_TOKTOK_BALANCE_PIN";
	public static final String API_TYPE_APP_DID_INCOMING = "P_APP_TOKTOK_DID_INCOMING_NUM";
	
	//	Setting
	public static final String API_TYPE_CHARGE_PIN = "changePin";
	public static final String API_TYPE_CHARGE_HISTORY = "getChargeHistoryList";
	public static final String API_TYPE_P_APP_DIAL_VOIP = "P_APP_TOKTOK_PREDIAL";
	public static final String API_AGENT_UPDATE = "P_APP_TOKTOK_AGENT";
	public static final String API_TYPE_PRE_LOADING = "P_APP_TOKTOK_PRELOADING";

	// 	SERVICE
	public static final String API_TYPE_EVENT = "getEventList";
	public static final String API_TYPE_FAQ = "getFAQList";
	public static final String API_TYPE_NOTICE = "getNoticeList";



	/**
	 * Like APP_VERSION, a compile-time true that is compiled into the classes that test it.
	 */
	public static final boolean IS_PUBLISH = true;

	// Types Of layout in Layout xml files
	public static final String LAYOUT_TYPE_RELATIVE = "Relative";
	public static final String LAYOUT_TYPE_LINEAR = "LinearLayout";
	public static final String LAYOUT_TYPE_SCROLL = "Scroll";

	/**
	 * Final String literals, so their values are copied into calling classes when those classes
	 * compile.
	 */
	public final static String SERVER_URL = "https://app.server.example/APP_COMMON_TOKTOK/api.php";
	public final static String SERVER_URL_SMS = "http://app.server.example:7945/APP_SMS/api.php";
	/**
	 * Lets callers write EMPTY.equals(value), which returns false for a null value instead of
	 * throwing.
	 */
	public final static String EMPTY = "";
	public final static String USAGE_EN_WEB = "http://m.service.example/eng/use/mode.html";
	public final static String USAGE_KR_WEB = "http://m.service.example/use/mode.html";



	// Database Information
	public static final String DATABASE_NAME = "dataaa";
	/**
	 * Table names. Where a DATABASE_CREATE_ string exists below, each name must equal the table
	 * name written in it.
	 */
	public static final String DATABASE_TABLE_COUNTRYS = "countrylist";
	public static final String DATABASE_TABLE_USER = "user";
	public static final String DATABASE_TABLE_POP = "popuplist";
	public static final String DATABASE_TABLE_LOCAL = "LocalCode2";
	public static final String DATABASE_TABLE_AGENT = "agent_info_tbl";

	public static final String DATABASE_TABLE_RC = "recentList";
	public static final String DATABASE_TABLE_PHONE = "phone";
	public static final String DATABASE_TABLE_DEVICE = "device";
	public static final String DATABASE_TABLE_SMS = "sms_tbl";

	public static final String DATABASE_TABLE_MAJOR_CONTACT = "majorContact";

	/**
	 * A plain int constant that nothing in this class reads. It is separate from
	 * MY_RATE_DB_VERSION, which is a String filled at run time.
	 */
	public static final int DATABASE_VERSION = 2;

	/**
	 * Row-id column shared by countrylist, phone, user, LocalCode2, recentList and device. sms_tbl
	 * uses id, popuplist uses pop_id, and agent_info_tbl uses agent_id instead.
	 */
	public static final String KEY_ROWID = "_id";


	public static final String MAJOR_CONTACT_KR_NAME = "kr_name";
	public static final String MAJOR_CONTACT_EN_NAME = "en_name";
	public static final String MAJOR_CONTACT_ALPHA2_CODE = "country_alpha2";
	public static final String MAJOR_CONTACT_PHONE_NUMBER = "phone_number";
	public static final String MAJOR_CONTACT_SEQ = "seq";

	// Local Phone Rate des Column name
	public static final String LOCAL_COUNTRY_ALPHA2_CODE = "code_us";
	/**
	 * These match the LocalCode2 columns; code_us is declared varchar(2), name_kr and name_us
	 * varchar(32), and code_num varchar(10).
	 */
	public static final String LOCAL_NAME_KR = "name_kr";
	public static final String LOCAL_NAME_US = "name_us";
	public static final String LOCAL_NUMBER = "code_num";

	// RC setting
	public static final String RC_TYPE_CALL = "call";
	public static final String RC_TYPE_SMS = "sms";


	// CONTACT setting
	public static final String CONTACT_STARRED = "starred";
	public static final String CONTACT_PHONE_LIST = "phoneList";
	public static final String CONTACT_NOTE = "note";
	public static final String CONTACT_PHONE = "phone";
	public static final String CONTACT_NAME = "name";
	/**
	 * CONTACT_ID and KEY_ROWID hold the same text, so either one yields the same column name.
	 */
	public static final String CONTACT_ID = "_id";


	//	Country xml info
	public static final String COUNTRY_SERVICE_COUNTRY = "service_country";
	/**
	 * These match countrylist columns, except that COUNTRY_NUMBER and COUNTRY_SERVICE_COUNTRY hold
	 * values that appear in no CREATE statement here.
	 */
	public static final String COUNTRY_NAME_KR = "country_name_kr";
	public static final String COUNTRY_NAME_US = "country_name_us";
	public static final String COUNTRY_NAME_CN = "country_name_cn";
	public static final String COUNTRY_NUMBER = "NUMBER";
	public static final String COUNTRY_ALPHA2_CODE = "country_alpha2_code";
	public static final String COUNTRY_TIMEZONE = "timezone";
	public static final String COUNTRY_GUBUN_MOBILE = "gubun_mobile";
	public static final String COUNTRY_TYPE_1 = "type_1";
	public static final String COUNTRY_GUBUN_LINE = "gubun_line";
	public static final String COUNTRY_TYPE_2 = "type_2";
	public static final String COUNTRY_VIEWSET = "viewset";
	public static final String COUNTRY_SEQ = "seq";
	
	/**
	 * Rates are stored as varchar(100) text, so code must parse them before doing arithmetic;
	 * SQLite does not enforce the declared length.
	 */
	public static final String COUNTRY_RATE_LAND = "Rate_land";
	public static final String COUNTRY_RATE_MOBILE = "Rate_mobile";
	public static final String COUNTRY_RATE_WIFI_LAND = "Rate_wifi_land";
	public static final String COUNTRY_RATE_WIFI_MOBILE = "Rate_wifi_mobile";
	public static final String COUNTRY_RATE_FREE_LAND = "Rate_free_land";
	public static final String COUNTRY_RATE_FREE_MOBILE = "Rate_free_mobile";
	public static final String COUNTRY_RATE_CALLBACK_LAND = "Rate_callback_land";
	public static final String COUNTRY_RATE_CALLBACK_MOBILE = "Rate_callback_mobile";
	public static final String COUNTRY_RATE_SMS = "Rate_sms";
	
	/**
	 * Also stored as text. The run-time fields ENABLE_MODE_CALLBACK and ENABLE_MODE_VOICE are
	 * separate Booleans, and nothing in this class links them to these columns.
	 */
	public static final String COUNTRY_ENABLE_CALLBACK = "use_callback";
	public static final String COUNTRY_ENABLE_VOICE = "use_voice";
	public static final String COUNTRY_DEFAULT_MODE = "default_mode";
	
	public static final String KEY_COUNTRY = "country";
	//Database
	public static final String DATABASE_CREATE_COUNTRYS = "create table countrylist ( "
		+ "_id integer primary key autoincrement, "
		+ "country_alpha2_code varchar(2), "
		+ "country_name_kr varchar(32),"
		+ "country_name_us varchar(32),"
		+ "country_name_cn varchar(1000), "
		+ "timezone varchar(10), "
		+ "gubun_mobile " + "varchar(10),"
		+ "type_1 varchar(10), "
		+ "gubun_line " + "varchar(10),"
		+ "type_2 varchar(10), "
		+ "viewset varchar(4), "
		
		+ "Rate_land varchar(100), "
		+ "Rate_mobile varchar(100), "
		+ "Rate_wifi_land varchar(100), "
		+ "Rate_wifi_mobile varchar(100), "
		+ "Rate_free_land varchar(100), "
		+ "Rate_free_mobile varchar(100), "
		+ "Rate_callback_land varchar(100), "
		+ "Rate_callback_mobile varchar(100), "
		+ "Rate_sms varchar(100), "
		
		+ "use_callback varchar(100), "
		+ "use_voice varchar(100), "
		+ "default_mode varchar(100), "
		+ "seq numeric "
		+ ");";
	/**
	 * Built by joining short literals, which the compiler folds into one constant string. The
	 * name, face, shortcut, memo and phone columns are the KEY_ constants below, and _id is
	 * KEY_ROWID.
	 */
	public static final String DATABASE_CREATE_PHONE = "create table " + "phone " + "(" + "_id " + "integer "
		+ "primary " + "key " + "autoincrement, " + "name varchar(32), " + "face integer,"+ "country integer, "
		+ "shortcut varchar(4), " + "memo text, "
		+ "phone text " + ");";

	/**
	 * SQLite gives a column declared date NUMERIC affinity and stores whatever value is supplied;
	 * it has no separate date type.
	 */
	public static final String DATABASE_CREATE_POPUP = "create table popuplist ( pop_id integer primary key "
		+ "autoincrement, pop_number varchar(1000), "
		+ "pop_url varchar(2000), "
		+ "pop_flag varchar(10), "
		+ "popup_date date);";

	/**
	 * The column is spelled langage, and KEY_USER_LANGAGE repeats that spelling. Changing one
	 * without the other makes lookups on that column fail.
	 */
	public static final String DATABASE_CREATE_USER = "create table user ( _id integer primary key autoincrement, " + "name varchar(32), " + "phone varchar(16),"
		+ "mail varchar(32), " + "position varchar(2), " + "pin varchar(16), langage integer, recall varchar(11), agentcode varchar(20), "
		+ "rNumber varchar(40), uBalance varchar(40), rateDBVer varchar(40) );";
	
	/**
	 * Each column has a KEY_AGENT_ constant below, and agent_id replaces _id as the key.
	 */
	public static final String DATABASE_CREATE_AGENT = "create table agent_info_tbl ("
		+ "agent_id integer "
		+ "primary key "
		+ "autoincrement,"
		+ " agent_name_kr varchar(200),"
		+ " agent_name_en varchar(200),"
		+ " agent_name_cn varchar(200),"
		+ " agent_center_country varchar(200),"
		+ " agent_center_phone_no varchar(200),"
		+ " agent_web varchar(200),"
		+ " agent_mail varchar(200),"
		+ " agent_account_kr varchar(200),"
		+ " agent_account_en varchar(200),"
		+ " agent_account_cn varchar(200),"
		+ " agent_info varchar(200)"
		+ ");";

	public static final String DATABASE_CREATE_LOCAL = "LocalCode2 ( _id integer primary key autoincrement, " + "code_us varchar(2), " + "name_kr varchar(32),"
		+ "name_us varchar(32), " + "code_num varchar(10) );";

	/**
	 * Columns are named by the RECENT_ constants. RECENT_CONTACT_ID and ROW_CONTACT_ID both hold
	 * contact_id, and countrycode is varchar(2) here but varchar(10) in sms_tbl.
	 */
	public static final String DATABASE_CREATE_RC = "create table recentList ( "
		+ "_id integer " + "primary " + "key " + "autoincrement, " + "time datetime, "
		+ "name varchar(32), " + "cid varchar(32), " + "contact_id varchar(32),"
		+ "number varchar(32)," + "countrycode " + "varchar(2)," + "rc_type varchar(20)" + ");";

	// SMS
	public static final String DATABASE_CREATE_SMS = "create table sms_tbl ("
		+ "id integer primary key autoincrement, "
		+ "number varchar(100), "
		+ "date DATETIME DEFAULT (datetime('now','localtime')), "
		+ "name varchar(100),"
		+ "contents text ,"
		+ "status varchar(4), "
		+ "countrycode varchar(10)"
		+ ");";
	
	/**
	 * The columns match the KEY_DEVICE_ constants below, with _id as the key.
	 */
	public static final String DATABASE_CREATE_DEVICE = "create table device ("
				+ " _id integer primary key autoincrement, model varchar(200), imei varchar(200), msp varchar(200), msp_country varchar(200), current_location varchar(200), imsi varchar(200) );";

	//	Rowtype definition
	public static final String ROW_CONTACT_ID = "contact_id";




	//	Recent Table field name
	public static final String RECENT_CONTACT_ID = "contact_id";
	public static final String RECENT_CALL_DATE = "time";
	public static final String RECENT_CALL_CON_NAME = "name";
	public static final String RECENT_CALL_CON_ID = "cid";
	public static final String RECENT_CALL_CON_NUMBER = "number";
	public static final String RECENT_CALL_CON_COUNTRY = "countrycode";
	public static final String RECENT_CALL_TYPE = "rc_type";


	// CONTACT Field name
	public static final String KEY_NAME = "name";
	public static final String KEY_FACE = "face";
	public static final String KEY_SHORTCUT = "shortcut";
	public static final String KEY_MEMO = "memo";
	public static final String KEY_PHONE = "phone";



	// USER DB des Column name
	public static final String KEY_USER_NAME = "name";
	public static final String KEY_USER_MAIL = "mail";
	public static final String KEY_USER_PHONE = "phone";
	public static final String KEY_USER_POSITION = "position";
	public static final String KEY_USER_PIN = "pin";
	public static final String KEY_USER_LANGAGE = "langage";
	public static final String KEY_USER_RECALL = "recall";
	public static final String KEY_USER_AGENT_CODE = "agentcode";
	public static final String KEY_USER_RECEIVE_NUMBER = "rNumber";
	public static final String KEY_USER_BALANCE = "uBalance";
	public static final String KEY_USER_RATEDB_VER = "rateDBVer";



	public static final String KEY_AGENT_ID = "agent_id";
	public static final String KEY_AGENT_NAME_KR = "agent_name_kr";
	public static final String KEY_AGENT_NAME_EN = "agent_name_en";
	public static final String KEY_AGENT_NAME_CN = "agent_name_cn";
	public static final String KEY_AGENT_CENTER_COUNTRY = "agent_center_country";
	public static final String KEY_AGENT_CENTER_PHONE_NO = "agent_center_phone_no";
	public static final String KEY_AGENT_WEB = "agent_web";
	public static final String KEY_AGENT_MAIL = "agent_mail";
	public static final String KEY_AGENT_ACCOUNT_KR = "agent_account_kr";
	public static final String KEY_AGENT_ACCOUNT_EN = "agent_account_en";
	public static final String KEY_AGENT_ACCOUNT_CN = "agent_account_cn";
	public static final String KEY_AGENT_INFO = "agent_info";



	// DEVICE DB des Column name
	public static final String KEY_DEVICE_MODEL = "model";
	public static final String KEY_DEVICE_IMEI = "imei";
	public static final String KEY_DEVICE_MSP = "msp";
	public static final String KEY_DEVICE_MSP_COUNTRY = "msp_country";
	public static final String KEY_DEVICE_CURRENT_LOCATION = "current_location";
	public static final String KEY_DEVICE_IMSI = "imsi";


	/**
	 * SMS table field names
	 */
	public static final String KEY_SMS_ID = "id";
	/**
	 * Column names for sms_tbl. Its key is id, not _id, and an insert that leaves out the date
	 * column gets the current local time from datetime('now','localtime').
	 */
	public static final String KEY_SMS_NUMBER = "number";
	public static final String KEY_SMS_DATE = "date";
	public static final String KEY_SMS_NAME = "name";
	public static final String KEY_SMS_CONTENTS = "contents";
	public static final String KEY_SMS_STATUS = "status";
	public static final String KEY_SMS_COUNTRY = "countrycode";

	/**
	 * Popup table field names
	 */
	public static final String POPUP_ID = "pop_id";
	public static final String POPUP_NO = "pop_number";
	public static final String POPUP_URL = "pop_url";
	public static final String POPUP_FLAG = "pop_flag";
	/**
	 * pop_flag is varchar(10), which fits on and off, but SQLite would also store any other text
	 * written there.
	 */
	public static final String POPUP_FLAG_TYPE_ON = "on";
	public static final String POPUP_FLAG_TYPE_OFF = "off";
	public static final String POPUP_DATE = "popup_date";


	/**
	 * Rate DataBase Server URL
	 */
	public final static String RATE_DB_URL = "http://app.server.example:7945/RATE_DB/";


	/**
	 * Status Setted
	 */
	public static boolean START_UP_NETWORK = false;
	/**
	 * Defaults differ by flag: COUNTRY_LIST_FLAG, MVOIP_FLAG and USABLE_MVOIP_FLAG start true, and
	 * the others start false. All of them return to these values whenever the class is loaded
	 * again in a new process.
	 */
	public static boolean VERSION_MATCH = false;
	public static boolean COUNTRY_LIST_FLAG = true;
	public static boolean LANG_LIST_FLAG = false;
	public static boolean MVOIP_FLAG = true;
	public static boolean USABLE_MVOIP_FLAG = true;
	public static boolean MVOIP_INCALL_FLAG = false;
	public static boolean IS_POP_LIST = false;


	/**
	 * AGent CODE save File name
	 */
	public static String AGENTCODE_FILE = "agentcode.txt";
	
	/**
	 * 	GOOGLE PUSH DEVICE REGISTER
	 */
	public static final String ONSE_00365_REGISTER = "http://203.0.113.10/00365AppRegister";
	/**
	 * Holds the same string as ONSE_00365_REGISTER, so both constants point to the same target.
	 */
	public static final String ONSE_008_REGISTER = "http://203.0.113.10/00365AppRegister";
	public final static String PUSH_DEVICE_REGISTER_URL = "http://push.provider.example:8080/push/provider.do";



	//	API TYPE (Adapted in Server API)
	public static final String API_SMS_SEND = "smsSend";
	
	
	public final static String CNM_REQ_URL = "http://login.payment.example/send.jsp";
	 
}

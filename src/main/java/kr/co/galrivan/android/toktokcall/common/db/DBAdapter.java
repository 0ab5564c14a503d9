/*
 * Wraps two SQLite databases. One is the app database of phone, user, recent-call, SMS, device,
 * agent and popup tables. The other is a rate database file that is read for country and
 * local-code lookups. Each public method creates a new helper, stores the helper and its handle in
 * the shared fields, runs one query or write, and closes both in its finally block. Results become
 * JSON through getJsonArray (one object per row) or getJsonObject (all rows merged into one
 * object), with every value read as text. Many updates first call selectUser for the user row's
 * _id, and several country queries also set shared CommonConstant values.
 */
package kr.co.galrivan.android.toktokcall.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteMisuseException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBAdapter {

	private static final String TAG = "DBAdapter";

	/**
	 * Opens the app database named by CommonConstant.DATABASE_NAME at DATABASE_VERSION. It keeps
	 * the database file's path so that getReadableDatabase can test whether the file exists before
	 * opening it.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Resolved once in the constructor from the same name that is passed to super, so both
		 * refer to the same file.
		 */
		File dbFile;

		DatabaseHelper(Context context) {
			super(context, CommonConstant.DATABASE_NAME, null, CommonConstant.DATABASE_VERSION); // 데이터 베이스 함수 호출
			dbFile = context.getDatabasePath(CommonConstant.DATABASE_NAME);
		}

		/**
		 * Creates all seven app tables on first creation. onUpgrade drops exactly these seven by
		 * name, so a table added here also needs a matching DROP there, or it survives an upgrade
		 * and breaks the next create.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 전화번호부 데이터 베이스
			db.execSQL("create table phone (_id integer primary key autoincrement, "
					+ "name varchar(32), "
					+ "face integer,"
					+ "country integer, "
					+ "shortcut varchar(4), "
					+ "memo text, "
					+ "phone text "
					+ ");");

			// 사용자 정보 테이블 추가
			db.execSQL("create table user ( _id integer primary key autoincrement, "
					+ "name varchar(32), "
					+ "phone varchar(16),"
					+ "mail varchar(32), "
					+ "position varchar(2), "
					+ "pin varchar(16), "
					+ "langage integer, "
					+ "recall varchar(11), "
					+ "agentcode varchar(20), "
					+ "rNumber varchar(40), "
					+ "uBalance varchar(40), "
					+ "rateDBVer varchar(40) "
					+ ");");

			// 리스트 정보 테이블 추가
			db.execSQL("create table recentList ( _id integer primary key autoincrement, "
					+ "time datetime, "
					+ "name varchar(32), "
					+ "cid varchar(32), "
					+ "contact_id varchar(32),"
					+ "number varchar(32),"
					+ "countrycode varchar(2),"
					+ "rc_type varchar(20)"
					+ ");");

			// sms 테이블 추가
			db.execSQL("create table sms_tbl (id integer primary key autoincrement, "
					+ "number varchar(100), "
					+ "date DATETIME DEFAULT (datetime('now','localtime')), "
					+ "name varchar(100),"
					+ "contents text ,"
					+ "status varchar(4), "
					+ "countrycode varchar(10)"
					+ ");");

			// 디바이스 정보 테이블
			db.execSQL("create table device ( _id integer primary key autoincrement, "
					+ "model varchar(200), "
					+ "imei varchar(200), "
					+ "msp varchar(200), "
					+ "msp_country varchar(200), "
					+ "current_location varchar(200), "
					+ "imsi varchar(200) "
					+ ");");

			// agent 정보 테이블
			db.execSQL("create table agent_info_tbl (agent_id integer primary key autoincrement, "
					+ "agent_name_kr varchar(200), "
					+ "agent_name_en varchar(200), "
					+ "agent_name_cn varchar(200), "
					+ "agent_center_country varchar(200), "
					+ "agent_center_phone_no varchar(200), "
					+ "agent_web varchar(200), "
					+ "agent_mail varchar(200), "
					+ "agent_account_kr varchar(200), "
					+ "agent_account_en varchar(200), "
					+ "agent_account_cn varchar(200), "
					+ "agent_info varchar(200)"
					+ ");");

			// popup 정보 테이블
			db.execSQL("create table popuplist ( pop_id integer primary key autoincrement, "
					+ "pop_number varchar(1000), "
					+ "pop_url varchar(2000), "
					+ "pop_flag varchar(10), "
					+ "popup_date date);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A higher version number discards every row in every app table, including the user
			// and device rows that the update methods look up by _id. No migration is done.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

			db.execSQL("DROP TABLE IF EXISTS phone");
			db.execSQL("DROP TABLE IF EXISTS user");
			db.execSQL("DROP TABLE IF EXISTS recentList");
			db.execSQL("DROP TABLE IF EXISTS sms_tbl");
			db.execSQL("DROP TABLE IF EXISTS device");
			db.execSQL("DROP TABLE IF EXISTS agent_info_tbl");
			db.execSQL("DROP TABLE IF EXISTS popuplist");
			// Rebuilding through onCreate gives an upgraded database the same schema as a fresh
			// install.
			onCreate(db);

		}

		// DB 파일이 있으면 열릴 때까지 읽기 전용으로 재시도
		@Override
		public synchronized SQLiteDatabase getReadableDatabase(){
			// Stays null only if the loop never succeeds, which cannot happen because the loop
			// exits only after a successful open.
			SQLiteDatabase db = null;
			if (dbFile.exists()) {
				// The loop has no attempt limit. Each pass sleeps 10 ms and then tries to open the
				// file. An interrupt or any SQLiteException (locked, busy, misuse) is printed and
				// the loop tries again, so the caller's thread stays here until an open succeeds.
				while (true) {
					try {
						Thread.sleep(10);
						// Opens the file by path instead of through the helper, so onCreate and
						// onUpgrade do not run on this path. The handle is read-only, and
						// NO_LOCALIZED_COLLATORS skips setting up the locale collator.
						db = SQLiteDatabase.openDatabase(dbFile.toString(), null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (SQLiteMisuseException e) {
						e.printStackTrace();
					} catch (SQLiteException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Without a file, the helper's writable path creates it and runs onCreate, so in
				// this case the caller receives a writable handle to the new tables.
				db = super.getWritableDatabase();
			}
			return db;
		}
	}
	/**
	 * Opens the rate database at CommonConstant.PACK_dir plus DB_name, version 2. Its onCreate
	 * builds only LocalCode2. Queries on countrylist and majorContact depend on the file already
	 * holding those tables; otherwise the queries throw and the callers' catch blocks return empty
	 * results.
	 */
	private static class LocalDatabaseHelper extends SQLiteOpenHelper {
		LocalDatabaseHelper(Context context) {
			// The path is read when the helper is constructed, so PACK_dir has to be set first.
			// The DBAdapter constructor does this when it is given a non-null context.
			super(context, CommonConstant.PACK_dir + CommonConstant.DB_name, null, 2); // 데이터 베이스 함수 호출
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table LocalCode2 ( _id integer primary key autoincrement, "
					+ "code_us varchar(2), "
					+ "name_kr varchar(32),"
					+ "name_us varchar(32), "
					+ "code_num varchar(10) "
					+ ");");
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			// Only LocalCode2 is dropped and rebuilt on upgrade. Any other tables in the file keep
			// their rows.
			db.execSQL("DROP TABLE IF EXISTS LocalCode2");
			onCreate(db);

		}

		/**
		 * Opens the file read-only without running onCreate. When the open throws (no rate DB
		 * downloaded yet) an empty in-memory database stands in, so lookups find nothing.
		 */
		@Override
		public synchronized SQLiteDatabase getReadableDatabase(){
			SQLiteDatabase db = null;
			try {
				// Opening by path means onCreate and onUpgrade run only for callers that use
				// getWritableDatabase. Reads never trigger them.
				db = SQLiteDatabase.openDatabase(CommonConstant.PACK_dir + CommonConstant.DB_name, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} catch (SecurityException se) {
				se.printStackTrace();
			}catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
			if (db == null)
				db = SQLiteDatabase.create(null);

			return db;
		}
		
	}
	

	/**
	 * The context behind every helper created by this instance. It is also used once in the
	 * constructor to locate the database folder.
	 */
	private final Context mCtx;

	/**
	 * The four fields hold only the handles of the call in progress. Each public method overwrites
	 * them and closes them before returning, so calls on one instance must not overlap, or one
	 * call's finally block closes another call's handle.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private LocalDatabaseHelper mLocalHelper;
	private SQLiteDatabase mLocalDb;
	
	/**
	 * Constructor - takes the context to allow the database to be 
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DBAdapter(Context ctx) {
		mCtx = ctx;
		// The rate DB (PACK_dir + DB_name) lives in this app's own database folder.
		if (ctx != null)
			CommonConstant.PACK_dir = ctx.getDatabasePath(CommonConstant.DB_name).getParent() + "/";
	}

	/* 팝업 시작 */
	// 팝업 정보 모두 조회
	public JSONArray getPopupListAll() {
		
		// Goes through the overridden getReadableDatabase, so this call can wait in its retry loop
		// while the file cannot be opened.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getReadableDatabase();
		JSONArray arr = new JSONArray();
		
		try {
			
			// popup_date is compared with datetime('now') as text, so the stored format has to
			// match yyyy-MM-dd HH:MM:SS for the comparison to order correctly. pop_flag is not
			// checked here, so rows switched off still appear.
			String sql = "select pop_id, pop_number, pop_url, pop_flag, popup_date from popuplist where popup_date > datetime('now') order by popup_date desc;";
			arr = getJsonArray(mDb.rawQuery(sql, null));
			
		} catch (Exception e) {
			// Any failure, including a missing popuplist table, yields an empty array rather than
			// an exception.
			arr = new JSONArray();
			e.printStackTrace();
		}
		finally{
			mDb.close();
			mDbHelper.close();
			}
		
		return arr;
	}
	
	// 활성화된 팝업 정보 모두 조회
		public JSONArray getPopupListAllOn() {
			
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getReadableDatabase();
			JSONArray arr = new JSONArray();
			
			try {
				
				// The match on 'on' is exact and case-sensitive. Any other flag value, such as one
				// set through updatePopup, hides the row from this list.
				String sql = "select pop_id, pop_number, pop_url, pop_flag, popup_date from popuplist where pop_flag = 'on' and popup_date > datetime('now') order by popup_date desc;";
				arr = getJsonArray(mDb.rawQuery(sql, null));
				
			} catch (Exception e) {
				arr = new JSONArray();
				e.printStackTrace();
			}
			finally{
				mDb.close();
				mDbHelper.close();
				}
			
			return arr;
		}
		
	// 팝업 정보 입력
	public long insertPopup(String pop_number, String pop_url, String pop_flag, String popup_date){

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		// Keeps 0 when parsing or building the row fails. A failed insert itself gives -1 from
		// SQLiteDatabase.insert, so callers can tell the two cases apart.
		long resurt = 0;

		try {
			Date d = new Date();
			// Date.parse is the static, deprecated parser and returns milliseconds as a long.
			// DateFormat.format accepts that long because it is a Number and formats it in the
			// device's time zone.
			SimpleDateFormat HH = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			ContentValues initialValues = new ContentValues();
			initialValues.put("pop_number", pop_number);
			initialValues.put("pop_url", pop_url);
			// Every new popup is stored as 'on', so it appears in getPopupListAllOn until
			// updatePopup changes the flag.
			initialValues.put("pop_flag", "on");
			// The date string is parsed and stored in the pattern yyyy-MM-dd HH:mm:ss, the form of
			// datetime('now') that the popup lists compare it with as text. Input that cannot be
			// parsed throws, and the method returns 0.
			initialValues.put("popup_date", HH.format(d.parse(popup_date)));
			// Holds the new pop_id when the insert succeeds.
			resurt = mDb.insert("popuplist", null, initialValues);

		} catch (Exception e) {
			e.printStackTrace();
			resurt = 0;
		}
		finally {
			mDb.close();
			mDbHelper.close();
		}

		return resurt;
	}
	
	public int updatePopup(String pop_id, String pop_flag) {
		int _id;
		int result = 0;
		
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		
		try {
			// Parsing to int means only digits reach the where clause built below. For example,
			// "12" becomes "pop_id = 12", while "12a" throws and the method returns 0.
			_id = Integer.parseInt(pop_id);
			
			String where = "pop_id = " + _id;
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("pop_flag", pop_flag);
			// Returns the number of rows changed: 0 when no popup has that id, 1 otherwise. Only
			// NumberFormatException is caught, so a database error propagates after finally closes
			// the handles.
			result = mDb.update("popuplist", initialValues, where, null);
			
		} catch (NumberFormatException e2) {
			result = 0;
			e2.printStackTrace();
		}
		finally {
			mDb.close();
			mDbHelper.close();
		}
		return result;
	}
	/* 팝업 끝 */
	
	/* 정보 시작 */
	// 에이전트 기본 값 생성
	public long createAgent() {

		// Each call adds another row of empty strings with the next agent_id. Nothing here checks
		// for an existing row.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		long resurt = 0;

		try {

			ContentValues initialValues = new ContentValues();
			initialValues.put("agent_name_kr", "");
			initialValues.put("agent_name_en", "");
			initialValues.put("agent_name_cn", "");
			initialValues.put("agent_center_country", "");
			initialValues.put("agent_center_phone_no", "");
			initialValues.put("agent_web", "");
			initialValues.put("agent_mail", "");
			initialValues.put("agent_account_kr", "");
			initialValues.put("agent_account_en", "");
			initialValues.put("agent_account_cn", "");
			initialValues.put("agent_info", "");

			resurt = mDb.insert("agent_info_tbl", null, initialValues);

		} catch (Exception e) {
			resurt = 0;
			e.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return resurt;
	}
	
	// 에이전트 정보 업데이트
	public int updateAgentInfo(String agent_name_kr, String agent_name_en, String agent_name_cn, String agent_center_country, String agent_center_phone_no, String agent_web, String agent_mail, String agent_account_kr, String agent_account_en, String agent_account_cn, String agent_info) {
		int _id;
		int result = 0;

		try {
			// selectUser opens and closes its own handles before this method opens new ones. If
			// the _id text is not an integer, parseInt throws NumberFormatException. That happens
			// before any handle is opened here, so finally closes whatever the fields still hold
			// from the earlier call.
			_id = Integer.parseInt(FormatUtil.getJsString(selectUser(), "_id"));

			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();

			// The agent row is chosen by the user row's _id. For example, with user _id 1 the
			// update targets "agent_id = 1", which is the row that the first createAgent call
			// makes in an empty table.
			String where = "agent_id = " + _id;

			ContentValues initialValues = new ContentValues();
			initialValues.put("agent_name_kr", agent_name_kr);
			initialValues.put("agent_name_en", agent_name_en);
			initialValues.put("agent_name_cn", agent_name_cn);
			initialValues.put("agent_center_country", agent_center_country);
			initialValues.put("agent_center_phone_no", agent_center_phone_no);
			initialValues.put("agent_web", agent_web);
			initialValues.put("agent_mail", agent_mail);
			initialValues.put("agent_account_kr", agent_account_kr);
			initialValues.put("agent_account_en", agent_account_en);
			initialValues.put("agent_account_cn", agent_account_cn);
			initialValues.put("agent_info", agent_info);
			

			// Returns the number of rows changed, so 0 means no agent row carries that id. Only
			// NumberFormatException is caught, and other failures propagate.
			result = mDb.update("agent_info_tbl", initialValues, where, null);

		} catch (NumberFormatException e2) {
			result = 0;
			e2.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return result;
	}
	
	// 에이전트 정보 조회
	public JSONObject selectAgent() {

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		JSONObject obj = new JSONObject();

		try {
			String[] returnField = { 
										"agent_name_kr", "agent_name_en", "agent_name_cn", "agent_center_country", "agent_center_phone_no",
										"agent_web", "agent_mail", "agent_account_kr", "agent_account_en", "agent_account_cn", "agent_info" };
			// getJsonObject merges all rows, so with several agent rows the returned values come
			// from the last row the cursor yields. An empty table gives an empty object.
			obj = getJsonObject(mDb.query("agent_info_tbl", returnField, null, null, null, null, null));
		} catch (Exception e) {
			e.printStackTrace();
			obj = new JSONObject();
		}

		finally {
			mDb.close();
			mDbHelper.close();
		}
		return obj;
	}
	
	// 디바이스 기본 값 생성
	public long createDevice(String model, String imei, String imsi, String msp, String msp_country, String current_loc) {

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		long resurt = 0;

		try {

			ContentValues initialValues = new ContentValues();
			initialValues.put("model", model);
			initialValues.put("imei", imei);
			initialValues.put("imsi", imsi);
			initialValues.put("msp", msp);
			initialValues.put("msp_country", msp_country);
			initialValues.put("current_location", current_loc);

			// Returns the new _id, -1 when SQLite rejects the insert, or 0 when an exception is
			// thrown. Repeated calls add more rows.
			resurt = mDb.insert("device", null, initialValues);

		} catch (Exception e) {
			resurt = 0;
			e.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return resurt;
	}

	// 심값 변경 시 초기 디바이스 정보 업데이트
	public int updateDeviceInfoSimChange(String model, String imei, String imsi, String current_location, String msp, String msp_country) {

		int result = 0;
		// Parsed outside the try, so a non-integer _id throws NumberFormatException to the caller
		// before any handle is opened. The device row is chosen by the user row's _id, which ties
		// the two tables together by id.
		int _id = Integer.parseInt(FormatUtil.getJsString(selectUser(), "_id"));

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		try {
			String where = "_id = " + _id;

			ContentValues initialValues = new ContentValues();
			initialValues.put("model", model);
			initialValues.put("imei", imei);
			initialValues.put("imsi", imsi);
			initialValues.put("current_location", current_location);
			initialValues.put("msp", msp);
			initialValues.put("msp_country", msp_country);

			// Returns the rows changed. 0 means no device row has the user's _id, or the update
			// threw and was caught.
			result = mDb.update("device", initialValues, where, null);

		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return result;

	}
	
	// 디바이스 정보 업데이트
	public int updateDeviceInfo(String model, String imei, String imsi, String current_location) {
		// Same lookup as in updateDeviceInfoSimChange: the user's _id selects the device row, and
		// a bad _id throws to the caller. msp and msp_country are not touched by this update.
		int _id = Integer.parseInt(FormatUtil.getJsString(selectUser(), "_id"));
		int result = 0;

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		try {
			String where = "_id = " + _id;

			ContentValues initialValues = new ContentValues();
			initialValues.put("model", model);
			initialValues.put("imei", imei);
			initialValues.put("imsi", imsi);
			initialValues.put("current_location", current_location);

			result = mDb.update("device", initialValues, where, null);

		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return result;
	}
	
	// 디바이스 현재지 업데이트
	public int updateDeviceLocation(String msp_location) {
		// The _id lookup runs outside the try, like the other device updates, so it can throw to
		// the caller.
		int _id = Integer.parseInt(FormatUtil.getJsString(selectUser(), "_id"));
		int result = 0;

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		try {
			String where = "_id = " + _id;

			ContentValues initialValues = new ContentValues();
			// The argument is written to msp_country. current_location keeps its previous value.
			initialValues.put("msp_country", msp_location);

			result = mDb.update("device", initialValues, where, null);

		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return result;
	}
	
	// 디바이스 조회
	public JSONObject selectDevice() {

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		JSONObject obj = new JSONObject();

		try {
			String[] returnField = { "_id", "model", "imei", "imsi", "msp", "msp_country", "current_location" };
			obj = getJsonObject(mDb.query("device", returnField, null, null, null, null, null));
		} catch (Exception e) {
			e.printStackTrace();
			obj = new JSONObject();
		}

		finally {
			mDb.close();
			mDbHelper.close();
		}
		return obj;
	}
	/* 정보 끝 */

	/* SMS 시작 */
	// SMS 입력
	public long insertSms(String number, String name, String contents, String status, String countrycode) {

		mDbHelper = new DatabaseHelper(mCtx);
		// No date is written here. The column default fills it with SQLite's local time,
		// datetime('now','localtime').
		mDb = mDbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		try {
			initialValues.put("number", number);
			initialValues.put("name", name);
			initialValues.put("contents", contents);
			initialValues.put("status", status);
			initialValues.put("countrycode", countrycode);
			// Returning inside the try still runs finally, so the handles are closed before the
			// new id reaches the caller. Any exception falls through to -1, the same value insert
			// returns on failure.
			return mDb.insert("sms_tbl", null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			mDb.close();
			mDbHelper.close();
		}

		return -1;
	}

	// 번호별 최신 SMS 조회
	public JSONArray selectSms() {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		JSONArray arr = new JSONArray();
		try {
			String[] returnField = { "id", "number", "date", "name", "contents", "status", "countrycode" };
			// Builds "select id,number,max(date) date, name, contents, status, countrycode from
			// sms_tbl group by number order by date desc". With a single max() aggregate, SQLite
			// takes the bare columns from the row holding the maximum, so each number's newest
			// message supplies id, name and contents.
			String sql = "select id,number,max(date) " + returnField[2] + ", " + "name" + ", " + returnField[4] + ", "
					+ returnField[5] + ", " + returnField[6]
					+ " from sms_tbl group by number order by " + returnField[2] + " desc;";
			arr = getJsonArray(mDb.rawQuery(sql, null));
		} catch (Exception e) {
			e.printStackTrace();
			arr = new JSONArray();
		}
		finally {
			mDb.close();
			mDbHelper.close();
		}
		return arr;
	}
	
	/* SMS 전체 조회 */
	public JSONArray selectSmsAll() {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		JSONArray arr = new JSONArray();
		try {
			String[] returnField = {  "id", "number", "date", "name", "contents", "status", "countrycode" };
			// Returns every message with no ORDER BY, so the order is whatever SQLite yields.
			String sql = "select " + returnField[0] +","+ returnField[1] +","+ returnField[2] +","+ returnField[3] +","+ returnField[4] +","+ returnField[5]+","+ returnField[6]+" " + "from sms_tbl;";
			arr = getJsonArray(mDb.rawQuery(sql, null));
		} catch (Exception e) {
			e.printStackTrace();
			arr = new JSONArray();
		}
		finally {
			mDb.close();
			mDbHelper.close();
		}
		return arr;
	}

	// 특정 번호의 SMS 모두 가져오기(상세메시지)
	public JSONArray selectSmsWhereNo(String sno) {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		JSONArray arr = new JSONArray();

		try {
			String[] returnField = { "id", "number", "date", "name", "contents", "status" };
			// The number is bound as a parameter and matched exactly. Messages come back oldest
			// first, which suits a conversation view.
			String sql = "select " + returnField[0] + ", " + returnField[1] + ", " + returnField[2] + ", "
					+ returnField[3] + ", " + returnField[4] + ", " + returnField[5] + " from sms_tbl where "
					+ returnField[1] + " = ? order by " + returnField[2] + " asc;";
			arr = getJsonArray(mDb.rawQuery(sql, new String[] { sno }));
		} catch (Exception e) {
			e.printStackTrace();
			arr = new JSONArray();
		}
		finally {
			mDb.close();
			mDbHelper.close();
		}
		return arr;
	}
	/* SMS 끝*/
	
	
	/* 사용자 정보 시작 */
	
	// 정보 입력
	public long createUser(String name, String phone, String mail, String position, String pin, long langage, String recall, String agentCode, String rNumber, String uBalance, String rateDBVer) {

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		long resurt = 0;

		try {

			ContentValues initialValues = new ContentValues();
			initialValues.put("name", name);
			initialValues.put("phone", phone);
			initialValues.put("mail", mail);
			initialValues.put("position", position);
			initialValues.put("pin", pin);
			// langage is stored as an integer. Every other field is stored as text.
			initialValues.put("langage", langage);
			initialValues.put("recall", recall);
			initialValues.put("agentcode", agentCode);
			initialValues.put("rNumber", rNumber);
			initialValues.put("uBalance", uBalance);
			initialValues.put("rateDBVer", rateDBVer);
			
			// Returns the new _id. Each call adds a row, and the lookups through selectUser then
			// take values from the last row the cursor returns.
			resurt = mDb.insert("user", null, initialValues);

		} catch (Exception e) {
			resurt = 0;
			e.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return resurt;
	}

	// 사용자 정보 조회
	public JSONObject selectUser() {

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		JSONObject obj = new JSONObject();

		try {
			String[] returnField = { "_id", "name", "phone", "mail", "position", "pin", "langage", "recall", "agentcode", "rNumber", "uBalance", "rateDBVer" };
			// getJsonObject merges rows. For example, with two user rows with _id 1 and 2 the
			// result holds "_id":"2", and every update that looks up _id through this method then
			// targets row 2.
			obj = getJsonObject(mDb.query("user", returnField, null, null, null, null, null));
		} catch (Exception e) {
			e.printStackTrace();
			obj = new JSONObject();
		}

		finally {
			mDb.close();
			mDbHelper.close();
		}
		return obj;
	}
	
	// 사용자 언어 설정 값 업데이트
	public int updateUserLanguage(long langage) {

		// -1000 separates a failure from a valid result of 0 rows updated.
		int result = -1000;
		// Parsed before the try, so a non-integer _id throws to the caller. In that case mDb and
		// mDbHelper still hold the previous call's closed handles, and the null checks below are
		// not reached.
		int _id = Integer.parseInt(FormatUtil.getJsString(selectUser(), "_id"));

		try {
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();

			String where = "_id = " + _id;

			ContentValues initialValues = new ContentValues();
			// The cast keeps only the low 32 bits of the long, which is enough for the small
			// language codes stored here.
			initialValues.put("langage", (int)langage);

			result = mDb.update("user", initialValues, where, null);

		} catch (Exception e) {
			result = -1000;
			e.printStackTrace();
		} finally {
			if (mDb != null)
				mDb.close();

			if (mDbHelper != null)
				mDbHelper.close();
		}

		return result;
	}
	
	// 사용자 로컬번호 설정 값 업데이트
	public int updateUserPhoneNumber(String agentCode) {

		int result = 0;
		// A non-integer _id throws from here to the caller before any handle is opened.
		int _id = Integer.parseInt(FormatUtil.getJsString(selectUser(), "_id"));

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		try {
			String where = "_id = " + _id;

			ContentValues initialValues = new ContentValues();
			// The argument is stored in the phone column of the user row.
			initialValues.put("phone", agentCode);

			result = mDb.update("user", initialValues, where, null);

		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return result;
	}
	
	// 사용자 pin 설정 값 업데이트
		public int updateUserPin(String pinNum) {

			int result = 0;
			// The _id lookup runs outside the try, so a parse failure reaches the caller.
			int _id = Integer.parseInt(FormatUtil.getJsString(selectUser(), "_id"));

			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();

			try {
				String where = "_id = " + _id;

				ContentValues initialValues = new ContentValues();
				initialValues.put("pin", pinNum);

				result = mDb.update("user", initialValues, where, null);

			} catch (Exception e) {
				result = 0;
				e.printStackTrace();
			} finally {
				mDb.close();
				mDbHelper.close();
			}

			return result;
		}

	// 사용자 Rate DB버전 설정 값 업데이트
	public int updateUserRateDB(String szDBVer) {

		int result = 0;
		int _id = Integer.parseInt(FormatUtil.getJsString(selectUser(), "_id"));

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		try {
			String where = "_id = " + _id;

			ContentValues initialValues = new ContentValues();
			initialValues.put("rateDBVer", szDBVer);
			
			result = mDb.update("user", initialValues, where, null);
			
			// Runs after the update whether or not a row matched, so the shared version string
			// changes even when 0 rows were written. If the update throws, this line is skipped
			// and the shared value keeps its old value.
			CommonConstant.MY_RATE_DB_VERSION = szDBVer;
			
		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return result;
	}

	// 사용자 에이전트 코드 설정 값 업데이트
	public int updateUserAgentCode(String agentCode) {

		int result = 0;
		// The _id lookup runs outside the try, so a parse failure reaches the caller.
		int _id = Integer.parseInt(FormatUtil.getJsString(selectUser(), "_id"));

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		try {
			String where = "_id = " + _id;

			ContentValues initialValues = new ContentValues();
			initialValues.put("agentcode", agentCode);

			result = mDb.update("user", initialValues, where, null);

		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return result;
	}
	
	// 사용자 수신번호 설정 값 업데이트
	public int updateUserReceiveNo(String rNumber) {

		int result = 0;
		// The _id lookup runs outside the try, so a parse failure reaches the caller.
		int _id = Integer.parseInt(FormatUtil.getJsString(selectUser(), "_id"));

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		try {
			String where = "_id = " + _id;

			ContentValues initialValues = new ContentValues();
			initialValues.put("rNumber", rNumber);

			result = mDb.update("user", initialValues, where, null);

		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return result;
	}
	
	// 사용자 정보가 있을경우
	public boolean isUser() {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getReadableDatabase();

		Cursor c = null;
		int count = 0;
		try {
			String[] returnField = { "_id" };
			c = mDb.query("user", returnField, null, null, null, null, null);

			// Counts rows without reading them. Any failure leaves count at 0, so isUser reports
			// false.
			count = c.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
			mDb.close();
			mDbHelper.close();
		}

		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
	/* 사용자 정보 끝 */
	

	/* 국가 DB 시작 */
	// 국가 정보 입력
	public long insertCountry(String alpha2_code, String name_kr, String name_us, String name_cn, String num, String timezone,
			String gubun_mobile, String type_1, String gubun_line, String type_2, String viewset,
			String Rate_land, String Rate_mobile, String Rate_wifi_land, String Rate_wifi_mobile,String Rate_sms,
			String Rate_free_land,String Rate_free_mobile,String Rate_callback_land,String Rate_callback_mobile,
			String use_callback,String use_voice,String default_mode) {

		// Writes to countrylist in the rate database. Opening it writable lets LocalDatabaseHelper
		// run onCreate or onUpgrade, and those build only LocalCode2, so countrylist has to exist
		// in the file already.
		mLocalHelper = new LocalDatabaseHelper(mCtx);
		mLocalDb = mLocalHelper.getWritableDatabase();
		long resurt = 0;

		try {
			ContentValues initialValues = new ContentValues();
			// Parameter names differ from the column names: alpha2_code goes to
			// country_alpha2_code, num to NUMBER, and so on.
			initialValues.put("country_alpha2_code", alpha2_code);
			initialValues.put("country_name_kr", name_kr);
			initialValues.put("country_name_us", name_us);
			initialValues.put("country_name_cn", name_cn);
			initialValues.put("NUMBER", num); 
			initialValues.put("timezone", timezone);
			initialValues.put("gubun_mobile", gubun_mobile);
			initialValues.put("type_1", type_1);
			initialValues.put("gubun_line", gubun_line);
			initialValues.put("type_2", type_2);
			
			initialValues.put("viewset", viewset);
			initialValues.put("Rate_land", Rate_land);
			initialValues.put("Rate_mobile", Rate_mobile);
			initialValues.put("Rate_wifi_land", Rate_wifi_land);
			initialValues.put("Rate_wifi_mobile", Rate_wifi_mobile);
			initialValues.put("Rate_sms", Rate_sms);
			initialValues.put("Rate_free_land", Rate_free_land);
			initialValues.put("Rate_free_mobile", Rate_free_mobile);
			initialValues.put("Rate_callback_land", Rate_callback_land);
			initialValues.put("Rate_callback_mobile", Rate_callback_mobile);
			initialValues.put("use_callback", use_callback);
			initialValues.put("use_voice", use_voice);
			initialValues.put("default_mode", default_mode);

			// Returns the new row id, -1 if SQLite rejects the row, or 0 if an exception is thrown
			// first.
			resurt = mLocalDb.insert("countrylist", null, initialValues);

		} catch (Exception e) {
			resurt = 0;
			e.printStackTrace();
		}
		finally {
			mLocalDb.close();
			mLocalHelper.close();
		}

		return resurt;
	}

	public long updateCountry(long id, String gubun_mobile) {
		mLocalHelper = new LocalDatabaseHelper(mCtx);
		// The rate-database handle is stored in mDb rather than mLocalDb, so it is closed through
		// mDb below.
		mDb = mLocalHelper.getWritableDatabase();
		long result = 0;

		try {

			ContentValues initialValues = new ContentValues();

			initialValues.put("gubun_mobile", gubun_mobile);
			// Both columns receive the same value.
			initialValues.put("gubun_line", gubun_mobile);

			// Returns the number of rows changed, or 0 if the update throws.
			result = mDb.update("countrylist", initialValues, "_id = " + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.close();
			mLocalHelper.close();
		}

		return result;
	}

	public JSONArray getCountryListAllFirst(String countryName) {
		if(isEmptyCountry()) {
			Hashtable<String, String> params = new Hashtable<>();
			params.put("countryCode", CommonConstant.MY_COUNTRY_CODE);
		}

		mLocalHelper = new LocalDatabaseHelper(mCtx);
		mLocalDb = mLocalHelper.getReadableDatabase();

		JSONArray arr = new JSONArray();
		try {

			String orderBy = "";
			String[] selectionArgs = null;

			// Starting with " 1=1 " lets every branch append "AND ..." without checking whether it
			// is the first condition.
			String subQuery = " 1=1 ";
			if(countryName == null || "".equals(countryName)){
				// CURRENT_LOCATION selects the service country and sort column. Any value other
				// than "kr" or "cn" uses 'us'. A null location throws inside the try and gives an
				// empty array.
				if(CommonConstant.CURRENT_LOCATION.equals("kr")){
					subQuery += "AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'kr'";
					orderBy = "viewset ASC ,seq ASC, country_name_kr ASC ";
					// Besides choosing the query, each branch sets the shared exchange rate and
					// currency suffix, so fetching this list changes those values for the rest of
					// the app.
					CommonConstant.MY_EXCHARGE_RATE = 175f;
					CommonConstant.MY_CURRENCY = " Won";
				}
				else if(CommonConstant.CURRENT_LOCATION.equals("cn")){
					subQuery += "AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'cn'";
					orderBy = "viewset ASC ,seq ASC, country_name_us ASC ";
					CommonConstant.MY_EXCHARGE_RATE = 1f;
					CommonConstant.MY_CURRENCY = " RMB";
				}else{
					subQuery = subQuery + "AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'us'" ;
					orderBy = "viewset ASC ,seq ASC, country_name_us ASC ";
					CommonConstant.MY_EXCHARGE_RATE = 16f;
					CommonConstant.MY_CURRENCY = " cent";
				}
					
			}else{
				// The name is wrapped in % on both sides, so it matches anywhere in the name. A %
				// or _ typed by the user also acts as a wildcard.
				selectionArgs = new String[] { "%" + countryName + "%" };
				
				if(CommonConstant.CURRENT_LOCATION.equals("kr")){
					// For example, with location "kr" and name "ab", the where clause is " 1=1 AND
					// COUNTRY_NAME_KR LIKE ?  AND (VIEWSET = 'T' or VIEWSET = 'o') AND
					// SERVICE_COUNTRY = 'kr'" with the argument "%ab%". Results are sorted by seq,
					// then Korean name.
					subQuery += "AND COUNTRY_NAME_KR LIKE ? " + " AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'kr'" ;
					orderBy = "seq ASC, country_name_kr ASC ";
					CommonConstant.MY_EXCHARGE_RATE = 175f;
					CommonConstant.MY_CURRENCY = " Won";
				}
				else if(CommonConstant.CURRENT_LOCATION.equals("cn")){
					subQuery += "AND COUNTRY_NAME_US LIKE ? " + " AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'cn'" ;
					orderBy = "seq ASC, country_name_us ASC ";
					CommonConstant.MY_EXCHARGE_RATE = 1f;
					CommonConstant.MY_CURRENCY = " RMB";
				}
				else{
					subQuery += "AND COUNTRY_NAME_US LIKE ? " + " AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'us'" ;
					orderBy = "seq ASC, country_name_us ASC ";
					CommonConstant.MY_EXCHARGE_RATE = 16f;
					CommonConstant.MY_CURRENCY = " cent";
				}
			}

			String[] returnField = { 	"country_alpha2_code", "country_name_kr", "country_name_us", "country_name_cn", "NUMBER",
					"timezone", "gubun_mobile", "type_1", "gubun_line", "type_2",
					"viewset", "Rate_land", "Rate_mobile", "Rate_wifi_land", "Rate_wifi_mobile",
					"Rate_sms", "Rate_free_mobile","Rate_free_land", "Rate_callback_mobile",
					"Rate_callback_land", "use_callback", "use_voice",	"default_mode", "seq" };

			// SQLite column names are case-insensitive, so VIEWSET and COUNTRY_NAME_KR in the
			// filter match the lowercase names requested here. getJsonArray keys each value by its
			// column name.
			arr = getJsonArray(mLocalDb.query("countrylist", returnField, subQuery, selectionArgs, null, null, orderBy));
		} catch (Exception e) {
			e.printStackTrace();
			arr = new JSONArray();
		}
		finally {
			mLocalDb.close();
			mLocalHelper.close();
		}
		return arr;
	}	
	
	// 서비스 국가 목록 조회
	public JSONArray getCountryListAll(String countryName) {
		// Builds the same query with the same shared rate and currency side effects as
		// getCountryListAllFirst.
		if(isEmptyCountry()) {
			Hashtable<String, String> params = new Hashtable<>();
			params.put("countryCode", CommonConstant.MY_COUNTRY_CODE);
		}

		mLocalHelper = new LocalDatabaseHelper(mCtx);
		mLocalDb = mLocalHelper.getReadableDatabase();
		JSONArray arr = new JSONArray();
		try {

			String orderBy = "";
			String[] selectionArgs = null;

			String subQuery = " 1=1 ";
			
			if(countryName == null || "".equals(countryName)){
				// When no name is given, viewset sorts first, so all 'T' rows come before all 'o'
				// rows under SQLite's binary text order.
				if(CommonConstant.CURRENT_LOCATION.equals("kr")){
					subQuery += "AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'kr'";
					orderBy = "viewset ASC ,seq ASC, country_name_kr ASC ";
					CommonConstant.MY_EXCHARGE_RATE = 175f;
					CommonConstant.MY_CURRENCY = " Won";
				}
				else if(CommonConstant.CURRENT_LOCATION.equals("cn")){
					subQuery += "AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'cn'";
					orderBy = "viewset ASC ,seq ASC, country_name_us ASC ";
					CommonConstant.MY_EXCHARGE_RATE = 1f;
					CommonConstant.MY_CURRENCY = " RMB";
				}else{
					subQuery = subQuery + "AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'us'" ;
					orderBy = "viewset ASC ,seq ASC, country_name_us ASC ";
					CommonConstant.MY_EXCHARGE_RATE = 16f;
					CommonConstant.MY_CURRENCY = " cent";
				}
			} else{
				selectionArgs = new String[] { "%" + countryName + "%" };

				if(CommonConstant.CURRENT_LOCATION.equals("kr")){
					subQuery += "AND COUNTRY_NAME_KR LIKE ? " + " AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'kr'" ;
					orderBy = "seq ASC, country_name_kr ASC ";
					CommonConstant.MY_EXCHARGE_RATE = 175f;
					CommonConstant.MY_CURRENCY = " Won";
				}
				else if(CommonConstant.CURRENT_LOCATION.equals("cn")){
					subQuery += "AND COUNTRY_NAME_US LIKE ? " + " AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'cn'" ;
					orderBy = "seq ASC, country_name_us ASC ";
					CommonConstant.MY_EXCHARGE_RATE = 1f;
					CommonConstant.MY_CURRENCY = " RMB";
				}
				else{
					subQuery += "AND COUNTRY_NAME_US LIKE ? " + " AND (VIEWSET = 'T' or VIEWSET = 'o') AND SERVICE_COUNTRY = 'us'" ;
					orderBy = "seq ASC, country_name_us ASC ";
					CommonConstant.MY_EXCHARGE_RATE = 16f;
					CommonConstant.MY_CURRENCY = " cent";
				}
			}

			String[] returnField = { 	"country_alpha2_code", "country_name_kr", "country_name_us", "country_name_cn", "NUMBER",
					"timezone", "gubun_mobile", "type_1", "gubun_line", "type_2",
					"viewset", "Rate_land", "Rate_mobile", "Rate_wifi_land", "Rate_wifi_mobile",
					"Rate_sms", "Rate_free_mobile","Rate_free_land", "Rate_callback_mobile",
					"Rate_callback_land", "use_callback", "use_voice",	"default_mode", "seq" };
			// Any query failure, including a missing countrylist table, yields an empty array.
			arr = getJsonArray(mLocalDb.query("countrylist", returnField, subQuery, selectionArgs, null, null, orderBy));
		} catch (Exception e) {
			e.printStackTrace();
			arr = new JSONArray();
		}

		finally {
			mLocalDb.close();
			mLocalHelper.close();
		}
		return arr;
	}

	// 서비스 국가 목록 조회(언어별 정렬)
	public JSONArray getCountryListBy(String countryName) {
		if(isEmptyCountry()) {
			Hashtable<String, String> params = new Hashtable<>();
			params.put("countryCode", CommonConstant.MY_COUNTRY_CODE);
		}

		mLocalHelper = new LocalDatabaseHelper(mCtx);
		mLocalDb = mLocalHelper.getReadableDatabase();
		JSONArray arr = new JSONArray();

		try {
			String orderBy = "";
			// Replaced in the else branch when the name is missing or blank, so a null name never
			// reaches the query as the text "%null%".
			String[] selectionArgs = new String[] { "%" + countryName + "%" };

			String subQuery = " 1=1 ";
			// A name of only spaces counts as empty because of trim. A non-blank name is used
			// untrimmed inside the pattern.
			if(countryName != null && !"".equals(countryName.trim())) {
				
				String TmpQuery = "";
				
				// This method picks the service country from MY_COUNTRY_CODE instead of
				// CURRENT_LOCATION, and it does not change the shared currency values.
				if ( CommonConstant.MY_COUNTRY_CODE.equals("cn") ) {
					TmpQuery = "SERVICE_COUNTRY = 'cn'";
				} else if (CommonConstant.MY_COUNTRY_CODE.equals("kr") ){
					TmpQuery = "SERVICE_COUNTRY = 'kr'";
				} else {
					TmpQuery = "SERVICE_COUNTRY = 'us'";
				}
				
				// LANGUAGE_TYPE_ID 0 searches and sorts by the Korean name. 1 searches the Korean
				// name but sorts by the Chinese one. Any other value uses the US name for both.
				if(CommonConstant.LANGUAGE_TYPE_ID == 0){
					subQuery += "AND COUNTRY_NAME_KR LIKE ? " + " AND (VIEWSET = 'o' OR VIEWSET = 'T') AND " + TmpQuery ;
					orderBy = "country_name_kr ASC ";
				} else if(CommonConstant.LANGUAGE_TYPE_ID == 1){
					subQuery += "AND COUNTRY_NAME_KR LIKE ? " + " AND (VIEWSET = 'o' OR VIEWSET = 'T') AND " + TmpQuery ;
					orderBy = "country_name_cn ASC ";
				} else{
					subQuery += "AND COUNTRY_NAME_US LIKE ? " + " AND (VIEWSET = 'o' OR VIEWSET = 'T') AND " + TmpQuery ;
					orderBy = "country_name_us ASC ";
				}
			}else{
				
				String TmpQuery = "";
				// No name given: the pattern matches every name, so the whole list comes back.
				selectionArgs = new String[] { "%" };
				
				if (CommonConstant.MY_COUNTRY_CODE.equals("cn") ) {
					TmpQuery = "SERVICE_COUNTRY = 'cn'";
				} else if (CommonConstant.MY_COUNTRY_CODE.equals("kr") ){
					TmpQuery = "SERVICE_COUNTRY = 'kr'";
				} else {
					TmpQuery = "SERVICE_COUNTRY = 'us'";
				}
				
				if(CommonConstant.LANGUAGE_TYPE_ID == 0){
					subQuery += "AND COUNTRY_NAME_KR LIKE ? " + " AND (VIEWSET = 'o' OR VIEWSET = 'T') AND " + TmpQuery ;
					orderBy = "country_name_kr ASC ";
				} else if(CommonConstant.LANGUAGE_TYPE_ID == 1){
					subQuery += "AND COUNTRY_NAME_KR LIKE ? " + " AND (VIEWSET = 'o' OR VIEWSET = 'T') AND " + TmpQuery ;
					orderBy = "country_name_cn ASC ";
				} else{
					subQuery += "AND COUNTRY_NAME_US LIKE ? " + " AND (VIEWSET = 'o' OR VIEWSET = 'T') AND " + TmpQuery ;
					orderBy = "country_name_us ASC ";
				}

			}
			

			String[] returnField = { 	  "country_alpha2_code",   "country_name_kr",  "country_name_us",   "country_name_cn",   "NUMBER",   "timezone",    
					                      "gubun_mobile", 	       "type_1", 	       "gubun_line", 	    "type_2", 	        
					                      "viewset",               "Rate_land",        "Rate_mobile",	    "Rate_wifi_land",    "Rate_wifi_mobile",
					                      "Rate_sms",        	   "Rate_free_mobile", "Rate_free_land",    "Rate_callback_mobile",
					                      "Rate_callback_land",    "use_callback",     "use_voice",         "default_mode",      "seq"};                      
			// For example, with MY_COUNTRY_CODE "kr", LANGUAGE_TYPE_ID 2 and name "ch", this
			// returns visible 'kr' rows whose US name contains "ch", sorted by US name.
			arr = getJsonArray(mLocalDb.query("countrylist", returnField, subQuery, selectionArgs, null, null, orderBy));
		} catch (Exception e) {
			e.printStackTrace();
			arr = new JSONArray();
		}

		finally {
			mLocalDb.close();
			mLocalHelper.close();
		}
		return arr;
	}
	
	/* country 존재 여부 체크 */
	public boolean isEmptyCountry() {
		mLocalHelper = new LocalDatabaseHelper(mCtx);
		mLocalDb = mLocalHelper.getReadableDatabase();

		Cursor c = null;
		int count = 0;
		boolean result = false;
		try {
			String[] returnField = { "_id" };
			c = mLocalDb.query("countrylist", returnField, null, null, null, null, null);

			count = c.getCount();
			// True only when the query succeeds and finds no rows.
			if(count <= 0) result = true;

		} catch (Exception e) {
			// A failed query, such as on the empty in-memory database that getReadableDatabase can
			// return, reports false. finally still closes the cursor and handles.
			return result;
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
			mLocalDb.close();
			mLocalHelper.close();
		}

		return result;
	}

	// 특정 국가를 찾는다(국가코드)
	public JSONObject getCountry(String countryCode) {
		mLocalHelper = new LocalDatabaseHelper(mCtx);
		mLocalDb = mLocalHelper.getReadableDatabase();
		JSONObject obj = new JSONObject();

		try {
			if(countryCode == null || "".equals(countryCode) ) {
				// The default is uppercased here and then lowercased again below, so the
				// comparison always uses lowercase. Stored codes must be lowercase to match.
				countryCode = CommonConstant.MY_COUNTRY_CODE.toUpperCase();
			}
			String[] returnField = { "country_alpha2_code", "country_name_kr", "country_name_us", "country_name_cn", "NUMBER",
					"timezone", "gubun_mobile", "type_1", "gubun_line", "type_2",
					"viewset", "Rate_land", "Rate_mobile", "Rate_wifi_land", "Rate_wifi_mobile",
					"Rate_sms", "Rate_free_mobile","Rate_free_land", "Rate_callback_mobile",
					"Rate_callback_land", "use_callback", "use_voice",	"default_mode", "seq" };

			String orderBy = "country_alpha2_code DESC ";
			countryCode = countryCode.toLowerCase();
			
			try {
				// A pause of 10 ms before the lookup. An interrupt lands in the inner catch and
				// skips the query, which leaves the empty object.
				Thread.sleep(10);
				
				String TmpQuery = "";
				// The service country follows CURRENT_LOCATION, while the default code above
				// follows MY_COUNTRY_CODE.
				if ( CommonConstant.CURRENT_LOCATION.equals("kr") ) {
					TmpQuery = "SERVICE_COUNTRY = 'kr'";
				} else if(CommonConstant.CURRENT_LOCATION.equals("cn") ){
					TmpQuery =  "SERVICE_COUNTRY = 'cn'";
				} else {
					TmpQuery =  "SERVICE_COUNTRY = 'us'";
				}
				
				// Only visible rows ('o' or 'T') for this service country can match. If several
				// rows match, getJsonObject keeps the values of the last row.
				obj = getJsonObject(mLocalDb.query("countrylist", returnField,"country_alpha2_code = ? AND (VIEWSET = 'o' OR VIEWSET = 'T') AND " + TmpQuery,
						new String[] { countryCode.toLowerCase() }, null, null, orderBy));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			obj = new JSONObject();
		} finally {
			mLocalDb.close();
			mLocalHelper.close();
		}

		return obj;
	}

	public JSONObject getCountry2(String countryCode) {
		mLocalHelper = new LocalDatabaseHelper(mCtx);
		mLocalDb = mLocalHelper.getReadableDatabase();
		JSONObject obj = new JSONObject();

		try {

			if(countryCode == null || "".equals(countryCode) ) {
				countryCode = CommonConstant.MY_COUNTRY_CODE.toUpperCase();
			}
			String[] returnField = { "country_alpha2_code", "country_name_kr", "country_name_us", "country_name_cn", "NUMBER",
					"timezone", "gubun_mobile", "type_1", "gubun_line", "type_2",
					"viewset", "Rate_land", "Rate_mobile", "Rate_wifi_land", "Rate_wifi_mobile",
					"Rate_sms", "Rate_free_mobile","Rate_free_land", "Rate_callback_mobile",
					"Rate_callback_land", "use_callback", "use_voice",	"default_mode", "seq" };

			String orderBy = "country_alpha2_code DESC ";
			countryCode = countryCode.toLowerCase();
			try {
				Thread.sleep(10);

				String TmpQuery = "";
				if ( CommonConstant.CURRENT_LOCATION.equals("kr") ) {
					TmpQuery = "SERVICE_COUNTRY = 'kr'";
				} else if(CommonConstant.CURRENT_LOCATION.equals("cn") ){
					TmpQuery =  "SERVICE_COUNTRY = 'cn'";
				} else {
					TmpQuery =  "SERVICE_COUNTRY = 'us'";
				}
				// Unlike getCountry, there is no VIEWSET filter, so rows hidden from the lists are
				// still found by their code.
				obj = getJsonObject(mLocalDb.query("countrylist", returnField,
						"country_alpha2_code = ? and " + TmpQuery, new String[] { countryCode.toLowerCase() }, null, null, orderBy));

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			obj = new JSONObject();
		} finally {
			mLocalDb.close();
			mLocalHelper.close();
		}

		return obj;
	}
	
	// 국가 정보 모두 지우기
	public void deleteCountry() {
		mLocalHelper = new LocalDatabaseHelper(mCtx);
		mLocalDb = mLocalHelper.getWritableDatabase();
		long deleted = 0;

		try {
			// Removes every countrylist row. The count is not returned to the caller.
			deleted = mLocalDb.delete("countrylist", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLocalDb.close();
			mLocalHelper.close();
		}
	}

	// 국가번호로 국가 목록 가져오기
	public JSONArray getCountryNumberArray(String countryNumber) {
		if(isEmptyCountry()) {
			Hashtable<String, String> params = new Hashtable<>();
			params.put("countryCode", CommonConstant.MY_COUNTRY_CODE);
		}

		mLocalHelper = new LocalDatabaseHelper(mCtx);
		// Opening writable lets LocalDatabaseHelper run onCreate or onUpgrade for LocalCode2
		// before the countrylist query runs.
		mLocalDb = mLocalHelper.getWritableDatabase();
		JSONArray arr = new JSONArray();

		try {
			//Contact 번호 검색
			String[] returnField = { "country_alpha2_code", "country_name_kr", "country_name_us", "country_name_cn", "NUMBER",
					"timezone", "gubun_mobile", "type_1", "gubun_line", "type_2",
					"viewset", "Rate_land", "Rate_mobile", "Rate_wifi_land", "Rate_wifi_mobile",
					"Rate_sms", "Rate_free_mobile","Rate_free_land", "Rate_callback_mobile",
					"Rate_callback_land", "use_callback", "use_voice",	"default_mode", "seq" };
			
			String TmpQuery = "";
			// The service country comes from MY_COUNTRY_CODE, as in getCountryListBy.
			if ( CommonConstant.MY_COUNTRY_CODE.equals("cn") ) {
				TmpQuery = "SERVICE_COUNTRY = 'cn'";
			} else if ( CommonConstant.MY_COUNTRY_CODE.equals("kr") ) {
				TmpQuery = "SERVICE_COUNTRY = 'kr'";
			} else {
				TmpQuery = "SERVICE_COUNTRY = 'us'";
			}

			String countryNo = "NUMBER LIKE ?  AND (VIEWSET = 'o' OR VIEWSET = 'T') AND " + TmpQuery;

			// Prefix match on the dialing number. For example, "1" becomes "1%" and returns every
			// visible row whose NUMBER starts with 1, in no set order.
			arr = getJsonArray(mLocalDb.query("countrylist", returnField, countryNo, new String[] { countryNumber + "%" }, null, null, null));

		} catch (Exception e) {
			e.printStackTrace();
			arr = new JSONArray();
		}

		finally {
			mLocalDb.close();
			mLocalHelper.close();
		}
		return arr;
	}

	// local insert
	public long insertLocal(String alpha2_code, String name_kr, String name_us, String num) {

		mLocalHelper = new LocalDatabaseHelper(mCtx);
		mLocalDb = mLocalHelper.getWritableDatabase();
		long resurt = 0;

		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("code_us", alpha2_code);
			initialValues.put("name_kr", name_kr);
			initialValues.put("name_us", name_us);
			initialValues.put("code_num", num); 

			// Returns the new row id, -1 if SQLite rejects it, or 0 if an exception is thrown
			// before the insert.
			resurt = mLocalDb.insert("LocalCode2", null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLocalDb.close();
			mLocalHelper.close();
		}

		try {
			// Runs after the handles are closed and adds 20 ms to every insert. An interrupt is
			// only printed.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return resurt;
	}
	
	// local 찾기: 번호 앞부분을 줄여가며 일치하는 지역번호 검색
		public JSONObject getLocal(String local) {
			JSONObject obj = null;
			mLocalHelper = new LocalDatabaseHelper(mCtx);
			mLocalDb = mLocalHelper.getReadableDatabase();
			String code = local;
			try {

				String[] returnFields = { "code_us", "name_kr", "name_us", "code_num" };
				// Null or empty input, or a LocalCode2 that cannot be read, returns null rather than
				// an empty object. When no prefix matches, the result is the empty object from the
				// last lookup.
				if(code == null || code.length() == 0) return obj;
				
				String tmpNum = null;
				int i = 0;
				// Tries ever shorter prefixes of the input and stops at the first one found in
				// LocalCode2. For example, with "82212", the lookups are "82212", "8221" and
				// "822"; if "822" is stored, its row is returned after three queries. Otherwise
				// the search continues down to "8".
				while(i < local.length()) {
					
					tmpNum = local.substring(0, local.length() - i);

					boolean dbLock = true;
					
					// Repeats the same lookup while the database is locked. Each such failure is
					// printed and the query is retried at once; any other SQLiteException (no
					// LocalCode2 table, a closed handle) ends the search with the catch below.
					while(dbLock) {
						try {
							obj = getJsonObject(mLocalDb.query("LocalCode2", returnFields, "code_num = ?", new String[] { tmpNum }, null, null, null));
							dbLock = false;
						} catch (SQLiteDatabaseLockedException e2) {
							dbLock = true;
							e2.printStackTrace();
						}
					}
					
					// obj is never null here, because each pass only reaches this check after a
					// query has returned.
					if(obj.length() > 0) {
						
						break;
					}
					i++;
				}

			} catch (SQLiteException se ) {
	        	  Log.d( "DB" , "Exception"+ se.toString( ) );
	          } catch ( SQLException sle ){
	        	  Log.d ( "SQL" , "Exception"+ sle.toString( ) );
	          } finally {
	        	  mLocalDb.close();
	        	  mLocalHelper.close();
	          }
			return obj;
		}

	// 로컬 코드 정보 모두 지우기
	public void deleteLocal() {

		mLocalHelper = new LocalDatabaseHelper(mCtx);
		mLocalDb = mLocalHelper.getWritableDatabase();
		long deleted = 0;

		try {
			// Removes every LocalCode2 row, so getLocal finds nothing until insertLocal refills
			// the table.
			deleted = mLocalDb.delete("LocalCode2", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLocalDb.close();
			mLocalHelper.close();
		}
		return;
	}
	/* 국가 DB 끝*/


	/* 리스트 시작*/
	// 최신정보 모두 가져오기(최신)
	public JSONArray getRecentListAll() {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getReadableDatabase();
		JSONArray arr = new JSONArray();

		try {
			// time is stored as "yyyy.MM.dd HH:mm" text, which sorts the same way as the times it
			// represents. _id breaks ties between entries logged in the same minute, newest first.
			String orderBy = "time DESC ,_id DESC";

			String[] returnField = { "_id", "time", "number", "name", "cid","contact_id", "countrycode", "rc_type"};
			arr = getJsonArray(mDb.query("recentList", returnField, null, null, null, null, orderBy));
		} catch (Exception e) {
			e.printStackTrace();
			arr = new JSONArray();
		}
		finally {
			mDb.close();
			mDbHelper.close();
		}
		return arr;
	}
	
	//최근 사용자
		public JSONArray getRecentUseList() {
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getReadableDatabase();
			JSONArray arr = new JSONArray();

			try {
				String orderBy = "count DESC";

				// Counts entries per number and sorts the most frequent first. The alias makes
				// "count" the JSON key for the total.
				String[] returnField = { "number","count(*) as count"};
				String groupBy = "number";
				arr = getJsonArray(mDb.query("recentList", returnField, null, null, groupBy, null, orderBy));
			} catch (Exception e) {
				e.printStackTrace();
				arr = new JSONArray();
			}
			finally {
				mDb.close();
				mDbHelper.close();
			}
			return arr;
		}

		// 최신정보 모두 가져오기(최신- 발신타입만)
		public JSONArray getRecentListCallAll() {
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getReadableDatabase();
			JSONArray arr = new JSONArray();

			try {
				String orderBy = "time DESC ,_id DESC";

				String[] returnField = { "_id", "time", "number", "name", "cid","contact_id", "countrycode", "rc_type"};
				// Matches rc_type exactly, so only rows stored with the text 'call' are returned.
				String subQuery = "rc_type= 'call'";
				arr = getJsonArray(mDb.query("recentList", returnField, subQuery, null, null, null, orderBy));
			} catch (Exception e) {
				e.printStackTrace();
				arr = new JSONArray();
			}

			finally {
				mDb.close();
				mDbHelper.close();
			}
			return arr;
		}

	// 최신정보 삭제(최신-단일)
	public boolean deleteRecent(long rowId) {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		boolean result = false;

		try {
			// The row id is a long, so only a number reaches the where clause. Returns true when
			// at least one row was deleted.
			if (mDb.delete("recentList", "_id" + "=" + rowId, null) > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			mDb.close();
			mDbHelper.close();
		}

		return result;

	}

	// 최근 목록 입력
	public long insertRecent(String name, String countrycode, String cid, String contact_id, String number, String rc_type) {

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		long resurt = 0;

		try {
			// Minute resolution only. Entries in the same minute are told apart by _id in the list
			// queries.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");

			Date dates = new Date();

			ContentValues initialValues = new ContentValues();
			initialValues.put("time", formatter.format(dates));
			initialValues.put("number", number);
			initialValues.put("name", name);
			initialValues.put("cid", cid);
			initialValues.put("contact_id", contact_id);
			initialValues.put("countrycode", countrycode);
			initialValues.put("rc_type", rc_type);
			

			// Returns the new _id, -1 if SQLite rejects the row, or 0 if an exception is thrown
			// first.
			resurt = mDb.insert("recentList", null, initialValues);

		} catch (Exception e) {
			e.printStackTrace();
			resurt = 0;
		}
		finally {
			mDb.close();
			mDbHelper.close();
		}

		return resurt;
	}
	
	//major service overseas Contact
	public JSONArray getMajorContact() {

		mLocalHelper = new LocalDatabaseHelper(mCtx);
		mLocalDb = mLocalHelper.getReadableDatabase();
		JSONArray arr = new JSONArray();
		try {

			String[] returnField = { "seq", "phone_number", "kr_name", "en_name", "country_alpha2" };
			String orderBy = "seq ASC ";
			// majorContact is read from the rate database, which LocalDatabaseHelper does not
			// create. Without that table the query throws and an empty array is returned.
			arr = getJsonArray(mLocalDb.query("majorContact", returnField, null, null, null, null, orderBy));
		} catch (Exception e) {
			e.printStackTrace();
			arr = new JSONArray();
		}

		finally {
			mLocalDb.close();
			mLocalHelper.close();
		}
		return arr;
	}

	/* 리스트 끝*/
	
	
	// 커서를 배열로 저장
	private JSONArray getJsonArray(Cursor result) {
		JSONArray jsonArray = new JSONArray();
		// A null cursor gives an empty array. Every other cursor is closed in finally.
		if (result != null) {
			try {
				result.moveToFirst();
				while (!result.isAfterLast()) {
					JSONObject row = new JSONObject();
					for (int i = 0; i < result.getColumnCount(); i++) {
						// Every column is read as text with getString, so numbers arrive as
						// strings. A SQL NULL gives a null value, and JSONObject.put with null
						// removes the key, so that column is missing from the row.
						row.put(result.getColumnName(i), result.getString(i));
					}
					jsonArray.put(row);
					result.moveToNext();
				}
			} catch (JSONException je) {
			} catch (Exception e) {
			} finally {
				if (result != null) {
					result.close();
				}
			}
		}
		return jsonArray;
	}

	// 커서를 객체로 저장
	private JSONObject getJsonObject(Cursor result) {

		// Runs before the try, so the cursor must not be null. An empty cursor leaves isAfterLast
		// true, and the loop adds nothing.
		result.moveToFirst();

		JSONObject jsonObject = new JSONObject();
		try {
			// Each row's values overwrite the previous row's under the same column names. With
			// rows {_id:1} and {_id:2}, the result is {"_id":"2"}.
			while (!result.isAfterLast()) {
				for (int i = 0; i < result.getColumnCount(); i++) {
					try {
						// A NULL column removes its key, so a later row's NULL erases the value an
						// earlier row set.
						jsonObject.put(result.getColumnName(i),
								result.getString(i));
					} catch (JSONException je) {
					}
				}
				result.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (result != null) {
				result.close();
			}
		}

		return jsonObject;
	}
	
}

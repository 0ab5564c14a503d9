/*
 * Answers only five URI patterns of the contacts authority. Any other URI, and update or delete on
 * anything but raw_contacts or data, throws IllegalArgumentException, whereas the device's
 * contacts provider also serves URIs such as groups.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

/**
 * A stand-in for the device's contacts store (the provider behind ContactsContract, authority
 * com.android.contacts), which Robolectric does not have. It is the device's, not the app's: it
 * lives outside the app and is registered by the tests and the start command with
 * Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts").
 *
 * Backed by an in-memory SQLite database, it answers what the app asks of the store: raw contacts
 * (insert, update, delete), data rows (insert, update, delete, query with the contact's
 * display_name, contact_id and starred joined in), contacts (query), the phone lookup filter
 * (numbers compared loosely, as the device does) and the contact photo. Every raw contact is its
 * own contact (no aggregation), so contact_id equals the raw contact's _id. A postal row without
 * a formatted address (data1) gets one joined from its parts, as the device does.
 */
public class ContactsStubProvider extends ContentProvider {
	private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	private static final String POSTAL = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
	private static final String PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
	private static final int CONTACTS = 1, CONTACT_PHOTO = 2, RAW = 3, DATA = 4, LOOKUP = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
	}
	/** Columns the device's data view also has; they are always null here. */
	private static final String[] UNUSED = { "res_package", "is_read_only", "carrier_presence",
			"preferred_phone_account_component_name", "preferred_phone_account_id", "display_name_alt",
			"display_name_source", "phonetic_name", "phonetic_name_style", "sort_key", "sort_key_alt",
			"photo_id", "photo_file_id", "photo_uri", "photo_thumb_uri", "lookup", "custom_ringtone",
			"send_to_voicemail", "times_contacted", "last_time_contacted", "in_visible_group", "data_set" };
	private static final String FORMATTED = "trim(coalesce(data4||char(10),'')||coalesce(data7||char(10),'')"
			+ "||coalesce(data8||char(10),'')||coalesce(data9||char(10),'')||coalesce(data10,''),char(10))";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder data = new StringBuilder("create table data (_id integer primary key autoincrement,"
						+ " raw_contact_id integer not null, mimetype text not null, is_primary integer default 0,"
						+ " is_super_primary integer default 0, data_version integer default 0");
				StringBuilder unused = new StringBuilder();
				for (int i = 1; i <= 15; i++) {
					data.append(", data").append(i).append(i == 15 ? "" : " text");
				}
				for (int i = 1; i <= 4; i++) {
					data.append(", data_sync").append(i).append(" text");
				}
				for (String c : UNUSED) {
					unused.append(", null as ").append(c);
				}
				db.execSQL(data.append(")").toString());
				db.execSQL("create table raw_contacts (_id integer primary key autoincrement, contact_id integer,"
						+ " sourceid text, aggregation_mode integer default 0, starred integer default 0,"
						+ " deleted integer default 0, account_name text, account_type text)");
				db.execSQL("create view view_contacts as select r._id as _id, r._id as name_raw_contact_id, coalesce((select data1 from data"
						+ " where raw_contact_id = r._id and mimetype = '" + NAME + "' order by _id limit 1),"
						+ " (select data1 from data where raw_contact_id = r._id and mimetype = '" + PHONE
						+ "' order by _id limit 1)) as display_name, r.starred as starred, exists(select 1 from data"
						+ " where raw_contact_id = r._id and mimetype = '" + PHONE + "') as has_phone_number"
						+ " from raw_contacts r where r.deleted = 0");
				db.execSQL("create view view_data as select d.*, r.contact_id as contact_id, c.display_name as"
						+ " display_name, c.starred as starred, c.has_phone_number as has_phone_number, r.sourceid"
						+ " as sourceid, r.account_name as account_name, r.account_type as account_type" + unused
						+ " from data d join raw_contacts r on r._id = d.raw_contact_id join view_contacts c on"
						+ " c._id = r.contact_id");
				db.execSQL("create trigger postal_insert after insert on data when new.mimetype = '" + POSTAL
						+ "' and new.data1 is null begin update data set data1 = " + FORMATTED
						+ " where _id = new._id; end");
				db.execSQL("create trigger postal_update after update of data4, data7, data8, data9, data10 on data"
						+ " when new.mimetype = '" + POSTAL + "' and new.data1 is old.data1 begin update data set"
						+ " data1 = " + FORMATTED + " where _id = new._id; end");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return db.query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case DATA:
			return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT_PHOTO:
			return db.query("view_data", projection, "contact_id = ? AND mimetype = ?",
					new String[] { uri.getPathSegments().get(1), PHOTO }, null, null, null);
		case LOOKUP:
			String number = uri.getLastPathSegment();
			String[] columns = projection != null ? projection
					: new String[] { "_id", "display_name", "number", "starred", "has_phone_number" };
			MatrixCursor result = new MatrixCursor(columns);
			Cursor phones = db.query("view_data", new String[] { "contact_id", "data1" }, "mimetype = ?",
					new String[] { PHONE }, null, null, "contact_id");
			long last = -1;
			while (phones.moveToNext()) {
				if (phones.getLong(0) != last && PhoneNumberUtils.compare(phones.getString(1), number)) {
					last = phones.getLong(0);
					Cursor c = db.query("view_contacts", null, "_id = ?", new String[] { String.valueOf(last) },
							null, null, null);
					c.moveToFirst();
					Object[] row = new Object[columns.length];
					for (int i = 0; i < columns.length; i++) {
						row[i] = "number".equals(columns[i]) ? phones.getString(1)
								: c.getColumnIndex(columns[i]) < 0 ? null : c.getString(c.getColumnIndex(columns[i]));
					}
					c.close();
					result.addRow(row);
				}
			}
			phones.close();
			return result;
		default:
			throw new IllegalArgumentException("not answered by the contacts stand-in: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long id;
		switch (MATCHER.match(uri)) {
		case RAW:
			id = db.insertOrThrow("raw_contacts", "sourceid", values);
			ContentValues own = new ContentValues();
			own.put("contact_id", id);
			db.update("raw_contacts", own, "_id = " + id, null);
			break;
		case DATA:
			id = db.insertOrThrow("data", null, values);
			break;
		default:
			throw new IllegalArgumentException("not answered by the contacts stand-in: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** Deletes outright (as for a sync adapter, which is how the app deletes) with the rows' data. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The caller_is_syncadapter query parameter is never read, so every delete here removes
		// rows. Without that parameter, the device's provider would only set deleted to 1 on raw
		// contacts.
		int count = db.delete(table(uri), selection, selectionArgs);
		db.delete("data", "raw_contact_id not in (select _id from raw_contacts)", null);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case RAW:
			return "raw_contacts";
		case DATA:
			return "data";
		default:
			throw new IllegalArgumentException("not answered by the contacts stand-in: " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, whereas the device's provider returns a MIME type, such as
		// vnd.android.cursor.dir/contact for the contacts directory.
		return null;
	}
}

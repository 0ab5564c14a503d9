/*
 * Reads and writes the Android Contacts provider and turns contact rows into JSON objects with
 * keys such as "phone", "_id", "contact_id", "starred", "name" and "country_alpha2_code". The
 * query methods read Data or Contacts rows, clean numbers with FormatUtil.getNumberCut and work
 * out a country through CountryNumber, using either the stored country or the number's leading
 * digits. The write methods insert, update or delete name, phone, country and note data rows under
 * one raw contact id. A contact's country is stored in the COUNTRY column of a structured-postal
 * row. insertContect and deleteContect rebuild the shared CommonConstant.CONTACT_ARRAY by
 * re-running getJsContactList2 after they write.
 */
package kr.co.galrivan.android.toktokcall.common.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;
import kr.co.galrivan.android.toktokcall.constant.CountryNumber;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers only; every provider call goes through the ContentResolver of the Context passed
 * in.
 */
public class ContactUtil {
	/**
	 * Result holder for getJsContactListFromNumber; it is assigned a fresh array at the start of
	 * each call.
	 */
	private static JSONArray arrayTest;
	private static JSONObject objLocal;
	private static DBAdapter mLocalDb;
	/**
	 * Returns the contacts whose number matches, as objects holding "contact_id" and "name" built
	 * by getJsonArrayContact. A null or empty number, or any exception, falls back to
	 * FormatUtil.searchContactJsonArray.
	 */
	public static JSONArray getJsContactListFromNumber(Context context, String number)
	{
		try{
			arrayTest = new JSONArray();
			String[] projection = new String[] {
					ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup._ID};
			if (!FormatUtil.isNullorEmpty(number)){
				// If formatting yields null or empty, the lookup is skipped and the empty array
				// created above is returned.
				String formatted = PhoneNumberUtils.formatNumber(number);
				if (!FormatUtil.isNullorEmpty(formatted)){
					// Uri.encode keeps characters such as '+' or spaces from breaking the filter
					// path segment.
					Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(formatted));
					Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
					arrayTest = getJsonArrayContact(cursor);
				}
			}else{
				// The search result is added as a single element of the returned array, not merged
				// into it.
				arrayTest.put(FormatUtil.searchContactJsonArray(context, number));
				return arrayTest;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			// The fallback result is appended to whatever arrayTest holds when the exception
			// happened.
			arrayTest.put(FormatUtil.searchContactJsonArray(context, number));
		}
		return arrayTest;
	}
	
	/**
	 * Builds one object per phone data row, sorted by display name. A row is kept only when its
	 * cut number is non-empty and all digits. Every object gets a "country_alpha2_code", which is
	 * empty when no prefix matches.
	 */
	public static JSONArray getPhoneNumberAll(Context context) {
		JSONArray arr = new JSONArray();
		JSONObject jsDetail = new JSONObject();
		Cursor cursor = 
				context.getContentResolver().query( 
						Data.CONTENT_URI, 
						new String[]{ Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME, Phone.RAW_CONTACT_ID, Phone.CONTACT_ID, Phone.STARRED}, 
						Data.MIMETYPE + " = ?", 
						new String[]{ Phone.CONTENT_ITEM_TYPE }, 
						Phone.DISPLAY_NAME + " ASC"); 
		int arrIndex = 0;
		try {
			String phoneNumber = "";
			// On an empty cursor moveToFirst fails, and the first getString below throws; the
			// catch then returns the still-empty array.
			cursor.moveToFirst();
			int numberFidx = cursor.getColumnIndexOrThrow(Phone.NUMBER);
			int typeFidx = cursor.getColumnIndexOrThrow(Phone.TYPE);
			int nameFidx = cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME);

			int raw_contact_id_FidX = cursor.getColumnIndexOrThrow(Phone.RAW_CONTACT_ID);
			int contact_id_FidX = cursor.getColumnIndexOrThrow(Phone.CONTACT_ID);
			int starred_FidX = cursor.getColumnIndexOrThrow(Phone.STARRED);

			do { 
				String number = cursor.getString(numberFidx);
				if ( FormatUtil.isNullorEmpty(number)) {
					phoneNumber = "";
				}else{
					String name = cursor.getString(nameFidx);
					String stared = cursor.getString(starred_FidX);
					String raw_contact_id = cursor.getString(raw_contact_id_FidX);
					String contact_id = cursor.getString(contact_id_FidX);
					int type = cursor.getInt(typeFidx);
					// All four branches copy the number. Any other TYPE leaves phoneNumber at the
					// empty string it was reset to after the previous row, so that row is not
					// added.
					switch(type) { 
					case Phone.TYPE_HOME:
						if(number != null && number.length() > 0) { 
							phoneNumber=number; 
						} 
						break; 
					case Phone.TYPE_MOBILE: 
						if(number != null && number.length() > 0) { 
							phoneNumber=number; 
						} 
						break; 
					case Phone.TYPE_WORK: 
					case Phone.TYPE_FAX_WORK: 
					case Phone.TYPE_WORK_MOBILE: 
						if(number != null && number.length() > 0) { 
							phoneNumber=number; 
						} 
						break;
					case Phone.TYPE_OTHER: 
						if(number != null && number.length() > 0) { 
							phoneNumber=number; 
						} 
						break;
					}
					
					phoneNumber = FormatUtil.getNumberCut(phoneNumber);
					// The pattern also matches the empty string, which is why the next branch is
					// needed to drop empty numbers.
					if (!phoneNumber.matches("^[0-9]*$")) {
						phoneNumber = "";
					}else if (FormatUtil.isNullorEmpty(phoneNumber)){
						phoneNumber = "";
					}else{
						jsDetail = new JSONObject();
						jsDetail.put("phone", phoneNumber);
						jsDetail.put("_id", raw_contact_id);
						jsDetail.put("contact_id", contact_id);
						jsDetail.put("starred",stared);
						jsDetail.put("name",name);
						// Up to the first five characters of the number are looked up as a
						// country prefix, and the first matching code is used.
						String cuCode = phoneNumber.substring(0, Math.min(5, phoneNumber.length()));
						ArrayList<String> newCountryCodeArr = CountryNumber.getInstance().getCountryCodes(cuCode);
						String code = "";
						// If no country prefix matches, an empty code is stored.
						if (newCountryCodeArr.size() > 0) {
							code = newCountryCodeArr.get(0);
						}
						jsDetail.put("country_alpha2_code", code);
						// arrIndex counts the objects added so far, so this put always appends at
						// the end.
						arr.put(arrIndex, jsDetail);
						arrIndex++;
						phoneNumber = "";
					}
				} 
			} while(cursor.moveToNext()); 
		} 
		catch(Exception e) { 
			e.printStackTrace(); 
		} 
		finally { 
			cursor.close(); 
		}
		return arr;
	}
	
	
	/**
	 * Reads every Data row of every MIME type, sorted by display name, and merges consecutive rows
	 * of one raw contact into a single object whose keys come from types(). A second pass
	 * normalises each phone and its country. It keeps only contacts whose cleaned number reaches
	 * the length limit of its branch.
	 */
	public static JSONArray getJsContactList2(Context context){
		
		Uri uContactUri = ContactsContract.Data.CONTENT_URI;
		Cursor cursor = context.getContentResolver().query(uContactUri, new String[] {
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.Data.MIMETYPE,
				ContactsContract.Data.DATA1,
				ContactsContract.Contacts.STARRED,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
				null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		JSONArray arr_new = new JSONArray();
		JSONArray array = new JSONArray();
		JSONObject jsContactDetail = new JSONObject();
		
		try {
			cursor.moveToFirst();
			// Starting from an empty id makes the first row always open a new object.
			String id = "";
			int i = 0;
			int d = i;
			do {
				String idNew = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
				String setared = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
				String type = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
				String value = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
				String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					JSONObject getContactDetail = null;
					// consecutive rows of the same raw contact are merged into the previous object
					if (id.equals(idNew)){
						// d is the next write slot, so stepping back one reaches the object of the
						// previous row. Trace: rows r1 name, r1 phone, r2 name. r1 is written at 0
						// and d becomes 1. For the phone row d goes back to 0, the object is
						// rewritten at 0 and d returns to 1. r2 is then written at 1.
						d -= 1;
						getContactDetail = arr_new.getJSONObject(d);
						String text = types(type);
						// Only the first phone of a raw contact is kept; later phone rows are
						// ignored once "phone" has a value.
						if (text.equals("phone")){
							value = value.replace("-", "");
							value = value.replace(",", "");
							String number = FormatUtil.getJsString(getContactDetail, text);
							if (FormatUtil.isNullorEmpty(number)){
								getContactDetail.put(text, value);
							}
						}else if(text.equals("country_alpha2_code")){
							String name_source = FormatUtil.getJsString(getContactDetail, text);
							if (FormatUtil.isNullorEmpty(name_source)){
								if (value.length() <= 2){
									getContactDetail.put(text, value);
								}
							}
						}else{
							// Names and unmapped MIME types ("null" key) are overwritten by the
							// latest row.
							getContactDetail.put(text, value);
						}
					}else{
						// A new raw contact id starts a fresh object. Only consecutive rows merge,
						// so rows of one raw contact that are not adjacent in display-name order
						// produce separate objects.
						getContactDetail = new JSONObject();
						getContactDetail.put("_id", idNew);
						getContactDetail.put("starred", setared);
						getContactDetail.put("contact_id", contact_id);
						String namesss = types(type);
						if (namesss.equals("phone")){
							getContactDetail.put(namesss, value);
						}else{
							getContactDetail.put(namesss, value);
						}
						
					}
					
					id = idNew;
					// put at index d either replaces the merged object or appends the new one.
					arr_new.put(d, getContactDetail);
					d+=1;
				
				
			}while (cursor.moveToNext());
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null) cursor.close();
		}
		
		// Second pass: contacts without a phone are skipped, and an exception on one contact only
		// skips that contact.
		for( int i=0; i < arr_new.length(); i++ ){
			try{
				JSONObject contact = FormatUtil.getJsObject(arr_new, i);
				String phoneNumber = FormatUtil.getJsString(contact, "phone", "");
				String countryCode = FormatUtil.getJsString(contact, "country_alpha2_code", "");
				countryCode = countryCode.toLowerCase();
				String number = "0";
				if ( !FormatUtil.isNullorEmpty(phoneNumber) ){
					
					// International form: the stored country is used unless it is empty or "0", in
					// which case it is derived from the number. A cut number must be at least 8
					// characters long to be kept.
					if ( phoneNumber.startsWith("00") || phoneNumber.startsWith("+")){
						phoneNumber = FormatUtil.getNumberCut(phoneNumber);
						if (FormatUtil.isNullorEmpty(countryCode) || "0".equals(countryCode)) {
							countryCode = CountryNumber.getInstance().getCountryCode(phoneNumber);
							number = CountryNumber.getInstance().getCountryNumber(countryCode);
						} else {
							number = CountryNumber.getInstance().getCountryNumber(countryCode);
						}
						if (phoneNumber.length() >= 8){
							contact.put("phone", phoneNumber);
							contact.put("country_alpha2_code", countryCode);
							array.put(contact);
						}
					}else if(!FormatUtil.isNullorEmpty(phoneNumber)){
						// Leading "0" numbers are treated as domestic. A missing country defaults
						// to the SIM country, and the length limit is 8.
						if (phoneNumber.startsWith("0")){
							phoneNumber = FormatUtil.getNumberCut(phoneNumber);
							if (FormatUtil.isNullorEmpty(countryCode)) {
								countryCode = CommonConstant.MY_SIM_COUNTRY;
							} 
							if (phoneNumber.length() >= 8){
								contact.put("phone", phoneNumber);
								contact.put("country_alpha2_code", countryCode);
								array.put(contact);
							}
						}else{
							// Numbers without "0", "00" or "+" are handled per SIM country. For
							// "kr" and any country other than "cn", the country is derived from
							// the number when missing.
							if ("kr".equals(CommonConstant.MY_SIM_COUNTRY)) {
								phoneNumber = FormatUtil.getNumberCut(phoneNumber);
								if (FormatUtil.isNullorEmpty(countryCode) || "0".equals(countryCode)) {
									countryCode = CountryNumber.getInstance().getCountryCode(phoneNumber);
									number = CountryNumber.getInstance().getCountryNumber(countryCode);
								} else {
									number = CountryNumber.getInstance().getCountryNumber(countryCode);
								}
							}else if ("cn".equals(CommonConstant.MY_SIM_COUNTRY)){
								// Under a "cn" SIM, numbers starting with 1 or 2 get "86"
								// prepended before cutting, and the country defaults to the SIM
								// country.
								if (phoneNumber.startsWith("1") || phoneNumber.startsWith("2")){
									phoneNumber = "86" + phoneNumber;
									phoneNumber = FormatUtil.getNumberCut(phoneNumber);
								}else{
									phoneNumber = FormatUtil.getNumberCut(phoneNumber);
								}
								if (FormatUtil.isNullorEmpty(countryCode)) {
									countryCode = CommonConstant.MY_SIM_COUNTRY;
								} 
							}else{
								phoneNumber = FormatUtil.getNumberCut(phoneNumber);
								if (FormatUtil.isNullorEmpty(countryCode) || "0".equals(countryCode)) {
									countryCode = CountryNumber.getInstance().getCountryCode(phoneNumber);
									number = CountryNumber.getInstance().getCountryNumber(countryCode);
								} else {
									number = CountryNumber.getInstance().getCountryNumber(countryCode);
								}
							}
							// This branch needs at least 9 characters, one more than the other two
							// branches.
							if (phoneNumber.length() >= 9){
								contact.put("phone", phoneNumber);
								contact.put("country_alpha2_code", countryCode);
								array.put(contact);
							}
						}
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		return array;
	}
	
	
	/**
	 * Maps a Data MIME type to a JSON key. Postal rows map to "country_alpha2_code" because
	 * insertCountry stores the country there. Any other type maps to the literal "null".
	 */
	private static String types(String type){
		String types = "null";
		if (type.equals(StructuredName.CONTENT_ITEM_TYPE)){
			types = "name";
		}else if(type.equals(Phone.CONTENT_ITEM_TYPE)){
			types = "phone";
		}else if(type.equals(StructuredPostal.CONTENT_ITEM_TYPE)){
			types = "country_alpha2_code";
		}
		return types;
	}
	
	/**
	 * Lists aggregate contacts that have a phone, a name without '@' and a mobile number starting
	 * with "00". The number is prefixed with its country number unless the country is the current
	 * location. Contacts whose country is "kr" are left out.
	 */
	public static JSONArray getJsContactList(Context context){
		JSONArray arr = new JSONArray();
		Uri uContactUri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.Contacts._ID, 
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.STARRED,
				ContactsContract.Contacts.HAS_PHONE_NUMBER,
				ContactsContract.Contacts.NAME_RAW_CONTACT_ID };
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + "  COLLATE LOCALIZED ASC";
		Cursor contactCursor = context.getContentResolver().query(uContactUri, projection, null, null, sortOrder );
		
		try {
			arr = new JSONArray();
			contactCursor.moveToFirst();
			do {
				JSONObject a = new JSONObject();
				String contactId   = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
				String displayName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String starred = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.STARRED));
				String has_phone	= contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// The phone and country are read by raw contact id; contactId is the aggregate's.
				String rawContactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID));
				// HAS_PHONE_NUMBER is compared as the string "1"; any other value skips the
				// contact.
				if (has_phone.equals("1")){
					if (!displayName.contains("@")){
						// Asks for TYPE_MOBILE; getPhoneNumber returns the first row remapped to
						// that type, or else the last number it recognised.
						String phoneNumber = getPhoneNumber(context, Long.parseLong(rawContactId), Phone.TYPE_MOBILE);
						if ( phoneNumber.startsWith("00") ){
							phoneNumber = FormatUtil.getNumberCut(phoneNumber);
							
							String countryCode = getCountry(context, rawContactId);
							String number = "0";
							if (FormatUtil.isNullorEmpty(countryCode) || "0".equals(countryCode)) {
								countryCode = CountryNumber.getInstance().getCountryCode(phoneNumber);
								number = CountryNumber.getInstance().getCountryNumber(countryCode);
							} else {
								number = CountryNumber.getInstance().getCountryNumber(countryCode);
							}
							
							// A number in the user's current country gets no prefix. The
							// comparison ignores case, so "KR" and "kr" match.
							if (countryCode.toLowerCase().equals(CommonConstant.CURRENT_LOCATION.toLowerCase())) {
								number = "";
							}
							// The prefix is added only once. For example, if the country number is
							// "1" and the cut number already starts with "1", it is left as is.
							if (!phoneNumber.startsWith(number)) {
								phoneNumber = number + phoneNumber;
							}
							a.put("name", displayName);
							a.put("_id", contactId);
							a.put("starred", starred);
							a.put("country_alpha2_code", countryCode);
							a.put("phone", phoneNumber);
							if (!countryCode.equals("kr")){
								arr.put(a);
							}
						}
					}
				}
			}while (contactCursor.moveToNext());
		}catch (Exception e){
			e.printStackTrace();
			return arr;
		}finally{
			contactCursor.close();
		}
		return arr;
	}
	
	/**
	 * 정보 수정 > 즐겨찾기 설정
	 * 
	 * @param context
	 * @param contactId
	 */
	public static void trueFavorite(Context context, long contactId) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.RawContacts.STARRED, 1);
		// Sets STARRED on every raw contact whose CONTACT_ID matches, so all raw contacts of the
		// aggregate change together.
		context.getContentResolver().update(RawContacts.CONTENT_URI, values, RawContacts.CONTACT_ID + " = '" + contactId + "'", null);
	}

	/**
	 * 정보 수정 > 즐겨찾기 해제
	 * 
	 * @param context
	 * @param contactId
	 */
	public static void falseFavorite(Context context, long contactId) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.RawContacts.STARRED, 0);
		// Same as trueFavorite but clears the flag; the id is compared unquoted here.
		context.getContentResolver().update(RawContacts.CONTENT_URI, values, RawContacts.CONTACT_ID + " = " + contactId, null);
	}

	/**
	 * 정보 보기 > 연락처 조회
	 * 
	 * @param context
	 * @param contactId
	 * @return
	 */
	public static JSONObject getPhoneNumber(Context context, String contactId) { 
		// Returns the phones of one raw contact as "typeN"/"numberN" pairs with N from 0, plus
		// "name" and "count". Types are remapped to 1 for home, 2 for mobile and 3 for any work
		// kind. This is the format that insertContect and modifyPhoneList read back.
		Cursor phonesCursor = context.getContentResolver().query( 
				Data.CONTENT_URI, 
				null,
				Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?", 
				new String[]{ contactId, Phone.CONTENT_ITEM_TYPE }, 
				null); 
		
		String countryCode = getCountry(context, contactId);
		int count = 0;
		JSONObject jsPhone = new JSONObject();
		ArrayList<String>  arrTmp = new ArrayList<String>();
		try { 
			// With no phone rows, "count" is set to 0 and the object holds nothing else.
			if(phonesCursor.moveToFirst()) { 
				String number = ""; 
				int numberFidx = phonesCursor.getColumnIndexOrThrow(Phone.NUMBER);
				int typeFidx   = phonesCursor.getColumnIndexOrThrow(Phone.TYPE);
				int nameFidx   = phonesCursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME);

				for (int i = 0; i < 50; i++) {
					arrTmp.add(phonesCursor.getString(i));
				}
				do{
					String phoneNumber = phonesCursor.getString(numberFidx);
					String name        = phonesCursor.getString(nameFidx); 
					int type           = phonesCursor.getInt(typeFidx);
					// For any other type the row's own type is kept, and `number` still holds the
					// value from the previous row, or "" on the first.
					switch(type) { 
						case Phone.TYPE_HOME:
							if(phoneNumber != null && phoneNumber.length() > 0) { 
								type = 1;
								number = phoneNumber; 
							} 
							break; 
						case Phone.TYPE_MOBILE: 
							if(phoneNumber != null && phoneNumber.length() > 0) { 
								type = 2;
								number = phoneNumber; 
							} 
							break; 
						case Phone.TYPE_WORK: 
						case Phone.TYPE_FAX_WORK: 
						case Phone.TYPE_WORK_MOBILE: 
							if(phoneNumber != null && phoneNumber.length() > 0) { 
								type = 3;
								number = phoneNumber; 
							} 
							break; 
					} 
					
					number = FormatUtil.getNumberCut(number);
					// Only numbers made entirely of digits, the empty string included, are
					// counted.
					if (number.matches("^[0-9]*$")) {
						
						String code = "";
						if (!FormatUtil.isNullorEmpty(countryCode)) {
							code = CountryNumber.getInstance().getCountryNumber(countryCode);
						} else {
							countryCode = CountryNumber.getInstance().getCountryCode(number);
							code = CountryNumber.getInstance().getCountryNumber(countryCode);
						}
						
						if (countryCode.toLowerCase().equals(CommonConstant.CURRENT_LOCATION.toLowerCase())) {
							code = "";
						}
						if (!number.startsWith(code)) {
						}
						
					// count is the next free index, so keys stay contiguous from 0 to count-1.
					jsPhone.put("type" + count, type);
					jsPhone.put("number" + count, number);
					jsPhone.put("name",name);
					count++;
					}
				} while(phonesCursor.moveToNext()); 
			} 
		// The return sits inside try, and the finally block still closes the cursor.
		jsPhone.put("count", count);
			return jsPhone;
		} catch(Exception e) { 
			e.printStackTrace(); 
		} finally { 
			phonesCursor.close(); 
		}
		return jsPhone;
	}
	
	/**
	 * 연락처 삭제
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static int deleteContect(Context context, long id) {
		ContentResolver contentResolver = context.getContentResolver();
		// With CALLER_IS_SYNCADAPTER set, the provider removes the raw contacts outright instead
		// of only marking them deleted.
		Uri uri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

		// Deletes every raw contact of the aggregate id and returns how many rows were removed.
		int rowCount = contentResolver.delete(uri, RawContacts.CONTACT_ID + " = " + id, null);
		// Refreshes the shared contact list so it reflects the deletion.
		CommonConstant.CONTACT_ARRAY = getJsContactList2(context);
		return rowCount;
	}

	/**
	 * 연락처 등록
	 * 
	 * @param context
	 * @param contact
	 * @return
	 */
	public static long insertContect(Context context, JSONObject contact, JSONObject phone) {
		String _name = FormatUtil.getJsString(contact, "name"); 
		String _id = FormatUtil.getJsString(contact, "_id");
		String _phone = FormatUtil.getJsString(contact, "phone");
		// "starred" must parse as an integer; otherwise parseInt throws before anything is
		// inserted.
		int _starred = Integer.parseInt(FormatUtil.getJsString(contact, "starred"));
		JSONObject _phoneList = phone;
		String _country = FormatUtil.getJsString(contact, "country_alpha2_code");
		String _note = FormatUtil.getJsString(contact, "note");
		
		ContentValues values = new ContentValues(); 
		values.put(RawContacts.SOURCE_ID, _id); 
		// Disabling aggregation keeps the new raw contact from being merged automatically with
		// other contacts.
		values.put(ContactsContract.RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED); 
		Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values); 
		long rawContactId = ContentUris.parseId(rawContactUri); 
		
		for (int i = 0; i < 3; i++) {
			String number = FormatUtil.getJsString(_phoneList, "number" + i);
			int type = FormatUtil.getJsInteger(_phoneList, "type" + i);
			
			// This compares two booleans. A null number gives false==true and an empty one gives
			// true==false, so only a non-empty number is inserted. Only slots number0 to number2
			// are read.
			if (number != null == !"".equals(number)){
				insertPhone(context, rawContactId, type, number);
			}
		}
		
		insertName(context, rawContactId, _name); 
		insertCountry(context, rawContactId, _country); 
		insertNote(context, rawContactId, _note);
		
		// Refreshes the shared contact list, then returns the new raw contact id for later modify
		// calls.
		CommonConstant.CONTACT_ARRAY = getJsContactList2(context);
		return rawContactId;
	}
	
	/** 
	 * 전화번호 리스트 변경 
	 * 
	 * @param context 
	 * @param rawContactId 
	 * @param phone 
	 */ 
	public static void modifyPhoneList(Context context, int rawContactId, JSONObject phone) {
		// Brings the stored phones of a raw contact in line with the up to three new slots,
		// matching them by type. Stored numbers come from getPhoneNumber, so their types use the
		// 1/2/3 mapping.
		JSONObject getPhone = getPhoneNumber(context, String.valueOf(rawContactId));
		int newType, getType;
		String newNumber, getNumber;
		
		for (int i = 0; i < 3; i++) {
			newType = FormatUtil.getJsInteger(phone, "type" + i);
			newNumber = FormatUtil.getJsString(phone, "number" + i, "");
			getNumber = "";
			
			for (int j = 0; j < 3; j++) {
				getType = FormatUtil.getJsInteger(getPhone, "type" + j);
				// The first stored entry with the same type supplies the number to compare; types
				// beyond index 2 are not checked.
				if (newType == getType) {
					getNumber = FormatUtil.getJsString(getPhone, "number" + j, "");
					break;
				}
			}
			
			// Equal numbers, including both empty, cause no write.
			if (!getNumber.equals(newNumber)) {
				// Insert happens only when no stored number of that type exists. Any other
				// difference becomes an update, so clearing a number writes an empty string rather
				// than deleting the row. For example, stored type 2 "111" and new type 2 "222"
				// produce an update, while no stored type 2 produces an insert.
				if (getNumber.length() == 0 && newNumber.length() > 0) {
					insertPhone(context, rawContactId, newType, newNumber);
					Log.d("Util", "-------------insert-------------\n" + i);
				} else {
					updatePhone(context, rawContactId, newType, newNumber);
					Log.d("Util", "-------------update-------------\n" + i);
				}
			}
		}
		System.out.println("end updatePhoneList");
	}
	
	/**
	 * Contects 저장(이름)
	 * 
	 * @param context
	 * @param rawContactId
	 * @param name
	 */
	public static void insertName(Context context, long rawContactId, String name) {
		// Adds a new name row each call; use updateName when the raw contact already has one.
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
	}

	public static void updateName(Context context, long rawContactId, String name) {
		ContentValues values = new ContentValues();
		values.put(StructuredName.DISPLAY_NAME, name);

		// Updates every structured-name row of the raw contact.
		String where = Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + Data.MIMETYPE + " = '" + StructuredName.CONTENT_ITEM_TYPE + "'";
		context.getContentResolver().update(android.provider.ContactsContract.Data.CONTENT_URI, values, where, null);
	}

	public static void deleteName(Context context, long rawContactId, String name) {
		// Removes every structured-name row of the raw contact, whatever its text.
		String where = Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + Data.MIMETYPE + " = '" + StructuredName.CONTENT_ITEM_TYPE + "'";
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);
	}

	
	public static void insertPhone(Context context, long rawContactId, int type,
			String number) {
		// Always inserts a new row, so calling it twice for one type creates two phone rows.
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.TYPE, type);
		values.put(Phone.NUMBER, number);
		context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
	}

	public static void updatePhone(Context context, long rawContactId,
			int type, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.NUMBER, number);

		// Updates all phone rows of this type under the raw contact. If none match, nothing is
		// written.
		String where = Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "' AND " + Phone.TYPE + " = " + type;
		context.getContentResolver().update(android.provider.ContactsContract.Data.CONTENT_URI, values, where, null);
	}

	public static void deletePhone(Context context, long rawContactId,
			int type, String number) {
		// Deletes every phone row of this type for the raw contact.
		String where = Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "' AND " + Phone.TYPE + " = " + type;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);
	}

	public static String getPhoneNumber(Context context, long rawContactId, int types) {
		// The id is matched against Data.CONTACT_ID, the aggregate id, not the raw contact id.
		Cursor phoneCursor = context.getContentResolver()
				.query(Data.CONTENT_URI, null,
						Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
						new String[] { String.valueOf(rawContactId), Phone.CONTENT_ITEM_TYPE }, null);
		String number = "";
		
		try {
			if (phoneCursor.moveToFirst()) {
				int dataFidx = phoneCursor.getColumnIndex(Data.DATA1);
				// For phone rows DATA1 holds the number and DATA2 the type.
				int typeFidx = phoneCursor.getColumnIndex(Data.DATA2);
				do {
					String data = phoneCursor.getString(dataFidx);
					int type = phoneCursor.getInt(typeFidx);

					switch (type) {
					case Phone.TYPE_HOME:
						if (data != null && data.length() > 0) {
							type = 1;
							number = data;
						}
						break;
					case Phone.TYPE_MOBILE:
						if (data != null && data.length() > 0) {
							type = 2;
							number = data;
						}
						break;
					case Phone.TYPE_WORK:
					case Phone.TYPE_FAX_WORK:
					case Phone.TYPE_WORK_MOBILE:
						if (data != null && data.length() > 0) {
							type = 3;
							number = data;
						}
						break;
					}
					// Stops at the first row whose remapped type equals the requested one. Without
					// a match the last recognised number is returned, or "" if none was
					// recognised.
					if (type == types){
						break;
					}
				} while (phoneCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			phoneCursor.close();
		}
		
		return number;
	}
	
	// 국가코드
	public static String getCountry(Context context, String contactId) {
		// Returns the COUNTRY of the last postal row the cursor yields, or "" when there is none.
		// Exceptions propagate after the cursor is closed.
		Cursor addressCursor = context.getContentResolver()
						.query(android.provider.ContactsContract.Data.CONTENT_URI, null,
										Data.RAW_CONTACT_ID
												+ " = ? AND "
												+ Data.MIMETYPE
												+ " = ?",
										new String[] {
												contactId,
												StructuredPostal.CONTENT_ITEM_TYPE },
										null);

		String country = "";
		try {
			if (addressCursor.moveToFirst()) {
				do {
					// getString gives null when the column is null, so callers check with
					// isNullorEmpty.
					country = addressCursor.getString(addressCursor.getColumnIndex(StructuredPostal.COUNTRY));
				} while (addressCursor.moveToNext());
			}
		} finally {
			addressCursor.close();
		}
		return country;
	}

	/**
	 * 국가코드 수정
	 * 
	 * @param context
	 * @param rawContactId
	 * @param countryCode
	 */
	public static void modifyCountry(Context context, long rawContactId, String countryCode) {
		// An empty or missing country leads to an insert; otherwise the existing postal row is
		// updated.
		String data = getCountry(context, String.valueOf(rawContactId));
		
		if (FormatUtil.isNullorEmpty(data)) {
			insertCountry(context, rawContactId, countryCode);
		} else {
			updateCountry(context, rawContactId, countryCode);
		}
	}
	
	/**
	 * 국가코드 저장
	 * 
	 * @param context
	 * @param rawContactId
	 * @param countryCode
	 */
	public static void insertCountry(Context context, long rawContactId, String countryCode) {
		ContentValues args = new ContentValues();
		args.put(Data.RAW_CONTACT_ID, rawContactId);
		args.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
		// Only the country is written, so the postal row carries no street or city.
		args.put(StructuredPostal.COUNTRY, countryCode);
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, args);
	}

	public static void updateCountry(Context context, long rawContactId, String countryCode) {
		ContentValues args = new ContentValues();
		args.put(StructuredPostal.COUNTRY, countryCode);

		// Updates every postal row of the raw contact.
		String where = Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + Data.MIMETYPE + " = '" + StructuredPostal.CONTENT_ITEM_TYPE + "'";
		Log.e("where:::", where);
		context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, args, where, null);
	}

	public static void deleteCountry(Context context, long rawContactId) {
		// Removes every postal row, which clears the contact's country.
		String where = Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + Data.MIMETYPE + " = '" + StructuredPostal.CONTENT_ITEM_TYPE + "'";
		context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, where, null);
	}
	
	// Note
	/**
	 * Note 가져오기
	 * 
	 * @param context
	 * @param rawContactId
	 * @return
	 */
	public static String getNote(Context context, long rawContactId) {
		String notes = "";
		String where = Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
		String[] whereItem = new String[] { String.valueOf(rawContactId), Note.CONTENT_ITEM_TYPE };
		Uri uri = Data.CONTENT_URI;
		String[] projection = new String[] { Data.DATA1 };
		// Only DATA1, the note text, is read, so it is column 0 below.
		Cursor noteCursor = context.getContentResolver().query(uri, projection, where, whereItem, null);
		
		try {
			if (noteCursor.moveToFirst()) {
				do {
					// With several note rows, the last one read wins; without any, "" is returned.
					notes = noteCursor.getString(0);
				} while (noteCursor.moveToNext());
			}
		} finally {
			noteCursor.close();
		}
		return notes;
	}

	/**
	 * Note 저장
	 * 
	 * @param context
	 * @param rawContactId
	 * @param note
	 */
	public static void insertNote(Context context, long rawContactId, String note) {
		// Adds a note row even when the note is null or empty.
		ContentValues args = new ContentValues();
		args.put(Data.RAW_CONTACT_ID, rawContactId);
		args.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
		args.put(Note.NOTE, note);
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, args);
	}

	public static void updateNote(Context context, long rawContactId, String note) {
		ContentValues args = new ContentValues();
		args.put(Note.NOTE, note);

		// Updates every note row of the raw contact.
		String where = Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + Data.MIMETYPE + " = '" + Note.CONTENT_ITEM_TYPE + "'";
		context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, args, where, null);
	}

	public static void deleteNote(Context context, long rawContactId) {
		// Removes every note row of the raw contact.
		String where = Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + Data.MIMETYPE + " = '" + Note.CONTENT_ITEM_TYPE + "'";
		context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, where, null);
	}
	
	public static Bitmap loadContactPhoto(ContentResolver cr, long id) {
		// id is an aggregate contact id, since the URI is built on Contacts.CONTENT_URI.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		if (input == null) {
			return null;
		}
		// decodeStream returns null for data it can't decode. A failure to close the stream is
		// only logged.
		Bitmap photo = BitmapFactory.decodeStream(input);
		try {
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photo;
	}
	
	
	private static JSONArray getJsonArrayContact(Cursor result) {    
        JSONArray jsonArray = new JSONArray();  
        
        // A null cursor yields an empty array.
        if (result == null) return jsonArray;
    
        int numColumns ;
        try {  
            
            // Loops from the first row until isAfterLast, so an empty cursor produces no rows.
            for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {  
                
                JSONObject row = new JSONObject();  
                
                numColumns = result.getColumnCount();  
                
                for (int i = 0; i < numColumns; i++) {  
                	
                	// PhoneLookup's "_id" and "display_name" are renamed to the keys used
                	// elsewhere; every other column keeps its own name.
                	if(result.getColumnName(i).equals("_id")){
                		row.put("contact_id", result.getString(i));
                	}else if (result.getColumnName(i).equals("display_name")){
                		row.put("name", result.getString(i));
                	}else{
                		row.put(result.getColumnName(i),result.getString(i));
                	}
                }  
                jsonArray.put(row);  
            }  
       
        } catch (Exception e) {  
            e.printStackTrace();  
            // Any failure discards the rows built so far and returns an empty array.
            jsonArray = new JSONArray();  
        }finally{  
            if (result != null)  
                result.close();  
        }     
        return jsonArray;  
    } 
	
}

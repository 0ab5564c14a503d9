/*
 * Binds SMS JSON objects into rows of screen_sms_list_row showing the sender's name or number, the
 * body, the date, a sent or received icon and a country flag. The values for each row are read
 * into instance fields and then written to the views cached in an ItemHolder. The holder is reused
 * when a recycled view carries this layout's id as its own.
 */
package kr.co.galrivan.android.toktokcall.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import java.util.ArrayList;

import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Static, so every instance shares it, and it holds the length of the last array converted.
	 */
	private static int leng = 0;
	private String id = "";
	private String number = "";
	private String date = "";
	private String name = "";
	private String contents = "";
	private String status = "";
	private String smsCountryCode = "";
	/**
	 * getView reads rows by position from this list, while ArrayAdapter counts from the list given
	 * to super.
	 */
	private ArrayList<JSONObject> item;

	private final Context cont;

	public class ItemHolder {
		public TextView sms_name_tv = null;
		public TextView sms_body_tv = null;
		public TextView sms_date_tv = null;
		public LinearLayout sms_ico_status = null;
		public ImageView sms_country_iv = null;
	}

	public SmsAdapter(Context context, int textViewResourceId,
			ArrayList<JSONObject> items) {
		super(context, textViewResourceId, items);
		cont = context;
		item = items;
	}

	public SmsAdapter(Context context, int textViewResourceId, JSONArray items) {
		// The static helper is needed here because instance methods cannot run inside the
		// super(...) argument.
		super(context, textViewResourceId, setArrayList(items));
		cont = context;
		// This is a second list, separate from the one passed to super.
		item = setArrayList(items);
	}

	public ArrayList<JSONObject> getItem() {
		return item;
	}

	public void setItem(ArrayList<JSONObject> item) {
		// Changes only the list getView reads, so it must still cover every position the base
		// adapter counts.
		this.item = item;
	}

	/**
	 * Stops at the first element that is not a JSONObject, because the exception is caught and
	 * ignored, so an array of four with a non-object second element yields a list of one.
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray items) {
		ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
		leng = items.length();
		try {
			for (int i = 0; i < leng; i++) {
				temp.add(items.getJSONObject(i));
			}
		} catch (Exception e) {
		}
		return temp;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		JSONObject tempOb = item.get(position);
		

		// These fields are overwritten on every call, so they hold only the values of the row
		// being bound.
		number = FormatUtil.getJsString(tempOb, "number");
		date = FormatUtil.getJsString(tempOb, "date");
		name = FormatUtil.getJsString(tempOb, "name");
		contents = FormatUtil.getJsString(tempOb, "contents");
		status = FormatUtil.getJsString(tempOb, "status");
		smsCountryCode = FormatUtil.getJsString(tempOb, "countrycode");

		ItemHolder Item;
		// Only views that carry this layout's id are treated as holding an ItemHolder, and any
		// other view causes a new inflation.
		if (v != null && v.getId() == R.layout.screen_sms_list_row) {
			Item = (ItemHolder) v.getTag();
		} else {
			LayoutInflater vi = (LayoutInflater) cont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.screen_sms_list_row, null);

			Item = new ItemHolder();
			Item.sms_name_tv = (TextView) v.findViewById(R.id.sms_name_tv);
			Item.sms_body_tv = (TextView) v.findViewById(R.id.sms_body_tv);
			Item.sms_date_tv = (TextView) v.findViewById(R.id.sms_date_tv);
			Item.sms_ico_status = (LinearLayout) v
					.findViewById(R.id.sms_ico_status);
			Item.sms_country_iv = (ImageView) v
					.findViewById(R.id.sms_country_iv);

			v.setTag(Item);
			// The layout id is set as the view id and acts as the marker for the reuse check
			// above.
			v.setId(R.layout.screen_sms_list_row);
		}

		if (FormatUtil.isNullorEmpty(name)) {
			// When the message has no name, the number is shown in its place.
			name = number;
		}

		// name 설정
		Item.sms_name_tv.setText(name);
		// body 설정
		Item.sms_body_tv.setText(contents);
		// sms 쓴 날짜 설정
		Item.sms_date_tv.setText(date);
		// sms 발신 문자와 수신 문자를 구분해 주기 위한 조건문
		if (status.equals("1")) {
			// Any other status leaves the icon background unchanged, which on a reused row is the
			// previous item's icon.
			Item.sms_ico_status.setBackgroundResource(R.drawable.ico_send_sms);
		} else if (status.equals("2")) {
			Item.sms_ico_status
					.setBackgroundResource(R.drawable.ico_receive_sms);

		}

		// sms 국가 설정
		if (Item.sms_country_iv != null
				&& !FormatUtil.isNullorEmpty(smsCountryCode)) {

			// 국가 코드 연결 부분
			String imgStr = "flag_" + smsCountryCode.toLowerCase();
			// A country code of "JP" becomes a lookup for the drawable flag_jp, and getIdentifier
			// returns 0 when no drawable has that name.
			int img = cont.getResources().getIdentifier(imgStr, "drawable",
					cont.getPackageName());
			// 국가코드 보이게
			if (img > 0) {
				// The flag is made visible here because a reused row may have had it hidden by an
				// earlier item.
				Item.sms_country_iv.setBackgroundResource(img);
				Item.sms_country_iv.setVisibility(View.VISIBLE);
			} else {
				// 국가코드 보이지 않게
				Item.sms_country_iv.setVisibility(View.INVISIBLE);
			}

		}

		// A missing country code skips the flag block entirely, so the flag view keeps whatever
		// state it had before.
		return v;
	}
}

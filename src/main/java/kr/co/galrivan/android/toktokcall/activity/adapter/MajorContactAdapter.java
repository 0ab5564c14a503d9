/*
 * Binds contact JSON objects into rows of screen_contact_list_row, showing a name, a phone number
 * and a country flag. The language setting decides whether the name comes from kr_name or en_name.
 * Rows are reused through an ItemHolder kept as the view's tag, and the layout id is stamped onto
 * the view's id so that getView can recognize its own rows. Tapping the phone icon opens KeyPad
 * with the row's number so it can be dialled. The values for each row are written into instance
 * fields that each getView call overwrites before binding.
 */
package kr.co.galrivan.android.toktokcall.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import java.util.ArrayList;

import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class MajorContactAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Static, so every instance shares it, and it holds the length of the array most recently
	 * converted.
	 */
	private static int leng = 0;
	/**
	 * getView reads rows from this list by position, while ArrayAdapter keeps the list passed to
	 * super and counts rows from that one.
	 */
	private ArrayList<JSONObject> item;
	private final Context cont;
	private String name = "";
	private String temp = "";
	private String chosung = "";
	private String phone = "";
	private String countryCode = "";
	/**
	 * Holds a row's child views so that findViewById runs only when a row is inflated, not each
	 * time it is rebound.
	 */
	public class ItemHolder {
		public TextView txtname = null;
		public TextView txtphone = null;
		public TextView quick_bar = null;
		public ImageView ivCountry = null;
		public ImageView ivFace = null;
		public LinearLayout rowLayout = null;
		public LinearLayout phone_img = null;
		public ImageView contact_phone_img = null;
		public LinearLayout contact_edit_button = null;
		public TextView contact_edit_button_txt = null;
		public LinearLayout contact_ico_phone = null;
		public LinearLayout contact_ico_sms = null;
	}

	public MajorContactAdapter(Context context, int textViewResourceId,
			ArrayList<JSONObject> items) {
		super(context, textViewResourceId, items);
		cont = context;
		item = items;
	}

	public MajorContactAdapter(Context context, int textViewResourceId,
			JSONArray items) {
		// setArrayList is static because it runs inside the super(...) argument, where instance
		// methods cannot be called yet.
		super(context, textViewResourceId, setArrayList(items));
		cont = context;
		// A second conversion builds a separate list from the one handed to super.
		item = setArrayList(items);
	}

	public ArrayList<JSONObject> getItem() {
		return item;
	}

	public void setItem(ArrayList<JSONObject> item) {
		// Replaces only the list getView reads, so the new list must cover every position the base
		// adapter reports.
		this.item = item;
	}

	/**
	 * Copies the array element by element and stops at the first element that is not a JSONObject,
	 * because getJSONObject throws and the catch swallows it; an array of five with a string third
	 * gives a list of two.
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
		
		// Lowercased because it is used to build a drawable name, and Android resource names are
		// lowercase.
		countryCode = FormatUtil.getJsString(tempOb, "country_alpha2").toLowerCase();

		// A LANGUAGE_TYPE_ID of 0 selects kr_name, and any other value selects en_name.
		if (CommonConstant.LANGUAGE_TYPE_ID == 0) {
			name = FormatUtil.getJsString(tempOb, "kr_name");
		} else {
			name = FormatUtil.getJsString(tempOb, "en_name");
		}
		
		phone = FormatUtil.getJsString(tempOb, "phone_number");
		
		ItemHolder Item;
		// A view is reused only when its id matches the marker set at inflation, so a null view or
		// one from another layout leads to a fresh inflation.
		if (v != null && v.getId() == R.layout.screen_contact_list_row) {
			Item = (ItemHolder) v.getTag();
		} else {
			LayoutInflater vi = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root, the layout parameters on the XML root are not applied when the row
			// is inflated.
			v = vi.inflate(R.layout.screen_contact_list_row, null);
			v.setBackgroundColor(Color.parseColor("#808285"));
		
			Item = new ItemHolder();
			Item.txtname = (TextView) v.findViewById(R.id.contact_name_tv);
			Item.txtphone = (TextView) v.findViewById(R.id.contact_phone_tv);
			Item.quick_bar = (TextView) v.findViewById(R.id.quick_bar);
			Item.ivCountry = (ImageView) v.findViewById(R.id.contact_flag);
			Item.ivFace = (ImageView) v.findViewById(R.id.contact_face);
			Item.rowLayout = (LinearLayout) v.findViewById(R.id.contact_row_ll);
			Item.contact_ico_phone = (LinearLayout) v.findViewById(R.id.contact_ico_phone);
			Item.contact_ico_sms =  (LinearLayout) v.findViewById(R.id.contact_ico_sms);
			
			v.setTag(Item);
			// The layout id is stored as the view id and acts as the marker for the reuse check
			// above.
			v.setId(R.layout.screen_contact_list_row);
		}

		// name 설정
		Item.txtname.setText(name);
		// phone 설정
		Item.txtphone.setText(phone);
		
		// The number is kept on the view itself because the listener reads it at click time, after
		// the shared phone field has been overwritten by later rows.
		Item.contact_ico_phone.setContentDescription(phone);
		// 전화걸기 페이지 연결
		Item.contact_ico_phone.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The icon switches to its pressed drawable before KeyPad starts.
				v.setBackgroundResource(R.drawable.ico_contact_phone_over);
				Intent intent = new Intent(cont, KeyPad.class);
				// KeyPad receives work set to selectCall and the number in selectNum.
				intent.putExtra("work", "selectCall");
				intent.putExtra("selectNum", v.getContentDescription());
				cont.startActivity(intent);
			}
		});

		
		if (Item.ivCountry != null && countryCode != null) {
			if (countryCode.equals(CommonConstant.MY_COUNTRY_CODE)) {
				Item.rowLayout.setBackgroundColor(0xe0e0e0);
			} else { // 나라코드 없을때 ~ 나라 코드가 있으나 나랑 틀린 나라일때..
				Item.rowLayout.setBackgroundColor(0xe0e0e0);
				
			}

			// For a country code of "us", the lookup is for a drawable named flag_us in this app's
			// package.
			String imgStr = "flag_" + countryCode.toLowerCase();
			int img = cont.getResources().getIdentifier(imgStr, "drawable",
					cont.getPackageName());
			// getIdentifier returns 0 when no drawable named flag_ plus the code exists, and the
			// flag is then cleared.
			if (img > 0) {
				Item.ivCountry.setBackgroundResource(img);
			} else {
				// A resource id of 0 removes the background, so a reused row does not keep the
				// flag from a previous item.
				Item.ivCountry.setBackgroundResource(0);
			}
		}

		return v;

	}

}

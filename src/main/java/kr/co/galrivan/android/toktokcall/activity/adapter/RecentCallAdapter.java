/*
 * Binds recent calls and messages, held as JSON objects, into rows of screen_recent_call_list_row
 * showing the name, number, time, contact photo and a country flag. The rc_type field decides
 * whether the action icon dials or opens a message, both when the row is drawn and again when it
 * is clicked. Rows are reused through an ItemHolder tag and a layout id marker on the view. A
 * missing countrycode falls back to the device's own country code before the flag is chosen.
 */
package kr.co.galrivan.android.toktokcall.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import java.util.ArrayList;

import kr.co.galrivan.android.toktokcall.activity.KeyPad;
import kr.co.galrivan.android.toktokcall.activity.sms.SmsDetail;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.ContactUtil;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;

// 최근 전화와 문자 목록에 대한 아답터 입니다.
// 항목 타입(call/sms)에 따라 ICON 을 다르게 보여줍니다.
public class RecentCallAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Static, so it is shared across instances, and it holds the length of the array most recently
	 * converted.
	 */
	private static int leng = 0;
	DBAdapter mDb;
	/**
	 * getView indexes this list, which is a separate copy from the list ArrayAdapter was given.
	 */
	private ArrayList<JSONObject> item;

	private final Context cont;

	private String countryCode = "";
	private String temp = "";
	private String chosung = "";

	public class ItemHolder {
		public CheckBox checkBox = null;
		public TextView txtname = null;
		public TextView txtphone = null;
		public TextView txtdate = null;
		public ImageView ivCountry = null;
		public ImageView recent_face = null;
		public LinearLayout recent_ico_sms = null;
		public LinearLayout recent_ico_phone = null;
		
	}

	public RecentCallAdapter(Context context, int textViewResourceId,
			JSONArray items) {
		super(context, textViewResourceId, setArrayList(items));
		cont = context;

		// setArrayList runs a second time here and builds its own list, independent of the one
		// passed to super.
		item = setArrayList(items);

	}

	/**
	 * Stops at the first element that is not a JSONObject, and the exception is swallowed, so only
	 * the elements before it are kept.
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
		// Declared final so the click listener can read rc_type from this row's own object when it
		// is clicked.
		final JSONObject tempOb = item.get(position);
		
		ItemHolder Item;
		// A view is reused only if it carries this layout's id, which is set below when the row is
		// inflated.
		if (v != null && v.getId() == R.layout.screen_recent_call_list_row) {
			Item = (ItemHolder) v.getTag();
		} else {
			LayoutInflater vi = (LayoutInflater) cont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.screen_recent_call_list_row, null);
			v.setBackgroundColor(Color.parseColor("#808285"));

			Item = new ItemHolder();
			Item.txtname = (TextView) v.findViewById(R.id.recent_name_tv);
			Item.txtphone = (TextView) v.findViewById(R.id.recent_phone_tv);
			Item.txtdate = (TextView) v.findViewById(R.id.recent_date_tv);
			Item.ivCountry = (ImageView) v.findViewById(R.id.recent_country_iv);
			Item.recent_ico_sms = (LinearLayout) v.findViewById(R.id.recent_ico_sms); // sms
																						// 버튼
			Item.recent_ico_phone = (LinearLayout) v.findViewById(R.id.recent_ico_phone);   // 전화걸기 버튼 
			Item.recent_face = (ImageView) v.findViewById(R.id.recent_face);
			
			v.setTag(Item);
			// The layout id is stored as the view id so the reuse check above can recognize this
			// row.
			v.setId(R.layout.screen_recent_call_list_row);
		}

		Item.txtname.setText(FormatUtil.getJsString(tempOb, "name"));
		Item.txtphone.setText(FormatUtil.getJsString(tempOb, "number"));
		Item.txtdate.setText(FormatUtil.getJsString(tempOb, "time"));

		// Declared final so it stays fixed for this row.
		final String tempContactId = FormatUtil.getJsString(tempOb, "contact_id");
		
		// contact_id must be numeric because Long.valueOf throws on anything else. Without an id
		// the face image is cleared.
		if(tempContactId != null && !tempContactId.equals("")) {
			Bitmap tempBit = ContactUtil.loadContactPhoto(getContext().getContentResolver(), Long.valueOf(tempContactId));
			Item.recent_face.setImageBitmap(tempBit);
		} else {
			Item.recent_face.setImageBitmap(null);
		}
		
		
	    // A missing rc_type defaults to "", which fails the "call" test and so shows the SMS icon.
	    String rc_type = FormatUtil.getJsString(tempOb, "rc_type","");
	    if(rc_type.equals("call")) {
	    	Item.recent_ico_phone.setBackgroundResource(R.drawable.ico_contact_phone);
	    }
	    else {
	    	 Item.recent_ico_phone.setBackgroundResource(R.drawable.ico_contact_sms);
	    }
	 
	    
		// The number is kept on the icon view so the listener reads it from the clicked view at
		// click time.
		Item.recent_ico_phone.setContentDescription(FormatUtil.getJsString(tempOb,
				"number"));
		
		// 전화걸기 또는 문자 페이지 연결
		Item.recent_ico_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			   Intent intent = null;
			   String callType = FormatUtil.getJsString(tempOb, "rc_type","");
				
			   // "call" opens KeyPad to dial; any other type, shown with the SMS icon, opens SmsDetail
			   // for the number.
			   // FLAG_ACTIVITY_NEW_TASK lets the start go through when cont is not an Activity.
			   if("call".equals(callType)) { 				
				    intent = new Intent(cont, KeyPad.class);
				    intent.putExtra("work", "selectCall");
				   	intent.putExtra("selectNum", v.getContentDescription());
				   	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   
			   }
			   else {					
				    intent = new Intent(cont, SmsDetail.class);
					intent.putExtra("selectedMenu","RECENT");
					intent.putExtra("sendno", v.getContentDescription());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   }
			   // Either intent starts from cont, which is the adapter's context and not
			   // necessarily an Activity.
			   cont.startActivity(intent);
			}
		});
		
		// 국가 코드 값이 넘어오지 않았다면 자국 국가코드 로 표시해준다..
		countryCode = FormatUtil.getJsString(tempOb, "countrycode",CommonConstant.MY_COUNTRY_CODE);

		if (Item.ivCountry != null && countryCode != null) {
		
						
				// For a country code of "KR", toLowerCase gives "kr", and the lookup is for a
				// drawable named flag_kr.
				String imgStr = "flag_" + countryCode.toLowerCase();
				int img = cont.getResources().getIdentifier(imgStr, "drawable",
						cont.getPackageName());
				if (img > 0) {
					Item.ivCountry.setBackgroundResource(img);
					Item.ivCountry.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE hides the flag but keeps its space, so the row layout does not
					// shift when no drawable matches.
					Item.ivCountry.setVisibility(View.INVISIBLE);
				}
			
		}
		
		

		// The row is returned with every field, icon and listener set for this position.
		return v;
	}


}

/*
 * Binds contact JSON objects to rows of the contact list layout, showing name and phone, a flag
 * chosen from country_alpha2_code, and phone and SMS buttons. Items arrive as a ready list or as a
 * JSONArray converted by setArrayList. getView inflates or reuses a row, keeps its child views in
 * an ItemHolder stored as the view tag, and wires both buttons to open KeyPad or SmsDetail with
 * that row's number.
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
import kr.co.galrivan.android.toktokcall.activity.sms.SmsDetail;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * kr.co.galrivan.android.toktokcall.activity.adapter
 *    |_ ContactAdapter.java
 * </pre>
 * 연락처 메인 화면 어댑터
 */
public class ContactAdapter extends ArrayAdapter<JSONObject> {
	/**
	 * 연락처 행 뷰 홀더
	 */
	public class ItemHolder{

		/** 이름 */
		public TextView txtname = null;
		/** 전화 번호 */
		public TextView txtphone = null;
		public TextView quick_bar = null;
		
		/** 국기 */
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
	/** 컨텍스트*/
	private final Context cont;
	/** json 객체  */
	private ArrayList<JSONObject> item;
	/** json 길이  */
	private static int leng = 0;
	/**
	 * name, phone and countryCode are overwritten on every getView call, so they only hold the row
	 * bound last.
	 */
	private String name = "";
	private String temp = "";
	private String chosung = "";
	private String phone = "";
	private String countryCode = "";
	
	/**
	 * 
	 * Create a new instance of ContactAdapter
	 * @param context
	 * @param textViewResourceId
	 * @param objectArray
	 */
	public ContactAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> objectArray) {
		super(context, textViewResourceId, objectArray);
		this.cont = context;
		this.item = objectArray; 
	}
	
	/**
	 * Create a new instance of ContactAdapter
	 * @param context
	 * @param textViewResourceId
	 * @param objectArray
	 */
	public ContactAdapter(Context context, int textViewResourceId, JSONArray objectArray) {
		// setArrayList runs twice here, so ArrayAdapter's list and item are separate lists holding
		// the same JSONObjects.
		super(context, textViewResourceId, setArrayList(objectArray));
		this.cont = context;
		this.item = setArrayList(objectArray); 
	}
	
	public ArrayList<JSONObject> getItem(){
		return item;
	}

	/**
	 * Replaces only the list getView reads. ArrayAdapter's own list, and so the row count, stays
	 * as it was, so the new list needs at least that many entries.
	 */
	public void setItem(ArrayList<JSONObject> arrayList){
		this.item = arrayList;
	}
	
	/**
	 * JSONArray 를 JSONObject 리스트로 변환
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray ja){
		ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
		// leng is static, so each conversion in any instance overwrites the one shared value.
		leng = ja.length();
		// getJSONObject throws when an element is not an object. The catch ends the loop there,
		// and the objects read before it are still returned, so [obj, 5, obj] yields one entry.
		try{
		for(int i = 0; i < leng; i++){
			temp.add(ja.getJSONObject(i));
		}
		}catch(Exception e){
			
		}
		return temp;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ItemHolder holder = null;
		JSONObject tempOb = item.get(position);

		countryCode = FormatUtil.getJsString(tempOb, "country_alpha2_code").toLowerCase();
		
		name = FormatUtil.getJsString(tempOb, "name");
		phone = FormatUtil.getJsString(tempOb, "phone");

		// A view is reused only if it carries this layout id, which is stamped below as a marker.
		// Anything else, or null, gets a fresh inflation.
		if(v == null || v.getId()!=R.layout.screen_contact_list_row){
			v = ((LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.screen_contact_list_row, null);
			v.setBackgroundColor(Color.parseColor("#808285"));
			holder = new ItemHolder();
			
			holder.txtname = (TextView) v.findViewById(R.id.contact_name_tv);
			holder.txtphone = (TextView) v.findViewById(R.id.contact_phone_tv);
			holder.quick_bar = (TextView) v.findViewById(R.id.quick_bar);
			holder.ivCountry = (ImageView)v.findViewById(R.id.contact_flag);
			holder.ivFace = (ImageView)v.findViewById(R.id.contact_face);
			
			holder.rowLayout = (LinearLayout) v.findViewById(R.id.contact_row_ll);
			holder.contact_ico_phone = (LinearLayout) v.findViewById(R.id.contact_ico_phone);
			holder.contact_ico_sms = (LinearLayout) v.findViewById(R.id.contact_ico_sms);
			
			v.setTag(holder);
			v.setId(R.layout.screen_contact_list_row);
		}else{
			holder = (ItemHolder) v.getTag();
		}
		
		holder.txtname.setText(name);
		holder.txtphone.setText(phone);
		
		// Listeners are rebuilt on every bind. They read the number from the clicked view's
		// content description, set per row below, because the phone field is overwritten by the
		// next bind.
		View.OnClickListener phoneListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.ico_contact_phone_over);
				Intent selectCall = new Intent(cont, KeyPad.class);
				selectCall.putExtra("work", "selectCall");

				selectCall.putExtra("selectNum", v.getContentDescription());

				cont.startActivity(selectCall);

			}
		};
		
		holder.contact_ico_phone.setContentDescription(phone);
		holder.contact_ico_phone.setOnClickListener(phoneListener);
		holder.contact_ico_sms.setContentDescription(phone);
		holder.contact_ico_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				v.setBackgroundResource(R.drawable.ico_contact_sms_over);
				Intent selectCall = new Intent(cont, SmsDetail.class);
				selectCall.putExtra("selectedMenu", "CONTACT");
				selectCall.putExtra("sendno", v.getContentDescription());
				selectCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				cont.startActivity(selectCall);
			}
		});
		
		if(holder.ivCountry!=null && countryCode!=null){

		    if(countryCode.equals(CommonConstant.MY_COUNTRY_CODE)){

		    	holder.rowLayout.setBackgroundColor(0xe0e0e0);
			}else{

				holder.rowLayout.setBackgroundColor(0xe0e0e0);
			}
			// The code is already lowercased, so a value of US looks up the drawable flag_us.
			String imgStr =  "flag_"+countryCode.toLowerCase();
			// getIdentifier returns 0 when no drawable is named flag_<code>. The flag is then
			// cleared.
			int img = cont.getResources().getIdentifier(imgStr, "drawable", cont.getPackageName());
			if(img > 0){
				holder.ivCountry.setBackgroundResource(img);
			}else{
				holder.ivCountry.setBackgroundResource(0);
			}

		}
		
		return v;
	}
}

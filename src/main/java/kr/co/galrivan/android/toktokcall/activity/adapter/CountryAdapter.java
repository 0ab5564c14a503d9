/*
 * Binds country rate entries to rows of the country list layout, showing each name with its
 * dialing number, a flag, and mobile and landline rates. Both constructors count entries whose
 * viewset is T and publish that count in CommonConstant.COUNTRY_FAVORITE. getView treats that
 * count as the position of the first row after the leading group. getView reuses rows through a
 * CountryHolder tag and draws section headers according to CommonConstant.LANGUAGE_TYPE_ID. It
 * then formats rates by CommonConstant.MY_IDIAL_TYPE, scaled by CommonConstant.MY_EXCHARGE_RATE.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.common.util.HangulUtils;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 * kr.co.galrivan.android.toktokcall.activity.adapter
 *    |_ CountryAdapter.java
 * </pre>
 * 전체 국가 리스트 어댑터
 */
public class CountryAdapter extends ArrayAdapter<JSONObject> {
	/**
	 * Child views of one row, looked up once at inflation and kept as the row's tag.
	 */
	public class CountryHolder{

		/**
		 * quick_bar2 and quick_bar2_txt swap visibility. The text shows the free_land label only
		 * on the boundary row.
		 */
		public LinearLayout quick_bar2;
		// 국가 고유 번호
		public TextView country_num_tv = null;

		// 국가 고유 타입
		public TextView country_type_tv = null;
		// 국가 고유 타입
		public TextView country_type_tv2 = null;
		// 국가 고유 타입
		public TextView country_type_tv3 = null;
		//국가 명
		public TextView country_name_tv = null;
		//초성 구분
		public TextView quick_bar = null;
		//국기
		public ImageView country_flag = null;
		
		public TextView quick_bar2_txt = null;

		public ImageView ico_local = null;
		public ImageView ico_mobile = null;

		public ImageView ico_local2 = null;
		public ImageView ico_mobile2 = null;

		//모바일
		public TextView country_mobile_rate = null;
		
		//유선
		public TextView country_land_rate = null;

		//모바일 무료
		public ImageView ico_country_mobile_rate = null;

		//유선 무료
		public ImageView ico_country_land_rate = null;
		
	}
	/**
	 * chosung and temp hold the current and previous row's header keys while getView runs, and are
	 * overwritten on every bind.
	 */
	private String chosung = "";
	private final Context cont;
	private String name = "";
	private String temp = "";
	private ArrayList<JSONObject> item;
	private String preName = "";
	/**
	 * A non-zero flag skips all section-header logic in getView. The JSONArray constructor leaves
	 * it at 0.
	 */
	private int flag = 0;

	/**
	 * Create a new instance of CountryAdapter
	 * @param context
	 * @param textViewResourceId
	 * @param objectArray
	 * @param locals
	 */
	public CountryAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> objectArray, int locals) {
		super(context, textViewResourceId, objectArray);
		this.cont = context;
		this.item = objectArray;
		this.flag = locals;
		
		// The count goes into a static shared by every CountryAdapter, so the adapter built last
		// sets the boundary. The header logic presumes the T rows come first: with two T rows,
		// position 2 is the first row after them.
		int favor = 0;
		for(int i=0; i<item.size(); i++){
			JSONObject tempOb = item.get(i);
			if(FormatUtil.getJsString(tempOb, "viewset").equals("T")){
				favor++;
				
			}
		}
		CommonConstant.COUNTRY_FAVORITE = favor;
	}
	
	/**
	 * Create a new instance of CountryAdapter
	 * @param context
	 * @param textViewResourceId
	 * @param objectArray
	 */
	public CountryAdapter(Context context, int textViewResourceId, JSONArray objectArray) {
		// ArrayAdapter and item get separate lists from two conversions of the same array.
		super(context, textViewResourceId, setArrayList(objectArray));
		this.cont = context;
		this.item = setArrayList(objectArray);
		
		int favor = 0;
		for(int i=0; i<item.size(); i++){
			JSONObject tempOb = item.get(i);
			if(FormatUtil.getJsString(tempOb, "viewset").equals("T")){
				favor++;
				
			}
		}
		CommonConstant.COUNTRY_FAVORITE = favor;
	}
	
	/**
	 * JSONArray 를 JSONObject 리스트로 변환
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray ja){
		ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
		// A non-object element stops the conversion, and the entries read before it are kept.
		try{
			for(int i = 0; i < ja.length(); i++){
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
		CountryHolder holder = null;
		JSONObject tempOb = item.get(position);

		// A view is reused only if it carries this layout id, stamped below as a marker.
		if(v == null || v.getId() != R.layout.screen_country_list_row){
			LayoutInflater vi = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.screen_country_list_row, null);
			holder = new CountryHolder();
			holder.country_name_tv = (TextView) v.findViewById(R.id.country_name_tv);
			holder.country_num_tv = (TextView) v.findViewById(R.id.country_num_tv);
			holder.country_type_tv = (TextView) v.findViewById(R.id.country_type_tv);
			holder.quick_bar2 = (LinearLayout) v.findViewById(R.id.quick_bar2);
			holder.quick_bar = (TextView) v.findViewById(R.id.quick_bar);
			holder.country_flag = (ImageView) v.findViewById(R.id.country_flag);
			
			holder.ico_local = (ImageView) v.findViewById(R.id.ico_local);
			holder.ico_mobile = (ImageView) v.findViewById(R.id.ico_mobile);
			holder.country_type_tv2 = (TextView) v.findViewById(R.id.country_type_tv2);
			holder.country_type_tv3 = (TextView) v.findViewById(R.id.country_type_tv2);
			holder.quick_bar2_txt = (TextView) v.findViewById(R.id.quick_bar2_txt);
			
			holder.ico_mobile2 = (ImageView) v.findViewById(R.id.ico_mobile2);
			holder.ico_local2 = (ImageView) v.findViewById(R.id.ico_local2);
			
			holder.country_mobile_rate = (TextView) v.findViewById(R.id.country_mobile_rate);
			holder.country_land_rate = (TextView) v.findViewById(R.id.country_land_rate);
			holder.ico_country_mobile_rate = (ImageView) v.findViewById(R.id.ico_country_mobile_rate);
			holder.ico_country_land_rate = (ImageView) v.findViewById(R.id.ico_country_land_rate);
			v.setTag(holder);
			v.setId(R.layout.screen_country_list_row);
		}else{
			holder = (CountryHolder) v.getTag();
		}
		// Every row but the boundary one shows quick_bar2 and no free_land label.
		holder.quick_bar2.setVisibility(View.VISIBLE);
		holder.quick_bar2_txt.setVisibility(View.GONE);

		if (CommonConstant.LANGUAGE_TYPE_ID == 0) {// 한국어
			name = FormatUtil.getJsString(tempOb, "country_name_kr");
			// The header key comes from the first character, so names must be non-empty, since
			// substring(0, 1) throws on an empty string.
			chosung = HangulUtils.getHangulInitialSound(name.substring(0, 1));
			if (flag==0) {
				// Rows below COUNTRY_FAVORITE get no header. The boundary row gets the free_land
				// label plus its key, and each later row compares its key with the row before.
				// With COUNTRY_FAVORITE 3, rows 0 to 2 show none and row 3 shows the label. Row 4
				// shows a header only if its key differs from row 3's.
				if (position == CommonConstant.COUNTRY_FAVORITE) {
					holder.quick_bar2.setVisibility(View.GONE);
					holder.quick_bar2_txt.setVisibility(View.VISIBLE);
					holder.quick_bar2_txt.setText(FormatUtil.getLanguage(cont, R.array.free_land));
					
					holder.quick_bar.setVisibility(View.VISIBLE);
					holder.quick_bar.setText(chosung);
				}else if(position-1 >= CommonConstant.COUNTRY_FAVORITE){
					JSONObject preJso = item.get(position-1);
					temp = FormatUtil.getJsString(preJso, "country_name_kr");
					temp = HangulUtils.getHangulInitialSound(temp.substring(0, 1));
					
					// Differing keys show this row's key as a header, and equal keys hide it.
					if(!temp.equals(chosung)) {
						holder.quick_bar.setVisibility(View.VISIBLE);
						holder.quick_bar.setText(chosung);
					}else{
						holder.quick_bar.setVisibility(View.GONE);
						holder.quick_bar.setText(chosung);
					}
				}else{
					holder.quick_bar.setVisibility(View.GONE);
					holder.quick_bar.setText(chosung);
				}
			}

		} else if (CommonConstant.LANGUAGE_TYPE_ID == 1) {// 한문
			name = FormatUtil.getJsString(tempOb, "country_name_cn");
			if(flag==0){
				// Only the boundary row has a letter header here.
				if (position == CommonConstant.COUNTRY_FAVORITE) {
					chosung = name.substring(0, 1);
					holder.quick_bar2.setVisibility(View.GONE);
					holder.quick_bar2_txt.setVisibility(View.VISIBLE);
					holder.quick_bar2_txt.setText(FormatUtil.getLanguage(cont, R.array.free_land));
					
					holder.quick_bar.setVisibility(View.VISIBLE);
					holder.quick_bar.setText(chosung);
				}else{
					holder.quick_bar.setVisibility(View.GONE);
				}
			}
			
		} else {// 영문
			name = FormatUtil.getJsString(tempOb, "country_name_us");
			// The first character is compared as is and case matters, so a previous name starting
			// with b does not match B.
			chosung = name.substring(0, 1);
			if(flag==0){
				if (position == CommonConstant.COUNTRY_FAVORITE) {
					holder.quick_bar2.setVisibility(View.GONE);
					holder.quick_bar2_txt.setVisibility(View.VISIBLE);
					holder.quick_bar2_txt.setText(FormatUtil.getLanguage(cont, R.array.free_land));
					
					holder.quick_bar.setVisibility(View.VISIBLE);
					holder.quick_bar.setText(chosung);
				}
				
				else if(position-1 >= CommonConstant.COUNTRY_FAVORITE) {
					JSONObject preJso = item.get(position-1);
					temp = FormatUtil.getJsString(preJso, "country_name_us");
					temp = temp.substring(0, 1);
					
					if(!temp.equals(chosung)) {
						holder.quick_bar.setVisibility(View.VISIBLE);
						holder.quick_bar.setText(chosung);
					}else{
						holder.quick_bar.setVisibility(View.GONE);
						holder.quick_bar.setText(chosung);
					}
				}else{
					holder.quick_bar.setVisibility(View.GONE);
					holder.quick_bar.setText(chosung);
				}	
			}
		}
		
		// The NUMBER field is appended in parentheses after the name, so NUMBER 82 gives name(82).
		holder.country_name_tv.setText(name+"("+FormatUtil.getJsString(tempOb, "NUMBER")+")");
		
		String rateTitle = FormatUtil.getLanguage(cont, R.array.rateTitle)+" : ";
		String rateCr = FormatUtil.getLanguage(cont, R.array.ratecr);
		String gubun_mobile = FormatUtil.getJsString(tempOb, "gubun_mobile");
		String gubun_line = FormatUtil.getJsString(tempOb, "gubun_line");
		String type_1 = FormatUtil.getJsString(tempOb, "type_1");
		String type_2 = FormatUtil.getJsString(tempOb, "type_2");
		
		String rate_land = FormatUtil.getJsString(tempOb, "Rate_land");
		String rate_mobile = FormatUtil.getJsString(tempOb, "Rate_mobile");
		String wifi_land = FormatUtil.getJsString(tempOb, "Rate_wifi_land");
		String wifi_mobile = FormatUtil.getJsString(tempOb, "Rate_wifi_mobile");
		String free_land = FormatUtil.getJsString(tempOb, "Rate_free_land");
		String free_mobile = FormatUtil.getJsString(tempOb, "Rate_free_mobile");
		
		
		if(FormatUtil.getJsString(tempOb, "viewset").equals("T")){
			holder.country_type_tv.setText(rateTitle+rate_land+rateCr);
		}else if(gubun_line.equals("ls")){
			holder.country_type_tv.setText(rateTitle+rate_land+rateCr);
		}else{
			holder.country_type_tv.setText(rateTitle+rate_land+rateCr);
		}
		

		// getIdentifier returns 0 when no drawable is named flag_<code>. The flag background is
		// set only when one is found.
		if (holder.country_flag != null) {
			String imgStr = "flag_" + FormatUtil.getJsString(tempOb, "country_alpha2_code","").toLowerCase();
			int img = cont.getResources().getIdentifier(imgStr, "drawable", cont.getPackageName());
			if (img > 0) {
				holder.country_flag.setBackgroundResource(img);
				
			}
		}
		
		Integer temp = 0;
		Integer temp2 = 0;
		// Larger exchange rates get fewer decimals: above 100 none, above 10 one, otherwise up to
		// two. # drops trailing zeros, so 1.50 prints as 1.5.
		DecimalFormat dFormat = new DecimalFormat("#.##");
		
		if(CommonConstant.MY_EXCHARGE_RATE > 100.0f){
			dFormat = new DecimalFormat("#");
		}else if(CommonConstant.MY_EXCHARGE_RATE > 10.0f){
			dFormat = new DecimalFormat("#.#");
		}
		
		// Each dial type V, W, F and C reads its own pair of JSON rate fields. For any other
		// MY_IDIAL_TYPE value the rate views are not touched.
		if("V".equals(CommonConstant.MY_IDIAL_TYPE)){
			
			// Each rate string is trimmed and passed through decimalScale with 3, then multiplied
			// by the exchange rate.
			Number rate_mobile2 = FormatUtil.decimalScale(FormatUtil.getJsString(tempOb, "Rate_mobile","").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;
			Number rate_land2 = FormatUtil.decimalScale(FormatUtil.getJsString(tempOb, "Rate_land","").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;
			
			holder.country_mobile_rate.setVisibility(View.VISIBLE);
			holder.country_land_rate.setVisibility(View.VISIBLE);
			
			holder.country_mobile_rate.setText(dFormat.format(rate_mobile2));
			holder.country_land_rate.setText(dFormat.format(rate_land2));
			
			holder.ico_country_mobile_rate.setVisibility(View.GONE);
			holder.ico_country_land_rate.setVisibility(View.GONE);
			
			
			
		}else if("W".equals(CommonConstant.MY_IDIAL_TYPE)){
			Number rate_mobile2 = FormatUtil.decimalScale(FormatUtil.getJsString(tempOb, "Rate_wifi_mobile","").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;
			Number rate_land2 = FormatUtil.decimalScale(FormatUtil.getJsString(tempOb, "Rate_wifi_land","").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;
			
			holder.country_mobile_rate.setVisibility(View.VISIBLE);
			holder.country_land_rate.setVisibility(View.VISIBLE);
			
			holder.country_mobile_rate.setText(dFormat.format(rate_mobile2));
			holder.country_land_rate.setText(dFormat.format(rate_land2));
			
			holder.ico_country_mobile_rate.setVisibility(View.GONE);
			holder.ico_country_land_rate.setVisibility(View.GONE);
			
			
		}else if("F".equals(CommonConstant.MY_IDIAL_TYPE)){
			
			Number rate_mobile2 = FormatUtil.decimalScale(FormatUtil.getJsString(tempOb, "Rate_free_mobile","").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;
			Number rate_land2 = FormatUtil.decimalScale(FormatUtil.getJsString(tempOb, "Rate_free_land","").trim(), 3) * CommonConstant.MY_EXCHARGE_RATE;
			
			// A type_1 of free replaces the mobile rate text with the free icon, and type_2 does
			// the same for the landline rate, so either can be free on its own.
			if(FormatUtil.getJsString(tempOb, "type_1","").equals("free")){
				holder.country_mobile_rate.setVisibility(View.GONE);
				holder.ico_country_mobile_rate.setVisibility(View.VISIBLE);
				holder.ico_country_mobile_rate.setBackgroundResource(R.drawable.ico_rate_free);
			}else{
				holder.country_mobile_rate.setVisibility(View.VISIBLE);
				holder.country_mobile_rate.setText(dFormat.format(rate_mobile2));
				holder.ico_country_mobile_rate.setVisibility(View.GONE);
			}
			
			if(FormatUtil.getJsString(tempOb, "type_2","").equals("free")){
				holder.country_land_rate.setVisibility(View.GONE);
				holder.ico_country_land_rate.setVisibility(View.VISIBLE);
				holder.ico_country_land_rate.setBackgroundResource(R.drawable.ico_rate_free);
			}else{
				holder.country_land_rate.setVisibility(View.VISIBLE);
				holder.country_land_rate.setText(dFormat.format(rate_land2));
				holder.ico_country_land_rate.setVisibility(View.GONE);
			}
			
			
		}else if("C".equals(CommonConstant.MY_IDIAL_TYPE)){
			
			// Callback rates add the local callback rate before scaling. A rate of 0.1 plus 0.05,
			// at an exchange rate of 10, gives 1.5. Because 10 is not above 10, the #.## format
			// prints 1.5.
			Number rate_mobile2 = (FormatUtil.decimalScale(FormatUtil.getJsString(tempOb, "Rate_callback_mobile","").trim(), 3) + (FormatUtil.decimalScale(CommonConstant.CALLBACK_LOCAL_RATE.trim(), 3))) * CommonConstant.MY_EXCHARGE_RATE;
			Number rate_land2 = (FormatUtil.decimalScale(FormatUtil.getJsString(tempOb, "Rate_callback_land","").trim(), 3) + (FormatUtil.decimalScale(CommonConstant.CALLBACK_LOCAL_RATE.trim(), 3))) * CommonConstant.MY_EXCHARGE_RATE;
			
			holder.country_mobile_rate.setVisibility(View.VISIBLE);
			
			holder.country_land_rate.setVisibility(View.VISIBLE);
			
			holder.country_mobile_rate.setText(dFormat.format(rate_mobile2));
			holder.country_land_rate.setText(dFormat.format(rate_land2));
			
			holder.ico_country_mobile_rate.setVisibility(View.GONE);
			holder.ico_country_land_rate.setVisibility(View.GONE);
		}
		
		return v;
	}

}

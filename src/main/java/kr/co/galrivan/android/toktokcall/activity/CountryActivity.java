/*
 * Shows a searchable list of countries read from the local database and returns the tapped country
 * to the calling screen. onCreate fills the view fields through init, loads either the full list
 * or the major list, depending on the static COUNTRY_LIST_FLAG, and binds it to the ListView
 * through a CountryAdapter. Each edit of the search box rebuilds the adapter, through displayList
 * or from the stored list, and updates the count label. The two tab buttons set the flag and
 * restart the activity. A tap on a row ends the activity with RESULT_OK and the row's data as
 * extras.
 */
package kr.co.galrivan.android.toktokcall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import java.util.ArrayList;

import kr.co.galrivan.android.toktokcall.activity.adapter.CountryAdapter;
import kr.co.galrivan.android.toktokcall.activity.setting.SetMain;
import kr.co.galrivan.android.toktokcall.common.db.DBAdapter;
import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.common.util.HangulUtils;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryActivity extends MainActivity {

    ListView _ListView;
    Intent intent;
    private LinearLayout select_country_division_all, select_country_division_major;
    private TextView count_tv;
    private EditText searchCountryEdit;
    private int bndMenuIndex;

    /**
     * 검색어 저장 변수
     */
    private String searchKeyword = "";
    /**
     * Comes in with the bundle, is handed back in the result intent and is carried into the
     * restarted activity when the tab changes.
     */
    private String callNumber = "";

    /**
     * countryJSArr is what the list shows after onCreate and after the search is cleared.
     * originContryJSArr keeps the list loaded for the open tab, so clearing the search restores it
     * without another database query.
     */
    private JSONArray countryJSArr; // searchKeyword가 포함된 국가리스트 결과
    // JSONArray
    private JSONArray originContryJSArr;// 국가리스트 전체 결과 JSONArray

    private DBAdapter mDb;
    private DBAdapter mLocalDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.screen_country_list, "LinearLayout");

        Bundle bnd = getOutBundle();
        // menuIdx decides where onBackPressed goes (2 or 4) and is passed on unchanged when the
        // tab buttons restart this screen.
        setMenuOn(bnd.getInt("menuIdx"));
        bndMenuIndex = bnd.getInt("menuIdx");

        // 전화번호 넘겨 받음
        callNumber = bnd.getString("callNumber");
        mDb = new DBAdapter(this);
        mLocalDb = new DBAdapter(this);

        EditText search = (EditText) findViewById(R.id.search_country);

        // init has to run before the flag check and before getListOfCountry, because both use the
        // tab layouts and searchCountryEdit, which init looks up.
        init();

        /** list display */
        _ListView = (ListView) findViewById(R.id.CountryListView);

        // When the flag is false, the major list is loaded and the major tab gets the button3
        // background. When it is true, the full list is loaded and the all tab is highlighted.
        if (!CommonConstant.COUNTRY_LIST_FLAG) {
            originContryJSArr = mLocalDb.getCountryListAllFirst("");
            select_country_division_major.setBackgroundResource(R.drawable.button3);
        } else {
            originContryJSArr = mLocalDb.getCountryListAll("");
            select_country_division_all.setBackgroundResource(R.drawable.button3);
        }

        TextView empt = (TextView) findViewById(R.id.empt);
        count_tv = (TextView) findViewById(R.id.country_count_tv);

        // Needs _ListView and count_tv to be assigned first, because it sets the adapter and the
        // count text directly.
        getListOfCountry();
        int count = countryJSArr.length();
        // The row click listener is attached only if this first load returned rows. With zero
        // rows, the list is hidden and the empt text is shown.
        if (count > 0) {
            _ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bnd = new Bundle();
                    // The number, alpha code and countryJS extra all come from the tapped row,
                    // which after a search belongs to another list than countryJSArr.
                    JSONObject j = (JSONObject) parent.getItemAtPosition(position);
                    String selCountryCode = FormatUtil.getJsString(j, "NUMBER");
                    String selCountryAlphaCode = FormatUtil.getJsString(j, "country_alpha2_code", "");
                    bnd.putString("countryJS", parent.getItemAtPosition(position).toString());
                    intent = new Intent();
                    // Both "work" and "works" carry the same value, so a caller reading either key
                    // sees "selectCountry".
                    intent.putExtra("work", "selectCountry");
                    intent.putExtra("works", "selectCountry");
                    intent.putExtra("countryJS", parent.getItemAtPosition(position).toString());
                    intent.putExtra("number", selCountryCode);
                    intent.putExtra("alphaCode", selCountryAlphaCode);
                    intent.putExtra("callNumber", callNumber);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            _ListView.setVisibility(View.GONE);
            empt.setVisibility(View.VISIBLE);
        }

        try {
            search.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        searchKeyword = s.toString();

                        // Any change of the search text rebuilds the adapter from scratch. An
                        // empty string restores the stored list, and anything else is passed on to
                        // displayList.
                        if (searchKeyword.equals("")) {
                            // Clearing the search shows the open tab's list again (all or major,
                            // as COUNTRY_LIST_FLAG chose in onCreate).
                            countryJSArr = originContryJSArr;
                            CountryAdapter cAdt = new CountryAdapter(CountryActivity.this, R.layout.screen_country_list,
                                    countryJSArr);
                            _ListView.setAdapter(null);
                            _ListView.setAdapter(cAdt);
                            count_tv.setText(FormatUtil.getLanguage(CountryActivity.this, R.array.countryName) + " ("
                                    + countryJSArr.length() + ")");
                        } else {
                            displayList(searchKeyword);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 국가데이터를 가지고 온다
     */
    private void getListOfCountry() {

        // At this point, the edit box holds whatever text it has at creation. The tab choice only
        // decides which query's result is kept: getCountryListAll runs every time and is replaced
        // by getCountryListAllFirst when the flag is false.
        String searchStr = searchCountryEdit.getText().toString();
        countryJSArr = mLocalDb.getCountryListAll(searchStr);

        if (!CommonConstant.COUNTRY_LIST_FLAG) {
            countryJSArr = mLocalDb.getCountryListAllFirst(searchStr);
        }

        CountryAdapter cAdt = new CountryAdapter(CountryActivity.this, R.layout.screen_country_list, countryJSArr);
        _ListView.setAdapter(null);
        _ListView.setAdapter(cAdt);
        // The label is the localized countryName text followed by the row count, for example a
        // 230-row list gives "label (230)".
        count_tv.setText(FormatUtil.getLanguage(CountryActivity.this, R.array.countryName) + " ("
                + countryJSArr.length() + ")");
    }

    /**
     * 검색어로 국가리스트를 가져온다
     */
    private JSONArray getListOfCountry(String searchStr) {
        // Used only when the Hangul initial search is off. The keyword goes straight to the
        // database query.
        return mLocalDb.getCountryListBy(searchStr);
    }

    private void init() {
        searchCountryEdit = (EditText) findViewById(R.id.search_country);
        TextView countryCountTvText = (TextView) findViewById(R.id.country_count_tv);
        TextView country_rate_info = (TextView) findViewById(R.id.country_rate_info);
        TextView txtTitleBarCountry = (TextView) findViewById(R.id.txtTitleBarCountry);
        select_country_division_all = (LinearLayout) findViewById(R.id.select_country_division_all);
        select_country_division_major = (LinearLayout) findViewById(R.id.select_country_division_major);

        TextView country_div_txt_all = (TextView) findViewById(R.id.country_div_txt_all);
        TextView country_div_txt_major = (TextView) findViewById(R.id.country_div_txt_major);

        // Every visible text on this screen comes from FormatUtil.getLanguage with a string-array
        // resource, not from a plain string resource.
        country_div_txt_all.setText(FormatUtil.getLanguage(getBaseContext(), R.array.country_div_all_txt));
        country_div_txt_major.setText(FormatUtil.getLanguage(getBaseContext(), R.array.country_div_major_txt));

        TextView emptText = (TextView) findViewById(R.id.empt);


        /** set language 해당부분만 */
        searchCountryEdit.setHint(FormatUtil.getLanguage(this, R.array.country_search_country));
        countryCountTvText.setText(FormatUtil.getLanguage(this, R.array.countryName));
        emptText.setText(FormatUtil.getLanguage(this, R.array.country_empt));
        // The rate line is the currency constant placed directly before the localized per-minute
        // text, with nothing between them.
        country_rate_info.setText(CommonConstant.MY_CURRENCY + FormatUtil.getLanguage(this, R.array.won_minute));
        txtTitleBarCountry.setText(FormatUtil.getLanguage(this, R.array.onse_008_info));

        select_country_division_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching tabs sets the static flag, then restarts this activity with the same
                // menuIdx and number; the caller's pending result is forwarded to the new one.
                // NO_ANIMATION and overridePendingTransition(0, 0) make the swap look instant.
                CommonConstant.COUNTRY_LIST_FLAG = true;
                Intent intent = new Intent(CountryActivity.this, CountryActivity.class);
                intent.putExtra("menuIdx", getMenuOn());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT).putExtra("callNumber", callNumber));
                finish();
                overridePendingTransition(0, 0);
            }
        });

        select_country_division_major.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same restart sequence as the all tab, with the flag set to false so the new
                // instance loads the major list.
                CommonConstant.COUNTRY_LIST_FLAG = false;
                Intent intent = new Intent(CountryActivity.this, CountryActivity.class);
                intent.putExtra("menuIdx", getMenuOn());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT).putExtra("callNumber", callNumber));
                finish();
                overridePendingTransition(0, 0);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Only menu indexes 2 and 4 lead somewhere, to KeyPad and SetMain. For any other index,
        // this method only clears the out bundle, because super.onBackPressed is not called.
        if (getMenuOn() == 2) {
            backPressFinish(KeyPad.class);
        } else if (getMenuOn() == 4) {
            backPressFinish(SetMain.class);
        }

        setOutBundle(null);
    }

    /**
     * 검색어(한글 초성)에 맞는 국가 목록을 반환한다
     */
    private ArrayList<JSONObject> getContactsList() throws Exception {
        ArrayList<JSONObject> contactsList = new ArrayList<JSONObject>();

        // Starts from every row returned for an empty search string and filters them in memory,
        // reading the searchKeyword field rather than a parameter.
        JSONArray tempArray = mLocalDb.getCountryListBy("");

        for (int i = 0; i < tempArray.length(); i++) {

            boolean isAdd = false;
            String name = FormatUtil.getJsString(FormatUtil.getJsObject(tempArray, i), "country_name_kr");

            // A null, empty or whitespace-only keyword keeps every row.
            if (null == searchKeyword || "".equals(searchKeyword.trim())) {
                isAdd = true;
            } else {
                // A row matches when the string HangulUtils builds from the Korean name and the
                // keyword contains the keyword as a substring.
                String iniName = HangulUtils.getHangulInitialSound(name, searchKeyword);
                if (iniName.indexOf(searchKeyword) >= 0) {
                    isAdd = true;
                } else {
                    isAdd = false;
                }
            }
            if (isAdd) {
                contactsList.add(FormatUtil.getJsObject(tempArray, i));
            }
        }
        return contactsList;
    }

    private void addContact(ArrayList<JSONObject> contactsList, String id, String name, String number) throws Exception {

        // A null list is refused with an explicit NullPointerException before any matching is
        // done.
        if (null == contactsList) {
            throw new NullPointerException("contactList가 null 입니다.");
        }

        boolean isAdd = false;

        // Uses the same keyword test as getContactsList, but on the given name instead of a
        // database row.
        if (null == searchKeyword || "".equals(searchKeyword.trim())) {
            isAdd = true;
        } else {
            String iniName = HangulUtils.getHangulInitialSound(name, searchKeyword);
            if (iniName.indexOf(searchKeyword) >= 0) {
                isAdd = true;
            } else {
                isAdd = false;
            }
        }

        if (isAdd) {
            // A match adds every row of originContryJSArr whose _id equals id. No matching id adds
            // nothing, and duplicate ids add one row each. originContryJSArr must already be
            // loaded by onCreate.
            for (int i = 0; i < originContryJSArr.length(); i++) {
                String originid = FormatUtil.getJsString(FormatUtil.getJsObject(originContryJSArr, i), "_id");
                if (originid.equals(id)) {
                    contactsList.add(FormatUtil.getJsObject(originContryJSArr, i));
                }
            }
        }
    }

    /**
     * The parameter has the same name as the field. The Hangul branch still reads the field
     * through getContactsList, which holds the same value because onTextChanged sets it first.
     */
    private void displayList(String searchKeyword) throws Exception {
        // 한글 초성 검색 사용
        if (CommonConstant.LANGUAGE_TYPE_ID == 0) {
            ArrayList<JSONObject> contactsList = getContactsList();
            // This branch hands the adapter an ArrayList and an extra argument of 1, while the
            // other branch passes the JSONArray unchanged.
            CountryAdapter cAdt = new CountryAdapter(this, R.layout.screen_country_list, contactsList, 1);
            _ListView.setAdapter(null);
            _ListView.setAdapter(cAdt);
            count_tv.setText(FormatUtil.getLanguage(this, R.array.countryName) + " ("
                    + contactsList.size() + ")");
        }
        // 한글 초성 검색 사용 안함
        else {
            JSONArray contactsList = getListOfCountry(searchKeyword);
            CountryAdapter cAdt = new CountryAdapter(this, R.layout.screen_country_list, contactsList);
            _ListView.setAdapter(null);
            _ListView.setAdapter(cAdt);
            count_tv.setText(FormatUtil.getLanguage(this, R.array.countryName) + " ("
                    + contactsList.length() + ")");
        }

    }

}

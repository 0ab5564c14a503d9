/*
 * Backs a list of JSONObject rows: one fixed layout is inflated for every row view, and rows can
 * be added one at a time or in bulk from a JSONArray.
 */
package kr.co.galrivan.android.toktokcall.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichListAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Layout resource that getView(View) inflates when there is no old row view to reuse.
	 */
	protected int _layoutId;


	public RichListAdapter(Context c, int textViewResourceId) {
		super(c, textViewResourceId);
		_layoutId = textViewResourceId;
	}


	public RichListAdapter(Context c, int layoutId, ArrayList<JSONObject> list, int totalCount) {
		super(c, layoutId, list);
		_layoutId = layoutId;
	}


	public RichListAdapter(Context c, int layoutId, ArrayList<JSONObject> list) {
		super(c, layoutId, list);
		_layoutId = layoutId;
	}


	/**
	 * Returns the given view unchanged for reuse, or inflates _layoutId with no parent when it is
	 * null.
	 */
	protected View getView(View v) {
		if (v == null) {
			v = View.inflate(getContext(), _layoutId, null);
		}
		return v;
	}


	/**
	 * Adds the elements in order. An element that is not an object throws JSONException, which is
	 * printed and ends the loop, so the elements added before it stay in the adapter.
	 */
	public void add(JSONArray jArry) {

		try {
			for (int i = 0; i < jArry.length(); i++) {
				add(jArry.getJSONObject(i));
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

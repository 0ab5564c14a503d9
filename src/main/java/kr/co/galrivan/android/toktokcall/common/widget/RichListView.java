/*
 * ListView that also holds a total count set by callers and a typed reference to its
 * RichListAdapter, which setAdapter records next to the normal adapter.
 */
package kr.co.galrivan.android.toktokcall.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class RichListView extends ListView {

	/**
	 * Only stored and returned here; nothing in this class compares it with the adapter's size.
	 */
	private int _totalCount = 0;
	private RichListAdapter _listAdapter = null;


	public RichListView(Context context) {
		super(context);
	}


	public RichListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public RichListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public int getTotalCount() {
		return _totalCount;
	}


	public void setTotalCount(int totalCount) {
		this._totalCount = totalCount;
	}


	public RichListAdapter getListAdapter() {
		return _listAdapter;
	}


	public void setListAdapter(RichListAdapter listAdapter) {
		this._listAdapter = listAdapter;
	}


	/**
	 * A non-null adapter must be a RichListAdapter. Otherwise the cast throws ClassCastException
	 * after super.setAdapter has already installed it.
	 */
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		this.setListAdapter((RichListAdapter)adapter);
	}
}

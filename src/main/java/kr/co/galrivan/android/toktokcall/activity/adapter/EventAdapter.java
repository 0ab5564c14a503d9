/*
 * Builds the event list rows from a JSON array of objects, with each row showing a TITLE and a
 * CONTENTSS string. The first row also shows a section header bar, sized from the width given to
 * the constructor and labelled with a localized string. A touch on a row's head repaints it, and
 * lifting the finger toggles the content text between shown and hidden while the arrow image
 * switches to match. Row views are obtained through RichListAdapter's getView(convertView), so
 * this class only binds data and wires the touch handling.
 */
package kr.co.galrivan.android.toktokcall.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.common.util.FormatUtil;
import kr.co.galrivan.android.toktokcall.common.widget.RichListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventAdapter extends RichListAdapter {

	/**
	 * Incremented once for each row bound in getView.
	 */
	int count = 0;
	/**
	 * Width handed in at construction, kept so the first row's header box can be sized from it.
	 */
	int rowWid = 0;

	public EventAdapter(Context context, int textViewResourceId,
			JSONArray items, int width) {
		// The JSONArray is turned into a list by FormatUtil before the base adapter sees it, and
		// the width is passed through as well.
		super(context, textViewResourceId, FormatUtil.convertArrayList(items),
				width);
		rowWid = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject tmpObj = this.getItem(position);
		// The base adapter supplies the row view from convertView, which may be a recycled row
		// from another position.
		View item = this.getView(convertView);

		// The third argument is the fallback passed to FormatUtil for these keys, so the rows use
		// an empty string.
		String title = FormatUtil.getJsString(tmpObj, "TITLE", "");
		String contents = FormatUtil.getJsString(tmpObj, "CONTENTSS", "");

		LinearLayout event_title_bar = (LinearLayout) item
				.findViewById(R.id.event_title_bar);
		LinearLayout title_bar_box_event = (LinearLayout) item
				.findViewById(R.id.title_bar_box_event);
		TextView event_bar_text = (TextView) item
				.findViewById(R.id.event_bar_text);

		// Only the first row shows the section title bar; a recycled view loses it elsewhere.
		if (position == 0) {
			// The header box is 63.75% of the row width, truncated to an int; for a width of 800
			// that gives (int) 510.0 = 510 pixels.
			title_bar_box_event
					.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (rowWid * 0.6375),
							LinearLayout.LayoutParams.WRAP_CONTENT));
			event_title_bar.setVisibility(View.VISIBLE);
			title_bar_box_event.setVisibility(View.VISIBLE);
			// The header text is resolved from the R.array resource by FormatUtil.getLanguage
			// using the adapter's context.
			event_bar_text.setText(FormatUtil.getLanguage(getContext(),
					R.array.event_setTitle));
		} else {
			event_title_bar.setVisibility(View.GONE);
		}

		// Declared final so the anonymous touch listener below can change its color.
		final TextView titleText = ((TextView) item
				.findViewById(R.id.event_title_tv));
		titleText.setText(title);
		final TextView content = ((TextView) item
				.findViewById(R.id.event_content_tv));
		content.setText(contents);

		// The arrow is captured for the listener so that each toggle can swap its image between
		// arrow_open and arrow_close.
		final ImageView arrow = ((ImageView) item.findViewById(R.id.eventArrow));

		RelativeLayout head = (RelativeLayout) item.findViewById(R.id.head);

		// 버튼 클릭시 리스너
		head.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// getAction is compared against the plain action constants, so every touch phase
				// is handled by the case that matches it.
				int action = event.getAction();

				switch (action) {

				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.parseColor("#363739"));
					titleText.setTextColor(Color.parseColor("#FFFFFF"));
					break;

				case MotionEvent.ACTION_UP:
					// Only the finger lifting toggles the content, so a cancelled or moving
					// gesture never changes what is expanded.
					if (content.getVisibility() == View.VISIBLE) {
						content.setVisibility(View.GONE);
						v.setBackgroundColor(Color.parseColor("#363739"));
						arrow.setImageResource(R.drawable.arrow_close);
						titleText.setTextColor(Color.parseColor("#FFFFFF"));
					} else {
						content.setVisibility(View.VISIBLE);
						v.setBackgroundColor(Color.parseColor("#363739"));
						arrow.setImageResource(R.drawable.arrow_open);
						titleText.setTextColor(Color.parseColor("#FFFFFF"));
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					if (content.getVisibility() == View.VISIBLE) {
						v.setBackgroundColor(Color.parseColor("#363739"));
						titleText.setTextColor(Color.parseColor("#FFFFFF"));
					} else {
						v.setBackgroundColor(Color.parseColor("#363739"));
						titleText.setTextColor(Color.parseColor("#FFFFFF"));
					}
					break;
				case MotionEvent.ACTION_MOVE:
					v.setBackgroundColor(Color.parseColor("#363739"));
					titleText.setTextColor(Color.parseColor("#FFFFFF"));
					break;
				}
				// Returning true consumes every event, which keeps the whole gesture coming to
				// this listener and stops the view's own click handling from running.
				return true;
			}
		});

		count++;

		// The row is returned with the header, text and listener bound for this position.
		return item;

	}
}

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

/**
 * Expandable list of notices. Each row shows a title, a registration date and a body that the
 * header opens or closes.
 */
public class NoticeAdapter extends RichListAdapter {

	int count = 0;
	int rowWid = 0;

	public NoticeAdapter(Context context, int textViewResourceId,
			JSONArray items, int width) {
		// The width is passed to RichListAdapter and also kept in rowWid for the title bar box.
		super(context, textViewResourceId, FormatUtil.convertArrayList(items),
				width);
		rowWid = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject tmpObj = this.getItem(position);
		View item = this.getView(convertView);

		String title = FormatUtil.getJsString(tmpObj, "TITLE", "");
		String contents = FormatUtil.getJsString(tmpObj, "CONTENTSS", "");
		String registDT = FormatUtil.getJsString(tmpObj, "REGISTDT", "");

		LinearLayout notice_title_bar = (LinearLayout) item
				.findViewById(R.id.notice_title_bar);
		LinearLayout title_bar_box_notice = (LinearLayout) item
				.findViewById(R.id.title_bar_box_notice);
		TextView notice_bar_text = (TextView) item
				.findViewById(R.id.notice_bar_text);

		// Only the first row gets the section title bar; a recycled view loses it elsewhere.
		if (position == 0) {
			// The box is 63.75% of the row width; for a width of 720, (int)(720 * 0.6375) = 459.
			title_bar_box_notice
					.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (rowWid * 0.6375),
							LinearLayout.LayoutParams.WRAP_CONTENT));
			notice_title_bar.setVisibility(View.VISIBLE);
			title_bar_box_notice.setVisibility(View.VISIBLE);
			notice_bar_text.setText(FormatUtil.getLanguage(getContext(),
					R.array.notice));
		} else {
			notice_title_bar.setVisibility(View.GONE);
		}

		final TextView titleText = ((TextView) item
				.findViewById(R.id.notice_title_tv));
		titleText.setText(title);
		((TextView) item.findViewById(R.id.notice_registdt_tv))
				.setText(registDT);

		final TextView content = ((TextView) item
				.findViewById(R.id.notice_content_tv));
		content.setText(contents);
		final ImageView arrow = ((ImageView) item
				.findViewById(R.id.NoticeArrow));

		RelativeLayout head = (RelativeLayout) item.findViewById(R.id.head);

		// 버튼 클릭시 리스너
		head.setOnTouchListener(new View.OnTouchListener() {
			// Returning true takes every touch on the header, so the toggle must stay in ACTION_UP
			// and head gets no click events.
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();

				switch (action) {

				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.parseColor("#363739"));
					titleText.setTextColor(Color.parseColor("#FFFFFF"));
					break;

				case MotionEvent.ACTION_UP:
					// A release hides a visible body with GONE, shows a hidden one, and sets the
					// arrow to match.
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
				return true;
			}
		});

		count++;

		return item;

	}

}

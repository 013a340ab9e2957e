/*
 * Builds one row per notice map, showing the title, send time, sender and read state. Each call
 * inflates a fresh view without reusing convertView.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 通知公告列表Adapter适配器
 * 
 *
 */
public class NoticeListAdapter extends BaseAdapter {

	private List<Map<String, String>> data;
	private LayoutInflater inflater;
	private Context context;

	public NoticeListAdapter(Context context,
			List<Map<String, String>> data) {
		super();
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = data.get(position);
		View view = inflater.inflate(R.layout.notice_list_item, null);
		TextView title = (TextView) view.findViewById(R.id.notice_title);
		String title_text = map.get("BULLETIN_TITLE");
		// Titles over 15 characters are cut to 12 plus "...", so a 20-character title is shown as
		// 15 characters.
		if (title_text.length() > 15) {
			title_text = title_text.substring(0, 12) + "...";
		}
		title.setText(title_text);
		TextView date = (TextView) view.findViewById(R.id.notice_date);
		// Drops everything from the last colon on, e.g. "12:30:45" shows as "12:30"; the value
		// must contain a colon or substring throws.
		date.setText(map.get("SEND_TIME").substring(0, map.get("SEND_TIME").lastIndexOf(":")));
		TextView author = (TextView) view.findViewById(R.id.notice_author);
		author.setText(map.get("BULLETIN_SENDER"));
		TextView isread = (TextView) view.findViewById(R.id.notice_isread);
		String isRead = map.get("BULLETIN_STATE");
		isread.setText(isRead);
		// Only the exact state "未读" is shown, in the highlight color; any other state is hidden
		// but keeps its space, as INVISIBLE does.
		if (isRead.equals("未读")){
			isread.setTextColor(context.getResources().getColor(R.color.option_text_color));
		}else{
			isread.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}

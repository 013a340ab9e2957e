/*
 * Lists week entries in meeting_tree rows, each showing a week label and a date from its map, and
 * highlights at most one row. The highlighted position is kept in selItem and changed through
 * setSelItem, which also redraws the list.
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

public class MeetingWeekAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String,String>> data;
	private LayoutInflater layoutInflater;
	/**
	 * -1 matches no position, since positions start at 0, so nothing is highlighted until
	 * setSelItem is called.
	 */
	private int selItem = -1;

	public MeetingWeekAdapter(Context context,
			List<Map<String, String>> data) {
		this.context = context;
		this.data = data;

		this.layoutInflater = LayoutInflater.from(context);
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
		// Rows are inflated fresh and the background is set in both branches, so no highlight
		// remains from an earlier selection.
		convertView = layoutInflater.inflate(R.layout.meeting_tree, null);
		
		TextView week = (TextView) convertView.findViewById(R.id.meeting_week);
		TextView data = (TextView) convertView.findViewById(R.id.meeting_data);
		week.setText(map.get("week"));
		data.setText(map.get("date"));
		
		if(position == selItem){
			convertView.setBackgroundResource(R.drawable.meeting_tree_bg_sel);
		}else{
			convertView.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
		}
		
		return convertView;
	}

	public int getSelItem() {
		return selItem;
	}

	public void setSelItem(int selItem) {
		this.selItem = selItem;
		// The rebind is needed so the new highlight shows at once, not just whenever rows happen
		// to be redrawn.
		notifyDataSetChanged();
	}
	
	
}

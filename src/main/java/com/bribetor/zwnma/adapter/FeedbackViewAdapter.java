/*
 * Renders feedback entries as a list that switches between two row layouts: items flagged by
 * getIfFeedback use the left layout, and all others use the right layout. Each row shows the
 * item's title and, in a single text view, its content followed by a blank line and its time. A
 * new row is inflated on every call, so a recycled view of the other layout is never reused by
 * mistake.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.FeedbackViewListInfo;

import java.util.ArrayList;

public class FeedbackViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FeedbackViewListInfo> fvliArrayList;
	private LayoutInflater layoutInflater;
	
	public FeedbackViewAdapter(Context context,ArrayList<FeedbackViewListInfo> fvliArrayList) {
		this.context = context;
		this.fvliArrayList = fvliArrayList;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return fvliArrayList.size();
	}

	@Override
	public FeedbackViewListInfo getItem(int position) {
		return fvliArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The id is the position, so it is not stable if entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FeedbackViewListInfo tempListInfo = fvliArrayList.get(position);
		
		// True selects the left layout and false the right one. Both branches fill the title and
		// content the same way, only through different view ids.
		if(tempListInfo.getIfFeedback()){
			convertView = layoutInflater.inflate(R.layout.sys_feedback_view_list_item_left, null);
			TextView titleTextView = (TextView)convertView.findViewById(R.id.sys_feedback_view_list_item_left_title);
			TextView contentTextView = (TextView)convertView.findViewById(R.id.sys_feedback_view_list_item_left_content);
			titleTextView.setText(tempListInfo.getTitle());
			// The "\r\n\r\n" puts one blank line between body and time, e.g. content "Hi" and time
			// "10:00" give "Hi", then an empty line, then "10:00".
			contentTextView.setText(tempListInfo.getContent()+"\r\n\r\n"+tempListInfo.getTime());
		}else {
			convertView = layoutInflater.inflate(R.layout.sys_feedback_view_list_item_right, null);
			TextView titleTextView = (TextView)convertView.findViewById(R.id.sys_feedback_view_list_item_right_title);
			TextView contentTextView = (TextView)convertView.findViewById(R.id.sys_feedback_view_list_item_right_content);
			titleTextView.setText(tempListInfo.getTitle());
			contentTextView.setText(tempListInfo.getContent()+"\r\n\r\n"+tempListInfo.getTime());
		}
		
		return convertView;
	}
	
	

}

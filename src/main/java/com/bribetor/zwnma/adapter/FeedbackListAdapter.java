/*
 * Shows FeedbackListInfo items in layout_feedback_list_listitem rows and inflates a fresh row on
 * every getView call instead of reusing convertView. Each row gets an icon, a title, content and
 * an id from its item, plus a marker that is visible only for items flagged as newest.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.FeedbackListInfo;

import java.util.ArrayList;

public class FeedbackListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, and getCount and getView read it live, so the caller must call
	 * notifyDataSetChanged after changing it.
	 */
	private ArrayList<FeedbackListInfo> arrayList;
	private LayoutInflater layoutInflater;
	
	public FeedbackListAdapter(Context context , ArrayList<FeedbackListInfo> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public FeedbackListInfo getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any recycled convertView is discarded, so no state from an earlier row can carry over,
		// at the cost of one inflation per bound row.
		convertView = layoutInflater.inflate(R.layout.layout_feedback_list_listitem, null);
		FeedbackListInfo tempFeedbackListInfo = arrayList.get(position);
		
		ImageView contentImageView = (ImageView)convertView.findViewById(R.id.listitemad_pic);
		TextView titleTextView = (TextView)convertView.findViewById(R.id.listitemad_title);
		TextView contentTextView = (TextView)convertView.findViewById(R.id.listitemad_content);
		TextView idTextView = (TextView)convertView.findViewById(R.id.listitemad_id);
		ImageView newestImageView = (ImageView)convertView.findViewById(R.id.listitemad_image);
		
		// The value from getFeedbackIcon is used as a drawable resource id.
		contentImageView.setBackgroundResource(tempFeedbackListInfo.getFeedbackIcon());
		titleTextView.setText(tempFeedbackListInfo.getFeedbackTitle());
		contentTextView.setText(tempFeedbackListInfo.getFeedbackContent());
		idTextView.setText(tempFeedbackListInfo.getFeedbackId());
		if(tempFeedbackListInfo.getIfNewest()){
			newestImageView.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not
			// they are newest.
			newestImageView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}

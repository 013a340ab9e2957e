/*
 * Shows a list of map-backed entries. Each row has a shortened title, the user, a trimmed time and
 * three fixed icons. Cache.ISPAD sets both the layout and the truncation lengths, so phone rows
 * get the shorter title and time. Each map needs a non-null "title", while "user" and "time" go
 * through String.valueOf.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;

import java.util.List;
import java.util.Map;

public class ZwAssistListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Kept by reference, so the caller's later changes appear once the adapter is told its data
	 * changed.
	 */
	private List<Map<String, Object>> assistList;

	@SuppressWarnings("unused")
	private Context cont;
	
	public ZwAssistListAdapter(Context context, List<Map<String, Object>> assistList) {
		layoutInflater= LayoutInflater.from(context);
		this.assistList = assistList;
		cont=context;
	}

	@Override
	public int getCount() {
		return assistList.size();
	}

	@Override
	public Object getItem(int position) {
		return assistList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (!Cache.ISPAD)
		 view = layoutInflater.inflate(R.layout.zw_main_list_phone_item, null);
		else
		 view = layoutInflater.inflate(R.layout.zw_main_list_item, null);
		TextView textView = (TextView) view.findViewById(R.id.main_list_text);
		TextView name=(TextView)view.findViewById(R.id.main_list_name);
		TextView time=(TextView)view.findViewById(R.id.main_list_time);
		
		ImageView titleImage=(ImageView)view.findViewById(R.id.main_list_titleImg);
		ImageView headImage=(ImageView)view.findViewById(R.id.main_list_headImg);
		ImageView timeImage=(ImageView)view.findViewById(R.id.main_list_timeImg);
		
		
		Map<String, Object> info = assistList.get(position);
		String title = info.get("title").toString();
		// On phones a title longer than 10 characters keeps its first 7 plus "...". Otherwise a
		// title longer than 12 keeps its first 12 plus "...". A 20-character title becomes 10
		// characters on a phone and 15 otherwise.
		if (!Cache.ISPAD) {
		if(title.length() > 10) {
			title = title.substring(0,7)+"...";
		}}
		else {
			if(title.length() > 12) {
				title = title.substring(0,12)+"...";
			}
		}
		textView.setText(title);
		name.setText(String.valueOf(info.get("user")));
		// String.valueOf never returns null, so a missing time becomes the text "null".
		String times=String.valueOf(info.get("time"));
		if(times != null && !times.equals("")) {
			// Phones show characters 5 through 9 and other devices the first 10. Either way the
			// value must be at least 10 characters long or substring throws.
			if(!Cache.ISPAD) {
			times=times.substring(5, 10);
			}else {
			times = times.substring(0, 10);
			}
		}
		time.setText(times);
		// Every row gets the same three icons.
		titleImage.setImageResource(R.drawable.img_main_plan_auditing);
		headImage.setImageResource(R.drawable.zw_apply_person);
		timeImage.setImageResource(R.drawable.zw_apply_time);
		return view;
	}
}

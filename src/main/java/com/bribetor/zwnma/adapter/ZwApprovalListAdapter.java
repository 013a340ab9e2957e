/*
 * Binds approval maps into rows showing a title, a user and a short time. Cache.ISPAD selects
 * either the phone row layout or the pad row layout.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;

import java.util.List;
import java.util.Map;

public class ZwApprovalListAdapter extends BaseAdapter {

	private Context cont;
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> list;

	public ZwApprovalListAdapter(Context cont, List<Map<String, Object>> list) {
		this.layoutInflater = LayoutInflater.from(cont);
		this.list = list;
		this.cont=cont;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on each call, so the layout choice follows ISPAD at bind time.
		View view =null;
		if(!Cache.ISPAD){//手机
			view = layoutInflater.inflate(R.layout.zw_approval_list_phone_item, null);
		}else {
			view = layoutInflater.inflate(R.layout.zw_approval_list_item, null);
		}
		TextView titleView = (TextView) view.findViewById(R.id.approval_title);
		TextView userView = (TextView) view.findViewById(R.id.approval_user);
		TextView timeView = (TextView) view.findViewById(R.id.approval_time);
		
		Map<String, Object> map = list.get(position);
		// The keys title, user and time must be present and non-null, or toString throws.
		titleView.setText(map.get("title").toString());
		userView.setText(map.get("user").toString());
		
		// Keeps characters 5 to 9 of the time text, so the text must be at least ten characters
		// long; for a value laid out as yyyy-MM-dd HH:mm this gives MM-dd.
		String time = map.get("time").toString().substring(5,10);
		timeView.setText(time);
		return view;
	}

}

/*
 * Supplies one page of approval entries to an AdapterView. The constructor copies at most
 * APP_PAGE_SIZE maps from the full list, starting at page * APP_PAGE_SIZE. getView then inflates a
 * row for each copied map, showing its title, user and time. Each map needs non-null "title" and
 * "time" values.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZwApprovalViewPagerItemAdapter extends BaseAdapter{
	private Context mContext;
	private PackageManager pm;
	
	/**
	 * Holds only the current page's slice, and getCount and getView index into this slice rather
	 * than into the caller's list.
	 */
	List<Map<String,Object>> approvalList;
	/**
	 * Items per page, so page 2 starts at index 8.
	 */
	public final static int APP_PAGE_SIZE = 4;
	public ZwApprovalViewPagerItemAdapter(Context context, List<Map<String, Object>> list, int page) {
		this.mContext = context;
		approvalList=new ArrayList<Map<String,Object>>();
		int displayCount=0;
		// copy only the items that belong to the requested page
		for(int i=(page*APP_PAGE_SIZE);((displayCount<APP_PAGE_SIZE)&&(i<list.size()));i++){
			approvalList.add(list.get(i));
			displayCount++;
		}
	}

	@Override
	public int getCount() {
		return approvalList.size();
	}

	@Override
	public Object getItem(int position) {
		Map<String,Object> appinfo=approvalList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (!Cache.ISPAD)
			view = LayoutInflater.from(mContext).inflate(
					R.layout.zw_approval_viewpager_phone_item, parent, false);
		else
			view = LayoutInflater.from(mContext).inflate(
					R.layout.zw_approval_viewpager_item, parent, false);
		Map<String,Object> appinfo=approvalList.get(position);
		LinearLayout item_tag=(LinearLayout)view.findViewById(R.id.item_tag);
		TextView title = (TextView)view.findViewById(R.id.approval_title);
		TextView user = (TextView)view.findViewById(R.id.approval_user);
		TextView time = (TextView)view.findViewById(R.id.approval_time);
		// The whole map is stored as the tag of item_tag, so code that handles the view can read
		// the entry back from it.
		item_tag.setTag(appinfo);
		String approval_title = appinfo.get("title").toString();
		if(approval_title.length() > 15) {
			approval_title = approval_title.substring(0, 14);
		}
		String times = appinfo.get("time").toString();
				// Keeps characters 5 through 9 of the time string. Any value shorter than 10
				// characters makes substring throw StringIndexOutOfBoundsException.
				times = times.substring(5,10);
		title.setText(approval_title);
		user.setText(String.valueOf(appinfo.get("user")));
		time.setText(times);
		return view;
	}
	
}

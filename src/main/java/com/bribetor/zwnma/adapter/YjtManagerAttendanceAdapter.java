/*
 * Shows attendance entries as rows of name and phone, and highlights the entries whose clicked
 * flag is set. Row views are recycled through a Holder stored as the view tag, so each recycled
 * view inflates its layout and looks up its children only once.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.YjtManagerAttendance;

import java.util.ArrayList;

public class YjtManagerAttendanceAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private ArrayList<YjtManagerAttendance> mList;
	
	private LayoutInflater inflater;
	
	public YjtManagerAttendanceAdapter(Context context, ArrayList<YjtManagerAttendance> list) {
		this.mContext = context;
		this.mList = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mList.size();
	}


	public YjtManagerAttendance getItem(int position) {
		return mList.get(position);
	}


	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		YjtManagerAttendance yjtManagerAttendance = mList.get(position);
		
		Holder holder = null;
		
		// A fresh view gets a new holder tagged on it; a recycled view returns the holder that was
		// set here earlier.
		if (convertView == null) {
			
			holder = new Holder();
			
			convertView = inflater.inflate(R.layout.yjt_manager_attendance_list_item, null);
			holder.nameTextView = (TextView)convertView.findViewById(R.id.yjt_manager_attendance_username);
			holder.phoneTextView = (TextView)convertView.findViewById(R.id.yjt_manager_attendance_userphone);
			holder.ll = (LinearLayout)convertView.findViewById(R.id.yjt_manager_attendance_ll);
			holder.view= convertView;
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		
		holder.nameTextView.setText(yjtManagerAttendance.getUserName());
		holder.phoneTextView.setText(yjtManagerAttendance.getUserPhone());
		
		// Both branches set a color because a recycled row keeps the background of the entry it
		// showed before.
		if (yjtManagerAttendance.isbIfClicked()) {
			holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.aqua));  // 选中
		}else {
			holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.white));  // 默认
		}
		// Returns the view saved in the holder, which is the same object as convertView.
		return holder.view;
	}
	
	public class Holder {
		private LinearLayout ll;
		private TextView nameTextView,phoneTextView;
		private View view;
	}

}

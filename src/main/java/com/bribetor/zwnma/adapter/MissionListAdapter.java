/*
 * Lists missions with title, progress, priority, state and dates, plus an optional selection
 * checkbox. Each item's bIfShow flag decides whether its checkbox appears, and bIfChecked gives
 * its checked state. User toggles write back to the item, while checkAll and reverse change every
 * item's flag and then redraw the list.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.MissionListInfo;

import java.util.ArrayList;

public class MissionListAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<MissionListInfo> mList;
	private LayoutInflater inflater;
	
	public MissionListAdapter(Context context,ArrayList<MissionListInfo> list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MissionListInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MissionListInfo mli = mList.get(position);
		Holder holder = new Holder();
		// Because every row is new, no listener from another position is attached when setChecked
		// runs below.
		convertView = inflater.inflate(R.layout.mission_list_item, null);
		holder.titleTextView = (TextView) convertView.findViewById(R.id.mission_list_item_title);
		holder.processTextView = (TextView) convertView.findViewById(R.id.mission_list_item_progress);
		holder.priorityTextView = (TextView) convertView.findViewById(R.id.mission_list_item_priority);
		holder.stateTextView = (TextView) convertView.findViewById(R.id.mission_list_item_state);
		holder.startDateTextView = (TextView) convertView.findViewById(R.id.mission_list_item_date);
		holder.endDateTextView = (TextView) convertView.findViewById(R.id.mission_list_item_end);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.mission_list_item_img);
		holder.view = convertView;
		
		holder.titleTextView.setText("标题:" + StringHelper.ToDBC(mli.getTitle()));
		// Progress shows "--" for the states "已撤销" and "未发布"; otherwise it is the process value
		// plus a percent sign, e.g. process "40" gives "进度: 40%".
		holder.processTextView.setText("进度: " + (mli.getState().equals("已撤销") || mli.getState().equals("未发布") ? "--" : mli.getProcess() + "%"));
		holder.priorityTextView.setText("优先级: " + mli.getPriority());
		holder.stateTextView.setText("状态:" + mli.getState());
		holder.startDateTextView.setText("开始时间:" + mli.getStartTime());
		holder.endDateTextView.setText("结束时间:" + mli.getEndTime());
		
		if(mli.isbIfShow()){
			holder.checkBox.setVisibility(View.VISIBLE);
			if(mli.isbIfChecked()){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			
			// The listener is attached after setChecked, so restoring the saved state does not
			// call back into the item.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mList.get(position).setbIfChecked(isChecked);
				}
			});
		}else{
			// A hidden box is shown unchecked, but the item's bIfChecked flag is left as it is.
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
		}
		
		return holder.view;
	}
	
	public class Holder{
		private TextView titleTextView;
		private TextView priorityTextView;
		private TextView processTextView;
		private TextView startDateTextView;
		private TextView endDateTextView;
		private TextView stateTextView;
		private CheckBox checkBox;
		private View view;
		
	}
	
	/**
	 * Marks every item, including those whose checkbox is hidden; notifyDataSetChanged then
	 * rebuilds the rows so the boxes show the new flags.
	 */
	public void checkAll(){
		for(MissionListInfo mli : mList){
			mli.setbIfChecked(true);
		}
		MissionListAdapter.this.notifyDataSetChanged();
	}
	/**
	 * Flips each item's flag, e.g. checked, unchecked, unchecked becomes unchecked, checked,
	 * checked, then redraws the same way.
	 */
	public void reverse(){
		for(MissionListInfo mli : mList){
			mli.setbIfChecked(!mli.isbIfChecked());
		}
		MissionListAdapter.this.notifyDataSetChanged();
	}

}

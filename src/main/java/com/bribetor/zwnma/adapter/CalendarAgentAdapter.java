/*
 * Single-choice list of agents built from maps holding MANDATORY_NAME and MANDATORY_ID. A stack
 * holds the selected row index, with at most one entry. A checkbox click pops it and pushes the
 * row again only if the box is now checked. getView checks only the row equal to the stack top,
 * and getCheckUser and getCheckUserName read the selection from that same top.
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

import com.bribetor.zwnma.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class CalendarAgentAdapter extends BaseAdapter {

	private List<Boolean> checkedState = new ArrayList<Boolean>();
	//实现单选关键数据结构
	private Stack<Integer> posStack = new Stack<Integer>();
	
	private LayoutInflater layoutInflater;
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	/**
	 * The raw list replaces the default list, and its maps are read by key in getView and in the
	 * getters.
	 */
	public CalendarAgentAdapter(Context context,List ls) {
	    list = ls;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	//处理选中
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The tag is the row index set in getView.
			int location = (Integer)v.getTag();
			//当栈顶有元素的时候
			if(posStack.size() > 0) {
				//取出栈顶元素
				posStack.pop();
			}
			// Because of the pop above, unchecking clears the selection. Example: selecting row 2
			// gives [2], clicking row 5 gives [5], and unchecking row 5 gives [].
			if (((CheckBox)v).isChecked()) {
				//重新压入当前选择的索引
				posStack.push(location);
				// The redraw re-inflates the rows, so the previously checked row comes back
				// unchecked.
				notifyDataSetChanged();
			}
		
		}
		
	};

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton btn, boolean checked) {
			int location = (Integer)btn.getTag();
			posStack.pop();
			posStack.push(location);
		}

	};
	
	@Override
	public View getView(int location, View view, ViewGroup arg2) {
		// A fresh row is inflated on each call, so the checkbox state comes only from posStack.
		View view1 = layoutInflater.inflate(R.layout.calendar_agent_listitem, null);
		TextView tvName = (TextView)view1.findViewById(R.id.tv_name);	
		CheckBox cbState = (CheckBox)view1.findViewById(R.id.cb_state);
		cbState.setTag(location);
		
		// peek() returns an Integer, which is unboxed for the comparison with location.
		if(posStack.size() > 0 && posStack.peek() == location) {			
			cbState.setChecked(true);
		} 
		tvName.setText((String)list.get(location).get("MANDATORY_NAME"));
		
		cbState.setOnClickListener(onClickListener);
		
		return view1;
	}
	
	//获取选中用户ID
	public String getCheckUser(){
		// Returns the selected id with a trailing comma, for example "A01,", or "" when nothing is
		// selected.
		String users = "";
		if(posStack.size() > 0) {			
			users += list.get(posStack.peek()).get("MANDATORY_ID") + ",";
		}
		return users;
	}
	//获取选中用户名称
		public String getCheckUserName(){
			// Same format as getCheckUser, using MANDATORY_NAME.
			String users = "";
			if(posStack.size() > 0) {			
				users += list.get(posStack.peek()).get("MANDATORY_NAME") + ",";
			}
			return users;
		}
}

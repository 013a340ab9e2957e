/*
 * Binds a list of WorkplanListInfo records to rows of the workplan_list_item layout. getView turns
 * the record's plan type code into a Chinese label. It then picks one of four row arrangements
 * from the sub type code, filling a title, two middle slots and a bottom line. The row holder is
 * kept in a field rather than tagged on the view, so each call builds a new view and a new holder.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.WorkplanListInfo;

import java.util.ArrayList;
import java.util.List;

public class WorkplanListAdapter extends BaseAdapter{

	/**
	 * The constructor replaces this empty list with the caller's list, so rows read the caller's
	 * list directly.
	 */
	private List<WorkplanListInfo> data = new ArrayList<WorkplanListInfo>();
	
	private LayoutInflater layoutInflater;

	private Context context;

	/**
	 * Every getView call overwrites this, so it only holds the views of the row built most
	 * recently.
	 */
	private ItemHolder h;

	private String type;

	/**
	 * Keeps the given list itself, not a copy; a null list makes getCount throw.
	 */
	public WorkplanListAdapter(Context context,List<WorkplanListInfo> customerList){
		this.context = context;
		this.data = customerList;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		WorkplanListInfo workplanListInfo = data.get(position);
		// Inflates a new row on every call instead of reusing convertView, so no text view can
		// carry text from an earlier record.
		convertView = layoutInflater.inflate(R.layout.workplan_list_item, null);
		h = new ItemHolder();
		h.workplanListTitle = (TextView)convertView.findViewById(R.id.workplan_list_title);
		h.workplanListCenterLeft = (TextView)convertView.findViewById(R.id.workplan_list_center_left);
		h.workplanListCenterRight = (TextView)convertView.findViewById(R.id.workplan_list_center_Right);
		h.workplanListBottom = (TextView)convertView.findViewById(R.id.workplan_list_bottom);
		//1.获取计划类型
		String planType = "";
		// Codes 00A to 00G map to daily, weekly, monthly, quarterly, yearly, other and all-types
		// labels. A null or unlisted code leaves the label empty, so the row shows only a prefix
		// such as "计划类型:  ".
		if (workplanListInfo.getPlanType()!=null && workplanListInfo.getPlanType().equals("00A")) {
			//日计划
			planType = "日计划";
		}else if (workplanListInfo.getPlanType()!=null && workplanListInfo.getPlanType().equals("00B")) {
			//周计划
			planType = "周计划";
		}else if (workplanListInfo.getPlanType()!=null && workplanListInfo.getPlanType().equals("00C")) {
			//月计划
			planType = "月计划";
		}else if (workplanListInfo.getPlanType()!=null && workplanListInfo.getPlanType().equals("00D")) {
			//季计划
			planType = "季计划";
		}else if (workplanListInfo.getPlanType()!=null && workplanListInfo.getPlanType().equals("00E")) {
			//年计划
			planType = "年计划";
		}else if (workplanListInfo.getPlanType()!=null && workplanListInfo.getPlanType().equals("00F")) {
			//其他计划
			planType = "其他计划";
		}else if (workplanListInfo.getPlanType()!=null && workplanListInfo.getPlanType().equals("00G")) {
			//全部类型
			planType = "全部类型";
		}
			
		// A null or unlisted sub type matches no branch, and the row keeps the layout's default
		// texts.
		if (workplanListInfo.getSubType()!=null && workplanListInfo.getSubType().equals("00A")) {
			//已阅情况  
			h.workplanListTitle.setText(workplanListInfo.getPlanTitle());  // 标题
			// Shows the read count over the total; for example, 3 read of 5 gives "已阅情况:  3/5".
			h.workplanListCenterLeft.setText("已阅情况:  "+workplanListInfo.getPyReadCount()+"/"+workplanListInfo.getPyCount()); // 已阅情况
			h.workplanListCenterRight.setText("计划类型:  "+planType);   // 计划类型
			h.workplanListBottom.setText("提交时间:  "+workplanListInfo.getSubTime());  // 提交时间
		}
		else if (workplanListInfo.getSubType()!=null && workplanListInfo.getSubType().equals("00B")) {
			//上次操作日期
			h.workplanListTitle.setText(workplanListInfo.getPlanTitle());  // 标题
			h.workplanListCenterLeft.setText("计划类型:  "+planType);  // 计划类型
			// Cleared explicitly so that this arrangement shows only the plan type in the middle.
			h.workplanListCenterRight.setText("");    // 空
			h.workplanListBottom.setText("上次操作时间:  "+workplanListInfo.getSubTime());  // 上次操作日期
		}
		else if (workplanListInfo.getSubType()!=null && (workplanListInfo.getSubType().equals("00C") || workplanListInfo.getSubType().equals("00D") )) {
			//提交日期
			h.workplanListTitle.setText(workplanListInfo.getPlanTitle());  // 标题
			// Sub types 00C and 00D share one arrangement, with the creator name on the left.
			h.workplanListCenterLeft.setText("计  划  人:  "+workplanListInfo.getCreaterName());  // 计划人
			h.workplanListCenterRight.setText("计划类型:  "+planType);   // 计划类型
			h.workplanListBottom.setText("提交时间:  "+workplanListInfo.getSubTime());  // 提交日期
		}
		else if (workplanListInfo.getSubType()!=null && workplanListInfo.getSubType().equals("00E")) {
			//未提交数 截止日期
			h.workplanListTitle.setText(workplanListInfo.getPlanTitle()); // 标题
			h.workplanListTitle.setText(workplanListInfo.getPlanTitle());  // 标题
			// Shows the not-submitted count over the submit count, so 2 and 6 give "未提交数:  2/6".
			// The deadline takes the place of a submit time on the bottom line.
			h.workplanListCenterLeft.setText("未提交数:  "+workplanListInfo.getNotSubCount()+"/"+workplanListInfo.getSubCount()); //未提交数
			h.workplanListCenterRight.setText("计划类型:  "+planType); // 计划类型
			h.workplanListBottom.setText("截止日期:  "+workplanListInfo.getDeadLine());  //截止日期
		}
		return convertView;
	}
	
	class ItemHolder {
		public TextView workplanListTitle;  // 标题
		public TextView workplanListCenterLeft;  // 中心左显示内容
		public TextView workplanListCenterRight;  // 中心右显示内容
		public TextView workplanListBottom;  // 底部日期
	}

}

/*
 * Shows ReportListInfo entries as four-line list rows whose text depends on the report's sub type.
 * getView inflates a fresh row on each call and turns the report type code into a label. It then
 * picks one of four text arrangements by sub type. The holder only gathers that row's views for
 * the current call and is not stored on the view.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.ReportListInfo;

import java.util.ArrayList;
import java.util.List;

public class ReportListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Replaced by the list passed to the constructor, so the adapter reads the caller's list
	 * itself.
	 */
	private List<ReportListInfo> data=new ArrayList<ReportListInfo>();
	
	//用来导入布局
	private LayoutInflater layoutInflater;
	/**
	 * Overwritten on every getView call; it holds the views of the row built most recently.
	 */
	private ItemHolder h;
	
	
	public ReportListAdapter(Context context,
			List<ReportListInfo> customerList){
	  this.context=context;
	  this.data=customerList;
	  this.layoutInflater=LayoutInflater.from(context);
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
		ReportListInfo report=data.get(position);
		// A new row is inflated each time and convertView is not reused.
		View view=layoutInflater.inflate(R.layout.workplan_list_item, null);
			h=new ItemHolder();
			h.reportListTitle=(TextView)view.findViewById(R.id.workplan_list_title);
			h.reportListCenterLeft=(TextView)view.findViewById(R.id.workplan_list_center_left);
			h.reportListCenterRight=(TextView)view.findViewById(R.id.workplan_list_center_Right);
			h.reportListBottom=(TextView)view.findViewById(R.id.workplan_list_bottom);
		
		String planType = "";
		
		// Report type codes "0" to "6" map to labels; a null or any other code leaves the label
		// empty.
		if(report.getReportType()!=null && report.getReportType().equals("6")){
			planType = "全部类型";
		}else if(report.getReportType()!=null && report.getReportType().equals("0")){
			planType = "日汇报";
		}else if(report.getReportType()!=null && report.getReportType().equals("1")){
			planType = "周汇报";
		}else if(report.getReportType()!=null && report.getReportType().equals("2")){
			planType = "月汇报";
		}else if(report.getReportType()!=null && report.getReportType().equals("3")){
			planType = "季汇报";
		}else if(report.getReportType()!=null && report.getReportType().equals("4")){
			planType = "年汇报";
		}else if(report.getReportType()!=null && report.getReportType().equals("5")){
			planType = "其他汇报";
		}
		
		// The sub type decides the row content. "00A" shows the read count over the total, "00B"
		// the type and the last operation time, "00C" and "00D" the submitter, and "00E" the
		// unsubmitted count and deadline. Any other sub type keeps the layout's own text.
		if(report.getSubType()!=null && report.getSubType().equals("00A")){
			h.reportListTitle.setText(report.getReportTitle());
			// E.g. 3 read out of 5 shows "已阅情况:  3/5".
			h.reportListCenterLeft.setText("已阅情况:  " + report.getPyReadCount() + "/" + report.getPyCount());
			h.reportListCenterRight.setText("汇报类型:  " + planType);
			h.reportListBottom.setText("提交时间:  " + report.getSubTime());
		} else if(report.getSubType()!=null && report.getSubType().equals("00B")){
			h.reportListTitle.setText(report.getReportTitle());
			h.reportListCenterLeft.setText("汇报类型:  " + planType);
			// The right-hand field is cleared because this sub type shows only the report type.
			h.reportListCenterRight.setText("");
			h.reportListBottom.setText("上次操作时间:  " + report.getSubTime());
		} else if(report.getSubType()!=null && ( report.getSubType().equals("00C") || report.getSubType().equals("00D"))){
			h.reportListTitle.setText(report.getReportTitle());
			h.reportListCenterLeft.setText("汇  报  人:  " + report.getCreaterName());
			h.reportListCenterRight.setText("汇报类型:  " + planType);
			h.reportListBottom.setText("提交时间:  " + report.getSubTime());
		} else if (report.getSubType()!=null && report.getSubType().equals("00E")){
			h.reportListTitle.setText(report.getReportTitle());
			// Shows the not-submitted count over the submission count, e.g. "未提交数:  2/7".
			h.reportListCenterLeft.setText("未提交数:  " + report.getNotSubCount() + "/" + report.getSubCount());
			h.reportListCenterRight.setText("汇报类型:  " + planType);
			h.reportListBottom.setText("截止日期:  " + report.getDeadLine());
		}
		return view;
	}

	class ItemHolder{
		public TextView reportListTitle;
		public TextView reportListCenterLeft;
		public TextView reportListCenterRight;
		public TextView reportListBottom;
	}
	
	

}

/*
 * Renders the meetings home page as two sections, my meetings and all meetings, each shown as a
 * header plus one row per meeting. getView maps a position to a title through keyMap and finds the
 * entries stored under that title in mList. drawView builds the header and the rows in fresh
 * layouts. The header opens MeetingListActivity, and an entry opens MeetingViewActivity for that
 * meeting. The title strings link keyMap, drawTitle and the empty-list text, so all three must
 * agree.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.meeting.MeetingListActivity;
import com.bribetor.zwnma.activity.meeting.MeetingViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomMeetingAdapter extends BaseAdapter {
	private Context mContext;
	//原始数据集合
	private List<Map<String, List<Map<String, Object>>>> mList = new ArrayList<Map<String, List<Map<String, Object>>>>();
	//位置与标题的对应
	private Map<String, String> keyMap = new HashMap<String, String>(); 

	public CustomMeetingAdapter(Context context, List<Map<String, List<Map<String, Object>>>> list) {
		mContext = context;
		// The caller's list is kept by reference, so getCount and getView see whatever it holds
		// when they run.
		mList = list;
		
		// Only positions 0 and 1 have titles. getView looks the title up by position, so each row
		// position it is asked for needs an entry here.
		keyMap.put("0", "我的会议");
		keyMap.put("1", "所有会议");
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, List<Map<String, Object>>> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, List<Map<String, Object>>> map = null;
		//按位置取标题
		String key = keyMap.get(position+"");
		//遍历
		int len = mList.size();
		// The section is found by title, not by index. Each element of mList should be a map whose
		// first keySet() key is a title. If none matches, map stays at the last element visited.
		for(int i=0;i<len;i++) { 
			map = mList.get(i);
			Object obj = map.keySet().toArray()[0];
			if(obj.toString().equals(key)) {
				break;
			}
		}
		
		// These entries are drawn as rows, or as the no-data row when the list is empty.
		List<Map<String,Object>> list = map.get(key.toString());
		//绘制View
		return drawView(list,key);
	}
	
	/**
	 * convertView is never reused, so each call inflates the container, header and rows anew.
	 */
	private View drawView(List<Map<String,Object>> list, String title) {
		//内容布局
		View view = View.inflate(mContext,R.layout.main_home_item_all, null);
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.nma_main_home_item_all_ll);
		
		//标题布局
		View viewTitle = View.inflate(mContext,R.layout.main_home_item_title, null);
		ImageView iv = (ImageView)viewTitle.findViewById(R.id.nma_main_home_item_title_iv);
		TextView tv = (TextView)viewTitle.findViewById(R.id.nma_main_home_item_title_tv);
		
		//设置标题
		final Intent intent = drawTitle(title,iv);
		tv.setText(title);
		
		//标题添加点击事件
		LinearLayout llTitle = (LinearLayout)viewTitle.findViewById(R.id.nma_main_home_item_title_ll);
		llTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(intent);
			}
		});
		
		ll.addView(viewTitle);
		
		//内容设置
		drawContent(ll,list,title);
		
		return view;
	}

	/**
	 * 标题设置
	 */
	private Intent drawTitle(String title,ImageView iv) {
		Intent intent = new Intent(mContext,MeetingListActivity.class);
		
		// My meetings adds type 2 to the list intent. All meetings adds no type extra at all.
		if(title.equals("我的会议")) {
			iv.setBackgroundResource(R.drawable.img_main_meeting_my);
			intent.putExtra("type", 2);
		}else if(title.equals("所有会议")) {
			iv.setBackgroundResource(R.drawable.img_main_meeting_all);
		}
		
		return intent;
	}
	
	
	/**
	 * 绘制内容
	 * @param ll
	 * @param list
	 * @param title
	 */
	private void drawContent(LinearLayout ll,List<Map<String,Object>> list,String title) {
		getCommonData(ll, list, title);
	}
	
	
	/**
	 * 内容布局 
	 * @param ll 
	 * @param list 
	 * @param title 
	 */
	private void getCommonData(LinearLayout ll, List<Map<String, Object>> list, String title) {
		int len = list.size();
		
		for(int i=0;i<len;i++) {
			View viewContent = View.inflate(mContext,R.layout.main_home_item_content1, null);
			
			LinearLayout llContent = 
				(LinearLayout)viewContent.findViewById(R.id.nma_main_home_item_content1_ll);
			// id is captured as a final so each row opens its own meeting.
			final String id = (String)list.get(i).get("id");
			
			final Map<String,String> vo = (Map<String, String>) list.get(i).get("vo");
			llContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The intent is built on tap, so isDate is the date at click time, formatted
					// year-month-day in the default time zone. isWeek 0 and isTaday 3 are the same
					// for every entry; only meetingId varies.
					Intent intent = new Intent(mContext,MeetingViewActivity.class);
					intent.putExtra("meetingId", id);
					intent.putExtra("isWeek", 0);
					intent.putExtra("isDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));	//日期
					intent.putExtra("isTaday", 3);
					intent.putExtra("bIfFromHome", true);
					mContext.startActivity(intent);
				}
			});
			
			//标题
			TextView tvTitle = (TextView)viewContent.findViewById(R.id.nma_main_home_item_content1_title);
			// Title, user and time show as empty text when their value is missing.
			tvTitle.setText(list.get(i).get("title")==null?"":list.get(i).get("title").toString());
			//用户
			TextView tvUser = (TextView)viewContent.findViewById(R.id.nma_main_home_item_content1_user);
			tvUser.setText(list.get(i).get("user")==null?"":list.get(i).get("user").toString());
			//时间
			TextView tvTime = (TextView)viewContent.findViewById(R.id.nma_main_home_item_content1_time);
			tvTime.setText(list.get(i).get("time")==null?"":list.get(i).get("time").toString());
			
			//附件图片是否显示
			if(list.get(i).get("attach")!=null&&list.get(i).get("attach").equals("1")) {
				// The attachment icon is shown only when attach equals the string "1".
				ImageView iv = (ImageView)viewContent.findViewById(R.id.nma_main_home_item_content1_img);
				iv.setVisibility(ImageView.VISIBLE);
			}
			
			ll.addView(viewContent);
		}
		
		//无数据显示
		if(list.size()==0) {
			// With no meetings, the section keeps its header and gets one placeholder row. The
			// text depends on the title: no meetings to attend today for my meetings, and no
			// meetings today for all meetings. Any other title keeps the layout's own text.
			View viewContent = View.inflate(mContext,R.layout.main_home_item_content1_no_data, null);
			
			TextView tipsTxt = (TextView)viewContent.findViewById(R.id.main_home_item_content1_no_data_txt);
			if(title.equals("我的会议")) {
				tipsTxt.setText("您今天没有待参加会议");
			}else if(title.equals("所有会议")) {
				tipsTxt.setText("今天没有会议");
			}
			
			ll.addView(viewContent);
		}
	}
	
}

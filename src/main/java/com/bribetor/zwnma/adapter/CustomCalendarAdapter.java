/*
 * Draws the home-screen schedule section as a title row followed by one row per schedule entry.
 * The list holds maps keyed by section title, and keyMap only knows position 0, the my-schedule
 * title. getView finds the map whose first key matches that title and passes its rows to drawView.
 * drawView adds the icon and a link to the calendar screen, then the entry rows, each opening the
 * entry viewer. getView ignores the recycled view, so every call builds new layouts.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.calendar.CalendarActivity;
import com.bribetor.zwnma.activity.calendar.CalendarViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomCalendarAdapter extends BaseAdapter{
	private Context mContext;
	private List<Map<String,List<Map<String,Object>>>> mList = new ArrayList<Map<String,List<Map<String,Object>>>>();
	/**
	 * Only position "0" has a title, so the adapter expects a single section.
	 */
	private Map<String,String> keyMap = new HashMap<String,String>();
	
	public CustomCalendarAdapter(Context context,List<Map<String,List<Map<String,Object>>>> list) {
		this.mContext = context;
		this.mList = list;
		keyMap.put("0", "我的日程");
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String,List<Map<String,Object>>> getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		Map<String,List<Map<String,Object>>> map = null;
		Object[] alKey = null;
		// The position becomes a string key, so position 0 gives the my-schedule title.
		String mapKey = keyMap.get(arg0 + "");
		for (int i = 0, len = mList.size(); i < len; i++) {
            map = mList.get(i);
            alKey = map.keySet().toArray();
            // Only the first key of each section map is compared against the title.
            if (alKey[0].toString().equals(mapKey)) {
                break;
            }
        }
		// Takes the rows stored under the matched title key.
		List<Map<String,Object>> list = map.get(mapKey.toString());
		
		return drawView(list, mapKey);
	}

	@SuppressWarnings("static-access")
	private View drawView(List<Map<String, Object>> list, String key) {
		View allView = View.inflate(mContext, R.layout.main_home_item_all, null);
		LinearLayout allLL = (LinearLayout)allView.findViewById(R.id.nma_main_home_item_all_ll);
		
		View titleView = View.inflate(mContext, R.layout.main_home_item_title, null);
		ImageView titleImg = (ImageView)titleView.findViewById(R.id.nma_main_home_item_title_iv);
		TextView titleTV = (TextView)titleView.findViewById(R.id.nma_main_home_item_title_tv);
		
		//分类图标及Intent
		Intent i = drawTitle(key, titleImg);

		titleTV.setText(key);
		// The intent is copied to a final local so the click listener can capture it.
		final Intent i1 = i;
		LinearLayout titleLL = (LinearLayout)titleView.findViewById(R.id.nma_main_home_item_title_ll);
		titleLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(i1);
			}
		});
		allLL.addView(titleView);
		
		//绘制Content
		drawContent(allLL, list, key);
		
		return allView;
	}
	
	//绘制标题
	private Intent drawTitle(String key,ImageView img) {
		// The title always links to the calendar screen, and an unknown key keeps the layout's
		// default icon.
		Intent i = new Intent(mContext, CalendarActivity.class);
		if (key.equals("我的日程")) {
			img.setBackgroundResource(R.drawable.img_main_calendar_my);
		}
		return i;
	}
	
	//绘制项内容
	private void drawContent(LinearLayout allLL,List<Map<String,Object>> list,String key){
		// There is only one kind of schedule row, so content drawing goes straight to the common
		// row builder.
		getCommonData(allLL, list, key);
	}

	//日程具体项
	private void getCommonData(LinearLayout allLL,List<Map<String,Object>> list,String key) {
		View itemContent = null;
		for (int j = 0, jLen = list.size(); j < jLen; j++) {
			itemContent = View.inflate(mContext, R.layout.main_home_item_content1, null);
			LinearLayout ll = (LinearLayout)itemContent.findViewById(R.id.nma_main_home_item_content1_ll);
			final String id = (String)list.get(j).get("id");
			Map m = (Map)list.get(j).get("vo");
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(mContext, CalendarViewActivity.class);
					i.putExtra("ID", id);
					// The viewer gets the entry id, a position of -2 and a from-home flag instead
					// of a list position from the calendar screen.
					i.putExtra("pos", -2);
					i.putExtra("bIfFromHome", true);
					mContext.startActivity(i);
				}
			});
			TextView tv = (TextView)itemContent.findViewById(R.id.nma_main_home_item_content1_title);
			tv.setText(list.get(j).get("title") == null ? "":list.get(j).get("title").toString());
			tv = (TextView)itemContent.findViewById(R.id.nma_main_home_item_content1_user);
			// The "user" slot holds the repeat rule, mapped to a label. Empty means no repeat,
			// "day", "week" and "month" get their repeat labels, and any other value is shown as
			// it is.
			String sign = (list.get(j).get("user") == null ?"":list.get(j).get("user").toString());
			if (TextUtils.isEmpty(sign)) {
				sign = "不重复";
			} else if (sign.equals("day")) {
				sign = "每天重复";
			} else if (sign.equals("week")) {
				sign = "每周重复";
			} else if (sign.equals("month")) {
				sign = "每月重复";
			}
			tv.setText(sign);
			tv = (TextView)itemContent.findViewById(R.id.nma_main_home_item_content1_time);
			tv.setText((list.get(j).get("time") == null ?"":list.get(j).get("time").toString()));
			// Only the exact string "1" in "attach" shows the attachment icon.
			if (list.get(j).get("attach") != null &&
					list.get(j).get("attach").equals("1")) {
				ImageView imgTips = (ImageView)itemContent.findViewById(R.id.nma_main_home_item_content1_img);
				imgTips.setVisibility(View.VISIBLE);
			}
			allLL.addView(itemContent);
		}
		//无数据
		if (list.size() == 0) {
			View itemContent2 = View.inflate(mContext, R.layout.main_home_item_content1_no_data, null);
			TextView tvNoData = (TextView)itemContent2.findViewById(R.id.main_home_item_content1_no_data_txt);
			tvNoData.setText("无日程");
			allLL.addView(itemContent2);
		}
	}
}

/*
 * Draws the home-screen bulletin sections, each as a title row followed by its content rows. Each
 * entry in the list is a map keyed by a section title, and keyMap turns a list position into that
 * title: position 0 is latest notices and position 1 is notice modules. getView finds the entry
 * whose first key matches, then drawView adds the title with its icon and a link to the main
 * notice screen. drawContent then adds either module rows that open a notice list or notice rows
 * that open a single notice. getView ignores the recycled view, so every call inflates new
 * layouts.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.ZwNoticeListActivity;
import com.bribetor.zwnma.activity.ZwNoticeMainActivity;
import com.bribetor.zwnma.activity.notice.NoticeViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomBulletinAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * The empty default is replaced by the constructor's list, so the caller owns the list the
	 * adapter shows.
	 */
	private List<Map<String,List<Map<String,Object>>>> mList = new ArrayList<Map<String,List<Map<String,Object>>>>();
	/**
	 * Maps a position, as a string, to its section title. Only "0" and "1" are set, so the adapter
	 * expects at most two sections.
	 */
	private Map<String,String> keyMap = new HashMap<String,String>();
	
	public CustomBulletinAdapter(Context context,List<Map<String,List<Map<String,Object>>>> list) {
		this.mContext = context;
		this.mList = list;
		keyMap.put("0", "最新公告");
		keyMap.put("1", "公告模块");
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
		// The position becomes a string key, for example 1 becomes "1" and gives the module
		// section title.
		String mapKey = keyMap.get(arg0 + "");
		// Sections are found by title, not by index, so the caller's list order does not matter.
		// Only the first key of each section map is compared.
		for (int i = 0, len = mList.size(); i < len; i++) {
            map = mList.get(i);
            alKey = map.keySet().toArray();
            if (alKey[0].toString().equals(mapKey)) {
                break;
            }
        }
		// Takes the section's rows, which are stored under the same title key that was matched.
		List<Map<String,Object>> list = map.get(mapKey.toString());
		
		return drawView(list, mapKey);
	}

	@SuppressWarnings("static-access")
	private View drawView(List<Map<String, Object>> list, String key) {
		// All rows go into one vertical container, in order: the title, then the content rows or a
		// no-data row.
		View allView = View.inflate(mContext, R.layout.main_home_item_all, null);
		LinearLayout allLL = (LinearLayout)allView.findViewById(R.id.nma_main_home_item_all_ll);
		
		View titleView = View.inflate(mContext, R.layout.main_home_item_title, null);
		ImageView titleImg = (ImageView)titleView.findViewById(R.id.nma_main_home_item_title_iv);
		TextView titleTV = (TextView)titleView.findViewById(R.id.nma_main_home_item_title_tv);
		
		//分类图标及Intent
		Intent i = drawTitle(key, titleImg);

		titleTV.setText(key);
		// The intent is copied to a final local so the anonymous click listener can capture it.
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
		// Both section titles open ZwNoticeMainActivity, and only the icon differs. An unknown key
		// keeps the layout's default icon.
		Intent i = new Intent(mContext, ZwNoticeMainActivity.class);
		if (key.equals("最新公告")) {
			img.setBackgroundResource(R.drawable.img_main_plan_auditing);
		} else if (key.equals("公告模块")) {
			img.setBackgroundResource(R.drawable.img_main_plan_unsubmit);
		}
		return i;
	}
	
	//绘制项内容
	private void drawContent(LinearLayout allLL,List<Map<String,Object>> list,String key){
		// The module section lists notice types that open ZwNoticeListActivity. Every other section
		// lists single notices that open NoticeViewActivity.
		if (key.equals("公告模块")) {
			View itemContent = null;
			LinearLayout ll = null;
			TextView tv = null;
			for (int j = 0, jLen = list.size(); j < jLen; j++) {
				
				itemContent = View.inflate(mContext, R.layout.main_home_item_content2, null);
				ll = (LinearLayout)itemContent.findViewById(R.id.nma_main_home_item_content2_ll);
				// Module fields are strings except "vo", a nested map whose "right" value is
				// passed on as NEEDSEND to the notice list.
				final String typeId = (String)list.get(j).get("id");
				final String title = (String)list.get(j).get("title");
				final String count = (String) list.get(j).get("attach");
				final String right = ((Map)(list.get(j).get("vo"))).get("right").toString();
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(mContext, ZwNoticeListActivity.class);
						i.putExtra("NOTICETYPE", typeId);
						i.putExtra("TITLENAME", title);
						i.putExtra("COUNT", count);
						i.putExtra("NEEDSEND", right);
						mContext.startActivity(i);
					}
				});
				tv = (TextView)itemContent.findViewById(R.id.nma_main_home_item_content2_title);
				tv.setText(list.get(j).get("title").toString());
				// Here "attach" is a count, parsed as an integer, so it must be numeric. For
				// example "3" shows a badge reading 3, while "0" leaves the badge hidden.
				if (list.get(j).get("attach") != null &&
						Integer.parseInt(list.get(j).get("attach").toString()) > 0) {
					tv = (TextView)itemContent.findViewById(R.id.nma_main_home_item_content2_tips);
					tv.setVisibility(View.VISIBLE);
					tv.setText(list.get(j).get("attach").toString());
				}
				allLL.addView(itemContent);
			}
			//无数据
			if (list.size() == 0) {
				View itemContent2 = View.inflate(mContext, R.layout.main_home_item_content1_no_data, null);
				TextView tvNoData = (TextView)itemContent2.findViewById(R.id.main_home_item_content1_no_data_txt);
				tvNoData.setText("无公告模块");
				allLL.addView(itemContent2);
			}
		} else {
			//公告具体项
			getCommonData(allLL, list, key);
		}
	}

	//公告具体项
	private void getCommonData(LinearLayout allLL,List<Map<String,Object>> list,String key) {
		View itemContent = null;
		for (int j = 0, jLen = list.size(); j < jLen; j++) {
			itemContent = View.inflate(mContext, R.layout.main_home_item_content1, null);
			LinearLayout ll = (LinearLayout)itemContent.findViewById(R.id.nma_main_home_item_content1_ll);
			// Each notice row carries a "vo" map that supplies the read flag and the title passed
			// to the viewer.
			final String id = (String)list.get(j).get("id");
			final Map m = (Map)list.get(j).get("vo");
			// A notice is unread only when its read flag equals the unread text, and this flag is
			// both passed to the viewer and used for styling.
			final boolean unReadFlag = m.get("readFlag").equals("未读")?true:false;
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(mContext, NoticeViewActivity.class);
					i.putExtra("NOTICEID", id);
					i.putExtra("TITLENAME", (String)m.get("titleName"));
					// These flags tell the viewer it was opened from the home screen and not from
					// the main notice screen.
					i.putExtra("bIfBackToMain", false);
					i.putExtra("bIfFromHome", true);
					i.putExtra("unReadFlag", unReadFlag);
					mContext.startActivity(i);
				}
			});
			TextView tv = (TextView)itemContent.findViewById(R.id.nma_main_home_item_content1_title);

			// Missing title, user or time values show as empty text.
			String title = list.get(j).get("title") == null?"":list.get(j).get("title").toString();
			
			// Unread notices with a title are drawn bold italic over the whole title. For example
			// "Meeting" gets a span from 0 to 7.
			if (!TextUtils.isEmpty(title) && unReadFlag) {
				SpannableString str = new SpannableString(title);
				StyleSpan style = new StyleSpan(Typeface.BOLD_ITALIC);
	            //应用样式
				str.setSpan(style, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
				tv.setText(str);
			} else {
				tv.setText(title);
			}
			
			tv = (TextView)itemContent.findViewById(R.id.nma_main_home_item_content1_user);
			String user = (String)(list.get(j).get("user") == null ? "" : list.get(j).get("user").toString());
			tv.setText(user);
			tv = (TextView)itemContent.findViewById(R.id.nma_main_home_item_content1_time);
			String time = (String)(list.get(j).get("time") == null ? "" : list.get(j).get("time").toString());
			tv.setText(time);
			// Unlike module rows, "attach" here is a flag: only the exact string "1" shows the
			// attachment icon.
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
			tvNoData.setText("无公告");
			allLL.addView(itemContent2);
		}
	}
}

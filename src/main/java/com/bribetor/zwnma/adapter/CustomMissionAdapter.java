/*
 * Renders the tasks home page as sections for task categories, with eight titles defined in
 * keyMap; each section is a header plus one row per task. getView maps a row position to a
 * category title through keyMap and finds the entries under that title in mList. drawView builds
 * the header and the rows. The header opens MissionListActivity with a category code from 00A to
 * 00H chosen from the title. An entry opens either the add or the view screen depending on the
 * type code in its vo map, and that same code drives the progress text.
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
import com.bribetor.zwnma.activity.mission.MissionAddActivity;
import com.bribetor.zwnma.activity.mission.MissionListActivity;
import com.bribetor.zwnma.activity.mission.MissionViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomMissionAdapter extends BaseAdapter {
	private Context mContext;
	//原始数据集合
	private List<Map<String, List<Map<String, Object>>>> mList = new ArrayList<Map<String, List<Map<String, Object>>>>();
	//位置与标题的对应
	private Map<String, String> keyMap = new HashMap<String, String>(); 

	public CustomMissionAdapter(Context context, List<Map<String, List<Map<String, Object>>>> list) {
		mContext = context;
		// The caller's list is kept by reference, so getCount and getView see its current
		// contents.
		mList = list;
		
		// Positions 0 to 7 map to the eight category titles. getView needs an entry here for each
		// row position it is asked for.
		keyMap.put("0", "我的任务(未完成)");
		keyMap.put("1", "我的任务(已完成)");
		keyMap.put("2", "我验收的任务");
		keyMap.put("3", "共享任务");
		keyMap.put("4", "暂存任务");
		keyMap.put("5", "已撤销的任务");
		keyMap.put("6", "我分配的任务");
		keyMap.put("7", "历史任务");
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
		Intent intent = new Intent(mContext,MissionListActivity.class);
		
		String type = "";
		// Titles map to codes 00A through 00H in the same order as keyMap positions 0 to 7. For
		// example, position 4 is the temporarily saved tasks and gets 00E. An unknown title leaves
		// type empty, but the extra is still put.
		if(title.equals("我的任务(未完成)")) {
			iv.setBackgroundResource(R.drawable.img_main_mission_my_undo);
			type = "00A";
		}else if(title.equals("我的任务(已完成)")) {
			iv.setBackgroundResource(R.drawable.img_main_mission_my_done);
			type = "00B";
		}else if(title.equals("我验收的任务")) {
			iv.setBackgroundResource(R.drawable.img_main_mission_check);
			type = "00C";
		}else if(title.equals("共享任务")) {
			iv.setBackgroundResource(R.drawable.img_main_mission_share);
			type = "00D";
		}else if(title.equals("暂存任务")) {
			iv.setBackgroundResource(R.drawable.img_main_mission_temp);
			type = "00E";
		}else if(title.equals("已撤销的任务")) {
			iv.setBackgroundResource(R.drawable.img_main_mission_rallback);
			type = "00F";
		}else if(title.equals("我分配的任务")) {
			iv.setBackgroundResource(R.drawable.img_main_mission_assign);
			type = "00G";
		}else if(title.equals("历史任务")) {
			iv.setBackgroundResource(R.drawable.img_main_mission_history);
			type = "00H";
		}
		intent.putExtra("type", type);
		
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
			// id is captured as a final so each row opens its own task.
			final String id = (String)list.get(i).get("id");
			
			// vo must be non-null and hold a type value, because both the click handler and the
			// progress line read it.
			final Map<String,String> voCopy = (Map<String, String>) list.get(i).get("vo");
			
			llContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = null;
					// Entries with code 00E open MissionAddActivity; all others open
					// MissionViewActivity. Both get the same id, type and missionState extras.
					if (voCopy.get("type").equals("00E")) {
						intent = new Intent(mContext,MissionAddActivity.class);
					} else {
						intent = new Intent(mContext,MissionViewActivity.class);
					}
					intent.putExtra("id", id);
					intent.putExtra("type", voCopy.get("type"));
					intent.putExtra("missionState", voCopy.get("missionState"));
					intent.putExtra("bIfFromHome", true);
					mContext.startActivity(intent);
				}
			});
			
			//标题
			TextView tvTitle = (TextView)viewContent.findViewById(R.id.nma_main_home_item_content1_title);
			// A missing title shows as empty text.
			tvTitle.setText(list.get(i).get("title")==null?"":list.get(i).get("title").toString());
			//用户
			TextView tvUser = (TextView)viewContent.findViewById(R.id.nma_main_home_item_content1_user);
			
			// The user value is shown as progress. Code 00E always shows "--". Otherwise a missing
			// user value gives empty text, 00H shows 0%, and any other code appends a percent
			// sign, so user "40" gives 当前进度：40% (current progress: 40%).
			String type = voCopy.get("type");
			
			if(!TextUtils.isEmpty(type)&&type.equals("00E")) {
				tvUser.setText("当前进度：--");
			}else {
				tvUser.setText(list.get(i).get("user")==null?"":
					"当前进度："+(voCopy.get("type").equals("00H")?"0%":list.get(i).get("user").toString()+"%") );
			}
			
			//时间
			TextView tvTime = (TextView)viewContent.findViewById(R.id.nma_main_home_item_content1_time);
			// A missing time shows as empty text.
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
			// An empty category keeps its header and gets one placeholder row reading no tasks.
			View viewContent = View.inflate(mContext,R.layout.main_home_item_content1_no_data, null);
			
			TextView tipsTxt = (TextView)viewContent.findViewById(R.id.main_home_item_content1_no_data_txt);
			tipsTxt.setText("无任务");
			
			ll.addView(viewContent);
		}
	}
	
}

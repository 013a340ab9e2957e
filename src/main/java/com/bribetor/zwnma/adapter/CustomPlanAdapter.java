/*
 * Builds the home screen's work-plan panel, where each list position is one of five status
 * sections. Each section's title comes from keyMap and its rows come from the matching entry in
 * mList. getView resolves the title and finds that section's data. drawView then stacks a title
 * bar over the rows: drawTitle picks the icon and the filter extras for the plan list screen, and
 * getCommonData fills one row per plan and links each row to the plan detail screen. Each getView
 * call inflates new views and ignores the recycled view it is given.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.workplan.WorkplanListActivity;
import com.bribetor.zwnma.activity.workplan.WorkplanViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页计划自定义Adapter,主要用于计划样式结构的实现
 */
public class CustomPlanAdapter extends BaseAdapter {

	/**
	 * Each element is a one-entry map from a section title (a keyMap value) to that section's
	 * rows; getView matches a section only by its first key.
	 */
	private List<Map<String,List<Map<String, Object>>>> mList = new ArrayList<Map<String,List<Map<String, Object>>>>();              // 调用该Adapter的Activity传递过来参数数据
	/**
	 * Maps a list position, written as a decimal string, to a section title, so keyMap alone fixes
	 * display order: "0" is shown first wherever its data sits in mList.
	 */
	private Map<String,String> keyMap = new HashMap<String,String>();
	private Context mContext;                             

	public CustomPlanAdapter(Context context, List<Map<String,List<Map<String, Object>>>> list) {
		mContext = context;                                       
		mList = list;                                      
		keyMap.put("0", "未审计划");
		keyMap.put("1", "未提交计划");
		keyMap.put("2", "已审计划");
		keyMap.put("3", "已发送");
		keyMap.put("4", "草稿箱");
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String,List<Map<String, Object>>> getItem(int postion) {
		return mList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;                                                     
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Map<String,List<Map<String, Object>>> map= null;
		// The position is turned into a string key, e.g. position 2 becomes "2" and yields "已审计划".
		String title = keyMap.get(position+"");  // 根据位置取对应的模块标题
		int j = mList.size();
		// Linear scan that stops with map holding the section whose first key equals the title, so
		// mList does not have to follow keyMap order.
		for(int i=0;i<j;i++){
			map = (Map<String, List<Map<String, Object>>>) mList.get(i);
			if(map.keySet().toArray()[0].toString().equals(title)){
				break;
			}
		}
		List<Map<String, Object>> list = map.get(title.toString());
		return drawView(list,title);
	}

	private View drawView(List<Map<String, Object>> list,String title) {
		// Outer container that receives the title bar first and the plan rows after it, in that
		// order.
		View viewAll = View.inflate(mContext,R.layout.main_home_item_all, null);
		LinearLayout ll = (LinearLayout) viewAll.findViewById(R.id.nma_main_home_item_all_ll);
		View viewTitle = View.inflate(mContext,R.layout.main_home_item_title, null);
		ImageView iv = (ImageView) viewTitle.findViewById(R.id.nma_main_home_item_title_iv);
		TextView tv = (TextView) viewTitle.findViewById(R.id.nma_main_home_item_title_tv);
		// drawTitle sets the icon on iv as a side effect and returns the intent; the variable is
		// final so the click listener below can capture it.
		final Intent i = drawTitle(title,iv);
		tv.setText(title);
		LinearLayout llTitle = (LinearLayout) viewTitle.findViewById(R.id.nma_main_home_item_title_ll);
		llTitle.setOnClickListener(new View.OnClickListener() { // 点击跳转到工作计划界面
			@Override
			public void onClick(View v) {
				mContext.startActivity(i);
			}
		});
		ll.addView(viewTitle); // 添加顶布局
		drawContent(ll,list,title);            // 计划具体内容
		return viewAll;
	}
	/**
	 * 首页标题模块绘制： 标题图片绑定 跳转页面设置
	 * @param title 
	 * @param iv
	 * @return
	 */
	private Intent drawTitle(String title,ImageView iv) {
		// planType is the same for every section, and only listType and subType depend on the
		// title; for "未审计划" the extras are listType 00B, subType 00C, planType 00A.
		Intent i = new Intent(mContext,WorkplanListActivity.class);
		String listType="";
		String subType="";
		String planType="00A";
		if(title.equals("未审计划")){
			iv.setBackgroundResource(R.drawable.img_main_plan_auditing);
			listType="00B";
			subType="00C";
		}else if(title.equals("未提交计划")){
			iv.setBackgroundResource(R.drawable.img_main_plan_unsubmit);
			listType="00B";
			subType="00E";
		}else if(title.equals("已审计划")){
			iv.setBackgroundResource(R.drawable.img_main_plan_audited);
			listType="00B";
			subType="00D";
		}else if(title.equals("已发送")){
			iv.setBackgroundResource(R.drawable.img_main_plan_sended);
			listType="00A";
			subType="00A";
		}else if(title.equals("草稿箱")){
			iv.setBackgroundResource(R.drawable.img_main_plan_temp);
			listType="00A";
			subType="00B";
		}
		// A title that matches none of the branches leaves the icon unset and sends empty listType
		// and subType.
		i.putExtra("listType", listType);
		i.putExtra("subType", subType);
		i.putExtra("planType", planType);
		return i;
	}

	/**
	 * 首页计划模块文案主体样式的绘制
	 * @param ll 
	 * @param list 具体内容
	 * @param title 
	 */
	private void drawContent(LinearLayout ll,List<Map<String, Object>> list,String title) {
		getCommonData(ll,list,title);
	}
	
	/**
	 * 工作计划类型计划内部样式
	 * @param ll 
	 * @param list 具体内容
	 * @param title
	 */
	private void getCommonData(LinearLayout ll,List<Map<String, Object>> list,String title) {
		// One row is inflated per plan map, and each map supplies id, vo (the routing values),
		// title, user, time and attach.
		for(int i=0,j=list.size();i<j;i++){
			View viewContent = View.inflate(mContext,R.layout.main_home_item_content1, null);
			LinearLayout llBgColor = (LinearLayout)viewContent.findViewById(R.id.nma_main_home_item_content1_ll);
			// Declared inside the loop as finals so each row's listener keeps its own plan's id
			// and vo rather than the values of a later iteration.
			final String id = (String) list.get(i).get("id");
			Map<String, String> map = (Map<String, String>) list.get(i).get("vo");
			final Map<String, String> m = map;
			llBgColor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext,WorkplanViewActivity.class);
					Bundle bundle = new Bundle();                                                                   // 准备跳转数据
					bundle.putString("workplanId", id);
					// The routing values come from the row's own vo map, not from the section;
					// orignalType repeats the planType value.
					bundle.putString("listType",m.get("listType"));
					bundle.putString("subType", m.get("subType"));
					bundle.putString("planType", m.get("planType"));
					bundle.putString("orignalType", m.get("planType"));
					i.putExtras(bundle);                               
					i.putExtra("bIfFromHome", true);     // 指定从哪个页面跳转过来的
					mContext.startActivity(i);
				}
			});
			TextView tv1 = (TextView) viewContent.findViewById(R.id.nma_main_home_item_content1_title);
			// A missing field shows as empty text; calling toString on it directly would throw.
			tv1.setText(list.get(i).get("title")==null?"":list.get(i).get("title").toString());
			TextView tv2 = (TextView) viewContent.findViewById(R.id.nma_main_home_item_content1_user);
			tv2.setText(list.get(i).get("user")==null?"":list.get(i).get("user").toString());
			TextView tv3 = (TextView) viewContent.findViewById(R.id.nma_main_home_item_content1_time);
			tv3.setText(list.get(i).get("time")==null?"":list.get(i).get("time").toString());
			// The attachment icon appears only when attach equals the string "1", and the null
			// check runs first so equals is never called on null.
			if(list.get(i).get("attach")!=null&&list.get(i).get("attach").equals("1")){
				ImageView iv = (ImageView) viewContent.findViewById(R.id.nma_main_home_item_content1_img);
				iv.setVisibility(View.VISIBLE);// 判断是否附件
			}
			ll.addView(viewContent);     
		}
		// An empty section still shows its title bar plus a single placeholder row, so every
		// section keeps a visible block.
		if(list.size()==0){
			View viewContentNoData = View.inflate(mContext,R.layout.main_home_item_content1_no_data, null);
			TextView tv = (TextView) viewContentNoData.findViewById(R.id.main_home_item_content1_no_data_txt);
			tv.setText("无计划");
			ll.addView(viewContentNoData);
		}
	}
}

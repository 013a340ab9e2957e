/*
 * Shows the notice-type screen: on creation it picks a phone or tablet layout, wires the list,
 * back and home buttons, then starts a background task that fetches notice types. The task
 * flattens top-level types and their second-level types into one list, shortens long names, and
 * appends them to the static data list the adapter displays. Tapping an entry opens the notice
 * list for that type, and an OK result refreshes the list.
 */
package com.bribetor.zwnma.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.adapter.NoticeTypeAdapter;
import com.bribetor.zwnma.client.NoticeClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 公告主模块入口
 */
public class ZwNoticeMainActivity extends BaseActivity {

	private ListView  noticeView;
	private NoticeTypeAdapter adapter;
	/**
	 * Static, and reset to a fresh empty list by each constructor call; the adapter, the click
	 * listener and the fetch task all use it, so the adapter must wrap the same instance the task
	 * later fills.
	 */
	public static List<Map<String,String>> data ;
	private NoticeClient client;

	public ZwNoticeMainActivity(){
		data = new ArrayList<Map<String,String>>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this
				.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		activity = this;
		if(!Cache.ISPAD){
		    setContentView(R.layout.zw_notice_phone_main);
		}else{
			setContentView(R.layout.zw_notice_main);	
		}
		initLayout();
		 // Runs after initLayout so the adapter exists before onPostExecute calls
		 // notifyDataSetChanged on it.
		 new NoticeTypeAsy().execute();

	}
	
	public void initLayout(){
		// 设置标题
		TextView titleName = (TextView) findViewById(R.id.notice_titlename);
		titleName.setText("公告");
		noticeView = (ListView) findViewById(R.id.notice_listview);
		adapter = new NoticeTypeAdapter(this,data,getEqumentWidth());
		noticeView.setAdapter(adapter);
		noticeView.setOnItemClickListener(new NoticeItemClickListener());
		ImageView backView = (ImageView) findViewById(R.id.notice_back);
		backView.setOnClickListener(backListener);
		ImageView homeView = (ImageView) findViewById(R.id.notice_home);
		homeView.setOnClickListener(homeListener);
		
	}
	
	public View.OnClickListener backListener = new View.OnClickListener()  {
		public void onClick(View v) {
			ZwNoticeMainActivity.this.finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only redraws from the current data; nothing is fetched again here.
		if(resultCode==RESULT_OK){
		   adapter.notifyDataSetChanged();
		}
	}
	
	public View.OnClickListener homeListener = new View.OnClickListener()  {
		public void onClick(View v) {
			Intent newIntent = new Intent(ZwNoticeMainActivity.this,MainFragment.class);
			startActivity(newIntent);
		}
	};

    public class  NoticeItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the flattened list, so a second-level row maps to its own entry
			// rather than its parent's.
			Map<String,String> map = data.get(position);
			intent = new Intent(activity,ZwNoticeListActivity.class);
			intent.putExtra("NOTICETYPE", map.get("TALK_TYPE_ID"));
			intent.putExtra("NEEDSEND", map.get("NEED_SEND_INFO"));
			// The title is the name cut before its first "(" when that sits after index 0;
			// "Meetings(3)" gives "Meetings", while "(3)Meetings" stays whole because indexOf
			// returns 0.
			intent.putExtra("TITLENAME",map.get("TALK_TYPE_NAME").toString().indexOf("(")>0?map.get("TALK_TYPE_NAME").toString().substring(0,map.get("TALK_TYPE_NAME").toString().indexOf("(")):map.get("TALK_TYPE_NAME").toString());
			// The layout id serves as the request code; onActivityResult checks only resultCode.
			activity.startActivityForResult(intent,
					R.layout.zw_notice_list);
		}
    }	


    
	 /**
	  *公告大类列表获取
	 */
	private class NoticeTypeAsy extends AsyncTask<String,Integer,Boolean>{
		/**
		 * Bound when the task object is constructed, so results go into whichever list data
		 * referred to at that moment.
		 */
		private final List<Map<String,String>> target = data;
		@Override
		protected void onPreExecute(){
			progressDialog = CustomProgressDialog.show(ZwNoticeMainActivity.this, "", "正在获取公告类型，请稍候...");
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			try {
				client = new NoticeClient();
				// resInfo is written here on the background thread and read back in onPostExecute.
				resInfo = client.getNoticeType();
				
			} catch ( Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(result){
				  // A getSuccess() value of 0 counts as success; any other value shows the server
				  // message.
				  if(resInfo!=null&&resInfo.getSuccess()==0){	
				    List<Map<String, String>> list = resInfo.getList("TALK_LIST");
				    // TALK_SUB maps a parent TALK_TYPE_ID to the list of its child type maps.
				    Map<String,List<Map<String,String>>> subMap = (Map<String,List<Map<String,String>>>)resInfo.getData().get("TALK_SUB");//获得SUB列表ID
				    if(null != list && list.size() > 0){
				       List<Map<String,String>> ls = new ArrayList<Map<String,String>>();   
				       for (Iterator<Map<String, String>> iterator = list.iterator(); iterator
								.hasNext();) {
							Map<String, String> map = iterator.next();
							
							String titleName = map.get("TALK_TYPE_NAME");
						    // Names longer than 12 characters keep the first 9 plus "...", so a
						    // 13-character name becomes 12.
						    if(titleName.length() > 12){
							    titleName = titleName.substring(0,9)+"...";
						    }
							map.put("TALK_TYPE_NAME", titleName);// 设置截取显示
							// Each parent is added before its children, so child rows follow their
							// parent in display order.
							ls.add(map);
							/**
							 * 是否有二级
							 */
							if(subMap!=null&&subMap.get(map.get("TALK_TYPE_ID"))!=null){
							  
								for (Iterator<Map<String, String>> iterator1 = subMap
										.get(map.get("TALK_TYPE_ID")).iterator(); iterator1
										.hasNext();) {
								  Map<String, String> map1 = iterator1.next();
								  String title = map1.get("TALK_TYPE_NAME"); 
								   if(title.length() > 12){
									  title = title.substring(0,9)+"...";
								   }
								  map1.put("TALK_TYPE_NAME",title);// 设置截取显示
								  ls.add(map1);
								  
								}
							}
						}
				     target.addAll(ls);
					 adapter.notifyDataSetChanged();
				 }else{
					 showToast("暂无公告类型，请在PC端添加公告类型后再进行该功能的操作!",2000);
					 // With no types returned, the screen closes itself after the toast.
					 finish();
	     		  }
				 }else{
					 showToast(resInfo.getMsg(),1);
				 }
				}else{
					showToast("获取公共类型出错!",1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取公告类型出错!",2000);
			} finally {
				// Runs on every outcome, including exceptions thrown while building the list, so
				// the dialog never stays open.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}
	
}

/*
 * Screen for the party-building column that pages notices as grids inside a ViewPager. onCreate
 * picks a phone or pad layout from Cache.ISPAD, wires the header buttons, then starts NoticListAsy
 * for the Cache.partyTypeId notice type. The task loads the list on a background thread and stores
 * the response in the inherited resInfo field. It then builds up to five GridView pages on the UI
 * thread and hands them to PartConstructionViewPagerAdapter. The list icon opens
 * ZwNoticeListActivity for the same notice type. The fields activity, intent, progressDialog and
 * resInfo are shared through BaseActivity.
 */
package com.bribetor.zwnma.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.adapter.PartConstructionViewPagerAdapter;
import com.bribetor.zwnma.adapter.PartConstructionViewPagerItemAdapter;
import com.bribetor.zwnma.client.NoticeClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PartConstructionActivity extends BaseActivity{
	/** 
	 * 用于适配屏幕页面大小 
	 */ 
	private static final float APP_PAGE_SIZE = 4.0f;  
	private	ImageView listImgView;
	/**
	 * Counts how many times the task has started; only the first run shows the wait dialog.
	 */
	private	int CUR_PAGE=0;
	private ViewPager viewPager;
	private PartConstructionViewPagerAdapter viewPagerAdapter;
	private ArrayList<GridView> array;
	private	NoticeClient	client;
	List<Map<String, String>> partList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The inherited activity field must be set before the task and listListener use it as
		// their context.
		activity=this;
		if(!Cache.ISPAD){
			setContentView(R.layout.zw_part_construction_phone_main);
		}else{
			setContentView(R.layout.zw_part_construction_main);
		}
		initLayout();
		new NoticListAsy(Cache.partyTypeId,"",1).execute();
	}
	
	/**
	 * 初始化页面
	 */
	public void initLayout(){
		ImageView backImgView = (ImageView) findViewById(R.id.part_back);
		ImageView homeImgView = (ImageView) findViewById(R.id.part_home);
		backImgView.setOnClickListener(backListener);	
		homeImgView.setOnClickListener(homeListener);
		TextView titleNameText=(TextView)findViewById(R.id.part_titlename);//标题名称
		titleNameText.setText("党建专栏");
		viewPager = (ViewPager) findViewById(R.id.part_viewPager);
		listImgView=(ImageView)findViewById(R.id.approval_all);
		listImgView.setOnClickListener(listListener);
		
	}
	public View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	public View.OnClickListener homeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity(new Intent(PartConstructionActivity.this ,MainFragment.class));
		}
	};
	public View.OnClickListener listListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			intent = new Intent(activity,ZwNoticeListActivity.class);
			intent.putExtra( "NOTICETYPE", Cache.partyTypeId);
			intent.putExtra( "NEEDSEND", "1");
			intent.putExtra( "TITLENAME", "党建专栏列表");
			// The layout resource ID doubles as the request code, so a result handler must compare
			// against R.layout.zw_notice_list.
			activity.startActivityForResult(intent, R.layout.zw_notice_list);
		}
	};
	/**
	 * 调用接口
	 *
	 */
	private class NoticListAsy extends AsyncTask<String, Integer, Boolean> {
		private String typeId;
		private String title;
		private int pageNum;
		public NoticListAsy(String typeId,String title,int pageNum) {
			this.typeId=typeId;
			this.title=title;
			this.pageNum=pageNum;
		}
		/* 执行之前操作 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CUR_PAGE++;
			// Later runs skip the dialog, but onPostExecute still dismisses progressDialog in its
			// finally block.
			if(CUR_PAGE==1)
				/* 打开等待框 */
				progressDialog = CustomProgressDialog.show(activity, "", "正在获取专栏列表,请稍候...");
		}
		/* 执行操作 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				client=new NoticeClient();
				// The response goes into the inherited resInfo field and is read back on the UI
				// thread in onPostExecute.
				resInfo = client.getNoticeList(typeId, title,"1");	
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, network or parsing, turns into a false result, which
				// onPostExecute reports as a fetch failure.
				return false;
			}
			return true;
		}
			
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try{
			if (result) {
				// A success code of 0 is the only case that builds pages; a null response or any
				// other code shows the "no column info" toast.
				if (resInfo != null&&resInfo.getSuccess()==0) {
					partList=resInfo.getList("BULLETIN_LIST");
					// An empty or missing list leaves the ViewPager without an adapter and shows
					// no toast.
					if(partList!=null&&partList.size()>0){
							int PageCount = (int) Math.ceil(partList.size()/APP_PAGE_SIZE);
							// Pages are capped at five, so at most 20 items appear; 23 items give
							// ceil(5.75) = 6, cut to 5.
							if(PageCount>5)
								PageCount=5;
							/** 
							 * 页卡视图集合 
							 */  
							array = new ArrayList<GridView>();
							GridView appPage=null;
							for (int i = 0; i < PageCount; i++) {
								appPage = new GridView(PartConstructionActivity.this);
								// Each page adapter receives the full list plus the page index i
								// and picks its own items from them.
								appPage.setAdapter(new PartConstructionViewPagerItemAdapter(PartConstructionActivity.this,partList,i));
								appPage.setNumColumns(2);
								appPage.setHorizontalSpacing(15);
								appPage.setVerticalSpacing(30);
								array.add(appPage);
							}
							viewPagerAdapter = new PartConstructionViewPagerAdapter(PartConstructionActivity.this, array);
							viewPager.setAdapter(viewPagerAdapter);
					}
				}else{
					showToast("暂无专栏信息!",1);
					progressDialog.dismiss();
				}
			} else {
				showToast("获取专栏失败!",1);
			} 
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Runs on every path, so the dialog closes even if building the pages throws.
				progressDialog.dismiss();
			}
		}
	}
}

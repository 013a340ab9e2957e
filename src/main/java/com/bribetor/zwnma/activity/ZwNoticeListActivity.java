package com.bribetor.zwnma.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Configuration;
import com.bribetor.zwnma.activity.notice.NoticeAddActivity;
import com.bribetor.zwnma.activity.notice.NoticeViewActivity;
import com.bribetor.zwnma.adapter.NoticeListAdapter;
import com.bribetor.zwnma.client.NoticeClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZwNoticeListActivity  extends BaseActivity {


	private static final int NOTICE_VIEW = 1110;
	private String noticeType ;
	private String titleName = "公告列表";
	private String unreadCount = "0";
    private int CUR_PAGE=0;
	private NoticeClient client;
	private boolean locked = false;
	private List<Map<String,String>> noticeList = new ArrayList<Map<String,String>>();
	private ListView noticeListView;
	private LinearLayout loading;
	/**
	 * The property must parse as an integer, or creating the activity fails.
	 */
	public int pageSize =Integer.parseInt(Configuration.getPropertyByStr("list.pagesize"));
	private NoticeListAdapter noticeAdapter;
	private ImageView backImgView;
	private TextView  titleNameView;
	private boolean readStateChanged = false;
	private LinearLayout newNotice; 
	private String needSend;
	private String searchTitle = "";
	
	private EditText searchEt;
	private LinearLayout topLayout;
	private ImageView topSearchButton;
	private FrameLayout searchLayout;
	private ImageButton searchButton;
	private ImageView searchClearBtn ;
	private ImageView searchImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this
		.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zw_notice_list);
		activity = this;
		
		noticeType = getIntent().getStringExtra("NOTICETYPE");
		titleName = getIntent().getStringExtra("TITLENAME");
		needSend = getIntent().getStringExtra("NEEDSEND");
		newNotice = (LinearLayout) findViewById(R.id.zw_notice_newadd);
		titleNameView = (TextView) findViewById(R.id.zw_notice_titlename);
		// The add button shows only when NEEDSEND is exactly "1".
		if(null!= needSend && needSend.equals("1")){
			newNotice.setVisibility(View.VISIBLE);
		}else{
			newNotice.setVisibility(View.GONE);
		}
		ImageView backImgView = (ImageView) findViewById(R.id.zw_notice_back);
		backImgView.setOnClickListener(backListener);
		ImageView homeImgView = (ImageView) findViewById(R.id.notice_home);
		homeImgView.setOnClickListener(homeListener);
		// Both type and title extras must be non-empty; otherwise the screen closes after a toast.
		if(null!=noticeType&&null!=titleName&&!noticeType.equals("")&&!titleName.equals("")){
			initLayout();
			new NoticListAsy(noticeType,"",CUR_PAGE).execute("");
			
		}else{
			showToast("参数传递错误！",2000);
			finish();
		}

	}
	
	@SuppressWarnings("deprecation")
	public void initLayout() {
		
		// Titles over 10 chars become 7 chars plus "...", so a 12-char title shows as 10.
		if(titleName.length()>10){
			titleName = titleName.substring(0, 7)+"...";
		}
		titleNameView.setText(titleName);
		backImgView = (ImageView) findViewById(R.id.notice_back);
		
		noticeListView = (ListView) findViewById(R.id.notice_listview);
		
		list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		
		topLayout = (LinearLayout) findViewById(R.id.layout_search);
    	
    	topSearchButton = (ImageView) findViewById(R.id.top_btn_search);
    	
    	searchLayout = (FrameLayout) findViewById(R.id.layout_search_bar);

    	topSearchButton.setOnClickListener(topSearchBtttonListener);
    	
    	
    	searchButton = (ImageButton) findViewById(R.id.search_image_btn);
    	
    
        searchEt = (EditText) findViewById(R.id.search_edit);
        searchEt.setHint("请输入公告标题进行查询");
    	
    	searchClearBtn = (ImageView) findViewById(R.id.search_clean);
    	
    	searchImageView = (ImageView) findViewById(R.id.btn_start_search);
    	
    	searchImageView.setOnClickListener(new View.OnClickListener() {
        	
			public void onClick(View v) {
				startSearch();
			}
		});
    	
    	searchButton.setOnClickListener(new View.OnClickListener() {
        	
			public void onClick(View v) {
				startSearch();
			}
		});
    	
    	
    	
    	searchClearBtn.setOnClickListener(new View.OnClickListener() {
        	
			public void onClick(View v) {
		        searchEt.setHint("请输入条件进行查询");
		        searchEt.setText("");
			}
		});
		
	}
	

	
	
	private void andFootView(){
		noticeListView.addFooterView(list_footer);
	}
	
	
	
	/**
	 *  事件处理部分
	 */
	public View.OnClickListener backListener = new View.OnClickListener()  {
	    
		public void onClick(View v) {
			backToMain();
		}
	};
	
	public View.OnClickListener homeListener = new View.OnClickListener()  {
		public void onClick(View v) {
			startActivity(new Intent(ZwNoticeListActivity.this,MainFragment.class));
		}
	};
	
	private void viewNoticeDetail( Map<String,String> map){
		String noticeId = map.get("BULLETIN_ID");//当前点击的公告记录
		intent = new Intent(activity,NoticeViewActivity.class);
		intent.putExtra("NOTICEID",noticeId);
		// This strips one "(digit)" suffix, e.g. "通知(3)" becomes "通知". Two-digit counts are not
		// matched.
		intent.putExtra("TITLENAME",titleName.replaceAll("\\(\\d\\)", ""));
		intent.putExtra("COUNT",unreadCount);
		intent.putExtra("state",map.get("BULLETIN_STATE"));
		activity.startActivityForResult(intent, NOTICE_VIEW);
		// Clearing the state locally makes the adapter redraw the row as read without a reload.
		// refreshUnread is passed -1 for the one item.
		if(map.get("BULLETIN_STATE").equals("未读")){
			map.put("BULLETIN_STATE", "");
			refreshUnread("menu_personal_infos",-1);
		  	// Shared type counts are adjusted only once the main screen's type list has loaded.
		  	if(ZwNoticeMainActivity.data!=null&&ZwNoticeMainActivity.data.size()!=0){
		  		refreshNoticeUnread(false);
		  		// This makes backToMain return RESULT_OK so the type list redraws.
		  		readStateChanged = true;
		  	 } 
			
		}
		noticeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 载入下一页接口
	 */
	private void loadListItem(){
		// More pages load only while the footer is attached, which is only while NEXT_PAGE was
		// non-empty.
		if(noticeListView.getFooterViewsCount()!= 0){
			loading.setVisibility(View.VISIBLE);
			new NoticListAsy(noticeType,searchTitle,CUR_PAGE).execute("");	
		}
	}

	/**
	 * This updates the first entry in the shared type list whose id matches noticeType, then
	 * stops. Any "(...)" suffix is cut from the name before it is shown.
	 */
	private void refreshNoticeUnread(boolean isAdd){

		 for(Map<String,String> map : ZwNoticeMainActivity.data){
		   if(map.get("TALK_TYPE_ID").equals(noticeType)){
			   String title = map.get("TALK_TYPE_NAME");
			   if(title.indexOf("(")>=0){
				   title = title.substring(0,title.indexOf("("));
			   }
			   int count = Integer.parseInt(map.get("INFOCOUNT"));
			  if(isAdd){
				  if(count>0){
					  titleNameView.setText(title);
				  }else{
					  titleNameView.setText(title);
				  }
			   }else{
				   count--;
				   map.put("INFOCOUNT",String.valueOf(count));
				   if(count>0){
					  map.put("TALK_TYPE_NAME", title+"("+count+")");
					  titleNameView.setText(title+"("+count+")");
				  }else{
					  map.put("TALK_TYPE_NAME", title);
					  titleNameView.setText(title);
				  }
			   }
			   break;
		   }
	   }
	}

	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			// Clicking the refresh view reuses the refresh handling, so the list reloads from page
			// 1 after a detail or add screen reports a change.
			findViewById(R.id.zw_notice_list_refresh).performClick();
		  	if(ZwNoticeMainActivity.data!=null&&ZwNoticeMainActivity.data.size()!=0){
		  		refreshNoticeUnread(true);
		  	}else{
		  		if(data.getStringExtra("COUNT")!=null){
		  		   titleNameView.setText(titleName);
		  		 }
		  	 }
			readStateChanged = true;
		}
	}
	
	
	public void forClick(View view) {
		switch (view.getId()) {
		case R.id.notice_list_new:
			intent = new Intent(activity,NoticeAddActivity.class);
			intent.putExtra("NOTICETYPE", noticeType);
			intent.putExtra("TITLENAME",titleName);
			intent.putExtra("COUNT",unreadCount);
			// The request code is a layout id. onActivityResult checks only resultCode, so any
			// request code reloads.
			activity.startActivityForResult(intent, R.layout.notice_add);
			break;
		case R.id.zw_notice_list_refresh:
			   // Resetting to 0 makes the task fetch page 1 again. The footer is removed so the
			   // first-page branch re-adds it only if NEXT_PAGE is non-empty.
			   CUR_PAGE =0;
			   noticeList.clear();
			   if(noticeListView.getFooterViewsCount()!= 0){
				   noticeListView.removeFooterView(list_footer);
			   }
			   new NoticListAsy(noticeType,"",CUR_PAGE).execute("");;
			break;
			 
		default:
			break;
		}
	}

	private void backToMain(){
		if(readStateChanged){
		    setResult(RESULT_OK);
		}
		finish();
	} 
	
	@Override
	public void onBackPressed(){
		backToMain();
	}

	
private class NoticListAsy extends AsyncTask<String,Integer,Boolean>{
		
		private String typeId ;
		private int pageNum;
		 private String title;
		public NoticListAsy(String typeid,String title,int pageNum){
			this.typeId = typeid;
			this.title = searchTitle = title;
			this.pageNum = pageNum;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The request always uses CUR_PAGE, not the pageNum passed in. The counter goes up
			// here on the UI thread before the fetch, so a reset to 0 fetches page "1" and each
			// later load asks for the next page (2, 3, …).
			CUR_PAGE++;
			// While locked is true the scroll listener starts no second load. The finally block
			// below clears it on every outcome.
			locked = true;
			
			// Only the first page shows the blocking dialog; later pages show the footer's loading
			// view instead.
			if(CUR_PAGE==1){
				progressDialog = CustomProgressDialog.show(activity, "", "正在获取公告列表,请稍候...");
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try{
			    client = new NoticeClient();
				 // resInfo is a shared field written here and read in onPostExecute.
				 resInfo= client.getNoticeList(typeId,title,String.valueOf(CUR_PAGE));
				  return true;
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		  
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			 try{
			if(result){
				if(null != resInfo && resInfo.getSuccess()==0){
					 List<Map<String, String>> resultList  = resInfo.getList("BULLETIN_LIST");
					 pageNextNum =  resInfo.getString("NEXT_PAGE");
					 if(CUR_PAGE == 1 ){//如果是第一次加载显示页面列表
						// An empty NEXT_PAGE means the server has no further page, so the "load
						// more" footer is added only when more data exists.
						if(!pageNextNum.equals("")){
							andFootView();
						}
					  // The footer is added before setAdapter because older platform versions only
					  // accept footers added before the adapter is set.
					  noticeAdapter = new NoticeListAdapter(activity,noticeList);
					  noticeListView.setAdapter(noticeAdapter);
					 }else{
						  noticeAdapter.notifyDataSetChanged();
					 }
					 
					 if(resultList!=null&&resultList.size() > 0){
						 if(pageNextNum.equals("")){
							 //删除加载更多
							 noticeListView.removeFooterView(list_footer);
						 }
							 noticeList.addAll(resultList);
						 noticeAdapter.notifyDataSetChanged();
						 // This scrolls to the first row of the page just added. For example, with
						 // page 3 and pageSize 10 it moves to position 20.
						 noticeListView.setSelection((CUR_PAGE-1)*pageSize);
						 noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									
									// The footer row also raises item clicks. It is skipped
									// because its position lies past the end of noticeList.
									if(view!=list_footer){
										viewNoticeDetail(noticeList.get(position));
									}
								}
							});
						   
						 noticeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	
								public void onScrollStateChanged(AbsListView view,
										int scrollState) {					
									if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){//如果停止滚动
										// When the footer is attached, the last position is the
										// footer row, so reaching it triggers the next page.
										if(view.getLastVisiblePosition() == view.getCount()-1	&& !locked){//如果滚动到倒数最后一个索引,且非加载状态
											loadListItem();
										}
									}
								}
		
								public void onScroll(AbsListView view,
										int firstVisibleItem, int visibleItemCount,
										int totalItemCount) {
								}
						});
							
					 }else{
						 // An empty page ends paging by dropping the footer.
						 showToast("没有更多的公告数据!",1);
						 noticeListView.removeFooterView(list_footer);
				     }	
				  }		
				
			  }else{
				  showToast("获取公告失败!",1);
			 }
			}catch(Exception e){
				 e.printStackTrace();
		    }finally{
		    	progressDialog.dismiss();
		    	locked = false;
		    }
		}
	}
	
	
	private void startSearch(){
	 if(searchEt.getText().toString().trim().equals("")){
	    	 showToast("请输入查询条件!",1);
	     }else{
	    	 // Same reset as the refresh button, but the typed text is sent as the title filter.
	    	 CUR_PAGE =0;
			 noticeList.clear();
			 if(noticeListView.getFooterViewsCount()!= 0){
				 noticeListView.removeFooterView(list_footer);
			  }
			  new NoticListAsy(noticeType,searchEt.getText().toString(),CUR_PAGE).execute("");
			
			  InputMethodManager im = (InputMethodManager) searchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			  im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	     }

	}
	
	public View.OnClickListener topSearchBtttonListener = new View.OnClickListener()  {
	    
		
		public void onClick(View v) {
			// This toggles the search bar. An INVISIBLE state is left unchanged.
			if(topLayout.getVisibility()==LinearLayout.GONE){
				  topLayout.setVisibility(LinearLayout.VISIBLE);
			}else if(topLayout.getVisibility()==LinearLayout.VISIBLE){
				 topLayout.setVisibility(LinearLayout.GONE);
			}
		}
	};
	
	
	
}

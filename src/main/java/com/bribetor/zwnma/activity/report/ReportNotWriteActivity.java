/*
 * Shows a paged list of reports the user has not yet written, and returns the chosen report id to
 * the calling activity. onCreate reads the first page, the current page number and the next-page
 * marker from the intent extras, then binds them to a SimpleAdapter. Scrolling to the end or
 * selecting the footer calls loadRemnantListItem, which starts the getNotWritePlan task. Its
 * onPostExecute appends rows to the shared list, advances pageNum and refreshes the adapter, while
 * isLoadingPage keeps one request running at a time.
 */
package com.bribetor.zwnma.activity.report;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.ReportClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportNotWriteActivity extends BaseActivity {

	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private ReportClient client = new ReportClient();
	private String msg;
	private int TOTAL_PAGE = 1;
	private boolean isLoadingPage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_not_write);
		activity = this;
		
		pageNextNum = getIntent().getStringExtra("pageNextNum");
		pageNum = getIntent().getStringExtra("pageNum");
		// Each row map must carry the "show" and "id" keys that the adapter and the item click
		// read; a null or empty list closes the screen at once.
		list = (List<Map<String, String>>) getIntent().getExtras().get("list");
		
		if(list == null || list.size()==0){
			showToast("参数传递错误!",2000);
			ReportNotWriteActivity.this.finish();
			return;
		}
		
		listView = (ListView) findViewById(R.id.new_listview);
		adapter = new SimpleAdapter(activity, list, R.layout.report_not_wirte_list_item, new String[] {"show","id"},
				new int[] { R.id.report_not_write_show,R.id.report_not_write_id});
		listView.setAdapter(adapter);
		updateViews();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Positions at or past list.size() belong to the footer view, so tapping it
				// returns nothing.
				if (position >= list.size()) {
					return;
				}
				Map<String, String> map = list.get(position);
				intent = new Intent();
				intent.putExtra("id", map.get("id"));
				// The caller receives the row's id under the "id" extra, with RESULT_OK.
				setResult(RESULT_OK, intent);
				ReportNotWriteActivity.this.finish();
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once scrolling stops with the last adapter position visible; with the
				// footer attached, that last position is the footer itself.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					loadRemnantListItem();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position,
					long id) {
				// Selecting the footer, for example with a keypad, loads the next page the same
				// way as scrolling to it.
				if (list_footer == view) {
					loadRemnantListItem();
				}
			}
		});
	}
	
	/**
	 * 更新视图
	 */
	private void updateViews(){
		//有下一页;	
		if(!"".equals(pageNextNum)){
			if(list_footer == null){
				list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
			}
			loading=(LinearLayout) list_footer.findViewById(R.id.loading);
			
			if(listView!= null && listView.getFooterViewsCount()==0){
				listView.addFooterView(list_footer);
			}
			
		}
	}
	/**
	 * 加载剩余的
	 */
	private void loadRemnantListItem(){
		// loading is set only after the footer is built, so without a footer no page is ever
		// requested. isLoadingPage blocks a second task until onPostExecute clears it. When no
		// next page remains, the footer is removed instead.
		if(loading != null && !isLoadingPage){
			if(!"".equals(pageNextNum)){
				isLoadingPage = true;
				loading.setVisibility(View.VISIBLE);
				new getNotWritePlan().execute("");
			}else{
				if(list_footer != null){
					listView.removeFooterView(list_footer);
				}
			}
		}
	}
	/**
	 * 
	 * 获取未写汇报
	 *
	 */
	private class getNotWritePlan extends AsyncTask<String, Integer, Boolean>{
		protected void onPreExecute(){
			if(TOTAL_PAGE == 0){
				progressDialog = CustomProgressDialog.show(activity, "", "正在获取未写汇报,请稍候...", false);
			}
		}
		@Override
		protected Boolean doInBackground(String... arg0) {
			TOTAL_PAGE++;
			msg = null;
			try{
				resInfo = client.getNotWriteList(pageNum);
				// A success code of 0 is the only result treated as a usable page.
				if(resInfo != null && resInfo.getSuccess()==0){
					return true;
				}
			}catch(Exception e){
				e.printStackTrace();
				// This message is kept so onPostExecute can prefer it over the server's text.
				msg = "获取未写汇报失败!";
			}
			return false;
		}
		protected void onPostExecute(Boolean result) {
			try{
				if(result){
					List<Map<String, String>> tmpList = resInfo.getList("REPORT_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE");
					if(TOTAL_PAGE==1){
						if(listView == null){
							listView = (ListView) ReportNotWriteActivity.this
								.findViewById(R.id.workplan_list_day);
						}
						updateViews();
					}
					// Rows are appended when the page has any, or when this is not page "1"; an
					// empty first page only shows the notice. pageNum goes up by one, so "2"
					// becomes "3". A non-numeric value throws and is reported by the outer catch.
					if(tmpList!=null && (tmpList.size()!=0 || !pageNum.equals("1"))){
						pageNum = String.valueOf((Integer.parseInt(pageNum)+1));
						for (Map<String, String> resMap : tmpList) {	
							String showText = resMap.get("REPORT_TITLE")+"  ("+resMap.get("RULE_CREATER")+"要求你写的汇报)";
							Map<String, String> tmpMap = new HashMap<String, String>();
							tmpMap.put("show", showText);
							// A row without REPORT_ID throws here, and the rows added before it
							// stay in the list.
							tmpMap.put("id", resMap.get("REPORT_ID").toString());
							list.add(tmpMap);
						}		
						if(TOTAL_PAGE==1){
							adapter = new SimpleAdapter(activity, list, R.layout.report_not_wirte_list_item,
									new String[] { "show","id"},
									new int[] { R.id.report_not_write_show,R.id.report_not_write_id});
							listView.setAdapter(adapter);
						}else{
							// The adapter already wraps list, so notifying it is enough to show
							// the appended rows.
							adapter.notifyDataSetChanged();
						}
						
					}else{
						showToast("没有未写汇报数据!",2000);
					}
				}else{
					// Failure text is chosen in order: the local exception message, then the
					// server's message, then a generic one.
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("获取未写计划失败!", 2000);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				showToast("获取未写计划失败!",2000);
			}finally {
				// Runs on every outcome, so the dialog closes, the spinner hides and the next
				// scroll can start another load.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				isLoadingPage = false;
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		}
	}
}

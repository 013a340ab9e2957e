/*
 * Lists the plans the user has been asked to write but has not written, and returns the chosen
 * plan's id to the caller with RESULT_OK. The first page arrives in the launch intent as "list",
 * "pageNum" and "pageNextNum", already as maps with "show" and "id" keys. getNotWritePlan fetches
 * further pages through WorkplanClient when the list is scrolled to its end or the footer is
 * selected. It turns each REPORT_LIST row into the same show/id shape and appends it to the shared
 * list that backs the adapter.
 */
package com.bribetor.zwnma.activity.workplan;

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
import com.bribetor.zwnma.client.WorkplanClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未写计划列表
 */
public class WorkplanNotWriteActivity extends BaseActivity {
	
	private SimpleAdapter adapter;					// 适配器
	private WorkplanClient client = new WorkplanClient();
	/**
	 * Starts at 1 because the first page came through the intent. The first fetch here raises it
	 * to 2, so it takes the notifyDataSetChanged path with the adapter built in onCreate, and the
	 * progress dialog condition stays false.
	 */
	private int TOTAL_PAGE = 1;
	private String msg;
	/**
	 * Blocks a second fetch while one is running; it is reset in onPostExecute's finally.
	 */
	private boolean isLoading = false;
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//标题
		setContentView(R.layout.workplan_not_write);
		activity = this;
		
		// 获取参数
		pageNextNum=getIntent().getStringExtra("pageNextNum");
		pageNum=getIntent().getStringExtra("pageNum");
		list=(List<Map<String,String>>) getIntent().getExtras().get("list");
		// A missing or empty first page closes the screen before any view is set up.
		if(list==null||list.size()==0) {
			showToast("参数传递错误!", 2000);
			finish();
		} else {
			
			// 获取控件并初始化
			listView = (ListView)findViewById(R.id.new_listview);
			
			// List footer初始化
			updateViews();
			
			// The "show" text and the "id" value fill the item's two text views.
			adapter = new SimpleAdapter(activity, list, R.layout.workplan_not_wirte_list_item, new String[] { "show", "id"}, 
					new int[] { R.id.workplan_not_write_show,R.id.workplan_not_write_id});
			
			listView.setAdapter(adapter);
			
			// 设置listiItem的监听事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> view, View currentView,
						int pos, long id) {
					// 点击“加载更多”footer时不是计划项
					if(pos >= list.size()) {
						return;
					}
					Map<String,String> map=list.get(pos);
					intent = new Intent();
					intent.putExtra("id", map.get("id"));
					// The caller reads the chosen plan's id from the "id" extra.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			
			// "加载"
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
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
				public void onItemSelected(AdapterView<?> arg0, View view,
						int pos, long id) {
					if(list_footer== view) {
						loadRemnantListItem();
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		}
	}

	/**
	 * 获取更多列表视图
	 */
	private void updateViews() {
		// 查看是否有更多记录
		if(!"".equals(pageNextNum)) {
			// 加载“点击加载更多”布局
			if(null == list_footer) {
				list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
			}
			loading = (LinearLayout)list_footer.findViewById(R.id.loading);
			if(null != listView && listView.getFooterViewsCount()==0) {
				// 加载更多
				listView.addFooterView(list_footer);
			}
		}
	}
	
	/**
	 * 加载更多记录
	 */
	private void loadRemnantListItem() {
		if(null != loading) {
			if(!"".equals(pageNextNum)) {
				// The guard sits inside the has-more branch, so a finished list can still drop its
				// footer while a fetch is running.
				if(isLoading) {
					return;
				}
				isLoading = true;
				loading.setVisibility(View.VISIBLE);
				// 手动载入新纪录
				new getNotWritePlan().execute("");
			} else {
				if(null!=list_footer) {
					listView.removeFooterView(list_footer);
				}
			}
		}
	}
	
	/**
	 * “加载”task
	 *
	 */
	private class getNotWritePlan extends AsyncTask<String, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			// Cleared before each run so that an error text from an earlier failed fetch is not
			// shown again.
			msg = null;
			if(0==TOTAL_PAGE) {
				progressDialog = CustomProgressDialog.show(activity, "", "正在获取未写计划,请稍候...", false);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			++TOTAL_PAGE;
			try {
				resInfo = client.getNotWriteList(pageNum);
				if(null!=resInfo && 0 == resInfo.getSuccess()) {
					// A success code of 0 counts as success; any other response falls through to
					// false, and the server message, if present, is shown.
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取未写计划失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				if(result) {
					List<Map<String,String>> tmpList = resInfo.getList("REPORT_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE");
					
					if(1 == TOTAL_PAGE) {
						if(null == listView) {
							listView = (ListView)findViewById(R.id.workplan_list_day);
						}
						updateViews();
					}
					
					// On page "1" an empty list means no plans. On later pages an empty list still
					// advances pageNum and adds nothing.
					if(null != tmpList && (tmpList.size() != 0 || !pageNum.equals("1"))) {
						pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
						for (Map<String, String> item : tmpList) {
							// Example: title "T" and creator "C" give "T  (C要求你写的计划)".
							String show=item.get("PLAN_TITLE")+"  ("+item.get("RULE_CREATER")+"要求你写的计划)";
							Map<String,String> m = new HashMap<String, String>();
							m.put("show",show);
							// A row without PLAN_ID throws here, and the outer catch shows the
							// generic failure toast.
							m.put("id", item.get("PLAN_ID").toString());
							list.add(m);
						}
						if(1 == TOTAL_PAGE) {
							adapter = new SimpleAdapter(activity, list, R.layout.workplan_not_wirte_list_item, new String[] { "show", "id"}, 
									new int[] { R.id.workplan_not_write_show,R.id.workplan_not_write_id});
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						showToast("没有未写计划数据!", 2000);
					}
				} else {
					// Message order: the local exception text first, then the server's message,
					// then a default.
					if(StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else if(resInfo!=null && StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("获取未写计划失败!", 2000);
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
				showToast("获取未写计划失败!", 2000);
			}finally {
				isLoading = false;
				if(null != loading) {
					loading.setVisibility(View.GONE);
				}
				if(progressDialog!=null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

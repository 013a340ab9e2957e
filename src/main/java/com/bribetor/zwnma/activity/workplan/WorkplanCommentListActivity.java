/*
 * Shows the paged list of comments on one work plan, whose id comes from the launching intent
 * under "id". getCmtListAsync fetches one page per run through WorkplanClient and appends its
 * COMMENT_LIST rows to list, which backs the adapter. A footer stays attached while NEXT_PAGE is
 * non-empty, and the next page loads when the list is scrolled to its last row or the footer is
 * selected. TOTAL_PAGE, pageNum and pageNextNum are shared paging state: onActivityResult resets
 * all three after a comment is added, so the next run behaves like the first load.
 */
package com.bribetor.zwnma.activity.workplan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.WorkplanCommentListAdapter;
import com.bribetor.zwnma.client.WorkplanClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 意见点评列表
 */
public class WorkplanCommentListActivity extends BaseActivity {
	
	public static final int  WORKPLAN_COMMENT_LIST = 1;
	
	/**
	 * Counts fetches since the last reset; it is raised in doInBackground, so 0 in onPreExecute
	 * and 1 in onPostExecute both mean the first fetch.
	 */
	private int TOTAL_PAGE = 0;
	private Button topBtnBack;				//返回按钮
	private Button topBtnOpt;				//添加评论按钮
	private String id;
	private String msg;
	private ListView listView;					//列表视图
	private WorkplanClient client = new WorkplanClient();
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private WorkplanCommentListAdapter adapter;
	/**
	 * Set before a follow-up fetch starts and cleared in onPostExecute's finally, so scroll and
	 * select events cannot start a second request while one is running.
	 */
	private boolean loadingMore = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//标题
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 输入法隐藏
		setContentView(R.layout.workplan_comment_list);
		activity = this;
		
		// 获取参数
		id = getIntent().getStringExtra("id");
		// With no plan id there is nothing to query, so the screen closes without starting a
		// fetch.
		if(StringHelper.isBlank(id)) {
			showToast("参数传递错误!", 2000);
			finish();
		} else {
			init();
			new getCmtListAsync().execute("");
		}
	}

	/**
	 * 初始化、设置事件监听器
	 */
	public void init() {
		initTopBar("评论列表");
		
		// 事件监听器绑定
		topBtnBack =(Button)findViewById(R.id.top_btn_back);
		topBtnOpt =(Button)findViewById(R.id.top_btn_opt);
		listView = (ListView)findViewById(R.id.workplan_comment_list);
		
		topBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// 添加评论事件
		topBtnOpt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开“添加评论”并传递参数
				intent = new Intent(activity, WorkplanCommentAddActivity.class);
				intent.putExtra("id", id);
				// The result comes back to onActivityResult, which reloads only for this request
				// code with RESULT_OK.
				startActivityForResult(intent, WORKPLAN_COMMENT_LIST);
			}
		});
	}
	
	/**
	 * 处理点击返回事件
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * 获取更多列表视图
	 */
	public void updateViews() {
		// 查看是否有更多记录
		if(!"".equals(pageNextNum)) {
			
			// 加载“点击加载更多”布局
			if(null == list_footer) {
				// Inflated only once and reused after a reload, because onActivityResult removes
				// it from the list but keeps the reference.
				list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
			}
			loading = (LinearLayout)list_footer.findViewById(R.id.loading);
			
			// The count check stops repeated calls from stacking footers. A null pageNextNum also
			// passes the check above, because "".equals(null) is false.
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
		// loading is set only after updateViews has inflated the footer, so there is no paging
		// before that.
		if(null != loading && !loadingMore) { 
			if(!"".equals(pageNextNum)) {
				loading.setVisibility(View.VISIBLE);
				loadingMore = true;
				new getCmtListAsync().execute("");
			} else {
				// An empty NEXT_PAGE means the last page is loaded, so the footer is dropped
				// instead of fetching.
				if(list_footer != null) {
					listView.removeFooterView(list_footer);
				}
			}
		}
		
	}
	
	/**
	 * 评论列表task
	 */
	public class getCmtListAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			if(TOTAL_PAGE==0) {
				// The blocking dialog appears only for the first load; later pages show only the
				// footer's loading view.
				progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据，请稍后...", true);
			}
		}
		@Override
		protected Boolean doInBackground(String... params) {
			++TOTAL_PAGE;
			try {
				resInfo = client.getCommentList(id, pageNum);
				if(null!=resInfo && 0 == resInfo.getSuccess()) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "数据加载失败!";
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try{
				if(result) {
					List<Map<String,String>> tmpList = resInfo.getList("COMMENT_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE");
					
					// Only the first response after a reset decides whether the footer is needed,
					// because it adds views to the list.
					if(1 == TOTAL_PAGE) {
						if(null == listView) {
							listView = (ListView)findViewById(R.id.workplan_comment_list);
						}
						updateViews();
					}
					
					// Example: on page "1", an empty list goes to the no-data toast. On page "3",
					// an empty list still passes, so pageNum moves to "4" and nothing is appended.
					if(null != tmpList && (tmpList.size() != 0 || !pageNum.equals("1"))) {
						// A pageNum that is not a number throws here, and the outer catch shows
						// the failure toast.
						pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
						for (Map<String, String> map : tmpList) {
							list.add(map);
						}
						// The first page builds the adapter over the shared list. Later pages have
						// already appended to that same list, so a refresh is enough.
						if(1 == TOTAL_PAGE) {
							adapter = new WorkplanCommentListAdapter(activity, list);
							listView.setAdapter(adapter);
						} else if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// These listeners are set again on every successful page, and each call
						// replaces the listener set before.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View view,
									int pos, long id) {
								if(view== list_footer) {
									
								}
							}
						});
						// "加载"
						listView.setOnScrollListener(new AbsListView.OnScrollListener() {

							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								// The last position counts the footer too, so this fires once the
								// footer or the last comment is visible and scrolling stops.
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
										&& view.getLastVisiblePosition() == view.getCount() - 1) {
									loadRemnantListItem();
								}
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
							}

						});
						listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View view, int pos, long id) {
								if(list_footer== view) {
									loadRemnantListItem();
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
					} else {
						showToast("评论暂无数据!", 2000);
						// Removing the footer also stops the scroll listener from asking for more
						// pages.
						listView.removeFooterView(list_footer);
					}
				} else {
					if(StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else {
						showToast("获取评论列表失败!", 2000);
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
				showToast("获取评论列表失败!", 2000);
			}finally {
				if(progressDialog!=null) {
					progressDialog.dismiss();
				}
				// Cleared whether the fetch worked or failed, so paging can be tried again.
				loadingMore = false;
				if(loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 添加评论成功后返回
		if(RESULT_OK==resultCode && WORKPLAN_COMMENT_LIST==requestCode) {
			// 初始化各个参数
			TOTAL_PAGE=0;
			pageNextNum="";
			pageNum="1";
			// Clearing and notifying first keeps the adapter in step with the emptied list until
			// the reload arrives.
			list.clear();
			if(adapter!=null) {
				adapter.notifyDataSetChanged();
			}
			// 移除listView之前没加完的footer
			if(listView!=null && listView.getFooterViewsCount()>0) {
				// The stale footer is removed so updateViews can decide again from the fresh
				// NEXT_PAGE.
				listView.removeFooterView(list_footer);
			}
			new getCmtListAsync().execute("");
		}
	}

}

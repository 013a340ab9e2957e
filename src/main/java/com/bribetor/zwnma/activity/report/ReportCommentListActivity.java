/*
 * Shows a report's comments page by page and loads more when the user reaches the end of the list.
 * getCmtListAsync fetches the page in pageNum and appends its rows to the shared list; after the
 * first request the adapter is only notified of changes. The inherited pageNextNum decides whether
 * a loading footer is shown and whether more pages are fetched. Returning from
 * ReportCommentAddActivity with RESULT_OK resets all paging state and reloads from page 1.
 */
package com.bribetor.zwnma.activity.report;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.ReportCommentListAdapter;
import com.bribetor.zwnma.client.ReportClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功  能: 汇报、计划评论列表
 */
public class ReportCommentListActivity extends BaseActivity {

	private Button topBtnBack;			// 顶部导航栏后退按钮
	private Button topBtnOpt;			// 顶部导航栏跳转至添加评论页面按钮
	private ListView listView;			// 评论列表
	private ReportCommentListAdapter adapter;
	/**
	 * Counts requests started and is incremented in doInBackground. A value of 0 makes
	 * onPreExecute show the progress dialog; a value of 1 in onPostExecute makes it build the
	 * footer and the adapter.
	 */
	private int TOTAL_PAGE = 0;		// 已请求的页数
	private ReportClient client = new ReportClient();
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private String id;
	public static final int REPORT_COMMENT_LIST = 1;
	private String msg;
	/**
	 * Set before a follow-up request and cleared in onPostExecute's finally, so repeated scroll
	 * events cannot start overlapping loads.
	 */
	private boolean pageLoading = false;	// 是否正在加载下一页

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(	// 软键盘不主动弹出
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.report_comment_list);
		activity = this;
		//获取外部参数id
		id = getIntent().getStringExtra("id");
		if (StringHelper.isBlank(this.id)) {
			showToast("参数传递错误!", 2000);
			finish();
		} else {
			init();// 初始化
			new getCmtListAsync().execute(""); // 加载评论列表数据
		}
	}

	/**
	 * 功   能：初始化
	*/
	public void init() {
		initTopBar("评论列表");
		topBtnBack = (Button) findViewById(R.id.top_btn_back);
		topBtnOpt = (Button) findViewById(R.id.top_btn_opt);
		listView = (ListView) findViewById(R.id.report_comment_list);
		//给后退按钮添加事件
		topBtnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		//给跳转发表评论页面按钮添加事件
		topBtnOpt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, ReportCommentAddActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, REPORT_COMMENT_LIST);
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 功   能：更新底部刷新页面
	 */
	public void updateViews() {
		// Any pageNextNum other than the empty string, null included, means more pages exist. The
		// footer is inflated once and attached only if the list has none yet; loading is assigned
		// only here.
		if (!"".equals(pageNextNum)) {
			if (list_footer == null) {
				list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
			}
			loading = (LinearLayout) list_footer.findViewById(R.id.loading);
			if (listView != null && listView.getFooterViewsCount() == 0) {
				listView.addFooterView(list_footer);
			}
		}
	}
	
	/**
	 * 功    能：加载剩余数据项
	 */
	private void loadRemnantListItem() {
		// loading stays null until updateViews has run with more pages pending, so until then this
		// method does nothing.
		if (loading != null) {
			if (!"".equals(pageNextNum)) {
				if (pageLoading) {
					return;
				}
				pageLoading = true;
				loading.setVisibility(View.VISIBLE);
				new getCmtListAsync().execute("");
			} else {
				// With no next page left, the footer is removed so the list ends without an empty
				// loading row.
				if (list_footer != null) {
					listView.removeFooterView(list_footer); // 当在页面加载完所有展示的数据之后，去除空白页
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从发表评论页面返回，重新进行请求获取最新评论列表
		if (resultCode == RESULT_OK
				&& requestCode == REPORT_COMMENT_LIST) {
			// Setting this back to 0 makes the reload show the progress dialog again and build a
			// fresh adapter over the emptied list.
			TOTAL_PAGE = 0;  	//重置TOTAL_PAGE
			pageNextNum = "";// 重置页数
			pageNum = "1";
			list.clear();		//清空评论列表
			if (adapter != null) {//刷新评论列表
				adapter.notifyDataSetChanged();
			}
			//移除footerview
			if (listView != null && listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(list_footer);
			}
			// 重新请求获取最新评论列表
			new getCmtListAsync().execute("");
		}
	}

	public class getCmtListAsync extends AsyncTask<String, Integer, Boolean> {
		protected void onPreExecute() {
			if (TOTAL_PAGE == 0) {
				progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据，请稍后...", true);
			}
		}

		protected Boolean doInBackground(String... params) {
			// Incremented here rather than in onPreExecute, so onPreExecute sees the count before
			// this request and onPostExecute sees it after.
			TOTAL_PAGE += 1;
			try {
				resInfo = client.getCommentList(id, pageNum);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "数据加载失败!";
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					List<Map<String, String>> tmpList = resInfo.getList("COMMENT_LIST");// 返回评论列表
					pageNextNum = resInfo.getString("NEXT_PAGE");// 下页页码

					if (TOTAL_PAGE == 1) {
						if (listView == null) {
							listView = (ListView) findViewById(R.id.report_comment_list);
						}
						updateViews();// 显示剩余项布局页面
					}

					// A missing list, or an empty first page, ends with a toast and no footer. An
					// empty later page falls through and only advances pageNum.
					if (tmpList == null || (tmpList.size() == 0 && pageNum.equals("1"))) {
						showToast("评论暂无数据!", 2000);
						listView.removeFooterView(list_footer);
						return;
					} else {
						// The next request asks for pageNum plus one, so "1" becomes "2";
						// pageNextNum only signals whether more pages exist. A non-numeric pageNum
						// throws here and is reported by the catch below.
						pageNum = String.valueOf(Integer.parseInt(pageNum)+1); // 设置为下一页
						for (Map<String, String> map : tmpList) {
							list.add(map);
						}

						// Later pages only append to list. The adapter built on the first page
						// shares that list and is told of the new rows.
						if (TOTAL_PAGE == 1) {
							adapter = new ReportCommentListAdapter(activity, list);
							listView.setAdapter(adapter);
						} else if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						listView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								if (view == list_footer) {

								}
							}
						});
						listView.setOnScrollListener(new OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {

								if (scrollState == SCROLL_STATE_IDLE) {// 空闲状态
									int lastItem = view.getLastVisiblePosition();
									// The count includes the footer, so reaching the last position
									// means the footer row is in view.
									int count = view.getCount() - 1;// 包括FootView的数量

									if (lastItem == count) {
										// 滑动到列表底部时
										loadRemnantListItem();
									}
								}
							}

							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

							}
						});

						//当手机上下键滚动列表时
						listView.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								if (list_footer == view) {
									loadRemnantListItem();
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
				} else {
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else {
						showToast("获取评论列表失败!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取评论列表失败!", 2000);
			} finally {
				// Done in finally so a failed load still re-enables scrolling-triggered loads and
				// hides the loading row.
				pageLoading = false;
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

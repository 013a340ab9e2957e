/*
 * Shows a task's comments as a paged list that grows as the user scrolls, and opens the add screen
 * from the top-bar button. getCommentAsync fetches one page for the task id and the current
 * pageNum through MissionClient. On the first page it adds a footer, builds the adapter and
 * installs the scroll and selection listeners; later pages append to the same list and notify the
 * adapter. TOTAL_PAGE tells the first fetch apart from later ones, pageNum advances after each
 * successful page that has rows, and an empty pageNextNum marks the end. A RESULT_OK from the add
 * screen resets these fields and reloads from the first page.
 */
package com.bribetor.zwnma.activity.mission;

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
import com.bribetor.zwnma.adapter.MissionCommentAdapter;
import com.bribetor.zwnma.client.MissionClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评论列表
 * 
 */
@SuppressWarnings("all")
public class MissionCommentListActivity extends BaseActivity {
	/**
	 * Backing data for the adapter. Pages are appended in the order they are fetched, and the list
	 * is cleared only when the screen reloads after a comment is added.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();// 任务评论列表
	private MissionCommentAdapter adapter;
	/**
	 * The last page task started by scrolling; it is checked so a second page load does not start
	 * while this one is still running.
	 */
	private AsyncTask<String, Integer, Boolean> nextPageTask;// 加载下一页的任务
	private String id;
	/**
	 * Number of fetches started since the last reset. Because it is incremented in doInBackground,
	 * onPostExecute sees 1 on the first fetch.
	 */
	private int TOTAL_PAGE = 0;
	/**
	 * Request code used both to start the add screen and to match its result in onActivityResult.
	 */
	public static final int COMMENT_LIST = 1;

	private MissionClient client = new MissionClient();
	private String msg;
	private Button topBtnOpt;// 添加评论按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.mission_comment_list);
		activity = this;
		id = getIntent().getStringExtra("id");
		if (StringHelper.isBlank(id)) {
			showToast("参数传递错误!", 2000);
			finish();
		} else {
			init();
		}
	}

	public void init() {
		this.initTopBar("评论列表");
		this.topBtnOpt = (Button) findViewById(R.id.top_btn_opt);
		this.listView = (ListView) findViewById(R.id.mission_comment_list_mlist);
		this.listView.setVisibility(View.VISIBLE);
		this.topBtnOpt.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View arg0) {
				//--跳转到任务评论添加页面--
				intent = new Intent(MissionCommentListActivity.this,
						MissionCommentAddActivity.class);
				//传递任务ID参数
				intent.putExtra("id", id);
				startActivityForResult(intent, COMMENT_LIST);
			}
		});
		//--获取评论列表--
		new getCommentAsync().execute("");
	}

	// --获取评论列表--
	public class getCommentAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// Only the first fetch shows a blocking progress dialog; later pages rely on the
			// footer's loading view instead.
			if (TOTAL_PAGE == 0) {
				progressDialog = CustomProgressDialog.show(
						MissionCommentListActivity.this.activity, "",
						"正在加载数据,请稍候...", true);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Incremented before the request is made, so it counts attempts, failed ones included.
			TOTAL_PAGE++;
			try {
				resInfo = client.getMissionComment(id, pageNum);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "数据加载失败!";
			}
			return false;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// COMMENT_LIST holds this page's rows as string maps; NEXT_PAGE decides
					// whether the footer is added and whether more pages can be requested.
					List<Map<String, String>> tmpList = resInfo
							.getList("COMMENT_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE");
					if (TOTAL_PAGE == 1) {
						if (listView == null) {
							listView = (ListView) findViewById(R.id.mission_comment_list_mlist);
						}
						updateViews();
					}
					// With no list at all, or an empty first page, a toast is shown and the footer
					// is dropped. An empty later page takes the else branch instead, which
					// advances pageNum and adds nothing.
					if (tmpList == null
							|| (tmpList != null && tmpList.size() == 0 && pageNum
									.equals("1"))) {
						showToast("暂无评论信息!", 2000);
						listView.removeFooterView(list_footer);
					} else {
						// pageNum is kept as a decimal string, so "1" becomes "2" after the first
						// page. A value that does not parse as an int lands in the catch block,
						// which shows the failure toast.
						pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
						for (Map<String, String> m : tmpList) {
							list.add(m);
						}
						// The first page builds the adapter over list; later pages only notify the
						// adapter that was built then.
						if (TOTAL_PAGE == 1) {
							adapter = new MissionCommentAdapter(
									MissionCommentListActivity.this.activity,
									list);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}

						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (view.equals(list_footer)) {

								}
							}

						});
						listView.setOnScrollListener(new OnScrollListener() {
							@Override 
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								// The next page is requested once scrolling stops with the last
								// row visible. That row is the footer when one is attached; for
								// example, with a count of 21, the load starts when the last
								// visible position is 20.
								if (scrollState == SCROLL_STATE_IDLE) {
									// 当不滚动时
									// 判断滚动到底部
									if (view.getLastVisiblePosition() == (view
											.getCount() - 1)) {
										loadRemnantListItem();
									}
								}
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {

							}
						});
						listView.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// Selecting the footer with keys or a trackball also requests the
								// next page.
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
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	private void updateViews() {
		// The footer is attached only while NEXT_PAGE is non-empty. Its loading view is stored so
		// loadRemnantListItem can show it, and the footer count check prevents a second footer
		// from being added.
		if (!"".equals(pageNextNum)) {
			if (list_footer == null) {
				list_footer = (LinearLayout) LayoutInflater.from(activity)
						.inflate(R.layout.list_footer, null);
			}
			loading = (LinearLayout) list_footer.findViewById(R.id.loading);
			if (listView != null && listView.getFooterViewsCount() == 0) {
				listView.addFooterView(list_footer);
			}
		}
	}

	private void loadRemnantListItem() {
		// Does nothing until updateViews has found the loading view. While more pages exist, it
		// starts a fetch only if no earlier scroll-started task is still running. Once none
		// remain, it removes the footer.
		if (loading != null) {
			if (!"".equals(pageNextNum)) {
				if (nextPageTask == null
						|| nextPageTask.getStatus() == AsyncTask.Status.FINISHED) {
					loading.setVisibility(View.VISIBLE);
					nextPageTask = new getCommentAsync().execute("");
				}
			} else {
				if (list_footer != null) {
					listView.removeFooterView(list_footer);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// 评论数据重新加载
			switch (requestCode) {
			case COMMENT_LIST:
				// Resets everything to the first-page state, so the next fetch shows the dialog,
				// adds the footer and builds a fresh adapter. Clearing and notifying empties the
				// visible list before the new data arrives.
				TOTAL_PAGE = 0;
				pageNextNum = "";
				pageNum = "1";
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (listView != null && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(list_footer);
				}
				new getCommentAsync().execute("");
				break;
			default:
				break;
			}
		case RESULT_CANCELED:
			break;
		default:
			break;
		}
	}
}

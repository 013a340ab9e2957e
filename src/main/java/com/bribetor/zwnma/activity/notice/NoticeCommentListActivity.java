/*
 * Shows a paged list of comments for one notice. onCreate records the instance in the static
 * activity2, which the add screen uses to close it, and starts the first getCommentAsync. Each
 * task fetches the page in pageNum and appends its "COMMON_LIST" rows to list. On success it moves
 * pageNum on by one and stores "NEXT_PAGE" in pageNextNum. While pageNextNum is non-empty a
 * loading footer is kept at the bottom of the list. Scrolling to the last row, or selecting the
 * footer, calls loadRemnantListItem, which either fetches the next page or removes the footer.
 * isLoadingMore stops requests from overlapping.
 */
package com.bribetor.zwnma.activity.notice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.NoticeCommontAdapter;
import com.bribetor.zwnma.client.NoticeClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评论列表
 * 
 */
public class NoticeCommentListActivity extends BaseActivity {

	private NoticeClient client;
	/**
	 * Backs the adapter; pages are appended in place and the adapter is told the data changed.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Counts fetch tasks started, failed ones included, rather than pages received; the value 1
	 * marks the first load, which shows the progress dialog and creates the adapter.
	 */
	private int TOTAL_PAGE = 0;
	private String noticeId;
	private NoticeCommontAdapter adapter;
	private View seperateView;
	private Button optButton;
	private ListView listView;
	private TextView regetTextView;
	/**
	 * Public and static so the add screen can finish this list after a new comment and start a
	 * fresh one.
	 */
	public static NoticeCommentListActivity activity2;
	private String msg;
	/**
	 * Set when a follow-up page request starts and cleared in onPostExecute's finally block.
	 */
	private boolean isLoadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zw_notice_comment_list);
		activity2 = this;
		activity = this;
		client = new NoticeClient();
		noticeId = getIntent().getStringExtra("noticeId");
		if (StringHelper.isBlank(noticeId)) {
			showToast("参数传递错误!", 2000);
			finish();
		} else {
			init();
			new getCommentAsync().execute("");
		}
	}

	private void init() {
		TextView titleNameView = (TextView) findViewById(R.id.comment_titlename);
		titleNameView.setText("评论列表");
		optButton = (Button) findViewById(R.id.top_btn_opt);
		optButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity,
						NoticeCommentAddActivity.class);
				intent.putExtra("noticeId", noticeId);
				startActivity(intent);
			}
		});
		regetTextView = (TextView) findViewById(R.id.notice_comment_list_comment);
		seperateView = findViewById(R.id.notice_comment_list_seperate);
		
		ImageView backImg = (ImageView) findViewById(R.id.comm_list_back);
		backImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView homeImg = (ImageView) findViewById(R.id.comm_list_home);
		homeImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NoticeCommentListActivity.this, MainFragment.class));
			}
		});
	}

	/**
	 * Adds the footer at most once, and only when a next page is announced; the footer count check
	 * prevents a second footer.
	 */
	private void updateViews() {
		if (!"".equals(pageNextNum)) {
			if (list_footer == null) {
				list_footer = (LinearLayout) LayoutInflater.from(activity)
						.inflate(R.layout.list_footer, null);
			}
			// The footer's loading view is looked up on each call, because the footer may have
			// been inflated by an earlier call.
			loading = (LinearLayout) list_footer.findViewById(R.id.loading);
			if (listView != null && listView.getFooterViewsCount() == 0)
				listView.addFooterView(list_footer);
		}
	}

	/**
	 * Does nothing until updateViews has found the loading view, or while a request is still
	 * running.
	 */
	private void loadRemnantListItem() {
		if (loading != null && !isLoadingMore) {
			if (!"".equals(pageNextNum)) {
				loading.setVisibility(View.VISIBLE);
				isLoadingMore = true;
				new getCommentAsync().execute("");
			} else {
				// With no next page the footer is taken away, so the loading row no longer shows
				// at the end.
				if (list_footer != null)
					listView.removeFooterView(list_footer);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still points here, because the add screen may start a new
		// list whose onCreate runs before this instance's onDestroy.
		if (activity2 == this)
			activity2 = null;
	}

	class getCommentAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// Incremented before the fetch, so the first task sees 1 in every later callback.
			TOTAL_PAGE++;
			if (TOTAL_PAGE == 1) {
				progressDialog = CustomProgressDialog.show(activity, "",
						"正在加载数据,请稍候...", true);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// pageNum is advanced only after a successful page, so a failed page is requested
				// again on the next trigger.
				resInfo = client.getComment(noticeId, pageNum);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取评论列表失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					regetTextView.setVisibility(View.GONE);
					seperateView.setVisibility(View.VISIBLE);
					List<Map<String, String>> listResult = resInfo
							.getList("COMMON_LIST");
					// Stored before updateViews so the first load decides correctly whether a
					// footer is needed.
					pageNextNum = resInfo.getString("NEXT_PAGE");
					if (TOTAL_PAGE == 1) {
						if (listView == null)
							listView = (ListView) findViewById(R.id.notice_comment_list_list);
						updateViews();
					}
					// 将本页评论追加到列表
					if (listResult != null
							&& !(listResult.size() == 0 && pageNum.equals("1"))) {
						// Parsed as an int: "2" becomes "3"; a non-numeric value throws and ends
						// in the catch below.
						pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
						for (Map<String, String> item : listResult) {
							list.add(item);
						}
						listView.setVisibility(View.VISIBLE);
						if (TOTAL_PAGE == 1) {
							// Only the first task builds the adapter; later pages just notify the
							// existing one about the appended rows.
							adapter = new NoticeCommontAdapter(activity, list);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// These listeners are set again after each successful page, replacing the
						// earlier ones.
						listView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

							}
						});
						listView.setOnScrollListener(new OnScrollListener() {
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								// Fires only when scrolling stops with the last row, which is the
								// footer if present, visible.
								if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
										&& view.getLastVisiblePosition() == view
												.getCount() - 1) {
									loadRemnantListItem();
								}
							}

							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
							}
						});

						listView.setOnItemSelectedListener(new OnItemSelectedListener() {
							public void onNothingSelected(
									AdapterView<?> parent) {
							}

							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// Selecting the footer row loads the next page, in the same way as
								// scrolling to it.
								if (list_footer == view) {
									loadRemnantListItem();
								}
							}
						});
					} else {
						showToast("暂无评论!", 2000);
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
				// Reset even after a failure or exception, so a later scroll can retry the load.
				isLoadingMore = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

/*
 * Lists the progress reports submitted for a task, page by page, turning each server row into a
 * MissionInEvidence for MissionInEvidenceAdapter. onCreate reads the task id and starts the first
 * fetch. getTaskInEvidenceListAsync requests the current pageNum, builds items with formatted
 * percentage and location text, and appends them; on the first page it also adds a footer, sets
 * the adapter and installs the scroll and selection listeners. The fetching flag is set when a
 * further page is requested and cleared in onPostExecute's finally block, which stops scroll
 * events from starting overlapping loads. Each item's attachments are laid out through
 * addInterface, which the adapter receives.
 */
package com.bribetor.zwnma.activity.mission;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.bribetor.zwnma.adapter.MissionInEvidenceAdapter;
import com.bribetor.zwnma.client.MissionClient;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.domain.MissionInEvidence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 进度提交列表
 * 
 */

public class MissionInEvidenceActivity extends BaseActivity {
	/**
	 * Number of fetches started; a value of 1 in onPostExecute marks the first page.
	 */
	private int TOTAL_PAGE = 0;
	/**
	 * Adapter items, appended page by page in fetch order.
	 */
	ArrayList<MissionInEvidence> list = new ArrayList<MissionInEvidence>();
	private MissionInEvidenceAdapter adapter;
	private String id;
	private MissionClient client = new MissionClient();
	private String msg; 
	private Button backButton;
	/**
	 * True from the moment loadRemnantListItem starts a page until that task's onPostExecute
	 * finishes.
	 */
	private boolean fetching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.mission_in_evidence_view);
		activity = this;

		id = getIntent().getStringExtra("id");

		init();
		new getTaskInEvidenceListAsync().execute("");
	}

	public void init() {
		this.initTopBar("进度提交列表");
		this.backButton = (Button) this.findViewById(R.id.top_btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MissionInEvidenceActivity.this.setResult(Activity.RESULT_CANCELED);
				MissionInEvidenceActivity.this.finish();
			}
		});
	}

	/**
	 * Handed to the adapter so it can pass a row's file list and target layout back here, where
	 * setFileRowView builds the attachment rows.
	 */
	private AttachAddInterface addInterface = new AttachAddInterface() {
		@Override
		public void attachAdd(List<FileInfo> list, LinearLayout rl) {
			setFileRowView(rl, activity, list, 1);
		}
	};

	private void updateViews() {
		// The footer is attached only while NEXT_PAGE is non-blank, and the footer count check
		// keeps it from being added twice. The stored loading view is what enables
		// loadRemnantListItem.
		if (StringHelper.isNotBlank(pageNextNum)) {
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
		// A non-null loading view means updateViews found more pages, and the fetching flag blocks
		// a second request while one is still outstanding. Once NEXT_PAGE is empty, the footer is
		// removed instead.
		if (loading != null && !fetching) {
			if (!"".equals(pageNextNum)) {
				loading.setVisibility(View.VISIBLE);
				fetching = true;
				new getTaskInEvidenceListAsync().execute("");
			} else {
				if (list_footer != null) {
					listView.removeFooterView(list_footer);
				}
			}
		}
	}

	// --获取进度列表--
	private class getTaskInEvidenceListAsync extends
			AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// Only the first fetch blocks the screen with a dialog; later pages show the footer's
			// loading view.
			if (TOTAL_PAGE == 0) {
				progressDialog = CustomProgressDialog.show(MissionInEvidenceActivity.this.activity,
						"", "数据获取中,请稍候...", true);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Counted before the request is made, so a failed attempt also moves the counter past
			// 1.
			TOTAL_PAGE++;
			try {
				resInfo = client.getInEvidenceView(id, pageNum);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取数据失败!";
			}
			return false;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected void onPostExecute(Boolean result) {
			// A false result or an exception in this method produces a toast.
			try {
				if (result) {
					List<Map<String, String>> tmpList = resInfo
							.getList("IN_EVIDENCE_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE");
					if (TOTAL_PAGE == 1) {
						if (listView == null) {
							listView = (ListView) findViewById(R.id.mission_in_evidence_list);
						}
						updateViews();
					}
					// 如果没有数据显示提示
					if (tmpList == null || (tmpList != null && tmpList.size() == 0 && pageNum.equals("1"))) {
						// Reached when there is no list at all or the first page is empty. The
						// footer is removed so scrolling has nothing left to trigger.
						showToast("进度提交暂无数据", 2000);
						listView.removeFooterView(list_footer);
					} else {
						// Advanced only when rows arrived; for example, "2" becomes "3" after the
						// second page.
						pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
						for (int i = 0; i < tmpList.size(); i++) {
							// The percentage is read as an object and wrapped in display text, so
							// a PERCENTAGE of 40 becomes 进度：40%.
							String percentage = "进度：" + String.valueOf(tmpList.get(i)
									.get("PERCENTAGE"))
									+ "%";// 进度
							MissionInEvidence mie = new MissionInEvidence();
							mie.setName(tmpList.get(i).get("USER_NAME"));//提交人
							mie.setTime(tmpList.get(i).get("CREATE_TIME")); //提交时间
							mie.setPercent(percentage);//进度
							String s = tmpList.get(i).get("LOCATION_NAME");//提交地点
							// The location label is set only for a non-blank name; otherwise the
							// item keeps its default.
							if (StringHelper.isNotBlank(s)) {
								mie.setLocate("位置信息：" + s);
							}
							mie.setDescribe(tmpList.get(i).get("DESCRIBE"));//提交描述
							// The raw Map cast reads MISSION_FILE_LIST as a nested list of maps,
							// even though the row is typed as a string map.
							List<Map<String, String>> l = (List<Map<String, String>>) ((Map) tmpList.get(i)).get(
									"MISSION_FILE_LIST");//提交文件列表
							mie.setList(l);

							list.add(mie);
						}
						// The first page creates the adapter together with addInterface; later
						// pages only notify it.
						if (TOTAL_PAGE == 1) {
							adapter = new MissionInEvidenceAdapter(
									MissionInEvidenceActivity.this.activity, list, addInterface);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}

						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
							}
						});
						listView.setOnScrollListener(new OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								// When scrolling stops with the last position visible, which is
								// the footer while one is attached, the next page is requested.
								if (scrollState == SCROLL_STATE_IDLE) {
									// 当不滚动时
									// 判断滚动到底部
									if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
										loadRemnantListItem();
									}
								}
							}

							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							}
						});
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
					// msg is set only when the request throws, so a non-zero success code falls
					// back to the default text.
					showToast(msg != null ? msg : "获取数据失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取数据失败!", 2000);
			} finally {
				// Cleared in finally so a failed or throwing page still allows later scroll loads.
				fetching = false;
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}
	@Override 
	public void onBackPressed() {
		// Back always returns RESULT_CANCELED, the same as the top-bar back button.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}

package com.bribetor.zwnma.activity.meeting;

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

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.MeetingDataAdapter;
import com.bribetor.zwnma.client.MeetingClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会议查询：按会议主题检索(全部会议或我的会议)，分页加载，点击查看会议
 */
public class MeetingSerarchActivity extends BaseActivity {

	private final int REQ_MEET_VIEW = 324985;

	private String search;		// 查询关键字
	private String typeSearch;	// 是否只查我的会议 "true"/"false"
	private boolean locked = false;	// 是否正在加载

	private MeetingClient client = new MeetingClient();
	private List<Map<String, String>> meetList = new ArrayList<Map<String, String>>();
	private MeetingDataAdapter meetAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meeting_search);
		activity = this;
		search = getIntent().getStringExtra("SEARCH");
		typeSearch = String.valueOf(getIntent().getBooleanExtra("typeSearch", false));
		initLayout();
		reload();
	}

	private void initLayout() {
		initTopBar("会议查询");
		listView = (ListView) findViewById(R.id.meeting_list_view);
		list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		meetAdapter = new MeetingDataAdapter(activity, meetList);
		listView.setAdapter(meetAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != list_footer) {
					intent = new Intent(activity, MeetingViewActivity.class);
					intent.putExtra("meetingId", meetList.get(position).get("MEETING_ID"));
					intent.putExtra("ifSearch", true);
					intent.putExtra("search", search);
					startActivityForResult(intent, REQ_MEET_VIEW);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部且还有下一页时加载
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& listView.getFooterViewsCount() > 0 && !locked) {
					loading.setVisibility(View.VISIBLE);
					new SearchAsy().execute("");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 从第一页重新查询
	 */
	private void reload() {
		meetList.clear();
		meetAdapter.notifyDataSetChanged();
		pageNum = "1";
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(list_footer);
		}
		new SearchAsy().execute("");
	}

	/**
	 * 查看页修改或删除会议后重新查询
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_MEET_VIEW && resultCode == RESULT_OK) {
			if (data != null && data.getStringExtra("search") != null) {
				search = data.getStringExtra("search");
			}
			reload();
		}
	}

	/**
	 * 会议查询异步线程
	 */
	private class SearchAsy extends AsyncTask<String, Integer, Boolean> {
		private String msg;

		@Override
		protected void onPreExecute() {
			locked = true;
			if (pageNum.equals("1")) {
				progressDialog = CustomProgressDialog.show(activity, "", "正在查询会议,请稍候...", true);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getSearchList(pageNum, search, typeSearch);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
				msg = resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg = "查询会议失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					List<Map<String, String>> ls = resInfo.getList("MEET_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE");
					if ((ls == null || ls.size() == 0) && pageNum.equals("1")) {
						showToast("无查询结果", 2000);
					}
					if (ls != null) {
						meetList.addAll(ls);
					}
					pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
					// 有下一页时显示加载更多
					if (StringHelper.isNotBlank(pageNextNum)) {
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(list_footer);
						}
					} else if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(list_footer);
					}
					loading.setVisibility(View.GONE);
					meetAdapter.notifyDataSetChanged();
				} else {
					showToast(StringHelper.isNotBlank(msg) ? msg : "查询会议失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("查询会议失败!", 2000);
			} finally {
				locked = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

package com.bribetor.zwnma.activity.sys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.FeedbackListAdapter;
import com.bribetor.zwnma.adapter.FeedbackViewAdapter;
import com.bribetor.zwnma.client.SysClient;
import com.bribetor.zwnma.domain.FeedbackListInfo;
import com.bribetor.zwnma.domain.FeedbackViewListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 反馈记录：分页列出自己提交的意见反馈，可按内容查询；点击一条查看反馈与回复记录，并可继续回复。
 * 右上“新建”进入意见反馈（FeedbackActivity），提交后由它关闭本界面再重新打开
 */
public class FeedbackListActivity extends BaseActivity {

	/** 当前打开的反馈记录界面 */
	public static Activity feedback_list_activity = null;

	private Button searchButton;
	private Button newButton;
	private LinearLayout searchLL;
	private EditText searchEditText;
	private ImageView searchClearImageView;
	private ImageButton searchStartImageButton;
	private String searchTitle = ""; // 查询文字
	private int TOTAL_PAGE = 0;
	private String msg;
	private boolean isLoadingMore = false; // 是否正在加载下一页
	private ArrayList<FeedbackListInfo> list = new ArrayList<FeedbackListInfo>();
	private FeedbackListAdapter adapter;
	private SysClient client = new SysClient();

	// 反馈详情
	private String adviceId;	// 正在查看的反馈ID
	private ListView viewListView;
	private EditText replyEditText;
	private ArrayList<FeedbackViewListInfo> viewList = new ArrayList<FeedbackViewListInfo>();
	private FeedbackViewAdapter viewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_feedback_list);
		activity = this;
		feedback_list_activity = this;
		init();
	}

	@Override
	protected void onDestroy() {
		if (feedback_list_activity == this) {
			feedback_list_activity = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initTopBar("反馈记录");

		newButton = (Button) findViewById(R.id.top_btn_opt);
		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, FeedbackActivity.class));
			}
		});

		searchLL = (LinearLayout) findViewById(R.id.feedback_list_search);
		searchButton = (Button) findViewById(R.id.top_btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchLL.getVisibility() == View.GONE) {
					searchLL.setVisibility(View.VISIBLE);
				} else if (searchLL.getVisibility() == View.VISIBLE) {
					searchLL.setVisibility(View.GONE);
				}
			}
		});

		searchEditText = (EditText) findViewById(R.id.search_edit);
		searchStartImageButton = (ImageButton) findViewById(R.id.search_image_btn);
		searchStartImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringHelper.isBlank(searchEditText.getText().toString().trim())) {
					showToast("请输入查询条件!", 2000);
					return;
				}
				startSearch();
			}
		});
		searchClearImageView = (ImageView) findViewById(R.id.search_clean);
		searchClearImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});

		listView = (ListView) findViewById(R.id.new_listview);
		reload();
	}

	private void startSearch() {
		searchTitle = searchEditText.getText().toString().trim();
		reload();
		InputMethodManager im = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 从第一页重新加载
	 */
	private void reload() {
		TOTAL_PAGE = 0;
		pageNextNum = "1";
		pageNum = "1";
		list.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(list_footer);
		}
		new GetListAsync().execute("");
	}

	/**
	 * 还有下一页时显示“加载更多”
	 */
	private void updateViews() {
		if (!"".equals(pageNextNum)) {
			if (list_footer == null) {
				list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
			}
			loading = (LinearLayout) list_footer.findViewById(R.id.loading);
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(list_footer);
			}
		}
	}

	/**
	 * 加载下一页数据
	 */
	private void loadRemnantListItem() {
		if (loading != null) {
			if (!"".equals(pageNextNum)) {
				if (isLoadingMore) return;
				isLoadingMore = true;
				loading.setVisibility(View.VISIBLE);
				new GetListAsync().execute("");
			} else {
				if (list_footer != null)
					listView.removeFooterView(list_footer);
			}
		}
	}

	/**
	 * 异步获取反馈列表
	 */
	private class GetListAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			msg = "";
			if (TOTAL_PAGE == 0) {
				progressDialog = CustomProgressDialog.show(activity, "", "正在获取反馈记录,请稍候...", true);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			TOTAL_PAGE = TOTAL_PAGE + 1;
			try {
				resInfo = client.getFeedbackList(pageNum, searchTitle);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取反馈记录失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				if (!result) {
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("获取反馈记录失败!", 2000);
					}
					return;
				}
				List<Map<String, String>> listResult = resInfo.getList("FEEDBACK_LIST");
				pageNextNum = resInfo.getString("NEXT_PAGE");
				if (TOTAL_PAGE == 1) {
					updateViews();
				}
				if (listResult == null || (listResult.size() == 0 && pageNum.equals("1"))) {
					showToast(StringHelper.isNotBlank(searchTitle) ? "无查询结果" : "暂无反馈记录", 2000);
					listView.removeFooterView(list_footer);
					return;
				}
				pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
				for (Map<String, String> map : listResult) {
					FeedbackListInfo info = new FeedbackListInfo();
					info.setFeedbackId(map.get("ADVICE_ID"));
					info.setFeedbackTitle(map.get("ADVICE_TIME"));
					info.setFeedbackContent(map.get("ADVICE_CONTENT"));
					info.setFeedbackIcon(R.drawable.icon_message);
					// 有新的回复
					info.setIfNewest("1".equals(map.get("NEW_REPLY")));
					list.add(info);
				}
				if (TOTAL_PAGE == 1) {
					adapter = new FeedbackListAdapter(activity, list);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if ("".equals(pageNextNum) && list_footer != null) {
					listView.removeFooterView(list_footer);
				}

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						if (arg1 != list_footer) {
							FeedbackListInfo info = list.get(arg2);
							// 打开后不再标记为有新回复
							info.setIfNewest(false);
							adapter.notifyDataSetChanged();
							showFeedbackView(info.getFeedbackId());
						}
					}
				});
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == SCROLL_STATE_IDLE) {
							if (view.getLastVisiblePosition() == view.getCount() - 1) {
								loadRemnantListItem();
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取反馈记录失败!", 2000);
			} finally {
				isLoadingMore = false;
				if (progressDialog != null) progressDialog.dismiss();
			}
		}
	}

	/**
	 * 显示一条反馈的详情（反馈与回复记录），可在其中回复
	 */
	private void showFeedbackView(String id) {
		adviceId = id;
		viewList.clear();
		View view = LayoutInflater.from(activity).inflate(R.layout.sys_feedback_view, null);
		viewListView = (ListView) view.findViewById(R.id.sys_feedback_view_list);
		viewAdapter = new FeedbackViewAdapter(activity, viewList);
		viewListView.setAdapter(viewAdapter);
		replyEditText = (EditText) view.findViewById(R.id.sys_feedback_view_reply_edit);
		Button replyButton = (Button) view.findViewById(R.id.sys_feedback_view_reply_btn);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reply();
			}
		});
		new AlertDialog.Builder(activity)
				.setTitle("反馈详情")
				.setView(view)
				.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		new FeedbackViewAsync(null).execute("");
	}

	// 回复
	private void reply() {
		String content = replyEditText.getText().toString().trim();
		if (content.equals("")) {
			replyEditText.requestFocus();
			replyEditText.setError("请您输入信息后提交");
		} else if (content.indexOf("<") >= 0 || content.indexOf(">") >= 0) {
			replyEditText.requestFocus();
			replyEditText.setError("请不要输入非法字符");
		} else {
			new FeedbackViewAsync(content).execute("");
		}
	}

	/**
	 * 回复（content不为空时）并获取反馈详情
	 */
	private class FeedbackViewAsync extends AsyncTask<String, Integer, Boolean> {
		private String content;
		private String viewMsg = "";
		private boolean replied = false;
		private ResponseObject viewInfo;

		public FeedbackViewAsync(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					content == null ? "正在获取反馈详情,请稍候..." : "正在提交回复,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (content != null) {
					// 回复的类型不随请求发送
					viewInfo = client.insertFeedbackInView(adviceId, content, "");
					if (viewInfo == null || viewInfo.getSuccess() != 0) {
						viewMsg = viewInfo == null ? "" : viewInfo.getMsg();
						return false;
					}
					replied = true;
				}
				viewInfo = client.getFeedbackViewList(adviceId);
				if (viewInfo != null && viewInfo.getSuccess() == 0) {
					return true;
				} else if (viewInfo != null) {
					viewMsg = viewInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					if (content != null) {
						showToast("回复成功!", 2000);
						replyEditText.setText("");
					}
					viewList.clear();
					List<Map<String, String>> listResult = viewInfo.getList("FEEDBACK_VIEW_LIST");
					if (listResult != null) {
						for (Map<String, String> map : listResult) {
							FeedbackViewListInfo info = new FeedbackViewListInfo();
							info.setTitle(map.get("USER_NAME"));
							info.setContent(map.get("ADVICE_CONTENT"));
							info.setTime(map.get("ADVICE_TIME"));
							// 客服的回复靠左显示，自己的反馈靠右
							info.setIfFeedback("1".equals(map.get("IS_REPLY")));
							viewList.add(info);
						}
					}
					viewAdapter.notifyDataSetChanged();
					viewListView.setSelection(viewList.size() - 1);
				} else if (replied) {
					showToast("回复成功!", 2000);
					replyEditText.setText("");
				} else {
					showToast(StringHelper.isNotBlank(viewMsg) ? viewMsg
							: (content == null ? "获取反馈详情失败!" : "回复失败!"), 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null) progressDialog.dismiss();
			}
		}
	}
}

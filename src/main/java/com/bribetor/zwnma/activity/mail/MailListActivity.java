package com.bribetor.zwnma.activity.mail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.outMail.OutMailAccountListActivity;
import com.bribetor.zwnma.adapter.MailListNewAdapter;
import com.bribetor.zwnma.client.MailClient;
import com.bribetor.zwnma.domain.MailListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 内部邮件列表：收件箱(AN)、发件箱(BN)、草稿箱(CN)，分页加载、标题检索、多选删除；底部可进入外网邮箱
 */
public class MailListActivity extends BaseActivity {

	private static final int REQUEST_VIEW = 1;	// 查看/编辑邮件
	private static final int REQUEST_ADD = 2;	// 写邮件

	private String comeFrom;	// 邮箱类型 AN/BN/CN
	private String searchStr = "";	// 标题检索关键字
	private boolean ifShow = false;	// 是否是删除状态
	private boolean locked = false;	// 是否正在加载
	private GainMailAsync gainTask;	// 正在进行的加载
	private String msg;

	private MailClient client = new MailClient();
	private ArrayList<MailListInfo> list = new ArrayList<MailListInfo>();	// 显示数据
	private List<Map<String, String>> mailList = new ArrayList<Map<String, String>>();	// 原始数据(含邮件ID)
	private MailListNewAdapter adapter;

	private Button btnAN;
	private Button btnBN;
	private Button btnCN;
	private LinearLayout bottomLL;	// 底部常用按钮
	private LinearLayout bottomDelLL;	// 底部删除按钮
	private LinearLayout searchLL;
	private EditText searchEditText;
	private String ids;	// 待删除的邮件ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_list);
		activity = this;
		// 首页邮件卡片传"comeFrom"(AN/BN/CN)，首页邮件模块传"type"(1收件箱 2发件箱 3草稿箱)
		comeFrom = getIntent().getStringExtra("comeFrom");
		if (comeFrom == null) {
			int type = getIntent().getIntExtra("type", 1);
			comeFrom = type == 2 ? MailClient.MAIL_TYPE_SEND : type == 3 ? MailClient.MAIL_TYPE_DRAFT : MailClient.MAIL_TYPE_RECEIVER;
		}
		init();
		switchBox(comeFrom);
	}

	private void init() {
		initTopBar("");
		btnAN = (Button) findViewById(R.id.mail_list_btnAN);
		btnBN = (Button) findViewById(R.id.mail_list_btnBN);
		btnCN = (Button) findViewById(R.id.mail_list_btnCN);
		OnClickListener boxListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == btnAN) {
					switchBox(MailClient.MAIL_TYPE_RECEIVER);
				} else if (v == btnBN) {
					switchBox(MailClient.MAIL_TYPE_SEND);
				} else {
					switchBox(MailClient.MAIL_TYPE_DRAFT);
				}
			}
		};
		btnAN.setOnClickListener(boxListener);
		btnBN.setOnClickListener(boxListener);
		btnCN.setOnClickListener(boxListener);

		bottomLL = (LinearLayout) findViewById(R.id.mail_list_bottom_ll);
		bottomDelLL = (LinearLayout) findViewById(R.id.mail_list_bottom_del_ll);

		//写邮件
		findViewById(R.id.mail_list_ll_new).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, MailAddActivity.class);
				startActivityForResult(intent, REQUEST_ADD);
			}
		});
		//刷新
		findViewById(R.id.mail_list_ll_fresh).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		//外网邮箱
		findViewById(R.id.mail_list_ll_out).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, OutMailAccountListActivity.class));
			}
		});
		//删除状态
		findViewById(R.id.mail_list_ll_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchDelete(true);
			}
		});
		//全选
		findViewById(R.id.mail_list_ll_all).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.checkAll();
			}
		});
		//反选
		findViewById(R.id.mail_list_ll_reverse).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.reverse();
			}
		});
		//取消
		findViewById(R.id.mail_list_ll_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchDelete(false);
			}
		});
		//确定删除
		findViewById(R.id.mail_list_ll_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ids = "";
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isCheckState()) {
						ids += mailList.get(i).get("MAIL_ID") + ",";
					}
				}
				if (ids.equals("")) {
					showToast("请选择要删除的邮件!", 2000);
					return;
				}
				ids = ids.substring(0, ids.length() - 1);
				new AlertDialog.Builder(activity).setTitle("邮件删除确认").setMessage("你确认要删除选中的邮件吗？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new DeleteMailAsync().execute("");
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		//搜索
		searchLL = (LinearLayout) findViewById(R.id.layout_search);
		searchEditText = (EditText) findViewById(R.id.search_edit);
		searchEditText.setHint("请输入邮件标题");
		findViewById(R.id.top_btn_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchLL.setVisibility(searchLL.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		findViewById(R.id.search_clean).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		((ImageView) findViewById(R.id.btn_start_search)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchStr = searchEditText.getText().toString().trim();
				InputMethodManager im = (InputMethodManager) searchEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				reload();
			}
		});

		listView = (ListView) findViewById(R.id.mail_list_view);
		list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view == list_footer) {
					return;
				}
				if (ifShow) {
					list.get(position).setCheckState(!list.get(position).isCheckState());
					adapter.notifyDataSetChanged();
				} else {
					openMail(position);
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
					(gainTask = new GainMailAsync()).execute("");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 切换邮箱
	 */
	private void switchBox(String box) {
		comeFrom = box;
		if (box.equals(MailClient.MAIL_TYPE_SEND)) {
			topTitle.setText("发件箱");
		} else if (box.equals(MailClient.MAIL_TYPE_DRAFT)) {
			topTitle.setText("草稿箱");
		} else {
			topTitle.setText("收件箱");
		}
		btnAN.setEnabled(!box.equals(MailClient.MAIL_TYPE_RECEIVER));
		btnBN.setEnabled(!box.equals(MailClient.MAIL_TYPE_SEND));
		btnCN.setEnabled(!box.equals(MailClient.MAIL_TYPE_DRAFT));
		adapter = new MailListNewAdapter(activity, list, comeFrom);
		listView.setAdapter(adapter);
		searchStr = "";
		searchEditText.setText("");
		switchDelete(false);
		reload();
	}

	/**
	 * 切换删除状态
	 */
	private void switchDelete(boolean show) {
		ifShow = show;
		for (MailListInfo mli : list) {
			mli.setShowState(show);
			mli.setCheckState(false);
		}
		adapter.notifyDataSetChanged();
		bottomLL.setVisibility(show ? View.GONE : View.VISIBLE);
		bottomDelLL.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 从第一页重新加载
	 */
	private void reload() {
		// 还在进行的加载作废，免得它的结果也加进列表
		if (gainTask != null) {
			gainTask.cancel(false);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		list.clear();
		mailList.clear();
		adapter.notifyDataSetChanged();
		pageNum = "1";
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(list_footer);
		}
		(gainTask = new GainMailAsync()).execute("");
	}

	/**
	 * 打开邮件：收件箱查看，发件箱、草稿箱进入编辑
	 */
	private void openMail(int position) {
		Map<String, String> m = mailList.get(position);
		if (comeFrom.equals(MailClient.MAIL_TYPE_RECEIVER)) {
			intent = new Intent(activity, MailViewActivity.class);
			intent.putExtra("unReadFlag", "0".equals(m.get("READ_FLAG")));
			// 打开后即为已读
			m.put("READ_FLAG", "1");
			list.get(position).setMailIcon(R.drawable.icon_mail_read);
			adapter.notifyDataSetChanged();
		} else {
			intent = new Intent(activity, MailAddActivity.class);
			intent.putExtra("opt", MailClient.MAIL_OPT_SENDBOX);
		}
		intent.putExtra("mailId", m.get("MAIL_ID"));
		intent.putExtra("mailbox", comeFrom);
		startActivityForResult(intent, REQUEST_VIEW);
	}

	/**
	 * 删除、发送或保存邮件后重新加载
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			reload();
		}
	}

	/**
	 * 邮件列表加载异步线程
	 */
	private class GainMailAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			locked = true;
			msg = "";
			if (pageNum.equals("1")) {
				progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getMailList(comeFrom, pageNum, searchStr);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
				msg = resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg = "数据加载失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					List<Map<String, String>> tmpList = resInfo.getList("MAIL_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE");
					if ((tmpList == null || tmpList.size() == 0) && pageNum.equals("1")) {
						showToast(StringHelper.isNotBlank(searchStr) ? "无查询结果" : "暂无邮件", 2000);
					}
					if (tmpList != null) {
						for (Map<String, String> m : tmpList) {
							MailListInfo mli = new MailListInfo();
							mli.setMailTitle(m.get("MAIL_TITLE"));
							// 收件箱显示发件人，发件箱、草稿箱显示主送人
							mli.setMailSender(comeFrom.equals(MailClient.MAIL_TYPE_RECEIVER) ? m.get("SEND_USER_NAME") : m.get("ADDR_TEXT"));
							mli.setMailTime(m.get("SEND_TIME"));
							mli.setMailIcon("0".equals(m.get("READ_FLAG")) ? R.drawable.icon_mail_unread : R.drawable.icon_mail_read);
							mli.setShowState(ifShow);
							list.add(mli);
							mailList.add(m);
						}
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
					adapter.notifyDataSetChanged();
				} else {
					showToast(StringHelper.isNotBlank(msg) ? msg : "数据加载失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("数据加载失败!", 2000);
			} finally {
				locked = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 邮件删除异步线程
	 */
	private class DeleteMailAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在删除邮件,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			msg = "";
			try {
				resInfo = client.deleteMail(ids);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
				msg = resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg = "邮件删除失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// 删除了未读的收件，首页未读数相应减少
					int unread = 0;
					for (int i = list.size() - 1; i >= 0; i--) {
						if (list.get(i).isCheckState()) {
							if (comeFrom.equals(MailClient.MAIL_TYPE_RECEIVER) && "0".equals(mailList.get(i).get("READ_FLAG"))) {
								unread++;
							}
							list.remove(i);
							mailList.remove(i);
						}
					}
					if (unread > 0) {
						refreshUnread("menu_office_mail", -unread);
					}
					showToast("邮件删除成功!", 2000);
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					switchDelete(false);
				} else {
					showToast(StringHelper.isNotBlank(msg) ? msg : "邮件删除失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("邮件删除失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

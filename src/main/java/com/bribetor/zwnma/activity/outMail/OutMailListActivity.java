package com.bribetor.zwnma.activity.outMail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.MailListNewAdapter;
import com.bribetor.zwnma.client.OutMailClient;
import com.bribetor.zwnma.domain.MailListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 外网邮箱邮件列表：账户"MAIL_ACCOUNT_ID"的收件箱(AN)/发件箱(BN)，分页加载、检索，点击查看，长按删除
 */
public class OutMailListActivity extends BaseActivity {

	private static final String BOX_IN = "AN";	// 收件箱
	private static final String BOX_OUT = "BN";	// 发件箱

	private OutMailClient client = new OutMailClient();
	private String accountId;
	private String box = BOX_IN;
	private String searchStr = "";
	private boolean locked = false;
	private String msg;
	private int index;	// 长按删除的位置

	private ArrayList<MailListInfo> list = new ArrayList<MailListInfo>();
	private List<Map<String, String>> mailList = new ArrayList<Map<String, String>>();
	private MailListNewAdapter adapter;

	private Button btnIn;
	private Button btnOut;
	private LinearLayout searchLL;
	private EditText searchEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_out_list);
		activity = this;
		accountId = getIntent().getStringExtra("MAIL_ACCOUNT_ID");
		init();
		switchBox(BOX_IN);
	}

	private void init() {
		initTopBar("外网邮箱");
		btnIn = (Button) findViewById(R.id.mail_out_btn_in);
		btnOut = (Button) findViewById(R.id.mail_out_btn_out);
		btnIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchBox(BOX_IN);
			}
		});
		btnOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchBox(BOX_OUT);
			}
		});

		searchLL = (LinearLayout) findViewById(R.id.layout_search);
		searchEditText = (EditText) findViewById(R.id.search_edit);
		searchEditText.setHint("请输入邮件主题");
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
		findViewById(R.id.btn_start_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchStr = searchEditText.getText().toString().trim();
				reload();
			}
		});

		listView = (ListView) findViewById(R.id.mail_out_list_view);
		list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != list_footer) {
					new MailViewAsync(mailList.get(position)).execute("");
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != list_footer) {
					index = position;
					new AlertDialog.Builder(activity).setTitle("删除确认").setMessage("您确认要删除该邮件吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									new DeleteMailAsync().execute("");
								}
							}).setNegativeButton("取消", null).show();
				}
				return true;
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
					new GainMailAsync().execute("");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 切换收件箱/发件箱
	 */
	private void switchBox(String box) {
		this.box = box;
		btnIn.setEnabled(!box.equals(BOX_IN));
		btnOut.setEnabled(!box.equals(BOX_OUT));
		adapter = new MailListNewAdapter(activity, list, box);
		listView.setAdapter(adapter);
		reload();
	}

	/**
	 * 从第一页重新加载
	 */
	private void reload() {
		list.clear();
		mailList.clear();
		adapter.notifyDataSetChanged();
		pageNum = "1";
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(list_footer);
		}
		new GainMailAsync().execute("");
	}

	private String mailIdOf(Map<String, String> m) {
		return box.equals(BOX_IN) ? m.get("MAIL_INBOX_ID") : m.get("MAIL_OUTBOX_ID");
	}

	/**
	 * 邮件列表加载异步线程
	 */
	private class GainMailAsync extends AsyncTask<String, Integer, Boolean> {
		private List<Map<String, String>> tmpList;
		private String nextPage;

		@Override
		protected void onPreExecute() {
			locked = true;
			if (pageNum.equals("1")) {
				progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			msg = "";
			try {
				if (box.equals(BOX_IN)) {
					resInfo = client.getMailInBoxList(accountId, pageNum, searchStr);
				} else {
					resInfo = client.getMailOutBoxList("", accountId, pageNum, searchStr);
				}
				if (resInfo != null && resInfo.getSuccess() == 0) {
					tmpList = resInfo.getList("MAIL_LIST");
					nextPage = resInfo.getString("NEXT_PAGE");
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
					pageNextNum = nextPage;
					if ((tmpList == null || tmpList.size() == 0) && pageNum.equals("1")) {
						showToast(StringHelper.isNotBlank(searchStr) ? "无查询结果" : "暂无邮件", 2000);
					}
					if (tmpList != null) {
						for (Map<String, String> m : tmpList) {
							MailListInfo mli = new MailListInfo();
							mli.setMailTitle(m.get("MESSAGE_SUBJECT"));
							mli.setMailSender(box.equals(BOX_IN) ? m.get("ADDRESSER") : m.get("ADDRESSES"));
							mli.setMailTime(m.get("SEND_TIME"));
							mli.setMailIcon(R.drawable.icon_mail_read);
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
	 * 查看邮件异步线程，内容以对话框显示
	 */
	private class MailViewAsync extends AsyncTask<String, Integer, Boolean> {
		private Map<String, String> mail;
		private String person;
		private String content;
		private String subject;
		private String sendTime;

		public MailViewAsync(Map<String, String> mail) {
			this.mail = mail;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取邮件,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			msg = "";
			try {
				if (box.equals(BOX_IN)) {
					resInfo = client.getMailInView(mailIdOf(mail));
				} else {
					resInfo = client.getMailOutView(mailIdOf(mail));
				}
				if (resInfo != null && resInfo.getSuccess() == 0) {
					person = box.equals(BOX_IN) ? "发件人：" + resInfo.getString("ADDRESSER")
							: "收件人：" + resInfo.getString("ADDRESSES");
					content = StringHelper.convertToString(resInfo.getString("MESSAGE_CONTENT"));
					subject = resInfo.getString("MESSAGE_SUBJECT");
					sendTime = resInfo.getString("SEND_TIME");
					return true;
				}
				msg = resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取邮件失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					new AlertDialog.Builder(activity).setTitle(subject)
							.setMessage(Html.fromHtml(person + "<br/>时间：" + sendTime + "<br/><br/>" + content))
							.setPositiveButton("关闭", null).show();
				} else {
					showToast(StringHelper.isNotBlank(msg) ? msg : "获取邮件失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取邮件失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 删除邮件异步线程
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
				resInfo = client.deleteMail(mailIdOf(mailList.get(index)), box);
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
					list.remove(index);
					mailList.remove(index);
					adapter.notifyDataSetChanged();
					showToast("邮件删除成功!", 2000);
				} else {
					showToast(StringHelper.isNotBlank(msg) ? msg : "邮件删除失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

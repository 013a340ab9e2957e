/*
 * Loads one mail by id and displays it, then offers delete, reply and forward. onCreate reads the
 * intent extras and binds the views in initLayout, then starts MailDetailTask, which calls
 * mailClient.getMailView in the background. On success, onPostExecute copies the fields out of the
 * detail map, builds fileList from the attachment list, sets loaded and calls updateUI to fill the
 * header, the rewritten HTML body and the attachment rows. The loaded flag gates every action.
 * Reply and forward hand the detail map to MailAddActivity and finish this screen. Back returns to
 * MainFragment when the screen was opened from the widget.
 */
package com.bribetor.zwnma.activity.mail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.MailClient;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.service.AppWidgetService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MailViewActivity extends BaseActivity {
	private String mailId;
	private String from;
	private boolean unReadFlag;// 未读标识
	private boolean bIfFromHome;// 是否由主页跳转而来
	private String sender;
	private String title;
	private String content;
	private String mailBox;
	private String mainRevicer;// 收件人地址
	private String copyRevicer;// 抄送人地址
	/**
	 * Raw map from getMailView, shared by updateUI, resend and optMail; resend overwrites its
	 * MAIL_CONTENT entry before it is passed on.
	 */
	private Map detail;
	/**
	 * Filled once per successful load and used both for the attachment rows and as the forwarded
	 * attachments.
	 */
	private List<FileInfo> fileList;
	private TextView titleTv;
	private TextView mainReciverTv;
	private TextView copyReciverTv;
	private WebView contentWV;
	private TextView senderTv;
	private LinearLayout fileLayout;
	private LinearLayout filesLayout;
	private ScrollView mailLayout;
	private MailClient mailClient;
	/**
	 * Error text written on the background thread and shown by onPostExecute when the task fails.
	 */
	private String msg = "";
	private String sendTime;
	private Button btnBack;
	/**
	 * Stays false until onPostExecute has copied the mail fields, so delete, reply and resend do
	 * nothing while those fields are still null.
	 */
	private Boolean loaded;

	public MailViewActivity() {
		fileList = new ArrayList<FileInfo>();
		loaded = false;
		mailClient = new MailClient();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zw_mail_view);
		mailId = getIntent().getStringExtra("mailId");
		from = getIntent().getStringExtra("from");
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
		unReadFlag = getIntent().getBooleanExtra("unReadFlag", false);
		mailBox = getIntent().getStringExtra("mailbox");
		if (mailId != null) {// 必备参数为mailId
			// 初始化头部信息
			initLayout();
			// doInBackground never reads its argument, so the empty string is only a placeholder
			// for execute.
			new MailDetailTask().execute("");
		} else {
			showToast("参数传递错误!", 2000);
			// A launch from the widget opens the main screen before finishing, the same way back()
			// does.
			if (StringHelper.isNotBlank(from) && from.equals("widget")) {
				startActivity(new Intent(this, MainFragment.class));
			}
			finish();
			return;
		}
	}

	private void initLayout() {
		ImageView homeImg = (ImageView) findViewById(R.id.mail_home);
		ImageView backImg = (ImageView) findViewById(R.id.mail_back);
		homeImg.setOnClickListener(homeListener);
		backImg.setOnClickListener(backListener);
		// 设置头部标题内容
		TextView titleNameView = (TextView) findViewById(R.id.zw_mail_titlename);
		titleNameView.setText(getResources().getString(
				R.string.top_title_mail_view));
		titleTv = (TextView) findViewById(R.id.tv_title);
		senderTv = (TextView) findViewById(R.id.tv_sender);
		mainReciverTv = (TextView) findViewById(R.id.tv_main_reciver);
		copyReciverTv = (TextView) findViewById(R.id.tv_copy_reciver);
		fileLayout = (LinearLayout) findViewById(R.id.layout_file);
		filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
		mailLayout = (ScrollView) findViewById(R.id.layout_mail);
		// 内容预览由webView进行展示
		contentWV = (WebView) findViewById(R.id.wv_content);
		contentWV.setVerticalScrollBarEnabled(false);
		// The WebView stays hidden until updateUI loads non-blank content into it.
		contentWV.setVisibility(View.GONE);
	}

	/**
	 * 更新UI
	 */
	private void updateUI() {
		Map detail = this.detail;
		// Any exception while filling the views is printed and swallowed, which can leave the mail
		// layout hidden.
		try {
			if (detail != null) {
				// The send time is cut to at most 19 characters; shorter values are kept as they
				// are.
				if (sendTime.length() > 19) {
					sendTime = sendTime.substring(0, 19);
				}
				
				// The sender name and the send time are joined as HTML, so Html.fromHtml can
				// render the time in colour.
				String displaySender = sender
						+ " <font color='#009dde'>(" + sendTime + ")</span>";

				titleTv.setText(title);
				senderTv.setText(Html.fromHtml(displaySender));
				mainReciverTv.setText(mainRevicer);
				copyReciverTv.setText(copyRevicer);

				// 设置邮件正文内容-Html块
				if (StringHelper.isBlank(content))
					contentWV.setVisibility(View.GONE);
				else {
					// Each meeting or task link is removed up to its own </a>.
					content = content.replaceAll(
							"<a href='../meeting.*?'>.*?</a>", "");
					// Each task link is removed up to its own closing tag, in the same way as the
					// meeting links.
					content = content
							.replaceAll("<a href='../task.*?'>.*?</a>", "");
					// 重写相对路径的图片
					content = content.replaceAll("\\.\\./\\.\\./", getOaUrl()
							+ "/\\.\\./\\.\\./");
					// 重写换行问题
					content = content.replaceAll(
							"style=\"line-height: 0px;\"",
							"style=\"line-height: 20px;\"");
					// This is the single-quoted form of the line-height rewrite above, so both
					// quoting styles are covered.
					content = content.replaceAll("style='line-height: 0px;'",
							"style='line-height: 20px;'");
					// 在内容前加入表格边框样式
					String contentStyle = "<style type=text/css> table{ border-collapse:collapse;}   th, td{   border: 2px solid ;} </style>";
					// The style block goes in front of the body; resend later skips exactly this
					// many leading characters.
					content = contentStyle + content;
					// The base URL is null, so relative image paths only load because of the
					// getOaUrl rewrite above.
					contentWV.loadDataWithBaseURL(null, content, "text/html",
							Constants.CHAR_SET, null);
					contentWV.setVisibility(View.VISIBLE);
				}
				// 系统邮件没有回复按钮
				if (sender != null && sender.equals("系统")) {
					// The reply button is hidden only when the sender is exactly the system name.
					findViewById(R.id.mail_view_reply).setVisibility(
							View.GONE);
				}

				// The attachment section stays hidden when there are no attachments.
				if (fileList != null && fileList.size() > 0) {
					// 设置邮件附件
					setFileRowView(filesLayout, this, fileList, 1);
					fileLayout.setVisibility(View.VISIBLE);
				}
				mailLayout.setVisibility(View.VISIBLE);
				titleTv.requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void forClick(View v) {
		// Ids other than delete, reply and forward are ignored.
		switch (v.getId()) {
		case R.id.mail_view_delete:
			delete();
			break;
		case R.id.mail_view_reply:
			reply();
			break;
		case R.id.mail_view_resend:
			resend();
			break;
		}
	}

	/**
	 * 删除邮件
	 */
	private void delete() {
		// Before loading has finished this does nothing; after that it asks for confirmation and
		// only then runs MailDeleteTask.
		if (loaded) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("你确认要删除吗？")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new MailDeleteTask().execute("");
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * 回复
	 */
	private void reply() {
		// Reply passes the detail map unchanged with opt 3.
		if (loaded)
			optMail(3);
	}

	/**
	 * 转发
	 */
	private void resend() {
		if (loaded) {
			// Builds a quoted header for the forward. The send time keeps its first 16 characters,
			// and the body follows it.
			StringBuffer sb = new StringBuffer();
			sb.append("----------------原始邮件-------------<br/>").append(
					"主送:" + mainRevicer + "<br/>").append(
					"抄送:" + copyRevicer + "<br/>").append(
					"主题:" + title + " <br/>").append(
					"发件人: " + sender + "<br/>").append(
					"发送时间:" + sendTime.substring(0, 16) + " <br/>");
			if (StringHelper.isNotBlank(content))
				sb.append(content.substring(97));
			// Replaces MAIL_CONTENT in the shared map so MailAddActivity receives the quoted body.
			// The static MailClient.fileList carries the attachments across.
			detail.put("MAIL_CONTENT", sb.toString());
			MailClient.fileList = fileList;
			optMail(2);
		}
	}

	/**
	 * 回复、转发
	 * 
	 * @param optType
	 *            2-转发 3-回复
	 */
	private void optMail(final int optType) {
		// Runs on the inherited handler. Passes the opt code, mailId and the detail map (cast to
		// Serializable) to MailAddActivity, then finishes this screen.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MailViewActivity.this,
						MailAddActivity.class);
				intent.putExtra("opt", optType);
				intent.putExtra("mailId", mailId);
				Bundle bundle = new Bundle();
				// 通过bundle传递
				bundle.putSerializable("mail", (Serializable) detail);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; key repeats and all other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void back() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (StringHelper.isNotBlank(from) && from.equals("widget")) {
					startActivity(new Intent(MailViewActivity.this,
							MainFragment.class));
				}
				finish();
			}
		});
	}

	/**
	 * Opens the main screen without finishing this activity.
	 */
	public View.OnClickListener homeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(MailViewActivity.this, MainFragment.class));
		}
	};

	public View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			back();
		}
	};

	/**
	 * 获取邮件详细
	 * 
	 * @ClassName: MailDetailTask
	 */
	private class MailDetailTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// The progress dialog opened here is closed in the finally block of onPostExecute, on
			// both success and failure.
			progressDialog = CustomProgressDialog.show(MailViewActivity.this,
					"", "正在获取邮件详情，请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = mailClient.getMailView(mailId, mailBox);
				// A success code of 0 means the mail loaded. Any other code leaves the response
				// message in msg for the toast.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					detail = (Map) resInfo.getData();
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// AppWidgetService is started on every successful load.
					startService(new Intent(getApplicationContext(),
							AppWidgetService.class));
					// These casts expect every one of these detail entries to be a String or null.
					title = (String) detail.get("MAIL_TITLE");
					content = (String) detail.get("MAIL_CONTENT");
					sender = (String) detail.get("SEND_USER_NAME");
					sendTime = (String) detail.get("SEND_TIME");
					mainRevicer = (String) detail.get("ADDR_TEXT");
					copyRevicer = (String) detail.get("COPY_TEXT");

					// 设置邮件附件
					List<Map<String, String>> ls = resInfo
							.getList("MAIL_FILE_LIST");
					// Each entry of MAIL_FILE_LIST becomes one FileInfo appended to fileList; an
					// empty or missing list adds nothing.
					if (ls != null && ls.size() > 0) {
						for (int i = 0; i < ls.size(); i++) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(ls.get(i).get(
									"MAIL_FILE_ID"));
							fileInfo.setFileName(ls.get(i).get(
									"MAIL_FILE_TITLE"));
							fileInfo.setFileType(ls.get(i).get(
									"MAIL_FILE_TYPE"));
							fileInfo.setFileSize(ls.get(i).get(
									"MAIL_FILE_SIZE"));
							fileInfo.setaUrl(ls.get(i).get(
									"MAIL_FILE_URL"));
							fileList.add(fileInfo);
						}
					}
					// loaded is set before updateUI, so the action buttons work once the view is
					// filled.
					loaded = true;
					if (unReadFlag) {// 如果此邮件未读，需要设置主页未读数-1
						// Lowers the home unread count for this mail by one and broadcasts
						// NOTIFY_REFRESH.
						refreshUnread("menu_office_mail", -1);
						sendBroadcast(new Intent(
								"com.bribetor.nma.action.NOTIFY_REFRESH"));
					}
					updateUI();
				} else {
					// On failure the error is shown and the screen closes, opening the main screen
					// first when launched from the widget.
					showToast(msg, 2000);
					if (StringHelper.isNotBlank(from)
							&& from.equals("widget")) {
						startActivity(new Intent(MailViewActivity.this,
								MainFragment.class));
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), 2000);
			} finally {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	/**
	 * 删除邮件
	 * 
	 * @ClassName: MailDeleteTask
	 */
	private class MailDeleteTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(MailViewActivity.this,
					"", "正在删除邮件，请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// resInfo is reset to null first, so a failed call cannot leave the response from
				// the detail load in place.
				resInfo = null;
				resInfo = mailClient.deleteMail(mailId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("邮件删除成功!", 2000);
					// RESULT_OK is set only when the screen was not opened from home. Either way,
					// NOTIFY_REFRESH is broadcast and the screen closes.
					if (!bIfFromHome)
						setResult(RESULT_OK);
					sendBroadcast(new Intent(
							"com.bribetor.nma.action.NOTIFY_REFRESH"));
					finish();
				} else {
					showToast(msg, 2000);
				}
			} catch (Exception e) {
				showToast(e.getMessage(), 2000);
			} finally {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}
}

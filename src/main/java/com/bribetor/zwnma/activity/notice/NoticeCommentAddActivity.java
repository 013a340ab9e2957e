/*
 * Lets the user write a comment on a notice and submits it through NoticeClient.addComment on a
 * background task. onCreate reads the notice id from the intent and finishes with a toast if it is
 * blank. forClick validates the trimmed text before starting submitCommentAsync. On success the
 * task finishes any live comment list through the static NoticeCommentListActivity.activity2,
 * starts a fresh list for the same notice and closes this screen. The msg field carries an error
 * text from the background thread to onPostExecute.
 */
package com.bribetor.zwnma.activity.notice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.NoticeClient;

/**
 * 添加评论
 * 
 */
public class NoticeCommentAddActivity extends BaseActivity {
	private NoticeClient client;
	private String noticeId;
	private EditText contentEditText;
	private ResponseObject resInfo;
	/**
	 * Set only when addComment throws; it stays empty when the server simply reports failure.
	 */
	private String msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_comment_add);
		TextView titleNameView = (TextView) findViewById(R.id.comment_titlename);
		noticeId = getIntent().getStringExtra("noticeId");
		if (StringHelper.isBlank(noticeId)) {
			showToast("参数传递错误!", 2000);
			finish();
		} else {
			// The shared activity reference is used by the task for the progress dialog and to
			// close this screen.
			activity = this;
			contentEditText = (EditText) findViewById(R.id.notice_comment_add_msg);
			titleNameView.setText("添加评论");
		}
		ImageView backImg = (ImageView) findViewById(R.id.comm_add_back);
		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView homeView = (ImageView) findViewById(R.id.comm_add_home);
		homeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the main screen without finishing this one.
				startActivity(new Intent(NoticeCommentAddActivity.this, MainFragment.class));
			}
		});
		
		
		
	}

	public void forClick(View view) {
		switch (view.getId()) {
		case R.id.notice_comment_add_btn:
			// Trimming means "  hi " is validated as "hi" and whitespace-only input counts as
			// blank.
			String content = contentEditText.getText().toString().trim();
			if (StringHelper.isBlank(content)) {
				showToast("请输入评论内容!", 2000);
			} else if (content.indexOf("<") > -1) {
				showToast("请不要输入特殊字符!", 2000);
				contentEditText.setSelection(content.indexOf("<"),
						content.indexOf("<") + 1);
			} else if (content.indexOf(">") > -1) {
				showToast("请不要输入特殊字符!", 2000);
				contentEditText.setSelection(content.indexOf(">"),
						content.indexOf(">") + 1);
			} else {
				new submitCommentAsync().execute("");
			}
			break;
		}
	}

	class submitCommentAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog
					.show(activity, "", "正在提交评论，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// A new client is built on each submit, and it replaces the one in the field.
			client = new NoticeClient();
			try {
				// The field is read and trimmed again here, so what is sent is its content when
				// the task runs.
				resInfo = client.addComment(noticeId,
						contentEditText.getText().toString().trim());
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "提交评论失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// This relies on the comment list still being alive through its static
					// reference. The list is finished and started again so it reloads from the
					// first page with the new comment. If activity2 is null, a new list is simply
					// started.
					if (NoticeCommentListActivity.activity2 != null) {
						NoticeCommentListActivity.activity2.finish();
					}
					NoticeCommentListActivity.activity2 = null;
					intent = new Intent(
							NoticeCommentAddActivity.this,
							NoticeCommentListActivity.class);
					intent.putExtra("noticeId", noticeId);
					startActivity(intent);
					// activity was set to this in onCreate, so this closes the add screen once the
					// new list has been started.
					activity.finish();
				} else if (StringHelper.isNotBlank(msg)) {
					showToast(msg, 2000);
				} else {
					showToast("提交评论失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("提交评论失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

}

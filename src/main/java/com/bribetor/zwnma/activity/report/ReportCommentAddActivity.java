/*
 * Collects a comment for the report whose id arrives in the intent and submits it in the
 * background. forClick validates the text and starts submitCommentAsync. That task shows a
 * progress dialog and calls ReportClient.addComment off the UI thread. On a success code of 0 it
 * returns RESULT_OK with the id and closes; otherwise it shows a toast and the screen stays open.
 * The hardware back key and the top-bar back button share existPrompt, which asks before
 * discarding any typed text.
 */
package com.bribetor.zwnma.activity.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.ReportClient;

/**
 * 功  能: 添加评论
 */
public class ReportCommentAddActivity extends BaseActivity {

	private String id;
	/**
	 * Holds the trimmed text that forClick captures just before starting the task; doInBackground
	 * reads this field, not the edit box.
	 */
	private String content;
	private EditText contentEditText;
	private ReportClient client;
	private Button backButton;
	/**
	 * Set only when addComment throws and never cleared afterwards.
	 */
	private String msg = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// 取消显示标题栏
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 软键盘不自动弹出
		setContentView(R.layout.report_comment_add);
		activity = this;

		//获取外部参数id
		id = getIntent().getStringExtra("id");
		// Without an id there is nothing to attach the comment to, so the screen closes before
		// init runs.
		if (StringHelper.isBlank(this.id)) {
			showToast("参数传递错误!", 2000);
			finish();
		} else {
			init();
		}
	}

	private void init() {
		initTopBar("添加评论");
		contentEditText = (EditText) findViewById(R.id.report_comment_add_msg);
		backButton = (Button) findViewById(R.id.top_btn_back);
		//给后退按钮添加监听器
		backButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				existPrompt();// 离开提示
			}
		});
	}
	
	/**
	* 功   能：事件响应方法 
	* 参   数：View v[传递控件Id]
	*/
	public void forClick(View view) {
		switch (view.getId()) {
			case R.id.report_comment_add_btn:// 提交评论按钮
				content = contentEditText.getText().toString().trim();
				if (StringHelper.isBlank(content)) {
					showToast("请输入评论内容!", 2000);
				} else if (content.indexOf("<")>-1) {
					showToast("请不要输入特殊字符!", 2000);
					contentEditText.setSelection(content.indexOf("<"), content.indexOf("<")+1);
				} else if (content.indexOf(">")>-1) {
					showToast("请不要输入特殊字符!", 2000);
					contentEditText.setSelection(content.indexOf(">"), content.indexOf(">")+1);
				} else {
					new submitCommentAsync().execute("");
				}
			default:
				break;
		}
	}

	/**
	 * 功   能：退出提示
	 */
	private void existPrompt() {
		// Only non-blank text triggers the prompt; whitespace alone exits without asking.
		if(!contentEditText.getText().toString().trim().equals("")){
			new android.app.AlertDialog.Builder(activity)
					.setTitle("退出提示")
					.setMessage("评论内容已经改变,您确认要退出?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_CANCELED);
							activity.finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else {
			setResult(RESULT_CANCELED);
			activity.finish();
		}
	}

	@Override
	public void onBackPressed() {
		existPrompt();// 离开提示
	}

	class submitCommentAsync extends AsyncTask<String, Integer, Boolean> {
		/**
		 * 功   能:预处理显示进度条
		 */
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在提交评论，请稍候...");
		}

		/**
		 * 功   能:服务器交互
		 * 参   数:params为String格式
		 */
		protected Boolean doInBackground(String... params) {
			client = new ReportClient();
			try {
				resInfo = client.addComment(id, content);
				// A non-null response counts as success only when getSuccess is 0. Any other code
				// returns false without setting msg, so onPostExecute shows its default text.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "提交评论失败!";
			}
			return false;
		}

		/**
		 * 功   能：加载后的操作
		 * 参   数：result  返回的结果
		 */
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("提交评论成功!", 2000);
					intent = new Intent(activity, ReportCommentListActivity.class);
					intent.putExtra("id", id);
					setResult(RESULT_OK, intent);
					activity.finish();
				} else {
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else {
						showToast("提交评论失败!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("提交评论失败!", 2000);
			} finally {
				// The dismissal sits in finally so the dialog opened in onPreExecute closes on
				// every outcome, including an exception above.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

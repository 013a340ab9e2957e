/*
 * Lets the user write a comment on one task, send it to the server, and report the outcome back to
 * the screen that opened it. onCreate reads the task id from the launching Intent and closes at
 * once when it is blank; otherwise it wires up the back button. The submit button, routed through
 * forClick, checks the trimmed text and starts submitCommentAsync. That task posts the id and
 * content through MissionClient off the main thread, then on success sets RESULT_OK with the id
 * and finishes. Leaving while text is still typed goes through existPrompt, which asks for
 * confirmation before returning RESULT_CANCELED.
 */
package com.bribetor.zwnma.activity.mission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.MissionClient;

/**
 * 添加评论
 * 
 */

public class MissionCommentAddActivity extends BaseActivity {
	private String id;// 任务ID
	private EditText contentEditText;// 内容
	private Button backButton;// 返回
	private MissionClient missionClient;
	/**
	 * Error text set only when the background request throws; onPostExecute shows it in place of
	 * the default failure toast.
	 */
	private String msg = "";
	/**
	 * Written by forClick before the task starts and read later by doInBackground, so the request
	 * sends the text exactly as it stood at submit time.
	 */
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.mission_comment_add);
		activity = this;
		id = getIntent().getStringExtra("id");
		if (StringHelper.isBlank(id)) {
			showToast("参数传递错误!", 2000);
			finish();
		} else {
			contentEditText = (EditText) findViewById(R.id.mission_comment_add_msg);
			this.backButton = (Button) this.findViewById(R.id.top_btn_back);
			backButton.setOnClickListener(new OnClickListener() {
				// 返回按钮
				@Override
				public void onClick(View arg0) {
					existPrompt();
				}
			});
			this.initTopBar("添加评论");
		}
	}

	/**
	 * Has the public void (View) signature that a layout click attribute needs; only the submit
	 * button id is acted on.
	 */
	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.mission_comment_add_btn:
			// --提交评论--
			content = contentEditText.getText().toString().trim();
			if (StringHelper.isBlank(content)) {
				showToast("请输入评论内容!", 2000);
			} else {
				// Text containing '<' or '>' is refused before anything is sent. The first such
				// character is selected so the user can see it, and break leaves the switch
				// without starting the task. For "a<b", index 1 to 2 is selected.
				if (content.indexOf("<") > -1) {
					showToast("请不要输入特殊字符!", 2000);
					contentEditText.setSelection(content.indexOf("<"),
							content.indexOf("<") + 1);
					break;
				}
				if (content.indexOf(">") > -1) {
					showToast("请不要输入特殊字符!", 2000);
					contentEditText.setSelection(content.indexOf(">"),
							content.indexOf(">") + 1);
					break;
				}
				// The string argument is never read; the task takes its inputs from the id and
				// content fields.
				new submitCommentAsync().execute("");
			}
			break;
		default:
			break;
		}
	}

	private void existPrompt() {
		// Only non-blank text after trimming triggers the confirmation dialog; whitespace-only
		// input closes the screen straight away.
		if (!contentEditText.getText().toString().trim().equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("退出提示")
					.setMessage("评论内容已经改变,您确认要退出?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(RESULT_CANCELED);
									activity.finish();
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
		} else {
			setResult(RESULT_CANCELED);
			activity.finish();
		}
	}

	@Override
	public void onBackPressed() {
		existPrompt();
	}

	// --提交评论--
	class submitCommentAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(MissionCommentAddActivity.this.activity, "",
					"正在提交评论，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			missionClient = new MissionClient();
			try {
				resInfo = missionClient.addMissionComment(id, content);
				// Success code 0 counts as accepted. A null response or any other code returns
				// false and leaves msg untouched, so the default failure text is shown.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "提交评论失败!";
			}
			return false;
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("提交评论成功!", 2000);
					intent = new Intent(activity, MissionCommentListActivity.class);
					intent.putExtra("id", id);//任务ID
					// The result carries the task id back; the list screen reloads its comments
					// when this request returns RESULT_OK.
					setResult(Activity.RESULT_OK, intent);//成功返回到列表页面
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
				// Dismissing here runs whether the toast path or the exception path was taken.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}
}

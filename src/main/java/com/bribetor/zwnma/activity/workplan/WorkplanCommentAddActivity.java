/*
 * Lets the user write a comment for the work plan whose id arrives in the "id" extra, and submits
 * it through WorkplanClient.addComment on a background task. onCreate finishes immediately when
 * the id is blank. forClick handles the add button by view id: it rejects blank text and text
 * containing angle brackets, then starts submitCommentAsync. A successful submission returns
 * RESULT_OK with the id, and a failure shows a toast and stays open. The Back key and the top back
 * button both go through existPrompt, which asks before discarding non-blank text.
 */
package com.bribetor.zwnma.activity.workplan;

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
import com.bribetor.zwnma.client.WorkplanClient;

public class WorkplanCommentAddActivity extends BaseActivity {

	private EditText contentEditText ;
	
	private WorkplanClient client ;
	
	private Button backButton ;
	
	/**
	 * Set only when addComment throws; a non-zero success code leaves it empty, so onPostExecute
	 * falls back to the generic failure toast.
	 */
	private String msg = "";
	
	private String id ;
	/**
	 * Captured on the UI thread in forClick before the task starts, then read by doInBackground.
	 */
	private String content ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.workplan_comment_add);
		activity = this;
		id = getIntent().getStringExtra("id");
		if(StringHelper.isBlank(id)){
			showToast("参数传递错误!", 2000);
			finish();
		}else{
			init();
		}
	}
	
	private void init(){
		initTopBar("添加评论");
		contentEditText = (EditText)findViewById(R.id.workplan_comment_add_msg);
		backButton = (Button)findViewById(R.id.top_btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				existPrompt();
			}
		});
	}
	
	public void forClick(View view) {
		switch (view.getId()) {
		// 添加评论
		case R.id.workplan_comment_add_btn:
			content = contentEditText.getText().toString().trim();
			if(StringHelper.isBlank(content)){
				showToast("请输入评论内容!", 2000);
			}else if(content.indexOf("<")>-1){
				showToast("请不要输入特殊字符!", 2000);
				contentEditText.setSelection(content.indexOf("<"),content.indexOf("<")+1);
			}else if(content.indexOf(">")>-1){
				showToast("请不要输入特殊字符!", 2000);
				contentEditText.setSelection(content.indexOf(">"),content.indexOf(">")+1);
			}else{
				new submitCommentAsync().execute("");
			}
			break ;
		default:
			break;
		}
	}
	
	class submitCommentAsync extends AsyncTask<String, Integer, Boolean> {

		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在提交评论，请稍候...");

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// A new client is created for each submission.
			client = new WorkplanClient();
			try {
				resInfo = client.addComment(id,content);
				// Only a non-null response with success code 0 counts as submitted.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "提交评论失败!";
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("提交评论成功!", 2000);
					// The intent is only result data for the caller, carrying the plan id with
					// RESULT_OK.
					intent = new Intent(activity,WorkplanCommentListActivity.class);
					intent.putExtra("id", id);
					setResult(Activity.RESULT_OK, intent);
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
				// Dismissed in finally, so the dialog closes for success, failure and exceptions
				// alike.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	
	private void existPrompt() {
		// Any non-blank text triggers the prompt; confirming returns RESULT_CANCELED just like the
		// no-text path.
		if (!contentEditText.getText().toString().trim().equals("")) {
			new AlertDialog.Builder(activity).setTitle("退出提示").setMessage("评论内容已经改变,您确认要退出?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(Activity.RESULT_CANCELED);
							activity.finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}else{
			setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}
	
	
	/**
	 * Back is routed through the same prompt as the top back button instead of finishing directly.
	 */
	public void onBackPressed() {
		existPrompt();
	}

}

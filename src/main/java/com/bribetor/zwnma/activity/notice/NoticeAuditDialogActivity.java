/*
 * Collects an audit remark for a notice and submits it as a pass ("1") or fail ("2") decision
 * through NoticeClient.submitAudit on a background task. onCreate copies the notice id, title,
 * state, count, source and two navigation flags from the launching intent. After a successful
 * submit, or on cancel, these values are handed to a new NoticeViewActivity so the notice can be
 * shown again in the same context. The back key only finishes with RESULT_CANCELED and opens
 * nothing.
 */
package com.bribetor.zwnma.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.NoticeClient;

/**
 * 通知公告审核备注
 * 
 */
public class NoticeAuditDialogActivity extends BaseActivity {

	private EditText etAuditConten;
	private String strNoticeId;
	private String strAuditContent;
	/**
	 * The default is never sent as is, because save and nOSave each set the state before starting
	 * SaveAsync.
	 */
	private String strState = "2";
	private String strTitleName;
	private String strNoticeState;
	/**
	 * These flags, like from and count, are only read from the intent and passed on to
	 * NoticeViewActivity.
	 */
	private boolean bIfBackToMain, bIfFromHome;
	private String from;
	private String count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_audit_content);

		strNoticeId = getIntent().getStringExtra("noticeId");
		etAuditConten = (EditText) findViewById(R.id.audit_content);
		strTitleName = getIntent().getStringExtra("titleName");
		strNoticeState = getIntent().getStringExtra("state");
		bIfBackToMain = getIntent().getBooleanExtra("bIfBackToMain", false);
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
		from = getIntent().getStringExtra("from");
		count = getIntent().getStringExtra("COUNT");
	}

	/**
	 * Dispatches on the clicked view's id; any other id falls through and does nothing.
	 */
	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.notice_audit_btn_save:
			save();
			break;
		case R.id.notice_audit_btn_no_save:
			nOSave();
			break;
		case R.id.notice_audit_btn_cancel:
			cancel();
			break;
		}
	}

	/**
	 * Only an exactly empty remark is replaced by the default approval text, so a remark of "  "
	 * is sent unchanged.
	 */
	public void save() {
		strAuditContent = etAuditConten.getText().toString();
		strAuditContent = strAuditContent.equals("") ? "审核通过！"
				: strAuditContent;
		strState = "1";
		new SaveAsync().execute("");
	}

	public void nOSave() {
		strAuditContent = etAuditConten.getText().toString();
		strAuditContent = strAuditContent.equals("") ? "审核不通过！"
				: strAuditContent;
		strState = "2";
		new SaveAsync().execute("");
	}

	/**
	 * Reopens the notice view instead of returning a result; the extras use upper-case keys such
	 * as "NOTICEID", unlike the "noticeId" key read in onCreate.
	 */
	public void cancel() {
		Intent intent = new Intent(this, NoticeViewActivity.class);
		intent.putExtra("NOTICEID", strNoticeId);
		intent.putExtra("TITLENAME", strTitleName);
		intent.putExtra("COUNT", count);
		intent.putExtra("state", strNoticeState);
		intent.putExtra("from", from);
		intent.putExtra("COUNT", count);
		intent.putExtra("bIfBackToMain", bIfBackToMain);
		intent.putExtra("bIfFromHome", bIfFromHome);
		startActivity(intent);
		finish();
	}

	/**
	 * Unlike cancel, this leaves without starting NoticeViewActivity.
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Reads strNoticeId, strAuditContent and strState, which save or nOSave set on the UI thread
	 * just before execute.
	 */
	private class SaveAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog
					.show(NoticeAuditDialogActivity.this, "", "正在保存意见，请稍候...",false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				NoticeClient noticeClient = new NoticeClient();
				// The response is kept in the shared resInfo field so onPostExecute can show its
				// message on failure.
				resInfo = noticeClient.submitAudit(strNoticeId,
						strAuditContent, strState);
				// Success means a non-null response whose success code is 0; any other code or an
				// exception yields false.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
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
					showToast("审核成功！", 3000);
					Intent intent = new Intent(NoticeAuditDialogActivity.this,
							NoticeViewActivity.class);
					intent.putExtra("NOTICEID", strNoticeId);
					intent.putExtra("TITLENAME", strTitleName);
					intent.putExtra("COUNT", count);
					intent.putExtra("state", strNoticeState);
					intent.putExtra("from", from);
					intent.putExtra("COUNT", count);
					intent.putExtra("bIfBackToMain", bIfBackToMain);
					intent.putExtra("bIfFromHome", bIfFromHome);
					startActivity(intent);
					finish();
				} else {
					// Shows the server's message when a response arrived, otherwise a generic
					// failure text.
					showToast(resInfo != null ? resInfo.getMsg() : "审核失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("审核失败!", 2000);
			} finally {
				// Runs for success, failure and exceptions alike, so the progress dialog shown in
				// onPreExecute is always dismissed here.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

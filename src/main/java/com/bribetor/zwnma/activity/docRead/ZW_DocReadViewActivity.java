/*
 * Shows one document read-only: onCreate reads the document's identifiers and header text from the
 * launching intent, fills the header, then starts DocReadDetailTask. The task calls
 * DocReadCilent.getDetail on a background thread and stores the result in docReadDetail, fieldList
 * and fileList. onPostExecute then runs updateUI on the UI thread to build the field rows and
 * attachment rows and hide the action buttons. Tapping the content button passes the content
 * values from docReadDetail to DocReadContentActivity. The shared fields are written by the task
 * and read only after it finishes, so updateUI and viewContent depend on the task having
 * succeeded.
 */
package com.bribetor.zwnma.activity.docRead;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.DocReadCilent;
import com.bribetor.zwnma.domain.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZW_DocReadViewActivity extends BaseActivity {

	private String docId;
	private String docTitle;
	private String docKind;
	private String docType;
	private String username;
	private String time;

	private DocReadCilent client;
	private boolean hasContent;

	/**
	 * Raw detail map from the response's "DOC_DETAIL" entry; updateUI and viewContent read
	 * IS_CONTENT, CONTENT_TYPE, CONTENT_ID and CONTENT_URL from it.
	 */
	private Map docReadDetail;

	/**
	 * Replaced wholesale by the task; each entry carries DOC_FIELD_NAME, DOC_FIELD_VALUE and
	 * DOC_FIELD_RIGHT.
	 */
	private List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>();
	/**
	 * Appended to by the task, one FileInfo per "DOC_FILE" entry.
	 */
	private List<FileInfo> fileList = new ArrayList<FileInfo>();

	private Button btnBack;
	/**
	 * Set by initDocReadField from the ATTACHMENT field's right; "GONE" hides the attachment list
	 * in updateUI.
	 */
	private String fileRowViewVisible = "";
	private LinearLayout fieldsLayout;
	private LinearLayout filesLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why the layout choice follows it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Cache.ISPAD) {
			setContentView(R.layout.zw_hand_sign_doc_detail);
		} else {
			setContentView(R.layout.zw_doc_detail);
		}
		activity = this;
		docId = getIntent().getStringExtra("docId");
		docTitle = getIntent().getStringExtra("docTitle");
		docType = getIntent().getStringExtra("docType");
		docKind = getIntent().getStringExtra("docKind");
		username = getIntent().getStringExtra("username");
		time = getIntent().getStringExtra("time");
		// These three values are passed to getDetail, and initLayout calls docKind.equals, so the
		// method returns after finish() to keep a missing value from reaching either.
		if (StringHelper.isBlank(docId) || StringHelper.isBlank(docKind)
				|| StringHelper.isBlank(docType)) {
			showToast("参数传递错误!", Toast.LENGTH_SHORT);
			this.finish();
			return;
		}
		client = new DocReadCilent();
		initLayout();
		// Started after initLayout so that fieldsLayout and filesLayout are assigned before
		// updateUI uses them.
		new DocReadDetailTask().execute();
	}

	private void initLayout() {
		TextView tvtitlename = (TextView) findViewById(R.id.tvtitlename);
		tvtitlename.setText(docKind.equals(Constants.DOC_KIND_IN) ? "收文阅读": "发文阅读");

		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(docTitle);

		TextView tvusername = (TextView) findViewById(R.id.tvusername);
		tvusername.setText(username);
		
		TextView tvtime = (TextView) findViewById(R.id.tvtime);
		tvtime.setText(time);
		
		ImageView ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		ImageView ivhome = (ImageView) findViewById(R.id.ivhome);
		ivhome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the main screen without finishing this activity, so it stays on the back
				// stack.
				activity.startActivity(new Intent(activity, MainFragment.class));
			}
		});
		

		fieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);
		filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);

	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void updateUI() {
		// 更新界面控件
		if (docReadDetail.isEmpty()) {
			showToast("获取公文内容出错！", Toast.LENGTH_SHORT);
			finish();
		} else {
			// 更新公文字段
			this.initDocReadField();

			// 更新公文附件
			if (fileList != null && fileList.size() > 0) {
				setFileRowView(filesLayout, this, fileList, 1);
				if (this.fileRowViewVisible.equals("GONE"))
					this.filesLayout.setVisibility(View.GONE);
				else
					this.filesLayout.setVisibility(View.VISIBLE);
			}

			// Only the exact string "1" enables the content; viewContent checks hasContent.
			hasContent = docReadDetail.get("IS_CONTENT").equals("1");
			// These five action buttons are hidden in read mode, and only the toolbar itself is
			// made visible.
			findViewById(R.id.btn_rollback).setVisibility(View.GONE);
			findViewById(R.id.btn_sign).setVisibility(View.GONE);
			findViewById(R.id.btn_ok).setVisibility(View.GONE);
			findViewById(R.id.btn_option).setVisibility(View.GONE);
			findViewById(R.id.btn_flows).setVisibility(View.GONE);

			findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void forClick(View v) {
		// Only btn_content is handled; taps from any other view id are ignored.
		switch (v.getId()) {
		case R.id.btn_content:// 阅读正文
			viewContent();
			break;
		}
	}

	/**
	 * 阅读正文
	 */
	private void viewContent() {
		if (!hasContent) {
			showToast("暂无正文", 2000);
		} else {
			intent = new Intent(ZW_DocReadViewActivity.this,
					DocReadContentActivity.class);
			intent.putExtra("docId", docId);
			// The title extra is docTitle with CONTENT_TYPE appended directly, with no separator.
			intent.putExtra("docTitle", docTitle
					+ docReadDetail.get("CONTENT_TYPE"));
			intent.putExtra("contentType", (String) docReadDetail
					.get("CONTENT_TYPE"));
			intent.putExtra("contentId", (String) docReadDetail
					.get("CONTENT_ID"));
			intent.putExtra("contentUrl", (String) docReadDetail
					.get("CONTENT_URL"));
			startActivity(intent);
		}
	}

	/**
	 * 初始化公文表单
	 */
	private void initDocReadField() {
		// Divider parameters: full width, one pixel high, with 2-pixel margins on every side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		lp.setMargins(2, 2, 2, 2);

		for (int i = 0; i < fieldList.size(); i++) {
			Map<String, String> field = fieldList.get(i);
			String label = field.get("DOC_FIELD_NAME");

			// The ATTACHMENT entry never becomes a row. If several entries carry this name, the
			// last one decides attachment visibility.
			if (label != null && label.equals("ATTACHMENT")) {
				String right = field.get("DOC_FIELD_RIGHT");
				if (right != null && right.equals("HIDDEN")) {
					fileRowViewVisible = "GONE";
				} else {
					fileRowViewVisible = "";
				}
				continue;
			}

			// Blank labels are skipped. For incoming documents, the two listed labels are also
			// skipped.
			if (StringHelper.isBlank(label)
					|| (docKind.equals(Constants.DOC_KIND_IN) && (label
							.equals("签收人") || label.equals("公文种类"))))
				continue;
			// Any field whose right is "HIDDEN" is left out of the form.
			if (field.get("DOC_FIELD_RIGHT") != null
					&& field.get("DOC_FIELD_RIGHT").toString()
							.equals("HIDDEN"))
				continue;

			String text = field.get("DOC_FIELD_VALUE");
			LinearLayout view = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.zw_doc_fields, null);
			view.setMinimumHeight((int) this.getResources().getDimension(
					R.dimen.edit_height));
			((TextView) view.findViewById(R.id.tv_label)).setText(label);
			((TextView) view.findViewById(R.id.tv_title)).setText(text);
			fieldsLayout.addView(view, LP_FW);

			// 添加分割线
			if (i < fieldList.size() - 1) {
				View line = new View(this);
				line.setBackgroundColor(this.getResources().getColor(
						R.color.listviewseperate));
				line.setLayoutParams(lp);
				fieldsLayout.addView(line);
			}
		}
		fieldsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取公文详细信息
	 * 
	 */
	private class DocReadDetailTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Carries the failure text from doInBackground to onPostExecute.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request; it is dismissed in the finally block of
			// onPostExecute.
			progressDialog = CustomProgressDialog.show(
					ZW_DocReadViewActivity.this, "", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getDetail(docId, docType, docKind);
				// A success code of 0 marks a good response.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					docReadDetail = resInfo.getMap("DOC_DETAIL");
					fieldList = resInfo.getList("DOC_FIELD");

					List<Map<String, String>> flist = resInfo
							.getList("DOC_FILE");
					if (flist != null && flist.size() > 0) {
						// Each map becomes a FileInfo built from its five DOC_FILE_* keys.
						for (int i = 0; i < flist.size(); i++) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(flist.get(i)
									.get("DOC_FILE_ID"));
							fileInfo.setFileName(flist.get(i).get(
									"DOC_FILE_NAME"));
							fileInfo.setFileType(flist.get(i).get(
									"DOC_FILE_TYPE"));
							fileInfo.setFileSize(flist.get(i).get(
									"DOC_FILE_SIZE"));
							fileInfo.setaUrl(flist.get(i).get(
									"DOC_FILE_URL"));
							fileList.add(fileInfo);
						}
					}
					return true;
				} else {
					msg = resInfo.getMsg();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Success builds the screen. Failure shows msg and closes the activity, so the
				// user never sees an empty form.
				if (result) {
					updateUI();
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
			} finally {
				// Runs whether updateUI succeeds or throws, so the dialog is always closed.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}
}

/*
 * Shows a read-only view of one document. onCreate checks the four intent extras, then
 * DocDetailTask fetches the detail through DocClient off the UI thread and stores the detail map,
 * field list, file list and handwriting address in fields. onPostExecute then calls updateUI,
 * which builds a labelled row per visible field, shows the attachment list and records whether
 * body text exists. Toolbar buttons route through forClick to the flow and content screens. The
 * option button opens a two-entry pop menu leading to the option screen or the handwriting dialog,
 * and any load failure shows a toast and closes the screen.
 */
package com.bribetor.zwnma.activity.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.docRead.DocReadContentActivity;
import com.bribetor.zwnma.client.DocClient;
import com.bribetor.zwnma.domain.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocViewActivity extends BaseActivity {
	private String taskId;
	private String docId;
	private String docKind;
	private String docType;
	private String handWriteWeb;
	private DocClient client;
	/**
	 * Set from the IS_CONTENT entry in updateUI and false until loading succeeds, so viewContent
	 * reports no body before then.
	 */
	private boolean   hasContent;
	private LinearLayout fieldsLayout;
	private LinearLayout filesLayout;
	private LinearLayout ideaDispLayout;
	private Map docDetail;
	private List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>();
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	/**
	 * initDocField sets this to "GONE" when the ATTACHMENT field is marked HIDDEN and to empty
	 * otherwise; updateUI reads it to show or hide the file list.
	 */
	private String fileRowViewVisible = "";
	private String docTitle;
	private boolean bIfFromHome;//判断跳转到该页面的窗口
	private List<Map<String, String>> doc_modify;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_deal);
		// Runs after setContentView because it looks up the option button and its image in the
		// inflated layout.
		initPopMenuBtn();
		taskId = this.getIntent().getStringExtra("taskId");
		docId = this.getIntent().getStringExtra("docId");
		docTitle = this.getIntent().getStringExtra("docTitle");
		docKind = this.getIntent().getStringExtra("docKind");
		docType = this.getIntent().getStringExtra("docType");
		bIfFromHome = this.getIntent().getBooleanExtra("bIfFromHome",false);
		// All four extras are required; on any blank one the screen closes, and the return keeps
		// client unset and stops the load from starting.
		if (StringHelper.isBlank(taskId) || StringHelper.isBlank(docId)||StringHelper.isBlank(docKind) || StringHelper.isBlank(docType)) {
			showToast("参数传递错误!", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		client = new DocClient();
		initLayout();//初始化公文信息
		// The single empty-string argument is ignored by doInBackground, which reads the activity
		// fields instead.
		new DocDetailTask().execute(new String[] { ""});//获取公文信息
	}

	private void initLayout() {
		initTopBar(docKind.equals(Constants.DOC_KIND_IN) ? "收文查看" : "发文查看");
		fieldsLayout = (LinearLayout) this.findViewById(R.id.layout_doc);
		filesLayout = (LinearLayout) this.findViewById(R.id.layout_file_list);
		ideaDispLayout = (LinearLayout) this.findViewById(R.id.btn_option);
	}

	// 更新页面数据
	private void updateUI() {
		// A successful response with an empty detail map is still treated as an error and closes
		// the screen.
		if (docDetail.isEmpty()) {
			showToast("获取公文内容出错！", Toast.LENGTH_SHORT);
			finish();
		} else {
			// 公文字段
			this.initDocField();
			// 文件列表
			if (fileList != null && fileList.size() > 0) {
				this.setFileRowView(filesLayout, this, fileList, 1);
				if (fileRowViewVisible.equals("GONE")) {
					filesLayout.setVisibility(View.GONE);
				} else {
					filesLayout.setVisibility(View.VISIBLE);
				}
			}
			// 判断是否有正文
			hasContent = docDetail.get("IS_CONTENT").equals("1") ? true : false;
			// 隐藏按钮
			this.findViewById(R.id.btn_rollback).setVisibility(View.GONE);
			this.findViewById(R.id.btn_sign).setVisibility(View.GONE);
			this.findViewById(R.id.btn_ok).setVisibility(View.GONE);
			this.findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		}
	}

	private void initDocField() {
		// Each separator spans the full width, is 2 pixels tall and has 2-pixel margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 2);
		lp.setMargins(2, 2, 2, 2);
		for (int i = 0; i < fieldList.size(); i++) {
			Map<String, String> field = fieldList.get(i);
			String label = field.get("DOC_FIELD_NAME");
			// 判断是否是公文的附件
			if (label != null && label.equals("ATTACHMENT")) {
				String right = field.get("DOC_FIELD_RIGHT");
				if (right != null && right.equals("HIDDEN")) {
					fileRowViewVisible = "GONE";
				} else {
					fileRowViewVisible = "";
				}
			} else if (!StringHelper.isBlank(label)
					&& (!docKind.equals(Constants.DOC_KIND_IN) || (!label
							.equals("签收人") && !label.equals("公文种类")))) {
				// Fields whose DOC_FIELD_RIGHT is HIDDEN get neither a row nor a separator.
				if (field.get("DOC_FIELD_RIGHT") != null
						&& field.get("DOC_FIELD_RIGHT").toString().equals("HIDDEN")) {
					continue;
				}
				String text = field.get("DOC_FIELD_VALUE");
				LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.doc_fields,null);
				view.setMinimumHeight((int) (getResources().getDimension(R.dimen.edit_height)));
				TextView tv = (TextView) view.findViewById(R.id.tv_label);
				tv.setText(label);
				tv = (TextView) view.findViewById(R.id.tv_title);
				tv.setText(text);
				fieldsLayout.addView(view, LP_FW);
				// A separator follows each shown row unless that row comes from the last entry of
				// fieldList. For example, with three shown fields, rows 0 and 1 get separators and
				// row 2 does not.
				if (i < fieldList.size() - 1) {
					View line = new View(this);
					line.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
					line.setLayoutParams(lp);
					fieldsLayout.addView(line);
				}
			}
		}
		fieldsLayout.setVisibility(View.VISIBLE);
	}

	public void forClick(View v){
		switch(v.getId()){
			case R.id.btn_flows:
				viewFlows();
				break;
			case R.id.btn_content:
				viewContent();
				break;
			default:
		}
	}
		
	private void viewContent() {
			if(!hasContent){
				showToast("暂无正文", 2000);
			}else{
				intent = new Intent(this, DocReadContentActivity.class);
				intent.putExtra("docId", this.docId);
				// The title passed on is the document title with CONTENT_TYPE appended directly,
				// with no separator.
				intent.putExtra("docTitle", docTitle+(String)docDetail.get("CONTENT_TYPE"));
				intent.putExtra("contentType", (String)docDetail.get("CONTENT_TYPE"));
				intent.putExtra("contentId", (String)docDetail.get("CONTENT_ID"));
				intent.putExtra("contentUrl", (String)docDetail.get("CONTENT_URL"));
				startActivity(intent);
			}
	}

	//显示公文操作列表
	private void viewOptions(){
		intent = new Intent(this, DocOptionActivity.class);
		intent.putExtra("docId", this.docId);
		intent.putExtra("docKind", this.docKind);
		intent.putExtra("docType", this.docType);
		startActivity(intent);
	}
	
	private void viewFlows(){
		intent = new Intent(this, DocFlowsActivity.class);
		intent.putExtra("docId", this.docId);
		intent.putExtra("docKind", this.docKind);
		intent.putExtra("docType", this.docType);
		startActivity(intent);
	}

	//签批菜单（默认签批、手写签批）
	private void initPopMenuBtn() {
		ideaDispLayout = (LinearLayout) this.findViewById(R.id.btn_option);

		final ImageView opt_image = (ImageView)this.findViewById(R.id.opt_image);
		ideaDispLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List ls = new ArrayList();
				ls.add(new PopMenu(Integer.valueOf(1), "默认签批", Integer
						.valueOf(R.drawable.icon_ecp_input)));
				ls.add(new PopMenu(Integer.valueOf(2), "手写签批", Integer
						.valueOf(R.drawable.icon_ecp_unit_person)));
				int location = opt_image.getLeft();
				PopMenuWindow dw = new PopMenuWindow(v, ls,
						DocViewActivity.this.onMenuClickListener,
						"bottom", null);
				
				float locationMove=40f;
	            // The screen width cancels out, so the offset comes to about 40 pixels on any
	            // device: on a 1080-pixel-wide screen, 1080 * (40 / 1080) gives 40.
	            float pyl = AndroidHelper.getEqumentWidth(DocViewActivity.this)* (locationMove/AndroidHelper.getEqumentWidth(DocViewActivity.this));
	            int p=(int) pyl;
				// The menu is placed at the option image's left edge plus that offset, with a
				// vertical offset equal to the clicked view's height.
				dw.showAtLocationOwn(v, 83, location+p, v.getHeight()+0);
			}
		});
	}

	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {
		public void onClick(View paramAnonymousView,
				Object paramAnonymousObject) {
			PopMenu m = (PopMenu) paramAnonymousObject;
			// These ids match the two PopMenu entries built in initPopMenuBtn: 1 opens the option
			// screen and 2 the handwriting dialog.
			switch (m.getId()) {
			case 1:
				//默认签批
				viewOptions();
				break;
			case 2:
				//手写签批
				if(handWriteWeb.equals("")){//判断是否有手写版
					showToast("暂无手写签批信息", 2000);
				}else{
					handWriteIdea();
				}
				break;
			default:
				break;
			}
		}
	};

	//手写签批
	private void handWriteIdea() {
		intent = new Intent(this, DocIdeaDialogActivity.class);
		intent.putExtra("handWriteWeb", handWriteWeb);
		startActivity(intent);
	}

	// 获取公文内容、字段信息、文件列表
	private class DocDetailTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(DocViewActivity.this, "","数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs on a worker thread; results go into activity fields that onPostExecute
				// reads on the UI thread after this returns.
				resInfo = client.getDetail(taskId, docId, docKind, docType);
				// Any success code other than 0 counts as a failure.
				if (resInfo == null || resInfo.getSuccess() != 0) {
					msg = resInfo.getMsg();
					return false;
				}
				docDetail = resInfo.getMap("DOC_DETAIL");
				handWriteWeb = resInfo.getString("VIEW_HAND_WEB");
				fieldList = resInfo.getList("DOC_FIELD");
				// Each DOC_FILE entry becomes one FileInfo appended to fileList, carrying its id,
				// name, type, size and address; a missing or empty list adds nothing.
				List<Map<String, String>> flist = resInfo.getList("DOC_FILE");
				if (flist != null && flist.size() > 0) {
					for (int i = 0; i < flist.size(); i++) {
						FileInfo fileInfo = new FileInfo();
						fileInfo.setFileId(flist.get(i).get("DOC_FILE_ID"));
						fileInfo.setFileName(flist.get(i).get("DOC_FILE_NAME"));
						fileInfo.setFileType(flist.get(i).get("DOC_FILE_TYPE"));
						fileInfo.setFileSize(flist.get(i).get("DOC_FILE_SIZE"));
						fileInfo.setaUrl(flist.get(i).get("DOC_FILE_URL"));
						fileList.add(fileInfo);
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			// Exceptions thrown while building the UI are caught here as well, shown as a toast,
			// and close the screen.
			try {
				if (result) {
					updateUI();
				} else {
					DocViewActivity.this.showToast(msg, Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				DocViewActivity.this.showToast(e.getMessage(), Toast.LENGTH_SHORT);
				finish();
			} finally {
				// The loading dialog is dismissed on success, on failure and on an exception
				// alike.
				if (progressDialog != null){
					progressDialog.dismiss();
				}
			}
		}
	}
}

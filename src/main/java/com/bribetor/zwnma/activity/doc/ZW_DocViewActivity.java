/*
 * Shows the detail screen of one document: a header, its field rows, an attachment list and
 * toolbar links to the content, the flow history and the opinions. onCreate requires four ids from
 * the Intent, then DocDetailTask calls DocClient.getDetail in the background. That task stores the
 * detail map, the hand-sign value, the field list and FileInfo objects built from the file entries
 * in fields. On the UI thread, updateUI then renders them. handWriteWeb is filled only by that
 * task, so the opinion screen receives it only once loading has succeeded.
 */
package com.bribetor.zwnma.activity.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.docRead.DocReadContentActivity;
import com.bribetor.zwnma.client.DocClient;
import com.bribetor.zwnma.domain.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZW_DocViewActivity extends BaseActivity{
	/**
	 * username and time feed the header only; handWriteWeb comes from the server response, not
	 * from the Intent.
	 */
	private String taskId,docId,docKind,docType,docTitle,username,time,handWriteWeb;
	private boolean bIfFromHome;
	private LinearLayout fieldsLayout,filesLayout,ideaDispLayout;
	private List<Map<String,String>> fieldList = new ArrayList<Map<String,String>>(); 
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	private List<Map<String,String>> doc_modify;
	/**
	 * Raw map of document detail; its values are cast to String where they are read.
	 */
	private Map docDetail;
	private DocClient client;
	/**
	 * Set in updateUI from IS_CONTENT, and stays false until loading succeeds, so the content
	 * button only shows a toast before then.
	 */
	private boolean hasContent;
	
	/**
	 * "GONE" hides the attachment list; initDocField sets it from the ATTACHMENT field's right,
	 * and an empty string shows the list.
	 */
	private String fileRowViewVisible = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(!Cache.ISPAD){//不是平板 
			setContentView(R.layout.zw_hand_sign_doc_detail);
		}else{
			setContentView(R.layout.zw_doc_detail);
		}
		activity = this;
		
		// Runs right after setContentView and before the extras are read, since it only wires the
		// opinion button.
		initPopMenuBtn();
		
		//取出相应参数
		taskId = getIntent().getStringExtra("taskId");
		docId = getIntent().getStringExtra("docId");
		docTitle = getIntent().getStringExtra("docTitle");
		docKind = getIntent().getStringExtra("docKind");
		docType = getIntent().getStringExtra("docType");
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome",false);
		username = getIntent().getStringExtra("username");
		time = getIntent().getStringExtra("time");
		
		// A null or blank value in any of the four ids ends the screen before any view is filled
		// or request is sent.
		if(StringHelper.isBlank(taskId)||StringHelper.isBlank(docId)
				||StringHelper.isBlank(docKind)||StringHelper.isBlank(docType)){
			showToast("参数传递错误!", 0);
			finish();
			return;
		}else{
			// Created before the task starts because doInBackground uses it directly.
			client = new DocClient();
			initLayout();
			new DocDetailTask().execute("");
		}
	}
	
	private void initLayout() {
		
		TextView tvtitlename = (TextView) findViewById(R.id.tvtitlename);
		tvtitlename.setText(docKind.equals(Constants.DOC_KIND_IN) ? "收文查看" : "发文查看");
		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(docTitle);
		TextView tvusername = (TextView) findViewById(R.id.tvusername);
		tvusername.setText(username);
		TextView tvtime = (TextView) findViewById(R.id.tvtime);
		tvtime.setText(time);
		
		
		//======返回按钮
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
				activity.startActivity(new Intent(activity,MainFragment.class));
			}
		});
		
		// ideaDispLayout finds the same btn_option view that initPopMenuBtn already wired.
		fieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);
		filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
		ideaDispLayout = (LinearLayout) findViewById(R.id.btn_option);
		
	}
	
	/**
	 * Runs on the UI thread after a successful load; an empty detail map counts as a failure and
	 * closes the screen.
	 */
	private void updateUI() {
		if(docDetail.isEmpty()){
			showToast("获取公文内容出错！", 0);
			finish();
		}else{
			initDocField();
			
			// The visibility flag is read after initDocField has run, because that method is what
			// sets it.
			if(fileList!=null && fileList.size()>0){
				setFileRowView(filesLayout, this, fileList, 1);//设置附件信息
				if(this.fileRowViewVisible.equals("GONE")){
					filesLayout.setVisibility(View.GONE);
				}else{
					filesLayout.setVisibility(View.VISIBLE);
				}
			}
			// Only the exact string "1" marks the document as having body content.
			hasContent = docDetail.get("IS_CONTENT").equals("1");
			
			// Hides the rollback, sign and confirm buttons in this layout and shows the toolbar
			// instead.
			findViewById(R.id.btn_rollback).setVisibility(View.GONE);
			findViewById(R.id.btn_sign).setVisibility(View.GONE);
			findViewById(R.id.btn_ok).setVisibility(View.GONE);
			findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		}
		
	}

	//动态加入公文字段信息
	private void initDocField() {
		// One-pixel-high, full-width params with 2px margins, shared by every divider line added
		// below.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);//view横线
		lp.setMargins(2, 2, 2, 2);
		
		// Each entry either sets the attachment flag, is skipped, or becomes a label/value row. It
		// is skipped for a blank label, for HIDDEN rights, or, for incoming documents, for the
		// labels 签收人 and 公文种类.
		for(int i=0; i<fieldList.size(); i++){
			Map<String,String> field = fieldList.get(i);
			String label = field.get("DOC_FIELD_NAME");
			
			// If several ATTACHMENT entries appear, the last one decides the flag.
			if(label!=null && label.equals("ATTACHMENT")){
				String right = field.get("DOC_FIELD_RIGHT");
				if(right!=null && right.equals("HIDDEN")){
					fileRowViewVisible = "GONE";
				}else{
					fileRowViewVisible = "";
				}
			}else{
				if(StringHelper.isBlank(label)){
					continue;
				}
				if(docKind.equals(Constants.DOC_KIND_IN) && (label.equals("签收人") || label.equals("公文种类")))
					continue;
				if(field.get("DOC_FIELD_RIGHT")!=null && field.get("DOC_FIELD_RIGHT").toString().equals("HIDDEN")){
					continue;
				}
				
				String text = field.get("DOC_FIELD_VALUE");
				
				LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zw_doc_fields, null);
				view.setMinimumHeight((int)getResources().getDimension(R.dimen.edit_height));
				TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
				
				tvLabel.setText(label);
				tvTitle.setText(text);
				
				fieldsLayout.addView(view, LP_FW);
				
				//加横线
				if(i<fieldList.size()-1){
					// A divider follows each row unless its index is the last in fieldList;
					// skipped entries still count, so with three fields where the third is hidden
					// the result is row, line, row, line.
					View line = new View(this);
					line.setBackgroundColor(getResources().getColor(R.color.doc_mid_line));
					line.setLayoutParams(lp);
					fieldsLayout.addView(line);
				}
				
			}
		}
		
		fieldsLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Dispatches by view id; ids other than btn_flows and btn_content do nothing.
	 */
	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.btn_flows:
			viewFlows();
			break;
		case R.id.btn_content:
			viewContent();
			break;
		}
	}
	
	private void viewContent(){
		if(hasContent == false){
			showToast("暂无正文", 2000);
		}else{
			intent = new Intent(this,DocReadContentActivity.class);
			intent.putExtra("docId", docId);
			// The title passed on is docTitle with CONTENT_TYPE appended directly, with no
			// separator.
			intent.putExtra("docTitle", docTitle+(String)docDetail.get("CONTENT_TYPE"));
			intent.putExtra("contentType", (String)docDetail.get("CONTENT_TYPE"));
			intent.putExtra("contentId", (String)docDetail.get("CONTENT_ID"));
			intent.putExtra("contentUrl", (String)docDetail.get("CONTENT_URL"));
			startActivity(intent);
		}
		
	}
	
	/**
	 * handWriteWeb is null here until DocDetailTask has succeeded.
	 */
	private void viewOptions(){
		intent = new Intent(this,ZW_DocOptionActivity.class);
		intent.putExtra("docId", docId);
		intent.putExtra("docKind", docKind);
		intent.putExtra("docType", docType);
		intent.putExtra("handWriteWeb", handWriteWeb);
		startActivity(intent);
	}
	
	/**
	 * The flows screen receives docId, docKind and docType but not taskId.
	 */
	private void viewFlows(){
		intent = new Intent(this,ZW_DocFlowsActivity.class);
		intent.putExtra("docId", docId);
		intent.putExtra("docKind", docKind);
		intent.putExtra("docType", docType);
		startActivity(intent);
	}
	
	private void initPopMenuBtn() {
		ideaDispLayout = (LinearLayout) findViewById(R.id.btn_option);
		ImageView image = (ImageView) findViewById(R.id.opt_image);
		ideaDispLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewOptions();
			}
		});
	}
	/**
	 * Opens the hand-sign dialog with the server-supplied handWriteWeb value.
	 */
	private void handWriteIdea() {
		intent = new Intent(this,DocIdeaDialogActivity.class);
		intent.putExtra("handWriteWeb", handWriteWeb);
		startActivity(intent);
	}
	

	
////////////////加载公文详细内容列表
	private class DocDetailTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Holds the server message or exception text that onPostExecute shows on failure.
		 */
		private String msg = "";

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(ZW_DocViewActivity.this, "", "数据加载中,请稍候...", true);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// All four ids validated in onCreate go into this single request.
				resInfo = client.getDetail(taskId, docId, docKind, docType);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					docDetail = resInfo.getMap("DOC_DETAIL");
					handWriteWeb = resInfo.getString("VIEW_HAND_WEB");
					fieldList = resInfo.getList("DOC_FIELD");
					
					// 获取附件信息列表
					List<Map<String, String>> flist = resInfo
							.getList("DOC_FILE");

					// Each file entry becomes one FileInfo appended to fileList in server order;
					// with no file entries, fileList stays empty and updateUI draws no
					// attachments.
					if (flist != null && flist.size() > 0) {
						for (int i = 0; i < flist.size(); i++) {
							FileInfo fileInfo = new FileInfo();

							fileInfo.setFileId(flist.get(i).get("DOC_FILE_ID"));
							fileInfo.setFileName(flist.get(i).get(
									"DOC_FILE_NAME"));
							fileInfo.setFileType(flist.get(i).get(
									"DOC_FILE_TYPE"));
							fileInfo.setFileSize(flist.get(i).get(
									"DOC_FILE_SIZE"));
							fileInfo.setaUrl(flist.get(i).get("DOC_FILE_URL"));

							fileList.add(fileInfo);
						}
					}
					
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			// Every failure path ends here, with msg set for the toast.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					// updateUI may itself throw, and the catch below then shows the exception text
					// and closes the screen.
					updateUI();
				} else {
					showToast(msg, 0);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), 0);
				finish();
			} finally {
				// Runs in finally, so the dialog is dismissed on success, failure and exception
				// alike.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	
}

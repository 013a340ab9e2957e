/*
 * Shows one report's details. onCreate reads the report id and type codes from the launching
 * Intent and finishes early if the id or subType is missing. Otherwise it wires buttons whose
 * visibility depends on subType and starts ReportViewAsync, which fetches the report on a
 * background thread into the shared resInfo field. On success, updateViews fills either the
 * not-written panel (subType "00E") or the full report with HTML content, detail rows and
 * attachments. Delete and examine run their own AsyncTasks that reuse resInfo and msg, broadcast a
 * refresh and finish, while edits come back through onActivityResult.
 */
package com.bribetor.zwnma.activity.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.ReportClient;
import com.bribetor.zwnma.domain.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 汇报详细信息
 */
public class ReportViewActivity extends BaseActivity {
	private TextView reportTitle;
	private TextView createInfo;
	private TextView displayTime;
	private TextView pyUser;
	private TextView copyUser;
	private WebView reportContent;
	private TextView reportViewState;
	private Button btnEdit;
	private Button btnDelete;
	private Button btnAddReport;
	private Button btnReply;
	private Button btnExamine;
	private LinearLayout  reportDetailList;
	private LinearLayout  layoutFile;
	private LinearLayout  filesLayout;
	/**
	 * Reassigned to each inflated detail row's text views in updateViews, so after the loop they
	 * point at the last row only.
	 */
	private TextView reportDetail;
	private TextView reportTarget;
	
	private LinearLayout bottomLL;
	private LinearLayout otherLL;
	private LinearLayout notWriteLL;
	
	private TextView deadTimeTextView;
	private TextView finisherTextView;
	private TextView unfinisherTextView;
	
	private String reportId;
	private String listType;
	/**
	 * Read once from the launch extras. subType picks the button layout in init and the server
	 * call in ReportViewAsync, and onActivityResult rewrites it.
	 */
	private String subType;
	private String reportType;
	private String orignalType;
	/**
	 * Error text written by each task's doInBackground and read in its onPostExecute; a null or
	 * empty value falls back to a fixed failure toast.
	 */
	private String msg;
	
	/**
	 * True only when the launch Intent carries bIfFromHome=true; then edit returns and deletions
	 * skip setResult.
	 */
	private boolean bIfFromHome;
	/**
	 * Attachment entries built from REPORT_FILE_LIST in updateViews and handed to setFileRowView.
	 */
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	private ReportClient reportClient = new ReportClient();
	private List<Map<String, String>> reportDetailList1 = new ArrayList<Map<String, String>>();
	/**
	 * Request code for the edit screen; onActivityResult acts only when it comes back together
	 * with RESULT_OK.
	 */
	private int REPORT_ADD = 1010;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_view);
		activity = this;
		bundle = getIntent().getExtras();
		// A null extras Bundle means there is no report to show, so the activity closes with a
		// toast and init is never reached.
		if (bundle==null){
			showToast("未获取到汇报信息!", 2000);
			this.finish();
			return;
		}else{
			// Extras are cast to String; reportType, listType and orignalType may stay null, as
			// only reportId and subType are checked below.
			this.reportId = (String)bundle.get("reportId");
			this.listType=(String)bundle.get("listType");
			this.subType=(String)bundle.get("subType");
			this.reportType=(String)bundle.get("reportType");
			this.orignalType=(String)bundle.get("orignalType");
			bIfFromHome=getIntent().getBooleanExtra("bIfFromHome", false);
			// Both values are required, since subType selects the endpoint and the button layout;
			// empty strings are rejected like nulls.
			if (reportId == null || reportId.equals("") || subType == null || subType.equals("")) {
				showToast("未获取到汇报详细信息!", 2000);
				this.finish();
				return;
			}
		}
		// Views must be bound before the task starts because its onPostExecute calls updateViews
		// on these fields.
		init();
		new ReportViewAsync().execute("");
	}
	
	private void init(){
		initTopBar("汇报详情");
		reportTitle = (TextView)findViewById(R.id.report_title);
		createInfo = (TextView)findViewById(R.id.create_info);
		displayTime = (TextView)findViewById(R.id.display_time);
		pyUser = (TextView)findViewById(R.id.py_user);
		copyUser = (TextView)findViewById(R.id.copy_user);
		reportContent = (WebView)findViewById(R.id.report_content);
		reportViewState=(TextView)findViewById(R.id.report_view_state);
		reportDetailList = (LinearLayout)findViewById(R.id.report_detail_list);
		btnEdit = (Button)findViewById(R.id.btn_edit);
		btnDelete = (Button)findViewById(R.id.btn_delete);
		btnAddReport = (Button)findViewById(R.id.btn_add_report);
		btnReply = (Button)findViewById(R.id.btn_reply);
		btnExamine = (Button)findViewById(R.id.btn_examine);
		layoutFile = (LinearLayout) findViewById(R.id.layout_file);
		filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
		
		bottomLL = (LinearLayout)findViewById(R.id.report_view_bottom_ll);
		otherLL = (LinearLayout)findViewById(R.id.report_view_other_ll);
		notWriteLL = (LinearLayout)findViewById(R.id.report_view_not_write_ll);
		
		deadTimeTextView = (TextView)findViewById(R.id.report_view_dead_time);
		finisherTextView =(TextView)findViewById(R.id.report_view_finisher);
		unfinisherTextView = (TextView)findViewById(R.id.report_view_unfinisher);
		
		btnEdit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Opens the edit screen with this report's id and type codes; its result returns
				// to onActivityResult under REPORT_ADD.
				intent = new Intent(ReportViewActivity.this,ReportAddActivity.class);
				intent.putExtra("reportId", reportId);
				intent.putExtra("reportType", reportType);
				intent.putExtra("subType", subType);
				intent.putExtra("orignalType", orignalType);
				startActivityForResult(intent,REPORT_ADD);
				
			}
		});
		// Button layout per subType: 00A hides every action and the bottom bar; 00B keeps edit and
		// delete; 00E hides only the bottom bar; 00C shows only examine and hides attachments; any
		// other code hides all actions, the bottom bar and attachments.
		if (subType != null)
		{
			if (subType.equals("00A"))
			{
				btnDelete.setVisibility(View.GONE);
				btnExamine.setVisibility(View.GONE);
				btnReply.setVisibility(View.GONE);
				btnEdit.setVisibility(View.GONE);
				bottomLL.setVisibility(View.GONE);
			} else if (subType.equals("00B"))
			{
				btnAddReport.setVisibility(View.GONE);
				btnReply.setVisibility(View.GONE);
				btnExamine.setVisibility(View.GONE);
			} 
			else if (subType.equals("00E")) {
				bottomLL.setVisibility(View.GONE);
			}  
			else if (subType.equals("00C"))
			{
				btnExamine.setVisibility(View.VISIBLE);
				btnReply.setVisibility(View.GONE);
				btnAddReport.setVisibility(View.GONE);
				btnEdit.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				layoutFile.setVisibility(View.GONE);
			} 
			else
			{
				btnAddReport.setVisibility(View.GONE);
				btnReply.setVisibility(View.GONE);
				btnEdit.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				layoutFile.setVisibility(View.GONE);
				btnExamine.setVisibility(View.GONE);
				bottomLL.setVisibility(View.GONE);
			}
			
		}
		
		
		btnDelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Only the confirm button starts ReportDeleteAsync; cancel just dismisses the
				// dialog.
				final AlertDialog alert = new AlertDialog.Builder(
						ReportViewActivity.this).create();
				alert.setTitle("提示");
				alert.setIcon(android.R.drawable.ic_menu_revert);
				alert.setMessage("确定要删除当前的汇报吗？");
				alert.setButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						alert.dismiss();
						new ReportDeleteAsync().execute("");
					}
				});
				alert.setButton2("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						alert.dismiss();
						
					}
				});
				alert.show();
			}
		});
		
		
		btnReply.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				intent = new Intent(activity,ReportCommentListActivity.class);
				// The comment list receives the report id under the key "id".
				intent.putExtra("id", reportId);
				startActivity(intent);
				
			}
		});
		
		
		btnExamine.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Examine starts immediately, with no confirmation dialog.
				new ReportExamineAsync().execute("");
			}
		});
	}
	
	
	/**
	 * <p>Description: 更新页面</p>
	 */
	private void updateViews(){
		try {
			// Runs only after ReportViewAsync reported success. Any exception while filling views
			// is caught below and turns into a failure toast, and views filled before it stay set.
			if (resInfo!=null&&!resInfo.equals("")) {
				
				// The 00E response is read only for its deadline, finished and unfinished fields,
				// so just that panel is shown.
				if (subType.equals("00E")){
					notWriteLL.setVisibility(View.VISIBLE);
					deadTimeTextView.setText(resInfo.getString("SUB_TIME"));
					finisherTextView.setText(resInfo.getString("FINISH"));
					unfinisherTextView.setText(resInfo.getString("NOT_FINISH"));
				}
				else{
					// indexOf is a substring test: when Cache.SID does not occur in PY_USER_ID the
					// examine button is relabelled. For example, SID "12" counts as present in
					// "123".
					if (resInfo.getString("PY_USER_ID").toString().indexOf(Cache.SID) == -1) {
						btnExamine.setText("置为已阅");
					}
					otherLL.setVisibility(View.VISIBLE);
					reportTitle.setText(resInfo.getString("REPORT_TITLE"));
					// Builds "<creator>  于<time>提交"; String.valueOf turns a null creator name into
					// the text "null".
					createInfo.setText(new StringBuilder(String.valueOf(resInfo.getString("CREATER_NAME")))
					.append("  于").append(resInfo.getString("SUB_TIME")).append("提交").toString());
					String displayTime1 = resInfo.getString("DISPLAY_TIME");
					displayTime.setText(displayTime1);
					pyUser.setText(resInfo.getString("PY_USER"));
					copyUser.setText(resInfo.getString("COPY_USER"));
					String content = resInfo.getString("REPORT_CONTENT");
					if(StringHelper.isBlank(content)){
						reportContent.setVisibility(View.GONE);
					}else{
						
						// Meeting and task links are removed together with their text; the lazy
						// .*? makes each match stop at the first closing quote and the first </a>.
						content = content.replaceAll("<a href='../meeting.*?'>.*?</a>", "");
						content = content.replaceAll("<a href='../task.*?'>.*?</a>", "");
						// Relative "../../" paths are resolved against the OA server address
						content = content.replaceAll("\\.\\./\\.\\./",new StringBuilder(String.valueOf(getOaUrl())).append("/\\.\\./\\.\\./").toString());
						// The prepended CSS gives every table cell a 2px border and collapses
						// adjacent borders.
						String contentStyle = "<style type=text/css> table{ border-collapse:collapse;}   th, td{   border: 2px solid ;} </style>";
						content = contentStyle+content;
						// With a null base URL relative links cannot resolve, which is why the
						// ../../ paths are rewritten to absolute server addresses above.
						reportContent.loadDataWithBaseURL(null, content, "text/html", Constants.CHAR_SET, null);
					}
					
					reportDetailList1 = resInfo.getList("REPORT_DETAIL_LIST");
					if (reportDetailList1 != null&& !reportDetailList1.isEmpty()) {
						reportViewState.setVisibility(View.GONE);
						reportDetailList.setVisibility(View.VISIBLE);
						
						// A header row reuses the row layout with fixed labels. Adding it before
						// the loop makes getChildCount above zero from the first pass, so every
						// data row gets a separator.
						LinearLayout viewT = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.report_detail_list_item, null);
						TextView reportDetailT = (TextView)viewT.findViewById(R.id.report_detail);
						TextView reportTargetT = (TextView)viewT.findViewById(R.id.report_target);
						reportDetailT.setText(Html.fromHtml("明细"));
						reportTargetT.setText(Html.fromHtml("汇报目标"));
						reportDetailList.addView(viewT, LP_FW);
						for (int i = 0; i < reportDetailList1.size(); i++) {
							if (reportDetailList.getChildCount() > 0) {
								View separatorView = new View(this);
								separatorView.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
								// LP_FW_1_H is shared layout params; its margins are reset to zero
								// before each separator uses it.
								LP_FW_1_H.setMargins(0, 0, 0, 0);
								reportDetailList.addView(separatorView, LP_FW_1_H);
							}
							LinearLayout detailView = (LinearLayout)LayoutInflater.from(activity)
														.inflate(R.layout.report_detail_list_item, null);
							reportDetail= (TextView)detailView.findViewById(R.id.report_detail);
							reportTarget = (TextView)detailView.findViewById(R.id.report_target);
							String detail = reportDetailList1.get(i).get("REPORT_DETAIL");
							String target = reportDetailList1.get(i).get("REPORT_TARGET");
							// Html.fromHtml renders simple markup in the detail and target text
							// taken straight from the row map.
							reportDetail.setText(Html.fromHtml(detail));
							reportTarget.setText(Html.fromHtml(target));
							reportDetailList.addView(detailView, LP_FW);
						}
					}else{
						//没有汇报明细时，显示默认提示
						reportViewState.setVisibility(View.VISIBLE);
						reportDetailList.setVisibility(View.GONE);
					}
					List<Map<String,String>> reportFileList = resInfo.getList("REPORT_FILE_LIST");
					// Each REPORT_FILE_LIST row becomes a FileInfo carrying id, title, type, size
					// and URL; the attachment area is shown only when rows exist.
					if(reportFileList != null && reportFileList.size() >0){
						layoutFile.setVisibility(View.VISIBLE);
						for(int i =0;i<reportFileList.size();i++){
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(reportFileList.get(i).get("REPORT_FILE_ID"));
							fileInfo.setFileName(reportFileList.get(i).get("REPORT_FILE_TITLE"));
							fileInfo.setFileType(reportFileList.get(i).get("REPORT_FILE_TYPE"));
							fileInfo.setFileSize(reportFileList.get(i).get("REPORT_FILE_SIZE"));
							fileInfo.setaUrl(reportFileList.get(i).get("REPORT_FILE_URL"));
							fileList.add(fileInfo);
						}
					}
					if(fileList!=null&&fileList.size()>0){
						setFileRowView(filesLayout,activity,fileList,1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("加载汇报详细信息失败！", 2000);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the edit screen is handled, and this screen then finishes
		// whether or not a result is set.
		if (resultCode == RESULT_OK && requestCode == REPORT_ADD) {
			if (!bIfFromHome) {
				// reportType and subType are re-read from this activity's own launch Intent, while
				// orignalType comes from the edit result.
				reportType = getIntent().getStringExtra("reportType").toString();
				subType = getIntent().getStringExtra("subType").toString();
				orignalType = data.getStringExtra("orignalType").toString();

				// A saveState of "0" (submitted) gives subType "00A". Any other state maps to "00B".
				String state = data.getStringExtra("saveState").toString();
				if (state.equals("0")) {
					subType = "00A";
				} else {
					subType = "00B";
				}
				// Reuses the intent field last built by the edit button, so the result keeps
				// reportId and the other edit extras plus listType 00A and the recomputed type
				// codes.
				intent.putExtra("listType", "00A");
				intent.putExtra("reportType", reportType);
				intent.putExtra("subType", subType);
				intent.putExtra("orignalType", orignalType);
				setResult(RESULT_OK, intent);
			}
			this.finish();
		}
	}
	
	/**
	 * Deletes the report through reportClient; a response whose getSuccess() is 0 counts as
	 * success.
	 */
	private class ReportDeleteAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// The dialog opened here is dismissed in the finally block of onPostExecute, on
			// success and on failure.
			progressDialog = CustomProgressDialog.show(activity, "", "正在删除,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Clearing resInfo first keeps an earlier task's response from being read as this
			// one's.
			resInfo = null;
			try {
				resInfo = reportClient.delReport(reportId);
				if(resInfo!=null && resInfo.getSuccess()==0){
					return true; 
				}
				// A response that reports failure supplies its own message for the toast; an
				// exception instead sets the fixed text.
				msg=resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg="汇报删除失败";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("汇报删除成功!",2000);
					// The result Intent is set only when not opened from home; the refresh
					// broadcast and finish happen either way.
					if(!bIfFromHome){
						intent =new Intent();
						intent.putExtra("listType", "00A");
						intent.putExtra("subType", subType);
						intent.putExtra("reportType", reportType);
						intent.putExtra("orignalType", orignalType);
						setResult(RESULT_OK, intent);
					}
					// The refresh action is sent as an implicit broadcast so any registered
					// receiver can reload its data.
					sendBroadcast(
                            new Intent("com.bribetor.nma.action.NOTIFY_REFRESH")
                    );
					ReportViewActivity.this.finish();
				}else{
					if(msg != null && !msg.equals("")){
						showToast(msg,2000);
					} else{
						showToast("汇报删除失败!",2000);
					}				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(progressDialog!=null)
					progressDialog.dismiss();
			}
		}
	}
	
	private class ReportExamineAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在审阅,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			resInfo = null;
			try {
				// Calls getNotExamineList with the report id; success is judged by getSuccess()
				// equal to 0, as in the other tasks.
				resInfo = reportClient.getNotExamineList(reportId);
				if(resInfo!=null && resInfo.getSuccess()==0){
					return true; 
				}
				msg=resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg="汇报审阅失败";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("汇报审阅成功!",2000);
					// Unlike delete, the result is set regardless of bIfFromHome, with listType
					// 00B and subType 00C.
					intent =new Intent();
					intent.putExtra("listType", "00B");
					intent.putExtra("subType", "00C");
					intent.putExtra("reportType", reportType);
					intent.putExtra("orignalType", orignalType);
					setResult(RESULT_OK, intent);
					// The unread count of the office report menu entry is refreshed with -1 before
					// the screen closes.
					refreshUnread("menu_office_report", -1);
					sendBroadcast(
			                    new Intent("com.bribetor.nma.action.NOTIFY_REFRESH")
			            );
					ReportViewActivity.this.finish();
				}else{
					if(msg != null && !msg.equals("")){
						showToast(msg,2000);
					} else{
						showToast("汇报审阅失败!",2000);
					}				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(progressDialog!=null)
					progressDialog.dismiss();
			}
		}
	}
	
	private class ReportViewAsync extends AsyncTask<String, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			resInfo = null;
			try {
				// subType 00E uses the not-written view endpoint; any other subType loads the full
				// report.
				resInfo = subType.equals("00E") ? reportClient.getNotWriteReportView(reportId) : reportClient.getReportView(reportId);
				if(resInfo!=null && resInfo.getSuccess()==0){
					return true; 
				}
				msg=resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg="汇报详细信息获取失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					updateViews();
				}else{
					// Failure text priority: msg from doInBackground, then the response's own
					// message, then a fixed text. The screen then closes because nothing can be
					// shown.
					if(StringHelper.isNotBlank(msg)){
						showToast(msg,2000);
					}else{
						if(resInfo !=null && StringHelper.isNotBlank(resInfo.getMsg())){
							showToast(resInfo.getMsg(),2000);
						}else{
							showToast("获取汇报详细信息失败!",2000);
						}
					}
					ReportViewActivity.this.finish();
				}
			} catch (Exception e) {
				// An exception while handling the result also shows a toast and closes the screen.
				e.printStackTrace();
				showToast("获取汇报详细信息失败!",2000);
				ReportViewActivity.this.finish();
			} finally {
				// Dismissed here so the loading dialog never outlives the task, whichever branch
				// ran.
				if(progressDialog!=null)
					progressDialog.dismiss();
			}
		}
	}
	
}

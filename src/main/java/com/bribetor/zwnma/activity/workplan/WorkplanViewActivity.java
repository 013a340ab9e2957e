/*
 * Shows one work plan fetched by id and lets the user add a report, open its comments, edit,
 * delete or examine it. onCreate reads the id and list types from the launching intent. init then
 * binds the views, picks which buttons show from subType and starts WorkplanViewAsync, whose
 * success path calls updateViews to fill the screen. Each action is an AsyncTask that shows a
 * progress dialog, calls WorkplanClient off the UI thread and keeps the reply in the inherited
 * resInfo field. The tasks share resInfo, msg, intent and progressDialog, so each reply replaces
 * the one before it.
 */
package com.bribetor.zwnma.activity.workplan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.report.ReportListActivity;
import com.bribetor.zwnma.client.WorkplanClient;
import com.bribetor.zwnma.domain.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能：计划详情界面
 */

public class WorkplanViewActivity extends BaseActivity {
	private String workplanId;// 计划Id
	/**
	 * Filled from PLAN_FILE_LIST in updateViews and then handed to setFileRowView; entries are
	 * appended to it, never cleared.
	 */
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	private LinearLayout layoutFile;
	private WorkplanClient workplanClient = new WorkplanClient();
	private String msg;
	private TextView workplanTitle;
	private TextView createInfo;
	private TextView displayTime;
	private TextView pyUser;
	private TextView copyUser;
	private TextView workplanContent;
	private TextView workplanViewState;
	private LinearLayout filesLayout;
	private LinearLayout workplanDetailList;
	private TextView planDetail;
	private TextView planTarget;
	private Button btnAddReport;
	private Button btnReply;
	private Button btnEdit;
	private Button btnDelete;
	private Button btnExamine;
	private LinearLayout bottomLL;
	private LinearLayout otherLL;
	private LinearLayout notWriteLL;
	private TextView deadTimeTextView;
	private TextView finisherTextView;
	private TextView unfinisherTextView;
	/**
	 * Replaced by the PLAN_DETAIL_LIST reply in updateViews, which inflates one table row per
	 * entry.
	 */
	private List<Map<String, String>> planDetailList = new ArrayList<Map<String, String>>();
	/**
	 * Request code for the edit screen; onActivityResult acts only on results that carry it.
	 */
	private int WORKPLAN_ADD = 1009;
	/**
	 * Overwritten by the edit screen's result: "00A" keeps subType at "00A", and any other value
	 * turns it into "00B".
	 */
	private String saveState = "00A";// 写计划保存状态
	/**
	 * When true, an edit or delete result finishes this screen without setting a result for the
	 * caller.
	 */
	private boolean bIfFromHome;

	/**
	 * Must be non-empty, because onCreate finishes otherwise; init, updateViews and
	 * WorkplanViewAsync branch on it without null checks.
	 */
	private String subType;// 列表子类型
	private String listType;// 列表类型
	private String planType;// 计划类型
	private String orignalType;// 打开页面的入口

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workplan_view);
		activity = this;

		// Without extras there is nothing to load, so the screen closes at once; the return keeps
		// init from running on a finishing activity.
		bundle = getIntent().getExtras();
		if (bundle == null) {
			showToast("未获取到计划详细信息!", 2000);
			finish();
			return;
		} else {
			workplanId = (String) bundle.get("workplanId");
			listType = (String) bundle.get("listType");
			subType = (String) bundle.get("subType");
			planType = (String) bundle.get("planType");
			orignalType = (String) bundle.get("orignalType");
			bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);

			// Only workplanId and subType are required; listType, planType and orignalType may be
			// null because they are only forwarded or read later.
			if (workplanId == null || workplanId.equals("") || subType == null
					|| subType.equals("")) {
				showToast("未获取到计划详细信息!", 2000);
				finish();
				return;
			}
		}

		// 增加标题显示
		initTopBar("计划详情");

		// Runs after setContentView because init looks up every view and starts the load task.
		init();
	}

	/**
	 * 
	 * 方法说明：初始化界面
	 */
	private void init() {
		workplanTitle = (TextView) findViewById(R.id.workplan_title);
		createInfo = (TextView) findViewById(R.id.create_info);
		displayTime = (TextView) findViewById(R.id.display_time);
		pyUser = (TextView) findViewById(R.id.py_user);
		copyUser = (TextView) findViewById(R.id.copy_user);
		workplanContent = (TextView) findViewById(R.id.workplan_content);
		workplanViewState = (TextView) findViewById(R.id.workplan_view_state);
		workplanDetailList = (LinearLayout) findViewById(R.id.workplan_detail_list);
		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnAddReport = (Button) findViewById(R.id.btn_add_report);
		btnReply = (Button) findViewById(R.id.btn_reply);
		btnExamine = (Button) findViewById(R.id.btn_examine);
		layoutFile = (LinearLayout) findViewById(R.id.layout_file);
		filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
		bottomLL = (LinearLayout) findViewById(R.id.workplan_view_bottom_ll);
		otherLL = (LinearLayout) findViewById(R.id.workplan_view_other_ll);
		notWriteLL = (LinearLayout) findViewById(R.id.workplan_view_not_write_ll);
		deadTimeTextView = (TextView) findViewById(R.id.workplan_view_dead_time);
		finisherTextView = (TextView) findViewById(R.id.workplan_view_finisher);
		unfinisherTextView = (TextView) findViewById(R.id.workplan_view_unfinisher);

		// 根据类型显示对应的界面信息
		if (subType != null) {
			// "00A" keeps report, reply and edit; "00B" keeps edit and delete; "00E" hides the
			// whole bottom bar; "00C" shows only examine and reply; any other value leaves only
			// reply and also hides the attachment block.
			if (subType.equals("00A")) {
				btnExamine.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
			} else if (subType.equals("00B")) {
				btnAddReport.setVisibility(View.GONE);
				btnReply.setVisibility(View.GONE);
				btnExamine.setVisibility(View.GONE);
			} else if (subType.equals("00E")) {
				bottomLL.setVisibility(View.GONE);
			} else if (subType.equals("00C")) {
				btnExamine.setVisibility(View.VISIBLE);
				btnReply.setVisibility(View.VISIBLE);
				btnAddReport.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				btnAddReport.setVisibility(View.GONE);
				btnEdit.setVisibility(View.GONE);
			} else {
				btnAddReport.setVisibility(View.GONE);
				btnEdit.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				btnExamine.setVisibility(View.GONE);
				layoutFile.setVisibility(View.GONE);
			}
		}

		// 添加汇报事件
		btnAddReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The server builds a report from workplanId; on success the task opens the report
				// list and closes this screen.
				new CreateReportAsync().execute("");
			}
		});

		// 删除计划事件
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion starts only from the confirm button; cancel just dismisses the dialog.
				final AlertDialog alert = new AlertDialog.Builder(
						WorkplanViewActivity.this).create();
				alert.setTitle("提示");
				alert.setIcon(android.R.drawable.ic_menu_revert);
				alert.setMessage("确定要删除当前的计划吗？");
				alert.setButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						alert.dismiss();
						new WorkplanDeleteAsync().execute("");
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
		// 编辑计划事件
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started for a result under WORKPLAN_ADD; onActivityResult later puts its result
				// extras into this same intent field.
				intent = new Intent(WorkplanViewActivity.this,
						WorkplanAddActivity.class);
				intent.putExtra("workplanId", workplanId);
				intent.putExtra("planType", planType);
				intent.putExtra("subType", subType);
				intent.putExtra("orignalType", orignalType);
				startActivityForResult(intent, WORKPLAN_ADD);
			}
		});
		// 回复评论事件
		btnReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comment list receives the plan id under the key "id", not "workplanId".
				intent = new Intent(activity, WorkplanCommentListActivity.class);
				intent.putExtra("id", workplanId);
				startActivity(intent);
			}
		});
		// 审核事件
		btnExamine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new WorkplanExamineAsync().execute("");
			}
		});
		// 加载计划数据
		new WorkplanViewAsync().execute("");
	}

	/**
	 * 功能描述：更新界面显示
	 */
	private void updateViews() {
		// Called only from WorkplanViewAsync on success, so resInfo holds the reply of whichever
		// endpoint matched subType. An exception while filling the views is caught and shown as a
		// load-failure toast, and the screen stays open with whatever was already filled.
		try {
			if (resInfo != null && !resInfo.equals("")) {
				// "00E" replies supply SUB_TIME, FINISH and NOT_FINISH and show only the
				// not-written block; every other subtype fills the full plan block.
				if (subType.equals("00E")) {
					notWriteLL.setVisibility(View.VISIBLE);
					deadTimeTextView.setText(resInfo.getString("SUB_TIME"));
					finisherTextView.setText(resInfo.getString("FINISH"));
					unfinisherTextView.setText(resInfo.getString("NOT_FINISH"));
				} else {
					otherLL.setVisibility(View.VISIBLE);
					workplanTitle.setText(resInfo.getString("PLAN_TITLE"));
					createInfo.setText(resInfo.getString("CREATER_NAME")
							+ "  于" + resInfo.getString("SUB_TIME") + "提交");
					displayTime.setText(resInfo.getString("DISPLAY_TIME"));
					pyUser.setText(resInfo.getString("PY_USER"));
					copyUser.setText(resInfo.getString("COPY_USER"));
					workplanContent.setText(resInfo
							.getString("PLAN_CONTENT"));
					planDetailList = resInfo.getList("PLAN_DETAIL_LIST");
					// When there are no detail rows, the state text is shown in place of the
					// table.
					if (planDetailList == null || planDetailList.isEmpty()) {
						workplanViewState.setVisibility(View.VISIBLE);
						workplanDetailList.setVisibility(View.GONE);
					} else {
						workplanViewState.setVisibility(View.GONE);
						workplanDetailList.setVisibility(View.VISIBLE);
						// A header row with fixed labels is inflated from the same item layout
						// before the data rows.
						LinearLayout viewT = (LinearLayout) LayoutInflater
								.from(activity).inflate(
										R.layout.workplan_detail_list_item,
										null);
						TextView planDetailT = (TextView) viewT
								.findViewById(R.id.plan_detail);
						TextView planTargetT = (TextView) viewT
								.findViewById(R.id.plan_target);
						planDetailT.setText(Html.fromHtml("明细"));
						planTargetT.setText(Html.fromHtml("计划目标"));
						workplanDetailList.addView(viewT, LP_FW);
						
						for (int i = 0; i < planDetailList.size(); i++) {
							// 添加分割线
							if (workplanDetailList.getChildCount() > 0) {
								View view2 = new View(this);
								view2.setBackgroundColor(getResources().getColor(
										R.color.listviewseperate));
								// LP_FW_1_H is not declared in this class; its margins are reset
								// to zero before each use.
								LP_FW_1_H.setMargins(0, 0, 0, 0);
								workplanDetailList.addView(view2, LP_FW_1_H);
							}
							LinearLayout view = (LinearLayout) LayoutInflater
									.from(activity).inflate(
											R.layout.workplan_detail_list_item,
											null);
							// After the loop, the planDetail and planTarget fields point at the
							// last row's views.
							planDetail = (TextView) view
									.findViewById(R.id.plan_detail);
							planTarget = (TextView) view
									.findViewById(R.id.plan_target);
							String detail = planDetailList.get(i).get(
									"PLAN_DETAIL");
							String target = planDetailList.get(i).get(
									"PLAN_TARGET");
							// Detail and target strings are rendered as HTML, not as plain text.
							planDetail.setText(Html.fromHtml(detail));
							planTarget.setText(Html.fromHtml(target));
							workplanDetailList.addView(view, LP_FW);
						}
					}
					// 附件列表
					List<Map<String, String>> ls = resInfo
							.getList("PLAN_FILE_LIST");
					// Each attachment map becomes a FileInfo whose id, title, type and size come
					// from the PLAN_FILE_* keys.
					if (ls != null && ls.size() > 0) {
						layoutFile.setVisibility(View.VISIBLE);
						for (int i = 0; i < ls.size(); i++) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(ls.get(i).get("PLAN_FILE_ID"));
							fileInfo.setFileName(ls.get(i).get(
									"PLAN_FILE_TITLE"));
							fileInfo.setFileType(ls.get(i).get(
									"PLAN_FILE_TYPE"));
							fileInfo.setFileSize(ls.get(i).get(
									"PLAN_FILE_SIZE"));
							fileList.add(fileInfo);
						}
					}

					// The file rows are built only when at least one attachment exists.
					if (fileList != null && fileList.size() > 0) {
						setFileRowView(filesLayout, activity, fileList, 1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("加载计划详细信息失败！", 2000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 编辑计划返回
		if (resultCode == RESULT_OK && requestCode == WORKPLAN_ADD) { 
			// 如果不是从首页打开，则返回数据
			if (!bIfFromHome) {
				// Reads planType, subType, saveState and orignalType from the edit screen's
				// result; the subType read here is overwritten right after from saveState.
				planType = data.getStringExtra("planType").toString();
				subType = data.getStringExtra("subType").toString();
				saveState = data.getStringExtra("saveState").toString();
				orignalType = data.getStringExtra("orignalType").toString();

				if (saveState.equals("00A")) {
					subType = "00A";
				} else {
					subType = "00B";
				}

				// The result always reports listType "00A", with subType "00A" when the plan was
				// saved as "00A" and "00B" otherwise.
				intent.putExtra("listType", "00A");
				intent.putExtra("planType", planType);
				intent.putExtra("subType", subType);
				intent.putExtra("orignalType", orignalType);

				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	/*
	 * 功能：生成汇报
	 */
	private class CreateReportAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// Shown before the background call and dismissed in onPostExecute's finally block, so
			// it closes on success, on failure and on exceptions alike.
			progressDialog = CustomProgressDialog.show(activity, "", "正在生成汇报,请稍候...",
					true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Cleared first so that a failed call cannot leave an earlier task's reply in resInfo.
			resInfo = null;
			try {
				resInfo = workplanClient.createReport(workplanId);
				// A getSuccess() of 0 means success in every task here; any other code, or a null
				// reply, returns false.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "生成汇报失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					intent = new Intent(WorkplanViewActivity.this,
							ReportListActivity.class);
					intent.putExtra("listType", "00A");
					intent.putExtra("subType", "00B");
					// 汇报列表按汇报类型（"0".."6"）选页，计划类型 00A..00G 依次对应
					intent.putExtra("planType", String.valueOf("ABCDEFG".indexOf(planType.charAt(2))));
					startActivity(intent);
					finish();
				} else {
					// The error text is chosen in order: the message set by a caught exception,
					// then the server's message, then a fixed fallback.
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("生成汇报失败!", 2000);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast("生成汇报失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/*
	 * 功能：执行删除计划操作
	 */
	private class WorkplanDeleteAsync extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在删除,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			resInfo = null;
			try {
				resInfo = workplanClient.delPlan(workplanId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				msg = "计划删除失败";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// When opened from home no result is set; otherwise the caller gets listType
					// "00A", subType "00B" and saveState "00B".
					if (!bIfFromHome) {
						intent = new Intent();
						intent.putExtra("listType", "00A");
						intent.putExtra("subType", "00B");

						intent.putExtra("planType", planType);
						intent.putExtra("saveState", "00B");
						intent.putExtra("orignalType", orignalType);

						setResult(RESULT_OK, intent);
					}
					finish();
				} else {
					if (msg != null && !msg.equals("")) {
						showToast(msg, 2000);
					} else {
						showToast("计划删除失败!", 2000);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/*
	 * 功能：执行审核计划操作
	 */
	private class WorkplanExamineAsync extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在审核,请稍候...",
					true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			resInfo = null;
			try {
				resInfo = workplanClient.getExaminePlanView(workplanId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				msg = "计划审核失败";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("计划审核成功!", 2000);
					// Unlike delete, this result is set whatever bIfFromHome is, and it reports
					// listType "00B", subType "00C" and saveState "00C".
					intent = new Intent();
					intent.putExtra("listType", "00B");
					intent.putExtra("subType", "00C");
					intent.putExtra("planType", planType);
					intent.putExtra("saveState", "00C");
					intent.putExtra("orignalType", orignalType);

					setResult(RESULT_OK, intent);
					// The unread adjustment and the refresh broadcast happen only after a
					// successful examine, before the screen closes.
					refreshUnread("menu_office_plan", -1);
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					finish();
				} else {
					if (msg != null && !msg.equals("")) {
						showToast(msg, 2000);
					} else {
						showToast("计划审核失败!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/*
	 * 功能：获取计划详情
	 */
	private class WorkplanViewAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...",
					true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			resInfo = null;
			try {
				// 判断界面类型
				if (subType.equals("00E")) {
					resInfo = workplanClient.getNotWritePlanView(workplanId);
				} else {
					resInfo = workplanClient.getPlanView(workplanId);
				}
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "数据加载失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// On success the views are filled; on a failed call or an exception, a toast is
				// shown and the screen closes because there is nothing to display.
				if (result) {
					updateViews();
				} else {
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("数据加载失败!", 2000);
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("数据加载失败!", 2000);
				finish();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}
}

/*
 * Shows the circulation history of one document. It reads docId, docKind and docType from the
 * launching Intent and fetches the flow list through DocClient in a background AsyncTask. Back on
 * the UI thread, it inflates one row per flow into docLayout. Each row lists its handlers as HTML
 * text blocks and colors its header labels by the flow's state through getBgColor. A missing or
 * empty docId, a failed request or an exception while building rows shows a toast and closes the
 * screen.
 */
package com.bribetor.zwnma.activity.doc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.DocClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：查看公文流转
 * <p>从上一个页面获取该条记录的ID，获取接口数据</p>
 *
 */
public class DocFlowsActivity extends BaseActivity {
	private String docId;
	private String docKind;
	private String docType;
	private DocClient client;
	/**
	 * Replaced by the task's result in doInBackground, and read only after a successful load.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private LinearLayout docLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_flows);
		docId = this.getIntent().getStringExtra("docId");
		docKind = this.getIntent().getStringExtra("docKind");
		docType = this.getIntent().getStringExtra("docType");
		// Only docId is validated; docKind and docType may be null and are passed on as they are.
		if (docId == null || docId.equals("")) {
			showToast("参数传递错误！", 2000);
			finish();
		} else {
			initLayout();
			// initLayout must run before the task starts, so that docLayout exists when
			// onPostExecute adds rows.
			new LoadDataTask().execute("");
		}
	}

	private void initLayout() {
		initTopBar(getResources().getString(R.string.top_title_doc_view_flows));
		docLayout = (LinearLayout) findViewById(R.id.layout_doc);
	}

	/**
	 * 获取数据后，插入信息
	 */
	private void getFlows(Map flow) {
		// Expects the keys FLOW_NAME, FLOW_STATE and FLOW_SPLIT_TYPE, plus a List under FLOW_VO
		// whose maps hold USER_NAME, DEAL_TIME and DEAL_STATE. If FLOW_VO is absent, this method
		// throws, and onPostExecute catches it, shows a toast and finishes.
		LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.doc_flows_item, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) item.findViewById(R.id.tv_name);
		holder.state = (TextView) item.findViewById(R.id.tv_state);
		holder.branch = (TextView) item.findViewById(R.id.tv_branch);
		holder.dealInfo = (LinearLayout) item.findViewById(R.id.layout_doc);
		holder.name.setText((String) flow.get("FLOW_NAME"));
		holder.state.setText((String) flow.get("FLOW_STATE"));
		holder.branch.setText((String) flow.get("FLOW_SPLIT_TYPE"));
		List vo = (List) flow.get("FLOW_VO");
		for (int i = 0; i < vo.size(); i++) {
			Map msg = (Map) vo.get(i);
			StringBuffer sb = new StringBuffer();
			// Each handler gets its own TextView, built from HTML with a rule line above and below
			// and drawn entirely in orange.
			sb.append("<hr/>")
					.append("&nbsp;&nbsp&nbsp;&nbsp;办理人： " + msg.get("USER_NAME")
							+ " <br>")
					.append("办理时间：  " + msg.get("DEAL_TIME") + " <br>")
					.append("办理状态： " + msg.get("DEAL_STATE") + " <br>")
					.append("<hr/>");
			TextView tv = new TextView(this);
			tv.setText(Html.fromHtml(sb.toString()));
			tv.setTextColor(getResources().getColor(R.color.orange));
			holder.dealInfo.addView(tv, LP_FW);
		}
		int bgColor = this.getBgColor((String) flow.get("FLOW_STATE"));
		// Visits every direct child except the last. A child that is a LinearLayout whose first
		// child is a TextView gets that TextView set to the state color. Any other child throws
		// inside the try and is skipped.
		for (int i = 0; i < item.getChildCount() - 1; i++) {
			// 空指针异常处理
			try {
				LinearLayout l = (LinearLayout) item.getChildAt(i);
				TextView c = (TextView) l.getChildAt(0);
				c.setTextColor(bgColor);
			} catch (Exception e) {
			}
		}

		docLayout.addView(item, LP_FW);

	}

	/**
	 * Maps the three known state strings to green, orange and gray; any other state gives
	 * transparent.
	 */
	private int getBgColor(String dealState) {
		int bgColor = 0;
		if (dealState.equals("办理完")) {
			bgColor = this.getResources().getColor(R.color.green);
		} else if (dealState.equals("办理中")) {
			bgColor = this.getResources().getColor(R.color.orange);
		} else if (dealState.equals("未办理")) {
			bgColor = this.getResources().getColor(R.color.gray);
		} else {
			bgColor = this.getResources().getColor(R.color.transparent);
		}
		return bgColor;
	}

	/**
	 * ViewHolder
	 */
	private class ViewHolder {
		public TextView name;
		public TextView state;
		public TextView branch;
		public LinearLayout dealInfo;
	}

	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The client is created here, on the UI thread, before doInBackground uses it.
			client = new DocClient();
			progressDialog = CustomProgressDialog.show(DocFlowsActivity.this,
					"", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getFlowList(docId,docKind,docType);
				// A success code of 0 is the only accepted result; any other code keeps the
				// server's message for the failure toast.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					list = resInfo.getList("FLOWS");
					return true;
				} else {
					msg = resInfo.getMsg();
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
				if (result) {
					// Runs on the UI thread, so rows can be added to the layout directly.
					for (Map flow : list) {
						getFlows(flow);
					}
				} else {
					DocFlowsActivity.this.showToast(msg, 0);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				DocFlowsActivity.this.showToast(e.getMessage(), 0);
				finish();
			} finally {
				// Runs on every path, success or failure, so the loading dialog never stays open.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

}

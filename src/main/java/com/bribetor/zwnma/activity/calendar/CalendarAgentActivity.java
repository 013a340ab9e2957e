package com.bribetor.zwnma.activity.calendar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.CalendarAgentAdapter;
import com.bribetor.zwnma.client.CalendarClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 代理日程：选择委托人，再为其新建日程(CalendarEditActivity，带MANDATORY_ID/MANDATORY_NAME)
 */
public class CalendarAgentActivity extends BaseActivity {

	private static final int REQUEST_EDIT = 1;

	private CalendarClient client;
	private CalendarAgentAdapter adapter;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_agent);
		client = new CalendarClient();
		initLayout();
		new AgentUserTask().execute("");
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initLayout() {
		initTopBar("选择委托人");
		listView = (ListView) findViewById(R.id.calendar_agent_list);
		btnOpt = (Button) findViewById(R.id.top_btn_opt);
		btnOpt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add();
			}
		});
	}

	/**
	 * 为选中的委托人新建日程
	 */
	private void add() {
		if (adapter == null || StringHelper.isBlank(adapter.getCheckUser())) {
			showToast("请选择委托人!", Toast.LENGTH_SHORT);
			return;
		}
		intent = new Intent(this, CalendarEditActivity.class);
		intent.putExtra("MANDATORY_ID", adapter.getCheckUser());
		intent.putExtra("MANDATORY_NAME", adapter.getCheckUserName());
		startActivityForResult(intent, REQUEST_EDIT);
	}

	/**
	 * 日程保存后返回日程界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/*
	 * 获取委托人列表
	 */
	private class AgentUserTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(CalendarAgentActivity.this, "", "正在加载数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getAgentUser();
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
				msg = resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg = "数据加载失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					List<Map<String, String>> ls = resInfo.getList("MANDATORY_LIST");
					if (ls != null) {
						list.addAll(ls);
					}
					if (list.isEmpty()) {
						showToast("暂无委托人", Toast.LENGTH_SHORT);
					}
					adapter = new CalendarAgentAdapter(CalendarAgentActivity.this, list);
					listView.setAdapter(adapter);
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("数据加载失败!", Toast.LENGTH_SHORT);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

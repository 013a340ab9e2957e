package com.bribetor.zwnma.activity.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.DocClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 公文回退：选择要回退到的办理环节及其办理人，填写回退意见后退回（审批回退 CollborateRollbackActivity 的公文版）。
 * 需要 docId、docKind、taskId、workflowId、docTitle；回退成功后返回 RESULT_OK。
 */
public class DocRollbackActivity extends BaseActivity {
	private DocClient client;
	private ObjectMapper mapper;
	private String taskId;
	private String docId;
	private String docKind;
	private String workflowId;
	private String backMessage;
	private String activityCode;
	private String activityName;
	private List<Map> activityList;
	private String docTitle;
	private TextView titleNameView;
	private TextView nameTv;
	private Button submitBtn;
	private EditText messageEt;
	private LinearLayout layout;
	private EditText currentEt;
	private int currentIndex;
	private final int REQUEST_CODE_USER = 1001;
	private String userIds;
	private String userNames;
	private List<EditText> uList;
	private List<CheckBox> sList;
	private List<ImageButton> imageList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.zw_collborate_roll_back);
		docId = getIntent().getStringExtra("docId");
		docKind = getIntent().getStringExtra("docKind");
		taskId = getIntent().getStringExtra("taskId");
		workflowId = getIntent().getStringExtra("workflowId");
		docTitle = getIntent().getStringExtra("docTitle");
		client = new DocClient();
		mapper = new ObjectMapper();
		if (StringHelper.isBlank(docId) || StringHelper.isBlank(taskId) || StringHelper.isBlank(workflowId)) {
			showToast("参数传递错误！", 2000);
			finish();
		} else {
			sList = new ArrayList<CheckBox>();
			uList = new ArrayList<EditText>();
			imageList = new ArrayList<ImageButton>();
			initLayout();
			new LoadDataTask().execute("");
		}
	}

	private void initLayout() {
		titleNameView = (TextView) findViewById(R.id.tvtitlename);
		titleNameView.setText(docTitle + "回退");
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏软键盘
		nameTv = (TextView) this.findViewById(R.id.tv_name);
		submitBtn = (Button) this.findViewById(R.id.btn_rollback);
		messageEt = (EditText) this.findViewById(R.id.et_sign);
		layout = (LinearLayout) this.findViewById(R.id.layout_doc);
		submitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * 加载成功后显示当前环节和可回退的环节
	 */
	private void updateUI() {
		nameTv.setText(activityName);
		this.findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		for (int i = 0; i < activityList.size(); i++) {
			String activityName = (String) activityList.get(i).get("activityName");
			addActivit(activityName, i);
		}
	}

	/**
	 * 每个可回退环节一行，同一时间只能选中一个环节
	 */
	private void addActivit(String activityName, final int position) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.doc_deal_select, null);
		final TextView tv = (TextView) view.findViewById(R.id.tv_label);
		final EditText et = (EditText) view.findViewById(R.id.et_users);
		final CheckBox ckb = (CheckBox) view.findViewById(R.id.cb_activity);
		final ImageButton sel = (ImageButton) view.findViewById(R.id.btn_sel);
		sList.add(ckb);
		uList.add(et);
		imageList.add(sel);
		tv.setText("办理环节 ：" + activityName);
		AndroidHelper.setEditTextReadOnly(et);
		et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选人即选中本环节，其他环节取消选中并清空
				if (currentIndex != position) {
					userIds = "";
				}
				currentEt = et;
				currentIndex = position;
				sList.get(currentIndex).setChecked(true);
				for (int i = 0; i < sList.size(); i++) {
					if (i != currentIndex) {
						sList.get(i).setChecked(false);
						uList.get(i).setText("");
						clearCache("A");
					}
				}
				selectUser();
			}
		});
		sel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et.performClick();
			}
		});
		ckb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentIndex = position;
				userIds = "";
				if (!sList.get(currentIndex).isChecked()) {
					uList.get(currentIndex).setText("");
					clearCache("B");
				}
				for (int i = 0; i < sList.size(); i++) {
					if (i != currentIndex) {
						sList.get(i).setChecked(false);
						uList.get(i).setText("");
						clearCache("A");
					}
				}
			}
		});
		layout.addView(view, LP_FW);
	}

	// "A": 取消其他环节缓存的选中标记；其他: 取消当前环节缓存的选中标记
	private void clearCache(String flag) {
		if (Cache.ls2 != null && Cache.ls2.size() > 0) {
			for (int i = 0; i < Cache.ls2.size(); i++) {
				if (flag.equals("A")) {
					if (!String.valueOf(currentIndex).equals(Cache.ls2.get(i).get("currentIndex"))) {
						Cache.ls2.get(i).put("check", "f");
					}
				} else {
					if (String.valueOf(currentIndex).equals(Cache.ls2.get(i).get("currentIndex"))) {
						Cache.ls2.get(i).put("check", "f");
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void selectUser() {
		Map activity = activityList.get(currentIndex);
		activityCode = (String) activity.get("activityCode");
		List<User> ls = (List<User>) activity.get("userList");

		intent = new Intent(this, DocSelectUserActivity.class);
		intent.putExtra("title", "选择回退环节办理人");
		intent.putExtra("isBack", true);
		intent.putParcelableArrayListExtra("userList", (ArrayList) ls);
		intent.putExtra("currentIndex", String.valueOf(currentIndex));
		this.startActivityForResult(intent, REQUEST_CODE_USER);
	}

	private void submit() {
		boolean hasStep = false;
		backMessage = messageEt.getText().toString();
		for (CheckBox ckb : sList) {
			if (ckb.isChecked()) {
				hasStep = true;
			}
		}
		if (!hasStep) {
			showToast("请选择要回退的办理环节!", Toast.LENGTH_SHORT);
			return;
		}
		if (StringHelper.isBlank(userIds)) {
			showToast("请选择回退环节的办理人!", Toast.LENGTH_SHORT);
			return;
		}
		if (StringHelper.isBlank(backMessage)) {
			messageEt.requestFocus();
			messageEt.setError("请填写回退意见！");
			return;
		}
		new RollBackTask().execute("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 每次选人结果覆盖之前的选择，id 以逗号结尾，如 "u1,u2,"
			userIds = "";
			userNames = "";
			if (requestCode == REQUEST_CODE_USER) {
				List ls = data.getParcelableArrayListExtra("selList");
				if (ls != null && !ls.isEmpty()) {
					for (int i = 0; i < ls.size(); i++) {
						Map item = (Map) ls.get(i);
						// 公文的选人界面返回 USER_ID、USER_NAME
						String id = (String) item.get("USER_ID");
						String name = (String) item.get("USER_NAME");
						userIds += id + ",";
						userNames += name + ",";
					}
				}
				currentEt.setText(userNames);
			}
		}
	}

	//加载数据
	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(DocRollbackActivity.this,
					"", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getBackUserList(taskId, workflowId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					activityName = resInfo.getString("CURRENT_ACTIVITY_NAME");
					// DEF_NEXT_ACTIVITY 为 JSON 数组：[{activityName, activityCode, userList[{id, name}]}]
					String activitiesJson = resInfo.getString("DEF_NEXT_ACTIVITY");
					activityList = mapper.readValue(activitiesJson, List.class);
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
					updateUI();
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				finish();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	//提交数据
	private class RollBackTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(DocRollbackActivity.this, "", "数据提交中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.rollBack(docId, docKind, workflowId, taskId, activityCode, userIds, backMessage, "");
				if (resInfo != null && resInfo.getSuccess() == 0) {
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
					showToast("回退成功！", Toast.LENGTH_SHORT);
					setResult(RESULT_OK);
					// 清除选人缓存，避免带到下一份公文
					Cache.ls2.clear();
					finish();
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				finish();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

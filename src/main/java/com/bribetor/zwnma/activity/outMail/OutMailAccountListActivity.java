package com.bribetor.zwnma.activity.outMail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.OutMailAdapter;
import com.bribetor.zwnma.client.OutMailClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 外网邮箱账户列表：账户的编辑、删除、查看邮件由 OutMailAdapter 处理，右上角新增账户
 */
public class OutMailAccountListActivity extends BaseActivity {

	private OutMailClient client = new OutMailClient();
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private OutMailAdapter adapter;
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_out_account_list);
		activity = this;
		initTopBar("外网邮箱");
		btnOpt = (Button) findViewById(R.id.top_btn_opt);
		btnOpt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, OutMailAccountAddActivity.class));
			}
		});
		listView = (ListView) findViewById(R.id.mail_out_account_list);
		adapter = new OutMailAdapter(activity, list);
		listView.setAdapter(adapter);
	}

	/**
	 * 每次回到本界面(含新增、修改账户后)重新加载账户
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new AccountListAsync().execute("");
	}

	/**
	 * 账户列表加载异步线程
	 */
	private class AccountListAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			msg = "";
			try {
				resInfo = client.getAccountList();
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
			try {
				if (result) {
					list.clear();
					List<Map<String, String>> ls = resInfo.getList("MAIL_ACCOUNT_LIST");
					if (ls != null) {
						list.addAll(ls);
					}
					adapter.notifyDataSetChanged();
					if (list.isEmpty()) {
						showToast("还没有外网邮箱账户,请先添加", 2000);
					}
				} else {
					showToast(StringHelper.isNotBlank(msg) ? msg : "数据加载失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("数据加载失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

/*
 * Lists every approval category, each with a grid of its templates, after loading them off the UI
 * thread. onCreate sets up the header and then starts GetApprovalClassifyAsync. Its doInBackground
 * stores the server reply in resInfo, and its onPostExecute reads resInfo back on the UI thread to
 * inflate one item per category. A progress dialog covers the load and is dismissed on every path.
 */
package com.bribetor.zwnma.activity;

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
import com.bribetor.components.MyGridView;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.adapter.CollborateAdapter;
import com.bribetor.zwnma.client.CollborateClient;
import com.bribetor.zwnma.domain.CollborateModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 行政审批分类
 */
public class ZwApprovalClassifyActivity extends BaseActivity {
	private LinearLayout approvalMainLayout;
	private LayoutInflater inflater;
	private View view;
	private List<Map<String, String>> list;
	private CollborateClient client = new CollborateClient();// 业务层，对于Collborate模块的操作
	/**
	 * Starts empty, so a failure without an exception leaves it blank and onPostExecute shows the
	 * generic failure message.
	 */
	private String msg = "";// 消息内容
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.zw_approval_classify_main);
		// Must be set before the task starts, because onPreExecute and onPostExecute use it as the
		// context for the dialog, the inflater and the adapters.
		this.activity = this;

		this.init();

		this.initGrid();
		
		// Started last, after init and initGrid have set up the views and fields the task later
		// uses.
		new GetApprovalClassifyAsync().execute();
	}

	public void init() {
		this.approvalMainLayout = (LinearLayout) this.findViewById(R.id.approval_main);
		TextView tvTitle = (TextView) this.findViewById(R.id.approval_classify_titlename);
		tvTitle.setText("审批分类");
		ImageView imageViewHome = (ImageView) this.findViewById(R.id.approval_home);
		ImageView ivback = (ImageView) this.findViewById(R.id.approval_back);
		imageViewHome.setOnClickListener(this.homeListener);
		ivback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ZwApprovalClassifyActivity.this.finish();

			}
		});

	}

	public OnClickListener homeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ZwApprovalClassifyActivity.this.startActivity(new Intent(ZwApprovalClassifyActivity.this, MainFragment.class));
		}
	};

	/**
	 * 获取审批分类
	 */
	private class GetApprovalClassifyAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			ZwApprovalClassifyActivity.this.progressDialog = CustomProgressDialog
					.show(ZwApprovalClassifyActivity.this.activity, "", "数据获取中,请稍候...", true);
		}

		/**
		 * Succeeds only when a reply arrives and getSuccess() returns 0; any other result, or an
		 * exception, returns false.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				ZwApprovalClassifyActivity.this.resInfo = ZwApprovalClassifyActivity.this.client.getCollborateTemListNew();
				if (ZwApprovalClassifyActivity.this.resInfo != null && ZwApprovalClassifyActivity.this.resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ZwApprovalClassifyActivity.this.msg = "获取数据失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean b) {

			try {
				if (b) {
					ZwApprovalClassifyActivity.this.list = ZwApprovalClassifyActivity.this.resInfo.getList("COLL_TEMTYPE_LIST");
					if ((ZwApprovalClassifyActivity.this.list == null) || (ZwApprovalClassifyActivity.this.list.size() == 0)) {
						// The return still runs the finally block, so the progress dialog is
						// dismissed here too.
						ZwApprovalClassifyActivity.this.showToast("暂无审批分类!", 2000);
						return;
					}
					ZwApprovalClassifyActivity.this.inflater = LayoutInflater.from(ZwApprovalClassifyActivity.this.activity);
					int j = ZwApprovalClassifyActivity.this.list.size();
					for (int i = 0; i < j; i++) {
						ZwApprovalClassifyActivity.this.view = ZwApprovalClassifyActivity.this.inflater
								.inflate(R.layout.zw_approval_classify_item, null);
						TextView tv = (TextView) ZwApprovalClassifyActivity.this.view.findViewById(R.id.approval_main_item_txt);
						tv.setText(ZwApprovalClassifyActivity.this.list.get(i).get("COLL_TEMTYPE_NAME"));
						List<CollborateModule> tmpList = new ArrayList<CollborateModule>();
						final List<Map<String, String>> listli = (List<Map<String, String>>) (Object) ZwApprovalClassifyActivity.this.list.get(i)
								.get("COLL_TEMTYPE_ITEMLIST");
						// A category with no templates is still added, showing only its name and
						// no grid.
						if (listli.size() > 0) {
							for (Map<String, String> map : listli) {
								// Each template map becomes a CollborateModule from its type, name
								// and MOA_ICON values.
								tmpList.add(new CollborateModule(map.get("DOCUMENT_TEM_TYPE"), map.get("DOCUMENT_TEM_NAME"), map.get("MOA_ICON")));
							}
							MyGridView myGridView = (MyGridView) ZwApprovalClassifyActivity.this.view.findViewById(R.id.approval_main_item_mygridview);
							// height and width are passed unchanged to CollborateAdapter.
							CollborateAdapter adapter = new CollborateAdapter(ZwApprovalClassifyActivity.this.activity, tmpList, ZwApprovalClassifyActivity.this.height,
									ZwApprovalClassifyActivity.this.width);
							myGridView.setAdapter(adapter);
						}
						ZwApprovalClassifyActivity.this.approvalMainLayout.addView(ZwApprovalClassifyActivity.this.view);
					}
				} else if (StringHelper.isNotBlank(ZwApprovalClassifyActivity.this.msg)) {
					ZwApprovalClassifyActivity.this.showToast(ZwApprovalClassifyActivity.this.msg, 2000);
				} else {
					ZwApprovalClassifyActivity.this.showToast("获取数据失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ZwApprovalClassifyActivity.this.showToast("获取数据失败!", 2000);
			} finally {
				// Runs on success, on failure and on the early return, so the dialog never stays
				// open once the load ends.
				if (ZwApprovalClassifyActivity.this.progressDialog != null) {
					ZwApprovalClassifyActivity.this.progressDialog.dismiss();
				}
			}
		}
	}

}

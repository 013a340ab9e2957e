/*
 * Displays the pending-approval list. onCreate picks a phone or tablet layout and starts
 * getCollaborateData, which fetches the "collaborate" list off the UI thread. On success it stores
 * the group keyed "待办审批" in approvalList and binds it to the ListView. Tapping a row reads
 * approvalList at that position and opens CollborateDealActivity for that document. The back and
 * home icons finish this screen or open MainFragment.
 */
package com.bribetor.zwnma.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.R;
import com.bribetor.zwnma.activity.collaborate.CollborateDealActivity;
import com.bribetor.zwnma.adapter.ZwApprovalListAdapter;
import com.bribetor.zwnma.client.HomeClient;

import java.util.List;
import java.util.Map;

/**
 * 待办审批
 */
public class ZwApprovalToDoActivity extends BaseActivity{
	/**
	 * Static, so one client instance is shared by every instance of this activity.
	 */
	private static HomeClient client = new HomeClient();
	private ListView approvalListView;
	/**
	 * Written only in onPostExecute on the UI thread; the item listener reads it, so rows exist
	 * only after it is bound.
	 */
	private List<Map<String, Object>> approvalList;
	private ImageView backImg;
	private ImageView homeImg;
	private TextView approvalTitleName;         			/**记录标题名称*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(!Cache.ISPAD){
			setContentView(R.layout.zw_approval_phone_list);
		}else{
			setContentView(R.layout.zw_approval_list);
		}

		approvalListView = (ListView) findViewById(R.id.approval_list_layout);
		approvalTitleName =(TextView)findViewById(R.id.approval_title_name);
		//修改标题名称
		approvalTitleName.setText("待办审批");
		
		//获取待办数据
		new getCollaborateData().execute();
		
		//为待办列表加事件监听
		approvalListView.setOnItemClickListener(new approvalListListener());
		
		backImg = (ImageView) findViewById(R.id.ivback);
		backImg.setOnClickListener(backListener);

		homeImg = (ImageView) findViewById(R.id.ivhome);
		homeImg.setOnClickListener(homeListener);
		
	}
	
	/**
	 * 待办审批列表的点击事件，打开协同办理界面
	 */
	public class approvalListListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each row is a map holding "id" plus a nested "vo" map that carries taskId, docTitle
			// and docKind; every one of these keys must be present because toString is called on
			// each value.
			Map<String,Object> approval=(Map<String,Object>)approvalList.get(position);
			Map<String, Object> vo = (Map<String, Object>) approval.get("vo");
			
			Intent intent = new Intent(ZwApprovalToDoActivity.this,
					CollborateDealActivity.class);
			intent.putExtra("taskId", vo.get("taskId").toString());
			intent.putExtra("docId", approval.get("id").toString());
			intent.putExtra("docTitle", vo.get("docTitle").toString());
			intent.putExtra("docKind", vo.get("docKind").toString());
			// The document type is fixed to "00D" for every row, and docTitle is also sent as
			// TEM_TYPE_NAME.
			intent.putExtra("docType", "00D");
			intent.putExtra("TEM_TYPE_NAME", vo.get("docTitle").toString());
			intent.putExtra("bIfFromHome", true);
			// bIfFromHome is always true here, whichever way this screen was reached.
			ZwApprovalToDoActivity.this.startActivity(intent);
		}
		
		
	}


	private class getCollaborateData extends AsyncTask<String,Integer,Boolean>{
		private CustomProgressDialog progressDialog;
		private ResponseObject resInfo;
		private ZwApprovalListAdapter adapter;
		String msg;
		
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(ZwApprovalToDoActivity.this, "",
					"正在获取数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getListByType("collaborate","");
				// Only a non-null response with success code 0 counts as success; any other code,
				// or a null response, falls through to return false.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Setting msg on an exception lets onPostExecute tell a thrown error apart from a
				// server-side failure.
				msg = "数据获取失败!";
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					List<Map<String,List<Map<String,Object>>>> tempList=(List<Map<String,List<Map<String,Object>>>>)resInfo.getList2("MODULECONTENT");
					
					//待办文件；
					for(int i =0;i<tempList.size();i++){
						if(tempList.get(i).containsKey("待办审批")){
							approvalList=tempList.get(i).get("待办审批");
							break;
						}
					}
					
					adapter = new ZwApprovalListAdapter(ZwApprovalToDoActivity.this,approvalList);
					approvalListView.setAdapter(adapter);
				} else {
					// Message priority is the exception text first, then the server's own message,
					// then the generic fallback.
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(ZwApprovalToDoActivity.this, msg, Toast.LENGTH_LONG).show();
					} else {
						if (resInfo != null && !TextUtils.isEmpty(resInfo.getMsg())) {
							Toast.makeText(ZwApprovalToDoActivity.this, resInfo.getMsg(), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ZwApprovalToDoActivity.this, "数据获取失败!", Toast.LENGTH_LONG).show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (ZwApprovalToDoActivity.this != null) {
					Toast.makeText(ZwApprovalToDoActivity.this, "数据获取失败!", Toast.LENGTH_LONG).show();
				}
			} finally {
				try {
					// Runs in finally, so the dialog shown in onPreExecute is dismissed on
					// success, failure or exception.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	//返回上一级事件
	public View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			ZwApprovalToDoActivity.this.finish();
		}

	};
	
	//返回主页面
	public View.OnClickListener homeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Starts MainFragment on top without finishing this activity, so it stays on the back
			// stack.
			ZwApprovalToDoActivity.this.startActivity(new Intent(
					ZwApprovalToDoActivity.this, MainFragment.class));
		}

	};
}

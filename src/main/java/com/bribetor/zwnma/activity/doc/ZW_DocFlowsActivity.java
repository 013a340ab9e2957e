/*
 * Lists the processing flow of one document. onCreate picks a phone or pad layout, LoadDataTask
 * fetches the FLOWS list through DocClient in the background, and onPostExecute passes each flow
 * map to getFlows. getFlows inflates one row per flow with its name, state and split type, and
 * appends one HTML-formatted text block per handling record in FLOW_VO. It then colours the row
 * through getBgColor and changeColor according to the flow state. The home icon opens the main
 * screen, the back icon closes this one, and a failed load shows a toast and finishes.
 */
package com.bribetor.zwnma.activity.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.DocClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZW_DocFlowsActivity extends BaseActivity {
	private String docId;
	private String docKind;
	private String docType;
	private LinearLayout docLayout;
	private DocClient client;
	private String title;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	
	private ImageView ivback;
	private ImageView ivhome;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cache.ISPAD picks the layout here and the row layout in getFlows, so both layouts must
		// provide the view ids used later.
		if(!Cache.ISPAD){
			setContentView(R.layout.zw_phone_doc_flows);
		}else{
			setContentView(R.layout.zw_doc_flows);
		}
		// This inherited field is what the click listeners in initLayout use to start and finish
		// activities.
		activity=this;
		docId = this.getIntent().getStringExtra("docId");
		docKind = this.getIntent().getStringExtra("docKind");
		docType = this.getIntent().getStringExtra("docType");
		// Only docId is checked; docKind and docType are passed to the server as given, even when
		// null.
		if (docId == null || docId.equals("")) {
			showToast("参数传递错误！", 2000);
			finish();
			return;
		}
		initLayout();
		new LoadDataTask().execute(new String[] { "" });
	}
	//初始化页面
	private void initLayout() {
		TextView tv = (TextView) this.findViewById(R.id.tvToptitle);
		tv.setText("查看流程");
			
		    ivhome = (ImageView) this.findViewById(R.id.ivhome);
		    ivhome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Starts the main screen without finishing this one.
					activity.startActivity(new Intent(activity, MainFragment.class));
				}
			});
			
    		
		    
			ivback = (ImageView) this.findViewById(R.id.ivback);
			// 点击事件
			ivback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
   		docLayout = (LinearLayout) this.findViewById(R.id.layout_doc);
	}

	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The client is created on the UI thread before doInBackground uses it.
			client = new DocClient();
			progressDialog = CustomProgressDialog.show(ZW_DocFlowsActivity.this, "", "数据加载中,请稍候...", true);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getFlowList(docId, docKind, docType);
				if (resInfo == null || resInfo.getSuccess() != 0) {
					msg = resInfo.getMsg();
					return false;
				}
				// Replaces the initial empty list; onPostExecute walks the result on the UI
				// thread.
				list = resInfo.getList("FLOWS");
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
			try {
				if (result) {
					// Rows are added to docLayout in list order, one per flow.
					for (Map flow : list) {
						getFlows(flow);
					}
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				finish();
			} finally {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	private void getFlows(Map flow) {
		LinearLayout view ; 
		if(!Cache.ISPAD){
	     view= (LinearLayout) LayoutInflater.from(ZW_DocFlowsActivity.this).inflate(R.layout.zw_doc_flows_phone_item, null);
		}else{
		view= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zw_doc_flows_item, null);
		}
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.tv_name);
		holder.state = (TextView) view.findViewById(R.id.tv_state);
		holder.branch = (TextView) view.findViewById(R.id.tv_branch);
		holder.dealInfo = (LinearLayout) view.findViewById(R.id.layout_doc);
		holder.name.setText((String) flow.get("FLOW_NAME"));
		holder.state.setText((String) flow.get("FLOW_STATE"));
		holder.state.getPaint().setFakeBoldText(true); 
		holder.branch.setText((String) flow.get("FLOW_SPLIT_TYPE"));
		// FLOW_VO holds the handling records of the flow; each becomes its own TextView showing
		// handler, time and state between two horizontal rules.
		List vo = (List) flow.get("FLOW_VO");
		if(!Cache.ISPAD){
			for (int i = 0; i < vo.size(); i++) {
				Map msg = (Map) vo.get(i);
				StringBuffer sb=new StringBuffer();
				sb.append("<hr/>").append("&nbsp;&nbsp&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;办理人： "+msg.get("USER_NAME")+" <br>").append("&nbsp;&nbsp&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;办理时间：  "+msg.get("DEAL_TIME")+" <br>").append("&nbsp;&nbsp&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;办理状态： "+msg.get("DEAL_STATE")+" <br>").append("<hr/>");
				TextView tv = new TextView(this);
				tv.setText(Html.fromHtml(sb.toString()));
				// Text colour follows the flow's state, not the record's own DEAL_STATE.
				int ib=getBgColor((String) flow.get("FLOW_STATE"));
				tv.setTextColor(ib);
				holder.dealInfo.addView(tv, LP_FW);
			}
			
		}else{
			// Pad records use fewer leading spaces than phone records and a 20sp text size.
			for (int i = 0; i < vo.size(); i++) {
				Map msg = (Map) vo.get(i);
				StringBuffer sb=new StringBuffer();
				sb.append("<hr/>").append("&nbsp;&nbsp&nbsp;&nbsp;&nbsp;&nbsp;办理人： "+msg.get("USER_NAME")+" <br>").append("&nbsp;&nbsp&nbsp;&nbsp;&nbsp;&nbsp;办理时间：  "+msg.get("DEAL_TIME")+" <br>").append("&nbsp;&nbsp&nbsp;&nbsp;&nbsp;&nbsp;办理状态： "+msg.get("DEAL_STATE")+" <br>").append("<hr/>");
				TextView tv = new TextView(this);
				tv.setText(Html.fromHtml(sb.toString()));
				tv.setTextSize(20);// 字号
				int ib=getBgColor((String) flow.get("FLOW_STATE"));
				tv.setTextColor(ib);
				holder.dealInfo.addView(tv, LP_FW);
			}
		}
		// Runs after the records are added; it changes the marker and layflow, not the record
		// text.
		changeColor(view, (String) flow.get("FLOW_STATE"));
		docLayout.addView(view,LP_FW);
		
	}

	private void changeColor(LinearLayout view,String dealState) {
		  ImageView ivround = (ImageView) view.findViewById(R.id.ivround);
		  LinearLayout layflow= (LinearLayout) view.findViewById(R.id.layflow);
		  // States are matched by exact text. Finished gets the blue marker, in progress gets the
		  // red marker and a highlighted background, and not handled gets the green marker; any
		  // other state leaves the row unchanged.
		  if(dealState.equals("办理完")){
			 ivround.setBackgroundResource(R.drawable.zw_blue_round);
		  }else if(dealState.equals("办理中")){
			 ivround.setBackgroundResource(R.drawable.zw_red_round);
			 layflow.setBackgroundResource(R.drawable.zw_flow_regbg);
			 //设置所有子控件的颜色为白色
			 for(int i=0;i<layflow.getChildCount()-1;i++){
				 try {
					    
					 LinearLayout ly = (LinearLayout) layflow.getChildAt(i);
					 TextView v = (TextView) ly.getChildAt(0);
					 TextView v1 =  (TextView) ly.getChildAt(1);
					 v.setTextColor(getResources().getColor(R.color.white));
					 v1.setTextColor(getResources().getColor(R.color.white));
				 } catch (Exception e) {
					 
				 }
			 }
		
			 
		  }else if(dealState.equals("未办理")){
			 ivround.setBackgroundResource(R.drawable.zw_green_round);
		  }
		
	}
		
	private int getBgColor(String dealState){
		// Finished flows get gray text, in-progress and not-handled flows white, and any other
		// state a transparent colour.
		return dealState.equals("办理完") ? getResources().getColor(R.color.gray) :  
			   dealState.equals("办理中") ? getResources().getColor(R.color.white) :
			   dealState.equals("未办理") ? getResources().getColor(R.color.white):getResources().getColor(R.color.transparent);
	}
	

	/**
	 * Groups the views of one inflated flow row while getFlows fills it; a new holder is made for
	 * each row.
	 */
	private class ViewHolder {
		public TextView name, state, branch;
		public LinearLayout dealInfo;
	}
}

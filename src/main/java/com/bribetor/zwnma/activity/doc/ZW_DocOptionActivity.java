/*
 * Shows the sign-off opinions recorded for one document as a stacked list of rows. onCreate reads
 * the document ids from the Intent and, if docId is present, wires the top bar and starts
 * LoadDataTask. That task fetches the opinion rows through DocClient.getOpinionList off the UI
 * thread and stores them in the shared list field. Back on the UI thread, it hands each row to
 * getOption, which inflates a phone or tablet row and appends it to docLayout.
 */
package com.bribetor.zwnma.activity.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.DocClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZW_DocOptionActivity extends BaseActivity{
	
	private ImageView ivhome,ivback;
	private Button ivhandsign;
	private LinearLayout docLayout;
	private String title,docId,docKind,docType,handWriteWeb;
	private DocClient client;
	/**
	 * Replaced by the server's "SIGNS" list on success, which onPostExecute checks for both null
	 * and empty.
	 */
	private List<Map<String,String>> list  = new ArrayList<Map<String,String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cache.ISPAD picks the phone or tablet layout; both must hold every view id looked up in
		// initLayout and getOption.
		if(!Cache.ISPAD){//不是平板 
			setContentView(R.layout.zw_phone_doc_flows);
		}else{
			setContentView(R.layout.zw_doc_flows);
		}
		
		// The click listeners below go through this inherited activity field rather than the
		// outer-class reference.
		activity = this;

		
		//取出相应参数
		docId = getIntent().getStringExtra("docId");
		docKind = getIntent().getStringExtra("docKind");
		docType = getIntent().getStringExtra("docType");
		handWriteWeb = getIntent().getStringExtra("handWriteWeb");
		
		// Only docId is required; docKind, docType and handWriteWeb go on to the client and the
		// dialog as received, possibly null.
		if(docId==null){
			showToast("参数传递错误！", 2000);
			finish();
		}else{
			initLayout();
			// The empty-string argument is ignored by doInBackground.
			new LoadDataTask().execute("");
		}
		
	}

	private void initLayout() {
		TextView tvTopTitle = (TextView) findViewById(R.id.tvToptitle);
		tvTopTitle.setText("查看意见"); 
		ivhome = (ImageView) findViewById(R.id.ivhome);
		ivhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens MainFragment on top of this screen without finishing it.
				activity.startActivity(new Intent(activity,MainFragment.class));
			}
		});
		
		ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		ivhandsign=(Button) findViewById(R.id.ivhand_sign);
		ivhandsign.setVisibility(View.VISIBLE);
		ivhandsign.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handWriteIdea();
			}
		});
		
		docLayout = (LinearLayout) findViewById(R.id.layout_doc);
	}

	/**
	 * Forwards the handWriteWeb extra this screen was started with, unchanged.
	 */
	private void handWriteIdea() {
		intent = new Intent(this,DocIdeaDialogActivity.class);
		intent.putExtra("handWriteWeb", handWriteWeb);
		startActivity(intent);
	}

	/**
	 * Chooses one of four title resources: an IN kind with a PADDING type gives
	 * top_title_doc_in_padding, and an IN kind with any other type gives top_title_doc_in_sended.
	 * Any other kind picks the matching out_ title.
	 */
	private void initTitle() {
		if(docKind.equals(Constants.DOC_KIND_IN)){
			title = docType.equals(Constants.DOC_TYPE_PADDING) ? getResources().getString(R.string.top_title_doc_in_padding) : getResources().getString(R.string.top_title_doc_in_sended);
		}else{
			title = docType.equals(Constants.DOC_TYPE_PADDING) ? getResources().getString(R.string.top_title_doc_out_padding) : getResources().getString(R.string.top_title_doc_out_sended);
		}
		initTopBar(title);
	}
	
	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
		
		private String msg = "";

	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	// The client is built on the UI thread before doInBackground, which uses it.
	    	client = new DocClient();
	    	progressDialog = CustomProgressDialog.show(ZW_DocOptionActivity.this, "", "数据加载中,请稍候...", true);
	    }
	    
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				resInfo = client.getOpinionList(docId, docKind, docType);
				// A success code of 0 means the call worked; any other code keeps the server's
				// message for the toast.
				if(resInfo != null && resInfo.getSuccess() == 0){
					list = resInfo.getList("SIGNS");
					return true;
				}else{
					msg = resInfo.getMsg();
				}
			}catch(Exception e){
				e.printStackTrace();
				msg = e.getMessage();
			}
			// Every failure path ends here, with msg holding the text onPostExecute shows before
			// finishing.
			return false;
		}
		
		
		
		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try{
				// A successful load with no rows only shows a toast and leaves the screen open,
				// while a failed load closes it.
				if(result){
					if(list!=null && list.size()>0){
						for (Map<String,String> option : list) {
							getOption(option);
						}
					}else{  
						showToast("暂无意见", 2000);
					}
					
				}else{
					showToast(msg, 0);
					finish();
				}
			}catch(Exception e){
				e.printStackTrace();
				showToast(e.getMessage(), 0);
				finish();
			}finally{
				// Runs in finally, so the dialog is dismissed even when building the rows throws.
				if(progressDialog != null)
			        progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Fills five TextViews of one inflated row from the map and appends the row to docLayout, so
	 * rows appear in server order. The opinion text is read under the key exactly as spelled here.
	 */
	private void getOption(Map option) {
		LinearLayout view = null;
		if(!Cache.ISPAD){//不是平板
			view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zw_doc_options_phone_item, null);
		}else{
			view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zw_doc_options_item, null);
		}
		
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.tv_name);
		holder.user = (TextView) view.findViewById(R.id.tv_user);
		holder.time = (TextView) view.findViewById(R.id.tv_time);
		holder.type = (TextView) view.findViewById(R.id.tv_type);
		holder.option = (TextView) view.findViewById(R.id.tv_option);
		
		holder.name.setText((String)option.get("SIGN_TASK_NAME"));
		holder.user.setText((String)option.get("SIGN_USER_NAME"));
		holder.time.setText((String)option.get("SIGN_TIME"));
		holder.type.setText((String)option.get("SIGN_TYPE"));
		holder.option.setText((String)option.get("SIGN_OPIONION"));
		
		docLayout.addView(view, LP_FW);
	}
	/**
	 * Only groups the views of a single row while getOption fills them; no holder outlives that
	 * call.
	 */
	private class ViewHolder{
		public TextView name;
		public TextView user;
		public TextView time;
		public TextView type;
		public TextView option;
	}
}

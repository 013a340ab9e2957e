/*
 * Shows the signing opinions recorded on one document as a vertical stack of rows. onCreate
 * requires a docId extra, then LoadDataTask fetches the SIGNS list through
 * DocClient.getOpinionList with docId, docKind and docType. onPostExecute then inflates one
 * doc_options_item row per entry into docLayout. A failed request, a thrown error or an empty list
 * shows a message and closes the screen.
 */
package com.bribetor.zwnma.activity.doc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.DocClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocOptionActivity extends BaseActivity {
	private String docId;	
	private String docKind;
	private String docType;
	private String handWriteWeb;
	private String title;
	
	private LinearLayout docLayout;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	
	private DocClient client;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_flows);
		
		docId = getIntent().getStringExtra("docId");		
		docKind = getIntent().getStringExtra("docKind");
		docType = getIntent().getStringExtra("docType");
		handWriteWeb =getIntent().getStringExtra("handWriteWeb");

		// Only docId is checked; docKind and docType go to the request as they were received.
		if(docId == null){
			showToast("参数传递错误！", 2000);
			finish();					
		} else {
			initLayout();
			new LoadDataTask().execute(new String[]{""});	
		}
	}
		
	private void initLayout() {
		initTopBar(getResources().getString(R.string.top_title_doc_view_options));
		docLayout = (LinearLayout)findViewById(R.id.layout_doc);
	}
	
	private void initTitle() {
		if(docKind.equals(Constants.DOC_KIND_IN)){
			title = docType.equals(Constants.DOC_TYPE_PADDING) ? getResources().getString(R.string.top_title_doc_in_padding) :
				getResources().getString(R.string.top_title_doc_in_sended);
		}else{
			title = docType.equals(Constants.DOC_TYPE_PADDING) ? getResources().getString(R.string.top_title_doc_out_padding) :
				getResources().getString(R.string.top_title_doc_out_sended);
		}
		
		initTopBar(title);
	}
	
	/**
	 * Copies the five SIGN_* values of one opinion into a new row and appends it to docLayout with
	 * the inherited LP_FW parameters, so rows appear in list order.
	 */
	private void getOption(Map option){		
		LinearLayout view = (LinearLayout)LayoutInflater.from(
				this).inflate(
				R.layout.doc_options_item, null);
		
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView)view.findViewById(R.id.tv_name);
		holder.user = (TextView)view.findViewById(R.id.tv_user);
		holder.time = (TextView)view.findViewById(R.id.tv_time);		
		holder.type = (TextView)view.findViewById(R.id.tv_type);
		holder.option = (TextView)view.findViewById(R.id.tv_option);
		
		holder.name.setText((String)option.get("SIGN_TASK_NAME"));
		holder.user.setText((String)option.get("SIGN_USER_NAME"));
		holder.time.setText((String)option.get("SIGN_TIME"));
		holder.type.setText((String)option.get("SIGN_TYPE"));
		holder.option.setText((String)option.get("SIGN_OPIONION"));
		
		docLayout.addView(view, LP_FW);
	}
	
	/**
	 * Groups one row's views while getOption fills them; it is not stored on the view.
	 */
	private class ViewHolder {
		 public TextView name;
		 public TextView user;
		 public TextView time;	
		 public TextView type;
		 public TextView option;
	}
	
    //Load data	
    private class LoadDataTask extends AsyncTask<String, Integer, Boolean>{

    	private String msg = "";
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The client is created here, before any request, rather than in onCreate.
			client = new DocClient();
			
            progressDialog = CustomProgressDialog.show(DocOptionActivity.this,
                    "", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getOpinionList(docId, docKind, docType);										
				
				if(resInfo != null && resInfo.getSuccess() == 0){													
					
					// Replaces the field with the server's list; a null result is handled in
					// onPostExecute.
					list = resInfo.getList("SIGNS");					
					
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
			
			try{
				if(result){
					// Null or empty SIGNS counts as nothing to show, so the screen closes after
					// the message.
					if(list != null && list.size() > 0){
						for(Map option : list){
							getOption(option);
						}
					}else{
						showToast("暂无意见", 2000);
						finish();							
					}
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
					finish();
				}
			}catch (Exception e) {				
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				finish();
			}finally {
	               // Dismissed on every path, including the ones that have already called finish.
	               if (progressDialog != null){
	   				progressDialog.dismiss();
	               }
	       }
		}
    }	
}

/*
 * Shows a paged, searchable list of documents of one kind (the DOC_KIND extra) in one of three
 * states picked by tabs, and opens a document when a row is tapped. LoadDataTask fetches one page
 * through DocClient.getList off the UI thread, then adds the rows to list, which backs a
 * SimpleAdapter. updateUI moves the inherited pageNum on to the server's NEXT_PAGE. Scrolling to
 * the bottom, searching, switching tabs and coming back from a handled document each start a new
 * LoadDataTask: argument 0 appends rows and -1 replaces them. The loading flag is set in
 * onPreExecute and cleared in onPostExecute, so scrolling cannot start a second page load while
 * one is running.
 */
package com.bribetor.zwnma.activity.doc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.DocClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocListActivity extends BaseActivity {
	/**
	 * Static handle to this screen, set in initLayout and set back to null when the user leaves
	 * through the top back button or the hardware back key.
	 */
	public static Activity COL_LIST_ACTIVITY;
	
	private String docKind;
	/**
	 * One of Constants.DOC_TYPE_PADDING, DOC_TYPE_SENDED or DOC_TYPE_END; it picks the highlighted
	 * tab, the title and which screen open launches.
	 */
	private String docType;
	
    private String title;
	
	private LinearLayout listFootLayout;
	
	/**
	 * Rows behind the adapter, filled only in LoadDataTask.onPostExecute and cleared by search;
	 * each map is read by the keys DOC_ID, TASK_ID, DOC_TITLE, DOC_SENDER and DOC_DATE.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private List tmp;
	/**
	 * True from onPreExecute until onPostExecute's finally block; the scroll listener checks it so
	 * page requests do not overlap.
	 */
	private boolean loading;
	
	private DocClient client;

	private ImageButton searchBtn;
	private EditText searchEt;
	private ImageView searchClearBtn ;
	private LinearLayout searchLayout;
	private Button showSearchBtn;
	
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressWarnings({ "deprecation", "unchecked" })
		@Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
        	// Every tap first removes the handwritten-sign folder on external storage, even a tap
        	// on the footer; failures are only logged.
        	try{
    			// 删除手写签批文件夹
    			File file = new File(Environment.getExternalStorageDirectory()+File.separator+"nmafiles"+File.separator+"sign");
    			if(file.exists()){
    				FileHelper.deleteDir(file);
    			}else{
    				Log.i("com.bribetor.zwnma.activity", "手写签批文件夹不在");
    			}
    		}catch(Exception e){
    			Log.i("com.bribetor.zwnma.activity", "手写签批文件夹删除失败");
    		}
        	try {
	            // The footer sits after all rows, so its position would be list.size(); returning
	            // here keeps list.get in range for real rows.
	            if(view==listFootLayout) return;

	            Map<String, String> item = list.get(position);
	            String docId =  item.get("DOC_ID");
	            String taskId =  item.get("TASK_ID");
	            String docTitle =  item.get("DOC_TITLE");
	            
	            open(docId, docTitle, taskId);
        	}catch (Exception e) {
        	}
        }
    };
    
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {		
            // 当不滚动时
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 判断是否滚动到底部
                if (view.getLastVisiblePosition() == view.getCount() - 1 && !StringHelper.isBlank(pageNextNum) && !loading) {
                   // 0 makes LoadDataTask append the next page instead of replacing the list.
                   new LoadDataTask().execute(0);
                }
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_list);
		
		docKind = getIntent().getStringExtra("DOC_KIND");	
		// A blank or missing DOC_TYPE falls back to the pending list.
		docType = StringHelper.isBlank(getIntent().getStringExtra("DOC_TYPE")) ? Constants.DOC_TYPE_PADDING : getIntent().getStringExtra("DOC_TYPE");
		
		// Without DOC_KIND the screen closes before the client, the views or any load are set up.
		if(StringHelper.isBlank(docKind)){
			showToast("参数传递错误！", Toast.LENGTH_SHORT);
			finish();
		}else{
			client = new DocClient();
			
			initLayout();
			           
			new LoadDataTask().execute(0);		
		}
	}

	private void initLayout() {
		initTitle();
		
		initSearchBar();
		
		// Any docType other than pending, including the end state, is shown on the second tab and
		// stored here as DOC_TYPE_SENDED.
		if (Constants.DOC_TYPE_PADDING.equals(docType)){
			docType = Constants.DOC_TYPE_PADDING;
			
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_pressed);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_middle_normal_tmp);
			findViewById(R.id.btn_end).setBackgroundResource(R.drawable.bg_btn_right_normal);
			
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.white));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.title_after_content));
			((Button)findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.title_after_content));
		}else{
			docType = Constants.DOC_TYPE_SENDED;

			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_normal);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_middle_pressed_tmp);
			findViewById(R.id.btn_end).setBackgroundResource(R.drawable.bg_btn_right_normal);
			
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.title_after_content));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.white));
			((Button)findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.title_after_content));
		}
		
		listView = (ListView) findViewById(R.id.doc_list);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		
		// Inflated once and reused; updateUI adds it while more pages exist, and search, reload
		// and the last page remove it.
		listFootLayout = (LinearLayout)LayoutInflater.from(
                DocListActivity.this).inflate(
                R.layout.list_footer, null);
		
		COL_LIST_ACTIVITY = this;
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				COL_LIST_ACTIVITY = null;
				finish();
			}
		});
	}
	
	/**
	 * Chooses among six titles by kind and type; any kind other than DOC_KIND_IN is treated as
	 * outgoing, and any type other than pending or sended takes the literal end-state title.
	 */
	private void initTitle() {
		if(docKind.equals(Constants.DOC_KIND_IN)){
			title = docType.equals(Constants.DOC_TYPE_PADDING) ? getResources().getString(R.string.top_title_doc_in_padding) :
				docType.equals(Constants.DOC_TYPE_SENDED) ? getResources().getString(R.string.top_title_doc_in_sended)  : "已办结收文";
		}else{
			title = docType.equals(Constants.DOC_TYPE_PADDING) ? getResources().getString(R.string.top_title_doc_out_padding) :
				docType.equals(Constants.DOC_TYPE_SENDED) ? getResources().getString(R.string.top_title_doc_out_sended)  : "已办结发文";
		}
		
		initTopBar(title);
	}
	
	private void initSearchBar() {
		searchLayout = (LinearLayout)findViewById(R.id.layout_search);
		searchBtn = (ImageButton)findViewById(R.id.search_image_btn);
		searchEt = (EditText)findViewById(R.id.search_edit);
		searchClearBtn  = (ImageView)findViewById(R.id.search_clean);
		showSearchBtn = (Button)findViewById(R.id.top_btn_search);
		
		showSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(searchLayout.getVisibility() == View.GONE)
					searchLayout.setVisibility(View.VISIBLE);
				else
					searchLayout.setVisibility(View.GONE);
			}
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank keyword does not run a search; it only moves focus back to the field.
				if (StringHelper.isBlank(searchEt.getText().toString().trim())) {
					searchEt.requestFocus();
					showToast("请输入查询关键字!", Toast.LENGTH_SHORT);
				} else {					
					InputMethodManager im = (InputMethodManager) searchEt.getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					search();
				}
			}
		});
		
		searchClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEt.setText("");
			}
		});
		
		findViewById(R.id.btn_start_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBtn.performClick();
			}
		});
	}

	/**
	 * Restarts paging at page 1 and clears the rows at once, so the list is empty until the
	 * filtered first page arrives.
	 */
	private void search() {
		pageNum = "1";
		
		if(listView.getFooterViewsCount() > 0)
			listView.removeFooterView(listFootLayout);	
		
		list.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		searchLayout.setVisibility(View.GONE);
		
		new LoadDataTask().execute(-1);
	}
	
	/**
	 * On page 1 a new adapter is built, and later pages only notify the existing one. Example:
	 * page "1" returns NEXT_PAGE "2", so pageNum becomes "2" and the footer stays; if page "2"
	 * returns a blank NEXT_PAGE, the footer is removed and scrolling stops loading.
	 */
	private void updateUI() {		
		if(listView.getFooterViewsCount() == 0)
			listView.addFooterView(listFootLayout);
		
		if (pageNum.equals("1")) {						
			adapter = new SimpleAdapter(
					this, 
					list, 
					R.layout.list_item_simple_icon3, 
					new String[] { "DOC_TITLE", "DOC_SENDER", "DOC_DATE" }, 
					new int[] { R.id.tv_title, R.id.tv_content, R.id.tv_desc }
			);
			listView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
				
		if(!StringHelper.isBlank(pageNextNum)){
			pageNum = pageNextNum;
		} else {
			if(listView.getFooterViewsCount() > 0)
				listView.removeFooterView(listFootLayout);	
		}
		
		if(list.size() == 0){
			showToast("暂无数据!", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Unlike search, the old rows stay until the new first page succeeds, because clearing happens
	 * in onPostExecute when reset is set; the keyword is emptied, so the reload is unfiltered.
	 */
	private void reload() {
		searchEt.setText("");
		pageNum = "1";
		
        initTitle();
        
		if(listView.getFooterViewsCount() > 0)
			listView.removeFooterView(listFootLayout);	
		
		new LoadDataTask().execute(-1);			
	}
	
	/**
	 * Pending documents open DocDealActivity with request code 1, so onActivityResult can refresh
	 * the list; other states open DocViewActivity without a result.
	 */
	private void open(String docId, String docTitle, String taskId){
		intent = new Intent();
		
		intent.putExtra("taskId", taskId);
		intent.putExtra("docId", docId);
		intent.putExtra("docTitle", docTitle);
		intent.putExtra("docKind", docKind);
		intent.putExtra("docType", docType);
		
		if(docType.equals(Constants.DOC_TYPE_PADDING)){
			intent.setClass(DocListActivity.this, DocDealActivity.class);
			startActivityForResult(intent, 1);
		}else{
			intent.setClass(DocListActivity.this, DocViewActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Tabs map to switchList states 1 pending, 2 sended and 3 end; btn_reload refreshes the
	 * current tab.
	 */
	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.btn_padding:
			switchList(1);
			break;
		case R.id.btn_sended:
			switchList(2);
			break;
		case R.id.btn_end:
			switchList(3);
			break;	
		case R.id.btn_reload:
			reload();
			break;
		}
	}
	
	/**
	 * A state outside 1 to 3 changes neither docType nor tab styling, but still reloads.
	 */
	private void switchList(int state){
		switch(state){
		case 1:
			docType = Constants.DOC_TYPE_PADDING;
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_pressed);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_middle_normal_tmp);
			findViewById(R.id.btn_end).setBackgroundResource(R.drawable.bg_btn_right_normal);
			
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.white));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.title_after_content));
			((Button)findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.title_after_content));
			break;
		case 2:
			docType = Constants.DOC_TYPE_SENDED;
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_normal);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_middle_pressed_tmp);
			findViewById(R.id.btn_end).setBackgroundResource(R.drawable.bg_btn_right_normal);
			
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.title_after_content));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.white));
			((Button)findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.title_after_content));
			break;
		case 3:
			docType = Constants.DOC_TYPE_END;
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_normal);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_middle_normal_tmp);
			findViewById(R.id.btn_end).setBackgroundResource(R.drawable.bg_btn_right_pressed);
			
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.title_after_content));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.title_after_content));
			((Button)findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.white));
			break;			
		}
		
		reload();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a handled pending document (request 1) that returns RESULT_OK triggers a reload.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			reload();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // A repeat count of 0 limits this to the first key-down of a press.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	COL_LIST_ACTIVITY = null;
	    }
		return super.onKeyDown(keyCode, event);
	}	
	
    //Load data	
    private class LoadDataTask extends AsyncTask<Integer, Integer, Boolean>{

    	/**
    	 * Error text shown by onPostExecute when the request fails or throws.
    	 */
    	private String msg = "";
    	/**
    	 * True when the task was started with -1; onPostExecute then clears list before adding
    	 * rows.
    	 */
    	private boolean reset;
    	/**
    	 * Rows from the server's DOC_LIST, kept here until onPostExecute adds them on the UI
    	 * thread.
    	 */
    	private List rows;
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			loading = true;
			
			// The blocking dialog appears only for a first page; later pages load behind the
			// footer.
			if (pageNum.equals("1")) {
                progressDialog = CustomProgressDialog.show(DocListActivity.this,
                        "", "数据加载中,请稍候...", true);
            }
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				// pageNum is the page to fetch, and the current search text is sent as the filter
				// (empty after reload).
				resInfo = client.getList(docKind, docType, searchEt.getText().toString(), pageNum);										
				
				// A success code of 0 means the call worked; anything else takes the server
				// message.
				if(resInfo != null && resInfo.getSuccess() == 0){													
					
					// -1 marks a reload, so the old rows are dropped first on the UI thread
					reset = params[0].intValue() == -1;
					
					// Read before updateUI runs; a blank value marks the last page.
					pageNextNum = resInfo.getString("NEXT_PAGE");
					rows = resInfo.getList("DOC_LIST");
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
					if(reset)
						list.clear();
					list.addAll(rows);
					updateUI();				
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
				}
			}catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
			}finally {
				// Runs on success and failure alike, so a failed page can be retried by scrolling
				// again.
				loading = false;
	               if (progressDialog != null){
	   				progressDialog.dismiss();
	               }
	       }
		}
    }
}

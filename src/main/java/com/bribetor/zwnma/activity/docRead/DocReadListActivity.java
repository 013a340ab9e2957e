package com.bribetor.zwnma.activity.docRead;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.DocReadCilent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 待阅/已阅公文列表
 *
 */
public class DocReadListActivity extends BaseActivity {
	/**
	 * Initial tab. Any value other than Constants.DOC_TYPE_PADDING is treated as the sended tab by
	 * initLayout and initTitle.
	 */
	private String docType = "00D";
	private static final int DOC_VIEW = 0;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private boolean loading;
	private SimpleAdapter adapter;
	private DocReadCilent docReadClient;
	private LinearLayout listFootLayout;
	private ListView listView;
	private String title;
	
	private LinearLayout searchLayout;
	private EditText searchEt;
	private ImageButton searchBtn;
	private Button showSearchBtn;
	private ImageView searchClearBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.docread_list);

		docReadClient = new DocReadCilent();
		
		initLayout();
		
		// 0 appends the next page to the list; -1 makes doInBackground clear the list before
		// adding results.
		new LoadDataTask().execute(0);
	}
	
	private void initLayout(){
		initTitle();
		initSearchBar();
		
		//切换文件类型
		if(docType.equals(Constants.DOC_TYPE_PADDING)){
			docType = Constants.DOC_TYPE_PADDING;
			
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_pressed);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_right_normal);
			
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.white));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.title_after_content));
		}else{
			docType = Constants.DOC_TYPE_SENDED;
			
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_normal);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_right_pressed);
			
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.title_after_content));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.white));
		}
		listView = (ListView) findViewById(R.id.docread_list);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		
		listFootLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);

		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				DocReadListActivity.this.finish();
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// The footer occupies position list.size(), so list.get would be out of range for
				// it.
				if (view != listFootLayout) {
					Map map = list.get(position);
					String docId = (String) map.get("DOC_ID");
					String docKind = (String) map.get("DOC_KIND");
					String docTitle = (String) map.get("DOC_TITLE");
					// Passes the tab's docType, not a per-row value.
					open(docId, docKind, docType, docTitle);
				}
			} catch (Exception e) {

			}
		}
	};

	private void UpdateUI(){
		//增加最底部的分页按钮
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(listFootLayout);
		}
		
		//设置listview展示
		if(pageNum.equals("1")){
			adapter = new SimpleAdapter(this, list,
					R.layout.list_item_simple_icon3, new String[] { "DOC_TITLE", "DOC_SENDER", "DOC_DATE"
					}, new int[] { R.id.tv_title, R.id.tv_content, R.id.tv_desc });
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		
		//更新分页的按钮
		if(!StringHelper.isBlank(pageNextNum)){
			pageNum = pageNextNum;
		}else if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(listFootLayout);
		}
		
		//提示没有数据
		if(list.size() == 0){
			showToast("暂无数据！", 0);
		}
	}
	
	private void initSearchBar(){
		searchLayout = (LinearLayout)findViewById(R.id.layout_search);
		searchBtn = (ImageButton)findViewById(R.id.search_image_btn);
		searchEt = (EditText)findViewById(R.id.search_edit);
		searchClearBtn = (ImageView)findViewById(R.id.search_clean);
		
		showSearchBtn = (Button)findViewById(R.id.top_btn_search);
		showSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(searchLayout.getVisibility() == View.GONE){
					searchLayout.setVisibility(View.VISIBLE);
				}else{
					searchLayout.setVisibility(View.GONE);
				}
			}
		});
		
		//搜索按钮
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringHelper.isBlank(searchEt.getText().toString().trim())){
					searchEt.requestFocus();
					showToast("请输入查询关键字！", 0);
				}else{
					//隐藏软键盘  
					InputMethodManager im = (InputMethodManager) searchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					search();
				}
			}
			
			// Resets to page 1 so the dialog shows and a new adapter is built. The list is emptied
			// at once so stale rows vanish before results arrive.
			private void search(){
				pageNum = "1";
				if(listView.getFooterViewsCount() > 0){
					listView.removeFooterView(listFootLayout);
				}
				list.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				searchLayout.setVisibility(View.GONE);
				new LoadDataTask().execute(-1);
			}
		});
		
		//清除按钮
		searchClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEt.setText("");
			}
		});
		
		//搜索submit绑定调用搜索按钮方法
		findViewById(R.id.btn_start_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchBtn.performClick();
			}
		});
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		if(docType.equals(Constants.DOC_TYPE_PADDING)) {
			title = "待阅公文";
		}else{
			title = "已阅公文";
		}
		initTopBar(title);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on any return from the detail screen, whatever the result code, so read-state
		// changes show up.
		reload();
	}
	
	/**
	 * 重新加载
	 */
	private void reload() {
		// Cleared first because doInBackground reads the keyword from searchEt; a reload is
		// therefore unfiltered.
		searchEt.setText("");
		pageNum = "1";
		initTitle();
		
		if(listView.getFooterViewsCount() > 0){
			listView.removeFooterView(listFootLayout);
		}
		
		new LoadDataTask().execute(-1);
	}
	
	/**
	 * 查看文件
	 * @param docId
	 */
	private void open(String docId, String docKind, String docType, String docTitle) {
		intent = new Intent();
		intent.putExtra("docId", docId);
		intent.putExtra("docKind", docKind);
		intent.putExtra("docType", docType);
		intent.putExtra("docTitle", docTitle);
		intent.setClass(DocReadListActivity.this, DocReadViewActivity.class);
		startActivityForResult(intent, DOC_VIEW);
	}
	
	/**
	 * 页面按钮对应的处理方法
	 * @param v
	 */
	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.btn_padding:
			// 1 selects the padding tab and 2 the sended tab. Other values keep docType but still
			// reload.
			switchList(1);
			break;
		case R.id.btn_sended:
			switchList(2);
			break;
		case R.id.btn_reload:
			reload();
			break;
		default:
			break;
		}
	}

	/**
	 * 页面切换
	 */
	private void switchList(int state) {
		switch (state) {
		case 1:
			this.docType = Constants.DOC_TYPE_PADDING;
			
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_pressed);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_right_normal);
			
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.white));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.title_after_content));
			break;
		case 2:
			this.docType = Constants.DOC_TYPE_SENDED;
			
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_normal);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_right_pressed);
			
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.title_after_content));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
		reload();
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only when scrolling stops with the last adapter item, the footer included, on
			// screen.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				if (StringHelper.isBlank(pageNextNum) || loading) {
					return;
				}
				new LoadDataTask().execute(0);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	private class LoadDataTask extends AsyncTask<Integer, Integer, Boolean> {
		private String msg = "";
		private boolean reset;
		private List<Map<String, String>> rows;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			// Later pages show no dialog; the footer row is the only progress cue.
			if(pageNum.equals("1")){//第一页要重新弹出提示框
				progressDialog = CustomProgressDialog.show(DocReadListActivity.this, "", "数据加载中,请稍候...", true);
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				// The keyword is whatever searchEt holds when the task runs; empty means no
				// filter.
				resInfo = docReadClient.getList(docType, searchEt.getText().toString(), pageNum);
				// A success code of 0 means the call succeeded; anything else is reported with the
				// server message.
				if(resInfo != null && resInfo.getSuccess() == 0){
					// The list is cleared and filled on the UI thread, so old rows stay visible
					// until the new page is fetched.
					reset = params[0] == -1;//重新加载清空list
					pageNextNum = resInfo.getString("NEXT_PAGE");
					rows = resInfo.getList("DOCREAD_LIST");
					return true;
				}else{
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
				if(result){
					if(reset){
						list.clear();
					}
					list.addAll(rows);
					UpdateUI();
				}else{
					showToast(msg, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), 0);
			} finally{
				loading = false;
				// Runs in finally so the dialog closes even if UpdateUI or the toast throws.
				if(progressDialog != null) progressDialog.dismiss();
			}
		}
	}
}

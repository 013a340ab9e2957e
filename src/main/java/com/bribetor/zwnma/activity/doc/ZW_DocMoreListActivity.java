/*
 * Lists documents of one kind and type in a grid, loading them page by page from DocClient.getList
 * when the grid scrolls to its end and when a search runs. onCreate finishes at once without a
 * DOC_KIND extra; DOC_TYPE defaults to pending. LoadDataTask fetches with the current pageNum and
 * search text in the background, then appends to list on the UI thread. updateUI then builds or
 * refreshes the adapter and advances pageNum to pageNextNum. loadingCount keeps a scroll from
 * starting a load while one is running. Tapping an item clears the sign folder and opens the deal
 * or view screen.
 */
package com.bribetor.zwnma.activity.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.DocClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  文件中心
 *
 */
public class ZW_DocMoreListActivity extends BaseActivity {
	private SimpleAdapter adapter;
	private ImageView ivback;
	private ImageView ivhome;
	private ImageView searchClearBtn;
	private ImageView showSearchBtn;
	private ImageButton searchBtn;
	private EditText searchEt;
	private LinearLayout searchLayout;
	private GridView docallList;
	private DocClient client;
	private TextView tvtitlename;
	/**
	 * Backing list the SimpleAdapter reads; it is only changed on the UI thread, by search and by
	 * onPostExecute.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private String docKind;
	private String docType;
	private List<Map<String, String>> docMapList;
	/**
	 * Raised in onPreExecute and lowered in the finally of onPostExecute, so a failed load still
	 * lets later scroll loads start.
	 */
	private int loadingCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Cache.ISPAD){
			setContentView(R.layout.zw_phone_doc_list);
		}else{
			setContentView(R.layout.zw_doc_list);
		}
		activity = this;
		docKind=getIntent().getStringExtra("DOC_KIND");
		// A blank type falls back to pending, which decides later whether an item opens the deal
		// screen or the view screen.
		docType=StringHelper.isBlank(getIntent().getStringExtra("DOC_TYPE"))?Constants.DOC_TYPE_PADDING:getIntent().getStringExtra("DOC_TYPE");
		if (StringHelper.isBlank(docKind)) {
			showToast("参数传递错误！", Toast.LENGTH_SHORT);
			finish();
		} else {
			client = new DocClient();
			initView();
			// The argument 0 means append to list; search passes -1 so the task clears list before
			// adding.
			new LoadDataTask().execute(0);
		}
	}

	private void initView() {
		initSearchBar();
		ivhome = (ImageView) findViewById(R.id.ivhome);
		ivhome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, MainFragment.class));
			}
		});
		ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		tvtitlename = (TextView) findViewById(R.id.tvtitlename);
		// docKind is known non-blank here because onCreate checked it before calling initView.
		if (docKind.equals(Constants.DOC_KIND_IN))
			tvtitlename.setText("收文管理");
		else
			tvtitlename.setText("发文管理");		
		TextView tvname=(TextView)findViewById(R.id.tvname);
		tvname.setText(StringHelper.isBlank(getIntent().getStringExtra("TITLE_NAME"))?"":getIntent().getStringExtra("TITLE_NAME"));
				
		docallList = (GridView) findViewById(R.id.docallList);
		docallList.setOnItemClickListener(onItemClickListener);
		docallList.setOnScrollListener(onScrollListener);
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// The sign folder under external storage is deleted before every open; a missing
				// folder or a failed delete is only logged and does not stop the open.
				File signDirDelete = new File(Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "nmafiles"
						+ File.separator + "sign");
				if (signDirDelete.exists()) {
					FileHelper.deleteDir(signDirDelete);
				} else {
					Log.i("com.bribetor.zwnma.activity", "手写签批文件夹不在");
				}
			} catch (Exception e) {
				Log.i("com.bribetor.zwnma.activity", "手写签批文件夹删除失败");
			}
			try{
				// position indexes list directly because it is the adapter's backing list; any
				// failure reading the row silently skips the open.
				Map m = list.get(position);
				String docId = (String) m.get("DOC_ID");
				String taskId = (String) m.get("TASK_ID");
				String docTitle = (String) m.get("DOC_TITLE");
				String username=(String)m.get("DOC_SENDER");
				String time=(String)m.get("DOC_DATE");
				open(docId, docTitle, taskId,username,time);
			}catch(Exception e){
				
			}
		}

	};

	private OnScrollListener onScrollListener = new OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// Loads only once scrolling stops with the last item visible; a blank pageNextNum
				// means there are no further pages.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (!StringHelper.isBlank(pageNextNum) && loadingCount == 0)
						new LoadDataTask().execute(0);
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

	private void open(String docId, String docTitle, String taskId,String username,String time) {
		intent = new Intent();
		intent.putExtra("taskId", taskId);
		intent.putExtra("docId", docId);
		intent.putExtra("docTitle", docTitle);
		intent.putExtra("docKind", docKind);
		intent.putExtra("docType", docType);
		intent.putExtra("username", username);
		intent.putExtra("time", time);
		// Pending documents open for result with request code 1; every other type opens the
		// read-only view screen.
		if (docType.equals(Constants.DOC_TYPE_PADDING)) {
			intent.setClass(this, ZW_DocDealActivity.class);
			startActivityForResult(intent, 1);
		} else {
			intent.setClass(this, ZW_DocViewActivity.class);
			startActivity(intent);
		}
	}

	private void updateUI() {
		// Page "1" means a fresh load, so a new adapter is set; later pages only notify. Example:
		// page "1" returns NEXT_PAGE "2", pageNum becomes "2", and the next scroll fetches page 2
		// and takes the notify branch.
		if (pageNum.equals("1")) {
			if (!Cache.ISPAD){
				adapter = new SimpleAdapter(this, list,R.layout.zw_doc_phone_item,
						new String[] {"DOC_TITLE","DOC_SENDER" },
						new int[] {R.id.tvTitle,R.id.tuser_name});
				docallList.setAdapter(adapter);				
			}else{
				adapter = new SimpleAdapter(this, list,R.layout.zw_doc_item,
						new String[] {"DOC_TITLE","DOC_SENDER" },
						new int[] {R.id.tvTitle,R.id.tuser_name});
				docallList.setAdapter(adapter);	
			}

		} else
			adapter.notifyDataSetChanged();
		// With a blank pageNextNum, pageNum keeps its value and the scroll listener stops loading.
		if (!StringHelper.isBlank(pageNextNum))
			pageNum = pageNextNum;
		if (list.size() == 0) {
			showToast("暂无数据!", Toast.LENGTH_SHORT);
		}
	}

	// 初始化搜索框
	private void initSearchBar() {
		searchLayout = (LinearLayout) findViewById(R.id.layout_search);
		searchBtn = (ImageButton) findViewById(R.id.search_image_btn);
		searchEt = (EditText) findViewById(R.id.search_edit);
		searchClearBtn = (ImageView) findViewById(R.id.search_clean);
		showSearchBtn = (ImageView) findViewById(R.id.ivsearch);
		showSearchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchLayout.getVisibility() == View.GONE) {
					searchLayout.setVisibility(View.VISIBLE);
				} else {
					searchLayout.setVisibility(View.GONE);
				}
			}
		});
		
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (StringHelper.isBlank(searchEt.getText().toString().trim())) {
					searchEt.requestFocus();
					showToast("请输入查询关键字!", Toast.LENGTH_SHORT);
				} else {
					InputMethodManager im = (InputMethodManager) searchEt.getContext().getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					search();
				}
			}
		});

		searchClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEt.setText("");
			}
		});

		// Start Search
		findViewById(R.id.btn_start_search).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Goes through searchBtn so the empty-keyword check and keyboard hiding
						// also apply here.
						searchBtn.performClick();
					}
				});
	}

	private void search() {
		// Resetting to "1" makes updateUI build a fresh adapter, and the early clear empties the
		// grid while the new search loads.
		pageNum = "1";
		list.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		searchLayout.setVisibility(View.GONE);
		new LoadDataTask().execute(-1);
	}

	
	private class LoadDataTask extends AsyncTask<Integer, Integer, Boolean> {
		private String msg = "";
		private boolean clearList = false;
		private List<Map<String, String>> pageList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingCount++;
			// The progress dialog is shown only for a first page, so loading more rows while
			// scrolling does not block the screen.
			if (pageNum.equals("1")) {
				progressDialog = CustomProgressDialog.show(
						ZW_DocMoreListActivity.this, "", "数据加载中,请稍候...",true);
			}
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				// The current search text goes into every fetch, so scroll paging stays inside the
				// active search.
				resInfo = client.getList(docKind, docType,
						searchEt.getText().toString(), pageNum);
				if (resInfo != null
						&& resInfo.getSuccess() == 0) {
					clearList = params[0] == -1;
					pageNextNum = resInfo.getString("NEXT_PAGE");
					// The page is copied here and only added to list in onPostExecute, so the
					// adapter's list is never touched off the UI thread.
					pageList = new ArrayList<Map<String, String>>(resInfo.getList("DOC_LIST"));
					return true;
				}
				msg=resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg=e.getMessage();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					if (clearList)
						list.clear();
					list.addAll(pageList);
					updateUI();
				} else
					showToast(msg, Toast.LENGTH_SHORT);
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
			}finally{
				// The dialog is dismissed and the counter lowered whether the load succeeded,
				// failed or threw.
				if (progressDialog != null)
					progressDialog.dismiss();
				loadingCount--;
			}
		}
		
	}

	@Override
	public void finish() {
		super.finish();
	}

}

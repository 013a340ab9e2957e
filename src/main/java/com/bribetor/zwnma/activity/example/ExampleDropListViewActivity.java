/*
 * Demonstrates the pull-to-refresh list: three fixed rows are shown, and each refresh appends one
 * more row after a delay and then tells the list the refresh is done. The adapter reads the shared
 * data list directly, so appending and then calling notifyDataSetChanged is enough for the new row
 * to appear. The inner AsyncTask returns true from its background step and hides progressDialog,
 * if one exists, once it finishes.
 */
package com.bribetor.zwnma.activity.example;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.components.DropDownListView;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

import java.util.ArrayList;
import java.util.List;

public class ExampleDropListViewActivity extends BaseActivity {

	private List<String> data;
	private BaseAdapter adapter;
	private DropDownListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_listview);

		data = new ArrayList<String>();

		data.add("a");
		data.add("b");
		data.add("c");

		// getView builds a new TextView on every call rather than reusing convertView; getItem
		// gives null and getItemId gives 0 for every row.
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(getApplicationContext());
				tv.setText(data.get(position));
				return tv;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// The count follows data.size(), so rows added to data show after
				// notifyDataSetChanged.
				return data.size();
			}
		};

		listView = (DropDownListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);

		listView.setonRefreshListener(new DropDownListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The new row is added 4000 ms later, without holding up the UI thread meanwhile.
				listView.postDelayed(new Runnable() {
					public void run() {
						// Each refresh appends the same text again, so repeated pulls add
						// duplicate rows.
						data.add("刷新后添加的内容");

						adapter.notifyDataSetChanged();

						// Call onRefreshComplete when the list has been refreshed.
						listView.onRefreshComplete();
					}
				}, 4000);
			}
		});
	}

	/**
	 * 内部异步类
	 * 
	 */
	private class loadDataTask extends AsyncTask<String, Integer, Boolean> {

		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// 后台任务，在该方法内不能操作UI控件
			boolean flag = true;

			// The background step does no work and always reports true.
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Guarded because progressDialog may never have been created for this activity.
			if (progressDialog != null) {
				progressDialog.hide();
			}
		}

	}

}

package com.bribetor.zwnma.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.CalendarClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 日程列表：某一天的日程(extra "date")或按关键字检索的日程(extra "search")，
 * 点击查看，长按删除
 */
public class CalendarListActivity extends BaseActivity {

	private String date;
	private String search;
	private String calendarId;
	private int index;

	private CalendarClient client;
	private List<Map> list = new ArrayList<Map>();
	private SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_list);
		date = getIntent().getStringExtra("date");
		search = getIntent().getStringExtra("search");
		client = new CalendarClient();
		initLayout();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initLayout() {
		if (search != null) {
			initTopBar("日程查询");
		} else {
			initTopBar(date + " 日程");
		}
		listView = (ListView) findViewById(R.id.calendar_list_view);
		adapter = new SimpleAdapter(this, (List) list, R.layout.calendar_list_item,
				new String[] { "ICON", "CONTENT", "STARTTIME" },
				new int[] { R.id.iv_icon, R.id.tv_title, R.id.tv_time });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		reloadList();
	}

	/**
	 * 按日期或关键字从日程缓存中查询
	 */
	private void reloadList() {
		list.clear();
		try {
			if (search != null) {
				list.addAll(CalendarClient.searchByKeyWord(search, Cache.calendarList));
			} else {
				list.addAll(CalendarClient.queryByDayList(date));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("查询日程出错", Toast.LENGTH_SHORT);
		}
		adapter.notifyDataSetChanged();
		if (list.isEmpty()) {
			showToast(search != null ? "无查询结果" : "当天没有日程", Toast.LENGTH_SHORT);
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parentview, View view, int position, long id) {
			if (!list.isEmpty()) {
				intent = new Intent(CalendarListActivity.this, CalendarViewActivity.class);
				intent.putExtra("calendarId", (String) list.get(position).get("CALENDAR_ID"));
				intent.putExtra("pos", position);
				startActivityForResult(intent, 1);
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long itemId) {
			if (!list.isEmpty()) {
				index = position;
				calendarId = (String) list.get(position).get("CALENDAR_ID");
				new AlertDialog.Builder(CalendarListActivity.this).setTitle("删除确认").setMessage("您确认要删除该日程吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new DeleteRemoteTask().execute("");
							}
						}).setNegativeButton("取消", null).show();
			}
			return true;
		}
	};

	/**
	 * 查看页删除后带回"pos"，去掉该行；在查看页修改过日程则重新同步
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.hasExtra("pos")) {
			list.remove(data.getIntExtra("pos", 0));
			adapter.notifyDataSetChanged();
		} else if (CalendarHelper.DATA_CHANGED) {
			new SyncRemoteTask().execute("");
		}
	}

	/**
	 * 删除本地缓存中的日程
	 */
	private void deleteLocal() {
		Cache.calendarList.remove(list.get(index));
		list.remove(index);
		adapter.notifyDataSetChanged();
		CalendarHelper.DATA_CHANGED = true;
		refreshUnread("menu_personal_schedule", -1);
		sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
	}

	/*********************************** 异步处理相关 ************************************/
	private class DeleteRemoteTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(CalendarListActivity.this, "", "数据删除中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.delete(calendarId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					msg = resInfo.getMsg();
					return true;
				}
				msg = resInfo.getMsg();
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
				if (result) {
					deleteLocal();
					if (msg == null || "".equals(msg)) {
						msg = "日程删除成功！";
					}
				}
				showToast(msg, Toast.LENGTH_SHORT);
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/*
	 * 同步远程数据后重新查询
	 */
	private class SyncRemoteTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(CalendarListActivity.this, "", "数据同步中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.syncCalendar(CalendarListActivity.this);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
				msg = resInfo.getMsg();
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
				if (result) {
					reloadList();
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

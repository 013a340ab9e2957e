/*
 * Shows a month calendar with the schedules of the selected day beneath it, and lets the user
 * change month, jump to a picked date, search, add, view, delete and sync schedules with a remote
 * service. onCreate chooses a layout, may start a forced sync, then initLayout wires the calendar,
 * the search bar and the list. Day taps, month switches and picked dates all set the field date
 * and call reloadList, which rebuilds the list adapter. Child screens are opened with request code
 * 1, and on return a sync runs only if CalendarHelper.DATA_CHANGED is set. Both AsyncTasks share
 * progressDialog and resInfo from the base class and end in reloadView or an error toast.
 */
package com.bribetor.zwnma.activity.calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.calendar.CalendarCell;
import com.bribetor.components.calendar.CalendarLayout;
import com.bribetor.components.calendar.CalendarLayout.OnDayClickListener;
import com.bribetor.components.calendar.CalendarView;
import com.bribetor.components.calendar.CalendarView.OnMonthChangeListener;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.CalendarClient;
import com.bribetor.zwnma.db.CalendarDBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 智能移动平台-日历
 * 
 */
public class ZWCalendarActivity extends BaseActivity implements OnMonthChangeListener, OnDayClickListener {

	private CalendarView mView;
	private CalendarLayout mCalendarLayout;
	private TextView displayText;

	private CalendarClient client;
	private CalendarDBHelper dbHelper;
	private ImageView backImg;
	private ImageView ivhome;

	private ImageButton searchBtn;
	private ImageView searchClearBtn;
	private EditText searchEt;
	private LinearLayout searchLayout;
	private Button showSearchBtn;

	/**
	 * Rows shown by the list view; the click and long-click handlers index into it by position, so
	 * it must stay the same list the current adapter was built on.
	 */
	private List<Map> list = new ArrayList<Map>();
	private SimpleAdapter adapter;

	// 标识是否刷新
	private boolean BifFresh = false;

	/**
	 * Selected day as yyyy-MM-dd; add() passes it to the edit screen and reloadView() reloads the
	 * list for it.
	 */
	private String date;
	/**
	 * Set by the long-click handler and read by DeleteRemoteTask, together with index, the row
	 * position to remove afterwards.
	 */
	private String calendarId;
	private int id;
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both layouts must contain every view id looked up later, because initLayout and
		// initSearchBar fetch them unconditionally.
		if (Cache.ISPAD) {
			setContentView(R.layout.zw_calendar_main);
		} else {
			setContentView(R.layout.zw_calendar_phone_main);
		}

		client = new CalendarClient();

		// The sync can start before initLayout because onPostExecute runs on the main thread only
		// after onCreate has returned, when the views exist.
		BifFresh = getIntent().getBooleanExtra("BifFresh", false);
		if (BifFresh) { // 强制刷新
			new SyncRemoteTask().execute("");
		}

		initLayout();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		CalendarHelper.schedules.clear();
		super.onDestroy();
	}

	@Override
	public void onMonthChanged() {
		// mView.getMonth() is 1-based here, so month 3 displays as "3月"; pickData subtracts 1
		// before handing it to DatePickerDialog.
		displayText.setText(mView.getYear() + "年" + mView.getMonth() + "月");
	}

	private int mYear;
	private int mMonth;
	private int mDay;

	@Override
	public void onDayClick(boolean isMonthShow) {
		try {
			CalendarCell cell = mView.getmTouchedCell();
			if (cell != null) {
				if (isMonthShow) {
					Intent intent = new Intent(this, CalendarListActivity.class);
					String monthstr = null;
					if (cell.getMonth() < 10) {
						monthstr = "0" + cell.getMonth();
					} else {
						monthstr = String.valueOf(cell.getMonth());
					}
					String daystr = null;
					if (cell.getDayOfMonth() < 10) {
						daystr = "0" + cell.getDayOfMonth();
					} else {
						daystr = String.valueOf(cell.getDayOfMonth());
					}
					intent.putExtra("date", cell.getYear() + "-" + monthstr + "-" + daystr);
					startActivityForResult(intent, 1);
				} else {
					// parseDate takes a 1-based month here, matching the mmonth + 1 in pickData.
					Long dateL = TimeHelper.parseDate(cell.getYear(), cell.getMonth(), cell.getDayOfMonth()).getTime();
					date = TimeHelper.getDateFormatForString(dateL, "yyyy-MM-dd");
					reloadList(date);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * DatePickerDialog works with 0-based months, so the current month is passed as mMonth - 1 and
	 * the chosen one is converted back with mmonth + 1 for parseDate, while toSameDay receives the
	 * 0-based value.
	 */
	public void pickData() {
		mYear = mView.getYear();
		mMonth = mView.getMonth();
		mDay = mView.getDay();
		new DatePickerDialog(ZWCalendarActivity.this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int myear, int mmonth, int mday) {
				// Years 2000 to 2035 inclusive are accepted; any other year only shows an alert
				// and leaves the calendar and list unchanged.
				if (myear >= 2000 && myear <= 2035) {
					mCalendarLayout.toSameDay(myear, mmonth, mday);
					Long date = TimeHelper.parseDate(myear, mmonth + 1, mday).getTime();
					ZWCalendarActivity.this.date = TimeHelper.getDateFormatForString(date, "yyyy-MM-dd");
					reloadList(ZWCalendarActivity.this.date);
				} else {
					new AlertDialog.Builder(ZWCalendarActivity.this).setTitle("错误日期").setMessage("跳转日期范围(2000/1/1-2035/12/31)").setPositiveButton("确认", null).show();
				}
			}
		}, mYear, mMonth - 1, mDay).show();
	}

	public void initLayout() {
		
		ivhome = (ImageView) findViewById(R.id.ivhome);
		ivhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ZWCalendarActivity.this,MainFragment.class));
			}
		});
		
		backImg = (ImageView) findViewById(R.id.notice_back);
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The agent button is shown only when the flag is true; SyncRemoteTask re-applies it after
		// each successful sync.
		if (CalendarHelper.CAN_AGENT.booleanValue()) {
			findViewById(R.id.btn_agent).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_agent).setVisibility(View.GONE);
		}

		mCalendarLayout = (CalendarLayout) findViewById(R.id.calendar_view);
		mView = mCalendarLayout.getMainView();
		mView.setMonthChangeListener(this);
		mCalendarLayout.setDayClickListener(this);
		displayText = (TextView) findViewById(R.id.tv_month);
		displayText.setText(mView.getYear() + "年" + mView.getMonth() + "月");

		displayText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pickData();
			}
		});
		initSearchBar();

		Map<String, String> cacheMap = getCacheParams();
		// An empty in-memory list is restored from the persisted copy when one exists; in every
		// other case the in-memory list, even an empty one, is written back to the cache.
		if (Cache.calendarList.size() == 0 && cacheMap.get("calendarList") != null) {
			Cache.calendarList = jsonToListMap(cacheMap.get("calendarList"));
		} else {
			cacheMap.put("calendarList", listToJsonMap(Cache.calendarList));
			savaCacheParams(cacheMap);
		}

		date = TimeHelper.getCurrentDate();
		// The first list is computed from the cached schedules for today, while later reloads go
		// through CalendarClient.queryByDayList.
		list = CalendarClient.calcScheduleByDate(date, Cache.calendarList);

		listView = (ListView) findViewById(R.id.calendar_list_view);
		// SimpleAdapter copies each row's ICON and CONTENT values into the icon and title views of
		// the item layout.
		adapter = new SimpleAdapter(this, (List) list, R.layout.calendar_list_item, new String[] { "ICON", "CONTENT" }, new int[] { R.id.iv_icon, R.id.tv_title });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		// Listeners belong to the ListView, not the adapter, so the long-click handler survives
		// the adapter swaps in reloadList.
		listView.setOnItemLongClickListener(onItemLongClickListerer);
	}

	private void initSearchBar() {
		searchLayout = (LinearLayout) findViewById(R.id.layout_search);
		searchBtn = (ImageButton) findViewById(R.id.search_image_btn);
		searchEt = (EditText) findViewById(R.id.search_edit);
		searchClearBtn = (ImageView) findViewById(R.id.search_clean);
		showSearchBtn = (Button) findViewById(R.id.top_btn_search);
		showSearchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap toggles the search bar between shown and gone.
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
				search();
			}
		});
		searchClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEt.setText("");
			}
		});
		
		findViewById(R.id.btn_start_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Delegates to searchBtn so both buttons run the same search().
				searchBtn.performClick();
			}
		});
	}

	/**
	 * Dispatches by the clicked view's id; ids not listed here do nothing.
	 */
	public void forClick(View v) {
		if (v.getId() == R.id.btn_sync) {
			new SyncRemoteTask().execute("");
		} else if (v.getId() == R.id.btn_switch) {
			pickData();
		} else if (v.getId() == R.id.btn_agent) {
			intent = new Intent(this, CalendarAgentActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.btn_today) {
			mCalendarLayout.toToday();
			reloadList(TimeHelper.getCurrentDate());
		} else if (v.getId() == R.id.btn_add) {
			add();
		} else if (v.getId() == R.id.iv_pre_month) {
			switchMonth(-1, v);
		} else if (v.getId() == R.id.iv_next_month) {
			switchMonth(1, v);
		} 
	}

	/**
	 * A code of -1 goes to the previous month and any other value to the next. Both arrows stay
	 * disabled for 700 ms, so taps during that time are ignored, and the list is reloaded from
	 * mView's date only after the delay.
	 */
	private void switchMonth(int code, View v) {
		if (code == -1) {
			findViewById(R.id.iv_pre_month).setEnabled(false);
			findViewById(R.id.iv_next_month).setEnabled(false);
			mCalendarLayout.toPreMonth();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.iv_pre_month).setEnabled(true);
					findViewById(R.id.iv_next_month).setEnabled(true);
					Long date = TimeHelper.parseDate(mView.getYear(), mView.getMonth(), mView.getDay()).getTime();
					ZWCalendarActivity.this.date = TimeHelper.getDateFormatForString(date, "yyyy-MM-dd");
					reloadList(ZWCalendarActivity.this.date);
				}
			}, 700);
		} else {
			findViewById(R.id.iv_pre_month).setEnabled(false);
			findViewById(R.id.iv_next_month).setEnabled(false);
			mCalendarLayout.toNextMonth();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.iv_pre_month).setEnabled(true);
					findViewById(R.id.iv_next_month).setEnabled(true);
					Long date = TimeHelper.parseDate(mView.getYear(), mView.getMonth(), mView.getDay()).getTime();
					ZWCalendarActivity.this.date = TimeHelper.getDateFormatForString(date, "yyyy-MM-dd");
					reloadList(ZWCalendarActivity.this.date);
				}
			}, 700);
		}
	}

	/**
	 * If the query throws, list stays the cleared old list, so the view shows no rows and a toast
	 * reports the error.
	 */
	private void reloadList(String date) {
		list.clear();
		try {
			list = CalendarClient.queryByDayList(date);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("查询指定日期日程出错", 2 * 1000);
		}

		try {
			// A new adapter is needed because list now refers to the list just returned; the old
			// adapter still holds the previous one.
			adapter = new SimpleAdapter(this, (List) list, R.layout.calendar_list_item, new String[] { "ICON", "CONTENT" }, new int[] { R.id.iv_icon, R.id.tv_title });
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(onItemClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the schedules cache and jumping to the same day (0-based month, hence the - 1)
	 * redraws the calendar, then the list is reloaded for date.
	 */
	private void reloadView() {
		CalendarHelper.schedules.clear();
		mCalendarLayout.toSameDay(mView.getYear(), mView.getMonth() - 1, mView.getDay());
		reloadList(date);
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parentview, View view, int position, long id) {
			// Guards against a click arriving while the list is empty.
			if (!list.isEmpty()) {
				Map m = list.get(position);
				view((String) m.get("CALENDAR_ID"));
			}
		}
	};

	/**
	 * Stores the row position and id in fields for DeleteRemoteTask to read after the user
	 * confirms; returning true consumes the press so no item click follows.
	 */
	private OnItemLongClickListener onItemLongClickListerer = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long itemId) {
			if (!list.isEmpty()) {
				index = position;
				Map m = list.get(position);
				calendarId = (String) m.get("CALENDAR_ID");

				new AlertDialog.Builder(ZWCalendarActivity.this).setTitle("删除确认").setMessage("您确认要删除该日程吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DeleteRemoteTask().execute("");
					}
				}).setNegativeButton("取消", null).show();
			}
			return true;
		}
	};

	private void add() {
		intent = new Intent(this, CalendarEditActivity.class);
		intent.putExtra("date", date);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored; only the shared flag decides. The cached list is
		// cleared so the sync repopulates it, and the flag is reset right after the task starts.
		if (CalendarHelper.DATA_CHANGED) {
			Cache.calendarList.clear();
			new SyncRemoteTask().execute("");
			CalendarHelper.DATA_CHANGED = false;
		}
	}

	private void view(String calendarId) {
		intent = new Intent(this, CalendarViewActivity.class);
		intent.putExtra("calendarId", calendarId);
		intent.putExtra("pos", 1);
		startActivityForResult(intent, 1);
	}

	private void search() {
		// Blank check uses the trimmed text, but the untrimmed text is what gets passed to
		// CalendarListActivity.
		if (StringHelper.isBlank(searchEt.getText().toString().trim())) {
			searchEt.requestFocus();
			showToast("请输入查询关键字!", Toast.LENGTH_SHORT);
		} else {
			intent = new Intent(this, CalendarListActivity.class);
			intent.putExtra("search", searchEt.getText().toString());
			startActivityForResult(intent, 1);
			searchLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the row at index, lowers the unread schedule counter by one, then reloadView
	 * re-queries the day, replacing list anyway.
	 */
	private void deleteLocal(int id) {
		try {
			list.remove(index);
			adapter.notifyDataSetChanged();
			showToast("删除日程成功！", Toast.LENGTH_SHORT);

			// 通知减一
			refreshUnread("menu_personal_schedule", -1);
			reloadView();
		} catch (Exception e) {
			e.printStackTrace();
			showToast(e.getMessage(), Toast.LENGTH_SHORT);
		}
	}

	/*********************************** 异步处理相关 ************************************/
	private class DeleteRemoteTask extends AsyncTask<String, Integer, Boolean> {

		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(ZWCalendarActivity.this, "", "数据删除中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.delete(calendarId);
				// The server reports success with code 0; any other result leaves msg for
				// onPostExecute to show.
				if (resInfo != null && resInfo.getSuccess() == 0) {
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
			try {
				if (result) {
					// The cached entry is removed before deleteLocal takes the same row out of
					// list, because list.get(index) must still refer to the deleted schedule.
					Cache.calendarList.remove(list.get(index));
					deleteLocal(id);
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
			} finally {
				// The progress dialog is dismissed in finally, so it closes on success, failure
				// and exception alike.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}

	/*
	 * 
	 * 同步远程数据
	 */
	private class SyncRemoteTask extends AsyncTask<String, Integer, Boolean> {

		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(ZWCalendarActivity.this, "", "数据同步中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The client is given the activity as context for the sync.
				resInfo = client.syncCalendar(ZWCalendarActivity.this);
				if (resInfo != null && resInfo.getSuccess() == 0) {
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
			try {
				if (result) {
					// The sync may change CalendarHelper.CAN_AGENT, so the agent button's
					// visibility is refreshed before the view reloads.
					findViewById(R.id.btn_agent).setVisibility(CalendarHelper.CAN_AGENT ? View.VISIBLE : View.GONE);
					reloadView();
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

/*
 * Shows a month calendar above a list of the schedules stored locally in CalendarDBHelper for one
 * selected date. Tapping a day, the arrows, today or the date picker changes the date and
 * refreshes the list in place. Adding, viewing, searching and the agent screen open other
 * activities for a result. On return, a sync runs only when CalendarHelper.DATA_CHANGED is set. A
 * long press deletes a schedule on the server through CalendarClient first; the local row and list
 * entry are removed only after that succeeds. Sync and delete run as AsyncTasks that show
 * progressDialog, which onDestroy dismisses.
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
import android.view.Window;
import android.widget.AdapterView;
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
import com.bribetor.components.calendar.CalendarView;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.CalendarClient;
import com.bribetor.zwnma.db.CalendarDBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * CalendarView reports month changes to onMonthChanged, and CalendarLayout reports day taps to
 * onDayClick.
 */
public class CalendarActivity extends BaseActivity implements
		CalendarView.OnMonthChangeListener, CalendarLayout.OnDayClickListener {
	private CalendarLayout mCalendarLayout;
	private CalendarView mView;
	private TextView displayText;
	private String date;
	private int mYear;
	private int mMonth;
	private int mDay;
	private CalendarClient client;
	private LinearLayout searchLayout;
	private EditText searchEt;
	private Button showSearchBtn;
	private ImageButton searchBtn;
	private ImageView searchClearBtn;
	private CalendarDBHelper dbHelper;
	private int id;
	/**
	 * id, calendarId and index are captured by the list listeners and later read by view,
	 * DeleteRemoteTask and deleteLocal.
	 */
	private String calendarId;
	private int index;

	/**
	 * The SimpleAdapter keeps this same list object, so after initLayout it is only changed in
	 * place (clear, addAll, remove) and never reassigned.
	 */
	private List<Map> list = new ArrayList<Map>();
	private SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.calendar_main);
		client = new CalendarClient();
		dbHelper = new CalendarDBHelper(this);
		initLayout();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// schedules is a static cache, so it is cleared here so that it is not kept after the
		// screen closes.
		CalendarHelper.schedules.clear();
		super.onDestroy();
	}

	@Override
	public void onMonthChanged() {
		displayText
				.setText(new StringBuilder().append(mView.getYear()).append("年")
						.append(mView.getMonth()).append("月").toString());
	}

	@Override
	public void onDayClick(boolean jump) {
		try {
			CalendarCell cell = mView.getmTouchedCell();
			if (cell != null) {
				// When jump is true, the tapped day opens CalendarListActivity with a zero-padded
				// date, so month 3 and day 7 become "-03-07". Otherwise only the list below is
				// reloaded for that day.
				if (jump) {
					Intent intent = new Intent(this,
							CalendarListActivity.class);
					String month = "";
					if (cell.getMonth() < 10) {
						month = "0" + cell.getMonth();
					} else {
						month = String.valueOf(cell.getMonth());
					}
					String s = "";
					if (cell.getDayOfMonth() < 10) {
						s = "0" + cell.getDayOfMonth();
					} else {
						s = String.valueOf(cell.getDayOfMonth());
					}
					intent.putExtra("date", new StringBuilder()
							.append(cell.getYear()).append("-").append(month)
							.append("-").append(s).toString());
					startActivityForResult(intent, 1);
				} else {
					// Here the cell's 1-based month is passed to parseDate unchanged.
					Long time = TimeHelper.parseDate(cell.getYear(),
							cell.getMonth(), cell.getDayOfMonth()).getTime();
					date = TimeHelper.getDateFormatForString(time,
							"yyyy-MM-dd");
					reloadList(date);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择日期
	 * 
	 */
	public void pickData() {
		mYear = mView.getYear();
		// mView months are 1-based but DatePickerDialog months are 0-based, hence mMonth - 1 when
		// opening the dialog and monthOfYear + 1 for parseDate. toSameDay takes the 0-based value.
		mMonth = mView.getMonth();
		mDay = mView.getDay();
		DatePickerDialog d = new DatePickerDialog(CalendarActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// A year outside 1901 to 2049 leaves the calendar and list unchanged and
						// only shows an error dialog.
						if (year >= 1901 && year <= 2049) {
							mCalendarLayout.toSameDay(year, monthOfYear,
									dayOfMonth);
							Long time = TimeHelper.parseDate(year,
									monthOfYear + 1, dayOfMonth).getTime();
							date = TimeHelper.getDateFormatForString(time,
									"yyyy-MM-dd");
							reloadList(date);
						} else {
							new AlertDialog.Builder(CalendarActivity.this)
									.setTitle("错误日期")
									.setMessage("跳转日期范围(1901/1/1-2049/12/31)")
									.setPositiveButton("确认", null).show();
						}
					}
				}, mYear, mMonth - 1, mDay);
		d.show();
	}

	/**
	 * 页面初始化
	 * 
	 */
	public void initLayout() {
		initTopBar(this.getResources().getString(R.string.top_title_calendar));
		initSearchBar();
		// 是否显示代理按钮
		findViewById(R.id.btn_agent).setVisibility(
				CalendarHelper.CAN_AGENT ? View.VISIBLE : View.GONE);
		mCalendarLayout = (CalendarLayout) findViewById(R.id.calendar_view);
		mView = mCalendarLayout.getMainView();
		mView.setMonthChangeListener(this);
		mCalendarLayout.setDayClickListener(this);
		displayText = (TextView) findViewById(R.id.tv_month);
		displayText
				.setText(new StringBuilder().append(mView.getYear()).append("年")
						.append(mView.getMonth()).append("月").toString());
		displayText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pickData();
			}
		});
		// 初始化日程列表
		date = TimeHelper.getCurrentDate();
		// This is the only reassignment of list; it happens before the adapter wraps it.
		list = dbHelper.queryByDate(date);
		listView = (ListView) findViewById(R.id.calendar_list_view);
		// Each row map must carry these four keys; they fill the icon, title, content and time
		// views in that order.
		adapter = new SimpleAdapter(this, (List) list, R.layout.calendar_list_item,
				new String[] { "ICON", "TITLE", "CONTENT", "START_TIME" },
				new int[] { R.id.iv_icon, R.id.tv_title, R.id.tv_content,
						R.id.tv_time });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListerer);
	}

	// 初始化检索按钮事件
	private void initSearchBar() {
		searchLayout = (LinearLayout) findViewById(R.id.layout_search);
		searchBtn = (ImageButton) findViewById(R.id.search_image_btn);
		searchEt = (EditText) findViewById(R.id.search_edit);
		searchClearBtn = (ImageView) findViewById(R.id.search_clean);
		showSearchBtn = (Button) findViewById(R.id.top_btn_search);
		showSearchBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (searchLayout.getVisibility() == View.GONE) {
					searchLayout.setVisibility(View.VISIBLE);
				} else {
					searchLayout.setVisibility(View.GONE);
				}
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();// 搜索
			}
		});
		searchClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEt.setText("");
			}
		});
		findViewById(R.id.btn_start_search).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The second search button just replays a click on searchBtn, so both run
						// search().
						searchBtn.performClick();
					}
				});
	}

	/**
	 * Picks an action by the clicked view's id; any other id does nothing.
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
	 * Both arrows stay disabled for 700 ms, so taps in that window are ignored. After the delay,
	 * the list is read for whichever day mView then reports.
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
					Long time = TimeHelper.parseDate(mView.getYear(),
							mView.getMonth(), mView.getDay()).getTime();
					date = TimeHelper.getDateFormatForString(time,
							"yyyy-MM-dd");
					reloadList(date);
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
					Long time = TimeHelper.parseDate(mView.getYear(),
							mView.getMonth(), mView.getDay()).getTime();
					date = TimeHelper.getDateFormatForString(time,
							"yyyy-MM-dd");
					reloadList(date);
				}
			}, 700);
		}
	}

	private void reloadList(String date) {
		// The list is cleared and refilled in place because the adapter holds this exact object.
		list.clear();
		adapter.notifyDataSetChanged();
		list.addAll(dbHelper.queryByDate(date));
		adapter.notifyDataSetChanged();
	}

	private void reloadView() {
		CalendarHelper.schedules.clear();
		// Redraws the current day after the schedule cache is cleared, passing the month 0-based
		// as toSameDay expects.
		mCalendarLayout.toSameDay(mView.getYear(), mView.getMonth() - 1,
				mView.getDay());
		reloadList(date);
	}

	private void add() {
		this.intent = new Intent(this, CalendarEditActivity.class);
		this.intent.putExtra("date", date);
		startActivityForResult(intent, 1);
	}

	/**
	 * The request and result codes are ignored. The local copy is synced and the view rebuilt only
	 * when CalendarHelper.DATA_CHANGED is set, and the flag is then cleared so a later return does
	 * not reload again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (CalendarHelper.DATA_CHANGED) {
			new SyncRemoteTask().execute("");
			CalendarHelper.DATA_CHANGED = false;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parentview, View view,
				int position, long id) {
			// Empty-list guard before position is used to index list.
			if (!list.isEmpty()) {
				Map m = list.get(position);
				calendarId = (String) m.get("CALENDAR_ID");
				// The row map must hold an Integer under "ID", or this cast fails.
				view((Integer) m.get("ID"));
			}
		}

	};
	private AdapterView.OnItemLongClickListener onItemLongClickListerer = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			if (!list.isEmpty()) {
				// index is used by deleteLocal to remove the row from list, id to delete the
				// database row, and calendarId for the server call.
				index = position;
				Map m = list.get(position);
				id = (Integer) m.get("ID");
				calendarId = (String) m.get("CALENDAR_ID");
				new AlertDialog.Builder(CalendarActivity.this)
						.setTitle("删除确认")
						.setMessage("您确认要删除该日程吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Only the server delete runs here; the local delete
										// follows in onPostExecute when it succeeds.
										new DeleteRemoteTask().execute("");
									}
								}).setNegativeButton("取消", null).show();
			}
			// Returning true reports the long press as consumed.
			return true;
		}
	};

	/**
	 * 查看
	 * 
	 * @param id
	 */
	private void view(int id) {
		this.intent = new Intent(this, CalendarViewActivity.class);
		this.intent.putExtra("ID", id);
		this.intent.putExtra("calendarId", calendarId);
		this.intent.putExtra("pos", 1);
		startActivityForResult(intent, 1);
	}

	/**
	 * 日程检索
	 * 
	 */
	private void search() {
		if (StringHelper.isBlank(searchEt.getText().toString().trim())) {
			searchEt.requestFocus();
			showToast("请输入查询关键字!", Toast.LENGTH_SHORT);
		} else {
			this.intent = new Intent(this, CalendarListActivity.class);
			this.intent.putExtra("search", searchEt.getText().toString());
			startActivityForResult(intent, 1);
			searchLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除本地数据
	 * 
	 * @param id
	 */
	private void deleteLocal(int id) {
		try {
			dbHelper.delete(id);
			// Removes the row at the long-pressed position. The list is then rebuilt from the
			// database anyway by reloadView.
			list.remove(index);
			adapter.notifyDataSetChanged();
			showToast("删除日程成功！", Toast.LENGTH_SHORT);
			// Lowers the personal-schedule unread badge by one.
			refreshUnread("menu_personal_schedule", -1);
			reloadView();
		} catch (Exception e) {
			e.printStackTrace();
			showToast(e.getMessage(), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 删除日程
	 * 
	 */
	private class DeleteRemoteTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(CalendarActivity.this,
					"", "数据删除中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				resInfo = client.delete(calendarId);
				// A success code of 0 counts as success; for any other result the message is kept
				// for onPostExecute to show.
				if (resInfo != null && resInfo.getSuccess() == 0) {// 数据删除成功
					return true;
				}
				msg = resInfo.getMsg();// 数据删除失败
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
					deleteLocal(id);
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

	/*
	 * 日程远程同步
	 */
	private class SyncRemoteTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(CalendarActivity.this,
					"", "数据同步中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// The activity is passed in as the Context for the sync.
				resInfo = client.syncCalendar(CalendarActivity.this);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true; // 数据同步成功
				}
				msg = resInfo.getMsg(); // 数据同步失败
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
					showToast("同步日程数据成功!", Toast.LENGTH_SHORT);
					// After a successful sync, the schedule cache is dropped and the calendar and
					// list are redrawn for the date already selected.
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

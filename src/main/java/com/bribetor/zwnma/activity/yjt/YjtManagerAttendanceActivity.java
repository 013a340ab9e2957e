/*
 * Shows a per-user attendance summary for a date range. A background task fetches rows from the
 * client and turns each result map into a YjtManagerAttendance in the shared list. The list's
 * adapter shows those rows, while a header panel shows the counts of the selected row. On start
 * the range runs from the first of the current month to today, and a load begins at once. The top
 * search button opens a dialog whose date fields are filled by pickers; a valid range clears the
 * list, blanks the panel and reloads. Tapping a row moves the single selected flag to it and
 * redraws the panel through updateUI.
 */
package com.bribetor.zwnma.activity.yjt;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.YjtManagerAttendanceAdapter;
import com.bribetor.zwnma.client.YjtClient;
import com.bribetor.zwnma.domain.YjtManagerAttendance;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * 管理员考勤一览
 */
public class YjtManagerAttendanceActivity extends BaseActivity {
	private TextView nameTextView;
	private TextView normalTextView;
	private TextView lateTextView;
	private TextView seriousLateTextView;
	private TextView leaveTextView;
	private TextView leaveEarlyTextView;
	private TextView seriousLeaveEarlyTextView;
	private TextView overtimeTextView;
	private TextView normalOvertimeTextView;
	private TextView goneTextView;
	private Button searchButton;
	private ListView listView;
	private LayoutInflater inflater;
	
	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	private EditText startDateEditText;
	private EditText endDateEditText;

	private ImageButton startDateImageButton;
	private ImageButton endDateImageButton;
	
	private Button searchButton2;
	private Button cancelButton;
	
	private YjtManagerAttendanceAdapter adapter;
	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
	 * must be notified after a clear or rebuilt after a load.
	 */
	private ArrayList<YjtManagerAttendance> list = new ArrayList<YjtManagerAttendance>();
	private YjtClient client = new YjtClient();
	/**
	 * Error text set by the background task when the client call throws. It is cleared before each
	 * load and takes priority in the failure branch.
	 */
	private String msg;
	/**
	 * Zero-padded yyyy-MM-dd pattern, so a plain string comparison of two formatted dates matches
	 * their date order; the search checks rely on this.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Current range bounds as yyyy-MM-dd strings. They are passed to the client on each load and
	 * written both by the pickers and by the search button.
	 */
	private String startTime;
	private String endTime;
	private Calendar calendar;
	/**
	 * Last row id handed out; no search resets it.
	 */
	private int id = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yjt_manager_attendance);
		// activity is the Context used for the inflater, the dialogs and the adapter, so it has to
		// be set before init runs.
		this.activity = this;
		init();
	}

	private void init() {
		this.initTopBar("管理员考勤");
		this.inflater = LayoutInflater.from(activity);
		
		this.endTime = this.sdf.format(new Date());
		this.calendar = Calendar.getInstance();
		this.calendar.setTime(new Date());
		// Setting the day to 1 moves the calendar to the first of the current month, which makes
		// the default range month-to-date.
		this.calendar.set(Calendar.DATE, 1);
		this.startTime = this.sdf.format(this.calendar.getTime());
		
		searchButton = (Button) this.findViewById(R.id.top_btn_search);
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each tap builds a fresh view and dialog and repoints the edit-text and button
				// fields to them, so the handlers always act on the latest dialog.
				View view = inflater.inflate(R.layout.yjt_manager_attendance_search, null);

				startDateEditText = (EditText) view.findViewById(R.id.yjt_manager_attendance_search_start_date);
				// Prefilled from the last used range, which a picker may already have changed in
				// an earlier, cancelled dialog.
				startDateEditText.setText(startTime);
				startDateEditText.setOnClickListener(satartDateOnClickListener);
				startDateImageButton = (ImageButton) view.findViewById(R.id.yjt_manager_attendance_search_start_btn);
				startDateImageButton.setOnClickListener(satartDateOnClickListener);

				endDateEditText = (EditText) view.findViewById(R.id.yjt_manager_attendance_search_end_date);
				endDateEditText.setText(endTime);
				endDateEditText.setOnClickListener(endDateOnClickListener);
				endDateImageButton = (ImageButton) view.findViewById(R.id.yjt_manager_attendance_search_end_btn);
				endDateImageButton.setOnClickListener(endDateOnClickListener);

				searchButton2 = (Button) view.findViewById(R.id.yjt_manager_attendance_search_search);
				searchButton2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						startTime = startDateEditText.getText().toString();
						endTime = endDateEditText.getText().toString();
						
						// Checks run in order and only the first failing one is reported: start
						// after today, then end after today, then start after end. On a failure
						// the dialog stays open so the dates can be corrected.
						if (startTime.compareTo(sdf.format(new Date())) > 0) {
							showToast("开始日期不能大于当前日期!", 2000);
						}
						else if (endTime.compareTo(sdf.format(new Date())) > 0) {
							showToast("结束日期不能大于当前日期!", 2000);
						}
						else if (startTime.compareTo(endTime) > 0) {
							showToast("开始日期不能大于结束日期!", 2000);
						}
						else {
							dialog.dismiss();
							// The list is cleared and the adapter notified before the reload, so
							// stale rows disappear while the progress dialog is up. updateUI(-1)
							// blanks the header panel to match.
							list.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							updateUI(-1);
							new GetListAsync().execute("");
						}
						
					}
				});
				
				cancelButton = (Button) view.findViewById(R.id.yjt_manager_attendance_search_cancel);
				cancelButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Only closes the dialog; the range fields keep whatever a picker wrote.
						setResult(RESULT_CANCELED);
						dialog.dismiss();
					}
					
				});
				
				builder = new AlertDialog.Builder(activity);
				dialog = builder.create();
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
			}
		});
		
		this.listView = (ListView) findViewById(R.id.new_listview);
		
		this.nameTextView = (TextView) findViewById(R.id.yjt_manager_attendance_username);
		this.normalTextView = (TextView) findViewById(R.id.yjt_manager_attendance_normal_days);
		this.lateTextView = (TextView) findViewById(R.id.yjt_manager_attendance_late_times);
		this.seriousLateTextView = (TextView) findViewById(R.id.yjt_manager_attendance_serious_late_times);
		this.leaveTextView = (TextView) findViewById(R.id.yjt_manager_attendance_leave_times);
		this.leaveEarlyTextView = (TextView) findViewById(R.id.yjt_manager_attendance_leave_early_times);
		this.seriousLeaveEarlyTextView = (TextView) findViewById(R.id.yjt_manager_attendance_serious_leave_early_times);
		this.overtimeTextView = (TextView) findViewById(R.id.yjt_manager_attendance_overtime_time);
		this.normalOvertimeTextView = (TextView) findViewById(R.id.yjt_manager_attendance_normal_overtime_time);
		this.goneTextView = (TextView) findViewById(R.id.yjt_manager_attendance_gone_days);
		
		// Initial load with the default range. It runs after the views are looked up, because
		// onPostExecute writes to them.
		new GetListAsync().execute("");		
	}
	
	/**
	 * Fetches the attendance list off the main thread. The String parameter is ignored, and the
	 * Boolean result says whether the response reported success.
	 */
	private class GetListAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			msg = null;
			// The finally block in onPostExecute dismisses this dialog, so it closes on every
			// outcome, including the empty-data return.
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getManagerAttendance(startTime,endTime);
				// Only a success code of 0 returns true. A null response or any other code returns
				// false without setting msg, which lets the response's own message be shown
				// instead.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Written on the worker thread and read in onPostExecute, which runs after
				// doInBackground returns.
				msg = "获取数据失败!";
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					List<Map<String,String>> listResult = resInfo.getList("ATTENDANCE_LIST");
					// An absent or empty list shows a toast and returns early; the finally block
					// still dismisses the progress dialog.
					if (listResult == null || listResult.size() == 0) {
						showToast("暂无数据!", 2000);
						return;
					}
					else {
						int i = 0;
						for (Map<String, String> resMap : listResult) {
							YjtManagerAttendance yma = new YjtManagerAttendance();
							// Uses pre-increment: with id at 0 the first row gets "1", and after a
							// 5-row load the next search starts at "6".
							yma.setId((++id) + "");
							yma.setUserName(resMap.get("USERNAME") == null ? "" : resMap.get("USERNAME").toString());
							// The phone is bracketed with a leading space so it can follow the
							// name directly. For example, name A and phone 123 give "A [123]" in
							// the header, and a missing phone yields " []".
							yma.setUserPhone(resMap.get("USERPHONE") == null ? " []" : " [" + resMap.get("USERPHONE").toString()
										+ "]");
							// A missing S000–S00H key makes toString throw. The catch in
							// onPostExecute turns that into the generic failure toast.
							yma.setLateTimes(resMap.get("S00A").toString());
							yma.setSeriousLateTimes(resMap.get("S00B").toString());
							yma.setLeaveTimes(resMap.get("S00C").toString());
							yma.setLeaveEarlyTimes(resMap.get("S00D").toString());
							yma.setSeriousLeaveEarlyTimes(resMap.get("S00E").toString());
							yma.setOvertimeTime(resMap.get("S00F").toString());
							yma.setRealOvertimeTime(resMap.get("S00G").toString());
							yma.setGoneDays(resMap.get("S00H").toString());
							yma.setNormalDays(resMap.get("S000").toString());
							
							// Only the first row starts selected, which matches the updateUI(0)
							// call below.
							yma.setbIfClicked(i++ == 0);
							list.add(yma);
						}
						
						// A new adapter is built on every load over the same list instance. The
						// click handler reads the adapter field, so it always uses the newest one.
						adapter = new YjtManagerAttendanceAdapter(activity, list);
						listView.setAdapter(adapter);
						
						updateUI(0);
						
						listView.setOnItemClickListener(new OnItemClickListener() {

							// The id parameter here shadows the row-id counter field.
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Clearing every flag first leaves exactly one row selected. The
								// adapter is then notified so the rows redraw.
								for (YjtManagerAttendance yma : list) {
									yma.setbIfClicked(false);
								}
								
								list.get(position).setbIfClicked(true);
								adapter.notifyDataSetChanged();
								
								updateUI(position);
							}
							
						});
						
					}
				}
				else {
					// Failure text priority: first the exception text from doInBackground, then
					// the server's own message, then a generic text.
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					}
					else if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					}
					else {
						showToast("获取数据失败!", 2000);
					}
				}
			} catch (Exception e) {
				// Any exception while building rows lands here, including a parse failure inside
				// updateUI(0).
				e.printStackTrace();
				showToast("获取数据失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
		
	}

	/**
	 * Fills the header panel from the list entry at index, or blanks it when index is -1. Any
	 * other value must be a valid position in list.
	 */
	private void updateUI(int index) {
		YjtManagerAttendance yma = null;
		if (index != -1) {
			yma = list.get(index);
		}
		
		// Name and phone are joined directly and followed by a fixed suffix, using the phone
		// format set when the rows are built.
		nameTextView.setText(index == -1 ? "" : yma.getUserName() + yma.getUserPhone() + "的考勤记录");
		
		if (index == -1) {
			this.normalTextView.setText("");
			this.lateTextView.setText("");
			this.seriousLateTextView.setText("");
			this.leaveTextView.setText("");
			this.leaveEarlyTextView.setText("");
			this.seriousLeaveEarlyTextView.setText("");
			this.overtimeTextView.setText("");
			this.normalOvertimeTextView.setText("");
			this.goneTextView.setText("");
		}
		else {
			// ai and ad carry over from one field to the next. Each field chooses its text and
			// style by its own dot test, so a leftover value is never displayed.
			int ai = -1;
			double ad = -1;
			String temp = yma.getNormalDays();
			// A dot after the first character selects double parsing; otherwise the value goes
			// through Integer.parseInt. So "2.5" shows as 2.5, "2.50" is reformatted to 2.5 and
			// "03" becomes 3. An empty value, a leading ".5" or non-numeric text throws
			// NumberFormatException.
			if (temp.indexOf(".") > 0) {
				ad = Double.parseDouble(temp);
			}
			else {
				ai = Integer.parseInt(temp);
			}
			this.normalTextView.setText(temp.indexOf(".") > 0 ? ad + "" : ai + "");
			SpannableString sp = new SpannableString(this.normalTextView.getText()
					.toString());
			if (temp.indexOf(".") > 0) {
				// Positive values are drawn bold, while zero or negative values are tinted
				// gainsboro instead. The span covers only the number, because the unit is appended
				// afterwards as plain text.
				sp.setSpan(ad > 0 ? new StyleSpan(Typeface.BOLD)
						: new ForegroundColorSpan(getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				sp.setSpan(
						ai > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
								getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.normalTextView.setText(sp);
			this.normalTextView.append("天");
			
			// Each remaining field repeats the same parse, format and style steps. They differ
			// only in the getter, the target view and the unit suffix.
			temp = yma.getLateTimes();
			if (temp.indexOf(".") > 0) {
				ad = Double.parseDouble(temp);
			}
			else {
				ai = Integer.parseInt(temp);
			}
			this.lateTextView.setText(temp.indexOf(".") > 0 ? ad + "" : ai + "");
			sp = new SpannableString(this.lateTextView.getText()
					.toString());
			if (temp.indexOf(".") > 0) {
				sp.setSpan(ad > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
						getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				sp.setSpan(
						ai > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
								getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.lateTextView.setText(sp);
			this.lateTextView.append("次");

			temp = yma.getSeriousLateTimes();
			if (temp.indexOf(".") > 0) {
				ad = Double.parseDouble(temp);
			}
			else {
				ai = Integer.parseInt(temp);
			}
			this.seriousLateTextView.setText(temp.indexOf(".") > 0 ? ad + "" : ai + "");
			sp = new SpannableString(this.seriousLateTextView.getText()
					.toString());
			if (temp.indexOf(".") > 0) {
				sp.setSpan(ad > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
						getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				sp.setSpan(
						ai > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
								getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.seriousLateTextView.setText(sp);
			this.seriousLateTextView.append("次");

			temp = yma.getLeaveTimes();
			if (temp.indexOf(".") > 0) {
				ad = Double.parseDouble(temp);
			}
			else {
				ai = Integer.parseInt(temp);
			}
			this.leaveTextView.setText(temp.indexOf(".") > 0 ? ad + "" : ai + "");
			sp = new SpannableString(this.leaveTextView.getText()
					.toString());
			if (temp.indexOf(".") > 0) {
				sp.setSpan(ad > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
						getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				sp.setSpan(
						ai > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
								getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.leaveTextView.setText(sp);
			this.leaveTextView.append("次");

			temp = yma.getLeaveEarlyTimes();
			if (temp.indexOf(".") > 0) {
				ad = Double.parseDouble(temp);
			}
			else {
				ai = Integer.parseInt(temp);
			}
			this.leaveEarlyTextView.setText(temp.indexOf(".") > 0 ? ad + "" : ai + "");
			sp = new SpannableString(this.leaveEarlyTextView.getText()
					.toString());
			if (temp.indexOf(".") > 0) {
				sp.setSpan(ad > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
						getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				sp.setSpan(
						ai > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
								getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.leaveEarlyTextView.setText(sp);
			this.leaveEarlyTextView.append("次");

			temp = yma.getSeriousLeaveEarlyTimes();
			if (temp.indexOf(".") > 0) {
				ad = Double.parseDouble(temp);
			}
			else {
				ai = Integer.parseInt(temp);
			}
			this.seriousLeaveEarlyTextView.setText(temp.indexOf(".") > 0 ? ad + "" : ai + "");
			sp = new SpannableString(this.seriousLeaveEarlyTextView.getText()
					.toString());
			if (temp.indexOf(".") > 0) {
				sp.setSpan(ad > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
						getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				sp.setSpan(
						ai > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
								getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.seriousLeaveEarlyTextView.setText(sp);
			this.seriousLeaveEarlyTextView.append("次");
			
			// The two overtime fields use an hour unit rather than a count unit.
			temp = yma.getOvertimeTime();
			if (temp.indexOf(".") > 0) {
				ad = Double.parseDouble(temp);
			}
			else {
				ai = Integer.parseInt(temp);
			}
			this.overtimeTextView.setText(temp.indexOf(".") > 0 ? ad + "" : ai + "");
			sp = new SpannableString(this.overtimeTextView.getText()
					.toString());
			if (temp.indexOf(".") > 0) {
				sp.setSpan(ad > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
						getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				sp.setSpan(
						ai > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
								getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.overtimeTextView.setText(sp);
			this.overtimeTextView.append("小时");
			
			// The real-overtime value is displayed in normalOvertimeTextView.
			temp = yma.getRealOvertimeTime();
			if (temp.indexOf(".") > 0) {
				ad = Double.parseDouble(temp);
			}
			else {
				ai = Integer.parseInt(temp);
			}
			this.normalOvertimeTextView.setText(temp.indexOf(".") > 0 ? ad + "" : ai + "");
			sp = new SpannableString(this.normalOvertimeTextView.getText()
					.toString());
			if (temp.indexOf(".") > 0) {
				sp.setSpan(ad > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
						getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				sp.setSpan(
						ai > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
								getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.normalOvertimeTextView.setText(sp);
			this.normalOvertimeTextView.append("小时");

			// Gone days use the same day unit as the normal-days field.
			temp = yma.getGoneDays();
			if (temp.indexOf(".") > 0) {
				ad = Double.parseDouble(temp);
			}
			else {
				ai = Integer.parseInt(temp);
			}
			this.goneTextView.setText(temp.indexOf(".") > 0 ? ad + "" : ai + "");
			sp = new SpannableString(this.goneTextView.getText()
					.toString());
			if (temp.indexOf(".") > 0) {
				sp.setSpan(ad > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
						getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				sp.setSpan(
						ai > 0 ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(
								getResources().getColor(R.color.gainsboro)), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.goneTextView.setText(sp);
			this.goneTextView.append("天");
			
		}
	}

	/**
	 * Shared by the start-date field and its icon button. The picked date goes straight into
	 * startTime, so it takes effect even if the search dialog is then cancelled.
	 */
	private OnClickListener satartDateOnClickListener = new OnClickListener() {

		public void onClick(View v) {
			DateTimePickerDialog dialog = new DateTimePickerDialog(activity, 1,
					new DateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateSet(String date, int year, int month, int day, int hour, int minute) {
							// The picker's date string is stored as given, and the search checks
							// compare it as text against yyyy-MM-dd values.
							startTime = date;
							startDateEditText.setText(startTime);
						}
					});
			// Opens on today when no start date is set, and otherwise on the current startTime.
			dialog.setDefaultValue(StringHelper.isBlank(startTime) ? sdf.format(new Date()) : startTime);
			dialog.show();
		}
		
	};

	/**
	 * Works like the start-date listener, but for endTime and the end-date field.
	 */
	private OnClickListener endDateOnClickListener = new OnClickListener() {

		public void onClick(View v) {
			DateTimePickerDialog dialog = new DateTimePickerDialog(activity,
					1, new DateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateSet(String date, int year, int month, int day, int hour, int minute) {
							endTime = date;
							endDateEditText.setText(endTime);
						}
					});
			dialog.setDefaultValue(StringHelper.isBlank(endTime) ? sdf.format(new Date()) : endTime);
			dialog.show();
		}
		
	};
	
}

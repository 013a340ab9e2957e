/*
 * Lets the user choose a start and end date and returns them to the calling activity. The two
 * dates default to the first day of the current month and today. Each text field and its image
 * button share one listener that opens a date picker and writes the chosen string to both the
 * field and startDateStr or endDateStr. The search button validates the two strings and finishes
 * with RESULT_OK, carrying "startDate" and "endDate" extras, while cancel finishes with
 * RESULT_CANCELED.
 */
package com.bribetor.zwnma.activity.yjt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 一卡通考勤查询界面
 */
public class YjtManagerAttendanceSearchActivity extends BaseActivity {
	private EditText startDateEditText;
	private ImageButton startDateImageButton;
	private EditText endDateEditText;
	private ImageButton endDateImageButton;
	private Button searchButton;
	private Button cancelButton;
	private String startDateStr;
	private String endDateStr;
	/**
	 * Fixed-width yyyy-MM-dd strings let compareTo order the dates in the checks on the search
	 * button.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private Calendar calendar = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yjt_manager_attendance_search);
		activity = this;
		init();
	}

	private void init() {
		// The calendar holds the current time from field initialisation. Setting the day to 1
		// gives the first of this month, and formatting drops the time of day.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		startDateStr = df.format(calendar.getTime());
		endDateStr = df.format(new Date());
		
		startDateEditText = (EditText) findViewById(R.id.yjt_manager_attendance_search_start_date);
		startDateEditText.setText(startDateStr);
		startDateEditText.setOnClickListener(satartDateOnClickListener);
		startDateImageButton = (ImageButton) findViewById(R.id.yjt_manager_attendance_search_start_btn);
		startDateImageButton.setOnClickListener(satartDateOnClickListener);
		
		endDateEditText = (EditText) findViewById(R.id.yjt_manager_attendance_search_end_date);
		endDateEditText.setText(endDateStr);
		endDateEditText.setOnClickListener(endDateOnClickListener);
		endDateImageButton = (ImageButton) findViewById(R.id.yjt_manager_attendance_search_end_btn);
		endDateImageButton.setOnClickListener(endDateOnClickListener);
		
		searchButton = (Button) findViewById(R.id.yjt_manager_attendance_search_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开始日期、结束日期均不能晚于当前日期，且开始日期不能晚于结束日期
				if (startDateStr.compareTo(df.format(new Date())) > 0) {
					showToast("开始日期不能大于当前日期!", 2000);
				} else if (endDateStr.compareTo(df.format(new Date())) > 0) {
					showToast("结束日期不能大于当前日期!", 2000);
				} else if (startDateStr.compareTo(endDateStr) > 0) {
					showToast("开始日期不能大于结束日期!", 2000);
				}  else {
					// 返回查询日期
					intent = new Intent();
					// These are the extras the caller reads. The values are the stored strings:
					// df-formatted defaults, or picker output taken unchanged.
					intent.putExtra("startDate", startDateStr);
					intent.putExtra("endDate", endDateStr);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		cancelButton = (Button) findViewById(R.id.yjt_manager_attendance_search_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No intent is attached, so the caller receives no dates on cancel.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	private View.OnClickListener satartDateOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DateTimePickerDialog picker = new DateTimePickerDialog(activity, 1, new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void onDateSet(String date, int year, int month, int dayOfMonth, int weekOfDay, int hourOfDay) {
					// The picker's string is stored as-is. The ordering checks work only if it has
					// the same yyyy-MM-dd shape as df's output.
					startDateStr = date;
					startDateEditText.setText(startDateStr);
				}
			});
			// The picker opens on the current start date, or on today when that value is blank.
			picker.setDefaultValue(StringHelper.isBlank(startDateStr) ? df.format(new Date()) : startDateStr);
			picker.show();
		}
	};
	
	private View.OnClickListener endDateOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DateTimePickerDialog picker = new DateTimePickerDialog(activity, 1, new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void onDateSet(String date, int year, int month, int dayOfMonth, int weekOfDay, int hourOfDay) {
					endDateStr = date;
					endDateEditText.setText(endDateStr);
				}
			});
			// The picker opens on the current end date, or on today when that value is blank.
			picker.setDefaultValue(StringHelper.isBlank(endDateStr) ? df.format(new Date()) : endDateStr);
			picker.show();
		}
	};
}

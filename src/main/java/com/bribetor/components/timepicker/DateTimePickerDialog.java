package com.bribetor.components.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择对话框，界面用 Android 的 DatePicker、TimePicker 在代码中构建。
 * 模式：1 日期 yyyy-MM-dd；2 日期+小时 yyyy-MM-dd HH:00；3、5 日期+分钟 yyyy-MM-dd HH:mm；
 * 4 年月（返回该月第一天 yyyy-MM-01，调用方只取年月）。其他模式按 1 处理。
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/** 选定回调：value 为按模式格式化的文字，month 从 1 开始 */
	public interface OnDateTimeSetListener {
		public void onDateSet(String value, int year, int month, int day, int hour, int minute);
	}

	/** setDefaultValue 可识别的格式，长的在前 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH", "yyyy-MM-dd", "yyyy-MM" };

	private int mode;
	private OnDateTimeSetListener listener;
	private DatePicker datePicker;
	private NumberPicker hourPicker;	// 模式 2
	private TimePicker timePicker;		// 模式 3、5

	public DateTimePickerDialog(Context context, int mode, OnDateTimeSetListener listener) {
		super(context);
		this.mode = mode;
		this.listener = listener;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		layout.addView(datePicker);
		if (mode == 2) {
			hourPicker = new NumberPicker(context);
			hourPicker.setMinValue(0);
			hourPicker.setMaxValue(23);
			layout.addView(hourPicker);
		} else if (mode == 3 || mode == 5) {
			timePicker = new TimePicker(context);
			timePicker.setIs24HourView(true);
			layout.addView(timePicker);
		} else if (mode == 4) {
			// 只选年月：隐藏日的滚轮（日历样式的 DatePicker 没有该滚轮）
			View day = datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
			if (day != null) {
				day.setVisibility(View.GONE);
			}
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		setView(scroll);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
		setDefaultValue(null);
	}

	/**
	 * 设置初始值，可为上述任一格式；为空或无法识别时取当前时间
	 */
	public void setDefaultValue(String value) {
		Date date = null;
		for (int i = 0; value != null && date == null && i < PATTERNS.length; i++) {
			date = new SimpleDateFormat(PATTERNS[i]).parse(value, new ParsePosition(0));
		}
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		if (hourPicker != null) {
			hourPicker.setValue(c.get(Calendar.HOUR_OF_DAY));
		}
		if (timePicker != null) {
			timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
			timePicker.setMinute(c.get(Calendar.MINUTE));
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int year = datePicker.getYear();
		int month = datePicker.getMonth() + 1;
		int day = mode == 4 ? 1 : datePicker.getDayOfMonth();
		int hour = 0;
		int minute = 0;
		String value = String.format("%04d-%02d-%02d", year, month, day);
		if (hourPicker != null) {
			hour = hourPicker.getValue();
			value += String.format(" %02d:00", hour);
		} else if (timePicker != null) {
			hour = timePicker.getHour();
			minute = timePicker.getMinute();
			value += String.format(" %02d:%02d", hour, minute);
		}
		listener.onDateSet(value, year, month, day, hour, minute);
	}
}

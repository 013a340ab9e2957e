/*
 * Builds a form at runtime from the JSON asset test.json, read by Jackson as a list of string
 * maps. Each map adds a label plus, by its TYPE, an EditText, a date Button or a Spinner to
 * docLayout. Every added input widget is tagged with the map's ID and kept in widgetList. Date
 * buttons share the tmpBtn field: a click stores its button there before showing the dialog, and
 * onCreateDialog seeds its calendar from that button's text and writes the picked value back to
 * it.
 */
package com.bribetor.zwnma.activity.example;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 动态生成控件Activity
 * 
 */
public class ExampleDynamicWidgetActivity extends BaseActivity {
	private LinearLayout docLayout;
	private List<Map<String, String>> ls;
	/**
	 * TYPE values are compared case-sensitively with equals against these strings.
	 */
	public final String WIDGET_TYPE_TEXT = "text";
	public final String WIDGET_TYPE_INPUT = "input";
	public final String WIDGET_TYPE_TEXTAREA = "textarea";
	public final String WIDGET_TYPE_DATE = "date";
	public final String WIDGET_TYPE_SELECT = "select";

	/**
	 * Used as the dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	public final int DATE_TYPE_DATE = 0;
	public final int DATE_TYPE_TIME = 1;

	private Button tmpBtn;

	/**
	 * 日历
	 */
	private Calendar c;

	/**
	 * Holds the input widgets in form order, without their labels; each can be matched to its
	 * field by the ID tag.
	 */
	private List<View> widgetList = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_flows);

		initTopBar("测试动态控件");

		docLayout = (LinearLayout) findViewById(R.id.layout_doc);

		try {
			InputStream in = getResources().getAssets().open("test.json");
			ObjectMapper om = new ObjectMapper();
			// Any exception here, such as a missing asset or malformed JSON, is only printed, and
			// widgets added before it stay on screen.
			ls = om.readValue(in, List.class);
			for (Map<String, String> m : ls) {
				setDynamicWidget(m, this, docLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 动态生成文档流控件，其中控件支持文本(只读)、输入框、文本域、下拉框和日历控件等
	 */
	private void setDynamicWidget(Map<String, String> m, final Context context, final LinearLayout docLayout) {
		final String id = m.get("ID");
		final String name = m.get("NAME");
		final String value = m.get("VALUE");
		final String right = m.get("RIGHT");
		final String type = m.get("TYPE");
		// RIGHT must be present; only the exact text READONLY disables the widget.
		final boolean readonly = right.equals("READONLY");

		TextView nameTv = new TextView(context);
		nameTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		nameTv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		nameTv.setTextColor(context.getResources().getColor(R.color.edit_label));
		nameTv.setText(name);
		docLayout.addView(nameTv, LP_FW);

		// A "text" field, like an unknown TYPE, gets just its label and adds nothing to
		// widgetList.
		if (type.equals(WIDGET_TYPE_TEXT)) {

		} else if (type.equals(WIDGET_TYPE_INPUT) || type.equals(WIDGET_TYPE_TEXTAREA)) {

			final EditText inputET = new EditText(context);
			inputET.setTag(id);
			inputET.setEnabled(!readonly);
			if (!StringHelper.isBlank(value)) {
				inputET.setText(value);
			}
			if (type.equals(WIDGET_TYPE_TEXTAREA)) {
				// A textarea differs from an input only by its minimum of three lines.
				inputET.setMinLines(3);
			}
			docLayout.addView(inputET, LP_FW);

			widgetList.add(inputET);

		} else if (type.equals(WIDGET_TYPE_DATE)) {
			final Button btn = new Button(context);
			btn.setTag(id);
			btn.setEnabled(!readonly);

			btn.setBackgroundResource(R.drawable.bg_calendar_date);

			if (!StringHelper.isBlank(value)) {
				btn.setText(value);
			}

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Must be set before showDialog so the dialog callbacks know which button to
					// update.
					tmpBtn = btn;
					showDialog(DATE_TYPE_DATE);
				}
			});

			docLayout.addView(btn, LP_FW);
			widgetList.add(btn);

		} else if (type.equals(WIDGET_TYPE_SELECT)) {
			final Spinner sel = new Spinner(context);
			sel.setTag(id);
			sel.setEnabled(!readonly);

			// VALUE must be non-null here; it is split on commas, so "a,b,c" gives three spinner
			// entries.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					value.split(",")) {};

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			sel.setAdapter(adapter);

			docLayout.addView(sel, LP_FW);

			widgetList.add(sel);

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Activity.showDialog calls this only the first time for a given id, so this seeding runs
		// once; a blank button or first use starts from now, otherwise the button text is parsed
		// by TimeHelper.parseDate.
		if (c == null || StringHelper.isBlank(tmpBtn.getText().toString())) {
			c = Calendar.getInstance();
		} else {
			c.setTime(TimeHelper.parseDate(tmpBtn.getText().toString()));
		}
		switch (id) {
			// 选择日期
			case DATE_TYPE_DATE:
				dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String month = "";
						// monthOfYear is zero-based, so 0 becomes "01", 8 becomes "09" and 9
						// becomes "10"; hence the test against 9, not 10.
						if (monthOfYear < 9) {
							month = "0" + (monthOfYear + 1);
						} else {
							month = String.valueOf(monthOfYear + 1);
						}
						String day = "";
						// dayOfMonth is one-based, so only 1 to 9 need a leading zero.
						if (dayOfMonth < 10) {
							day = "0" + dayOfMonth;
						} else {
							day = String.valueOf(dayOfMonth);
						}
						// The button text becomes year-month-day with a two-digit month and day.
						tmpBtn.setText(year + "-" + month + "-" + day);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				break;
			// 选择时间
			case DATE_TYPE_TIME:
				// The final false argument opens the time picker in 12-hour mode, though the text
				// written back uses the 0 to 23 hour.
				dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String hour = "";
						if (hourOfDay < 10) {
							hour = "0" + hourOfDay;
						} else {
							hour = String.valueOf(hourOfDay);
						}
						String _minute = "";
						if (minute < 10) {
							_minute = "0" + minute;
						} else {
							_minute = String.valueOf(minute);
						}
						tmpBtn.setText(hour + ":" + _minute);

						c.setTime(TimeHelper.convertToTime2(tmpBtn.getText() + " " + hour + ":" + _minute));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
				break;
		}
		return dialog;
	}
}

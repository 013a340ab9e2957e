/*
 * Creates or edits one calendar entry and sends it to the server. onCreate reads the entry's
 * fields and a delegate id list from the launching Intent. initLayout wires the widgets, date
 * pickers and spinners, then initDefaultValue fills them: from those extras when a calendarId was
 * passed, otherwise from the passed date and the current time rounded by changeTime. The spinner
 * listeners keep isImport, remindTime and remindType in step with the selections. save checks the
 * form and starts saveRemoteTask, which calls CalendarClient off the UI thread and, on success,
 * returns the saved values to the caller, sets CalendarHelper.DATA_CHANGED and broadcasts a
 * refresh before finishing.
 */
package com.bribetor.zwnma.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.CalendarClient;
import com.bribetor.zwnma.db.CalendarDBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalendarEditActivity extends BaseActivity {
	private String date;
	private TextView endTimeBtn;
	private TextView startDateBtn;
	private TextView endDateBtn;
	private TextView startTimeBtn;
	private Button saveBtn;
	private EditText importEt;
	private EditText remindTypeEt;
	private EditText remindTimeEt;
	private EditText contentEt;
	private EditText titleEt;
	private EditText categoryEt;
	private Spinner selRemindTime;
	private Spinner selRemindType;
	private Spinner selImport;
	private ImageButton categoryBtn;
	private int isImport;
	private int remindTime;
	private String startTime;
	private String endTime;
	private String remindType;
	private String titleContent;
	private String content;
	private int id; // 存储本地表的id号，作为区别是否为新增或者修改的依据
	/**
	 * Shared by the pickers, which use it to format the current time as their default, and by
	 * save, which parses both time fields with it after turning leniency off.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private String categoryid;
	private String categoryname;
	private TextView categoryTextView;
	private RelativeLayout categoryRL;
	private final List<Map<String, String>> catList = new ArrayList<Map<String, String>>();
	private Spinner cateSchSpinner;
	/**
	 * These three arrays run in parallel and are indexed by the category spinner's position, so
	 * the listeners read categoryId[pos] and categoryName[pos] as one pair.
	 */
	private String [] categoryId;
	private String [] categoryUserId;  //添加委托人
	private String [] categoryName;
	/**
	 * onCreate overwrites this with the Intent extra, which is null when absent. A null value
	 * marks a new entry: initDefaultValue fills defaults and onPostExecute bumps the unread
	 * counter.
	 */
	private String calendarId = "";
	private String agentUsers = ""; // 委托人
	private int count = 0;
	private CalendarClient client;
	private SlidingDrawer drawer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_edit);
		date = getIntent().getStringExtra("date");
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
		bIfEdit = getIntent().getBooleanExtra("bIfEdit", false);
		calendarId=getIntent().getStringExtra("calendarId");
		remindType = getIntent().getStringExtra("remindStatus");
		remindTime = getIntent().getIntExtra("remindTime", 0);
		isImport = getIntent().getIntExtra("isImport", 0);
		titleContent = getIntent().getStringExtra("content");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		//委托人Id
		agentUsers =getIntent().getStringExtra("MANDATORY_ID");
		// Drops the last character of the passed id list before it is stored and later sent with
		// the save, so a value of n characters keeps its first n-1.
		if(!TextUtils.isEmpty(agentUsers)){
			agentUsers=agentUsers.substring(0, agentUsers.length()-1);
		}
		client = new CalendarClient();
		dbHelper = new CalendarDBHelper(this);
		// Order matters: initLayout finds the views that initDefaultValue fills, and initAgentUser
		// reuses the btnOpt it sets up. An exception here is only printed, so the screen can stay
		// partly set up.
		try {
			initLayout();
			initDefaultValue();
			this.initAgentUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog still shown by saveRemoteTask so its window does not outlive
		// the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/** 初始化界面控件 */
	private void initLayout() {
		initTopBar(this.getResources().getString(R.string.top_title_calendar_edit));
		super.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				leave();
			}
		});
		
		// The option button stays hidden unless initAgentUser finds delegate ids and shows it as
		// the drawer toggle.
		super.btnOpt = (Button) this.findViewById(R.id.top_btn_opt);
		super.btnOpt.setVisibility(View.GONE);
		categoryTextView = (TextView) findViewById(R.id.text_category);
		categoryRL = (RelativeLayout) findViewById(R.id.category_rl);
		titleEt = (EditText) findViewById(R.id.et_title);
		contentEt = (EditText) findViewById(R.id.et_content);
		remindTypeEt = (EditText) findViewById(R.id.et_remindType);
		remindTimeEt = (EditText) findViewById(R.id.et_remindTime);
	    importEt = (EditText) findViewById(R.id.et_import);
	    categoryEt=(EditText) findViewById(R.id.et_category);
		// These fields only show the label picked in the matching spinner; the listeners below
		// write it, so typing into them is blocked.
		AndroidHelper.setEditTextReadOnly(remindTypeEt);
		AndroidHelper.setEditTextReadOnly(remindTimeEt);
		AndroidHelper.setEditTextReadOnly(importEt);
		selRemindTime = (Spinner) findViewById(R.id.sel_remind_time);
		selRemindType = (Spinner) findViewById(R.id.sel_remind_type);
		selImport = (Spinner) findViewById(R.id.sel_import);
		// cateSchSpinner is assigned a few lines later. That is fine because the listener only
		// reads it when a click happens, long after initLayout ends.
		categoryEt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				cateSchSpinner.performClick();
				
			}});
		cateSchSpinner = (Spinner) findViewById(R.id.category_spinner);
		categoryBtn=(ImageButton) findViewById(R.id.et_category_btn);
		categoryBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			cateSchSpinner.performClick();	
			}});

		startDateBtn = (TextView) findViewById(R.id.btn_start_date);
		startDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerDialog picker = new DateTimePickerDialog(
						CalendarEditActivity.this, 5, new DateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateSet(String datetime, int year,int month, int day,int hour, int minute) {
								// The picker hands back a string without seconds; ":00" is
								// appended for display only, while startTime keeps the picker's
								// form.
								startTime = datetime;
								startDateBtn.setText(startTime + ":00");
							}
						});
				// With no start time yet the picker opens at the current time, otherwise at the
				// stored start.
				if (StringHelper.isBlank(startTime))
					picker.setDefaultValue(df.format(new Date()));
				else
					picker.setDefaultValue(startTime + ":00");
				picker.show();
			}
		});
		endDateBtn = (TextView) findViewById(R.id.btn_end_date);
		endDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerDialog picker = new DateTimePickerDialog(
						CalendarEditActivity.this, 5, new DateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateSet(String datetime, int year,int month, int day,int hour, int minute) {
								// Mirrors the start picker: endTime keeps the picker's string and
								// the label shows it with ":00" added.
								endTime = datetime;
								endDateBtn.setText(endTime + ":00");
							}
						});
				if (StringHelper.isBlank(endTime))
					picker.setDefaultValue(df.format(new Date()));
				else
					picker.setDefaultValue(endTime + ":00");
				picker.show();
			}
		});

		saveBtn = (Button) findViewById(R.id.btn_save);

		// The text arrays line up by index with remind_time_value and remind_type_value, which
		// getRemindTime and getRemindType read to turn a position into a stored value.
		ArrayAdapter<String> remindTimeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.remind_time_text)) {
		};
		ArrayAdapter<String> remindTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.remind_type_text)) {
		};
		// The two importance labels occupy positions 0 and 1, and importSelectedListener stores
		// that position directly as isImport.
		ArrayAdapter<String> importAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] { "一般", "重要" }) {
		};

		selRemindTime.setAdapter(remindTimeAdapter);
		selRemindType.setAdapter(remindTypeAdapter);
		selImport.setAdapter(importAdapter);
		remindTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		importAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// These listeners also fire for the setSelection calls in initDefaultValue, which is how
		// the read-only fields and the fields behind them first get their values.
		selRemindTime.setOnItemSelectedListener(timeSelectedListener);
		selRemindType.setOnItemSelectedListener(typeSelectedListener);
		selImport.setOnItemSelectedListener(importSelectedListener);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
	
}//initLayout()
//　　进行categoryId和categoryNme的数组分离
	private void setType(boolean bIfEdit) {
		// Each cached map is looked up by agentUsers minus its last character. Its keys have the
		// form id#index, and the index gives the array slot; for key "abc#2", categoryId[2]
		// becomes "abc" and categoryName[2] becomes the value stored under "abc#2".
		if(agentUsers!=null){
			String au=agentUsers.substring(0,agentUsers.length()-1);
		String s = "";
		Map<String, String> m = null;
		for(Map<String, Map<String, String>>map:Cache.calAgentList){
			if(map.get(au)!=null){
		m = map.get(au);
		categoryId = new String[m.size()];
		categoryName = new String[m.size()];
		for (Map.Entry<String, String> c : m.entrySet()) {
			s += c.getKey() + "%";
		}
		// The keys are joined with "%" and then split again, so the trailing "%" is trimmed first
		// to avoid an empty last piece.
		s = s.substring(0, s.length() - 1);
		String[] ss = s.split("%");
		for (String s2 : ss) {
			String[] sss = s2.split("#");
				categoryId[Integer.parseInt(sss[1])] = sss[0];
				categoryName[Integer.parseInt(sss[1])] = m.get(sss[0]+ "#" + sss[1]);
			} }}		


		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,categoryName){};
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cateSchSpinner.setAdapter(categoryAdapter);
		cateSchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int poition, long id2) {
				categoryid = categoryId[poition];
				categoryname = categoryName[poition];
				categoryEt.setText(categoryName[poition]);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

		else if(Cache.calList!=null && Cache.calList.size()>0)
		{
		// Each cached map fills the slot at its list position. If a map holds several keys, the
		// last one the iterator yields is kept.
		categoryId = new String[Cache.calList.size()];
		categoryName = new String[Cache.calList.size()];
		for (int i = 0; i < Cache.calList.size(); i++) {
			Map<String, String> map = Cache.calList.get(i);
			Iterator<String> iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String k = iter.next();
				categoryId[i] = k;
				categoryName[i] = map.get(k);
				if (bIfEdit && k.equals(this.categoryid)) {
				}
			}
		}
		
		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,categoryName){};
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cateSchSpinner.setAdapter(categoryAdapter);
		cateSchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int poition, long id2) {
				categoryid = categoryId[poition];
				categoryname = categoryName[poition];
				categoryEt.setText(categoryName[poition]);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		}else {
			// With no cached categories the whole category row is hidden, leaving categoryid
			// unset.
			categoryTextView.setVisibility(View.GONE);
			categoryRL.setVisibility(View.GONE);
		}
	
	}
	
	/**
	 * Builds the category arrays from Cache.calAgentList and returns the list position whose key
	 * equals categoryid when editing, or 0 when no key matches or bIfEdit is false.
	 */
	private int setAgentType(boolean bIfEdit) {
		int count=0;
		Map<String, Map<String, String>> map= (Map) Cache.calAgentList;

		if(Cache.calAgentList!=null && Cache.calAgentList.size()>0){
			categoryUserId = new String [Cache.calAgentList.size()];
			categoryId= new String [Cache.calAgentList.size()];
			categoryName= new String [Cache.calAgentList.size()];
			int num = 0;
			for (Map.Entry entry : map.entrySet()) {
				List<Map<String, String>> ll = (List<Map<String, String>>) entry.getValue();
				for (String userKey : map.keySet()) {
					categoryUserId[num]=userKey;
				}
			if(ll!=null && ll.size()>0){
				for (int i = 0; i < ll.size(); i++) {
					List<Map<String, String>> mapval = ll;
					Iterator<String> iter = mapval.get(i).keySet().iterator();
					while (iter.hasNext()) {
						String k = iter.next();
						categoryId[i] = k;
						categoryName[i] = mapval.get(i).get(k);
						if (bIfEdit && k.equals(this.categoryid)) {
							count = i;
						}
					}
				}
				// num advances by the size of each entry's list, while categoryId and categoryName
				// are filled from index 0 for every entry.
				num+=ll.size();
			}
			}
			ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,categoryName){};
			categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cateSchSpinner.setAdapter(categoryAdapter);
			cateSchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int poition, long id2) {
					categoryid = categoryId[poition];
					categoryname = categoryName[poition];
					categoryEt.setText(categoryName[poition]);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});
		}else {
			// Hides the category row when the agent cache is empty or null, and count then stays
			// 0.
			categoryTextView.setVisibility(View.GONE);
			categoryRL.setVisibility(View.GONE);
		}
		return count;
	}
	

	private void initDefaultValue() {
		sc = Calendar.getInstance();
		ec = Calendar.getInstance();
		if (this.calendarId != null) {
			try {
			    this.titleEt.setText(titleContent);
				this.contentEt.setText(content);
				this.selRemindType.setSelection(getDefaultType(remindType));
				this.selRemindTime.setSelection(getDefaultTime(String.valueOf(remindTime)));
				this.selImport.setSelection(isImport);
				// Both calendars start from startTime; typeSelectedListener may later move ec to
				// endTime.
				sc.setTime(TimeHelper.convertToTime2(this.startTime));
				ec.setTime(TimeHelper.convertToTime2(this.startTime));
				this.startDateBtn.setText(startTime);
				// An end at midnight is shown as 23:55 of the same day: substring(0, 11) keeps the
				// date and the following space, then "23:55:00" is appended.
				if(endTime.endsWith("00:00:00")){
					endTime =endTime.substring(0,11)+"23:55:00";
				}
				this.endDateBtn.setText(endTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// New entry: the current time, rounded by changeTime, is joined to the passed date, or
			// to today when none was passed. substring(10) keeps the space and the time part.
			String t = changeTime(TimeHelper.getCurrentTime());
			if (null == date || date.equals(""))
				this.date = TimeHelper.getCurrentDate();
			t = date + t.substring(10);

			// Start and end get the same value, so save will reject the form until the user moves
			// the end time past the start.
			this.startDateBtn.setText(t);
			this.endDateBtn.setText(t);
			this.remindType = getRemindType(0);
			this.remindTime = getRemindTime(0);
		}
	}
	/**
	 * 时间把它转化一下（分钟向上取到5的倍数）
	 */
	private String changeTime(String time){
       // Expects the form "yyyy-MM-dd HH:mm:ss": characters 14-15 are the minutes, even though the
       // variable is named second. For "... 09:07:42", s is everything up to "09:" and the minutes
       // 7 become "10:00", giving "... 09:10:00".
       String second = time.substring(14, 16);
		String s = time.substring(0, 14);
		if(second.startsWith("0")){
		second=second.substring(1, second.length());
		}
       int sec = Integer.parseInt(second);
       // Minute 0 stays; 1-5 become 05, 6-10 become 10, and so on in steps of five. Minutes 51-59
       // all map to 55, so nothing rolls into the next hour.
       return sec == 0?s+"00:00":(sec >0 && sec< 6?s+"05:00":(sec >5 && sec< 11?s+"10:00":(sec >10 && sec< 16?s+"15:00":(sec >15 && sec< 21?s+"20:00":(sec >20 && sec< 26?s+"25:00":(sec >25 && sec< 31?s+"30:00":(sec >30 && sec< 36?s+"35:00":(sec >35 && sec< 41?s+"40:00":(sec >40 && sec< 46?s+"45:00":(sec >45 && sec< 51?s+"50:00":s+"55:00"))))))))));
       
	}
	/**
	 * Each of these takes a View so it can serve as a click handler; it opens the dropdown of the
	 * matching spinner.
	 */
	public void remindType(View v) {
		selRemindType.performClick();
	}

	public void remindTime(View v) {
		selRemindTime.performClick();
	}
	public void important(View v) {
		selImport.performClick();	
	}
    private OnItemSelectedListener importSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
			// Position 0 or 1 of the two-item adapter is stored as the importance flag sent with
			// the save.
			isImport = pos;
			importEt.setText((String) parent.getItemAtPosition(pos));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	private OnItemSelectedListener timeSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			remindTime = getRemindTime(pos);
			remindTimeEt.setText((String) parent.getItemAtPosition(pos));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	private OnItemSelectedListener typeSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			remindType = getRemindType(pos);
			remindTypeEt.setText((String) parent.getItemAtPosition(pos));
			
			// A blank reminder type on an existing entry moves ec to the end time; new entries
			// skip this.
			if (StringHelper.isBlank(remindType) && !(calendarId==null)) {
				ec.setTime(TimeHelper.convertToTime2(endTime));
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private String getRemindType(int index) {
		String[] value = getResources().getStringArray(R.array.remind_type_value);
		String text = "";
		// A position past the end of the value array yields an empty type instead of an index
		// error.
		if (index > value.length - 1)
			text = "";
		else
			text = value[index];
		return text;
	}
	private int getRemindTime(int index) {

		String[] value = getResources().getStringArray(R.array.remind_time_value);
		int text = 0;
		// A position past the end of the value array yields 0. A value that is not numeric makes
		// parseInt throw.
		if (index > value.length - 1)
			text = 0;
		else
			text = Integer.parseInt(value[index]);
		return text;
	}
	
	/**
	 * Reverse of getRemindType: finds the position of a stored value for setSelection, falling
	 * back to 0 when the value is absent or null.
	 */
	private int getDefaultType(String defV) {
		String[] value = getResources().getStringArray(R.array.remind_type_value);
		int r = 0;
		for (int i = 0; i < value.length; i++) {
			if (value[i].equals(defV)) {
				r = i;
				break;
			}
		}
		return r;
	}

	/**
	 * Same lookup for reminder times. The caller passes String.valueOf(remindTime), so it matches
	 * only when the array holds the plain decimal form.
	 */
	private int getDefaultTime(String defV) {
		String[] value = getResources().getStringArray(R.array.remind_time_value);
		int r = 0;
		for (int i = 0; i < value.length; i++) {
			if (value[i].equals(defV)) {
				r = i;
				break;
			}
		}
		return r;
	}
	private void save() {
		try {
			// Moving focus to the save button takes it off the text fields before their contents
			// are read.
			saveBtn.requestFocus();
			titleContent = titleEt.getText().toString();
			content = contentEt.getText().toString();
			startTime = (String) startDateBtn.getText();
			// With leniency off, a time such as 25:70 throws ParseException, which the catch below
			// shows as a toast. parse(String) ignores trailing text, so a label ending in ":00"
			// still parses.
			this.df.setLenient(false);
			Date startTimeDate = this.df.parse(this.startTime);
			startTimeDate.getHours();
			startTimeDate.getMinutes();
			endTime = (String) endDateBtn.getText();
			this.df.setLenient(false);
			Date endTimeDate = this.df.parse(this.endTime);
			endTimeDate.getHours();
			endTimeDate.getMinutes();
			// An empty title stops the save and marks the title field with an error.
			if (StringHelper.isBlank(titleContent)) {
				contentEt.requestFocus();
				titleEt.requestFocus();
				titleEt.setError("日程内容不能为空！");
				return;
			}
			// Titles containing "<" or ">" are refused the same way.
			if (titleContent.indexOf("<") != -1 || titleContent.indexOf(">") != -1) {
				contentEt.requestFocus();
				titleEt.requestFocus();
				titleEt.setError("请不要输入非法字符！");
				return;
			}
			if (StringHelper.isBlank(content)&& (titleContent.indexOf("<") != -1 || titleContent.indexOf(">") != -1)) {
				titleEt.requestFocus();
				contentEt.requestFocus();
				contentEt.setError("请不要输入非法字符！");
				return;
			}
			// The end must be strictly after the start at minute precision, so equal times are
			// refused too.
			if (!StringHelper.isBlank(startTime) && !StringHelper.isBlank(endTime)) {
				if (TimeHelper.compareToDate(startTime, endTime,"yyyy-MM-dd HH:mm") >= 0) {
					endDateBtn.requestFocus();
					showToast("结束时间不能早于或等于开始时间！", Toast.LENGTH_SHORT);
					return;
				}
			}
			// Only the date parts (first 10 characters) are checked: the start may not fall before
			// the lower bound and the end may not fall after the upper bound.
			if (TimeHelper.compareToDate(startTime.substring(0, 10),"2000-01-01", "yyyy-MM-dd") < 0|| TimeHelper.compareToDate(endTime.substring(0, 10),"2035-12-31", "yyyy-MM-dd") > 0) {
				endDateBtn.requestFocus();
				showToast("日期范围须介于2000至2035年！",Toast.LENGTH_SHORT);
				return;
			}
			// Hides the soft keyboard so it does not cover the progress dialog.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			new saveRemoteTask().execute("");
		} catch (Exception e) {
			e.printStackTrace();
			showToast(e.getMessage(), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 新增或修改日程
	 */
	private class saveRemoteTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Holds the text shown when the save fails: the server message or the exception message.
		 */
		private String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the inherited progressDialog so both onPostExecute and onDestroy can close
			// it.
			progressDialog = CustomProgressDialog.show(
					CalendarEditActivity.this, "", "正在提交数据,请稍候...",
					true);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// Appending ":00" and keeping 19 characters makes both forms "yyyy-MM-dd
				// HH:mm:ss": "... 09:10" becomes "... 09:10:00", and "... 09:10:00" becomes "...
				// 09:10:00:00", cut back to "... 09:10:00".
				resInfo = client.save(calendarId, titleContent, (startTime+":00").substring(0, 19),(endTime+":00").substring(0, 19),
						isImport,remindType,remindTime,agentUsers);
				// A success code of 0 means saved. If resInfo is null, the next line throws, and
				// the catch takes the exception's message instead.
				if (resInfo != null && resInfo.getSuccess() == 0) {// 保存成功
					return true;
				}
				this.msg = resInfo.getMsg();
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
					// The server message is shown on success, with a default text when it is
					// empty.
					msg = resInfo.getMsg();
					if("".equals(msg)){
						msg="日程保存成功";
					}
					showToast(msg, Toast.LENGTH_SHORT);
					// The result Intent hands the saved values back to the caller; remindTime and
					// isImport travel as strings.
					intent=new Intent(CalendarEditActivity.this,CalendarViewActivity.class);
					intent.putExtra("calendarId", calendarId);
					intent.putExtra("remindType", remindType);
					intent.putExtra("remindTime",String.valueOf(remindTime));
					intent.putExtra("isImport", String.valueOf(isImport));
					intent.putExtra("content", titleContent);
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					intent.putExtra("edit", bIfEdit);
					setResult(RESULT_OK, intent);
					// Other screens read this flag to decide whether to reload their data.
					CalendarHelper.DATA_CHANGED = true;
					// Only new entries created from the home screen bump the unread count.
					if (bIfFromHome && calendarId == null)
						refreshUnread("menu_personal_schedule", 1);
					sendBroadcast(new
							Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					finish();
				}else {
					showToast(this.msg, Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
			} finally {
				// Runs on both success and failure, so the dialog is closed even when showing the
				// result throws.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 本地保存
	 */
	private void saveLocal() {
		try {
			// -1 means there is no local row yet, so a new one is inserted. Any other id edits
			// that row, and empty category or calendar ids are stored as "".
			if (id != -1) {
				this.dbHelper
						.edit(id, titleContent, TextUtils.isEmpty(categoryid) ? "":categoryid,"", 
							 content, startTime, endTime, isImport,
							remindType, remindTime, TextUtils.isEmpty(calendarId) ? "":calendarId);
			} else {
				this.dbHelper.insert(titleContent, TextUtils.isEmpty(categoryid) ? "":categoryid, "", content, 
						startTime, endTime, isImport, remindType,
						remindTime, TextUtils.isEmpty(calendarId) ? "":calendarId);
			}
			CalendarHelper.DATA_CHANGED = true;
			showToast("保存日程成功!", Toast.LENGTH_SHORT);
			// Only an insert bumps the unread count; an edit does not.
			if (id == -1)
				refreshUnread("menu_personal_schedule", 1);
			sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
			intent = new Intent();
			this.setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			showToast(e.getMessage(), Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onBackPressed() {
		this.leave();
	}

	private void leave() {
		// Leaves at once only when both title and content are blank; otherwise it asks before
		// dropping the typed text.
		if (StringHelper.isBlank(titleEt.getText().toString())
				&& StringHelper.isBlank(contentEt.getText().toString()))
			finish();
		else {
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("提示");
			alert.setIcon(android.R.drawable.ic_menu_revert);
			alert.setMessage("离开后您填写的数据将会丢弃，您确定要离开吗?");
			alert.setButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							// Confirming closes the dialog and finishes; cancelling only closes
							// the dialog.
							alert.dismiss();
							finish();
						}
					});
			alert.setButton2("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							alert.dismiss();
						}
					});
			alert.show();
		}
	}

	private static final int END_TIME_DIALOG = 3;
	private final int START_DATE_DIALOG = 0;
	private final int END_DATE_DIALOG = 1;
	private final int START_TIME_DIALOG = 2;
	/**
	 * Both are replaced in initDefaultValue before they are read.
	 */
	private Calendar sc = Calendar.getInstance();
	private Calendar ec = Calendar.getInstance();
	private CalendarDBHelper dbHelper;
	private boolean bIfEdit = false;
	private boolean bIfFromHome = false;
	
	private void initAgentUser(){
		// Runs only when delegate ids were passed; otherwise the drawer and the option button keep
		// their layout state.
		if(StringHelper.isNotBlank(agentUsers)){
			try{

				drawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
				super.btnOpt.setBackgroundResource(R.drawable.con_tree_item_sel_icon);
				// The option button, hidden in initLayout, now toggles the drawer open or closed.
				super.btnOpt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (drawer.isOpened()) {
							drawer.close();
						} else {
							drawer.open();
						}
					}
				});
			drawer.setVisibility(View.VISIBLE);
			super.btnOpt.setVisibility(View.VISIBLE);
			String mandatory_name =getIntent().getStringExtra("MANDATORY_NAME");
			// Names arrive as one comma-separated extra. If it is absent, split throws, the catch
			// prints the error, and the list stays empty.
			String []mandatoryNames=mandatory_name.split(",");
			listView = (ListView) findViewById(R.id.content);
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1 ,Arrays.asList(mandatoryNames));
			TextView header = new TextView(this);
			header.setText("已选委托人列表");
			header.setTextColor(Color.GREEN);
			header.setTextSize(18f);
			header.setGravity(Gravity.CENTER);
			// The header is added before setAdapter, the order older ListView versions require.
			listView.addHeaderView(header);
			listView.setAdapter(adapter);
			// An alpha of 150 out of 255 makes the list background partly see-through over the
			// form.
			listView.getBackground().setAlpha(150);
			}
			catch (Exception e) {
                e.printStackTrace();
            }
	} 
	}

}

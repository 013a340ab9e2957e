/*
 * Shows the user's shake sign-in records in one list that switches between two modes held in
 * strGetDataType. In "sign" mode it fetches a month's records (yyyy-MM) from SHAKETOSIGN_LIST as
 * rows with a weekday and a status icon; in "attendance" mode it fetches one day's (yyyy-MM-dd)
 * text lines from SHAKETOINFO_LIST. Every reload runs GetPersonSignAsync, which reads the mode and
 * its date on the worker thread, stores the reply in resInfo, then appends rows to the shared list
 * and binds a fresh SimpleAdapter on the UI thread. The bottom buttons, the search dialog and a
 * tap on a sign row each change the mode or date and start a reload, and bifFormSignList lets Back
 * return from a day opened from a sign row.
 */
package com.bribetor.zwnma.activity.shake;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.ShakeClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShakeToSignListActivity extends BaseActivity {
	
	private TextView titleTextView;
	private EditText searchDateEditText;
	
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private ImageButton searchDateImageButton;
	private LayoutInflater inflater;
	private TextView detailTimeTextView;
	private TextView detailTypeTextView;
	private TextView detailDesTextView;
	private Button cancelButton;
	private Button searchButton;
	private ImageView mStateImageView;
	private TextView detailTimeTextView222;
	private String msg;
	/**
	 * Backing rows for whichever adapter is current; it must be cleared before each reload because
	 * onPostExecute only appends to it.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	List<Map<String, String>> listResult;
	private Button btnBack;
	private SimpleAdapter adapter;
	/**
	 * Both patterns are zero-padded, so the plain string compareTo checks in the search dialog
	 * order values by time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private String searchSignDate; //查询的月份
	private ShakeClient client = new ShakeClient();
	/**
	 * Starts in day mode, so the first load in init fetches today's attendance info.
	 */
	private String strGetDataType = "attendance";
	private Button btSign;
	private Button btAddtendace;
	
	private Boolean bifFormSignList = false; //判断是否从签到列表进入考勤列表的标志
	private Button searchButton2; //查询按钮
	private String searchAttendanceDate; //考勤查询日期
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shake_to_sign_list_layout);
		activity = this;
		init();
	}
	
	@SuppressWarnings("unchecked")
	private void init() {
		// Both dates start at now: the current month for sign mode and today for attendance mode.
		searchSignDate = sdf.format(new Date());
		searchAttendanceDate = format.format(new Date());
		inflater = LayoutInflater.from(activity);
		
		mStateImageView = (ImageView)findViewById(R.id.shke_to_sign_list_item_pic_pre);
		btnBack = (Button) findViewById(R.id.top_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchButton = (Button) findViewById(R.id.top_btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog view and its listeners are rebuilt on each tap, so searchDateEditText
				// and the dialog field always refer to the newest dialog.
				View view = inflater.inflate(R.layout.shake_to_sign_search_layout, null);
				titleTextView = (TextView) view.findViewById(R.id.shake_to_sign_search_title);
				titleTextView.setText("签到查询");
				
				searchDateEditText = (EditText)view.findViewById(R.id.shake_to_sign_search_date);
				
				//设置日期变量
				if(strGetDataType.equals("sign")){
					searchDateEditText.setText(searchSignDate);
				}else{
					searchDateEditText.setText(searchAttendanceDate);
				}
				searchDateEditText.setOnClickListener(clickListener);
				
				searchDateImageButton = (ImageButton)view.findViewById(R.id.shake_to_sign_search_btn);
				searchDateImageButton.setOnClickListener(clickListener);
				
				searchButton2 = (Button) view.findViewById(R.id.shake_to_sign_search);
				searchButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(strGetDataType.equals("sign")){
							searchSignDate = searchDateEditText.getText().toString();
							// Both sides have the yyyy-MM shape, so a month after the current one
							// compares greater and is refused while the dialog stays open.
							if(searchSignDate.compareTo(sdf.format(new Date())) > 0) {
								showToast("开始日期不能大于当前月份!", 2000);
							} else {
								dialog.dismiss();
								// Clearing and notifying first empties the visible list while the
								// new fetch runs.
								list.clear();
								if(adapter != null) {
									adapter.notifyDataSetChanged();
								}
								new GetPersonSignAsync().execute("");
							}
						}else{
							searchAttendanceDate = searchDateEditText.getText().toString();
							
							// A parse failure is only printed; the typed text is still compared
							// and sent as it stands.
							try {
								format.parse(searchAttendanceDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							if(searchAttendanceDate.compareTo(format.format(new Date())) > 0) {
								showToast("查询日期不能大于当前日期!", 2000);
							} else {
								dialog.dismiss();
								list.clear();
								if(adapter != null) {
									adapter.notifyDataSetChanged();
								}
								new GetPersonSignAsync().execute("");
							}
						}
					}
				});
				
				cancelButton = (Button) view.findViewById(R.id.shake_to_sign_cancel_btn);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				// A new dialog is created each time; the search and cancel handlers dismiss
				// whichever one this field holds.
				builder = new AlertDialog.Builder(activity);
				dialog = builder.create();
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
			}
		});
		
		listView = (ListView) findViewById(R.id.new_listview);
		
		// Initial load in the default day mode with today's date.
		new GetPersonSignAsync().execute("");
		
	
		btSign = (Button)findViewById(R.id.shake_sign_list);
		btAddtendace = (Button)findViewById(R.id.shake_attdentce_list);
		
		btSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomBtnPressed( 1);
			}
		});
		
		btAddtendace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomBtnPressed( 2);
			}
		});
	}
	/**
	 * Switches mode and reloads: tag 1 highlights the left button and loads the day (attendance)
	 * view, tag 2 highlights the right one and loads the month (sign) view; any other tag does
	 * nothing.
	 */
	private void bottomBtnPressed( int tag) {
		if (tag == 1) {
			
			btSign.setBackgroundResource(R.drawable.bg_top_btn_three_left_pressed);
			btAddtendace.setBackgroundResource(R.drawable.bg_top_btn_three_right_normal);
			btSign.setTextColor(getResources().getColor(R.color.option_text_color));
			btAddtendace.setTextColor(getResources().getColor(R.color.white));
			
			// The date is reset to today only when the tab is chosen directly; a row tap sets the
			// flag first so the day it picked is kept.
			if(!bifFormSignList){
				searchAttendanceDate = searchAttendanceDate = format.format(new Date());
			}
			
			initTopBar("签到记录");
			strGetDataType = "attendance";
			list.clear();
			new GetPersonSignAsync().execute("");
		} else if (tag == 2) {
			btSign.setBackgroundResource(R.drawable.bg_top_btn_three_left_normal);
			btAddtendace.setBackgroundResource(R.drawable.bg_top_btn_three_right_pressed);
			btSign.setTextColor(getResources().getColor(R.color.white));
			btAddtendace.setTextColor(getResources().getColor(R.color.option_text_color));
			initTopBar("考勤记录");
			strGetDataType = "sign";
			list.clear();
			new GetPersonSignAsync().execute("");
			// Cleared here so that Back from the month view finishes the activity instead of
			// switching again.
			bifFormSignList = false;
		}
		
	}
	
	/**
	 * Shared by the date field and the picker button: opens a picker for the current mode and
	 * writes the chosen value, reformatted through sdf or format, into both the mode's date field
	 * and the dialog text.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(strGetDataType.equals("sign")){
				DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(activity, 4, 
						new DateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateSet(String dateTime, int year,
									int month, int day, int hour, int minute) {
								searchSignDate = sdf.format(TimeHelper.convertToDate(dateTime));
								searchDateEditText.setText(searchSignDate);
							}
						});
				// With a stored month the default becomes its first day, so a value of the form
				// yyyy-MM turns into yyyy-MM-01 00:00:01.
				dateTimePickerDialog.setDefaultValue(StringHelper.isBlank(searchSignDate) ? sdf.format(new Date()) : searchSignDate + "-01 00:00:01");
				dateTimePickerDialog.show();
			}else{
				DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(activity, 1, 
						new DateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateSet(String dateTime, int year,
									int month, int day, int hour, int minute) {
								searchAttendanceDate = format.format(TimeHelper.convertToDate(dateTime));
								searchDateEditText.setText(searchAttendanceDate);
							}
						});
				dateTimePickerDialog.setDefaultValue(StringHelper.isBlank(searchAttendanceDate) ? format.format(new Date()) : searchAttendanceDate + "-01 00:00:01");
				
				dateTimePickerDialog.show();
			}
		}
	};

	/**
	 * Fetches one list for the current mode; mode and date are read when the task runs, so callers
	 * set them before execute.
	 */
	private class GetPersonSignAsync extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			// Shown before the request and dismissed in onPostExecute's finally block whatever the
			// outcome.
			progressDialog = CustomProgressDialog.show(ShakeToSignListActivity.this, "", "正在获取数据,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if(strGetDataType.equals("sign")){
					resInfo = client.getShakeList(searchSignDate);
				}else{
					resInfo = client.getSignList(searchAttendanceDate);
				}
				
				// Only a reply with success code 0 counts; a null reply or any other code returns
				// false and leads to the failure toast.
				if(resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取个人签到数据失败!";
				return false;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(result) {
					if(strGetDataType.equals("sign")){
						listResult = resInfo.getList("SHAKETOSIGN_LIST");
						if(listResult == null || listResult.size() == 0) {
							showToast("暂无记录!", 2000);
							
						}
						
						// Each row gets the date plus its weekday, a status word and an icon; the
						// late icon and 异常 are the defaults, and SIGN_STATE true swaps in the
						// normal icon and 正常.
						for(Map resMap : listResult) {
							Map<String, Object> map = new HashMap<String, Object>();
							Calendar c=new GregorianCalendar();
							
							String l =resMap.get("SIGN_DATE") == null ? "" : resMap.get("SIGN_DATE").toString();
							
							// Two spaces separate date and weekday; the tap handler below takes
							// the first ten characters back out as yyyy-MM-dd.
							map.put("SIGN_DATE", l + "  " + dayForWeek(l));
							
							map.put("pic", R.drawable.yjt_late);
							
							String state = "异常";
							if((Boolean)resMap.get("SIGN_STATE")){
								state = "正常";
								map.put("pic", R.drawable.yjt_normal);
							}
								
							map.put("SIGN_STATE", state);
							list.add(map);
						}
						adapter = new SimpleAdapter(
								activity, 
								list, 
								R.layout.shake_to_sign_list_item_layout, 
								new String[]{"pic","SIGN_DATE","SIGN_STATE"},
								new int[]{R.id.shke_to_sign_list_item_pic_pre,R.id.shake_to_sign_list_item_disp_time,R.id.shake_to_sign_list_item_disp_state
								});
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								// Tapping a month row opens that day's info: the date is cut from
								// the label, the flag stops bottomBtnPressed from resetting it,
								// and Back later returns to the month view.
								if(StringHelper.isNotBlank(list.get(position).get("SIGN_DATE").toString()))
									searchAttendanceDate = (list.get(position).get("SIGN_DATE").toString().toString().substring(0, 10));
								
								bifFormSignList = true;
								bottomBtnPressed(1);
							}
						});  
					
					}else{
						listResult = resInfo.getList("SHAKETOINFO_LIST");
						
						if(listResult == null || listResult.size() == 0) {
							showToast("暂无记录!", 2000);
						}
						
						// Day rows carry only the INFO_STR text, bound to a single title view.
						for(Map<String, String> resMap : listResult) {
							Map<String, Object> map = new HashMap<String, Object>();
							
							map.put("INFO_STR", resMap.get("INFO_STR"));
							list.add(map);
						}
						adapter = new SimpleAdapter(
								activity, 
								list, 
								R.layout.shake_to_attendance_list_item_layout, 
								new String[]{"INFO_STR"},
								new int[]{R.id.shake_toattendance_list_item_disp_title
								});
						listView.setAdapter(adapter);
						// Day rows have no tap action, so the listener set by the month view is
						// removed.
						listView.setOnItemClickListener(null);
					}
				} else {
					showToast("获取数据失败!", 2000);
				}
			} catch(Exception e) {
				e.printStackTrace();
				showToast("获取数据失败!", 2000);
			} finally {
				if(progressDialog != null)
					progressDialog.dismiss();
			}
		}
		
		
		/**
		 * Maps a yyyy-MM-dd string to a Chinese weekday name; a value that does not parse throws,
		 * and onPostExecute's catch turns that into the failure toast.
		 */
		public String dayForWeek(String pTime) throws Exception {
			String str = "";
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(pTime));
			int dayForWeek = 0;
			// Calendar numbers Sunday 1 through Saturday 7; this shifts to Monday 1 through Sunday
			// 7, so a Tuesday gives 3 - 1 = 2 and a Sunday gives 7.
			if (c.get(Calendar.DAY_OF_WEEK) == 1) {
				dayForWeek = 7;
			} else {
				dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
			}
			switch (dayForWeek) {
			case 2:
				str = "星期二";
				break;
			case 3:
				str = "星期三";
				break;
			case 4:
				str = "星期四";
				break;
			case 5:
				str = "星期五";
				break;
			case 6:
				str = "星期六";
				break;
			case 7:
				str = "星期日";
				break;
			// Monday, value 1, is the only value left for the default branch.
			default:
				str = "星期一";
			}

			return str;
		}
	}
	
	@Override
	public void onBackPressed() {
		// After a row tap opened a day view, Back reloads the month list instead of leaving the
		// screen.
		if(bifFormSignList) {
			bottomBtnPressed( 2);
		}else {
			activity.finish();
		}
	}
	
}

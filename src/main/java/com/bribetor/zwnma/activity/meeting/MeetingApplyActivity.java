/*
 * Lets a user fill in a meeting application and submit it through MeetingClient.meetEdit, either
 * as a new meeting or, when the intent's bIfEdit extra is true, as an edit of meetingId. onCreate
 * checks the apply permission, reads intent extras, wires every view in initView, fills default
 * dates and times, and starts two background tasks: InitSelPerson shows the current participant
 * selection, and InitParasAsy loads the room list and, only after it succeeds in edit mode, chains
 * MeetViewAsync to load the existing meeting. The participant, host and recorder pickers share
 * Cache.conUnitNewSel and Cache.conPersonNewSel with ConDeptSelActivity: each role's own maps are
 * exchanged with those caches before the picker opens and again in setSurface after it returns.
 * Attachments come back from FileUploadActivity as rows in filesLayout, and the submit button runs
 * an ordered chain of checks before submitAsy posts the form, hands week and date back to the
 * caller and broadcasts a refresh.
 */
package com.bribetor.zwnma.activity.meeting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.client.FileClient;
import com.bribetor.zwnma.client.MeetingClient;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.FileInfo;

import im.yixin.sdk.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Extends BaseActivity and relies on its members activity, intent, resInfo, progressDialog, LP_FW,
 * LP_FW_1_H, showToast, refreshUnread, copyMapData, getJoiner and getUserIdAndNameByDeptId, none
 * of which is declared here.
 */
public class MeetingApplyActivity extends BaseActivity {
	private MeetingClient client;
	private Button backButton;
	private Button btnOk;
	/**
	 * The spinner is never tapped directly in this code; applyRoomView and roomBtnView open it,
	 * and the listener set in InitParasAsy copies the selection into room and applyRoomView.
	 */
	private Spinner applyRoomSpinner;
	private EditText applyRoomView;
	private ImageButton roomBtnView;
	private EditText meetingThemeView;
	private EditText meetinContentView;
	private EditText meetingHostView;
	private EditText meetingRecord;

	private EditText meetingStartDateView;
	private ImageButton meetingStartDateBtnView;
	@SuppressWarnings("unused")
	private Spinner spinnerRepeat;
	private EditText repeatView;
	private ImageButton repertBtn;
	private TextView repartLabel;// 会议重复结束日期标签
	private RelativeLayout repartView;// 会议重复结束日期layout
	private EditText meetingEndDateView;
	private ImageButton meetingEndDateBtnView;// 会议结束日期btn
	private Button meetingStartTimeView;
	private Button meetingEndTimeView;
	private EditText meetingJionNamesView;
	private ImageButton meetingJionBtn;
	private ImageButton meetingHostButton;
	private ImageButton meetingRecordButton;
	private ScrollView scrollView;
	private LinearLayout filesLayout;
	private LinearLayout filesBtn;
	/**
	 * Id of the chosen room, taken from roomId at the spinner position, or from M_ROOM_CODE when
	 * an existing meeting is loaded; submission stops with a toast while it is still empty.
	 */
	private String room = "";
	/**
	 * roomName and roomId are parallel arrays filled together by InitParasAsy, so index i of one
	 * matches index i of the other; both stay null until rooms load, which is why the room click
	 * handlers return early.
	 */
	private String[] roomName;
	private String[] roomId;
	/**
	 * "0" or "1", set from spinnerRepeat; "1" makes the end date required and strictly later than
	 * the start date during submission.
	 */
	private String repeat = "0";
	private String theme;
	private String registrant;
	private String content;
	private String record;
	private String explain;
	/**
	 * names and nameIds are comma-joined lists built by setSurface or loaded in edit mode, for
	 * example "A,B" with "7,9"; an empty names blocks submission, as does an empty hostNameIds.
	 */
	private String names = "";
	private String nameIds = "";
	private String hostNames = "";
	private String hostNameIds = ""; 
	private String recordNames = "";
	private String recordNameIds = "";
	private String orgId;

	private String meetStartDate;
	private String meetEndDate;
	private String meetStartTime;
	private String meetEndTime;
	private Map<String, Contact> conSel = new LinkedHashMap<String, Contact>();
	/**
	 * Per-role selections keyed by org id, then by contact id, for participants, host and
	 * recorder; each pair is exchanged with the shared Cache maps when its picker opens and
	 * refilled from them in setSurface afterwards.
	 */
	private Map<String, LinkedHashMap<String,ContactNew>> conUnitSel = new HashMap<String, LinkedHashMap<String,ContactNew>>();
	private Map<String,LinkedHashMap<String,ContactNew>> conPerSel = new HashMap<String,LinkedHashMap<String,ContactNew>>();
	private Map<String, LinkedHashMap<String,ContactNew>> conUnitHostSel = new HashMap<String,LinkedHashMap<String,ContactNew>>();
	private Map<String,LinkedHashMap<String,ContactNew>> conPerHostSel = new HashMap<String,LinkedHashMap<String,ContactNew>>();
	private Map<String, LinkedHashMap<String,ContactNew>> conUnitRecordSel = new HashMap<String, LinkedHashMap<String,ContactNew>>();
	private Map<String,LinkedHashMap<String,ContactNew>> conPerRecordSel = new HashMap<String,LinkedHashMap<String,ContactNew>>();
	/**
	 * Produces zero-padded yyyy-MM-dd text, so the submit checks can compare dates with
	 * String.compareTo: lexicographic order of such strings is the same as calendar order.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Two-element buffer reused by scrollTo and loadAttach for getLocationOnScreen, which writes x
	 * into index 0 and y into index 1.
	 */
	private int[] location;
	private String code;
	private boolean bIfDept;

	private String date;
	private String userId;
	private String userName;
	private boolean bIfFromCon;
	/**
	 * Read from the intent; when true, InitParasAsy starts MeetViewAsync after the room list
	 * loads, and loadAttach takes the file icon from the file name's extension instead of
	 * getFileType.
	 */
	private Boolean bIfEdit;
	private String meetingId = "";
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	private String registrantId;
	private String recordId;
	/**
	 * Attachment group id returned by FileUploadActivity; it is passed to every further upload and
	 * to meetEdit, and removeAttach resets it to "" once the last file is removed.
	 */
	private String objectId = "";

	/**
	 * Request codes told apart in onActivityResult; each picker role uses its own code so the
	 * result refills only that role's maps and text field.
	 */
	private static final int REQUEST_CODE_JOIN_USER = 0;

	private static final int REQUEST_CODE_HOST_USER = 1;

	private static final int REQUEST_CODE_RECORD_USER = 2;

	private static final int REQUEST_CODE_FILE = 111;
	// 设置短信编辑
	private EditText messageEditText;
	private Boolean bIfSearch;
	private String search;
	/**
	 * isDate, isTaday and isWeek arrive from the intent and are overwritten from the submit
	 * response before being handed back in the result intent.
	 */
	private String isDate;
	private int isTaday;
	private int isWeek;
	private ImageButton messageImageButton;
	private final int REQUEST_MESSAGE_OPT = 2349;
	/**
	 * Either "00N" or "00Y" after MeetingOptionActivity returns; it is sent to that activity as
	 * the current option and passed unchanged to meetEdit.
	 */
	private String messageString;
	// 点击高级展开
	private ImageView directionImageView;
	private boolean bIfExpand = false;
	private LinearLayout settingsLinearLayout;
	private RelativeLayout settingsRelativeLayout;
	private ResponseObject initResInfo;
	private ResponseObject subResInfo;
	// 定制短信，微信
	private CheckBox smsCheckBox;
	private CheckBox messageCheckBox;
	/**
	 * Reminder codes: isSmsSend holds "10" or "00" from smsCheckBox and is combined with
	 * isMessageSendString in submitAsy. isMessageSendString only becomes "01" or "00" once
	 * messageCheckBox changes; while it still holds its initial "11", none of the combining
	 * branches match and isSmsSend is sent as it stands.
	 */
	private String isSmsSend = "10";
	private String isMessageSendString = "11";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zw_meeting_apply);
		// A null hasMeetingApply counts as allowed; only "0" closes the screen, and in that case
		// no view is wired and no task is started.
		if (Cache.hasMeetingApply != null && Cache.hasMeetingApply.equals("0")) {
			Toast.makeText(this, "您没有申请会议的权限!", Toast.LENGTH_LONG).show();
			this.finish();
		} else {
		//bIfEdit 是否编辑会议
		activity = this;
		bIfEdit = this.getIntent().getBooleanExtra("bIfEdit", false);
		// 会议id meetingId
		meetingId = this.getIntent().getStringExtra("meetingId");
		isWeek = this.getIntent().getIntExtra("isWeek", -1);
		isDate = this.getIntent().getStringExtra("isDate");
		isTaday = this.getIntent().getIntExtra("isTaday", -1);
		bIfSearch = this.getIntent().getBooleanExtra("ifSearch", false);
		if (bIfSearch) {
			this.search = this.getIntent().getStringExtra("search");
		}
		bIfFromCon = this.getIntent().getBooleanExtra("ifFromCon", false);
		// Every view field is assigned here, so initView has to run before initDefaultValue and
		// before any task touches the views.
		initView();
		if (bIfFromCon) {
			userId = this.getIntent().getStringExtra("userId");
			bIfDept = this.getIntent().getBooleanExtra("bIfDept", false);
			userName = this.getIntent().getStringExtra("name");
			code = this.getIntent().getStringExtra("code");
			orgId = this.getIntent().getStringExtra("orgId");
			this.getJoiner(bIfDept, orgId, code, userId, userName , "");
		}
		// The client must exist before InitParasAsy runs, because its doInBackground calls
		// client.getRoomList on a worker thread.
		client = new MeetingClient();
		initDefaultValue();
		// Shows whatever the shared Cache selection maps hold at this moment in the participant
		// field, through setSurface with type 1.
		new InitSelPerson().execute(new String[] { "join" });// 查询人员
		// Loads the room list; in edit mode its onPostExecute then starts MeetViewAsync, so the
		// existing meeting is applied after the room spinner already has its adapter.
		new InitParasAsy().execute(new String[] { "" });// 查询会议室
	}
	}

	private void initView() {
		ImageView backImg = (ImageView) findViewById(R.id.meeting_back);
		ImageView homeImgView = (ImageView) findViewById(R.id.meeting_home);
		backImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// back() returns true when it has shown a leave-confirmation dialog, and that
				// dialog finishes the screen itself; only when the form is empty does this click
				// clear the shared selections and finish right away.
				if (!back()) {
					Cache.conUnitNewSel.clear();
					Cache.conPersonNewSel.clear();
					MeetingApplyActivity.this.finish();
				}
			}
		});
		homeImgView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MeetingApplyActivity.this.startActivity(new Intent(MeetingApplyActivity.this,
						MainFragment.class));
			}
		});		
		scrollView = (ScrollView) findViewById(R.id.meeting_scroll_view);
		applyRoomSpinner = (Spinner) findViewById(R.id.meeting_choose_room);
		applyRoomView = (EditText) findViewById(R.id.meeting_choose_text);
		applyRoomView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Selects the spinner item whose name equals the current text before opening the
				// list; indexOf gives -1 when the text matches no room name.
				if (roomName == null) return;
				List<String> list = Arrays.asList(roomName);
				int pos = list.indexOf(applyRoomView.getText().toString());
				applyRoomSpinner.setSelection(pos, true);
				applyRoomSpinner.performClick();
				applyRoomSpinner.performClick();
			}
		});
		roomBtnView = (ImageButton) findViewById(R.id.meeting_choose_btn);
		meetingThemeView = (EditText) this.findViewById(R.id.meeting_title);
		meetinContentView = (EditText) this.findViewById(R.id.meeting_content);
		meetinContentView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				content = meetinContentView.getText().toString();
			}
		});
		meetingHostView = (EditText) this.findViewById(R.id.meeting_host);
		meetingStartDateView = (EditText) this
				.findViewById(R.id.meeting_date_start_text);
		meetingStartDateBtnView = (ImageButton) this
				.findViewById(R.id.meeting_date_start_btn);
		spinnerRepeat = (Spinner) findViewById(R.id.meeting_apply_repeat_spinner);
		repeatView = (EditText) findViewById(R.id.meeting_apply_repeat_text);
		repeatView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				spinnerRepeat.performClick();
			}
		});
		repertBtn = (ImageButton) findViewById(R.id.meeting_apply_repeat_btn);
		repartLabel = (TextView) this.findViewById(R.id.meeting_date_end_label);
		repartView = (RelativeLayout) this
				.findViewById(R.id.meeting_date_end_view);
		// Position 0 is "否" (no) and position 1 is "是" (yes); the listener below compares the item
		// text, not the position.
		ArrayAdapter<String> repeatAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, new String[] { "否", "是" }) {
		};
		repeatAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRepeat.setAdapter(repeatAdapter);
		spinnerRepeat.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing "是" sets repeat to "1" and shows the end-date label and row; any other
				// item hides them and sets repeat to "0".
				if (((String) parent.getItemAtPosition(position)).equals("是")) {
					repeat = "1";
					repartLabel.setVisibility(View.VISIBLE);
					repartView.setVisibility(View.VISIBLE);
					repeatView.setText("是");
				} else {
					repeat = "0";
					repartLabel.setVisibility(View.GONE);
					repartView.setVisibility(View.GONE);
					repeatView.setText("否");
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				repeat = "0";
			}
		});
		repertBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				spinnerRepeat.performClick();
			}
		});
		meetingEndDateView = (EditText) this
				.findViewById(R.id.meeting_date_end_text);
		meetingEndDateBtnView = (ImageButton) this
				.findViewById(R.id.meeting_date_end_btn);
		meetingStartTimeView = (Button) this
				.findViewById(R.id.meeting_start_time);
		meetingEndTimeView = (Button) this.findViewById(R.id.meeting_end_time);
		meetingJionNamesView = (EditText) this
				.findViewById(R.id.meeting_jion_names);
		// The participant field takes no typing: with TYPE_NULL and a hidden cursor, a tap only
		// opens the picker through its click listener.
		meetingJionNamesView.setCursorVisible(false);
		meetingJionNamesView.setInputType(InputType.TYPE_NULL);
		meetingRecord = (EditText) this.findViewById(R.id.meeting_record);
		meetingExplainView = (EditText) this.findViewById(R.id.meeting_explain);
		meetingJionBtn = (ImageButton) this.findViewById(R.id.meeting_jion_btn);
		filesLayout = (LinearLayout) this.findViewById(R.id.meeting_file_names);
		// A long press on the attachment area opens the upload menu built in onCreateContextMenu;
		// forClick triggers the same press from the attachment icon and label.
		this.registerForContextMenu(filesLayout);
		filesBtn = (LinearLayout) this.findViewById(R.id.meeting_files_btn);
		meetingStartDateView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The picker always opens on today's date, not on the date already in the field,
				// and df formats the chosen date back into the text.
				final Calendar cal = Calendar.getInstance();
				new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						meetingStartDateView.setText(df.format(cal.getTime()));
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
						.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		meetingStartDateBtnView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				meetingStartDateView.performClick();
			}
		});
		
		meetingEndDateView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Calendar cal = Calendar.getInstance();
				new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						meetingEndDateView.setText(df.format(cal.getTime()));
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
						.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		meetingEndDateBtnView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				meetingEndDateView.performClick();
			}
		});
		roomBtnView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (roomName == null) return;
				List<String> list = Arrays.asList(roomName);
				int pos = list.indexOf(applyRoomView.getText().toString());
				applyRoomSpinner.setSelection(pos, true);
				applyRoomSpinner.performClick();
			}
		});
		meetingStartDateView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Calendar cal = Calendar.getInstance();
				new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						meetingStartDateView.setText(df.format(cal.getTime()));
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
						.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		// Opens on the stored meetStartTime when one exists, otherwise on the current time, and
		// writes the choice zero-padded into both the button text and meetStartTime; hour 9 and
		// minute 5 become "09:05".
		meetingStartTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final Calendar cal = Calendar.getInstance();
				Calendar savedCal = Calendar.getInstance();
				if (meetStartTime != null && !meetStartTime.equals("")) {
					// Today's date is put in front only so TimeHelper can parse the text; just the
					// hour and minute are read back from cal.
					Date date = TimeHelper.convertDateTime("yyyy-MM-dd HH:mm",
							TimeHelper.getCurrentDate() + " " + meetStartTime);
					savedCal.setTime(date);
					cal.setTime(date);
				}
				TimePickerDialog dialog = new TimePickerDialog(activity,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minuteOfHour) {
								String hour = "", minute = "";
								if (hourOfDay < 10) {
									hour = "0" + String.valueOf(hourOfDay);
								} else {
									hour = String.valueOf(hourOfDay);
								}
								if (minuteOfHour < 10) {
									minute = "0" + String.valueOf(minuteOfHour);
								} else {
									minute = String.valueOf(minuteOfHour);
								}
								meetingStartTimeView.setText(hour + ":"
										+ minute);
								meetStartTime = hour + ":" + minute;
							}
						}, cal.get(Calendar.HOUR_OF_DAY), cal
								.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});
		meetingEndTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final Calendar cal = Calendar.getInstance();
				Calendar savedCal = Calendar.getInstance();
				if (meetEndTime != null && !meetEndTime.equals("")) {
					// Same as the start picker, but it reads and writes meetEndTime and
					// meetingEndTimeView.
					Date date = TimeHelper.convertDateTime("yyyy-MM-dd HH:mm",
							TimeHelper.getCurrentDate() + " " + meetEndTime);
					savedCal.setTime(date);
					cal.setTime(date);
				}
				TimePickerDialog dialog = new TimePickerDialog(activity,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minuteOfHour) {
								String hour = "", minute = "";
								if (hourOfDay < 10) {
									hour = "0" + String.valueOf(hourOfDay);
								} else {
									hour = String.valueOf(hourOfDay);
								}
								if (minuteOfHour < 10) {
									minute = "0" + String.valueOf(minuteOfHour);
								} else {
									minute = String.valueOf(minuteOfHour);
								}
								meetingEndTimeView.setText(hour + ":" + minute);
								meetEndTime = hour + ":" + minute;
							}
						}, cal.get(Calendar.HOUR_OF_DAY), cal
								.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});
		meetingJionNamesView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hands this role's stored selection and the shared Cache maps to copyMapData
				// before the picker opens; setSurface makes the same call with the arguments
				// swapped once the picker returns.
				copyMapData(conUnitSel, Cache.conUnitNewSel, false);
				copyMapData(conPerSel, Cache.conPersonNewSel, false);
				intent = new Intent(activity, ConDeptSelActivity.class);
				// bIfChooseMutiUnit is added when any Cache.MENUS_RIGHT entry of type "meeting"
				// has unit "1"; otherwise the extra is not put on the intent at all.
				for (Map<String, String> map : Cache.MENUS_RIGHT) {
					if(map.get("type").equals("meeting")){
						if(map.get("unit").equals("1")){
							intent.putExtra("bIfChooseMutiUnit", true);
						}
					}
				} 
				// The result comes back to onActivityResult under REQUEST_CODE_JOIN_USER, which
				// clears conUnitSel and conPerSel and rebuilds them through InitSelPerson.
				activity.startActivityForResult(intent, REQUEST_CODE_JOIN_USER);
			}
		});
		meetingJionBtn = (ImageButton) this.findViewById(R.id.meeting_jion_btn);
		meetingJionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				meetingJionNamesView.performClick();
			}
		});
		meetingHostView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Host picker: same steps as the participant picker, but with the host maps and
				// REQUEST_CODE_HOST_USER; setSurface later refuses more than one selected person.
				copyMapData(conUnitHostSel, Cache.conUnitNewSel, false);
				copyMapData(conPerHostSel, Cache.conPersonNewSel, false);
				intent = new Intent(activity, ConDeptSelActivity.class);
				for (Map<String, String> map : Cache.MENUS_RIGHT) {
					if(map.get("type").equals("meeting")){
						if(map.get("unit").equals("1")){
							intent.putExtra("bIfChooseMutiUnit", true);
						}
					}
				} 
				activity.startActivityForResult(intent,
						REQUEST_CODE_HOST_USER);
			}
		});
		meetingHostButton = (ImageButton) findViewById(R.id.meeting_host_btn);
		meetingHostButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				meetingHostView.performClick();
			}
		});

		meetingRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorder picker: same steps, but with the recorder maps and
				// REQUEST_CODE_RECORD_USER, and also limited to one person in setSurface.
				copyMapData(conUnitRecordSel, Cache.conUnitNewSel, false);
				copyMapData(conPerRecordSel, Cache.conPersonNewSel, false);
				intent = new Intent(activity, ConDeptSelActivity.class);
				for (Map<String, String> map : Cache.MENUS_RIGHT) {
					if(map.get("type").equals("meeting")){
						if(map.get("unit").equals("1")){
							intent.putExtra("bIfChooseMutiUnit", true);
						}
					}
				} 
				activity.startActivityForResult(intent,
						REQUEST_CODE_RECORD_USER);
			}
		});
		meetingRecordButton = (ImageButton) findViewById(R.id.meeting_record_btn);
		meetingRecordButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				meetingRecord.performClick();
			}
		});
		btnOk = (Button) this.findViewById(R.id.meeting_submit);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All fields are re-read from the views at submit time, so the values sent are
				// what is on screen now and not what earlier listeners stored.
				theme = meetingThemeView.getText().toString().trim();
				content = meetinContentView.getText().toString();
				registrant = meetingHostView.getText().toString();
				record = meetingRecord.getText().toString();
				meetStartDate = meetingStartDateView.getText().toString();
				meetEndDate = meetingEndDateView.getText().toString();
				meetStartTime = meetingStartTimeView.getText().toString();
				meetEndTime = meetingEndTimeView.getText().toString();
				explain = meetingExplainView.getText().toString();
				// Characters 11 to 15 of the current time string are used as HH:mm and compared as
				// text with meetStartTime in the same-day check below.
				String currentTime = TimeHelper.getCurrentTime().substring(11,
						16);
				String currentDate = TimeHelper.getCurrentDate();
				// 校验参数
				// 判断非法的数据 < >
				if (StringHelper.isBlank(theme)) {
					if (meetingThemeView.isFocusable()) {
						meetinContentView.requestFocus();
					}
					scrollTo(meetingThemeView);
					meetingThemeView.setError("会议主题不能为空!");

				}else if(theme.indexOf("<")>-1){
					if (meetingThemeView.isFocusable()) {
						meetinContentView.requestFocus();
					}
					scrollTo(meetingThemeView);
					meetingThemeView.setSelection(theme.indexOf("<"), theme.indexOf("<") + 1);
					meetingThemeView.setError("请不要输入非法字符!");

				}else if(theme.indexOf(">")>-1){
					if (meetingThemeView.isFocusable()) {
						meetinContentView.requestFocus();
					}
					scrollTo(meetingThemeView);
					meetingThemeView.setSelection(theme.indexOf(">"), theme.indexOf(">") + 1);
					meetingThemeView.setError("请不要输入非法字符!");

				}else if(!content.equals("") && content.indexOf("<")>-1){
					if (meetinContentView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetinContentView);
					meetinContentView.setSelection(content.indexOf("<"), content.indexOf("<") + 1);
					meetinContentView.setError("请不要输入非法字符!");

				}else if(!content.equals("") && content.indexOf(">")>-1){
					if (meetinContentView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetinContentView);
					meetinContentView.setSelection(content.indexOf(">"), content.indexOf(">") + 1);
					meetinContentView.setError("请不要输入非法字符!");

				}else if(!registrant.equals("") &&registrant.indexOf("<")>-1){
					if (meetingHostView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetingHostView);
					meetingHostView.setSelection(registrant.indexOf("<"), registrant.indexOf("<") + 1);
					meetingHostView.setError("请不要输入非法字符!");

				}else if(!registrant.equals("") && registrant.indexOf(">")>-1){
					if (meetingHostView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetingHostView);
					meetingHostView.setSelection(registrant.indexOf(">"), registrant.indexOf(">") + 1);
					meetingHostView.setError("请不要输入非法字符!");

				}else if(room.equals("")){
					scrollTo(applyRoomView);
					showToast("请选择会议室!", Toast.LENGTH_LONG);
					
				}else if (meetStartDate.equals("")) {
					if (meetingStartDateView.isFocusable()) {
						meetingStartTimeView.requestFocus();
					}
					scrollTo(meetingStartDateView);
					meetingStartDateView.setError("会议开始日期不能为空!");
					
				} else if (meetStartDate.compareTo(currentDate) < 0) {
					if (meetingStartDateView.isFocusable()) {
						meetingStartTimeView.requestFocus();
					}
					scrollTo(meetingStartDateView);
					showToast("会议开始日期不能早于今天!", 2000);

				} else if (repeat.equals("1") && meetEndDate.equals("")) {
					if (meetingEndDateView.isFocusable()) {
						meetingStartDateView.requestFocus();
					}
					scrollTo(meetingEndDateView);
					showToast("会议结束日期不能为空!", 2000);

				} else if (repeat.equals("1") && meetEndDate.compareTo(meetStartDate) <= 0) {
					if (meetingEndDateView.isFocusable()) {
						meetingStartDateView.requestFocus();
					}
					scrollTo(meetingEndDateView);
					showToast("会议结束日期不能早于等于开始日期!", 2000);

				} else if (meetStartTime.equals("")) {
					scrollTo(meetingStartTimeView);
					showToast("会议开始时间不能为空!", 2000);

				} else if (meetStartDate.compareTo(currentDate) == 0 && currentTime.compareTo(meetStartTime) >= 0) {
					if (meetingStartTimeView.isFocused()) {
						meetingEndDateView.requestFocus();
					}
					scrollTo(meetingStartTimeView);
					showToast("会议开始时间不能早于、等于现在时间!", 2000);
					
				} else if(meetEndTime.equals("")) {
					scrollTo(meetingEndTimeView);
					showToast("会议结束时间不能为空!", 2000);
					
				}else if(theme.length() > 32){
					if (meetingThemeView.isFocusable()) {
						meetinContentView.requestFocus();
					}
					scrollTo(meetingThemeView);
					meetingThemeView.setError("会议主题长度不能大于32个字符!");
					
				}else if(content.length() > 128){
					if (meetinContentView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetinContentView);
					meetinContentView.setError("会议内容长度不能大于128个字符!");
					
				}else if(registrant.length() > 16){
					if (meetingHostView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetingHostView);
					meetingHostView.setError("会议主持人长度不能大于16个字符!");
					
				}else if(record.length() > 16){
					if (meetingRecord.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetingRecord);
					meetingRecord.setError("会议记录人长度不能大于16个字符!");
					
				}else if(explain.length() > 256){
					if (meetingExplainView.isFocusable()) {
						meetingRecord.requestFocus();
					}
					scrollTo(meetingExplainView);
					meetingExplainView.setError("会议记录人长度不能大于256个字符!");
					
				}else if(!explain.equals("") && explain.indexOf("<")>-1){
					if (meetingExplainView.isFocusable()) {
						meetingJionBtn.requestFocus();
					}
					scrollTo(meetingExplainView);
					meetingExplainView.setSelection(explain.indexOf("<"), explain.indexOf("<") + 1);
					meetingExplainView.setError("请不要输入特殊字符!");
					
				}else if(!explain.equals("") && explain.indexOf(">")>-1){
					if (meetingExplainView.isFocusable()) {
						meetingJionBtn.requestFocus();
					}
					scrollTo(meetingExplainView);
					meetingExplainView.setSelection(explain.indexOf(">"), explain.indexOf(">") + 1);
					meetingExplainView.setError("请不要输入特殊字符!");
					
				} else {
					
					try {
						// Zero-padded HH:mm strings compare in clock order; equal times pass, so
						// the default where both are set to the current time is accepted here.
						if (meetStartTime.compareTo(meetEndTime) > 0) {
							meetingEndTimeView.requestFocus();
							showToast("结束时间不能早于开始时间!",Toast.LENGTH_SHORT);

						} else if (repartView.getVisibility() == View.VISIBLE
								&& !meetEndDate.equals("")
								&& meetStartDate.compareTo(meetEndDate) > 0) {
							scrollTo(meetingStartDateView);
							meetingStartDateView.requestFocus();
							showToast("结束日期不能早于开始日期!",Toast.LENGTH_SHORT);

						} else if (names.length() == 0) {
							meetingJionNamesView.requestFocus();
							showToast("会议参加人不能为空!", 2000);

						} else if (hostNameIds.length() == 0) {
							meetingHostView.requestFocus();
							showToast("会议主持人不能为空！", 2000);

						} else {
							// 内容为空时以主题作为内容
							if (StringHelper.isBlank(content.trim())) {
								content = theme;
							}
							new submitAsy().execute(new String[] { "" });
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// 设置短信
		messageString = "00N";
		messageEditText = (EditText) findViewById(R.id.meeting_apply_message_ed);
		messageEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(MeetingApplyActivity.this, MeetingOptionActivity.class);
				intent.putExtra("opt", messageString);
				startActivityForResult(intent, REQUEST_MESSAGE_OPT);
			}
		});
		messageImageButton = (ImageButton) findViewById(R.id.meeting_apply_message_btn);
		messageImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent(MeetingApplyActivity.this, MeetingOptionActivity.class);
				intent.putExtra("opt", messageString);
				startActivityForResult(intent, REQUEST_MESSAGE_OPT);
			}
		});
		// 点击高级展开
		directionImageView = (ImageView) findViewById(R.id.meeting_apply_direction_img);
		// 显示中间隐藏项--短信定制、微信推送
		settingsLinearLayout = (LinearLayout) findViewById(R.id.meeting_apply_setting_hide);
		// 点击事件
		settingsRelativeLayout = (RelativeLayout) findViewById(R.id.meeting_apply_middle_setting_rl);
		settingsRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// bIfExpand tracks whether the hidden reminder settings are visible, and the arrow
				// icon is swapped to match each time it flips.
				if (bIfExpand) {
					settingsLinearLayout.setVisibility(View.GONE);
					directionImageView.setBackgroundResource(R.drawable.icon_meeting_down);
					bIfExpand = false;
				} else {
					settingsLinearLayout.setVisibility(View.VISIBLE);
					directionImageView.setBackgroundResource(R.drawable.icon_meeting_up);
					bIfExpand = true;
				}
			}
		});
		// 定制短信、微信
		smsCheckBox = (CheckBox) findViewById(R.id.meeting_send_sms);
		smsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked gives "10" and unchecked "00"; submitAsy merges this value with the
				// message checkbox state into one two-character code.
				if (isChecked) {
					isSmsSend = "10";
				} else {
					isSmsSend = "00";
				}
			}
			
		});
		messageCheckBox = (CheckBox) findViewById(R.id.meeting_send_message);
		messageCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked gives "01" and unchecked "00", the second position of the combined
				// reminder code.
				if (isChecked) {
					isMessageSendString = "01";
				} else {
					isMessageSendString = "00";
				}

			}
		});
	}

	/**
	 * Moves the scroll view to the view's on-screen position and then focuses the view. The
	 * start-time button always scrolls to the top (y = 0); other views use their current screen y
	 * as the scroll offset.
	 */
	private void scrollTo(View view) {
		location = new int[2];
		view.getLocationOnScreen(location);
		if (view.getId() == R.id.meeting_start_time) {
			location[1] = 0;
		}
		scrollView.scrollTo(location[0], location[1]);
		view.requestFocus();
	}

	/**
	 * Puts today's date in the start field and the current HH:mm on both time buttons; the end
	 * date is left blank, which is only required when repeat is on.
	 */
	private void initDefaultValue() {
		date = TimeHelper.getCurrentDate();
		meetingStartDateView.setText(date);
		meetingStartTimeView.setText(TimeHelper.getCurrentTime().substring(11,
				16));
		meetingEndTimeView
				.setText(TimeHelper.getCurrentTime().substring(11, 16));
	}
	/**
	 * Runs on InitSelPerson's worker thread and returns "" on success or a message to show. For
	 * each selected unit it first calls getUserIdAndNameByDeptId. It then copies the Cache
	 * selection into the maps of the role given by type (1 participants, 2 host, 3 recorder) and
	 * joins each person's getDeptId and getDeptName into ids and users.
	 */
	private String setSurface(int type,StringBuffer ids,StringBuffer users){
		if(!Cache.conUnitNewSel.isEmpty()){
			for(Entry<String,LinkedHashMap<String,ContactNew>> c : Cache.conUnitNewSel.entrySet()){
				String orgId = c.getKey();
				for(Entry<String, ContactNew> cc : c.getValue().entrySet()){
					getUserIdAndNameByDeptId(orgId, cc.getValue().getDeptCode());
				}
			}
		}
		// For host and recorder it counts persons across every org; two or more return the message
		// at once, before anything is copied, so the role's earlier fields stay as they were.
		if (type == 2 || type ==3) {
			int size1 = 0;
			for(Entry<String, LinkedHashMap<String,ContactNew>> c : Cache.conPersonNewSel.entrySet()) {
				size1+=c.getValue().size();
			}
			if (size1 > 1 && type == 2) {
				return "只能选择一个主持人";
			}else if (size1 > 1 && type ==3) {
				return "只能选择一个记录人";
			}
		}
		switch(type){
		case 1:
			copyMapData(Cache.conUnitNewSel, conUnitSel, true);
			copyMapData(Cache.conPersonNewSel, conPerSel, true);
			if(!conPerSel.isEmpty()){
				for(Entry<String,LinkedHashMap<String,ContactNew>> c : conPerSel.entrySet()){
					String key = c.getKey();
					for(Entry<String, ContactNew> cc : c.getValue().entrySet()){
						// Each entry appends its value and a comma, so two contacts with ids 7 and
						// 9 build "7,9," and names such as "A,B,".
						ids.append(cc.getValue().getDeptId()).append(",");
						users.append(cc.getValue().getDeptName()).append(",");
					}
				}
			}
			if (!conPerSel.isEmpty()) {
				names = users.toString();
				nameIds = ids.toString();
				// Cuts the trailing comma, turning "7,9," into "7,9"; with no selected persons
				// both strings are set to "".
				names = names.substring(0, names.lastIndexOf(","));
				nameIds = nameIds.substring(0, nameIds.lastIndexOf(","));
			}else{
				names = "";
				nameIds = "";
			}
			break;
		case 2:
			copyMapData(Cache.conUnitNewSel, conUnitHostSel, true);
			copyMapData(Cache.conPersonNewSel, conPerHostSel, true);
			if(!conPerHostSel.isEmpty()){
				for(Entry<String,LinkedHashMap<String,ContactNew>> c : conPerHostSel.entrySet()){
					String key = c.getKey();
					for(Entry<String, ContactNew> cc : c.getValue().entrySet()){
						ids.append(cc.getValue().getDeptId()).append(",");
						users.append(cc.getValue().getDeptName()).append(",");
					}
				}
			}
			if (!conPerHostSel.isEmpty()) {
				hostNames = users.toString();
				hostNameIds = ids.toString();
				hostNames = hostNames.substring(0, hostNames.lastIndexOf(","));
				hostNameIds = hostNameIds.substring(0, hostNameIds.lastIndexOf(","));
			}else{
				hostNames = "";
				hostNameIds = "";
			}
			break;
		case 3:
			copyMapData(Cache.conUnitNewSel, conUnitRecordSel, true);
			copyMapData(Cache.conPersonNewSel, conPerRecordSel, true);
			if(!conPerRecordSel.isEmpty()){
				for(Entry<String,LinkedHashMap<String,ContactNew>> c : conPerRecordSel.entrySet()){
					String key = c.getKey();
					for(Entry<String, ContactNew> cc : c.getValue().entrySet()){
						ids.append(cc.getValue().getDeptId()).append(",");
						users.append(cc.getValue().getDeptName()).append(",");
					}
				}
			}
			if (!conPerRecordSel.isEmpty()) {
				recordNames = users.toString();
				recordNameIds = ids.toString();
				recordNames = recordNames.substring(0,recordNames.lastIndexOf(","));
				recordNameIds = recordNameIds.substring(0,recordNameIds.lastIndexOf(","));
			}else{
				recordNames = "";
				recordNameIds = "";
			}
			break;
		}
		return "";
	}
	/**
	 * Items 1 to 3 start an upload, with the item id sent as operType; item 4, cancel, is not
	 * handled in onContextItemSelected and simply closes the menu.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 1, "手机拍照");
		menu.add(0, 2, 1, "本机相册");
		menu.add(0, 3, 2, "选择本地文件");
		menu.add(0, 4, 3, "取消");
	}

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
		case 2:
		case 3:
			// objectId is passed along so new uploads join the current attachment group;
			// uploadType 1 and appCode "1300" are fixed for this screen.
			intent = new Intent(activity, FileUploadActivity.class);
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("objectId", objectId);
			intent.putExtra("uploadType", 1);
			intent.putExtra("appCode", "1300");
			startActivityForResult(intent,REQUEST_CODE_FILE);
			break;
		}
		return super.onContextItemSelected(item);
	}

	private ImageView fileIconImageView;
	private TextView fileNameTv;
	private ImageView fileDeleteBtn;
	private EditText meetingExplainView;

	// inflate 一个layout
	private void loadAttach(FileInfo file) {
		try {
			// A separator line goes before every row except the first; removeAttach locates both
			// by their child index.
			if (filesLayout.getChildCount() > 0) {
				View view2 = new View(this);
				view2.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
				LP_FW_1_H.setMargins(0, 10, 0, 10);
				filesLayout.addView(view2, LP_FW_1_H);
			}
			LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_item_file_edit, null);
			fileIconImageView = (ImageView) view.findViewById(R.id.iv_icon);
			// In edit mode the icon comes from the file name's extension, dot included, for
			// example ".pdf" from "report.pdf"; new uploads use the type reported with the upload.
			if (bIfEdit) {
				fileIconImageView.setBackgroundResource(AndroidHelper.getTypePic(file.getFileName().substring(file.getFileName().lastIndexOf("."))));
			} else {
				fileIconImageView.setBackgroundResource(AndroidHelper.getTypePic(file.getFileType()));
			}

			fileNameTv = (TextView) view.findViewById(R.id.tv_title);
			fileDeleteBtn = (ImageView) view.findViewById(R.id.iv_delete);
			// The name is shown with its size in green, rendered through Html.fromHtml.
			String displayName = file.getFileName() + " <font color='green'>("
					+ file.getFileSize() + ")</span>";
			fileNameTv.setText(Html.fromHtml(displayName));
			// The FileInfo rides on the delete icon's tag so confirmDelete and removeAttach can
			// recover which file the row shows.
			fileDeleteBtn.setTag(file);
			fileDeleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(v);
				}
			});
			filesLayout.addView(view, LP_FW);
			filesLayout.setVisibility(View.VISIBLE);
			// Scrolls to the new row's screen position so the file the user just added is visible.
			location = new int[2];
			view.getLocationOnScreen(location);
			scrollView.scrollTo(location[0], location[1]);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	// 删除结点
	private void confirmDelete(final View v) {
		// The file comes from the tag set in loadAttach. Confirming calls FileClient.deleteFile
		// from the dialog's click handler; only a success code of 0 removes the row, and any other
		// reply shows the server's message.
		final FileInfo file = (FileInfo) v.getTag();
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setIcon(R.drawable.icon_attachment)
				.setMessage(
						"您确定要删除该文件(" + file.getFileName().toString() + ")吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							FileClient fileClient = new FileClient();
							resInfo = fileClient.deleteFile(file.getFileId(), "1");
							if (resInfo != null && resInfo.getSuccess() == 0) {
								removeAttach(file, v);
								showToast("删除附件成功!", 0);
							} else {
								showToast(resInfo.getMsg(), 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast("删除附件失败!" + e.getMessage(), 0);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	// 移除上传的文件结点
	private void removeAttach(FileInfo file, View view) {
		try {
			// 移除view
			if (filesLayout.getChildCount() > 1) {
				// The row's child index in filesLayout is p, and a
				// separator sits before every row except the first. Deleting the row at p
				// removes the separator at p - 1. For the first row (p = 0), the separator after
				// it, at index 1, is removed instead. With rows at 0 and 2 and a separator at 1,
				// deleting row 2 removes child 1 and then the row itself.
				int p = filesLayout.indexOfChild((View) view.getParent());
				filesLayout.removeView(filesLayout.getChildAt(p > 0 ? p - 1 : 1));
			}
			// 移除fileList中元素
			if (fileList != null && fileList.size() > 0) {
				fileList.remove(file);
			}
			if (fileList != null && fileList.size() == 0) {
				this.objectId = "";
			filesLayout.setVisibility(View.GONE);
			}
			// The delete icon's parent is treated as the file row.
			filesLayout.removeView((View) view.getParent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For the three picker codes, the role's maps are cleared and rebuilt from the Cache selection
	 * by InitSelPerson. A file result replaces objectId and appends one row. A message option
	 * result updates the text only for "00Y" or "00N", and both OK and cancel scroll back to that
	 * field.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_JOIN_USER:
				if ((resultCode == RESULT_OK)) {
					conUnitSel.clear();
					conPerSel.clear();
					new InitSelPerson().execute(new String[] {"join"});
				}
				break;
			case REQUEST_CODE_HOST_USER:
				if ((resultCode == RESULT_OK)) {
					conUnitHostSel.clear();
					conPerHostSel.clear();
					new InitSelPerson().execute(new String[] {"host"});
				}
				break;
			case REQUEST_CODE_RECORD_USER:
				if ((resultCode == RESULT_OK)) {
					conUnitRecordSel.clear();
					conPerRecordSel.clear();
					new InitSelPerson().execute(new String[] {"record"});
				}
				break;
			case REQUEST_CODE_FILE:
				if(resultCode==RESULT_OK){
					objectId = data.getStringExtra("objectId");
					FileInfo file = (FileInfo) data.getSerializableExtra("fileInfo");
					fileList.add(file);
					loadAttach(file);
				}
				break;
				case REQUEST_MESSAGE_OPT:
					if (resultCode == RESULT_OK) {
						messageString = data.getStringExtra("opt");
						if (messageString.equals("00Y")) {
							messageEditText.setText("是");
							messageString = "00Y";
						} else if (messageString.equals("00N")) {
							messageEditText.setText("否");
							messageString = "00N";
						}
						scrollTo(messageEditText);
					} else if (resultCode == RESULT_CANCELED){
						scrollTo(messageEditText);
					}
				break;
		}
	}
	/**
	 * Returns false when theme, content and explain are all blank, and the caller then leaves the
	 * screen itself. Otherwise it shows a confirmation dialog and returns true; choosing 确定 clears
	 * the shared selections and finishes the screen.
	 */
	private Boolean back() {
		Boolean b = false;
		if (meetingThemeView.getText().toString().trim().equals("") && meetinContentView.getText().toString().trim().equals("") &&
				meetingExplainView.getText().toString().trim().equals("")) {
			b = false;
			Cache.conUnitSel = new HashMap<>();
		} else {
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("提示");
			alert.setIcon(android.R.drawable.ic_menu_revert);
			alert.setMessage("离开后您填写的数据将会丢弃，您确定要离开吗?");
			alert.setButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Cache.conUnitSel = new HashMap<>();
					alert.dismiss();
					Cache.conUnitNewSel.clear();
					Cache.conPersonNewSel.clear();
					MeetingApplyActivity.this.finish();
				}
			});
			alert.setButton2("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					alert.dismiss();
				}
			});
			alert.show();
			b = true;
		}
		return b;
	}

	/**
	 * Handles only the first back-key event (repeat count 0); when back() shows its dialog the key
	 * is consumed, otherwise the default back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (back()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 点击附件图标或文字时，触发附件区域的长按菜单 */
	public void forClick(View view) {
		switch (view.getId()) {
		case R.id.meeting_attach_img:
		case R.id.meeting_attach_txt:
			filesLayout.performLongClick();
			break;
		}
	}
	/**
	 * Loads rooms with a progress dialog. Any failure, whether an exception, a non-zero success
	 * code or a thrown error while building the list, shows a toast and finishes the screen. The
	 * finally block dismisses the dialog and, only after a successful load in edit mode, starts
	 * MeetViewAsync.
	 */
	private class InitParasAsy extends AsyncTask<String, Integer, Boolean> {
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(
					MeetingApplyActivity.this, "", "正在获取会议室信息,请稍候...");
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				initResInfo = client.getRoomList();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		protected void onPostExecute(Boolean result) {
			try {
				super.onPostExecute(result);
				if (result) {
					if (initResInfo != null && initResInfo.getSuccess() == 0) {
						// ROOM_LIST rows supply M_ROOM_ID and M_ROOM_NAME at the same index; an
						// empty or missing list leaves both arrays null and attaches no adapter.
						List<Map<String, String>> ls = initResInfo.getList("ROOM_LIST");
						if(ls != null && ls.size() > 0){
							// 会议室列表
							roomId = new String[ls.size()];
							roomName = new String[ls.size()];
							for (int i = 0; i < ls.size(); i++) {
								String id = ls.get(i).get("M_ROOM_ID");
								String name = ls.get(i).get("M_ROOM_NAME");
								roomId[i] = id;
								roomName[i] = name;
							}
							ArrayAdapter<String> roomAdapter = new ArrayAdapter<String>(activity,
									android.R.layout.simple_spinner_item,roomName) {};
							roomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							applyRoomSpinner.setAdapter(roomAdapter);
							applyRoomSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// The spinner position indexes both arrays directly, so the
									// room id and the shown name always come from the same row.
									room = roomId[position];
									applyRoomView.setText(roomName[position]);
								}
								public void onNothingSelected(AdapterView<?> arg0) {
									room = roomId[0];
									applyRoomView.setText(roomName[0]);
								}
							});
						}
					} else {
						// Shows the server's message when it has one, otherwise a generic error,
						// then returns RESULT_CANCELED to the caller.
						if (initResInfo != null && !initResInfo.getMsg().equals("")) {
							showToast(initResInfo.getMsg(), Toast.LENGTH_LONG);
						} else {
							showToast("获取会议室出错!", Toast.LENGTH_LONG);
						}
						setResult(RESULT_CANCELED);
						activity.finish();
					}
				} else {
					showToast("获取会议室出错!", Toast.LENGTH_LONG);
					activity.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取会议室出错!", Toast.LENGTH_LONG);
				bIfEdit = false;
				activity.finish();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result && initResInfo != null && initResInfo.getSuccess() == 0) {
					if (bIfEdit) {
						new MeetViewAsync().execute(new String[] { "" });
					}
				}
			}
		}
	}
	
	/**
	 * Maps "join", "host" and "record" to types 1, 2 and 3, and runs setSurface off the UI thread
	 * with fresh buffers for each run. A non-blank return, the single host or recorder message,
	 * makes the result false and is shown as a toast; on success only the matching role's text
	 * field is updated.
	 */
	private class InitSelPerson extends AsyncTask<String,Integer,Boolean>{
		int type;
		String res;
		StringBuffer ids;
		StringBuffer users;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ids = new StringBuffer();
			users = new StringBuffer();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				if(params[0].equals("join")){
					type = 1;
				}else if(params[0].equals("host")){
					type = 2;
				}else if(params[0].equals("record")){
					type = 3;
				}
				res = setSurface(type,ids,users);
				if(StringUtil.isNotBlank(res)){
					return false;
				}
				return true;
			}catch(Exception e){
				e.printStackTrace();
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				switch(type){
				case 1:
					meetingJionNamesView.setText(names);
					break;
				case 2:
					meetingHostView.setText(hostNames);
					break;
				case 3:
					meetingRecord.setText(recordNames);
					break;
				}
			}else{
				if(StringUtil.isNotBlank(res)){
					showToast(res,2000);
				}
			}
		}
	}

	/**
	 * Loads the meeting given by meetingId and fills the form, the selected room, the participant,
	 * host and recorder maps, the attachment rows and the reminder checkboxes from the response.
	 */
	private class MeetViewAsync extends AsyncTask<String, Integer, Boolean> {
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取会议详情,请稍候...");
		}
		protected Boolean doInBackground(String... params) {
			try {
				resInfo=client.getMeetView(meetingId);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					if (resInfo != null && resInfo.getSuccess() == 0) {
						meetingThemeView.setText(resInfo.getString("MEET_TITLE"));
						meetinContentView.setText(resInfo.getString("MEET_CONTENT"));
						meetingHostView.setText(resInfo.getString("MEET_PERSON"));
						meetingRecord.setText(resInfo.getString("MEET_RECORDER"));
						applyRoomView.setText(resInfo.getString("M_ROOM_NAME"));
						meetingStartDateView.setText(resInfo.getString("MEET_DATE"));
						meetingJionNamesView.setText(resInfo.getString("MEET_USERS"));
						meetingExplainView.setText(resInfo.getString("MEET_DESC"));
						meetStartTime = resInfo.getString("MEET_START_TIME");
						meetEndTime = resInfo.getString("MEET_END_TIME");
						meetingStartTimeView.setText(meetStartTime);
						meetingEndTimeView.setText(meetEndTime);
						//会议室ID
						room = resInfo.getString("M_ROOM_CODE");
						//参与人
						names = resInfo.getString("MEET_USERS");
						nameIds = resInfo.getString("MEET_USERIDS");
						// The i-th name is paired with the i-th id, so MEET_USERS and MEET_USERIDS
						// must list the same number of entries. Every pair is stored under
						// Cache.ORG_ID in conPerSel, so reopening the participant picker starts
						// from this list.
						String[] arr_ids = nameIds.split(",");
						String[] arr_names = names.split(",");
						for (int i = 0; i < arr_ids.length; i++) {
							if(arr_ids[i] != "," && arr_names[i] != ","){
								if(conPerSel.get(Cache.ORG_ID) == null){
									Map<String,ContactNew> map = new LinkedHashMap<String,ContactNew>();
									map.put(arr_ids[i], new ContactNew(1, Cache.ORG_ID, arr_ids[i], "", arr_names[i], ""));
									conPerSel.put(Cache.ORG_ID, (LinkedHashMap<String,ContactNew>) map);
								}else{
									conPerSel.get(Cache.ORG_ID).put(arr_ids[i], new ContactNew(1, Cache.ORG_ID, arr_ids[i], "", arr_names[i], ""));
								}
							}
						}
						// Keeping the loaded OBJECT_ID lets files uploaded while editing join the
						// meeting's existing attachment group.
						objectId = resInfo.getString("OBJECT_ID");// object_id
						List<Map<String, String>> ls = resInfo.getList("MEET_FILE_LIST");
						if(ls != null && ls.size() > 0){
							// Each server file is added to fileList and rendered right away, so
							// removeAttach can later find and remove it.
							for (int i = 0; i < ls.size(); i++) {
								FileInfo fileInfo = new FileInfo();
								fileInfo.setFileId(ls.get(i).get("MEET_FILE_ID"));
								fileInfo.setFileName(ls.get(i).get("MEET_FILE_TITLE"));
								fileInfo.setFileType(ls.get(i).get("MEET_FILE_TYPE"));
								fileInfo.setFileSize(ls.get(i).get("MEET_FILE_SIZE"));
								fileInfo.setaUrl(ls.get(i).get("MEET_FILE_URL"));
								fileList.add(fileInfo);
								loadAttach(fileInfo);
							}
						}
						//主持人
						
						hostNameIds = resInfo.getString("HOSTER_ID");
						hostNames= resInfo.getString("MEET_PERSON");
						
						
						if (conPerHostSel.get(Cache.ORG_ID) == null) {
							Map<String,ContactNew> map = new LinkedHashMap<String,ContactNew>();
							map.put(hostNameIds, new ContactNew(1, Cache.ORG_ID, hostNameIds, "", hostNames, ""));
							conPerHostSel.put(Cache.ORG_ID, (LinkedHashMap<String,ContactNew>) map);
						}else{
							conPerHostSel.get(Cache.ORG_ID).put(hostNameIds,new ContactNew(1, Cache.ORG_ID, hostNameIds, "", hostNames, ""));
						}
						//记录人
						recordNameIds = recordId = resInfo.getString("RECORDER_ID");
						recordNames = resInfo.getString("MEET_RECORDER");
						if(conPerRecordSel.get(Cache.ORG_ID) == null && !TextUtils.isEmpty(recordId)){
							Map<String,ContactNew> map = new LinkedHashMap<String,ContactNew>();
							map.put(recordId, new ContactNew(1, Cache.ORG_ID, recordId, "", recordNames, ""));
							conPerRecordSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>) map);
						}
						/*
						 * 短信、微信定制状态
						 */
						// 01：表示不发短信，发微信； 10：表示发短信，不发微信； 11 ： 表示发短信，也发微信； 00
						// ：表示不发短信，不发微信
						isSmsSend = resInfo.getString("REMIND_STATE");
						if (isSmsSend.equals("10")) {
							smsCheckBox.setChecked(true);
							messageCheckBox.setChecked(false);
						} else if (isSmsSend.equals("01")) {
							smsCheckBox.setChecked(false);
							messageCheckBox.setChecked(true);
						} else if (isSmsSend.equals("00")) {
							smsCheckBox.setChecked(false);
							messageCheckBox.setChecked(false);
						} else {
							// 默认
							smsCheckBox.setChecked(true);
							messageCheckBox.setChecked(true);
						}
					} else {
						showToast(resInfo.getMsg(), Toast.LENGTH_LONG);
					}
				} else {
					showToast("获取会议详情失败!", Toast.LENGTH_LONG);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	private class submitAsy extends AsyncTask<String, Integer, Boolean> {
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(
					MeetingApplyActivity.this, "", "正在申请会议，请稍候...");
		}
		/**
		 * Merges the two checkbox codes into isSmsSend: "10" with "01" becomes "11" and "00" with
		 * "01" becomes "01"; the other listed pairs keep their value. Times gain seconds, so
		 * "09:05" is sent as "09:05:00". The same meetEdit call serves new and edited meetings,
		 * with meetingId passed as it stands.
		 */
		protected Boolean doInBackground(String... params) {
			try {
				/*
				 * 判断短信，微信状态 01：表示不发短信，发微信； 10：表示发短信，不发微信； 11 ： 表示发短信，也发微信； 00
				 * ：表示不发短信，不发微信
				 */
				if (isSmsSend.equals("10") && isMessageSendString.equals("01")) {
					isSmsSend = "11";
				} else if (isSmsSend.equals("00") && isMessageSendString.equals("00")) {
					isSmsSend = "00";
				} else if (isSmsSend.equals("00") && isMessageSendString.equals("01")) {
					isSmsSend = "01";
				} else if (isSmsSend.equals("10") && isMessageSendString.equals("00")) {
					isSmsSend = "10";
				}
				subResInfo = client.meetEdit(meetingId,theme, content, registrant,
						record, room, repeat, meetStartDate, meetEndDate,
						meetStartTime + ":00", meetEndTime + ":00", nameIds, names,
						explain, objectId, messageString, hostNameIds , recordNameIds, isSmsSend);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {  
			super.onPostExecute(result);
			try {
				if (result) {
					// On success the shared selections are cleared, and NUM, parsed as an int, and
					// MEET_DATE are returned to the caller together with the search state, so the
					// calling list can reopen on the right week and date.
					if (subResInfo != null && subResInfo.getSuccess() == 0) {
						showToast("申请会议成功!", 2000);
						Cache.conUnitNewSel.clear();
						Cache.conPersonNewSel.clear();
						intent = new Intent();
						isWeek = Integer.parseInt(subResInfo.getString("NUM"));
						isDate = subResInfo.getString("MEET_DATE");
						isTaday = -1;
						intent.putExtra("isWeek", isWeek);
						intent.putExtra("isDate", isDate);
						intent.putExtra("isTaday", isTaday);
						intent.putExtra("ifSearch", bIfSearch);
						intent.putExtra("search", search == null ? "" : search);
						setResult(RESULT_OK, intent);
						// 会议在今天时刷新未读数
						if (!bIfEdit) {
							if (TimeHelper.compareToDate(meetStartDate, TimeHelper.getCurrentDate(), "yyyy-MM-dd") == 0) {
								if(nameIds.contains(Cache.SID)){
									refreshUnread("menu_office_meeting", 1);
								}else{
									refreshUnread("menu_office_meeting", 0);
								}
							}
						}else{
							if (TimeHelper.compareToDate(meetStartDate, TimeHelper.getCurrentDate(), "yyyy-MM-dd") == 0) {
								if(nameIds.contains(Cache.SID)){
									refreshUnread("menu_office_meeting", 0);
								}else{

									refreshUnread("menu_office_meeting", -1);
								}
							}
						}
						// Broadcasts NOTIFY_REFRESH after the result is set and before finishing,
						// so listeners refresh while the caller receives RESULT_OK.
						sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
						MeetingApplyActivity.this.finish();
					} else {
						if (subResInfo != null) {
							showToast(subResInfo.getMsg(), 2000);
						} else {
							showToast("申请会议失败!", 2000);
						}
					}
				} else {  
					showToast("申请会议失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

/*
 * Lets the user create or edit a report (汇报) of one of six period types and then submit it or keep
 * it as a draft through ReportClient. onCreate reads reportId, reportType, subType and orignalType
 * from the intent. With a reportId, ReportEditAsync loads the stored report into the form;
 * otherwise getNotWritePlan lists reports others asked the user to write, and picking one loads it
 * the same way. The chosen type drives setTypeStringByReportType, which fills the period spinner
 * or shows start and end date pickers. Checkers, sharers, attachments and detail rows are picked
 * in other activities and come back through onActivityResult. saveReport checks the form and
 * derives the date range, and WorkplanSaveAsync then posts everything.
 */
package com.bribetor.zwnma.activity.report;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.client.FileClient;
import com.bribetor.zwnma.client.ReportClient;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.domain.SubReport;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * @Title: ReportAddActivity.java
 *
 * @Description: 汇报新建/编辑
 *
 */
public class ReportAddActivity extends BaseActivity {
	/**
	 * Spinner labels whose index is the type code kept in strReportType, so 日汇报 is "0" and 其他汇报 is
	 * "5". Both the type listener (it compares String.valueOf(position) with strReportType) and
	 * setTypeStringByReportType (it calls setSelection with the same index) depend on this order,
	 * so reordering the array changes the codes sent to the server.
	 */
	private String[] reportTypeArr = {"日汇报","周汇报","月汇报","季汇报","年汇报","其他汇报"};
	private EditText reportType, reportTitle, pyUser, pyCopyUser, reportContent, reportStartTime, reportEndTime;// 汇报类型,主题，人员，内容
	private TextView reportDisplay;// 显示日期
	private Spinner reportTypeSpinner, reportDisplaySpinner;// 汇报类型下拉列表
	private Button reportAddSave, reportAddDrafts, reportAddAttach;// 保存，草稿，附件
	private LinearLayout reportDisplayInfo, reportSatrtTimeInfo, reportEndTimeInfo, filesLayout;// 依次：显示时间，开始时间，结束时间,附件
	private ImageButton typeImageButton, displaytimeImageButton, starttimeImageButton, endtimeImageButton, 
	copyerImageButton, checkerImageButton;// 选择按钮
	private LayoutInflater inflater;
	private int[] location;

	/**
	 * Trimmed snapshots of the form taken by saveReport and cancleReport. WorkplanSaveAsync reads
	 * them on its background thread, so saveReport must fill them before starting it.
	 * reportDetailListVal holds the JSON of the detail rows and is only assigned when at least one
	 * row exists.
	 */
	private String reportTypeDef, reportTitleVal, reportContentVal, pyUserVal, pyCopyUserVal, reportDetailListVal;
	/**
	 * timeValue is the chosen period label, or "start至end" for 其他汇报, and is what gets saved as the
	 * display time. timeValueDef is the default label set when a type is applied; cancleReport
	 * compares against it to tell whether the user changed the date.
	 */
	private String timeKey, timeValue,timeValueDef;
	private Map<String, Contact> checkerSel = new HashMap<String, Contact>();// 点选中部门
	/**
	 * For each of these maps the outer key is an organisation id and the inner LinkedHashMap maps
	 * a person id to its ContactNew. Insertion order is kept, and it fixes the order of the names
	 * and ids that InitSelPerson joins. The checker maps and the sharer maps are kept apart so the
	 * two pickers do not share ticks.
	 */
	private Map<String, LinkedHashMap<String, ContactNew>> checkerUnitSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();// 选中的组织
	private Map<String, LinkedHashMap<String, ContactNew>> checkerPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();// 选中的人
	private Map<String, Contact> pyCopySel = new HashMap<String, Contact>();// 点选中部门
	private Map<String, LinkedHashMap<String, ContactNew>> copyUnitSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();// 选中的组织
	private Map<String, LinkedHashMap<String, ContactNew>> copyPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();// 选中的人

	private LinearLayout reportAddSub;
	private ImageView reportAddSubAdd;
	/**
	 * Counts the detail rows added by addSubReportUI and is pre-incremented for each row. The
	 * value becomes the row LinearLayout's id, and 69757 and 77758 are added to it for the title
	 * and delete icon ids. For example, the first row gets layout id 1, title id 69758 and icon id
	 * 77759.
	 */
	private int subReportId = 0;// 获取汇报明细id
	/**
	 * Detail rows in the order they were added. Opening a row for editing removes its SubReport,
	 * and onActivityResult appends the returned one, so an edited row moves to the end of the
	 * list, and of the saved JSON.
	 */
	private List<SubReport> subReportList = new ArrayList<SubReport>();// 获取保存汇报明细信息

	/**
	 * Request codes handed to startActivityForResult. onActivityResult switches on them, so each
	 * must differ from the others, including REQUEST_CODE_FILE and REQUEST_NOT_WRITE.
	 */
	private final int REQUEST_SUB_REPORT_EDIT = 2546341;// 选择汇报明细编辑请求码
	private final int REQUEST_CHECKER = 2929329;// 选择汇报审核人员请求码
	private final int REQUEST_SUB_REPORT_ADD = 2465431;// 选择汇报明细添加请求码
	private final int REQUEST_PYCOPY = 2465423;// 选择共享人员请求码
	
	private ReportClient reportClient = new ReportClient();
	/**
	 * Period options for the current type as returned by ReportClient. Element 0 supplies the
	 * default label, and elements from index 1 on fill the period spinner. Each map has one entry:
	 * its key is the label shown, and its value is "start end", which saveReport splits at the
	 * first space.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();// 日期列表

	/**
	 * Attachment group id returned by FileUploadActivity. It is sent with every later upload and
	 * with the save, so files added in one session share it. removeAttach clears it when the last
	 * file goes.
	 */
	private String objectId = "";// 附件id
	private final int REQUEST_CODE_FILE = 11111;// 选择附件请求码

	private TextView fileNameTv;
	private ImageView fileIconImageView;
	private ImageView fileDeleteBtn;
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	private ScrollView scrollView;// 滚动条

	private String startTime, endTime;// 开始和结束时间
	private String reportId = "";// 汇报id
	private String strReportType;// 汇报类型
	private String subType;// 页面标志

	private String checkerNames;// 汇报审核人
	private String checkerIds;// 汇报审核人id
	private String sharerNames;// 汇报共享人
	private String sharerIds;// 汇报共享人id

	private String msg;// 提示信息

	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set to "0" by the submit button and "1" by the draft button just before saveReport.
	 * WorkplanSaveAsync sends it and picks its toast and the unread refresh by it.
	 */
	private String saveState = "0";// 汇报保存状态（草稿，保存）
	
	/**
	 * Page of the not-written list to request next, kept as a decimal string. It is raised by one
	 * after each non-empty page and handed to ReportNotWriteActivity together with nextPageNo so
	 * that screen can continue paging.
	 */
	private String pageNo = "1";// 分页

	private TextView notWriteTextView;
	private String nextPageNo = "";// 下一页标志
	/**
	 * Rows collected for ReportNotWriteActivity. Each row has a "show" text and an "id" report id.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	private final int REQUEST_NOT_WRITE = 328473;// 未写汇报请求码

	/**
	 * Set when a report is picked from the not-written list. ReportEditAsync then disables the
	 * type, date and checker controls and hides the draft button.
	 */
	private boolean bIfNotWrite =  false;// 判断未写汇报是否操作
	/**
	 * While false, the type spinner's listener updates the labels and strReportType but skips
	 * setTypeStringByReportType. ReportEditAsync sets it to false while it fills the form and back
	 * to true at the end.
	 */
	private boolean bIfSwitch =  true;// 判断是否转换页面改变数据
	/**
	 * Passed through unchanged from the starting intent into the result intent.
	 */
	private String orignalType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView; Android refuses window features
		// once content has been added.
		setContentView(R.layout.report_add);
		// 始终隐藏软键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Stored so the anonymous listeners, dialogs and AsyncTasks below have a Context to use.
		activity = this;
		
		reportId = getIntent().getStringExtra("reportId");
		strReportType = getIntent().getStringExtra("reportType");
		subType = getIntent().getStringExtra("subType");
		orignalType = getIntent().getStringExtra("orignalType");
		if (StringHelper.isBlank(strReportType)) {
			showToast("参数传递错误！", 2000);
			finish();
		}
		
		// A non-blank reportId means edit mode. The same test in init decides whether to load that
		// report or the not-written list.
		if (StringHelper.isNotBlank(reportId)) {
			initTopBar("编辑汇报");
		} else {
			initTopBar("新建汇报");
		}

		init();
	}

	/**
	 * @Title: init
	 * @Description: 初始化
	 * @return void
	 */
	private void init(){
		// Binds the views, wires the listeners and fills the type spinner. The loading task is
		// started last because its callbacks write into the views bound here.
		inflater = LayoutInflater.from(activity);
		
        reportType = (EditText)findViewById(R.id.report_type);
        typeImageButton = (ImageButton)findViewById(R.id.report_add_type_img);
        reportDisplay = (TextView)findViewById(R.id.report_display_time);
        reportDisplayInfo = (LinearLayout)findViewById(R.id.report_display_info);
        displaytimeImageButton = (ImageButton)findViewById(R.id.report_add_display_time_img);
        reportTitle = (EditText)findViewById(R.id.report_title);
        pyUser = (EditText)findViewById(R.id.py_user);
        pyCopyUser = (EditText)findViewById(R.id.py_copy_user);
        checkerImageButton = (ImageButton)findViewById(R.id.report_add_checker_img);
        copyerImageButton = (ImageButton)findViewById(R.id.report_add_copyer_img);
        reportContent = (EditText)findViewById(R.id.report_content);
        reportTypeSpinner = (Spinner) findViewById(R.id.report_type_spinner);
        reportDisplaySpinner = (Spinner) findViewById(R.id.report_display_spinner);
        reportAddSub = (LinearLayout)findViewById(R.id.report_add_sub_whole_ll);
        reportAddSubAdd = (ImageView)findViewById(R.id.report_add_sub_add);
        // The add-detail button is hidden here, while its click listener further down is still
        // attached.
        reportAddSubAdd.setVisibility(View.GONE);// 隐藏添加明细按钮
        reportStartTime = (EditText)findViewById(R.id.report_start_time);
        starttimeImageButton = (ImageButton)findViewById(R.id.report_add_starttime_img);
        reportEndTime = (EditText)findViewById(R.id.report_end_time);
        endtimeImageButton = (ImageButton)findViewById(R.id.report_add_endtime_img);
        reportSatrtTimeInfo = (LinearLayout)findViewById(R.id.report_start_time_info);
        scrollView = (ScrollView)findViewById(R.id.report_add_scrollView);
        reportEndTimeInfo = (LinearLayout)findViewById(R.id.report_end_time_info);
        filesLayout = (LinearLayout)findViewById(R.id.report_file_list);
        // Registering filesLayout lets the attach button's performLongClick open the attachment
        // source menu built in onCreateContextMenu.
        registerForContextMenu(filesLayout);
        reportAddAttach = (Button)findViewById(R.id.report_add_attach);
        reportAddSave = (Button)findViewById(R.id.report_add_save);
        reportAddDrafts = (Button)findViewById(R.id.report_add_drafts);
        notWriteTextView = (TextView)findViewById(R.id.report_add_not_write_txt);
        
        // 回退按钮
  		btnBack = (Button) findViewById(R.id.top_btn_back);
  		btnBack.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				// The top back button and the hardware back key both go through cancleReport, so
  				// both get the same discard prompt.
  				cancleReport();
  			}
  		});
  		
  		// 草稿
  		reportAddDrafts.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				// saveState has to be set before saveReport, because WorkplanSaveAsync reads the
  				// field later when it posts.
  				saveState = "1";
  				saveReport();
  			}
  		});
  		// 提交
  		reportAddSave.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				saveState = "0";
  				saveReport();
  			}
  		});
  		
  		// 选择汇报审核人
  		pyUser.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
				// 选中单位和人：选择人后,将数据回复显示（初始化）
				copyMapData(checkerUnitSel, Cache.conUnitNewSel, false);
				copyMapData(checkerPerSel, Cache.conPersonNewSel, false);
  				intent = new Intent(activity, ConDeptSelActivity.class);
				// 是否可多选
				for (Map<String, String> map : Cache.MENUS_RIGHT) {
					if (map.get("type").equals("report") && map.get("unit").equals("1")) {
						intent.putExtra("bIfChooseMutiUnit", true);
					}
				}
				activity.startActivityForResult(intent, REQUEST_CHECKER);
  			}
  		});
  		
  		// 汇报审核
  		checkerImageButton.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				// Delegates to pyUser so the picker setup lives in one listener.
  				pyUser.performClick();
  			}
  		});
  		
  		// 选择共享人员
  		pyCopyUser.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
				// 共享单位和人：选择人后,将数据回复显示（初始化）
				copyMapData(copyUnitSel, Cache.conUnitNewSel, false);
				copyMapData(copyPerSel, Cache.conPersonNewSel, false);
  				intent = new Intent(activity, ConDeptSelActivity.class);
				// 是否可多选
				for (Map<String, String> map : Cache.MENUS_RIGHT) {
					if (map.get("type").equals("plan") && map.get("unit").equals("1")) {
						intent.putExtra("bIfChooseMutiUnit", true);
					}
				}
				activity.startActivityForResult(intent, REQUEST_PYCOPY);
  			}
  		});
  		
  		// 共享人员
  		copyerImageButton.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				pyCopyUser.performClick();
  			}
  		});
  		
  		// 添加汇报明细信息
  		reportAddSubAdd.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				// Opens the detail editor with an empty SubReport. llId -100 and bIfAdd true mark
  				// it as a new row, and the result comes back under REQUEST_SUB_REPORT_ADD.
  				SubReport subReport = new SubReport();
  				intent = new Intent(activity,ReportAddDetailActivity.class);
  				bundle = new Bundle();
  				bundle.putSerializable("subReport",subReport);
  				bundle.putInt("llId", -100);
  				bundle.putBoolean("bIfAdd", true);
  				intent.putExtras(bundle);
  				startActivityForResult(intent, REQUEST_SUB_REPORT_ADD);
  			}
  		});
  		
  		// 添加附件
  		reportAddAttach.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				// A long click on filesLayout opens the context menu registered in init; item 4
  				// simply dismisses it.
  				filesLayout.performLongClick();
  			}
  		});
  		
  		// 汇报类型选择
  		reportType.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				reportTypeSpinner.performClick();
  			}
  		});
  		
  		// 汇报类型选择
  		typeImageButton.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				reportTypeSpinner.performClick();
  			}
  		});
  		
  		// 显示时间选择
  		reportDisplay.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				reportDisplaySpinner.performClick();
  			}
  		});
  		
  		// 显示时间选择
  		displaytimeImageButton.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				reportDisplay.performClick();
  			}
  		});
  		
  		// 填充汇报类型
		ArrayAdapter<String> reportTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, reportTypeArr) {
		};
		
		reportTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reportTypeSpinner.setAdapter(reportTypeAdapter);
		
		// 设置日期显示
		// 新建时
  		if(StringHelper.isBlank(reportId)){
  			// A new report applies the incoming type at once. In edit mode ReportEditAsync applies
  			// the loaded type after the data arrives.
  			setTypeStringByReportType(strReportType);
  		}
		
		// 汇报类型选择监听器（即时把相关栏目显示隐藏）
		reportTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// When the selected position equals the current code, nothing happens. This is what
			// makes setSelection(2, true) inside setTypeStringByReportType a no-op while
			// strReportType is already "2".
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
				String rangType = (String) parent.getItemAtPosition(position);
				if(String.valueOf(position).equals(strReportType)){
					return;
				}
				// Resets to display-date mode first; only the 其他汇报 branch switches to the start
				// and end fields.
				reportDisplayInfo.setVisibility(View.VISIBLE);
				reportSatrtTimeInfo.setVisibility(View.GONE);
				reportEndTimeInfo.setVisibility(View.GONE);
				
				if(rangType.equals("日汇报")){// 日汇报
					reportType.setText("日汇报");
					// Clearing the label lets setTypeStringByReportType see a blank value and fill
					// the default: today for 日汇报, or the key of dataList element 0 for the other
					// periods.
					reportDisplay.setText("");
					strReportType = "0";
					if(bIfSwitch){
						setTypeStringByReportType(strReportType);
					}
				}
				else if(rangType.equals("周汇报")){// 周汇报
					reportType.setText("周汇报");
					reportDisplay.setText("");
					strReportType = "1";
					if(bIfSwitch){
						setTypeStringByReportType(strReportType);
					}
				}
				else if(rangType.equals("月汇报")){// 月汇报
					reportType.setText("月汇报");
					strReportType = "2";
					reportDisplay.setText("");
					if(bIfSwitch){
						setTypeStringByReportType(strReportType);
					}
				}
				else if(rangType.equals("季汇报")){// 季汇报
					reportType.setText("季汇报");
					strReportType = "3";
					reportDisplay.setText("");
					if(bIfSwitch){
						setTypeStringByReportType(strReportType);
					}
				}
				else if(rangType.equals("年汇报")){// 年汇报
					reportType.setText("年汇报");
					strReportType = "4";
					reportDisplay.setText("");
					if(bIfSwitch){
						setTypeStringByReportType(strReportType);
						
					}
				}
				else if(rangType.equals("其他汇报")){// 其它汇报
					reportType.setText("其他汇报");
					strReportType = "5";
					reportDisplayInfo.setVisibility(View.GONE);
					reportSatrtTimeInfo.setVisibility(View.VISIBLE);
					reportEndTimeInfo.setVisibility(View.VISIBLE);
					if(bIfSwitch){
						setTypeStringByReportType(strReportType);
					}
					// 其他汇报 resets both dates to today whenever the type changes to it, also while
					// bIfSwitch is false.
					reportStartTime.setText(TimeHelper.getCurrentDate());
					reportEndTime.setText(TimeHelper.getCurrentDate());
					
				}

			}
			public void onNothingSelected(AdapterView<?> parent) { 
				// Reapplies the current type so the labels and visible fields match strReportType
				// again.
				setTypeStringByReportType(strReportType);
			}
		});
		
		// Edit mode loads the stored report; a new report instead lists the reports the user has
		// been asked to write.
		if (StringHelper.isNotBlank(reportId)) {
	        new ReportEditAsync().execute("");
        } else {
	        new getNotWritePlan().execute("");
        }
	}
	
	// 根据已选人员生成名称和id串
	private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Called with "checker" or "pyCopy". doInBackground joins the people in checkerPerSel or
		 * copyPerSel into comma-separated id and name strings, and onPostExecute stores them in
		 * the matching fields and EditText. Only the person maps are read here.
		 */
		String sign;// 选择类型（审核人或共享人）
		StringBuffer ids;
		StringBuffer users;
		String names;
		String nameIds;
		Map<String, LinkedHashMap<String, ContactNew>> conMap;
		Map<String, Contact> map = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ids = new StringBuffer();
			users = new StringBuffer();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				sign = params[0];
				// Any other argument leaves conMap null. The exception that follows is caught, the
				// task returns false, and onPostExecute then changes nothing.
				if (sign.equals("checker")) {
					conMap = checkerPerSel;
				} else if (sign.equals("pyCopy")) {
					conMap = copyPerSel;
				}

				if (!conMap.isEmpty()) {
					for (Map.Entry<String, LinkedHashMap<String, ContactNew>> unitEntry : conMap
							.entrySet()) {
						// 人
						for (Map.Entry<String, ContactNew> entry : unitEntry.getValue().entrySet()) {
							ContactNew con = entry.getValue();
							ids.append(entry.getKey()).append(",");
							users.append(con.getDeptName()).append(",");
						}

					}

					names = users.toString();
					nameIds = ids.toString();
					// Each id and name is followed by a comma, so the last comma is cut off. For
					// example, people u1 and u2 give "u1,u2," and then "u1,u2". The names come out
					// in the same order as the ids.
					names = names.substring(0, names.lastIndexOf(","));
					nameIds = nameIds.substring(0, nameIds.lastIndexOf(","));

				} else {
					names = "";
					nameIds = "";
				}

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The fields and texts are only updated on success, so a failed run keeps the previous
			// checker or sharer strings.
			if (result) {
				if (sign.equals("checker")) {
					checkerNames = names;
					checkerIds = nameIds;
					pyUser.setText(checkerNames);
					
				} else if (sign.equals("pyCopy")) {
					sharerNames = names;
					sharerIds = nameIds;
					pyCopyUser.setText(sharerNames);
				}

				// 释放
				map = null;
			}
		}
	}
	
	/**
	 * @Title: ReportEditAsync
	 * @Description: 汇报编辑取得汇报信息
	 *
	 */
	private class ReportEditAsync extends AsyncTask<String, Integer, Boolean> {

		// 编辑汇报
		@Override
		protected void onPreExecute() {
			// The loading dialog is dismissed in onPostExecute's finally block, so it closes on
			// success, failure and exception alike.
			progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...",true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// resInfo is shared with the other tasks and with confirmDelete. It is reset first so
			// an earlier response cannot pass the success check below.
			resInfo = null;
			try {
				resInfo = reportClient.getReportView(reportId);
				// A success code of 0 is the only case treated as success. Otherwise msg stays
				// unset unless an exception occurred, and onPostExecute falls back to the server
				// message.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "读取汇报信息失败";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					if (resInfo != null && !resInfo.equals("")) {
						checkerIds = resInfo.getString("PY_USER_ID").toString();
						sharerIds = resInfo.getString("COPY_USER_ID").toString();
						sharerNames = resInfo.getString("COPY_USER").toString();
						strReportType = resInfo.getString("REPORT_TYPE").toString();
						checkerNames = resInfo.getString("PY_USER").toString();
						reportDisplay.setText(resInfo.getString("DISPLAY_TIME"));
						reportTitle.setText(resInfo.getString("REPORT_TITLE"));
						reportStartTime.setText(resInfo.getString("START_TIME"));
						reportEndTime.setText(resInfo.getString("END_TIME"));
						// REPORT_CONTENT is stored as HTML and is shown through Html.fromHtml.
						reportContent.setText(Html.fromHtml(resInfo.getString("REPORT_CONTENT")));
						// 转换页面控制用
						bIfSwitch = false;
						
						// A report picked from the not-written list opens with its type, dates and
						// checkers fixed and without the draft button. Title, content and sharers
						// stay editable.
						if(bIfNotWrite){// 未写汇报时
							// 不可编辑:只查看
							reportDisplay.setEnabled(false);//汇报日期
							reportStartTime.setEnabled(false);//汇报开始时间
							starttimeImageButton.setEnabled(false);
							reportEndTime.setEnabled(false);// 结束时间
							endtimeImageButton.setEnabled(false);
							pyUser.setEnabled(false);
							checkerImageButton.setEnabled(false);// 汇报选择
							reportTypeSpinner.setEnabled(false);// 类型
							reportType.setEnabled(false);
							typeImageButton.setEnabled(false);
							displaytimeImageButton.setEnabled(false);// 汇报时间
							reportAddDrafts.setVisibility(View.GONE);
							// Removing the listener stops the setSelection call in
							// setTypeStringByReportType from running the type-change logic on the
							// locked form.
							reportTypeSpinner.setOnItemSelectedListener(null);
						}
						 
						
						// 设置日期类型
						setTypeStringByReportType(strReportType);
						
						// 设置汇报人员
						String users = resInfo.getString("PY_USER");
						// Ids and names are paired by position and all are filed under
						// Cache.ORG_ID. The name list needs at least as many entries as the id
						// list; otherwise the index error goes to the catch below, which shows the
						// failure toast and closes the screen.
						String[] tempIdArr = resInfo.getString("PY_USER_ID").split(",");
						String[] tempNameArr = users.split(",");
						// 清空
						checkerPerSel.clear();
						for (int i = 0; i < tempIdArr.length; i++) {
							if (checkerPerSel.get(Cache.ORG_ID) == null) {
								LinkedHashMap<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
								map.put(tempIdArr[i], new ContactNew(1, Cache.ORG_ID,tempIdArr[i], "",tempNameArr[i], ""));
								checkerPerSel.put(Cache.ORG_ID, map);
							} else {
								(checkerPerSel.get(Cache.ORG_ID)).put(tempIdArr[i], new ContactNew(1, Cache.ORG_ID,tempIdArr[i], "", tempNameArr[i], ""));
							}
						}
						pyUser.setText(users);
						
						// 设置共享人
						String copyUsers = resInfo.getString("COPY_USER");
						String copyIds = resInfo.getString("COPY_USER_ID");
						// 清空
						copyPerSel.clear();
						// Sharers are optional. When COPY_USER is blank, copyPerSel stays empty
						// and pyCopyUser keeps its current text, which is why the not-written path
						// clears that text before loading.
						if (StringHelper.isNotBlank(copyUsers)) {
							String[] tempCopyIdArr = copyIds.split(",");
							String[] tempCopyNameArr = copyUsers.split(",");
							for (int i = 0; i < tempCopyIdArr.length; i++) {
								if (copyPerSel.get(Cache.ORG_ID) == null) {
									LinkedHashMap<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
									map.put(tempCopyIdArr[i], new ContactNew(1, Cache.ORG_ID, tempCopyIdArr[i], "", tempCopyNameArr[i], ""));
									copyPerSel.put(Cache.ORG_ID, map);
								} else {
									(copyPerSel.get(Cache.ORG_ID)).put(tempCopyIdArr[i], new ContactNew(1, Cache.ORG_ID, tempCopyIdArr[i], "", tempCopyNameArr[i], ""));
								}
							}
							pyCopyUser.setText(copyUsers);
						}
						
						// 设置附件内容
						objectId = resInfo.getString("OBJECT_ID");
						List<Map<String, String>> ls = resInfo.getList("REPORT_FILE_LIST");
						// Each stored file is added to fileList and drawn with loadAttach, so
						// removeAttach can later find and delete it in the same way as a new
						// upload.
						if(ls!=null && ls.size() >0){
							for (int i = 0; i < ls.size(); i++) {
								FileInfo fileInfo = new FileInfo();
								fileInfo.setFileId(ls.get(i).get("REPORT_FILE_ID"));
								fileInfo.setFileName(ls.get(i).get("REPORT_FILE_TITLE"));
								fileInfo.setFileType(ls.get(i).get("REPORT_FILE_TYPE"));
								fileInfo.setFileSize(ls.get(i).get("REPORT_FILE_SIZE"));
								fileInfo.setaUrl(ls.get(i).get("REPORT_FILE_URL"));
								fileList.add(fileInfo);
								loadAttach(fileInfo);
							}
						}
						
						// Turned back on only after the whole form is filled.
						bIfSwitch = true;
					}
				}else{
					if(StringHelper.isNotBlank(msg)){
						showToast(msg, 2000);
					}else if(resInfo !=null && StringHelper.isNotBlank(resInfo.getMsg())){
						showToast(resInfo.getMsg(), 2000);
					}else{
						showToast("获取汇报信息失败！", 2000);
					}
					
					// Every failed load closes the screen, since an empty form would save as a new
					// report.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取汇报信息失败！", 2000);
				finish();
				
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	
	/**
	 * 
	 * @Title: cancleReport
	 * @Description: 取消
	 * @return void
	 */
	private void cancleReport() {

		// Editing always asks before leaving. A new report closes without asking only when title,
		// content, checker and sharer are empty and the display date still equals timeValueDef.
		// Detail rows, start and end dates and attachments are not part of that test.
		reportTitleVal = reportTitle.getText().toString().trim();
		reportContentVal = reportContent.getText().toString().trim();
		timeValue = reportDisplay.getText().toString().trim();
		pyUserVal = pyUser.getText().toString().trim();
		pyCopyUserVal = pyCopyUser.getText().toString().trim();
		List<SubReport> subReportList = ReportAddActivity.this.subReportList;
		
		if (reportId != null && !reportId.equals("")) {// 修改时
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("提示");
			alert.setIcon(android.R.drawable.ic_menu_revert);
			alert.setMessage("离开后您填写的数据将会丢弃，您确定要离开吗?");
			alert.setButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					alert.dismiss();
					finish();
				}
			});
			alert.setButton2("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					alert.dismiss();
				}
			});
			alert.show();
		} else {// 新添加时判断是否输入了内容
			if (reportTitleVal.equals("") && reportContentVal.equals("") && timeValue.equals(timeValueDef) && pyUserVal.equals("") && pyCopyUserVal.equals("")) {
				finish();
			} else {
				final AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("提示");
				alert.setIcon(android.R.drawable.ic_menu_revert);
				alert.setMessage("离开后您填写的数据将会丢弃，您确定要离开吗?");
				alert.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						alert.dismiss();
						finish();
					}
				});
				alert.setButton2("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						alert.dismiss();
					}
				});
				alert.show();
			}
		}
		
	}

	/**
	 * 
	 * @Title: saveReport
	 * @Description: 提交汇报
	 * @return void
	 */
	private void saveReport() {
		// Fields are checked in order: title, checker, content. Only the first failure is
		// reported, and nothing is sent until all three pass.
		reportTitleVal = reportTitle.getText().toString().trim();
		reportContentVal = reportContent.getText().toString().trim();
		timeValue = reportDisplay.getText().toString().trim();
		pyUserVal = pyUser.getText().toString().trim();
		pyCopyUserVal = pyCopyUser.getText().toString().trim();
		startTime = reportStartTime.getText().toString().trim();
		endTime = reportEndTime.getText().toString().trim();
		
		//日汇报时，开始时间=结束时间=当前时间
		if(strReportType.equals("0")){
			startTime = endTime = TimeHelper.getCurrentDate();//当前日期
		}
		
		List<SubReport> subReportList = ReportAddActivity.this.subReportList;

		if (reportTitleVal.equals("")) {
			reportTitle.requestFocus();
			reportTitle.setError("请输入汇报主题!");
		}  else if (pyUserVal.equals("")) {
			showToast("汇报审核人不能为空！", 2000);
		}  else if (reportContentVal.equals("")) {
			reportContent.requestFocus();
			reportContent.setError("请输入汇报内容！");
		}else {// 校验通过，保存
			
			// 其他汇报不传时间，使用开始时间和结束时间
			if(reportSatrtTimeInfo.getVisibility() == View.GONE){
				// 数据为空(日期为空否)
				if(dataList == null || dataList.isEmpty()){
					
			}else{
					// Searches dataList for the entry whose key is the chosen label and takes its
					// value. The first non-empty match wins.
					String tempStr = "";
					// 数据存在
					for(Map<String, String> item : dataList){
						// 获取选择时间段
						if(null != item.get(timeValue) && !item.get(timeValue).equals("")){
							tempStr = item.get(timeValue);
							break;
						}
					}
					
					// If the label matches no entry, both dates fall back to today.
					if(tempStr == null || tempStr.equals("")){
						startTime = TimeHelper.getCurrentDate();
						endTime = TimeHelper.getCurrentDate();
					}else{
						// Splits at the first space, so a value "S E" gives start "S" and end "E".
						// This means the start part must not contain a space.
						startTime = tempStr.substring(0,tempStr.indexOf(" "));
						endTime = tempStr.substring(tempStr.indexOf(" ")+1);
					}
					
				}
			}else{
				
				// 判断开始时间、结束时间大小
				if(!startTime.equals("") && !endTime.equals("")){
					// Plain string comparison is enough here because both dates use the
					// fixed-width yyyy-MM-dd pattern, where text order matches date order.
					if(startTime.compareTo(endTime)>0){
						showToast("开始时间不能大于结束时间！", 2000);
						return;
					}
				}
				
				// 其他汇报 has no period label, so the range itself becomes the display value that
				// gets saved.
				timeValue = startTime + "至"+endTime;
			}
			
			// 上传的汇报明细
			List<Map<String, String>> reportDetailList = new ArrayList<Map<String, String>>();
			ObjectMapper mapper = new ObjectMapper();
			if (subReportList != null && !subReportList.isEmpty()) {
				for (SubReport cell : subReportList) {
					Map<String, String> reportMap = new HashMap<String, String>();
					reportMap.put("REPORT_DETAIL", cell.getReportDetail());
					reportMap.put("REPORT_TARGET", cell.getReportTarget());
					reportDetailList.add(reportMap);
				}

				try {
					reportDetailListVal = mapper
							.writeValueAsString(reportDetailList);
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The save request runs off the UI thread and reads the fields filled above.
			new WorkplanSaveAsync().execute("");

		}

	}
	
	/**
	 * 
	 * @Title: setTypeStringByReportType
	 * @Description: 根据汇报类型选择对日期类型进行设置（类型也进行了设置）
	 * @param strReportType
	 * @return void
	 */
	public void setTypeStringByReportType(String strReportType){
		
		// 默认只显示显示时间
		reportDisplayInfo.setVisibility(View.VISIBLE);
		reportSatrtTimeInfo.setVisibility(View.GONE);
		reportEndTimeInfo.setVisibility(View.GONE);
		// Current values are read before any change, so fields that already hold text keep it and
		// defaults only fill blanks.
		String reportDisplayVal = reportDisplay.getText().toString().trim();
		String startTime = reportStartTime.getText().toString().trim();
		String endTime = reportEndTime.getText().toString().trim();
		
		if(strReportType.equals("0")){
			reportType.setText("日汇报");
			
			// For a day report the default, and timeValueDef, is today, and only when the field is
			// empty.
			if(reportDisplayVal.equals("")){
				timeValueDef = TimeHelper.getCurrentDate();
				reportDisplay.setText(timeValueDef);
			}
			
    		// The day type turns reportDisplay into a date-picker trigger. The period types
    		// replace this listener in setSpinnerClickListenter with one that opens the period
    		// spinner.
    		reportDisplay.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				final Calendar cal = Calendar.getInstance();// 初始化
    				// The picker starts at the shown date. DatePicker's monthOfYear and
    				// Calendar.MONTH are both zero-based, so the values pass straight through.
    				cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd", reportDisplay.getText().toString()));
    				new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
    					public void onDateSet(DatePicker datePicker, int year,
    							int monthOfYear, int dayOfMonth) {
    						cal.set(Calendar.YEAR, year);// 年
    						cal.set(Calendar.MONTH, monthOfYear);// 月
    						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);// 日
    						reportDisplay.setText(df.format(cal.getTime()));// 格式化日期
    					}
    				// 设置初始日期
    				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
    						.get(Calendar.DAY_OF_MONTH)).show();
    			}
    		});
		}else if(strReportType.equals("1")){
			reportType.setText("周汇报");
			// The spinner is moved to match the type. The type listener then sees that the
			// position equals strReportType and returns early.
			reportTypeSpinner.setSelection(1,true);
			dataList = reportClient.getWeek();
			
			if(reportDisplayVal.equals("")){
				// A blank display takes the label of dataList element 0 as the default period.
				reportDisplayVal = dataList.get(0).keySet().iterator().next();
			}
			
			setSpinnerClickListenter(reportDisplayVal, dataList);
			
		}else if(strReportType.equals("2")){
			reportType.setText("月汇报");
			reportTypeSpinner.setSelection(2,true);
			
			dataList = reportClient.getMonth();
			if(reportDisplayVal.equals("")){
				reportDisplayVal = dataList.get(0).keySet().iterator().next();
			}
			setSpinnerClickListenter(reportDisplayVal, dataList);
			
		}else if(strReportType.equals("3")){
			reportType.setText("季汇报");
			reportTypeSpinner.setSelection(3,true);
			
			dataList = reportClient.getQuarter();
			if(reportDisplayVal.equals("")){
				reportDisplayVal = dataList.get(0).keySet().iterator().next();
			}
			setSpinnerClickListenter(reportDisplayVal, dataList);
			
		}else if(strReportType.equals("4")){
			reportType.setText("年汇报");
			reportTypeSpinner.setSelection(4,true);
			
			dataList = reportClient.getYear();
			if(reportDisplayVal.equals("")){
				reportDisplayVal = dataList.get(0).keySet().iterator().next();
			}
			setSpinnerClickListenter(reportDisplayVal, dataList);
			
		}else if(strReportType.equals("5")){
			reportType.setText("其他汇报");
			reportTypeSpinner.setSelection(5,true);
			
			reportDisplayInfo.setVisibility(View.GONE);
			reportSatrtTimeInfo.setVisibility(View.VISIBLE);
			reportEndTimeInfo.setVisibility(View.VISIBLE);
			
			// Blank dates default to today. When editing, non-blank dates are refilled from the
			// loaded START_TIME and END_TIME.
			if(startTime.equals("")){
				reportStartTime.setText(TimeHelper.getCurrentDate());
			}else if(StringHelper.isNotBlank(reportId)){// 编辑时，设置开始时间
				reportStartTime.setText(resInfo.getString("START_TIME"));
			}
			
			if(endTime.equals("")){
				reportEndTime.setText(TimeHelper.getCurrentDate());
			}else if(StringHelper.isNotBlank(reportId)){// 编辑时，设置结束时间
				reportEndTime.setText(resInfo.getString("END_TIME"));
			}
			
			// 其他汇报
    		reportStartTime.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				final Calendar cal = Calendar.getInstance();
    				cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd", reportStartTime.getText().toString()));
    				new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
    					public void onDateSet(DatePicker datePicker, int year,
    							int monthOfYear, int dayOfMonth) {
    						cal.set(Calendar.YEAR, year);// 年
    						cal.set(Calendar.MONTH, monthOfYear);// 月
    						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);// 日
    						reportStartTime.setText(df.format(cal.getTime()));// 格式化日期
    					}
    				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
    						.get(Calendar.DAY_OF_MONTH)).show();
    			}
    		});
    		// The image buttons reuse the text fields' click listeners, so each date has a single
    		// picker implementation.
    		starttimeImageButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				reportStartTime.performClick();
    			}
    		});
    		
    		reportEndTime.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				final Calendar cal = Calendar.getInstance();// 初始化
    				cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd", reportEndTime.getText().toString()));
    				new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
    					public void onDateSet(DatePicker datePicker, int year,
    							int monthOfYear, int dayOfMonth) {
    						cal.set(Calendar.YEAR, year);// 年
    						cal.set(Calendar.MONTH, monthOfYear);// 月
    						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);// 日
    						reportEndTime.setText(df.format(cal.getTime()));// 格式化日期
    					}
    				// 设置初始日期
    				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
    						.get(Calendar.DAY_OF_MONTH)).show();
    			}
    		});
    		endtimeImageButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				reportEndTime.performClick();
    			}
    		});
			
		}
		
	}

	/**
	 * @param dataDefault 弹出列表默认选项
	 * @param dataList 弹出列表 
	 * @Title: setSpinnerClickListenter
	 * @Description: 设置下拉Spinner监听器
	 *
	 */
	private void setSpinnerClickListenter(String dataDefault,List<Map<String, String>> dataList){
		
		// For period types, tapping the display text opens the hidden period spinner instead of a
		// date picker.
		reportDisplay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				reportDisplaySpinner.performClick();
			}
		});
		
		int selectedId = 0;// 显示选中项
		// The spinner lists dataList elements 1 to n-1, so index 0 is left out. For example, with
		// five elements there are four labels, and a default equal to element 3's key gives
		// selectedId 2. If no label matches, the selection stays at 0 while the text still shows
		// dataDefault.
		String[] dataArr = new String[dataList.size() -1];
		for(int i=1;i<dataList.size();i++){
			dataArr[i-1] = dataList.get(i).keySet().iterator().next();
			
			if(dataDefault ==null)
			{
				
			}else if(dataDefault.equals(dataArr[i-1])){
				selectedId = i-1;
			}
		}
		
		// Recorded so cancleReport can tell whether the user moved away from the default period.
		timeValueDef = dataDefault;
		
		ArrayAdapter<String> reportDisplayAdapter = new ArrayAdapter<String>(this,
				R.layout.report_add_spinner_item, dataArr) {
		};
		reportDisplayAdapter.setDropDownViewResource(R.layout.report_add_spinner_dropdown_item);
		reportDisplaySpinner.setAdapter(reportDisplayAdapter);
		
		reportDisplaySpinner.setSelection(selectedId,true);
		reportDisplay.setText(dataDefault);
		
		reportDisplaySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
				String rangType = (String) parent.getItemAtPosition(position);
				// The chosen label goes into reportDisplay, which saveReport reads as timeValue to
				// find the start and end in dataList.
				reportDisplay.setText(rangType);
			}
			
			public void onNothingSelected(AdapterView<?> parent) { 
				String rangType = (String) parent.getItemAtPosition(0);
				reportDisplay.setText(rangType);
			}
		});
	}
	
	/**
	 * @param subReport
	 * @Title: addSubReportUI
	 * @Description: 添加汇报明细界面布局
	 *
	 */
	private void addSubReportUI(SubReport subReport){
		// Inflates one detail row, tags its views so later edits and deletes can find it, and
		// appends both the view and the SubReport.
		View view = inflater.inflate(R.layout.report_add_detail_title,
				null);
		LinearLayout ll = (LinearLayout) view
				.findViewById(R.id.report_add_sub_report_ll);
		TextView textView = (TextView) view
				.findViewById(R.id.report_add_detail_title_txt);
		textView.setText("点击编辑汇报明细信息");
		
		if(!ReportAddDetailActivity.isFull(subReport)){
    		textView.append("\n");
    		textView.append("(该汇报明细未填写完整)");
    		String s = textView.getText().toString();
    		SpannableStringBuilder style = new SpannableStringBuilder(s);
    		// Colours the text from "(" to the end dark red and makes it 20 pixels high, so the
    		// incomplete note stands out under the title.
    		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkred)),s.indexOf("("), s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
    		CharacterStyle span = new AbsoluteSizeSpan(20);  
    		style.setSpan(span, s.indexOf("("), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
    		textView.setText(style);  
		}
		
		
		// 标题和删除图标的id基数
		textView.setId(69757 + ++subReportId);
				textView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						SubReport subReport = (SubReport) v
								.getTag(R.id.KEY_SUB_PLAN_DOMAIN);
						// The SubReport is taken out of the list while the editor is open. Both
						// the OK result and a cancelled edit add the returned copy back in
						// onActivityResult.
						subReportList.remove(subReport);
    					// 转到汇报明细界面 
    					intent = new Intent(ReportAddActivity.this,ReportAddDetailActivity.class);
    					bundle = new Bundle();
    					bundle.putSerializable("subReport", subReport);
    					// KEY_SUB_PLAN_POS holds the row counter, which is also the row
    					// LinearLayout's id. The result uses it with findViewById to find the row
    					// again.
    					bundle.putInt("llId", Integer.parseInt(v.getTag(R.id.KEY_SUB_PLAN_POS).toString()));
    					bundle.putBoolean("bIfAdd",false);
    					intent.putExtras(bundle);
    					startActivityForResult(intent, REQUEST_SUB_REPORT_EDIT);
					}
				});
		ImageView imageView = (ImageView) view
						.findViewById(R.id.report_add_detail_title_img);
				imageView.setId(77758 + subReportId);
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(final View v) {
						new AlertDialog.Builder(activity)
								.setTitle("删除提示")
								.setMessage("您确认要删除该汇报明细吗?")
								.setPositiveButton("确定",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialogInterface,int i) {

													try {
														subReportList.remove((SubReport) v
																.getTag(R.id.KEY_SUB_PLAN_DOMAIN));// 删除记录
														// KEY_SUB_PLAN_VIEW holds the inflated row, so the
														// whole row is removed, not just the icon.
														reportAddSub.removeView(((View)v.getTag(R.id.KEY_SUB_PLAN_VIEW))); // 删除界面
													} catch (Exception e) {
														e.printStackTrace();
													}
												
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialogInterface,int i) {
												dialogInterface.dismiss();
											}
										})

								.show();
					}
				});
				// Tag chain: the layout holds the title id, the title holds the icon id, and all
				// three hold the SubReport. onActivityResult follows layout id, then title id,
				// then icon id to rebind an edited SubReport on each view.
				textView.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
				textView.setTag(R.id.KEY_SUB_PLAN_IMAGEVIEW_ID, 77758 + subReportId);
				textView.setTag(R.id.KEY_SUB_PLAN_POS, subReportId);
				ll.setTag(R.id.KEY_SUB_PLAN_TITLE_ID, textView.getId());
				ll.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
				ll.setId(subReportId);
				view.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
				view.setTag(R.id.KEY_SUB_PLAN_TITLE_ID, textView.getId());
				imageView.setTag(R.id.KEY_SUB_PLAN_VIEW, view);
				imageView.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
				reportAddSub.addView(view);
				subReportList.add(subReport);
	}

	/**
	 * 附件来源菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 to 3 start an upload and 4 only closes the menu.
		menu.add(0, 1, 1, "手机拍照");
		menu.add(0, 2, 1, "本机相册");
		menu.add(0, 3, 2, "选择本地文件");
		menu.add(0, 4, 3, "取消");
	}
	
	/**
	 *
	 * @param item
	 * @Description:菜单选择
	 * @return boolean
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 1:
		case 2:
		case 3:
			this.intent = new Intent(activity, FileUploadActivity.class);
			// The menu item id itself is passed as operType, so items 1, 2 and 3 must keep the ids
			// FileUploadActivity expects.
			this.intent.putExtra("operType", item.getItemId());
			this.intent.putExtra("objectId", this.objectId);
			this.intent.putExtra("uploadType", 1);
			this.startActivityForResult(intent, REQUEST_CODE_FILE);
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * 加载附件
	 *
	 * @param file
	 * @return void
	 */
	private void loadAttach(FileInfo file) {
		try {
			// A divider is added before every row except the first, so children go row, divider,
			// row. With three files there are five children and the rows sit at indexes 0, 2 and
			// 4. removeAttach depends on this layout.
			if (this.filesLayout.getChildCount() > 0) {
				View view2 = new View(this);
				view2.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
				LP_FW_1_H.setMargins(0, 10, 0, 10);
				this.filesLayout.addView(view2, LP_FW_1_H);
			}

			LinearLayout view = (LinearLayout) LayoutInflater.from(activity)
					.inflate(R.layout.list_item_file_edit, null);
			fileIconImageView = (ImageView) view.findViewById(R.id.iv_icon);
			// The icon is chosen from the text from the last "." onward, for example ".pdf" for
			// "a.pdf".
			fileIconImageView.setBackgroundResource(AndroidHelper
					.getTypePic(file.getFileName().substring(
							file.getFileName().lastIndexOf("."))));
			fileNameTv = (TextView) view.findViewById(R.id.tv_title);
			fileDeleteBtn = (ImageView) view.findViewById(R.id.iv_delete);
			String displayName = file.getFileName()
					+ " <font color='green'>(" + file.getFileSize() + ")</span>";
			fileNameTv.setText(Html.fromHtml(displayName));
			// The delete icon carries its FileInfo, which confirmDelete reads back from the view
			// tag.
			fileDeleteBtn.setTag(file);

			fileDeleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(v);
				}
			});

			this.filesLayout.addView(view, LP_FW);
			this.filesLayout.setVisibility(View.VISIBLE);
			// Scrolls toward the new row's on-screen position so the added attachment comes into
			// view.
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			scrollView.scrollTo(location[0], location[1]);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除确认
	 *
	 * @param v
	 * @return void
	 */
	private void confirmDelete(final View v) {
		// The row is removed locally only after the server reports success code 0; otherwise the
		// server message is shown and the row stays.
		final FileInfo file = (FileInfo) v.getTag();
		new AlertDialog.Builder(this).setTitle("提示")
				.setIcon(R.drawable.icon_attachment)
				.setMessage("您确定要删除该文件(" + file.getFileName().toString() + ")吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							FileClient fileClient = new FileClient();
							resInfo = fileClient.deleteFile(file.getFileId(),
									"1");
							if (resInfo != null
									&& resInfo.getSuccess() == 0) {
								removeAttach(file, v);
								showToast("删除附件成功!", Toast.LENGTH_SHORT);
							} else {
								showToast(resInfo.getMsg(), Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast("删除附件失败!" + e.getMessage(),
									Toast.LENGTH_SHORT);
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).show();

	}

	/**
	 * 移除附件
	 *
	 * @param file
	 * @param v
	 * @return void
	 */
	private void removeAttach(FileInfo file, View v) {
		try {
			// 横线
			if (this.filesLayout.getChildCount() > 1) {
				// p is the index of the row being removed. The divider before it (index p - 1) goes
				// with it. For the first row (p = 0) the divider after it, at index 1, goes
				// instead. Removing the row at index 2 removes child 1.
				int p = this.filesLayout.indexOfChild((View) v.getParent());
				// 最后一个的横线，往前推进一个
				this.filesLayout.removeView(this.filesLayout
						.getChildAt(p > 0 ? p - 1 : 1));
			}
			// When the list becomes empty, objectId is cleared so the next upload starts a new
			// attachment group.
			if (fileList != null && fileList.size() > 0) {
				fileList.remove(file);
			}
			if (fileList != null && fileList.size() == 0) {
				this.objectId = "";
				this.filesLayout.setVisibility(View.GONE);
			}
			// The row is removed by reference after its divider, so the index shift from removing
			// the divider does not matter.
			this.filesLayout.removeView((View) v.getParent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		cancleReport();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled here, except for the cancelled detail edit in the
		// else branch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FILE:
				this.filesLayout.setVisibility(View.VISIBLE);
				// The upload result carries the attachment group id, which replaces the current
				// one.
				objectId = data.getStringExtra("objectId");
				FileInfo file = (FileInfo) data
						.getSerializableExtra("fileInfo");
				this.fileList.add(file);
				loadAttach(file);
				break;

			//汇报明细编辑请求码
			case REQUEST_SUB_REPORT_EDIT:
				// The edited SubReport is appended again and rebound to every view in its row, as
				// described by the tag chain set in addSubReportUI.
				SubReport subReport = (SubReport) data.getExtras().get("subReport");
				subReportList.add(subReport);// 添加当前数据
				
				int llId = data.getExtras().getInt("llId");// 获取编辑的当前view的标识（同创建时LinearLayout的id）
				LinearLayout ll = (LinearLayout) reportAddSub.findViewById(llId);
    			ll.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
    			TextView tv = (TextView) reportAddSub.findViewById(Integer.parseInt(ll.getTag(R.id.KEY_SUB_PLAN_TITLE_ID).toString()));
				tv.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);

				ImageView imageView = (ImageView)reportAddSub.findViewById(Integer.parseInt(tv.getTag(R.id.KEY_SUB_PLAN_IMAGEVIEW_ID).toString()));
				imageView.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
				//标题设置
				tv.setText("点击编辑汇报明细信息");
				if(!subReport.getbIfProperty()){
    	    		tv.append("\n");
    	    		tv.append("(该汇报明细未填写完整)");
    	    		String s = tv.getText().toString();
    	    		SpannableStringBuilder style = new SpannableStringBuilder(s);
    	    		// The colour span skips the "(" and the last character, while the size span
    	    		// covers the whole parenthesised note.
    	    		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkred)),s.indexOf("(")+1, s.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    	    		CharacterStyle span = new AbsoluteSizeSpan(20);
    	    		style.setSpan(span, s.indexOf("("), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
    	    		tv.setText(style); 
    			}
				// Captured so the delete prompt can quote the "(...)" note when the row is marked
				// incomplete.
				final String title = tv.getText().toString().trim();
				
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(final View v) {
					new AlertDialog.Builder(activity)
					.setTitle("删除提示")
					.setMessage("您确认要删除该汇报明细"+(title.contains("(") ? title.substring(title.indexOf("(")):"")+"吗?")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,int i) {

								try {
									subReportList.remove((SubReport) v
											.getTag(R.id.KEY_SUB_PLAN_DOMAIN));// 删除记录
									reportAddSub.removeView(((View) v
											.getTag(R.id.KEY_SUB_PLAN_VIEW))); // 删除界面
								} catch (Exception e) {
									e.printStackTrace();
								}
							
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,int i) {
							dialogInterface.dismiss();
						}
					})
		
			.show();
					}
				});
			
				break;

			// 汇报审核人选择
			case REQUEST_CHECKER:
				// 将所选单位下的人员加入选择数据
				if (!Cache.conUnitNewSel.isEmpty()) {
					//人与组织
					for (Map.Entry<String, LinkedHashMap<String, ContactNew>> unitEntry : Cache.conUnitNewSel.entrySet()) {
						String orgId = unitEntry.getKey();
						// 人
						for (Map.Entry<String, ContactNew> entry : unitEntry.getValue().entrySet()) {
							ContactNew con = entry.getValue();
							getUserIdAndNameByDeptId(orgId, con.getDeptCode());
						}

					}
				}
				
				// 将部门和人员的选择数据分别保存至已选择的部门和人员中
				copyMapData(Cache.conUnitNewSel, checkerUnitSel, true);
				copyMapData(Cache.conPersonNewSel, checkerPerSel, true);
				new InitSelPerson().execute("checker");
				break;
			
			// 共享人选择
			case REQUEST_PYCOPY:
				// 将所选单位下的人员加入选择数据
				if (!Cache.conUnitNewSel.isEmpty()) {
					//人与组织
					for (Map.Entry<String, LinkedHashMap<String, ContactNew>> unitEntry : Cache.conUnitNewSel.entrySet()) {
						String orgId = unitEntry.getKey();
						// 人
						for (Map.Entry<String, ContactNew> entry : unitEntry.getValue().entrySet()) {
							ContactNew con = entry.getValue();
							getUserIdAndNameByDeptId(orgId, con.getDeptCode());
						}

					}
				}
				
				// 将部门和人员的选择数据分别保存至已选择的部门和人员中
				copyMapData(Cache.conUnitNewSel, copyUnitSel, true);
				copyMapData(Cache.conPersonNewSel, copyPerSel, true);
				new InitSelPerson().execute("pyCopy");
				break;
			
			// 添加汇报明细请求码
			case REQUEST_SUB_REPORT_ADD:
				// A new detail row is built from the returned SubReport and added to both the
				// layout and subReportList.
				SubReport unit = (SubReport) data.getExtras().get("subReport");
				addSubReportUI(unit);
				break;

			case REQUEST_NOT_WRITE:// 未写汇报传递时
				// The picked report's id becomes reportId, so the later save refers to that report
				// rather than creating a new one.
				reportId = data.getStringExtra("id");
				notWriteTextView.setVisibility(View.GONE);
				bIfNotWrite = true;
				
				// 清空已选部门和人员
				Cache.conUnitNewSel.clear();
				Cache.conPersonNewSel.clear();
				checkerUnitSel.clear();
				checkerPerSel.clear();
				copyUnitSel.clear();
				copyPerSel.clear();
				// Cleared by hand because ReportEditAsync leaves pyCopyUser untouched when the
				// loaded report has no sharers.
				pyCopyUser.setText("");
				new ReportEditAsync().execute("");
				break;
			
			default:
				break;
			}
		}else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_SUB_REPORT_EDIT
				&& !data.getExtras().getBoolean("bIfAdd")) {
			// A cancelled edit returns the unchanged SubReport that was removed when the editor
			// opened. Adding it back and rebinding it keeps the list and the row tags in step.
			SubReport subReport = (SubReport) data.getExtras().get("subReport");
			subReportList.add(subReport);// 添加当前数据
			
			int llId = data.getExtras().getInt("llId");// 获取编辑的当前view的标识（同创建时LinearLayout的id）
			LinearLayout ll = (LinearLayout) reportAddSub.findViewById(llId);
			ll.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
			TextView tv = (TextView) reportAddSub.findViewById(Integer.parseInt(ll.getTag(R.id.KEY_SUB_PLAN_TITLE_ID).toString()));
			tv.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);

			ImageView imageView = (ImageView)reportAddSub.findViewById(Integer.parseInt(tv.getTag(R.id.KEY_SUB_PLAN_IMAGEVIEW_ID).toString()));
			imageView.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
		}
	}
	
	/**
	 * @Title: WorkplanSaveAsync
	 * @Description: 汇报保存
	 *
	 */
	private class WorkplanSaveAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// Dismissed in onPostExecute's finally block on every path.
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在保存数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			resInfo = null;
			try {
				// Sends the snapshot made by saveReport. reportId is empty or null for a new
				// report, and the loaded id when editing or writing a requested report.
				resInfo = reportClient.addReport(reportId, reportTitleVal,
						strReportType, saveState, timeValue, startTime, endTime,
						checkerIds, checkerNames, sharerIds, sharerNames,
						reportContentVal, reportDetailListVal, objectId);
				if (resInfo != null
						&& resInfo.getSuccess() == 0) {
					return true;
				} else {

				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "汇报保存失败！";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					if (saveState.equals("0")) {
						showToast("发送汇报成功!", 2000);
						// After a submit, not a draft, refreshUnread runs when checkerIds contains
						// Cache.SID.
						if (checkerIds.contains(Cache.SID)) {
							refreshUnread("menu_office_report", 1);
						}
					} else {

						showToast("暂存汇报成功!", 2000);
					}

					// Tells the caller which list and type to show. The broadcast also refreshes
					// any listening report lists before the screen closes.
					intent = new Intent();
					intent.putExtra("listType", "00A");
					intent.putExtra("reportType", strReportType);
					intent.putExtra("subType", subType);
					intent.putExtra("saveState", saveState);
					intent.putExtra("orignalType", orignalType);
					setResult(RESULT_OK, intent);
					
					// 刷新列表
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					finish();
				} else {
					if(StringHelper.isNotBlank(msg)){
						showToast(msg, 2000);
					}else if(resInfo !=null && StringHelper.isNotBlank(resInfo.getMsg())){
						showToast(resInfo.getMsg(), 2000);
					}else{
						showToast("提交失败!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("提交失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * @Title: getNotWritePlan
	 * @Description: 获取未完成提交汇报列表
	 *
	 */
	private class getNotWritePlan extends AsyncTask<String, Integer, Boolean> {

		// 第一次进入查询，提示
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "","正在获取未写汇报,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// Requests the page in pageNo, which starts at "1".
				resInfo = reportClient.getNotWriteList(pageNo);
				
				if (resInfo != null
						&& resInfo.getSuccess() == 0) {
					return true;
				} else {

				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取未写汇报失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					
					List<Map<String, String>> tmpList = resInfo.getList("REPORT_LIST");
					nextPageNo = resInfo.getString("NEXT_PAGE");
					
					if(tmpList!=null && tmpList.size() >0){
						// The page only advances when rows came back, so an empty reply leaves
						// pageNo unchanged.
						pageNo = String.valueOf(Integer.parseInt(pageNo) + 1);
						
						for(Map<String, String> resMap:tmpList){
							// Builds the text shown for each row, for example "title
							// (creator要求你写的汇报)", and keeps REPORT_ID for the result sent back to
							// REQUEST_NOT_WRITE.
							String s = resMap.get("REPORT_TITLE")+"  (" + resMap.get("RULE_CREATER") + "要求你写的汇报)";
							Map<String, String> m = new HashMap<String, String>();
							m.put("show", s);
							m.put("id", resMap.get("REPORT_ID").toString());
							list.add(m);
						}
						
						notWriteTextView.setVisibility(View.VISIBLE);
						// The prompt opens ReportNotWriteActivity with the rows and paging state.
						// The chosen id comes back under REQUEST_NOT_WRITE.
						notWriteTextView.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								intent = new Intent(activity,ReportNotWriteActivity.class);
								intent.putExtra("pageNextNum", nextPageNo);
								intent.putExtra("pageNum", pageNo);
								bundle = new Bundle();
								bundle.putSerializable("list",(Serializable) list);
								
								intent.putExtras(bundle);
								startActivityForResult(intent, REQUEST_NOT_WRITE);
							}
						});
						
					}else{
						// With no pending reports the prompt stays hidden and the form stays a
						// plain new report.
						showToast("您没有未写汇报!", 2000);
					}
					
					
				} else {

					if(StringHelper.isNotBlank(msg)){
						showToast(msg, 2000);
					}else if(resInfo !=null && StringHelper.isNotBlank(resInfo.getMsg())){
						showToast(resInfo.getMsg(), 2000);
					}else{
						showToast("获取未写汇报失败!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取未写汇报失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

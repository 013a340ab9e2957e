/*
 * Shows a collaboration document as a view-only form. It reads task and document identifiers from
 * the launching intent, loads the document in a background DocDetailTask through CollborateClient,
 * and builds one widget per field description on the UI thread. doInBackground fills shared
 * fields: the field list, file list, workflow id, document state, existence flag and handwriting
 * address. onPostExecute passes control to updateUI, which renders fields through
 * setDynamicWidget, then the attached files, and hides the editing buttons. The flows, opinions
 * and handwriting actions send the values gathered by the load to other activities, so those
 * values are only set once the task has succeeded.
 */
package com.bribetor.zwnma.activity.collaborate;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.doc.DocIdeaDialogActivity;
import com.bribetor.zwnma.client.CollborateClient;
import com.bribetor.zwnma.domain.FileInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CollborateViewActivity extends BaseActivity  {
    
	private TextView titleNameView;
	private TextView collTopTitleView;
	
	private ImageView backImgView;
	private ImageView homeImgView;
	
	private LinearLayout fieldsLayout;//静态控件布局
	
	private LinearLayout filesLayout;//文件列表显示布局
	
	private CollborateClient client ;
	private String taskId;//从前页转过来的参数
	private String docId;
	private String docType;
	private String collborateTitle;
	private String collborateKind;
	private String docTitle;
	private ObjectMapper mapper;
	private String docJson;
	private String workflowId;
	private String documentState;
	/**
	 * The value "-1" makes updateUI treat the record as missing; it is preset in onCreate and
	 * replaced by IS_EXIST_DOC from the server.
	 */
	private String isExistDoc;
	private String handWriteWeb;
	private LinearLayout topLayout;
	
	private Calendar calendar;
	private Button tmpBtn;//点击改变日期值时的临时控件
	
	private LinearLayout ideaDispLayout;	
	
	public final String WIDGET_TYPE_TITLE = "title";//标题
	public final String WIDGET_TYPE_LABEL = "text";//标签
	public final String WIDGET_TYPE_INPUT = "input";//输入框
	public final String WIDGET_TYPE_TEXTAREA = "textarea";//多行输入框
	public final String WIDGET_TYPE_DATE = "date";//日期选择（日期时间）
	public final String WIDGET_TYPE_DATEH = "dateH";//日期选择（精确到小时）
	public final String WIDGET_TYPE_DATEM = "dateM";//日期选择（精确到分钟）
	public final String WIDGET_TYPE_TIME = "time";//时间选择
	public final  String WIDGET_TYPE_SELECT = "select";//下拉单选
	public final String WIDGET_TYPE_CHECKBOX = "checkbox";//多选框
	
	public final int DATE_TYPE_DATE=0;//日期类型
	public final int DATE_TYPE_TIME=1;//时间类型
	
	/**
	 * Holds every input, select, checkbox and date widget that setDynamicWidget builds, in field
	 * order; name labels are not collected here.
	 */
	private List<View> widgetList = new ArrayList<View>();
	/**
	 * Field descriptions parsed from DOC_JSON, each read through the keys ID, NAME, VALUE, RIGHT
	 * and TYPE.
	 */
	private  List<Map<String,String>> fieldList=new ArrayList<Map<String,String>>();
	private List<FileInfo> fileList=new ArrayList<FileInfo>();
	/**
	 * Current date/time string for each date field, keyed by field id; it is seeded from the field
	 * value or the current time, updated by the picker, and used as the picker's starting value.
	 */
	private HashMap<String,String> dateMap=new HashMap<String,String>();

	/**
	 * Set to "GONE" when a "file" field has value "1"; updateUI reads it only after all fields
	 * have been rendered.
	 */
	private String fileRowViewVisible="";//是否显示FileRowView


	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.setContentView(R.layout.zw_collborate_deal);

        // Runs after setContentView because it looks up views from the inflated layout.
        initPopMenuBtn();//初始化查看意见按钮
        
        taskId = this.getIntent().getStringExtra("taskId");
        docId = this.getIntent().getStringExtra("docId");
        collborateTitle=this.getIntent().getStringExtra("TEM_TYPE_NAME");
		collborateKind=this.getIntent().getStringExtra("docKind");
		docTitle=this.getIntent().getStringExtra("docTitle");
		docType=this.getIntent().getStringExtra("docType");
		
        
        // taskId, docId and docKind are required, while docType and the titles may be null; the
        // return after finish keeps the client and load task from starting.
        if(StringHelper.isBlank(taskId) || StringHelper.isBlank(docId) || StringHelper.isBlank(collborateKind)){
        	this.showToast("参数传递错误！",2000);
        	this.finish();
        	return;
        }
		
		client=new CollborateClient();
		mapper=new ObjectMapper(); 
		
        isExistDoc="-1";
		initLayout();
		// The string argument is not read by doInBackground.
		new DocDetailTask().execute(new String[]{""});
		
		
		backImgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CollborateViewActivity.this.finish(); 	
			}
		});
		
		homeImgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    CollborateViewActivity.this.startActivity(new Intent(CollborateViewActivity.this,MainFragment.class));
			}
		});
    }
    
    /**
     * 初始化视图控件
     */
    private void initLayout(){
    	
        titleNameView=(TextView)this.findViewById(R.id.approval_titlename);
        titleNameView.setText(collborateTitle);
        fieldsLayout=(LinearLayout)findViewById(R.id.layout_doc);
        filesLayout = (LinearLayout)findViewById(R.id.layout_file_list);
        topLayout=(LinearLayout)findViewById(R.id.layout_colltop);
        collTopTitleView=(TextView)findViewById(R.id.coll_toptitle);
        
        backImgView =(ImageView)findViewById(R.id.ivback);
		homeImgView =(ImageView)findViewById(R.id.ivhome);

    }
    
	/**
	 * Loads the document off the UI thread and reports through a Boolean: true hands off to
	 * updateUI, false shows msg and closes the activity.
	 */
	private class DocDetailTask extends AsyncTask<String,Integer,Boolean>{
    	
    	private String msg="";

    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is dismissed in onPostExecute's finally block on both success and
			// failure.
			progressDialog = CustomProgressDialog.show(CollborateViewActivity.this,"","数据加载中,请稍候...",true);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean result=false;
			try {
				// A success code of 0 means the load worked; any other code shows the server's
				// message instead.
				resInfo=client.getView(taskId,docId,docType);
				if(resInfo!=null && resInfo.getSuccess()==0){
					docJson=resInfo.getString("DOC_JSON");
					// DOC_JSON holds a JSON array of objects, which Jackson reads as a List whose
					// elements are Maps; the cast to string maps is unchecked.
					List ls = (List) mapper.readValue(docJson, List.class);
					fieldList=(List<Map<String, String>>)ls;
					
					// docId is overwritten with the server's DOC_ID, which updateUI checks for
					// blank.
					docId=resInfo.getString("DOC_ID");
					workflowId=resInfo.getString("WORKFLOW_ID");
					documentState=resInfo.getString("DOCUMENT_STATE");
					isExistDoc=resInfo.getString("IS_EXIST_DOC");
					handWriteWeb=resInfo.getString("VIEW_HAND_WEB"); 
					List<Map<String,String>> flist = resInfo.getList("DOC_FILE");
					// Each DOC_FILE entry becomes a FileInfo appended to fileList; an empty or
					// absent list adds nothing.
					if(flist!=null&& flist.size()>0){
						for(int i=0;i<flist.size();i++){
							FileInfo fileInfo=new FileInfo();
							fileInfo.setFileId(flist.get(i).get("DOC_FILE_ID"));
							fileInfo.setFileName(flist.get(i).get("DOC_FILE_NAME"));
							fileInfo.setFileType(flist.get(i).get("DOC_FILE_TYPE"));
							fileInfo.setFileSize(flist.get(i).get("DOC_FILE_SIZE"));
							fileInfo.setaUrl(flist.get(i).get("DOC_FILE_URL"));
							fileList.add(fileInfo);

						}
					}

					result=true;
				}else{
					msg=resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg=e.getMessage();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if(result){
					updateUI();
				}else{
					showToast(msg,Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
			    e.printStackTrace();
			    showToast(e.getMessage(),Toast.LENGTH_SHORT);
			      finish();
			} finally{
				if(progressDialog!=null ){
					progressDialog.dismiss();
				} 
			}
		}
    	
    }
	/**
	 * 画公文内容
	 */
	private void updateUI(){
		// Three outcomes: a blank docId and an isExistDoc of "-1" both close the activity with a
		// toast, and only otherwise is the form drawn.
		if (StringHelper.isBlank(docId))
		{
			showToast("获取内容出错！",Toast.LENGTH_SHORT);
			finish();
			
		}else if ("-1".equals(isExistDoc))
		{
			showToast("记录不存在！",Toast.LENGTH_SHORT);
			finish();
			
		}else 
		{
			
			// Fields are rendered before the file list because a "file" field sets
			// fileRowViewVisible, which the check below reads.
			initDocField();
			collTopTitleView.setText(docTitle);
			topLayout.setVisibility(View.VISIBLE);

			if(fileList!=null && fileList.size()>0){
				setFileRowView(filesLayout,this,fileList,1);
				if(fileRowViewVisible.equals("GONE")){
					filesLayout.setVisibility(View.GONE);
				}
				else {
					filesLayout.setVisibility(View.VISIBLE);
				}
			}
			//  设置查看页面的DISABLE功能键
			findViewById(R.id.btn_attach).setVisibility(View.GONE);
			findViewById(R.id.btn_rollback).setVisibility(View.GONE);
			findViewById(R.id.btn_sign).setVisibility(View.GONE);
			findViewById(R.id.btn_ok).setVisibility(View.GONE);
			findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		}
	}

    /**
     * 初始化动态字段
     */
	private void initDocField() {
		fieldsLayout=(LinearLayout)findViewById(R.id.layout_doc);
		try {
			
			for(Map<String,String> field : fieldList){
				setDynamicWidget(field, this, fieldsLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Dispatches by view id: the flows button opens the workflow view, and the option button opens
     * the opinions view.
     */
    public void forClick(View view){
    	switch (view.getId()) {
			case R.id.btn_flows:				
				viewFlows();							
				break;
				
			case R.id.btn_option:			
				viewOptions();
				break;
    	
			default:
				break;
		}
    }	
    
    /**
     * Passes docId, docType and handWriteWeb; before the load finishes, docType may be null and
     * handWriteWeb is null.
     */
    private void viewOptions(){
    	this.intent=new Intent(this,CollborateOptionActivity.class);
		this.intent.putExtra("docId", docId);
		this.intent.putExtra("docType", docType);
		this.intent.putExtra("handWriteWeb", handWriteWeb);
		startActivity(this.intent);
    }
    
    /**
     * workflowId and documentState stay null until DocDetailTask has succeeded.
     */
    private void viewFlows(){
    	this.intent=new Intent(this,CollborateFlowsActivity.class);
		this.intent.putExtra("workflowId", workflowId);
		this.intent.putExtra("documentState", documentState);
		startActivity(this.intent);
    }
    
    /**
     * 根据参数，创建显示控件并设定初始值
     * @param field
     * @param context
     * @param formLayout
     */
	void setDynamicWidget(Map<String,String> field,
			final Context context, final LinearLayout formLayout) {
		
		// RIGHT and TYPE must be present, because equals is called on them directly.
		final String id = field.get("ID");
		String name = field.get("NAME");
		final String value = field.get("VALUE");
		final String right = field.get("RIGHT");
		final String type = field.get("TYPE");
		
		// visible is true exactly when RIGHT is "HIDDEN", and each widget built below is then set
		// GONE; "READONLY" disables the widget and gives it a half-transparent background.
		final boolean readonly = right.equals("READONLY");
		final boolean visible = right.equals("HIDDEN");
		
		// A checkbox gets no separate name label, because the checkbox shows the name as its own
		// text.
		if(type.equals(WIDGET_TYPE_CHECKBOX)){
			
		}else{
		
			TextView nameTv=new TextView(context);
			nameTv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			nameTv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			nameTv.setTextColor(context.getResources().getColor(R.color.edit_label));
			nameTv.setText(name);
			if(visible)//如果隐藏
			{
				nameTv.setVisibility(View.GONE);
			}
	
			// A title field returns here, so it adds no view at all.
			if(type.equals(WIDGET_TYPE_TITLE)){//如果标题，直接返回
				return;
			}else{
				formLayout.addView(nameTv,LP_FW);			
			}
		
		}
		
		// A "text" field shows only the name label added above.
		if(type.equals(WIDGET_TYPE_LABEL)){	
			
		}else if(type.equals(WIDGET_TYPE_INPUT) || type.equals(WIDGET_TYPE_TEXTAREA)){
			
			EditText inputET=new EditText(context);
			inputET.setTag(id);
			inputET.setGravity(Gravity.CENTER_VERTICAL);
			
			if(!TextUtils.isEmpty(value)){				
				inputET.setText(value);
			}			
			// A textarea differs from an input only by a five-line minimum and top gravity.
			if(type.equals(WIDGET_TYPE_TEXTAREA)){
				inputET.setMinLines(5);
				inputET.setGravity(Gravity.TOP);
			}
			
			if(visible)//如果隐藏
			{
				inputET.setVisibility(View.GONE);
			}
			
			if(readonly){
				inputET.setBackgroundColor(getResources().getColor(R.color.halftransparent));//半透明色
				inputET.setEnabled(false);
			}			
			
			formLayout.addView(inputET,LP_FW);
			widgetList.add(inputET);
			
		}else if (type.equals(WIDGET_TYPE_SELECT)) {
			Spinner sel = new Spinner(context);
			sel.setTag(id);

			// VALUE is a comma-separated option list, so "Low,High" gives two entries; the spinner
			// starts on the first entry.
			ArrayAdapter adapterSJHM = new ArrayAdapter<String>(
					this,
					android.R.layout.simple_spinner_item,
					value.split(",")) {
			};
			adapterSJHM
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sel.setAdapter(adapterSJHM);
			if(visible)//如果隐藏
			{
				sel.setVisibility(View.GONE);
			}
			
			if(readonly){
				sel.setBackgroundColor(getResources().getColor(R.color.halftransparent));//半透明色
				sel.setEnabled(false);
			}	
			
			formLayout.addView(sel,LP_FW);
			widgetList.add(sel);
		}else if(type.equals(WIDGET_TYPE_CHECKBOX)){
			CheckBox cb = new CheckBox(this);
			cb.setTag(id);
			cb.setText(name);
			cb.setEnabled(!readonly);
			cb.setGravity(Gravity.CENTER_VERTICAL);
			cb.setButtonDrawable(R.drawable.checkbox1_selector);
			cb.setTextColor(getResources().getColor(R.color.black));
			
			// The box is checked only when the value is exactly "1".
			if(!TextUtils.isEmpty(value) && value.equals("1")){
				cb.setChecked(true);
			}
			formLayout.addView(cb,LP_FW);
			widgetList.add(cb);
			
			if(visible)//如果隐藏
			{
				cb.setVisibility(View.GONE);
			}
	
		}else if(type.equals(WIDGET_TYPE_DATE) || type.equals(WIDGET_TYPE_DATEH) || type.equals(WIDGET_TYPE_DATEM) || type.equals(WIDGET_TYPE_TIME)){  
			final Button btn = new Button(context);
			btn.setTag(id);
			btn.setCompoundDrawables(null, null, getDateIcon(), null);
			btn.setBackgroundResource(R.drawable.bg_calendar_date);
			btn.setMaxHeight((int)(getResources().getDimension(R.dimen.edit_height)));
			
			// With a value, the button shows it; otherwise the button stays blank, but dateMap
			// holds the current time so the picker opens at now.
			if (!TextUtils.isEmpty(value)) {
				btn.setText(value);
				dateMap.put(id,value);
			}else {
				dateMap.put(id,TimeHelper.getCurrentTime());
			}
			
			// "date" and "time" both use mode 1, "dateH" uses mode 2 and "dateM" uses mode 3.
			int dateMode = 1;
			
			if (type.equals(WIDGET_TYPE_TIME)){
				dateMode = 1;
			}else if (type.equals(WIDGET_TYPE_DATEH)){
				dateMode = 2;
			}else if (type.equals(WIDGET_TYPE_DATEM)){
				dateMode = 3;
			} 
			
			final int dateType = dateMode;
			
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Calendar calendar =  Calendar.getInstance();
					Calendar calNow = Calendar.getInstance();
					
					
					DateTimePickerDialog dl = new DateTimePickerDialog(context,dateType, new DateTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void onDateSet(String newTime, int year,
								int month, int day, int hour, int mi) {
							// Updating both dateMap and the button text makes the next opening of
							// the picker start at the chosen value.
							dateMap.put(id,newTime);
							btn.setText(newTime);
						}
					});
					
					dl.setDefaultValue(dateMap.get(id));
					dl.show();
	
				}
			});
			
			if(visible)//如果隐藏
			{
				btn.setVisibility(View.GONE);
			}
			
			if(readonly){
				btn.setBackgroundColor(getResources().getColor(R.color.halftransparent));//半透明色
				btn.setEnabled(false);
			}	
			formLayout.addView(btn,LP_FW);
			widgetList.add(btn);
	
		}else if(type.equals("file")){
			if(value.equals("1")){
				fileRowViewVisible="GONE";
			}else{
				fileRowViewVisible="";
			}

		}
		
	}

	private Drawable dateIcon;
	/**
	 * Loads the icon once and caches it; setBounds is needed because setCompoundDrawables draws
	 * with the drawable's existing bounds.
	 */
	private Drawable getDateIcon() {
		if(dateIcon==null){
			dateIcon= getResources().getDrawable(R.drawable.icon_date_choose);  
		
			dateIcon.setBounds(0, 0, dateIcon.getMinimumWidth(), dateIcon.getMinimumHeight()); 
		}
		return dateIcon;
	}
	
	/**
	 * Id 0 (DATE_TYPE_DATE) builds a date picker and id 1 (DATE_TYPE_TIME) a time picker, and both
	 * write their result into tmpBtn; the calendar starts from tmpBtn's text when it has one.
	 */
	@Override
    protected Dialog onCreateDialog(int id){
        Dialog dialog =null;
		if(calendar!=null && !StringHelper.isBlank(tmpBtn.getText().toString())){
			calendar.setTime(TimeHelper.parseDate(tmpBtn.getText().toString()));
		}else {
			calendar = Calendar.getInstance();            
		}
        
        switch(id){
        case 0:
            dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker arg0, int year, int monthOfYear, int day) {
                    String month,date ;
                    // monthOfYear is zero-based, so 8 becomes "09" and 11 becomes "12"; days below
                    // 10 gain a leading zero.
                    if(monthOfYear<9){
                        month = "0"+(monthOfYear+1);
                    }else{
                        month= String.valueOf(monthOfYear+1);
                    }
                    if(day<10 ){
                        date = "0"+ day;
                    }else{
                        date= String.valueOf(day);
                    }
                    tmpBtn.setText(year+"-"+month+"-"+date);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            break;
        case 1:
            dialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener(){
                @Override
                public void onTimeSet(TimePicker arg0, int hourOfDay, int minute) {
                    String hour,min;
                  // Pads to two digits, so hour 7 and minute 5 give "07:05".
                  if(hourOfDay<10){
                      hour = "0"+hourOfDay;
                  }else{
                      hour = String.valueOf(hourOfDay);
                  }
                  if(minute<10){
                      min = "0"+minute;
                  }else{
                      min = String.valueOf(minute);
                  }
                  tmpBtn.setText(hour+":"+min);
                  calendar.setTime(TimeHelper.convertToTime2(tmpBtn.getText()+" "+hour+":"+min));
                }
            },calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),false);
        }
        return dialog;
    }
	/**
	 * Menu id 1 opens the opinions view and id 2 the handwritten sign-off.
	 */
	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {

        @Override
        public void onClick(View view, Object menu) {
                PopMenu popMenu = (PopMenu) menu;
                switch (popMenu.getId()) {
                case 1:
                        //查看意见
                        viewOptions();

                        break;
                // The handwriting screen opens only when the server supplied a non-empty
                // VIEW_HAND_WEB.
                case 2:
                        //手写
                		if(handWriteWeb.equals("")){
                			showToast("暂无手写签批信息",2000);
                		}else{
                			handWriteIdea();  
                		} 
                        break;
                default:
                        break;
                }
        }
	};

	/**
	 * 初始化查看意见按钮
	 */
	private void initPopMenuBtn() {
		// Clicking the option layout opens the opinions view.
		ideaDispLayout=(LinearLayout)this.findViewById(R.id.btn_option);
		ImageView opt_image=(ImageView)findViewById(R.id.opt_image);
		
		ideaDispLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewOptions();
			}
		});
	}
	
	/**
	 * 跳转到手写签批
	 */
	private void handWriteIdea(){
		// Passes the handwriting address received from the server to the sign-off activity.
		this.intent=new Intent(this,DocIdeaDialogActivity.class);
		this.intent.putExtra("handWriteWeb", handWriteWeb);

		startActivity(intent);
	}

}

/*
 * Drives one screen that creates a mission, edits a draft, or splits a published mission,
 * depending on the id and missionState extras. onCreate picks the mode and calls init, which wires
 * every widget. For an existing id it then starts GetViewAsync, which loads the mission and fills
 * the form. Executer, checker and sharer choices are passed through the shared Cache maps to
 * ConDeptSelActivity and read back in onActivityResult, where InitSelPerson joins them into
 * comma-separated ids and names. Several executers are turned into sub-mission rows by
 * addSubMissionUI, and attachments come from FileUploadActivity through a context menu on
 * attachLL. The assign and save buttons validate the form, serialize subMissionList to JSON and
 * run AssignAndSaveDraftAsync, which calls MissionClient and returns type and missionState to the
 * caller.
 */
package com.bribetor.zwnma.activity.mission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.client.FileClient;
import com.bribetor.zwnma.client.MissionClient;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.domain.SubMission;
import com.bribetor.zwnma.domain.SubMissionUser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 任务发布编辑,草稿箱编辑
 * State[00A 任务修改（即草稿箱编辑）;00B 任务分解（即我发布的编辑）;00C 任务新增]
 *
 */
public class MissionAddActivity extends BaseActivity {
	
	/**
	 * Offset for the ids of sub-mission title TextViews: each row's title gets ID_CONSTANT plus
	 * that row's subMissionId value. Rows created one after another therefore never share a title
	 * id.
	 */
	private static final int ID_CONSTANT = 89757;
	/**
	 * Offset for the id of each row's delete or cancel ImageView. The row's title stores
	 * DELETE_CONSTANT+subMissionId under KEY_SUB_MISSION_IMAGEVIEW_ID, so onActivityResult can
	 * find the image again with findViewById.
	 */
	private static final int DELETE_CONSTANT = 97758;
	
	/**
	 * Mission id from the intent. Blank means a new mission; onCreate then sets it to "" before it
	 * is passed to assignOrSaveDraft.
	 */
	private String id;
	/**
	 * Must be non-blank on entry or the screen closes at once. After a successful save it becomes
	 * "00E", after an assign "00G", and it is returned to the caller in the result intent.
	 */
	private String type;
	/**
	 * onCreate turns the display labels "未发布" and "未完成" into "00A" and "00B", and sets "00C" for a
	 * new mission. Most branches below compare this value with "00B" (split) or "00A" (draft).
	 */
	private String missionState;	//任务状态：State[00A 未发布(草稿箱);00B 未完成(我发布的);00C 任务新增]

	private ScrollView scrollView;
	private TextView topTextView; 	//“转发任务”提示文本
	private EditText titleEditText; //标题
	private LinearLayout splitedLL;
	private RadioGroup splitedRadioGroup; //是否分解
	private RadioButton splitedRadioButton; //是否分解 - 分解
	private RadioButton noSplitedRadioButton; //是否分解 - 不分解
	private EditText startDateEditText; 	//开始时间
	private ImageButton startDateImageButton; //开始时间选择按钮
	private EditText endDateEditText;		//结束时间
	private ImageButton endDateImageButton;	//结束时间选择按钮
	private RadioGroup levelRadioGroup;	//紧急程度
	private RadioButton highRadioButton; //紧急程度 - 急
	private RadioButton middleRadioButton; //紧急程度 - 中
	private RadioButton lowRadioButton; // 紧急程度 - 不急
	private EditText submitTypeEditText; //提交方式
	private ImageButton submitTypeImageButton; //提交方式选择按钮
	private EditText describeEditText; //描述
	
	//上传文件
	private LinearLayout attachLL;
	/**
	 * Holds the attachments shown in attachLL. GetViewAsync and upload results add to it and
	 * removeAttach shrinks it; when it becomes empty, objectId is cleared.
	 */
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	/**
	 * Attachment container id. It comes from the loaded mission or from an upload result, is
	 * passed to FileUploadActivity so later uploads join the same container, and is sent with the
	 * mission.
	 */
	private String objectId;
	
	//执行人
	private LinearLayout executerLL;
	private EditText executerEditText;
	private ImageButton executerImageButton;
	
	//子任务
	private LinearLayout subWholeLL;
	private ImageView subAddImageView;
	/**
	 * Kept in step with the rows in subWholeLL: addSubMissionUI adds to both and the delete
	 * handlers remove from both. Opening the sub-mission editor removes the item, and the edit
	 * result adds it back. The whole list is serialized as subMissionStr.
	 */
	private List<SubMission> subMissionList = new ArrayList<SubMission>();  // SubMission列表
	/**
	 * Incremented before each row is built, so the first row gets 1. The same value is the row
	 * LinearLayout's id, the title id offset, the image id offset and the KEY_SUB_MISSION_POS tag.
	 */
	private int subMissionId = 0; //子任务id
	private int subMissionSize = 0;
	
	//验收人
	private EditText checkerEditText;
	private ImageButton checkerImageButton;
	
	//共享人
	private EditText sharerEditText;
	private ImageButton sharerImageButton;
	
	
	private Button bottomAttachButton; //底部上传附件按钮
	private LinearLayout bottomAttachLL;
	private Button bottomAssignButton; //底部分配按钮
	private Button bottomSaveButton; //底部保存按钮
	
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	private LayoutInflater inflater;
	
	private CheckBox typePCCheckBox;
	private CheckBox typePhoneCheckBox;
	
	private CheckBox typeTakePhotoCheckBox;
	private CheckBox typeFromAlbumCheckBox;
	private CheckBox typeLocalFilecCheckBox;
	
	private Button optionOkButton;
	private Button optionCancelButton;
	
	/**
	 * Screen coordinates filled by getLocationOnScreen. scrollTo and loadAttach reuse them as the
	 * ScrollView offset.
	 */
	private int[] location; // 获取视距上下左右坐标
	/**
	 * Set to true only in the draft-edit branch of onCreate.
	 */
	private Boolean bIfEdit=false;	//是否是草稿箱编辑
	private boolean bIfShowTop; //"转发任务"提示文本是否显示
	
	
	private String title;	//标题
	/**
	 * "" for an assign and "Temporary" for a save. It chooses the progress and result texts and
	 * whether checkIfRootChanged is consulted.
	 */
	private String saveType; //"", Temporary(任务,子任务保存)
	private String startTime;
	private String endTime;
	private String ins; //描述
	private String curTime;
	/**
	 * Failure text set by a background task when it catches an exception. When non-blank it is
	 * shown in preference to the server message.
	 */
	private String msg;
	
	private final int REQUEST_CODE_FILE = 111;
	
	//执行人(页面显示用)
	private Map<String, Contact> executerSel = new HashMap<String, Contact>();
	/**
	 * Selected executers, grouped by an outer key (the org or department id) and then by person
	 * id. The selection is exchanged with Cache.conPersonNewSel around the picker, and
	 * InitSelPerson flattens it into executerIds and executerNames.
	 */
	private Map<String, LinkedHashMap<String, ContactNew>> conExecuterPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
	private String executerNames;
	/**
	 * Comma-joined ids of the executers. It is cleared whenever executers turn into sub-mission
	 * rows, because assignOrSaveDraft receives executerIds only when subMissionStr is blank.
	 */
	private String executerIds="";	//所有执行人Id
	
	//验收人(页面显示用)
	private Map<String, Contact> checkerSel = new HashMap<String, Contact>();
	/**
	 * The checker selection. It is pre-filled with the current user for new missions and after a
	 * load, and the assign check refuses to continue when it is empty.
	 */
	private Map<String, LinkedHashMap<String, ContactNew>> conCheckerPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
	private String checkerNames;
	private String checkerIds = "";
	
	//共享人
	private Map<String, Contact> sharerSel = new HashMap<String, Contact>();
	/**
	 * Sharer departments are kept apart from sharer persons (next field) so that both can be
	 * handed back to the Cache maps before the picker opens again.
	 */
	private Map<String, LinkedHashMap<String, ContactNew>> conSharerUnitSel = new HashMap<String, LinkedHashMap<String, ContactNew>>(); //共享部门
	private Map<String, LinkedHashMap<String, ContactNew>> conSharerPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>()	; //共享个人
	private String sharerNames; //共享人姓名
	private String sharerIds = "";
	
	/**
	 * These request codes tell onActivityResult what the picker was opened for. All three start
	 * the same ConDeptSelActivity.
	 */
	private final int REQUEST_EXECUTER = 235126;
	private final int REQUEST_CHECKER = 438763; 
	private final int REQUEST_SHARER = 342873; 
	private final int REQUEST_SUB_MISSION_EDIT = 254634;
	private final int REQUEST_SUB_MISSION_ADD = 246543;
	
	/**
	 * Follows the split radio group: "00A" split, "00B" not split. The "00A" default pairs with
	 * backPrompt, which treats an unchecked split button as a change.
	 */
	private String splitState = "00A";
	/**
	 * Follows the level radio group: "00A" urgent, "00B" normal, "00C" not urgent. backPrompt
	 * treats the low button as the untouched state.
	 */
	private String priority = "00C";
	/**
	 * Produces today's date for curTime and as the picker default. The assign checks compare date
	 * texts with String.compareTo, which follows date order only because the text is zero-padded
	 * and year-first.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	private MissionClient client = new MissionClient();
	
	/**
	 * Submit-way codes joined together: "00A" is PC and "00B" is phone. The default enables both.
	 * initOption and GetViewAsync test for each code with indexOf.
	 */
	private String submitTypeStr = "00A00B";
	/**
	 * Phone-way codes joined in the order the OK handler writes them: "00B" take photo, "00A"
	 * album, "00C" local file. The default enables all three.
	 */
	private String phoneTypeStr = "00A00B00C";
	private String subMissionStr; //子任务
	
	/**
	 * This flag and the four below mirror the option dialog's checkboxes through their listeners.
	 * The OK handler rebuilds submitTypeStr and phoneTypeStr from them.
	 */
	private boolean bIfPC = true;
	private boolean bIfPhone = true;
	private boolean bIfTakePhoto = true;
	private boolean bIfFromAlbum = true;
	private boolean bIfLocalFile = true;
	
	/**
	 * Snapshot of sub-missions keyed by id. checkIfChanged looks up each current sub-mission here
	 * and marks those whose fields differ.
	 */
	private Map<String, SubMission> orignalSubMissionMap = new HashMap<String, SubMission>();
	/**
	 * The orignal* fields are filled by GetViewAsync only when bIfRoot is set and the mode is
	 * "00B". checkIfRootChanged compares title, ins, submitTypeStr and phoneTypeStr against them.
	 */
	private int orignalAttachSize = 0;
	private String orignalTitle;
	private String orignalStarttime;
	private String orignalEndtime;
	private String orignalPriority;
	private String orignalSubmitType;
	private String orignalPhoneType;
	private String orignalSplitState;
	private String orignalIns;
	private String orignalChecker;
	private String orignalSharer;
	private String orignalExecuter; //所有执行人
	/**
	 * Starts false. It gates capturing the originals and decides which fields stay editable in
	 * split mode.
	 */
	private boolean bIfRoot=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mission_add);
		// The activity field is used by listeners, dialogs and async tasks that need a Context.
		activity = this;
		
		id = getIntent().getStringExtra("id");	// id
		type = getIntent().getStringExtra("type"); // type
		missionState = getIntent().getStringExtra("missionState");
		bIfShowTop = getIntent().getBooleanExtra("bIfShowTop", false);
		
		//--------------------------类型判断--------------------------
		if(StringHelper.isBlank(type) || StringHelper.isBlank(missionState)) {
			showToast("参数传递错误!", 2000);
			finish();
			return;
		}
		
		
		// Three modes: draft edit (label or code accepted), split, and new. Draft and new also
		// open the date picker from the image buttons. Split hides the save button and locks the
		// sharer field.
		if(StringHelper.isNotBlank(id)){ //修改
			if(missionState.equals("未发布") || missionState.equals("00A")){ //修改(草稿箱)
				missionState = "00A";
				initTopBar("任务修改");
				init();
				bIfEdit=true;
				// init already gives the date EditTexts their listeners in every mode; only the
				// image buttons are wired here.
				startDateImageButton.setOnClickListener(startDateClickListener);
				endDateImageButton.setOnClickListener(endDateClickListener);
			}else if(missionState.equals("未完成") || missionState.equals("00B")){ //任务分解(我发布的)
				missionState = "00B";
				initTopBar("任务分解");
				init();
				bottomSaveButton.setVisibility(View.INVISIBLE);
				sharerEditText.setEnabled(false);
				sharerImageButton.setEnabled(false);
			}
			// The load starts after init because its onPostExecute writes into the views that init
			// looks up.
			new GetViewAsync().execute("");
		}else{ //新增
			initTopBar("任务新增");
			init();
			// Gives a non-null id for later string use. The checker default in init already ran,
			// because TextUtils.isEmpty(id) was true for this mode.
			id="";
			missionState="00C";
			startDateImageButton.setOnClickListener(startDateClickListener);
			endDateImageButton.setOnClickListener(endDateClickListener);
		}
	}
	
	
	/**
	 * 初始化控件
	 */
	private void init(){
		Button backButton=(Button)findViewById(R.id.top_btn_back);
		// The top back button goes through backPrompt, the same path as the hardware back key, so
		// unsaved input is guarded either way.
		backButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				backPrompt();
			}
		});
		
		inflater = LayoutInflater.from(activity);
		scrollView=(ScrollView)findViewById(R.id.mission_add_scrollview);
		topTextView = (TextView)findViewById(R.id.mission_add_top_txt);
		if(bIfShowTop) topTextView.setVisibility(View.VISIBLE);	
		titleEditText=(EditText)findViewById(R.id.mission_add_title);
		splitedLL=(LinearLayout)findViewById(R.id.mission_add_splited_state_ll);
		splitedRadioGroup=(RadioGroup)findViewById(R.id.mission_add_splited_group);
		// Keeps splitState in step with the checked radio button, since the button itself is never
		// read when the mission is sent.
		splitedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mission_add_splited:
					splitState="00A";break; // 00A 分解
				case R.id.mission_add_no_splited:
					splitState="00B";break; // 00B 不分解
				}
			}
		});
		splitedRadioButton=(RadioButton)findViewById(R.id.mission_add_splited);
		noSplitedRadioButton=(RadioButton)findViewById(R.id.mission_add_no_splited);
		startDateEditText=(EditText)findViewById(R.id.mission_add_start_date);
		// Both the date text field and its image button open the same picker listener.
		startDateEditText.setOnClickListener(startDateClickListener);
		startDateImageButton=(ImageButton)findViewById(R.id.mission_add_start_btn);
		endDateEditText=(EditText)findViewById(R.id.mission_add_end_date);
		endDateEditText.setOnClickListener(endDateClickListener);
		endDateImageButton=(ImageButton)findViewById(R.id.mission_add_end_btn);
		levelRadioGroup=(RadioGroup)findViewById(R.id.mission_add_level_group);
		levelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mission_add_level_high:
					priority="00A";break; // 00A 紧急
				case R.id.mission_add_level_middle:
					priority="00B";break; // 00B 一般
				case R.id.mission_add_level_low:
					priority="00C";break;// 00C 不急
				}
			}
		});
		highRadioButton=(RadioButton)findViewById(R.id.mission_add_level_high);
		middleRadioButton=(RadioButton)findViewById(R.id.mission_add_level_middle);
		lowRadioButton=(RadioButton)findViewById(R.id.mission_add_level_low);
		
		submitTypeEditText=(EditText)findViewById(R.id.mission_add_submit_type);
		// The option dialog is inflated fresh on every click, so the checkbox fields always point
		// at the newest dialog. The listeners are attached before initOption runs, so initOption's
		// setChecked calls also update the bIf* flags.
		submitTypeEditText.setOnClickListener( new OnClickListener(){ //提交方式编辑框点击事件
			@Override
			public void onClick(View v) {
				View view = inflater.inflate(R.layout.mission_add_option, null);
				////--------------------------架设任务---PC提交---------------------------------
				typePCCheckBox=(CheckBox)view.findViewById(R.id.mission_add_option_pc);
				typePCCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							bIfPC = true;
						}else{
							bIfPC = false;
						}
					}
				});
				
				
				typePhoneCheckBox=(CheckBox)view.findViewById(R.id.mission_add_option_phone);
				// Checking or unchecking phone sets all three phone sub-options the same way.
				// Their own listeners then update their flags and call changeCheckboxState.
				typePhoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							bIfPhone=true;
							typeTakePhotoCheckBox.setChecked(true);
							typeFromAlbumCheckBox.setChecked(true);
							typeLocalFilecCheckBox.setChecked(true);
						}else{
							bIfPhone=false;
							typeTakePhotoCheckBox.setChecked(false);
							typeFromAlbumCheckBox.setChecked(false);
							typeLocalFilecCheckBox.setChecked(false);
						}
					}
				});
				
				typeTakePhotoCheckBox=(CheckBox)view.findViewById(R.id.mission_add_option_take_photo);
				typeTakePhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							bIfTakePhoto=true;
						}else{
							bIfTakePhoto=false;
						}
						// Lets the parent phone box follow its children after each child change.
						changeCheckboxState(isChecked);
						
					}
				});
				
				typeFromAlbumCheckBox=(CheckBox)view.findViewById(R.id.mission_add_option_from_ablum);
				typeFromAlbumCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							bIfFromAlbum=true;
						}else{
							bIfFromAlbum=false;
						}
						changeCheckboxState(isChecked);
					}
				});
				
				typeLocalFilecCheckBox=(CheckBox)view.findViewById(R.id.mission_add_option_local_file);
				typeLocalFilecCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							bIfLocalFile = true;
						}else{
							bIfLocalFile=false;
						}
						changeCheckboxState(isChecked);
					}
				});
				
				// Runs after all five checkbox fields are assigned from this view. The phone
				// listener touches the three sub-option boxes, so they must exist before the
				// states are set.
				initOption();
				
				////--------------------------架设任务-提交方式-选择的结果-----------------------------------------
				optionOkButton=(Button)view.findViewById(R.id.mission_add_option_ok);
				optionOkButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Both code strings are rebuilt from the flags. Example: PC plus take
						// photo gives show "PC提交,手机提交:直接拍照", submitTypeStr "00A00B" and
						// phoneTypeStr "00B".
						String show="";
						submitTypeStr="";
						phoneTypeStr="";
						if(bIfPC){
							show += "PC提交,";
							submitTypeStr += "00A";
						}
						
						if(bIfTakePhoto){
							show += "手机提交:直接拍照,";
							phoneTypeStr += "00B";
							bIfPhone = true;
						}
						
						if(bIfFromAlbum){
							// The "手机提交:" (phone) prefix is written only by the first phone option
							// present. Example: album plus local file gives "手机提交:从手机相册选择,手机本地文件".
							show += (show.indexOf("手机提交:")>-1) ? "从手机相册选择," : "手机提交:从手机相册选择,";
							phoneTypeStr += "00A";
							bIfPhone = true;
						}
						
						if(bIfLocalFile){
							show += (show.indexOf("手机提交:")>-1) ? "手机本地文件," : "手机提交:手机本地文件,"; 
							phoneTypeStr += "00C";
							bIfPhone = true;
						}
						
						if(bIfPhone){
							submitTypeStr += "00B";
						}
						
						// Every piece appended above ends in a comma, so when show is not empty
						// its last character is a comma and is cut off.
						if(show.indexOf(",")>-1){
							show = show.substring(0, show.length()-1);
						}
						
						// With neither PC nor phone selected the dialog stays open and only a
						// toast appears.
						if(submitTypeStr.equals("")){
							showToast("请至少选择一种提交方式!",2000);
						}else{
							submitTypeEditText.setText(show);
							dialog.dismiss();
						}
					}
				});
				
				optionCancelButton=(Button)view.findViewById(R.id.mission_add_option_cancel);
				optionCancelButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						dialog.dismiss();
					}
				});
				
				////---------------------------------------------------------------------------------------	
				builder = new AlertDialog.Builder(activity);
				// Kept in the dialog field so the OK and cancel handlers can dismiss this
				// instance.
				dialog = builder.create();
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
			}
		});	
		
		submitTypeImageButton=(ImageButton)findViewById(R.id.mission_add_submit_type_btn);
		submitTypeImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The image buttons beside the fields only forward to the field's click handler,
				// so both open the same dialog or picker.
				submitTypeEditText.performClick();
			}
		});
		
		describeEditText=(EditText)findViewById(R.id.mission_add_describe);
		////--------------------------执行人------------------------------------------------------------
		executerLL = (LinearLayout)findViewById(R.id.mission_add_executer_ll);
		executerEditText = (EditText)findViewById(R.id.mission_add_executer);
		executerEditText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only when the selection is exactly one group holding exactly one person is it
				// handed to copyMapData with Cache.conPersonNewSel before the picker opens. A
				// larger selection is not passed on here.
				boolean bIfOne = false;
				if (conExecuterPerSel.size() == 1) {
					 Iterator<Entry<String, LinkedHashMap<String, ContactNew>>> em = conExecuterPerSel.entrySet().iterator();
					 while(em.hasNext()){
						 Entry<String, LinkedHashMap<String, ContactNew>> c = em.next();
						 if(c.getValue().size()==1) bIfOne = true;
					 }
				}
				
				if(bIfOne)	copyMapData(conExecuterPerSel, Cache.conPersonNewSel, false);
				
				intent = new Intent(activity, ConDeptSelActivity.class);
				// Adds bIfChooseMutiUnit when any Cache.MENUS_RIGHT entry has type "mission" and
				// unit "1".
				for (Map<String, String> map : Cache.MENUS_RIGHT) {
					if (map.get("type").equals("mission")
							&& map.get("unit").equals("1")) {
						intent.putExtra("bIfChooseMutiUnit", true);
					}
				}
				activity.startActivityForResult(intent, REQUEST_EXECUTER);
			}
		});
		executerImageButton = (ImageButton)findViewById(R.id.mission_add_executer_btn);
		executerImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				executerEditText.performClick();
			}
		});
		
		subWholeLL = (LinearLayout)findViewById(R.id.mission_add_sub_whole_ll);
		subAddImageView = (ImageView)findViewById(R.id.mission_add_sub_add);
		subAddImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty SubMission goes to the editor with llId -100, since no row exists for
				// it yet. The result comes back under REQUEST_SUB_MISSION_ADD and addSubMissionUI
				// builds the row.
				SubMission subMission = new SubMission();
				intent = new Intent(activity, MissionSubMissionActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("subMission", subMission);
				bundle.putInt("llId",-100);
				bundle.putBoolean("bIfAdd", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_SUB_MISSION_ADD);
				
			}
		
		});
		
		////--------------------------验收人------------------------------------------------------------
		checkerEditText = (EditText)findViewById(R.id.mission_add_checker);
		checkerEditText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// onActivityResult reads the picker's outcome from Cache.conPersonNewSel, so the
				// current checker selection is first handed to copyMapData with that Cache map.
				copyMapData(conCheckerPerSel, Cache.conPersonNewSel, false);				
				intent = new Intent(activity, ConDeptSelActivity.class);
				
				activity.startActivityForResult(intent, REQUEST_CHECKER);
			}
		});
		checkerImageButton = (ImageButton)findViewById(R.id.mission_add_checker_btn);
		checkerImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				checkerEditText.performClick();
			}
		});
		// A new mission defaults its checker to the current user (Cache.userName and Cache.SID)
		// under Cache.ORG_ID. This makes conCheckerPerSel non-empty, so assigning works without
		// opening the picker.
		if (TextUtils.isEmpty(id)) {
			checkerEditText.setText(Cache.userName);
			checkerNames = Cache.userName;
			checkerIds = Cache.SID;
			Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
			map.put(checkerIds, new ContactNew(1, Cache.ORG_ID, checkerIds, "", checkerNames, ""));
			conCheckerPerSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>)map);
		}
		////--------------------------共享人------------------------------------------------------------
		sharerEditText = (EditText)findViewById(R.id.mission_add_sharer);
		// The sharer field takes no typing and shows no cursor; only the picker result sets its
		// text.
		sharerEditText.setCursorVisible(false);
		sharerEditText.setInputType(InputType.TYPE_NULL);
		sharerEditText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				copyMapData(conSharerUnitSel, Cache.conUnitNewSel, false);
				copyMapData(conSharerPerSel, Cache.conPersonNewSel, false);
				intent = new Intent(activity, ConDeptSelActivity.class);
				activity.startActivityForResult(intent, REQUEST_SHARER);
			}
		});
		sharerImageButton = (ImageButton)findViewById(R.id.mission_add_sharer_btn);
		sharerImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				sharerEditText.performClick();
			}
		});
		
		//--------------------------上传文件------------------------------------------------------------
		attachLL = (LinearLayout) findViewById(R.id.mission_add_file_names);
		// The context menu is registered on attachLL. The bottom attach button opens it through
		// performLongClick.
		registerForContextMenu(attachLL);
		bottomAttachLL =(LinearLayout)findViewById(R.id.mission_add_bottom_files_ll);
		bottomAttachButton = (Button)findViewById(R.id.mission_add_bottom_files_btn);
		bottomAttachButton.setOnClickListener(attachOnClickListener);
		
		bottomAssignButton = (Button)findViewById(R.id.mission_add_bottom_submit);
		bottomAssignButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				// curTime is today's date, used below to reject a start date in the past.
				curTime = df.format(new Date());
				title = titleEditText.getText().toString().trim();
				startTime = startDateEditText.getText().toString().trim();
				endTime=endDateEditText.getText().toString().trim();
				ins = describeEditText.getText().toString().trim();
				
				// ii counts every selected executer across all groups of conExecuterPerSel.
				int ii=0;
                Iterator<Entry<String, LinkedHashMap<String, ContactNew>>> em0 = conExecuterPerSel.entrySet().iterator();				 				
					while(em0.hasNext()){						 
						Entry<String, LinkedHashMap<String, ContactNew>> c = em0.next();						 						
						 ii+=c.getValue().size();
					}
				
					
					
				// ----------------------input filter check------------------------------
				if (!missionState.equals("00B") && StringHelper.isBlank(title) 
						) {
					// Outside "00B" the checks below run in order and the first failure stops the
					// chain; in "00B" only the checker check applies. Each failure moves focus to
					// another field, then scrollTo scrolls to the target and focuses it.
					if(titleEditText.isFocusable()) startDateEditText.requestFocus();
					scrollTo(titleEditText);
					titleEditText.setError("请输入任务标题!");
				} else if ( !missionState.equals("00B") && !title.matches("[\\u0391-\\uFFE5\\w]+") ) {
					if(titleEditText.isFocusable()) startDateEditText.requestFocus();
					scrollTo(titleEditText);
					titleEditText.setError("标题只能输入英文,数字或者下划线!");
				}else if(!missionState.equals("00B") && StringHelper.isBlank(startTime) 
						) {
					if(startDateEditText.isFocusable()) titleEditText.requestFocus();
					scrollTo(startDateEditText);
					showToast("请选择开始时间!",2000);
				} else if(!missionState.equals("00B") && curTime.compareTo(startTime) > 0 
						) {
					// A start date earlier than curTime is rejected. The comparison is a text
					// comparison of the two date strings.
					if(startDateEditText.isFocusable()) titleEditText.requestFocus();
					scrollTo(startDateEditText);
					showToast("开始时间早于当前时间!",2000);
				} else if(!missionState.equals("00B") && StringHelper.isBlank(endTime) 
						) {
					if(endDateEditText.isFocusable()) titleEditText.requestFocus();
					scrollTo(endDateEditText);
					showToast("请选择结束时间!",2000);
				} else if (!missionState.equals("00B") && startTime.compareToIgnoreCase(endTime) > 0 
						) {
					// A start date that sorts after the end date is rejected. compareToIgnoreCase
					// is used, which acts the same as compareTo on digits and dashes.
					if(startDateEditText.isFocusable()) titleEditText.requestFocus();
					scrollTo(startDateEditText);
					showToast("结束时间不能早于开始时间!",2000);
				} else if (!missionState.equals("00B") && ii==0 && 
						subWholeLL.getChildCount() < 2 
						) {
					// subWholeLL keeps a fixed first child, and sub-mission rows start at index 1.
					// Fewer than two children therefore means no rows, and then at least one
					// executer is required.
					if(executerEditText.isFocusable()) titleEditText.requestFocus();
					scrollTo(executerEditText);
					showToast("请至少选择一个执行人!",2000);
				} else if (!missionState.equals("00B") && ii==1 && subWholeLL.getChildCount() < 2 && Cache.SID.equals(executerIds) )  {
					if(executerEditText.isFocusable()) titleEditText.requestFocus();
					scrollTo(executerEditText);
					showToast("执行人只有一个人时不能选自己!",2000);
				} else if (conCheckerPerSel.size()==0 ) {
                  if(sharerEditText.isFocusable()) titleEditText.requestFocus();
				scrollTo(sharerEditText);
				showToast("请选择一个验收人!",2000);
			} else{
				// Split mode requires every row to be complete (getbIfProperty). checkIfChanged
				// then flags edited rows, and the list is serialized. executerIds is cleared
				// because the executers now travel inside subMissionStr.
				if(missionState.equals("00B")){ //任务分解
					for (SubMission sm : subMissionList) {
						if (!sm.getbIfProperty()) {
							scrollTo(subWholeLL);
							showToast("请把所有子任务信息填写完整!", 2000);
							return;
						}
					}
					checkIfChanged();
					ObjectMapper mapper = new ObjectMapper();
					try {
						subMissionStr = mapper.writeValueAsString(subMissionList);
						executerIds = "";
					} catch (JsonGenerationException e) {
						e.printStackTrace();	
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}else{ //任务修改,任务新增
					// More than two children means at least two sub-mission rows. Each must be
					// complete before the list is serialized.
					if(subWholeLL.getChildCount() > 2){
						for (SubMission sm : subMissionList) {
							if (!sm.getbIfProperty()) {
								scrollTo(subWholeLL);
								showToast("请把所有子任务信息填写完整!", 2000);
								return;
							}
						}
						
						ObjectMapper mapper = new ObjectMapper();
						try {
							subMissionStr = mapper.writeValueAsString(subMissionList);
							executerIds = "";
						} catch (JsonGenerationException e) {
							e.printStackTrace();	
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}					
					}
					
					// With at most one row, subMissionStr becomes "", and assignOrSaveDraft then
					// receives executerIds instead.
					if(!missionState.equals("00B") && subWholeLL.getChildCount() < 3){
						subMissionStr = "";
					}
				}
				
				// An empty saveType marks this as an assign in AssignAndSaveDraftAsync.
				saveType="";
				new AssignAndSaveDraftAsync().execute("");
		    }
			}
		});
		
		bottomSaveButton = (Button)findViewById(R.id.mission_add_bottom_save);
		bottomSaveButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {												
				// Saving a draft checks only the title and the executers; the dates are not
				// validated here.
				title = titleEditText.getText().toString().trim();
				ins = describeEditText.getText().toString().trim();
				curTime = df.format(new Date());
				
				int ii=0;
                Iterator<Entry<String, LinkedHashMap<String, ContactNew>>> em0 = conExecuterPerSel.entrySet().iterator();				 				
					while(em0.hasNext()){						 
						Entry<String, LinkedHashMap<String, ContactNew>> c = em0.next();						 						
						 ii+=c.getValue().size();
					}
					
					if(StringHelper.isBlank(title) 
							) {
						if(titleEditText.isFocusable()) startDateEditText.requestFocus();
						scrollTo(titleEditText);
						titleEditText.setError("请输入任务标题!");
					}  else if ( !title.matches("[\\u0391-\\uFFE5\\w]+") ) {
						if(titleEditText.isFocusable()) startDateEditText.requestFocus();
						scrollTo(titleEditText);
						titleEditText.setError("标题只能输入中文,英文,数字或者下划线!");
					} 
					else if (ii==0 && 
							subWholeLL.getChildCount() < 3
							) {
						// Here fewer than three children, that is at most one row, counts as
						// having no sub-missions, so an executer is needed.
						if(describeEditText.isFocusable()) titleEditText.requestFocus();
						scrollTo(describeEditText);
						showToast("请至少选择一个执行人!",2000);
					} else if (ii==1 && subWholeLL.getChildCount() < 3
							&& executerIds.equals(Cache.SID)
							)  {
						// One executer equal to the current user is refused when there is at most
						// one row.
						showToast("执行人不能选择自己!", 2000);
					}	else{
						// At least two rows are sent as JSON; otherwise subMissionStr is "" and
						// executerIds is used.
						if(subWholeLL.getChildCount() > 2){
							ObjectMapper mapper = new ObjectMapper();
							try {
								subMissionStr = mapper.writeValueAsString(subMissionList);
							} catch (JsonGenerationException e) {
								e.printStackTrace();	
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}					
						}else{
							subMissionStr = "";
						}
						saveType = "Temporary";
						new AssignAndSaveDraftAsync().execute("");
					}
				}
		});
		
	}
	
	
    
	
	/**
	 * 改变提交方式checkBox的状态
	 * @param checked
	 */
	private void changeCheckboxState(boolean checked){
		// Keeps the parent phone box consistent. Checking a child ticks phone only when all three
		// children are ticked; unchecking clears phone only when none are left. Example: unticking
		// take photo while album stays ticked leaves phone as it was.
		if(checked){
			if (this.typeTakePhotoCheckBox.isChecked()
					&& this.typeFromAlbumCheckBox.isChecked()
					&& this.typeLocalFilecCheckBox.isChecked()) {
				this.typePhoneCheckBox.setChecked(true);
			}
		}else{
			if (!this.typeTakePhotoCheckBox.isChecked()
					&& !this.typeFromAlbumCheckBox.isChecked()
					&& !this.typeLocalFilecCheckBox.isChecked()) {
				this.typePhoneCheckBox.setChecked(false);
			}
		}
	}
	
	
	/**
	 * 初始化提交方式对话框中checkBox的状态
	 */
	private void initOption(){
		// Phone is set before the three children because its listener overwrites them. Example:
		// submitTypeStr "00A" and phoneTypeStr "00A00C" leave PC on, phone off, album on, take
		// photo off and local file on.
		this.typePCCheckBox.setChecked(submitTypeStr.indexOf("00A") > -1 ? true : false);
		this.typePhoneCheckBox.setChecked(submitTypeStr.indexOf("00B") > -1 ? true : false);
		this.typeFromAlbumCheckBox.setChecked(phoneTypeStr.indexOf("00A") > -1 ? true : false);
		this.typeTakePhotoCheckBox.setChecked(phoneTypeStr.indexOf("00B") > -1 ? true : false);
		this.typeLocalFilecCheckBox.setChecked(phoneTypeStr.indexOf("00C") > -1 ? true : false);
	}

	/**
	 * 开始时间按钮点击事件
	 */
	private View.OnClickListener startDateClickListener = new View.OnClickListener() {
		public void onClick(View v) {			
			// The chosen datetime text goes into both startTime and the field, so later checks
			// read the same value.
			DateTimePickerDialog dialog = new DateTimePickerDialog(activity, 1, new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void onDateSet(String datetime, int year, int month, int day, int hour,int min) {
					startTime=datetime;
					startDateEditText.setText(startTime);
				}
			});
			// The picker opens on the current startTime, or on today's date when none is set.
			dialog.setDefaultValue(StringHelper.isBlank(startTime)?df.format(new Date()):startTime);
			dialog.show();
		}
	};

	/**
	 * 结束时间按钮点击事件
	 */
	private View.OnClickListener endDateClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DateTimePickerDialog dialog = new DateTimePickerDialog(activity, 1, new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void onDateSet(String datetime, int year, int month, int day, int hour,int min) {
					endTime=datetime;
					endDateEditText.setText(endTime);
				}
			});
			// The end picker opens on the current endTime, or on today's date when none is set.
			dialog.setDefaultValue(StringHelper.isBlank(endTime)?df.format(new Date()):endTime);
			dialog.show();
		}
	};

	/**
	 * 附件图片点击事件
	 */
	private View.OnClickListener attachOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {	
			// Opens the context menu registered on attachLL, which offers the three upload
			// sources.
			attachLL.performLongClick();
		}
	};

	@Override
	public void onBackPressed(){
		backPrompt();
	}
	
	private void backPrompt(){
		boolean bIfPrompt = false;
		// Only a new mission can close without asking, and only when nothing differs from its
		// initial state: empty text fields, checker still the current user, no sharer, split
		// checked, low priority and no sub-missions. Draft and split modes always ask.
		if (missionState.equals("00C")) {
			if (StringHelper.isNotBlank(titleEditText.getText().toString().trim())) {
				bIfPrompt = true;
			} else if (StringHelper.isNotBlank(startDateEditText.getText().toString().trim())) {
				bIfPrompt = true;
			} else if (StringHelper.isNotBlank(endDateEditText.getText().toString().trim())) {
				bIfPrompt = true;
			} else if (StringHelper.isNotBlank(describeEditText.getText().toString().trim())) {
				bIfPrompt = true;
			} else if (StringHelper.isNotBlank(executerEditText.getText().toString().trim())) {
				bIfPrompt = true;
			} else {
				// The checker must still be non-empty and equal to Cache.SID to count as
				// untouched; anything else triggers the prompt.
				if (!StringHelper.isBlank(checkerEditText.getText().toString().trim())
						&& checkerIds.equals(Cache.SID)) {
					if (StringHelper.isNotBlank(sharerEditText.getText().toString().trim())) {
						bIfPrompt = true;
					} else {
						if (!splitedRadioButton.isChecked()) {
							bIfPrompt = true;
						} else {
							if (!lowRadioButton.isChecked()) {
								bIfPrompt = true;
							} else {
								if (subMissionList.size() > 0) {
									bIfPrompt = true;
								}
							}
						}
					}
				} else {
					bIfPrompt = true;
				}
			}
			
			if (bIfPrompt) {
				showDialog();
			} else {
				this.finish();
			}
		} else {
			showDialog();
		}
	}
	
	private void showDialog(){
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("信息尚未保存,您确定要离开吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// RESULT_CANCELED is set before finishing, so the caller sees no change.
				setResult(RESULT_CANCELED);
				activity.finish();
			}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	private void scrollTo(View view){
		// The view's screen coordinates are used as the ScrollView offset, and the view is then
		// focused.
		location = new int[2];
		view.getLocationOnScreen(location);
		// A view with the id meeting_start_time is scrolled to vertical offset 0.
		if(view.getId() == R.id.meeting_start_time) location[1] = 0;
		scrollView.scrollTo(location[0], location[1]);
		view.requestFocus();
	}
	
	/**
	 * 比较数据改变的地方
	 */
	private boolean checkIfRootChanged(){
		// Returns true only when bIfRoot is set and title, ins, submitTypeStr or phoneTypeStr
		// differs from the snapshot; otherwise false. It is consulted only for an assign.
		boolean bIfChanged = true;
		if(bIfRoot){
			if(title.equals(orignalTitle) 
					&& ins.equals(orignalIns)
					&& submitTypeStr.equals(orignalSubmitType)
					&& phoneTypeStr.equals(orignalPhoneType)
					){
				bIfChanged = false;
			}
		}else{
			bIfChanged = false;
		}
		return bIfChanged;
	}
	
	/**
	 * 比较编辑子任务的数据改变的地方
	 */
	private void checkIfChanged(){
		// For each sub-mission with a snapshot entry under its id, the fields are compared in
		// order and the first difference sets setbIfChanged(true). Nothing here resets the flag to
		// false.
		SubMission smsm;
		boolean bIfChanged;
		// Runs only when the list has more than one sub-mission.
		if(subMissionList.size()>1){
			for (SubMission sm : subMissionList) {
				smsm = orignalSubMissionMap.get(sm.getId());
				if(smsm != null){
					bIfChanged = false;
					if(!smsm.getExecuterId().equals(sm.getExecuterId())){
						bIfChanged = true;
					}else if(!smsm.getTitle().equals(sm.getTitle())){
						bIfChanged = true;						
					}else if(smsm.getbIfSplited()!= sm.getbIfSplited()){
						bIfChanged = true;
					}else if(!smsm.getSubType().equals(sm.getSubType())){
						bIfChanged = true;
					}else if(!smsm.getSubWay().equals(sm.getSubWay())){
						bIfChanged = true;
					}else if(StringHelper.isBlank(sm.getIns())){
						if(StringHelper.isNotBlank(smsm.getIns())){
							bIfChanged = true;
						}
					}else if(StringHelper.isNotBlank(sm.getIns())){
						if(StringHelper.isBlank(smsm.getIns())){
							bIfChanged = true;
						}else if(!sm.getIns().equals(smsm.getIns())){
							bIfChanged = true;
						}
					}
					
					if(bIfChanged) sm.setbIfChanged(true);
				}
			}
		}
	}
	
	/**
	 * 获取页面数据,子任务数据
	 */
	private class GetViewAsync extends AsyncTask<String,Integer,Boolean>{
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "","正在获取数据,请稍候...",false);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// resInfo and msg are reset so that onPostExecute sees only the outcome of this
				// call.
				resInfo = null;
				msg = "";
				resInfo = client.getMissionView(id,"show","y","");	
				// A success code of 0 marks a usable response; anything else returns false.
				if(resInfo != null && resInfo.getSuccess() == 0)
					return true;
			}catch (Exception e) {
				e.printStackTrace();
				msg = "数据获取失败!";
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) { 
			try {
				if (result) {
					// The originals are captured only when bIfRoot is set and the mode is "00B",
					// which is what checkIfRootChanged compares against.
					if(bIfRoot && missionState.equals("00B")){
						orignalTitle = resInfo.getString("MISSION_TITLE");
					}
					titleEditText.setText(resInfo.getString("MISSION_TITLE"));
					if(missionState.equals("00B")){
						// In split mode the title stays editable only when bIfRoot is set, and the
						// split choice is hidden.
						if(!bIfRoot) titleEditText.setEnabled(false);
						splitedLL.setVisibility(View.GONE);
					}
					// IF_SPLIT "00B" checks the no-split button; any other value keeps the default
					// split choice.
					if("00B".equals(resInfo.getString("IF_SPLIT"))) noSplitedRadioButton.setChecked(true);
					
					if(missionState.equals("00B")){
						splitedRadioGroup.setEnabled(false);
					}
						
					startTime = resInfo.getString("START_TIME");
					if(bIfRoot && missionState.equals("00B")){
						orignalStarttime = startTime;
					}
					startDateEditText.setText(startTime);
					if(missionState.equals("00B")) startDateEditText.setEnabled(false);
					
					endTime = resInfo.getString("END_TIME");
					if(bIfRoot && missionState.equals("00B")){
						orignalEndtime = endTime;
					}
					endDateEditText.setText(endTime);
					if(missionState.equals("00B")) endDateEditText.setEnabled(false);
					
					// The server sends priority as the text 高, 中 or 低, which is turned into "00A",
					// "00B" or "00C". Any other value is left as the raw text.
					priority = resInfo.getString("PRIORITY");
					if(priority.equals("高")){
						highRadioButton.setChecked(true);
						priority = "00A";
						if(bIfRoot && missionState.equals("00B")){
							orignalPriority = priority;
						}
					}else if(priority.equals("中")){
						middleRadioButton.setChecked(true);
						priority = "00B";
						if(bIfRoot && missionState.equals("00B")){
							orignalPriority = priority;
						}
					}else if(priority.equals("低")){
						lowRadioButton.setChecked(true);
						priority = "00C";
						if(bIfRoot && missionState.equals("00B")){
							orignalPriority = priority;
						}
					}
					
					if(missionState.equals("00B")){
						highRadioButton.setEnabled(false);
						middleRadioButton.setEnabled(false);
						lowRadioButton.setEnabled(false);
					}
					
					// The display text is rebuilt from the codes. Example: submit "00B" with phone
					// "00B00A" gives "手机提交:直接拍照, 从手机相册选择" once the trailing ", " is trimmed.
					submitTypeStr = resInfo.getString("SUBMIT_TYPE");
					phoneTypeStr = resInfo.getString("PHONE_TYPE");
					if(bIfRoot && missionState.equals("00B")){
						orignalSubmitType = submitTypeStr;
						orignalPhoneType = phoneTypeStr;
					}
					if(submitTypeStr.indexOf("00A") > -1){
						submitTypeEditText.setText("PC提交");						
					}
					if(submitTypeStr.indexOf("00B") > -1){
						// The phone part goes on a new line only when PC was written first.
						submitTypeEditText.append(submitTypeStr.indexOf("00A") > -1 ? "\n手机提交:" : "手机提交:");
						if(phoneTypeStr.indexOf("00B") > -1){							
							submitTypeEditText.append("直接拍照, ");
						}
						if(phoneTypeStr.indexOf("00A") > -1){							
							submitTypeEditText.append("从手机相册选择, ");
						}
						if(phoneTypeStr.indexOf("00C") > -1){							
							submitTypeEditText.append("手机本地文件");
						}
						
						// Options are appended with ", " in between, and the last one may leave a
						// trailing separator that is cut here.
						if(submitTypeEditText.getText().toString().endsWith(", ")){
							String s = submitTypeEditText.getText().toString(); 
							submitTypeEditText.setText(s.substring(0, s.length()-2));
						}
					}
					if(missionState.equals("00B") && !bIfRoot)
						submitTypeEditText.setEnabled(false);
					
					if(bIfRoot && missionState.equals("00B")){
						orignalIns = resInfo.getString("MISSION_CONTENT");
					}
					describeEditText.setText(resInfo.getString("MISSION_CONTENT"));
					if(missionState.equals("00B") && !bIfRoot) describeEditText.setEnabled(false); 
					
					// In split mode the executer field is hidden and the executer selection is
					// emptied; the work goes through sub-mission rows instead.
					if(missionState.equals("00B")){
						executerLL.setVisibility(View.GONE);
						subWholeLL.setVisibility(View.VISIBLE);						
						executerIds = "";
						executerNames = "";
					} 
					// 已选的执行人、共享人和已保存的子任务
					if(!missionState.equals("00B")) initSel(resInfo.getString("EXECUTE_USERS"), conExecuterPerSel, "executer");
					initSel(resInfo.getString("SHARE_USERS"), conSharerPerSel, "sharer");
					// SUB_MISSION_LIST is a JSON array, and each entry becomes a row. Any row at
					// all hides the split choice and the executer field.
					List<SubMissionUser> subs = (List<SubMissionUser>) parseUserJson(resInfo.getString("SUB_MISSION_LIST"), false);
					for (SubMissionUser sm : subs) {
						addSubMissionUI(sm);
					}
					if(subs.size() > 0){
						splitedLL.setVisibility(View.GONE);
						executerLL.setVisibility(View.GONE);
						subWholeLL.setVisibility(View.VISIBLE);
					}
					// The checker is always reset to the current user after a load, whatever the
					// mission held before.
					checkerEditText.setText(Cache.userName);
					checkerNames = Cache.userName;
					checkerIds = Cache.SID;
					Map<String, ContactNew> m = new LinkedHashMap<String, ContactNew>();
					m.put(checkerIds, new ContactNew(1,Cache.ORG_ID,checkerIds,"",checkerNames,""));
					conCheckerPerSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>)m);
					if(bIfRoot && missionState.equals("00B")){
						orignalChecker = checkerIds;
					}
					
					if(bIfRoot && missionState.equals("00B")){
						orignalSharer = sharerIds;
					}
					
					// Server file entries become FileInfo objects, and each one is rendered by
					// loadAttach.
					objectId = resInfo.getString("OBJECT_ID");
					List<Map<String, String>> ls = resInfo.getList("MISSION_FILE_LIST");
					if(ls != null && ls.size() > 0){
						for (int i = 0; i < ls.size(); i++) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(ls.get(i).get("MISSION_FILE_ID"));
							fileInfo.setFileName(ls.get(i).get("MISSION_FILE_TITLE"));
							fileInfo.setFileType(ls.get(i).get("MISSION_FILE_TYPE"));
							fileInfo.setFileSize(ls.get(i).get("MISSION_FILE_SIZE"));
							fileList.add(fileInfo);
						}
						if(bIfRoot && missionState.equals("00B")){
							orignalAttachSize = ls.size();
						}
					}
						
					if(fileList != null && fileList.size() > 0){
						for (FileInfo file : fileList) {
							loadAttach(file);
						}						
					}				
				}else {
					// On failure the local msg wins, then the server message, then a generic text;
					// the screen is then closed.
					if(StringHelper.isNotBlank(msg)){
						showToast(msg, 2000);
					}else if(resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())){
						// The server message is shown for 20000 ms.
						showToast(resInfo.getMsg(), 20000);
					}else{
						showToast("数据获取失败!", 2000);						
					}
					finish();
				}	
		    }catch (Exception e) {
		    	e.printStackTrace();
				showToast("数据获取失败!", 2000);
				finish();
			}finally{
				// The progress dialog is dismissed on every path, including the caught exception.
				if (progressDialog != null) progressDialog.dismiss();
			}
		}

	}
	
	private class AssignAndSaveDraftAsync extends AsyncTask<String,Integer,Boolean>{
		@Override
		protected void onPreExecute() {
			String s ="";
			// The progress text follows saveType: save versus assign.
			if(saveType.equals("Temporary")){
				s = "正在保存任务,请稍候...";
			}else{
				s = "正在分配任务,请稍候...";
			}
			progressDialog = CustomProgressDialog.show(activity, "",s,false);

		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {				
				// Angle brackets in the description become fullwidth ＜ and ＞ before sending.
				// Example: "a<b" is sent as "a＜b".
				ins = ins.replaceAll("<","＜").replaceAll(">","＞");
				msg = "";
				resInfo = null;
				// executerIds is sent only when there is no sub-mission JSON. The final flag is
				// checkIfRootChanged() for a root assign and false otherwise.
				resInfo = client.assignOrSaveDraft(id
						, title, ins, objectId, (StringHelper.isBlank(subMissionStr) ? executerIds : ""), checkerIds, sharerIds, startTime, endTime
						, splitState,priority,submitTypeStr,phoneTypeStr,saveType, (subMissionStr==null?"":subMissionStr),
						bIfRoot ? (saveType.equals("Temporary") ? false : checkIfRootChanged()) : false);
				
				if(resInfo != null && resInfo.getSuccess() == 0)
					return true;
			} catch (Exception e) {
				e.printStackTrace();
				
				if(saveType.equals("Temporary")){
					msg = "保存任务失败!";
				}else{
					msg = "分配任务失败!";
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) { 
			String s;
			try {
				if (result) {
					// On success, type and missionState go back to the caller and a NOTIFY_REFRESH
					// broadcast is sent before the screen closes.
					if(saveType.equals("Temporary")){ //保存
						s = "保存任务成功!";
						type = "00E";
					}else{ //分配
						s = "分配任务成功!";
						// If the sub-mission JSON contains the current user's id, refreshUnread is
						// called for menu_office_task with 1.
						if (subMissionStr.contains(Cache.SID)) {
							refreshUnread("menu_office_task", 1);
						}
						type = "00G";						
					}
					showToast(s, 2000);
					
					intent = new Intent();
					intent.putExtra("type", type);
					intent.putExtra("missionState", missionState);
					setResult(RESULT_OK, intent);
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					finish();			
				}else {
					// Failures keep the screen open with the local message, the server message or
					// a default text.
					if(StringHelper.isNotBlank(msg)){
						showToast(msg, 2000);
					}else if(resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())){
						showToast(resInfo.getMsg(), 2000);
					}else{
						if(saveType.equals("Temporary")){
							s = "保存任务失败!";
						}else{ 
							s = "分配任务失败!";
						}
						showToast(s, 2000);
					}					
				}	
		    }catch (Exception e) {
		    	e.printStackTrace();
		    	if(saveType.equals("Temporary")){
		    		s = "保存任务失败!";
				}else{
					s = "分配任务失败!";
				}
		    	showToast(s, 2000);
			}finally{
				if (progressDialog != null) progressDialog.dismiss();
			}
		}

	}
	
	private class CancleMissionAsync extends AsyncTask<Object,Integer,Boolean>{
		private View view;
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "","正在撤销任务,请稍候...",false);
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				// params[0] is the cancel reason and params[1] is the clicked image view. Its
				// KEY_SUB_MISSION_DOMAIN tag gives the sub-mission id sent with "sub".
				view = (View)params[1];
				resInfo = client.cancleMission(((SubMission)view.getTag(R.id.KEY_SUB_MISSION_DOMAIN)).getId(), params[0].toString(), "sub");	
				if(resInfo != null && resInfo.getSuccess() == 0)
					return true;
			}catch (Exception e) {
				e.printStackTrace();
				msg = "任务撤销失败!";
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) { 
			try {
				if (result) {
					// On success the sub-mission leaves subMissionList and its row (the
					// KEY_SUB_MISSION_VIEW tag) leaves subWholeLL.
					subMissionList.remove(((SubMission)view.getTag(R.id.KEY_SUB_MISSION_DOMAIN)));
					subWholeLL.removeView((View)view.getTag(R.id.KEY_SUB_MISSION_VIEW));					
				}else {
					if(StringHelper.isNotBlank(msg)){
						showToast(msg, 2000);
					}else if(resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())){
						showToast(resInfo.getMsg(), 2000);
					}else{
						showToast("任务撤销失败!", 2000);						
					}					
				}	
		    }catch (Exception e) {
		    	e.printStackTrace();
				showToast("任务撤销失败!", 2000);
			}finally{
				if (progressDialog != null) progressDialog.dismiss();
			}
		}

	}
	
	/**
	 *	拼接所选执行人、验收人或共享人的Id和姓名，并显示到页面
	 */
	private class InitSelPerson extends AsyncTask<String,Integer,Boolean>{			
		Map<String,Contact> map = null;
		StringBuffer ids;
		StringBuffer users;
		String names;
		String nameIds;
		String sign;
		/**
		 * Chosen in doInBackground from sign: "executer", "checker" or "sharer".
		 */
		Map<String, LinkedHashMap<String, ContactNew>> conSel = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ids = new StringBuffer();
			users = new StringBuffer();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// A sign other than the three known ones leaves conSel null. The resulting
				// exception is caught and the task returns false.
				sign = params[0];
				if (sign.equals("executer")) {
					conSel = conExecuterPerSel;
				}else if (sign.equals("checker")) {
					conSel = conCheckerPerSel;
				}else if (sign.equals("sharer")) {
					conSel = conSharerPerSel;
				}
				
				// Every person in every group adds its id and its getDeptName text, each followed
				// by a comma. The last comma is then cut. Example: persons u1 and u2 give nameIds
				// "u1,u2".
				if(!conSel.isEmpty()){
					Iterator<Entry<String, LinkedHashMap<String, ContactNew>>> em0 = conSel.entrySet().iterator();				 
						while(em0.hasNext()){
							 Entry<String, LinkedHashMap<String, ContactNew>> c = em0.next();
							 Iterator<Entry<String, ContactNew>> em = c.getValue().entrySet().iterator();
							 while(em.hasNext()){					 
								Entry<String, ContactNew> cc = em.next();
								ids.append(cc.getKey()).append(",");
			    				users.append(cc.getValue().getDeptName()).append(",");
							 }
						}
					
		    		names = users.toString();
		    		nameIds = ids.toString();	
		    		names = names.substring(0, names.lastIndexOf(","));
		    		nameIds =nameIds.substring(0,nameIds.lastIndexOf(","));
		    	}else{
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
			if (result) {
				// The executer result splits on commas; ids and names pair up by index.
				if(sign.equals("executer")){
					executerNames = names;
					executerIds=nameIds;	
					if(StringHelper.isNotBlank(nameIds)){
						String[] arr_executer_ids = nameIds.split(",");
						String[] arr_executer_names = names.split(",");
						// More than one executer turns each into a SubMission row and clears the
						// single executer fields. The split and executer sections are hidden and
						// the rows section is shown.
						if (arr_executer_ids.length != 1) {
							for (int i=0,j=arr_executer_ids.length;i<j;i++) {
								SubMission subMission = new SubMission(arr_executer_names[i],arr_executer_ids[i],true,false);
								addSubMissionUI(subMission);
							}
							executerIds = "";
							executerNames = "";
							executerEditText.setText(executerNames);
							splitedLL.setVisibility(View.GONE);
							executerLL.setVisibility(View.GONE);
							subWholeLL.setVisibility(View.VISIBLE);
						}else{
							// A lone executer equal to Cache.SID is refused and the selection is
							// cleared.
							if(arr_executer_ids[0].equals(Cache.SID)){
								executerNames = "";
								executerIds = "";	
								conExecuterPerSel.clear();
								showToast("执行人只有一个人时不能选自己!",2000);	
							}else{
								executerEditText.setText(executerNames);
							}
						}
						// Cache.conUnitSel is cleared after a non-empty executer result.
						Cache.conUnitSel.clear();
					}else{
						executerEditText.setText(names);
					}
					
				}else if(sign.equals("checker")){
					// More than one checker name is refused, and both the checker selection and
					// Cache.conPersonNewSel are cleared.
					if(names.split(",").length > 1){
						showToast("只能选择一个验收人!",2000);
						conCheckerPerSel.clear();
						Cache.conPersonNewSel.clear();
					}
					else{
						checkerNames = names;
						checkerIds = nameIds;
						checkerEditText.setText(checkerNames);
					}					
				}else if(sign.equals("sharer")){
					// Sharers are taken as they are, with no count limit.
					sharerNames = names;
					sharerIds = nameIds;
					sharerEditText.setText(sharerNames);
				}
				map = null;
			}
		}
	}
	
	/**
	 * 把任务详情中已选的人员（{id: 姓名} 的 JSON）放入 sel，并按 sign 拼接显示
	 */
	@SuppressWarnings("unchecked")
	private void initSel(String json, Map<String, LinkedHashMap<String, ContactNew>> sel, String sign){
		// parseUserJson returns null on bad JSON, so null or empty input leaves sel unchanged and
		// starts no task.
		Map<String, String> users = (Map<String, String>) parseUserJson(json, true);
		if(users != null && !users.isEmpty()){
			LinkedHashMap<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
			for (Entry<String, String> e : users.entrySet()) {
				map.put(e.getKey(), new ContactNew(1, Cache.ORG_ID, e.getKey(), "", e.getValue(), ""));
			}
			// All restored people go under a single Cache.ORG_ID group, replacing any group
			// already stored under that key.
			sel.put(Cache.ORG_ID, map);
			new InitSelPerson().execute(sign);
		}
	}
	
	/**
	 * bIfMap chooses between a Map read and a List<SubMissionUser> read. A parse failure prints
	 * the error and returns null.
	 */
	private Object parseUserJson(String json, boolean bIfMap){
		ObjectMapper mapper = new ObjectMapper();
		Map<String,String> map = null;
		List<SubMissionUser> li = null;
		try {
			if(bIfMap) 
				map = mapper.readValue(json, Map.class);
			else
				li = mapper.readValue(json, new TypeReference<List<SubMissionUser>>(){});
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bIfMap ? map : li;
	}
	
	/**
	 * 选择执行人等返回方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK and 0 are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// An upload returns the container objectId and the new FileInfo, which is appended and
			// rendered.
			case REQUEST_CODE_FILE: {
				attachLL.setVisibility(View.VISIBLE);
				objectId = data.getStringExtra("objectId");
				FileInfo file = (FileInfo) data.getSerializableExtra("fileInfo");
				fileList.add(file);
				loadAttach(file);
				break;
			}
			case REQUEST_EXECUTER: { // 执行人
				// Each selected department entry is passed to getUserIdAndNameByDeptId with its
				// dept id and code before the person count is taken.
				if(!Cache.conUnitNewSel.isEmpty()){
					Iterator<Entry<String, LinkedHashMap<String, ContactNew>>> em0 = Cache.conUnitNewSel.entrySet().iterator();				 
					while(em0.hasNext()){					 
						Entry<String, LinkedHashMap<String, ContactNew>> c = em0.next();
						String deptId = c.getKey();
						Iterator<Entry<String, ContactNew>> em = c.getValue().entrySet().iterator();
						while(em.hasNext()){					 
							Entry<String, ContactNew> cc = em.next();
							getUserIdAndNameByDeptId(deptId, cc.getValue().getDeptCode());
						}
					}
				}
				//--------------------执行人只有一个人时不能选自己----------------------------------------
				String id="";
				
				// Counts the picked persons. Exactly one equal to Cache.SID is refused: both Cache
				// maps are cleared and the case breaks before anything is copied.
				int size = 0;
				for (Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conPersonNewSel.entrySet()) {
					size += c.getValue().size();
				}
				if (size == 1) {
					Iterator<Entry<String, LinkedHashMap<String, ContactNew>>> em01 = Cache.conPersonNewSel.entrySet().iterator();
					while (em01.hasNext()) {
						Entry<String, LinkedHashMap<String, ContactNew>> c01 = em01.next();
						Iterator<Entry<String, ContactNew>> em1 = c01.getValue().entrySet().iterator();
						while (em1.hasNext()) {
							Entry<String, ContactNew> cc = em1.next();
							id +=cc.getKey();
						}
					}
					
					if (Cache.SID.equals(id)) {
						showToast("执行人只有一个人时不能选自己!", 2000);
						Cache.conUnitNewSel.clear();
						Cache.conPersonNewSel.clear();
						break;
					}
				}
				
				//----------------------------------------------------------
				
				Cache.conUnitNewSel.clear();
				copyMapData(Cache.conPersonNewSel, conExecuterPerSel, true);				
				new InitSelPerson().execute("executer");
				break;
			}
			case REQUEST_CHECKER: { //验收人
				if(!Cache.conUnitNewSel.isEmpty()){
					Iterator<Entry<String, LinkedHashMap<String, ContactNew>>> em0 = Cache.conUnitNewSel.entrySet().iterator();				 
					while(em0.hasNext()){					 
						Entry<String, LinkedHashMap<String, ContactNew>> c = em0.next();
						String deptId = c.getKey();
						Iterator<Entry<String, ContactNew>> em = c.getValue().entrySet().iterator();
						while(em.hasNext()){					 
							Entry<String, ContactNew> cc = em.next();
							getUserIdAndNameByDeptId(deptId, cc.getValue().getDeptCode());
						}
					}
				}
				Cache.conUnitNewSel.clear();
				int size = 0;
				for (Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conPersonNewSel.entrySet()) {
					size += c.getValue().size();
				}
				// More than one checker is refused; zero leaves the earlier checker in place.
				if (size > 1) {
					showToast("只能选择一个验收人!",2000);
				} else if (size == 1) {
					copyMapData(Cache.conPersonNewSel, conCheckerPerSel, true);				
					new InitSelPerson().execute("checker");
				}
				
				break;
			}
			case REQUEST_SHARER: { //共享人
				if(!Cache.conUnitNewSel.isEmpty()){
					Iterator<Entry<String, LinkedHashMap<String, ContactNew>>> em0 = Cache.conUnitNewSel.entrySet().iterator();				 
					while(em0.hasNext()){					 
						Entry<String, LinkedHashMap<String, ContactNew>> c = em0.next();
						String deptId = c.getKey();
						Iterator<Entry<String, ContactNew>> em = c.getValue().entrySet().iterator();
						while(em.hasNext()){					 
							Entry<String, ContactNew> cc = em.next();
							getUserIdAndNameByDeptId(deptId, cc.getValue().getDeptCode());
						}
					}
				}
				// Sharers keep both the department and the person selections.
				copyMapData(Cache.conUnitNewSel, conSharerUnitSel, true);
				copyMapData(Cache.conPersonNewSel, conSharerPerSel, true);				
				new InitSelPerson().execute("sharer");
				break;
			}
			case REQUEST_SUB_MISSION_EDIT: {
				// The editor returns the sub-mission and llId, which equals the row's subMissionId
				// and the row LinearLayout's id. The item is added back because opening the editor
				// removed it.
				SubMission subMission = (SubMission)data.getExtras().get("subMission");
				subMissionList.add(subMission);
				int llId = data.getExtras().getInt("llId");				
				LinearLayout ll = (LinearLayout)subWholeLL.findViewById(llId);
				ll.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
				// The row's title id is read from the row's KEY_SUB_MISSION_TITLE_ID tag, and the
				// title text is rebuilt with the executer name.
				TextView tv = (TextView)subWholeLL.findViewById(Integer.parseInt(ll.getTag(R.id.KEY_SUB_MISSION_TITLE_ID).toString()));
				tv.setText("分配给"+subMission.getExecuterName()+"的子任务");
				tv.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
				if(!subMission.getbIfProperty()){
					tv.append("\n");
					tv.append("(该任务信息未填写完整)");
					String s = tv.getText().toString();
					SpannableStringBuilder style = new SpannableStringBuilder(s);  
					// Dark red covers the text from just after "(" to just before the last
					// character; size 20 covers "(" through the end. Example: in "(X)" the colour
					// spans X and the size spans "(X)".
					style.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.darkred)),s.indexOf("(")+1 ,s.length()-1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
					CharacterStyle span1 = new AbsoluteSizeSpan(20);
		            style.setSpan(span1, s.indexOf("("), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(style);
				}
				
				// A blank id means the sub-mission has not been saved, so its image offers
				// deletion.
				if(StringHelper.isBlank(subMission.getId())){ //新增
					ImageView imageView = (ImageView)subWholeLL.findViewById(Integer.parseInt(tv.getTag(R.id.KEY_SUB_MISSION_IMAGEVIEW_ID).toString()));
					imageView.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
					final String title = tv.getText().toString().trim();
					if(missionState.equals("00A") && StringHelper.isNotBlank(subMission.getId())){
						imageView.setVisibility(View.GONE);
					}else{
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(final View v) {	
								new AlertDialog.Builder(activity).setTitle("删除提示").setMessage("您确认要删除“" + title + "”吗?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											subMissionList.remove(((SubMission)v.getTag(R.id.KEY_SUB_MISSION_DOMAIN)));
											subWholeLL.removeView((View)v.getTag(R.id.KEY_SUB_MISSION_VIEW));
											// When at most one row is left outside "00B", that
											// row's executer becomes the single executer again.
											// The row is removed and the form switches back to the
											// executer field.
											if(subWholeLL.getChildCount() < 3 && !missionState.equals("00B")){
												SubMission sm = (SubMission)((LinearLayout)subWholeLL.getChildAt(1)).getTag(R.id.KEY_SUB_MISSION_DOMAIN);
												Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
												map.put(sm.getExecuterId(),new ContactNew(1,Cache.ORG_ID, sm.getExecuterId(),"",sm.getExecuterName(),""));
										   	    executerIds = sm.getExecuterId();
									    		executerNames = sm.getExecuterName();
									    		conExecuterPerSel.clear();
									    		conExecuterPerSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>)map);
									    		executerEditText.setText(sm.getExecuterName());
									    		splitedLL.setVisibility(View.VISIBLE);
									    		subWholeLL.removeViewAt(1);
									    		subMissionList.remove(sm);
									    		subWholeLL.setVisibility(View.GONE);
									    		executerLL.setVisibility(View.VISIBLE);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
							}
						});
					}	
					
				}else{
					// Saved sub-missions outside "00A" get a cancel action that asks for a reason;
					// otherwise the image is hidden.
					ImageView imageView = (ImageView)subWholeLL.findViewById(Integer.parseInt(tv.getTag(R.id.KEY_SUB_MISSION_IMAGEVIEW_ID).toString()));
					imageView.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
					final String title = tv.getText().toString().trim();
					if(!missionState.equals("00A") && !StringHelper.isBlank(subMission.getId())){
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(final View arg0) {
								new AlertDialog.Builder(activity).setTitle("删除提示").setMessage("您确认要撤销“" + title + "”吗?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											final EditText editText=new EditText(activity);
											LinearLayout.LayoutParams LF = new LinearLayout.LayoutParams(
										    		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
											LF.topMargin = 50;
											LF.bottomMargin = 50;
										    editText.setLayoutParams(LF);
										    editText.setHeight(150);
		    				                editText.setSingleLine(false);
		    				                editText.setHint("请输入撤销理由!");
		    				                editText.setGravity(Gravity.TOP);
		    				               
		    				                //可输入字符最大值
		    				                InputFilter[] filters={new InputFilter.LengthFilter(256)};
		    				                editText.setFilters(filters);
		    				                
											new AlertDialog.Builder(activity).setTitle("撤销确认").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if ("".equals(editText.getText().toString().trim())) {
														try {
	    				                				    showToast("请输入撤销理由!",2000);
	    				                					// Reflection clears the dialog's mShowing flag, so
	    				                					// the automatic dismissal after the click treats the
	    				                					// dialog as not showing and leaves it open for a
	    				                					// reason.
	    				                					Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	    				                				    field.setAccessible(true);
	    				                				    field.set(dialog, false);
	    				                				}catch (Exception e){ 
	    				                					e.printStackTrace();	
	    				                				} 
													} else {
														// The reason and the clicked image go to
														// CancleMissionAsync, which reads the row from the
														// image's tags.
														new CancleMissionAsync().execute(editText.getText().toString().trim(), arg0);
													}
												}
											}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
					                			@Override
					                			public void onClick(DialogInterface dialog,
					                					int which) {					                			    
					                				try{	
					                				    // The cancel button sets mShowing back to true so
					                				    // that the dialog does close.
					                				    Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					                				    field.setAccessible(true);
					                				    field.set(dialog, true);
					                				}catch (Exception e){ 
					                					e.printStackTrace();	
					                				} 
					                			}			                	       
					                	    }).show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
							}
						});
					}else{
						imageView.setVisibility(View.GONE);
					}
				}
				
				break;
			}
			case REQUEST_SUB_MISSION_ADD: { //子任务新增				
				SubMission subMission = (SubMission)data.getExtras().get("subMission");
				addSubMissionUI(subMission);				
				break;
			}
			}
		}else if(resultCode == 0) {
			switch (requestCode) {
			case REQUEST_SUB_MISSION_EDIT: {
				// When the editor is cancelled for an existing row, the returned sub-mission is
				// added back and re-tagged, so the list matches the rows again.
				if(!(Boolean)data.getExtras().getBoolean("bIfAdd")){
					SubMission subMission = (SubMission)data.getExtras().get("subMission");
					subMissionList.add(subMission);
					int llId = data.getExtras().getInt("llId");				
					LinearLayout ll = (LinearLayout)subWholeLL.findViewById(llId);
					ll.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
					TextView tv = (TextView)subWholeLL.findViewById(Integer.parseInt(ll.getTag(R.id.KEY_SUB_MISSION_TITLE_ID).toString()));
					tv.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
					ImageView imageView = (ImageView)subWholeLL.findViewById(Integer.parseInt(tv.getTag(R.id.KEY_SUB_MISSION_IMAGEVIEW_ID).toString()));
					imageView.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
				}
				
				break;
			}
			}
		}
	}
		

	private void addSubMissionUI(SubMission subMission){
		// Builds one row from R.layout.mission_add_sub_mission_title and adds it to both
		// subWholeLL and subMissionList.
		View view = inflater.inflate(R.layout.mission_add_sub_mission_title, null);
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.mission_add_sub_mission_ll);
		final TextView textView = (TextView)view.findViewById(R.id.mission_add_sub_mission_title_txt);
		textView.setText("分配给"+subMission.getExecuterName()+"的子任务");
		// Rows that fail checkSumMission get the red incomplete note, styled as in
		// onActivityResult.
		if(!MissionSubMissionActivity.checkSumMission(subMission)){
			textView.append("\n");
			textView.append("(该任务信息未填写完整)");
			String s = textView.getText().toString();
			SpannableStringBuilder style = new SpannableStringBuilder(s);  
			style.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.darkred)),s.indexOf("(")+1 ,s.length()-1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			CharacterStyle span1 = new AbsoluteSizeSpan(20);
            style.setSpan(span1, s.indexOf("("), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(style);
		}
		
		// The counter is incremented first, so the first title id is ID_CONSTANT+1.
		textView.setId(ID_CONSTANT+(++subMissionId));
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				SubMission subMission=(SubMission)v.getTag(R.id.KEY_SUB_MISSION_DOMAIN);
				
				// Sub-missions with getbIfEdited false ignore clicks. Otherwise the item leaves
				// the list before the editor opens, and the result adds it back.
				if(!subMission.getbIfEdited()){return;} 
				subMissionList.remove(subMission);
				intent = new Intent(activity, MissionSubMissionActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("subMission", subMission);
				// KEY_SUB_MISSION_POS holds subMissionId, which is also the row's id, so the
				// result can find the row with findViewById(llId).
				bundle.putInt("llId", Integer.parseInt(v.getTag(R.id.KEY_SUB_MISSION_POS).toString()));
				bundle.putBoolean("bIfAdd", false);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_SUB_MISSION_EDIT);
			}
		});
		final String title = textView.getText().toString();
		ImageView imageView = (ImageView)view.findViewById(R.id.mission_add_sub_mission_title_img);
		// This image deletes. It is hidden for saved sub-missions outside "00A", where imageView2
		// cancels instead.
		if(!missionState.equals("00A") && StringHelper.isNotBlank(subMission.getId())){ //已发布
			imageView.setVisibility(View.GONE);
		}else{ //草稿箱
			// Only one of the two images ever gets DELETE_CONSTANT+subMissionId, because the other
			// is hidden.
			imageView.setId(DELETE_CONSTANT+subMissionId);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					new AlertDialog.Builder(activity).setTitle("删除提示").setMessage("您确认要删除“" + title + "”吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								subMissionList.remove(((SubMission)v.getTag(R.id.KEY_SUB_MISSION_DOMAIN)));
								subWholeLL.removeView((View)v.getTag(R.id.KEY_SUB_MISSION_VIEW));
								// Same fallback as in onActivityResult: one remaining row outside
								// "00B" becomes the single executer again.
								if(subWholeLL.getChildCount() < 3 && !missionState.equals("00B")){
									SubMission sm = (SubMission)((LinearLayout)subWholeLL.getChildAt(1)).getTag(R.id.KEY_SUB_MISSION_DOMAIN);
									Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
									map.put(sm.getExecuterId(),new ContactNew(1,Cache.ORG_ID, sm.getExecuterId(),"",sm.getExecuterName(),""));
							   	    executerIds = sm.getExecuterId();
						    		executerNames = sm.getExecuterName();
						    		conExecuterPerSel.clear();
						    		conExecuterPerSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>)map);
						    		executerEditText.setText(sm.getExecuterName());
						    		splitedLL.setVisibility(View.VISIBLE);
						    		subWholeLL.removeViewAt(1);
						    		subMissionList.remove(sm);
						    		subWholeLL.setVisibility(View.GONE);
						    		executerLL.setVisibility(View.VISIBLE);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			});
		}
		
		ImageView imageView2 = (ImageView)view.findViewById(R.id.mission_add_sub_mission_title_img2);
		// Saved sub-missions outside "00A" get the cancel image, with the same reason dialog used
		// in onActivityResult.
		if(!missionState.equals("00A") && !StringHelper.isBlank(subMission.getId())){
			imageView2.setId(DELETE_CONSTANT+subMissionId);
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					new AlertDialog.Builder(activity).setTitle("删除提示").setMessage("您确认要撤销“" + title + "”吗?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								final EditText editText=new EditText(activity);
								LinearLayout.LayoutParams LF = new LinearLayout.LayoutParams(
							    		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
								LF.topMargin = 50;
								LF.bottomMargin = 50;
							    editText.setLayoutParams(LF);
							    editText.setHeight(150);
					                editText.setSingleLine(false);
					                editText.setHint("请输入撤销理由!");
					                editText.setGravity(Gravity.TOP);
					               
					                //可输入字符最大值
					                InputFilter[] filters={new InputFilter.LengthFilter(256)};
					                editText.setFilters(filters);
								new AlertDialog.Builder(activity).setTitle("撤销确认").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if ("".equals(editText.getText().toString().trim())) {
											try {
		    				                				    showToast("请输入撤销理由!",2000);
		    				                					// Clearing mShowing keeps the reason dialog open
		    				                					// when the reason is empty.
		    				                					Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
		    				                				    field.setAccessible(true);
		    				                				    field.set(dialog, false);
		    				                				}catch (Exception e){ 
		    				                					e.printStackTrace();	
		    				                				}
										} else {
											new CancleMissionAsync().execute(editText.getText().toString().trim(),v);
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			                			@Override
			                			public void onClick(DialogInterface dialog,
			                					int which) {			                				
			                				try{
			                				    Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			                				    field.setAccessible(true);
			                				    field.set(dialog, true);
			                			  
			                				}catch (Exception e){ 
			                				    e.printStackTrace();
			                				} 
			                			}			                	       
			                	    }).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			});
		}else{
			imageView2.setVisibility(View.GONE);
		}
		
		// Tags let later handlers find, from the title, the row's domain object, its image id and
		// its position.
		textView.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
		textView.setTag(R.id.KEY_SUB_MISSION_IMAGEVIEW_ID, DELETE_CONSTANT+subMissionId);
		textView.setTag(R.id.KEY_SUB_MISSION_POS, subMissionId);
		ll.setTag(R.id.KEY_SUB_MISSION_TITLE_ID, textView.getId());
		ll.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
		ll.setId(subMissionId);
		view.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
		view.setTag(R.id.KEY_SUB_MISSION_TITLE_ID, textView.getId());
		// Only sub-missions with getbIfEdited true get the row view and domain tags on the visible
		// image that the delete or cancel handler reads.
		if(subMission.getbIfEdited()){
			if(!missionState.equals("00A") && !StringHelper.isBlank(subMission.getId())){
				imageView2.setTag(R.id.KEY_SUB_MISSION_VIEW, (View)view);
				imageView2.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
			}else{
				imageView.setTag(R.id.KEY_SUB_MISSION_VIEW, (View)view);
				imageView.setTag(R.id.KEY_SUB_MISSION_DOMAIN, subMission);
			}
		}
		
		// The row is added to the layout after its tags are set, and the list entry is added last.
		subWholeLL.addView(view);
		subMissionList.add(subMission);
	}	
	
	/**
	 * 加载需要上传的附件
	 * 
	 * @param file
	 */
	private void loadAttach(FileInfo file) {
		try {
			// Every file after the first gets a separator line before it. Example: the first file
			// is child 0; the second file adds separator 1 and row 2.
			if (attachLL.getChildCount() > 0) {
				// add split line
				View view2 = new View(this);
				view2.setBackgroundColor(this.getResources().getColor(
						R.color.listviewseperate));
				// The shared LP_FW_1_H layout params get 10-pixel top and bottom margins for the
				// separator.
				LP_FW_1_H.setMargins(0, 10, 0, 10);
				attachLL.addView(view2, LP_FW_1_H);
			}
			// add content
			LinearLayout view = (LinearLayout) LayoutInflater.from(activity)
					.inflate(R.layout.list_item_file_edit, null);
			// file pic
			ImageView fileIconImageView = (ImageView)view.findViewById(R.id.iv_icon);
			if (bIfEdit) {
				// The icon is chosen by the extension from the last ".". Example: "report.pdf"
				// passes ".pdf".
				fileIconImageView.setBackgroundResource(AndroidHelper.getTypePic(file.getFileName().substring(file.getFileName().lastIndexOf("."))));
			}else{
			   fileIconImageView.setBackgroundResource(AndroidHelper.getTypePic(file.getFileName().substring(file.getFileName().lastIndexOf("."))));
			}
			// file name
			TextView fileNameTv = ((TextView) view.findViewById(R.id.tv_title));
			ImageView fileDeleteBtn = (ImageView) view
					.findViewById(R.id.iv_delete);
			// Html.fromHtml shows the file size in green after the name.
			String displayName = file.getFileName() + " <font color='green'>("+ file.getFileSize() + ")</span>";
			fileNameTv.setText(Html.fromHtml(displayName));
			// The delete button carries its FileInfo, which confirmDelete reads back from the tag.
			fileDeleteBtn.setTag(file);
			fileDeleteBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					confirmDelete(v);
				}
			});
			// add content
			attachLL.addView(view, LP_FW);
			attachLL.setVisibility(View.VISIBLE);
			// Scrolls so the newly added attachment row comes into view.
			location = new int[2];
			view.getLocationOnScreen(location);
			scrollView.scrollTo(location[0], location[1]); 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 确认删除提示
	 * 
	 * @param v
	 */
	private void confirmDelete(final View v) {
		// The file is deleted on the server with FileClient.deleteFile(fileId, "1") inside the
		// confirm handler. Only a success code of 0 removes the row.
		final FileInfo file = (FileInfo) v.getTag();
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setIcon(R.drawable.icon_attachment)
				.setMessage("您确定要删除该文件(" + file.getFileName().toString() + ")吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							FileClient fileClient = new FileClient();
							// The delete call runs directly in the click handler, not in an
							// AsyncTask.
							resInfo = fileClient.deleteFile(file.getFileId(),"1");
							if (resInfo != null && resInfo.getSuccess() == 0) {
								removeAttach(file, v);
								showToast("删除附件成功!",0);
							} else {
								showToast(resInfo.getMsg(),0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast("删除附件失败!"+e.getMessage(),0);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {
					}
				}).show();
	}
	
	/**
	 * 删除附件
	 * 
	 * @param file
	 * @param v
	 */
	private void removeAttach(FileInfo file, View v) {
		try {
			if (attachLL.getChildCount() > 1) {
				// p is the index of the row being removed; its separator sits just before it, except
				// for the first row (p 0), whose following separator is at index 1. Example: rows
				// at 0 and 2 with separator 1: removing either takes out child 1 first.
				int p = attachLL.indexOfChild((View) v.getParent());
				attachLL.removeView(attachLL.getChildAt(p > 0 ? (p - 1) : 1));
			}
			// The FileInfo leaves fileList. When none are left, objectId is cleared and attachLL
			// is hidden.
			if (fileList != null && fileList.size() > 0) {
				fileList.remove(file);
			}
			if (fileList != null && fileList.size() == 0) {
				objectId = "";
				attachLL.setVisibility(View.GONE);
			}
			// The row itself is removed after its separator, because the separator index above was
			// taken from the row's position.
			attachLL.removeView((View) v.getParent());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1, 2 and 3 are take photo, album and local file, and 4 is cancel. The id is
		// passed to FileUploadActivity as operType.
		menu.add(0, 1, 1, "手机拍照");
		menu.add(0, 2, 1, "本机相册");
		menu.add(0, 3, 2, "选择本地文件");
		menu.add(0, 4, 3, "取消");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
		case 2:
		case 3: {
			intent = new Intent(activity, FileUploadActivity.class);
			// operType carries the chosen source, and objectId lets the upload join the current
			// attachment container.
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("objectId", objectId);
			intent.putExtra("uploadType", 1);
			// Sets this activity's result code to 987654 before the upload screen opens.
			setResult(987654);
			startActivityForResult(intent, REQUEST_CODE_FILE);
			break;
		}
		}
		return super.onContextItemSelected(item);
	}
		
}

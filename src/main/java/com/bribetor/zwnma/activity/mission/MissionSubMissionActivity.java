/*
 * Lets the user create or edit one sub-mission passed in through the launching intent, and returns
 * it as the activity result. onCreate reads the SubMission and llId and seeds the submit-way token
 * strings from it. init wires the widgets, and updateUI fills them and records the starting values
 * that exist() compares against before leaving. The executer is chosen in ConDeptSelActivity: the
 * selection travels through the Cache maps, onActivityResult accepts only a single person and
 * copies it into executerPerSel, and InitSelPerson flattens that map into names and nameIds. The
 * submit-way dialog keeps one boolean per checkbox, and getSubmitTypeEditTextValue turns those
 * booleans back into token strings when OK is pressed.
 */
package com.bribetor.zwnma.activity.mission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.SubMission;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  任务模块 子任务编辑新增功能
 */
public class MissionSubMissionActivity extends BaseActivity {

	private EditText executerEditText;//执行人
	private ImageButton executerImageButton;
	private EditText titleEditText;//子任务标题
	private Button okButton;//确定按钮
	private Button cancelButton;//取消按钮
	private EditText insEditText;//任务说明
	private RadioGroup splitRadioGroup;
	private RadioButton splitedRadioButton;
	private RadioButton noSplitedRadioButton;
	private EditText submitTypeEditText;//submitType
	private ImageButton submitTypeImageButton;
	//任务提交方式弹出option对话框控件
	private CheckBox typePCCheckBox;
	private CheckBox typePhoneCheckBox;
	private CheckBox typeTakePhotoCheckBox;
	private CheckBox typeFromAlbumCheckBox;
	private CheckBox typeLocalFilecCheckBox;
	private Button optionOkButton;
	private Button optionCancelButton;
	private AlertDialog.Builder builder;//对话框
	private AlertDialog dialog;
	private LayoutInflater inflater;
	
	private Map<String, Contact> executerSel = new LinkedHashMap<String, Contact>();
	//ContactNew人员选择数据模型 已选数据保存Map
	private  Map<String,LinkedHashMap<String,ContactNew>> executerPerSel=new HashMap<String,LinkedHashMap<String,ContactNew>>();
	
	private SubMission subMission;//缓存对象subMission
	private boolean bIfAdd;
	/**
	 * Starts true. The radio group listener updates it, and updateUI sets it false only when the
	 * edited sub-mission stores a false split flag.
	 */
	private boolean bIfSplited = true;
	private final int REQUEST_EXECUTER = 3245345;
	/**
	 * Comma-joined display names and ids of the chosen executer. They stay empty until
	 * InitSelPerson runs or updateUI loads an existing executer in edit mode, and they are written
	 * into the sub-mission on OK.
	 */
	private String names = "";
	private String nameIds = "";
	private String id;
	private String title;
	private String ins;
	/**
	 * Baseline split flag from updateUI: -1 when the sub-mission had none, otherwise 1 for true
	 * and 0 for false. exist() compares the current bIfSplited against it only when it is not -1.
	 */
	private int splited = -1;
	private int llId;
	/**
	 * Mirror the dialog checkboxes through their listeners; getSubmitTypeEditTextValue reads them
	 * when the dialog's OK is pressed.
	 */
	private boolean bIfPC = true;
	private boolean bIfPhone = true;
	private boolean bIfTakePhoto = true;
	private boolean bIfFromAlbum = true;
	private boolean bIfLocalFile = true;
	/**
	 * Replaced in onCreate by the sub-mission's values. In submitTypeStr the code shows 00A as the
	 * PC label and 00B as the phone label; in phoneTypeStr it shows 00B as take photo, 00A as
	 * album and 00C as local file.
	 */
	private String submitTypeStr = "00A00B";
	private String phoneTypeStr = "00A00B00C";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mission_add_sub_mission);
		//始终隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		activity = this;
		//获得上一级界面提交的数据
		subMission = (SubMission) getIntent().getSerializableExtra("subMission");
		llId = getIntent().getIntExtra("llId", -1);
		/**
		 * bIfAdd == true 表示是新增子任务
		 * bIfAdd == false 表示是子任务panel编辑
		 */
		bIfAdd = getIntent().getBooleanExtra("bIfAdd", false);
		// When either extra is missing, the activity finishes without running init or updateUI, so
		// every widget field stays null.
		if(subMission == null || llId == -1){
			showToast("参数传递错误!", 2000);
			finish();
		}else{
			// Must come before init, because init builds the submit-type text from these two
			// strings.
			submitTypeStr = subMission.getSubWay();
			phoneTypeStr = subMission.getSubType();
			//初始化
			init();
			updateUI();
		}
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		inflater = LayoutInflater.from(activity);
		//执行人
		executerEditText = (EditText)this.findViewById(R.id.mission_add_sub_mission_executer);
		executerEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current selection is handed to copyMapData with Cache.conPersonNewSel before
				// the picker opens; onActivityResult later calls it with the two maps reversed to
				// bring the picker's choice back.
				copyMapData(executerPerSel, Cache.conPersonNewSel, false);
				intent = new Intent(activity,
					ConDeptSelActivity.class);
				// Multi-unit choice is enabled when any MENUS_RIGHT entry has type "mission" and
				// unit "1"; otherwise the extra is left unset.
				for (Map<String, String> m : Cache.MENUS_RIGHT) {
					if (m.get("type").equals("mission")
							&& m.get("unit").equals("1")) {
						// 默认是单选，当有多选权限时单选配置为false
						intent.putExtra("bIfChooseMutiUnit", true);
					}
				}
				// 跳转到ConDeptSelActivity选择执行人
				activity.startActivityForResult(intent,
						REQUEST_EXECUTER);
			}
		});
		executerImageButton = (ImageButton)this.findViewById(R.id.mission_add_sub_mission_executer_img);
		executerImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to the edit text so both views open the same picker.
				executerEditText.performClick();
			}
		});
		//子任务标题
		titleEditText = (EditText)this.findViewById(R.id.mission_add_sub_mission_title);
		//任务说明
		insEditText = (EditText)this.findViewById(R.id.mission_add_sub_mission_ins);
		splitRadioGroup = (RadioGroup)this.findViewById(R.id.mission_add_sub_mission_split_group);
		splitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id leaves bIfSplited unchanged.
				switch (checkedId) {
					case R.id.mission_add_sub_mission_splited :
						bIfSplited = true;
						break;
					case R.id.mission_add_sub_mission_no_split :
						bIfSplited = false;
						break;
					default :
						
						break;
				}
			}
		});
		splitedRadioButton = (RadioButton)this.findViewById(R.id.mission_add_sub_mission_splited);
		noSplitedRadioButton = (RadioButton)this.findViewById(R.id.mission_add_sub_mission_no_split);
		submitTypeEditText = (EditText)this.findViewById(R.id.mission_add_sub_mission_submit_type);
		submitTypeEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click inflates a fresh view and rebinds every checkbox and button field to
				// it, so those fields always refer to the dialog most recently opened.
				View subMissionSubmitTypeView = inflater.inflate(R.layout.mission_add_option, null);
				//任务提交方式弹出option对话框控件
				typePCCheckBox = (CheckBox)subMissionSubmitTypeView.findViewById(R.id.mission_add_option_pc);
				typePCCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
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
				typePhoneCheckBox = (CheckBox)subMissionSubmitTypeView.findViewById(R.id.mission_add_option_phone);
				typePhoneCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							bIfPhone = true;
							// Checking phone checks all three phone sub-options and unchecking it
							// clears them. Their listeners then call changeCheckboxState, which
							// finds phone already in the matching state.
							typeTakePhotoCheckBox.setChecked(true);
							typeFromAlbumCheckBox.setChecked(true);
							typeLocalFilecCheckBox.setChecked(true);
						}else{
							bIfPhone = false;
							typeTakePhotoCheckBox.setChecked(false);
							typeFromAlbumCheckBox.setChecked(false);
							typeLocalFilecCheckBox.setChecked(false);
						}
					}
				});
				typeTakePhotoCheckBox = (CheckBox)subMissionSubmitTypeView.findViewById(R.id.mission_add_option_take_photo);
				typeTakePhotoCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							bIfTakePhoto = true;
						}else{
							bIfTakePhoto = false;
						}
						// Runs after the flag update so the phone box follows its three
						// sub-options.
						changeCheckboxState(isChecked);
					}
				});
				typeFromAlbumCheckBox = (CheckBox)subMissionSubmitTypeView.findViewById(R.id.mission_add_option_from_ablum);
				typeFromAlbumCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							bIfFromAlbum = true;
						}else{
							bIfFromAlbum = false;
						}
						changeCheckboxState(isChecked);
					}
				});
				typeLocalFilecCheckBox = (CheckBox)subMissionSubmitTypeView.findViewById(R.id.mission_add_option_local_file);
				typeLocalFilecCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							bIfLocalFile = true;
						}else{
							bIfLocalFile = false;
						}
						changeCheckboxState(isChecked);
					}
				});
				//初始化
				initOption();
				optionOkButton = (Button)subMissionSubmitTypeView.findViewById(R.id.mission_add_option_ok);
				optionOkButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rebuilds submitTypeStr from the flags. An empty result means neither PC
						// nor phone is selected, so a toast is shown and the dialog stays open
						// with the field text unchanged.
						String show = getSubmitTypeEditTextValue();
						if(submitTypeStr.equals("")){
							showToast("请至少选择一种提交方式!", 2000);
						}else{
							submitTypeEditText.setText(show);
							dialog.dismiss();
						}
					}
				});
				optionCancelButton = (Button)subMissionSubmitTypeView.findViewById(R.id.mission_add_option_cancel);
				optionCancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				builder = new AlertDialog.Builder(activity);
				dialog = builder.create();
				// Zero spacing lets the inflated layout fill the dialog.
				dialog.setView(subMissionSubmitTypeView,0,0,0,0);
				dialog.show();
			}
		});
		submitTypeImageButton = (ImageButton)this.findViewById(R.id.mission_add_sub_mission_submit_type_btn);
		submitTypeImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitTypeEditText.performClick();
			}
		});
		okButton = (Button)this.findViewById(R.id.mission_add_sub_mission_btn_ok);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An executer is required. The title is optional, but when given it must consist
				// only of word characters or characters from U+0391 to U+FFE5.
				if(StringHelper.isBlank(executerEditText.getText().toString().trim())){
					showToast("请至少选择一个执行人!", 2000);
				}else if(StringHelper.isNotBlank(titleEditText.getText().toString().trim()) 
						&& !titleEditText.getText().toString().trim().matches("[\\u0391-\\uFFE5\\w]+")){
					// When the title is focusable, focus passes through the instructions field
					// before returning to the title, where setError shows the message.
					if(titleEditText.isFocusable()){
						insEditText.requestFocus();
					}
					titleEditText.requestFocus();
					titleEditText.setError("标题只能输入英文,数字或者下划线!");
				}else{
					subMission.setTitle(titleEditText.getText().toString().trim());
					subMission.setIns(insEditText.getText().toString().trim());
					subMission.setExecuterId(nameIds);
					subMission.setExecuterName(names);
					subMission.setbIfSplited(bIfSplited);
					subMission.setSubWay(submitTypeStr);
					subMission.setSubType(phoneTypeStr);
					// Evaluated on the object already updated above, so the flag reflects the new
					// title, split flag and submit way.
					subMission.setbIfProperty(checkSumMission(subMission));
					intent = new Intent();
					bundle = new Bundle();
					bundle.putSerializable("subMission", subMission);
					bundle.putInt("llId", llId);
					intent.putExtras(bundle);
					// llId is returned alongside the updated object so the caller can match the
					// result to its panel.
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		cancelButton = (Button)this.findViewById(R.id.mission_add_sub_mission_btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exist();
			}
		});
		// Builds the initial field text. Phone labels always appear in the order take photo,
		// album, local file, whatever the token order. For example, phoneTypeStr "00B00A" appends
		// the take-photo and album labels, each followed by ", ", and the trailing ", " is cut
		// below.
		if(submitTypeStr.indexOf("00A")>-1){
			submitTypeEditText.setText("PC提交");
		}
		if(submitTypeStr.indexOf("00B")>-1){
			submitTypeEditText.append("手机提交:");
			if(phoneTypeStr.indexOf("00B")>-1){
				submitTypeEditText.append("直接拍照, ");
			}
			if(phoneTypeStr.indexOf("00A")>-1){
				submitTypeEditText.append("从手机相册选择, ");
			}
			if(phoneTypeStr.indexOf("00C")>-1){
				submitTypeEditText.append("手机本地文件");
			}
			//去掉末尾多余的分隔符
			String s = submitTypeEditText.getText().toString();
			if(s.endsWith(", ")){
				submitTypeEditText.setText(s.substring(0, s.length()-2));
			}
		}
		
	}
	
	/**
	 * 获得对话框提交方式数数据
	 * @return
	 */
	private String getSubmitTypeEditTextValue(){
		// Both token strings are reset and rebuilt from the flags. For example, PC plus album
		// gives submitTypeStr "00A00B" and phoneTypeStr "00A". bIfPhone is only raised here, so
		// with no sub-option selected it keeps the value last set by the phone box listener.
		String show = "";
		submitTypeStr = "";
		phoneTypeStr = "";
		if(bIfPC){
			show += "PC提交,";
			submitTypeStr+="00A";
		}
		if(bIfTakePhoto){
			show += "手机提交:直接拍照,";
			phoneTypeStr+="00B";
			bIfPhone = true;
		}
		if(bIfFromAlbum){
			show += (show.indexOf("手机提交:") > -1) ? "从手机相册选择," : "手机提交:从手机相册选择,";
			phoneTypeStr+="00A";
			bIfPhone = true;
		}
		if(bIfLocalFile){
			show += (show.indexOf("手机提交:") > -1) ? "手机本地文件," : "手机提交:手机本地文件,";
			phoneTypeStr+="00C";
			bIfPhone = true;
		}
		if(bIfPhone){
			submitTypeStr+="00B";
		}
		// Every label appended above ends with a comma, so the last one is removed; with nothing
		// selected show stays empty.
		if(show.indexOf(",")>-1){
			show = show.substring(0, show.length()-1);
		}
		return show;
	}
	
	/**
	 * 改变拍照，相册，本地文件备选按钮选中状态
	 * 选中状态为true，再判定是否可以把手机按钮修改为选中状态
	 * 取消选中状态为false，再判定是否可以把手机按钮取消选中状态
	 */
	private void changeCheckboxState(boolean checked){
		// Phone turns on only when all three sub-options are checked and off only when all three
		// are unchecked; a mixed state leaves it as it is.
		if(checked){
			if(typeTakePhotoCheckBox.isChecked() 
					&& typeFromAlbumCheckBox.isChecked() 
					&& typeLocalFilecCheckBox.isChecked()
					){
				typePhoneCheckBox.setChecked(true);
			}
		}else{
			if(!typeTakePhotoCheckBox.isChecked() 
					&& !typeFromAlbumCheckBox.isChecked() 
					&& !typeLocalFilecCheckBox.isChecked()
					){
				typePhoneCheckBox.setChecked(false);
			}
		}
	}
	
	/**
	 * 初始化CheckBox
	 */
	private void initOption(){
		// Phone is set before the three sub-options. Its listener may check or clear all of them,
		// and the following lines then restore each sub-option to what phoneTypeStr says.
		typePCCheckBox.setChecked((submitTypeStr.indexOf("00A")>-1)?true:false);
		typePhoneCheckBox.setChecked((submitTypeStr.indexOf("00B")>-1)?true:false);
		typeFromAlbumCheckBox.setChecked((phoneTypeStr.indexOf("00A")>-1)?true:false);
		typeTakePhotoCheckBox.setChecked((phoneTypeStr.indexOf("00B")>-1)?true:false);
		typeLocalFilecCheckBox.setChecked((phoneTypeStr.indexOf("00C")>-1)?true:false);
	}
	
	@Override
	public void onBackPressed() {
		// The back key goes through the same change check as the cancel button.
		exist();
	}

	/**
	 * 有修改时弹出确认对话框，否则直接返回
	 */
	private void exist(){
		// In add mode any executer, title or instructions counts as a change, as does a split
		// choice that differs from the baseline. In edit mode the fields are compared against the
		// values saved by updateUI. Any match shows the confirmation dialog.
		boolean bIfChanged = false;
		if(bIfAdd){
			if(!"".equals(nameIds)){
				//执行人界面已填信息
				bIfChanged = true;
			}else if(!"".equals(titleEditText.getText().toString().trim())){
				bIfChanged = true;
			}else if(!"".equals(insEditText.getText().toString().trim())){
				bIfChanged = true;
			}else if(splited!=-1){
				int tmp = (bIfSplited ? 1 : 0);
				if(splited != tmp){
					bIfChanged = true;
				}
			}
		}else{
			// In edit mode an executer change is detected only when the original executer id was
			// not blank.
			if(StringHelper.isNotBlank(id) && !id.equals(nameIds)){
				//执行人界面已修改
				bIfChanged = true;
			}else if(!title.equals(titleEditText.getText().toString().trim())){
				bIfChanged = true;
			}else if(!ins.equals(insEditText.getText().toString().trim())){
				bIfChanged = true;
			}else if(splited!=-1){
				int tmp = (bIfSplited ? 1 : 0);
				if(splited != tmp){
					bIfChanged = true;
				}
			}
		}
		if(bIfChanged){
			new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("离开后您填写的数据将会丢弃，您确定要离开吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Leaving still returns the sub-mission, bIfAdd and llId with
						// RESULT_CANCELED. The object's setters are called only on the OK path, so
						// it is returned as received.
						intent = new Intent();
						bundle = new Bundle();
						bundle.putSerializable("subMission", subMission);
						bundle.putBoolean("bIfAdd", bIfAdd);
						bundle.putInt("llId", llId);
						intent.putExtras(bundle);
						setResult(Activity.RESULT_CANCELED, intent);
						activity.finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
		}else{
			intent = new Intent();
			bundle = new Bundle();
			bundle.putSerializable("subMission", subMission);
			bundle.putBoolean("bIfAdd", bIfAdd);
			bundle.putInt("llId", llId);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	}
	
	/**
	 * 更新UI
	 */
	private void updateUI(){
		// Snapshot for exist(): null text values become "" and a null split flag becomes -1.
		id = subMission.getExecuterId()==null?"":subMission.getExecuterId().toString();
		title = subMission.getTitle()==null?"":subMission.getTitle().toString();
		ins = subMission.getIns()==null?"":subMission.getIns().toString();
		splited = subMission.getbIfSplited()==null?-1:(subMission.getbIfSplited()?1:0);
		if(!bIfAdd){
			if(StringHelper.isNotBlank(subMission.getExecuterName())){
				executerEditText.setText(subMission.getExecuterName());
				names = subMission.getExecuterName();
				nameIds = subMission.getExecuterId();
				//ContactNew人员选择数据模型 选中数据添加到最初的已选map中去
				Map<String,ContactNew> map = new LinkedHashMap<String,ContactNew>();
				// Stores the existing executer as a one-entry selection under Cache.ORG_ID, so the
				// picker can start from it.
				map.put(nameIds, new ContactNew(1, Cache.ORG_ID, nameIds, "", names, ""));
				executerPerSel.put(Cache.ORG_ID, (LinkedHashMap<String,ContactNew>) map);
			}
			if(StringHelper.isNotBlank(subMission.getTitle())){
				titleEditText.setText(subMission.getTitle());
			}
			if(StringHelper.isNotBlank(subMission.getIns())){
				insEditText.setText(subMission.getIns());
			}
			// Only a stored false switches the radio buttons; null or true keeps the layout's
			// initial choice.
			if(subMission.getbIfSplited()!= null && !subMission.getbIfSplited()){
				splitedRadioButton.setChecked(false);
				noSplitedRadioButton.setChecked(true);
				bIfSplited = false;
			}
		}
	}
	
	//检查子任务信息
	public static boolean checkSumMission(SubMission subMission){
		// True only with a non-blank title, a non-null split flag and a non-blank submit way; the
		// executer and instructions are not checked.
		if(!StringHelper.isBlank(subMission.getTitle())
				&& subMission.getbIfSplited() != null
				&& !StringHelper.isBlank(subMission.getSubWay())){
			return true;
		}
		return false;
	}
	
	/**
	 * Flattens executerPerSel into comma-separated ids and names in the background, then on the UI
	 * thread shows the names when there is a single id, or a toast when there are more.
	 */
	private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {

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
			try {
				//汇总已选人员的编号和名称
				  if (!executerPerSel.isEmpty()) {
					  for(Map.Entry<String,LinkedHashMap<String,ContactNew>> c : executerPerSel.entrySet()){
						  for(Map.Entry<String,ContactNew> cc : c.getValue().entrySet()){
								ids.append(cc.getKey()).append(",");
								users.append(cc.getValue().getDeptName()).append(",");
						  }
					  }
					  names = users.toString();
					  nameIds = ids.toString();
					  // Drops the trailing comma, so ids a and b become "a,b". If the outer map
					  // holds only empty inner maps, lastIndexOf returns -1 and substring throws;
					  // the catch then returns false and the field is left as it was.
					  names = names.substring(0,names.lastIndexOf(","));
					  nameIds = nameIds.substring(0,nameIds.lastIndexOf(","));
				  } else {
					  names = "";
					  nameIds = "";
				  }
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// More than one id brings up the toast instead of writing the names into the
				// field.
				String[] longTime = nameIds.split(",");
				if(longTime.length > 1){
					showToast("只能选择一个执行人!", 2000);
				}else{
					//已选执行人用于界面显示
					executerEditText.setText(names);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and non-OK results are ignored.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_EXECUTER) {// 任务执行人
			//此处限制执行人单选
			boolean bIfOnePerson = true;
			int size = 0;
			// Any entry in the unit selection, or more than one person, rejects the result. On
			// rejection both caches are cleared, and executerPerSel keeps the previous executer.
			if (Cache.conUnitNewSel.size() > 0) {
				//选择了单位
				bIfOnePerson = false;
			}
			// Counts people across every group in the picker's person selection.
			for (Map.Entry<String,LinkedHashMap<String,ContactNew>> c : Cache.conPersonNewSel.entrySet()) {
				size += c.getValue().size();
			}
			if (size > 1) {
				//选择了多个人员
				bIfOnePerson = false;
			}
			
			if (!bIfOnePerson) {
				showToast("只能选择一个执行人!", 2000);
				//清除所有单位或者人员的选择状态数据
				Cache.conUnitNewSel.clear();
				Cache.conPersonNewSel.clear();
				return;
			}

			if (!Cache.conUnitNewSel.isEmpty()) {// 单位选择数据
				for (Map.Entry<String,LinkedHashMap<String,ContactNew>> c : Cache.conUnitNewSel.entrySet()) {
					//顶层单位编码，下属单位map集合
					String orgId = c.getKey();
					//单位编码，单位信息
					for(Map.Entry<String,ContactNew> cc : c.getValue().entrySet()){
						getUserIdAndNameByDeptId(orgId, cc.getValue().getDeptCode());
					}
				}
			}
			//清空所有单位的选择数据
			Cache.conUnitNewSel.clear();
			//把已选人员复制到执行人已选数据中
			copyMapData(Cache.conPersonNewSel , executerPerSel,true);
			// The previous line copied the accepted selection into executerPerSel; the task now
			// derives names and nameIds from it and updates the field.
			new InitSelPerson().execute("");
		}
	}
}

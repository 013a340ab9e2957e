/*
 * Lets a user write and submit a notice with a title, a body, a publish type chosen from a
 * spinner, a recipient range (department, unit, or a custom set of units and people), SMS and
 * message flags, and optional attachments. onCreate builds the publish-type list from
 * Cache.publishableType, or fetches it with InitParasAsy, and both paths end in setDefault, which
 * fills the spinner and restores any custom selection held in Cache. The custom range comes back
 * from ConDeptSelActivity and attachments from FileUploadActivity, both through onActivityResult.
 * Submitting checks the fields and runs SumbitAsy. When the server refuses permission, SumbitAsy
 * clears the cached types and runs InitParasAsy again.
 */
package com.bribetor.zwnma.activity.notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.ZwNoticeMainActivity;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.client.FileClient;
import com.bribetor.zwnma.client.NoticeClient;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.domain.NoticePublicType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 类功能描述:公告添加
 */
public class NoticeAddActivity extends BaseActivity {
		private Button backButton, btnOk;
		private EditText title, content,noticeRangeView,publishTypeEditText;
		private EditText defineText;
		private CheckBox isSmsCheckBox,isMessageCheckBox;
		private RadioButton noSmsRadioButton;
		private RadioButton smsRadioButton;
		private ScrollView scrollView;
		private LinearLayout fileView,smsLL;
		private ArrayAdapter<NoticePublicType> adapter;
		private RelativeLayout defineView;
		private Spinner rangeSpinner;
		private Spinner publishTypeSpinner;
		private ImageButton noticeRangeBtn,publishTypeImageButton,defineBtn;
		/**
		 * noticeType, titleName and count come from the NOTICETYPE, TITLENAME and COUNT intent
		 * extras and may be null. count is only used to build the COUNT result after a successful
		 * submit.
		 */
		private String noticeType,titleName,count;
		private String publishTypeName,publishTypeId,publishRelation;
		/**
		 * The order matters: index 0 is own unit, 1 is own department and 2 is custom.
		 * rangeSpinner.setSelection(0) and setSelection(2) elsewhere rely on these positions.
		 */
		private final String[] range_type = { "本单位", "本部门", "自定义" };
		private String noticeTitle,noticeContent,issueState;	
		private NoticeClient client;
		private ResponseObject initParamInfo, subMitInfo;
		private List<FileInfo> fileList = new ArrayList<FileInfo>();
		private ImageView fileIconImageView,fileDeleteBtn;
		private TextView fileNameTv;
		private LinearLayout filesLayout;
		private int REQUEST_CODE_FILE = 111;
		private int REQUEST_CODE_USER = 0;
		/**
		 * Range code sent to the server: "1" for own department, "2" for own unit, "3" for custom.
		 * The custom code requires a non-empty userId before submit.
		 */
		private String noticeRange = "1";
		/**
		 * Attachment group id returned by FileUploadActivity. It is passed back with each later
		 * upload and sent with the notice. It is reset to "" when the last attachment is removed,
		 * or at submit when the attachment area is hidden.
		 */
		private String objectId = "";
		/**
		 * Comma-joined names and ids of the custom recipients. setDefault leaves a trailing comma
		 * ("u1,u2,"), while onActivityResult strips it ("u1,u2").
		 */
		private String names = "";
		private String userId = "";
		private NoticePublicType[] type;		
		private Map<String, Contact> noticeSel = new LinkedHashMap<String, Contact>();
		/**
		 * Local copies of the unit and person selections, keyed by org id. They are synced with
		 * Cache.conUnitNewSel and Cache.conPersonNewSel around each visit to ConDeptSelActivity.
		 */
		private Map<String,LinkedHashMap<String, ContactNew>> conUnitSel = new HashMap<String,LinkedHashMap<String,ContactNew>>();
		private Map<String,LinkedHashMap<String, ContactNew>> conPerSel = new HashMap<String,LinkedHashMap<String,ContactNew>>();
		/**
		 * Set to "00A" while the SMS box is checked and to "00B" when it is cleared. The starting
		 * value matches the checked case, and the string is sent as is with the notice.
		 */
		private String smsString = "00A";
		/**
		 * "1" while the message box is checked, "0" otherwise, and sent unchanged with the notice.
		 */
		private String isMessgaeSend = "1";
		/**
		 * True while the selected publish type has relation "1". The type listener uses it to
		 * clear the custom range when switching away, and the range picker uses it to allow
		 * choosing several units.
		 */
		private boolean bIfRelativeNotice = false;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.notice_add);	
				activity = this;			
				// Missing extras leave these fields null. The null noticeType and titleName cases
				// are handled in the type lookup and in setDefault.
				noticeType = getIntent().getStringExtra("NOTICETYPE");  
				titleName = getIntent().getStringExtra("TITLENAME");  
				count = getIntent().getStringExtra("COUNT");  
				// initView has to run first, because both the cached path and InitParasAsy end in
				// setDefault, which uses the spinners and text fields found here.
				initView();
				client = new NoticeClient();
				// -1 is stored by InitParasAsy when the server returned no type the user may
				// publish, so the activity closes without another request.
				if(Cache.hasPublicRight == -1){
						this.showToast("您没有公告发布权限!", 2000);
						this.finish();
				}else {
						// A cached type list is reused without a network call; otherwise
						// InitParasAsy fetches one and calls setDefault itself.
						if(Cache.publishableType != null && Cache.publishableType.length >= 1){
								int tmpPos = 0;
								boolean bIfHasPower = false;
								// Finds the position of the requested type in the cached list. For
								// example, noticeType "7" matching the element at index 2 gives
								// tmpPos 2. With no match, tmpPos stays 0 and bIfHasPower stays
								// false, so setDefault warns when a title name was given.
								if(noticeType != null){
										for(int i = 0;i < Cache.publishableType.length;i++){
												NoticePublicType npt = Cache.publishableType[i];
												if(npt.getId().equals(noticeType)){
														publishTypeId = noticeType;
														tmpPos = i;
														bIfHasPower = true;
														break;
												}
										}
								}
								// Builds new NoticePublicType objects so that the spinner's array
								// is separate from the Cache array. The cached list already starts
								// with the placeholder entry added by InitParasAsy, so positions
								// found above line up with the spinner.
								type = new NoticePublicType[Cache.publishableType.length];
								for(int i = 0;i < Cache.publishableType.length;i++){
										NoticePublicType n = new NoticePublicType(Cache.publishableType[i].getId(),Cache.publishableType[i].getTypeName(),
														Cache.publishableType[i].getRelation(),Cache.publishableType[i].getPowerUpload());
										type[i] = n;
								}
								setDefault(bIfHasPower,tmpPos,type);
						}else {
								new InitParasAsy().execute("");
						}
				}
		}
	
		
		/**
		 * The attachment text and image both trigger a long click on filesLayout. filesLayout is
		 * registered for a context menu in initView, so this opens the attachment source menu.
		 */
		public void forClick(View view){
				int id = view.getId();
				switch(id){
				case R.id.notice_add_txt:
				case R.id.notice_add_img:
						filesLayout.performLongClick();
						break;
				}
		}	
		
		/**
		 * Finds the views and attaches every listener. Everything runs inside one try block, so a
		 * failure prints the stack trace and stops wiring the listeners that come after it.
		 */
		private void initView(){	
				try {
						TextView titlename = (TextView)findViewById(R.id.comment_titlename);						
						titlename.setText("公告发布");	
						ImageView backImg = (ImageView)findViewById(R.id.comm_add_back);
						backImg.setOnClickListener(new  View.OnClickListener(){
								public void onClick(View v){
										// back() returns false when there is nothing to discard,
										// and the activity then closes here. When it returns true
										// it has shown a confirm dialog, which closes the activity
										// itself.
										if(!back())
												finish();
								}
						});
						ImageView homeImg = (ImageView)findViewById(R.id.comm_add_home);
						homeImg.setOnClickListener(new  View.OnClickListener(){
								public void onClick(View v){
										// MainFragment is started only when no unsaved input would
										// be lost. Otherwise the dialog from back() decides.
										if(!back()){
												startActivity(new Intent(NoticeAddActivity.this,MainFragment.class));
										}											
								}
						});
						publishTypeEditText = (EditText)findViewById(R.id.notice_publish_type_ed);
						publishTypeSpinner = (Spinner)findViewById(R.id.notice_publish_type);
						publishTypeEditText.setOnClickListener(new View.OnClickListener() {
				                @Override
				                public void onClick(View v) {				                		
				                		publishTypeSpinner.performClick();						                	
				               }
				        });
						publishTypeImageButton = (ImageButton)findViewById(R.id.notice_publish_type_btn);
						publishTypeImageButton.setOnClickListener(new View.OnClickListener() {			                
				                @Override
				                public void onClick(View v) {				                		
				                		publishTypeSpinner.performClick();				                	
				               }
						});	
						// Applies the chosen type. powerUpload "1" shows the attachment area, and
						// any other value makes it INVISIBLE, which the submit handler checks to
						// drop objectId. Relation "1" forces the custom range and clears the
						// previous picks. Leaving a relation type clears them and falls back to
						// own unit (code "2", spinner index 0).
						publishTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				                @Override
				                public void onItemSelected(AdapterView<?> arg0, View arg1,
				                                int arg2, long arg3) {								
										try {						
												NoticePublicType npt = (NoticePublicType)publishTypeSpinner.getSelectedItem();
												publishTypeId = npt.getId();
												if(npt.getPowerUpload().equals("1"))
														fileView.setVisibility(View.VISIBLE);
												else 
														fileView.setVisibility(View.INVISIBLE);
												if(npt.getRelation().equals("1")){
														defineView.setVisibility(View.VISIBLE);
														noticeRange = "3";
														noticeRangeView.setText("自定义");
														bIfRelativeNotice = true;
														//清空自定义范围
														defineText.setText("");
														userId = "";
														names = "";
														conUnitSel.clear();
														conPerSel.clear();
												}else {
														if(bIfRelativeNotice){
																//清空自定义范围
																defineText.setText("");
																userId = "";
																names = "";
																conUnitSel.clear();
																conPerSel.clear();
																defineView.setVisibility(View.GONE);
																noticeRange = "2";
																noticeRangeView.setText("本单位");
																rangeSpinner.setSelection(0);
														}
														bIfRelativeNotice = false;
												}
												// publishRelation is read by the range field and
												// button to preselect the custom entry, and by the
												// range listener to refuse other ranges.
												publishTypeName = npt.getTypeName();
												publishRelation = npt.getRelation();
												publishTypeEditText.setText(npt.toString());
										} catch (Exception e) {
												e.printStackTrace();
										}	
								}
								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
								}
						});
						title = (EditText)findViewById(R.id.meeting_apply_proposer);
						defineView = (RelativeLayout)findViewById(R.id.notice_range_defin_view);
						defineText = (EditText)findViewById(R.id.notice_range_defin_text);
						// The custom-range field takes no typing. Tapping it opens the recipient
						// picker, and its text is filled only from the picker's result.
						defineText.setCursorVisible(false);
						defineText.setInputType(InputType.TYPE_NULL);
						defineText.setOnClickListener(new View.OnClickListener() {
				                @Override
				                public void onClick(View v) {				                	
				                	// Before the picker opens, the local maps are passed to
				                	// copyMapData ahead of the Cache maps, the reverse order of
				                	// the calls in setDefault and onActivityResult, so the picker
				                	// starts from the current choice.
				                	copyMapData(conUnitSel, Cache.conUnitNewSel, false);
				                	copyMapData(conPerSel, Cache.conPersonNewSel, false);
				          			intent = new Intent(activity, ConDeptSelActivity.class);
				          			if(bIfRelativeNotice){
				          				// Several units may be chosen only for a relation type,
				          				// and only when a MENUS_RIGHT entry has type "bulletin"
				          				// and unit "1".
				          				for (Map<String, String> map : Cache.MENUS_RIGHT) {
						        				if (map.get("type").equals("bulletin") && map.get("unit").equals("1")) {
						        					intent.putExtra("bIfChooseMutiUnit", true);
						        				}
						        		}
				          			}
				          			// REQUEST_CODE_USER is 0, which is the case 0 branch in
				          			// onActivityResult.
				          			activity.startActivityForResult(intent, REQUEST_CODE_USER);				                	
				               }
				        });						
						smsLL = (LinearLayout)findViewById(R.id.sms_add_splited_state_ll);
						isSmsCheckBox = (CheckBox)findViewById(R.id.notice_add_send_sms);
						isMessageCheckBox = (CheckBox)findViewById(R.id.notice_add_send_message);
						isSmsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {									
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
										if(isChecked)
												smsString = "00A";
										else 
												smsString = "00B";
									}
						});
						isMessageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {									
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
										if(isChecked)
												isMessgaeSend = "1";
										else 
												isMessgaeSend = "0";
									}
						});
						content = (EditText)findViewById(R.id.meeting_apply_contains);
						fileView = (LinearLayout)findViewById(R.id.file_view);
						noticeRangeView = (EditText)findViewById(R.id.notice_range_view);
						noticeRangeView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										// For a relation type the custom entry (index 2) is
										// selected before the dropdown opens, since the listener
										// refuses the other two ranges for such types.
										if(publishRelation.equals("1")){
												rangeSpinner.setSelection(2, true);
										}
										rangeSpinner.performClick();
								}			
						});
						rangeSpinner = (Spinner)findViewById(R.id.notice_range_spinner);
						noticeRangeBtn = (ImageButton)findViewById(R.id.notice_range_btn);
						noticeRangeBtn.setOnClickListener(new View.OnClickListener() {
							
								@Override
								public void onClick(View v) {
										if(publishRelation.equals("1")){
												rangeSpinner.setSelection(2, true);
										}
										rangeSpinner.performClick();
								}
						});							
						ArrayAdapter<String> rangeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,range_type){
						};
						rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						rangeSpinner.setAdapter(rangeAdapter);
						// Maps the chosen label to noticeRange: own department gives "1", own unit
						// gives "2", custom gives "3" and shows the custom field. When the type
						// field reads 关联单位公告 and its relation is "1", choosing department or unit
						// only shows a toast and leaves the range unchanged.
						rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
										String rangType = (String)arg0.getItemAtPosition(arg2);
										String s = publishTypeEditText.getText().toString();
									    if(rangType.equals("本部门")){
												if(s.equals("关联单位公告") && publishRelation.equals("1")){
														showToast("关联单位公告只能选择自定义范围!", 2000);
												}else {
														defineView.setVisibility(View.GONE);
														noticeRange = "1";
														noticeRangeView.setText("本部门");
												}
										}else if(rangType.equals("本单位"))  {
												if(s.equals("关联单位公告") && publishRelation.equals("1")){
														showToast("关联单位公告只能选择自定义范围!", 2000);
												}else {
														defineView.setVisibility(View.GONE);
														noticeRange = "2";
														noticeRangeView.setText("本单位");
												}
										}else {
												defineView.setVisibility(View.VISIBLE);
												noticeRange = "3";												
												noticeRangeView.setText("自定义");
										}
								}
								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
										// With nothing selected, the range falls back to own
										// department, code "1".
										noticeRange = "1";
										noticeRangeView.setText("本部门");
								}
						});
						filesLayout = (LinearLayout) findViewById(R.id.file_contains);
						registerForContextMenu(filesLayout);
						
						defineBtn = (ImageButton)findViewById(R.id.notice_range_defin_btn);
						defineBtn.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
									defineText.performClick();								
							}
						});						
						// Checks the fields in this order and stops at the first failure: empty
						// title, no publish type (the placeholder entry has id ""), "<" in the
						// title, custom range with no recipients, empty content, then ">" in the
						// title. Only when all pass is the notice sent.
						btnOk = (Button) findViewById(R.id.notice_submit);
						btnOk.setOnClickListener(new View.OnClickListener() {		
					                @Override
					                public void onClick(View v) {
					                		noticeTitle = title.getText().toString();
					                    noticeContent = content.getText().toString();
					                    if (noticeTitle.equals("")) {
					                    		content.requestFocus();
					                    		title.requestFocus();
					                            title.setError("公告标题不能为空");
					                    } else if(publishTypeId.equals("")){
					                    		publishTypeEditText.requestFocus();
					                    		showToast("请选择发布类型", 2000);
					                    }else if(noticeTitle.indexOf("<") >= 0) {
					                    		content.requestFocus();
					                    		title.requestFocus();
					                    		// Highlights the first offending character. For the
					                    		// title "a<b", indexOf gives 1, so the selection
					                    		// covers 1 to 2.
					                    		title.setSelection(noticeTitle.indexOf("<"), noticeTitle.indexOf("<")+1);
					                    		title.setError("请不要输入特殊字符");
					                    
					                    }else if (noticeRange.equals("3") && userId.equals("")) {
					                    		defineText.requestFocus();
					                    		showToast("自定义范围不能为空", 2000);
					                    } else if (noticeContent.equals("")) {
					                    		title.requestFocus();
					                    		content.requestFocus();
					                            content.setError("公告内容不能为空");
					                    }					                    
					                    else if (noticeTitle.indexOf(">") >= 0) {
				                    		content.requestFocus();
				                    		title.requestFocus();
				                    		title.setSelection(noticeTitle.indexOf(">"), noticeTitle.indexOf(">")+1);
				                    		title.setError("请不要输入特殊字符");				                    
				                    	}
					                    else {
					                    		// When the chosen type does not allow uploads, the
					                    		// attachment area is INVISIBLE and objectId is
					                    		// cleared, so earlier uploads are not sent with this
					                    		// notice.
					                    		if(fileView.getVisibility() == View.INVISIBLE){
					                    			objectId = "";
					                    		}
					                    		// SumbitAsy reads noticeTitle and noticeContent from
					                    		// the fields assigned at the top of this handler,
					                    		// not from the views.
					                    		new SumbitAsy().execute("");
					                    }
					               }

					        });
						scrollView = (ScrollView)findViewById(R.id.notice_add_scroll_view);
				} catch (Exception e) {
						e.printStackTrace();
				}
				
		}
		/**
		 * Fills the publish-type spinner from data, then restores state that Cache carries over
		 * from a previous visit. Both onCreate and InitParasAsy call it once the type list is
		 * known.
		 */
		private void setDefault(boolean bIfHasPower,int tmpPos,NoticePublicType[] data){
				adapter = new ArrayAdapter<NoticePublicType>(this,android.R.layout.simple_spinner_item,data);  
	        	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	        	publishTypeSpinner.setAdapter(adapter);
	        	
	        	// For each unit entry saved in Cache, under its org id, getUserIdAndNameByDeptId
	        	// is called with the org id and the unit's dept code before the Cache maps are
	        	// copied locally.
	        	if(!Cache.conUnitNewSel.isEmpty()){
					for (Map.Entry<String, LinkedHashMap<String, ContactNew>> c:Cache.conUnitNewSel.entrySet()) {
							String orgId = c.getKey();
							for (Map.Entry<String, ContactNew> cc : c.getValue().entrySet()) {			
									getUserIdAndNameByDeptId(orgId,cc.getValue().getDeptCode());
							}
				    }
	        	}
	        	copyMapData(Cache.conUnitNewSel, conUnitSel, true);
	        	copyMapData(Cache.conPersonNewSel, conPerSel, true);
	        	// A saved person selection restores the custom range. Ids and names are joined
	        	// with a trailing comma, for example "u1,u2," and "A,B,". The range spinner is
	        	// moved to index 2, and the type name and relation are read from the spinner's
	        	// current item.
	        	if(!conPerSel.isEmpty()){
	        		userId="";
	        		names="";
	        		StringBuilder sId = new StringBuilder("");
	        		StringBuilder sName = new StringBuilder("");
					for (Map.Entry<String, LinkedHashMap<String, ContactNew>> c:conPerSel.entrySet()) {
							for (Map.Entry<String, ContactNew> cc : c.getValue().entrySet()) {			
									String id = cc.getKey();
									String name = cc.getValue().getDeptName();							
									sId.append(id).append(",");
									sName.append(name).append(",");
							}				
				    }
					userId=sId.toString();
					names=sName.toString();
					defineText.setText(names);					
					defineView.setVisibility(View.VISIBLE);
					noticeRange = "3";
					noticeRangeView.setText("自定义");
					rangeSpinner.setSelection(2);
					publishTypeName = ((NoticePublicType)publishTypeSpinner.getSelectedItem()).getTypeName();				
					publishRelation = ((NoticePublicType)publishTypeSpinner.getSelectedItem()).getRelation();		
	        	}else {
	        		// When a type title was passed in but the user cannot publish that type, the
	        		// placeholder at index 0 is shown with a warning. Otherwise the position found
	        		// for noticeType is used, which is 0 when noticeType was null.
	        		if(titleName != null && !bIfHasPower){
		            		publishTypeSpinner.setSelection(0,true);
		            		showToast("您没有发布“"+titleName+"”的权限，请您选择其他发布类型!", 2000);
		            	}else {
		            		publishTypeSpinner.setSelection(tmpPos,true);
		            	}
	    				// These are reset to empty here. The publish-type listener assigns them
	    				// when it reports a selection.
	    				publishTypeName = "";
	    				publishRelation = "";
	        	}
	        	
		}
		
		/**
		 * Request code 0 is REQUEST_CODE_USER (recipient picker) and 111 is REQUEST_CODE_FILE
		 * (upload). Results other than RESULT_OK are ignored, so cancelling either screen keeps
		 * the current state.
		 */
		public void onActivityResult(int requestCode, int resultCode,Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				switch(requestCode){
				case 0:
						if(resultCode == RESULT_OK){
								// Repeats the Cache sync from setDefault, so the picker's new
								// choice is copied into conUnitSel and conPerSel.
								if(!Cache.conUnitNewSel.isEmpty()){
									for (Map.Entry<String, LinkedHashMap<String, ContactNew>> c:Cache.conUnitNewSel.entrySet()) {
											String orgId = c.getKey();
											for (Map.Entry<String, ContactNew> cc : c.getValue().entrySet()) {			
													getUserIdAndNameByDeptId(orgId,cc.getValue().getDeptCode());
											}
								    }
					        	}
					        	copyMapData(Cache.conUnitNewSel, conUnitSel, true);
					        	copyMapData(Cache.conPersonNewSel, conPerSel, true);
					        	// Joins the picked ids and names, then drops the last comma. For
					        	// example, "u1,u2," becomes "u1,u2". An empty person selection
					        	// clears the field and both strings, which makes submit refuse a
					        	// custom range.
					        	if(!conPerSel.isEmpty()){
									StringBuffer ids = new StringBuffer();
									StringBuffer users = new StringBuffer();
									for (Map.Entry<String, LinkedHashMap<String, ContactNew>> c:conPerSel.entrySet()) {
											for (Map.Entry<String, ContactNew> cc : c.getValue().entrySet()) {			
													ids.append(cc.getKey()).append(",");
													users.append(cc.getValue().getDeptName()).append(",");
											}				
								    }
									userId = ids.toString();
									names = users.toString();
									names = names.substring(0, names.length()-1);
									userId = userId.substring(0, userId.length()-1);
									defineText.setText(names);									
								}else {									
						        		names = "";
						        		defineText.setText("");
						        		userId = "";		
						        }
						}break;
				case 111:
						if (resultCode == RESULT_OK) {
								// The returned objectId replaces the stored one, and the FileInfo
								// is appended to fileList and shown as a new row.
								objectId = data.getStringExtra("objectId");
								FileInfo file = (FileInfo)data.getSerializableExtra("fileInfo");														
								fileList.add(file);
								loadAttach(file);					
						}
						break;
				}		
		}
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				super.onCreateContextMenu(menu, v, menuInfo);
		        // Item ids 1 to 3 pick the upload source and are passed on as operType. Id 4
		        // (cancel) falls through to the superclass.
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
				 case 3:
						 intent = new Intent(activity, FileUploadActivity.class);
						 intent.putExtra("operType",item.getItemId());
						 // The current objectId is sent with each upload. It is "" before the
						 // first upload and after the last attachment is removed.
						 intent.putExtra("objectId",objectId);
						 intent.putExtra("uploadType", 1);
						 intent.putExtra("appCode", "1100");
						 startActivityForResult(intent, REQUEST_CODE_FILE);
						 break;
				 }
				 return super.onContextItemSelected(item);
		 }
		 /**
		  * Adds one attachment row to filesLayout. A separator goes before every row except the
		  * first child, and a failure is silently ignored.
		  */
		 private void loadAttach(FileInfo file) {
				try {
						if (filesLayout.getChildCount() > 0) {
								View view2 = new View(this);
								view2.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
								// LP_FW_1_H is not created here. Its margins are set to 10 above
								// and below on each call before the separator is added.
								LP_FW_1_H.setMargins(0, 10, 0, 10);
								filesLayout.addView(view2, LP_FW_1_H);
						}
						LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_item_file_edit, null);
						fileIconImageView = (ImageView)view.findViewById(R.id.iv_icon);
						fileIconImageView.setBackgroundResource(AndroidHelper.getTypePic(file.getFileType()));
						fileNameTv =(TextView)view.findViewById(R.id.tv_title);
						fileDeleteBtn = (ImageView)view.findViewById(R.id.iv_delete);					
	
						// Shows the name followed by the size in green, for example "a.doc (12K)",
						// rendered through Html.fromHtml.
						String displayName = file.getFileName()+" <font color='green'>(" + file.getFileSize() + ")</span>";
						fileNameTv.setText(Html.fromHtml(displayName));
	
						// The tag carries the FileInfo, so confirmDelete can find the file and
						// removeAttach can remove it from fileList.
						fileDeleteBtn.setTag(file);
						fileDeleteBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										confirmDelete(v);
								}
						});
						// removeAttach reads the row's current index in filesLayout to find its
						// neighbouring separator.
						filesLayout.addView(view, LP_FW);
						filesLayout.setVisibility(View.VISIBLE);
						// 定位到屏幕的可视区域
						int[] location = new int[2];
						// Scrolls the ScrollView to the screen position of the new row, as the
						// Chinese comment above says.
						view.getLocationOnScreen(location);
						scrollView.scrollTo(location[0], location[1]);
				} catch (Exception e1) {			
				}
		}
		/**
		 * Asks before deleting one attachment. On confirm, FileClient.deleteFile is called with
		 * the file id and "1" inside the button handler. Only success code 0 removes the row; any
		 * other result shows the server's message.
		 */
		private void confirmDelete(final View v) {
			final FileInfo file = (FileInfo) v.getTag();
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setIcon(R.drawable.icon_attachment)
					.setMessage("您确定要删除该文件("+ file.getFileName().toString() + ")吗？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							try {
								FileClient fileClient = new FileClient();
								resInfo = fileClient.deleteFile(file.getFileId(), "1");
								if (resInfo != null
										&& resInfo.getSuccess() == 0) {
									removeAttach(file, v);
									showToast("删除附件成功!", Toast.LENGTH_SHORT);
								} else {
									showToast(resInfo.getMsg(),Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast("删除附件失败!" + e.getMessage(),Toast.LENGTH_SHORT);
							}
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}	 
		 /**
		  * Removes one attachment row. The index of the row is read before anything is removed, so
		  * the separator index stays valid.
		  */
		 private void removeAttach(FileInfo file, View view) {
				try {		
						if (filesLayout.getChildCount() > 1) {
								int p = filesLayout.indexOfChild((View) view.getParent());
								// Each file row after the first is preceded by a separator. For a
								// row at index p that separator is the child at p-1. The first row
								// (p of 0) has none before it, so the separator after it, at index
								// 1, is removed instead. This is only done when more than one
								// child exists.
								filesLayout.removeView(filesLayout.getChildAt((p > 0) ? p - 1: 1));	
						}
						// After removing from fileList, an empty list clears objectId and hides
						// the area, so the next upload starts with an empty objectId.
						if(fileList!=null && fileList.size()>0){
							fileList.remove(file);
						}
						if (fileList != null && fileList.size() == 0) {
								objectId = "";
								filesLayout.setVisibility(View.GONE);
						}
						// The row is removed last, after its separator, which keeps p pointing to
						// the right neighbour.
						filesLayout.removeView((View) view.getParent());
				} catch (Exception e) {
						e.printStackTrace();
				}
		}	
		 
		 /**
		  * Returns false when title and content are blank after trimming and no custom recipients
		  * are set, and resets Cache.conUnitSel so the caller can close at once. Otherwise it
		  * shows a discard dialog and returns true, and the dialog's confirm button resets
		  * Cache.conUnitSel and finishes the activity.
		  */
		 private boolean back(){			 
			 boolean z;
			 if(title.getText().toString().trim().equals("") && content.getText().toString().trim().equals("") && (!noticeRange.equals("3") || userId.equals(""))){
				 z =  false;
				 Cache.conUnitSel = new HashMap<String, Contact>();
			 }else{
				  final AlertDialog alert = new AlertDialog.Builder(NoticeAddActivity.this).create();
				  alert.setTitle("提示");
				  alert.setIcon(android.R.drawable.ic_menu_revert);
				  alert.setMessage("离开后您填写的数据将会丢弃，您确定要离开吗?");
				  alert.setButton("确定",new DialogInterface.OnClickListener(){
						  @Override
						  public void onClick(DialogInterface dialog,int whichButton) {
								  Cache.conUnitSel = new HashMap<String, Contact>();
								  alert.dismiss();
								  finish();
								
						  }
				  });
				  alert.setButton2("取消",new DialogInterface.OnClickListener(){
						  @Override
						  public void onClick(DialogInterface dialog,int whichButton) {
								  alert.dismiss();
						  }
				  });
				  alert.show();
				  z = true;
			 }
			 return z;
		 } 
		 /**
		  * Uses the same discard check as the back icon.
		  */
		 @Override
		 public void onBackPressed() {
				if(!back())
					finish();
		 }	
		 
		 /**
		  * Loads the publish types the user may use, shows them, and caches them in
		  * Cache.publishableType for later visits.
		  */
		 private class InitParasAsy extends AsyncTask<String, Integer, Boolean> {	
				@Override
				protected void onPreExecute() {
						progressDialog = CustomProgressDialog.show(NoticeAddActivity.this, "", "正在获取公告类型,请稍候...");
				}
	
				@Override
				protected Boolean doInBackground(String... params) {
						try {
								// Any exception from getNoticeType becomes false, and
								// onPostExecute then shows an error and closes the activity.
								initParamInfo = client.getNoticeType();
						} catch (Exception e) {
								e.printStackTrace();
								return false;
						}
						return true;
				}
	
				@Override
				protected void onPostExecute(Boolean result) {
						try {
								super.onPostExecute(result);
								if (result) {
										if (initParamInfo != null && initParamInfo.getSuccess() == 0) {																				
												// TALK_LIST holds the top-level types, and TALK_SUB
												// maps a top-level type id to its sub-types. Nothing
												// is done when TALK_LIST is empty, apart from
												// dismissing the dialog.
												List<Map<String, String>> ls = initParamInfo.getList("TALK_LIST"); 
												Map<String,List<Map<String, String>>> map = (Map<String,List<Map<String, String>>>)initParamInfo.getData().get("TALK_SUB");												
				                                if (ls != null && ls.size()  > 0) {
				                            			int num = 0;
				                            			// tmp is sized to all top-level types plus all
				                            			// sub-types. For example, 2 top-level types, one of
				                            			// them with 3 sub-types, give a length of 5.
				                            			for (Map.Entry<String, List<Map<String, String>>> entry : map.entrySet()){
				                            				List<Map<String, String>> ll = entry.getValue();
				                            				if(ll != null && ll.size() >0){
				                            					num += ll.size();
				                            				}
				                            			}
				                            			int k = 0;
				                            			NoticePublicType[] tmp = new NoticePublicType[ls.size() + num];
				                            			int count = 0;
				                    					// Keeps only entries whose NEED_SEND_INFO is "1",
				                    					// each top-level type followed by its sub-types.
				                    					// Sub-types take the IS_RELATION of their parent.
				                    					// Kept entries are packed from index 0, so the
				                    					// unused tail of tmp stays null.
				                    					for(int i = 0 ;i < ls.size(); i++){
				                    							String power = ls.get(i).get("NEED_SEND_INFO");
				                    							String is_relation = ls.get(i).get("IS_RELATION");
				                    							if(power.equals("1")){
				                    									String type_id = ls.get(i).get("TALK_TYPE_ID");
				                    									String type_name = ls.get(i).get("TALK_TYPE_NAME");
				                    									String type_power = ls.get(i).get("NEED_ATTACH");
				                    									tmp[k++] = new NoticePublicType(type_id,type_name,is_relation,type_power);
				                    							}
				                    							if(map.get(ls.get(i).get("TALK_TYPE_ID")) !=  null){
				                										for(Map<String,String> m:map.get(ls.get(i).get("TALK_TYPE_ID"))){													
				                												String power1 = m.get("NEED_SEND_INFO");										
				                												if(power1.equals("1")){
				                														String type_id = m.get("TALK_TYPE_ID");
				                														String type_name = m.get("TALK_TYPE_NAME");
				                														String type_power = m.get("NEED_ATTACH");
				                														tmp[k++] = new NoticePublicType(type_id,type_name,is_relation,type_power);
				                												}				
				                										}					
				                    								}
				                    					}
				                    					if(k >0){
				                    							Boolean bIfHasPower = false;
				                    							int tmpPos = 0;
				                            					// Counts the non-null entries. Because tmp is filled
				                            					// from the front, this equals k. The local count
				                            					// hides the activity's count field here.
				                            					for(NoticePublicType  type : tmp){
				                            							if(type != null){
				                            									count ++;
				                            							}
				                            					}				                            										                            										                    								
				                    							// Slot 0 holds a placeholder with id "", which
				                    							// submit rejects as "no type chosen". Every real
				                    							// type moves up by one, so a match at tmp[2] gives
				                    							// tmpPos 3.
				                    							type = new NoticePublicType[count + 1];
				                    							NoticePublicType npt = new NoticePublicType("","请选择发布类型","","");
				                    							type[0] = npt;
				                    							for(int i = 0; i <count;i++){
				                    									type[i + 1] = tmp[i];
				                    									if(noticeType != null){
				                    											if(!bIfHasPower){
				                    													if(type[i + 1].getId().equals(noticeType)){
				                    															bIfHasPower = true;
				                    															publishTypeId = type[i + 1].getId();
				                    															tmpPos =  i + 1;
				                        										}
				                    											}
				                        								}
				                    							}					                    					
									                        	// Stores a copy including the placeholder and marks
									                        	// the right as granted, so onCreate can skip this
									                        	// request next time.
									                        	Cache.publishableType = new NoticePublicType[type.length];
									                        	for(int i = 0;i < type.length;i++){
									                        			NoticePublicType n = new NoticePublicType(type[i].getId(),type[i].getTypeName(),
									                        					type[i].getRelation(),type[i].getPowerUpload());
									                        			Cache.publishableType[i] = n;
									                        	}
									                        	Cache.hasPublicRight = 1;
									                        	setDefault(bIfHasPower, tmpPos, type);
									                    }else {
									                    		// No usable type: the activity closes and -1 is
									                    		// stored, so onCreate refuses at once on later
									                    		// visits.
									                    		showToast("您没有公告发布权限!", 2000);
									                    		finish();
									                    		Cache.hasPublicRight = -1;
									                    }
				                                }												
										} else {											
												showToast("获取公告类型出错!", 1);
												finish();
										}
								} else {
										showToast("获取公告类型出错", 1);
										finish();
								}
						} catch (Exception e) {
								e.printStackTrace();
						} finally {
								// The progress dialog is dismissed on every path, including
								// exceptions.
								if (progressDialog != null)
									progressDialog.dismiss();
						}
				}
				
			}
			/**
			 * Adds one to the count of the published type in ZwNoticeMainActivity.data. Example:
			 * name "Name(4)" with INFOCOUNT "4" becomes "Name(5)" and "5".
			 */
			private void refreshNoticeUnread(){
					for (Map<String, String> map : ZwNoticeMainActivity.data) {
							if(map.get("TALK_TYPE_ID").equals(publishTypeId)){
									String s = map.get("TALK_TYPE_NAME");
									// Removes an existing count suffix before appending the new
									// one. A name without "(", such as "Name" with INFOCOUNT "0",
									// becomes "Name(1)".
									if(s.indexOf("(") >= 0){
											s = s.substring(0, s.indexOf("("));
									}
									// Every entry whose TALK_TYPE_ID matches the published type is
									// updated in the shared ZwNoticeMainActivity.data list.
									int count = Integer.parseInt(String.valueOf(map.get("INFOCOUNT")));
									count++; 
				    				map.put("TALK_TYPE_NAME", s + "("+count+")");
				    				map.put("INFOCOUNT", String.valueOf(count));
							}
					}
			}
	/**
	 * Sends the notice built from the fields captured by the submit handler, then reports the
	 * outcome.
	 */
	private class SumbitAsy extends AsyncTask<String, Integer, Boolean> {	
				/** 是否需要重新获取公告发布权限*/
				private boolean bIfGainPublishRightAgain = false;
				@Override
				protected void onPreExecute() {
						super.onPreExecute();
						progressDialog = CustomProgressDialog.show(activity, "", "正在提交公告，请稍候...");
				}

				@Override
				protected Boolean doInBackground(String... params) {
						try {
								// The values sent are the ones set on the UI thread before
								// execute. Two of the arguments are always empty strings.
								subMitInfo = client.noticeAdd("", noticeTitle,publishTypeId, noticeRange, userId, names,smsString,"",
												noticeContent,objectId,isMessgaeSend);
						} catch (Exception e) {
								e.printStackTrace();
								return false;
						}
						return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						try {
								if (result) {
										if (subMitInfo != null && subMitInfo.getSuccess() == 0) {
												showToast("发布公告成功!", 1);
												intent = new Intent();
												
												// Returns COUNT to the caller: an Integer 1 when no
												// COUNT was passed in, otherwise the String of COUNT
												// plus one, so "4" becomes "5".
												intent.putExtra("COUNT", (count == null)?(Integer)1:String.valueOf(Integer.parseInt(count) + 1));
												// The result is set before finish, so the caller
												// receives RESULT_OK with the COUNT extra.
												setResult(RESULT_OK, intent);
												activity.finish();
												//刷新主页面最近联系所有角标
												refreshUnread("menu_personal_infos",1);
												sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
												//刷新本页面发布类型数字
												refreshNoticeUnread();
										} else {
												String info = subMitInfo.getMsg();
												// A message starting with 不具备 means the permission
												// is refused. The cached types are dropped and
												// hasPublicRight is set to 0, so the finally block
												// fetches the types again and onCreate will not
												// reuse the old list.
												if(info.startsWith("不具备")){
														Cache.publishableType = null;
														Cache.hasPublicRight = 0;
														info += "将重新获取公告发布权限!";	
														bIfGainPublishRightAgain = true;
												}
												showToast(info, 1);
										}
								} else {
										showToast("发布公告出错!", 1);
								}
						} catch (Exception e) {
								e.printStackTrace();
						} finally {
								if (progressDialog != null)
									progressDialog.dismiss();
								// The type list is fetched again only after the submit dialog is
								// dismissed, and InitParasAsy then shows its own dialog and
								// rebuilds the spinner through setDefault.
								if(bIfGainPublishRightAgain){
										new InitParasAsy().execute("");
								}
						}
				}
		}
}

/*
 * Lets the user compose a new mail, reply to one, forward one or resume one, and then either send
 * it or save it as a draft. onCreate reads the launch extras and resets the four static recipient
 * maps on MailClient. It builds the views, and when a mailId is still set it loads the server copy
 * through MailDetailTask. Picking recipients goes out to ConDeptSelActivity and back through the
 * shared Cache.conUnitNewSel and Cache.conPersonNewSel maps, which are copied to and from the
 * MailClient maps around each pick; InitSelPerson then rebuilds the comma-joined id and name
 * strings. Attachments come back from FileUploadActivity and are drawn by loadAttach; save checks
 * the input and hands everything to MailSaveTask, and onDestroy empties every shared selection
 * map.
 */
package com.bribetor.zwnma.activity.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.activity.file.FileDownloadActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.client.FileClient;
import com.bribetor.zwnma.client.MailClient;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MailAddActivity extends BaseActivity {
	/**
	 * Source mail as a raw map keyed by server column names such as MAIL_TITLE and MAIL_CONTENT;
	 * it comes from the "mail" extra and MailDetailTask replaces it with the server's data.
	 */
	private Map mail;       //邮件对象
	private boolean bIfFromCon;      //是否从通讯录过来
	private boolean bIfDept;
	private LayoutInflater mInflater;
	private ImageView fileIcon;
	private ImageView fileDeleteBtn;
	private TextView fileNameTv;
	private LinearLayout filesLayout;
	/**
	 * Ids of the attachments on screen, in the order loadAttach was called; MailSaveTask joins
	 * them with commas, and confirmDelete removes an id when its file is deleted.
	 */
	private List<String> filesIdList;
	private EditText mainSendET;
	private EditText copySendET;
	private EditText titleEt;
	private EditText contentEt;
	private CheckBox smsCheckBox;
	private CheckBox messageCheckBox;
	private ScrollView scrollView;

	/**
	 * Error or result text written by the background tasks and shown as a toast in their
	 * onPostExecute.
	 */
	private String msg = "";
	private String mailId = "";  //邮件ID（邮件草稿主要用的ID)
	/**
	 * Returned by FileUploadActivity and passed back on the next upload and to saveMail; it is
	 * reset to "" when forwarding and when the last attachment is removed.
	 */
	private String objectId = "";	//文件关联id
	private String userId;
	private String userName;
	private String orgId;
	private String code;
	private String title = "";
	private String content = "";
	/**
	 * Comma-joined main recipient ids sent to the server; a send is refused while this holds
	 * nothing but commas.
	 */
	private String mainSendIds = "";
	/**
	 * Main recipient ids as loaded from the server; leave compares mainSendIds against them to
	 * detect a change.
	 */
	private String orignalIds = "";
	/**
	 * Display names matching mainSendIds, shown in mainSendET; leave compares them against the
	 * field's current text.
	 */
	private String mainRevicer = "";
	private String copySendIds = "";
	private String copyRevicer = "";
	private String mailBox;
	private int optType;  //操作类别 1-新建 2-转发 3-回复 4-草稿

	/**
	 * "1" asks for the notification and "0" turns it off; the checkbox listeners keep these in
	 * step, and MailDetailTask overwrites them from the loaded mail.
	 */
	private String isSmsSend = "1";
	private String isMessageSend = "1";
	
	private Boolean attachChanged = false; //附件是否发生变化
	/**
	 * When forwarding, this field is pointed at MailClient.fileList itself, so adding or removing
	 * attachments here changes that shared list too.
	 */
	private List<FileInfo> fileList= new ArrayList<FileInfo>(); //附件列表

	/**
	 * Request codes that tell onActivityResult which picker or screen returned.
	 */
	private final int REQUEST_CODE_MAIN= 1001;
	private final int REQUEST_CODE_COPY = 1002;
	private final int REQUEST_CODE_OPTION = 1003;
	private final int REQUEST_CODE_FILE = 1005;

	private Boolean bIfSaveDraft=false;  //是否保存草稿（true-保存草稿,false-保存发送邮件）
	private String mailType; //邮件类型 301-新发送邮件 302-已发送邮件 303-草稿邮件
	private String mailStep = "3";   //邮件阅读状态
	private String isSave = "1"; //0-不保存，1-保存
	private String isReceipt = "0"; //是否回执 0=否,1=是
	/**
	 * One client shared by MailDetailTask and MailSaveTask.
	 */
	private MailClient mailClient =new MailClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.bundle=getIntent().getExtras();
		setContentView(R.layout.zw_mail_add);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// mailId may be null when the extra is missing; the later checks test for both null and
		// "".
		mailId = getIntent().getStringExtra("mailId");
		mailBox = getIntent().getStringExtra("mailbox");
		// A missing "opt" extra means a new mail.
		optType = getIntent().getIntExtra("opt",1);
		filesIdList = new ArrayList<String>();
		// A forward is saved as a new mail, so the old mail id and attachment link are dropped
		// here.
		if (optType == 2){
			objectId = "";
			mailId = "";
		}

		bundle = getIntent().getExtras();
		if (bundle != null) {
			// The "mail" extra must hold a serializable Map; initDefaultValue seeds the title,
			// content and recipients from it.
			mail = (Map) bundle.getSerializable("mail");
		}
		bIfFromCon = getIntent().getBooleanExtra("ifFromCon", false);

		// The static selection maps are replaced for each compose screen so earlier picks are not
		// carried in; onDestroy clears them again.
		MailClient.mainSendUnitSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
		MailClient.mainSendPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
		MailClient.copySendUnitSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
		MailClient.copySendPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();

		//初始化界面
		initLayout();
		//通讯录选择-单人
		if (bIfFromCon) {
			// When opened from the contact list, the chosen person or department is passed to
			// getJoiner before initDefaultValue reads the Cache selection maps.
			userId = this.getIntent().getStringExtra("userId");
			bIfDept = getIntent().getBooleanExtra("bIfDept", false);
			userName = getIntent().getStringExtra("name");
			orgId = getIntent().getStringExtra("orgId");
			code = getIntent().getStringExtra("code");
			getJoiner(bIfDept, orgId, code, userId, userName, "");
		}
		//初始化默认值
		initDefaultValue();

		//部分操作需要初始化数据
		if (mailId != null && !mailId.equals("")) {
			// A forward always clears mailId, and so does a reply when a mail map was supplied, so
			// by this point the server copy is fetched only for other operations such as resuming
			// a draft.
			new MailDetailTask().execute("");
		}
	}

	@Override
	protected void onDestroy(){
		// Both the MailClient maps and the Cache maps are emptied so the next screen that uses
		// them starts with no selection.
		MailClient.mainSendUnitSel.clear();
		MailClient.mainSendPerSel.clear();
		MailClient.copySendUnitSel.clear();
		MailClient.copySendPerSel.clear();
		Cache.conUnitNewSel.clear();
		Cache.conPersonNewSel.clear();
		super.onDestroy();
	}

	/**
	 * 初始化头部,尾部
	 */
	private void initTitle() {
		TextView titleNameView = (TextView) findViewById(R.id.zw_mail_add_titlename);
		// Any value other than 2, 3 or 4, including the default 1, shows the new-mail title.
		switch (optType) {
		case 2:
			titleNameView.setText(this.getResources().getString(R.string.top_title_mail_add_resend));
			break;
		case 3:
			titleNameView.setText(this.getResources().getString(R.string.top_title_mail_add_reply));
			break;
		case 4:
			titleNameView.setText(this.getResources().getString(R.string.top_title_mail_add_sendbox));
			break;
		default:
			titleNameView.setText(this.getResources().getString(R.string.top_title_mail_add_new));
			break;
		}

		final ImageView homeImg = (ImageView) findViewById(R.id.mail_home);
		homeImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starts the main screen without finishing this one.
				MailAddActivity.this.startActivity(new Intent(MailAddActivity.this, MainFragment.class));
			}
		});

		final ImageView backImg = (ImageView) findViewById(R.id.mail_back);
		backImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Goes through leave, which asks before throwing away unsaved input.
				leave();
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initLayout() {
		initTitle();
		mInflater = LayoutInflater.from(this);
		titleEt = (EditText) findViewById(R.id.mail_add_title);
		contentEt = (EditText) findViewById(R.id.mail_add_content);
		mainSendET = (EditText) findViewById(R.id.mail_add_main_receiver);
		copySendET = (EditText) findViewById(R.id.mail_add_copy_receiver);

		smsCheckBox = (CheckBox) findViewById(R.id.mail_add_send_sms);
		// The listeners turn the checkbox state into the "1"/"0" strings that saveMail receives.
		smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isSmsSend = "1";
				} else {
					isSmsSend = "0";
				}
			}
		});

		messageCheckBox = (CheckBox) findViewById(R.id.mail_add_send_message);
		messageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isMessageSend = "1";
				} else {
					isMessageSend = "0";
				}
			}
		});

		// The recipient fields take no keyboard input and show no cursor; their text is only set
		// from code, from the selected contacts.
		mainSendET.setCursorVisible(false);
		mainSendET.setInputType(android.text.InputType.TYPE_NULL);
		copySendET.setCursorVisible(false);
		copySendET.setInputType(android.text.InputType.TYPE_NULL);

		filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
		// Registering the attachment list for a context menu is what lets forClick open the upload
		// menu with performLongClick.
		registerForContextMenu(filesLayout);

		scrollView = (ScrollView)findViewById(R.id.mail_add_sv);
	}

	/**
	 * 初始化转发邮件邮件
	 */
	private void initDefaultValue() {
		// With a mail map, the title and content come from it; without one, the recipients come
		// from contacts already selected in Cache.
		if (mail != null) {
			title = (String) mail.get("MAIL_TITLE");
			content = (String) mail.get("MAIL_CONTENT");
			switch (optType) {
			case 3: //回复
				// A reply makes the original sender the only main recipient and clears mailId so
				// it is saved as a new mail; the person cache is cleared, refilled from that id,
				// then copied into MailClient.mainSendPerSel.
				title = "回复："+ title;
				mainSendIds = (String) mail.get("ADDRESSER");
				mainRevicer = (String) mail.get("SEND_USER_NAME");
				mainSendET.setText(mainRevicer);

				mailId = "";
				Cache.conPersonNewSel.clear();
				this.addUserToCacheByUserId(mainSendIds);
				this.copyMapData(Cache.conPersonNewSel, MailClient.mainSendPerSel, true);
				break;
			case 2: //转发
				title = "转发：" + title;
				// The leading <br/> becomes an empty first line, so setting the selection to 0
				// puts the cursor above the forwarded text.
				content = "<br/>" + content;
				contentEt.setText(Html.fromHtml(content));
				contentEt.requestFocus();
				contentEt.setSelection(0);
				//附件
				if (MailClient.fileList!= null && MailClient.fileList.size()>0){
					fileList = MailClient.fileList;
					for (int i=0; i< fileList.size();i++){
						loadAttach(fileList.get(i));
					}
				}
				break;
			default: //新建
				break;
			}
			// Runs for every operation, so a reply or new mail also gets the title from the map.
			titleEt.setText(title);
		} else {
			// Each selected department's code is passed, together with its org key, to
			// getUserIdAndNameByDeptId before the person picks are copied.
			if (!Cache.conUnitNewSel.isEmpty()) {
				for (Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conUnitNewSel.entrySet()) {
					String orgId = c.getKey();
					for (Entry<String, ContactNew> cc : c.getValue().entrySet()) {
						getUserIdAndNameByDeptId(orgId, cc.getValue().getDeptCode());
					}
				}
			}
			if (!Cache.conPersonNewSel.isEmpty()) {
				mainSendIds = "";
				mainRevicer = "";
				this.copyMapData(Cache.conUnitNewSel, MailClient.mainSendUnitSel, true);
				this.copyMapData(Cache.conPersonNewSel, MailClient.mainSendPerSel, true);

				// Ids and names are joined with a trailing comma, for example ids 11 and 12 give
				// "11,12,"; send still accepts this because only an all-comma string is rejected.
				StringBuffer ids = new StringBuffer("");
				StringBuffer names = new StringBuffer("");

				for (Entry<String, LinkedHashMap<String, ContactNew>> c : MailClient.mainSendPerSel.entrySet()) {
					for (Entry<String, ContactNew> cc : c.getValue().entrySet()) {
						ids.append(cc.getValue().getDeptId()).append(",");
						names.append(cc.getValue().getDeptName()).append(",");
					}
				}
				mainSendIds = ids.toString();
				mainRevicer = names.toString();
				mainSendET.setText(mainRevicer);
			}
		}
	}

	/**
	 * 更新UI界面
	 */
	private void updateUI() {
		// Redraws the fields from the loaded state, only when a mail map exists; any exception is
		// printed and swallowed.
		Map mail = this.mail;
		try {
			if (mail != null) {
				titleEt.setText(title);
				contentEt.setText(Html.fromHtml(content));
				mainSendET.setText(mainRevicer);
				copySendET.setText(copyRevicer);

				if (fileList != null && fileList.size() > 0) {
					for (FileInfo file : fileList) {
						loadAttach(file);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更多
	 */
	public void forClick(View v) {
		// The upload button fakes a long click on the attachment list to show the context menu;
		// bIfSaveDraft is set before save so the empty-title prompt and MailSaveTask follow the
		// right path.
		switch (v.getId()) {
		case R.id.mail_add_btn_upload: //本地上传
			filesLayout.performLongClick();
			break;
		case R.id.mail_add_btn_option: //邮件选项
			mailOption();
			break;
		case R.id.mail_add_btn_send: //发送
			bIfSaveDraft = false;
			save(true);
			break;
		case R.id.mail_add_btn_save: //保存草稿
			bIfSaveDraft = true;
			save(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 邮件选项
	 */
	private void mailOption(){
		// The current option values are handed over and come back under REQUEST_CODE_OPTION.
		intent = new Intent(this, MailAddOptionActivity.class);
		intent.putExtra("isReceipt", isReceipt);
		intent.putExtra("mailStep",mailStep);
		startActivityForResult(intent,REQUEST_CODE_OPTION);
	}

	/**
	 * 选择主通讯人
	 */
	public void mainSend(View v) {
		// The shared caches are cleared and refilled with the current main picks so the picker
		// receives them through Cache.
		Cache.conUnitNewSel.clear();
		Cache.conPersonNewSel.clear();
		this.copyMapData(MailClient.mainSendUnitSel, Cache.conUnitNewSel, false);
		this.copyMapData(MailClient.mainSendPerSel,Cache.conPersonNewSel, false);
		intent = new Intent(this, ConDeptSelActivity.class);
		// Multi-unit choice is allowed when any MENUS_RIGHT entry has type "mail" and unit "1";
		// every entry needs both keys because equals is called on their values.
		for(Map<String,String > map : Cache.MENUS_RIGHT){
			if(map.get("type").equals("mail") && map.get("unit").equals("1")){
				intent.putExtra("bIfChooseMutiUnit",true);
			}
		}
		startActivityForResult(intent, REQUEST_CODE_MAIN);
	}

	/**
	 * 选择抄送通讯人
	 */
	public void copySend(View v){
		// Copies the current copy-to picks into the shared caches before opening the picker.
		this.copyMapData(MailClient.copySendUnitSel, Cache.conUnitNewSel, false);
		this.copyMapData(MailClient.copySendPerSel, Cache.conPersonNewSel, false);
		intent = new Intent(this, ConDeptSelActivity.class);
		for(Map<String, String> map : Cache.MENUS_RIGHT){
			if(map.get("type").equals("mail") && map.get("unit").equals("1")){
				intent.putExtra("bIfChooseMutiUnit",true);
			}
		}
		startActivityForResult(intent, REQUEST_CODE_COPY);
	}

	/**
	 * 发送
	 */
	private void save(final boolean submit) {
		// Title and content are read trimmed, so a title of only spaces counts as empty.
		title = titleEt.getText().toString().trim();
		content = contentEt.getText().toString().trim();
		
		// Only sending needs a main recipient; a value such as "," counts as empty because the
		// commas are stripped before the blank check. Saving a draft skips this check.
		if (submit && (StringHelper.isBlank(mainSendIds)
				|| StringHelper.isBlank(mainSendIds.replaceAll(",", "")))) {
			copySendET.requestFocus();
			mainSendET.requestFocus();
			this.showToast("请选择邮件主送人!", 2000);
		} else if (title == null || title.equals("")) {
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setIcon(android.R.drawable.ic_menu_revert)
			.setMessage(
					"没有填写主题,确定要"+ (bIfSaveDraft ? "保存吗?" : "发送吗?"))
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (mailType == null || mailType.equals("") || submit != "301".equals(mailType)){
								// mailType is derived once and kept for later saves of the same kind: sending
								// gives "301"; saving a draft gives "303" when opened as a draft
								// (opt 4), otherwise "302".
								mailType =  submit ? "301" : (optType == 4 ? "303" : "302");
							}
							//发送时忽略以前的mailId
							if (submit){
								mailId ="";
							}
							//非CN邮箱的邮件不沿用原mailId
							if (!TextUtils.isEmpty(mailBox) && !mailBox.equals("CN")){
								mailId="";
							}
							
							new MailSaveTask().execute("");
						}
					}).setNegativeButton("取消", null).show();

		} else if (title.length() > 128) {
			contentEt.requestFocus();
			titleEt.requestFocus();
			titleEt.setError("邮件主题过长!");
		} else if (title.indexOf("<") != -1) {
			contentEt.requestFocus();
			titleEt.requestFocus();
			titleEt.setSelection(title.indexOf("<"), title.indexOf("<") + 1);
			titleEt.setError("请不要输入非法字符!");
		} else if (title.indexOf(">") != -1) {
			contentEt.requestFocus();
			titleEt.requestFocus();
			titleEt.setSelection(title.indexOf(">"), title.indexOf(">") + 1);
			titleEt.setError("请不要输入非法字符!");
		} else {
			// Example: with optType 1, a first draft save sets "302" and a second keeps it; a
			// later send finds submit true while the type is not "301", so it switches to "301".
			if (mailType == null || mailType.equals("") || submit != "301".equals(mailType)){
				mailType =  submit ? "301" : (optType == 4 ? "303" : "302");
			}
			//发送时忽略以前的mailId
			if (submit){
				mailId ="";
			}
			
			//非CN邮箱的邮件不沿用原mailId
			if (!TextUtils.isEmpty(mailBox) && !mailBox.equals("CN")){
				mailId="";
			}				
			// Same steps as the dialog's confirm button.
			new MailSaveTask().execute("");
		}
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	private void leave() {
		boolean canLeave = true;
		// After a send attempt ("301"), any typed text, recipient or attachment asks for
		// confirmation; otherwise the fields are compared with the values last loaded or saved.
		// For example, a new mail whose title field reads "abc" while title is "" asks first.
		if ("301".equals(mailType)) {
			if (!"".equals(title) || !"".equals(content) || !"".equals(mainSendIds) || !"".equals(copySendIds) || fileList.size() > 0) {
				canLeave = false;
			}
		} else {
			if (!mainRevicer.equals(mainSendET.getText().toString().trim())
					|| !orignalIds.equals(mainSendIds)
					|| !copyRevicer.equals(copySendET.getText().toString().trim())
					|| !title.equals(titleEt.getText().toString().trim())
					|| !content.trim().equals(contentEt.getText().toString().trim())
					|| attachChanged) {
				canLeave = false;
			}
		}
		if (canLeave) {
			finish();
		} else {
			// The confirm button closes the screen; the cancel button only closes the dialog.
			final AlertDialog alert = new AlertDialog.Builder(MailAddActivity.this).create();
			alert.setTitle("提示");
			alert.setIcon(android.R.drawable.ic_menu_revert);
			alert.setMessage("离开后您填写的数据将会丢弃，您确定要离开吗?");
			alert.setButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					alert.dismiss();
					MailAddActivity.this.finish();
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

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 to 3 become FileUploadActivity's operType; id 4 is not handled in
		// onContextItemSelected, so choosing it only closes the menu.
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
			// objectId is passed so that new uploads join the attachments already linked.
			intent = new Intent(MailAddActivity.this,
					FileUploadActivity.class);
			intent.putExtra("operType", item.getItemId()); // 1:photo,2:gallery,3:file
			intent.putExtra("objectId", objectId);
			intent.putExtra("uploadType", 1);
			intent.putExtra("appCode", "1000");
			startActivityForResult(intent, REQUEST_CODE_FILE);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so the earlier picks and options stay.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_MAIN) { //主送人
				// The main recipients are rebuilt from scratch: department picks are expanded,
				// both caches are copied into the MailClient main maps, and InitSelPerson(true)
				// rebuilds the strings off the UI thread.
				mainSendIds = "";
				mainRevicer = "";
				if (!Cache.conUnitNewSel.isEmpty()) {
					for (Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conUnitNewSel.entrySet()) {
						String orgId = c.getKey();
						for (Entry<String, ContactNew> cc : c.getValue().entrySet()) {
							getUserIdAndNameByDeptId(orgId, cc.getValue().getDeptCode());
						}
					}
				}
				this.copyMapData(Cache.conUnitNewSel, MailClient.mainSendUnitSel, true);
				this.copyMapData(Cache.conPersonNewSel, MailClient.mainSendPerSel, true);
				new InitSelPerson().execute(true);
			} else if (requestCode == REQUEST_CODE_COPY) { //抄总人
				// Same as the main branch but for the copy-to maps, and InitSelPerson(false) fills
				// the copy fields.
				copySendIds = "";
				copyRevicer = "";
				if (!Cache.conUnitNewSel.isEmpty()) {
					for (Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conUnitNewSel.entrySet()) {
						String orgId = c.getKey();
						for (Entry<String, ContactNew> cc : c.getValue().entrySet()) {
							getUserIdAndNameByDeptId(orgId, cc.getValue().getDeptCode());
						}
					}
				}
				this.copyMapData(Cache.conUnitNewSel, MailClient.copySendUnitSel, true);
				this.copyMapData(Cache.conPersonNewSel, MailClient.copySendPerSel, true);
				new InitSelPerson().execute(false);
			} else if (requestCode == REQUEST_CODE_OPTION) { //邮件选项
					// Expects data to carry all three option extras; each one replaces the value
					// sent to saveMail.
					isSave 		= data.getStringExtra("isSave");
					isReceipt = data.getStringExtra("isReceipt");
					mailStep 	=	data.getStringExtra("mailStep");
			}else if (requestCode == REQUEST_CODE_FILE) { //上传附件
				// attachChanged is only needed outside "301", because for "301" leave checks
				// fileList.size directly.
				objectId = data.getStringExtra("objectId");
				final FileInfo file = (FileInfo) data.getSerializableExtra("fileInfo");
				fileList.add(file);
				if (!"301".equals(mailType)) {
					attachChanged = true;
				}
				loadAttach(file);
			}
		}
	}

	private void loadAttach(final FileInfo file) {
		// A separator goes before every attachment except the first, so the children are item,
		// separator, item and so on; removeAttach depends on this order. LP_FW_1_H is shared, and
		// its margins are set again on each call.
		if (filesLayout.getChildCount() > 0) {
			View view2 = new View(MailAddActivity.this);
			view2.setBackgroundColor(MailAddActivity.this.getResources().getColor(R.color.listviewseperate));
			LP_FW_1_H.setMargins(0, 10, 0, 10);
			filesLayout.addView(view2, LP_FW_1_H);
		}
		//记录附件ID
		filesIdList.add(file.getFileId());

		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.list_item_file_edit, null);
		fileIcon = (ImageView) view.findViewById(R.id.iv_icon);
		fileNameTv = (TextView) view.findViewById(R.id.tv_title);
		fileNameTv.setTag(file);
		fileNameTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open and download are offered only when forwarding or when the mail has an id;
				// on a new mail, clicking a freshly uploaded file does nothing.
				if(optType==2 || !TextUtils.isEmpty(mailId)){
					final FileInfo fi = (FileInfo)v.getTag();
			    	// Files reported as "0.00KB" or with no extension get a toast instead of the
			    	// dialog.
			    	if (fi.getFileSize().equals("0.00KB") || fi.getFileName().lastIndexOf(".") == -1) {
			    		Toast.makeText(MailAddActivity.this,"该文件已损坏，或未知类型文件！",Toast.LENGTH_LONG).show();
			    	} else{
			    		new Intent(MailAddActivity.this, FileDownloadActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		// The open button starts FileDownloadActivity with isOpen true; the
			    		// download button uses isOpen false and also passes the file size.
			    		new AlertDialog.Builder(MailAddActivity.this)
				    	.setTitle("提示")
				    	.setIcon(R.drawable.icon_attachment)
				    	.setMessage("请选择文件操作类型：")
				    	.setPositiveButton("打开",new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog,int whichButton) {
		    					dialog.dismiss();
		    					Intent intent = new Intent(MailAddActivity.this,FileDownloadActivity.class);
		    					intent.putExtra("url", fi.getaUrl());
		    					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    					intent.putExtra("fileId",fi.getFileId());
		    					intent.putExtra("fileName",fi.getFileName());
		    					//打开
		    					intent.putExtra("isOpen", true);
		    					intent.putExtra("downloadType", fi.getFileType());
		    					MailAddActivity.this.startActivity(intent);
		    				}
		    			}).setNeutralButton("下载", new DialogInterface.OnClickListener() {
		    				@Override
				    		public void onClick(DialogInterface dialog, int whichButton) {
		    					dialog.dismiss();
		    					Intent intent = new Intent(MailAddActivity.this, FileDownloadActivity.class);
		    					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    					intent.putExtra("fileId",fi.getFileId());
                                intent.putExtra("fileName",fi.getFileName());
		    					intent.putExtra("isOpen", false);
		    					intent.putExtra("downloadType", fi.getFileType());
		    					intent.putExtra("fileSize",fi.getFileSize());
		    					intent.putExtra("url",fi.getaUrl());
		    					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    					MailAddActivity.this.startActivity(intent);	
				    		}
		    			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    				@Override
			    			public void onClick(DialogInterface dialog,int whichButton) {
		    					dialog.dismiss();
			    			}
		    			}).show();
			    	}
				}
			}
		});

		fileDeleteBtn = (ImageView) view.findViewById(R.id.iv_delete);
		// The file size is shown in green after the name through Html.fromHtml.
		String displayName = file.getFileName() + " <font color='green'>(" + file.getFileSize() + ")</span>";
		fileNameTv.setText(Html.fromHtml(displayName));
		fileDeleteBtn.setTag(file);
		fileDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(v);
			}
		});
		// The icon is chosen by the lower-cased extension including the dot, for example
		// "Report.PDF" gives ".pdf"; a name without a dot keeps the default icon.
		if (file.getFileName().lastIndexOf(".") != -1) {
			String ext = file.getFileName().substring(file.getFileName().lastIndexOf("."), file.getFileName().length()).toLowerCase();
			int resid = AndroidHelper.getTypePic(ext);
			fileIcon.setBackgroundResource(resid);
		}

		filesLayout.addView(view, LP_FW);
		filesLayout.setVisibility(View.VISIBLE);
		// Scrolls the ScrollView to the screen position read from the new row.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		scrollView.scrollTo(location[0], location[1]);
	}

	/**
	 * 删除附件
	 */
	private void confirmDelete(final View v) {
		// The tag holds the FileInfo set by loadAttach.
		final FileInfo file = (FileInfo) v.getTag();
		new AlertDialog.Builder(this).setTitle("提示")
		.setIcon(R.drawable.icon_attachment)
		.setMessage("您确定要删除该文件("+ file.getFileName().toString() + ")吗？")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				try {
					FileClient fileClient = new FileClient();
					String strDelFileId = file.getFileId();
					
					if (optType==2) {  //转发时只移除本地附件
						removeAttach(file,v);
						showToast("删除附件成功!", 0);
						if (filesIdList.contains(strDelFileId)) {
							filesIdList.remove(strDelFileId);
						}else{
							MailAddActivity.this.showToast(resInfo.getMsg(), 0);
						}
					} else {//其他操作先删除服务器文件，再移除本地附件
						// Other operations delete the file on the server first; the row is only
						// removed when the response's success code is 0, and any other response
						// leaves it shown.
						resInfo = fileClient.deleteFile(strDelFileId,"1");
						if (resInfo != null && resInfo.getSuccess() == 0) {
							removeAttach(file,v);
							showToast("删除附件成功!", 0);
							if (filesIdList.contains(strDelFileId)) {
								filesIdList.remove(strDelFileId);
							}
						}
					}
					if (!"301".equals(mailType)) {
						attachChanged = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					MailAddActivity.this.showToast("删除附件失败!" + e.getMessage(), 0);
				}
			}
		}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// 取消
			}
		}).show();
	}
	
	/**
	 * 删除附件
	 */
	private void removeAttach(FileInfo file,View v) {
		try {
			// A separator exists only when more than one child is present, so a lone attachment is
			// removed without one.
			if (filesLayout.getChildCount() > 1) {
				int p = filesLayout.indexOfChild((View) v.getParent());
				// Every attachment after the first is preceded by a separator view. The separator
				// before the item (p-1) is removed, or, for the first item (p=0), the separator
				// after it at index 1. Example: children 0, 1, 2; removing child 2 removes child 1.
				filesLayout.removeView(filesLayout.getChildAt(p > 0 ? (p - 1) : 1));
			}
			// When the list becomes empty, objectId is cleared so the next upload starts a new
			// link, and the list is hidden.
			if (fileList != null && fileList.size() > 0) {
				fileList.remove(file);
			}
			if (fileList != null && fileList.size() == 0) {
				objectId="";
				filesLayout.setVisibility(View.GONE);
			}
			// The row is the delete button's parent, and it is removed after its neighbouring
			// separator was found by index.
			filesLayout.removeView((View) v.getParent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A true parameter rebuilds the main recipients and false rebuilds the copy-to recipients.
	 * Result 1 or 2 means success, -1 or -2 means nothing is selected, and 0 means an exception
	 * was caught.
	 */
	private class InitSelPerson extends AsyncTask<Boolean, Integer, Integer> {
		StringBuffer ids;
		StringBuffer names;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The buffers are created anew for each run, before the background step appends to
			// them.
			ids = new StringBuffer();
			names = new StringBuffer();
		}

		@Override
		protected Integer doInBackground(Boolean... params) {
			int result = 0;
			boolean bIfHasValue = false;
			try {
				if (params[0]) {
					if (!MailClient.mainSendPerSel.isEmpty()) {
						for (Entry<String, LinkedHashMap<String, ContactNew>> c : MailClient.mainSendPerSel.entrySet()) {
							for (Entry<String, ContactNew> cc : c.getValue().entrySet()) {
								bIfHasValue = true;
								ids.append(cc.getValue().getDeptId()).append(",");
								names.append(cc.getValue().getDeptName()).append(",");
							}
						}
					}
					if (bIfHasValue) {
						mainSendIds = ids.toString();
						mainRevicer = names.toString();
						// The trailing comma is cut, for example "11,12," becomes "11,12".
						mainSendIds = mainSendIds.substring(0,mainSendIds.lastIndexOf(","));
						mainRevicer = mainRevicer.substring(0,mainRevicer.lastIndexOf(","));
						result = 1;
					} else {
						result = -1;
					}
				} else {
					if (!MailClient.copySendPerSel.isEmpty()) {
						bIfHasValue = true;
						for (Entry<String, LinkedHashMap<String, ContactNew>> c : MailClient.copySendPerSel.entrySet()) {
							String key = c.getKey();
							for (Entry<String, ContactNew> cc : c.getValue().entrySet()) {
								ids.append(cc.getValue().getDeptId()).append(",");
								names.append(cc.getValue().getDeptName()).append(",");
							}
						}
					}
					if (bIfHasValue) {
						copySendIds = ids.toString();
						copyRevicer = names.toString();
						copySendIds = copySendIds.substring(0,copySendIds.lastIndexOf(","));
						copyRevicer = copyRevicer.substring(0,copyRevicer.lastIndexOf(","));
						result = 2;
					} else {
						result = -2;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:
				mainSendET.setText(mainRevicer);
				mainSendET.setError(null);
				break;
			case 2:
				copySendET.setText(copyRevicer);
				copySendET.setError(null);
				break;
			// An empty selection clears the strings, both MailClient maps for that field, and the
			// field's text.
			case -1:
				mainSendIds = "";
				mainRevicer = "";
				MailClient.mainSendUnitSel.clear();
				MailClient.mainSendPerSel.clear();
				mainSendET.setText("");
				break;
			case -2:
				copySendIds = "";
				copyRevicer = "";
				MailClient.copySendUnitSel.clear();
				MailClient.copySendPerSel.clear();
				copySendET.setText("");
				break;
			}
		}
	}

	/**
	 * 邮件详情后台任务类型
	 */
	private class MailDetailTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// The progress dialog stays up until onPostExecute's finally block.
			progressDialog = CustomProgressDialog.show(MailAddActivity.this, "",
					"正在加载数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// A success code of 0 replaces mail with the returned data; a null response ends
				// in the catch, so msg gets the exception message.
				resInfo = mailClient.getMailView(mailId,mailBox);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					mail = resInfo.getData();
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// The server values replace the local state, and the loaded ids are kept in
					// orignalIds so leave can spot changes.
					title = (String) mail.get("MAIL_TITLE");
					content = (String) mail.get("MAIL_CONTENT");

					mainSendIds = (String) mail.get("ADDRESSEE");
					orignalIds = mainSendIds;
					mainRevicer = (String) mail.get("ADDR_TEXT");
					copySendIds = (String) mail.get("COPY_PERSON");
					copyRevicer = (String) mail.get("COPY_TEXT");

					mailStep 			= (String) mail.get("MAIL_STEP");   // 邮件阅读状态
					isReceipt 		= (String) mail.get("IS_RECEIPT");  // 是否回执 0=否,1=是
					isSmsSend 		= (String) mail.get("IS_SMS_SEND"); //短信提醒
					isMessageSend = (String) mail.get("IS_PUSH_MESSAGE");

					// Only "0" changes a checkbox; any other value leaves it as laid out.
					if (isSmsSend.equals("0")) {
						smsCheckBox.setChecked(false);
					}
					if (isMessageSend.equals("0")) {
						messageCheckBox.setChecked(false);
					}

					// A trailing comma is dropped before orignalIds is set again, for example
					// "11,12," becomes "11,12".
					if (mainSendIds.endsWith(",")) {
						mainSendIds = mainSendIds.substring(0,
								mainSendIds.length() - 1);
					}
					orignalIds = mainSendIds;
					mainSendIds.split(",");
					mainRevicer.split(",");
					// The ids are turned into person entries in Cache, then copied into the
					// MailClient maps so a later mainSend or copySend starts from them.
					MailAddActivity.this.addUserToCacheByUserId(mainSendIds);
					MailAddActivity.this.copyMapData(Cache.conPersonNewSel, MailClient.mainSendPerSel,true);

					if (copySendIds.endsWith(",")) {
						copySendIds = copySendIds.substring(0,copySendIds.length() - 1);
					}
					copySendIds.split(",");
					copyRevicer.split(",");
					Cache.conPersonNewSel.clear();
					MailAddActivity.this.addUserToCacheByUserId(copySendIds);
					MailAddActivity.this.copyMapData(Cache.conPersonNewSel,MailClient.copySendPerSel, true);

					// Each row of MAIL_FILE_LIST becomes a FileInfo appended to fileList, and
					// updateUI then draws them.
					List<Map<String,String>> ls = resInfo.getList("MAIL_FILE_LIST");
					if (ls != null && ls.size() > 0) {
						for (int i=0;i<ls.size();i++){
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(ls.get(i).get("MAIL_FILE_ID"));
							fileInfo.setFileName(ls.get(i).get("MAIL_FILE_TITLE"));
							fileInfo.setFileType(ls.get(i).get("MAIL_FILE_TYPE"));
							fileInfo.setFileSize(ls.get(i).get("MAIL_FILE_SIZE"));
							fileInfo.setaUrl(ls.get(i).get("MAIL_FILE_URL"));
							fileList.add(fileInfo);
						}
					}
					updateUI();
				} else {
					showToast(msg, 2000);
					MailAddActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), 2000);
			} finally {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}

	}

	/**
	 * 发送邮件后台任务类型
	 */
	private class MailSaveTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(MailAddActivity.this, "","正在提交数据,请稍后...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String strFilesId = "";
				// The ids are joined with commas, for example ["a","b"] gives "a,b", and an empty
				// list gives "".
				for (int i = 0; i < filesIdList.size(); i++) {
					strFilesId += filesIdList.get(i) + ",";
				}
				if (strFilesId.length() > 0) {
					strFilesId = strFilesId.substring(0,strFilesId.length() - 1);
				}

				// The content is passed through StringHelper.dealSpecial, and each non-breaking
				// space (U+00A0) is then written as &nbsp;.
				content = StringHelper.dealSpecial(content);
				content = content.replaceAll("\\u00A0","&nbsp;");
				resInfo = mailClient.saveMail(mailId,objectId,
						mainSendIds,copySendIds,mailStep,
						title,content,isSave,mailType,
						isReceipt,strFilesId,isSmsSend,
						isMessageSend);
				
				// A success code of 0 means the save or send went through; otherwise the server's
				// message is kept for the toast.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
					if (msg.startsWith(": ")) msg = msg.substring(": ".length()-1);
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					msg = mailType.equals("301") ? "发送成功！" : "保存成功！";
					showToast(msg, 0);
					//保存草稿相当于返回，发送相当于关闭
					if (bIfSaveDraft){
						// Saving a draft returns a saveDraft extra set to true to the caller.
						intent = new Intent();
						intent.putExtra("saveDraft", true);
						MailAddActivity.this.setResult(Activity.RESULT_OK, intent);
					}else{
						// When the signed-in id Cache.SID appears in the recipient strings, the
						// unread count for the mail menu is refreshed.
						if (mainSendIds.contains(Cache.SID) || copySendIds.contains(Cache.SID)){
				 	 		refreshUnread("menu_office_mail",1);
						}
						MailAddActivity.this.setResult(Activity.RESULT_OK);
					}
					// The broadcast asks listeners to refresh before the screen closes.
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					finish();
				} else {
					showToast(msg, 0);
				}
			} catch (Exception e) {
				showToast(e.getMessage(), 0);
			} finally {
				if (progressDialog != null)	progressDialog.dismiss();
			}
		}
	}
}

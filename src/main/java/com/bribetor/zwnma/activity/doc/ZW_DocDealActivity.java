/*
 * Shows one pending official document and lets the user read it, sign it, roll it back or pass it
 * to the next step. onCreate reads the intent extras, clears shared selection state and starts
 * DocDetailTask, which loads the detail through DocClient into the instance fields that updateUI
 * then renders. submit reads local sign images and then asks for signatures, stops because another
 * user is handling the document, confirms a direct submit, or opens a selection screen. Child
 * screens report back through onActivityResult by request code, and DocDealTask then posts the
 * result and closes this screen.
 */
package com.bribetor.zwnma.activity.doc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.docRead.DocReadContentActivity;
import com.bribetor.zwnma.activity.contact.ConUnitSelActivity;
import com.bribetor.zwnma.client.DocClient;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.service.AppWidgetService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 待办公文详情
 * 
 */
public class ZW_DocDealActivity extends BaseActivity{ 
    private Button btnBack;
    /**
     * A non-blank value skips the extra-parameter check and counts as home entry; the value
     * "widget" also makes back and failed loads reopen MainFragment.
     */
    private String from; //从widget 过来的标识
	private String username;
	private String time;
	private String docId;
	private String docTitle;
	private String taskId;
	private String docKind;
	private String docType;
	private String chooseState;
	/**
	 * Holds "true" or "false" text, first from the server's IS_BEBACK and later from the context
	 * menu; it is sent with both submit calls and to the selection screen as isBack.
	 */
	private String isBeBack; //是否可以回退
	private String isSelect;
	private String isEmptyParti; //是否允许选择空参与者
	private String workflowId;
	private String isDoing;
	private String splitType;
	private String handWriteWeb;
	private String signImage;
	private LinearLayout ideaDispLayout;
	private ObjectMapper op;
	private String commonIdeas = "";
	private DocClient client;
	private Map docDetail;
	private List<Map<String, String>> fieldList = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> signList = new ArrayList<Map<String,String>>();
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	private LinearLayout fieldsLayout;
	private LinearLayout filesLayout;
	private String docActivity;
	/**
	 * Request codes 1001 to 1004 are told apart in onActivityResult; each must stay distinct.
	 */
	private final int REQUEST_CODE_SIGN = 1001;
	private final int REQUEST_CODE_SEL_USER = 1002;
	private final int REQUEST_CODE_SEL_CONTACT = 1003;
	private final int REQUEST_CODE_ROLLBACK = 1004;
	/**
	 * Set from the detail's IS_CONTENT being "1"; viewContent only opens the body when this is
	 * true.
	 */
	private boolean hasContent;
	/**
	 * True when the server returned a non-empty DOC_MODIFY list, meaning a signature must exist
	 * before submit goes on.
	 */
	private Boolean isSign;
	/**
	 * Set once sign images are found on disk or the sign screen returns RESULT_OK; it lets submit
	 * pass the signature check.
	 */
	private Boolean hasSign;
	/**
	 * When false, success and rollback return RESULT_OK and may restart the document list
	 * activity.
	 */
	private boolean bIfFromHome = false;	//主页进入
	/**
	 * 签批用户id和签批图片base64编码 map
	 */
	private Map<String, String> signImageMap;
	private boolean bIfHandSign = false;
	/**
	 * Built as "(key):value#" for each sign image before the trailing "#" is cut to form
	 * signImage.
	 */
	private StringBuffer signImageBuffer = new StringBuffer();
	private int buttonNum=0;
	/**
	 * JSON of the non-blank sign messages, computed by getDealMessage just before a submit path is
	 * chosen.
	 */
	private String dealMessage;
	/**
	 * 文件目录文件路径
	 */
	private String filePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Non-pad devices use the hand-sign layout and pads use the plain detail layout; later
		// lookups need the same view ids in both.
		if(!Cache.ISPAD){
			setContentView(R.layout.zw_hand_sign_doc_detail);
		}else{
			setContentView(R.layout.zw_doc_detail);
		}
		activity =this;
		taskId = getIntent().getStringExtra("taskId");
		docId = getIntent().getStringExtra("docId");
		docTitle = getIntent().getStringExtra("docTitle");
		docKind = getIntent().getStringExtra("docKind");
		docType = getIntent().getStringExtra("docType");
		bIfFromHome=getIntent().getBooleanExtra("bIfFromHome", false);
		from = getIntent().getStringExtra("from");
		username = getIntent().getStringExtra("username");
		time = getIntent().getStringExtra("time");
		// List entry must carry taskId, docId, docKind and docType; if any is blank the screen
		// toasts and finishes without loading.
		if (StringHelper.isBlank(from)) {
			if (StringHelper.isBlank(taskId) || StringHelper.isBlank(docId) ||
					StringHelper.isBlank(docKind) || StringHelper.isBlank(docType) ) {
				showToast("参数传递错误!", Toast.LENGTH_SHORT);
				finish();
			}else{
				op = new ObjectMapper();
				client = new DocClient();
				hasSign = false;
				activity = this;
				// 初始化联系人信息
				Cache.conUnitSel.clear();
				if(DocSignActivity.signList!=null){
					DocSignActivity.signList.clear();
				}
				initLayout();
				initPopMenuBtn();
				// The load runs off the UI thread; fields and buttons are filled only in its
				// onPostExecute.
				new DocDetailTask().execute("");
			}
		} else {
			// Entry with a from value is treated as home entry, so a successful submit will not
			// restart the list activity.
			bIfFromHome=true;
			op = new ObjectMapper();
			client = new DocClient();
			hasSign = false;
			activity = this;
			// 初始化联系人信息
			Cache.conUnitSel.clear();
			if(DocSignActivity.signList!=null){
				DocSignActivity.signList.clear();
			}
			initLayout();
			initPopMenuBtn();
			new DocDetailTask().execute("");
		}
		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initLayout() {
		//设置公文状态（收文/发文）
		TextView tvtitlename = (TextView)findViewById(R.id.tvtitlename);
		// Only Constants.DOC_KIND_IN gives the incoming title; any other kind shows the outgoing
		// title.
		tvtitlename.setText(docKind.equals(Constants.DOC_KIND_IN)?"收文查看":"发文查看");
		//设置公文信息（标题、发送人、时间）
		TextView tvtitle = (TextView)findViewById(R.id.tvtitle);
		tvtitle.setText(docTitle);
		TextView tvusername = (TextView)findViewById(R.id.tvusername);
		tvusername.setText(username);
		TextView tvtime = (TextView)findViewById(R.id.tvtime);
		tvtime.setText(time);
		//返回
		ImageView ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {  
	        	activity.finish();
	        }  
	    });
		//主页
		ImageView ivhome = (ImageView) findViewById(R.id.ivhome);
		ivhome.setOnClickListener(new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {  
	        	activity.startActivity(new Intent(activity, MainFragment.class));
	        }  
	    });
		//正文
		fieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);
		//材料
		filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
		// The submit-mode menu hangs on the materials layout; btn_ok and the sign result open it
		// with performLongClick.
		registerForContextMenu(filesLayout);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are handled in onContextItemSelected; item 3 matches no case, so
		// choosing it only closes the menu.
		menu.add(0, 1, 1, "按流程步骤");
		menu.add(0, 2, 2, "提交回退人");
		menu.add(0, 3, 3, "取消");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The chosen item fixes isBeBack before submit, so "true" sends the document back to the
		// one who returned it and "false" follows the normal flow.
		switch (item.getItemId()) {
		case 1:
			isBeBack = "false";
			submit();
			break;
		case 2:
			isBeBack = "true";
			submit();
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void updateUI() {
		// An empty detail map means the server sent nothing usable, so the screen closes.
		if (docDetail.isEmpty()) {
			showToast("获取公文内容出错！", Toast.LENGTH_SHORT);
			finish();
		}else{
			initDocField();
			// fileRowViewVisible has already been set by initDocField, which runs just before,
			// from the ATTACHMENT field's right.
			if (fileList != null && fileList.size() > 0) {
				setFileRowView(filesLayout, this, fileList, 1);
				if(fileRowViewVisible.equals("GONE")){
					filesLayout.setVisibility(View.GONE);
				}else{
					filesLayout.setVisibility(View.VISIBLE);
				}
			}
			// Both flags are compared as the text "1"; any other value counts as false.
			hasContent = docDetail.get("IS_CONTENT").equals("1");
			boolean canRollBack = docDetail.get("IS_ROLL_BACK").equals("1");
			findViewById(R.id.btn_rollback).setVisibility(canRollBack?View.VISIBLE:View.GONE);
			// With no DOC_MODIFY entries there is nothing to sign, so the sign button is hidden.
			if(signList == null || signList.size() == 0){
				findViewById(R.id.btn_sign).setVisibility(View.GONE);
			}
			// The toolbar appears only after a successful load, which keeps the action buttons
			// from being used before the fields they read are set.
			findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		}
	}

/**
 * Either "GONE" when the ATTACHMENT field is HIDDEN or "" otherwise; updateUI reads it to show or
 * hide the materials list.
 */
private String fileRowViewVisible="";	
	/**
	 * 公文字段显示
	 */
	private void initDocField() {
		// Divider line one pixel high with 2-pixel margins, shared by every divider view.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
		lp.setMargins(2, 2, 2, 2);
		for (int i = 0; i < fieldList.size(); i++) {
			Map<String, String> field = fieldList.get(i);
			String label = field.get("DOC_FIELD_NAME");
			
			// ATTACHMENT is not drawn as a row; it only controls whether the materials list is
			// shown.
			if(label!=null && label.equals("ATTACHMENT")){
				String doc_field_right =field.get("DOC_FIELD_RIGHT");
				if(doc_field_right!=null && doc_field_right.equals("HIDDEN")){
					fileRowViewVisible="GONE";
				}else{
					fileRowViewVisible="";
				}
				continue;
			}
			//收文的条件过滤(过滤签收人和公文种类)
			if(StringHelper.isBlank(label) || (docKind.equals(Constants.DOC_KIND_IN)
					&& (label.equals("签收人") || label.equals("公文种类"))))
				continue;
			
			/**
			 * 判断权限DOC_FIELD_RIGHT值为HIDDEN则不显示
			 */
			if(field.get("DOC_FIELD_RIGHT")!=null){
				// A field whose right is HIDDEN is skipped entirely, with no row and no divider.
				if(field.get("DOC_FIELD_RIGHT").toString().equals("HIDDEN")){
					continue;
				}
			}

			String text = field.get("DOC_FIELD_VALUE");
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zw_doc_fields, null);
			view.setMinimumHeight((int) this.getResources().getDimension(R.dimen.edit_height));
			((TextView)view.findViewById(R.id.tv_label)).setText(label);
			((TextView)view.findViewById(R.id.tv_title)).setText(text);
			fieldsLayout.addView(view, LP_FW);
			
			//添加分割线
			if(i<fieldList.size()-1){
				// The check uses the index into fieldList, skipped entries included, so a divider
				// follows each drawn row whose index is not the last.
				View line = new View(this);
				line.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
				line.setLayoutParams(lp);
				fieldsLayout.addView(line);
			}
		}
		fieldsLayout.setVisibility(View.VISIBLE);
	}
	
	//Handle Click Event
	public void forClick(View v){
		// Dispatches toolbar clicks by view id; ids not listed do nothing.
		switch(v.getId()){
		case R.id.btn_flows:
			viewFlows();
			break;
		case R.id.btn_sign:
			signOption();
			break;
		case R.id.btn_ok:
			// When going back to the returning sender is possible, OK opens the context menu so
			// the user chooses the route before submitting.
			if("true".equals(isBeBack)){
				filesLayout.performLongClick();
				break;
			}
			submit();
			break;
		case R.id.btn_rollback:
			rollBack();
			break;
		case R.id.btn_content:
			viewContent();
			break;
		}
      }
	private void viewContent(){
		// With no body, a toast is shown and nothing opens.
		if(!hasContent){
			showToast("暂无正文", 2000);
		}else{
			this.intent = new Intent(this, DocReadContentActivity.class);
			intent.putExtra("docId", docId);
			// The viewer title is the document title with the CONTENT_TYPE value appended.
			intent.putExtra("docTitle",docTitle + (String)docDetail.get("CONTENT_TYPE"));
			intent.putExtra("contentType", (String)docDetail.get("CONTENT_TYPE"));
			intent.putExtra("contentId", (String)docDetail.get("CONTENT_ID"));
			intent.putExtra("contentUrl", (String)docDetail.get("CONTENT_URL"));
			startActivity(intent);
		}
	}
	
	/**
	 * Opens the opinion view with handWriteWeb from the loaded detail.
	 */
	private void viewOptions() {
		this.intent = new Intent(this, ZW_DocOptionActivity.class);
		this.intent.putExtra("docId", docId);
		this.intent.putExtra("docKind", docKind);
		this.intent.putExtra("docType", docType);
		this.intent.putExtra("handWriteWeb", handWriteWeb);
		startActivity(this.intent);
	}

	private void viewFlows() {
		this.intent = new Intent(this, ZW_DocFlowsActivity.class);
		this.intent.putExtra("docId", docId);
		this.intent.putExtra("docKind", docKind);
		this.intent.putExtra("docType", docType);
		startActivity(this.intent);
	}
	
	/**
	 * signList is turned into JSON with Jackson so it can travel as a string extra; a failure is
	 * swallowed and no sign screen opens.
	 */
	private void signOption() {
		try {
			this.intent = new Intent(this, DocSignActivity.class);
			String json = op.writeValueAsString(signList);
			this.intent.putExtra("signList", json);
			this.intent.putExtra("commonIdeas", commonIdeas);
			this.intent.putExtra("docId", docId);
			this.intent.putExtra("taskId", taskId);
			this.intent.putExtra("docKind", docKind);
			this.intent.putExtra("docType", docType);
			startActivityForResult(this.intent,REQUEST_CODE_SIGN);
		} catch (Exception e) {
		}
	}

	/**
	 * The rollback screen's RESULT_OK is handled under REQUEST_CODE_ROLLBACK.
	 */
	private void rollBack() {
		this.intent = new Intent(this, DocRollbackActivity.class);
		this.intent.putExtra("docId", docId);
		this.intent.putExtra("docKind", docKind);
		this.intent.putExtra("taskId", taskId);
		this.intent.putExtra("workflowId", workflowId);
		this.intent.putExtra("docTitle", docTitle);
		startActivityForResult(intent,REQUEST_CODE_ROLLBACK);
	}

	/**
	 * 读取本地签批图片后按提交方式办理公文
	 */
	private void submit() {
		// A fresh map is made on each call, so images from an earlier pass are dropped before the
		// disk is read again.
		signImageMap = new HashMap<String, String>();
		if(signImageMap.size()!=0){
			hasSign = true;
		}else{
			
			try {
				// Sign images are looked up in nmafiles/sign/<taskId> on external storage, one
				// file per signer.
				File fil = new File(Environment.getExternalStorageDirectory()+File.separator+"nmafiles"+File.separator+"sign"+File.separator+taskId+File.separator);
					
				File[] fi = fil.listFiles();
					for(File f : fi){
						// Each key is the file name up to its first dot, e.g. "u01.png" gives
						// "u01", and the value is the file's Base64 text; a missing folder or a
						// name without a dot throws, and the catch keeps whatever entries were
						// read.
						signImageMap.put(f.getName().substring(0, f.getName().indexOf(".")), FileHelper.encodeBase64File(f));
				
					}
				
				
			} catch (Exception e) {
			}
			if(signImageMap.size()>0){
				signImageBuffer = new StringBuffer();
				Set<Map.Entry<String, String>> set = signImageMap.entrySet();
				for(Map.Entry<String, String> en:set){
					signImageBuffer.append("("+en.getKey()+")");
					signImageBuffer.append(":");
					signImageBuffer.append(en.getValue());
					signImageBuffer.append("#");
				}
				String s = signImageBuffer.toString();
				// Example: {u01=QUJD} builds "(u01):QUJD#", the last "#" is cut to give
				// "(u01):QUJD", and newlines are removed from the encoded text.
				signImage = s.substring(0,s.length()-1).replaceAll("\n", "");
				
				hasSign = true;
			}
		}
		// Signatures are required but none were found, so the sign screen opens; its RESULT_OK
		// calls submit again.
		if (isSign && !hasSign) {
			showToast("请您先填写签批意见!", Toast.LENGTH_SHORT);
			signOption();
		} else if (!StringHelper.isBlank(isDoing)) {
			//删除文件
			try {
				// A non-blank IS_GETING names another user who is handling the document, so local
				// sign files are deleted and nothing is submitted; a null filePath throws and the
				// catch only logs it.
				File file = new File(filePath);
				FileHelper.deleteDir(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showToast("用户"+isDoing+"正在办理本公文!", Toast.LENGTH_SHORT);
		} else {
			// Computed before the branch so both submit calls and the selection screen path use
			// the same messages.
			dealMessage = getDealMessage();
			switch (getSubmitType()) {
			case 0:
				final AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("提示");
				alert.setMessage("您确定要将公文提交办理到下一环节吗？");
				alert.setButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Type 0 makes DocDealTask call submitDirect.
								new DocDealTask().execute(0);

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
				break;
			case 1:
				// The selection screen returns docActivity, which REQUEST_CODE_SEL_USER then
				// passes to submitSelect.
				intent = new Intent(this, DocDealSelectActivity.class);
				intent.putExtra("docId", docId);
				intent.putExtra("taskId", taskId);
				intent.putExtra("workflowId", workflowId);
				intent.putExtra("isBack", isBeBack);
				intent.putExtra("chooseState", chooseState);
				intent.putExtra("splitType", splitType);
				intent.putExtra("filePath", filePath);
				startActivityForResult(intent, REQUEST_CODE_SEL_USER);
				break;
			case 2:
				// Contacts picked here land in Cache.conUnitSel, and getDocActivity copies them
				// into docActivity.
				intent = new Intent(this, ConUnitSelActivity.class);
				intent.putExtra("title", "选择下一环节办理人");
				startActivityForResult(intent,REQUEST_CODE_SEL_CONTACT);
				break;
			}
		}
	}

	/**
	 * 
	 * @return 0:直接提交, 1:选人提交
	 */
	private int getSubmitType() {
		// Only the text "true" selects the choose-person route (1); any other value submits
		// directly (0).
		return isSelect.equals("true") ? 1 : 0;
	}
	private String getDealMessage() {
		// Keeps only the static sign entries with non-blank text and returns them as JSON; without
		// required signatures or on error it returns "".
		if (isSign) {
			try {
				List<DocSignActivity.SignMsg> tmp = new ArrayList<DocSignActivity.SignMsg>();
				for (DocSignActivity.SignMsg msg : DocSignActivity.signList) {
					if(!StringHelper.isBlank(msg.msgContent))
						tmp.add(msg);
				}
				
				return op.writeValueAsString(tmp);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("NMA", "获取用户签批意见出错!");
			}
		}
		return "";
	}

	private void getDocActivity() {
		try {
			// Parses docActivity as a JSON list, keeps its first entry, sets that entry's userList
			// to the ids and names in Cache.conUnitSel, and writes back a one-entry list; on error
			// docActivity stays unchanged.
			List<Map<String, Object>> ls = op.readValue(docActivity, List.class);
			Map<String, Object> activity = ls.get(0);
			List<ZW_User> userlist = new ArrayList<ZW_User>();
			Iterator<String> it = Cache.conUnitSel.keySet().iterator();
			while (it.hasNext()) {
				String id = it.next();
				String name = Cache.conUnitSel.get(id).getUserName();
				userlist.add(new ZW_User(id,name));
			}
			activity.put("userList", userlist);
			ls.clear();
			ls.add(activity);
			docActivity = op.writeValueAsString(ls);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("NMA", "getDocActivity 出错：" + e.getMessage());
		}
	}
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//如果是自己定义的请求代码
		switch (requestCode) {
		// On RESULT_OK the sign screen gives the folder path and the image map; signImage is
		// rebuilt in the same "(key):value" form, and submit may replace it if it finds images on
		// disk.
		case REQUEST_CODE_SIGN:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle=data.getExtras();
				filePath = bundle.getString("path");
				signImageMap = (Map<String, String>) bundle.getSerializable("signImageMap");
				if(signImageMap!=null){
					Set<Map.Entry<String, String>> set = signImageMap.entrySet();
					signImageBuffer = new StringBuffer();
					for(Map.Entry<String, String> en:set){
						signImageBuffer.append("("+en.getKey()+")");
						signImageBuffer.append(":");
						signImageBuffer.append(en.getValue());
						signImageBuffer.append("#");
					}
					String s = signImageBuffer.toString();
					signImage = s.substring(0,s.length()-1).replaceAll("\n", "");
				}
				hasSign = true;
				// When going back is possible, the context menu opens to pick the route instead of
				// submitting at once.
				if("true".equals(isBeBack)){
					filesLayout.performLongClick();
					break;
				}
				submit();
			}
			break;
		case REQUEST_CODE_SEL_USER:
			// RESULT_OK gives docActivity for submitSelect; -2 means the selection screen already
			// finished the job, so this screen refreshes and closes.
			if (resultCode == Activity.RESULT_OK) {
				docActivity = data.getStringExtra("docActivity");
				new DocDealTask().execute(1);
			}else if (resultCode == -2) {
				if (!bIfFromHome) {
					setResult(Activity.RESULT_OK);
				}
				sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
				finish();
			}
			// A cancelled selection that returns data puts its chooseState back into isBeBack.
			if(resultCode == 0&&data!=null){
				isBeBack = data.getStringExtra("chooseState");
			}
			break;
		case REQUEST_CODE_SEL_CONTACT:
			// After contacts are chosen, docActivity is rebuilt from them before the select
			// submit.
			if (resultCode == Activity.RESULT_OK) {
				getDocActivity();
				new DocDealTask().execute(1);
			}
			break;
		case REQUEST_CODE_ROLLBACK:
			if (resultCode == Activity.RESULT_OK) {
				// Kinds "00I" and "00U" each lower their menu's unread count by one; other kinds
				// leave the counts as they are.
				if(docKind.equals("00I")){
					refreshUnread("menu_office_docin", -1);
				}else if(docKind.equals("00U")){
					refreshUnread("menu_office_docout", -1);
				}
				sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
				// Outside home entry, the list activity kept in a static field is closed and
				// reopened on the sent list.
				if (!bIfFromHome && ZW_DocMainActivity.COL_LIST_ACTIVITY != null) {
					setResult(Activity.RESULT_OK);
					ZW_DocMainActivity.COL_LIST_ACTIVITY.finish();
					ZW_DocMainActivity.COL_LIST_ACTIVITY=null;
					Intent in=new Intent();
					in.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
					in.putExtra("DOC_KIND", docKind);
					in.setClass(activity, ZW_DocMainActivity.class);
					activity.startActivity(in);
				}
				// The screen closes after a successful rollback whether or not the list was
				// restarted.
				finish();
			}
			break;
		default:
			break;
        }	
    }  
	
	private void initPopMenuBtn()
	{
		// The opinion area works as a button that opens viewOptions.
		ideaDispLayout = (LinearLayout) findViewById(R.id.btn_option);
		ImageView imgView = (ImageView) findViewById(R.id.opt_image);
		
		ideaDispLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewOptions();
			}
		});
	}
	
	private void handWriteIdea()
	{
		// Opens the handwritten-idea dialog with the handWriteWeb value from the loaded detail.
		intent = new Intent(this, DocIdeaDialogActivity.class);
		intent.putExtra("handWriteWeb", handWriteWeb);
		startActivity(intent);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here, and it is consumed by returning true; repeats
		// and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void back() {
		// Posted to the handler so finishing runs after the key event; widget entry opens
		// MainFragment first.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(StringHelper.isNotBlank(from) && from.equals("widget")){
					startActivity(new Intent(ZW_DocDealActivity.this, MainFragment.class));
				}
				finish();
			}
		});
	}

	private class DocDetailTask extends AsyncTask<String, Integer, Boolean>{
		
		private String msg = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the shared progressDialog field and dismissed in
			// onPostExecute's finally.
			progressDialog = CustomProgressDialog.show(ZW_DocDealActivity.this, "",
					"数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Success code 0 fills every field the UI and submit paths read; any other code
				// returns the server message.
				resInfo = client.getDetail(taskId,docId,docKind,docType);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					docDetail = resInfo.getMap("DOC_DETAIL");
					fieldList = (List<Map<String, String>>) resInfo.getList("DOC_FIELD");
					signList = (List<Map<String, String>>) resInfo.getList("DOC_MODIFY");
					List<Map<String, String>> ilist = (List<Map<String, String>>) resInfo.getList("DOC_IDEALS");
					if (ilist != null && ilist.size() > 0) {
						for (Map<String, String> m : ilist) {
							// Names are joined with a trailing comma, e.g. "Agree,Read,", and +=
							// appends to any earlier text.
							commonIdeas += m.get("DOC_IDEAL_NAME") + ",";
						}
					}
					List<Map<String, String>> flist = (List<Map<String, String>>) resInfo.getList("DOC_FILE");
					if (flist != null && flist.size() > 0) {
						for (int i = 0; i < flist.size(); i++) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId((String) flist.get(i).get("DOC_FILE_ID"));
							fileInfo.setFileName((String) flist.get(i).get("DOC_FILE_NAME"));
							fileInfo.setFileType((String) flist.get(i).get("DOC_FILE_TYPE"));
							fileInfo.setFileSize((String) flist.get(i).get("DOC_FILE_SIZE"));
							fileInfo.setaUrl((String) flist.get(i).get("DOC_FILE_URL"));
							// Entries are appended to fileList, which starts empty when the
							// activity is created.
							fileList.add(fileInfo);
						}
					}
					docActivity = (String) docDetail.get("DOC_ACTIVITY");
					// A signature is required exactly when the server sends sign entries.
					isSign = signList!=null && signList.size()>0;
					isDoing = (String)docDetail.get("IS_GETING");
					isBeBack = (String)docDetail.get("IS_BEBACK");
					isSelect = (String)docDetail.get("IS_SELECT");
					isEmptyParti = (String)docDetail.get("IS_EMPTY_PARTI");
					workflowId = (String)docDetail.get("WORKFLOW_ID");
					splitType = (String)docDetail.get("SPLIT_TYPE");
					handWriteWeb = resInfo.getString("VIEW_HAND_WEB");
					// chooseState keeps the server's IS_BEBACK even after isBeBack is changed by
					// the context menu.
					chooseState = isBeBack;
					return true;
				} else {
					msg = resInfo.getMsg();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.msg = e.getMessage();
				return false;
			}
		}
		
		@Override  
        protected void onPostExecute(Boolean result) {  
            super.onPostExecute(result);
            try {
				// An exception in updateUI, such as a missing flag key, is caught below and also
				// closes the screen.
				if (result) {
					updateUI();
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
					if(StringHelper.isNotBlank(from) && from.equals("widget")){
						startActivity(new Intent(ZW_DocDealActivity.this, 
								MainFragment.class));
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				if(StringHelper.isNotBlank(from) && from.equals("widget")){
					startActivity(new Intent(ZW_DocDealActivity.this, 
							MainFragment.class));
				}
				finish();
			}finally{
				// The dialog is dismissed on every path.
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}
	}
	/**
	 * 待办异步 0直接提交 1选择下一环节提交
	 *
	 */
	private class DocDealTask extends AsyncTask<Integer, Integer, Boolean>{
		
		private String msg = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(ZW_DocDealActivity.this, "",
					"公文办理中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(Integer... type) {
			try {
				// Type 0 calls submitDirect, and any other type calls submitSelect with the chosen
				// docActivity; both send the messages and the sign images.
				if(type[0]==0){
					resInfo = client.submitDirect(docId,docKind,workflowId,taskId,isBeBack,isEmptyParti,dealMessage,signImage);
				}else{
					resInfo = client.submitSelect(docId,docKind,workflowId,taskId,isBeBack,isEmptyParti,dealMessage,docActivity,signImage);
				}
				if (resInfo != null && resInfo.getSuccess() == 0) {
					docDetail = resInfo.getMap("DOC_DETAIL");
					msg = resInfo.getMsg();
					return true;
				} else {
					msg = resInfo.getMsg();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
				return false;
			}
		}
		
		@Override  
        protected void onPostExecute(Boolean result) {  
            super.onPostExecute(result);
            try {
				if (result) {
				    // Starts AppWidgetService after a successful submit.
				    startService(new Intent(getApplicationContext(), AppWidgetService.class));
					// An empty server message is replaced by the default success text.
					if("".equals(msg)){
						msg = "公文办理成功";
					}
					//删除文件
					try {
						// Removes the sign files whose folder the sign screen returned; when no
						// path was returned the exception is only logged.
						File file = new File(filePath);
						FileHelper.deleteDir(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(docKind.equals("00I")){
						refreshUnread("menu_office_docin", -1);
					}else if(docKind.equals("00U")){
						refreshUnread("menu_office_docout", -1);
					}
					showToast(msg, Toast.LENGTH_SHORT);
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					// Same restart as after rollback, but the list reopens on the pending
					// documents.
					if (!bIfFromHome && ZW_DocMainActivity.COL_LIST_ACTIVITY != null) {
						setResult(Activity.RESULT_OK);
						ZW_DocMainActivity.COL_LIST_ACTIVITY.finish();
						ZW_DocMainActivity.COL_LIST_ACTIVITY=null;
						Intent in=new Intent();
						in.putExtra("DOC_TYPE", Constants.DOC_TYPE_PADDING);
						in.putExtra("DOC_KIND", docKind);
						in.setClass(activity, ZW_DocMainActivity.class);
						activity.startActivity(in);
					}
					finish();
				} else {
					// Failure shows the server message or a default text and closes the screen in
					// both cases.
					if(msg.equals("")){
						msg = "公文办理失败";
					}
					showToast(msg, Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				finish();
			}finally{
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}
	}
}

/*
 * Builds an editable document form from a server-supplied field list, collects the user's entries,
 * attachments and handwritten signature images, and submits the document to the next workflow
 * step. onCreate clears leftover selection and signature state, then CollborateAddTask loads the
 * document, puts a locally built urgency select field first and stores the workflow identifiers in
 * fields. updateUI then renders each field through setDynamicWidget, which registers every input
 * in widgetList. submit reads widgetList back into docJson, gathers signature images and opinions,
 * and either confirms a direct submission or opens a screen to choose the next step. DocDealTask
 * runs from the confirm dialog or from onActivityResult; on success it updates cached unread
 * counts, reopens the document list and finishes.
 */
package com.bribetor.zwnma.activity.collaborate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.CompleteQuit;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConUnitSelActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.client.CollborateClient;
import com.bribetor.zwnma.client.FileClient;
import com.bribetor.zwnma.domain.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Activity that creates a new collaborative document of the template kind passed in the
 * DOCUMENT_TEM_TYPE extra. Most of its state lives in fields that CollborateAddTask fills and that
 * submit and DocDealTask later read.
 */
public class CollborateAddActivity extends BaseActivity{

	private String objectId = "";
	/**
	 * Attachments added in this session. The list grows in onActivityResult after an upload and
	 * shrinks in removeAttach, and a non-empty list makes leave() ask before closing.
	 */
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	/**
	 * Field descriptors in render order, each a map with ID, NAME, VALUE, RIGHT and TYPE keys.
	 * CollborateAddTask replaces this list with one that has the urgency field first.
	 */
	private List<Map<String, String>> fieldList = new ArrayList<Map<String,String>>();
	/**
	 * Sign entries taken from DOC_MODIFY. When the list is non-empty, isSign becomes true and the
	 * sign button stays visible.
	 */
	private List<Map<String, String>> signList = new ArrayList<Map<String,String>>();
	/**
	 * Every input widget created by setDynamicWidget, in form order. Each view's tag holds its
	 * field ID, which submit sends as the ID of that value.
	 */
	private List<View> widgetList = new ArrayList<View>();
	/**
	 * Raw DOC_DETAIL map from the server. CollborateAddTask reads the workflow identifiers from
	 * it, and updateUI treats an empty map as a failed load.
	 */
	private Map docDetail;

	private Drawable dateIcon;
	
	/**
	 * Signature images joined into one string of (key):base64 entries separated by #, with
	 * newlines removed. It is sent with the submission.
	 */
	private String signImage;
	private final int REQUEST_CODE_FILE = 1005;
	
	private ImageView homeImageView,backImageView;
	private LinearLayout topLayout,fieldsLayout,filesLayout;
	private TextView titleNameView;
	private EditText collTopTitleEt;
	private ImageView fileIconImageView,fileDeleteBtn;
	private TextView fileNameTv;
	private String collborateTitle,collborateKind;
	private String commonIdeas = "";
	private String documentState;
	private String isDoing;//正在办理此公文的用户
	
	//======拼接表单字段字符串时需要======
	public final String WIDGET_TYPE_TITLE    = "title";
	public final String WIDGET_TYPE_LABEL    = "text";
	public final String WIDGET_TYPE_INPUT    = "input";
	public final String WIDGET_TYPE_TEXTAREA = "textarea";
	public final String WIDGET_TYPE_DATE     = "date";
	public final String WIDGET_TYPE_DATEH     = "dateH";
	public final String WIDGET_TYPE_DATEM     = "dateM";
	public final String WIDGET_TYPE_TIME     = "time";
	public final String WIDGET_TYPE_SELECT   = "select";
	public final String WIDGET_TYPE_CHECKBOX = "checkbox";
	//====================================
	
	
	//======拼接下一环节参数时需要======
	private String docId;              //公文id
	private String taskId;             //公文在流程中的环节Id
	private String workflowId;	      //公文流程id
	private String isBeBack;           //公文是否被打回
	private String isEmptyParti;       //是否允许下一环节参与者为空
	private String dealMessage;        //用户签批意见
	private String docJson;            //公文内容
	private String templateId;         //模板id
	private String woId;               //已办id
	private String formId;             //模板表单id
	private String docTitle;           //公文标题
	private String docActivity;        //下一环节列表
	private String stepId;			  //节点的id
	//====================================
	
	//=============其他==============
	private String isRollBack;		  //是否被打回
	//======================================
	public final int DATE_TYPE_DATE  = 0;
	public final int DATE_TYPE_TIME  = 1;
	
	private CollborateClient client;  //用于公文发送，下一环节等接口
	/**
	 * Maps each date field ID to its current text. It is seeded with the field value, or with the
	 * current time when the value is empty, and serves as the picker's default.
	 */
	private HashMap<String, String> dateMap = new HashMap<String, String>();
	/**
	 * Relation state from DOC_DETAIL, falling back to "0" when absent. It is passed on to the
	 * next-step selection screen.
	 */
	private String relationState = "0";
	private String isSelect;//====true：需要选择下一环节；====false:直接办理
	private String splitType;//====分办种类
	private ObjectMapper op;

	private List<Map<String, String>> snameList;
	private String taskName;		  //环节名称
	//========有关签批印章的存储================
	private StringBuffer signImageBuffer = new StringBuffer();
	/**
	 * Signature images keyed by name with base64 values. submit rebuilds it from the task's sign
	 * folder, and the sign screen can return one in its result.
	 */
	private Map<String, String> signImageMap;
	//==========================================
	private String level = "";
	private String fileRowViewVisible = "";	// 是否显示附件行

	/**
	 * True when signList has entries, meaning a signature must exist before submission; set by
	 * CollborateAddTask.
	 */
	private Boolean isSign;
	/**
	 * Set once signature images or opinions are provided. submit checks it whenever isSign is
	 * true.
	 */
	private Boolean hasSign;
	private String filePath; // 签批文件路径

	/**
	 * Reads the template kind and title from the intent and finishes when the kind is blank.
	 * Shared static selection state and the signature folder are cleared, then the layout is bound
	 * and the document is loaded in the background.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CompleteQuit.getInstance().pushActivity(CollborateAddActivity.this);
		setContentView(R.layout.zw_collborate_add);
		collborateKind = getIntent().getStringExtra("DOCUMENT_TEM_TYPE");
		collborateTitle = getIntent().getStringExtra("TEM_TYPE_NAME");
		if(StringHelper.isBlank(collborateKind)){
			showToast("参数传递错误！", Toast.LENGTH_SHORT);
			this.finish();
		}
		Cache.conUnitSel.clear();//联系单位选择时清除上次选择
		if(CollborateSignActivity.signList !=null)CollborateSignActivity.signList.clear(); //签批对象list
		activity = this;
		op = new ObjectMapper();
		client=new CollborateClient();
		hasSign = false;

		// Removes any signature folder left on disk. A failure is only logged, and loading carries
		// on.
		try {
			File signDir = new File(FileHelper.SIGN_PATH);
			if (signDir.exists()) {
				FileHelper.deleteDir(signDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("com.bribetor.zwnma.activity","审批手写签批文件夹删除失败！");
		}

		initLayout();
		
		//获取公文json
		new CollborateAddTask().execute("");
	}	
	
	/**
	 * Binds the header, form and attachment containers and wires the home and back buttons. Back
	 * goes through leave() so that unsaved input triggers a prompt.
	 */
	private void initLayout(){
		fieldsLayout = (LinearLayout) this.findViewById(R.id.layout_doc);
		filesLayout = (LinearLayout) this.findViewById(R.id.layout_file_list);
		topLayout = (LinearLayout) this.findViewById(R.id.layout_colltop);
		collTopTitleEt = (EditText) this.findViewById(R.id.coll_toptitle);
		homeImageView = (ImageView) this.findViewById(R.id.collborate_home);
		backImageView = (ImageView) this.findViewById(R.id.ivback); 
		titleNameView = (TextView) this.findViewById(R.id.tvToptitle);
		
		titleNameView.setText(collborateTitle);
		homeImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 startActivity(new Intent(CollborateAddActivity.this,MainFragment.class));
			}
		});
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		// The attachment list carries the add-attachment context menu; btn_attach opens it by
		// simulating a long click.
		registerForContextMenu(filesLayout);
	}

	
	@Override
	public void onBackPressed() {
		leave();
	}
	
	/**
	 * Decides whether to ask before closing. Typed text or attachments bring up a discard prompt,
	 * and a handwritten signature brings up a delete prompt that also removes the signature
	 * folder. Otherwise the activity finishes at once.
	 */
	private void leave(){
		boolean b = true;
		String s = "";
		// After the loop, s holds the texts of all EditTexts in widgetList. Leaving needs a
		// confirmation when any of them is non-empty or when any attachment was added.
		for(View v:widgetList){
			Map<String, String> m = new HashMap<String, String>();
			if(v instanceof EditText){
				s += ((EditText)v).getText().toString();
			}
		}
		if(!"".equals(s)||fileList.size()>0){
			b = false;
		}
		if(!b){
			final AlertDialog alert = new AlertDialog.Builder(CollborateAddActivity.this).create();
			alert.setTitle("提示");
			alert.setIcon(android.R.drawable.ic_menu_revert);
			alert.setMessage("您确定要离开编辑页面吗?");
			
			alert.setButton("确定", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	alert.dismiss();
		            	finish();
		            }
		        });
			alert.setButton2("取消", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int whichButton) { 
		            	alert.dismiss();
		            }
		        });
			alert.show();
		}else if(!TextUtils.isEmpty(signImage)){  //有笔迹签批
			final AlertDialog alert = new AlertDialog.Builder(CollborateAddActivity.this).create();
			alert.setTitle("提示");
			alert.setIcon(android.R.drawable.ic_menu_revert);
			alert.setMessage("您确定要删除手写签批吗?");

			alert.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						File signDir = new File(FileHelper.SIGN_PATH);
						if (signDir.exists()) {
							FileHelper.deleteDir(signDir);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("com.bribetor.zwnma.activity", "审批手写签批文件夹删除失败！");
					}
					alert.dismiss();
					finish();
				}
			});
			alert.setButton2("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					alert.dismiss();
				}
			});
			alert.show();
		} else{
			finish();
		}
	}
	
	/**
	 * 更新填充页面
	 */
	private void updateUI(){
		// An empty DOC_DETAIL map counts as a failed load, so an error is shown and the screen
		// closes instead of rendering a blank form.
		if(docDetail.isEmpty()){
			showToast("获取内容出错！", Toast.LENGTH_SHORT);
			this.finish();
		}else{
			
			//填充编辑公文
			this.initDocField();
			
			//公文标题
			collTopTitleEt.setText(docTitle);
			collTopTitleEt.setFocusable(true);
			// Attaches a CheckEditText watcher, built with 20 and the title field, to the title
			// input.
			collTopTitleEt.addTextChangedListener(new CheckEditText(20, collTopTitleEt, activity));
			topLayout.setVisibility(View.VISIBLE);
			
			//公文附件列表
			if(fileList!=null&&fileList.size()>0){
				// Draws any attachments already present through the BaseActivity helper. The
				// section stays hidden when there are none.
				super.setFileRowView(filesLayout, this, fileList, 1);
				filesLayout.setVisibility(View.VISIBLE);
			}

			//不显示签批按钮
			if(signList == null||signList.size()==0){
				// With no sign entries there is nothing to sign, so the sign button is removed.
				findViewById(R.id.btn_sign).setVisibility(View.GONE);
			}
			
			//显示工具条
			findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * 根据公文json动态填充编辑表单
	 */
	private void initDocField(){
		// Renders every descriptor in fieldList in order. An exception in one descriptor stops the
		// remaining ones and is only printed.
		fieldsLayout = (LinearLayout) this.findViewById(R.id.layout_doc);
		try {

			for(Map<String, String> m:fieldList){
				this.setDynamicWidget(m, CollborateAddActivity.this, fieldsLayout);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Click handler for the four toolbar buttons, dispatched by view ID.
	 */
	public void forClick(View v){
		switch(v.getId()){
			case R.id.btn_attach:
				// A long click on the attachment list opens its context menu, so the attach button
				// reuses that same menu.
				filesLayout.performLongClick();
				break;
			case R.id.btn_flows:
				viewFlows();
				break;
			case R.id.btn_sign:
				signOption(false);
				break;
			case R.id.btn_ok:
				submit();
				break;
		}
	}
	
	/**
	 * Opens the flow view for this document's workflow and state.
	 */
	private void viewFlows(){
		intent = new Intent(this,CollborateFlowsActivity.class);
		intent.putExtra("workflowId",workflowId);
		intent.putExtra("documentState",documentState);
		startActivity(intent);
	}

	private final int REQUEST_CODE_SIGN = 1001;
	private final int REQUEST_CODE_SEL_USER = 1002;
	private final int REQUEST_CODE_SEL_CONTACT = 1003;
	private final int REQUEST_CODE_ROLLBACK = 1004;
	/**
	 * Opens the sign screen with the sign entries as JSON, the comma-joined common opinions, and
	 * whether it was opened during submission. A serialization error is swallowed and nothing
	 * opens.
	 */
	private void signOption(boolean isSubmit){
		try {
			
			intent = new Intent(this,CollborateSignActivity.class);
			String json = op.writeValueAsString(signList);
			intent.putExtra("signList", json);
			intent.putExtra("commonIdeas", commonIdeas);
			intent.putExtra("isSubmit", isSubmit);
			
			this.startActivityForResult(intent, REQUEST_CODE_SIGN);
			
		} catch (Exception e) {
		}
	}
	
	//根据IS_SELECT取得提交类型
	private int getSubmitType(){
		// Maps IS_SELECT "true" to 1 (choose the next step) and any other value to 0 (submit
		// directly).
		int m = 0;
		if(isSelect.equals("true")){
			m = 1;
		}else{
			m = 0;
		}
		return m;
	}
	
	/**
	 * Gathers the form into docJson and collects signature images. It then enforces the signature
	 * requirement and starts the submission path chosen by getSubmitType. While isDoing names
	 * another user, submission is refused with a message.
	 */
	private void submit(){
		docTitle = collTopTitleEt.getText().toString();
		//form
		List<Map<String,String>> formFields = new ArrayList<Map<String,String>>();
		String name,value;
		// Each widget becomes an {ID, VALUE} pair. The instanceof checks run in sequence, so a
		// later, more specific check wins: a CheckBox is also a Button and a TextView, and its
		// text is replaced by "1" or "" from its checked state.
		for(View v:widgetList){
			Map<String,String> field = new HashMap<String, String>();
			name = v.getTag().toString();
			value = "";
			
			if(v instanceof TextView){
				value = ((TextView)v).getText().toString();
			}
			if(v instanceof EditText){
				value = ((EditText)v).getText().toString();
			}
			if(v instanceof Button){
				value = ((Button)v).getText().toString();
			}
			if(v instanceof Spinner){
				value = ((Spinner)v).getSelectedItem().toString();
				// The urgency select also sets level: 普通 gives "1", 紧急 "2" and 特急 "3". Any other
				// choice leaves level as it was.
				if(!TextUtils.isEmpty(value)&&value.equals("普通")){
					level = "1";
				}else if(value.equals("紧急")){
					level = "2";
				}else if(value.equals("特急")){
					level = "3";
				}
			}
			if(v instanceof CheckBox){
				if(((CheckBox)v).isChecked()){
					value = "1";
				}else{
					value = "";
				}
			}
			field.put("ID", name);
			// Angle brackets are stripped from every value, so "a<b>c" is sent as "abc".
			if(value.indexOf("<")!=-1||value.indexOf(">")!=-1){
				value = value.replace("<", "").replace(">", "");
			}
			
			field.put("VALUE", value);
			formFields.add(field);
		}
		try {
			// If serialization fails, docJson keeps its earlier value, which is the DOC_JSON
			// loaded from the server.
			docJson = op.writeValueAsString(formFields);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//====图片签批处理======start========
		signImageMap = new HashMap<String, String>();
		if(signImageMap.size() != 0){
			hasSign = true;
		}else{
			try{
				// Reads each file in the external-storage folder nmafiles/sign/<taskId>. Each file
				// is keyed by its name up to the first dot, with its base64 content as the value.
				// A missing folder makes listFiles return null, and the resulting exception is
				// ignored, leaving the map empty.
				File dirSign = new File(Environment.getExternalStorageDirectory()+File.separator+"nmafiles"+File.separator+"sign"+File.separator+taskId+File.separator);
				for(File f:dirSign.listFiles()){
					signImageMap.put(f.getName().substring(0,f.getName().indexOf(".")), FileHelper.encodeBase64File(f));
				}
			}catch(Exception e){
				;
			}
			if(signImageMap.size()>0){
				// Builds "(key):value#" for each entry, then drops the last character and every
				// newline. For example, {a: "xy"} becomes "(a):xy#" and then "(a):xy".
				signImageBuffer = new StringBuffer();
				Set<Map.Entry<String,String>> set = signImageMap.entrySet();
				for (Map.Entry<String, String> entry : set) {
					signImageBuffer.append("("+entry.getKey()+")");
					signImageBuffer.append(":");
					signImageBuffer.append(entry.getValue());
					signImageBuffer.append("#");
				}
				String temp = signImageBuffer.toString();
				signImage = temp.substring(0, temp.length()-1).replaceAll("\n", "");		//去掉末尾的#及换行符
				hasSign = true;
			}
		}
		//====图片签批处理======end======
		
		if(isSign){
			// When signing is required and nothing was signed, the sign screen opens with isSubmit
			// true and submission stops here. The result handler for that screen can resume it.
			if(!hasSign){
				this.showToast("请您先填写签批意见!",Toast.LENGTH_SHORT);
				this.signOption(true);
				return;
			}
		}

		if(StringHelper.isBlank(isDoing)){
			// Opinions are computed once here and read by DocDealTask.
			dealMessage = this.getDealMessage();
			// Type 0 asks for confirmation and then submits directly. Type 1 opens the next-step
			// selection screen, and its result is handled in onActivityResult.
			switch (getSubmitType()) {
				case 0://直接办理
					final AlertDialog alert = new AlertDialog.Builder(CollborateAddActivity.this).create();
					alert.setTitle("提示");
					alert.setMessage("您确定要提交办理到下一环节吗？");

					alert.setButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							new DocDealTask().execute(0);
						}
					});
					alert.setButton2("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							alert.dismiss();
						}
					});
					alert.show();
					break;
				case 1://选择下一环节
					intent = new Intent(CollborateAddActivity.this, CollborateDealSelectActivity.class);
					intent.putExtra("docId", docId);
					intent.putExtra("taskId", taskId);
					intent.putExtra("workflowId", workflowId);
					intent.putExtra("isBack", false);
					intent.putExtra("splitType", splitType);
					intent.putExtra("relationState", relationState);
					this.startActivityForResult(intent, REQUEST_CODE_SEL_USER);
					break;
				case 2://选择下一环节办理人
					intent = new Intent(this, ConUnitSelActivity.class);
					intent.putExtra("title","选择下一环节办理人");
					this.startActivityForResult(intent, REQUEST_CODE_SEL_CONTACT);
					break;
			}
		}else{
			this.showToast("用户"+isDoing+"正在办理此记录!",Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Returns the non-blank opinions from CollborateSignActivity.signList as JSON when signing is
	 * required. It returns an empty string when signing is not required or serialization fails.
	 */
	private String getDealMessage() {
		String opinions = "";
		if(isSign){
			List<CollborateSignActivity.SignMsg> tmp = new ArrayList<CollborateSignActivity.SignMsg>();
			try {
				for(CollborateSignActivity.SignMsg msg:CollborateSignActivity.signList){
					if(!StringHelper.isBlank(msg.msgContent)){
						tmp.add(msg);
					}
				}
				opinions = op.writeValueAsString(tmp);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("NMA", "获取用户签批意见出错!");
				opinions = "";
			} 
		}
		return opinions;
	}
	
	/**
	 * Menu for the attachment list. Items 1 to 3 choose the upload source, and item 4 only closes
	 * the menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0,1,1,"手机拍照");
		menu.add(0,2,1, "本机相册");
		menu.add(0,3,2, "选择本地文件");
		menu.add(0,4,3, "取消");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		switch(item.getItemId())
		{
			case 1:
			case 2:
			case 3:
				// Items 1 to 3 share one path: FileUploadActivity gets the item ID as operType and
				// the document ID as objectId. The upload result comes back under
				// REQUEST_CODE_FILE.
				intent = new Intent(activity,FileUploadActivity.class);
				intent.putExtra("operType", item.getItemId());
				intent.putExtra("objectId", docId);
				intent.putExtra("uploadType", 1);
				intent.putExtra("appCode", "1600");
				startActivityForResult(intent, REQUEST_CODE_FILE);
				break;
		}
		
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Inflates one attachment row with a type icon, name, size and delete icon, and appends it to
	 * filesLayout. The FileInfo is stored as the delete icon's tag so that confirmDelete can
	 * recover it.
	 */
	private void loadAttach(final FileInfo file){
		LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.list_item_file_edit, null);
		
		fileIconImageView = (ImageView) view.findViewById(R.id.iv_icon);
		fileIconImageView.setBackgroundResource(AndroidHelper.getTypePic(file.getFileType()));
		fileNameTv = (TextView) view.findViewById(R.id.tv_title);
		fileDeleteBtn = (ImageView) view.findViewById(R.id.iv_delete);
		
		// Rendered through Html.fromHtml so that the size, in parentheses, appears in green after
		// the name.
		String displayName = file.getFileName()+" <font color='green'>("+file.getFileSize()+")</span>";
		fileNameTv.setText(Html.fromHtml(displayName));
		
		fileDeleteBtn.setTag(file);
		fileDeleteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击X删除附件
				confirmDelete(v);
			}
		});
		
		filesLayout.addView(view,LP_FW);
		filesLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Asks before deleting. On confirm, the server delete is called with the file ID and "1"
	 * directly in the click handler. Only a success code of 0 removes the entry and its row;
	 * otherwise the server message is shown.
	 */
	private void confirmDelete(final View v){
		final FileInfo file = (FileInfo) v.getTag();
		new AlertDialog.Builder(this)  
        .setTitle("提示").setIcon(R.drawable.icon_attachment)  
        .setMessage("您确定要删除该文件(" + file.getFileName().toString() + ")吗？")  
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
        	
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            	try {
        			FileClient fileClient = new FileClient();
        			resInfo = fileClient.deleteFile(file.getFileId(), "1");
        			if(resInfo!=null&&resInfo.getSuccess()==0){
        				removeAttach(file,v);
        				showToast("附件删除成功",Toast.LENGTH_SHORT);
        			}else {
        				showToast(resInfo.getMsg(),Toast.LENGTH_SHORT);
	                } 
        		} catch (Exception e) {
        			e.printStackTrace();
        			showToast("附件删除失败"+e.getMessage(),Toast.LENGTH_SHORT);
        		}
            }  
        })  
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	
	/**
	 * Removes the FileInfo from fileList and removes the delete icon's parent view from
	 * filesLayout. Exceptions are only printed.
	 */
	private void removeAttach(FileInfo file,View view){
		try {
			if(fileList!=null&&fileList.size()>0){
        		fileList.remove(file);
        	}
			if(fileList!=null){
            	fileList.size();
            }
			filesLayout.removeView((View)view.getParent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the widgets for one field descriptor and appends them to formLayout. Every field
	 * except a checkbox, which carries its own text, gets a label first. Input, textarea, select,
	 * checkbox and date/time widgets are tagged with the field ID and added to widgetList. A
	 * "file" field only toggles the attach button.
	 */
	void setDynamicWidget(Map<String,String> m, final Context context, LinearLayout formLayout){
		final String id    = m.get("ID");
		String name  = m.get("NAME");
		String value = m.get("VALUE");
		String right = m.get("RIGHT");
		String type  = m.get("TYPE");
		// RIGHT controls access: READONLY disables the widget, and HIDDEN sets the flag named
		// visible, which hides both the label and the widget.
		boolean readonly  = right.equals("READONLY");
		boolean visible   = right.equals("HIDDEN");
		if(!type.equals("checkbox")){
		TextView nameTv = new TextView(context);
		nameTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		nameTv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		nameTv.setTextColor(context.getResources().getColor(R.color.edit_label));
		nameTv.setText(name);
		if(visible){
			nameTv.setVisibility(View.GONE);
		}
		// A title field returns before its label is added, so it produces no view at all.
		if(type.equals(WIDGET_TYPE_TITLE)){
			return;
		}
		formLayout.addView(nameTv,LP_FW);
		}
		// Text fields keep the server value. A textarea gets at least five lines, with its text
		// aligned to the top.
		if(type.equals(WIDGET_TYPE_INPUT) || type.equals(WIDGET_TYPE_TEXTAREA)){
			EditText inputET = new EditText(context);
			inputET.setTag(id);
			inputET.setGravity(Gravity.CENTER_VERTICAL);
			if(!TextUtils.isEmpty(value)){
				inputET.setText(value); 
			}
			if(type.equals(WIDGET_TYPE_TEXTAREA)){
				inputET.setMinLines(5);
				inputET.setGravity(Gravity.TOP);
			}
			if(visible){
				inputET.setVisibility(View.GONE);
			}
			if(readonly){
				inputET.setBackgroundColor(getResources().getColor(R.color.halftransparent));
				inputET.setEnabled(false);
			}
			formLayout.addView(inputET,LP_FW);
			widgetList.add(inputET);
		}
		else if(type.equals(WIDGET_TYPE_SELECT)){
			Spinner sel = new Spinner(context);
			sel.setTag(id);
			// The options come from VALUE split on commas, so "普通,紧急,特急" gives three choices with
			// the first one selected by default.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,value.split(",")) {

			};
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sel.setAdapter(adapter);
			if(visible){
				sel.setVisibility(View.GONE);
			}
			if(readonly){
				sel.setBackgroundColor(getResources().getColor(R.color.halftransparent));
				sel.setEnabled(false);
			}
			formLayout.addView(sel,LP_FW);
			widgetList.add(sel);
		}
		else if(type.equals(WIDGET_TYPE_CHECKBOX)){
			CheckBox cb = new CheckBox(this);
			cb.setTag(id);
			cb.setText(name);
			cb.setEnabled(readonly?false:true);
			cb.setGravity(Gravity.CENTER_VERTICAL);
			cb.setButtonDrawable(R.drawable.checkbox1_selector);
			cb.setTextColor(getResources().getColor(R.color.black));
			// The box is checked only when VALUE is exactly "1", which matches what submit sends
			// back.
			if(!TextUtils.isEmpty(value)){
				if(value.equals("1")){
					cb.setChecked(true);
				}
			}
			formLayout.addView(cb,LP_FW);
			widgetList.add(cb);
			if(visible){
				cb.setVisibility(View.GONE);
			}
		}
		else if(type.equals(WIDGET_TYPE_DATE) || type.equals(WIDGET_TYPE_DATEH)||type.equals(WIDGET_TYPE_DATEM)
			    ||type.equals(WIDGET_TYPE_TIME)){
			
			final Button btn = new Button(context);
			btn.setTag(id);
			btn.setCompoundDrawables(null, null, getDateIcon(), null);
			btn.setBackgroundResource(R.drawable.bg_calendar_date);
			btn.setMaxHeight((int)getResources().getDimension(R.dimen.edit_height));
			
			// A date button shows the server value. When the value is empty, the button shows
			// nothing, but the picker still starts from the current time stored in dateMap.
			if (!TextUtils.isEmpty(value)) {
				btn.setText(value);
				dateMap.put(id, value);
			} else {
				dateMap.put(id, TimeHelper.getCurrentTime());
			}
			
			// 选择器模式：1 时间，2 日期+小时，3 日期+分钟
			int dateMode = DATE_TYPE_TIME;
			if (type.equals(WIDGET_TYPE_TIME)) {//只选时间
				dateMode = 1;
			}else if(type.equals(WIDGET_TYPE_DATEH)||type.equals(WIDGET_TYPE_DATEM)){
				if(type.equals(WIDGET_TYPE_DATEH)){
					dateMode = 2;
				}else{
					dateMode = 3;
				}
			}
			// The picker mode is fixed for each button here, when the widget is built, and the
			// click listener captures it.
			final int pickerMode=dateMode;
			btn.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					
					Calendar c = Calendar.getInstance();
					// The chosen text goes into dateMap, so the next opening starts from it, and
					// onto the button, whose text submit sends as the value.
					DateTimePickerDialog dialog = new DateTimePickerDialog(context,pickerMode,new DateTimePickerDialog.OnDateTimeSetListener(){
						@Override
						public void onDateSet(String dateTimeStr, int year, int month, int day, int hour, int minute) {
							dateMap.put(id, dateTimeStr);
							btn.setText(dateTimeStr);
						}
					});
					dialog.setDefaultValue(dateMap.get(id));
					dialog.show();
				}

			});
			if(visible){
				btn.setVisibility(View.GONE);
			}
			if(readonly){
				btn.setBackgroundColor(getResources().getColor(R.color.halftransparent));
				btn.setEnabled(false);
			}
			formLayout.addView(btn,LP_FW);
			widgetList.add(btn);
		}else if(type.equals("file")){	// 是否可以添加附件
			if(value.equals("MODIFY")){
				findViewById(R.id.btn_attach).setVisibility(View.VISIBLE);
			}else if(value.equals("READONLY")){
				findViewById(R.id.btn_attach).setVisibility(View.GONE);
			}else{
				findViewById(R.id.btn_attach).setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Handles results from the sign, next-step, contact-selection, rollback and upload screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case REQUEST_CODE_SIGN:	// 签批
			// Both RESULT_OK and 1 are accepted, but only 1 also calls submit() again afterwards,
			// so submission continues with the new signature.
			if(resultCode==RESULT_OK || resultCode==1){
				Bundle bundle = data.getExtras();
				filePath = bundle.getString("path");
				// When an image map comes back, signImage is rebuilt from it in the same
				// (key):value# form that submit uses.
				signImageMap = (Map<String, String>) bundle.getSerializable("signImageMap");	// 为档案库签批时
				
				if(signImageMap != null){
					//===========将签批笔迹拼接为字符串传入后台========
					Set<Map.Entry<String,String>> set = signImageMap.entrySet();
					signImageBuffer = new StringBuffer();
					for (Map.Entry<String, String> entry : set) {
						signImageBuffer.append("("+entry.getKey()+")");
						signImageBuffer.append(":");
						signImageBuffer.append(entry.getValue());
						signImageBuffer.append("#");
					}
					String temp = signImageBuffer.toString();
					signImage = temp.substring(0, temp.length()-1).replaceAll("\n", "");	//去掉末尾的#及换行符
					//============end=====================================
				}
				
				// hasSign is set even when no image map came back, so returning from the sign
				// screen alone satisfies the check in submit.
				hasSign = true;
				
				if(resultCode==1) this.submit();
			}
		break;
		case REQUEST_CODE_SEL_USER:
			if(resultCode==RESULT_OK){
				// The chosen next step replaces docActivity, and the select-type submission starts
				// immediately.
				docActivity = data.getStringExtra("docActivity");
				//直接提交下一环节
				new DocDealTask().execute(DocDealTask.TYPE_SUBMIT_SELECT);

			}else if(resultCode==-2){// 保存成草稿
				setResult(RESULT_OK);// 通知列表刷新
            	finish();
			}
			break;
		case REQUEST_CODE_SEL_CONTACT:
			if(resultCode==RESULT_OK){
				// Writes the contacts chosen in Cache.conUnitSel into docActivity before the
				// select-type submission.
				this.getDocActivity();
				
				new DocDealTask().execute(DocDealTask.TYPE_SUBMIT_SELECT);
			}
			break;
		case REQUEST_CODE_ROLLBACK:
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK);// 通知列表刷新
            	finish();
			}
			break;
		case REQUEST_CODE_FILE:
			if(resultCode == RESULT_OK){
				// The uploaded file is appended to fileList and drawn as a new row, and objectId
				// takes the ID returned by the upload.
				objectId = data.getStringExtra("objectId");
				FileInfo fileInfo = (FileInfo) data.getSerializableExtra("fileInfo");
				fileList.add(fileInfo);
				
				loadAttach(fileInfo);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Rewrites docActivity with the selected contacts. The JSON list is parsed, its first entry
	 * gets a userList of User objects built from each Cache.conUnitSel key and its user name, and
	 * the list is cut to that one entry and serialized again. Any failure, such as an empty list,
	 * is logged and leaves docActivity unchanged.
	 */
	private void getDocActivity(){
		try {
			List actList = op.readValue(docActivity,List.class);
			Map activity = (Map)(actList.get(0));
			List<User> userlist = new ArrayList<User>();
			String id = null,name = null;
			Iterator<String> it = Cache.conUnitSel.keySet().iterator();
			while(it.hasNext()){
				id = it.next();
				name = Cache.conUnitSel.get(id).getUserName();
				userlist.add(new User(id, name));
			}
			activity.put("userList", userlist);
			actList.clear();
			actList.add(activity);
			docActivity = op.writeValueAsString(actList);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("NMA", "getDocActivity 出错："+e.getMessage());
		}
	}
	
	/**
	 * 取得日期选择图标
	 * @return
	 */
	private Drawable getDateIcon(){
		// Loaded and sized once, then shared by every date button. The bounds must be set because
		// setCompoundDrawables uses them as given.
		if(dateIcon==null){
			dateIcon = getResources().getDrawable(R.drawable.icon_date_choose);
			dateIcon.setBounds(0, 0, dateIcon.getMinimumWidth(), dateIcon.getMinimumHeight());
		}
		return dateIcon;
	}
	
	/********************************************************
	 * Function: CollborateAddTask
	 * Description: 创建公文，从服务端获取公文json
	 *********************************************************/
	private class CollborateAddTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Message shown when loading fails; taken from the server response or from the exception.
		 */
		private String msg = "";// 提示信息

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A progress dialog covers the screen until onPostExecute dismisses it.
			progressDialog = CustomProgressDialog
					.show(activity, "", "数据加载中,请稍候...",
							true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Requests a new document of this template kind. A success code of 0 is required
				// before any field is read.
				resInfo = client.newAdd(collborateKind);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					docDetail = resInfo.getMap("DOC_DETAIL");
					// A missing RELATION_STATE falls back to "0"; any other value is turned into
					// text by concatenating it with "".
					relationState = docDetail.get("RELATION_STATE")==null?"0":docDetail.get("RELATION_STATE")+"";
					docJson = resInfo.getString("DOC_JSON");
					
					List<Map<String,String>> list = op.readValue(docJson, List.class);
					List<Map<String,String>> orderList = new ArrayList<Map<String,String>>();
					
					// A local urgency select is built and placed first. Its ID is its label text,
					// and submit derives level from the value chosen in it.
					Map<String,String> emergence = new HashMap<String, String>();	//手动添加紧急程度
					emergence.put("RIGHT", "MODIFY");
					emergence.put("NAME", "紧急程度");
					emergence.put("DESC", "0");
					emergence.put("VALUE","普通,紧急,特急");
					emergence.put("ID", "紧急程度");
					emergence.put("TYPE", "select");
					orderList.add(emergence);		//紧急程度放在表单首位
					for(int i=0;i<list.size();i++){
						Map<String, String> mapTemp = list.get(i);
						orderList.add(mapTemp);
					}
					fieldList = orderList;
					signList = resInfo.getList("DOC_MODIFY");
					//取得常用签批意见
					List<Map<String, String>> ilist = resInfo.getList("DOC_IDEALS");
					if(ilist!=null&&ilist.size()>0){
						for(Map<String,String> m:ilist){
							// Common opinions are joined with a trailing comma, so names A and B
							// give "A,B,".
							commonIdeas += m.get("DOC_IDEAL_NAME")+",";
						}
					}
					docActivity = (String) docDetail.get("DOC_ACTIVITY");
					// Signing is required exactly when DOC_MODIFY has entries.
					isSign = signList!=null&&signList.size()>0;
					isDoing = (String) docDetail.get("IS_GETING");	//是否有人办理此公文
					docId = (String) docDetail.get("DOC_ID");
					workflowId = (String) docDetail.get("WORKFLOW_ID");
					taskId = (String) docDetail.get("TASK_ID");
					stepId = (String) docDetail.get("STEP_ID");
					taskName = (String) docDetail.get("TASK_NAME");
					templateId = (String) docDetail.get("TEMPLATE_ID");
					woId = (String) docDetail.get("WO_ID");
					formId = (String) docDetail.get("FORM_ID");
					docTitle = (String) docDetail.get("DOC_TITLE");
					isRollBack = (String) docDetail.get("IS_ROLL_BACK");
					isBeBack = (String) docDetail.get("IS_BEBACK");
					isSelect = (String) docDetail.get("IS_SELECT");
					isEmptyParti = (String) docDetail.get("IS_EMPTY_PARTI");
					splitType = (String) docDetail.get("SPLIT_TYPE");
					
					// The template kind is replaced by the server's TEM_TYPE, and later
					// submissions and cache counts use this value.
					collborateKind = (String)docDetail.get("TEM_TYPE");
					documentState = resInfo.getString("DOCUMENT_STATE");
					return true;
				} else {
					msg = resInfo.getMsg();
				}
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
				// On success the form is rendered. On failure or any exception while rendering,
				// the message is shown and the activity closes. The progress dialog is dismissed
				// in every case.
				if (result) {
					//渲染编辑页
					updateUI();
				}else{
					showToast(msg, Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				finish();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
	
	/********************************************************
	 * Function: DocDealTask
	 * Description: 公文下一环节提交任务类
	 *********************************************************/
	private class DocDealTask extends AsyncTask<Integer, Integer, Boolean> {
		
		/**
		 * Server or exception message, shown as a toast whether submission succeeds or fails.
		 */
		private String msg = "";
		/**
		 * Type 0 calls submitDirect. Any other value calls submitSelect, which also sends
		 * docActivity.
		 */
		public static final int TYPE_SUBMIT_DIRECT = 0;
		public static final int TYPE_SUBMIT_SELECT = 1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "办理中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(Integer... types) {
			try {
				if(types[0]==TYPE_SUBMIT_DIRECT){
					resInfo=client.submitDirect(docId, workflowId, taskId, isBeBack, isEmptyParti, dealMessage,
							docJson, templateId, woId, collborateKind, formId, 
							docTitle, "", signImage,level,stepId);
				}else{
					resInfo=client.submitSelect(docId, workflowId, taskId, isBeBack, isEmptyParti, dealMessage,
							docActivity, docJson, templateId, woId, collborateKind, formId, 
							docTitle, "", signImage,level,stepId);
				}
				
				// A success code of 0 means the step was accepted, and the returned DOC_DETAIL
				// replaces the stored one.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					docDetail = resInfo.getMap("DOC_DETAIL");
					msg = resInfo.getMsg();
					return true;
				} else {
					msg = resInfo.getMsg();
				}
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
					//刷新已发页，并返回
					snameList = jsonToList(docActivity);
					int len = snameList.size();
					String res = "";
					// Scans the next-step entries from the end and takes, as text, the userList of
					// the last entry that has one. If none has one, res stays empty and local
					// becomes 0.
					for (int i = len - 1; i > -1; i--) {
						if(((Map)snameList.get(i)).get("userList")!=null) {
						res = String.valueOf(((Map)snameList.get(i)).get("userList"));
							break;
						}
					}
					int local = res.contains(Cache.SID) ? 1 : 0;	// 下一环节办理人包含当前用户时计1
					refreshUnread("menu_office_approval",local);
					if (Cache.mapCollborate.containsKey(collborateKind)) {
						// The cached count for this template kind grows by local and is floored at
						// 0. A kind with no entry gets 1 only when local is 1.
						int num = Integer.parseInt(Cache.mapCollborate.get(collborateKind)+"");
						num = num+local;
						Cache.mapCollborate.put(collborateKind, num<0?0:num);
					} else {
						if(local>0) Cache.mapCollborate.put(collborateKind, 1);
					}
					
					showToast(msg, Toast.LENGTH_SHORT);
					// The open document list is finished and cleared, then reopened on the sent
					// tab with a refresh flag. A broadcast then asks the home screen to refresh
					// its unread counts.
					CollborateListActivity.COL_LIST_ACTIVITY.finish();
					CollborateListActivity.COL_LIST_ACTIVITY = null;
					Intent intent = new Intent();
					// 刷新已发
					intent.putExtra("DOCUMENT_TEM_TYPE", collborateKind);
					intent.putExtra("TEM_TYPE_NAME", collborateTitle);
					intent.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
					intent.putExtra("bIfFresh", true);
					intent.setClass(activity,CollborateListActivity.class);
					activity.startActivity(intent);
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));	// 刷新主页未读数
					finish();

					// The signature folder is deleted after a successful submission; a failure is
					// only logged.
					try {
						File signDir = new File(FileHelper.SIGN_PATH);
						if (signDir.exists()) {
							FileHelper.deleteDir(signDir);
						}
					} catch (Exception e) {
						Log.i("com.bribetor.zwnma.activity", "审批手写签批文件夹删除失败");
					}
				}else{
					// A failed submission also closes the screen after showing the message.
					showToast(msg, Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				finish();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

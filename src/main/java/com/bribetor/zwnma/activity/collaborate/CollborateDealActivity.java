/*
 * Runs one workflow task on a document. It loads the task's details from the server, builds an
 * editable form from the returned field descriptors, lists the attachments, and lets the user add
 * or remove attachments, sign, roll back or submit. onCreate checks the intent extras, binds the
 * views and starts DocDetailTask. That task fills the shared fields, and its onPostExecute calls
 * updateUI, which builds the form widgets through setDynamicWidget. Submitting goes through
 * submit(), which either runs DocDealTask(0) after a confirmation or opens a selection screen
 * whose result runs DocDealTask(1). On success DocDealTask posts the widget values, updates the
 * unread counters in Cache, broadcasts a refresh and finishes. isBackDisplay decides which context
 * menu the attachment area shows.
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
import android.view.ContextMenu.ContextMenuInfo;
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
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.components.timepicker.DateTimePickerDialog.OnDateTimeSetListener;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.doc.DocIdeaDialogActivity;
import com.bribetor.zwnma.activity.ZwAdministrativeApprovalActivity;
import com.bribetor.zwnma.activity.collaborate.CollborateSignActivity.SignMsg;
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
import java.util.Map.Entry;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Relies on members it does not declare: activity, intent, progressDialog, resInfo, LP_FW,
 * showToast, refreshUnread, setFileRowView and jsonToList are all used without being declared, so
 * they come from BaseActivity.
 */
public class CollborateDealActivity extends BaseActivity {

	private String taskId;// 任务号
	private String docId;// 记录ID
	private String docTitle;// 标题
	private String collborateKind;
	private String docType;// 记录类型
	private String workflowId;
	private String level;//密级
	private TextView titleNameView;
	private String temName;
	private boolean bIfFromHome;
	
	private ImageView backImgView;
	private ImageView homeImgView;


	private LinearLayout fieldsLayout;
	private LinearLayout filesLayout;
	private LinearLayout topLayout;
	/**
	 * setDynamicWidget sets this to "GONE" when the form's file field is neither MODIFY nor
	 * READONLY. updateUI reads it to hide the read-only attachment list, which works because
	 * initDocField runs before the attachment rows are built.
	 */
	private String fileRowViewVisible="";

	private TextView collTopTitleView;

	private Button tmpBtn;

	private ObjectMapper op;
	private CollborateClient client;

	private List<Map<String, String>> ls;
	// 文档过程
	private List<Map<String, String>> snameList;

	/**
	 * Rebuilt from scratch each time the signature images are turned into the signImage string.
	 */
	private StringBuffer signImageBuffer =  new StringBuffer();

	
	private ImageView fileIconImageView;
	private ImageView fileDeleteBtn;
	private TextView fileNameTv;
	
	/**
	 * Scratch value used only inside the options click handler, which resets it to 0 after every
	 * click.
	 */
	private int buttonNum =  0;

	// 主文档信息
	private Map docDetail;
	private String documentState;
	private String startState;

	// 签批信息
	private Boolean hasSign;
	/**
	 * Comma-terminated list built in DocDetailTask from DOC_IDEAL_NAME values, e.g. "Agree,Read,",
	 * and passed to the sign screen.
	 */
	private String commonIdeas="";
	// 回退人信息
	private String isRollBack;
	/**
	 * Holds either REQUEST_CODE_FILE or REQUEST_CODE_ROLLBACK and is set just before
	 * filesLayout.performLongClick(), so onCreateContextMenu and onContextItemSelected know which
	 * menu is meant.
	 */
	private int isBackDisplay;

	// 选择办理人员信息
	private String isSelect;
	/**
	 * Starts as "-1" and is replaced by IS_EXIST_DOC from the detail response; updateUI closes the
	 * screen while it still equals "-1".
	 */
	private String isExistDoc;

	private LinearLayout ideaDispLayout;

	private String templateId;// 模板ID
	private String handWriteWeb;// 手写签批web
	private String isDoing;// 办理人
	/**
	 * String "true" or "false". When "true", pressing OK first offers the rollback menu instead of
	 * submitting. The value is sent to the server and can be replaced by chooseState when the
	 * selection screen is cancelled.
	 */
	private String isBeBack;
	private String chooseState;
	private String isEmptyParti;// 是否是并行环节
	private String splitType;// 分发类型
	private String stepId;
	private String taskName;
	/**
	 * Id returned by the most recent upload; it is sent with the submission.
	 */
	private String objectId="";
	/**
	 * Comma-terminated ids of files uploaded on this screen, e.g. "f1,f2,". leave() passes it to
	 * deleteFileInfo, where split drops the trailing empty piece.
	 */
	private String tempObjectIds ="";
	/**
	 * Format "(name):data#(name):data", with the last "#" cut off and newlines removed, e.g.
	 * "(p1):AAA#(p2):BBB".
	 */
	private String signImage;// 手写签批图片
	private String dealMessage;// 新签批信息
	private String filePath;
	/**
	 * True when the DOC_MODIFY list from the server is non-empty. It stays null until
	 * DocDetailTask succeeds.
	 */
	private Boolean isSign;// 是否需要签批
	private String woId;
	private String formId;
	// 用于办理提交数据转换
	private String docActivity;
	/**
	 * Maps a signature file's name before its first dot to that file's encoded contents, e.g.
	 * "p1.png" gives key "p1".
	 */
	private Map<String, String> signImageMap;
	/**
	 * Field descriptors with keys ID, NAME, VALUE, RIGHT and TYPE; DocDetailTask replaces this
	 * list with the parsed DOC_JSON.
	 */
	private List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>();
	/**
	 * The DOC_MODIFY list; when it is null or empty, updateUI hides the sign button.
	 */
	private List<Map<String, String>> signList = new ArrayList<Map<String, String>>();

	/**
	 * Holds both the attachments loaded from the server and those uploaded here, in display order.
	 */
	private List<FileInfo> fileList = new ArrayList<FileInfo>();// 附件
	/**
	 * Attachments the user removed on screen. They are deleted on the server only when DocDealTask
	 * runs, so leaving without submitting keeps them.
	 */
	private List<FileInfo> DeleteFileList = new ArrayList<FileInfo>();// 删除的附件

	/**
	 * Request codes for startActivityForResult; REQUEST_CODE_ROLLBACK and REQUEST_CODE_FILE also
	 * serve as isBackDisplay menu selectors.
	 */
	private final int REQUEST_CODE_SIGN = 1001;
	private final int REQUEST_CODE_SEL_USER = 1002;
	private final int REQUEST_CODE_SEL_CONTACT = 1003;
	private final int REQUEST_CODE_ROLLBACK = 1004;
	private final int REQUEST_CODE_FILE = 1005;
	
	

	// 动态表单类型
	public final String WIDGET_TYPE_TITLE = "title";
	/**
	 * These strings must match the TYPE values in the server's field descriptors; setDynamicWidget
	 * compares them with equals.
	 */
	public final String WIDGET_TYPE_LABEL = "text";
	public final String WIDGET_TYPE_INPUT = "input";
	public final String WIDGET_TYPE_TEXTAREA = "textarea";
	public final String WIDGET_TYPE_DATE = "date";
	public final String WIDGET_TYPE_DATEH = "dateH";
	public final String WIDGET_TYPE_DATEM = "dateM";
	public final String WIDGET_TYPE_TIME = "time";
	public final String WIDGET_TYPE_SELECT = "select";
	public final String WIDGET_TYPE_CHECKBOX = "checkbox";
	public final String FILE = "file";
	public final int DATE_TYPE_DATE = 0;
	public final int DATE_TYPE_TIME = 1;

	/**
	 * Every input widget created by setDynamicWidget, in form order and tagged with its field id.
	 * leave() scans the EditTexts in it, and DocDealTask reads every entry back for submission.
	 */
	private List<View> widgetList = new ArrayList<View>();

	/**
	 * Date field id mapped to its current value; it seeds the picker's default and is updated when
	 * a value is picked.
	 */
	private HashMap<String, String> dateMap = new HashMap<String, String>();
	/**
	 * Defaults to "0" when the detail has no RELATION_STATE; it is forwarded to the handler
	 * selection screen.
	 */
	private String relationState = "0";

	/**
	 * Created once by getDateIcon and shared by all date buttons.
	 */
	private Drawable dateIcon;

	// 弹出菜单点击事件
	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {
		@Override
		public void onClick(View view, Object o) {
			// Item id 1 opens the options screen; id 2 opens the handwriting viewer only when
			// handWriteWeb is non-empty, otherwise it shows a toast.
			PopMenu menu = (PopMenu) o;
			switch (menu.getId()) {
			case 1:
				viewOptions();
				break;
			case 2:
				if (handWriteWeb.equals("")) {
					showToast("暂无手写签批信息", 2000);
					break;
				}
				handWriteIdea();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zw_collborate_deal);
		// taskId, docId and docKind are required; TEM_TYPE_NAME is used by initLayout for the
		// header title.
		taskId = getIntent().getStringExtra("taskId");
		docId = getIntent().getStringExtra("docId");
		docTitle = getIntent().getStringExtra("docTitle");
		collborateKind = getIntent().getStringExtra("docKind");

		docType = getIntent().getStringExtra("docType");
		temName = getIntent().getStringExtra("TEM_TYPE_NAME");

		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
		isExistDoc = "-1";

		// Missing required extras close the screen before any view or listener is set up.
		if (StringHelper.isBlank(taskId) || StringHelper.isBlank(docId)
				|| StringHelper.isBlank(collborateKind)) {
			showToast("参数传递错误!", Toast.LENGTH_SHORT);
			this.finish();
			return;
		} else {
			op = new ObjectMapper();
			client = new CollborateClient();

			hasSign = false;

			this.activity = this;
			// getDocActivity later reads Cache.conUnitSel as the chosen users, and getDealMessage
			// reads CollborateSignActivity.signList, so selections left over from an earlier
			// document are cleared first.
			Cache.conUnitSel.clear();
			if (CollborateSignActivity.signList != null) {
				CollborateSignActivity.signList.clear();
			}

			// The views must be bound before DocDetailTask finishes, because its onPostExecute
			// calls updateUI, which writes into them.
			initLayout();
			// 扩展菜单
			initPopMenuBtn();

			// The detail is loaded in the background; the form appears only in onPostExecute.
			new DocDetailTask().execute("");

			
		}
		
		// The uploads listed in tempObjectIds are deleted by leave() only when the screen really
		// closes.
		backImgView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				leave();
				
			}
		});
		
		// Opens the main screen on top of this one without going through leave(), so no
		// confirmation or upload cleanup happens on this path.
		homeImgView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent(CollborateDealActivity.this, MainFragment.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through the same confirmation and cleanup as the back icon.
		leave();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Asks before closing when any EditText in the form holds text or any attachment is listed,
	 * including attachments loaded from the server. Otherwise, if a handwritten signature exists,
	 * it asks before deleting the signature folder. Otherwise it closes at once. Each closing path
	 * deletes the session's uploads first.
	 */
	private void leave() {
		boolean canLeave = true;
		String value = "";
		// All EditText texts are joined, so one non-empty field is enough to trigger the
		// confirmation; a pre-filled read-only EditText counts too.
		for (int i = 0; i < widgetList.size(); i++) {
			Map<String, String> m = new HashMap<String, String>();
			View mi = widgetList.get(i);
			if (mi instanceof EditText) {
				value += ((EditText) mi).getText().toString();
			}
		}
		if (!"".equals(value) || fileList.size() > 0) {
			canLeave = false;
		}

		if (!canLeave) {
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("提示");
			alert.setIcon(android.R.drawable.ic_menu_revert);
			alert.setMessage("您确定要离开编辑页面吗?");
			alert.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					alert.dismiss();
					deleteFileInfo(tempObjectIds);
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
		}else if(!TextUtils.isEmpty(signImage)){
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("提示");
			alert.setIcon(android.R.drawable.ic_menu_revert);
			alert.setMessage("您确定要删除手写签批吗?");
			alert.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						// The whole signature folder under FileHelper.SIGN_PATH is removed, not
						// only this task's files.
						File signDirDelete = new File(FileHelper.SIGN_PATH);
						if (signDirDelete.exists()) {
							FileHelper.deleteDir(signDirDelete);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("com.bribetor.zwnma.activity", "审批手写签批文件夹删除失败！");
					}
					alert.dismiss();
					deleteFileInfo(tempObjectIds);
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
		}else {
			deleteFileInfo(tempObjectIds);
			this.finish();
		}
	}
	
	/**
	 * Deletes each comma-separated id through FileClient on the calling thread, here the UI
	 * thread. An empty string deletes nothing, and an exception stops the remaining ids and is
	 * only printed.
	 */
	private void deleteFileInfo(String fileIds){//删除附件
		
		try {
			if (fileIds.length() > 0 && !"".equals(fileIds)) {
				String[] fileId = fileIds.split(",");
				for (int i = 0; i < fileId.length; i++) {
					FileClient fileClient = new FileClient();
					fileClient.deleteFile(fileId[i], "1");
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLayout() {
		// Long template names are shortened: a 10-character name becomes its first 6 characters
		// plus "...", while names of up to 8 characters are kept whole.
		if (temName.length() > 8) {
			temName = temName.substring(0, 6) + "...";
		}
		titleNameView = (TextView) findViewById(R.id.approval_titlename);
		titleNameView.setText(temName);

		filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);

		topLayout = (LinearLayout) findViewById(R.id.layout_colltop);

		collTopTitleView = (TextView) findViewById(R.id.coll_toptitle);
		
		backImgView =  (ImageView)findViewById(R.id.ivback);
		homeImgView =  (ImageView)findViewById(R.id.ivhome);

		// Registering filesLayout lets performLongClick on it open the context menu that forClick
		// and onActivityResult rely on.
		registerForContextMenu(filesLayout);

	}

	/**
	 * Runs on the UI thread after DocDetailTask succeeds. It closes the screen on an empty detail
	 * or a missing record, then builds the form before the attachments, because the form's file
	 * field decides whether the attachment list is shown.
	 */
	private void updateUI() {

		if (docDetail.isEmpty()) {
			showToast("获取内容出错！", Toast.LENGTH_SHORT);
			this.finish();
			return;
		}

		if ("-1".equals(isExistDoc)) {
			showToast("记录不存在！", Toast.LENGTH_SHORT);
			this.finish();
			return;
		}

		initDocField();

		// 填充顶部信息
		collTopTitleView.setText(docTitle);
		topLayout.setVisibility(View.VISIBLE);

		if (fileList != null && fileList.size() > 0) {

			// When startState is "true", each attachment gets an editable row with a delete
			// button; otherwise the rows come from setFileRowView, and the list is hidden if the
			// form asked for it.
			if ("true".equals(startState)) {
				for(FileInfo file:fileList){
					// The type becomes the name's extension including the dot, e.g. "report.pdf"
					// gives ".pdf".
					file.setFileType(file.getFileName().substring(file.getFileName().lastIndexOf("."),file.getFileName().length()));
					loadAttach(file);

				}
			} else {
				setFileRowView(filesLayout, this, fileList, 1);
				if(fileRowViewVisible.equals("GONE")){// 附件不可见时隐藏附件列表
					filesLayout.setVisibility(View.GONE);
				}else{
					filesLayout.setVisibility(View.VISIBLE);
				}

			}
		}


		// The rollback button is shown only when the detail's IS_ROLL_BACK equals "1".
		boolean canRollBack = docDetail.get("IS_ROLL_BACK").equals("1");
		findViewById(R.id.btn_rollback).setVisibility(
				canRollBack ? View.VISIBLE : View.GONE);


		// An empty or missing sign list hides the sign button; otherwise the button keeps its
		// layout visibility.
		if (signList != null && signList.size() != 0) {
			
		}else{
			findViewById(R.id.btn_sign).setVisibility(View.GONE);
		}

		// 显示可用功能按钮
		findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);

	}

	
	private void initDocField() {
		fieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);

		try {
			for (Map<String, String> m : fieldList) {
				setDynamicWidget(m, this, fieldsLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches toolbar clicks by view id.
	 */
	public void forClick(View v) {
		int vId = v.getId();
		switch (vId) {
		
		case R.id.btn_sign:
			signOption(false);
			break;
		/**
		 * 退档按钮
		 */
		case R.id.btn_rollback:
			rollBack();
			break;
		/**
		 * 流转按钮
		 */
		case R.id.btn_flows:
			viewFlows();
			break;
		/**
		 * 办理按钮
		 */
		case R.id.btn_ok:
			// When isBeBack is "true", OK opens the rollback menu first; both of its choices set
			// isBeBack and then call submit().
			if ("true".equals(isBeBack)) {
				isBackDisplay = REQUEST_CODE_ROLLBACK;
				filesLayout.performLongClick();
				break;
			}
			submit();
			break;
		/**
		 * 附件按钮
		 */
		case R.id.btn_attach:
			// Switches the context menu to the upload choices, then opens it through a simulated
			// long click.
			isBackDisplay = REQUEST_CODE_FILE;
			filesLayout.performLongClick();
			break;
		case R.id.btn_option:
			viewOptions();// 查看文档类选项
			break;

		}
	}

	// 查看文档类选项
	private void viewOptions() {
		intent = new Intent(this, CollborateOptionActivity.class);
		intent.putExtra("docId", docId);
		intent.putExtra("docType", docType);
		intent.putExtra("handWriteWeb", handWriteWeb);
		startActivity(intent);
	}

	// 查看流程图
	private void viewFlows() {
		intent = new Intent(this, CollborateFlowsActivity.class);
		intent.putExtra("workflowId", workflowId);
		intent.putExtra("documentState", documentState);
		startActivity(intent);

	}

	// 线上签批意见
	private void signOption(boolean isSubmit) {
		try {
			intent = new Intent(this, CollborateSignActivity.class);
			// The sign list travels to the sign screen as Jackson JSON, and the result comes back
			// to onActivityResult under REQUEST_CODE_SIGN.
			String json = op.writeValueAsString(signList);
			intent.putExtra("signList", json);
			intent.putExtra("commonIdeas", commonIdeas);
			intent.putExtra("docId", docId);
			intent.putExtra("taskId", taskId);
			startActivityForResult(intent, REQUEST_CODE_SIGN);
		} catch (Exception e) {
		}
	}

	// 回退
	private void rollBack() {
		// A successful rollback returns RESULT_OK, and onActivityResult then updates the counters
		// and closes this screen.
		intent = new Intent(this, CollborateRollbackActivity.class);
		intent.putExtra("docId", docId);
		intent.putExtra("taskId", taskId);
		intent.putExtra("workflowId", workflowId);
		intent.putExtra("docTitle", docTitle);
		intent.putExtra("temName", temName);
		intent.putExtra("collborateKind", collborateKind);
		startActivityForResult(intent, REQUEST_CODE_ROLLBACK);
	}

	private void submit() {
		signImageMap = new HashMap<String, String>();

		if (signImageMap.size() != 0) {
			hasSign = true;
		} else {
			// Reads the images under external storage nmafiles/sign/<taskId>/. A missing folder
			// makes listFiles return null, which throws and is swallowed, leaving the map empty. A
			// file name without a dot also throws, which ends the scan.
			try {
				File fil = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "nmafiles" + File.separator + "sign"
						+ File.separator + taskId + File.separator);
				for (File f : fil.listFiles()) {
					signImageMap.put(f.getName().substring(0,
							f.getName().indexOf(".")), FileHelper
							.encodeBase64File(f));
				}
			} catch (Exception e) {

			}

			// With {p1=AAA, p2=BBB} the buffer holds "(p1):AAA#(p2):BBB#"; the trailing "#" and
			// any newlines are then removed. Entry order follows HashMap iteration.
			if (signImageMap.size() > 0) {
				signImageBuffer = new StringBuffer();
				Set<Entry<String, String>> set = signImageMap.entrySet();
				for (Entry<String, String> en : set) {
					signImageBuffer.append("(" + en.getKey() + ")");
					signImageBuffer.append(":");
					signImageBuffer.append(en.getValue());
					signImageBuffer.append("#");
				}
				String s = signImageBuffer.toString();
				signImage = s
						.substring(0, s.length() - 1).replaceAll("\n", "");

				hasSign = true;
			}

		}

		// Checks run in a fixed order. First, a required but missing signature opens the sign
		// screen, whose OK result calls submit() again. Next, another handler named in isDoing
		// blocks the submission. Only then is the submit path chosen.
		if (isSign && !hasSign) {
			showToast("请您先填写签批意见!", Toast.LENGTH_SHORT);
			signOption(true);
		} else if (!StringHelper.isBlank(isDoing)) {
			showToast("用户" + isDoing + "正在办理该记录!", Toast.LENGTH_SHORT);
		} else {
			// 转换签批意见
			dealMessage = getDealMessage();

			// Type 0 submits straight away after a confirmation; type 1 lets the user pick the
			// next handlers and submits when that screen returns.
			switch (getSubmitType()) {
			case 0:// 提交办理环节
					// 提示框
				final AlertDialog alert = new AlertDialog.Builder(this).create();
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

			case 1:// 选择办理人员
				intent = new Intent(this, CollborateDealSelectActivity.class);
				intent.putExtra("docId", docId);
				intent.putExtra("taskId", taskId);
				intent.putExtra("workflowId", workflowId);
				intent.putExtra("isBack", isBeBack);
				intent.putExtra("splitType", splitType);
				intent.putExtra("chooseState", chooseState);
				intent.putExtra("relationState", relationState);
				startActivityForResult(intent, REQUEST_CODE_SEL_USER);
				break;
			case 2:// 选择联系人
				intent = new Intent(this, ConUnitSelActivity.class);
				intent.putExtra("title", "选择下一环节办理人");
				startActivityForResult(intent, REQUEST_CODE_SEL_CONTACT);
				break;
			}

		}

	}

	/**
	 * Returns 1 only when the detail's IS_SELECT is "true", and 0 otherwise.
	 */
	private int getSubmitType() {// 根据流程 获取点击办理提交人员选择规则

		int type = 0;
		if (isSelect.equals("true")) {
			type = 1;
		}// 手动选择提交人选 2选择联系人
		return type;
	}


	/**
	 * Keeps only the sign messages with non-blank content and serializes them as a JSON array;
	 * three messages with one blank give an array of two. It returns "" when no signature is
	 * needed or serialization fails.
	 */
	private String getDealMessage() {// 获取用户签批意见
		if (isSign) {
			try {
				List<SignMsg> tmp = new ArrayList<SignMsg>();
				for (SignMsg msg : CollborateSignActivity.signList) {
					if (!StringHelper.isBlank(msg.msgContent))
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

	/**
	 * Parses docActivity and keeps only its first element. That element's userList is set to the
	 * users chosen in Cache.conUnitSel, built from their ids and user names, and the one-element
	 * list is written back as JSON. Any further elements are dropped.
	 */
	private void getDocActivity() {// 获取选择联系人数据

		try {
			List ls = op.readValue(docActivity, List.class);
			Map activity =((Map)ls.get(0));
			List<User> userlist = new ArrayList<User>();
			Iterator<String> it = Cache.conUnitSel.keySet().iterator();
			while (it.hasNext()) {
				String id = it.next();
				String name = Cache.conUnitSel.get(id).getUserName();
				User u = new User(id, name);
				userlist.add(u);
			}
			((Map) activity).put("userList", userlist);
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

		Bundle bundle = null;
		switch (requestCode) {
		/**
		 * 线上签批返回
		 */
		case REQUEST_CODE_SIGN:
			// The same "(name):data#…" string as in submit() is built from the returned map. Then
			// either the rollback menu opens or submission resumes.
			if (resultCode == RESULT_OK) {
				bundle = data.getExtras();
				filePath = bundle.getString("path");
				signImageMap = (Map) bundle
						.getSerializable("signImageMap");
				if (signImageMap != null) {
					Set<Entry<String, String>> set = signImageMap.entrySet();
					signImageBuffer = new StringBuffer();
					for (Entry<String, String> en : set) {
						signImageBuffer.append("(" + en.getKey() + ")");
						signImageBuffer.append(":");
						signImageBuffer.append(en.getValue());
						signImageBuffer.append("#");
					}
					String s = signImageBuffer.toString();
					signImage = s.substring(0,
							s.length() - 1)
							.replaceAll("\n", "");
				}
				hasSign = true;
				if ("true".equals(isBeBack)) {
					isBackDisplay = REQUEST_CODE_ROLLBACK;
					filesLayout.performLongClick();
					break;
				}
				submit();
			}
			break;
		/**
		 * 选择办理人员返回
		 */
		case REQUEST_CODE_SEL_USER:
			// OK carries the chosen handlers in docActivity and starts the selection-style
			// submission.
			if (resultCode == RESULT_OK) {// 提交
				docActivity = data.getStringExtra("docActivity");
				new DocDealTask().execute(1);
			} else if (resultCode == -2) {
				if (!bIfFromHome) {
					setResult(RESULT_OK);
				}
				this.finish();
			}
			// A cancel that returns data replaces isBeBack with the selection screen's
			// chooseState.
			if (resultCode == RESULT_CANCELED && data != null) {// 更改联系人选择状态
				isBeBack = data.getStringExtra("chooseState");
			}
			break;
		/**
		 * 选择联系人返回
		 */
		case REQUEST_CODE_SEL_CONTACT:
			if (resultCode == RESULT_OK) {
				// The chosen contacts are merged into docActivity before the selection-style
				// submission.
				getDocActivity();
				new DocDealTask().execute(1);
			}
			break;
		/**
		 * 退档返回
		 */
		case REQUEST_CODE_ROLLBACK:
			if (resultCode == RESULT_OK) {
				// After a rollback, the approval unread count drops by one, and the per-document
				// counter is lowered but never below zero, e.g. 1 gives 0 and 0 stays 0.
				refreshUnread("menu_office_approval", -1);
				if(Cache.mapCollborate.containsKey(docId)){
					int n = Integer.parseInt(Cache.mapCollborate.get(docId).toString()) -1;
					Cache.mapCollborate.put(docId,n>0?n:0);
				}
				sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
				if (!bIfFromHome) {
					setResult(RESULT_OK);
				}
				// When the list screen is still open and this screen was not opened from home, the
				// list is closed and reopened with the sent document type so it shows fresh data.
				if (!bIfFromHome && ZwAdministrativeApprovalActivity.COL_LIST_ACTIVITY != null) {
					ZwAdministrativeApprovalActivity.COL_LIST_ACTIVITY.finish();
					ZwAdministrativeApprovalActivity.COL_LIST_ACTIVITY = null;

					Intent in = new Intent();
					in.putExtra("DOCUMENT_TEM_TYPE", collborateKind);
					in.putExtra("TEM_TYPE_NAME", temName);
					in.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
					in.setClass(activity,
							ZwAdministrativeApprovalActivity.class);
					activity.startActivity(in);
				}
				this.finish();
			}
			break;
			
		case REQUEST_CODE_FILE:
			if (resultCode == RESULT_OK) {
				// A new upload is listed and shown at once, and its id is recorded so that leaving
				// without submitting deletes it again.
				objectId = data.getStringExtra("objectId");
				FileInfo file = (FileInfo) data
						.getSerializableExtra("fileInfo");
				fileList.add(file);
				loadAttach(file);
				tempObjectIds+=file.getFileId()+",";
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化弹出框按钮
	 */
	@SuppressWarnings("deprecation")
	private void initPopMenuBtn() {
		
		// The options area opens the document options screen on every click; the visibility checks
		// before that only fill buttonNum, which is reset to 0.
		ideaDispLayout = (LinearLayout)findViewById(R.id.btn_option);
		final ImageView opt_image = (ImageView)findViewById(R.id.opt_image);
		
		ideaDispLayout.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				int x = opt_image.getLeft();
				if(findViewById(R.id.btn_rollback).getVisibility() == View.VISIBLE){
					buttonNum = 1;
				}
				if(findViewById(R.id.btn_sign).getVisibility() == View.VISIBLE){
					buttonNum = 2;
				}
				if(findViewById(R.id.btn_attach).getVisibility() == View.VISIBLE){
					buttonNum = 3;
				}
				if(findViewById(R.id.btn_rollback).getVisibility() == View.VISIBLE && findViewById(R.id.btn_attach).getVisibility() == View.VISIBLE){
					buttonNum = 4;
				}
				if(findViewById(R.id.btn_sign).getVisibility() == View.VISIBLE && findViewById(R.id.btn_attach).getVisibility() == View.VISIBLE){
					buttonNum = 5;
				}
				if(findViewById(R.id.btn_rollback).getVisibility() == View.VISIBLE && findViewById(R.id.btn_sign).getVisibility() == View.VISIBLE){
					buttonNum = 6;
				}
				if(findViewById(R.id.btn_rollback).getVisibility() == View.VISIBLE && findViewById(R.id.btn_sign).getVisibility() == View.VISIBLE && findViewById(R.id.btn_attach).getVisibility() == View.VISIBLE){
					buttonNum = 7;
				}
				
				switch(buttonNum){
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
				case 6:
					break;
				case 7:
					break;
				default:
					break;
				}
				buttonNum = 0;
				
				viewOptions();// 查看文档类选项
			}
		});
	}
	
	
	private void handWriteIdea(){
		// Shows the handwritten signature page given by handWriteWeb.
		intent = new Intent(this, DocIdeaDialogActivity.class);
		intent.putExtra("handWriteWeb", handWriteWeb);
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu depends on isBackDisplay: upload mode offers camera, album, local file and
		// cancel, and rollback mode offers step order, return to the rollback sender and cancel.
		switch (isBackDisplay) {
		case REQUEST_CODE_FILE:
			menu.add(0, 1, 1, "手机拍照");
			menu.add(0, 2, 1, "本机相册");
			menu.add(0, 3, 2, "选择本地文件");
			menu.add(0, 4, 3, "取消");
			break;
		case REQUEST_CODE_ROLLBACK:
			menu.add(0, 1, 1, "按流程步骤");
			menu.add(0, 2, 2, "提交回退人");
			menu.add(0, 3, 3, "取消");
			break;
		}

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (isBackDisplay) {
		case REQUEST_CODE_FILE:
			// Items 1 to 3 fall through to one launch. The chosen id goes to FileUploadActivity as
			// operType and the document id as the owning object. Item 4 does nothing.
			switch (item.getItemId()) {
			case 1:
				// 进入相机界面
			case 2:
				// 进入相册
			case 3:
				intent = new Intent(activity, FileUploadActivity.class);
				intent.putExtra("operType", item.getItemId());
				intent.putExtra("objectId", docId);// 文件要关联的主对象
				intent.putExtra("uploadType", 1);// 上传类型
				startActivityForResult(intent, REQUEST_CODE_FILE);
				break;
			}

			break;

		case REQUEST_CODE_ROLLBACK:
			switch (item.getItemId()) {
			// Item 1 submits following the workflow steps with isBeBack "false"; item 2 submits
			// back to the rollback sender with isBeBack "true".
			case 1:
				isBeBack = "false";
				submit();
				break;

			case 2:
				isBeBack = "true";
				submit();
				break;
			}

			break;
		}

		return super.onContextItemSelected(item);
	}

	// 添加附件行
	private void loadAttach(FileInfo file) {
		// Each call adds one row. The icon and name fields are overwritten per row, so they refer
		// only to the last row added.
		LinearLayout view = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.list_item_file_edit, null);
		fileIconImageView = (ImageView) view.findViewById(R.id.iv_icon);
		fileIconImageView.setBackgroundResource(AndroidHelper.getTypePic(file
				.getFileType()));
		fileNameTv = (TextView) view.findViewById(R.id.tv_title);
		fileDeleteBtn = (ImageView) view.findViewById(R.id.iv_delete);

		String displayName = file.getFileName()
				+ " <font color='green'>(" + file.getFileSize()
				+ ")</span>";
		fileNameTv.setText(Html.fromHtml(displayName));
		// The FileInfo is stored as the delete button's tag so confirmDelete can find the file
		// from the clicked view.
		fileDeleteBtn.setTag(file);
		fileDeleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDelete(v);
			}

		});
		filesLayout.addView(view, LP_FW);
		filesLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * After confirmation the attachment leaves fileList and the screen and is queued in
	 * DeleteFileList; the server copy is deleted only when DocDealTask runs.
	 */
	private void confirmDelete(View v) {
		final FileInfo file = (FileInfo) v
				.getTag();

		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setIcon(R.drawable.icon_attachment)
				.setMessage(
						"您确定要删除该文件(" + file.getFileName().toString() + ")吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 将有服务标记的附件放到附件删除列表里
								try {
									removeAttach(file, v);
									DeleteFileList.add(file);
									showToast("附件删除成功", Toast.LENGTH_SHORT);
								} catch (Exception e) {
									e.printStackTrace();
									showToast("附件删除失败" + e.getMessage(),
											Toast.LENGTH_SHORT);
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	private void removeAttach(FileInfo file, View view) {
		try {
			if (fileList != null && fileList.size() > 0) {
				fileList.remove(file);
			}
			int count = 0;
			if (fileList != null) {
				count = fileList.size();
			}
			// The row removed is the delete button's parent, so the button must stay a direct
			// child of the row's root layout.
			filesLayout.removeView((View) view.getParent());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 动态加载表单元素
	@SuppressWarnings("deprecation")
	void setDynamicWidget(Map<String, String> m, Context context,
			LinearLayout formLayout) {
		// Builds the views for one field descriptor and appends them to formLayout. RIGHT
		// "READONLY" disables the widget, and RIGHT "HIDDEN" sets it GONE; the flag named visible
		// is true in that hidden case.
		String id = m.get("ID");
		String name = m.get("NAME");
		String value = m.get("VALUE");
		String right = m.get("RIGHT");
		String type = m.get("TYPE");

		boolean readonly = right.equals("READONLY") ? true : false;
		boolean visible = right.equals("HIDDEN") ? true : false;

		// 显示Label
		if (!type.equals(WIDGET_TYPE_CHECKBOX)) {
			TextView nameTv = new TextView(context);
			nameTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			nameTv.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);// 中等字号
			nameTv.setTextColor(context.getResources().getColor(
					R.color.edit_label));
			nameTv.setText(name);
			if (visible)
				nameTv.setVisibility(View.GONE);
			if (type.equals(WIDGET_TYPE_TITLE)) { // 标题有name
				return;
			}

			formLayout.addView(nameTv, LP_FW);
		}

		// Input and textarea fields become EditTexts tagged with the field id; a textarea gets at
		// least 5 lines and top alignment.
		if (type.equals(WIDGET_TYPE_INPUT) || type.equals(WIDGET_TYPE_TEXTAREA)) {
			EditText inputET = new EditText(context);
			inputET.setTag(id);
			inputET.setGravity(Gravity.CENTER_VERTICAL);
			if (!TextUtils.isEmpty(value)) {
				inputET.setText(value);
			}
			if (type.equals(WIDGET_TYPE_TEXTAREA)) {
				inputET.setMinLines(5);// 最少5行
				inputET.setGravity(Gravity.TOP); // 置顶对齐
			}
			if (visible) {
				inputET.setVisibility(View.GONE);
			}
			if (readonly) {
				inputET.setBackgroundColor(getResources().getColor(
						R.color.halftransparent));
				inputET.setEnabled(false);
			}
			formLayout.addView(inputET, LP_FW);
			widgetList.add(inputET);
		} else if (type
				.equals(WIDGET_TYPE_SELECT)) {
			Spinner sel = new Spinner(context);
			sel.setTag(id);
			
			// For a select field, VALUE is the option list, e.g. "Yes,No,Later" gives three
			// entries; the spinner starts on the first entry.
			ArrayAdapter adapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, value.split(",")) {

			};
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sel.setAdapter(adapter);
			if (visible) {
				sel.setVisibility(View.GONE);
			}
			if (readonly) {
				sel.setBackgroundColor(getResources().getColor(
						R.color.halftransparent));
				sel.setEnabled(false);
			}
			formLayout.addView(sel, LP_FW);
			widgetList.add(sel);
		} else if (type
				.equals(WIDGET_TYPE_CHECKBOX)) {
			CheckBox cb = new CheckBox(this);
			cb.setTag(id);
			cb.setText(name);
			cb.setEnabled(!readonly);
			cb.setGravity(Gravity.CENTER_VERTICAL);
			cb.setButtonDrawable(R.drawable.checkbox1_selector);
			cb.setTextColor(getResources().getColor(R.color.black));
			// A checkbox is checked only when VALUE is exactly "1", and DocDealTask sends it back
			// as "1" or "".
			if (!TextUtils.isEmpty(value) && value.equals("1")) {
				cb.setChecked(true);
			}
			formLayout.addView(cb, LP_FW);
			widgetList.add(cb);
			if (visible) {
				cb.setVisibility(View.GONE);
			}
		} else if (type.equals(WIDGET_TYPE_DATE) || 
				type.equals(WIDGET_TYPE_DATEH) || 
				type.equals(WIDGET_TYPE_DATEM) || 
				type.equals(WIDGET_TYPE_TIME)) {
			Button btn = new Button(context);
			btn.setTag(id);
			btn.setCompoundDrawables(null, null, getDateIcon(), null);
			btn.setBackgroundResource(R.drawable.bg_calendar_date);
			btn.setMaxHeight((int) getResources().getDimension(
					R.dimen.edit_height));
			// The button shows a stored value; an empty field shows no text but seeds the picker
			// with the current time.
			if (!TextUtils.isEmpty(value)) {
				btn.setText(value);
				dateMap.put(id, value);
			} else {
				dateMap.put(id, TimeHelper.getCurrentTime());
			}
			
			// 选择器模式
			int dateMode;
			// Picker mode: time and date both use 1, dateH uses 2 and dateM uses 3.
			if (type.equals(WIDGET_TYPE_TIME)) {
				dateMode = 1;
			} else if(type.equals(WIDGET_TYPE_DATEH)){
				dateMode = 2;
			} else if(type.equals(WIDGET_TYPE_DATEM)){
				dateMode = 3;
			} else {
				dateMode = 1;
			}
					
			final int pickerMode = dateMode;
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Calendar time = Calendar.getInstance();
					Calendar calendar = Calendar.getInstance();
					DateTimePickerDialog picker = new DateTimePickerDialog(context, pickerMode, new OnDateTimeSetListener() {
						@Override
						public void onDateSet(String datetime, int year, int month,
								int day, int hour, int minute) {
							// A picked value updates both the map and the button text, and
							// DocDealTask submits the button text.
							dateMap.put(id, datetime);
							btn.setText(datetime);
						}
					});
					picker.setDefaultValue(dateMap.get(id));
					picker.show();
				}
			});

			if (visible) {
				btn.setVisibility(View.GONE);
			}
			if (readonly) {
				btn.setBackgroundColor(getResources().getColor(
						R.color.halftransparent));
				btn.setEnabled(false);
			}
			formLayout.addView(btn, LP_FW);
			widgetList.add(btn);
		
		}else if(type.equals(FILE)){	
			// The file field only controls the attachment UI and is not added to widgetList.
			// MODIFY shows the attach button, READONLY hides it, and any other value hides it and
			// marks the list hidden.
			if(value.equals("MODIFY")){
				findViewById(R.id.btn_attach).setVisibility(View.VISIBLE);
			}else if(value.equals("READONLY")){
				findViewById(R.id.btn_attach).setVisibility(View.GONE);
			}else{
				fileRowViewVisible="GONE";
				findViewById(R.id.btn_attach).setVisibility(View.GONE);
				
			}
		}

	}

	/**
	 * Bounds are set once from the drawable's minimum size, because setCompoundDrawables draws
	 * using the drawable's own bounds.
	 */
	private Drawable getDateIcon() {
		if (dateIcon == null) {
			dateIcon = getResources().getDrawable(R.drawable.icon_date_choose);
			dateIcon.setBounds(0, 0, dateIcon.getMinimumWidth(),
					dateIcon.getMinimumHeight());
		}
		return dateIcon;
	}

	// 办理
	private class DocDealTask extends AsyncTask<Integer, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(
					CollborateDealActivity.this, "", "办理中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(Integer... type) {
			try {
				List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
				// 循环提交widget数据项
				for (View mi : widgetList) {
					try {
						Map<String, String> map = new HashMap<String, String>();
						String id = (mi.getTag()).toString();
						String value = "";
						// The checks run in this order on purpose. EditText, Button and CheckBox
						// are all TextViews, and CheckBox is also a Button, so later checks
						// override earlier ones and a checkbox ends as "1" or "". A widget that
						// throws, such as a spinner with no selection, is skipped.
						if (mi instanceof TextView)
							value = ((TextView) mi).getText().toString();
						if (mi instanceof EditText)
							value = ((EditText) mi).getText().toString();
						if (mi instanceof Button)
							value = ((Button) mi).getText().toString();
						if (mi instanceof Spinner)
							value = ((Spinner) mi).getSelectedItem().toString();
						if (mi instanceof CheckBox) {
							if (((CheckBox) mi).isChecked())
								value = "1";
							else
								value = "";
						}
						// 回写
						map.put("ID", id);
						// Angle brackets are removed before sending, e.g. "a<b>c" becomes "abc".
						if (value.indexOf("<") != -1 || value.indexOf(">") != -1) {
							value = value.replace("<", "");
							value = value.replace(">", "");
						}
						map.put("VALUE", value);
						lists.add(map);
					} catch (Exception ex) {

					}

				}	
				// Queued attachment deletions run before the submit call, so they happen whether
				// or not the submission succeeds.
				FileClient fileClient = new FileClient();
				for (FileInfo file : DeleteFileList) {
					fileClient.deleteFile(file.getFileId(), "1");
				}
					
				String json = op.writeValueAsString(lists);
				if (type[0] == 0) {
					resInfo = client.submitDirect(docId, workflowId, taskId,
							isBeBack, isEmptyParti, dealMessage, json,
							templateId, woId, collborateKind, formId,
							docTitle, objectId, signImage, level,stepId);

				} else {
					resInfo = client.submitSelect(docId, workflowId, taskId,
							isBeBack, isEmptyParti, dealMessage, docActivity,
							json, templateId, woId, collborateKind, formId,
							docTitle, objectId, signImage, level,stepId);
				}
				// 回调
				if (resInfo != null && resInfo.getSuccess() == 0) {
					docDetail = resInfo.getMap("DOC_DETAIL");
					msg = resInfo.getMsg();
					return true;
				}
				msg = resInfo.getMsg();

				return false;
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
					// Searches docActivity from its last element backwards for the first userList.
					// If that text contains the user's own Cache.SID, the count change is 0;
					// otherwise it is -1. The unread count therefore drops only when the document
					// leaves this user's queue.
					snameList = jsonToList(docActivity);
					String res = "";
					for (int i=(snameList.size()-1); i>-1; i--) {
						if (snameList.get(i).get("userList") != null) {
							res = String.valueOf(snameList.get(i).get("userList"));
							break;
						}
					}
					
					int count=-1;
					if(res.contains(Cache.SID)){
						count=0;
					}
					refreshUnread("menu_office_approval", count);
					if(Cache.mapCollborate.containsKey(collborateKind)){
						// The per-kind counter changes by the same amount and is never stored
						// below zero.
						int n = Integer.parseInt(Cache.mapCollborate.get(collborateKind).toString()) + count;
						Cache.mapCollborate.put(collborateKind,n>0?n:0);
					}
					showToast(msg, Toast.LENGTH_SHORT);
					if (!bIfFromHome) {
						setResult(RESULT_OK);
					}
					if (!bIfFromHome && ZwAdministrativeApprovalActivity.COL_LIST_ACTIVITY != null) {
						ZwAdministrativeApprovalActivity.COL_LIST_ACTIVITY
								.finish();
						ZwAdministrativeApprovalActivity.COL_LIST_ACTIVITY = null;

						Intent in = new Intent();
						in.putExtra("DOCUMENT_TEM_TYPE", collborateKind);
						in.putExtra("TEM_TYPE_NAME", temName);
						in.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
						in.setClass(activity,
								ZwAdministrativeApprovalActivity.class);
						activity.startActivity(in);
					}
					
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					// finish only schedules closing the screen, so the signature folder below is
					// still deleted in this call.
					finish();
					
					// 删除手写签批文件夹
					try {
						File signDirDelete = new File(FileHelper.SIGN_PATH);
						if (signDirDelete.exists()) {
							FileHelper.deleteDir(signDirDelete);
						}
					} catch (Exception e) {
						Log.i("com.bribetor.zwnma.activity", "审批手写签批文件夹删除失败");
					}
				} else {
					// An empty server message is replaced with a default failure text; failure
					// also closes the screen.
					if (msg.equals(""))
						msg = "审批失败";
					showToast(msg, Toast.LENGTH_SHORT);
					CollborateDealActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);

				CollborateDealActivity.this.finish();
			} finally {
				// The progress dialog is dismissed in finally, so every path hides it.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}

	// 加载文档详情
	private class DocDetailTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(
					CollborateDealActivity.this, "", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// On success the response fields are copied into the activity's fields here on the
				// worker thread, and updateUI reads them later on the UI thread.
				resInfo = client.getDetail(taskId, docId, docType);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					docDetail = resInfo.getMap("DOC_DETAIL");
					// RELATION_STATE defaults to "0" when the detail lacks it.
					relationState = docDetail.get("RELATION_STATE") == null ? "0"
							: docDetail.get("RELATION_STATE").toString();

					String docJson = resInfo.getString("DOC_JSON");// 读取文档字段
					// DOC_JSON is a JSON array of field descriptors that becomes the form.
					List ls = op.readValue(docJson, List.class);
					fieldList = ls;
					// 获取签批信息
					signList = resInfo.getList("DOC_MODIFY");
					List<Map<String, String>> ilist = resInfo
							.getList("DOC_IDEALS");
					if (ilist != null && ilist.size() > 0) {
						for (Map<String, String> m : ilist) {
							// Each idea name is appended with a trailing comma.
							commonIdeas += m.get("DOC_IDEAL_NAME") + ",";
						}
					}
					
					List<Map<String, String>> flist = resInfo
							.getList("DOC_FILE");
					
					// Each DOC_FILE row is mapped onto a FileInfo and appended to fileList after
					// any entries already there.
					if (flist != null && flist.size() > 0) {
						for (int i = 0; i < flist.size(); i++) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(flist.get(i).get("DOC_FILE_ID"));
							fileInfo.setFileName(flist.get(i).get("DOC_FILE_NAME"));
							fileInfo.setFileType(flist.get(i).get("DOC_FILE_TYPE"));
							fileInfo.setFileSize(flist.get(i).get("DOC_FILE_SIZE"));
							fileInfo.setaUrl(flist.get(i).get("DOC_FILE_URL"));
							fileList.add(fileInfo);
						}
						
					}

					docActivity = (String) docDetail.get("DOC_ACTIVITY");

					// A signature is required exactly when the server sent at least one DOC_MODIFY
					// entry.
					isSign = signList != null && signList.size() > 0 ? true
							: false;

					isDoing = (String) docDetail.get("IS_GETING");
					isBeBack = (String) docDetail.get("IS_BEBACK");
					isSelect = (String) docDetail.get("IS_SELECT");
					isEmptyParti = (String) docDetail.get("IS_EMPTY_PARTI");
					workflowId = (String) docDetail.get("WORKFLOW_ID");
					splitType = (String) docDetail.get("SPLIT_TYPE");
					isRollBack = (String) docDetail.get("IS_ROLL_BACK");
					// taskId and docId are overwritten with the server's values, and later calls
					// use those values instead of the intent extras.
					taskId = (String) docDetail.get("TASK_ID");
					stepId = (String) docDetail.get("STEP_ID");
					taskName = (String) docDetail.get("TASK_NAME");
					docId = (String) docDetail.get("DOC_ID");
					isExistDoc = (String) docDetail.get("IS_EXIST_DOC");
					formId = (String) docDetail.get("FORM_ID");

					// 获取文档状态
					documentState = resInfo.getString("DOCUMENT_STATE");
					// 获取选择状态
					chooseState = isBeBack;
					// 获取手写签批web
					handWriteWeb = resInfo.getString("VIEW_HAND_WEB");
					level = resInfo.getString("COLLABORATE_LEVEL");// 密级
					return true;
				}

				// A response that is not successful leaves the server message for onPostExecute to
				// show before closing.
				msg = resInfo.getMsg();

				return false;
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
					// The UI is built only after a successful load; on failure or any exception
					// the screen shows the message and closes.
					updateUI();
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
					CollborateDealActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				CollborateDealActivity.this.finish();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}

}

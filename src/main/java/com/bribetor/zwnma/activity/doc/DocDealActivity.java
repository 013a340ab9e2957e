/*
 * Shows one document task and carries it through to submission. onCreate reads the task
 * identifiers from the launching Intent, and DocDetailTask loads the detail on a background
 * thread. updateUI then draws the field rows and attachments and reveals the toolbar, so the
 * buttons only appear after a successful load. The String flags read from the detail map
 * (isSelect, isBeBack, isDoing and so on) steer submit(), which gathers handwritten sign images
 * and typed opinions. submit() then either confirms and runs DocDealTask directly or opens a
 * selection screen whose result, handled in onActivityResult, starts DocDealTask. On success the
 * activity refreshes unread counts, broadcasts a refresh and closes; when not opened from home it
 * also reopens the document list.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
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
import java.util.Map.Entry;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 公文办理
 */
public class DocDealActivity extends BaseActivity {

	/**
	 * Value of IS_EMPTY_PARTI from the detail map, passed unchanged to both submit calls of
	 * DocDealTask.
	 */
	private String isEmptyParti;
	/**
	 * True when the Intent says so or when any "from" extra is present; when false, the success
	 * paths also set RESULT_OK and reopen DocListActivity.
	 */
	private boolean bIfFromHome;
	private String from;
	/**
	 * Raw detail map from DOC_DETAIL; values are cast to String and compared with equals, so the
	 * keys read in updateUI must be present after a load.
	 */
	private Map docDetail;
	/**
	 * Replaced by the server list in DocDetailTask; the empty initial list only applies before the
	 * load.
	 */
	private List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>();
	/**
	 * Sign items from DOC_MODIFY; an empty or null list hides the sign button and makes isSign
	 * false.
	 */
	private List<Map<String, String>> signList = new ArrayList<Map<String, String>>();
	/**
	 * Appended to, not replaced, by DocDetailTask, so each successful load adds its attachments to
	 * this list.
	 */
	private List<FileInfo> fileList = new ArrayList<FileInfo>();

	private LinearLayout fieldsLayout, filesLayout;
	private LinearLayout ideaDispLayout;
	private boolean hasContent;

	/**
	 * True when at least one sign item came back. It stays null until the detail load succeeds, so
	 * submit and getDealMessage unbox it only after updateUI has revealed the toolbar.
	 */
	private Boolean isSign;
	private Boolean hasSign;
	/**
	 * isBeBack holds "true" or "false" as text. It is set from IS_BEBACK, from the context menu
	 * and from the selection screen's result, and a value of "true" makes the OK button open the
	 * context menu instead of submitting.
	 */
	private String isDoing, isBeBack, isSelect;
	/**
	 * commonIdeas is built as a comma-terminated list, for example ideas A and B give "A,B,".
	 */
	private String taskId, docId, docTitle, docKind, docType, commonIdeas = "";
	private String workflowId;
	private String splitType;
	/**
	 * JSON array of step objects; getDocActivity rewrites it to hold only its first step with a
	 * userList added.
	 */
	private String docActivity;
	private String handWriteWeb;
	/**
	 * Encoded handwritten signatures in the form "(name):data" joined by "#", built from
	 * signImageMap in submit or onActivityResult.
	 */
	private String signImage;
	private String dealMessage;
	private String chooseState;
	/**
	 * Sign cache directory returned by the sign screen; it is deleted after a successful
	 * submission or when another user is handling the document.
	 */
	private String filePath;
	private Button btnBack;

	Boolean handSign = false;
	private DocClient client;
	private ObjectMapper op;

	/**
	 * Request codes let onActivityResult tell apart the four screens opened for a result.
	 */
	private final int REQUEST_CODE_SIGN = 1001;// 签批
	private final int REQUEST_CODE_SEL_USER = 1002;// 选择用户
	private final int REQUEST_CODE_SEL_CONTACT = 1003;// 通讯录选择
	private final int REQUEST_CODE_ROLLBACK = 1004;// 回退公文
	private boolean bIfHandSign = false;
	private Map<String, String> signImageMap;
	private StringBuffer signImageBuffer = new StringBuffer();

	private int buttonNum = 0;

	/**
	 * Set to "GONE" by initDocField when the ATTACHMENT field is HIDDEN; updateUI reads it only
	 * after initDocField has run.
	 */
	private String fileRowViewVisible = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_deal);

		// 获取传递参数
		taskId = getIntent().getStringExtra("taskId");
		docId = getIntent().getStringExtra("docId");
		docTitle = getIntent().getStringExtra("docTitle");
		docKind = getIntent().getStringExtra("docKind");
		docType = getIntent().getStringExtra("docType");
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);

		// 窗口部件点击 参数获取
		from = getIntent().getStringExtra("from");
		// Without a "from" extra, all four identifiers are required. With one, as on a widget
		// launch, the check is skipped and the launch counts as from home.
		if (StringHelper.isBlank(from)) {
			if (StringHelper.isBlank(taskId) || StringHelper.isBlank(docId)
					|| StringHelper.isBlank(docKind)
					|| StringHelper.isBlank(docType)) {
				showToast("参数传递错误!", Toast.LENGTH_SHORT);
				finish();
				return;
			}
		} else {
			bIfFromHome = true;
		}

		// 初始化管理变量
		op = new ObjectMapper();
		client = new DocClient();
		hasSign = false;
		this.activity = this;
		// Clearing the shared contact selection and the static sign list keeps picks and opinions
		// from an earlier document out of this submission.
		Cache.conUnitSel.clear();

		if (DocSignActivity.signList != null) {
			DocSignActivity.signList.clear();
		}

		// 初始化视图
		initLayout();
		// The detail load starts last because its callbacks use the client and the views set up
		// above.
		initPopMenuBtn();

		// 执行获取公文详情任务
		new DocDetailTask().execute("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initLayout() {
		// Chooses the top bar title by whether docKind equals Constants.DOC_KIND_IN. Widget
		// launches skip the null check, so docKind may be null here.
		initTopBar(docKind.equals(Constants.DOC_KIND_IN) ? "收文办理" : "发文办理");
		fieldsLayout = (LinearLayout) this.findViewById(R.id.layout_doc);
		filesLayout = (LinearLayout) this.findViewById(R.id.layout_file_list);
		btnBack = (Button) findViewById(R.id.top_btn_back);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		// 注册上下文菜单, 用于选择提交方式
		this.registerForContextMenu(filesLayout);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Item ids 1, 2 and 3 are matched in onContextItemSelected.
		menu.add(0, 1, 1, "按流程步骤");
		menu.add(0, 2, 2, "提交回退人");
		menu.add(0, 3, 3, "取消");

	}

	/**
	 * Item 1 submits along the normal flow and item 2 submits to the person who sent it back; each
	 * sets isBeBack first because submit and DocDealTask read it. Item 3 only closes the menu.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			isBeBack = "false";
			submit();
			break;
		case 2:
			isBeBack = "true";
			submit();
			break;
		case 3:

			break;
		}

		return super.onContextItemSelected(item);
	}

	private void updateUI() {
		// Runs on the UI thread after a successful load; an empty detail map counts as an error
		// and closes the screen.
		if (docDetail.isEmpty()) {
			showToast("获取公文内容出错！", Toast.LENGTH_SHORT);
			finish();
			return;
		}

		// Fields go first, because initDocField sets fileRowViewVisible, which the attachment
		// block below reads.
		initDocField();

		if ((fileList != null) && (fileList.size() > 0)) {
			setFileRowView(filesLayout, this, fileList, 1);
			if (fileRowViewVisible.equals("GONE")) {
				filesLayout.setVisibility(View.GONE);
			} else {
				filesLayout.setVisibility(View.VISIBLE);
			}

		}

		// 是否有正文
		hasContent = docDetail.get("IS_CONTENT").equals("1");

		// 是否可回退
		boolean canRollBack = docDetail.get("IS_ROLL_BACK").equals("1");
		// The rollback button is shown only when IS_ROLL_BACK is "1".
		findViewById(R.id.btn_rollback)
				.setVisibility(canRollBack ? View.VISIBLE : View.GONE);

		// 没有签批项时隐藏签批按钮
		if (signList == null || signList.size() == 0) {
			findViewById(R.id.btn_sign).setVisibility(View.GONE);
		}

		(findViewById(R.id.layout_toolbar)).setVisibility(View.VISIBLE);

	}

	// 初始化公文字段
	private void initDocField() {
		// Builds one label/value row per visible field, with a thin separator line between rows.
		LinearLayout layout;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 2);
		lp.setMargins(2, 2, 2, 2);

		for (int i = 0; i < fieldList.size(); i++) {
			Map<String, String> field = fieldList.get(i);
			String label = field.get("DOC_FIELD_NAME");
			// The ATTACHMENT entry draws no row; its right only decides whether the attachment
			// list is shown.
			if (label != null && label.equals("ATTACHMENT")) {
				String right = field.get("DOC_FIELD_RIGHT");
				if (right != null && right.equals("HIDDEN")) {
					fileRowViewVisible = "GONE";
				} else {
					fileRowViewVisible = "";
				}
				continue;
			}

			// Skips blank labels and, for the kind Constants.DOC_KIND_IN, the 签收人 and 公文种类 rows.
			if (StringHelper.isBlank(label)
					|| (docKind.equals(Constants.DOC_KIND_IN) && (label
							.equals("签收人") || label.equals("公文种类"))))
				continue;
			if (field.get("DOC_FIELD_RIGHT") != null
					&& field.get("DOC_FIELD_RIGHT").toString()
							.equals("HIDDEN"))
				continue;
			String text = field.get("DOC_FIELD_VALUE");

			layout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.doc_fields, null);
			layout.setMinimumHeight((int) getResources().getDimension(
					R.dimen.edit_height));
			((TextView) layout.findViewById(R.id.tv_label)).setText(label);
			((TextView) layout.findViewById(R.id.tv_title)).setText(text);
			fieldsLayout.addView(layout, LP_FW);

			// The test uses the index in fieldList, not the count of drawn rows. With three
			// entries where the third is hidden, rows 0 and 1 each get a line below them.
			if (i < fieldList.size() - 1) {
				View line = new View(this);
				line.setBackgroundColor(getResources().getColor(
						R.color.listviewseperate));
				line.setLayoutParams(lp);
				fieldsLayout.addView(line);
			}
		}
		fieldsLayout.setVisibility(View.VISIBLE);
	}

	// 按钮点击事件
	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.btn_flows:
			viewFlows();
			break;
		case R.id.btn_sign:
			signOption();
			break;
		// A "true" isBeBack first offers the two submit modes through the context menu; otherwise
		// it submits at once.
		case R.id.btn_ok:
			// 点击提交发送时 进行判断 如果是提交回退人进行了 长点击处理
			if ("true".equals(isBeBack)) {
				filesLayout.performLongClick(); // 如果提交回退人 展示弹出框 并能够实现 提交回退的功能
			} else {
				submit();
			}

			break;
		case R.id.btn_rollback:
			rollBack();
			break;
		case R.id.btn_content:
			viewContent();
			break;
		}
	}

	private void viewContent() {
		if (!hasContent) {
			showToast("暂无正文", 2000);
		} else {
			intent = new Intent(this, DocReadContentActivity.class);
			intent.putExtra("docId", docId);
			// The passed title is the document title with the CONTENT_TYPE value appended.
			intent.putExtra("docTitle", docTitle
					+ (String) docDetail.get("CONTENT_TYPE"));
			intent.putExtra("contentType", (String) docDetail.get("CONTENT_TYPE"));
			intent.putExtra("contentId", (String) docDetail.get("CONTENT_ID"));
			intent.putExtra("contentUrl", (String) docDetail.get("CONTENT_URL"));

			startActivity(intent);
		}
	}

	private void viewOptions() {
		intent = new Intent(this, DocOptionActivity.class);
		intent.putExtra("docId", docId);
		intent.putExtra("docKind", docKind);
		intent.putExtra("docType", docType);

		startActivity(intent);
	}

	private void viewFlows() {
		intent = new Intent(this, DocFlowsActivity.class);
		intent.putExtra("docId", docId);
		intent.putExtra("docKind", docKind);
		intent.putExtra("docType", docType);

		startActivity(intent);
	}

	// 意见签批
	private void signOption() {
		// Hands the sign items as JSON, plus the common opinions, to the sign screen. If
		// serialization throws, the exception is swallowed and the screen does not open.
		try {
			intent = new Intent(this, DocSignActivity.class);
			// 将常用意见和签批意见传过去
			String signLists = op.writeValueAsString(signList);
			intent.putExtra("signList", signLists);
			intent.putExtra("commonIdeas", commonIdeas);
			intent.putExtra("docId", docId);
			intent.putExtra("taskId", taskId);
			intent.putExtra("docKind", docKind);
			intent.putExtra("docType", docType);
			startActivityForResult(intent, REQUEST_CODE_SIGN);
		} catch (Exception e) {
		}
	}

	// 回退公文
	private void rollBack() {
		// The result comes back under REQUEST_CODE_ROLLBACK.
		intent = new Intent(this, DocRollbackActivity.class);
		intent.putExtra("docId", docId);
		intent.putExtra("docKind", docKind);
		intent.putExtra("taskId", taskId);
		intent.putExtra("workflowId", workflowId);
		intent.putExtra("docTitle", docTitle);
		startActivityForResult(intent, REQUEST_CODE_ROLLBACK);
	}

	private void submit() {
		// 判断手写签批是否有内容
		signImageMap = new HashMap<String, String>();
		if (signImageMap.size() != 0) {
			hasSign = true;
		} else {
			// 获取sign目录缓存路径
			try {
				// Reads the cache directory for this task under external storage. listFiles
				// returns null when the directory is missing, the catch absorbs that, and the map
				// stays empty.
				File fil = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "nmafiles" + File.separator
								+ "sign" + File.separator + taskId
								+ File.separator);
				for (File f : fil.listFiles()) {
					// Each file's name before its first dot becomes the key, and its base64
					// content becomes the value.
					signImageMap.put(
							f.getName().substring(0,
									f.getName().indexOf(".")),
							FileHelper.encodeBase64File(f));
				}
			} catch (Exception e) {
			}

			// 判断是否存在手写签批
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
				// Drops the trailing "#" and strips newlines. For example, entries a→X and b→Y
				// give "(a):X#(b):Y#", which becomes "(a):X#(b):Y".
				signImage = s.substring(0, s.length() - 1).replaceAll("\n", "");
				hasSign = true;
			}
		}
		// With sign items but no signature yet, the user is sent to the sign screen; its RESULT_OK
		// sets hasSign and calls submit again.
		if (isSign.booleanValue() && !hasSign) {
			// 提示输入签批意见
			showToast("请您先填写签批意见!", Toast.LENGTH_SHORT);
			signOption();
		} else if (!StringHelper.isBlank(isDoing)) {
			try {
				File file = new File(filePath);
				FileHelper.deleteDir(file);// 删除交换板缓存中的文件
			} catch (Exception e) {
				e.printStackTrace();
			}
			showToast("用户" + isDoing + "正在办理本公文!", Toast.LENGTH_SHORT);
		} else {
			// 获取签批意见
			dealMessage = getDealMessage();

			// 按业务类型提交
			switch (getSubmitType()) {
			case 0: // 直接提交
				final AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("提示");
				alert.setMessage("您确定要将公文提交办理到下一环节吗？");
				// Only a press on the confirm button sends; DocDealTask receives 0 for the direct
				// submit call.
				alert.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new DocDealTask().execute(0); // 发送0代表直接提交
					}
				});
				alert.setButton2("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						alert.dismiss();
					}
				});
				alert.show();
				break;
			case 1: // 提交选择
				// The selection screen's result arrives under REQUEST_CODE_SEL_USER, where
				// RESULT_OK supplies the edited docActivity.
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
			case 2: // 自由选择
				intent = new Intent(this, ConUnitSelActivity.class);
				intent.putExtra("title", "选择下一环节办理人");
				startActivityForResult(intent, REQUEST_CODE_SEL_CONTACT);
				break;
			}
		}
	}

	// 获取处理类别
	private int getSubmitType() {
		int type;
		// Returns 1 when IS_SELECT is "true" and 0 otherwise; isSelect must be non-null.
		if (isSelect.equals("true")) {
			type = 1; // 提交选择
		} else {
			type = 0; // 直接提交
		}

		return type;
	}

	// 获取签批意见
	private String getDealMessage() {
		String ideas = "";
		// Keeps only entries of DocSignActivity's static list with non-blank content and returns
		// them as a JSON array. It returns "" when there are no sign items or when building fails.
		if (isSign.booleanValue()) {
			try {

				List<DocSignActivity.SignMsg> tmp = new ArrayList<DocSignActivity.SignMsg>();
				for (DocSignActivity.SignMsg msg : DocSignActivity.signList) {
					if (StringHelper.isBlank(msg.msgContent))
						continue;

					tmp.add(msg);
				}

				ideas = op.writeValueAsString(tmp);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("NMA", "获取用户签批意见出错!");
			}
		}

		return ideas;
	}

	// 获取环节类型
	private void getDocActivity() {
		// 手动选择提交下一环节, 将选中的人写入环节的用户列表
		try {
			// Parses the steps, takes the first one, and attaches a userList of the contacts
			// picked in Cache.conUnitSel. The list is then rewritten with only that step; for
			// example, two steps in give one step with users out.
			List ls = op.readValue(docActivity, List.class);
			Map activity = (Map) ls.get(0);

			List<User> userlist = new ArrayList<User>();

			final Iterator<String> it = Cache.conUnitSel.keySet().iterator();
			while (it.hasNext()) {
				String id = it.next();
				String name = Cache.conUnitSel.get(id).getUserName();
				userlist.add(new User(id, name));
			}

			activity.put("userList", userlist);

			// 更改原来公文的环节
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

		switch (requestCode) {
		case REQUEST_CODE_SIGN:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				// The sign screen returns its cache path and a map of signature images, which are
				// encoded the same way as in submit.
				filePath = bundle.getString("path");
				signImageMap = (Map<String, String>) bundle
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
					signImage = s
							.substring(0, s.length() - 1).replaceAll("\n", "");
				}

				// After signing, submission resumes along the same branch the OK button uses.
				hasSign = true;
				if ("true".equals(isBeBack)) {
					filesLayout.performLongClick(); // 如果提交回退人 展示弹出框 并能够实现 提交回退的功能
				} else {
					submit();
				}
			}
			break;
		// RESULT_OK sends the chosen step with submitSelect. Result code -2 is handled like a
		// finished document: refresh broadcast and close.
		case REQUEST_CODE_SEL_USER:
			if (resultCode == Activity.RESULT_OK) {
				// 依据处理后返回的环节类型, 给出适当的提交
				docActivity = data.getStringExtra("docActivity");
				new DocDealTask().execute(1); // 发送1代表提交选择
			} else if (resultCode == -2) {
				// 刷新首页消息
				if (!bIfFromHome) {
					setResult(Activity.RESULT_OK);
				}
				sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));

				finish();
			}

			// Result code 0 equals RESULT_CANCELED; with data present, isBeBack takes the screen's
			// chooseState for the next OK press.
			if (resultCode == 0 && data != null) {
				isBeBack = data.getStringExtra("chooseState");
			}
			break;
		case REQUEST_CODE_SEL_CONTACT:
			if (resultCode == Activity.RESULT_OK) {
				// The contact screen's picks are folded into docActivity before sending.
				getDocActivity();

				new DocDealTask().execute(1); // 发送1代表提交选择
			}
			break;
		case REQUEST_CODE_ROLLBACK:// 处理公文回退后返回的数值
			if (resultCode == Activity.RESULT_OK) {
				// docKind "00I" lowers the menu_office_docin unread count by one, and "00U" lowers
				// menu_office_docout.
				if (docKind.equals("00I")) {
					refreshUnread("menu_office_docin", -1);
				} else if (docKind.equals("00U")) {
					refreshUnread("menu_office_docout", -1);
				}
				sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
				if (!bIfFromHome) {
					setResult(Activity.RESULT_OK);
					// Relies on the static list activity being set when this screen was not opened
					// from home; the list is reopened on DOC_TYPE_SENDED.
					DocListActivity.COL_LIST_ACTIVITY.finish(); // 关闭todo列表Activity
					DocListActivity.COL_LIST_ACTIVITY = null;
					Intent in = new Intent();// 启动todo列表Activity
					in.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
					in.putExtra("DOC_KIND", docKind);
					in.setClass(activity, DocListActivity.class);
					activity.startActivity(in);

				}
				finish();

			}
			break;
		}
	}

	// 获取公文详情
	private class DocDetailTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Failure message shown by onPostExecute.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(
					DocDealActivity.this,
					"",
					"数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs on a background thread; the fields assigned below are read on the UI thread
				// in onPostExecute.
				resInfo = client.getDetail(taskId, docId, docKind, docType);

				if (resInfo != null && resInfo.getSuccess() == 0) {
					docDetail = resInfo.getMap("DOC_DETAIL");
					fieldList = resInfo.getList("DOC_FIELD");

					// 获取签批意见和常用意见list
					signList = resInfo.getList("DOC_MODIFY");
					List<Map<String, String>> ilist = resInfo
							.getList("DOC_IDEALS");
					if ((ilist != null) && (ilist.size() > 0)) {
						for (Map<String, String> m : ilist) {
							commonIdeas += m.get("DOC_IDEAL_NAME") + ",";
						}
					}

					List<Map<String, String>> flist = resInfo
							.getList("DOC_FILE");
					if ((flist != null) && (flist.size() > 0)) {
						for (int i = 0; i < flist.size(); i++) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(flist.get(i).get("DOC_FILE_ID"));
							fileInfo.setFileName(flist.get(i).get(
									"DOC_FILE_NAME"));
							fileInfo.setFileType(flist.get(i).get(
									"DOC_FILE_TYPE"));
							fileInfo.setFileSize(flist.get(i).get(
									"DOC_FILE_SIZE"));
							fileInfo.setaUrl(flist.get(i).get("DOC_FILE_URL"));
							fileList.add(fileInfo);
						}
					}
					// The flags below are copied out of the detail map for submit and DocDealTask.
					docActivity = (String) docDetail.get("DOC_ACTIVITY");
					isSign = ((signList != null) && (signList.size() > 0));
					isDoing = (String) docDetail.get("IS_GETING");
					isBeBack = (String) docDetail.get("IS_BEBACK");
					isSelect = (String) docDetail.get("IS_SELECT");
					isEmptyParti = (String) docDetail.get("IS_EMPTY_PARTI");
					workflowId = (String) docDetail.get("WORKFLOW_ID");
					splitType = (String) docDetail.get("SPLIT_TYPE");
					handWriteWeb = (String) resInfo.getString("VIEW_HAND_WEB");

					// chooseState keeps the loaded IS_BEBACK for the selection screen even after
					// isBeBack changes.
					chooseState = isBeBack;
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
				// On failure, widget launches are sent to MainFragment before closing; the
				// progress dialog is dismissed in every case.
				if (result) {
					updateUI();
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
					if (StringHelper.isNotBlank(from)
							&& from.equals("widget")) {
						startActivity(new Intent(DocDealActivity.this,
								MainFragment.class));
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();

				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				if (StringHelper.isNotBlank(from)
						&& from.equals("widget")) {
					startActivity(new Intent(DocDealActivity.this,
							MainFragment.class));
				}
				finish();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}

	private class DocDealTask extends AsyncTask<Integer, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(DocDealActivity.this, "",
					"公文办理中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(Integer... type) {
			try {
				// Type 0 calls submitDirect, and any other value calls submitSelect with the step
				// JSON in docActivity.
				if (type[0] == 0) {
					resInfo = client.submitDirect(docId, docKind, workflowId,
							taskId, isBeBack, isEmptyParti, dealMessage,
							signImage);
				} else {
					resInfo = client.submitSelect(docId, docKind, workflowId,
							taskId, isBeBack, isEmptyParti, dealMessage,
							docActivity, signImage);
				}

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
					// On success, it starts the widget service, uses a default message if the
					// server sent none, drops the sign cache, lowers the unread count, broadcasts
					// a refresh, and reopens the list on DOC_TYPE_PADDING when not from home.
					startService(new Intent(getApplicationContext(),
							AppWidgetService.class));
					if ("".equals(msg)) {
						msg = "公文办理成功";
					}

					try {
						File file = new File(filePath);
						FileHelper.deleteDir(file);// 删除交换板缓存中的文件
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (docKind.equals("00I")) {
						refreshUnread("menu_office_docin", -1);
					} else if (docKind.equals("00U")) {
						refreshUnread("menu_office_docout", -1);
					}

					showToast(msg, Toast.LENGTH_SHORT);

					// 公文办理成功，刷新首页消息
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					if (!bIfFromHome) {
						setResult(Activity.RESULT_OK);
						DocListActivity.COL_LIST_ACTIVITY.finish(); // 关闭todo列表Activity
						DocListActivity.COL_LIST_ACTIVITY = null;
						Intent in = new Intent();// 启动todo列表Activity
						in.putExtra("DOC_TYPE", Constants.DOC_TYPE_PADDING);
						in.putExtra("DOC_KIND", docKind);
						in.setClass(activity, DocListActivity.class);
						activity.startActivity(in);
					}
					finish();
				} else {
					// Any failure closes the screen after the message.
					if (msg.equals("")) {
						msg = "公文办理失败";
					}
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

	// 显示手写签批窗口
	private void handWriteIdea() {
		// The handwritten view gets only the VIEW_HAND_WEB value from the detail load.
		intent = new Intent(DocDealActivity.this, DocIdeaDialogActivity.class);
		intent.putExtra("handWriteWeb", handWriteWeb);
		startActivity(intent);
	}

	// 悬浮按钮菜单点击
	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {
		// Menu id 1 opens the opinion list; id 2 opens the handwritten view unless handWriteWeb is
		// "".
		public void onClick(View view, Object item) {
			PopMenu m = (PopMenu) item;
			switch (m.getId()) {
			case 1:
				viewOptions();
				break;
			case 2:
				if (handWriteWeb.equals("")) {
					showToast("暂无手写签批信息", 2000);
				} else {
					handWriteIdea();
				}
				break;
			}
		}
	};

	private void initPopMenuBtn() {
		// A click on the opinion button opens the opinion list.
		ideaDispLayout = (LinearLayout) findViewById(R.id.btn_option);
		ImageView view1 = (ImageView) findViewById(R.id.opt_image);
		ideaDispLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewOptions();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with a repeat count of 0, is taken over; held-key repeats go
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void back() {
		// Posting defers the close to the UI loop; widget launches return to MainFragment first.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (StringHelper.isNotBlank(from)
						&& from.equals("widget")) {
					startActivity(new Intent(DocDealActivity.this,
							MainFragment.class));
				}
				finish();
			}
		});
	}

}

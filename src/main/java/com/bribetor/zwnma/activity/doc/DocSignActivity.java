/*
 * Lets the user enter signing opinions for a document task, one row per signer label, each row
 * with a text box, a common-opinion picker and a handwriting pad. onCreate reads the label list
 * and the comma-separated common opinions from the Intent, fills the static signList once, and
 * initLayout inflates one row per entry through addSign. Handwritten signatures are written as PNG
 * files under a per-task folder on external storage and kept base64-encoded in signImageMap, keyed
 * by row label. Saving copies the text boxes into signList by index, and quit returns the image
 * map and folder path as the activity result.
 */
package com.bribetor.zwnma.activity.doc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.collaborate.DialogListener;
import com.bribetor.zwnma.client.DocClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 签字意见填写
 */
public class DocSignActivity extends BaseActivity {
	private LinearLayout docLayout;
	private Button saveBtn, cancelBtn;
	private String[] commonIdeas;
	private EditText currentEdit;
	private String signState;
	private Button handwriteBtn;
	private Button viewSignBtn;
	/**
	 * 用于手写签字
	 */
	private Bitmap mSignBitmap;

	/**
	 * Row label mapped to the base64 text of that row's signature PNG, with newlines stripped when
	 * filled from the handwriting pad.
	 */
	private Map<String, String> signImageMap = new HashMap<String, String>();

	/**
	 * Text boxes in the order rows were added, so index i lines up with signList.get(i) in
	 * saveSign.
	 */
	public List<EditText> signEtList = new ArrayList<EditText>();

	/**
	 * 签字图片文件地址
	 */
	private String path;
	/**
	 * 文件名
	 */
	private String fileName;
	/**
	 * 已提交签批意见的查看地址
	 */
	private String handWriteWeb;
	/**
	 * 查看已提交签字意见需要的参数
	 */
	private String modify_name;
	private String docKind;
	private String docType;
	private String docId;
	private String signTaskId; // taskId
	private TextView labelTv;
	private TextView textView;
	private final String SIGN_SUCCESS = "true";
	private final String SIGN_FAILURE = "false";
	private ObjectMapper mapper = new ObjectMapper();

	/**
	 * Row view ids are baseNum plus an increasing counter: the first row gets 242384, the second
	 * 242385.
	 */
	private int baseNum = 242383;
	private int itemCount = 1;

	private List handSignList = new ArrayList();

	/**
	 * Static, so it outlives this activity instance; onCreate rebuilds it only when it is null or
	 * empty, otherwise the earlier entries and their texts are shown again.
	 */
	public static List<SignMsg> signList;

	public static class SignMsg {
		public String msgName;
		public String msgContent;

		public SignMsg(String name, String msg) {
			this.msgName = name;
			this.msgContent = msg;
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zw_hand_sign_doc_flows);

		String sfList = getIntent().getStringExtra("signList");
		String ideas = getIntent().getStringExtra("commonIdeas");
		signTaskId = getIntent().getStringExtra("taskId");
		docId = getIntent().getStringExtra("docId");
		docKind = getIntent().getStringExtra("docKind");
		docType = getIntent().getStringExtra("docType");
		if (StringHelper.isBlank(sfList) || StringHelper.isBlank(ideas)) {
			showToast("参数传递错误!", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		try {
			// 解析意见
			commonIdeas = ideas.split(",");
			// 解析签字列表
			List<Map<String, String>> list = mapper.readValue(sfList,
					List.class);
			// Each parsed map contributes its MODIF_NAME value as a row label with empty content.
			if (signList == null || signList.isEmpty()) {
				signList = new ArrayList<SignMsg>(list.size());
				for (Map<String, String> map : list) {
					String label = (String) map.get("MODIF_NAME");
					signList.add(new SignMsg(label, ""));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if parsing threw; signList must be non-null by then or the loop in initLayout
		// fails.
		initLayout();
	}

	/**
	 * 初始化签字意见布局
	 */
	private void initLayout() {
		findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		docLayout = (LinearLayout) findViewById(R.id.layout_doc);
		saveBtn = (Button) findViewById(R.id.btn_save);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		// signState gates onCreateContextMenu; it becomes SIGN_SUCCESS only after an opinion
		// button is tapped.
		signState = SIGN_FAILURE;
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveSign();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		for (int i = 0; i < signList.size(); i++) {
			addSign(signList.get(i));
		}

	}

	/**
	 * Inflates one signer row, gives it a unique id, and wires its handwriting, view and opinion
	 * buttons; the row is found again later through that id stored as the buttons' tag.
	 */
	private void addSign(SignMsg msg) {
		// Every row gets the same folder, external storage /nmafiles/sign/<taskId>/, so signature
		// files are named only by row label.
		path = Environment.getExternalStorageDirectory() + File.separator
				+ "nmafiles" + File.separator + "sign" + File.separator
				+ signTaskId + File.separator;

		final LinearLayout view = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.doc_signs_item, null);

		final int id = baseNum + itemCount++;
		// 给线性布局设置Id
		view.setId(id);
		labelTv = (TextView) view.findViewById(R.id.tv_label);

		final TextView ideaBtn = (TextView) view.findViewById(R.id.btn_idea);
		handwriteBtn = (Button) view.findViewById(R.id.handwring);
		viewSignBtn = (Button) view.findViewById(R.id.viewlook);
		handwriteBtn.setVisibility(View.VISIBLE);
		viewSignBtn.setVisibility(View.VISIBLE);
		// The tag carries the row id so the click handlers can locate their own row inside
		// docLayout.
		handwriteBtn.setTag(id);
		viewSignBtn.setTag(id);

		// 签字意见输入框
		final EditText singEt = (EditText) view.findViewById(R.id.et_sign);
		handwriteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// External storage must be mounted before the folder can be created and the PNG
				// written.
				if (!hasStorage()) {
					showToast("请插入内存卡！", 3000);
				} else {
					// 判断是否存在文件夹，如若不存在就新建
					File destDir = new File(path);
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
					// 获取按钮点击后的id
					int id = Integer.parseInt(v.getTag().toString());
					LinearLayout ll = (LinearLayout) docLayout
							.findViewById(id);
					// Relies on the row layout order: child 0 holds the title TextView, child 1 is
					// the handwriting marker, child 2 is the text box.
					LinearLayout ll1 = (LinearLayout) ll.getChildAt(0);
					TextView title = (TextView) ll1.getChildAt(0);
					final TextView textView = (TextView) ll.getChildAt(1);

					final EditText editText = (EditText) ll.getChildAt(2);
					// fileName is a shared field, so the callback below saves under the label of
					// the row opened most recently.
					fileName = title.getText().toString();
					File fileClear = new File(String.valueOf(path + fileName
							+ ".png"));
					if (!fileClear.exists()) {
						textView.setVisibility(View.GONE);
					} else {
						textView.setVisibility(View.VISIBLE);
					}
					// When the pad returns a bitmap, the callback writes it as <label>.png, shows
					// the marker if the file exists, and replaces that label's base64 entry in
					// signImageMap.
					final DocFormHandWrite writeTabletDialog = new DocFormHandWrite(
							DocSignActivity.this, new DialogListener() {
								@Override
								public void refreshActivity(Object object) {
									if (object != null) {
										mSignBitmap = (Bitmap) object;
										File fileClear = new File(
												String.valueOf(path + fileName
														+ ".png"));
										// createFile must run before the existence check and the
										// base64 read, both of which use the file it writes.
										createFile();
										if (!fileClear.exists()) {
											textView.setVisibility(View.GONE);
										} else {
											textView
													.setVisibility(View.VISIBLE);
										}

										// 将手写签批的图片转换成base64字符
										try {
											File file = new File(
													String.valueOf(path
															+ fileName + ".png"));
											if (signImageMap
													.containsKey(fileName)) {
												signImageMap.remove(fileName);
											}
											String base64 = FileHelper
													.encodeBase64File(file);
											base64 = base64.replaceAll("\n", "");
											signImageMap.put(fileName, base64);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}, writeInterface);
					writeTabletDialog.setFilepath(path);
					writeTabletDialog.setFileName(fileName);
					// The pad receives the row id as a string, which matches what clearWriteState
					// parses back into a view id.
					writeTabletDialog.setLlId(v.getTag().toString());
					writeTabletDialog.show();
				}
			}
		});
		viewSignBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = Integer.parseInt(v.getTag().toString());
				LinearLayout ll = (LinearLayout) docLayout.findViewById(id);
				LinearLayout ll1 = (LinearLayout) ll.getChildAt(0);
				TextView title = (TextView) ll1.getChildAt(0);
				modify_name = title.getText().toString();
				// modify_name selects which signer's submitted signature the background task
				// fetches.
				new GetPreSignAsy().execute("");
			}
		});

		labelTv.setText(msg.msgName);
		singEt.setText(msg.msgContent);
		singEt.setTag(msg.msgName);

		// 判断对应的手写签批图片是否已生成
		File signFile = new File(String.valueOf(path + msg.msgName + ".png"));
		// Shows the handwriting marker at start-up for rows whose PNG already exists from an
		// earlier session.
		if (signFile.exists()) {
			view.getChildAt(1).setVisibility(View.VISIBLE);
		}
		// Tapping the opinion button remembers the target text box, then long-clicks docLayout so
		// the context menu opens.
		ideaBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentEdit = singEt;
				signState = SIGN_SUCCESS;
				registerForContextMenu(docLayout);
				docLayout.performLongClick();
			}
		});
		// 用于存储签字意见对象,保存时遍历集合保存
		signEtList.add(singEt);
		docLayout.addView(view, LP_FW);
	}

	/**
	 * 常用意见 上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Menu item ids are indexes into commonIdeas; blank entries are skipped but keep their
		// index, so "同意,,不同意" yields items 0 and 2.
		if (signState.equals(SIGN_SUCCESS)) {
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.setHeaderTitle("选择常用意见");
			for (int i = 0; i < commonIdeas.length; i++) {
				if (!StringHelper.isBlank(commonIdeas[i])) {
					menu.add(0, i, i, commonIdeas[i]);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the commonIdeas index set in onCreateContextMenu, and the text goes to
		// the box chosen last.
		currentEdit.setText(commonIdeas[item.getItemId()]);
		return super.onContextItemSelected(item);
	}

	/**
	 * 保存内容
	 */
	private void saveSign() {
		boolean hasSign = false;
		for (int i = 0; i < signEtList.size(); i++) {
			EditText et = signEtList.get(i);
			if (!StringHelper.isBlank(et.getText().toString().trim())) {
				hasSign = true;
				// Index i matches signList because rows were added in signList order. A blank box
				// clears the earlier stored content.
				signList.get(i).msgContent = et.getText().toString();
			} else {
				signList.get(i).msgContent = "";
			}
		}

		// With no images recorded this session, every file in the task folder is loaded, keyed by
		// its name before the first dot, so signatures saved earlier still count.
		if (signImageMap.size() != 0) {
			hasSign = true;
		} else {
			File file;
			try {
				file = new File(path);
				for (File f : file.listFiles()) {
					String name = f.getName();
					name = name.substring(0, name.indexOf("."));
					signImageMap.put(name, FileHelper.encodeBase64File(f));
				}
			} catch (Exception e) {

			}
			if (signImageMap.size() > 0) {
				hasSign = true;
			}
		}

		// Requires at least one non-blank text box or one signature image before returning.
		if (!hasSign) {
			showToast("请您填写签批意见!", Toast.LENGTH_SHORT);
			return;
		} else {
			quit();
			return;
		}
	}

	@SuppressLint("NewApi")
	private void quit() {
		// Recomputes hasSign from the stored texts and images because onBackPressed reaches here
		// without saveSign.
		boolean hasSign = false;
		for (SignMsg msg : signList) {
			if (!StringHelper.isBlank(msg.msgContent)) {
				hasSign = true;
			}
		}
		if (signImageMap.size() != 0) {
			hasSign = true;
		}
		if (hasSign) {
			intent = new Intent();
			Bundle bundle = new Bundle();
			// Only images and the folder path go into the Intent; the texts stay in the static
			// signList.
			if (signImageMap.size() >= 1) {
				bundle.putSerializable("signImageMap", (Serializable) signImageMap);
				bundle.putString("path", path);
			} else {
				bundle.putString("signImage", "");
			}
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back skips saveSign, so text typed since the last save is not copied into signList.
		quit();
	}

	/**
	 * Compresses mSignBitmap as PNG at quality 100 into path + fileName + ".png" and returns that
	 * path, which it returns even when writing failed.
	 */
	private String createFile() {
		String filePath = null;
		// 在指定路径创建文件
		String signDir = path;
		filePath = signDir + fileName + ".png";
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			mSignBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] photoBytes = baos.toByteArray();
			if (photoBytes != null) {
				FileOutputStream fos = new FileOutputStream(new File(filePath));
				try {
					fos.write(photoBytes);
				} finally {
					fos.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

		} finally {

			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filePath;
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED.
	 */
	public boolean hasStorage() {
		String sdstatus = Environment.getExternalStorageState();
		if (sdstatus.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Fetches a signer's submitted handwriting page address off the UI thread, then opens it in
	 * DocIdeaDialogActivity or shows the reason as a toast.
	 */
	private class GetPreSignAsy extends AsyncTask<String, Integer, Boolean> {

		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(DocSignActivity.this, "",
					"数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				DocClient client = new DocClient();
				resInfo = client.getPreSign(docId, signTaskId, modify_name,
						docKind, docType);
				// Success means a zero success code and a non-blank VIEW_HAND_WEB; a blank address
				// yields the "no opinion yet" message.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					handWriteWeb = resInfo.getString("VIEW_HAND_WEB");
					if (StringHelper.isBlank(handWriteWeb)) {
						msg = "暂无签批意见！";
						return false;
					}else{
						return true;
					}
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
					Intent intent = new Intent(DocSignActivity.this,
							DocIdeaDialogActivity.class);
					intent.putExtra("handWriteWeb", handWriteWeb);
					startActivity(intent);
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
			} finally {
				// Dismissed in finally so the loading dialog closes on every outcome, including a
				// failed start of the next activity.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	}
	
	/**
	 * Called by the handwriting pad to undo a row's signature: hides its marker and drops its
	 * entry from signImageMap.
	 */
	private HandWriteInterface writeInterface = new HandWriteInterface() {
		
		@Override
		public void clearWriteState(String fileName) {
			LinearLayout ll = (LinearLayout) docLayout.findViewById(R.id.layout_doc);
			// The argument is parsed as the row's view id, the same string passed to setLlId.
			LinearLayout ll1 = (LinearLayout) ll.findViewById(Integer.parseInt(fileName));
			TextView textTv = (TextView) ll1.findViewById(R.id.has_handwrite);
			TextView title = (TextView) ((LinearLayout) ll1.getChildAt(0) ).findViewById(R.id.tv_label);
			// Removal is by the row's title text, which is the key used when the image was stored.
			signImageMap.remove(title.getText());
			textTv.setVisibility(View.GONE);
		}
	};
}

/*
 * A sign-off screen builds one row per entry from a JSON list passed in the intent. On each row
 * the user can type an opinion, pick a preset opinion from a context menu, draw a handwritten
 * signature or view an existing one. onCreate parses the extras before initLayout adds the rows,
 * and each row keeps its handwriting as a PNG named after its label in a per-task folder. Save or
 * back gathers the typed text into the static signList and the Base64-encoded images into
 * signImageMap, then returns them through setResult. The view button fetches a preview link from
 * CollborateClient on a background task and opens DocIdeaDialogActivity with it.
 */
package com.bribetor.zwnma.activity.collaborate;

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
import com.bribetor.zwnma.activity.doc.DocFormHandWrite;
import com.bribetor.zwnma.activity.doc.DocIdeaDialogActivity;
import com.bribetor.zwnma.client.CollborateClient;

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
 * 协同办公签批界面
 * 
 */
public class CollborateSignActivity extends BaseActivity {
	/**
	 * Static, so it outlives this activity in the same process; onCreate rebuilds it only when it
	 * is null or empty, so labels and saved contents from an earlier launch are reused as they
	 * are.
	 */
	public static List<SignMsg> signList;// 签批信息
	private Button cancelBtn;
	private Button saveBtn;
	private EditText currentEdit;
	private String[] commonIdeas;// 常用意见
	/**
	 * Holds SIGN_SUCCESS or SIGN_FAILURE; onCreateContextMenu fills the menu only when it equals
	 * SIGN_SUCCESS, which the idea button sets.
	 */
	private String signState;// 意见文本点击是否弹出常用意见弹出框
	private LinearLayout docLayout;
	/**
	 * Filled in the same order as signList, one EditText per row, so saveSign can pair them by
	 * index.
	 */
	public List<EditText> signEtList = new ArrayList<EditText>();
	private  final String SIGN_SUCCESS = "true";
	private final String SIGN_FAILURE = "false";
	private String handWriteWeb;// 手写功能链接
	/**
	 * Row view ids are baseNum plus idCounter, so the first row gets 242384 and the second 242385;
	 * buttons carry that id as their tag to find their row again.
	 */
	private int baseNum = 242383;
	private int idCounter = 1;
	private TextView labelTv;
	private Button handwriteBtn;
	private Button viewSignBtn;
	private List handSignList = new ArrayList();
	private Bitmap mSignBitmap;
	private String signSubDir;
	/**
	 * Maps a row label (the PNG name without ".png") to the Base64 text of that image; any entry
	 * makes quit return the map together with path.
	 */
	private Map<String, String> signImageMap = new HashMap<String, String>();
	private ObjectMapper mapper = new ObjectMapper();
	private String docId;
	private String taskId;
	/**
	 * Recomputed on every addSign call but always the same folder, since signSubDir is fixed in
	 * onCreate.
	 */
	private String path;
	private String modify_name;
	/**
	 * Shared between the handwrite click, the dialog callback and createFile, so the saved image
	 * is named after the most recently clicked row.
	 */
	private String fileName;// 点击手写的文件名信息
	
	/**
	 * Parses the string as a row view id (the value given to DocFormHandWrite through setLlId),
	 * drops that row's image from signImageMap and hides its signed marker; a non-numeric string
	 * throws NumberFormatException.
	 */
	HandWriteInterface writeInterface=new HandWriteInterface(){
		@Override
		public void clearWriteState(String fileName) {
			int i = Integer.parseInt(fileName);
			// docLayout is itself R.id.layout_doc, so this lookup returns docLayout.
			LinearLayout docContent=(LinearLayout)docLayout.findViewById(R.id.layout_doc);
			LinearLayout ll = (LinearLayout) docContent.findViewById(i);
			TextView tv = (TextView) ll.findViewById(R.id.has_handwrite);// 已签批标识
			LinearLayout labelLay=(LinearLayout) ll.getChildAt(0);
			TextView labelTV=(TextView)labelLay.getChildAt(0);
			signImageMap.remove(labelTV.getText());
			tv.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_flows);
		String signInfo = getIntent().getStringExtra("signList");
		String commonIdeaString = getIntent().getStringExtra("commonIdeas");
		docId = getIntent().getStringExtra("docId");
		taskId = getIntent().getStringExtra("taskId");
		// Each task keeps its handwriting in its own folder, the one the deal screen reads at submit.
		signSubDir = taskId;
		// Both extras are required; without either, the screen closes before any field or row is
		// set up.
		if (StringHelper.isBlank(signInfo)
				|| StringHelper.isBlank(commonIdeaString)) {
			showToast("参数传递错误！", 2000);
			finish();
			return;
		}
		try {
			// 常用意见
			commonIdeas = commonIdeaString.split(",");
			// 签批信息
			List<Map<String, String>> msgs = mapper.readValue(signInfo,
					List.class);
			if (signList == null || signList.isEmpty()) {
				signList = new ArrayList<SignMsg>(msgs.size());
				for (Map<String, String> msg : msgs) {
					String msgId = msg.get("MODIF_NAME");
					signList.add(new SignMsg(msgId, ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initLayout();
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		findViewById(R.id.layout_top).setVisibility(View.GONE);
		findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		docLayout = (LinearLayout) findViewById(R.id.layout_doc);
		saveBtn = (Button) findViewById(R.id.btn_save);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		signState = SIGN_FAILURE;
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSign();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CollborateSignActivity.this.setResult(RESULT_CANCELED);
				CollborateSignActivity.this.finish();
			}
		});

		// Adds rows in list order, which the index pairing in saveSign depends on.
		for (int i = 0; i < signList.size(); i++) {
			addSign(signList.get(i));
		}
	}

	/**
	 * 添加签批信息
	 * 
	 * @param sign
	 */
	private void addSign(SignMsg sign) {
		// For example, taskId 77 gives <external storage>/nmafiles/sign/77/.
		path = Environment.getExternalStorageDirectory() + File.separator
				+ "nmafiles" + File.separator + "sign" + File.separator
				+ signSubDir + File.separator;
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.doc_signs_item, null);
		// Post-increment, so each row gets the next id and the counter moves on.
		int lyid = baseNum + idCounter++;
		ll.setId(lyid);
		// 请示标签
		labelTv = (TextView) ll.findViewById(R.id.tv_label);
		// 常用意见按钮
		TextView ideaBtn = (TextView) ll.findViewById(R.id.btn_idea);
		// 手写按钮
		handwriteBtn = (Button) ll.findViewById(R.id.handwring);
		// 查看按钮
		viewSignBtn = (Button) ll.findViewById(R.id.viewlook);
		handwriteBtn.setVisibility(View.VISIBLE);
		viewSignBtn.setVisibility(View.VISIBLE);
		viewSignBtn.setTag(lyid);
		handwriteBtn.setTag(lyid);

		// 手写
		handwriteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Handwriting needs mounted external storage; the task folder is created on first
				// use.
				if (hasStorage()) {
					File desFile = new File(path);
					if (!desFile.exists()) {
						desFile.mkdirs();
					}
					int viewId = Integer.parseInt(v.getTag().toString());
					LinearLayout ll = (LinearLayout) docLayout
							.findViewById(viewId);
					LinearLayout labelLay=(LinearLayout) ll.getChildAt(0);
					TextView labelTV=(TextView)labelLay.getChildAt(0);
					// 已签批标识
					final TextView labelTv = (TextView) ll
							.getChildAt(1);
					// 请示框
					final EditText signEt = (EditText) ll
							.getChildAt(2); 
					// The label text becomes the file name, so a row labelled X reads and writes
					// path + "X.png".
					fileName = labelTV.getText().toString();
					// 注意：写入和读取的字段名 fileName.png
					File f = new File(path + fileName + ".png");
					// The signed marker reflects whether that PNG is already on disk.
					if (!f.exists()) {// 没有写入，该字段还未签批
						labelTv.setVisibility(View.GONE);
					} else {
						labelTv.setVisibility(View.VISIBLE);
					}					
					DocFormHandWrite formHandWrite = new DocFormHandWrite(CollborateSignActivity.this,
							new DialogListener() {
						@Override
						public void refreshActivity(Object object) {
						// A null result from the dialog changes nothing; a bitmap is written to
						// disk, the marker is refreshed, and the file is re-encoded into
						// signImageMap, replacing any older entry for the label.
						if(object!=null){
								mSignBitmap = (Bitmap) object;
								File f = new File(path + fileName + ".png");
								createFile();
								if (!f.exists()) {// 没有写入，该字段还未签批
									labelTv.setVisibility(View.GONE);
								} else {
									labelTv.setVisibility(View.VISIBLE);
								}

								// 签批信息转换
								try {
									File img = new File(path + fileName + ".png");
									if (signImageMap.containsKey(fileName)) {
										signImageMap.remove(fileName);
									}
									String data = FileHelper.encodeBase64File(img);
									// Line breaks in the Base64 output are removed before storing.
									data = data.replaceAll("\n", "");
									signImageMap.put(fileName, data);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					},
					writeInterface);
					formHandWrite.setFilepath(path);
					formHandWrite.setFileName(fileName);
					formHandWrite.setLlId(v.getTag().toString());
					formHandWrite.show();
				} else {
					showToast("请插入内存卡！", 3000);
				}
			}
		});

		// 查看
		viewSignBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the row label for the background task, which sends it with docId and
				// taskId.
				int viewId = Integer.parseInt(v.getTag().toString());
				LinearLayout ll = (LinearLayout) docLayout
						.findViewById(viewId);
				LinearLayout labelLay=(LinearLayout) ll.getChildAt(0);
				TextView labelTV=(TextView)labelLay.getChildAt(0);
				modify_name = labelTV.getText().toString();
				new getPreSignAsy().execute("");
			}
		});

		final EditText signEt = (EditText) ll.findViewById(R.id.et_sign);// 输入框

		labelTv.setText(sign.msgName);
		signEt.setText(sign.msgContent);
		signEt.setTag(sign.msgName);
		// A row whose PNG already exists starts with its signed marker visible.
		File f = new File(path + sign.msgName + ".png");
		if (f.exists()) {
			View view = ll.getChildAt(1);
			view.setVisibility(View.VISIBLE);
		}
		// 常用意见
		ideaBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembers which box receives the choice, then registers docLayout and
				// long-clicks it so the context menu opens at once.
				currentEdit = signEt;
				signState = SIGN_SUCCESS;
				CollborateSignActivity.this.registerForContextMenu(docLayout);
				docLayout.performLongClick();
			}
		});
		signEtList.add(signEt);
		docLayout.addView(ll, LP_FW);
	}

	/** 创建上下文菜单 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		if (signState.equals(SIGN_SUCCESS)) {// 显示常用意见列表
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.setHeaderTitle("选择常用意见");
			for (int i = 0; i < commonIdeas.length; i++) {
				if (StringHelper.isBlank(commonIdeas[i])) {
					continue;
				}
				menu.add(0, i, i, commonIdeas[i]);
			}
		}
	}

	/**
	 * 设置签批信息
	 * */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id was set to the index into commonIdeas, so it picks the same text that was
		// shown.
		currentEdit.setText(commonIdeas[item.getItemId()]);
		return super.onContextItemSelected(item);
	}

	/**
	 * 保存签批信息
	 */
	private void saveSign() {
		// Saving proceeds when any box holds non-blank text or any image is known.
		boolean newsign = false;
		// signEtList and signList share indexes because rows are added in list order. A blank box
		// clears the earlier content.
		for (int i = 0; i < signEtList.size(); i++) {
			EditText et = signEtList.get(i);
			if (!StringHelper.isBlank(et.getText().toString().trim())) {
				newsign = true;
				signList.get(i).msgContent = et.getText().toString();
			} else {
				signList.get(i).msgContent = "";
			}
		}
		// With no image captured in this session, every file in the task folder is loaded; the
		// name up to its first dot becomes the key, so "A.png" maps to "A". If the folder is
		// missing, listFiles returns null and the exception is swallowed, leaving the map empty.
		if (signImageMap.size() != 0) {
			newsign = true;
		} else {
			try {
				File fold = new File(path);
				File[] listFiles = fold.listFiles();
				for (File file : listFiles) {
					int index = file.getName().indexOf(".");
					String itemKey = file.getName().substring(0, index);
					String data = FileHelper.encodeBase64File(file);
					signImageMap.put(itemKey, data);

				}
			} catch (Exception e) {

			}
			if (signImageMap.size() > 0) {
				newsign = true;
			}
		}
		// With neither text nor image, the screen stays open and shows a prompt.
		if (!newsign) {
			showToast("请您填写签批意见!", Toast.LENGTH_SHORT);
		} else {
			quit();
		}
	}

	/** 保存关闭Activity */
	private void quit() {
		// Back also comes here, so it returns whatever signList holds from the last save, without
		// reading the boxes.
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
			// 有签批内容则保存
			intent = new Intent();
			Bundle bundle = new Bundle();
			// With images, the map and folder path are returned; otherwise only an empty
			// "signImage" value is.
			if (signImageMap.size() >= 1) {
				bundle.putSerializable("signImageMap", (Serializable) signImageMap);
				bundle.putString("path", path);
			} else {
				bundle.putString("signImage", "");
			}
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		} else {
			// Nothing to return, so the caller sees a cancel.
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** 点击返回按钮 */
	@Override
	public void onBackPressed() {
		quit();
	}

	/** 保存图片 */
	private String createFile() {
		// Encodes mSignBitmap as PNG at quality 100 in memory, then writes the bytes to path +
		// fileName + ".png", overwriting any earlier file. The path is returned even if writing
		// failed.
		String filePath = null;
		String signDir = path;
		filePath = signDir + fileName + ".png";
		ByteArrayOutputStream dataStream = null;
		try {
			dataStream = new ByteArrayOutputStream();
			mSignBitmap
					.compress(Bitmap.CompressFormat.PNG, 100, dataStream);
			byte[] bytes = dataStream.toByteArray();
			if (bytes != null) {
				// 输出图片
				FileOutputStream out = new FileOutputStream(new File(filePath));
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filePath;

	}

	public boolean hasStorage() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * 签批信息
	 */
	public static class SignMsg {
		public String msgName;// 名称
		public String msgContent;// 意见内容

		public SignMsg(String msgName, String msgConet) {
			this.msgName = msgName;
			this.msgContent = msgConet;
		}
	}

	/**
	 * Shows a progress dialog, asks CollborateClient for the preview link of the selected row,
	 * then opens it or shows the reason it is unavailable.
	 */
	private class getPreSignAsy extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(CollborateSignActivity.this, "", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean flag = false;
			try {
				CollborateClient client = new CollborateClient();
				resInfo = client.getPreSign(docId, taskId,modify_name);
				// Success means a response code of 0 plus a non-blank VIEW_HAND_WEB; a null
				// response raises an exception here, whose message becomes msg.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					handWriteWeb = resInfo.getString("VIEW_HAND_WEB");
					if (!StringHelper.isBlank(handWriteWeb)) {
						flag = true;
					} else {
						msg = "暂无签批意见！";
					}
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					Intent intent = new Intent(CollborateSignActivity.this, DocIdeaDialogActivity.class);
					intent.putExtra("handWriteWeb", handWriteWeb);
					startActivity(intent);
				} else {
					showToast(msg, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), 0);
			} finally {
				// Dismissing in finally closes the dialog on success, failure and exception alike.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

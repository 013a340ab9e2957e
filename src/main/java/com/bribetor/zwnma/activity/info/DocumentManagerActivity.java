/*
 * Browses a server-side document tree in one of three groups ("1", "0" or "docum_share"), fetching
 * each folder listing through DocumentManagerClient on a background AsyncTask and showing it in a
 * ListView backed by dmliArrayList. The stack idOrder tracks the path of folder ids from the root
 * "-1" to the current folder, and path holds the matching breadcrumb text. Each fetched listing is
 * copied into a per-group map keyed by folder id, so moving back up or re-entering a folder reuses
 * it without a network call. Upload, new-folder, delete and move operations drop or replace those
 * cached entries and reload. Search, selection and move-destination browsing are modes carried by
 * searchTitle and moveState, which the item click handler, pressReturn and the submit button all
 * read.
 */
package com.bribetor.zwnma.activity.info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.file.FileDownloadActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.adapter.DocumentManagerAdapter;
import com.bribetor.zwnma.client.DocumentManagerClient;
import com.bribetor.zwnma.client.FileClient;
import com.bribetor.zwnma.domain.DocumentManagerListInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Most state is kept in fields shared by the click listeners and the AsyncTask inner classes,
 * which read them when they run rather than taking them as parameters; all of these run on the
 * main thread except doInBackground.
 */
public class DocumentManagerActivity extends BaseActivity {
	/**
	 * Upper bound for a new folder name, checked with String.length(), so it counts UTF-16 chars,
	 * not bytes.
	 */
	private static int FILE_NAME_LENGTH = 16;
	/**
	 * Folder id the next DocumentManagerAsync fetches; "-1" is the root, and onPreExecute pushes
	 * this value onto idOrder when not searching.
	 */
	private String id = "-1";
	private String group = "1";// 1代表我的文档0代表单位文档docum_share代表共享文档
	private String title = "我的文档";
	/**
	 * Breadcrumb shown in pathTextView; entering a folder appends "name/" and pressReturn strips
	 * the last segment, so it always keeps a trailing slash.
	 */
	private String path = "/我的文档/";
	private TextView pathTextView;
	private View searchView, bottomView;
	private EditText searchEditText;
	private ImageView searchButton, startSearchImageView, cleanSearchImageView;
	private Button myButton, unitButton, shareButton;
	private RelativeLayout topReturnRL, rightRL;
	private LinearLayout rightLL, newLL, uploadLL, moveLL, deleteLL, allLL,
			reverseLL, submitLL, cancleLL, moveCancleLL, moveLL2, moveLLBottom,
			optionLL;
	private ImageButton startSearchImageButton;
	private ListView listView;
	private EditText newFolderEditText;

	// 我的文档、单位文档和共享文档的数据分别存储在三个map中。
	private ArrayList<DocumentManagerListInfo> dmliArrayList = new ArrayList<DocumentManagerListInfo>();
	/**
	 * Cache of folder id to listing for group "1"; keepRecord only fills absent keys, so callers
	 * must remove a key to have a fresh fetch stored.
	 */
	private Map<String, ArrayList<DocumentManagerListInfo>> myMap = new HashMap<String, ArrayList<DocumentManagerListInfo>>();
	private Map<String, ArrayList<DocumentManagerListInfo>> unitMap = new HashMap<String, ArrayList<DocumentManagerListInfo>>();
	private Map<String, ArrayList<DocumentManagerListInfo>> shareMap = new HashMap<String, ArrayList<DocumentManagerListInfo>>();
	private DocumentManagerClient client = new DocumentManagerClient();
	private DocumentManagerAdapter adapter;
	/**
	 * An empty searchTitle means normal browsing; a non-empty one means the list holds search
	 * results, which changes onPreExecute, pressReturn and the back-key handling.
	 */
	private String msg, searchTitle = "";
	/**
	 * Request codes distinguish the three activities started for a result; onActivityResult
	 * branches on them.
	 */
	private final int REQUEST_DOCUMENT_OPTION = 13579;
	// 用于保存id的顺序。
	private Stack<String> idOrder = new Stack<String>();
	private FileClient fileClient = new FileClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zw_info_document_manager);
		init();
		// The first load uses the defaults id "-1" and group "1"; onPreExecute pushes "-1", giving
		// idOrder its root entry.
		new DocumentManagerAsync().execute("");
	}

	private void init() {
		title = getResources().getString(R.string.top_title_document_my);
		ImageView backImgView = (ImageView) this.findViewById(R.id.doc_back);
		ImageView homeImgView = (ImageView) this.findViewById(R.id.doc_home);
		backImgView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pressReturn();
			}
		});
		homeImgView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(DocumentManagerActivity.this,
						MainFragment.class));
			}
		});
		pathTextView = (TextView) this.findViewById(R.id.info_document_manager_path);
		searchView = (View) this.findViewById(R.id.info_document_manager_search);
		searchButton = (ImageView) this.findViewById(R.id.top_btn_search);
		searchButton.setOnClickListener(clickListener);
		searchEditText = (EditText) this.findViewById(R.id.search_edit);
		searchEditText.setHint("请输入文档名称进行查询");
		startSearchImageView = (ImageView) this.findViewById(R.id.btn_start_search);
		startSearchImageView.setOnClickListener(clickListener);
		cleanSearchImageView = (ImageView) this.findViewById(R.id.search_clean);
		cleanSearchImageView.setOnClickListener(clickListener);
		startSearchImageButton = (ImageButton) this
				.findViewById(R.id.search_image_btn);
		startSearchImageButton.setOnClickListener(clickListener);
		myButton = (Button) this.findViewById(R.id.document_manager_my);
		myButton.setOnClickListener(clickListener);
		unitButton = (Button) this.findViewById(R.id.document_manager_unit);
		unitButton.setOnClickListener(clickListener);
		shareButton = (Button) this.findViewById(R.id.document_manager_share);
		shareButton.setOnClickListener(clickListener);
		// Only when the cached flag is the string "true" does the three-button style apply and the
		// share button become visible; otherwise the layout's own defaults are kept.
		if (Cache.IS_HAVE_RELATIVEORG != null
				&& Cache.IS_HAVE_RELATIVEORG.equals("true")) {
			myButton.setBackgroundResource(R.drawable.bg_top_btn_three_left_pressed);
			unitButton
					.setBackgroundResource(R.drawable.bg_top_btn_three_middle_normal);
			shareButton
					.setBackgroundResource(R.drawable.bg_top_btn_three_right_normal);
			myButton.setTextColor(getResources().getColor(
					R.color.option_text_color));
			unitButton.setTextColor(getResources().getColor(R.color.white));
			shareButton.setTextColor(getResources().getColor(R.color.white));
			shareButton.setVisibility(View.VISIBLE);
		}
		rightRL = (RelativeLayout) this
				.findViewById(R.id.document_manager_bottom_rl);
		rightLL = (LinearLayout) this
				.findViewById(R.id.document_manager_bottom_ll);
		newLL = (LinearLayout) this
				.findViewById(R.id.document_manager_ll_new);
		newLL.setOnClickListener(clickListener);
		uploadLL = (LinearLayout) this
				.findViewById(R.id.document_manager_ll_upload);
		uploadLL.setOnClickListener(clickListener);
		moveLL = (LinearLayout) this
				.findViewById(R.id.document_manager_ll_move);
		moveLL.setOnClickListener(clickListener);
		deleteLL = (LinearLayout) this
				.findViewById(R.id.document_manager_ll_delete);
		deleteLL.setOnClickListener(clickListener);
		allLL = (LinearLayout) this.findViewById(R.id.mail_list_ll_all);
		allLL.setOnClickListener(clickListener);
		reverseLL = (LinearLayout) this.findViewById(R.id.mail_list_ll_reverse);
		reverseLL.setOnClickListener(clickListener);
		submitLL = (LinearLayout) this.findViewById(R.id.mail_list_ll_submit);
		submitLL.setOnClickListener(clickListener);
		cancleLL = (LinearLayout) this.findViewById(R.id.mail_list_ll_cancle);
		cancleLL.setOnClickListener(clickListener);
		listView = (ListView) this.findViewById(R.id.new_listview);
		moveToImageView = (ImageView) this.findViewById(R.id.mail_list_bottom_right2_image3);
		moveToTextView = (TextView) this.findViewById(R.id.mail_list_bottom_right2_txt3);
		moveLLBottom = (LinearLayout) this
				.findViewById(R.id.document_manager_bottom_ll2);
		moveLL2 = (LinearLayout) this
				.findViewById(R.id.document_manager_ll_move2);
		moveLL2.setOnClickListener(clickListener);
		moveCancleLL = (LinearLayout) this
				.findViewById(R.id.document_manager_ll_move_cancle);
		moveCancleLL.setOnClickListener(clickListener);
		optionLL = (LinearLayout) this.findViewById(R.id.layout_file_list);
		// The upload button opens this view's context menu by calling performLongClick on it, so
		// the menu items in onCreateContextMenu act as upload choices.
		registerForContextMenu(optionLL);
		bottomView = findViewById(R.id.info_document_manager_bottom);
	}

	private final int REQUEST_DOCUMENT_DOWNLOAD_OR_OPEN = 147258;
	private final int REQUEST_DOCUMENT_UPLOAD = 239342;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 to 3 are passed to FileUploadActivity as operType; id 4 falls to the default
		// branch and only closes the menu.
		menu.add(0, 1, 1, "手机拍照");
		menu.add(0, 2, 1, "本机相册");
		menu.add(0, 3, 2, "选择本地文件");
		menu.add(0, 4, 3, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The three upload cases build the same intent and differ only in operType; the target
		// folder is the current top of idOrder, groupId is fixed at "1", and the result returns
		// through REQUEST_DOCUMENT_UPLOAD.
		case 1: {
			intent = new Intent(this, FileUploadActivity.class);
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("uploadType", 3);
			intent.putExtra("parent", idOrder.peek());
			intent.putExtra("groupId", "1");
			startActivityForResult(intent, REQUEST_DOCUMENT_UPLOAD);
			break;
		}
		case 2: {
			intent = new Intent(this, FileUploadActivity.class);
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("uploadType", 3);
			intent.putExtra("parent", idOrder.peek());
			intent.putExtra("groupId", "1");
			startActivityForResult(intent, REQUEST_DOCUMENT_UPLOAD);
			break;
		}
		case 3: {
			intent = new Intent(this, FileUploadActivity.class);
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("uploadType", 3);
			intent.putExtra("parent", idOrder.peek());
			intent.putExtra("groupId", "1");
			startActivityForResult(intent, REQUEST_DOCUMENT_UPLOAD);
			break;
		}
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	private void startSearch() {
		// A blank or whitespace-only query only shows a toast; no request is made and the current
		// list stays.
		if (searchEditText.getText().toString().trim().equals("")) {
			showToast("请输入查询内容!", 2000);
		} else {
			searchTitle = searchEditText.getText().toString().trim();
			pathTextView.setText("搜索结果");
			// Cleared first because DocumentManagerAsync appends results to dmliArrayList rather
			// than replacing it.
			dmliArrayList.clear();
			if (group.equals("1")) {
				// In group "1" the new and upload buttons are hidden while results are shown;
				// pressReturn makes them visible again when the search is left.
				newLL.setVisibility(View.INVISIBLE);
				uploadLL.setVisibility(View.INVISIBLE);
			} else {
				if (group.equals("0")) {
					rightRL.setVisibility(View.VISIBLE);
					rightLL.setVisibility(View.GONE);
					moveLLBottom.setVisibility(View.GONE);
					newLL.setVisibility(View.VISIBLE);
					uploadLL.setVisibility(View.VISIBLE);
				} else {
					rightLL.setVisibility(View.GONE);
					moveLLBottom.setVisibility(View.GONE);
					newLL.setVisibility(View.VISIBLE);
					uploadLL.setVisibility(View.VISIBLE);
				}
			}
			// With searchTitle set, onPreExecute does not push id, so the stack still ends at the
			// folder the search was started from and pressReturn can restore it.
			new DocumentManagerAsync().execute("");
			InputMethodManager im = ((InputMethodManager) searchEditText.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE));
			//隐藏Softkeyboard  
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Tags 1, 2 and 3 choose groups "1", "0" and "docum_share"; initBeforeFirstRequest resets
	 * navigation to id "-1" before the root listing is loaded.
	 */
	private void sortBtnPressed(int tag) {
		switch (tag) {
		case 1:
			initBeforeFirstRequest("1");
			break;
		case 2:
			initBeforeFirstRequest("0");
			break;
		case 3:
			initBeforeFirstRequest("docum_share");
			break;
		default:
			break;
		}
		new DocumentManagerAsync().execute("");
	}

	/**
	 * Stores the listing under the current id in the map for the current group; an existing entry
	 * is kept as is, so a repeated fetch of a cached folder does not replace it.
	 */
	private void keepRecord(ArrayList<DocumentManagerListInfo> dmliList) {
		if (group.equals("1")) {
			if (myMap.get(id) == null) {
				myMap.put(id, dmliList);
			}
		} else {
			if (group.equals("0")) {
				if (unitMap.get(id) == null) {
					unitMap.put(id, dmliList);
				}
			} else {
				if (shareMap.get(id) == null) {
					shareMap.put(id, dmliList);
				}
			}
		}
	}

	/**
	 * Has two modes: leaving search results restores the cached listing of the top folder with no
	 * network call; otherwise it goes up one level. Nothing happens while moveState is "1", but in
	 * move-destination mode ("2") it still navigates.
	 */
	private void pressReturn() {
		if (!searchTitle.equals("")) {
			searchTitle = "";
			searchEditText.setText("");
			dmliArrayList.clear();
			pathTextView.setText(path);
			// After a search, the cached listing of the current folder is restored.
			if (!idOrder.isEmpty()) {
				if (group.equals("1")) {
					for (DocumentManagerListInfo d : myMap.get(idOrder.peek())) {
						dmliArrayList.add(d);
					}
					adapter.notifyDataSetChanged();
					// Only group "1" turns new/upload back on here, matching startSearch, which
					// only hides them for group "1".
					newLL.setVisibility(View.VISIBLE);
					uploadLL.setVisibility(View.VISIBLE);
					return;
				}
				if (group.equals("0")) {
					for (DocumentManagerListInfo d : unitMap.get(idOrder.peek())) {
						dmliArrayList.add(d);
					}
					adapter.notifyDataSetChanged();
					return;
				}
				for (DocumentManagerListInfo d : shareMap.get(idOrder.peek())) {
					dmliArrayList.add(d);
				}
				adapter.notifyDataSetChanged();
				return;
			}
		} else if (!moveState.equals("1")) {
			// Popping the root entry empties the stack and finishes the activity; the back key
			// avoids this case, but the back image calls this method directly.
			idOrder.pop();
			if (idOrder.size() == 0) {
				finish();
			} else {
				id = idOrder.peek();
				dmliArrayList.clear();
				if (group.equals("1")) {
					for (DocumentManagerListInfo d : myMap.get(id)) {
						dmliArrayList.add(d);
					}
				} else {
					if (group.equals("0")) {
						for (DocumentManagerListInfo d : unitMap.get(id)) {
							dmliArrayList.add(d);
						}
					} else {
						for (DocumentManagerListInfo d : shareMap.get(id)) {
							dmliArrayList.add(d);
						}
					}
				}
				adapter.notifyDataSetChanged();
				// Example: "/我的文档/a/b/" loses its trailing slash to give "/我的文档/a/b", then is cut
				// after the last "/" to give "/我的文档/a/".
				String tmp = path.substring(0, path.length() - 1);
				tmp = tmp.substring(0, tmp.lastIndexOf("/") + 1);
				path = tmp;
				pathTextView.setText(tmp);
			}
		}
	}

	/**
	 * Key code 4 is the back key; it is handled here only on the first press (repeat count 0) and
	 * only when deeper than the root or showing search results, otherwise default handling runs,
	 * which can close the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != 4 || event.getRepeatCount() != 0
				|| (idOrder.size() <= 1 && searchTitle.equals(""))) {
			return super.onKeyDown(keyCode, event);
		}
		pressReturn();
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The option activity reports "open" or another operType; the download activity gets
			// downloadType 4 plus the id, type and name saved when the file row was tapped.
			if (requestCode == REQUEST_DOCUMENT_OPTION) {
				intent = new Intent(this, FileDownloadActivity.class);
				intent.putExtra("downloadType", 4);
				intent.putExtra("fileId", downloadOrOpenId);
				intent.putExtra("fileType", downloadOrOpenType);
				if (data.getExtras().getString("operType").equals("open")) {
					intent.putExtra("isOpen", true);
				} else {
					intent.putExtra("isOpen", false);
				}
				intent.putExtra("fileName", downloadOrOpenName);
				startActivityForResult(intent, REQUEST_DOCUMENT_DOWNLOAD_OR_OPEN);
			} else {
				if (requestCode == REQUEST_DOCUMENT_DOWNLOAD_OR_OPEN) {
					// The saved file selection is cleared once the download or open activity
					// finishes, on success or cancel.
					downloadOrOpenId = "";
					downloadOrOpenName = "";
					downloadOrOpenType = "";
				} else {
					if (requestCode == REQUEST_DOCUMENT_UPLOAD) {
						// After an upload, the current folder's cached entry in myMap is dropped
						// and the folder is fetched again; the list is cleared first because the
						// fetch appends.
						dmliArrayList.clear();
						myMap.remove(idOrder.peek());
						id = idOrder.peek();
						// Popping before the fetch keeps the depth unchanged, since onPreExecute
						// pushes id again. The parent's cached row for this folder is updated: a
						// REALSIZE text "该文件夹下有3项" yields "3" between "有" and "项" and becomes
						// "该文件夹下有4项".
						if (idOrder.size() > 1) {
							idOrder.pop();
							for (DocumentManagerListInfo d : myMap.get(idOrder.peek())) {
								if (d.getId().equals(id)) {
									String title = d.getRealSize();
									int start = title.indexOf("有");
									int end = title.indexOf("项");
									String res = title.substring(start + 1,end);
									int lastNum = Integer.parseInt(res)+1;
									d.setRealSize("该文件夹下有"+ lastNum +"项");
								}
							}
						}else{
							// At the root the stack is replaced with an empty one, so the push in
							// onPreExecute leaves just the root id.
							idOrder = new Stack<String>();
						}
						new DocumentManagerAsync().execute("");
					}
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == REQUEST_DOCUMENT_DOWNLOAD_OR_OPEN) {
				downloadOrOpenId = "";
				downloadOrOpenName = "";
				downloadOrOpenType = "";
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the listing for the current id, group and searchTitle, read from the fields when the
	 * task runs; results are appended to dmliArrayList, so every caller clears it when it needs a
	 * fresh list.
	 */
	private class DocumentManagerAsync extends
			AsyncTask<String, Integer, Boolean> {

		protected void onPreExecute() {
			if (searchTitle.equals("")) {
				// Search results are not pushed, so the stack keeps pointing at the folder the
				// search was run from.
				idOrder.push(id);
			}
			if (searchTitle.equals("")) {
				pathTextView.setText(path);
			}
			progressDialog = CustomProgressDialog.show(
					DocumentManagerActivity.this, "", "正在获取列表，请稍候...");
		}

		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getDocumentList(id, group, searchTitle);
				// A success code of 0 means success; otherwise msg holds the server message, a
				// fallback text, or the exception message, which onPostExecute shows.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else if (resInfo != null) {
					msg = resInfo.getMsg();
				} else {
					msg = "列表获取失败";
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					List<Map<String, String>> listResult = resInfo
							.getList("DOCUMENT_LIST");
					if (listResult != null && listResult.size() != 0) {
						for (Map<String, String> map : listResult) {
							DocumentManagerListInfo dmli = new DocumentManagerListInfo();
							dmli.setId(map
									.get("ID"));
							dmli
									.setPid(map
											.get("PID"));
							dmli
									.setExtension(map
											.get("EXTENSION"));
							dmli
									.setName(map
											.get("NAME"));
							dmli
									.setRealSize(map
											.get("REALSIZE")
											.toString());
							dmli
									.setUserName(map
											.get("USERNAME"));
							String relateOrg = map
									.get("IS_HAVE_RELATIVEORG");
							dmli.setIfShow(false);
							dmli.setIfChecked(false);
							dmliArrayList.add(dmli);
						}
						// The adapter is built once, on the first non-empty result, and holds
						// dmliArrayList itself, so later in-place changes only need
						// notifyDataSetChanged.
						if (adapter == null) {
							adapter = new DocumentManagerAdapter(
									DocumentManagerActivity.this, dmliArrayList);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						if (searchTitle.equals("")) {
							// The cache stores a new list so that clearing dmliArrayList does not
							// empty it; the item objects are shared, so later ifShow/ifChecked
							// changes also reach cached items.
							ArrayList<DocumentManagerListInfo> tt = new ArrayList<DocumentManagerListInfo>();
							for (DocumentManagerListInfo d : dmliArrayList) {
								tt.add(d);
							}
							keepRecord(tt);
						}
						// The listener is set again after each non-empty load; it reads moveState,
						// group and the maps when tapped, not when set.
						listView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										DocumentManagerListInfo dmli = dmliArrayList
												.get(arg2);
										// ifShow marks selection mode (checkboxes visible); there
										// a tap only toggles the item's checked flag.
										if (dmli.getIfShow()) {
											dmliArrayList.get(arg2)
													.setIfChecked(
															!dmli.getIfChecked());
											adapter.notifyDataSetChanged();
										} else {
											if (dmli.getExtension()
													.equals("folder")) {
												id = dmli.getId();
												if (group.equals("1")) {
													// In move-destination mode, a folder whose id is
													// found as a substring of the comma-joined moveParam
													// is refused, e.g. moveParam "12,15," with id "15".
													if (moveState
															.equals("2")) {
														if (moveParam
																.indexOf(id) >= 0) {
															showToast(
																	"不能将父级目录移动到它的子级!",
																	2000);
															return;
														}
													}
													// A cached folder is shown straight from the map; id
													// is pushed here because no task runs and
													// onPreExecute will not push it.
													if (myMap.get(id) != null) {
														dmliArrayList.clear();
														for (DocumentManagerListInfo d : myMap
																.get(dmli
																		.getId())) {
															dmliArrayList
																	.add(d);
														}
														adapter
																.notifyDataSetChanged();
														path = path
																+ dmli
																		.getName()
																+ "/";
														pathTextView
																.setText(path);
														searchTitle = "";
														idOrder.push(id);
														return;
													}
												} else if (group
														.equals("docum_share")) {
													if (moveState
															.equals("2")) {
														if (moveParam
																.indexOf(id) >= 0) {
															showToast(
																	"不能将父级目录移动到它的子级!",
																	2000);
															return;
														}
													}
													if (shareMap.get(id) != null) {
														dmliArrayList.clear();
														for (DocumentManagerListInfo d : shareMap
																.get(dmli
																		.getId())) {
															dmliArrayList
																	.add(d);
														}
														adapter
																.notifyDataSetChanged();
														path = path
																+ dmli
																		.getName()
																+ "/";
														pathTextView
																.setText(path);
														searchTitle = "";
														idOrder.push(id);
														return;
													}
												} else if (unitMap.get(id) != null) {
													dmliArrayList.clear();
													for (DocumentManagerListInfo d : unitMap
															.get(dmli.getId())) {
														dmliArrayList.add(d);
													}
													adapter
															.notifyDataSetChanged();
													path = path
															+ dmli.getName()
															+ "/";
													pathTextView.setText(path);
													searchTitle = "";
													idOrder.push(id);
													return;
												}
												// An uncached folder extends path, empties the list
												// and fetches; onPreExecute pushes id and shows the
												// new path.
												path = path + dmli.getName()
														+ "/";
												searchTitle = "";
												dmliArrayList.clear();
												adapter.notifyDataSetChanged();
												new DocumentManagerAsync()
														.execute("");
											} else if (moveState.equals("0")) {
												if (dmli.getExtension().equals(
														"onlineFile")) {
													showToast("请在PC端查看在线编辑" +
															"类型的文档！",
															30 * 100);
												} else {
													intent = new Intent(
															DocumentManagerActivity.this,
															DocumentManagerOptionActivity.class);
													// id, type and name are kept in fields because
													// onActivityResult needs them after the option
													// activity returns.
													downloadOrOpenId = "";
													downloadOrOpenType = "";
													downloadOrOpenName = "";
													downloadOrOpenId = dmli
															.getId();
													downloadOrOpenType = dmli
															.getType();
													downloadOrOpenName = dmli
															.getName();
													startActivityForResult(
															intent,
															REQUEST_DOCUMENT_OPTION);
												}
											}
										}
									}
								});
						// Returning here skips the empty-result handling below.
						return;
					}
					if (!searchTitle.equals("")) {
						showToast("无查询结果", 2000);
						dmliArrayList.clear();
						adapter.notifyDataSetChanged();
					} else {
						// An empty folder gets an empty cached entry, so returning to it shows an
						// empty list without fetching again.
						msg = path + "下没有内容";
						showToast(msg, 2000);
						ArrayList<DocumentManagerListInfo> tmp = new ArrayList<DocumentManagerListInfo>();
						keepRecord(tmp);
					}
				} else {
					showToast(msg, 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取列表失败!", 2000);
			} finally {
				// The progress dialog is dismissed on every path, including a thrown exception.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Creates newFolderName inside the top of idOrder; on success the reply's DOCUMENT_LIST
	 * replaces the shown list and overwrites the myMap entry for that folder, unlike keepRecord,
	 * which keeps existing entries.
	 */
	private class addFolderAsync extends AsyncTask<String, Integer, Boolean> {

		protected void onPreExecute() {
			// Resets the shared msg and resInfo so values from an earlier task are not shown by
			// this one.
			msg = "";
			resInfo = null;
			progressDialog = CustomProgressDialog.show(
					DocumentManagerActivity.this, "", "正在新建文件夹，请稍候...");
		}

		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client
						.addDocumentFolder(idOrder.peek(), newFolderName);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else if (resInfo != null) {
					msg = resInfo.getMsg();
				} else {
					msg = "文件夹新建失败";
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					List<Map<String, String>> listResult = resInfo
							.getList("DOCUMENT_LIST");
					dmliArrayList.clear();
					for (Map<String, String> map : listResult) {
						DocumentManagerListInfo dmli = new DocumentManagerListInfo();
						dmli.setId(map.get("ID"));
						dmli
								.setPid(map
										.get("PID"));
						dmli
								.setExtension(map
										.get("EXTENSION"));
						dmli.setName(map.get("NAME"));
						// String.valueOf turns a missing REALSIZE into the text "null" instead of
						// throwing.
						dmli.setRealSize(new StringBuilder(
								String
										.valueOf(map
												.get("REALSIZE")))
								.toString());
						dmli.setUserName(map
								.get("USERNAME"));
						dmli.setIfShow(false);
						dmli.setIfChecked(false);
						dmliArrayList.add(dmli);
					}
					ArrayList<DocumentManagerListInfo> tmp = new ArrayList<DocumentManagerListInfo>();
					for (DocumentManagerListInfo d : dmliArrayList) {
						tmp.add(d);
					}
					myMap.put(idOrder.peek(), tmp);
					if (adapter == null) {
						adapter = new DocumentManagerAdapter(
								DocumentManagerActivity.this, dmliArrayList);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else if (resInfo != null) {
					showToast(msg, 2000);
				} else {
					showToast("新建文件夹失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("新建文件夹失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Parameters are parent ids, then comma-joined file ids, as passed by the submit handler; the
	 * group sent to the client is fixed at "1".
	 */
	private class deleteAsync extends AsyncTask<String, Integer, Boolean> {
		String deleteIds;

		protected void onPreExecute() {
			msg = "";
			resInfo = null;
			progressDialog = CustomProgressDialog.show(
					DocumentManagerActivity.this, "", "正在删除，请稍候...");
		}

		protected Boolean doInBackground(String... params) {
			try {
				deleteIds = params[1];
				resInfo = client.deleteDocument(params[0], "1", deleteIds);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					// The whole myMap cache is cleared on success because a deleted folder's
					// contents can appear in other cached listings.
					myMap.clear();
					return true;
				} else if (resInfo != null) {
					msg = resInfo.getMsg();
				} else {
					msg = "删除失败";
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// On success navigation resets to the group "1" root, and the reload starts in
					// the finally block after the dialog is dismissed.
					initBeforeFirstRequest("1");
				} else {
					showToast(msg, 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("删除失败！", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
					if (result) {
						new DocumentManagerAsync().execute("");
					}
				}
			}
		}
	}

	/**
	 * Moves the ids in moveParam into moveTargetId; onPreExecute leaves move mode and search so
	 * the following reload is a plain browse.
	 */
	private class moveAsync extends AsyncTask<String, Integer, Boolean> {

		protected void onPreExecute() {
			resInfo = null;
			searchTitle = "";
			moveState = "0";
			progressDialog = CustomProgressDialog.show(
					DocumentManagerActivity.this, "", "正在移动，请稍候...");
		}

		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.moveDocument(moveParam, moveTargetId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					// A successful move clears every cached listing, since both source and target
					// listings change.
					myMap.clear();
					return true;
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					initBeforeFirstRequest("1");
				} else {
					// Any failure shows this fixed text, whether or not msg was set in the
					// background.
					msg = "移动失败";
					showToast(msg, 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("移动失败！", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
					// The reload here runs whether or not the move succeeded, as long as a
					// progress dialog was shown.
					new DocumentManagerAsync().execute("");
				}
			}
		}
	}

	/**
	 * One listener serves all buttons in the layout and dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_btn_search:
				if (searchView.getVisibility() == View.GONE) {
					searchView.setVisibility(View.VISIBLE);
				} else {
					searchView.setVisibility(View.GONE);
				}
				break;
			case R.id.search_clean:
				searchEditText.setText("");
				break;
			case R.id.search_image_btn:
				startSearch();
				break;
			case R.id.btn_start_search:
				startSearch();
				break;
			case R.id.document_manager_my:
				sortBtnPressed(1);
				break;
			case R.id.document_manager_unit:
				sortBtnPressed(2);
				break;
			case R.id.document_manager_share:
				sortBtnPressed(3);
				break;
			case R.id.document_back_parent:
				pressReturn();
				break;
			// Entering move selection shows checkboxes on every item and the select/submit bar,
			// labels submit as "移动至", sets moveState "1" and records the current folder as the
			// move source.
			case R.id.document_manager_ll_move:
				if (dmliArrayList.size() > 0) {
					rightRL.setVisibility(View.GONE);
					rightLL.setVisibility(View.VISIBLE);
					moveLLBottom.setVisibility(View.GONE);
					bottomView.setVisibility(View.VISIBLE);
					for (DocumentManagerListInfo dmli : dmliArrayList) {
						dmli.setIfShow(true);
					}
					adapter.notifyDataSetChanged();
					moveToImageView
							.setBackgroundResource(R.drawable.ic_btn_export);
					moveToTextView.setText("移动至");
					moveState = "1";
					moveSourceId = idOrder.peek();
				}
				break;
			// Delete selection uses the same UI but leaves moveState at "0", so submit treats the
			// checked items as a delete.
			case R.id.document_manager_ll_delete:
				if (dmliArrayList.size() > 0) {
					rightRL.setVisibility(View.GONE);
					rightLL.setVisibility(View.VISIBLE);
					moveLLBottom.setVisibility(View.GONE);
					bottomView.setVisibility(View.VISIBLE);
					for (DocumentManagerListInfo dmli : dmliArrayList) {
						dmli.setIfShow(true);
					}
					adapter.notifyDataSetChanged();
					moveToImageView
							.setBackgroundResource(R.drawable.ic_btn_submit);
					moveToTextView.setText("确定");
				}
				break;
			case R.id.document_manager_ll_new:
				LayoutInflater factory = LayoutInflater.from(DocumentManagerActivity.this);
				final View view = factory.inflate(R.layout.info_document_manager_new_folder, null);
				newFolderEditText = (EditText) view.findViewById(R.id.info_document_manager_new_folder_ed);
				AlertDialog.Builder builder = new AlertDialog.Builder(DocumentManagerActivity.this);
				builder.setTitle("新建文件夹");
				builder.setView(view);
				builder.setPositiveButton("新建", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						newFolderName = newFolderEditText.getText().toString().trim();
						String toastMsg = "";
						Boolean ifSuccess = true;
						String[] reg = { "^[a-zA-Z0-9_\u4e00-\u9fa5]+$" };
						if (newFolderName.equals("")) {
							ifSuccess = false;
							toastMsg = "请输入文件夹名称";
						} else {
							if (newFolderName.length() > FILE_NAME_LENGTH) {
								ifSuccess = false;
								toastMsg = "文件名称不能超过" + FILE_NAME_LENGTH + "个字符";
							} else {
								if (!ifMeetRequire(newFolderName, reg)) {
									ifSuccess = false;
									toastMsg = "文件名称只能包含中文，英文、数字和下划数,";
								}
							}
						}
						// The duplicate check runs even after an earlier failure and overwrites
						// toastMsg, so the duplicate message is the one shown.
						for (DocumentManagerListInfo d : dmliArrayList) {
							if (d.getExtension().equals("folder")) {
								if (d.getName().equals(newFolderName)) {
									ifSuccess = false;
									toastMsg = "已经有存在的文件名，请重新命名！";
								}
							}
						}
						if (!ifSuccess) {
							showToast(toastMsg, 2 * 1000);
							Field field;
							try {
								// Setting the superclass field mShowing to false makes the
								// automatic dismiss after a button click leave the dialog open; if
								// the field is not found, the exception is printed and the dialog
								// closes as usual.
								field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为false，使对话框点击按钮后不关闭
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							new addFolderAsync().execute("");
							try {
								// Restoring mShowing to true lets the button's automatic dismiss
								// close the dialog after an earlier failed attempt left it false.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为true，使对话框可以正常关闭
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，使对话框可以正常关闭
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				builder.show();
				break;
			case R.id.document_manager_ll_upload:
				optionLL.performLongClick();
				break;
			case R.id.mail_list_ll_all:
				adapter.checkAll();
				adapter.notifyDataSetChanged();
				break;
			case R.id.mail_list_ll_reverse:
				adapter.reverse();
				adapter.notifyDataSetChanged();
				break;
			case R.id.mail_list_ll_submit:
				bottomView.setVisibility(View.VISIBLE);
				Boolean ifChecked = false;
				// pos is filled with -1 and gets the indices of checked rows only in delete mode.
				pos = new int[dmliArrayList.size()];
				for (int i = 0; i < pos.length; i++) {
					pos[i] = -1;
				}
				int j = 0;
				moveParam = "";
				String param = "";
				String parentIds = "";
				Boolean ifHasFolder = false;
				for (int i = 0; i < dmliArrayList.size(); i++) {
					if (dmliArrayList.get(i).getIfChecked()) {
						ifChecked = true;
						if (moveState.equals("0")) {//只有moveState是0的时候才记录位置
							pos[j++] = i;
						}
						// Ids are joined with a trailing comma, e.g. "12,15,"; parentIds has its
						// trailing comma stripped below, giving e.g. "3,3".
						param += dmliArrayList.get(i).getId() + ",";
						parentIds += dmliArrayList.get(i).getPid() + ",";
						moveParam = param;
						if (dmliArrayList.get(i).getExtension().equals("folder")) {
							ifHasFolder = true;
						}
					}
				}
				final String fileids = param;
				if (parentIds.length() > 0) {
					parentIds = parentIds.substring(0, parentIds.length() - 1);
				}
				final String parentids = parentIds;
				if (ifChecked) {
					// With moveState "0" the checked items are deleted after a confirmation
					// dialog, with a stronger warning when a folder is among them.
					if (moveState.equals("0")) {
						String tips = "";
						if(ifHasFolder) {
							tips = "删除操作将会删除文件夹下的所有内容，您确认要删除选中项吗?";
						}
						/*	弹出对话框，进行二次确认。*/
						new AlertDialog.Builder(DocumentManagerActivity.this)
								.setTitle("").setMessage(ifHasFolder?tips:"您确认要删除选中项吗?").setPositiveButton(
										"确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										new deleteAsync().execute(
												parentids, fileids, "1");
									}
								}).setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								}).show();
					} else {
						// With moveState "1" the selection is kept in moveParam and the view
						// switches to browsing "我的文档" from the root to pick a destination
						// (moveState "2").
						if (moveState.equals("1")) {
							path = "/我的文档/";
							pathTextView.setText(path);
							rightRL.setVisibility(View.GONE);
							rightLL.setVisibility(View.GONE);
							moveLLBottom.setVisibility(View.VISIBLE);
							moveState = "2";
							/*
							 * 显示目标文件夹的时候将其前面的checkbox消除掉，
							 * 不再显示。
							 */
							for(DocumentManagerListInfo d : dmliArrayList) {
								d.setIfShow(false);
								d.setIfChecked(false);
							}
							dmliArrayList.clear();
							/*
							 * 如果不在根目录，就把根目录之后的id都弹出去。
							 */
							if (idOrder.size() != 1) {
								// Pops down to the root entry "-1", which initBeforeFirstRequest
								// and the first load place at the bottom.
								while (!idOrder.peek().equals("-1")) {
									idOrder.pop();
								}
							}
							/*
							 * 若之前使用了搜索功能，清空搜索条件并记录为搜索后的移动。
							 */
							if(!searchTitle.equals("")) {
								searchTitle = "";
								searchEditText.setText("");
								ifSearchMove = true;
							}
							// The root listing comes from myMap under "-1", so the root of group
							// "1" must have been fetched and cached.
							for (DocumentManagerListInfo d : myMap
									.get(idOrder.peek())) {
								dmliArrayList.add(d);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					if (moveState.equals("0")) {
						showToast("请选择要删除的文件夹或文档!",2000);
					} else if (moveState.equals("1")) {
							showToast("请选择要移动的文档!", 2000);
					}
				}
				break;
			// Leaves selection mode: checkboxes hidden, normal bottom bar back and moveState "0".
			case R.id.mail_list_ll_cancle:
				for (DocumentManagerListInfo d : dmliArrayList) {
					d.setIfShow(false);
					d.setIfChecked(false);
				}
				bottomView.setVisibility(View.VISIBLE);
				rightRL.setVisibility(View.VISIBLE);
				rightLL.setVisibility(View.GONE);
				moveLLBottom.setVisibility(View.GONE);
				moveState = "0";
				adapter.notifyDataSetChanged();
				break;
			// Leaves destination browsing without moving; the list stays on whichever folder was
			// reached.
			case R.id.document_manager_ll_move_cancle:
				bottomView.setVisibility(View.VISIBLE);
				rightRL.setVisibility(View.VISIBLE);
				rightLL.setVisibility(View.GONE);
				moveLLBottom.setVisibility(View.GONE);
				moveState = "0";
				for (DocumentManagerListInfo d : dmliArrayList) {
					d.setIfShow(false);
					d.setIfChecked(false);
				}
				adapter.notifyDataSetChanged();
				ifSearchMove = false;
				break;
			// Confirms the move into the folder now shown; outside a search-started move, choosing
			// the source folder only shows a toast.
			case R.id.document_manager_ll_move2:
				moveTargetId = idOrder.peek();
				if (moveTargetId.equals(moveSourceId) && !ifSearchMove) { // 同一级目录下不进行数据移动操作
					showToast("请选择不同的文件夹进行移动操作!", 2000);
					break;
				}
				moveTargetId = idOrder.peek();
				// Both target and source cache entries are dropped so their listings are fetched
				// again.
				myMap.remove(moveTargetId); // 移除目标文件夹的缓存
				if (myMap.get(moveSourceId) != null) { // 原文件夹中若有原缓存，则移除
					myMap.remove(moveSourceId);
				}
				// Popping keeps the depth right for the push in onPreExecute when moveAsync
				// reloads after a failure; on success initBeforeFirstRequest replaces the stack
				// anyway.
				if (idOrder.size() > 1) { // 根目录不弹出
					idOrder.pop();
				}else{
					/*
					 * 在根目录时重新初始化保存文件夹id的Stack。
					 */
					idOrder = new Stack<String>();
				}
				new moveAsync().execute("");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resets navigation to id "-1" of the given group and clears search, selection and move state;
	 * the parameter shadows the field until it is assigned below.
	 */
	private void initBeforeFirstRequest(String group) {
		id = "-1";
		searchTitle = "";
		searchEditText.setText("");
		idOrder = new Stack<String>();
		moveState = "0";
		ifSearchMove = false;
		// Item flags are reset before clearing because cached lists hold the same objects.
		if (dmliArrayList.size() > 0) {
			for (DocumentManagerListInfo d : dmliArrayList) {
				d.setIfShow(false);
				d.setIfChecked(false);
			}
			dmliArrayList.clear();
			adapter.notifyDataSetChanged();
		}
		this.group = group;
		if ("true".equals(Cache.IS_HAVE_RELATIVEORG)) {
			if (group.equals("1")) {
				path = "/我的文档/";
				myButton.setBackgroundResource(R.drawable.bg_top_btn_three_left_pressed);
				unitButton
						.setBackgroundResource(R.drawable.bg_top_btn_three_middle_normal);
				shareButton
						.setBackgroundResource(R.drawable.bg_top_btn_three_right_normal);
				myButton.setTextColor(getResources().getColor(
						R.color.option_text_color));
				unitButton.setTextColor(getResources().getColor(R.color.white));
				shareButton.setTextColor(getResources().getColor(R.color.white));
				rightRL.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
			} else if (group.equals("0")) {
				path = "/单位文档/";
				myButton.setBackgroundResource(R.drawable.bg_top_btn_three_left_normal);
				shareButton.setBackgroundResource(R.drawable.bg_top_btn_three_right_normal);
				unitButton.setBackgroundResource(R.drawable.bg_top_btn_three_middle_pressed);
				unitButton.setTextColor(getResources().getColor(R.color.option_text_color));
				myButton.setTextColor(getResources().getColor(R.color.white));
				shareButton.setTextColor(getResources().getColor(R.color.white));
				// The unit and share groups hide the new/upload/move/delete bar, so those
				// operations are only offered in group "1".
				rightRL.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
			} else {
				path = "/共享文档/";
				myButton.setBackgroundResource(R.drawable.bg_top_btn_three_left_normal);
				unitButton.setBackgroundResource(R.drawable.bg_top_btn_three_middle_normal);
				shareButton.setBackgroundResource(R.drawable.bg_top_btn_three_right_pressed);
				shareButton.setTextColor(getResources().getColor(R.color.option_text_color));
				myButton.setTextColor(getResources().getColor(R.color.white));
				unitButton.setTextColor(getResources().getColor(R.color.white));
				rightRL.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
			}
		} else if (group.equals("1")) {
			path = "/我的文档/";
			myMap = new HashMap<String, ArrayList<DocumentManagerListInfo>>();
			myButton.setBackgroundResource(R.drawable.bg_top_btn_two_left_pressed);
			unitButton.setBackgroundResource(R.drawable.bg_top_btn_two_right_normal);
			myButton.setTextColor(getResources().getColor(R.color.option_text_color));
			unitButton.setTextColor(getResources().getColor(R.color.white));
			rightRL.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
		} else if (group.equals("0")) {
			path = "/单位文档/";
			unitMap = new HashMap<String, ArrayList<DocumentManagerListInfo>>();
			myButton.setBackgroundResource(R.drawable.bg_top_btn_two_left_normal);
			unitButton.setBackgroundResource(R.drawable.bg_top_btn_two_right_pressed);
			unitButton.setTextColor(getResources().getColor(R.color.option_text_color));
			myButton.setTextColor(getResources().getColor(R.color.white));
			rightRL.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
		}
		// Every reset ends with the selection and move bars hidden and the new/upload buttons
		// visible.
		rightLL.setVisibility(View.GONE);
		moveLLBottom.setVisibility(View.GONE);
		newLL.setVisibility(View.VISIBLE);
		uploadLL.setVisibility(View.VISIBLE);
	}

	private int[] pos;
	private ImageView moveToImageView;
	private TextView moveToTextView;
	/**
	 * "0" is normal browsing or delete selection, "1" is selecting items to move, and "2" is
	 * browsing for the move destination.
	 */
	private String moveState = "0";
	/**
	 * Comma-joined ids of the items to move, with a trailing comma, built by the submit handler.
	 */
	private String moveParam = "";
	private String moveSourceId = "";
	private String moveTargetId = "";
	private String newFolderName;
	/**
	 * Set when a move began from search results; it disables the same-folder check and is reset by
	 * cancel and by initBeforeFirstRequest.
	 */
	private Boolean ifSearchMove = false;
	/**
	 * Id, name and type of the file last tapped, kept for onActivityResult and cleared once the
	 * download activity returns.
	 */
	private String downloadOrOpenId;
	private String downloadOrOpenName;
	private String downloadOrOpenType;

	protected void onResume() {
		// title is reloaded from resources each time the activity returns to the foreground.
		title = getResources().getString(R.string.top_title_document_my);
		super.onResume();
	}
}

/*
 * Lists an organization's people from a local contacts database, lets the user mark them into the
 * shared selection cache, and exports that selection to the phone's contacts. On start it asks the
 * database for the sync state of Cache.ORG_ID. While sync is still running, runnable polls once a
 * second through handler until the state changes or a countdown runs out. GetDataAsync fills the
 * shared cursor and builds a ContactBean list for ConNameSelAdapter, and the search box re-queries
 * into the same cursor. Selections live in Cache.conPersonNewSel, keyed by org id and then user
 * id, and are read by the select buttons, the selected-people screen and the export.
 */
package com.bribetor.zwnma.activity.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Configuration;
import com.bribetor.util.QuickAlphabeticBar;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.ConNameSelAdapter;
import com.bribetor.zwnma.client.ContactClient;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.ContactBean;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.service.ContactServiceNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 通讯录-所有人员-待选人员
 */
public class ConNameSelActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult uses to recognize the return from
	 * ConViewSelectedActivity.
	 */
	private static final int REQUEST_VIEW_SELECTED = 823944;
	private ContactDbHelperNew dbHelper;
	private ContactServiceNew service;
	/**
	 * Holds the last query, either the full load or the current search, so select-all and
	 * deselect-all act on exactly the rows last queried. It is closed before each search re-query
	 * and in onDestroy.
	 */
	private Cursor cursor;
	private ListView personList;
	private QuickAlphabeticBar alpha;
	private ConNameSelAdapter adapter;
	private List<ContactBean> list;
	/**
	 * Rebuilt on every load or search; maps user id to bean so that repeated cursor rows for the
	 * same id are added once.
	 */
	private Map<String, ContactBean> contactIdMap = null;
	private CustomProgressDialog dialog;

	private LinearLayout searchLL;
	private EditText searchEditText;
	private Button searchButton;
	private Button finishButton;
	private ImageButton clearSearchImageButton;
	private int checkState = 1;
	/**
	 * Counts one-second polls rather than minutes. For example, a client.socketout of 30000 gives
	 * 30 polls, about 30 seconds. Integer division truncates, so 1500 gives 1.
	 */
	private int totalMinutes = Configuration.getPropertyByInt("client.socketout")/1000;
	/**
	 * Message codes from runnable: 0 means still syncing and re-polls after a second, 1 means sync
	 * failed, 2 means sync finished, and 3 means the poll budget ran out. Cases 1 and 3 still load
	 * if the org already has departments and people stored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				handler.postDelayed(runnable, 1000);
				break;
			case 1:
				// 同步失败
				if (dialog != null) {
					dialog.dismiss();
				}
				showToast("通讯录同步失败!", 2000);
				if (dbHelper.bIfHasDeptAndPersonByOrgId(Cache.ORG_ID)) {
					new GetDataAsync().execute("");
				}
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				new GetDataAsync().execute("");
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(activity, "连接超时,通讯录同步失败!", Toast.LENGTH_LONG).show();
				if (dbHelper.bIfHasDeptAndPersonByOrgId(Cache.ORG_ID)) {
					new GetDataAsync().execute("");
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reopens the helper if needed, because it runs a second after scheduling and asks ifNeedSync
	 * again each time.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			// 同步中
			if (dbHelper == null) {
				dbHelper = new ContactDbHelperNew(ConNameSelActivity.this);
			}
			if (!dbHelper.bIfDBOpen()) {
				dbHelper.open();
			}
			String s = dbHelper.ifNeedSync(Cache.ORG_ID);
			// Decrements before checking, so with a budget of 1 the very first poll already
			// reports a timeout.
			totalMinutes--;
			if(totalMinutes < 1){
				msg.what = 3;
			}else{
			// A new Message has what 0, so a state string other than the three handled ones also
			// keeps the polling going.
			if (s.equals("")) {
				msg.what = 0;
			} else if (s.equals("false")) {
				msg.what = 1;
			} else if (s.equals("true")) {
				msg.what = 2;
			}
			}
			handler.sendMessage(msg);
		}
	};
	private int time = 0;
	/**
	 * Code 0 retries after 500 ms; code 1 binds the alphabet bar to the list once the bar has a
	 * real height to size its letters against.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				handler2.postDelayed(runnable2, 500);
				break;
			case 1:
				alpha.setListView(personList);
				alpha.setHight(alpha.getHeight());
				alpha.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			// A height below 1 means the bar has not been laid out yet.
			if (alpha.getHeight() <1) {
				message.what = 0;
			} else {
				message.what = 1;
			}
			handler2.sendMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.con_name_sel);
		// Set before init because GetDataAsync and the dialog callbacks use activity.
		activity = this;
		init();
	}

	/**
	 * 初始化
	 * <p>
	 */
	private void init() {
		this.initTopBar("待选人员");
		dbHelper = new ContactDbHelperNew(this);
		dbHelper.open();
		service = new ContactServiceNew();
		searchLL = (LinearLayout) findViewById(R.id.con_name_sel_top);
		searchButton = (Button) findViewById(R.id.top_btn_search);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchLL.getVisibility() == View.GONE) {
					searchLL.setVisibility(View.VISIBLE);
				} else {
					searchLL.setVisibility(View.GONE);
				}
			}
		});
		finishButton = (Button) findViewById(R.id.con_name_sel_finish);
		searchEditText = (EditText) this.findViewById(R.id.con_name_sel_search_edit);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (cursor != null) {
					cursor.close();
				}
				cursor = dbHelper.queryUserDataByOrgId(Cache.ORG_ID, s.toString());
				if (cursor != null && cursor.getCount() > 0) {
					contactIdMap = new HashMap<String, ContactBean>();
					list = new ArrayList<ContactBean>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						String userId = cursor.getString(cursor.getColumnIndex("id"));
						String name = cursor.getString(cursor.getColumnIndex("name"));
						String number = cursor.getString(cursor.getColumnIndex("size"));
						String photoId = cursor.getString(cursor.getColumnIndex("code"));
						String sortkey = cursor.getString(cursor.getColumnIndex("sortkey"));
						// When a user id repeats, the first row wins.
						if (!contactIdMap.containsKey(userId)) {
							ContactBean cb = new ContactBean();
							cb.setDisplayName(name);
							cb.setPhoneNum(number);
							cb.setPhotoUrl(photoId);
							cb.setSortKey(sortkey);
							cb.setUserId(userId);
							list.add(cb);
							contactIdMap.put(userId, cb);
						}
					}
					if (list.size() > 0) {
						setSearcherAdapter(list);
					}
				} else {
					list = new ArrayList<ContactBean>();
					setAdapter(list);
				}
			}

		});
		clearSearchImageButton = (ImageButton) findViewById(R.id.con_name_sel_search_clear);
		clearSearchImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting the text fires afterTextChanged, which re-queries with "" and shows the
				// unfiltered list.
				searchEditText.setText("");

			}
		});
		personList = (ListView) this.findViewById(R.id.acbuwa_list);
		alpha = (QuickAlphabeticBar) this.findViewById(R.id.fast_scroller);
		String s = dbHelper.ifNeedSync(Cache.ORG_ID);
		if (s.equals("")) {
			// 同步中
			dialog = CustomProgressDialog.show(this, "", "正在同步通讯录,请稍候...", false);
			handler.postDelayed(runnable, 1000);
		} else if (s.equals("false")) {
			// 同步失败
			showToast("通讯录同步失败!", 2000);
			// After a failed sync, data loads only when the org already has stored departments and
			// people.
			if (dbHelper.bIfHasDeptAndPersonByOrgId(Cache.ORG_ID)) {
				new GetDataAsync().execute("");
			}
		} else {
			new GetDataAsync().execute("");
		}
	}

	/**
	 * Used for the full load and for an empty search result; besides swapping the adapter it
	 * resets the alphabet bar and starts polling its height.
	 */
	private void setAdapter(List<ContactBean> list) {
		adapter = new ConNameSelAdapter(this, list, alpha, personList);
		personList.setAdapter(adapter);
		alpha.init(this);
		handler2.post(runnable2);
	}

	/**
	 * Swaps only the adapter, so the alphabet bar keeps its earlier binding.
	 */
	private void setSearcherAdapter(List<ContactBean> list) {
		adapter = new ConNameSelAdapter(activity, list, alpha, personList);
		personList.setAdapter(adapter);
	}

	/**
	 * 按钮点击事件
	 * <p>
	 * 
	 * @param view
	 */
	public void forClick(View view) {
		switch (view.getId()) {
		// Adds every row of the current cursor to the org's selection, replacing any existing
		// entry for the same id. The org's map is created on the first row if absent.
		case R.id.con_name_sel_select_all:
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (Cache.conPersonNewSel.get(Cache.ORG_ID) == null) {
						Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
						map.put(cursor.getString(cursor.getColumnIndex("id")), new ContactNew(1,
								Cache.ORG_ID, cursor.getString(cursor.getColumnIndex("id")), "", cursor
										.getString(cursor.getColumnIndex("name")), cursor
										.getString(cursor.getColumnIndex("size"))));
						Cache.conPersonNewSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>) map);
					} else {
						Cache.conPersonNewSel.get(Cache.ORG_ID).put(
								cursor.getString(cursor.getColumnIndex("id")),
								new ContactNew(1, Cache.ORG_ID, cursor.getString(cursor
										.getColumnIndex("id")), "", cursor.getString(cursor
										.getColumnIndex("name")), cursor.getString(cursor
										.getColumnIndex("size"))));
					}
					cursor.moveToNext();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			break;
		// Toggles each row rather than clearing: selected ids are removed and unselected ones
		// added. If the org has no map yet, the first row creates it with that row and later rows
		// toggle in. For example, with A selected and rows A and B, A ends unselected and B
		// selected.
		case R.id.con_name_sel_disselect_all:
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (Cache.conPersonNewSel.get(Cache.ORG_ID) == null) {
						Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
						map.put(cursor.getString(cursor.getColumnIndex("id")), new ContactNew(1,
								Cache.ORG_ID, cursor.getString(cursor.getColumnIndex("id")), "", cursor
										.getString(cursor.getColumnIndex("name")), cursor
										.getString(cursor.getColumnIndex("size"))));
						Cache.conPersonNewSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>) map);
					} else {
						if (Cache.conPersonNewSel.get(Cache.ORG_ID).containsKey(
								cursor.getString(cursor.getColumnIndex("id")))) {
							Cache.conPersonNewSel.get(Cache.ORG_ID).remove(
									cursor.getString(cursor.getColumnIndex("id")));
						} else {
							Cache.conPersonNewSel.get(Cache.ORG_ID).put(
									cursor.getString(cursor.getColumnIndex("id")),
									new ContactNew(1, Cache.ORG_ID, cursor.getString(cursor
											.getColumnIndex("id")), "", cursor.getString(cursor
											.getColumnIndex("name")), cursor.getString(cursor
											.getColumnIndex("size"))));
						}
					}
					cursor.moveToNext();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.con_name_sel_selected:
			// Sums selections across all orgs, not just the current one.
			int size = 0;
			for (Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conPersonNewSel.entrySet()) {
				size = size + c.getValue().size();
			}
			if (size > 0) {
				intent = new Intent(this, ConViewSelectedActivity.class);
				startActivityForResult(intent, REQUEST_VIEW_SELECTED);
			} else {
				showToast("还没有已选择人员!", 2000);
			}
			break;
		case R.id.con_name_sel_finish:
			// 导出
			int selCount = 0;
			for (Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conPersonNewSel.entrySet()) {
				selCount = selCount + c.getValue().size();
			}
			if (selCount == 0) {
				showToast("请选择人员后进行导出操作!", 2000);
			} else {
				// The export options are the context menu, so registering it and simulating a long
				// click opens it programmatically.
				this.registerForContextMenu(finishButton);
				finishButton.performLongClick();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cancel item has id 4, which onContextItemSelected handles through the default
		// branch, so choosing it just closes the menu.
		menu.add(0, 1, 1, "覆盖已有手机联系人");
		menu.add(0, 2, 2, "不覆盖已有手机联系人");
		menu.add(0, 4, 3, "取消操作");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// 覆盖已有联系人
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("覆盖联系人操作将会覆盖手机通讯录中同名的联系人，您确定要进行此操作吗？");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new ContactClient().exportBook(ConNameSelActivity.this, Cache.conPersonNewSel, Boolean.FALSE,
							"UNIT");
					showToast("正在导出,请稍后查看!", 1);
					activity.setResult(RESULT_CANCELED);
					activity.finish();
				}
			});
			// This local dialog shadows the progress-dialog field.
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case 2:
			// 不覆盖已有联系人
			new ContactClient().exportBook(this, Cache.conPersonNewSel, Boolean.TRUE, "UNIT");
			showToast("正在导出,请稍后查看!", 1);
			activity.setResult(RESULT_CANCELED);
			activity.finish();
			break;
		case 3:
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 获取数据
	 * 
	 */
	private class GetDataAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// Stores into the shared field, which the sync handler has already dismissed before
			// starting this task.
			dialog = CustomProgressDialog.show(activity, "", "正在获取通讯录,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isBln = false;
			try {
				cursor = dbHelper.queryUserDataByOrgId(Cache.ORG_ID, "");
				isBln = true;
			} catch (Exception e) {
				isBln = false;
			}
			return isBln;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					if (cursor != null && cursor.getCount() > 0) {
						contactIdMap = new HashMap<String, ContactBean>();
						list = new ArrayList<ContactBean>();
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							String userId = cursor.getString(cursor.getColumnIndex("id"));
							String name = cursor.getString(cursor.getColumnIndex("name"));
							String number = cursor.getString(cursor.getColumnIndex("size"));
							String photoId = cursor.getString(cursor.getColumnIndex("code"));
							String sortkey = cursor.getString(cursor.getColumnIndex("sortkey"));
							if (TextUtils.isEmpty(number)) {
								// 无号码的人员不显示
							} else {
								if (!contactIdMap.containsKey(userId)) {
									ContactBean cb = new ContactBean();
									cb.setDisplayName(name);
									cb.setPhoneNum(number);
									cb.setPhotoUrl(photoId);
									cb.setSortKey(sortkey);
									cb.setUserId(userId);
									list.add(cb);
									contactIdMap.put(userId, cb);
								}
							}
						}
						if (list.size() > 0) {
							setAdapter(list);
						}
					}
				} else {
					showToast("获取通讯录数据失败!", 2 * 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取通讯录数据失败!", 2 * 1000);
			} finally {
				// Runs on success or failure, so the progress dialog is dismissed whenever
				// onPostExecute runs.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// When the selected-people screen returns OK, an emptied selection just refreshes the
		// check marks. Otherwise clicking finish leads straight to the export menu.
		if (resultCode == RESULT_OK && requestCode == REQUEST_VIEW_SELECTED) {
			int size = 0;
			for (Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conPersonNewSel.entrySet()) {
				size = size + c.getValue().size();
			}
			if (size == 0) {
				// 界面刷新
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Button b = (Button) this.findViewById(R.id.con_name_sel_finish);
				b.performClick();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending polls so neither runnable touches views or the database after destroy.
		handler.removeCallbacksAndMessages(null);
		handler2.removeCallbacksAndMessages(null);
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}

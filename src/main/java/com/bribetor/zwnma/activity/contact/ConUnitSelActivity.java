/*
 * Lets the user pick contacts from the unit address book, browsed either by a department tree or
 * by groups, then returns, exports or forwards the picked set. The selection lives in the shared
 * Cache.conUnitSel map keyed by contact id, so select-all, invert, the list adapters and the
 * confirm button all read and write the same state. onCreate opens the database helper and binds
 * ContactService, and the first load happens in onServiceConnected, where switchView starts an
 * AsyncTask that fills the active tab's cursors. Department browsing keeps one entry per tree
 * level in treeMapDep, indexed by treeLeverDep. Back, cancel and the hardware back key clear the
 * selection, and onDestroy closes the cursors and the helper.
 */
package com.bribetor.zwnma.activity.contact;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.NmaSkinManager;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mail.MailAddActivity;
import com.bribetor.zwnma.activity.meeting.MeetingApplyActivity;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.activity.notice.NoticeAddActivity;
import com.bribetor.zwnma.adapter.ConUnitDepTreeAdapter;
import com.bribetor.zwnma.adapter.ConUnitGroupTreeAdapter;
import com.bribetor.zwnma.adapter.ConUnitSelAdapter;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.ContactTree;
import com.bribetor.zwnma.service.ContactService;
import com.bribetor.zwnma.service.ContactService.ConBinder;
import com.bribetor.zwnma.service.ContactService.RefreshUi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 单位通信录选择
 */
public class ConUnitSelActivity extends BaseActivity {
	/**
	 * Opened in onCreate and closed in onDestroy; every cursor in this screen is queried through
	 * it.
	 */
	private ContactDbHelperNew dbHelper;
	private Cursor treeDepCursor;
	private Cursor treeGroupCursor;
	/**
	 * Current staff rows for each tab. Reloads assign a new cursor, bind it to a new adapter, then
	 * close the old one, so a list is never left holding a closed cursor.
	 */
	private Cursor depCursor;
	private Cursor groupCursor;

	/**
	 * Level number to ContactTree: the cursor shown at that level, plus the row position and
	 * department code chosen there to descend.
	 */
	private Map<Integer, ContactTree> treeMapDep;

	private LinearLayout btnCan;
	private LinearLayout btnOk;

	private LinearLayout selAll;
	private LinearLayout selInv;

	/**
	 * Current department tree depth; 0 is the top level, and the back button is hidden there.
	 */
	private int treeLeverDep;

	/**
	 * Active tab, either TYPE_DEPARTMENT or TYPE_GROUP; the select, invert and search handlers
	 * compare it with equals to pick which cursor and adapter to work on.
	 */
	private String TYPE;
	private String TYPE_DEPARTMENT = "DEPARTMENT";
	private String TYPE_GROUP = "GROUP";

	private LinearLayout contains;
	private LayoutInflater inflater;
	private TextView switch_dep;
	private TextView switch_group;

	private View department;
	private View group;

	private ListView treeDepListView;
	private ConUnitDepTreeAdapter treeDepAdapter;
	private ListView depListView;
	private ConUnitSelAdapter depAdapter;

	private ListView treeGroupListView;
	private ConUnitGroupTreeAdapter treeGroupAdapter;
	private ListView groupListView;
	private ConUnitSelAdapter groupAdapter;

	private ImageView treeBackDep;
	private ImageView treeBackGroup;
	private TextView titleNameView;
	private EditText searchText;
	private ImageView searchClear;
	/**
	 * Read from the launching intent, defaulting to Constants.CONTACT_OPT_OTHER; the confirm
	 * button switches on it.
	 */
	private int CONTACT_CHOOSE_RESTYPE;
	private ImageView homeImageView;
	private ImageView backImageView;
	protected LinearLayout layoutSearch;
	protected ImageView btnSerach;

	// 部门与群组视图切换
	private View.OnClickListener switchBtnOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared by both tab labels; the view id decides which tab becomes active.
			switch (v.getId()) {
			case R.id.department:
				TYPE = TYPE_DEPARTMENT;
				// Swapping pressed and normal drawables and the text colours highlights the active
				// tab.
				switch_dep.setBackgroundResource(R.drawable.bg_btn_left_pressed);
				switch_dep.setTextColor(switch_dep.getResources().getColor(R.color.white));
				switch_group.setBackgroundResource(R.drawable.bg_btn_right_normal);
				switch_group.setTextColor(switch_group.getResources().getColor(R.color.black));
				// switchView reloads the tab's data every time, so each switch starts a fresh
				// task.
				switchView(TYPE);
				break;
			case R.id.group:
				TYPE = TYPE_GROUP;
				switch_dep.setTextColor(switch_dep.getResources().getColor(R.color.black));
				switch_dep.setBackgroundResource(R.drawable.bg_btn_left_normal);
				switch_group.setTextColor(switch_group.getResources().getColor(R.color.white));
				switch_group.setBackgroundResource(R.drawable.bg_btn_right_pressed);
				switchView(TYPE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zw_contact_unit_sel);

		// The anonymous listeners and tasks below use this inherited field as their context.
		activity = this;
		dbHelper = new ContactDbHelperNew(activity).open();
		CONTACT_CHOOSE_RESTYPE = getIntent().getIntExtra(Constants.CONTACT_OPT_TYPE, Constants.CONTACT_OPT_OTHER);
		initView();
		// Set after initView; no handler can run before onCreate returns, and the first switchView
		// call comes from onServiceConnected.
		TYPE = TYPE_DEPARTMENT;
		// Case -1 of the confirm button later returns this same Intent object as its result data.
		intent = new Intent(this, ContactService.class);
		// The first load is triggered by the resulting onServiceConnected callback, not here.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void initView() {
		homeImageView = (ImageView) this.findViewById(R.id.contact_home);
		backImageView = (ImageView) this.findViewById(R.id.ivback);
		titleNameView = (TextView) this.findViewById(R.id.tvToptitle);
		titleNameView.setText("单位通讯录");
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退出是清空已选择过的
				Cache.conUnitSel.clear();
				activity.setResult(RESULT_CANCELED);
				finish();
			}
		});
		contains = (LinearLayout) findViewById(R.id.contains);
		inflater = LayoutInflater.from(activity);
		switch_dep = (TextView) findViewById(R.id.department);
		switch_dep.setOnClickListener(switchBtnOnclickListener);
		switch_group = (TextView) findViewById(R.id.group);
		switch_group.setOnClickListener(switchBtnOnclickListener);

		initDepartment();
		initGroup();

		selAll = (LinearLayout) findViewById(R.id.sel_all);
		selAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Walks the whole current staff cursor from its first row; columns 1, 2 and 3 feed
				// id, name and phone. Ids already present are kept, so with rows A and B and
				// selection {A}, the result is {A, B}.
				if (TYPE.equals(TYPE_DEPARTMENT) && depCursor != null) {
					depCursor.moveToFirst();
					while (!depCursor.isAfterLast()) {
						Contact contact = new Contact();
						contact.setId(depCursor.getString(1));
						contact.setUserName(depCursor.getString(2));
						contact.setUserPhone(depCursor.getString(3));
						if (!Cache.conUnitSel.containsKey(contact.getId())) {
							Cache.conUnitSel.put(contact.getId(), contact);
						}
						depCursor.moveToNext();
					}
					// Redraws the rows so they match the changed selection.
					if (depAdapter != null) {
						depAdapter.notifyDataSetChanged();
					}
				} else if (TYPE.equals(TYPE_GROUP) && groupCursor != null) {
					groupCursor.moveToFirst();
					while (!groupCursor.isAfterLast()) {
						Contact contact = new Contact();
						contact.setId(groupCursor.getString(1));
						contact.setUserName(groupCursor.getString(2));
						contact.setUserPhone(groupCursor.getString(3));
						if (!Cache.conUnitSel.containsKey(contact.getId())) {
							Cache.conUnitSel.put(contact.getId(), contact);
						}
						groupCursor.moveToNext();
					}
					if (groupAdapter != null) {
						groupAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		selInv = (LinearLayout) findViewById(R.id.sel_inv);
		selInv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles every row of the current list, and does nothing while the selection is
				// empty. With rows A, B, C and selection {A, X}, where X came from another
				// department, the result is {X, B, C}; entries outside this cursor are untouched.
				if (TYPE.equals(TYPE_DEPARTMENT) && depCursor != null) {
					if (Cache.conUnitSel.size() != 0) {
						depCursor.moveToFirst();
						while (!depCursor.isAfterLast()) {
							Contact contact = new Contact();
							contact.setId(depCursor.getString(1));
							contact.setUserName(depCursor.getString(2));
							contact.setUserPhone(depCursor.getString(3));
							if (Cache.conUnitSel.containsKey(contact.getId())) {
								// Column 1 is the same key that contact.getId() returned, so this
								// removes the entry just tested.
								Cache.conUnitSel.remove(depCursor.getString(1));
							} else {
								Cache.conUnitSel.put(contact.getId(), contact);
							}
							depCursor.moveToNext();
						}
						if (depAdapter != null) {
							depAdapter.notifyDataSetChanged();
						}
					}
				} else if (TYPE.equals(TYPE_GROUP) && groupCursor != null) {
					if (Cache.conUnitSel.size() != 0) {
						groupCursor.moveToFirst();
						while (!groupCursor.isAfterLast()) {
							Contact contact = new Contact();
							contact.setId(groupCursor.getString(1));
							contact.setUserName(groupCursor.getString(2));
							contact.setUserPhone(groupCursor.getString(3));
							if (Cache.conUnitSel.containsKey(contact.getId())) {
								Cache.conUnitSel.remove(groupCursor.getString(1));
							} else {
								Cache.conUnitSel.put(contact.getId(), contact);
							}
							groupCursor.moveToNext();
						}
						if (groupAdapter != null) {
							groupAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});

		// Same exit path as the title back arrow: the selection is cleared and the caller gets
		// RESULT_CANCELED.
		btnCan = (LinearLayout) findViewById(R.id.btn_cancel);
		btnCan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出是清空已选择过的
				Cache.conUnitSel.clear();
				activity.setResult(RESULT_CANCELED);
				activity.finish();
			}

		});

		btnOk = (LinearLayout) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// CONTACT_CHOOSE_RESTYPE decides what confirming does. -1 returns to the caller. 1
				// exports through the context menu. 2 to 5 open a compose screen; SMS and mail get
				// the selection as Cache.conPersonNewSel. Any other value does nothing. Cases 1 to 5
				// refuse an empty selection with a toast.
				switch (CONTACT_CHOOSE_RESTYPE) {
				case -1:
					activity.setResult(RESULT_OK, intent);
					activity.finish();
					break;
				case 1:
					if (!Cache.conUnitSel.isEmpty()) {
						// Registering the button and then firing a long click opens its context
						// menu; the export itself runs in onContextItemSelected.
						registerForContextMenu(btnOk);
						v.performLongClick();
					} else {
						showToast("请选择联系人", Toast.LENGTH_LONG);
					}
					break;
				case 2:
					if (!Cache.conUnitSel.isEmpty()) {
						// Converted before the next screen starts, because that screen reads
						// Cache.conPersonNewSel.
						toPersonNewSel();
						Intent intent = new Intent(activity, MesSendActivity.class);
						activity.startActivity(intent);
						// Cache.conUnitSel is not cleared on this path, so the selection outlives
						// this activity.
						activity.finish();
					} else {
						showToast("请选择联系人", Toast.LENGTH_LONG);
					}
					break;
				case 3:
					if (!Cache.conUnitSel.isEmpty()) {
						Intent intent = new Intent(activity, NoticeAddActivity.class);
						activity.startActivity(intent);
						activity.finish();
					} else {
						showToast("请选择联系人", Toast.LENGTH_LONG);
					}
					break;
				case 4:
					if (!Cache.conUnitSel.isEmpty()) {
						Intent intent = new Intent(activity, MeetingApplyActivity.class);
						activity.startActivity(intent);
						activity.finish();
					} else {
						showToast("请选择联系人", Toast.LENGTH_LONG);
					}
					break;
				case 5:
					if (!Cache.conUnitSel.isEmpty()) {
						toPersonNewSel();
						Intent intent = new Intent(activity, MailAddActivity.class);
						activity.startActivity(intent);
						activity.finish();
					} else {
						showToast("请选择联系人", Toast.LENGTH_LONG);
					}
					break;
				}
			}
		});

		layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
		// The search bar starts hidden; the top search icon toggles it.
		layoutSearch.setVisibility(View.GONE);
		btnSerach = (ImageView) findViewById(R.id.top_btn_search);
		btnSerach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (layoutSearch.getVisibility() == View.GONE) {
					layoutSearch.setVisibility(View.VISIBLE);
				} else {
					layoutSearch.setVisibility(View.GONE);
				}
			}
		});

		searchText = (EditText) findViewById(R.id.search_edit);
		ImageButton searchOk = (ImageButton) findViewById(R.id.search_image_btn);
		// The search button stays hidden because filtering happens on every text change.
		searchOk.setVisibility(View.GONE);
		searchText.setHint("请输入姓名进行查询");
		searchClear = (ImageView) findViewById(R.id.search_clean);
		searchClear.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch continue normally. The cleared text triggers
				// afterTextChanged, which reloads with an empty filter.
				searchText.setText("");
				searchText.setHint("请输入姓名进行查询");
				return false;
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Re-queries the active tab with the typed text and an empty code, the same code
				// the initial tasks pass. The tree position is therefore not part of the filter.
				if (TYPE.equals(TYPE_DEPARTMENT)) {
					Cursor oldCursor = depCursor;
					depCursor = dbHelper.getOwnUnitDeptStaff("", s.toString());
					depAdapter = new ConUnitSelAdapter(activity, depCursor);
					depListView.setAdapter(depAdapter);
					if (oldCursor != null) {
						oldCursor.close();
					}
				} else {
					Cursor oldCursor = groupCursor;
					groupCursor = dbHelper.getOwnUnitGroupStaff("", s.toString());
					groupAdapter = new ConUnitSelAdapter(activity, groupCursor);
					groupListView.setAdapter(groupAdapter);
					if (oldCursor != null) {
						oldCursor.close();
					}
				}
			}
		});
	}

	private void initDepartment() {
		// Inflated once and kept; switchView re-attaches this same view on each switch to the
		// department tab.
		department = inflater.inflate(R.layout.contact_unit_dep, null);
		treeDepListView = (ListView) department.findViewById(R.id.contact_tree);
		depListView = (ListView) department.findViewById(R.id.contact_staff);
		treeBackDep = (ImageView) department.findViewById(R.id.contact_back);
		treeBackDep.setBackgroundResource(NmaSkinManager.con_tree_item_back);
		treeLeverDep = 0;
		treeMapDep = new HashMap<Integer, ContactTree>();
		treeBackDep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps up one level, rebinds the cursor saved for that level and highlights and
				// scrolls to the row that was opened from it. Staff then reload for the code
				// stored there. From level 2, back shows level 1's list with its recorded row
				// selected.
				--treeLeverDep;
				// treeLeverDep表示该部门树的级别
				treeDepCursor = treeMapDep.get(treeLeverDep).getCursor();
				treeDepAdapter = new ConUnitDepTreeAdapter(activity, treeDepCursor);
				treeDepAdapter.setSelItem(treeMapDep.get(treeLeverDep).getCurrent());
				treeDepListView.setAdapter(treeDepAdapter);
				treeDepListView.setSelection(treeMapDep.get(treeLeverDep).getCurrent());
				Cursor oldDepCursor = depCursor;
				depCursor = dbHelper.getOwnUnitDeptStaff(treeMapDep.get(treeLeverDep).getDepCode(), "");
				depAdapter = new ConUnitSelAdapter(activity, depCursor);
				depListView.setAdapter(depAdapter);
				if (oldDepCursor != null) {
					oldDepCursor.close();
				}

				// Reaching the top level hides the back button again.
				if (treeLeverDep == 0) {
					treeBackDep.setVisibility(View.GONE);
				}
				if (treeLeverDep == 0) {
					treeBackDep.setVisibility(View.GONE);
				}
			}

		});
	}

	private void initGroup() {
		// The group panel has one level only, so unlike departments it has no back button or level
		// map.
		group = inflater.inflate(R.layout.contact_unit_group, null);
		treeGroupListView = (ListView) group.findViewById(R.id.contact_tree);
		groupListView = (ListView) group.findViewById(R.id.contact_staff);
	}

	private ContactService contactService;

	/**
	 * 连接通讯录服务
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, final IBinder service) {
			// 在activity与server绑定时调用
			ConBinder binder = (ConBinder) service;
			contactService = binder.getContactService();
			// When ContactService.getIsUpdate() is false the lists load at once. Otherwise a
			// progress dialog waits for the unitAsyFinish callback; only update() loads the view,
			// while upFailure and upError just close the dialog and show a toast, leaving the
			// panel area empty.
			if (!ContactService.getIsUpdate()) {
				switchView(TYPE);
			} else {
				progressDialog = CustomProgressDialog.show(activity, "", "正在同步通讯录,请稍后...", true);
				// 同步结束回调
				contactService.unitAsyFinish(new RefreshUi() {

					@Override
					public void update() {
						progressDialog.dismiss();
						switchView(TYPE);
					}

					@Override
					public void upFailure() {
						progressDialog.dismiss();
						showToast("通讯录自动同步失败,请尝试手动同步", Toast.LENGTH_LONG);
					}

					@Override
					public void upError() {
						progressDialog.dismiss();
						showToast("通讯录自动同步出错,请尝试手动同步", Toast.LENGTH_LONG);
					}

				});
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 当service连接中断时调用
		}
	};

	// 异步加载部门通讯录
	private class AsyDepTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progressDialog is the inherited field; onPostExecute always dismisses it in its
			// finally block.
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取通讯录,请稍后...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// 部门树
				treeDepCursor = dbHelper.getOwnUnitDeptTree("-1");
				// 部门人员
				depCursor = dbHelper.getOwnUnitDeptStaff("", "");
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
				// False only when one of the queries threw.
				if (result) {
					if (treeDepCursor != null) {
						// The adapter and the level 0 map entry are set up only when the tree has
						// rows. The staff list below is bound either way.
						if (treeDepCursor.getCount() > 0) {
							treeDepAdapter = new ConUnitDepTreeAdapter(activity, treeDepCursor);
							treeDepListView.setAdapter(treeDepAdapter);
							treeLeverDep = 0;
							treeBackDep.setVisibility(View.GONE);
							if (treeLeverDep == 0) {
								ContactTree contactTree = new ContactTree();
								contactTree.setCursor(treeDepCursor);
								treeMapDep.put(treeLeverDep, contactTree);
							}
						}
					}
					treeDepListView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The row's holder carries the department id, which is used for the
							// child query, and the code, which is used for the staff query.
							ConUnitDepTreeAdapter.UnitDepHolder holder = (ConUnitDepTreeAdapter.UnitDepHolder) view.getTag();
							String depId = holder.depId;
							String depCode = holder.depCode;
							treeDepCursor = dbHelper.getOwnUnitDeptTree(depId);
							// With children: record the clicked row and code on the current level,
							// push a new level with the child cursor and show the back button.
							// Clicking row 3 at level 0 stores position 3 there and creates level
							// 1.
							if (treeDepCursor != null && treeDepCursor.getCount() > 0) {
								treeDepAdapter = new ConUnitDepTreeAdapter(activity, treeDepCursor);
								treeDepListView.setAdapter(treeDepAdapter);
								treeMapDep.get(treeLeverDep).setCurrent(position);
								treeMapDep.get(treeLeverDep).setDepCode(depCode);
								++treeLeverDep;
								ContactTree contactTree = new ContactTree();
								contactTree.setCursor(treeDepCursor);
								treeMapDep.put(treeLeverDep, contactTree);
								treeBackDep.setVisibility(View.VISIBLE);
							} else {
								// A leaf department: the empty child cursor is closed, the current
								// level's cursor is kept, and only the clicked row is highlighted.
								if (treeDepCursor != null) {
									treeDepCursor.close();
								}
								treeDepCursor = treeMapDep.get(treeLeverDep).getCursor();
								treeDepAdapter.setSelItem(position);
							}

							// Every branch reloads the staff list for the clicked department's
							// code.
							Cursor oldDepCursor = depCursor;
							depCursor = dbHelper.getOwnUnitDeptStaff(depCode, "");
							depAdapter = new ConUnitSelAdapter(activity, depCursor);
							depListView.setAdapter(depAdapter);
							if (oldDepCursor != null) {
								oldDepCursor.close();
							}
						}
					});
					// Binds the top-level staff cursor even when the tree is empty.
					depAdapter = new ConUnitSelAdapter(activity, depCursor);
					depListView.setAdapter(depAdapter);
				} else {
					showToast("通讯录获取失败", Toast.LENGTH_LONG);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The dialog is dismissed even if binding threw.
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 视图切换
	 */
	private void switchView(String type) {
		// Removes the other tab's panel; the panels are kept as fields and re-added, while their
		// data is reloaded by the task started here.
		contains.removeAllViews();
		View view = null;
		if (type.equals(TYPE_DEPARTMENT)) {
			new AsyDepTask().execute("");
			view = department;
		} else {
			new AsyGroupTask().execute("");
			view = group;
		}
		contains.addView(view);
	}

	/**
	 * 异步加载群组通讯录
	 */
	private class AsyGroupTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, " ", "正在获取通讯录,请稍后...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Groups come from a single query with no parent argument, so there is no nesting
				// to track.
				treeGroupCursor = dbHelper.getOwnUnitGroupTree();
				groupCursor = dbHelper.getOwnUnitGroupStaff("", "");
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
					if (treeGroupCursor != null) {
						// The click listener is attached only when at least one group exists.
						if (treeGroupCursor.getCount() > 0) {
							treeGroupAdapter = new ConUnitGroupTreeAdapter(activity, treeGroupCursor);
							treeGroupListView.setAdapter(treeGroupAdapter);

							treeGroupListView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Replaces the staff list with the members of the clicked
									// group, then highlights the row.
									ConUnitGroupTreeAdapter.UnitGroupHolder holder = (ConUnitGroupTreeAdapter.UnitGroupHolder) view.getTag();
									String groupId = holder.groupId;
									Cursor oldGroupCursor = groupCursor;
									groupCursor = dbHelper.getOwnUnitGroupStaff(groupId, "");
									groupAdapter = new ConUnitSelAdapter(activity, groupCursor);
									groupListView.setAdapter(groupAdapter);
									if (oldGroupCursor != null) {
										oldGroupCursor.close();
									}
									treeGroupAdapter.setSelItem(position);
								}
							});
						}
					}
					// Initial staff list for the group tab, bound whether or not any groups were
					// found.
					groupAdapter = new ConUnitSelAdapter(activity, groupCursor);
					groupListView.setAdapter(groupAdapter);
				} else {
					showToast("通讯录获取失败", Toast.LENGTH_LONG);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event clears and finishes. Repeat events from a held key skip this
		// block, and every event still reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			activity.setResult(RESULT_CANCELED);
			Cache.conUnitSel.clear();
			activity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 已选人员交给短信、邮件页面，它们只读 Cache.conPersonNewSel */
	private void toPersonNewSel() {
		// Each selected Contact becomes a ContactNew keyed by its id, kept in the order
		// Cache.conUnitSel iterates. The map is stored under Cache.ORG_ID and replaces any earlier
		// map for that key; two selected contacts give a map of two entries.
		LinkedHashMap<String, ContactNew> sel = new LinkedHashMap<String, ContactNew>();
		for (Contact c : Cache.conUnitSel.values()) {
			sel.put(c.getId(), new ContactNew(1, Cache.ORG_ID, c.getId(), "", c.getUserName(), c.getUserPhone()));
		}
		Cache.conPersonNewSel.put(Cache.ORG_ID, sel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the connection made in onCreate, then closes every cursor field still set and
		// the helper.
		unbindService(serviceConnection);
		if (treeDepCursor != null) {
			treeDepCursor.close();
		}
		if (treeGroupCursor != null) {
			treeGroupCursor.close();
		}
		if (depCursor != null) {
			depCursor.close();
		}
		if (groupCursor != null) {
			groupCursor.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1, 2 and 4 are the values onContextItemSelected switches on; the third argument
		// only orders the entries.
		menu.add(0, 1, 1, "覆盖已有手机联系人");
		menu.add(0, 2, 2, "不覆盖已有手机联系人");
		menu.add(0, 4, 3, "取消操作");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Item 1 passes false and item 2 passes true as the second exportBook argument. Both
			// then show the toast, set RESULT_CANCELED and finish without clearing
			// Cache.conUnitSel.
			contactService.exportBook(Cache.conUnitSel, false, "UNIT");
			showToast("通讯录导出成功", Toast.LENGTH_LONG);
			activity.setResult(RESULT_CANCELED);
			activity.finish();
			break;
		case 2:
			contactService.exportBook(Cache.conUnitSel, true, "UNIT");
			showToast("通讯录导出成功", Toast.LENGTH_LONG);
			activity.setResult(RESULT_CANCELED);
			activity.finish();
			break;
		// Item 4 only closes the menu and leaves the screen open.
		case 4:
			break;
		}
		return super.onContextItemSelected(item);
	}

}

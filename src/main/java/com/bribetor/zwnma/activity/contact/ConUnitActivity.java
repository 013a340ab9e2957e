/*
 * Shows the organisation's contacts in two switchable views, a department tree and a group list,
 * each paired with a staff list read from the local contact database. onCreate opens the database
 * helper, builds both views and binds to ContactService; once the service connects, the current
 * view loads either at once or after the service's own sync finishes. Loading from the database
 * runs through AsyDepTask or AsyGroupTask, while the sync button runs AsyConTask, which fetches
 * from the server, writes into the database and then reloads the current view. Department
 * navigation keeps a level counter and a map of per-level trees so the back button can restore the
 * parent level. Cursor fields are swapped as lists change, and onDestroy closes whatever remains.
 */
package com.bribetor.zwnma.activity.contact;

import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.NmaSkinManager;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.ConUnitDepTreeAdapter;
import com.bribetor.zwnma.adapter.ConUnitDepTreeAdapter.UnitDepHolder;
import com.bribetor.zwnma.adapter.ConUnitGroupTreeAdapter;
import com.bribetor.zwnma.adapter.ConUnitGroupTreeAdapter.UnitGroupHolder;
import com.bribetor.zwnma.adapter.ConUnitStaffAdapter;
import com.bribetor.zwnma.client.ContactClient;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.ContactTree;
import com.bribetor.zwnma.service.ContactService;
import com.bribetor.zwnma.service.ContactService.ConBinder;
import com.bribetor.zwnma.service.ContactService.RefreshUi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConUnitActivity extends BaseActivity {

	/**
	 * Server responses written by AsyConTask.doInBackground and read in its onPostExecute; a
	 * department sync fills the first two, a group sync the third.
	 */
	private ResponseObject treeDepResInfo;// 返回结果
	private ResponseObject depResInfo;// 返回结果
	private ResponseObject groupResInfo;// 返回结果
	private ListView treeGroupListView;
	private ListView groupListView;
	/**
	 * These cursor fields belong to this activity: when one is replaced, the earlier one is closed
	 * only after the list view holds the adapter for the new one.
	 */
	private Cursor treeGroupCursor;
	private Cursor groupCursor;
	private ConUnitGroupTreeAdapter treeGroupAdapter;
	private ConUnitStaffAdapter groupAdapter;

	protected Button btnBack;
	protected TextView btnUnit;
	protected TextView btnPerson;
	protected Button btnSerach;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private ContactDbHelperNew dbHelper;
	private View group;

	private ListView treeDepListView;
	private ListView depListView;
	private Cursor treeDepCursor;
	private Cursor depCursor;
	/**
	 * Depth of the department tree being shown, 0 for the root; it is the key into treeMapDep,
	 * whose ContactTree for each level keeps that level's cursor, the position clicked there and
	 * that row's department code.
	 */
	private int treeLeverDep;// 部门树的层次
	private Map<Integer, ContactTree> treeMapDep;
	private ConUnitDepTreeAdapter treeDepAdapter;
	private ConUnitStaffAdapter depAdapter;
	private ImageView treeBackDep;
	private ImageView treeBackGroup;

	private TextView switch_dep;
	private TextView switch_group;
	/**
	 * Holds TYPE_DEPARTMENT or TYPE_GROUP; it decides which view switchView shows, which query the
	 * search box runs and which data the sync button fetches.
	 */
	private String TYPE;
	private LinearLayout contains;
	private View department;
	private String TYPE_DEPARTMENT = "DEPARTMENT"; // 部门
	private String TYPE_GROUP = "GROUP"; // 群组
	private ContactService contactService;
	private ContactClient client;
	private LinearLayout syn;
	// 快捷发送
	Dialog dialog;
	private LinearLayout fsend;
	/**
	 * Rebuilt on every quick-send click with one "key" entry per module the cached rights allow;
	 * the dialog's list and its click handler both index into it, so list positions match entries
	 * one to one.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	// 批量发送
	private final int REQUEST_GROUP_SEND = 234837;

	// 批量导出
	private LinearLayout export;
	protected LinearLayout layoutSearch;
	private EditText searchText;
	private ImageView searchClear;
	private String searchKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_unit);
		activity = this;

		// 获取搜索框关键字
		searchKey = getIntent().getStringExtra("searchKey");
		// A missing extra becomes the empty string, so later equals calls and queries never
		// receive null.
		searchKey = (searchKey == null || searchKey.equals("")) ? "" : searchKey;
		// The helper stays open for the activity's whole life and is closed in onDestroy.
		dbHelper = new ContactDbHelperNew(activity).open();
		initView();// 初始化设置
		// The department view is the default, but nothing is loaded until the service connection
		// arrives.
		TYPE = TYPE_DEPARTMENT;
		intent = new Intent(ConUnitActivity.this, ContactService.class);
		// Binding leads to serviceConnection.onServiceConnected, which is where the first view is
		// actually loaded.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// 通讯录单位联系人点击按钮
		btnBack = (Button) this.findViewById(R.id.top_btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		btnUnit = (TextView) this.findViewById(R.id.con_unit);
		btnUnit.setBackgroundResource(R.drawable.bg_top_btn_two_left_pressed);
		btnUnit.setTextColor(btnUnit.getResources().getColor(R.color.option_text_color));
		btnPerson = (TextView) this.findViewById(R.id.con_person);
		btnPerson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, ConPersonalActivity.class);
				activity.startActivity(intent);
				// Finishing here makes the two tabs replace each other instead of stacking on the
				// back stack.
				activity.finish();
			}
		});
		contains = (LinearLayout) this.findViewById(R.id.contains);
		inflater = LayoutInflater.from(activity);
		// 初始化部门切换
		switch_dep = (TextView) this.findViewById(R.id.department);
		switch_dep.setOnClickListener(switchBtnOnclickListener);
		switch_group = (TextView) this.findViewById(R.id.group);
		switch_group.setOnClickListener(switchBtnOnclickListener);
		// 导出通信录
		export = (LinearLayout) this.findViewById(R.id.export);
		export.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, ConUnitSelActivity.class);
				intent.putExtra(Constants.CONTACT_OPT_TYPE, Constants.CONTACT_OPT_EXPORT);
				activity.startActivity(intent);
			}
		});

		// 快捷发送
		fsend = (LinearLayout) this.findViewById(R.id.fsend);
		fsend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared first so repeated clicks do not append duplicate entries; with no rights
				// granted the dialog opens with no rows.
				list.clear();
				if (Cache.SYS_RIGHT_MAIL) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", "邮件");
					list.add(map);
				}
				if (Cache.SYS_RIGHT_MEETING) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", "会议");
					list.add(map);
				}
				if (Cache.SYS_RIGHT_INFO) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", "公告");
					list.add(map);
				}
				if (Cache.SYS_RIGHT_SMS) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", "短信");
					list.add(map);
				}
				dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.contact_group_send);
				listView = (ListView) dialog.findViewById(R.id.contact_group_send_listview);
				SimpleAdapter adapter = new SimpleAdapter(dialog.getContext(),
						list,// 数据来源
						R.layout.contact_group_send_list_item,// ListItem的XML实现
						// 动态数组与ListItem对应的子项
						new String[] { "key" },
						// ListItem的XML文件里面的TextView ID
						new int[] { R.id.contact_group_send_list_item_txt });
				listView.setAdapter(adapter);
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
				/***
				 * 监听选择
				 */
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Each label the list can contain maps to one operation type passed to
						// ConUnitSelActivity.
						String module = list.get(position).get("key");
						intent = new Intent(activity, ConUnitSelActivity.class);
						if (module.equals("邮件")) {
							intent.putExtra(Constants.CONTACT_OPT_TYPE, Constants.CONTACT_OPT_EMAIL);
						} else if (module.equals("会议")) {
							intent.putExtra(Constants.CONTACT_OPT_TYPE, Constants.CONTACT_OPT_MEETING);
						} else if (module.equals("公告")) {
							intent.putExtra(Constants.CONTACT_OPT_TYPE, Constants.CONTACT_OPT_NOTICE);
						} else if (module.equals("短信")) {
							intent.putExtra(Constants.CONTACT_OPT_TYPE, Constants.CONTACT_OPT_MSG);
						}
						activity.startActivity(intent);
						dialog.dismiss();
					}
				});
			}
		});

		syn = (LinearLayout) this.findViewById(R.id.syn);
		syn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the data for the view shown at click time is synced; the task keeps its own
				// copy of TYPE.
				new AsyConTask(TYPE).execute("");
			}
		});

		// 搜索设置
		layoutSearch = (LinearLayout) this.findViewById(R.id.layout_search);
		btnSerach = (Button) this.findViewById(R.id.top_btn_search);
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

		searchText = (EditText) this.findViewById(R.id.search_edit);
		// With no incoming key the search bar starts hidden; otherwise the key is put into the box
		// before the watcher is attached, so it triggers no query here, and the load tasks read
		// searchKey directly.
		if (searchKey.equals("")) {
			layoutSearch.setVisibility(View.GONE);
		} else {
			searchText.setText(searchKey);
		}
		ImageButton searchOk = (ImageButton) this.findViewById(R.id.search_image_btn);
		searchOk.setVisibility(View.GONE);
		searchText.setHint("请输入姓名或手机号码进行查询");
		searchClear = (ImageView) this.findViewById(R.id.search_clean);
		searchClear.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clearing the text fires the watcher below, which reruns the staff query with an
				// empty key; returning false lets the touch go on to the view's other handling.
				searchText.setText("");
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
			public void afterTextChanged(Editable s) {
				// Every edit reruns the staff query for the current view, passing an empty code
				// instead of the selected department's or group's code.
				searchKey = s.toString();
				if (TYPE.equals(TYPE_DEPARTMENT)) {
					Cursor oldCursor = depCursor;
					depCursor = dbHelper.getOwnUnitDeptStaff("", searchKey);// 单位联系人信息表
					depAdapter = new ConUnitStaffAdapter(activity, depCursor);
					depListView.setAdapter(depAdapter);
					// The old cursor is closed only after the list has its new adapter, so the
					// list never points at a closed cursor.
					if (oldCursor != null) {
						oldCursor.close();
					}
				} else {
					Cursor oldCursor = groupCursor;
					groupCursor = dbHelper.getOwnUnitGroupStaff("", searchKey);// 单位联系人信息表
					groupAdapter = new ConUnitStaffAdapter(activity, groupCursor);
					groupListView.setAdapter(groupAdapter);
					if (oldCursor != null) {
						oldCursor.close();
					}
				}

			}
		});

		// Both views are inflated up front; switchView only attaches one of them to contains.
		initDepartment();
		initGroup();
	}

	/**
	 * 部门
	 */
	private void initDepartment() {
		department = inflater.inflate(R.layout.contact_unit_dep, null);// 组织树
		treeDepListView = (ListView) department.findViewById(R.id.contact_tree);
		depListView = (ListView) department.findViewById(R.id.contact_staff);// 联系人
		treeBackDep = (ImageView) department.findViewById(R.id.contact_back);
		treeBackDep.setBackgroundResource(NmaSkinManager.con_tree_item_back);
		// A fresh map starts empty; AsyDepTask adds the root entry under level 0 once the root
		// tree loads.
		treeLeverDep = 0;
		treeMapDep = new HashMap<Integer, ContactTree>();
		treeBackDep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This relies on treeMapDep holding an entry for the level below. Example: at
				// level 2 a click restores level 1's cursor, reselects and scrolls to the position
				// clicked at level 1, and reloads staff for the department code saved there.
				treeLeverDep--;// 返回上一层,并更换TREEMAP对应的宿主TREE的实际树
				treeDepCursor = treeMapDep.get(treeLeverDep).getCursor();
				treeDepAdapter = new ConUnitDepTreeAdapter(activity, treeDepCursor);
				treeDepAdapter.setSelItem(treeMapDep.get(treeLeverDep).getCurrent());
				treeDepListView.setAdapter(treeDepAdapter);
				treeDepListView.setSelection(treeMapDep.get(treeLeverDep).getCurrent());
				treeDepListView.setSelection(treeMapDep.get(treeLeverDep).getCurrent());
				Cursor oldDepCursor = depCursor;
				// The code saved for the restored level is that of the row clicked there, so staff
				// show for the department whose children were just left.
				depCursor = dbHelper.getOwnUnitDeptStaff(treeMapDep.get(treeLeverDep).getDepCode(), searchKey);// 单位联系人信息表
				depAdapter = new ConUnitStaffAdapter(activity, depCursor);
				depListView.setAdapter(depAdapter);
				if (oldDepCursor != null) {
					oldDepCursor.close();
				}
				// Hiding the button at the root stops a further click from looking up level -1.
				if (treeLeverDep == 0) {
					treeBackDep.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 群组
	 */
	private void initGroup() {
		// Group navigation has one level only: a tree click changes the staff list and the marked
		// row, with no back button or level map.
		group = inflater.inflate(R.layout.contact_unit_group, null);// 组织树
		treeGroupListView = (ListView) group.findViewById(R.id.contact_tree);
		groupListView = (ListView) group.findViewById(R.id.contact_staff);// 联系人
	}

	/**
	 * 初始化事件
	 */
	private OnClickListener switchBtnOnclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.department:
				TYPE = TYPE_DEPARTMENT;
				switch_dep.setTextColor(switch_dep.getResources().getColor(R.color.white));
				switch_dep.setBackgroundResource(R.drawable.bg_btn_left_pressed);
				switch_group.setBackgroundResource(R.drawable.bg_btn_right_normal);
				switch_group.setTextColor(switch_group.getResources().getColor(R.color.black));
				// Reset because switchView reloads the root tree; the level-0 entry in treeMapDep
				// is replaced when AsyDepTask finishes.
				treeLeverDep = 0;// 回到部门树根层
				treeBackDep.setVisibility(View.GONE);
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
			default:
				break;
			}
		}
	};

	/** 绑定服务监听 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ConBinder binder = (ConBinder) service;
			contactService = binder.getContactService();
			// When getIsUpdate returns false the view loads at once; otherwise a progress dialog
			// waits for the service, only update() loads the view, and the two failure callbacks
			// just close the dialog and show a message.
			if (!ContactService.getIsUpdate()) {// 通信录不需要同步
				switchView(TYPE);
			} else {
				progressDialog = CustomProgressDialog.show(activity, "", "正在同步通讯录,请稍后...", true);
				contactService.unitAsyFinish(new RefreshUi() {
					@Override
					public void update() {
						progressDialog.dismiss();
						switchView(TYPE);
					}

					@Override
					public void upFailure() {
						progressDialog.dismiss();
						showToast("通讯录自动同步失败,请尝试手动同步", 1);
					}

					@Override
					public void upError() {
						progressDialog.dismiss();
						showToast("通讯录自动同步出错,请尝试手动同步", 1);
					}
				});
			}
		}
	};

	/**
	 * 切换
	 */
	private void switchView(String type) {
		View view;
		// Old content is removed before the new view is added, so contains holds one of the two
		// inflated views at a time.
		contains.removeAllViews();
		if (type.equals(TYPE_DEPARTMENT)) {
			// The view is attached before its task finishes; its lists are filled in
			// onPostExecute.
			new AsyDepTask().execute("");// 获取数据库部门及部门人员
			view = department;
		} else {
			new AsyGroupTask().execute("");// 获取数据库群组及群组人员
			view = group;
		}
		contains.addView(view);
	}

	/**
	 * 初始化弹出窗口
	 */
	private void initPopuptWindow() {
		View view = getLayoutInflater().inflate(R.layout.contact_popup_window, null);
		// The popup is the device width less 10 pixels wide, 120 pixels high and focusable.
		popupWindow = new PopupWindow(view, getEqumentWidth() - 10, 120, true);
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the content dismisses the window and drops the reference, so a
				// later use must build it again.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		// 跳转到选择邮件接收人界面
		LinearLayout toEMail = (LinearLayout) view.findViewById(R.id.toEMail);
		toEMail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, ConUnitSelActivity.class);
				intent.putExtra(Constants.CONTACT_OPT_TYPE, Constants.CONTACT_OPT_EMAIL);
				activity.startActivity(intent);
			}
		});
		// 跳转到选择短信接收人界面
		LinearLayout toMsg = (LinearLayout) view.findViewById(R.id.toMsg);

		// 通过系统权限来判断短信功能是否开启
		if (!StringHelper.isBlank(Cache.SMS_RIGHT) && Cache.SMS_RIGHT.equals("1")) {
			toMsg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(activity, ConUnitSelActivity.class);
					intent.putExtra(Constants.CONTACT_OPT_TYPE, Constants.CONTACT_OPT_MSG);
					activity.startActivity(intent);
				}
			});
		} else {
			toMsg.setVisibility(View.GONE);
		}

		// 跳转到选择会议出席人界面
		LinearLayout toMetting = (LinearLayout) view.findViewById(R.id.toMetting);
		toMetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, ConUnitSelActivity.class);
				intent.putExtra(Constants.CONTACT_OPT_TYPE, Constants.CONTACT_OPT_MEETING);
				activity.startActivity(intent);
			}
		});
		// 跳转到选择公告接收人界面
		LinearLayout toNotice = (LinearLayout) view.findViewById(R.id.toNotice);
		toNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, ConUnitSelActivity.class);
				intent.putExtra(Constants.CONTACT_OPT_TYPE, Constants.CONTACT_OPT_NOTICE);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * 同步通讯录异步线程
	 * 
	 */
	private class AsyConTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Captured at construction, so a tab switch during the network call changes neither which
		 * result is stored nor which view is reloaded.
		 */
		private String type;

		public AsyConTask(String type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "正在同步通讯录,请稍后...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The network calls run off the UI thread; the database writes happen later in
				// onPostExecute on the UI thread.
				client = new ContactClient();
				if (type.equals(TYPE_DEPARTMENT)) {
					treeDepResInfo = client.getUnitDepTree();// 单位联系人组织部门树
					depResInfo = client.getUnitDepUser();// 单位联系人组织部门
				} else {
					groupResInfo = client.getUnitGroup();// 单位联系人群组
				}

				// True only means no exception was thrown; the server's own success code is
				// checked in onPostExecute.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					if (type.equals(TYPE_DEPARTMENT)) {
						// A success code of 0 counts as success; tree and staff results are
						// checked separately, so one can be stored while the other fails.
						if (treeDepResInfo != null && treeDepResInfo.getSuccess() == 0) {
							List<Map<String, String>> treeDepData = treeDepResInfo.getList("DEPT_LIST");
							if (treeDepData != null) {
								dbHelper.asyUnitDepTree(treeDepData, Cache.ORG_ID);// 同步部门树
							}

						} else {
							showToast(treeDepResInfo.getMsg(), 1);
						}

						if (depResInfo != null && depResInfo.getSuccess() == 0) {
							List<Map<String, String>> depData = depResInfo.getList("USER_LIST");// 单位联系人数据
							String version = depResInfo.getString("VERSION");// 版本号
							if (depData != null) {
								dbHelper.asyUnitDepStaff(depData, Cache.ORG_ID);// 同步单位联系人信息
								// The version is recorded only when staff rows came back.
								dbHelper.upDateAsyRecord(Cache.userName, version);// 更新该通信录同步版本号；
							}
							// After a successful staff response the navigation goes back to the
							// root; since the level is 0 again, the AsyDepTask started in finally
							// stores the new root entry.
							treeLeverDep = 0;
							treeMapDep = new HashMap<Integer, ContactTree>();
							treeBackDep.setVisibility(View.GONE);
						} else {
							showToast(depResInfo.getMsg(), 1);
						}
					} else {
						if (groupResInfo != null && groupResInfo.getSuccess() == 0) {
							List<Map<String, String>> treeGroupData = groupResInfo.getList("GROUP_LIST");// 群组树
							List<Map<String, String>> groupData = groupResInfo.getList("GROUP_USER_LIST");// 单位联系人群组
							if (treeGroupData != null) {
								dbHelper.asyUnitGroupTree(treeGroupData);// 同步群组树
							}
							if (groupData != null) {
								dbHelper.asyUnitGroupStaff(groupData);
							}
						} else {
							showToast(groupResInfo.getMsg(), 1);
						}
					}
				} else {
					showToast("同步通讯录失败", 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block reloads the current view from the database whether the sync
				// succeeded, failed or threw, so the lists show whatever was stored.
				progressDialog.dismiss();
				if (type.equals(TYPE_DEPARTMENT)) {
					new AsyDepTask().execute("");
				} else {
					new AsyGroupTask().execute("");
				}
			}
		}
	}

	/**
	 * 从数据库获取部门与人员信息异步线程
	 * 
	 */
	private class AsyDepTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Remembers the staff cursor in use before this load, so it can be closed once the new one
		 * is in place.
		 */
		private Cursor oldDepCursor;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			oldDepCursor = depCursor;
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取通讯录,请稍后...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				treeDepCursor = dbHelper.getOwnUnitDeptTree("-1");// 根节点(单位联系人信息表)
				depCursor = dbHelper.getOwnUnitDeptStaff("", searchKey);// 单位联系人信息表

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					if (treeDepCursor != null && treeDepCursor.getCount() > 0) {
						treeDepAdapter = new ConUnitDepTreeAdapter(activity, treeDepCursor);
						treeDepListView.setAdapter(treeDepAdapter);// 设置显示单位树的ListView
						// The loaded tree is saved as the root entry in treeMapDep only when the
						// level is 0.
						if (treeLeverDep == 0) {// 根节点时项保存
							ContactTree contactTree = new ContactTree();
							contactTree.setCursor(treeDepCursor);// 设置树数据
							treeMapDep.put(treeLeverDep, contactTree);
						}
					}
					treeDepListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The clicked row's holder supplies the department id, used to find
							// child departments, and the code, used to filter staff.
							UnitDepHolder unitHolder = (UnitDepHolder) view.getTag();
							String depId = unitHolder.depId;// 单位ID
							String depCode = unitHolder.depCode;// 单位编码
							treeDepCursor = dbHelper.getOwnUnitDeptTree(depId);
							// Example: clicking position 3 at level 0 on a department with
							// children saves 3 and its code on level 0's entry, moves to level 1
							// with the child cursor and shows back; clicking a leaf keeps the
							// level and only marks the row selected.
							if (treeDepCursor != null && treeDepCursor.getCount() > 0) {// 存在下级树时进入下一层,否则仅刷新人员列表
								treeDepAdapter = new ConUnitDepTreeAdapter(activity, treeDepCursor);
								treeDepListView.setAdapter(treeDepAdapter);
								treeMapDep.get(treeLeverDep).setCurrent(position);// 保存点击的项
								treeMapDep.get(treeLeverDep).setDepCode(depCode);// 保存点击项的部门编码
								treeLeverDep++;// 到下一层,并更换TREEMAP对应的宿主TREE的实际树
								ContactTree contactTree = new ContactTree();
								contactTree.setCursor(treeDepCursor);
								treeMapDep.put(treeLeverDep, contactTree);
								treeBackDep.setVisibility(View.VISIBLE);
							} else {
								// A child query with no rows is not shown, so it is closed at
								// once.
								if (treeDepCursor != null) {
									treeDepCursor.close();
								}
								treeDepAdapter.setSelItem(position);// 标记选中项
							}

							// Staff always reload for the clicked department, whether or not the
							// tree moved down a level.
							Cursor oldDepCursor = depCursor;
							depCursor = dbHelper.getOwnUnitDeptStaff(depCode, searchKey);// 单位联系人信息表
							depAdapter = new ConUnitStaffAdapter(activity, depCursor);
							depListView.setAdapter(depAdapter);
							if (oldDepCursor != null) {
								oldDepCursor.close();
							}
						}
					});
					if (depCursor != null && depCursor.getCount() > 0) {
						depAdapter = new ConUnitStaffAdapter(activity, depCursor);
						depListView.setAdapter(depAdapter);// 设置人员列表
					}
				} else {
					showToast("获取通讯录失败", 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The reference check keeps the cursor open when no new one was assigned, for
				// example when the query threw before depCursor changed.
				if (oldDepCursor != null && oldDepCursor != depCursor) {
					oldDepCursor.close();
				}
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 从数据库获取群组与人员信息异步线程
	 * 
	 */
	private class AsyGroupTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取通讯录,请稍后...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Both queries run in the background; the staff query uses the current search key
				// and an empty group code.
				treeGroupCursor = dbHelper.getOwnUnitGroupTree();// 单位联系人群组
				groupCursor = dbHelper.getOwnUnitGroupStaff("", searchKey);// 单位联系人信息表
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					if (treeGroupCursor != null && treeGroupCursor.getCount() > 0) {
						treeGroupAdapter = new ConUnitGroupTreeAdapter(activity, treeGroupCursor);// 根节点(群组)
						treeGroupListView.setAdapter(treeGroupAdapter);// 设置显示单位树的ListView
						// The item listener is set only when the group tree has rows.
						treeGroupListView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								UnitGroupHolder unitHolder = (UnitGroupHolder) view.getTag();
								String groupId = unitHolder.groupId;// 群组ID
								// Same order as elsewhere: the new adapter is attached, then the
								// old cursor is closed, then the clicked row is marked selected.
								Cursor oldGroupCursor = groupCursor;
								groupCursor = dbHelper.getOwnUnitGroupStaff(groupId, searchKey);// 单位联系人信息表
								groupAdapter = new ConUnitStaffAdapter(activity, groupCursor);
								groupListView.setAdapter(groupAdapter);
								if (oldGroupCursor != null) {
									oldGroupCursor.close();
								}
								treeGroupAdapter.setSelItem(position);
							}
						});
					}
					if (groupCursor != null && groupCursor.getCount() > 0) {
						groupAdapter = new ConUnitStaffAdapter(activity, groupCursor);
						groupListView.setAdapter(groupAdapter);// 设置人员列表
					}
				} else {
					showToast("获取通讯录失败", 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate always binds, so the service is always unbound here.
		unbindService(serviceConnection);
		// Each cursor still held is closed before the helper that produced them.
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
}

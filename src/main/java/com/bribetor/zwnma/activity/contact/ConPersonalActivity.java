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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.ConPersonStaffAdapter;
import com.bribetor.zwnma.adapter.ConPersonTreeAdapter;
import com.bribetor.zwnma.adapter.ConPersonTreeAdapter.PersonHolder;
import com.bribetor.zwnma.client.ContactClient;
import com.bribetor.zwnma.db.ContactDbHelper;
import com.bribetor.zwnma.service.ContactService;
import com.bribetor.zwnma.service.ContactService.ConBinder;
import com.bribetor.zwnma.service.ContactService.RefreshUi;

import java.util.List;
import java.util.Map;

/**
 * 个人通讯录：左侧个人分组，右侧分组人员，可检索、同步、云端备份，可切换回单位通讯录
 */
public class ConPersonalActivity extends BaseActivity {

	private ResponseObject personResInfo;// 返回结果
	private ListView treePersonListView;
	private ListView personListView;
	private Cursor treePersonCursor;
	private Cursor personCursor;
	private ConPersonTreeAdapter treePersonAdapter;
	private ConPersonStaffAdapter personAdapter;

	private TextView btnUnit;
	private TextView btnPerson;
	private Button btnSerach;
	private ContactDbHelper dbHelper;
	private ContactService contactService;
	private ContactClient client = new ContactClient();
	private LinearLayout syn;
	private LinearLayout backup;

	protected LinearLayout layoutSearch;
	private EditText searchText;
	private ImageView searchClear;
	private String searchKey = "";
	private String groupId = "";// 当前选中的分组
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_personal);
		activity = this;
		dbHelper = new ContactDbHelper(activity, "nma.db", null, 8);// nma.db的版本由ContactDbHelperNew定
		initView();
		intent = new Intent(ConPersonalActivity.this, ContactService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		btnBack = (Button) this.findViewById(R.id.top_btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		btnPerson = (TextView) this.findViewById(R.id.con_person);
		btnPerson.setBackgroundResource(R.drawable.bg_top_btn_two_right_pressed);
		btnPerson.setTextColor(btnPerson.getResources().getColor(R.color.option_text_color));
		// 切换到单位通讯录，带上检索关键字
		btnUnit = (TextView) this.findViewById(R.id.con_unit);
		btnUnit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, ConUnitActivity.class);
				intent.putExtra("searchKey", searchKey);
				activity.startActivity(intent);
				activity.finish();
			}
		});

		treePersonListView = (ListView) this.findViewById(R.id.contact_tree);
		personListView = (ListView) this.findViewById(R.id.contact_staff);
		treePersonListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PersonHolder holder = (PersonHolder) view.getTag();
				groupId = holder.id;
				treePersonAdapter.setSelItem(position);
				reloadStaff();
			}
		});

		// 云端备份
		backup = (LinearLayout) this.findViewById(R.id.con_personal_backup);
		backup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int localSize = 0;
				Cursor cursor = client.getLocalCursor(activity, "");
				if (cursor != null) {
					localSize = cursor.getCount();
					cursor.close();
				}
				intent = new Intent(activity, ConPersonalBackup.class);
				intent.putExtra("localSize", String.valueOf(localSize));
				activity.startActivity(intent);
			}
		});

		syn = (LinearLayout) this.findViewById(R.id.syn);
		syn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyConTask().execute("");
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
		searchText.setHint("请输入姓名或手机号码进行查询");
		searchClear = (ImageView) this.findViewById(R.id.search_clean);
		searchClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchText.setText("");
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
				// 检索全部分组的人员
				searchKey = s.toString();
				groupId = "";
				if (treePersonAdapter != null) {
					treePersonAdapter.setSelItem(-1);
				}
				reloadStaff();
			}
		});
	}

	/**
	 * 从数据库重新读取人员列表
	 */
	private void reloadStaff() {
		Cursor oldCursor = personCursor;
		personCursor = dbHelper.getPersonalStaff(groupId, searchKey);
		if (personCursor != null) {
			personAdapter = new ConPersonStaffAdapter(activity, personCursor);
			personListView.setAdapter(personAdapter);
			if (oldCursor != null && oldCursor != personCursor) {
				oldCursor.close();
			}
		}
	}

	/**
	 * 从查看/编辑人员返回时刷新人员列表
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (loaded) {
			reloadStaff();
		}
	}

	/** 绑定服务监听 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ConBinder binder = (ConBinder) service;
			contactService = binder.getContactService();
			contactService.personAsyFinish(new RefreshUi() {
				@Override
				public void update() {
					new AsyPersonTask().execute("");
				}

				@Override
				public void upFailure() {
					showToast("通讯录自动同步失败,请尝试手动同步", 1);
				}

				@Override
				public void upError() {
					showToast("通讯录自动同步出错,请尝试手动同步", 1);
				}
			});
		}
	};

	/**
	 * 同步个人通讯录异步线程
	 */
	private class AsyConTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "正在同步通讯录,请稍后...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				personResInfo = client.getPersonal();// 个人通讯录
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
					if (personResInfo != null && personResInfo.getSuccess() == 0) {
						List<Map<String, String>> treePersonData = personResInfo.getList("GROUP_LIST");// 分组
						List<Map<String, String>> personData = personResInfo.getList("GROUP_USER_LIST");// 分组人员
						if (treePersonData != null) {
							dbHelper.asyPersonTree(treePersonData);// 同步分组
						}
						if (personData != null) {
							dbHelper.asyPersonStaff(personData);// 同步分组人员
						}
					} else {
						showToast(personResInfo.getMsg(), 1);
					}
				} else {
					showToast("同步通讯录失败", 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
				groupId = "";
				new AsyPersonTask().execute("");
			}
		}
	}

	/**
	 * 从数据库获取分组与人员信息异步线程
	 */
	private class AsyPersonTask extends AsyncTask<String, Integer, Boolean> {
		private Cursor oldTree;
		private Cursor oldStaff;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			oldTree = treePersonCursor;
			oldStaff = personCursor;
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取通讯录,请稍后...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				treePersonCursor = dbHelper.getPersonalTree();// 个人分组
				personCursor = dbHelper.getPersonalStaff(groupId, searchKey);// 分组人员
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			boolean needSync = false;
			try {
				if (result) {
					if (treePersonCursor != null && treePersonCursor.getCount() > 0) {
						treePersonAdapter = new ConPersonTreeAdapter(activity, treePersonCursor);
						treePersonListView.setAdapter(treePersonAdapter);
						if (oldTree != null && oldTree != treePersonCursor) {
							oldTree.close();
						}
					} else {
						if (treePersonCursor != null && treePersonCursor != oldTree) {
							treePersonCursor.close();
						}
						treePersonCursor = oldTree;
						// 本地还没有个人通讯录时从服务器同步一次
						needSync = !loaded;
					}
					if (personCursor != null) {
						personAdapter = new ConPersonStaffAdapter(activity, personCursor);
						personListView.setAdapter(personAdapter);
						if (oldStaff != null && oldStaff != personCursor) {
							oldStaff.close();
						}
					}
					loaded = true;
				} else {
					showToast("获取通讯录失败", 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
			if (needSync) {
				new AsyConTask().execute("");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate always binds, so the service is always unbound here.
		unbindService(serviceConnection);
		if (treePersonCursor != null) {
			treePersonCursor.close();
		}
		if (personCursor != null) {
			personCursor.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
}

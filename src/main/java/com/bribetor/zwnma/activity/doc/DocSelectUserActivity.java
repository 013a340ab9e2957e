/*
 * Shows the candidate handlers for one document workflow step, lets the user add more from a
 * contact picker, and returns the checked ones to the caller. onCreate reads the extras, then
 * initLayout merges the incoming userList with Cache.ls2 before filling the list. Cache.ls2 is
 * static and holds the same map objects as userList, tagged with check, default and currentIndex,
 * so entries for several steps live side by side. The edit button opens ConDeptSelActivity,
 * onActivityResult merges what was picked, and Save or Back returns the adapter's checked users.
 */
package com.bribetor.zwnma.activity.doc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.adapter.DocUserAdapter;
import com.bribetor.zwnma.domain.ContactNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DocSelectUserActivity extends BaseActivity {
	private Button btnEdit, btnSave, btnBack;
	private DocUserAdapter adapter;
	private String title;
	private ObjectMapper op;
	// Maps of users or orgs passed in by the caller; the same map objects are added to Cache.ls2,
	// so flags set through either one are seen through both.
	private List userList;
	private String currentIndex; // 当前环节的索引值
	private String type; // 传递类型
	private boolean isBack; // 是否是退回节点

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_select_user);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		isBack = intent.getBooleanExtra("isBack", false);
		userList = intent.getParcelableArrayListExtra("userList");
		currentIndex = intent.getStringExtra("currentIndex");
		type = intent.getStringExtra("type");
		// The title is the only extra whose absence stops the screen: a toast is shown and the
		// activity closes.
		if (title == null) {
			super.showToast("参数传递错误！", 2000);
			this.finish();
		} else {
			op = new ObjectMapper();
			initLayout();
		}

	}

	private void initLayout() {
		initTopBar(title);
		listView = (ListView) findViewById(R.id.doc_list);
		btnEdit = (Button) findViewById(R.id.top_btn_edit);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnBack = (Button) findViewById(R.id.top_btn_back);
		btnEdit.setOnClickListener(onClickListenerEdit);
		btnSave.setOnClickListener(onClickListenerSave);
		btnBack.setOnClickListener(onClickListenerBack);

		// Each entry is matched against Cache.ls2 for this step's currentIndex, so a choice made
		// earlier for this step comes back when the screen is reopened.
		if (userList.size() > 0
				&& StringHelper.isNotBlank(currentIndex)) {
			for (int i = 0; i < userList.size(); i++) {
				Map<String, String> map = (Map<String, String>) userList.get(i);
				if (Cache.ls2 != null && Cache.ls2.size() > 0) {

					// Maps keyed id/name are renamed to USER_ID/USER_NAME so they can be matched
					// against cache entries, which use those keys.
					if (map.containsKey("id")) {
						map.put("USER_ID", map.get("id"));
						map.remove("id");
						map.put("USER_NAME", map.get("name"));
						map.remove("name");
					}
					int pos;
					if (map.containsKey("USER_ID")) {
						pos = contansMap(map.get("USER_ID"), Cache.ls2, "USER_ID",
								currentIndex);
					} else {
						pos = contansMap(map.get("ORG_ID"), Cache.ls2, "ORG_ID",
								currentIndex);
					}
					// On a cache hit, its check, currentIndex and default flags are copied onto
					// the list entry; the puts back into newMap store values it already holds.
					if (pos != -1) {
						Map<String, String> newMap = Cache.ls2.get(pos);
						String check = newMap.get("check");
						String currentIndex = newMap.get("currentIndex");
						String hasDefault = newMap.get("default");
						newMap.put("check", check);
						newMap.put("currentIndex", currentIndex);
						map.put("check", check);
						map.put("currentIndex", currentIndex);
						map.put("default", hasDefault);
					} else {
						// No match: the entry itself is marked unchecked but default "t", since
						// the caller supplied it, and is added to the cache by reference.
						Map<String, String> newMap = (Map<String, String>) userList
								.get(i);
						newMap.put("check", "f");
						newMap.put("default", "t");
						newMap.put("currentIndex", currentIndex);
						Cache.ls2.add(newMap);
					}
				} else {
					// When the cache is empty, every entry is seeded this way; here only a return
					// node gets the id/name renaming.
					Map<String, String> newMap = (Map<String, String>) userList
							.get(i);
					if (isBack) {
						newMap.put("USER_ID", newMap.get("id"));
						newMap.remove("id");
						newMap.put("USER_NAME", newMap.get("name"));
						newMap.remove("name");
					}
					newMap.put("check", "f");
					newMap.put("default", "t");
					newMap.put("currentIndex", currentIndex);
					Cache.ls2.add(newMap);
				}
			}
		}
		adapter = new DocUserAdapter(this, userList, isBack, type);
		listView.setAdapter(adapter);
		// The edit button is hidden when the type is org or groupAll.
		if (!TextUtils.isEmpty(type) && type.equals("org")) {
			btnEdit.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(type) && type.equals("groupAll")){
			btnEdit.setVisibility(View.GONE);
		}
	}

	// Linear scan for the first cache entry whose key column equals value and whose currentIndex
	// matches. For example, ls = [{USER_ID:a, currentIndex:1}, {USER_ID:a, currentIndex:2}] with
	// value a and index 2 gives 1; no match gives -1. Every scanned entry needs a currentIndex.
	public int contansMap(String value, List<Map<String, String>> ls, String key,
			String currentIndex) {
		for (int i = 0; i < ls.size(); i++) {
			if (value.equals(ls.get(i).get(key))
					&& ls.get(i).get("currentIndex").equals(currentIndex)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * back键点击事件响应
	 */
	@Override
	public void onBackPressed() {

		// The hardware back key returns the current selection the same way Save does, but without
		// clearing Cache.ls2 as the top back button does.
		btnSave.performClick();
	}

	/**
	 * 编辑点击事件响应
	 */
	private OnClickListener onClickListenerEdit = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Request code 1002 is the one onActivityResult handles. Before launch, the USER_ID of
			// each cache entry for this step is handed to addUserToCacheByUserId.
			intent = new Intent(DocSelectUserActivity.this,
					ConDeptSelActivity.class);
			intent.putExtra("title", "选择下一环节办理人");
			if (Cache.ls2 != null && Cache.ls2.size() > 0) {
				for (int i = 0; i < Cache.ls2.size(); i++) {
					if (Cache.ls2.get(i).get("currentIndex").equals(currentIndex)) {
						addUserToCacheByUserId(Cache.ls2.get(i).get("USER_ID"));
					}
				}
			}
			startActivityForResult(intent, 1002);
		}
	};

	private OnClickListener onClickListenerSave = new OnClickListener() {
		@Override
		public void onClick(View v) {
			intent = new Intent();
			// Only the entries the adapter reports as checked go back to the caller, under
			// selList.
			intent.putParcelableArrayListExtra("selList",
					(ArrayList) adapter.getCheckUser());
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private OnClickListener onClickListenerBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the shared cache for every step, not only this one, and then returns the
			// selection through Save.
			Cache.ls2.clear();
			btnSave.performClick();
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1002) {
			// For each selected unit, the unit key and the dept code of each of its entries are
			// passed to getUserIdAndNameByDeptId.
			if (!Cache.conUnitNewSel.isEmpty()) {// 判断是否为选中单位
				// 迭代Cache.conUnitNewSel，获取每个单位部门id，
				for (Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conUnitNewSel
						.entrySet()) {
					// 根据部门id获取人员的id和name
					String mainDeptId = c.getKey();

					for (Entry<String, ContactNew> entry : c.getValue().entrySet()) {
						String manager = entry.getValue().getDeptCode();
						getUserIdAndNameByDeptId(mainDeptId, manager);
					}
				}
			}
			// 返回后判断是否选中人员
			if (!Cache.conPersonNewSel.isEmpty()) {
				// Entries added in an earlier picker round carry default f. They are dropped from
				// both the list and the cache so the new result replaces them, while entries the
				// caller supplied (default t) stay.
				Map userMap = null;
				Iterator<Map> it1 = userList.iterator();
				while (it1.hasNext()) {
					userMap = (HashMap) it1.next();
					if (userMap.get("default").equals("f")) {
						it1.remove();
					}
				}

				Map ccc = null;
				Iterator<Map<String, String>> it2 = Cache.ls2.iterator();
				while (it2.hasNext()) {
					ccc = (HashMap) it2.next();
					if (ccc.get("default").equals("f")) {
						it2.remove();
					}
				}

				Set<Map.Entry<String, LinkedHashMap<String, ContactNew>>> conUnitInfoSet = Cache.conPersonNewSel
						.entrySet();
				boolean hasUser = false;
				for (Map.Entry<String, LinkedHashMap<String, ContactNew>> entry : conUnitInfoSet) {
					LinkedHashMap<String, ContactNew> conUnitInfo = entry.getValue();
					Set<Map.Entry<String, ContactNew>> conPersonInfoSet = conUnitInfo
							.entrySet();
					// Each picked person becomes a USER_ID/USER_NAME map; the inner key is the id
					// and the name comes from getDeptName.
					for (Map.Entry<String, ContactNew> cc : conPersonInfoSet) {
						String tempId = cc.getKey();
						String tempName = cc.getValue().getDeptName();
						HashMap<String, String> user = new HashMap<>();
						user.put("USER_ID", tempId);
						user.put("USER_NAME", tempName);
						copyMapData(Cache.conPersonNewSel, Cache.mPersonNewSel, false);
						// judgeHasUser only counts a match marked default t, so the person is
						// added unless the caller already supplied them.
						boolean isReturn = judgeHasUser(userList, user.get("USER_ID")
								.toString());
						if (!isReturn) {
							userList.add(user);
						}

						if (userList != null && userList.size() > 0 && user.size() > 0) {
							Object[] obj = userList.toArray();
							for (int i = 0; i < obj.length; i++) {
								HashMap<String, String> un = (HashMap<String, String>) obj[i];
								if (un.get("USER_ID").equals(user.get("USER_ID"))) {
									hasUser = true;
								}
							}
							if (!hasUser) {
								userList.add(user);
							}
						}
					}
				}

				// Same merge as in initLayout, but new entries get default f. This marks them as
				// picker additions that the next round removes.
				if (userList.size() > 0 && StringHelper.isNotBlank(currentIndex)) {
					for (int i = 0; i < userList.size(); i++) {
						Map<String, String> map = (Map<String, String>) userList.get(i);
						if (Cache.ls2 != null && Cache.ls2.size() > 0) {
							int pos;
							if (map.containsKey("USER_ID")) {
								pos = contansMap(map.get("USER_ID"), Cache.ls2,
										"USER_ID", currentIndex);
							} else {
								pos = contansMap(map.get("ORG_ID"), Cache.ls2,
										"ORG_ID", currentIndex);
							}
							if (pos != -1) {
								Map<String, String> newMap = Cache.ls2.get(pos);
								String check = newMap.get("check");
								String hasDefault = newMap.get("default");
								String currentIndex = newMap.get("currentIndex");
								newMap.put("check", check);
								newMap.put("currentIndex", currentIndex);
								newMap.put("default", hasDefault);
								map.put("default", hasDefault);
								map.put("check", check);
								map.put("currentIndex", currentIndex);
							} else {
								Map<String, String> newMap = (Map<String, String>) userList
										.get(i);
								newMap.put("check", "f");
								newMap.put("default", "f"); // 默认添加进去没有默认人员
								newMap.put("currentIndex", currentIndex);
								Cache.ls2.add(newMap);
							}
						} else {
							Map<String, String> newMap = (Map<String, String>) userList
									.get(i);
							newMap.put("check", "f");
							newMap.put("default", "f"); // 默认添加进去没有默认人员
							newMap.put("currentIndex", currentIndex);
							Cache.ls2.add(newMap);
						}
					}
				}
				// A new adapter is built over userList, which was changed in place.
				adapter = new DocUserAdapter(this, userList, isBack, type);
				listView.setAdapter(adapter);
			} else {
				// The picker returned no persons, so only the entries the caller supplied remain
				// in the list and the cache.
				Map userMap = null;
				Iterator<Map> it1 = userList.iterator();
				while (it1.hasNext()) {
					userMap = (HashMap) it1.next();
					if (userMap.get("default").equals("f")) {
						it1.remove();
					}
				}

				Map ccc = null;
				Iterator<Map<String, String>> it2 = Cache.ls2.iterator();
				while (it2.hasNext()) {
					ccc = (HashMap) it2.next();
					if (ccc.get("default").equals("f")) {
						it2.remove();
					}
				}
				adapter = new DocUserAdapter(this, userList, isBack, type);
				listView.setAdapter(adapter);
			}
		}
	}

	// Returns true only if an entry with this USER_ID also has default t. For example,
	// [{USER_ID:a, default:f}, {USER_ID:a, default:t}] with id a skips the first entry and returns
	// true at the second. Every entry needs USER_ID and default.
	public boolean judgeHasUser(List<Map<String, String>> userList, String id) {
		boolean r = false;
		for (int i = 0; i < userList.size(); i++) {
			HashMap<String, String> un = (HashMap<String, String>) userList.get(i);
			if (un.get("USER_ID").equals(id)) {
				if (un.get("default").equals("t")) {
					r = true;
					break;
				} else {
					continue;
				}
			}
		}
		return r;
	}
}

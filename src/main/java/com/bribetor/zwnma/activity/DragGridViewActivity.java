package com.bribetor.zwnma.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;

import com.bribetor.components.cooldraganddrop.CoolDragAndDropGridView;
import com.bribetor.components.cooldraganddrop.SpanVariableGridView;
import com.bribetor.components.navigation.Navigation;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.adapter.NavConfigAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 首页菜单设置：上方为已选菜单（长按拖动排序，点击移除），下方为可选菜单（点击添加），
 * 保存到MENU_SETTING（my_menu_/all_menu_/sid_加SID），主界面按它显示首页菜单
 */
public class DragGridViewActivity extends BaseActivity implements CoolDragAndDropGridView.DragAndDropListener,
		AdapterView.OnItemLongClickListener {
	private CoolDragAndDropGridView selectedGrid;	// 已选菜单
	private SpanVariableGridView poolGrid;			// 可选菜单
	private NavConfigAdapter selectedAdapter;
	private NavConfigAdapter poolAdapter;
	private List<Navigation> selectedList;
	private List<Navigation> poolList = new ArrayList<Navigation>();
	private ObjectMapper mapper = new ObjectMapper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_home_setting);
		activity = this;
		initTopBar("首页菜单设置");
		btnOpt = (Button) findViewById(R.id.top_btn_opt);
		btnOpt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveMenu();
			}
		});

		// 已选菜单为当前首页菜单，其余的为可选菜单
		selectedList = getHomeMenus(this);
		for (Navigation nav : getAllMenus()) {
			boolean selected = false;
			for (Navigation sel : selectedList) {
				if (sel.getType().equals(nav.getType())) {
					selected = true;
					break;
				}
			}
			if (!selected) {
				poolList.add(nav);
			}
		}

		selectedGrid = (CoolDragAndDropGridView) findViewById(R.id.nav_config);
		selectedAdapter = new NavConfigAdapter(this, selectedList, true);
		selectedGrid.setAdapter(selectedAdapter);
		selectedGrid.setDragAndDropListener(this);
		selectedGrid.setOnItemLongClickListener(this);
		selectedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				poolList.add(selectedList.remove(position));
				selectedAdapter.notifyDataSetChanged();
				poolAdapter.notifyDataSetChanged();
			}
		});

		poolGrid = (SpanVariableGridView) findViewById(R.id.nav_pool);
		poolAdapter = new NavConfigAdapter(this, poolList, false);
		poolGrid.setAdapter(poolAdapter);
		poolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedList.add(poolList.remove(position));
				selectedAdapter.notifyDataSetChanged();
				poolAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 保存已选菜单，返回主界面刷新
	 */
	private void saveMenu() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("sid_" + Cache.SID, Cache.SID);
			params.put("all_menu_" + Cache.SID, mapper.writeValueAsString(Cache.MENUS_TOP));
			params.put("my_menu_" + Cache.SID, mapper.writeValueAsString(selectedList));
			saveMenuParams(params);
			setResult(RESULT_OK);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			showToast("保存菜单设置出错!", 2000);
		}
	}

	/**
	 * @return 登录返回的全部首页菜单
	 */
	private List<Navigation> getAllMenus() {
		return mapper.convertValue(Cache.MENUS_TOP, new TypeReference<List<Navigation>>() {
		});
	}

	/**
	 * 当前用户的首页菜单：保存过的菜单设置属于当前用户且全部菜单未变时取设置的菜单，否则为全部菜单
	 */
	public static List<Navigation> getHomeMenus(Context context) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			String allMenu = mapper.writeValueAsString(Cache.MENUS_TOP);
			String menu = allMenu;
			SharedPreferences settings = context.getSharedPreferences(Constants.SAVE_MENU_INFO, Activity.MODE_PRIVATE);
			String myMenu = settings.getString("my_menu_" + Cache.SID, "");
			if (settings.getString("sid_" + Cache.SID, "").equals(Cache.SID)
					&& settings.getString("all_menu_" + Cache.SID, "").equals(allMenu) && StringHelper.isNotBlank(myMenu)) {
				menu = myMenu;
			}
			return mapper.readValue(menu, new TypeReference<List<Navigation>>() {
			});
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<Navigation>();
		}
	}

	@Override
	public boolean isDragAndDropEnabled(int position) {
		return true;
	}

	@Override
	public void onDragItem(int from) {
	}

	@Override
	public void onDraggingItem(int from, int to) {
	}

	@Override
	public void onDropItem(int from, int to) {
		if (from == to) {
			return;
		}
		selectedList.add(to, selectedList.remove(from));
		selectedAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		selectedGrid.startDragAndDrop();
		return true;
	}
}

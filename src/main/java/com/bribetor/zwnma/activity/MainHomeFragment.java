package com.bribetor.zwnma.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.navigation.Navigation;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.adapter.CustomBulletinAdapter;
import com.bribetor.zwnma.adapter.CustomCalendarAdapter;
import com.bribetor.zwnma.adapter.CustomCollaborateAdapter;
import com.bribetor.zwnma.adapter.CustomDocAdapter;
import com.bribetor.zwnma.adapter.CustomMailAdapter;
import com.bribetor.zwnma.adapter.CustomMeetingAdapter;
import com.bribetor.zwnma.adapter.CustomMissionAdapter;
import com.bribetor.zwnma.adapter.CustomPlanAdapter;
import com.bribetor.zwnma.adapter.CustomReportAdapter;
import com.bribetor.zwnma.client.HomeClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页：顶部为首页菜单（各模块及未读数，菜单由DragGridViewActivity设置），
 * 下方按当前模块分栏显示该模块的内容（HomeClient获取，由对应的Custom…Adapter绘制）
 */
public class MainHomeFragment extends Fragment {
	private static HomeClient client = new HomeClient();
	private LinearLayout menuLayout;	// 顶部模块栏
	private ListView listView;
	private TextView messageView;
	private List<Navigation> menus;
	private List<TextView> menuNameViews = new ArrayList<TextView>();
	private String currentMenu = "";	// 当前模块类型

	public MainHomeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_home, null);
		menuLayout = (LinearLayout) view.findViewById(R.id.nma_main_home_top_ll);
		listView = (ListView) view.findViewById(R.id.main_home_single_list_list);
		messageView = (TextView) view.findViewById(R.id.main_home_message);

		menus = DragGridViewActivity.getHomeMenus(getActivity());
		for (final Navigation nav : menus) {
			View item = inflater.inflate(R.layout.main_home_top_item, null);
			TextView nameView = (TextView) item.findViewById(R.id.nma_main_home_top_item_name);
			TextView unreadView = (TextView) item.findViewById(R.id.nma_main_home_top_item_unread);
			nameView.setText(nav.getName());
			int count = getUnreadCount(nav.getType());
			if (count > 0) {
				unreadView.setText(count >= 100 ? "99+" : String.valueOf(count));
				unreadView.setVisibility(View.VISIBLE);
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectMenu(nav.getType());
				}
			});
			menuNameViews.add(nameView);
			menuLayout.addView(item);
		}
		if (menus.size() > 0) {
			selectMenu(menus.get(0).getType());
		}
		return view;
	}

	/**
	 * @return 当前显示的模块类型（mail、bulletin、collaborate、meeting、mission、plan、report、calendar、doc）
	 */
	public String getCurrentMenu() {
		return currentMenu;
	}

	/**
	 * 切换到指定模块并加载其内容
	 */
	private void selectMenu(String type) {
		currentMenu = type;
		for (int i = 0; i < menus.size(); i++) {
			menuNameViews.get(i).setTextColor(menus.get(i).getType().equals(type) ? Color.parseColor("#2F6FB5")
					: Color.parseColor("#333333"));
		}
		new HomeDataAsy(type).execute();
	}

	/**
	 * 模块的未读数
	 */
	private int getUnreadCount(String type) {
		int count = 0;
		if (type.equals("collaborate")) {
			count = Cache.colUndoCount;
		} else if (type.equals("doc")) {
			count = Cache.docInCount + Cache.docOutCount;
		} else if (type.equals("meeting")) {
			count = Cache.meetingCount;
		} else if (type.equals("mail")) {
			count = Cache.mailCount;
		} else if (type.equals("bulletin")) {
			count = Cache.infoCount;
		} else if (type.equals("calendar")) {
			count = Cache.calendarCount;
		} else if (type.equals("mission")) {
			count = Cache.missionCount;
		} else if (type.equals("plan")) {
			count = Cache.workplanCount;
		} else if (type.equals("report")) {
			count = Cache.reportCount;
		}
		return count;
	}

	/**
	 * 模块内容的Adapter，没有对应Adapter的模块返回null
	 */
	private BaseAdapter createAdapter(String type, List<Map<String, List<Map<String, Object>>>> list) {
		BaseAdapter adapter = null;
		if (type.equals("mail")) {
			adapter = new CustomMailAdapter(getActivity(), list);
		} else if (type.equals("bulletin")) {
			adapter = new CustomBulletinAdapter(getActivity(), list);
		} else if (type.equals("collaborate")) {
			adapter = new CustomCollaborateAdapter(getActivity(), list);
		} else if (type.equals("meeting")) {
			adapter = new CustomMeetingAdapter(getActivity(), list);
		} else if (type.equals("mission")) {
			adapter = new CustomMissionAdapter(getActivity(), list);
		} else if (type.equals("plan")) {
			adapter = new CustomPlanAdapter(getActivity(), list);
		} else if (type.equals("report")) {
			adapter = new CustomReportAdapter(getActivity(), list);
		} else if (type.equals("calendar")) {
			adapter = new CustomCalendarAdapter(getActivity(), list);
		} else if (type.equals("doc")) {
			adapter = new CustomDocAdapter(getActivity(), list);
		}
		return adapter;
	}

	/**
	 * 获取模块内容
	 */
	private class HomeDataAsy extends AsyncTask<String, Integer, Boolean> {
		private CustomProgressDialog progressDialog;
		private ResponseObject resInfo;
		private String type;

		public HomeDataAsy(String type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(getActivity(), "", "正在获取数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String state = "";
				if (type.equals("doc")) {
					// 收发文权限：1仅收文，2仅发文，3收发文
					String types = "";
					for (Map<String, String> map : Cache.MENUS_RIGHT) {
						if (map.get("type").equals("docout")) {
							types += "out,";
						} else if (map.get("type").equals("docin")) {
							types += "in,";
						}
					}
					state = types.indexOf("in") < 0 ? "2" : (types.indexOf("out") < 0 ? "1" : "3");
				}
				resInfo = client.getListByType(type, state);
				return resInfo != null && resInfo.getSuccess() == 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					List<Map<String, List<Map<String, Object>>>> list = resInfo.getList2("MODULECONTENT");
					BaseAdapter adapter = createAdapter(type, list);
					if (adapter != null && list.size() > 0) {
						listView.setAdapter(adapter);
						listView.setVisibility(View.VISIBLE);
						messageView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						messageView.setVisibility(View.VISIBLE);
					}
				} else if (resInfo != null) {
					Toast.makeText(getActivity(), resInfo.getMsg(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "数据获取失败!", Toast.LENGTH_LONG).show();
				}
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}

/*
 * Home screen fragment: it inflates a phone or tablet layout and fills a grid with five fixed
 * navigation entries that open the document, approval and schedule screens. In the background it
 * loads pending incoming-document items and shows at most three of them in a list. The background
 * task replaces the shared field mainList on success, and the list click handler reads rows from
 * that same field. Tapping the image opens the to-do screen.
 */
package com.bribetor.zwnma.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.navigation.Navigation;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.calendar.ZWTimeLeaderActivity;
import com.bribetor.zwnma.activity.doc.ZW_DocDealActivity;
import com.bribetor.zwnma.activity.doc.ZW_DocMainActivity;
import com.bribetor.zwnma.activity.docRead.ZW_DocReadListActivity;
import com.bribetor.zwnma.adapter.ZwGridAdapter;
import com.bribetor.zwnma.adapter.ZwMainListAdapter;
import com.bribetor.zwnma.client.HomeClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class ZwMainFragment extends Fragment {
	private GridView mainGridview;// 主页面的grid
	private ZwGridAdapter zwGridAdapter;
	/**
	 * Static, so one client is shared by every instance of this fragment.
	 */
	private static HomeClient client = new HomeClient();
	private ListView mainListView;
	/**
	 * Holds the full pending list; the row click handler indexes it by position, which matches
	 * because the adapter only ever shows a leading slice of this list.
	 */
	List<Map<String, Object>> mainList = new ArrayList<Map<String, Object>>();
	private TextView messageView;
	private ImageView toDoImgView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Changes the soft input mode of the whole host activity's window, not just this fragment.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =null;
		// Both layouts must contain every id looked up below, otherwise findViewById returns null
		// and setting listeners throws.
		if(!Cache.ISPAD){
			view = inflater.inflate(R.layout.zw_main_phone_fragment, null);
		}
		else{
			view = inflater.inflate(R.layout.zw_main_fragment, null);
		}
		mainListView = (ListView)view.findViewById(R.id.listview);
		messageView = (TextView)view.findViewById(R.id.message);
		//设置公文总汇的图标
		mainGridview = (GridView) view.findViewById(R.id.main_office_grid);
		// A ColorDrawable of 0 is fully transparent, so tapped grid cells show no highlight.
		mainGridview.setSelector(new ColorDrawable(0));
		mainGridview.setOnItemClickListener(new MainGridViewListener());
		// The task runs asynchronously; its result is applied in onPostExecute on the UI thread,
		// after this method has already returned the view.
		new getDocData().execute();
		initOffice();
		mainListView.setOnItemClickListener(new MainListViewItemClickListener());
		// 获取待办单击图片按钮
		toDoImgView = (ImageView) view.findViewById(R.id.approval_img);
		toDoImgView.setOnClickListener(toDoListener);
		
		return view;
	}

	public View.OnClickListener toDoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 图片点击跳转到待办页面
			Intent intent = new Intent(getActivity(),
					ZwToDoActivity.class);
			startActivity(intent);

		}
	};

	/**
	 * names and types are parallel arrays: index i pairs a label with the type string that
	 * MainGridViewListener switches on, and the loop bound 5 must equal their length.
	 */
	public List<Navigation> createList() {

		List<Navigation> list = new ArrayList<Navigation>();
		String[] names = new String[] { "收文管理", "发文管理", "公文阅读", "行政审批", "日程安排" };
		String[] types = new String[] { "inTray", "posting", "doc", "approval", "schedule" };
		for (int i = 0; i < 5; i++) {
			Navigation navigation = new Navigation();
			
			navigation.setName(names[i]);
			navigation.setType(types[i]);
		
			list.add(navigation);
		}
		return list;
	}


	public void initOffice() {
		List<Navigation> list = createList();
		zwGridAdapter = new ZwGridAdapter(getActivity(), list);
		mainGridview.setAdapter(zwGridAdapter);
	}

	/**
	 * 自定义公文总汇grid点击事件
	 */
	class MainGridViewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent();
			Object obj=parent.getItemAtPosition(position);
			Navigation navigation=(Navigation) obj;
		
			// Incoming and outgoing documents open the same activity and are told apart only by
			// the DOC_KIND extra.
			if(navigation.getType().equals("inTray")){
				intent.putExtra("DOC_KIND", Constants.DOC_KIND_IN);
				intent.setClass(getActivity(),
						ZW_DocMainActivity.class);
			}else if(navigation.getType().equals("posting")){
				intent.putExtra("DOC_KIND", Constants.DOC_KIND_OUT);
				intent.setClass(getActivity(),
						ZW_DocMainActivity.class);
			}else if(navigation.getType().equals("doc")){
				intent.setClass(getActivity(),
						ZW_DocReadListActivity.class);
			}else if(navigation.getType().equals("approval")){
				//行政审批
				intent.setClass(getActivity(),
						ZwAdministrativeApprovalActivity.class);
			}else if(navigation.getType().equals("schedule")){
				// 日程安排
				intent.setClass(getActivity(),
						ZWTimeLeaderActivity.class);
			}
			startActivity(intent);
		}

	}
	
	/**
	 * 获取首页待办事宜
	 * 
	 */
	private class getDocData extends AsyncTask<String, Integer, Boolean> {
		private ResponseObject resInfo;
		String msg;
		private CustomProgressDialog progressDialog;
		private ZwMainListAdapter adapter;

		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(getActivity(), "",
					"正在获取数据,请稍候...", true);
		}

		protected Boolean doInBackground(String... params) {
			try {
				String flag = "";
				// Builds a comma list from the cached menu rights, for example "out,in," when the
				// user has both document menus.
				for (Map<String, String> menu : Cache.MENUS_RIGHT){
					if(menu.get("type").equals("docout"))
						flag += "out,";
					else if(menu.get("type").equals("docin"))
						flag += "in,";
				}
				// The "in" check comes first: only docout gives "out," and so "2", only docin
				// gives "1", both give "3", and neither leaves "" and also gives "2".
				flag = flag.indexOf("in")<0 ?"2" :
						flag.indexOf("out")<0 ?"1":"3";
				resInfo = client.getListByType("doc",flag);
				// A success code of 0 is the only result treated as success; a null response falls
				// through to false.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// msg is set only when an exception occurs, and onPostExecute shows it before any
				// server message.
				msg = "数据获取失败!";
			} 
			return false;
		}

		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					
					List<Map<String, List<Map<String, Object>>>> tempList = resInfo
							.getList2("MODULECONTENT");
					// If several maps contain the key, the last one wins; if none does, mainList
					// keeps its earlier value, which starts out empty.
					for (int i = 0; i < tempList.size(); i++) {
						Map<String, List<Map<String, Object>>> map = tempList
								.get(i);
						if (map.containsKey("收文待办")) {
							mainList = map.get("收文待办");
						}
					}
					if (mainList.size() > 0) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						// Shows at most three rows; for example, with five items only indices 0 to
						// 2 are passed to the adapter.
						if (mainList.size() > 3) {
							for (int i = 0; i < 3; i++) {
								list.add(mainList.get(i));
							}
							adapter = new ZwMainListAdapter(getActivity(),list);
						} else {
							adapter = new ZwMainListAdapter(getActivity(),mainList);
						}
						mainListView.setAdapter(adapter);
					}else{
						// With no items, the list is hidden and the message view is shown in its
						// place.
						mainListView.setVisibility(View.GONE);
						messageView.setVisibility(View.VISIBLE);						
					}
				} else {
					// Toast order: the exception message first, then the server's message, then a
					// generic failure text.
					if (!TextUtils.isEmpty(msg))
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG)
								.show();
					else if (resInfo != null && !TextUtils.isEmpty(resInfo.getMsg()))
						Toast.makeText(getActivity(), resInfo.getMsg(),
								Toast.LENGTH_LONG).show();
					else 
						Toast.makeText(getActivity(), "数据获取失败!",
								Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// getActivity is null once the fragment is detached, so the toast is skipped in
				// that case.
				if(getActivity()!=null){
					Toast.makeText(getActivity(), "数据获取失败!", Toast.LENGTH_LONG)
						.show();
				}
			} finally {
				// Dismissing in finally closes the dialog on every path; any exception from
				// dismiss is only logged.
				try {
					if (progressDialog != null)
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	// 待办列表事项点击处理
	class MainListViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Expects the keys id and title, plus a nested map under vo holding taskId, docKind
			// and docType; calling toString on a missing value throws NullPointerException.
			Map<String, Object> map = mainList.get(position);
			
			Map<String, Object> docInfo = (Map<String, Object>)map.get("vo");
			open(map.get("id").toString(),map.get("title").toString(),docInfo.get("taskId").toString(),docInfo.get("docKind").toString(),docInfo.get("docType").toString());
		}
	}
	
	private void open(String docId,String docTitle,String taskId,String docKind,String docType){
		Intent intent = new Intent();
		intent.putExtra("taskId", taskId);
		intent.putExtra("docId", docId);
		intent.putExtra("docTitle", docTitle);
		intent.putExtra("docKind", docKind);
		intent.putExtra("docType", docType);
		// The deal screen receives bIfFromHome as true only when it is opened from this home list.
		intent.putExtra("bIfFromHome", true);
		intent.setClass(this.getActivity(), ZW_DocDealActivity.class);
		startActivity(intent);
	}


}

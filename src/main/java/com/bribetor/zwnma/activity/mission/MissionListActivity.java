/*
 * Shows a paged list of missions for one category code, loaded through MissionClient on background
 * AsyncTasks, and lets the user switch category or tab, search by title, open or edit a row, and
 * delete checked rows. updateUI, switchState and the search listener each reset the shared paging
 * state (list, TOTAL_PAGE, pageNum, footer) and then start a GainMissionAsync. Its onPostExecute
 * appends rows to list, builds the adapter on the first page, and attaches the click, scroll and
 * selection listeners that fetch later pages through loadRemnantListItem. In delete mode every row
 * gets bIfShow set. The submit button gathers checked ids and their row positions into ids and
 * mapPos, and DeleteMissionAsync removes rows by those positions. Results from child activities
 * reload the list with the type and state they send back.
 */
package com.bribetor.zwnma.activity.mission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.MissionListAdapter;
import com.bribetor.zwnma.client.MissionClient;
import com.bribetor.zwnma.domain.MissionListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MissionListActivity extends BaseActivity {
	
	private Button topButton; //顶部按钮
	private ImageView topImageView;//顶部下拉图片
	
	private ImageButton searchImageButton; //搜索按钮
	
	private Button searchButton;//顶部搜索按钮
	
	private EditText searchEditText; //查询编辑框
	private ImageView searchImageView;//查询按钮
	private ImageView searchClearImageView;//查询框后面的清空按钮
	
	/**
	 * Comma-terminated list of the checked ids, built by the submit button and sent to delMission;
	 * for example "a,c,".
	 */
	private String ids;
	/**
	 * Maps each checked id to its index in list at submit time. DeleteMissionAsync removes rows by
	 * these indexes, so list must keep the same order between submit and the delete result.
	 */
	private Map<String,Integer> mapPos;
	
	private LinearLayout bottomLL;//底部TAB
	private LinearLayout bottomLeftLL;//底部TAB左边
	private LinearLayout bottomTwoLL;//底部TAB右边两个按钮
	private LinearLayout bottomFourLL;//底部TAB右边四个按钮
	
	private LinearLayout searchLL;//查询区域
	
	private Button bottomUnfinishedButton;//底部未完成按钮
	private Button bottomFinishedButton;//底部已完成按钮
	private Button bottomAddButton;//底部添加按钮
	private Button bottomDelButton;//底部删除按钮
	
	private Button bottomAllButton;//全选按钮
	private Button bottomReverseButton;//反选按钮
	private Button bottomSubmitButton;//删除确定按钮
	private Button bottomCancelButton;//删除取消按钮
	
	private ArrayList<MissionListInfo> list = new ArrayList<MissionListInfo>();//主数据集合
	private MissionListAdapter adapter;//列表适配器
	
	private MissionClient client = new MissionClient();
	/**
	 * Category code from "00A" to "00H"; "00A" and "00B" are the unfinished and finished tabs of
	 * my tasks, and the others come from the pop menu.
	 */
	private String type;//类型
	private String missionState;//任务状态
	private String searchStr;//搜索字符串
	
	/**
	 * Copied into every newly loaded row's bIfShow, so pages fetched while in delete mode also
	 * show checkboxes.
	 */
	private boolean ifShow = false;//是否是删除状态
	
	/**
	 * Error text set on the background thread and shown by the matching onPostExecute.
	 */
	private String msg;
	/**
	 * Counts GainMissionAsync runs since the last reset. It is 0 in onPreExecute only for a fresh
	 * load, which shows the progress dialog. doInBackground increments it, so onPostExecute sees 1
	 * for the first page and builds the ListView, footer and adapter.
	 */
	private int TOTAL_PAGE = 0;//已加载页数
	
	/**
	 * onActivityResult handles all three request codes the same way.
	 */
	public static final int REQUEST_ADD = 876543;//新建任务
	public static final int REQUEST_UPDATE=765432;//修改任务
	public static final int REQUEST_VIEW=987654;//查看任务
	/**
	 * Set to ids only when the server reports success; onPostExecute splits it to find which rows
	 * to drop.
	 */
	private String delSuccessIds;
	/**
	 * Guards against overlapping next-page requests when scroll and selection events fire
	 * repeatedly; it is cleared in the finally block of GainMissionAsync.onPostExecute.
	 */
	private boolean loadingMore = false;//是否正在加载下一页
	
	/**
	 * Handed to PopMenuWindow so it can put back the downward arrow that the top button's listener
	 * swaps for the upward one.
	 */
	private ImageChangeInterface imageChangeInterface = new ImageChangeInterface(){
		@Override
		public void changeImage() {
				topImageView.setBackgroundResource(R.drawable.bg_top_down);
			
		}
		
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the window has already been set
		// up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mission_list);
		// Saved so that dialogs, intents and the adapter created inside listeners and tasks have a
		// Context.
		activity = this;
		
		// Must come before init, because init ends in updateUI, which writes to topButton and
		// topImageView.
		initPopMenuBtn();
		init();//初始化
	}
	
	/**
	 * 切换状态
	 */
	private void switchState(){
		//底部tab切换
		if(missionState.equals("00B")){//未完成状态
			// With "00B" the left (unfinished) tab is drawn pressed; with a value ending in "00C"
			// the right tab is. Any other value leaves both tabs as they were.
			bottomUnfinishedButton.setBackgroundResource(R.drawable.bg_btn_left_pressed);//未完成背景
			bottomUnfinishedButton.setTextColor(getResources().getColor(R.color.white));
			bottomFinishedButton.setBackgroundResource(R.drawable.bg_btn_right_normal);//已完成背景
			bottomFinishedButton.setTextColor(getResources().getColor(R.color.title_after_content));
		}else if(missionState.endsWith("00C")){//已完成状态
			bottomUnfinishedButton.setBackgroundResource(R.drawable.bg_btn_left_normal);//未完成背景
			bottomUnfinishedButton.setTextColor(getResources().getColor(R.color.title_after_content));
			bottomFinishedButton.setBackgroundResource(R.drawable.bg_btn_right_pressed);//已完成背景
			bottomFinishedButton.setTextColor(getResources().getColor(R.color.white));
		}
		
		
		// The query, rows and page counters are reset so that the new tab loads from page 1
		// instead of appending to the old rows. The footer is removed until the new first page
		// reports a next page.
		searchStr = "";//查询关键字清空
		list.clear();
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		TOTAL_PAGE = 0;
		pageNum = "1";
		// Cleared so that loadRemnantListItem removes the footer rather than fetching, until a new
		// NEXT_PAGE arrives.
		pageNextNum = "";
		if(listView!=null && listView.getFooterViewsCount()>0){
			listView.removeFooterView(list_footer);
		}
		new GainMissionAsync().execute("");
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		
		initTopBar("");

		//根据intent类型以及任务状态设置type
		type = getIntent().getStringExtra("type")==null?"00A":getIntent().getStringExtra("type");
		// When the extras are absent, the defaults are type "00A" and state "00B", which is the
		// unfinished tab of my tasks.
		missionState = getIntent().getStringExtra("missionState")==null?"00B":intent.getStringExtra("missionState");
		
		searchStr = "";//查询关键字清空
		//底部TAB
		bottomLL = (LinearLayout) findViewById(R.id.mission_list_bottom);
		bottomLeftLL = (LinearLayout) findViewById(R.id.mission_list_bottom_panel_left);
		bottomTwoLL = (LinearLayout) findViewById(R.id.mission_list_bottom_panel_two);
		bottomFourLL = (LinearLayout) findViewById(R.id.mission_list_bottom_panel_four);
		
		

		bottomUnfinishedButton = (Button) findViewById(R.id.mission_list_bottom_panel_unfinished);//未完成按钮
		
		bottomUnfinishedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the unfinished pair (type 00A, state 00B); switchState then redraws the
				// tabs and reloads from page 1.
				type = "00A";
				missionState = "00B";
				switchState();
		
			}
		});
		
		bottomFinishedButton = (Button) findViewById(R.id.mission_list_bottom_panel_finished);//已完成按钮
		bottomFinishedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the finished pair (type 00B, state 00C) before the same reload.
				type = "00B";
				missionState = "00C";
				switchState();
			}
		});
		
		bottomAddButton = (Button) findViewById(R.id.mission_list_bottom_panel_add);//添加按钮
		bottomAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current type and state so the add screen can return them;
				// onActivityResult reloads with whatever comes back.
				intent = new Intent(activity,MissionAddActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("missionState", missionState);
				intent.putExtra("bIfShowTop", true);
				startActivityForResult(intent,REQUEST_ADD);
			}
		});
		
		bottomDelButton = (Button) findViewById(R.id.mission_list_bottom_panel_del);//删除按钮
		bottomDelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete mode and ifShow are entered only when rows exist. switchBottomLayout(1)
				// at the end runs either way, so the four-button panel appears even for an empty
				// list while ifShow stays false.
				if(list.size()>0){
					//修改数据集合状态
					for (MissionListInfo mli : list) {
						mli.setbIfShow(true);
					}
					
					//刷新列表
					adapter.notifyDataSetChanged();
					switchBottomLayout(1);
					ifShow = true;
				}
				switchBottomLayout(1);
				
			}
		});
		
		bottomAllButton = (Button) findViewById(R.id.mission_list_bottom_panel_all);//全选按钮
		bottomAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list.size()>0){
					// With no rows the adapter call is skipped; after a failed first load the
					// adapter has not been created yet.
					adapter.checkAll();
				}
			}
		});
		
		bottomReverseButton = (Button) findViewById(R.id.mission_list_bottom_panel_reverse);//反选按钮
		bottomReverseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list.size()>0){
					adapter.reverse();
				}
			}
		});
		
		//删除确定按钮
		bottomSubmitButton = (Button)findViewById(R.id.mission_list_bottom_panel_submit);
		bottomSubmitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt on every submit. With rows 0 and 2 checked and ids "a" and "c", ids
				// becomes "a,c," and mapPos becomes {a=0, c=2}. The trailing comma adds nothing
				// when split later, since split drops trailing empty strings.
				ids = "";
				mapPos = new HashMap<String,Integer>();
				for(int i=0,j=list.size();i<j;i++){
					if(list.get(i).isbIfChecked()){
						mapPos.put(list.get(i).getId(), i);
						ids+=list.get(i).getId()+",";
					}
				}
				// The confirm dialog appears only when at least one row is checked.
				if(mapPos.size()>0){
					//删除提示框
					new AlertDialog.Builder(activity).setTitle("任务删除确认").setMessage("你确认要删除吗？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener(){
						// Confirming starts DeleteMissionAsync, which reads the ids and mapPos
						// built just above.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//执行删除
							new DeleteMissionAsync().execute("");
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}else{
					showToast("请选择要删除的任务!", 2000);
				}
			}
		});
		
		//删除取消按钮
		bottomCancelButton = (Button)findViewById(R.id.mission_list_bottom_panel_cancel);
		bottomCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both the shown and checked flags, so a later delete mode starts with
				// nothing checked. If the loop or the refresh throws, the catch still restores the
				// two-button panel.
				try{
					for (MissionListInfo mli : list) {
						mli.setbIfShow(false);
						mli.setbIfChecked(false);
					}
					adapter.notifyDataSetChanged();
					switchBottomLayout(2);
					ifShow = false;
				}catch (Exception e) {
					e.printStackTrace();
					switchBottomLayout(2);
				}
			}
		});
		
		//搜索按钮
		searchButton = (Button) findViewById(R.id.top_btn_search);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 8 is View.GONE, so each tap toggles the search area between hidden and shown.
				if(searchLL.getVisibility()==8){
					searchLL.setVisibility(LinearLayout.VISIBLE);
				}else{
					searchLL.setVisibility(LinearLayout.GONE);
				}
			}
		});
		
		
		// Assigned after searchButton's listener is set; that is fine because the listener only
		// reads searchLL when clicked.
		searchLL = (LinearLayout)findViewById(R.id.layout_search);//搜索框
		
		searchEditText = (EditText) findViewById(R.id.search_edit); //查询编辑框
		searchEditText.setHint("请输入任务标题");
		
		//查询按钮
		searchImageView = (ImageView)findViewById(R.id.btn_start_search);
		// The search image and the image button below share searchListener, so both start the same
		// search.
		searchImageView.setOnClickListener(searchListener);
		
		//输入框后面的清空按钮
		searchClearImageView = (ImageView)findViewById(R.id.search_clean);
		searchClearImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		
		  searchImageButton=(ImageButton)findViewById(R.id.search_image_btn);
		  searchImageButton.setOnClickListener(searchListener);
		//加载
		updateUI();
	}
	
	/**
	 * 设置底部Layout
	 * @param i 1删除状态，2取消状态，3确认删除状态
	 */
	private void switchBottomLayout(int i){
		// Cases 1 and 3 show the same panels. Case 3 also sets ifShow to true and case 2 sets it
		// to false, while case 1 leaves ifShow to the caller. Other values change nothing.
		switch(i){
		case 1://删除状态
			bottomLeftLL.setVisibility(View.GONE);
			bottomTwoLL.setVisibility(View.GONE);
			bottomFourLL.setVisibility(View.VISIBLE);
			break;
		case 2://取消状态
			bottomLeftLL.setVisibility(View.GONE);
			bottomTwoLL.setVisibility(View.VISIBLE);
			bottomFourLL.setVisibility(View.GONE);
			ifShow = false;
			break;
		case 3://确认删除状态
			bottomLeftLL.setVisibility(View.GONE);
			bottomTwoLL.setVisibility(View.GONE);
			bottomFourLL.setVisibility(View.VISIBLE);
			ifShow = true;
			break;
		}
	}
	
	/**
	 * 加载页面
	 */
	private void updateUI(){
		//设置顶部
		if(type.equals("00A")||type.equals("00B")){//我的任务
			// For 00A and 00B the tab bar shows with delete hidden. Only 00E shows the delete
			// button, and the remaining codes hide the bottom bar. An unknown code keeps the old
			// title.
			topButton.setText("我的任务");
			bottomLL.setVisibility(View.VISIBLE);//底部TAB显示
			bottomDelButton.setVisibility(View.GONE);
			bottomLeftLL.setVisibility(View.VISIBLE);//左边TAB显示
			bottomTwoLL.setVisibility(View.VISIBLE);
			bottomFourLL.setVisibility(View.GONE);
			
			
			//底部tab切换
			if(type.equals("00A")){//未完成状态
				// Here the highlighted tab follows type ("00A" means unfinished), whereas
				// switchState uses missionState.
				bottomUnfinishedButton.setBackgroundResource(R.drawable.bg_btn_left_pressed);//未完成背景
				bottomUnfinishedButton.setTextColor(getResources().getColor(R.color.white));
				bottomFinishedButton.setBackgroundResource(R.drawable.bg_btn_right_normal);//已完成背景
				bottomFinishedButton.setTextColor(getResources().getColor(R.color.title_after_content));
			}else{
				bottomUnfinishedButton.setBackgroundResource(R.drawable.bg_btn_left_normal);//未完成背景
				bottomUnfinishedButton.setTextColor(getResources().getColor(R.color.title_after_content));
				bottomFinishedButton.setBackgroundResource(R.drawable.bg_btn_right_pressed);//已完成背景
				bottomFinishedButton.setTextColor(getResources().getColor(R.color.white));
			}
		}else if(type.equals("00C")){//我验收的
			topButton.setText("我验收的");
			bottomLL.setVisibility(View.GONE);
			bottomLeftLL.setVisibility(View.GONE);
		}else if(type.equals("00D")){//共享任务
			topButton.setText("共享任务");
			bottomLL.setVisibility(View.GONE);
			bottomLeftLL.setVisibility(View.GONE);
		}else if(type.equals("00E")){//暂存任务
			topButton.setText("暂存任务");
			bottomLL.setVisibility(View.VISIBLE);
			bottomDelButton.setVisibility(View.VISIBLE);
			bottomLeftLL.setVisibility(View.GONE);
			bottomTwoLL.setVisibility(View.VISIBLE);
			bottomFourLL.setVisibility(View.GONE);
		}else if(type.equals("00F")){//已撤销的
			topButton.setText("已撤销的");
			bottomLL.setVisibility(View.GONE);
			bottomLeftLL.setVisibility(View.GONE);
		}else if(type.equals("00G")){//我分配的
			topButton.setText("我分配的");
			bottomLL.setVisibility(View.GONE);
			bottomLeftLL.setVisibility(View.GONE);
		}else if(type.equals("00H")){//历史任务
			topButton.setText("历史任务");
			bottomLL.setVisibility(View.GONE);
			bottomLeftLL.setVisibility(View.GONE);
		}
		// Restores the down arrow, since choosing a menu entry also ends here through
		// onMenuClickListener.
		topImageView.setBackgroundResource(R.drawable.bg_top_down);//顶部TAB图标下拉恢复
		searchStr = "";//查询关键字清空
		// Same reset as switchState: drop old rows and counters so the reload starts at page 1.
		list.clear();//清空集合
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		
		TOTAL_PAGE = 0;//已加载页数清零
		if(listView!=null && listView.getFooterViewsCount()>0){
			listView.removeFooterView(list_footer);
		}
		pageNum = "1";
		//加载任务列表
		new GainMissionAsync().execute("");
	}
	
	/**
	 * 顶部菜单按钮
	 */
	private void initPopMenuBtn(){
		// The button opens the pop menu, and the image forwards its clicks to the button with
		// performClick.
		topButton = (Button) findViewById(R.id.mission_list_top_panel_btn);//顶部BTN
		topImageView = (ImageView) findViewById(R.id.mission_list_top_panel_img);//顶部图标
		
		topButton.setOnClickListener(onClickListener);
		
		topImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				topButton.performClick();
			}
		});
		
	}
	
	/**
	 * 搜索监听事件
	 */
	private OnClickListener searchListener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			searchStr = searchEditText.getText().toString().trim();//获取查询字符串
			//先判断查询关键字是否为空
			if(StringHelper.isBlank(searchStr)){
				showToast("请输入查询关键字!", 2000);
			}else{
				//隐藏键盘
				InputMethodManager im = (InputMethodManager) searchEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				//重置数据
				list.clear();
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				if(listView!=null && listView.getFooterViewsCount()>0){
					listView.removeFooterView(list_footer);
				}
				
				searchStr = searchEditText.getText().toString().trim();//获取查询字符串
				TOTAL_PAGE = 0;//已加载页数清零
				pageNum = "1";
				pageNextNum="";
				//加载任务列表
				new GainMissionAsync().execute("");
			}
		}
		
	};
	
	/**
	 * 顶部菜单按钮点击事件
	 */
	private OnClickListener onClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The menu ids 1 to 7 are what onMenuClickListener turns into type codes; the
				// display order here differs from the id order.
				List<PopMenu> ls = new ArrayList<PopMenu>();
				ls.add(new PopMenu(1, "我的任务", R.drawable.icon_ecp_input));
				ls.add(new PopMenu(5, "我分配的", R.drawable.icon_ecp_private_person));
				ls.add(new PopMenu(2, "我验收的", R.drawable.icon_ecp_unit_person));
				ls.add(new PopMenu(6, "共享任务", R.drawable.icon_ecp_private_person));
				ls.add(new PopMenu(3, "暂存任务", R.drawable.icon_ecp_private_person));
				ls.add(new PopMenu(4, "已撤销的", R.drawable.icon_ecp_private_person));
				ls.add(new PopMenu(7, "历史任务", R.drawable.icon_ecp_private_person));
				
				PopMenuWindow popMenuWindow = new PopMenuWindow(v,ls,onMenuClickListener,"center",imageChangeInterface);
				popMenuWindow.showPopDownMenu(-50, 0);
				
				topImageView.setBackgroundResource(R.drawable.bg_top_up);//顶部TAB图标上拉
			}
			
	};
	
	/**
	 * pop菜单点击监听事件
	 */
	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener(){
			@Override
			public void onClick(View view, Object o) {
				// Maps the menu id to a type code. An unrecognised id leaves type unchanged, but
				// updateUI still reloads.
				PopMenu m = (PopMenu)o;
				
				switch(m.getId()){
				case 1://我的任务
					type = "00A";
					break;
				case 2://我验收的
					type = "00C";
					break;
				case 3://暂存任务
					type = "00E";
					break;
				case 4://已撤销的
					type = "00F";
					break;
				case 5://我分配的
					type = "00G";
					break;
				case 6://共享任务
					type = "00D";
					break;
				case 7://历史任务
					type = "00H";
					break;
				}
				updateUI();
				
			}
	};
	
	/**
	 * 请求数据异步线程(任务列表加载)
	 */
	private class GainMissionAsync extends AsyncTask<String, Integer, Boolean> {

			protected void onPreExecute() {
				// The blocking dialog appears only for a fresh load; later pages rely on the
				// footer's loading view.
				if(TOTAL_PAGE==0)
					progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);
			}
			
			@Override
			protected Boolean doInBackground(String... params) {
				// Incremented before the request, so a failed first attempt still counts; a later
				// successful call would not be treated as page 1.
				TOTAL_PAGE++;
				msg = "";
				
				try {
					// resInfo is shared with onPostExecute; a success code of 0 is the only result
					// treated as success.
					resInfo = client.getMissionList(type,searchStr,pageNum);
					if(resInfo!=null && resInfo.getSuccess()==0){
						return true;
					}
				}catch (Exception e) {
					e.printStackTrace();
					// msg is set only on an exception. A non-zero success code leaves it empty, so
					// onPostExecute falls back to resInfo.getMsg().
					msg = "数据加载失败!";
				}
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				try{
					if(result ) {
						List<Map<String, String>> tmpList = resInfo.getList("MISSION_LIST");//结果集
						// A blank NEXT_PAGE means there are no more pages: updateViews adds no
						// footer and loadRemnantListItem removes it.
						pageNextNum = resInfo.getString("NEXT_PAGE");//下一页
						
						if(TOTAL_PAGE==1){
							if(listView==null)
							  listView = (ListView)findViewById(R.id.new_listview);
							// updateViews replaces list with a fresh ArrayList; the adapter built
							// at the first-page step below is bound to that new list.
							updateViews();//初始化ListView操作
						}
						
						
						// A null row set, or an empty first page, shows a message instead. An
						// active search wins over the per-type text, and an unmatched type shows
						// an empty toast.
						if(tmpList == null || (tmpList.size()==0 && pageNum.equals("1"))){
							String toast = "";
							if(StringHelper.isNotBlank(searchStr))
								toast = "无查询结果";
							else{
								if(type.equals("00A")){
									toast = "我的未完成任务无数据";
								}else if(type.equals("00B")){
									toast = "我的已完成任务无数据";
								}else if(type.equals("00C")){
									toast = "我验收的任务暂无数据";
								}else if(type.equals("00D")){
									toast = "共享任务暂无数据";
								}else if(type.equals("00D")){
									toast = "共享任务无数据";
								}else if(type.equals("00E")){
									toast = "暂存任务暂无数据";
								}else if(type.equals("00F")){
									toast = "已撤销的任务暂无数据";
								}else if(type.equals("00G")){
									toast = "我分配的任务暂无数据";
								}else if(type.equals("00H")){
									toast = "历史任务暂无数据";
								}
								
							}
								showToast(toast, 2000);
								if(listView!=null && listView.getFooterViewsCount()>0){
									listView.removeFooterView(list_footer);
								}
						}else{
								// Advanced only when rows arrive; for example "1" becomes "2", so
								// the next fetch asks for the following page.
								pageNum = String.valueOf((Integer.parseInt(pageNum)+1));
								for (Map<String, String> resMap : tmpList) {
									String id = resMap.get("TASK_ID");//ID
									String title = resMap.get("TASK_TITLE");//标题
									String percent = resMap.get("PERCENTAGE");//任务进度
									// A blank percentage is stored as "0" so the progress field
									// always has a value.
									if(StringHelper.isBlank(percent)){
										percent = "0";
									}
									String priority = resMap.get("PRIORITY");//优先级
									String state = resMap.get("MISSION_STATE");//当前状态
									String startTime = resMap.get("START_TIME");//发布时间
									String endTime = resMap.get("END_TIME");//截止时间
									
									MissionListInfo mli = new MissionListInfo();//添加到集合中
									mli.setId(id);
									mli.setTitle(title);
									mli.setProcess(percent);
									mli.setPriority(priority);
									mli.setState(state);
									mli.setStartTime(startTime);
									mli.setEndTime(endTime);
									// Rows loaded while deleting show checkboxes too.
									mli.setbIfShow(ifShow);
									list.add(mli);
								}
							}
							// Each reload resets TOTAL_PAGE, so a new adapter is created on its
							// first page; later pages only refresh the current adapter.
							if(TOTAL_PAGE==1){
								adapter = new MissionListAdapter(activity, list);
								listView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
							//item单击监听事件
							listView.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										// Footer taps are ignored. In delete mode a tap toggles
										// the row's check. Otherwise a row in state "未发布" opens
										// MissionAddActivity with REQUEST_UPDATE, and any other
										// row opens MissionViewActivity with REQUEST_VIEW. These
										// listeners are set again on every page load and replace
										// the previous ones.
										if(view!=list_footer){
											MissionListInfo mli = (MissionListInfo)list.get(position);//转型
											if(mli.isbIfShow()){//显示
												mli.setbIfChecked(!(mli.isbIfChecked()));//修改checkBox的状态
												adapter.notifyDataSetChanged();
											}else{//不显示状态
												if(mli.getState().equals("未发布")){//未发布
													intent = new Intent(activity,MissionAddActivity.class);//跳转到修改页面
												}else{//非未发布状态
													intent = new Intent(activity,MissionViewActivity.class);//跳转到查看页面
												}
												intent.putExtra("id", mli.getId());
												intent.putExtra("type", type);
												intent.putExtra("missionState", mli.getState());
												if(mli.getState().equals("未发布")){//未发布
													startActivityForResult(intent,REQUEST_UPDATE);	
												}else{//非未发布状态
													startActivityForResult(intent,REQUEST_VIEW);
												}
											}
										}
									}
								});
							
							//ListView滚动事件
							listView.setOnScrollListener(new AbsListView.OnScrollListener() {
									@Override
									public void onScrollStateChanged(AbsListView view, int scrollState) {
										// Fetches the next page when scrolling stops with the last
										// item visible; that item is the footer whenever one is
										// attached.
										if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
											loadRemnantListItem();//加载剩余记录
										} 
									}
									
									@Override
									public void onScroll(AbsListView view, int firstVisibleItem,
											int visibleItemCount, int totalItemCount) {
									}
								});
							
							//ListView向下看ITEM的时候
							listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> parent, View view,
											int position, long id) {
										// Also fetches the next page when the footer becomes the
										// selected item.
										if(list_footer==view){//当是查看底部
											loadRemnantListItem();//加载剩余记录
										}
									}
									@Override
									public void onNothingSelected(AdapterView<?> parent) {
									}
								});
							
							
					}else{
						// The message shown is, in order: the exception text, then the server's
						// message, then a generic failure.
						if(StringHelper.isNotBlank(msg)){
							showToast(msg, 2000);
						}else if(resInfo!=null){
							showToast(resInfo.getMsg(), 2000);
						}else{
							showToast("数据加载失败!", 2000);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					showToast("数据加载失败!", 2000);
				}finally{
					// Runs on success and on failure, so a failed page does not block later page
					// requests or leave the dialog open.
					loadingMore = false;
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
				}
				
				
			}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reloads. The child activity's type and missionState extras replace the
		// current ones before updateUI.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case REQUEST_ADD://新建任务
			case REQUEST_UPDATE://修改任务
			case REQUEST_VIEW://查看任务
				type = data.getStringExtra("type");
				missionState = data.getStringExtra("missionState");
				updateUI();
				break;
			}
		}
		
	}
	
	/**
	 * 自定义加入ListView底部
	 */
	private void updateViews() {
		// A new list object; the adapter created right after this call is bound to it.
		list = new ArrayList<MissionListInfo>();
		
		//是否存在下页
		if(StringHelper.isNotBlank(pageNextNum)){
			// The footer is inflated once and reused across reloads; loading is its progress view,
			// which loadRemnantListItem makes visible.
			if(list_footer==null){
				list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
			}
			loading = (LinearLayout)list_footer.findViewById(R.id.loading);
			if(listView!=null && listView.getFooterViewsCount()==0){
				listView.addFooterView(list_footer);
			}
		}
	}
	
	/**
	 * 懒加载方法里面用到-剩余记录加载
	 */
	private void loadRemnantListItem(){
		// loading stays null until a first page with a next page has inflated the footer, so
		// before that nothing is fetched here. An empty pageNextNum removes the footer instead.
		if(loading!=null){
			if(!"".equals(pageNextNum)){
				if(loadingMore)
					return;
				loadingMore = true;
				loading.setVisibility(View.VISIBLE);//显示加载中
				
				//加载数据(追加方式)
				new GainMissionAsync().execute("");
				
			} else{//无更多数据了
				if(list_footer!=null){
					listView.removeFooterView(list_footer);
				}
			}
		}
	}
	
	/**
	 * 任务删除
	 * 
	 * */
	private class DeleteMissionAsync extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Always shows the blocking dialog while the delete request runs.
		 */
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在提交数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			resInfo = null;
			delSuccessIds = null;
			// These values are cleared first so the checks below, and onPostExecute, never see
			// leftovers from an earlier request.
			msg = "";
			try{
				resInfo = client.delMission(ids);
				
				if(resInfo !=null && resInfo.getSuccess()==0){
					// delSuccessIds is set only here, so a reply with no success code leaves it
					// null.
					delSuccessIds = ids;
					return true;
				}else{
					
					if(resInfo!=null){
						msg = resInfo.getMsg();
					}
					
					// Uses a default text when the server returned no message.
					if(msg.equals("")){
						msg = "任务删除失败!";
					}
				}
				
			}catch (Exception e) {
				e.printStackTrace();
				msg = "删除失败!";
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			String[] arrId = null;
			try{
				if (result) {
					//获取被删除成功的id
					arrId = delSuccessIds.split(",");
					// i corrects for the shift after each removal. With mapPos {a=0, c=2},
					// removing "a" at 0 moves "c" to 1, which is 2−1. This works because the
					// submit loop adds ids in ascending row order.
					int i=0;//已删除条数，用于修正索引
					for (String s : arrId) {
						int p = mapPos.get(s);
						list.remove(p-i);
						i++;
					}
					adapter.notifyDataSetChanged();
					showToast("删除任务成功!", 2000);
				}else if(resInfo!=null && delSuccessIds!=null){
					//获取被删除成功的id
					arrId = delSuccessIds.split(",");
					int i=0;//已删除条数，用于修正索引
					for (String s : arrId) {
						// Same index correction as the success branch.
						list.remove(mapPos.get(s)-i);
						i++;
					}
					adapter.notifyDataSetChanged();
					msg = "总共删除任务 "+mapPos.size()+" 条，成功删除任务 "+arrId.length+" 条";
					showToast(msg, 2000);
				}else{
					showToast(msg, 2000);
				}
				
			}catch (Exception e) {
				showToast("删除任务失败!", 2000);
			}finally{
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				
				// After any removal, updateUI reloads from page 1. switchBottomLayout(3) then sets
				// ifShow to true before the load's onPostExecute runs, so the reloaded rows come
				// back with checkboxes and the four-button panel stays in view.
				if(arrId!=null && arrId.length>0){
					updateUI();
					switchBottomLayout(3);
				}
			}
		}
	}

}

/*
 * Shows one week of meetings as seven day cells and lists the meetings of one selected day, with a
 * toggle between all meetings and only the user's own. Every change of week, day or mode builds a
 * GetDataAsy task from the shared fields isWeek, isDate and isTaday. The task asks MeetingClient
 * for the week. On the UI thread it fills each day cell through initWeek, copies the flagged day's
 * meetings into meetList and myMeetList, highlights that day with switchWeekBg and installs a new
 * adapter. The apply and view screens receive the same three values and can hand them back in
 * their result so the list reloads at the same place, while deletions arrive through static fields
 * of MeetingViewActivity that onResume reads and clears.
 */
package com.bribetor.zwnma.activity.meeting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.NmaSkinManager;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.MeetingDataAdapter;
import com.bribetor.zwnma.client.MeetingClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeetingListActivity extends BaseActivity {
	// 会议申请
	private LinearLayout apply;

	// 会议查询
	private LinearLayout lastWeak;
	/**
	 * Week navigation: last_week adds one to isWeek, next_week subtracts one and this_week sets it
	 * back to 0. The offset is sent to the server as a decimal string, so after two taps on
	 * last_week the request carries "2".
	 */
	private LinearLayout nextWeak;
	private LinearLayout thisWeak;

	/**
	 * Day cells for slots 0 (Monday) to 6 (Sunday). initWeek stores each day's map (week, date) as
	 * the cell's tag, and weekOnClickListener reads that tag back when the cell is tapped.
	 */
	private RelativeLayout mondayLayout;
	private RelativeLayout tuesdayLayout;
	private RelativeLayout wednesdayLayout;
	private RelativeLayout thursdayLayout;
	private RelativeLayout fridayLayout;
	private RelativeLayout saturdayLayout;
	private RelativeLayout sundayLayout;

	private TextView mondayLabel;
	private TextView tuesdayLabel;
	private TextView wednesdayLabel;
	private TextView thursdayLabel;
	private TextView fridayLabel;
	private TextView saturdayLabel;
	private TextView sundayLabel;

	/**
	 * Prompt icons are visible only for days whose HAS_MEET count in the last reply was above
	 * zero.
	 */
	private ImageView mondayPrompt;
	private ImageView tuesdayPrompt;
	private ImageView wednesdayPrompt;
	private ImageView thursdayPrompt;
	private ImageView fridayPrompt;
	private ImageView saturdayPrompt;
	private ImageView sundayPrompt;

	/**
	 * Date texts show the day's date without its first five characters.
	 */
	private TextView mondayText;
	private TextView tuesdayText;
	private TextView wednesdayText;
	private TextView thursdayText;
	private TextView fridayText;
	private TextView saturdayText;
	private TextView sundayText;

	private ListView meetingListView;

	// 查询数据的星期，日期,当天索引
	private int isWeek = 0;
	/**
	 * Slot index (0 to 6) of the day the last reply flagged with IS_TODAY, or -1 before any day is
	 * flagged or after this_week is tapped. It is sent with each request and decides which cell
	 * switchWeekBg highlights. isDate holds that day's MEET_DATE, or a tapped day's date until the
	 * next load starts.
	 */
	private int isTaday = -1;
	private String isDate = "";
	/**
	 * meetList holds only the meetings of the flagged day, and myMeetList is its subset whose
	 * IS_USER_SELF is "ok". Both are rebuilt by each load. The adapter is built on one of them,
	 * which onResume relies on when it removes an entry and notifies the adapter.
	 */
	private List<Map<String, String>> meetList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> myMeetList = new ArrayList<Map<String, String>>();
	private MeetingDataAdapter meetAdpater;
	/**
	 * Replaced by a new MeetingClient on every background load.
	 */
	private MeetingClient client;

	/**
	 * Request codes for the apply and view screens. onActivityResult handles both results the same
	 * way.
	 */
	private final int REQ_MEET_ADD = 329823;
	private final int REQ_MEET_VIEW = 324984;

	/* 会议小按钮 */
	private ImageView startImageView;
	/**
	 * searchOk and startImageView behave the same: an empty query gets a toast, otherwise
	 * MeetingSerarchActivity opens with the text and the current mode.
	 */
	private ImageButton searchOk;
	private ImageView clearImageView;
	private ImageView searchButton;
	/* 搜索 */
	private LinearLayout searchRL;
	/* 搜索编辑框 */
	private EditText searchText;
	/* 会议类型：我的会议与所有会议 */
	private boolean isMyMeeting = false;

	/**
	 * Same view as clearImageView (both are search_clean), so that view carries a touch listener
	 * and a click listener.
	 */
	private ImageView searchClear;/* 删除小图标 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the title feature to be requested before setContentView, so this call
		// has to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载布局文件
		this.setContentView(R.layout.zw_meeting_list);
		// The activity field is used by the listeners, the progress dialog and the adapter to
		// start screens and build views.
		this.activity = this;
		// Must run before the type check below, which restyles toggle buttons, and before the
		// first load, whose onPostExecute writes into the views found here.
		initView();
		// A type of 2 opens in my-meetings mode with the right-hand toggle shown pressed. Any
		// other value, or no extra (default -1), keeps all meetings.
		int type = getIntent().getIntExtra("type",-1);
		if(type!=-1){
			if(type==2){
				isMyMeeting=true;
				findViewById(R.id.btn_all_meeting).setBackgroundResource(
						R.drawable.bg_top_btn_two_left_normal);
				findViewById(R.id.btn_my_meeting).setBackgroundResource(
						R.drawable.bg_top_btn_two_right_pressed);
				((Button)findViewById(R.id.btn_all_meeting)).setTextColor(getResources().getColor(R.color.white));
				((Button)findViewById(R.id.btn_my_meeting)).setTextColor(getResources().getColor(R.color.option_text_color));
			}
		}
		// The first load sends offset "0", an empty date and index "-1".
		new GetDataAsy(String.valueOf(isWeek), isDate, String.valueOf(isTaday))
				.execute();
	}

	/**
	 * Reloads only when the apply or view screen finishes with RESULT_OK. The three position
	 * values come back as extras, with offset defaulting to 0 and index to -1, and isDate becomes
	 * null if its extra is absent. Android delivers this before onResume, so a delete on the view
	 * screen that ends with RESULT_OK also starts the reload in onResume.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQ_MEET_ADD:
			case REQ_MEET_VIEW:
				isWeek = data.getIntExtra("isWeek", 0);
				isDate = data.getStringExtra("isDate");
				isTaday = data.getIntExtra("isTaday", -1);
				new GetDataAsy(String.valueOf(isWeek), isDate, String
						.valueOf(isTaday)).execute();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets the mode from the toggle button passed in. The chosen side gets the pressed background
	 * and option_text_color text, and the other side gets white text. It then reloads from the
	 * server with the current offset, date and index rather than swapping lists in place.
	 */
	public void switchView(View view) {
		if (view.getId() == R.id.btn_all_meeting) {
			isMyMeeting = false;
			this.findViewById(R.id.btn_all_meeting).setBackgroundResource(
					R.drawable.bg_top_btn_two_left_pressed);
			this.findViewById(R.id.btn_my_meeting).setBackgroundResource(
					R.drawable.bg_top_btn_two_right_normal);
			((Button)this.findViewById(R.id.btn_all_meeting)).setTextColor(getResources().getColor(R.color.option_text_color));
			((Button)this.findViewById(R.id.btn_my_meeting)).setTextColor(getResources().getColor(R.color.white));
		} else if (view.getId() == R.id.btn_my_meeting) {
			isMyMeeting = true;
			this.findViewById(R.id.btn_all_meeting).setBackgroundResource(
					R.drawable.bg_top_btn_two_left_normal);
			this.findViewById(R.id.btn_my_meeting).setBackgroundResource(
					R.drawable.bg_top_btn_two_right_pressed);
			((Button)this.findViewById(R.id.btn_all_meeting)).setTextColor(getResources().getColor(R.color.white));
			((Button)this.findViewById(R.id.btn_my_meeting)).setTextColor(getResources().getColor(R.color.option_text_color));
		}
		new GetDataAsy(String.valueOf(isWeek), isDate, String.valueOf(isTaday))
		.execute();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.meeting_back);
		ImageView home = (ImageView) findViewById(R.id.meeting_home);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens MainFragment on top without finishing this screen.
				startActivity(new Intent(MeetingListActivity.this,
						MainFragment.class));
			}
		});
		// Search panel shown and hidden by top_btn_search.
		searchRL=(LinearLayout) findViewById(R.id.layout_search);

		mondayPrompt = (ImageView) findViewById(R.id.monday_prompt);
		tuesdayPrompt = (ImageView) findViewById(R.id.tuesday_prompt);
		wednesdayPrompt = (ImageView) findViewById(R.id.wednesday_prompt);
		thursdayPrompt = (ImageView) findViewById(R.id.thursday_prompt);
		fridayPrompt = (ImageView) findViewById(R.id.friday_prompt);
		saturdayPrompt = (ImageView) findViewById(R.id.saturday_prompt);
		sundayPrompt = (ImageView) findViewById(R.id.sunday_prompt);

		mondayLayout = (RelativeLayout) findViewById(R.id.monday_layout);
		tuesdayLayout = (RelativeLayout) findViewById(R.id.tuesday_layout);
		wednesdayLayout = (RelativeLayout) findViewById(R.id.wednesday_layout);
		thursdayLayout = (RelativeLayout) findViewById(R.id.thursday_layout);
		fridayLayout = (RelativeLayout) findViewById(R.id.friday_layout);
		saturdayLayout = (RelativeLayout) findViewById(R.id.saturday_layout);
		sundayLayout = (RelativeLayout) findViewById(R.id.sunday_layout);

		mondayLayout.setOnClickListener(weekOnClickListener);
		tuesdayLayout.setOnClickListener(weekOnClickListener);
		wednesdayLayout.setOnClickListener(weekOnClickListener);
		thursdayLayout.setOnClickListener(weekOnClickListener);
		fridayLayout.setOnClickListener(weekOnClickListener);
		saturdayLayout.setOnClickListener(weekOnClickListener);
		sundayLayout.setOnClickListener(weekOnClickListener);

		mondayLabel = (TextView) findViewById(R.id.monday_label);
		tuesdayLabel = (TextView) findViewById(R.id.tuesday_label);
		wednesdayLabel = (TextView) findViewById(R.id.wednesday_label);
		thursdayLabel = (TextView) findViewById(R.id.thursday_label);
		fridayLabel = (TextView) findViewById(R.id.friday_label);
		saturdayLabel = (TextView) findViewById(R.id.saturday_label);
		sundayLabel = (TextView) findViewById(R.id.sunday_label);

		mondayText = (TextView) findViewById(R.id.monday_text);
		tuesdayText = (TextView) findViewById(R.id.tuesday_text);
		wednesdayText = (TextView) findViewById(R.id.wednesday_text);
		thursdayText = (TextView) findViewById(R.id.thursday_text);
		fridayText = (TextView) findViewById(R.id.friday_text);
		saturdayText = (TextView) findViewById(R.id.saturday_text);
		sundayText = (TextView) findViewById(R.id.sunday_text);

		// 会议列表Listview
		meetingListView = (ListView) findViewById(R.id.meet_meeting);
		meetingListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Each item is one meeting map from the adapter's list. Its MEETING_ID goes to the
				// view screen together with the current offset, date and index, which that screen
				// can return for onActivityResult to restore.
				Map userMap = (Map) adapter.getItemAtPosition(position);
				String meetingId = (String) userMap.get("MEETING_ID");
				intent = new Intent(activity, MeetingViewActivity.class);
				intent.putExtra("meetingId", meetingId);
				intent.putExtra("isWeek", isWeek);
				intent.putExtra("isDate", isDate);
				intent.putExtra("isTaday", isTaday);
				startActivityForResult(intent, REQ_MEET_VIEW);
			}
		});

		lastWeak = (LinearLayout) findViewById(R.id.last_week);
		lastWeak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// isTaday is kept, so the new week's request still carries the slot index selected
				// in the previous week.
				isWeek += 1;
				new GetDataAsy(String.valueOf(isWeek), isDate, String
						.valueOf(isTaday)).execute();
			}
		});

		nextWeak = (LinearLayout) findViewById(R.id.next_week);
		nextWeak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				isWeek -= 1;
				new GetDataAsy(String.valueOf(isWeek), isDate, String
						.valueOf(isTaday)).execute();
			}
		});

		thisWeak = (LinearLayout) findViewById(R.id.this_week);
		thisWeak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Offset 0 and index -1 are the values the first load in onCreate sends, while
				// isDate is passed on unchanged.
				isWeek = 0;
				isTaday = -1;
				new GetDataAsy(String.valueOf(isWeek), isDate, String
						.valueOf(isTaday)).execute();
			}
		});

		apply = (LinearLayout) findViewById(R.id.apply);
		apply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the current offset, date and index so the apply screen can hand them back
				// on RESULT_OK and the list reloads at the same week.
				intent = new Intent(activity, MeetingApplyActivity.class);
				intent.putExtra("isWeek", isWeek);
				intent.putExtra("isDate", isDate);
				intent.putExtra("isTaday", isTaday);
				startActivityForResult(intent, REQ_MEET_ADD);
			}
		});
		//查询编辑框的Listener
		searchClear=(ImageView)findViewById(R.id.search_clean);
		// Fires on every touch event of search_clean and returns false, so the click listener
		// added to the same view below still runs. searchText is assigned a few lines later, and
		// this listener only reads it once the user touches the view.
		searchClear.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				searchText.setText("");
				searchText.setHint("请输入会议主题进行查询");
				return false;
			}
			
		});
		searchText=(EditText) findViewById(R.id.search_edit);
		searchText.setHint("请输入会议主题进行查询!");
		searchOk = (ImageButton) findViewById(R.id.search_image_btn);
		searchOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is refused, so text made of spaces is still sent to
				// the search screen.
				if (searchText.getText().toString().equals("")) {
					showToast("请输入查询条件!", 1);
				} else {
					// Started without a request code, so returning from the search screen does not
					// pass through onActivityResult.
					intent = new Intent(activity, MeetingSerarchActivity.class);
					intent.putExtra("SEARCH", searchText.getText().toString());
					// typeSearch carries the current mode, true for my meetings.
					intent.putExtra("typeSearch", isMyMeeting);
					activity.startActivity(intent);
				}

			}
		});
		// 点击“搜索”时的Listener
		startImageView = (ImageView) findViewById(R.id.btn_start_search);
		startImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断editText是否为空，为空时进行提示
				if (searchText.getText().toString().equals("")) {
					showToast("请输入查询条件!", 1);

				} else {
					intent = new Intent(activity, MeetingSerarchActivity.class);
					intent.putExtra("SEARCH", searchText.getText().toString());
					intent.putExtra("typeSearch", isMyMeeting);
					activity.startActivity(intent);
				}
			}

		});
		// 点击“清除”时的Listener
		clearImageView = (ImageView) findViewById(R.id.search_clean);
		clearImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchText.setText("");

			}

		});
		searchButton = (ImageView) findViewById(R.id.top_btn_search);
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any state other than GONE, including INVISIBLE, is treated as shown and gets
				// hidden.
				if(searchRL.getVisibility()==View.GONE){
					searchRL.setVisibility(View.VISIBLE);
				}else{
					searchRL.setVisibility(View.GONE);
				}
			}
		});
		
	}

	/**
	 * Fills one day cell: slot week (0 = Monday to 6 = Sunday) gets the date text, the map as its
	 * tag and the prompt icon when hasMeet is true. substring(5) drops the first five characters,
	 * so a yyyy-MM-dd value would show as MM-dd. A null or shorter date throws, and onPostExecute
	 * catches that. A slot outside 0 to 6 changes nothing.
	 */
	private void initWeek(Map map, int week, boolean hasMeet) {
		switch (week) {
		case 0:
			mondayText.setText(((String) map.get("date"))
					.substring(5));
			mondayLayout.setTag(map);
			if (hasMeet) {
				mondayPrompt.setVisibility(View.VISIBLE);
			} else {
				mondayPrompt.setVisibility(View.GONE);
			}
			break;
		case 1:
			tuesdayText.setText(((String) map.get("date"))
					.substring(5));
			tuesdayLayout.setTag(map);
			if (hasMeet) {
				tuesdayPrompt.setVisibility(View.VISIBLE);
			} else {
				tuesdayPrompt.setVisibility(View.GONE);
			}
			break;
		case 2:
			wednesdayText.setText(((String) map.get(
					"date")).substring(5));
			wednesdayLayout.setTag(map);
			if (hasMeet) {
				wednesdayPrompt.setVisibility(View.VISIBLE);
			} else {
				wednesdayPrompt.setVisibility(View.GONE);
			}
			break;
		case 3:
			thursdayText.setText(((String) map
					.get("date")).substring(5));
			thursdayLayout.setTag(map);
			if (hasMeet) {
				thursdayPrompt.setVisibility(View.VISIBLE);
			} else {
				thursdayPrompt.setVisibility(View.GONE);
			}
			break;
		case 4:
			fridayText.setText(((String) map.get("date"))
					.substring(5));
			fridayLayout.setTag(map);
			if (hasMeet) {
				fridayPrompt.setVisibility(View.VISIBLE);
			} else {
				fridayPrompt.setVisibility(View.GONE);
			}
			break;
		case 5:
			saturdayText.setText(((String) map.get("date"))
					.substring(5));
			saturdayLayout.setTag(map);
			if (hasMeet) {
				saturdayPrompt.setVisibility(View.VISIBLE);
			} else {
				saturdayPrompt.setVisibility(View.GONE);
			}
			break;
		case 6:
			sundayText.setText(((String) map.get(
					"date")).substring(5));
			sundayLayout.setTag(map);
			if (hasMeet) {
				sundayPrompt.setVisibility(View.VISIBLE);
			} else {
				sundayPrompt.setVisibility(View.GONE);
			}
			break;

		}
	}

	/**
	 * Highlights one slot. That slot gets the selected background from NmaSkinManager and white
	 * texts, and the other six get meeting_tree_bg_normal and black texts. Each case restyles all
	 * seven cells, so the old highlight needs no separate reset. An index outside 0 to 6, such as
	 * -1 before any day is flagged, matches no case and leaves the current colours.
	 */
	private void switchWeekBg(int week) {
		switch (week) {
		case 0:
			mondayLayout.setBackgroundResource(NmaSkinManager.meeting_tree_bg_sel);
			mondayText.setTextColor(mondayText.getResources().getColor(
					R.color.white));
			mondayLabel.setTextColor(mondayLabel.getResources().getColor(
					R.color.white));

			tuesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			tuesdayText.setTextColor(tuesdayText.getResources().getColor(
					R.color.black));
			tuesdayLabel.setTextColor(tuesdayLabel.getResources().getColor(
					R.color.black));
			wednesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			wednesdayText.setTextColor(wednesdayText.getResources().getColor(
					R.color.black));
			wednesdayLabel.setTextColor(wednesdayLabel.getResources().getColor(
					R.color.black));
			thursdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			thursdayText.setTextColor(thursdayText.getResources().getColor(
					R.color.black));
			thursdayLabel.setTextColor(thursdayLabel.getResources().getColor(
					R.color.black));
			fridayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			fridayText.setTextColor(fridayText.getResources().getColor(
					R.color.black));
			fridayLabel.setTextColor(fridayLabel.getResources().getColor(
					R.color.black));
			saturdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			saturdayText.setTextColor(saturdayText.getResources().getColor(
					R.color.black));
			saturdayLabel.setTextColor(saturdayLabel.getResources().getColor(
					R.color.black));
			sundayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			sundayText.setTextColor(sundayText.getResources().getColor(
					R.color.black));
			sundayLabel.setTextColor(sundayLabel.getResources().getColor(
					R.color.black));
			break;
		case 1:
			mondayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			mondayText.setTextColor(mondayText.getResources().getColor(
					R.color.black));
			mondayLabel.setTextColor(mondayLabel.getResources().getColor(
					R.color.black));

			tuesdayLayout.setBackgroundResource(NmaSkinManager.meeting_tree_bg_sel);
			tuesdayText.setTextColor(tuesdayText.getResources().getColor(
					R.color.white));
			tuesdayLabel.setTextColor(tuesdayLabel.getResources().getColor(
					R.color.white));
			wednesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			wednesdayText.setTextColor(wednesdayText.getResources().getColor(
					R.color.black));
			wednesdayLabel.setTextColor(wednesdayLabel.getResources().getColor(
					R.color.black));
			thursdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			thursdayText.setTextColor(thursdayText.getResources().getColor(
					R.color.black));
			thursdayLabel.setTextColor(thursdayLabel.getResources().getColor(
					R.color.black));
			fridayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			fridayText.setTextColor(fridayText.getResources().getColor(
					R.color.black));
			fridayLabel.setTextColor(fridayLabel.getResources().getColor(
					R.color.black));
			saturdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			saturdayText.setTextColor(saturdayText.getResources().getColor(
					R.color.black));
			saturdayLabel.setTextColor(saturdayLabel.getResources().getColor(
					R.color.black));
			sundayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			sundayText.setTextColor(sundayText.getResources().getColor(
					R.color.black));
			sundayLabel.setTextColor(sundayLabel.getResources().getColor(
					R.color.black));
			break;
		case 2:
			mondayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			mondayText.setTextColor(mondayText.getResources().getColor(
					R.color.black));
			mondayLabel.setTextColor(mondayLabel.getResources().getColor(
					R.color.black));

			tuesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			tuesdayText.setTextColor(tuesdayText.getResources().getColor(
					R.color.black));
			tuesdayLabel.setTextColor(tuesdayLabel.getResources().getColor(
					R.color.black));
			wednesdayLayout
					.setBackgroundResource(NmaSkinManager.meeting_tree_bg_sel);
			wednesdayText.setTextColor(wednesdayText.getResources().getColor(
					R.color.white));
			wednesdayLabel.setTextColor(wednesdayLabel.getResources().getColor(
					R.color.white));
			thursdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			thursdayText.setTextColor(thursdayText.getResources().getColor(
					R.color.black));
			thursdayLabel.setTextColor(thursdayLabel.getResources().getColor(
					R.color.black));
			fridayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			fridayText.setTextColor(fridayText.getResources().getColor(
					R.color.black));
			fridayLabel.setTextColor(fridayLabel.getResources().getColor(
					R.color.black));
			saturdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			saturdayText.setTextColor(saturdayText.getResources().getColor(
					R.color.black));
			saturdayLabel.setTextColor(saturdayLabel.getResources().getColor(
					R.color.black));
			sundayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			sundayText.setTextColor(sundayText.getResources().getColor(
					R.color.black));
			sundayLabel.setTextColor(sundayLabel.getResources().getColor(
					R.color.black));
			break;
		case 3:
			mondayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			mondayText.setTextColor(mondayText.getResources().getColor(
					R.color.black));
			mondayLabel.setTextColor(mondayLabel.getResources().getColor(
					R.color.black));

			tuesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			tuesdayText.setTextColor(tuesdayText.getResources().getColor(
					R.color.black));
			tuesdayLabel.setTextColor(tuesdayLabel.getResources().getColor(
					R.color.black));
			wednesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			wednesdayText.setTextColor(wednesdayText.getResources().getColor(
					R.color.black));
			wednesdayLabel.setTextColor(wednesdayLabel.getResources().getColor(
					R.color.black));
			thursdayLayout
					.setBackgroundResource(NmaSkinManager.meeting_tree_bg_sel);
			thursdayText.setTextColor(thursdayText.getResources().getColor(
					R.color.white));
			thursdayLabel.setTextColor(thursdayLabel.getResources().getColor(
					R.color.white));
			fridayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			fridayText.setTextColor(fridayText.getResources().getColor(
					R.color.black));
			fridayLabel.setTextColor(fridayLabel.getResources().getColor(
					R.color.black));
			saturdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			saturdayText.setTextColor(saturdayText.getResources().getColor(
					R.color.black));
			saturdayLabel.setTextColor(saturdayLabel.getResources().getColor(
					R.color.black));
			sundayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			sundayText.setTextColor(sundayText.getResources().getColor(
					R.color.black));
			sundayLabel.setTextColor(sundayLabel.getResources().getColor(
					R.color.black));
			break;
		case 4:
			mondayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			mondayText.setTextColor(mondayText.getResources().getColor(
					R.color.black));
			mondayLabel.setTextColor(mondayLabel.getResources().getColor(
					R.color.black));

			tuesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			tuesdayText.setTextColor(tuesdayText.getResources().getColor(
					R.color.black));
			tuesdayLabel.setTextColor(tuesdayLabel.getResources().getColor(
					R.color.black));
			wednesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			wednesdayText.setTextColor(wednesdayText.getResources().getColor(
					R.color.black));
			wednesdayLabel.setTextColor(wednesdayLabel.getResources().getColor(
					R.color.black));
			thursdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			thursdayText.setTextColor(thursdayText.getResources().getColor(
					R.color.black));
			thursdayLabel.setTextColor(thursdayLabel.getResources().getColor(
					R.color.black));
			fridayLayout
					.setBackgroundResource(NmaSkinManager.meeting_tree_bg_sel);
			fridayText.setTextColor(fridayText.getResources().getColor(
					R.color.white));
			fridayLabel.setTextColor(fridayLabel.getResources().getColor(
					R.color.white));
			saturdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			saturdayText.setTextColor(saturdayText.getResources().getColor(
					R.color.black));
			saturdayLabel.setTextColor(saturdayLabel.getResources().getColor(
					R.color.black));
			sundayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			sundayText.setTextColor(sundayText.getResources().getColor(
					R.color.black));
			sundayLabel.setTextColor(sundayLabel.getResources().getColor(
					R.color.black));
			break;
		case 5:
			mondayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			mondayText.setTextColor(mondayText.getResources().getColor(
					R.color.black));
			mondayLabel.setTextColor(mondayLabel.getResources().getColor(
					R.color.black));

			tuesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			tuesdayText.setTextColor(tuesdayText.getResources().getColor(
					R.color.black));
			tuesdayLabel.setTextColor(tuesdayLabel.getResources().getColor(
					R.color.black));
			wednesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			wednesdayText.setTextColor(wednesdayText.getResources().getColor(
					R.color.black));
			wednesdayLabel.setTextColor(wednesdayLabel.getResources().getColor(
					R.color.black));
			thursdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			thursdayText.setTextColor(thursdayText.getResources().getColor(
					R.color.black));
			thursdayLabel.setTextColor(thursdayLabel.getResources().getColor(
					R.color.black));
			fridayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			fridayText.setTextColor(fridayText.getResources().getColor(
					R.color.black));
			fridayLabel.setTextColor(fridayLabel.getResources().getColor(
					R.color.black));
			saturdayLayout
					.setBackgroundResource(NmaSkinManager.meeting_tree_bg_sel);
			saturdayText.setTextColor(saturdayText.getResources().getColor(
					R.color.white));
			saturdayLabel.setTextColor(saturdayLabel.getResources().getColor(
					R.color.white));
			sundayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			sundayText.setTextColor(sundayText.getResources().getColor(
					R.color.black));
			sundayLabel.setTextColor(sundayLabel.getResources().getColor(
					R.color.black));
			break;
		case 6:
			mondayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			mondayText.setTextColor(mondayText.getResources().getColor(
					R.color.black));
			mondayLabel.setTextColor(mondayLabel.getResources().getColor(
					R.color.black));

			tuesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			tuesdayText.setTextColor(tuesdayText.getResources().getColor(
					R.color.black));
			tuesdayLabel.setTextColor(tuesdayLabel.getResources().getColor(
					R.color.black));
			wednesdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			wednesdayText.setTextColor(wednesdayText.getResources().getColor(
					R.color.black));
			wednesdayLabel.setTextColor(wednesdayLabel.getResources().getColor(
					R.color.black));
			thursdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			thursdayText.setTextColor(thursdayText.getResources().getColor(
					R.color.black));
			thursdayLabel.setTextColor(thursdayLabel.getResources().getColor(
					R.color.black));
			fridayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			fridayText.setTextColor(fridayText.getResources().getColor(
					R.color.black));
			fridayLabel.setTextColor(fridayLabel.getResources().getColor(
					R.color.black));
			saturdayLayout
					.setBackgroundResource(R.drawable.meeting_tree_bg_normal);
			saturdayText.setTextColor(saturdayText.getResources().getColor(
					R.color.black));
			saturdayLabel.setTextColor(saturdayLabel.getResources().getColor(
					R.color.black));
			sundayLayout
					.setBackgroundResource(NmaSkinManager.meeting_tree_bg_sel);
			sundayText.setTextColor(sundayText.getResources().getColor(
					R.color.white));
			sundayLabel.setTextColor(sundayLabel.getResources().getColor(
					R.color.white));
			break;
		}
	}

	/**
	 * Tapping a day cell makes the date in its tag the requested date. The highlight drawn here
	 * still uses isTaday from the last load, and onPostExecute redraws it from the reply. Before
	 * the first successful load a cell has no tag, so map.get throws and the catch shows the
	 * failure toast.
	 */
	private OnClickListener weekOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				Map map = (Map) view.getTag();
				isDate = (String) map.get("date");
				switchWeekBg(isTaday);
				// The constructor copies isDate here, before onPreExecute clears the field, so the
				// request sends the tapped date.
				new GetDataAsy(String.valueOf(isWeek), isDate, String
						.valueOf(isTaday)).execute();
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取会议列表失败!", 2000);
			}
		}
	};

	/******************************** GetDataAsy *****************************************/
	private class GetDataAsy extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Copies taken when the task is built, so later changes to the activity fields do not
		 * alter this request.
		 */
		private String week;
		private String date;
		private String taday;

		public GetDataAsy(String isWeek, String date, String isTaday) {
			this.week = isWeek;
			this.date = date;
			this.taday = isTaday;
		}

		/**
		 * 运行在UI线程中，在调用doInBackground()之前执行
		 */
		@Override
		protected void onPreExecute() {
			// Keeps one progress dialog at a time. A load started while another is running
			// dismisses the earlier dialog before showing its own.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取会议列表,请稍后...");
			// Empties the list and clears isDate before the request runs. isDate is set again only
			// if the reply flags a day, otherwise it stays empty. The current adapter still points
			// at meetList until onPostExecute installs a new one.
			meetList.clear();
			isDate = "";
		}

		/**
		 * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// resInfo is a field shared with onPostExecute, and a success code of 0 means the
				// week came back. An exception sets it to null so onPostExecute takes the failure
				// path. The Boolean returned here is not used, because onPostExecute checks
				// resInfo again.
				client = new MeetingClient();
				resInfo = client.getMeetList(this.week, this.date, this.taday);

				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}

			} catch (Exception e) {
				resInfo = null;
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * 运行在ui线程中，在doInBackground()执行完毕后执行
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			try {

				if (resInfo != null && resInfo.getSuccess() == 0) {
					// getData maps keys to day entries. Slots 0 to 6 are given out in the
					// iteration order of its key set, so that order decides which cell each day
					// lands in. Each entry supplies WEEK_DAY, MEET_DATE, HAS_MEET, IS_TODAY and,
					// for the flagged day, MEET_LIST.
					Map<String, Object> map = resInfo.getData();
					Set<String> keySet = map.keySet();
					int i = 0;
					for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
						String s = it.next();
						Map mapItem = (Map) map.get(s);

						Map map1 = new HashMap();
						map1.put("week", mapItem.get("WEEK_DAY"));
						map1.put("date", mapItem.get("MEET_DATE"));
						// 初始化每天的会议状况
						initWeek(map1, i, Integer.parseInt(mapItem.get("HAS_MEET").toString()) > 0 ? true
								: false);
						// Only an entry whose IS_TODAY is exactly the string "true" supplies
						// meetings. Its slot becomes isTaday, its MEET_LIST is appended to
						// meetList (a missing list counts as empty) and its MEET_DATE becomes
						// isDate. For example, if the third entry is flagged, isTaday becomes 2
						// and the Wednesday cell is highlighted. If several entries were flagged,
						// all their lists would be appended and the last one's index and date
						// kept.
						String istoday = (String) mapItem.get("IS_TODAY");
						if (istoday != null && istoday.equals("true")) {
							isTaday = i;
							List ls = (List) mapItem.get("MEET_LIST");
							if (ls == null || ls.size() == 0) {
								ls = new ArrayList();
							}
							meetList.addAll(ls);
							isDate = (String )mapItem.get("MEET_DATE");
						}
						i++;
					}
					// 解析我的会议
					myMeetList.clear();
					for (Map m : meetList) {
						if (m.get("IS_USER_SELF").equals("ok")) {
							myMeetList.add(m);
						}
					}
					// 值传递完切换背景
					switchWeekBg(isTaday);
					// A new adapter over the list that matches the current mode is installed on
					// every load, which is why switchView reloads rather than changing lists
					// itself.
					if (isMyMeeting) {
						meetAdpater = new MeetingDataAdapter(activity,
								myMeetList);
					} else {
						meetAdpater = new MeetingDataAdapter(activity, meetList);
					}
					// 填充数据进Listview
					meetingListView.setAdapter(meetAdpater);
				} else {
					// A non-zero success code shows the server's message. If resInfo is null,
					// getMsg throws and the catch shows the generic failure toast instead.
					showToast(resInfo.getMsg(), 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取会议列表失败!", 1);
			} finally {
				// Runs on success and on failure, so the dialog shown in onPreExecute is always
				// closed.
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * MeetingViewActivity reports a deletion through its static B_IF_DELETE and S_DELETED_ID. The
	 * matching entry is removed from the list the current mode shows: num counts the entries
	 * before the match. With ids A, B, C and B deleted, num stops at 1 and index 1 is removed.
	 * With no match, num equals the size and nothing is removed. A reload follows in either case,
	 * and both statics are reset so the next resume skips this block.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (MeetingViewActivity.B_IF_DELETE == true) {
			// 要获取其索引值，并且将其去除
			int num = 0;
			if (isMyMeeting) {
				for (Map<String, String> map : myMeetList) {
					// 比对是否到删除位置
					if (map.get("MEETING_ID")
							.equals(MeetingViewActivity.S_DELETED_ID)) {
						break;
					}
					num++;
				}
				if (num < myMeetList.size()) {
					myMeetList.remove(num);
				}
			} else {
				for (Map<String, String> map : meetList) {
					// 比对是否到删除位置
					if (map.get("MEETING_ID")
							.equals(MeetingViewActivity.S_DELETED_ID)) {
						break;
					}
					num++;
				}
				if (num < meetList.size()) {
					meetList.remove(num);
				}
			}
			// execute runs onPreExecute at once on this thread, so in all-meetings mode meetList
			// is already empty when the adapter is notified below, and the reply then rebuilds
			// both lists.
			new GetDataAsy(String.valueOf(isWeek), isDate,
					String.valueOf(isTaday)).execute();
			// 刷新
			if (meetAdpater != null) meetAdpater.notifyDataSetChanged();
			MeetingViewActivity.B_IF_DELETE = false;
			MeetingViewActivity.S_DELETED_ID = "";
		}
	}

}

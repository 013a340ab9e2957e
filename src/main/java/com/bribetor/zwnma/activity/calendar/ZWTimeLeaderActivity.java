/*
 * Shows a weekly agenda screen: one date's calendar entries as rows, plus a per-weekday marker row
 * for the week around that date. Today's date is stored once in initView, and every later request
 * is worked out from it. The previous, this and next week controls shift the week counter isWeek,
 * and the seven day buttons add a weekday offset on top. Each request starts a new
 * ZWLeaderListTask, which fetches on a background thread. On the UI thread it then highlights the
 * weekday, rebuilds the entry rows through initLayout, and shows or hides the marker row through
 * switchInfoColor.
 */
package com.bribetor.zwnma.activity.calendar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.AsyncImageLoader.ImageCallback;
import com.bribetor.util.Cache;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.CalendarClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Uses activity, progressDialog and resInfo without declaring them here, so they come from
 * BaseActivity or its ancestors.
 */
public class ZWTimeLeaderActivity extends BaseActivity {
	
	/**
	 * Created in onCreate before the first task runs, because doInBackground calls it.
	 */
	private CalendarClient client;
	/**
	 * Entry rows for the requested date, each a map read by initLayout. It is written by the
	 * background task and read in onPostExecute.
	 */
	private List docDetail;
	/**
	 * Maps from a date string to a flag for that week. The weekday of each key picks the marker
	 * that switchInfoColor updates.
	 */
	private List dataFlag;
	private LinearLayout nextWeak;
	private LinearLayout lastWeak;
	private LinearLayout thisWeak;
	/**
	 * Today's date as returned by TimeHelper, set once in initView; every later request date is an
	 * offset from it.
	 */
	private String currentDate;
	/**
	 * Week offset from the current week: 0 is this week, -1 the previous week, +1 the next. It is
	 * multiplied by 7 to get a day offset.
	 */
	private int isWeek = 0;
	/**
	 * Per-weekday markers, one to seven, shown or hidden by switchInfoColor.
	 */
	private ImageView oneInfo;
	private ImageView twoInfo;
	private ImageView threeInfo;
	private ImageView fourInfo;
	private ImageView fiveInfo;
	private ImageView sixInfo;
	private ImageView sevenInfo;
	
	/**
	 * Day buttons for weekdays one to seven; the selected one gets zw_six as its background and
	 * the others zw_four.
	 */
	private ImageView zwone,zwtwo,zwthree,zwfour,zwfive,zwsix,zwseven;
	private ImageView  ivhome,backImg;
	private final int REQ_MEET_ADD = 329823;
	private final int REQ_MEET_VIEW = 324984;
	
	private boolean isMyMeeting = false;
	private List<Map<String, String>> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because window features cannot be requested once
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity = ZWTimeLeaderActivity.this;
		// Phone and pad builds use different layouts, but initView expects the same view ids in
		// both.
		if(!Cache.ISPAD){
		   setContentView(R.layout.zw_time_leader_phone_list);
		}else{
			setContentView(R.layout.zw_time_leader_list);
		}
		client = new CalendarClient();
		// initView sets currentDate, so it must run before the first task is started with that
		// date.
		initView();
		new ZWLeaderListTask().execute(currentDate);
		isMyMeeting = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case REQ_MEET_ADD:
					break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Both ids clear or set isMyMeeting. Only the my-calendar button also opens ZWCalendarActivity
	 * with the "BifFresh" extra set to true; any other id does nothing.
	 */
	public void switchView(View v){
		if(v.getId()== R.id.btn_all_calendar){
			isMyMeeting = false;
		}else if(v.getId()== R.id.btn_my_calendar){
			isMyMeeting = true;
			Intent intent = new Intent(activity, ZWCalendarActivity.class);
			intent.putExtra("BifFresh", true);
			startActivity(intent);
		}
	}
	
	private void initView() {
		ivhome = (ImageView) findViewById(R.id.ivhome);
		ivhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到主页面
				activity.startActivity(new Intent(activity,
								MainFragment.class));
			}
		});
		backImg = (ImageView) findViewById(R.id.ivback);
		backImg.setOnClickListener(backListener);
		
		// Fixed for the life of the activity; week navigation changes isWeek instead of this
		// value.
		currentDate = TimeHelper.getCurrentDate();
		lastWeak = (LinearLayout)findViewById(R.id.last_week);
		lastWeak.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The counter is changed before the date is computed. For example, from isWeek 0 a
				// tap gives -1, so del_day is -7 and the date one week before today is fetched.
				isWeek -= 1;
				try {
					int del_day = isWeek * 7;
					String trueDate = TimeHelper.addDay(currentDate, del_day);
					new ZWLeaderListTask().execute(trueDate);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		nextWeak = (LinearLayout)findViewById(R.id.next_week);
		nextWeak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isWeek += 1;
				// For example, two taps from isWeek 0 give 2, so del_day is 14 and the date two
				// weeks after today is fetched.
				try {
					int del_day = isWeek * 7;
					String trueDate = TimeHelper.addDay(currentDate, del_day);
					new ZWLeaderListTask().execute(trueDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		thisWeak = (LinearLayout)findViewById(R.id.this_week);
		thisWeak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting to 0 makes del_day 0, so the request is for today's date.
				isWeek = 0;
				try {
					int del_day = isWeek * 7;
					String trueDate = TimeHelper.delDay(currentDate, del_day);
					new ZWLeaderListTask().execute(trueDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		zwone = (ImageView)findViewById(R.id.zw_one);
		zwone.setOnClickListener(weekListener);
		zwtwo = (ImageView)findViewById(R.id.zw_two);
		zwtwo.setOnClickListener(weekListener);
		zwthree = (ImageView)findViewById(R.id.zw_three);
		zwthree.setOnClickListener(weekListener);
		zwfour = (ImageView)findViewById(R.id.zw_four);
		zwfour.setOnClickListener(weekListener);
		zwfive = (ImageView)findViewById(R.id.zw_five);
		zwfive.setOnClickListener(weekListener);
		zwsix = (ImageView)findViewById(R.id.zw_six);
		zwsix.setOnClickListener(weekListener);
		zwseven = (ImageView)findViewById(R.id.zw_seven);
		zwseven.setOnClickListener(weekListener);
		
		oneInfo = (ImageView)findViewById(R.id.has_canlder_one);
		twoInfo = (ImageView)findViewById(R.id.has_canlder_two);
		threeInfo = (ImageView)findViewById(R.id.has_canlder_three);
		fourInfo = (ImageView)findViewById(R.id.has_canlder_four);
		fiveInfo = (ImageView)findViewById(R.id.has_canlder_five);
		sixInfo = (ImageView)findViewById(R.id.has_canlder_six);
		sevenInfo = (ImageView)findViewById(R.id.has_canlder_seven);
		
	}
	
	/**
	 * Each case highlights its own day button and fetches that weekday in the week selected by
	 * isWeek. It does this by moving from currentDate's weekday to the target weekday, then adding
	 * whole weeks.
	 */
	public OnClickListener weekListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.zw_one:
					zwone.setBackgroundResource(R.drawable.zw_six);
					zwtwo.setBackgroundResource(R.drawable.zw_four);
					zwthree.setBackgroundResource(R.drawable.zw_four);
					zwfour.setBackgroundResource(R.drawable.zw_four);
					zwfive.setBackgroundResource(R.drawable.zw_four);
					zwsix.setBackgroundResource(R.drawable.zw_four);
					zwseven.setBackgroundResource(R.drawable.zw_four);
					try {
						int weekValue = TimeHelper.getDayForWeek(currentDate);
						// For example, if today is weekday 3 and isWeek is -1, tapping button one
						// gives 1 - 3 - 7 = -9 days from today.
						int del_day = 1-weekValue + (isWeek * 7);
						String trueDate = TimeHelper.addDay(currentDate, del_day);
						new ZWLeaderListTask().execute(trueDate);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.zw_two:
					zwone.setBackgroundResource(R.drawable.zw_four);
					zwtwo.setBackgroundResource(R.drawable.zw_six);
					zwthree.setBackgroundResource(R.drawable.zw_four);
					zwfour.setBackgroundResource(R.drawable.zw_four);
					zwfive.setBackgroundResource(R.drawable.zw_four);
					zwsix.setBackgroundResource(R.drawable.zw_four);
					zwseven.setBackgroundResource(R.drawable.zw_four);
					try {
						int weekValueForTwo = TimeHelper.getDayForWeek(currentDate);
						// Same pattern as button one with target weekday 2. For example, if today
						// is weekday 5 and isWeek is 0, del_day is -3.
						int del_day = 2-weekValueForTwo + (isWeek * 7);
						String trueDate = TimeHelper.addDay(currentDate, del_day);
						new ZWLeaderListTask().execute(trueDate);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.zw_three:
					zwone.setBackgroundResource(R.drawable.zw_four);
					zwtwo.setBackgroundResource(R.drawable.zw_four);
					zwthree.setBackgroundResource(R.drawable.zw_six);
					zwfour.setBackgroundResource(R.drawable.zw_four);
					zwfive.setBackgroundResource(R.drawable.zw_four);
					zwsix.setBackgroundResource(R.drawable.zw_four);
					zwseven.setBackgroundResource(R.drawable.zw_four);
					try {
						int weekValueForThree = TimeHelper.getDayForWeek(currentDate);
						int del_day = 3-weekValueForThree + (isWeek * 7);
						String trueDate = TimeHelper.addDay(currentDate, del_day);
						new ZWLeaderListTask().execute(trueDate);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.zw_four:
					zwone.setBackgroundResource(R.drawable.zw_four);
					zwtwo.setBackgroundResource(R.drawable.zw_four);
					zwthree.setBackgroundResource(R.drawable.zw_four);
					zwfour.setBackgroundResource(R.drawable.zw_six);
					zwfive.setBackgroundResource(R.drawable.zw_four);
					zwsix.setBackgroundResource(R.drawable.zw_four);
					zwseven.setBackgroundResource(R.drawable.zw_four);
					try {
						int weekValueForFour = TimeHelper.getDayForWeek(currentDate);
						int del_day = 4-weekValueForFour + (isWeek * 7);
						String trueDate = TimeHelper.addDay(currentDate, del_day);
						new ZWLeaderListTask().execute(trueDate);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.zw_five:
					zwone.setBackgroundResource(R.drawable.zw_four);
					zwtwo.setBackgroundResource(R.drawable.zw_four);
					zwthree.setBackgroundResource(R.drawable.zw_four);
					zwfour.setBackgroundResource(R.drawable.zw_four);
					zwfive.setBackgroundResource(R.drawable.zw_six);
					zwsix.setBackgroundResource(R.drawable.zw_four);
					zwseven.setBackgroundResource(R.drawable.zw_four);
					try {
						int weekValueForFive = TimeHelper.getDayForWeek(currentDate);
						int del_day = 5-weekValueForFive + (isWeek * 7);
						String trueDate = TimeHelper.addDay(currentDate, del_day);
						new ZWLeaderListTask().execute(trueDate);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.zw_six:
					zwone.setBackgroundResource(R.drawable.zw_four);
					zwtwo.setBackgroundResource(R.drawable.zw_four);
					zwthree.setBackgroundResource(R.drawable.zw_four);
					zwfour.setBackgroundResource(R.drawable.zw_four);
					zwfive.setBackgroundResource(R.drawable.zw_four);
					zwsix.setBackgroundResource(R.drawable.zw_six);
					zwseven.setBackgroundResource(R.drawable.zw_four);
					try {
						int weekValueForSix = TimeHelper.getDayForWeek(currentDate);
						int del_day = 6-weekValueForSix + (isWeek * 7);
						String trueDate = TimeHelper.addDay(currentDate, del_day);
						new ZWLeaderListTask().execute(trueDate);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.zw_seven:
					zwone.setBackgroundResource(R.drawable.zw_four);
					zwtwo.setBackgroundResource(R.drawable.zw_four);
					zwthree.setBackgroundResource(R.drawable.zw_four);
					zwfour.setBackgroundResource(R.drawable.zw_four);
					zwfive.setBackgroundResource(R.drawable.zw_four);
					zwsix.setBackgroundResource(R.drawable.zw_four);
					zwseven.setBackgroundResource(R.drawable.zw_six);
					try {
						int weekValueForSeven = TimeHelper.getDayForWeek(currentDate);
						// For example, if today is weekday 3 and isWeek is 1, del_day is 7 - 3 + 7
						// = 11.
						int del_day = 7-weekValueForSeven + (isWeek * 7);
						String trueDate = TimeHelper.addDay(currentDate, del_day);
						new ZWLeaderListTask().execute(trueDate);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
		      }
		}
	};
	/**
	 * Highlights the button for weekday 1 to 7 and resets the other six. Any other value leaves
	 * every background unchanged. onPostExecute calls it so the highlight follows the fetched
	 * date, including after week navigation.
	 */
	public void switchBgColor(int weekDay){
		switch(weekDay){
			case 1:
				zwone.setBackgroundResource(R.drawable.zw_six);
				zwtwo.setBackgroundResource(R.drawable.zw_four);
				zwthree.setBackgroundResource(R.drawable.zw_four);
				zwfour.setBackgroundResource(R.drawable.zw_four);
				zwfive.setBackgroundResource(R.drawable.zw_four);
				zwsix.setBackgroundResource(R.drawable.zw_four);
				zwseven.setBackgroundResource(R.drawable.zw_four);
				break;
			case 2:
				zwone.setBackgroundResource(R.drawable.zw_four);
				zwtwo.setBackgroundResource(R.drawable.zw_six);
				zwthree.setBackgroundResource(R.drawable.zw_four);
				zwfour.setBackgroundResource(R.drawable.zw_four);
				zwfive.setBackgroundResource(R.drawable.zw_four);
				zwsix.setBackgroundResource(R.drawable.zw_four);
				zwseven.setBackgroundResource(R.drawable.zw_four);
				break;
			case 3:
				zwone.setBackgroundResource(R.drawable.zw_four);
				zwtwo.setBackgroundResource(R.drawable.zw_four);
				zwthree.setBackgroundResource(R.drawable.zw_six);
				zwfour.setBackgroundResource(R.drawable.zw_four);
				zwfive.setBackgroundResource(R.drawable.zw_four);
				zwsix.setBackgroundResource(R.drawable.zw_four);
				zwseven.setBackgroundResource(R.drawable.zw_four);
				break;
			case 4:
				zwone.setBackgroundResource(R.drawable.zw_four);
				zwtwo.setBackgroundResource(R.drawable.zw_four);
				zwthree.setBackgroundResource(R.drawable.zw_four);
				zwfour.setBackgroundResource(R.drawable.zw_six);
				zwfive.setBackgroundResource(R.drawable.zw_four);
				zwsix.setBackgroundResource(R.drawable.zw_four);
				zwseven.setBackgroundResource(R.drawable.zw_four);
				break;
			case 5:
				zwone.setBackgroundResource(R.drawable.zw_four);
				zwtwo.setBackgroundResource(R.drawable.zw_four);
				zwthree.setBackgroundResource(R.drawable.zw_four);
				zwfour.setBackgroundResource(R.drawable.zw_four);
				zwfive.setBackgroundResource(R.drawable.zw_six);
				zwsix.setBackgroundResource(R.drawable.zw_four);
				zwseven.setBackgroundResource(R.drawable.zw_four);
				break;
			case 6:
				zwone.setBackgroundResource(R.drawable.zw_four);
				zwtwo.setBackgroundResource(R.drawable.zw_four);
				zwthree.setBackgroundResource(R.drawable.zw_four);
				zwfour.setBackgroundResource(R.drawable.zw_four);
				zwfive.setBackgroundResource(R.drawable.zw_four);
				zwsix.setBackgroundResource(R.drawable.zw_six);
				zwseven.setBackgroundResource(R.drawable.zw_four);
				break;
			case 7:
				zwone.setBackgroundResource(R.drawable.zw_four);
				zwtwo.setBackgroundResource(R.drawable.zw_four);
				zwthree.setBackgroundResource(R.drawable.zw_four);
				zwfour.setBackgroundResource(R.drawable.zw_four);
				zwfive.setBackgroundResource(R.drawable.zw_four);
				zwsix.setBackgroundResource(R.drawable.zw_four);
				zwseven.setBackgroundResource(R.drawable.zw_six);
				break;
		}
	}
	
	/**
	 * A flag equal to "1" shows the marker for that weekday, and any other value hides it. The
	 * flag must not be null, since equals is called on it. A weekday outside 1 to 7 changes
	 * nothing.
	 */
	public void switchInfoColor(int weekDay,String flag){
		switch(weekDay){
			case 1:
				if(flag.equals("1")){
					oneInfo.setVisibility(View.VISIBLE);
				}else{
					oneInfo.setVisibility(View.GONE);
				}
				break;
			case 2:
				if(flag.equals("1")){
					twoInfo.setVisibility(View.VISIBLE);
				}else{
					twoInfo.setVisibility(View.GONE);
				}
				break;
			case 3:
				if(flag.equals("1")){
					threeInfo.setVisibility(View.VISIBLE);
				}else{
					threeInfo.setVisibility(View.GONE);
				}
				break;
			case 4:
				if(flag.equals("1")){
					fourInfo.setVisibility(View.VISIBLE);
				}else{
					fourInfo.setVisibility(View.GONE);
				}
				break;
			case 5:
				if(flag.equals("1")){
					fiveInfo.setVisibility(View.VISIBLE);
				}else{
					fiveInfo.setVisibility(View.GONE);
				}
				break;
			case 6:
				if(flag.equals("1")){
					sixInfo.setVisibility(View.VISIBLE);
				}else{
					sixInfo.setVisibility(View.GONE);
				}
				break;
			case 7:
				if(flag.equals("1")){
					sevenInfo.setVisibility(View.VISIBLE);
				}else{
					sevenInfo.setVisibility(View.GONE);
				}
				break;
		}
	}
	
	
	/**
	 * Closes this screen, returning to whatever started it.
	 */
	public OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Fetches one date's entries and week flags off the UI thread. Each tap creates a new
	 * instance, and every instance writes the same docDetail and dataFlag fields that
	 * onPostExecute reads.
	 */
	private class ZWLeaderListTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Starts empty so onPostExecute can swap in a default message when no server or exception
		 * text was set.
		 */
		private String msg = "";
		private String intentDate = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the UI thread before the fetch and dismissed in
			// onPostExecute's finally block.
			progressDialog = CustomProgressDialog.show(ZWTimeLeaderActivity.this, "", "加载中,请稍候...", true);
		}
		@Override
		protected Boolean doInBackground(String... dates) {
			try {
				// Kept in the task so onPostExecute can show the same date and work out its
				// weekday.
				intentDate = dates[0];
				resInfo = client.getLeaderCalendarList(intentDate,Cache.ORG_ID);
				// A success code of 0 counts as success; only then are both lists replaced and
				// true returned.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					docDetail = (List) resInfo.getList("CALENDAR_AGENT_DATE");
					dataFlag = (List) resInfo.getList("DATA_FLAG");
					msg = resInfo.getMsg();
					return true;
				} else {
					msg = resInfo.getMsg();
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			// Reached on a failure code or an exception, so onPostExecute takes the toast branch.
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					if (docDetail != null) {
						// The weekday of the fetched date drives both the highlighted button and
						// the rows.
						int weekValue = TimeHelper.getDayForWeek(intentDate);
						switchBgColor(weekValue);
						initLayout(weekValue,docDetail,intentDate);
					}
					// Each map's key is a date whose weekday picks a marker; its value decides
					// visibility. For example, an entry whose key falls on weekday 4 with value
					// "1" shows the fourth marker.
					if (dataFlag != null) {
						for(int i=0;i<dataFlag.size();i++){
							Map<String, String> m = (Map<String, String>) dataFlag.get(i);
							Iterator<Entry<String, String>> it = m.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry e = (Map.Entry) it.next();
								int we = TimeHelper.getDayForWeek(e.getKey().toString());
								switchInfoColor(we,e.getValue().toString());
							}
						 }
						
					}
				} else {
					// Falls back to a fixed "data fetch failed" text when neither the server nor
					// an exception gave a message.
					if (msg.equals("")) {
						msg = "数据获取失败";
					}
					showToast(msg, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				// Any error while filling the screen, such as a badly formed time string in
				// initLayout, shows the exception text and closes the activity.
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				finish();
			} finally {
				// Runs on every path, so the loading dialog never stays up after the task ends.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Replaces the rows in time_leader_item_layout with one inflated row per map in detail. The
	 * currentDate parameter hides the field; it holds the fetched date, which is written into
	 * every row.
	 */
	private void initLayout(int type,List detail,String currentDate){
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.time_leader_item_layout);
		// Clears the previous date's rows so that repeated fetches do not stack up entries.
		linearLayout.removeAllViews();
		List<Map<String, String>> calendarmap = detail;
		for (Map<String, String> cmap : calendarmap) {
			View convertView;
			if(!Cache.ISPAD){
				convertView = LayoutInflater.from(activity).inflate(R.layout.zw_time_leader_phone_canlder,null);
			}else{
				convertView = LayoutInflater.from(activity).inflate(R.layout.zw_time_leader_canlder,null);
			}
			
			ImageView headimage = (ImageView) convertView.findViewById(R.id.ivuser_head_img);
			// The URL is stored as the view's tag before loading, because displayImage reads it
			// from there and checks it again in the callback.
			if (!TextUtils.isEmpty(cmap.get("PHOTO_URL"))) {
				headimage.setTag(cmap.get("PHOTO_URL"));
				headimage.setBackgroundResource(R.drawable.zw_leader_item_head);
				displayImage(headimage);
			}

			TextView date = (TextView) convertView
					.findViewById(R.id.leader_canlder_date);
			TextView starttime = (TextView) convertView
					.findViewById(R.id.leader_canlder_starttime);
			TextView endtime = (TextView) convertView
					.findViewById(R.id.leader_canlder_endtime);
			TextView name = (TextView) convertView
					.findViewById(R.id.leader_canlder_name);
			TextView title = (TextView) convertView
					.findViewById(R.id.tv_title);
			
			
					date.setText(currentDate);
					// STARTTIME and ENDTIME must contain a space followed by at least five
					// characters. For example, a value ending in " 09:30:00" is shown as "09:30".
					// Any other shape throws here, and onPostExecute catches it.
					starttime.setText(cmap.get("STARTTIME").split(" ")[1]
							.toString().substring(0, 5));
					endtime.setText(cmap.get("ENDTIME").split(" ")[1].toString()
							.substring(0, 5));
					// USER_NAME and CONTENT are set as they are, with no null check.
					name.setText(cmap.get("USER_NAME"));
					title.setText(cmap.get("CONTENT"));
					linearLayout.addView(convertView);
		}
	}
	
	/**
	 * Loads the image for the URL in the view's tag. A drawable returned directly by the loader is
	 * applied at once; otherwise the callback applies it when it arrives.
	 */
	public void displayImage(ImageView img) {
		Drawable icon = AsyncImageLoader.getInstance().loadDrawableLocaleFile(
				(String) img.getTag(), img, false, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							View imageView, String imageUrl) {
						// The tag is read again when the callback runs, so a drawable is applied
						// only if the view still points at the URL that was loaded.
						String url = (String) imageView.getTag();
						if (imageDrawable != null && url.equals(imageUrl)) {
							imageView.setBackgroundDrawable(imageDrawable);
						}
					}
				}, 1);

		if (icon != null) {
			img.setBackgroundDrawable(icon);
		}
	}
}

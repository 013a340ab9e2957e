/*
 * Shows one month of the user's attendance records: an AsyncTask asks YjtClient for the month held
 * in searchDate, turns each returned row into a map with an icon and a status label, and binds the
 * maps to the list view, where tapping a row opens a detail dialog. The top search button opens a
 * dialog for picking another month, which clears the list and starts a new fetch. searchDate,
 * list, adapter, resInfo and msg are shared between the UI callbacks and the task, so searchDate
 * must be set before any fetch starts.
 */
package com.bribetor.zwnma.activity.yjt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.YjtClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 个人考勤查询
 */
public class YjtPersonalAttendanceActivity extends BaseActivity {

	/**
	 * Rows shown by the adapter; each fetch appends to it, so callers must clear it before
	 * starting a new fetch.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;							//个人考勤适配器
	/**
	 * Fixed-width, zero-padded year-month text, so plain string comparison of two formatted values
	 * follows calendar order; the future-month check in the search dialog relies on this.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	private String searchDate;		//搜索日期
	private EditText searchDateEditText;
	private ImageButton searchDateImageButton;
	private LayoutInflater inflater;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private Button searchButton;
	private Button searchButton2;
	private Button cancelButton;
	private TextView titleTextView;
	private TextView detailDesTextView;
	private TextView detailTypeTextView;
	private TextView detailTimeTextView;
	
	private YjtClient client = new YjtClient();
	private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yjt_personal_attendance);
        
		activity = this;
		
        //初始化
        init();
    }
    
    private void init(){
    	initTopBar("个人考勤");
    	// Defaults to the current month so the fetch started at the end of init has a value to
    	// send.
    	searchDate = sdf.format(new Date());
    	inflater = LayoutInflater.from(activity);
    	searchButton = (Button) this.findViewById(R.id.top_btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search dialog and its views are rebuilt on every click, and the fields below
				// are reassigned to the newest copy.
				View layout = inflater.inflate(R.layout.yjt_consumption_recorde_search, null);
				titleTextView = (TextView) layout.findViewById(R.id.yjt_consumption_recorde_search_title);
				titleTextView.setText("个人考勤查询");
				searchDateEditText = (EditText) layout.findViewById(R.id.yjt_consumption_recorde_search_date);
				searchDateEditText.setText(searchDate);
				searchDateEditText.setOnClickListener(clickListener);
				searchDateImageButton = (ImageButton) layout.findViewById(R.id.yjt_consumption_recorde_search_btn);
				searchDateImageButton.setOnClickListener(clickListener);
				searchButton2 = (Button) layout.findViewById(R.id.yjt_consumption_recorde_search);
				searchButton2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Takes the text field as typed, so the checked and sent value is whatever
						// the field holds, not only what the picker wrote.
						searchDate = searchDateEditText.getText().toString();
						// A positive result means a month later than the current one; the dialog
						// then stays open for another choice.
						if (searchDate.compareTo(sdf.format(new Date()))>0) {
							showToast("开始日期不能大于当前月份!", 2000);
						} else {
							dialog.dismiss();
							// Old rows are removed and the adapter told before the new fetch,
							// because onPostExecute only appends.
							list.clear();
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
							new GetPersonalAttendanceAsync().execute("");
						}
					}
				});
				cancelButton = (Button) layout.findViewById(R.id.yjt_consumption_recorde_cancel_btn);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				builder = new AlertDialog.Builder(activity);
				// Stored in the field so the search and cancel handlers dismiss this dialog.
				dialog = builder.create();
				dialog.setView(layout, 0, 0, 0, 0);
				dialog.show();
			}
		});
        listView = (ListView)findViewById(R.id.new_listview);
        
        // Initial load for the current month.
        new GetPersonalAttendanceAsync().execute("");
    }
    

	/**
	 * Shared by the date text field and the calendar button of the search dialog.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(activity, 4, new DateTimePickerDialog.OnDateTimeSetListener() {
				
				@Override
				public void onDateSet(String dateTime, int year, int month,
						int day, int hour, int minute) {
					// The picker's full date-time is cut back to year-month and written both to
					// searchDate and to the field. The result stays in searchDate even if the
					// search dialog is then cancelled.
					searchDate = sdf.format(TimeHelper.convertToDate(dateTime));
					searchDateEditText.setText(searchDate);
				}
			});
			// A blank searchDate falls back to the current month; otherwise the year-month gets a
			// first-day time appended before it is passed as the picker's default.
			dateTimePicKDialog.setDefaultValue(StringHelper.isBlank(searchDate) ? sdf.format(new Date()) : searchDate+"-01 00:00:01");
			dateTimePicKDialog.show();
		}
	};
	
	private class GetPersonalAttendanceAsync extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			// Cleared so an error text from an earlier run is not shown again.
			msg = null;
			progressDialog = CustomProgressDialog.show(activity,"","正在获取个人考勤数据,请稍候...", false);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				//获取个人考勤数据
				resInfo = client.getPersonalAttendance(searchDate);
				// A success code of 0 is the only result treated as success; any other code, or a
				// null response, returns false with msg still null.
				if(resInfo != null && resInfo.getSuccess() == 0){
					return true;
				}
			} catch (Exception e) {
				 e.printStackTrace();
				 // Set only when the call throws, which makes it the first choice for the error
				 // toast.
				 msg="获取个人考勤数据失败!";
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					List<Map<String, String>> listResult = resInfo.getList("ATTENDANCE_LIST");
					// A missing or empty list only shows a toast; the finally block still closes
					// the progress dialog after the return.
					if (listResult==null || listResult.size()==0) {
						showToast("暂无考勤记录!", 2000);
						return;
					}
					Map<String, Object> map;
					Map<String, String> resMap;
					for (Iterator iterator = listResult.iterator(); iterator
							.hasNext();) {
						resMap = (Map) iterator.next();
						map = new HashMap<String, Object>();
						// A null type becomes an empty string, and getPicByType maps it to the
						// default normal icon.
						map.put("pic", getPicByType(resMap.get("YJTTYPE")==null?"":resMap.get("YJTTYPE").toString()));
						map.put("YJTDESC", resMap.get("YJTDESC")==null?"":resMap.get("YJTDESC").toString());
						map.put("YJTTYPE", getStringByType(resMap.get("YJTTYPE")==null?"":resMap.get("YJTTYPE").toString()));
						map.put("YJTDATE", resMap.get("YJTDATE")==null?"":resMap.get("YJTDATE").toString());
						list.add(map);
					}
					// A fresh adapter is built over the same list object each time, so the list's
					// row order matches adapter positions.
					YjtPersonalAttendanceActivity.this.adapter = new SimpleAdapter(activity, list, R.layout.yjt_personal_attendance_list_item,
							new String[] { "pic", "YJTDESC", "YJTTYPE", "YJTDATE"}, new int[] {
									R.id.yjt_personal_attendance_list_item_pic_pre, R.id.yjt_personal_attendance_list_item_des, R.id.yjt_personal_attendance_list_item_type, R.id.yjt_personal_attendance_list_item_time});
	        		
	        		listView.setAdapter(adapter);
	        		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Position indexes list directly because the adapter is backed by it;
							// the stored values are never null, having been replaced by empty
							// strings above.
							Map<String, Object> item = list.get(position);
							final Dialog dialog = new Dialog(activity, R.style.dialog);
							View layout = inflater.inflate(R.layout.yjt_personal_attendance_detail, null);
							detailDesTextView = (TextView) layout.findViewById(R.id.yjt_personal_attendance_detail_des);
							detailDesTextView.setText(item.get("YJTDESC").toString());
							detailTypeTextView = (TextView) layout.findViewById(R.id.yjt_personal_attendance_detail_type);
							detailTypeTextView.setText(item.get("YJTTYPE").toString());
							detailTimeTextView = (TextView) layout.findViewById(R.id.yjt_personal_attendance_detail_time);
							detailTimeTextView.setText(item.get("YJTDATE").toString());
							dialog.setContentView(layout);
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					});
					
				}else{
					// Error text priority: local exception message, then the server's message,
					// then a generic failure text.
					if(StringHelper.isNotBlank(msg)){
	        			showToast(msg, 2000);
	        		}else if(resInfo!=null && StringHelper.isNotBlank(resInfo.getMsg())){
	        			showToast(resInfo.getMsg(),  2000);
	        		}else{
	        			showToast("获取个人考勤数据失败!", 2000);
	        		}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取个人考勤数据失败!", 2000);
			} finally{
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Maps a type code to a row icon; the result starts as the normal icon, so any unlisted code,
	 * including the empty string, keeps it. For example "00B" gives the serious-late icon and
	 * "XYZ" gives the normal icon.
	 */
	private int getPicByType(String yjtType){
		int pic = R.drawable.yjt_normal;
		if(yjtType.equals("000")){ //正常 
			pic=R.drawable.yjt_normal;
		}else if (yjtType.equals("00A")) { //迟到
			pic=R.drawable.yjt_late;
		}else if (yjtType.equals("00B")) { //严重迟到 
			pic=R.drawable.yjt_serious_late;
		}else if (yjtType.equals("00C")) { //早退 
			pic=R.drawable.yjt_leave_early;
		}else if (yjtType.equals("00D")) { //严重早退 
			pic=R.drawable.yjt_serious_leave_early;
		}else if (yjtType.equals("00E")) { //旷工 
			pic=R.drawable.yjt_gone;
		}
		return pic;
	}
	
	/**
	 * Same code table as getPicByType, giving the label text; an unknown code keeps "正常", matching
	 * the icon fallback.
	 */
	private String getStringByType(String yjtType){
		String text = "正常";
		if(yjtType.equals("000")){ //正常 
			text="正常";
		}else if (yjtType.equals("00A")) { //迟到
			text="迟到";
		}else if (yjtType.equals("00B")) { //严重迟到 
			text="严重迟到";
		}else if (yjtType.equals("00C")) { //早退 
			text="早退";
		}else if (yjtType.equals("00D")) { //严重早退 
			text="严重早退";
		}else if (yjtType.equals("00E")) { //旷工 
			text="旷工";
		}
		return text;
	}
}

/*
 * Shows one month's card balance and consumption records in a list, starting with the current
 * month. On creation, and after each accepted search, a GetConsumptionRecorde task fetches the
 * month held in searchDate through YjtClient. Its onPostExecute fills the shared list and binds a
 * new SimpleAdapter. The top search button opens a dialog whose date field and image button open a
 * month picker. Confirming the dialog validates the month, clears the list and starts the task
 * again. The task and the dialog share searchDate, msg and resInfo.
 */
package com.bribetor.zwnma.activity.yjt;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import java.util.List;
import java.util.Map;

/**
 * 个人消费查询
 * 用户自己查询
 *
 */
public class YjtConsumptionRecordeActivity extends BaseActivity {
	private AlertDialog.Builder builder;
	private TextView titleTextView;
	private TextView cardMoneyTextView;
	private AlertDialog dialog;
	private Button searchButton;
	private Button searchButton2;
	private EditText searchDateEditText;
	private ImageButton searchDateImageButton;
	private Button cancelButton;
	private String searchDate;
	private LayoutInflater inflater;
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * Backs the adapter. Rows are appended after each successful fetch and cleared before a new
	 * search, so without the clear, earlier months' rows would stay in the list.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	private YjtClient client = new YjtClient();
	private String msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yjt_consumption_recorde);
		activity = this;
		init();
	}
	
	private void init() {
		initTopBar("个人消费");
		// 获取资金余额
		cardMoneyTextView = (TextView) findViewById(R.id.yjt_consumption_record_card_money);
		// 初始化列表
		listView = (ListView) findViewById(R.id.new_listview);
		
		searchDate = sdf.format(new Date());
		inflater = LayoutInflater.from(activity);
		searchButton = (Button) findViewById(R.id.top_btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = inflater.inflate(R.layout.yjt_consumption_recorde_search, null);
				titleTextView = (TextView) view.findViewById(R.id.yjt_consumption_recorde_search_title);
				titleTextView.setText("个人消费查询");
				//查询月份
				searchDateEditText = (EditText) view.findViewById(R.id.yjt_consumption_recorde_search_date);
				searchDateEditText.setText(searchDate);
				searchDateEditText.setOnClickListener(clickListener);
				searchDateImageButton = (ImageButton) view.findViewById(R.id.yjt_consumption_recorde_search_btn);
				searchDateImageButton.setOnClickListener(clickListener);
				searchButton2 = (Button) view.findViewById(R.id.yjt_consumption_recorde_search);
				searchButton2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						searchDate = searchDateEditText.getText().toString();
						// A positive compareTo means the chosen month lies after the current
						// month.
						if (searchDate.compareTo(sdf.format(new Date())) > 0) {
							showToast("开始日期不能大于当前月份!", 2000);
						} else {
							// Clearing and notifying empties the visible list while the new query
							// runs, instead of leaving the previous month on screen.
							dialog.dismiss();
							list.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							new GetConsumptionRecorde().execute("");
						}
					}
				});
				
				cancelButton = (Button) view.findViewById(R.id.yjt_consumption_recorde_cancel_btn);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				// Each tap inflates a fresh view and builds a new dialog. The field references
				// above are overwritten, so clickListener and this handler always act on the
				// latest dialog's controls.
				builder = new AlertDialog.Builder(activity);
				dialog = builder.create();
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
			}
		});
		
		new GetConsumptionRecorde().execute("");
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DateTimePickerDialog picker = new DateTimePickerDialog(activity, 4, new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void onDateSet(String date, int year, int month, int dayOfMonth, int weekOfDay, int hourOfDay) {
					// The picker's date string is parsed and reformatted with sdf, so only the
					// year and month are kept in searchDate.
					searchDate = sdf.format(TimeHelper.convertToDate(date));
					searchDateEditText.setText(searchDate);
				}
			});
			// A month value is padded to the first day of that month at 00:00:01 to serve as the
			// picker's default.
			picker.setDefaultValue(StringHelper.isBlank(searchDate) ? sdf.format(new Date()) : searchDate+"-01 00:00:01");
			picker.show();
		}
	};
	
	private class GetConsumptionRecorde extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground.
			msg = null;
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取消费记录,请稍候...", false);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs off the UI thread. The response is kept in resInfo for onPostExecute, and a
				// success code of 0 is the only case treated as success.
				resInfo = client.getConsumptionRecorde(searchDate);
				// A null response or a non-zero code returns false without setting msg, so
				// onPostExecute falls back to the server's own message.
				if ((resInfo != null) && (resInfo.getSuccess() == 0)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// msg is cleared before each query and set only here, so it takes priority over the
				// server message only for this query's failure.
				msg = "获取消费记录失败!";
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// The balance is set before the list is checked, so it is shown even when the
					// month has no records.
					cardMoneyTextView.setText(resInfo.getString("BALANCE"));
					List<Map<String, String>> listResult = resInfo.getList("CONSUMPTION_LIST");
					if (listResult == null || listResult.size() == 0) {
						showToast("暂无消费记录!", 2000);
					} else {
						for (Map<String, String> resMap : listResult) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("TRANSACTIONAMOUNT", resMap.get("TRANSACTIONAMOUNT") == null ? "" : resMap.get("TRANSACTIONAMOUNT").toString());
							map.put("CARDNUMBE",   resMap.get("CARDNUMBE") == null ? "" : "卡号："+resMap.get("CARDNUMBE").toString());
							map.put("CARDNAME",    resMap.get("CARDNAME") == null ? "" : "机具名称："+ resMap.get("CARDNAME").toString());
							map.put("TRANSACTIONTIME",   resMap.get("TRANSACTIONTIME") == null ? "" : "交易时间："+ resMap.get("TRANSACTIONTIME").toString());
							list.add(map);
						}
						// The four keys map by position to the four item views.
						adapter = new SimpleAdapter(activity, list, R.layout.yjt_consumption_recorde_list_item, new String[] {"TRANSACTIONAMOUNT", "CARDNUMBE", "CARDNAME","TRANSACTIONTIME" },
								new int[] { R.id.yjt_consumption_recorde_list_item_money,R.id.yjt_consumption_recorde_list_item_card_num,R.id.yjt_consumption_recorde_list_item_machine_name,R.id.yjt_consumption_recorde_list_item_time});
						listView.setAdapter(adapter);
					}
				} else {
					// Error text is chosen in this order: the exception message from
					// doInBackground, then the server's message, then a generic failure text.
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else {
						if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
							showToast(resInfo.getMsg(), 2000);
						} else {
							showToast("获取消费记录失败!", 2000);
						}
					}
				}
			} catch(Exception e) {
				// Any error while building rows shows the generic failure. The finally block
				// dismisses the progress dialog on every path.
				showToast("获取消费记录失败!", 2000);
				e.printStackTrace();
			} finally {
				if(progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}
	
}

/*
 * Books a phone conference and then builds and sends its participant list. submit copies the
 * form's passwords and join flag into fields, and ApplyTask sends them through EcpClient. On
 * success the form is hidden and the participant panel and top add button appear. The add button's
 * pop menu starts a manual-entry screen, a unit-directory picker or the system contact picker, and
 * onActivityResult merges each result into showSet (display keys) and phoneMap (key to number),
 * rebuilding list for the adapter. InviteTask joins the phoneMap number of every showSet key and
 * sends them with meetingId.
 */
package com.bribetor.zwnma.activity.ecp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.Cache;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConUnitSelActivity;
import com.bribetor.zwnma.adapter.ECPApplyInputPersonAdapter;
import com.bribetor.zwnma.client.EcpClient;
import com.bribetor.zwnma.domain.Contact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 发起电话会议页面
 */
public class ECPApplyMeetingFalseActivity extends BaseActivity {

	private String curDate = "";// 当前年月+日
	private String curTime = "";// 当前时间
	private String hostPwd = "";// 主持人密码
	private String joinPwd = "";// 参会人密码
	/**
	 * Holds "true" or "false", set from the yes radio button in submit and passed as a string to
	 * applyMeeting.
	 */
	private String joinAllowed = "";// 是否允许参会人主动参会

	/**
	 * Used only by the date picker callback, so step1Date and the date box always get the same
	 * yyyy-MM-dd text.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private EcpClient client;

	private RelativeLayout rl2;

	private LinearLayout ll1;
	private ImageView directionImageView;
	private EditText step1DateEditText;
	/**
	 * step1Date and step1Time mirror the date and time boxes: the pickers parse them to preset
	 * their start value and write them back on selection; an empty step1Time makes the time picker
	 * open at the current clock.
	 */
	private String step1Date;
	private EditText step1TimeEditText;
	private String step1Time;
	private EditText step1HostPwdEditText;
	private EditText step1JoinPwdEditText;
	private RadioButton step1YesRadioButton;
	private LinearLayout pswLL;
	private LinearLayout outLL;
	private ScrollView topSV;
	private ListView step2ListView;
	private String step2Title;
	private TextView step2TitleTextView;
	private Button personChooseButton;
	/**
	 * Collects the warning text for unit-directory contacts that have no number or an unaccepted
	 * one; the fixed prefix ends in a full-width colon, and InitSelPerson checks for that ending
	 * to tell whether anything was appended.
	 */
	private StringBuilder skipNames;

	/**
	 * Read from the launching Intent's "meetingId" extra (null when absent) and used only by
	 * InviteTask.
	 */
	private String meetingId;

	// 单位通讯录中选择的人员：名字(号码)、号码，逗号分隔
	private String names;
	/**
	 * Filled in the same loop by InitSelPerson, so after splitting on commas the i-th entry of
	 * names pairs with the i-th entry of namePhones.
	 */
	private String namePhones;

	/**
	 * 已选择的联系人
	 */
	private Map<String, Contact> conSel = new HashMap<String, Contact>();

	/**
	 * Distinct codes let onActivityResult tell apart the manual-entry, unit-directory and
	 * personal-contact replies.
	 */
	private final int REQUEST_HAND_USER = 198343;// 请求手动输入参会人员
	private final int REQUEST_UNIT_USER = 198345;// 请求单位通讯录参会人员
	private final int REQUEST_PERSON_USER = 198346;// 请求个人通讯录参会人员

	/**
	 * showSet may not grow past this when unit-directory or personal contacts are added; manual
	 * entry is instead given the current size as an extra.
	 */
	public final static int max_user = 25;// 最大人数
	/**
	 * Backing list of the adapter, always rebuilt from showSet after a change, so rows follow
	 * HashSet iteration order rather than the order they were added.
	 */
	private List<String> list = new ArrayList<String>();
	private ECPApplyInputPersonAdapter adapter;

	/**
	 * showSet holds display keys (a bare number or "name(number)") and phoneMap gives the number
	 * to dial for each key; getUserNumbers looks up every showSet key in phoneMap, so the two must
	 * be filled together.
	 */
	private Set showSet = new HashSet();
	private Map<String, String> phoneMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ecp_apply_meeting);
		// Set before init because init hands activity to the adapter.
		activity = this;
		init();
		// Hides the add button; it becomes visible only after a successful apply or invite.
		initPopMenuBtn();
		client = new EcpClient();
		meetingId = getIntent().getStringExtra("meetingId");

		// Seeds both structures with the user's own number, so the user is always invited and
		// counts toward max_user.
		showSet.add(Cache.userPhone);
		phoneMap.put(Cache.userPhone, Cache.userPhone);

	}

	private void init() {

		initTopBar(getResources().getString(R.string.ecp_apply_metting_title));
		ll1 = (LinearLayout) findViewById(R.id.ecp_apply_metting_step1_ll);
		rl2 = (RelativeLayout) findViewById(R.id.ecp_apply_metting_step2_ll);

		// 日期
		step1Date = "";
		// 时间
		step1Time = "";
		// The prefix's trailing full-width colon is the marker InitSelPerson tests to see whether
		// any names were appended.
		skipNames = new StringBuilder("从通讯录中选择的以下人员：");
		step1DateEditText = (EditText) findViewById(R.id.ecp_apply_metting_step1_date_edt);
		// Presets the date box to today; step1Date is kept in step so the date picker can parse
		// it.
		step1Date = TimeHelper.getCurrentDate();
		step1DateEditText.setText(step1Date);
		step1TimeEditText = (EditText) findViewById(R.id.ecp_apply_metting_step1_time_edt);

		step1HostPwdEditText = (EditText) findViewById(R.id.ecp_apply_metting_step1_host_psw);
		step1JoinPwdEditText = (EditText) findViewById(R.id.ecp_apply_metting_step1_join_psw);
		step1YesRadioButton = (RadioButton) findViewById(R.id.ecp_apply_metting_step1_radio_1);
		directionImageView = (ImageView) findViewById(R.id.ecp_apply_meeting_direction_img);
		pswLL = (LinearLayout) findViewById(R.id.ecp_apply_metting_step1_psw);
		outLL = (LinearLayout) findViewById(R.id.ecp_apply_metting_step1_ll_outer);
		topSV = (ScrollView) findViewById(R.id.ecp_apply_meeting_sv);
		step2ListView = (ListView) findViewById(R.id.ecp_apply_metting_step2_listview);

		step2Title = "已选择的与会人员(0)";
		step2TitleTextView = (TextView) findViewById(R.id.ecp_apply_metting_step2_title);
		step2TitleTextView.setText(step2Title);

		// del is handed to the adapter so a row's delete action calls back into this activity.
		adapter = new ECPApplyInputPersonAdapter(activity, list, del);
		step2ListView.setAdapter(adapter);

	}

	public void forClick(View view) {
		// Click handler for the form's views, dispatched by view id.
		switch (view.getId()) {

		case R.id.ecp_apply_metting_step2_btn:// 邀请参会人员
			new InviteTask().execute(new String[0]);
			break;
		case R.id.ecp_apply_meeting_rl:// 点击显示隐藏可编辑框
			// Toggles the step-1 form and swaps the arrow icon to match its new state.
			if (ll1.getVisibility() == View.GONE) {// 如果是隐藏的，点击后显示，同时还要改变控件的背景
				directionImageView
						.setBackgroundResource(R.drawable.icon_meeting_up);
				ll1.setVisibility(View.VISIBLE);
			} else {// 如果时显示的，点击后隐藏，同时还要改变控件的背景
				directionImageView
						.setBackgroundResource(R.drawable.icon_meeting_down);
				ll1.setVisibility(View.GONE);
			}
			break;
		case R.id.ecp_apply_metting_step1_date_edt:// 选择日期
		case R.id.ecp_apply_metting_step1_date_img:
			Calendar ca1 = Calendar.getInstance();// 初始化日历对象
			Calendar ca2 = Calendar.getInstance();
			// 先查看输入框里有没有内容
			if (step1Date != null && !step1Date.equals("")) {
				// 如果有，点击后就显示输入框里的内容
				Date date1 = TimeHelper.convertDateTime("yyyy-MM-dd HH:mm",
						step1Date + " " + "00:00:01");
				ca2.setTime(date1);
				ca1 = ca2;
			}
			// Final reference so the anonymous listener can reuse the starting calendar, setting
			// only year, month and day before formatting.
			final Calendar cal = ca1;
			// 这里保存的是调用datepiker里面的方法
			new DatePickerDialog(activity, new OnDateSetListener() {

				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					cal.set(Calendar.YEAR, year);
					// DatePicker months are zero-based like Calendar.MONTH, so the value goes in
					// unchanged.
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					step1Date = df.format(cal.getTime());
					step1DateEditText.setText(df.format(cal.getTime()));
				}
			}, ca1.get(Calendar.YEAR), ca1.get(Calendar.MONTH), ca1
					.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.ecp_apply_metting_step1_time_edt:// 选择时间
		case R.id.ecp_apply_metting_step1_time_img:
			Calendar ca3 = Calendar.getInstance();// 初始化日历对象
			Calendar ca4 = Calendar.getInstance();
			// Today's date is put in front of the saved "HH:mm" so the same pattern parses it;
			// only hour and minute of the result are used.
			if (step1Time != null && !step1Time.equals("")) {
				Date date2 = TimeHelper.convertDateTime("yyyy-MM-dd HH:mm",
						TimeHelper.getCurrentDate() + " " + step1Time);
				ca4.setTime(date2);
				ca3 = ca4;
			}
			new TimePickerDialog(activity, new OnTimeSetListener() {

				public void onTimeSet(TimePicker view, int hourOfDay,
						int minuteOfHour) {
					// 判断如果时间选择格式是以0开头的还需要再拼接一个0
					String hour, min;
					// Zero-padding keeps the HH:mm form, e.g. hour 9 and minute 5 become "09:05".
					if (hourOfDay < 10) {
						hour = "0" + String.valueOf(hourOfDay);
					} else {
						hour = String.valueOf(hourOfDay);
					}
					if (minuteOfHour < 10) {
						min = "0" + String.valueOf(minuteOfHour);
					} else {
						min = String.valueOf(minuteOfHour);
					}
					step1Time = hour + ":" + min;
					step1TimeEditText.setText(step1Time);
				}
			}, ca3.get(Calendar.HOUR_OF_DAY), ca3.get(Calendar.MINUTE), true)
					.show();
			break;
		case R.id.ecp_apply_metting_step1_radio_1:// 点击显示输入密码框
			// The radio buttons only show or hide the password area; submit reads both password
			// boxes either way.
			pswLL.setVisibility(View.VISIBLE);
			break;
		case R.id.ecp_apply_metting_step1_radio_2:// 点击后就隐藏密码框
			pswLL.setVisibility(View.GONE);
			break;
		case R.id.ecp_apply_metting_step1_btn:// 确定
			submit();
			break;

		}

	}

	private void submit() {
		// Copies form values into fields before starting ApplyTask, whose background thread reads
		// those fields.
		curDate = TimeHelper.getCurrentDate();
		// Takes five characters from index 11 of the current-time string and throws if that string
		// is shorter than 16 characters.
		curTime = TimeHelper.getCurrentTime().substring(11, 16);
		hostPwd = step1HostPwdEditText.getText().toString();
		joinPwd = step1JoinPwdEditText.getText().toString();
		// 以下是判断单选框的选中状态，如果单选框选中了那么joinallowed等于true为允许与会人员主动参会；为false,则为不允许
		joinAllowed = step1YesRadioButton.isChecked() ? "true" : "false";
		new ApplyTask().execute(new String[0]);
	}

	/**
	 * 获取参会人员手机号，逗号分隔
	 * 
	 * @return
	 */
	private String getUserNumbers() {
		// Joins the phoneMap number of each showSet key with commas and no trailing comma, e.g.
		// keys k1, k2 mapped to n1, n2 give "n1,n2"; a key with no phoneMap entry would append
		// "null".
		StringBuffer sb = new StringBuffer();
		for (Iterator iterator = showSet.iterator(); iterator.hasNext();) {
			sb.append(phoneMap.get(iterator.next()));
			if (iterator.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * 申请会议
	 * 
	 */
	private class ApplyTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Carries the failure text from doInBackground to onPostExecute.
		 */
		String msg = "";

		@Override
		protected void onPreExecute() {
			// Opens the shared progress dialog, which onPostExecute closes in its finally block.
			progressDialog = CustomProgressDialog.show(activity, "", "正在申请会议，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// Success means a non-null reply whose getSuccess() is 0; resInfo is a field
				// shared with InviteTask.
				resInfo = client.applyMeeting("", joinAllowed, hostPwd,
						joinPwd);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
				// On a non-zero code the server's message becomes the toast text; on an exception
				// its message is used.
				msg = resInfo.getMsg();
			} catch (Exception e) {
				msg = e.getMessage();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// Swaps the booking form for the participant panel and reveals the add button.
					topSV.setVisibility(View.GONE);
					outLL.setVisibility(View.GONE);
					rl2.setVisibility(View.VISIBLE);
					personChooseButton.setVisibility(View.VISIBLE);
					showToast("电话会议申请成功，请选择参会人员!", Toast.LENGTH_SHORT);
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("电话会议申请失败，请稍后重试！", Toast.LENGTH_SHORT);
			} finally {
				// Closing in finally means the dialog goes away whether the toast path or the
				// exception path runs.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 邀请人员
	 * 
	 */
	private class InviteTask extends AsyncTask<String, Integer, Boolean> {
		String msg = "";

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在邀请参会人，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// getUserNumbers runs on the background thread, reading showSet and phoneMap as
				// they stand when the task starts.
				resInfo = client.inviteMeegingUser(meetingId,
						getUserNumbers(), "");
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
				msg = resInfo.getMsg();
			} catch (Exception e) {
				msg = e.getMessage();
			}

			return false;
		}

		/**
		 * Overrides AsyncTask.onPostExecute by signature even without the annotation; on success
		 * it repeats ApplyTask's layout switch, without a toast.
		 */
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					topSV.setVisibility(View.GONE);
					outLL.setVisibility(View.GONE);
					rl2.setVisibility(View.VISIBLE);
					personChooseButton.setVisibility(View.VISIBLE);
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("邀请参会人员出错，请稍后重试！", Toast.LENGTH_SHORT);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK replies are handled; super is called for every result.
		if (resultCode == RESULT_OK) {

			if (requestCode == REQUEST_HAND_USER) {

				// Each manually entered number is both its own display key and its dial number;
				// showSet drops repeats.
				String[] arr_phones = (String[]) data
						.getStringArrayExtra("result");

				for (String s : arr_phones) {

					showSet.add(s);
					phoneMap.put(s, s);
				}
				list.clear();
				for (Iterator iterator = showSet.iterator(); iterator.hasNext();) {
					list.add(iterator.next().toString());

				}
				adapter.notifyDataSetChanged();
				step2Title = "已选择的与会人员(" + showSet.size() + ")";
				step2TitleTextView.setText(step2Title);

			} else if (requestCode == REQUEST_UNIT_USER) {
				// The unit picker returns its choice through the static Cache.conUnitSel rather
				// than the Intent, so it is copied and then cleared for the next pick.
				conSel.clear();
				conSel.putAll(Cache.conUnitSel);
				Cache.conUnitSel.clear();
				// The check adds sizes before removing repeats: with 20 entries and 6 picked, 26
				// exceeds 25 and the whole batch is refused, even if some are already present.
				if ((showSet.size() + conSel.size()) > max_user) {
					showToast("参与电话会议的人数最多不能超过24个!",
							2000);
				} else {
					new InitSelPerson().execute("");
				}

			} else if (requestCode == REQUEST_PERSON_USER) {
				// 获得在选择联系人视图中选择的联系人的URI
				Uri contactData = data.getData();

				// managedQuery hands the cursor to the activity to manage, so it is not closed
				// here.
				Cursor c = this.managedQuery(contactData, null, null, null,
						null);
				String name = "", phoneNumber = "";

				if (c.moveToFirst()) {
					// 取得联系人名字
					int nameFiledColumnIndex = c
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					name = c.getString(nameFiledColumnIndex);

					// 取得电话号码
					String ContactId = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// HAS_PHONE_NUMBER "1" becomes true through the "true"/"false" string;
					// ContactId2 is the contact _ID used to query its phone rows.
					String ContactId2 = c.getString(c
							.getColumnIndex(ContactsContract.Contacts._ID));
					if (ContactId.equalsIgnoreCase("1")) {
						ContactId = "true";
					} else {
						ContactId = "false";
					}
					boolean ContactBool = Boolean
							.parseBoolean(ContactId.trim());
					if (ContactBool == true) {

						// Every phone row of the contact is appended with a trailing comma;
						// "data1" is the Phone.NUMBER column.
						Cursor phone = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { ContactId2 },
										null);
						while (phone.moveToNext()) {

							phoneNumber += phone.getString(phone
									.getColumnIndex("data1")) + ",";
						}
						phone.close();

						// 删除最后一个逗号
						phoneNumber = phoneNumber.substring(0,
								phoneNumber.length() - 1);
						name = name + "(" + phoneNumber.split(",")[0] + ")";
					} else {// 当<1时
						// An empty name makes the block below skip adding anything.
						name = "";
						showToast("该人员没有电话电话!", 2000);
					}
				}

				if (name != null && !name.equals("")) {
					if (showSet.size() + 1 > max_user) {
						showToast("参会人员最多不能超过" + max_user + "人!",
								2000);
					} else {

						String ss = skipNames.toString();
						// String.matches needs the whole number to fit: 11 digits after one of the
						// listed prefixes, or 0 plus area code plus 7–8 digits; spaces, dashes or
						// a country prefix cause rejection.
						if (phoneNumber
								.split(",")[0]
								.matches("(189|133|153|180|181){1}[0-9]{8}")
								|| phoneNumber
								.split(",")[0]
								.matches("0(10|2[1-3]|[3-9]\\d{2})[1-9]\\d{6,7}")) {
							showSet.add(name);
							phoneMap.put(name, phoneNumber.split(",")[0]);
							list.clear();
							for (Iterator iterator = showSet.iterator(); iterator
									.hasNext();) {
								list.add(iterator.next().toString());

							}
							adapter.notifyDataSetChanged();
							step2Title = "已选择的与会人员(" + showSet.size() + ")";
							step2TitleTextView.setText(step2Title);

						} else {// 非手机号码

							// Builds the warning from a copy of the prefix, leaving skipNames
							// itself unchanged.
							ss += name + "的电话不是电信的手机或固话号码!";
							new AlertDialog.Builder(this)
									.setTitle("提示")
									.setMessage(ss)
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).show();
						}
					}
				}

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化已选择联系人
	 * 
	 */

	private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Created afresh in onPreExecute, so each execution starts with empty buffers.
		 */
		StringBuffer phones, users;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			phones = new StringBuffer();
			users = new StringBuffer();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = true;
			try {
				names = "";
				namePhones = "";

				if (!conSel.isEmpty()) {
					for (Map.Entry<String, Contact> c : conSel.entrySet()) {
						// Contacts with an empty number are listed in skipNames with a trailing
						// comma instead of being added.
						if (!(c.getValue().getUserPhone()).equals("")) {
							// 号码
							phones.append(c.getValue().getUserPhone())
									.append(",");
							// 名字(号码)
							users.append(
									c.getValue().getUserName() + "("
											+ c.getValue().getUserPhone() + ")")
									.append(",");

						} else {
							skipNames.append(c.getValue().getUserName())
									.append(",");
						}

					}
					names = users.toString();
					namePhones = phones.toString();
					// Cuts the trailing comma; Math.max handles lastIndexOf returning -1 when
					// every contact was skipped, yielding "".
					names = names.substring(0, Math.max(0, names.lastIndexOf(",")));
					namePhones = namePhones.substring(0,
							Math.max(0, namePhones.lastIndexOf(",")));
				} else {
					names = "";
					namePhones = "";
				}

			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				int i = 0;

				// Guarded because splitting "" yields one empty element; each show entry is paired
				// with phone[i] by position.
				String[] show = names.length() == 0 ? new String[0] : names.split(",");
				String[] phone = namePhones.split(",");
				String ss = skipNames.toString();
				// If names were appended, the last trailing comma is replaced by the no-number
				// suffix, which ends in a full-width exclamation mark.
				if (!ss.endsWith("：")) {
					ss = ss.substring(0, ss.length() - 1);
					ss += "没有电话号码！";
				}

				for (String s : show) {

					String phoneTemp = phone[i++];

					if (phoneTemp
							.matches("(189|133|153|180|181){1}[0-9]{8}")
							|| phoneTemp
							.matches("0(10|2[1-3]|[3-9]\\d{2})[1-9]\\d{6,7}")) {
						showSet.add(s);
						phoneMap.put(s, phoneTemp);

					} else {// 非手机号码
						// Entries with unaccepted numbers are appended to the warning with a comma
						// instead of being added.
						ss += s + ",";
					}

				}
				// Ending in neither mark means unaccepted numbers were appended last, so their
				// comma is replaced by the suffix, e.g. prefix + "A(n)," becomes prefix + "A(n)" +
				// suffix.
				if (!ss.endsWith("！") && !ss.endsWith("：")) {
					ss = ss.substring(0, ss.length() - 1);
					ss += "的电话号码不是电信的手机或固话。";
				}
				// The dialog appears only when the text grew beyond the bare prefix.
				if (!ss.endsWith("：")) {
					new AlertDialog.Builder(ECPApplyMeetingFalseActivity.this)
							.setTitle("提示")
							.setMessage(ss)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();

				}
				list.clear();
				for (Iterator iterator = showSet.iterator(); iterator.hasNext();) {
					list.add(iterator.next().toString());

				}
				adapter.notifyDataSetChanged();
				step2Title = "已选择的与会人员(" + showSet.size() + ")";
				step2TitleTextView.setText(step2Title);

				// Resets the prefix so the next unit-directory batch starts with a clean warning.
				skipNames = new StringBuilder("从通讯录中选择的以下人员：");

			}
		}
	}

	private OnClickDeleteInterface del = new OnClickDeleteInterface() {

		@Override
		public void delete(int pos) {

			// pos indexes list, which mirrors the adapter rows; the key leaves showSet but its
			// phoneMap entry stays, and getUserNumbers never reads it because it walks only
			// showSet.
			String s = list.get(pos);

			showSet.remove(s);
			list.remove(s);
			adapter.notifyDataSetChanged();
			step2Title = "已选择的与会人员(" + showSet.size() + ")";
			step2TitleTextView.setText(step2Title);
		}
	};

	private void initPopMenuBtn() {
		// Reuses the top bar's option button; it stays hidden until a booking succeeds.
		personChooseButton = (Button) findViewById(R.id.top_btn_opt);
		personChooseButton.setVisibility(View.GONE);
		personChooseButton.setBackgroundDrawable((getResources()
				.getDrawable(R.drawable.icon_person_add)));

		personChooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<PopMenu> ls = new ArrayList<PopMenu>();
				ls.add(new PopMenu(1, "手动输入", R.drawable.icon_ecp_input));
				ls.add(new PopMenu(2, "单位通讯录", R.drawable.icon_ecp_unit_person));
				ls.add(new PopMenu(3, "个人通讯录",
						R.drawable.icon_ecp_private_person));
				PopMenuWindow dw = new PopMenuWindow(v, ls, onMenuClickListener,
						"right", null);
				dw.showPopDownMenu();
			}
		});

	}

	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {

		@Override
		public void onClick(View view, Object obj) {
			// Ids 1–3 match the menu entries created in initPopMenuBtn.
			PopMenu m = (PopMenu) obj;
			switch (m.getId()) {
			case 1:
				intent = new Intent(activity, ECPApplyInputPersonActivity.class);
				// Passes the current participant count to the manual-entry screen.
				intent.putExtra("size", showSet.size());
				activity.startActivityForResult(intent, REQUEST_HAND_USER);
				break;
			case 2:

				intent = new Intent(activity, ConUnitSelActivity.class);
				activity.startActivityForResult(intent, REQUEST_UNIT_USER);
				break;
			case 3:

				Intent transferContactsIt = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				// Opens the system contact picker; its reply is handled under REQUEST_PERSON_USER.
				startActivityForResult(transferContactsIt, REQUEST_PERSON_USER);
				break;

			default:
				break;
			}

		}
	};

}

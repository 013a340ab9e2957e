/*
 * Collects the participants of a phone conference and submits them through EcpClient. showSet
 * holds the display labels, phoneMap maps each label to the number that is dialled, and list is
 * the adapter's copy of showSet, rebuilt after each addition. Participants come from manual input,
 * the unit directory, the device contacts or an account switch, and each source returns through
 * onActivityResult. InviteTask sends the numbers with the caller's account and keeps the returned
 * conference id. That id is written to the "mi" preferences in onSaveInstanceState, read back in
 * onCreate and cleared by back().
 */
package com.bribetor.zwnma.activity.ecp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.adapter.ECPApplyInputPersonAdapter;
import com.bribetor.zwnma.client.EcpClient;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 申请电话会议第二步
 *
 */
public class ECPApplyMeetingStep2Activity extends BaseActivity {
	private ImageView ivback;
	private ImageView ivhome;
	private String step2Title;
	private TextView step2TitleTextView;
	private TextView step2AccountTextView;
	private ListView step2ListView;
	private Button personChooseButton;
	private Button switchAccountButton;
	/**
	 * Mirrors showSet for the adapter, so positions passed to the delete callback index into this
	 * list; after additions it is cleared and refilled from showSet's iteration order.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Raw set of display labels; its size is the participant count used in the title, the
	 * two-person minimum and the 25-person limit, and duplicate labels collapse here.
	 */
	private Set showSet = new HashSet();// 显示的项
	/**
	 * Label-to-number lookup used by getUserNumbers; only labels still present in showSet are
	 * looked up, so entries left behind by deletes are not sent.
	 */
	private Map<String, String> phoneMap = new HashMap<String, String>();// 电话号码和名称
	private ECPApplyInputPersonAdapter adapter;
	private String account;// 默认账号
	/**
	 * Empty means the next invite asks for a new conference; after a successful invite it holds
	 * the returned ConferenceIdentifier so later invites go to the same conference.
	 */
	private String meetingId;
	/**
	 * Comma-joined labels and numbers built in parallel by InitSelPerson's background step and
	 * split again by index in its onPostExecute.
	 */
	private String names;
	private String namePhones;
	// 设置
	private LinearLayout bottomOneLL;
	private LinearLayout bottomTwoLL;
	private EcpClient client;
	private Bundle bundle;
	private TextView insTextView;
	// 取回来的联系人
	private Map<String, Contact> conSel = new LinkedHashMap<String, Contact>();
	/**
	 * Raw unit-directory selection keyed by unit id, copied from Cache.conUnitNewSel when the
	 * directory picker returns.
	 */
	private Map<String, LinkedHashMap<String, ContactNew>> conUnitSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();// 单位通讯录,没处理之前的
	/**
	 * Raw person selection, copied from Cache.conPersonNewSel after the directory picker and
	 * handed back to that cache before the next pick.
	 */
	private Map<String, LinkedHashMap<String, ContactNew>> conPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();// 选择的人员,没处理之前的
	/**
	 * Distinct request codes let onActivityResult tell which picker returned.
	 */
	private final int REQUEST_HAND_USER = 198343;
	private final int REQUEST_UNIT_USER = 198345;
	private final int REQUEST_PERSON_USER = 198346;
	private final int REQUEST_SWITCH_USER = 432523;
	//删除
	private OnClickDeleteInterface del = new OnClickDeleteInterface() {
		
		// Removes by label rather than position, so the label is read first; the title is
		// recounted from showSet, which keeps it in step with the list.
		@Override
		public void delete(int pos) {
			String s = list.get(pos);
			showSet.remove(s);
			list.remove(s);
			adapter.notifyDataSetChanged();
			step2Title = new StringBuilder("已选择的与会人员(")
					.append(showSet.size()).append(")")
					.toString();
			step2TitleTextView.setText(step2Title);
		}
	};

	// 跳过的人员提示
	private StringBuilder skipNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the title-bar request has no effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设定显示的内容
		if (!Cache.ISPAD) {
			this.setContentView(R.layout.ecp_apply_meeting_phone_step2);
		} else {
			this.setContentView(R.layout.ecp_apply_meeting_step2);
		}
		activity = this;
		// Extras are read before init() because init uses them both for the initial count and to
		// add the passed contact.
		bundle = getIntent().getExtras();
		init();
		initPopMenuBtn();
		this.client = new EcpClient();
		// A non-blank stored meeting id means a conference was already started before a restart,
		// so the screen reopens empty in the re-invite state. This runs after init(), which resets
		// meetingId to empty. Clearing bundle keeps the extras from being applied again.
		SharedPreferences settings = getSharedPreferences("mi", 0);
		String s = "";
		if (settings.getAll().get("mi") != null) {
			s = settings.getAll().get("mi").toString();
		}
		if (StringHelper.isNotBlank(s)) {
			meetingId = s;
			showSet.clear();
			phoneMap.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			step2TitleTextView.setText("已选择的与会人员(0)");
			bottomOneLL.setVisibility(View.GONE);
			bottomTwoLL.setVisibility(View.VISIBLE);
			bundle = null;
		}
	}

	/**
	 * 初始内容值
	 */
	private void init() {
		this.ivhome = (ImageView) this.findViewById(R.id.ivhome);
		ivhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ECPApplyMeetingStep2Activity.this, MainFragment.class));
			}
		});
		this.ivback = (ImageView) this.findViewById(R.id.ivback);
		ivback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		this.step2ListView = (ListView) this
				.findViewById(R.id.ecp_apply_metting_step2_listview);
		// 设置主体内容
		step2Title = new StringBuilder("已选择的与会人员(")
				.append(this.bundle == null ? "1" : "2").append(")").toString();
		this.step2TitleTextView = (TextView) this
				.findViewById(R.id.ecp_apply_metting_step2_title);

		this.step2TitleTextView.setText(step2Title);
		this.switchAccountButton = (Button) this
				.findViewById(R.id.ecp_apply_metting_step2_top_btn);
		
		this.account = "";
		// For USER the account is the user phone. For an ORG value it is the text after the first
		// underscore, with a trailing comma dropped, so "ORG_02012345678," gives "02012345678".
		// The switch button is hidden when there is no other account to switch to.
		if (Cache.ecpOrgOrUser.equals("USER")) {
			this.account = Cache.userPhone;
			if (StringHelper.isBlank(Cache.orgPhone)) {
				this.switchAccountButton.setVisibility(View.INVISIBLE);// 不可见
			}
		} else if (Cache.ecpOrgOrUser.startsWith("ORG")) {
			this.account = Cache.ecpOrgOrUser.substring(Cache.ecpOrgOrUser
					.indexOf("_") + 1);
			if (account.endsWith(",")) {
				account = account.substring(0, account.length() - 1);
			}
			if (StringHelper.isBlank(Cache.userPhone) && Cache.orgPhone.split(",").length == 1) {
				this.switchAccountButton.setVisibility(View.INVISIBLE);// 不可见
			}
		}
		// The caller's own account is always the first participant, with its label equal to its
		// number.
		showSet.add(this.account);
		phoneMap.put(this.account, this.account);
		list.add(this.account);
		if (bundle != null) {
			String s1 = bundle.getString("name");
			String s2 = bundle.getString("phone");
			// A passed contact is added only if it has a phone; its label is "name(phone)", or
			// just the phone when the name is empty, for example "A(13800000000)".
			if (!TextUtils.isEmpty(s2)) {
				String s3 = TextUtils.isEmpty(s1) ? s2 : new StringBuilder(s1)
						.append("(").append(s2).append(")").toString();
				showSet.add(s3);
				phoneMap.put(s3, s2);
				list.add(s3);
			}
		}

		this.adapter = new ECPApplyInputPersonAdapter(this.activity, this.list, del);
		step2ListView.setAdapter(adapter);
		// onPostExecute in InitSelPerson detects added skip reasons by checking whether this text
		// still ends with the full-width colon of the prefix.
		skipNames = new StringBuilder("从通讯录中选择的以下人员：");
		this.step2AccountTextView = (TextView) this
				.findViewById(R.id.ecp_apply_metting_step2_top_account);
		// 默认的登录帐号
		this.step2AccountTextView.append(this.account);
		this.meetingId = "";
		insTextView = (TextView) this
				.findViewById(R.id.ecp_apply_metting_step2_ins_txt);
		// Underlined blue text acts as a link that opens the tariff page in a browser through
		// ACTION_VIEW.
		insTextView.setText(Html.fromHtml("<u>查看资费说明</u>"));
		insTextView.setTextColor(Color.BLUE);
		insTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://ecp.189.cn/wap/ecpjs.html");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		// 设置
		this.bottomOneLL = (LinearLayout) this
				.findViewById(R.id.ecp_apply_metting_step2_one_ll);
		this.bottomTwoLL = (LinearLayout) this
				.findViewById(R.id.ecp_apply_metting_step2_two_ll);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Persists the current meeting id so a recreated activity resumes the same conference in
		// onCreate.
		SharedPreferences settings = getSharedPreferences("mi", 0);
		SharedPreferences.Editor edits = settings.edit();
		edits.putString("mi", meetingId);
		edits.commit();
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onBackPressed() {
		// back() clears the stored id and finishes, so a later visit starts a new conference.
		back();
		super.onBackPressed();
	}
	private void back() {
		SharedPreferences settings = getSharedPreferences("mi", 0);
		SharedPreferences.Editor edits = settings.edit();
		// Clears every key in the "mi" file, not only the meeting id.
		edits.clear();
		edits.commit();
		finish();
	}
	/**
	 * 弹出菜单点击事件
	 */
	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {

		@Override
		public void onClick(View view, Object obj) {
			PopMenu m = (PopMenu) obj;
			// 选择不同的菜单执行不同的操作................
			switch (m.getId()) {
			// 手动输入
			case 1:
				// Joins the current labels as "a,b," with a trailing comma and sends them, with
				// the count, to the manual-input screen.
				String str = "";
				Iterator it = showSet.iterator();
				while (it.hasNext()) {
					str = new StringBuilder(str).append(it.next().toString())
							.append(",").toString();
				}
				intent = new Intent(activity, ECPApplyInputPersonActivity.class);
				intent.putExtra("size", showSet.size());
				intent.putExtra("str", str);
				Cache.conUnitSel.clear();
				activity.startActivityForResult(intent, REQUEST_HAND_USER);
				break;
			// 单位通讯录
			case 2:
				// Seeds the picker's shared cache with the previous person selection, then empties
				// the local copy; onActivityResult reads the new selection back from the same
				// cache.
				Cache.conPersonNewSel.clear();
				Cache.conPersonNewSel.putAll(conPerSel);
				conPerSel.clear();
				intent = new Intent(activity, ConDeptSelActivity.class);
				// Multi-unit selection is enabled when any menu-right entry has type "ecp" and
				// unit "1".
				for (Map<String, String> map : Cache.MENUS_RIGHT) {
					if (map.get("type").equals("ecp")
							&& map.get("unit").equals("1")) {
						intent.putExtra("bIfChooseMutiUnit", true);
					}
				}
				activity.startActivityForResult(intent, REQUEST_UNIT_USER);
				break;
			// 本机通讯录
			case 3:
				// Opens the system contact picker; the chosen contact URI comes back under
				// REQUEST_PERSON_USER.
				Intent data = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				Cache.conUnitSel.clear();
				startActivityForResult(data, REQUEST_PERSON_USER);
				break;
			}
		}
	};

	private void initPopMenuBtn() {
		// 设置主体内容
		this.personChooseButton = (Button) this
				.findViewById(R.id.ecp_apply_metting_step2_title_btn);

		this.personChooseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Menu ids 1 to 3 must match the cases handled in onMenuClickListener.
				List ls = new ArrayList();
				ls.add(new PopMenu(1, "手动输入", R.drawable.icon_ecp_input));
				ls.add(new PopMenu(2, "单位通讯录", R.drawable.icon_ecp_unit_person));
				ls.add(new PopMenu(3, "本机通讯录", R.drawable.icon_ecp_private_person));
				PopMenuWindow dw = new PopMenuWindow(v, ls, onMenuClickListener,
						"right", null);
				dw.showPopDownMenu();
			}
		});
	}

	/**
	 * Start and new-meeting require at least two labels. New-meeting first empties meetingId so
	 * the server opens a fresh conference. Re-invite needs only one label and keeps the existing
	 * id.
	 */
	public void forClick(View view) {
		switch (view.getId()) {
		// 开始会议
		case R.id.ecp_apply_metting_step2_btn:
			if (this.showSet.size() <= 0) {
				this.showToast("请添加与会人员后再开始会议!", 2000);
			} else if (this.showSet.size() == 1) {
				this.showToast("与会人员最少需要两人!", 2000);
			} else {
				new InviteTask().execute();
			}
			break;
		case R.id.ecp_apply_metting_step2_top_btn:
			intent = new Intent(this.activity, ECPSwitchUserActivity.class);
			startActivityForResult(intent, REQUEST_SWITCH_USER);
			break;
		case R.id.ecp_apply_metting_step2_newmeeting:
			this.meetingId = "";
			if (this.showSet.size() <= 0) {
				this.showToast("请添加与会人员后再开始会议!", 2000);
			} else if (this.showSet.size() == 1) {
				this.showToast("与会人员最少需要两人!", 2000);
			} else {
				new InviteTask().execute();
			}
			break;
		case R.id.ecp_apply_metting_step2_reinvite:
			if (this.showSet.size() <= 0) {
				this.showToast("请添加与会人员后再开始会议!", 2000);
			} else {
				new InviteTask().execute();
			}
			break;
		default:
		}
	}

	// 邀请与会人员
	private class InviteTask extends AsyncTask<String, Integer, Boolean> {
		String msg = "";

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog
					.show(activity, "", "正在申请电话会议，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// An empty meetingId requests a new conference; a non-empty one adds the numbers
				// to that conference, using the current account.
				resInfo = client.inviteMeegingUser(meetingId, getUserNumbers(),
						account);
				// A success code of 0 is treated as acceptance; any other response puts its
				// message into msg for onPostExecute.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					meetingId = resInfo.getString("ConferenceIdentifier");
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// On success the list is emptied and the bottom bar switches to the re-invite and
				// new-meeting controls, so further invites add only newly chosen people to the
				// same conference.
				if (result) {
					step2TitleTextView.setText(new StringBuilder("已选择的与会人员(0)")
							.toString());
					personChooseButton.setVisibility(View.VISIBLE);
					bottomOneLL.setVisibility(View.GONE);
					bottomTwoLL.setVisibility(View.VISIBLE);
					showToast("请稍候，电话会议即将开始!", 3000);
					showSet.clear();
					phoneMap.clear();
					list.clear();
					adapter.notifyDataSetChanged();
				} else {
					// A message starting with the expired-token text sends the user to the
					// activation screen and closes this one; other failures are shown as a toast.
					if (msg.startsWith("token不存在或已失效")) {
						new AlertDialog.Builder(ECPApplyMeetingStep2Activity.this)
								.setTitle("提示")
								.setMessage("电话会议会话已过期，需要重新激活！!")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												intent = new Intent(activity, ECPActivatePlanActivity.class);
												startActivity(intent);
												activity.finish();
											}
										}).show();
					} else {
						showToast(msg, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("邀请参会人员出错，请稍后重试！", 0);
			} finally {
				// The progress dialog is dismissed in finally, so it closes even if updating the
				// UI throws.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 获取号码
	 */
	private String getUserNumbers() {
		// Joins the number for each label in showSet's iteration order, with no trailing comma:
		// labels "A(13800000000)" and "02012345678" give "13800000000,02012345678".
		StringBuffer sb = new StringBuffer();
		Iterator it = showSet.iterator();
		while (it.hasNext()) {
			sb.append(this.phoneMap.get(it.next()));
			if (it.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * 参会人员回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled pickers leave the list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			String[] arr_phones;
			// 手动输入后的结果
			if (requestCode == REQUEST_HAND_USER) {
				// Each manual entry is both label and number; entries already in the set are
				// absorbed by it.
				arr_phones = data.getStringArrayExtra("result");
				for (String s : arr_phones) {
					this.showSet.add(s);
					this.phoneMap.put(s, s);
				}
				list.clear();
				Iterator it = showSet.iterator();
				while (it.hasNext()) {
					list.add(it.next().toString());
				}
				adapter.notifyDataSetChanged();
				
				step2Title = new StringBuilder("已选择的与会人员(")
						.append(this.showSet.size()).append(")")
						.toString();
				step2TitleTextView.setText(step2Title);
			}
			// 单位通讯录回调
			else if (requestCode == REQUEST_UNIT_USER) {
				// Both local maps are reset before copying the new selection, so each directory
				// pick replaces the previous one.
				conUnitSel.clear();
				conPerSel.clear();
				conUnitSel.putAll(Cache.conUnitNewSel);
				if (!conUnitSel.isEmpty()) {
					for (Entry<String, LinkedHashMap<String, ContactNew>> c : conUnitSel
							.entrySet()) {
						String orgId = c.getKey();
						for (Entry<String, ContactNew> cc : c.getValue()
								.entrySet()) {
							// Each department selected within each unit is passed to
							// getUserIdAndNameByDeptId along with its unit id.
							getUserIdAndNameByDeptId(orgId, cc.getValue()
									.getDeptCode());
						}
					}
				}
				conPerSel.putAll(Cache.conPersonNewSel);
				// Both shared caches are emptied once copied, so the next pick starts clean.
				Cache.conUnitNewSel.clear();
				Cache.conPersonNewSel.clear();
				int size = 0;
				for (Entry<String, LinkedHashMap<String, ContactNew>> c : conPerSel
						.entrySet()) {
					size = size + c.getValue().size();
				}
				// The limit counts current labels plus every selected person across all groups,
				// for example 20 + 6 = 26, which is rejected and adds nobody.
				if (showSet.size() + size > 25) {
					showToast("参与电话会议的人数最多不能超过25个!",
							2000);
				} else {
					new InitSelPerson().execute("");
				}
			}
			// 本机通讯录回调
			else if (requestCode == REQUEST_PERSON_USER) {
				Uri contactData = data.getData();
				Cursor c = managedQuery(contactData, null, null, null, null);
				String name = "";
				String phoneNumber = "";
				// Takes the first row of the picked contact; HAS_PHONE_NUMBER "1" is mapped to
				// true, and any other value marks the contact as having no phone.
				if (c.moveToFirst()) {
					name = c.getString(c
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String hasPhone = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String contactId = c.getString(c
							.getColumnIndex(ContactsContract.Contacts._ID));
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone = "true";
					} else {
						hasPhone = "false";
					}
					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = " + contactId, null,
										null);
						// Collects every number of the contact as "n1,n2," and then trims the
						// final comma; only the first number is used in the label and for
						// dialling.
						while (phones.moveToNext()) {
							phoneNumber += phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
									+ ",";
						}
						phones.close();
						phoneNumber = phoneNumber.substring(0,
								phoneNumber.length() - 1);
						name += "(" + phoneNumber.split(",")[0] + ")";
					} else {
						// Emptying the name skips the adding step below.
						name = "";
						showToast("该人员没有电话电话!", 2000);
					}
				}
				if (!(name == null || name.equals(""))) {
					if (showSet.size() + 1 > 25) {
						showToast("参会人员最多不能超过25人!", 2000);
					} else {
						String ss = skipNames.toString();
						// Mobile pattern: 11 digits starting 13x, 18x, or 15 followed by any digit
						// except 4, e.g. 13912345678.
						if (phoneNumber.split(",")[0].matches("((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}")) {
							String str = "";
							Iterator it2 = showSet.iterator();
							while (it2.hasNext()) {
								str = new StringBuilder(str).append(
										it2.next().toString()).append(",")
										.toString();
							}
							// Duplicates are found by substring search in the joined labels, so a
							// number that already appears inside any label counts as present.
							if (str.indexOf(phoneNumber.split(",")[0]) > -1) {
								new AlertDialog.Builder(activity)
										.setTitle("提示")
										.setMessage(
												new StringBuilder(name)
														.append("已经存在！")
														.toString())
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).show();
							} else {
								showSet.add(name);
								phoneMap.put(name, phoneNumber.split(",")[0]);
								list.clear();
								Iterator it = showSet.iterator();
								while (it.hasNext()) {
									list.add(it.next().toString());
								}
								adapter.notifyDataSetChanged();
								step2Title = new StringBuilder("已选择的与会人员(")
										.append(showSet.size()).append(")")
										.toString();
								step2TitleTextView.setText(step2Title);
							}
						} else if (phoneNumber.split(",")[0]
								.matches("0(((10|2[0-57-9])\\d{8})|([3-9]\\d{9,10}))")) {
							String str = "";
							Iterator it2 = showSet.iterator();
							while (it2.hasNext()) {
								str = new StringBuilder(str).append(
										it2.next().toString()).append(",")
										.toString();
							}
							if (str.indexOf(phoneNumber.split(",")[0]) > -1) {
								new AlertDialog.Builder(activity)
										.setTitle("提示")
										.setMessage(
												new StringBuilder(name)
														.append("已经存在！")
														.toString())
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).show();
							} else {
								showSet.add(name);
								phoneMap.put(name, phoneNumber.split(",")[0]);
								list.clear();
								Iterator it = showSet.iterator();
								while (it.hasNext()) {
									list.add(it.next().toString());
								}
								adapter.notifyDataSetChanged();
								step2Title = new StringBuilder("已选择的与会人员(")
										.append(showSet.size()).append(")")
										.toString();
								step2TitleTextView.setText(step2Title);
							}
						} else {
							// Builds the message from a local copy of the skip prefix, so
							// skipNames itself is left unchanged.
							ss = new StringBuilder(ss).append(name)
									.append("不是手机或固话!").toString();
							new AlertDialog.Builder(activity)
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
			} else if (requestCode == REQUEST_SWITCH_USER) {
				// A blank phone from the switch screen sends the user to activation and closes
				// this screen.
				if (StringHelper.isBlank(data.getStringExtra("phone"))) {
					intent = new Intent(activity, ECPActivatePlanActivity.class);
					startActivity(intent);
					activity.finish();
				} else {
					
					String phone = this.step2AccountTextView.getText().toString();
					// Keeps the label up to and including the full-width colon and appends the new
					// account, dropping a trailing comma.
					phone = phone.substring(0,phone.indexOf("：")+1);
					phone += data.getStringExtra("phone");
					if(phone.endsWith(",")){
						phone = phone.substring(0,phone.length()-1);
					}
					this.step2AccountTextView.setText(phone);
					// Switching accounts resets the participants to just the new account.
					showSet.clear();
					account = data.getStringExtra("phone");
					showSet.add(data.getStringExtra("phone"));
					phoneMap.put(data.getStringExtra("phone"), data.getStringExtra("phone"));
					list.clear();
					list.add(data.getStringExtra("phone"));
					adapter.notifyDataSetChanged();
					step2Title = new StringBuilder("已选择的与会人员(")
							.append(showSet.size()).append(")").toString();
					step2TitleTextView.setText(step2Title);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化通讯录人员
	 */
	private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {
		StringBuffer phones;
		StringBuffer users;

		// 在主UI线程中调用
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Buffers are recreated on the UI thread before each run, so results from an earlier
			// run are not carried over.
			phones = new StringBuffer();
			users = new StringBuffer();
		}

		// 在线程中执行的部分,这里不能执行UI操作
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				names = "";
				namePhones = "";
				if (!conPerSel.isEmpty()) {
					String str = "";
					// Joins the existing labels once so each selected person can be checked for
					// duplicates by substring search.
					Iterator it2 = showSet.iterator();
					while (it2.hasNext()) {
						str = new StringBuilder(str).append(
								it2.next().toString()).append(",").toString();
					}
					for (Entry<String, LinkedHashMap<String, ContactNew>> c : conPerSel
							.entrySet()) {
						String userId = c.getKey();
						for (Entry<String, ContactNew> cc : c.getValue()
								.entrySet()) {
							// A person is added only if the phone is non-empty, not already
							// present and matches the mobile or landline pattern; each rejection
							// appends a reason to skipNames.
							if (!(cc.getValue().getPhone().equals(""))
									&& str.indexOf(cc.getValue().getPhone()) < 0) {
								if (cc.getValue().getPhone().matches("((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}")
										|| cc.getValue().getPhone()
												.matches("0(((10|2[0-57-9])\\d{8})|([3-9]\\d{9,10}))")) {
									// phones and users grow in step, so the i-th number belongs to
									// the i-th label, for example
									// "D1(13800000000),D2(02012345678)".
									phones.append(cc.getValue().getPhone())
											.append(",");
									users.append(
											cc.getValue().getDeptName() + "("
													+ cc.getValue().getPhone()
													+ ")").append(",");
								} else {
									skipNames
											.append(cc.getValue().getDeptName())
											.append("(")
											.append(cc.getValue().getPhone())
											.append(")")
											.append("不是正确的手机或固话！");
								}

							} else {
								if (cc.getValue().getPhone().equals("")) {
									skipNames
											.append(cc.getValue().getDeptName())
											.append("没有电话号码！");
								} else {
									if (str.indexOf(cc.getValue().getPhone()) > -1) {
										skipNames
												.append(cc.getValue()
														.getDeptName())
												.append("(")
												.append(cc.getValue()
														.getPhone()).append(")")
												.append("已经存在！");
									} else {
										skipNames
												.append(cc.getValue()
														.getDeptName())
												.append("(")
												.append(cc.getValue()
														.getPhone()).append(")")
												.append("不是正确的手机或固话！");
									}

								}
							}

						}
					}
					if (phones.length() > 0) {
						names = users.toString();
						namePhones = phones.toString();
						// Cuts the final comma from both joined strings; this only runs when at
						// least one person was accepted, so lastIndexOf finds a comma.
						names = names.substring(0, names.lastIndexOf(","));
						namePhones = namePhones.substring(0,
								namePhones.lastIndexOf(","));
					}
				} else {
					names = "";
					namePhones = "";
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		// 在主UI线程中调用
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				int i = 0;
				String ss = skipNames.toString();
				if (phones.length() > 0) {
					String[] show = names.split(",");
					String[] phone = namePhones.split(",");
					for (String s : show) {
						// Walks both split arrays with one index, relying on their parallel
						// construction to pair each label with its number.
						String phoneTemp = phone[i++];
						showSet.add(s);
						phoneMap.put(s, phoneTemp);
					}
					list.clear();
					Iterator it = showSet.iterator();
					while (it.hasNext()) {
						list.add(it.next().toString());
					}
					adapter.notifyDataSetChanged();
				}
				// The skip dialog appears only when reasons were appended after the prefix.
				if (!ss.endsWith("：")) {
					new AlertDialog.Builder(activity)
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
				step2Title = new StringBuilder("已选择的与会人员(")
						.append(showSet.size()).append(")").toString();
				step2TitleTextView.setText(step2Title);
				// The skip prefix is reset only after a successful run, so reasons from a failed
				// run stay in skipNames.
				skipNames = new StringBuilder("从通讯录中选择的以下人员：");
			}
		}
	}

}

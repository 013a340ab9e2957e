/*
 * Builds and sends a group text message to recipients the user gathers by typing numbers, picking
 * from the unit directory, or picking from the device contacts. Each recipient becomes a display
 * key in showSet, with its number in phoneMap and in either cMap or notCMap, depending on whether
 * the number matches the C-network prefix pattern; list mirrors showSet for the list adapter.
 * InitSelPerson turns the directory selections held in the shared Cache maps into such entries.
 * AsySendTask sends the cMap numbers through MessageClient, while notCMap numbers go, after a
 * confirmation dialog, to an SMS service started by intent.
 */
package com.bribetor.zwnma.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.activity.ecp.ECPApplyInputPersonActivity;
import com.bribetor.zwnma.activity.ecp.OnClickDeleteInterface;
import com.bribetor.zwnma.adapter.ECPApplyInputPersonAdapter;
import com.bribetor.zwnma.client.MessageClient;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 短信群发界面
 */
public class MesSendActivity extends BaseActivity {

	private boolean bIfFromCon;// 是否来自通讯录短信群发
	private String userId ;
	private boolean bIfDept;
	private String userName ;
	private String userPhone;
	private String orgId;
	private String code;
	private Map<String, Contact> conSel = new HashMap<String, Contact>();
	/**
	 * Unit selections keyed by org; InitSelPerson passes each entry's dept code, together with its
	 * org key, to getUserIdAndNameByDeptId.
	 */
	private Map<String, Map<String, ContactNew>> conUnitSel = new HashMap<String, Map<String, ContactNew>>();
	/**
	 * Person selections keyed by org; each ContactNew's getDeptName and getPhone are used as the
	 * recipient's name and number.
	 */
	private Map<String, Map<String, ContactNew>> conPerSel = new HashMap<String, Map<String, ContactNew>>();
	/**
	 * Joined recipient names and numbers that AsySendTask hands to sendMsg; the submit handler
	 * resets and rebuilds both before each send.
	 */
	private  String names = "";
	private String mobiles = "";
	private TextView sufTextView;
	private TextView mTitleTextView;
	private ListView mListView;
	private ImageButton receiverBtn;
	private EditText receiverName;
	private Button submit;
	private EditText msgContent;
	private ECPApplyInputPersonAdapter mAdapter;
	/**
	 * Same keys as showSet, in iteration order; it is rebuilt from showSet after every addition
	 * and backs the adapter.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Display keys: a bare number for manual input, "name(number)" for contact picks; being a set,
	 * re-adding the same key does not create a second row.
	 */
	private Set showSet = new HashSet();
	private Button personChooseButton;
	private Map<String,String> phoneMap = new HashMap<String, String>();
	/**
	 * Request codes that tell onActivityResult which picker returned.
	 */
	private final int REQUEST_HAND_USER = 242456;
	private final int REQUEST_UNIT_USER = 464365;
	private final int REQUEST_PERSON_USER = 254643;
	private MessageClient client;
	private String msg;
	private String namePhones;
	private String msgSuf;
	private String step2Title = "";
	/**
	 * Key to number for numbers matching the C-network pattern; these are sent through
	 * AsySendTask, and submit refuses to continue when both this map and notCMap are empty.
	 */
	private Map<String,String> cMap = new HashMap<String, String>();
	/**
	 * Key to number for all other numbers; these are sent through the SMS service only after the
	 * user confirms the charge dialog.
	 */
	private Map<String,String> notCMap = new HashMap<String, String>();
	/**
	 * Starts with a fixed prefix ending in "："; InitSelPerson appends skip reasons, shows a dialog
	 * only when something was appended, and then resets it.
	 */
	private StringBuilder skipNames;
	/**
	 * Removes the entry at the adapter position, using the key read from list, from the display
	 * and number maps, then refreshes the count in the title.
	 */
	private OnClickDeleteInterface del = new OnClickDeleteInterface() {
		@Override
		public void delete(int pos) {
			String s = list.get(pos);
			showSet.remove(s);
			list.remove(s);
			cMap.remove(s);
			notCMap.remove(s);
			mAdapter.notifyDataSetChanged();
			step2Title = "已选择的号码(" + showSet.size() + ")";
			mTitleTextView.setText(step2Title);
		}

	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_send);
		// activity must be set before initView, because the adapter is constructed with it.
		activity = this;
		bIfFromCon = getIntent().getBooleanExtra("ifFromCon", false);
		initView();
		initPopMenuBtn();
		// When opened from the contact book, the caller's user, org and dept extras are passed on
		// to getJoiner.
		if (bIfFromCon) {
			userId = getIntent().getStringExtra("userId");
			bIfDept = getIntent().getBooleanExtra("bIfDept", false);
			userName = getIntent().getStringExtra("name");
			userPhone= getIntent().getStringExtra("phone") ;
			orgId = getIntent().getStringExtra("orgId");
			code = getIntent().getStringExtra("code");
			getJoiner(bIfDept, orgId, code, userId, userName, userPhone);
		}
		// Copies selections already placed in Cache and resolves them at once, so recipients
		// chosen before this screen opened appear in the list.
		conUnitSel.putAll(Cache.conUnitNewSel);
		conPerSel.putAll(Cache.conPersonNewSel);
		new InitSelPerson().execute("");
		
	}

	private void initView() {
		initTopBar("短信群发");

		mTitleTextView = (TextView) findViewById(R.id.message_send_title);
		mTitleTextView.setText("已选择的号码(0)");
		mListView = (ListView) findViewById(R.id.message_send_select_listview);

		// The adapter holds the same list instance, so later changes to list show up after
		// notifyDataSetChanged.
		mAdapter = new ECPApplyInputPersonAdapter(activity, list, del);
		mListView.setAdapter(mAdapter);

		skipNames = new StringBuilder("从通讯录中选择的以下人员：");
		msgContent = (EditText) findViewById(R.id.message_content);
		submit = (Button) findViewById(R.id.message_submit);
		sufTextView =(TextView) findViewById(R.id.message_suf);
		sufTextView.setText("短信后缀：["+Cache.userName+"]");
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cMap.size() == 0 && notCMap.size() == 0) {
					showToast("请选择要发送短信的号码!", 2000);
					return;
				}
				if (msgContent.getText().toString().trim().equals("")) {
					showToast("请输入短信发送内容!", 2000);
					return;
				}
				if (notCMap.size() <= 0 && cMap.size() <= 0) {
					return;
				}
				names = "";
				mobiles = "";
				// Example: with two non-C numbers a and b, the loop builds "…【a,b," and the
				// substring drops the trailing comma before the warning text is appended.
				if (notCMap.size() > 0) {	//	存在非C网号码
					String message = "接收短信手机号码【";
					int i = 0;
					//	拼接非C网号码用来提示
					for (Entry<String, String> phone : notCMap.entrySet()) {
						if (i == 3) {	// 只显示三条
							message += "...";
							break;
						}
						message += phone.getValue() + ",";
						i++;
					}
					message = message.substring(0,message.length()-1);
					
					message += "】均非电信号码,为以上非电信号码发送短信的费用将会从您的手机话费中扣除,资费详情请拨打10000号咨询,您确认要发送吗？";
					
					
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("提示").setMessage(StringHelper.ToDBC(message));
					alert.setPositiveButton("全部发送",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// "Send all" joins every non-C number with commas and starts
									// the in-package SMS service with the text plus the user-name
									// suffix; any C-network numbers then go through AsySendTask.
									String nonCphones = "";	//	拼接非C网号码
									for (Entry<String, String> phone : notCMap.entrySet()) {
										nonCphones +=  phone.getValue() + ",";
									}
									nonCphones = nonCphones.substring(0,nonCphones.length()-1);
									msgSuf = msgContent.getText().toString()
											.trim()+"["+Cache.userName+"]";
									
									intent = new Intent();
									intent.setAction("com.bribetor.zwnma.SEND_SMS_SERVICE");
									intent.setPackage(getPackageName());
									intent.putExtra("phones", nonCphones);
									intent.putExtra("msg", msgSuf);
									startService(intent);	//	启动服务发送非C网短信
									
									if (cMap.size() > 0 ) {
										for (Entry<String, String> phone : cMap.entrySet()) {
											// Keys such as "Zhang(13xxxxxxxxx)" are cut at the
											// bracket so only the name is sent; bare numbers, and
											// keys that start with "(", are kept whole.
											if(phone.getKey().indexOf("(")>0){
												names += phone.getKey().substring(0, phone.getKey().indexOf("(")) + ","; // name
												
											}else{
												names += phone.getKey() + ","; // name
											}
											mobiles += phone.getValue() + ","; // mobile
										}
										// Trimming the trailing separator needs at least one
										// entry, which the cMap.size() check above guarantees.
										names = names.substring(0,
												names.length() - 1);
										mobiles = mobiles.substring(0,
												mobiles.length() - 1);
										new AsySendTask().execute("");
									}else{
										showToast("短信已经发送!", 2000);
										finish();
									}
								}
							});
					
					alert.setNeutralButton("只发C网",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// "C only" sends just cMap through AsySendTask and drops the
									// non-C numbers without starting the service.
									if (cMap.size() == 0) {
										showToast("您没有选择C网号码!", 2000);
										return;
									} else {
										for (Entry<String, String> phone : cMap.entrySet()) {
											if(phone.getKey().indexOf("(")>0){
												names += phone.getKey().substring(0, phone.getKey().indexOf("(")) + ","; // name
												
											}else{
												names += phone.getKey() + ","; // name
											}
											mobiles += phone.getValue() + ","; // mobile
										}
										names = names.substring(0,
												names.length() - 1);
										mobiles = mobiles.substring(0,
												mobiles.length() - 1);
										new AsySendTask().execute("");
									}
								}
							});
					alert.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alert.show();
					return;
				} else {	//	全部 C 网  发送短信
					// When every number is C-network no dialog is shown; this branch joins names
					// and numbers with ";", while the dialog branches use ",".
					for (Entry<String, String> phone : cMap.entrySet()) {
						if(phone.getKey().indexOf("(")>0){
							names += phone.getKey().substring(0, phone.getKey().indexOf("(")) + ";"; // name
							
						}else{
							names += phone.getKey() + ";"; // name
						}
						mobiles +=  phone.getValue() + ";"; // mobile
					}
					names = names.substring(0, names.length() - 1);
					mobiles = mobiles.substring(0, mobiles.length() - 1);
					new AsySendTask().execute("");
				}
			}
		});
	}

	private void initPopMenuBtn() {
		personChooseButton = (Button)findViewById(R.id.message_send_select_btn);
		personChooseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Menu ids 1 to 3 are matched in onMenuClickListener to pick the input source.
				List<PopMenu> ls = new ArrayList<PopMenu>();
				ls.add(new PopMenu(1, "手动输入", R.drawable.icon_ecp_input));
				ls.add(new PopMenu(2, "单位通讯录", R.drawable.icon_ecp_unit_person));
				ls.add(new PopMenu(3, "本机通讯录", R.drawable.icon_ecp_private_person));
				
				PopMenuWindow dw = new PopMenuWindow(v, ls, onMenuClickListener,
						"right", null);
				dw.showPopDownMenu();
			}
		});
	}

	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {
		@Override
		public void onClick(View v, Object obj) {
			PopMenu m = (PopMenu) obj;
			
			switch (m.getId()) {
			case 1:
				// Passes the existing keys, comma-joined, and the cMap count to the manual input
				// screen so it can see what is already chosen.
				String str = "";
				Iterator iterator = showSet.iterator();
				while(iterator.hasNext()){//得到已选择的号码
					str += iterator.next().toString() + ",";  
				}
				intent = new Intent(activity,
						ECPApplyInputPersonActivity.class);
				intent.putExtra("size", cMap.size());
				intent.putExtra("str", str);
				intent.putExtra("ifMessage", true);
				Cache.conPersonNewSel.clear();
				activity.startActivityForResult(intent, REQUEST_HAND_USER);
				
				break;
			case 2:
				// Cache is emptied before the unit picker opens, so on return it holds only that
				// picker's new selections.
				Cache.conUnitNewSel.clear();
				Cache.conPersonNewSel.clear();
				intent = new Intent(activity, ConDeptSelActivity.class);
				activity.startActivityForResult(intent, REQUEST_UNIT_USER);
				
				break;
			case 3:
				// Opens the system contact picker; this local intent shadows the inherited field.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				Cache.conUnitSel.clear();
				startActivityForResult(intent, REQUEST_PERSON_USER);
				break;
			} 
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled pickers change nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_HAND_USER:
				// Each typed number serves as both key and number, then goes to cMap or notCMap by
				// the prefix pattern.
				String[] arr_phones = data
						.getStringArrayExtra("result");
				for (String s : arr_phones) {
					showSet.add(s);
					phoneMap.put(s, s);
					if (s.matches("(189|133|153|180|181){1}[0-9]{8}")) {
						cMap.put(s,s);
					} else {
						notCMap.put(s,s);
					}
				}
				list.clear();
				Iterator iterator = showSet.iterator();
				while(iterator.hasNext()){
					list.add(iterator.next().toString());  
				}
				mAdapter.notifyDataSetChanged();
				step2Title = "已选择的号码(" + showSet.size() + ")";
				mTitleTextView.setText(step2Title);
				break;
			case REQUEST_UNIT_USER:
				// Replaces the local unit and person selections with the picker's Cache contents,
				// clears Cache, and resolves the selections in the background.
				conUnitSel.clear();
				conUnitSel.putAll(Cache.conUnitNewSel);
				Cache.conUnitNewSel.clear();
				conPerSel.clear();
				conPerSel.putAll(Cache.conPersonNewSel);
				Cache.conPersonNewSel.clear();
				new InitSelPerson().execute("");
				break;
			case REQUEST_PERSON_USER:
				
				// Reads the picked contact's name, has-phone flag and id, then queries the phone
				// table by contact id; only the first number is taken.
				Uri contactData = data.getData();
				Cursor c =  managedQuery(contactData, null, null, null, null); 
				String nameTmp = "";
				String phoneNumber = "";
				if (c.moveToFirst()) 
				 { 
				
				   // 获取联系人姓名 
				   String name = c.getString(c.getColumnIndex( 
				    ContactsContract.Contacts.DISPLAY_NAME)); 
				
				   // 查看是否有电话号码 
				   String hasPhone = c.getString(c.getColumnIndex( 
				    ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
				
				   String contactId = c.getString(c.getColumnIndex( 
				    ContactsContract.Contacts._ID)); 
				
				   if (hasPhone.equalsIgnoreCase("1")) 
				    hasPhone = "true"; 
				   else 
				    hasPhone = "false"; 
				
				   if (Boolean.parseBoolean(hasPhone)) 
				   { 
				    // 查询此人的电话号码 
				    	Cursor phones = getContentResolver()
				    			.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				    					null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				    					+ " = " + contactId, null, null);
				    				if (phones.moveToNext()) {
				    					phoneNumber += phones
				    							.getString(phones
				    									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				    				}
				    				phones.close();
				    				
				    				// Spaces are stripped before the mobile-pattern check, so a
				    				// formatted number like "138 0000 0000" still passes.
				    				phoneNumber = phoneNumber.replaceAll(" ", "");
				    				
				    				if (!phoneNumber.matches("((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}")) {
				    					showToast("请选择手机号码!", 2000);
				    					return;
				    				}
				    				// The display key combines the name with the number, for
				    				// example "Li(13800000000)".
				    				nameTmp = name + "("+phoneNumber.split(",")[0]+")";
				   } else { 
						    nameTmp = "";
						    showToast("该人员没有电话电话!", 2000);
				   } 
				 } 
				if (nameTmp != null && !nameTmp.equals("")) {
				 	String s = skipNames.toString();
					String selectPhones = "";
					Iterator itr = showSet.iterator();
					while(itr.hasNext()){
						selectPhones  += itr.next().toString() + ",";  
					}
					// Duplicate test is a substring search of the number in the joined existing
					// keys, so it matches both bare-number keys and "name(number)" keys.
					if (selectPhones.indexOf(phoneNumber) > -1) {
						new AlertDialog.Builder(activity).setTitle("提示")
								.setMessage(nameTmp + "已经存在！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					} else {
						phoneNumber = phoneNumber.split(",")[0];
						showSet.add(nameTmp);
						phoneMap.put(nameTmp, phoneNumber);
						if(phoneNumber.matches("(189|133|153|180|181){1}[0-9]{8}")){
							cMap.put(nameTmp, phoneNumber);
						}else{
							notCMap.put(nameTmp, phoneNumber);
						}
						list.clear();
						Iterator it = showSet.iterator();
						while(it.hasNext()){
							list.add(it.next().toString());  
						}
						mAdapter.notifyDataSetChanged();
						step2Title = "已选择的号码(" + showSet.size() + ")";
						mTitleTextView.setText(step2Title);
					}

				 }
				
				break;
			}
			break;
		}
	}

 

	/**
	 * Sends the prepared names and mobiles behind a progress dialog; a success code of 0 closes
	 * the screen.
	 */
	private class AsySendTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog
					.show(activity, "", "正在发送短信,请稍后...", true);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			Boolean flag = false;
			try {
				// The text is re-read here, so whatever is in the box when the task runs is what
				// gets sent, with the user name appended in brackets.
				msgSuf = msgContent.getText()
						.toString().trim()+"[" + Cache.userName + "]";
				client = new MessageClient();
				resInfo = client.sendMsg(mobiles,names,msgSuf);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
				// This message is what onPostExecute shows when the call throws.
				msg = "短信发送失败!";
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					// A success code of 0 shows the server's message or a default one, then
					// finishes; any other code shows the server's message and keeps the screen
					// open.
					if (resInfo != null && resInfo.getSuccess() == 0) {
						if(StringHelper.isNotBlank(resInfo.getMsg())){
							showToast(resInfo.getMsg(), 1);
						}else{
							showToast("短信发送成功!", 1);
						}
						
						activity.finish();
					} else {
						showToast(resInfo.getMsg(), 1);
					}
				} else {
					if (StringHelper.isNotBlank(msg))
						showToast(msg, 2000);
					else if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg()))
						showToast(resInfo.getMsg(), 2000);
					else
						showToast("短信发送失败!", 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("短信发送失败!", 2000);
			} finally {
				// The progress dialog is dismissed even if showing the result throws.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Parallel buffers of accepted "name(phone)" entries and phones, recreated in onPreExecute
		 * for each run.
		 */
		StringBuffer users;
		StringBuffer phones;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			users = new StringBuffer();
			phones = new StringBuffer();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			Boolean flag = false;
			try {
				names = "";
				namePhones = "";
				// For every unit selection, getUserIdAndNameByDeptId is called with the org key
				// and the entry's dept code.
				if(!conUnitSel.isEmpty()){
					for (Entry<String, Map<String, ContactNew>> c : conUnitSel.entrySet()) {
						String orgs = c.getKey();
						for (Entry<String, ContactNew> cc : c.getValue().entrySet()) {
							String userIds = cc.getValue().getDeptCode();
							getUserIdAndNameByDeptId(orgs, userIds);
						}
					}
				}
				// Also takes in any person selections still left in Cache, and clears Cache so
				// they are not added twice.
				conPerSel.putAll(Cache.conPersonNewSel);
				Cache.conPersonNewSel.clear();
				if (!conPerSel.isEmpty()) {
					// Existing keys joined into one string, used for the substring duplicate
					// check.
					String str = "";
					Iterator iterator = showSet.iterator();
					while(iterator.hasNext()){
						str += iterator.next().toString() + ",";  
					}
					
					for (Entry<String, Map<String, ContactNew>> c : conPerSel.entrySet()) {
						String orgs = c.getKey();
						for (Entry<String, ContactNew> cc : conPerSel.get(orgs).entrySet()) {
							// A person is accepted only when the phone is non-empty, not already
							// present, and matches the mobile pattern; otherwise the first failing
							// reason is appended to skipNames.
							if (!cc.getValue().getPhone().equals("") && str.indexOf(cc.getValue().getPhone()) < 0 
									&& cc.getValue().getPhone().matches("((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}")) {
								phones.append(cc.getValue().getPhone()).append(",");
								users.append(cc.getValue().getDeptName()).append("(")
										.append(cc.getValue().getPhone()).append(")")
										.append(",");
							}
								else if(cc.getValue().getPhone().equals("")){
									skipNames.append(cc.getValue().getDeptName()).append("没有电话号码！");
								}else if(str.indexOf(cc.getValue().getPhone())>-1){
									skipNames.append(cc.getValue().getDeptName()).append("(")
									.append(cc.getValue().getPhone()).append(")").append("已经存在！");
								}
								else {
									skipNames.append(cc.getValue().getDeptName()).append("(")
									.append(cc.getValue().getPhone().equals("lead")? "***********":cc.getValue().getPhone()).append(")").append("不是手机号码！");
								}
						}
					}
					
					if(phones.length()>0){
						names = users.toString();
						namePhones = phones.toString();
						// Trims the trailing comma of each joined string; this runs only when at
						// least one person was accepted.
						names = names.substring(0,names.lastIndexOf(","));
						namePhones = namePhones.substring(0,namePhones.lastIndexOf(","));
					}
				}else{
					names = "";
					namePhones = "";
				}
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				String ss = skipNames.toString();
				if(phones.length()>0){
					// names and namePhones are split in parallel, so entry i pairs with phone i;
					// the pairing holds only while no name contains a comma.
					String[] sn = names.split(",");
					String[] sp = namePhones.split(",");
					int j = 0;
					for(String s: sn){
						String phone = sp[j++];
						showSet.add(s);
						phoneMap.put(s, phone);
						if(phone.matches("(189|133|153|180|181){1}[0-9]{8}")){
							cMap.put(s, phone);
						}else{
							notCMap.put(s, phone);
						}
					}
					list.clear();
					Iterator iterator = showSet.iterator();
					while(iterator.hasNext()){
						list.add(iterator.next().toString());
					}
					mAdapter.notifyDataSetChanged();
				}
				// A text still ending in the prefix's "：" means nothing was skipped, so no dialog
				// is shown.
				if(!ss.endsWith("：")){
					new AlertDialog.Builder(
							activity).setTitle("提示").setMessage(ss).setPositiveButton("确定",
							new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
				step2Title = "已选择的号码(" + showSet.size() + ")";
				mTitleTextView.setText(step2Title);
				
				// Reset so the next run reports only its own skipped people.
				skipNames = new StringBuilder("从通讯录中选择的以下人员：");
			}
		}
	}

	/**
	 * 销毁时清空已选择的单位人员列表缓存
	 */
	@Override
	protected void onDestroy() {
		// Clears both local and shared selections so the next opening of this screen does not
		// reload them in onCreate.
		super.onDestroy();
		conUnitSel.clear();
		conPerSel.clear();
		Cache.conUnitNewSel.clear();
		Cache.conPersonNewSel.clear();
	}
	
}

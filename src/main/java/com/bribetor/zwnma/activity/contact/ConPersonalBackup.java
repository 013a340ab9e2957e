/*
 * Shows the user's cloud address-book backup and lets them upload or restore it. On creation
 * AsyRestoreTask fetches the server backup, parses its JSON content into restoreData and fills the
 * count and time labels. The backup button runs AsyBackupTask, which walks the cursor from
 * client.getLocalCursor, takes one number per contact and uploads the list as JSON. The restore
 * button opens a context menu only when restoreData is non-empty, and the chosen menu item starts
 * BackupTask to write those contacts to the phone. All three tasks show and dismiss the same
 * inherited progressDialog field.
 */
package com.bribetor.zwnma.activity.contact;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.ContactClient;
import com.bribetor.zwnma.domain.Contact;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 个人通讯录备份
 */
public class ConPersonalBackup extends BaseActivity {
	//本地备份数量
	private TextView backLocal;
	//云端备份数量
	private TextView backServer;
	//修改时间
	private TextView backTime;
	//备份
	private ImageView backup;
	//还原
	private ImageView restore;
	
	private ContactClient client ;
	//备份和还原的响应
	protected ResponseObject resBackup;
	protected ResponseObject resRestore;
	
	/**
	 * Contacts parsed from the cloud backup; stays empty until AsyRestoreTask receives non-empty
	 * content, and the restore button checks exactly this size.
	 */
	private List<Contact> restoreData = new ArrayList<Contact>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_personal_backup);
		activity = this ;
		client = new ContactClient();
		initView();
		//异步获取云端备份信息
		new AsyRestoreTask().execute("");
	}

	private void initView() {
		this.initTopBar("云端备份");
		backLocal = (TextView)findViewById(R.id.backup_local);
		backServer = (TextView)findViewById(R.id.backup_server);
		backup = (ImageView)findViewById(R.id.backup);
		backTime = (TextView)findViewById(R.id.backup_time);
		backup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyBackupTask().execute("");
			}
		});
		restore = (ImageView)findViewById(R.id.restore);
		// Registering the view is what lets performLongClick on it open the menu built in
		// onCreateContextMenu.
		registerForContextMenu(restore);
		restore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list means either there is no cloud backup or the fetch started in
				// onCreate has not finished yet, so the menu is not shown.
				if(ConPersonalBackup.this.restoreData.size() == 0){
					ConPersonalBackup.this.showToast("您在云端没有备份", Toast.LENGTH_LONG);
				}else{
					v.performLongClick();
				}	
			}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Ids 1 and 2 start a restore in onContextItemSelected; id 4 (cancel) matches no case, so
		// nothing is started.
		menu.add(0, 1, 1, "覆盖已有手机联系人");
		menu.add(0, 2, 2, "不覆盖已有手机联系人");
		menu.add(0, 4, 3, "取消操作");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Item 1 passes isAll false and item 2 passes true on to ContactClient.exportBook; the
			// task stores a reference to the current restoreData list.
			new BackupTask(restoreData,false).execute("");
			break;
		case 2:
			new BackupTask(restoreData,true).execute("");
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	
	/**
	 * 备份联系人信息
	 */
	private class AsyBackupTask extends AsyncTask<String, Integer, Boolean>{

		/**
		 * Held as a field so the finally block can close it whether or not the loop throws.
		 */
		private Cursor bookCursor;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "正在备份通讯录,请稍后...",true);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				bookCursor = client.getLocalCursor(activity,"");
				List<Contact> data = new ArrayList<Contact>();
				bookCursor.moveToFirst();
				while (!bookCursor.isAfterLast()) {
					// 获取联系人ID
					Long con_id = bookCursor.getLong(bookCursor.getColumnIndex(ContactsContract.Contacts._ID));
					// 获取联系人姓名
					String con_name = bookCursor.getString(bookCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// 获取联系人手机号  规则：默认号码>其他号码中第一个
					String con_phone = "";
					Cursor phones = null;
					try {
						// Only the NUMBER column is queried, sorted by IS_SUPER_PRIMARY descending
						// so a number marked as default comes first; the loop then takes just that
						// first row.
						phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							 						    new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
							 						    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + con_id,
							 						    null,ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC");
						if(phones!=null){
							while (phones.moveToNext()) {
								String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						        // Dashes are stripped, so "010-8888-6666" becomes "01088886666".
						        if(phoneNumber.indexOf("-")> -1 ){
						        	phoneNumber = phoneNumber.replaceAll("-", "");
						        }
						        con_phone = phoneNumber ;
						        break;
							}
						}	
						// A contact with no number is still added with an empty phone; if the
						// phone query throws, this contact is skipped and the outer loop moves on.
						Contact contact = new Contact() ;
						contact.setId("");
						contact.setUserName(con_name);
						contact.setUserPhone(con_phone);
						data.add(contact);
					}catch(Exception e){
					}finally{
						if(phones!=null){
							phones.close();
						}
					}
					bookCursor.moveToNext();
				}
				// With an empty address book nothing is uploaded and the backup fails.
				resBackup = null;
				if(data.size() > 0){
					ObjectMapper mapper = new ObjectMapper();
					String book = mapper.writeValueAsString(data);
					resBackup = client.setAsyBackup(book);	
				}
				// Counts as success only when the server answered and getSuccess() is 0.
				return resBackup != null && resBackup.getSuccess() == 0;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(bookCursor!=null){
					bookCursor.close();
				}
			}
			return false;
		}
		
		 @Override
        protected void onPostExecute(Boolean result) {
			 super.onPostExecute(result);
			 try {
				if(result){
					 showToast("备份通讯录成功!", Toast.LENGTH_LONG);
				 }else{
					 showToast("备份通讯录失败!", Toast.LENGTH_LONG);
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				 if (progressDialog != null) {
				 	progressDialog.dismiss();
				} 
			}
		 }	
	}
	
	/**
	 * 获取本地和云端通讯录备份信息
	 */
	private class AsyRestoreTask extends AsyncTask<String, Integer, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取云端通讯录信息,请稍候...",false);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Returns true whenever the call does not throw; whether the server reported
				// success is checked in onPostExecute.
				resRestore = client.getAsyBackup();
				return true ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		 @Override
        protected void onPostExecute(Boolean result) {
			 super.onPostExecute(result);
			 try {
				if(result){
					if(resRestore!=null && resRestore.getSuccess() ==  0){
						String content = resRestore.getString("BACKUP_CONTENT");
						String time = resRestore.getString("LAST_UPDATE_TIME");
						ObjectMapper mapper = new ObjectMapper();
						// A null or empty BACKUP_CONTENT leaves restoreData unchanged, so on first
						// load the server count shows 0.
						if(content!=null && !content.equals("")){
							restoreData = mapper.readValue(content,new TypeReference<List<Contact>>() {});
						}
						// The local count is not computed here; it is whatever the launching
						// screen put in the "localSize" extra.
						backLocal.setText(getIntent().getStringExtra("localSize"));
						backServer.setText(restoreData.size()+"");
						backTime.setText(time);
					}else{
						showToast(resRestore.getMsg(), Toast.LENGTH_LONG);
					}
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				 progressDialog.dismiss();
			 }
		 }	
	}
	/**
	 * 还原备份
	 */
	private class BackupTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Same list object the activity passed in, not a copy.
		 */
		private List<Contact> restoreData;
		private Boolean isAll;

		public BackupTask(List<Contact> restoreData, Boolean isAll) {
			this.restoreData = restoreData;
			this.isAll = isAll;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "正在还原通讯录,请稍后...",true);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Any exception from exportBook leads to the failure toast; otherwise success is
				// reported, as no return value from the call is used.
				client.exportBook(activity,restoreData,isAll);
				return true ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		 @Override
        protected void onPostExecute(Boolean result) {
			 super.onPostExecute(result);
			 try {
				if(result){
					 showToast("导入云端通讯录成功" , Toast.LENGTH_LONG);
				 }else{
					 showToast("导入云端通讯录失败" , Toast.LENGTH_LONG);
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				 progressDialog.dismiss();
			 }
		 }	
	}
}

/*
 * Shows one meeting's details, fetched by meeting id, and lets the user delete it, open it for
 * editing, or confirm attendance or absence with a reason. onCreate checks the launch extras,
 * binds views in initView and starts MeetViewAsy, whose onPostExecute fills the screen and picks
 * the visible controls from flags in the response. Delete and confirm run their own AsyncTasks
 * through the same MeetingClient. A successful delete or edit closes the screen and reports back
 * through a result Intent or the static delete flags, depending on the "from", "ifSearch" and
 * "bIfFromHome" extras.
 */
package com.bribetor.zwnma.activity.meeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.MeetingClient;
import com.bribetor.zwnma.domain.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MeetingViewActivity extends BaseActivity {
	
	/**
	 * Set only after a successful delete when the screen was opened from the meeting list (not
	 * from home, search or the widget); this class never resets them.
	 */
	public static Boolean B_IF_DELETE = false;
	/**
	 * Holds meetId, the MEETING_ID returned by the detail request, rather than the meetingId extra
	 * that the server calls use.
	 */
	public static String S_DELETED_ID = "";
	
	/**
	 * Created in onCreate just before the first detail load; every server call in this class goes
	 * through it.
	 */
	private MeetingClient client;
	
	/**
	 * Rebuilt from MEET_FILE_LIST on each detail load, so a reload after a delete response
	 * replaces the rows instead of adding to them.
	 */
	private List<FileInfo> fileList=new ArrayList<FileInfo>();
	private LinearLayout filesLayout;//附件布局
	
	/**
	 * Launch origin extra. "widget" sends failures and back navigation to MainFragment. Any
	 * non-blank value skips the extra checks in onCreate and the static delete flags.
	 */
	private String from;
	
	private Button backButton;
	
	private LinearLayout operLL;
	private Button meetDel, meetEdit;
	protected ResponseObject resDeleteInfo;
	protected ResponseObject resEditInfo;
	protected ResponseObject resViewInfo;
	
	private String meetId;//会议预定码
	private String meetRoomId;//会议室编码
	
	private boolean bIfFromHome;//是否是从首页点击的未读信息进来的
	
	/**
	 * List context from the caller. Apart from the onCreate check on isDate and isTaday, these are
	 * only forwarded to the edit screen, and search is also handed back in results.
	 */
	private int isWeek,isTaday;
	private String isDate,meetingId,search;
	private Boolean bIfSearch;
	
	private TextView meetTheme, meetDate, meetTime, meetRoom, meetApply, meetHost;
	private TextView meetRecord, meetPeople, meetContent, meetExplain;
	
	private Button peopleAddButton;
	private TextView peopleAddTextView;
	private EditText peopleNotAddEditText;
	private LinearLayout peopleNotAddLL;
	private Button peopleNotAddButton;
	private TextView peopleNotAddTextView;
	private LinearLayout attachDownloadLL;//附件下载
	
	
	private Boolean bIfHasPower=false;//是否有权删除
	private Boolean bIfHasChecked=false;//是否尚未确认参加
	private String peopleAddShow;//参加会的人显示
	private String peopleNotAddShow;//不参加会的人显示
	
	private String ifConfirm;//确认状态：1：参加；2：不参加
	private String notAddReason;//不参加的理由
	
	/**
	 * Request code that onActivityResult matches to recognise a result from the edit screen.
	 */
	private final int REQ_MEET_UPDATE=913834;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.zw_meeting_view);
		
		activity=this;
        
		isWeek=getIntent().getIntExtra("isWeek", -1);
		isDate=getIntent().getStringExtra("isDate");
		isTaday=getIntent().getIntExtra("isTaday", -1);
		meetingId=getIntent().getStringExtra("meetingId");
		
		//onActivityResult方法回传时从intent接受状态
		bIfSearch=getIntent().getBooleanExtra("ifSearch", false);
		search=getIntent().getStringExtra("search");
		
		bIfFromHome=getIntent().getBooleanExtra("bIfFromHome", false);
		
		from=getIntent().getStringExtra("from");//为from变量赋值
		// Without an origin, the screen needs either a search launch or all of these: a date, an
		// isTaday other than the -1 default, and a non-empty meetingId. Otherwise it shows a toast
		// and cancels at once.
		if(StringHelper.isBlank(from)){
			if(bIfSearch||(isDate!=null&&isTaday!=-1&&meetingId!=null&&!meetingId.equals(""))){
				this.initView();
				client=new MeetingClient();
				new MeetViewAsy().execute("");
			}else{
				showToast("参数传递错误!", 2000);
				this.setResult(RESULT_CANCELED);
				activity.finish();
			}
		}else{
			// With a named origin the extras are not checked before loading starts.
			this.initView();
			client=new MeetingClient();
			new MeetViewAsy().execute("");
		}
    }
	
	/**
	 * 初始化页面
	 */
	private void initView(){
		TextView titleName=(TextView)this.findViewById(R.id.meeting_view_titlename);
		titleName.setText("会议查看");
		ImageView backImg=(ImageView)this.findViewById(R.id.meeting_back);
		ImageView homeImg=(ImageView)this.findViewById(R.id.meeting_home);
		
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		homeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MeetingViewActivity.this, MainFragment.class));
			}
		});
		
		
		operLL=(LinearLayout)this.findViewById(R.id.meeting_view_oper_ll);
		attachDownloadLL=(LinearLayout)this.findViewById(R.id.meeting_view_attach_ll);
		attachDownloadLL.setVisibility(View.GONE);
		
		meetTheme=(TextView)this.findViewById(R.id.meeting_theme);
		meetDate=(TextView)this.findViewById(R.id.meeting_date);
		meetTime=(TextView)this.findViewById(R.id.meeting_time);
		meetRoom=(TextView)this.findViewById(R.id.meeting_room);
		meetApply=(TextView)this.findViewById(R.id.meeting_apply);
		meetHost=(TextView)this.findViewById(R.id.meeting_host);
		meetRecord=(TextView)this.findViewById(R.id.meeting_record);
		meetPeople=(TextView)this.findViewById(R.id.meeting_people);
		meetContent=(TextView)this.findViewById(R.id.meeting_content);
		meetExplain=(TextView)this.findViewById(R.id.meeting_explain);
		meetDel=(Button)this.findViewById(R.id.meeting_del);
		
		// Deletion runs only after the user confirms in the dialog. The dialog closes right after
		// the task starts, and the task shows its own progress dialog.
		meetDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MeetingViewActivity.this).setTitle("删除确认").setMessage("您确认要删除会议吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new MeetDelAsy().execute("");
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
		
		meetEdit=(Button)this.findViewById(R.id.meeting_edit);
		// Opens the apply screen in edit mode with the same list context this screen received, so
		// onActivityResult can pass a successful edit on to the caller.
		meetEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(MeetingViewActivity.this,MeetingApplyActivity.class);
				intent.putExtra("meetingId", meetingId);
				intent.putExtra("bIfEdit", true);
				intent.putExtra("isWeek", isWeek);
				intent.putExtra("isDate", isDate);
				intent.putExtra("isTaday", isTaday);
				intent.putExtra("ifSearch", bIfSearch);
				intent.putExtra("search", search);
				startActivityForResult(intent, REQ_MEET_UPDATE);
			}
		});
		
		filesLayout=(LinearLayout)this.findViewById(R.id.meeting_file);
		
		peopleAddButton=(Button)this.findViewById(R.id.meeting_people_add_btn);
		peopleAddTextView=(TextView)this.findViewById(R.id.meeting_people_add);
		peopleNotAddEditText=(EditText)this.findViewById(R.id.meeting_people_not_add_edt);
		peopleNotAddLL=(LinearLayout)this.findViewById(R.id.meeting_people_not_add_ll);
		peopleNotAddTextView=(TextView)this.findViewById(R.id.meeting_people_not_add);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the edit screen has an effect. The edited data goes back to the
		// caller, with the search text re-added for search launches and nothing set for home
		// launches, and this view then closes instead of reloading.
		switch (resultCode) {
			case RESULT_OK:{//从编辑会议发回的数据
				switch (requestCode) {
					case REQ_MEET_UPDATE:
						if(bIfSearch){
							data.putExtra("search", search);
						}
						if(!bIfFromHome){
							setResult(RESULT_OK, data);
						}
						activity.finish();
						break;

					default:
						break;
				}
				break;
			}

			default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	* 获取会议详情
	*/
	private class MeetViewAsy extends AsyncTask<String, Integer, Boolean>{
		
		@Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	progressDialog=CustomProgressDialog.show(activity, "", "正在获取会议详情,请稍候...");
        }
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Returning true only means the call did not throw; the success code is checked on
				// the UI thread.
				resViewInfo = client.getMeetView(meetingId);
				return true;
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
					// A success code of 0 fills every field; any other code shows the server
					// message.
					if (resViewInfo != null && resViewInfo.getSuccess() == 0) {
						meetTheme.setText(resViewInfo.getString("MEET_TITLE"));
						meetDate.setText(resViewInfo.getString("MEET_DATE"));
						meetTime.setText(resViewInfo.getString("MEET_START_TIME")+"  ~  "+resViewInfo.getString("MEET_END_TIME"));
						meetRoom.setText(resViewInfo.getString("M_ROOM_NAME"));
						meetApply.setText(resViewInfo.getString("APPLY_NAME"));
						meetHost.setText(resViewInfo.getString("MEET_PERSON"));
						meetRecord.setText(resViewInfo.getString("MEET_RECORDER"));
						meetPeople.setText(resViewInfo.getString("MEET_USERS"));
						meetContent.setText(resViewInfo.getString("MEET_CONTENT"));
						meetExplain.setText(resViewInfo.getString("MEET_DESC"));
						meetId=resViewInfo.getString("MEETING_ID");
						meetRoomId=resViewInfo.getString("M_ROOM_CODE");
						// IS_DELETE equal to "ok" shows the delete/edit bar (operLL) further down.
						// IS_CONFIRM equal to "no" shows the attend controls, which otherwise keep
						// their layout visibility.
						bIfHasPower=resViewInfo.getString("IS_DELETE").equals("ok");
						peopleAddShow=resViewInfo.getString("MEET_CONFIRM_NAMES");
						peopleNotAddShow=resViewInfo.getString("MEET_NO_CONFIRM_NAMES");
						peopleAddTextView.setText(peopleAddShow);
						peopleNotAddTextView.setText(peopleNotAddShow);
						bIfHasChecked=resViewInfo.getString("IS_CONFIRM").equals("no")?true:false;
						if(bIfHasChecked){
							peopleAddButton.setVisibility(View.VISIBLE);
							peopleNotAddLL.setVisibility(View.VISIBLE);
						}
						// Clearing both the list and the container makes repeated loads replace
						// the attachment rows rather than append to them.
						fileList.clear();
						filesLayout.removeAllViews();
						List<Map<String,String>> ls = resViewInfo.getList("MEET_FILE_LIST");
						if(ls != null && ls.size()>0 ){
							attachDownloadLL.setVisibility(View.VISIBLE);
							for(int m=0;m<ls.size();m++){
								FileInfo file = new FileInfo();
								file.setFileId(ls.get(m).get("MEET_FILE_ID"));
								file.setFileName(ls.get(m).get("MEET_FILE_TITLE"));
								file.setFileType(ls.get(m).get("MEET_FILE_TYPE"));
								file.setFileSize(ls.get(m).get("MEET_FILE_SIZE"));
								file.setaUrl(ls.get(m).get("MEET_FILE_URL"));
								fileList.add(file);
							}
						}
						
						if (fileList != null && fileList.size() > 0) {
							setFileRowView(filesLayout, activity,fileList, 1);
						}
						if(bIfHasPower){
							operLL.setVisibility(View.VISIBLE);
						}else{
							operLL.setVisibility(View.GONE);
						}
					}else{
						showToast(resViewInfo.getMsg(), 1);
					}
				}else{
					showToast("获取会议详情失败！", 1);
					// On failure a widget launch also opens MainFragment; this activity itself is
					// not finished here.
					if(StringHelper.isNotBlank(from)&&from.equals("widget")){
						startActivity(new Intent(MeetingViewActivity.this, MainFragment.class));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(StringHelper.isNotBlank(from)&&from.equals("widget")){
					startActivity(new Intent(MeetingViewActivity.this, MainFragment.class));
				}
			}finally{
				// The shared progress dialog is dismissed on every path, including exceptions
				// thrown while binding the response.
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	* 删除会议
	*/
	private class MeetDelAsy extends AsyncTask<String, Integer, Boolean>{
		
		@Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	progressDialog=CustomProgressDialog.show(activity, "", "正在删除会议,请稍候..");
        }
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resDeleteInfo = client.meetDelete(meetingId);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			try {
				// On success, a screen opened from home reports nothing back; one opened from
				// search returns the search text with RESULT_OK; one opened from the list sets the
				// static delete flags.
				if (resDeleteInfo != null && resDeleteInfo.getSuccess() == 0) {
					showToast("删除会议成功！",1);
					if(!bIfFromHome){
						if(bIfSearch){
							intent=new Intent();
							intent.putExtra("search", search);
							setResult(RESULT_OK, intent);
						}else if(StringHelper.isBlank(from)){
							S_DELETED_ID=meetId;
							B_IF_DELETE=true;
						}
					}
					// The meeting menu entry is refreshed with -1, and a NOTIFY_REFRESH broadcast
					// goes to receivers registered for that action before the screen closes.
					refreshUnread("menu_office_meeting", -1);
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					activity.finish();
				}else if(resDeleteInfo != null && !resDeleteInfo.getMsg().equals("")){
					showToast(resDeleteInfo.getMsg(),1);
				}else{
					showToast("删除会议失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				progressDialog.dismiss();
				// A response code of 1 starts MeetViewAsy again to reload the details. Code 0 has
				// already finished the activity above.
				if(resDeleteInfo != null && resDeleteInfo.getSuccess() == 1){
					new MeetViewAsy().execute("");
				}
			}
		}
	}
	
	/**
	* 提交参加/不参加确认，失败时撤回界面上追加的名字
	*/
	private class MeetingCheckAsync extends AsyncTask<String, Integer, Boolean>{
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Sends the choice that forClick stored in ifConfirm and notAddReason. Only a
				// success code of 0 counts as done, and any exception counts as failure.
				resInfo=client.checkMeeting(meetingId, ifConfirm, notAddReason);
				if(resInfo != null && resInfo.getSuccess() == 0 ){//请求成功
					return true;
				}
			} catch (Exception e) {
				return false;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// On failure, the entry that forClick appended before the request is removed
				// again. The attend controls stay hidden.
				if(!result){
					if(resInfo != null && !resInfo.getMsg().equals("") ){//请求返回信息
						showToast(resInfo.getMsg(), 2000);
					}
					if(ifConfirm.equals("1")){
						String text=peopleAddTextView.getText().toString();
						// Cuts at the last comma, e.g. "Li,Wang,Me" becomes "Li,Wang". With no
						// comma the whole text is cleared.
						peopleAddTextView.setText(text.substring(0, text.lastIndexOf(",")>-1?text.lastIndexOf(",") : 0));
					}else if(ifConfirm.equals("2")){
						String text=peopleNotAddTextView.getText().toString();
						// Subtracts the length of the appended "name(reason)" entry, then one more
						// for its comma. For example, "A(x),Me(busy)" is 13 long and "Me(busy)" is
						// 8, so end is 5 and the text becomes "A(x)". When end is 0 the text is
						// cleared.
						int end=text.length()-(Cache.userName+"("+notAddReason+")").length();
						peopleNotAddTextView.setText(text.substring(0, end>0?end-1:0));
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Click handler for the attend and not-attend buttons, chosen by view id. A valid choice first
	 * updates the name list on screen and hides both controls, then sends the choice in the
	 * background.
	 */
	public void forClick(View view) {
		switch (view.getId()) {
			case R.id.meeting_people_add_btn:{//参加
				ifConfirm="1";
				notAddReason="";
				// A comma separator is added only when the list already has names, e.g. "" becomes
				// "Me" and "Li" becomes "Li,Me".
				if(!peopleAddTextView.getText().toString().trim().equals("")){
					peopleAddTextView.append(",");
				}
				peopleAddTextView.append(Cache.userName);
				peopleAddButton.setVisibility(View.GONE);
				peopleNotAddLL.setVisibility(View.GONE);
				new MeetingCheckAsync().execute("");
				break;
			}
			case R.id.meeting_people_not_add_btn:{//不参加
				String reason=peopleNotAddEditText.getText().toString().trim();
				if(reason.equals("")){
					// If the field already has focus, focus moves to the attend button and back,
					// so requestFocus is a real focus change before the error is set.
					if(peopleNotAddEditText.isFocused()){
						peopleAddButton.requestFocus();
					}
					peopleNotAddEditText.requestFocus();
					peopleNotAddEditText.setError("请输入不参加的理由");
					break;
				}
				// Angle brackets are rejected, and the first one is selected to show where it is.
				// The check runs on the trimmed text.
				if(reason.indexOf("<")>-1){
					if(peopleNotAddEditText.isFocused()){
						peopleAddButton.requestFocus();
					}
					peopleNotAddEditText.requestFocus();
					peopleNotAddEditText.setSelection(reason.indexOf("<"), reason.indexOf("<")+1);
					peopleNotAddEditText.setError("请不要输入特殊字符");
					break;
				}
				if(reason.indexOf(">")>-1){
					if(peopleNotAddEditText.isFocused()){
						peopleAddButton.requestFocus();
					}
					peopleNotAddEditText.requestFocus();
					peopleNotAddEditText.setSelection(reason.indexOf(">"), reason.indexOf(">")+1);
					peopleNotAddEditText.setError("请不要输入特殊字符");
					break;
				}
				ifConfirm="2";
				notAddReason=reason;
				// The reason appears in parentheses after the user name, the same shape
				// MeetingCheckAsync measures when it undoes the entry.
				String notAddDisplay=Cache.userName+"("+reason+")";
				if(!peopleNotAddTextView.getText().toString().trim().equals("")){
					peopleNotAddTextView.append(",");
				}
				peopleNotAddTextView.append(notAddDisplay);
				peopleAddButton.setVisibility(View.GONE);
				peopleNotAddLL.setVisibility(View.GONE);
				new MeetingCheckAsync().execute("");
				break;
			}

			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first back key event is taken over, and repeats fall through to the default
		// handling, so the back key behaves like the title back image.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			back();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	private void back(){
		// Posted through the handler rather than run inline. A widget launch opens MainFragment
		// before this activity finishes.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(StringHelper.isNotBlank(from)&&from.equals("widget")){
					startActivity(new Intent(MeetingViewActivity.this, MainFragment.class));
				}
				finish();
			}
		});
	}
	
}

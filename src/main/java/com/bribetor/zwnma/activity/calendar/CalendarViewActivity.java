/*
 * Shows one calendar entry's details, lets the user edit it in CalendarEditActivity, and deletes
 * it on the server. onCreate checks the intent extras, then initLayout wires the views and starts
 * CalViewTask. That task fills the shared string fields from the server reply, and initData copies
 * them into the views. The edit screen's result and deleteRemoteTask both work on these same
 * fields, so the entry must have loaded before edit or delete can run. Result codes and a refresh
 * broadcast tell the calling screen whether the entry changed or was removed.
 */
package com.bribetor.zwnma.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.CalendarClient;
import com.bribetor.zwnma.db.CalendarDBHelper;

import java.util.Map;

/**日程详情页
 *
 */
public class CalendarViewActivity extends BaseActivity {

    /**
     * Request code for the edit screen; onActivityResult only acts on replies carrying this code.
     */
    private static final int TRANSFER = 1;

    /**本地编号*/
    private int id;
    /**
     * Map under the "CALENDAR" key of the detail reply; the string fields below are copied out of
     * it.
     */
    private Map<String,String> calDetail;
    private String calendarId, categoryId, categoryName;
    /**
     * Set on the background thread by CalViewTask and later replaced by the edit screen's result;
     * initData and forClick read them on the UI thread.
     */
    private String title,content,startTime, endTime,isImport, remindType, remindTime;

    private TextView titleTv,contentTv,categoryTextView,startTimeTv, endTimeTv,importTv, remindTypeTv, remindTimeTv,endDateTv;
    private Button editButton;

    /**在列表中的位置*/
    private int pos;
    /**判断是否是在首页做修改*/
    private boolean bIfFromHome;

    private LinearLayout categoryLL;
    private View categoryView;
    private String cId;

    private CalendarDBHelper dbHelper;

    //网络客户端
    private CalendarClient client;

    /**
     * Set from the edit screen's result; when true, the back button reports RESULT_OK and
     * broadcasts a refresh.
     */
    private boolean edit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_view);

        // Only calendarId and pos are checked below, so id may stay -1 and is later passed to
        // deleteLocal as is.
        id = getIntent().getIntExtra("ID", -1);
        pos = getIntent().getIntExtra("pos", -1);
        bIfFromHome=getIntent().getBooleanExtra("bIfFromHome", false);
        calendarId=getIntent().getStringExtra("calendarId");

        if(calendarId==null||pos==-1){
            showToast("参数传递错误!", Toast.LENGTH_SHORT);
            // finish() does not stop onCreate, so the else branch is what keeps the client, the DB
            // helper and the layout from being set up.
            finish();
        }
        else{
            client = new CalendarClient();
            dbHelper = new CalendarDBHelper(this);
            initLayout();
        }
    }
  
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        // Dismissing here keeps a task's progress dialog from staying attached to a destroyed
        // window if the activity ends while the task still runs.
        if( progressDialog != null ){
        	progressDialog.dismiss();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        initTopBar(getResources().getString(R.string.top_title_calendar_view));
        titleTv= (TextView) findViewById(R.id.tv_title);
        contentTv = (TextView) findViewById(R.id.tv_content);
        categoryTextView = (TextView) findViewById(R.id.tv_category);
        categoryLL = (LinearLayout) findViewById(R.id.calendar_view_category_ll);
        categoryView = findViewById(R.id.calendar_view_category_view);
        editButton = (Button) findViewById(R.id.btn_edit);
        startTimeTv = (TextView) findViewById(R.id.tv_startTime);
        endTimeTv = (TextView) findViewById(R.id.tv_endTime);
        importTv = (TextView) findViewById(R.id.tv_isImport);
        remindTypeTv = (TextView) findViewById(R.id.tv_remindType);
        remindTimeTv = (TextView) findViewById(R.id.tv_remindTime);
        btnBack = (Button)findViewById(R.id.top_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: CANCELED is set first, then RESULT_OK overrides it when an edit
                // was saved, so an edited entry reports OK whether or not it was opened from the
                // home screen.
                if(!bIfFromHome){
                    setResult(RESULT_CANCELED);
                }
                if(edit) {
                    setResult(RESULT_OK);
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
                }
                finish();
            }
        });

        // The empty argument is ignored; the task reads calendarId from the activity.
        new CalViewTask().execute("");
    }

    /**
     * Fills the views from the fields. A missing value, such as a null isImport or remindType,
     * throws, and the catch shows a toast and closes the screen.
     */
    private void initData(){
        try{
            if(calendarId!=null){
                this.editButton.setVisibility(View.VISIBLE);
                titleTv.setText(content);
                this.startTimeTv.setText(startTime);
                this.endTimeTv.setText(endTime);
                // "1" shows as important; any other value shows as normal.
                this.importTv.setText(isImport.equals("1")?"重要":"一般");
                this.remindTypeTv.setText(getRemindType(remindType));
                this.remindTimeTv.setText(getRemindTime(remindTime));

                // Both branches show the end-date row, so it is visible whatever remindType holds.
                if(!StringHelper.isBlank(remindType))
                    findViewById(R.id.layout_end_date).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.layout_end_date).setVisibility(View.VISIBLE);

            }else{
                showToast("该日程还没有同步过,请手动同步后查看!",2000);
                finish();
            }
        }catch (Exception e){
            showToast("日程类型出错!",1000);
            finish();
        }
    }


    /**
     * 点击事件
     * @param v
     */
    public void forClick(View v)
    {
        // forClick is a public method taking a View, the form used by an onClick attribute in the
        // layout; the buttons get no listener in this code.
        if(v.getId()==R.id.btn_edit)
        {
            intent = new Intent(this,CalendarEditActivity.class);
            intent.putExtra("bIfEdit", true);
            intent.putExtra("calendarId", calendarId);
            intent.putExtra("remindStatus", remindType);
            // remindTime and isImport are sent as ints, so they must hold numeric text from a
            // finished load or edit; otherwise parseInt throws.
            intent.putExtra("remindTime", Integer.parseInt(remindTime));
            intent.putExtra("isImport", Integer.parseInt(isImport));
            intent.putExtra("content", content);
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime",endTime);
            startActivityForResult(intent, TRANSFER);
        }
        else if (v.getId()==R.id.btn_del)
        {
            delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes every field from the edit screen's extras, then redraws through initData, without
        // fetching the entry from the server again.
        if (resultCode== Activity.RESULT_OK && requestCode==TRANSFER){
            Bundle bundle=data.getExtras();
            calendarId=bundle.getString("calendarId");
            remindType=bundle.getString("remindType");
            remindTime=bundle.getString("remindTime");
            isImport=bundle.getString("isImport");
            content=bundle.getString("content");
            startTime=bundle.getString("startTime");
            endTime=bundle.getString("endTime");
            edit = bundle.getBoolean("edit");
            initData();
        }
    }


    /**
     * Finds remindType's position in remind_type_value and returns the label at the same position
     * in remind_type_text. If nothing matches, index stays 0, so the first label is shown.
     */
    private String getRemindType(String remindType){
        int index = 0;
        String[] types = getResources().getStringArray(R.array.remind_type_value);
        for (int i = 0; i < types.length; i++) {
            if (remindType.equals(types[i])) {
                index = i;
                break;
            }
        }
        return getResources().getStringArray(R.array.remind_type_text)[index];
    }
    /**
     * Same lookup for reminder times. String.valueOf turns a null remindTime into "null", which is
     * compared like any other value, so an unmatched or null value falls back to the first label.
     */
    private String getRemindTime(String remindTime){
        int index = 0;
        String[] times = getResources().getStringArray(R.array.remind_time_value);
        for (int i = 0; i < times.length; i++) {
            if (String.valueOf(remindTime).equals(times[i])) {
                index = i;
                break;
            }
        }
        return getResources().getStringArray(R.array.remind_time_text)[index];
    }

    /**
     * 删除一条日程
     */
    private void delete() {
        // A confirm dialog; only the positive button starts the remote delete, and nothing is
        // removed before the user confirms.
        AlertDialog alert;
        alert = new AlertDialog.Builder(this).create();
        alert.setTitle("提示");
        alert.setMessage("您确定要删除本条日程吗？");
        alert.setButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                (new deleteRemoteTask()).execute("");// 执行删除
                alert.dismiss();
            }
        });
        alert.setButton2("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alert.dismiss();
            }
        });
        alert.show();
    }
    @Override
    public void onBackPressed() {
        // Unlike the top back button, this path ignores the edit flag.
        if(!bIfFromHome){
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Removes entries whose "CALENDAR_ID" equals calendarId from the shared cache, then always
     * sets the result and finishes in finally. When not opened from home, the result intent
     * returns pos so the list can drop that row. The num argument is not read.
     */
    private void deleteLocal(int num){

        try{
            if(Cache.calendarList != null&&Cache.calendarList.size()>0){
                for (int i = 0; i < Cache.calendarList.size(); i++) {
                    if(Cache.calendarList.get(i).get("CALENDAR_ID").equals(calendarId))
                        Cache.calendarList.remove(i);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            showToast(e.getMessage(), Toast.LENGTH_SHORT);
        }
        finally {
            if(!bIfFromHome){
                intent = new Intent();
                intent.putExtra("pos", pos);
                setResult(RESULT_OK,intent);
            }
            finish();
        }
    }



    /**
     * 获取详情-异步调用
     */
    private class CalViewTask extends AsyncTask<String, Integer, Boolean>
    {
        private String msg ="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog goes into the shared progressDialog field, so onPostExecute and onDestroy
            // can dismiss it.
            progressDialog= CustomProgressDialog.show(CalendarViewActivity.this, "", "正在获取详情,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A success value of 0 means the request worked; any other value leads to the
                // reply's message being shown.
                resInfo = client.getView(calendarId);
                if(resInfo!=null&&resInfo.getSuccess()==0){
                    calDetail = resInfo.getMap("CALENDAR");
                    calendarId = calDetail.get("CALENDAR_ID");
                    content = calDetail.get("CONTENT");
                    startTime = calDetail.get("STARTTIME");
                    endTime = calDetail.get("ENDTIME");
                    isImport = calDetail.get("IMPORT");
                    remindType = calDetail.get("REMIND_STATUS");
                    remindTime = calDetail.get("REMIND_TIME");
                    return true;
                }
                // When resInfo is null this throws, and the catch stores the exception message
                // instead.
                msg=resInfo.getMsg();
            } catch (Exception e) {
                e.printStackTrace();
                msg=e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try
            {
                if(result){
                    initData();

                }else{
                    // Falls back to the reply's message when the background step left msg empty.
                    if("".equals(msg)){
                        msg = resInfo.getMsg();
                    }
                    showToast(msg, Toast.LENGTH_SHORT);
                }

            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage(), Toast.LENGTH_SHORT);
            }finally
            {
                // Runs on success, failure or exception, so the dialog never outlives the request.
                if( progressDialog != null ){
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * 直接删除远程
     */
    private class deleteRemoteTask extends AsyncTask<String, Integer, Boolean>
    {

        private String msg ="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog= CustomProgressDialog.show(CalendarViewActivity.this, "", "正在删除数据,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Deletes by the server id alone; the local cache is only changed after success,
                // in onPostExecute.
                resInfo = client.delete(calendarId);
                if(resInfo!=null&&resInfo.getSuccess()==0){
                    return true;
                }
                msg=resInfo.getMsg();
            } catch (Exception e) {
                e.printStackTrace();
                msg=e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try
            {
                if(result){
                    // deleteLocal already sets the result and calls finish; the steps after it
                    // still run because finish only schedules the close.
                    deleteLocal(id);

                    msg = resInfo.getMsg();
                    if("".equals(msg)){
                        msg = "日程删除成功！";
                    }
                    showToast(msg, Toast.LENGTH_SHORT);

                    // Static flag in CalendarHelper that marks the calendar data as changed.
                    CalendarHelper.DATA_CHANGED=true;

                    // Lowers the unread count of the personal schedule menu entry by one.
                    refreshUnread("menu_personal_schedule",-1);

                    // 发送广播刷新列表界面
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));

                    finish();
                }else{

                    showToast(msg, Toast.LENGTH_SHORT);
                }

            } catch (Exception e) {
                e.printStackTrace();

                showToast(e.getMessage(), Toast.LENGTH_SHORT);
            }finally
            {
                if( progressDialog != null ){
                    progressDialog.dismiss();
                }
            }
        }
    }

}

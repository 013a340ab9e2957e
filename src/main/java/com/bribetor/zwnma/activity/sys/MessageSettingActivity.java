/*
 * Lets the user choose which kinds of notices raise reminders and whether the incoming-call popup
 * is on. onCreate builds a fixed list of seven entries, all off. MenuAsyn then fetches the saved
 * settings in the background and, on the main thread, switches on the matching entries, appends
 * the call-popup entry and binds the list to a MessageSetAdapter. The confirm button runs
 * SaveAsync, which sends the adapter's result plus a popup flag derived from Cache.screenTemp and,
 * on success, stores that flag locally. Both tasks share the ProgressDialog field and the
 * inherited resInfo, and saving depends on the adapter that only a successful load creates.
 */
package com.bribetor.zwnma.activity.sys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.MessageSetAdapter;
import com.bribetor.zwnma.client.MessageSetClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSettingActivity extends BaseActivity{
    /**
     * Single client for both tasks: getSetList loads the settings and saveList sends them back.
     */
    private MessageSetClient client = new MessageSetClient();
    private ListView menuListView;
    private Button saveBtn;
    private List<Map<String,String>> menuList;
    private MessageSetAdapter adapter;
    private CustomProgressDialog ProgressDialog;
    /**
     * Set from PHONE_ROLL during the background load and read on the main thread afterwards; only
     * the exact value "1" counts as popup on.
     */
    private String phoneRoll = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sys_message_setting);
        initTopBar("消息提示设置");
        menuListView = (ListView) findViewById(R.id.set_List);
        saveBtn = (Button) findViewById(R.id.top_btn_opt);
        saveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ok));
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SaveAsync().execute("");
            }
        });
        menuList = initData();
        new MenuAsyn().execute("");
    }
    /**
     * Each entry is a map with Id (the code matched against the server list), state ("t" on, "f"
     * off) and name (the label). Every entry starts off, and the server result switches entries
     * on. The call-popup entry is not built here because AsynMenuList appends it after loading.
     * The method assigns menuList itself and also returns it.
     */
    public List<Map<String, String>> initData(){
        menuList = new ArrayList<Map<String, String>>();
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("Id", "0201");
        map1.put("state","f");
        map1.put("name", "收文待办");
        menuList.add(map1);
        Map<String, String> map11 = new HashMap<String, String>();
        map11.put("Id", "0202");
        map11.put("state","f");
        map11.put("name", "发文待办");
        menuList.add(map11);
        Map<String, String> map12 = new HashMap<String, String>();
        map12.put("Id", "0903");
        map12.put("state","f");
        map12.put("name", "协同审批");
        menuList.add(map12);
        Map<String, String> map13 = new HashMap<String, String>();
        map13.put("Id", "0270");
        map13.put("state", "f");
        map13.put("name", "公文阅读");
        menuList.add(map13);
        Map<String, String> map14 = new HashMap<String, String>();
        map14.put("Id", "0702");
        map14.put("state", "f");
        map14.put("name", "会议通知");
        menuList.add(map14);
        Map<String, String> map15 = new HashMap<String, String>();
        map15.put("Id", "0103");
        map15.put("state", "f");
        map15.put("name", "个人日程");
        menuList.add(map15);
        Map<String, String> map16 = new HashMap<String, String>();
        map16.put("Id", "1000");
        map16.put("state", "f");
        map16.put("name", "任务通知 ");
        menuList.add(map16);
        return menuList;
    }
    /**
     * Runs on the main thread after a successful load. It copies phoneRoll into Cache.screenTemp,
     * which SaveAsync reads later, then compares each server id with each entry's Id. For example,
     * a result of ["0202", "0702"] sets those two entries to "t" and leaves the rest "f". Ids with
     * no matching entry are ignored, and a duplicate id just sets "t" again.
     */
    public void AsynMenuList(List<String> ListResult){
        Cache.screenTemp = phoneRoll;
        for(int i = 0; i < ListResult.size(); i++){
            for(int j = 0; j < menuList.size(); j++){
                if(ListResult.get(i).equals(menuList.get(j).get("Id"))){
                    menuList.get(j).put("state","t");
                }
            }
        }
        // The call-popup entry with id 0059 goes last and is on only when phoneRoll is exactly
        // "1"; each call appends one more such entry.
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("Id", "0059");
        if(phoneRoll.equals("1")) {
            map1.put("state", "t");
        }else {
            map1.put("state", "f");
        }
        map1.put("name", "来电弹屏 ");
        menuList.add(map1);
    }

    class SaveAsync extends AsyncTask<String, Integer, Boolean>{
        String msg = "";
        @Override
        protected void onPreExecute() {
            ProgressDialog = CustomProgressDialog.show(MessageSettingActivity.this, "", "正在保存数据，请稍后...", true);
        }
        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // Turns the cached PHONE_ROLL value into the "1"/"0" flag sent to the server; any
                // value other than "1" means off.
                if (Cache.screenTemp.equals("1")) {
                    Cache.SCREEN_POPUP = "1";
                }else {
                    Cache.SCREEN_POPUP = "0";
                }
                // adapter exists only after MenuAsyn has succeeded. Before that, this call throws,
                // the exception is caught and the task returns false, so the generic failure toast
                // appears.
                resInfo = client.saveList(adapter.getResult(), Cache.SCREEN_POPUP);
                // Success is a non-null response whose success code is 0; otherwise the server
                // message becomes the failure toast text.
                if(resInfo != null && resInfo.getSuccess() == 0) {
                    return true;
                }else {
                    msg = resInfo.getMsg();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if(result) {
                    Map<String, String> map = new HashMap<String, String>();
                    // The flag is persisted under Constants.SCREEN_POPUP only after the server has
                    // accepted the save.
                    map.put(Constants.SCREEN_POPUP, Cache.SCREEN_POPUP);
                    savaInitParams(map);
                    showToast("保存成功！", 2000);
                } else {
                    showToast(msg != null && msg.length() > 0 ? msg : "保存失败！", 3000);
                }
            }catch (Exception e) {
                showToast("保存失败！", 3000);
                e.printStackTrace();
            }finally {
                if(ProgressDialog != null){
                    ProgressDialog.dismiss();
                }
            }

        }
    }
    class MenuAsyn extends AsyncTask<String, Integer, Boolean> {
        String msg = "";
        @Override
        protected void onPreExecute() {
            ProgressDialog = CustomProgressDialog.show(MessageSettingActivity.this, "", "正在获取数据，请稍后...", true);
        }
        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                resInfo = client.getSetList();
                if(resInfo != null && resInfo.getSuccess() == 0) {
                    // PHONE_ROLL is read here, off the main thread, while REMIND_LIST is read
                    // later in onPostExecute from the same resInfo.
                    phoneRoll = resInfo.getString("PHONE_ROLL");
                    return true;
                }else {
                    msg = resInfo.getMsg();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if(result) {
                    // REMIND_LIST is expected to be a list of id strings. If the value is missing
                    // or not a list, the resulting exception lands in the catch, which shows the
                    // failure toast and leaves the ListView without an adapter.
                    List<String> listResult = (List<String>) resInfo.getData().get("REMIND_LIST");
                    AsynMenuList(listResult);
                    adapter = new MessageSetAdapter(MessageSettingActivity.this, menuList);
                    menuListView.setAdapter(adapter);
                } else {
                    showToast(msg != null && msg.length() > 0 ? msg : "获取数据失败！", 3000);
                }
            }catch (Exception e) {
                showToast("获取数据失败！", 3000);
                e.printStackTrace();
            }finally {
                // Runs in every case, so the dialog opened in onPreExecute is closed whatever the
                // outcome.
                if(ProgressDialog != null){
                    ProgressDialog.dismiss();
                }
            }

        }
    }
}

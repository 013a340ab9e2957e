/*
 * Shows the candidate users for one step of a collaboration flow, lets the user tick them, and
 * returns the ticked ones to the caller under "selList". The static Cache.colLs2 keeps one entry
 * per user and step, matched on "id" plus "currentIndex", so ticks survive reopening the screen.
 * Maps added to that cache are the same objects held in userList, so a later put on either shows
 * in both. An isDefault of "t" marks a user passed in by the caller, while "f" marks one added
 * through the ConDeptSelActivity picker, and "f" entries are replaced each time the picker
 * returns.
 */
package com.bribetor.zwnma.activity.collaborate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.adapter.ColUserAdapter;
import com.bribetor.zwnma.domain.ContactNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 选择用户列表
 */
public class CollborateSelectUserActivity extends BaseActivity {

    private String title;
    /**
     * Step key compared with the "currentIndex" value of each cache entry; when it is blank, no
     * cache merging happens.
     */
    private String currentIndex;
    /**
     * When true, the edit button is hidden and the flag is also handed to the adapter.
     */
    private boolean isBack;// 是否打回上一步
    private String type;

    private TextView titleNameView;
    private Button btnEdit;
    private Button btnSave;
    private ImageView backImageView;
    /**
     * Raw list of string maps from the "userList" extra; it is edited in place and shown by the
     * adapter.
     */
    private List userList;
    private ColUserAdapter adapter;
    private ImageView homeImageView;
    /**
     * Only the value "1" changes behaviour, by letting the picker choose several units.
     */
    private String relationState;// 关联节点，值为1；普通节点，值为0
    private ObjectMapper op;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs window features requested before setContentView adds content, or it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zw_collborate_select_user);

        title = getIntent().getStringExtra("title");
        isBack = getIntent().getBooleanExtra("isBack", false);
        userList = getIntent().getParcelableArrayListExtra("userList");
        type = getIntent().getStringExtra("type");
        // Defaults to "0" so the equals call in the edit listener never runs on null.
        relationState = getIntent().getStringExtra("relationState") == null ? "0" : getIntent()
                .getStringExtra("relationState");
        currentIndex = getIntent().getStringExtra("currentIndex"); // 节点
        // Returning here keeps initLayout from touching a null list after finish is requested.
        if (userList == null) {
            showToast("参数传递错误！",2000);
            finish();
            return;
        }

        op = new ObjectMapper();
        initLayout();
    }

    @SuppressWarnings("unchecked")
    private void initLayout() {
        titleNameView = (TextView) findViewById(R.id.tvToptitle);
        titleNameView.setText(title);
        listView = (ListView) findViewById(R.id.doc_list);
        btnEdit = (Button) findViewById(R.id.top_btn_edit);
        btnSave = (Button) findViewById(R.id.btn_save);
        backImageView = (ImageView) findViewById(R.id.ivback);

        btnEdit.setOnClickListener(onClickListenerEdit);
        btnSave.setOnClickListener(onClickListenerSave);
        backImageView.setOnClickListener(onClickListenerSave);
        /************* 将全局变量赋值给当前环节 *****************/
        if (userList.size() > 0 && StringHelper.isNotBlank(currentIndex)) {
            for (int i = 0; i < userList.size(); i++) {
                Map<String, String> map = (Map) userList.get(i);
                if (Cache.colLs2 != null && Cache.colLs2.size() > 0) {
                    int pos = 0;
                    // 当前上一步环节中user信息是否在缓存中存在，存在，则取值该值
                    if (map.containsKey("id")) {
                        pos = constantsMap(map.get("id"), Cache.colLs2, "id", currentIndex);
                    }
                    if (pos != -1) {
                        // The cached check, step and default flag are copied onto the incoming
                        // map, so a user ticked earlier at this step shows as ticked again.
                        Map<String, String> cacheMap = Cache.colLs2.get(pos);
                        String selected = cacheMap.get("check");
                        String currPos = cacheMap.get("currentIndex");
                        String isDefault = cacheMap.get("isDefault");
                        cacheMap.put("check", selected);
                        cacheMap.put("currentIndex", currPos);
                        map.put("check", selected);
                        map.put("currentIndex", currPos);
                        map.put("isDefault", isDefault);
                    } else {
                        // 不存在
                        Map<String, String> map1 = (Map) userList.get(i);
                        map1.put("check", "f");
                        map1.put("currentIndex", currentIndex);
                        map1.put("isDefault", "t");
                        Cache.colLs2.add(map1);
                    }
                } else {
                    Map<String, String> map1 = (Map) userList.get(i);
                    map1.put("check", "f");
                    map1.put("isDefault", "t");
                    map1.put("currentIndex", currentIndex);
                    Cache.colLs2.add(map1);
                }
            }
        }
        adapter = new ColUserAdapter(this, userList, isBack, type);
        listView.setAdapter(adapter);
        // Both "org" and "groupAll" lists cannot be edited, so the edit button is hidden for them.
        if (!TextUtils.isEmpty(type) && type.equals("org")) {
            btnEdit.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(type) && type.equals("groupAll")) {
            btnEdit.setVisibility(View.GONE);
        }
        //被打回则不能编辑
        if(isBack){
            btnEdit.setVisibility(View.GONE);
        }
    }

    /**
     * @param str       需要比较的参数
     * @param userList  list列表
     * @param key       list列表中比较参数的key值
     * @param ls_cIndex 环节位置
     * @return -1:没有数据与str匹配，否则返回匹配项在列表中的位置
     */
    @SuppressWarnings("unchecked")
    public int constantsMap(String str, List<Map<String, String>> userList, String key, String ls_cIndex) {
        int i;
        for (i = 0; i < userList.size(); i++) {
            // Returns the first entry matching both the key value and the step; str and the
            // "currentIndex" of every entry it scans must be non-null, or equals throws.
            if (str.equals(userList.get(i).get(key)) && userList.get(i).get("currentIndex").equals(ls_cIndex)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 编辑按钮监听器
     */
    private View.OnClickListener onClickListenerEdit = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both picker selection caches are cleared, then refilled only from this step's cache
            // entries, so the picker opens with this step's users and nothing left from other
            // steps.
            Cache.conUnitNewSel.clear();
            Cache.conPersonNewSel.clear();
            intent = new Intent(CollborateSelectUserActivity.this, ConDeptSelActivity.class);
            intent.putExtra("title", "选择下一环节办理人");
            if (Cache.colLs2 != null && Cache.colLs2.size() > 0) {
                for (int i = 0; i < Cache.colLs2.size(); i++) {
                    if (Cache.colLs2.get(i).get("currentIndex").equals(currentIndex)) {
                        addUserToCacheByUserId(Cache.colLs2.get(i).get("id"));
                    }
                }
            }
            if (relationState.equals("1")) {// 是否关联，关联的环节可以同时选择多个部门
                intent.putExtra("bIfChooseMutiUnit", true);
            }
            // Request code 1002 is the only one onActivityResult acts on.
            startActivityForResult(intent, 1002);
        }
    };

    /**
     * 保存按钮监听器
     */
    private View.OnClickListener onClickListenerSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            intent = new Intent();
            // The back arrow shares this listener, and the back key clicks this button, so leaving
            // by either still returns RESULT_OK with the current ticks.
            intent.putParcelableArrayListExtra("selList", (ArrayList) adapter.getCheckUser());
            setResult(RESULT_OK, intent);
            finish();
        }
    };


    @Override
    public void onBackPressed() {
        // Routing the back key through save keeps the caller from getting RESULT_CANCELED and
        // losing the selection.
        btnSave.performClick();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the list and the cache unchanged.
        if (resultCode == RESULT_OK && requestCode == 1002) {
            if (!Cache.conUnitNewSel.isEmpty()) {
                // Each chosen unit's ContactNew is passed with its org key and dept code to
                // getUserIdAndNameByDeptId, and this runs before the person selection is checked.
                for (Map.Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conUnitNewSel.entrySet()) {
                    String orgId = c.getKey();
                    for (Map.Entry<String, ContactNew> entry : c.getValue().entrySet()) {
                        getUserIdAndNameByDeptId(orgId, entry.getValue().getDeptCode());
                    }
                }
            }
            if (!Cache.conPersonNewSel.isEmpty()) {
                // Manual picks from earlier rounds are removed first, so the picker's current
                // selection replaces them while caller defaults stay.
                Iterator<Map> iterator = userList.iterator();
                while (iterator.hasNext()) {
                    HashMap map = (HashMap) iterator.next();
                    if (map.get("isDefault").equals("f")){
                        iterator.remove();
                    }
                }
                Iterator<Map<String,String>> it = Cache.colLs2.iterator();
                while(it.hasNext()) {
                    HashMap map = (HashMap) it.next();
                    // Only manual entries of this step leave the cache, and entries of other steps
                    // are kept.
                    if (map.get("isDefault").equals("f") && currentIndex != null && currentIndex.equals(map.get("currentIndex"))){
                        it.remove();
                    }
                }
                // isEqual is declared once for all picked persons, so once it turns true it stays
                // true for the rest of the loop.
                boolean isEqual = false;
                for (Map.Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conPersonNewSel.entrySet()) {
                    for (Map.Entry<String, ContactNew> cc : c.getValue().entrySet()) {
                        // The inner map key is taken as the user id, and the display name comes
                        // from the ContactNew's dept name.
                        String id = cc.getKey();

                        String name = cc.getValue().getDeptName();
                        HashMap<String, String> user = new HashMap<String, String>();
                        if (isBack) {
                            user.put("id", id);
                            user.put("name", name);
                    } else {
                            user.put("id", id);
                            user.put("name", name);
                        }
                        // This is called with the same arguments on each pass through the loop.
                        copyMapData(Cache.conPersonNewSel, Cache.mPersonNewSel, false);
                        // judgeHasUser only matches caller defaults, so a picked person who is
                        // already a default row is not added a second time.
                        if(!judgeHasUser(userList,user.get("id").toString())) {
                            userList.add(user);
                        }
                        if(userList!=null&&userList.size()>0&&user.size()>0){
                            Object[] array = userList.toArray();
                        for (int j = 0; j< array.length;j++){
                            HashMap usInfo = (HashMap) array[j];
                            if(usInfo.get("id").equals(user.get("id"))){
                                isEqual = true;
                            }

                        }
                        if (!isEqual){
                            userList.add(user);
                        }
                    }
                }
            }

                // 循环结束后，给user的check和currentIndex赋值
                if (userList.size() > 0 && StringHelper.isNotBlank(currentIndex)) {
                    for (int i = 0; i < userList.size(); i++) {
                        Map<String, String> map = (Map) userList.get(i);
                        if (Cache.colLs2 != null && Cache.colLs2.size() > 0) {
                            int pos = 0;
                            // 当前上一步环节中user信息是否在缓存中存在，存在，则取值该值
                            if (map.containsKey("id")) {
                                pos = constantsMap(map.get("id"), Cache.colLs2, "id", currentIndex);
                            }
                            if (pos != -1) {
                                // A row already cached for this step keeps its stored tick and
                                // default flag.
                                Map<String, String> cacheMap = Cache.colLs2.get(pos);
                                String selected = cacheMap.get("check");
                                String currPos = cacheMap.get("currentIndex");
                                String isDefault = cacheMap.get("isDefault");
                                cacheMap.put("check", selected);
                                cacheMap.put("currentIndex", currPos);
                                cacheMap.put("isDefault", isDefault);
                                map.put("isDefault", isDefault);
                                map.put("check", selected);
                                map.put("currentIndex", currPos);
                            } else {
                                // 不存在
                                Map<String, String> map1 = (Map) userList.get(i);
                                map1.put("check", "f");
                                // Unlike initLayout, new rows here get isDefault "f", which marks
                                // them as picker additions that the next picker return will
                                // remove.
                                map1.put("isDefault", "f");
                                map1.put("currentIndex", currentIndex);
                                Cache.colLs2.add(map1);
                            }
                        } else {
                            Map<String, String> map1 = (Map) userList.get(i);
                            // With an empty cache, every row is treated as a new picker addition
                            // for this step.
                            map1.put("check", "f");
                            map1.put("isDefault", "f");
                            map1.put("currentIndex", currentIndex);
                            Cache.colLs2.add(map1);
                        }
                    }
                }
            }else{
                    // No person came back, so every earlier manual pick ("f") of this step is
                    // dropped and the list returns to the caller's default users.
                    Iterator<Map> iterator = userList.iterator();
                    while (iterator.hasNext()) {
                        HashMap map = (HashMap) iterator.next();
                        if (map.get("isDefault").equals("f")){
                            iterator.remove();
                        }
                    }

                    // Cache entries of other steps and this step's caller defaults are left in
                    // place.
                    Iterator<Map<String,String>> it = Cache.colLs2.iterator();
                    while(it.hasNext()) {
                        HashMap map = (HashMap) it.next();
                        if (map.get("isDefault").equals("f") && currentIndex != null && currentIndex.equals(map.get("currentIndex"))){
                            it.remove();
                        }
                    }
            }
            // A new adapter is built over the edited list so the ListView shows the added or
            // removed rows with their flags.
            adapter = new ColUserAdapter(this, userList, isBack, type);

            listView.setAdapter(adapter);
        }
    }

    /**
     * Returns true only when a row has the same id and isDefault "t"; every row scanned must hold
     * non-null "id" and "isDefault" values, or equals throws.
     */
    public boolean judgeHasUser(List<Map<String, String>> userList,String id){
        for (int l = 0; l < userList.size(); l++) {
            HashMap user = (HashMap) userList.get(l);
            if (user.get("id").equals(id)&&user.get("isDefault").equals("t")){
                return true;
            }
        }
        return false;
    }

}

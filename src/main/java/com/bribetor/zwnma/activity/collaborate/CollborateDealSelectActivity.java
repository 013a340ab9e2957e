/*
 * Shows the next workflow steps of a document and lets the user pick who handles each one, then
 * returns the chosen steps to the caller as JSON. A background load fetches the candidate steps,
 * seeds selectedList with one entry per step, and builds one row per step holding a checkbox and a
 * read-only name field. Tapping a field opens a picker chosen by which candidate lists the step
 * carries, and onActivityResult writes the picks back into selectedList at currentIndex. splitType
 * rules the rows: AND locks every row checked, ONL keeps at most one row checked, and XOR unchecks
 * a row whose pick comes back empty. Save checks and serializes the checked entries, while cancel
 * hands chooseState back; both clear the shared Cache.colLs2.
 */
package com.bribetor.zwnma.activity.collaborate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.client.CollborateClient;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 办理环节（包括选择环节和选择办理人）
 */
public class CollborateDealSelectActivity extends BaseActivity {

    private CollborateClient client;

    private String docId;

    private String taskId;

    private String docActivity;

    private String workflowId;

    private String splitType;

    private String chooseState;

    private Boolean isBack;

    /**
     * One map per step, with keys activityCode, activityName, orgList and userList, in the same
     * order as activityList, sList and uList, so one index addresses the same step in all four.
     */
    private List selectedList;

    /**
     * Row of the checkbox or field tapped last; setDocActivity and onActivityResult write to this
     * index, so it must be set before a picker is launched.
     */
    private int currentIndex;

    /**
     * Name field of the row whose picker is open; onActivityResult writes the picked names into it
     * and keeps the picked map in its tag.
     */
    private EditText currentEt;

    /**
     * Picked names, each followed by a comma, e.g. "A,B,", rebuilt on every picker result.
     */
    private String currentnames;

    /**
     * Raw step maps from the server, keyed ACTIVITY_CODE, ACTIVITY_NAME, USER_LIST and ORG_LIST.
     */
    private List activityList;

    /**
     * Scratch reference that several methods reassign; it holds no state between calls.
     */
    private Map activity;

    /**
     * One checkbox per row, added in the order rows are built, so position i matches activityList
     * index i.
     */
    private List<CheckBox> sList;

    private List<EditText> uList;

    private ObjectMapper op;

    private ImageView backImageView;	//返回按钮

    private ImageView homeImageView;	//首页返回

    private TextView titleNameView;		//标题

    private LinearLayout layout;

    /**
     * Merged user and org candidates for a step that has both kinds, refilled on each selectUser
     * call.
     */
    private List<Map<String, String>> grpupList = new ArrayList<Map<String, String>>();

    public Map<String, Contact> selectedUser = new HashMap<String, Contact>();      //已选的组织人员

    /**
     * Set as the field's tag after a unit pick, but the person map then replaces that tag in the
     * same result.
     */
    public Map<String, LinkedHashMap<String, ContactNew>> conUnitSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();         //已选的单位

    public Map<String, LinkedHashMap<String, ContactNew>> conPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();          //已选的单位人员

    /**
     * 是否是多单位选人
     */
    private String relationState;

    /**
     * Request codes tell onActivityResult which picker answered and therefore how to read its
     * result.
     */
    private final int REQUEST_CODE_USER = 1001;

    private final int REQUEST_CODE_CONTACT = 1002;

    private final int REQUEST_CODE_ORG = 1006;

    private final int REQUEST_CODE_GROUP_ALL = 1007;

    /**
     * Reads the launch extras, builds the empty per-row lists, then starts the background load
     * that fills the rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zw_collborate_deal_select);
        docId = getIntent().getStringExtra("docId");
        taskId = getIntent().getStringExtra("taskId");
        workflowId = getIntent().getStringExtra("workflowId");
        splitType = getIntent().getStringExtra("splitType");
        chooseState = getIntent().getStringExtra("chooseState");
        // Any value other than the exact string "true", including a missing extra, leaves isBack
        // false.
        String temp = getIntent().getStringExtra("isBack");
        isBack = "true".equals(temp);
        // A missing relationState becomes "0"; only "1" later asks the contact picker for
        // multi-unit choice.
        relationState = getIntent().getStringExtra("relationState") == null ? "0" : getIntent().getStringExtra("relationState");

        if (docId == null) {
            showToast("参数传递错误！", 2 * 1000);
            finish();
        }
        op = new ObjectMapper();
        client = new CollborateClient();
        selectedList = new ArrayList();
        sList = new ArrayList<CheckBox>();
        uList = new ArrayList<EditText>();
        initLayout();
        // Rows are built only after the load finishes, in onPostExecute via updateUI.
        new LoadDataTask().execute("");
    }

    private void initLayout() {
        homeImageView = (ImageView) findViewById(R.id.collborate_home);
        backImageView = (ImageView) findViewById(R.id.ivback);
        titleNameView = (TextView) findViewById(R.id.tvToptitle);
        // Back mode picks users for a returned task, and normal mode picks next-step handlers.
        titleNameView.setText(isBack ? "选择要办理用户" : "选择下一环节办理人");
        findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
        layout = (LinearLayout) findViewById(R.id.layout_doc);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwriting the clicked view's id sends forClick into its cancel branch.
                v.setId(R.id.btn_cancel);
                forClick(v);
            }
        });
        homeImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CollborateDealSelectActivity.this, MainFragment.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads DOC_ACTIVITY again and adds one row per step, passing each index as the row position.
     */
    private void updateUI() {
        List<Map<String, String>> activityList = resInfo.getList("DOC_ACTIVITY");
        for (int i = 0; i < activityList.size(); i++) {
            String activityName = activityList.get(i).get("ACTIVITY_NAME");
            addActivit(activityName, i);
        }
    }

    /**
     * Builds one step row and wires its checkbox, field and button to the shared per-row lists.
     */
    private void addActivit(String label, final int position) {
        final LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.doc_deal_select, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_label);
        final EditText et = (EditText) view.findViewById(R.id.et_users);
        CheckBox ckb = (CheckBox) view.findViewById(R.id.cb_activity);
        tv.setText("办理环节 ：" + label);
        // Under AND every step goes forward, so its box is checked and cannot be unchecked.
        if (splitType.equals("AND")) {	//汇聚
            ckb.setChecked(true);
            ckb.setEnabled(false);
        }
        // setDocActivity writes an empty userList into selectedList at currentIndex, the field's
        // current value, not at this row's position.
        if (isBack) {
            setDocActivity(new ArrayList(), "user");
            ckb.setChecked(true);
            ckb.setEnabled(false);
        }
        // Steps coded "-1" hide the picker part of the row; getDocActivity accepts them without
        // any handler.
        if ("-1".equals(((Map) activityList.get(position)).get("ACTIVITY_CODE"))) {
            ((RelativeLayout) view.findViewById(R.id.layout_select)).setVisibility(View.GONE);
        }

        // Adding to both lists here keeps them index-aligned with activityList.
        sList.add(ckb);
        uList.add(et);
        AndroidHelper.setEditTextReadOnly(et);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers which row opened the picker so the result is written to the right
                // entry.
                currentEt = et;
                currentIndex = position;
                sList.get(currentIndex).setChecked(true);
                // ONL allows a single step, so picking here unchecks the other rows, blanks their
                // names and marks other rows' cached picks unchecked.
                if (splitType.equals("ONL")) {
                    for (int i = 0; i < sList.size(); i++) {
                        if (i != currentIndex) {
                            sList.get(i).setChecked(false);
                            uList.get(i).setText("");
                            clearCache("ONL");
                        }
                    }
                }
                selectUser();
            }
        });
        View.OnClickListener onButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select button behaves exactly like tapping the field.
                et.performClick();
            }
        };

        view.findViewById(R.id.btn_sel).setOnClickListener(onButtonClick);
        ckb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex = position;
                // The box has already toggled when this runs, so an unchecked state means the user
                // just cleared it; its names and cached picks are dropped.
                if (!sList.get(currentIndex).isChecked()){
                    uList.get(currentIndex).setText("");
                    clearCache("XOR");
                }
                // Under ONL, checking or unchecking any row also clears every other row.
                if (splitType.equals("ONL")){
                    for (int i = 0; i < sList.size(); i++) {
                        if (i != currentIndex) {
                            sList.get(i).setChecked(false);
                            uList.get(i).setText("");
                            clearCache("ONL");
                        }
                    }
                }
            }
        });
        layout.addView(view, LP_FW);
    }

    /**
     * 清除缓存中选择过的数据
     *
     * @param type
     */
    private void clearCache(String type) {
        // Cache.colLs2 entries carry "currentIndex" and "check" keys. ONL marks every entry of
        // another row as "f"; any other type marks only entries of this row. Example: currentIndex
        // 1, entries for rows 0 and 1: ONL unchecks row 0's entry, "XOR" unchecks row 1's.
        if(Cache.colLs2!=null&&Cache.colLs2.size()>0) {
            for (int i = 0; i < Cache.colLs2.size();i++ ) {
                if (type.equals("ONL")) {
                    if (!String.valueOf(currentIndex).equals( Cache.colLs2.get(i).get("currentIndex"))) {
                        Cache.colLs2.get(i).put("check","f");
                    }
                } else {
                    if (String.valueOf(currentIndex).equals( Cache.colLs2.get(i).get("currentIndex"))) {
                        Cache.colLs2.get(i).put("check","f");
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same cancel path as the back arrow, so chooseState is
        // returned.
        View v = new View(this);
        v.setId(R.id.btn_cancel);
        forClick(v);
    }

    /**
     * Picks a picker from the step's candidate lists: both lists gives groupAll, users only gives
     * user, orgs only gives org, and neither gives the contact picker.
     */
    private void selectUser() {			//选择单位和人员（初始进入到集团或集团组织形式）
        activity = (Map) activityList.get(currentIndex);
        List ls = (List) activity.get("USER_LIST");
        List ls_org = (List) activity.get("ORG_LIST");
        grpupList.clear();
        // With both kinds, users come first in grpupList, then orgs, and the picker gets them in
        // one list.
        if ((ls != null && ls.size() > 0) && (ls_org != null && ls_org.size() > 0)) {
            for (int i = 0; i < ls.size(); i++) {				//选择集团形式
                grpupList.add((Map<String, String>) ls.get(i));
            }
            for (int i = 0; i < ls_org.size(); i++) {
                grpupList.add((Map<String, String>) ls_org.get(i));
            }
            intent = new Intent(this, CollborateSelectUserActivity.class);
            intent.putExtra("title", "选择下一环节办理人");
            intent.putExtra("type", "groupAll");
            intent.putExtra("relationState", relationState);
            intent.putExtra("currentIndex", String.valueOf(currentIndex));
            // Each picker gets currentIndex as a string, the form clearCache compares against.
            intent.putParcelableArrayListExtra("userList", (ArrayList) grpupList);
            startActivityForResult(intent, REQUEST_CODE_GROUP_ALL);
        } else if (ls != null && ls.size() > 0) {
            intent = new Intent(this, CollborateSelectUserActivity.class);
            intent.putExtra("title", "选择下一环节办理人");
            intent.putExtra("type", "user");
            intent.putExtra("relationState", relationState);
            intent.putExtra("currentIndex", String.valueOf(currentIndex));
            intent.putParcelableArrayListExtra("userList", (ArrayList<? extends Parcelable>) ls);
            startActivityForResult(intent, REQUEST_CODE_USER);
        } else if (ls_org != null && ls_org.size() > 0) {
            intent = new Intent(this, CollborateSelectUserActivity.class);
            intent.putExtra("title", "选择下一环节办理人");
            intent.putExtra("type", "org");
            intent.putExtra("relationState", relationState);
            intent.putExtra("currentIndex", String.valueOf(currentIndex));
            intent.putParcelableArrayListExtra("userList", (ArrayList<? extends Parcelable>) ls_org);
            startActivityForResult(intent, REQUEST_CODE_ORG);
        } else {
            // A tag means this field was filled before, so the earlier person choice is copied
            // back into Cache.conPersonNewSel to show it again; otherwise both contact caches are
            // emptied for a fresh pick.
            if (currentEt.getTag() != null) {     //之前选择过的数据点击再次选择时进入
                copyMapData((Map) currentEt.getTag(), Cache.conPersonNewSel, false);
            } else {
                Cache.conUnitNewSel.clear();
                Cache.conPersonNewSel.clear();
            }
            intent = new Intent(this, ConDeptSelActivity.class);
            intent.putExtra("title", "选择下一环节办理人");
            intent.putExtra("currentIndex", String.valueOf(currentIndex));
            // Only relationState "1" turns on multi-unit choice.
            if (relationState.equals("1")) {
                intent.putExtra("bIfChooseMutiUnit", true);
            }
            startActivityForResult(intent, REQUEST_CODE_CONTACT);
        }
    }

    /**
     * 重新封装当前环节选中的人员或组织
     *
     * @param userlistValue
     */
    private void setDocActivity(List userlistValue, String type) {
        // Any type other than "user" goes to orgList. If currentIndex is outside selectedList, get
        // throws, the error is logged and nothing is written.
        try {
            activity = (Map) selectedList.get(currentIndex);
            if ("user".equals(type)) {
                activity.put("userList", userlistValue);
            } else {
                activity.put("orgList", userlistValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NMA", "setDocActivity 出错：" + e.getMessage());
        }
    }

    /**
     * Returns true and sets docActivity only when at least one step is checked and the handler
     * rule for splitType holds.
     */
    private boolean getDocActivity() {//重新封装数据
        try {
            boolean hasStep = false, hasUser = false;
            for (CheckBox ckb : sList) {
                if (ckb.isChecked()) hasStep = true;
            }
            if (!hasStep) {
                showToast("请选择提交的办理环节!", Toast.LENGTH_SHORT);
                return false;
            }
            // Because initSelectedList seeds userList and orgList from the server's candidates, a
            // checked step that came with candidates passes before anything is picked.
            for(int i=0;i<selectedList.size();i++){
                // ONL and XOR need just one checked step with users, orgs or code "-1"; the first
                // one found ends the loop.
                if (sList.get(i).isChecked() && (splitType.equals("ONL") || splitType.equals("XOR"))) {
                    activity = (Map) selectedList.get(i);
                    List ls = (List) activity.get("userList");
                    List ls_org = (List) activity.get("orgList");
                    if ((ls != null && ls.size() > 0) || (ls_org != null && ls_org.size() > 0)
                            || "-1".equals(((Map) activityList.get(i)).get("ACTIVITY_CODE"))) {
                        hasUser = true;
                        break;
                    }
                } else if (sList.get(i).isChecked() && splitType.equals("AND")) {      //汇聚
                    activity = (Map) selectedList.get(i);
                    List ls = (List) activity.get("userList");
                    List ls_org = (List) activity.get("orgList");
                    if ((ls != null && ls.size() > 0) || (ls_org != null && ls_org.size() > 0)
                            || "-1".equals(((Map) activityList.get(i)).get("ACTIVITY_CODE"))) {
                        hasUser = true;
                    } else {
                        hasUser = false;
                        break;
                    }
                }
            }
            // Each checked step with code "-1" counts as having a handler in the loop above.
            if (!hasUser) {  //其他环节选了办理用户,当选择"归档"时不选择用户
                showToast("请选择办理环节的办理人!", Toast.LENGTH_SHORT);
                return false;
            }
            // Only checked steps are sent, in row order, with the keys built by initSelectedList.
            List tempList = new ArrayList();
            for (int j = 0; j < sList.size(); j++) {
                if (sList.get(j).isChecked()) {
                    Map map = (Map) selectedList.get(j);
                    tempList.add(map);
                }
            }
            // Jackson turns the list of maps into a JSON array string, which forClick returns to
            // the caller.
            docActivity = op.writeValueAsString(tempList);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NMA", "getDocActivity 出错：" + e.getMessage());
        }
        return false;
    }

    /**
     * Only RESULT_OK results change anything, so a cancelled picker leaves the row as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Names are rebuilt from scratch, and userlist and orglist start empty, so an empty
            // result writes empty lists.
            currentnames = "";
            List<User> userlist = new ArrayList<User>();
            List<Org> orglist = new ArrayList<Org>();
            if (requestCode == REQUEST_CODE_CONTACT) {                //单位人员
                // Each picked unit is expanded through getUserIdAndNameByDeptId using its org id
                // and dept code.
                if (!Cache.conUnitNewSel.isEmpty()) {
                    for (Map.Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conUnitNewSel.entrySet()) {
                        String orgId = c.getKey();

                        for (Map.Entry<String, ContactNew> cc : c.getValue().entrySet()) {
                            String c_id = cc.getValue().getDeptCode();
                            getUserIdAndNameByDeptId(orgId, c_id);
                        }
                    }
                    currentEt.setTag(conUnitSel);
                }
                // A fresh map copied from Cache.conPersonNewSel, so later changes to the cache do
                // not alter this row's saved choice.
                conPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
                copyMapData(Cache.conPersonNewSel, conPerSel, true);
                if (!conPerSel.isEmpty()) {
                    userlist = new ArrayList<User>();
                    for (Map.Entry<String, LinkedHashMap<String, ContactNew>> c : conPerSel.entrySet()) {
                        for (Map.Entry<String, ContactNew> cc : c.getValue().entrySet()) {
                            // Each entry's key becomes the user id and its dept name the shown
                            // name.
                            currentnames += cc.getValue().getDeptName() + ",";
                            userlist.add(new User(cc.getKey(), cc.getValue().getDeptName()));
                        }
                    }
                    // If selectedList is empty, it is rebuilt with one entry per step before
                    // setDocActivity indexes it.
                    if (selectedList.size() < 1) {
                        initSelectedList();
                    }
                }
                // The field keeps this row's person map, which selectUser copies back into the
                // cache on a second tap.
                currentEt.setTag(conPerSel);
                setDocActivity(userlist, "user");
                currentEt.setText(currentnames);
                // An empty person choice leaves this step with no users. Under XOR it also
                // unchecks this row.
                if (conPerSel.isEmpty()) {
                    if (splitType.equals("XOR")) {
                        sList.get(currentIndex).setChecked(false);
                    }
                }
            } else if (requestCode == REQUEST_CODE_USER) {         //人员选择
                // The picker returns maps with "id" and "name".
                List ls = data.getParcelableArrayListExtra("selList");
                if (ls != null && !ls.isEmpty()) {
                    userlist = new ArrayList<User>();
                    for (int i = 0; i < ls.size(); i++) {
                        Map m = (Map) ls.get(i);
                        String id = (String) m.get("id");
                        String name = (String) m.get("name");
                        User user = new User(id, name);
                        userlist.add(user);
                        currentnames += name + ",";
                    }
                } else if (splitType.equals("XOR")) {
                    sList.get(currentIndex).setChecked(false);
                }
                setDocActivity(userlist, "user");
                currentEt.setText(currentnames);
            } else if (requestCode == REQUEST_CODE_ORG) {          //组织
                // Org results also carry "type", which becomes the Org's third value.
                List ls = data.getParcelableArrayListExtra("selList");
                if (ls != null && !ls.isEmpty()) {
                    orglist = new ArrayList<Org>();
                    for (int i = 0; i < ls.size(); i++) {
                        Map m = (Map) ls.get(i);
                        String id = (String) m.get("id");
                        String name = (String) m.get("name");
                        String type = (String) m.get("type");
                        Org org = new Org(id, name, type);
                        orglist.add(org);
                        currentnames += name + ",";
                    }
                } else if (splitType.equals("XOR")) {
                    sList.get(currentIndex).setChecked(false);
                }
                setDocActivity(orglist, "org");
                currentEt.setText(currentnames);
            } else if (requestCode == REQUEST_CODE_GROUP_ALL) {      //全部（用户&组织）
                // Mixed results are split by "type": entries with it become orgs, entries without
                // it become users.
                List ls = data.getParcelableArrayListExtra("selList");
                if (ls != null && !ls.isEmpty()) {
                    orglist = new ArrayList<Org>();
                    userlist = new ArrayList<User>();
                    for (int i = 0; i < ls.size(); i++) {
                        Map m = (Map) ls.get(i);
                        // Example: [{id a, name A}, {id o, name O, type t}] gives userList [a],
                        // orgList [o] and the text "A,O,".
                        if(m.get("type")!=null){
                            String id = (String) m.get("id");
                            String name = (String) m.get("name");
                            String type = (String) m.get("type");
                            Org org = new Org(id, name, type);
                            orglist.add(org);
                            currentnames += name + ",";
                            setDocActivity(orglist, "org");
                        }else{
                            String id = (String) m.get("id");
                            String name = (String) m.get("name");
                            User user = new User(id, name);
                            userlist.add(user);
                            currentnames += name + ",";
                            setDocActivity(userlist, "user");
                        }

                    }
                    currentEt.setText(currentnames);
                } else if (splitType.equals("XOR")) {
                    sList.get(currentIndex).setChecked(false);
                }
                // Both lists are written once more after the loop, so a kind with no picks gets an
                // empty list.
                setDocActivity(orglist, "org");
                setDocActivity(userlist, "user");
                currentEt.setText(currentnames);
            }
        }
    }

    /**
     * Handles save and cancel by view id; any other id does nothing.
     */
    public void forClick(View v) {
        if (v.getId() == R.id.btn_save) {
            if (getDocActivity()) {
                intent = new Intent();
                intent.putExtra("docActivity", docActivity);
                setResult(RESULT_OK, intent);
                // Clearing the shared Cache.colLs2 on both exits keeps the next screen from seeing
                // this one's checks.
                Cache.colLs2.clear();
                finish();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            intent = new Intent();
            // Cancel hands back the chooseState received at launch.
            intent.putExtra("chooseState", chooseState);
            setResult(RESULT_CANCELED, intent);
            Cache.colLs2.clear();
            finish();
        }
    }

    /**
     * The contact caches are static and shared, so they are emptied when this screen goes away.
     */
    @Override
    protected void onDestroy() {
        Cache.conUnitNewSel.clear();
        Cache.conPersonNewSel.clear();
        super.onDestroy();
    }

    /**
     * Fetches the step data off the main thread and builds the rows on it.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
        private String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.show(CollborateDealSelectActivity.this, "", "数据加载中,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                resInfo = client.getUserList(docId, taskId, workflowId, isBack);
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    // A document already handled closes the screen with result code -2.
                    if (resInfo.getString("IS_EXIST_DOC").equals("-1")) {
                        msg = "该记录已被办理!";
                        setResult(-2);
                        return false;
                    }
                    activityList = resInfo.getList("DOC_ACTIVITY");
                    initSelectedList();
                    return true;
                }
                // On failure the server's message is shown; if resInfo is null this call throws
                // and the catch takes the exception's message instead.
                msg = resInfo.getMsg();
            } catch (Exception e) {
                e.printStackTrace();
                msg = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // Any failure, including one thrown while building rows, shows a toast and closes
                // the screen.
                if (result) {
                    updateUI();
                } else {
                    CollborateDealSelectActivity.this.showToast(msg, Toast.LENGTH_SHORT);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CollborateDealSelectActivity.this.showToast(e.getMessage(), Toast.LENGTH_SHORT);
                finish();
            } finally {
                // The dialog is dismissed on success and on failure.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }
    }

    /**
     * Appends one entry per step, seeding userList and orgList with the server's candidate lists,
     * so validation can pass before any pick.
     */
    private void initSelectedList() {
        for (int i = 0; i < activityList.size(); i++) {
            Map m = new HashMap();
            activity = (Map) activityList.get(i);
            m.put("activityCode", activity.get("ACTIVITY_CODE"));
            m.put("activityName", activity.get("ACTIVITY_NAME"));
            m.put("orgList", activity.get("ORG_LIST"));
            m.put("userList", activity.get("USER_LIST"));
            selectedList.add(m);
        }
    }
}

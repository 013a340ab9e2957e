/*
 * Runs a screen that creates or edits a work plan. It collects the plan type, a display period or
 * start and end dates, the title, reviewers, copy recipients, content, sub-plan detail rows and
 * attachments, then posts them through WorkplanClient.addPlan. onCreate reads the intent extras
 * and calls init, which wires the views and then starts either WorkplanEditAsync, to fill the form
 * from the server when a workplanId was passed, or getNotWritePlan, to offer plans the user still
 * has to write. Contact choices go to ConDeptSelActivity and come back through the shared
 * Cache.conUnitNewSel and Cache.conPersonNewSel maps, and InitSelPerson flattens them into
 * comma-joined names and ids. saveWorkplan validates the form, derives the time range and
 * serializes the sub-plans before WorkplanSaveAsync sends everything.
 */
package com.bribetor.zwnma.activity.workplan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.client.FileClient;
import com.bribetor.zwnma.client.WorkplanClient;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.domain.SubWorkplan;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class WorkplanAddActivity extends BaseActivity {
    private EditText workplanType;
    private String planType;
    private String planTypeDef;
    private Spinner workplanTypeSpinner;
    private ImageButton typeImageButton;
    /**
     * The order matters: setTypeStringByplanType selects spinner positions 1 to 5 for codes 00B to
     * 00F, so position i must hold the label for that code. The type spinner listener compares
     * these labels against the text shown in workplanType.
     */
    private String[] workplanTypeArr = new String[]{"日计划", "周计划", "月计划", "季计划", "年计划", "其他计划"};
    private TextView workplanDisplay;
    private LinearLayout workplanDisplayInfo;
    private Spinner workplanDisplaySpinner;
    private ImageButton displaytimeImageButton;
    private EditText pyUser;
    private String pyUserVal;
    private ImageButton checkerImageButton;
    private Map<String, Contact> checkerSel = new LinkedHashMap<String, Contact>();
    /**
     * These are the reviewer's own copies of the picker selections, keyed by org id and then by
     * contact id. They are paired with the shared Cache maps before the picker opens and refreshed
     * from those maps on return, so reviewer and copy-recipient choices stay separate even though
     * both pickers share one cache.
     */
    private Map<String, LinkedHashMap<String, ContactNew>> checkerUnitSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
    private Map<String, LinkedHashMap<String, ContactNew>> checkerPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
    /**
     * These hold the comma-joined reviewer names and ids that addPlan sends. InitSelPerson fills
     * them after a picker round trip, and WorkplanEditAsync fills the ids when an existing plan is
     * loaded.
     */
    private String checkerNames;
    private String checkerIds;
    private EditText pyCopyUser;
    private String pyCopyUserVal;
    private ImageButton copyerImageButton;
    private Map<String, Contact> pyCopySel = new LinkedHashMap<String, Contact>();
    /**
     * These are the copy recipients' counterparts of checkerUnitSel and checkerPerSel. They follow
     * the same round trip through the Cache maps, with REQUEST_PYCOPY as the request code.
     */
    private Map<String, LinkedHashMap<String, ContactNew>> copyUnitSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
    private Map<String, LinkedHashMap<String, ContactNew>> copyPerSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
    private String sharerNames;
    private String sharerIds;
    /**
     * This counter numbers the sub-plan rows. It is only ever incremented, in addSubWorkplanUI, so
     * each row, title and delete icon gets an id that is unique while this activity lives, even
     * after rows are deleted.
     */
    private int subWorkplanId = 0;
    /**
     * Sub-plans currently on screen, in the order they were added. It is serialized into
     * workplanDetailListVal on save. A sub-plan is taken out while it is being edited and put back
     * in onActivityResult.
     */
    private List<SubWorkplan> subWorkplanList = new ArrayList<SubWorkplan>();
    private LinearLayout workplanAddSub;
    private ImageView workplanAddSubAdd;
    /**
     * The request codes only need to differ from one another so that onActivityResult can tell
     * which child screen returned.
     */
    private final int REQUEST_SUB_PLAN_EDIT = 2546341;
    private final int REQUEST_CHECKER = 2929329;
    private final int REQUEST_SUB_PLAN_ADD = 2465431;
    private final int REQUEST_PYCOPY = 2465423;
    private EditText workplanStartTime;
    private ImageButton starttimeImageButton;
    private EditText workplanEndTime;
    private ImageButton endtimeImageButton;
    private LayoutInflater inflater;
    private WorkplanClient workplanClient = new WorkplanClient();
    private String msg;
    private String timeKey;
    /**
     * This is the display-time text that is sent on save. For period types it is the chosen label;
     * for the other-plan type saveWorkplan rebuilds it as start, 至, end.
     */
    private String timeValue;
    /**
     * These are the period entries from WorkplanClient for week, month, quarter or year plans.
     * Each map's first key is a label. saveWorkplan splits that label's value at its first space
     * into a start and an end. Element 0 supplies the default label and is left out of the display
     * spinner.
     */
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private LinearLayout workplanEndTimeInfo;
    private LinearLayout workplanSatrtTimeInfo;
    private ScrollView scrollView;
    private int[] location;
    private ImageView fileIconImageView;
    private TextView fileNameTv;
    private ImageView fileDeleteBtn;
    /**
     * This is the display time the form started with. cancleWorkplan compares against it to decide
     * whether a new plan has been changed and needs a confirmation before leaving.
     */
    private String timeValueDef;
    private String subType;
    private String orignalType;
    /**
     * This is the attachment group id. It comes from FileUploadActivity or from the loaded plan
     * and is passed to later uploads and to addPlan, so all files join one group. It is reset to
     * empty when the last attachment is removed.
     */
    private String objectId = "";
    //附件
    private final int REQUEST_CODE_FILE = 11111;
    private List<FileInfo> fileList = new ArrayList<FileInfo>();
    private LinearLayout filesLayout;
    private Button WorkplanAddAttach;
    private Button workplanAddSave;
    private Button workplanAddDrafts;
    private EditText workplanTitle;
    private String workplanTitleVal;
    private EditText workplanContent;
    private String workplanContentVal;
    private String workplanId = "";
    private String startTime;
    private String endTime;
    /**
     * This holds a JSON array of objects with PLAN_DETAIL and PLAN_TARGET keys, built by
     * saveWorkplan. It is only assigned when at least one sub-plan exists.
     */
    private String workplanDetailListVal;
    /**
     * Picker results are written with this zero-padded pattern, which is also the pattern
     * convertDateTime parses. Because of it, the plain string comparison in saveWorkplan orders
     * dates correctly.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * "00A" means send and "00B" means save as draft. The two buttons set it just before
     * saveWorkplan runs, and WorkplanSaveAsync reads it for both the request and the success
     * toast.
     */
    private String saveState = "00A";
    /**
     * This is the page of not-written plans to request. After a non-empty page, getNotWritePlan
     * moves it on and hands it to WorkplanNotWriteActivity together with nextPageNo.
     */
    private String pageNo = "1";
    private String nextPageNo = "";
    /**
     * This list grows with one map per not-written plan, holding "show" for the display text and
     * "id" for the plan id. It is passed to WorkplanNotWriteActivity as a Serializable.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private TextView notWriteTextView;
    private final int REQUEST_NOT_WRITE = 328473;
    /**
     * This becomes true once a not-written plan has been chosen. WorkplanEditAsync then locks the
     * type, time and reviewer controls and hides the draft button.
     */
    private boolean bIfNotWrite = false;
    /**
     * While this is false, the type spinner listener updates the label and code but does not
     * rebuild the display time. WorkplanEditAsync clears it while it fills the form from a loaded
     * plan.
     */
    private boolean bIfSwitch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workplan_add);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        activity = this;
        // workplanId is present only when editing. planType is required, and subType and
        // orignalType are only handed back to the caller in the save result.
        workplanId = getIntent().getStringExtra("workplanId");
        planType = getIntent().getStringExtra("planType");
        subType = getIntent().getStringExtra("subType");
        orignalType = getIntent().getStringExtra("orignalType");
        // Without a plan type the screen shows a toast and finishes.
        if (StringHelper.isBlank(planType)) {
            showToast("参数传递错误！", 2000);
            finish();
        }
        // A non-empty workplanId switches the title bar to edit mode; otherwise the screen starts
        // as a new plan.
        if (workplanId != null && !workplanId.equals("")) {
            initTopBar("编辑计划");
        } else {
            initTopBar("新建计划");
        }
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        inflater = LayoutInflater.from(activity);
        //计划类型标题
        workplanType = (EditText) findViewById(R.id.workplan_type);   //计划类型
        typeImageButton = (ImageButton) findViewById(R.id.workplan_add_type_img);   //计划类型下拉图标
        workplanDisplay = (TextView) findViewById(R.id.workplan_display_time);   //显示时间(默认有今天的);
        displaytimeImageButton = (ImageButton) findViewById(R.id.workplan_add_display_time_img);   //显示时间下拉图标
        workplanDisplayInfo = (LinearLayout) findViewById(R.id.workplan_display_info);   //显示时间ll
        workplanTitle = (EditText) findViewById(R.id.workplan_title);   //计划主题标题
        pyUser = (EditText) findViewById(R.id.py_user);   //批阅人
        checkerImageButton = (ImageButton) findViewById(R.id.workplan_add_checker_img);   //批阅人按钮
        pyCopyUser = (EditText) findViewById(R.id.py_copy_user);   //抄送人
        copyerImageButton = (ImageButton) findViewById(R.id.workplan_add_copyer_img);
        workplanContent = (EditText) findViewById(R.id.workplan_content);   //计划内容
        workplanTypeSpinner = (Spinner) findViewById(R.id.workplan_type_spinner);    //计划类型
        workplanDisplaySpinner = (Spinner) findViewById(R.id.workplan_display_spinner);  //显示时间

        workplanAddSub = (LinearLayout) findViewById(R.id.workplan_add_sub_whole_ll);   //整体子计划
        workplanAddSubAdd = (ImageView) findViewById(R.id.workplan_add_sub_add);   //子计划增加+号

        workplanStartTime = (EditText) findViewById(R.id.workplan_start_time);
        starttimeImageButton = (ImageButton) findViewById(R.id.workplan_add_starttime_img);
        workplanEndTime = (EditText) findViewById(R.id.workplan_end_time);
        endtimeImageButton = (ImageButton) findViewById(R.id.workplan_add_endtime_img);
        workplanSatrtTimeInfo = (LinearLayout) findViewById(R.id.workplan_start_time_info);
        scrollView = (ScrollView) findViewById(R.id.workplan_add_scrollView);
        workplanEndTimeInfo = (LinearLayout) findViewById(R.id.workplan_end_time_info);
        //附件
        filesLayout = (LinearLayout) findViewById(R.id.workplan_file_list);
        // The attach button long-clicks this layout, and the context menu registered here offers
        // the camera, album and local-file choices from onCreateContextMenu.
        registerForContextMenu(filesLayout);   //注册上下文菜单

        WorkplanAddAttach = (Button) findViewById(R.id.Workplan_add_attach);   //附件
        workplanAddSave = (Button) findViewById(R.id.workplan_add_save);   //发送
        workplanAddDrafts = (Button) findViewById(R.id.workplan_add_drafts);   //保存
        notWriteTextView = (TextView) findViewById(R.id.workplan_add_not_write_txt);   //未写计划
        //返回按钮
        btnBack = (Button) findViewById(R.id.top_btn_back);
        // The back button goes through the same change check as onBackPressed, so a filled-in form
        // asks before it is discarded.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                cancleWorkplan();
            }
        });
        //保存草稿
        workplanAddDrafts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field must be set before saveWorkplan, because WorkplanSaveAsync reads
                // saveState when it builds the request and when it picks the success toast.
                saveState = "00B";
                saveWorkplan();
            }
        });
        //发送计划
        workplanAddSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveState = "00A";
                saveWorkplan();
            }
        });
        //计划批阅人
        pyUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copyMapData pairs this screen's reviewer maps with the shared Cache maps before
                // the picker opens. onActivityResult calls it with the arguments swapped, so the
                // picker sees the reviewer choice rather than whatever the copy-recipient picker
                // left in the cache.
                copyMapData(checkerUnitSel, Cache.conUnitNewSel, false);
                copyMapData(checkerPerSel, Cache.conPersonNewSel, false);
                intent = new Intent(activity, ConDeptSelActivity.class);
                // If any Cache.MENUS_RIGHT entry with type "plan" has unit "1", the picker
                // receives bIfChooseMutiUnit=true. Otherwise the extra is left out.
                for (Map<String, String> map : Cache.MENUS_RIGHT) {
                    if (map.get("type").equals("plan")) {
                        if (map.get("unit").equals("1")) {
                            intent.putExtra("bIfChooseMutiUnit", true);
                        }
                    }
                }
                activity.startActivityForResult(intent, REQUEST_CHECKER);
            }
        });
        //计划批阅人按钮
        checkerImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon forwards to the text field's click, so both share one handler and one
                // request code.
                pyUser.performClick();
            }
        });
        //抄送人
        pyCopyUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyMapData(copyUnitSel, Cache.conUnitNewSel, false);
                copyMapData(copyPerSel, Cache.conPersonNewSel, false);
                intent = new Intent(activity, ConDeptSelActivity.class);
                for (Map<String, String> map : Cache.MENUS_RIGHT) {
                    if (map.get("type").equals("plan")) {
                        if (map.get("unit").equals("1")) {
                            intent.putExtra("bIfChooseMutiUnit", true);
                        }
                    }
                }
                activity.startActivityForResult(intent, REQUEST_PYCOPY);
            }
        });
        //抄送人按钮
        copyerImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pyCopyUser.performClick();
            }
        });
        //增加子计划
        workplanAddSubAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty SubWorkplan with llId -100 and bIfAdd=true marks an add rather than an
                // edit. The result comes back under REQUEST_SUB_PLAN_ADD and is drawn by
                // addSubWorkplanUI.
                SubWorkplan subWorkplan = new SubWorkplan();
                intent = new Intent(activity, WorkplanAddPlanDetailActivity.class);
                bundle = new Bundle();   //参数封装
                bundle.putSerializable("subWorkplan", subWorkplan);
                bundle.putInt("llId", -100);
                bundle.putBoolean("bIfAdd", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SUB_PLAN_ADD);
            }
        });
        //附件
        WorkplanAddAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Long-clicking the registered layout opens its context menu, so the attach button
                // and a long press on the file list offer the same choices.
                filesLayout.performLongClick();
            }
        });
        //计划类型
        workplanType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workplanTypeSpinner.performClick();
            }
        });
        //计划类型下拉图标
        typeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workplanTypeSpinner.performClick();
            }
        });
        //显示时间
        workplanDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workplanDisplaySpinner.performClick();
            }
        });
        //显示时间下拉图标
        displaytimeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workplanDisplay.performClick();
            }
        });
        //填充计划类型
        ArrayAdapter<String> workplanTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, workplanTypeArr) {};
        workplanTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        workplanTypeSpinner.setAdapter(workplanTypeAdapter);
        //计划类型设置
        if (StringHelper.isBlank(workplanId)) {
            setTypeStringByplanType(planType);
        }
        //选择计划类型后台显示时间
        workplanTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Picking the label already shown returns early. This also absorbs the callback
                // caused by setSelection in setTypeStringByplanType, which sets workplanType's
                // text first, so the two methods do not call each other in a loop.
                String rangType = (String) arg0.getItemAtPosition(arg2);
                if (rangType.equals(workplanType.getText().toString())) {
                    return;
                }
                // Every type except 其他计划 uses the single display-time row, so the layout is reset
                // to that before the branch for the picked type.
                workplanDisplayInfo.setVisibility(LinearLayout.VISIBLE);
                workplanSatrtTimeInfo.setVisibility(LinearLayout.GONE);
                workplanEndTimeInfo.setVisibility(LinearLayout.GONE);
                if (rangType.equals("日计划")) {
                    workplanType.setText("日计划");
                    // Clearing the display text makes setTypeStringByplanType pick a fresh default
                    // for the new type instead of keeping the label of the previous type.
                    workplanDisplay.setText("");
                    // The type codes are 00A for 日计划, 00B for 周计划, 00C for 月计划, 00D for 季计划, 00E
                    // for 年计划 and 00F for 其他计划. setTypeStringByplanType and the save request use
                    // the same mapping.
                    planType = "00A";
                    if (bIfSwitch) {
                        setTypeStringByplanType(planType);
                    }
                } else if (rangType.equals("周计划")) {
                    workplanType.setText("周计划");
                    workplanDisplay.setText("");
                    planType = "00B";
                    if (bIfSwitch) {
                        setTypeStringByplanType(planType);
                    }
                } else if (rangType.equals("月计划")) {
                    workplanType.setText("月计划");
                    planType = "00C";
                    workplanDisplay.setText("");
                    if (bIfSwitch) {
                        setTypeStringByplanType(planType);
                    }
                } else if (rangType.equals("季计划")) {
                    workplanType.setText("季计划");
                    planType = "00D";
                    workplanDisplay.setText("");
                    if (bIfSwitch) {
                        setTypeStringByplanType(planType);
                    }
                } else if (rangType.equals("年计划")) {
                    workplanType.setText("年计划");
                    planType = "00E";
                    workplanDisplay.setText("");
                    if (bIfSwitch) {
                        setTypeStringByplanType(planType);
                    }
                } else if (rangType.equals("其他计划")) {
                    workplanType.setText("其他计划");
                    planType = "00F";
                    workplanDisplayInfo.setVisibility(LinearLayout.GONE);
                    workplanSatrtTimeInfo.setVisibility(LinearLayout.VISIBLE);
                    workplanEndTimeInfo.setVisibility(LinearLayout.VISIBLE);
                    if (bIfSwitch) {
                        setTypeStringByplanType(planType);
                    }
                    // Switching to 其他计划 resets both dates to TimeHelper.getCurrentDate, so the
                    // start-before-end check in saveWorkplan starts out satisfied.
                    workplanStartTime.setText(TimeHelper.getCurrentDate());
                    workplanEndTime.setText(TimeHelper.getCurrentDate());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // When nothing is selected, the controls are rebuilt for the current planType, so
                // the screen keeps matching its last code.
                setTypeStringByplanType(planType);
            }
        });
        // Only one loader runs. Editing loads the plan; a new plan looks for plans the user still
        // has to write.
        if (StringHelper.isNotBlank(workplanId)) {
            new WorkplanEditAsync().execute("");
        } else {
            new getNotWritePlan().execute("");
        }
    }

    /**
     * 做一些数据操作
     */
    private void cancleWorkplan() {
        // The same fields that saveWorkplan reads are read here, and then compared with their
        // empty starting values.
        workplanTitleVal = workplanTitle.getText().toString().trim();
        workplanContentVal = workplanContent.getText().toString().trim();
        timeValue = workplanDisplay.getText().toString().trim();
        pyUserVal = pyUser.getText().toString().trim();
        pyCopyUserVal = pyCopyUser.getText().toString().trim();
        final List<SubWorkplan> temp = subWorkplanList;
        // Editing an existing plan always asks before leaving. A new plan closes at once only when
        // title, content, reviewer and copy recipient are empty, the display time still equals
        // timeValueDef and there are no sub-plans; otherwise it asks too.
        if (workplanId != null && !workplanId.equals("") || !(workplanTitleVal.equals("") && workplanContentVal.equals("") && timeValue.equals(timeValueDef) && pyUserVal.equals("") && pyCopyUserVal.equals("") && (temp == null || temp.isEmpty()))) {
            // Confirming finishes the activity without saving; cancelling only closes the dialog
            // and keeps the form.
            final AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("提示");
            alert.setIcon(android.R.drawable.ic_menu_revert);
            alert.setMessage("离开后您填写的数据将会丢弃，您确定要离开吗?");
            alert.setButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    alert.dismiss();
                    finish();
                }
            });
            alert.setButton2("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    alert.dismiss();
                }
            });
            alert.show();
        } else {
            finish();
        }
    }

    /**
     * 保存计划
     */
    private void saveWorkplan() {
        // The values are copied into fields because WorkplanSaveAsync reads them on its background
        // thread after this method returns.
        workplanTitleVal = workplanTitle.getText().toString().trim();
        workplanContentVal = workplanContent.getText().toString().trim();
        timeValue = workplanDisplay.getText().toString().trim();
        pyUserVal = pyUser.getText().toString().trim();
        pyCopyUserVal = pyCopyUser.getText().toString().trim();
        startTime = workplanStartTime.getText().toString().trim();
        endTime = workplanEndTime.getText().toString().trim();
        List<SubWorkplan> tempList = subWorkplanList;
        // The checks run in the order title, reviewer, content. The first failure focuses or
        // toasts and nothing is sent. The date-order check applies only to 其他计划.
        if (workplanTitleVal.equals("")) {
            workplanTitle.requestFocus();
            workplanTitle.setError("请输入计划主题!");
        } else if (pyUserVal.equals("")) {
            showToast("计划批阅人不能为空！", 2000);
        } else if (workplanContentVal.equals("")) {
            workplanContent.requestFocus();
            workplanContent.setError("请输入计划内容！");
        } else {
            // When the start and end rows are hidden, the type is a period type, and the dates
            // come from the dataList entry whose key equals the displayed label.
            if (workplanSatrtTimeInfo.getVisibility() == LinearLayout.GONE) {
                if (dataList != null && !dataList.isEmpty()) {
                    //取处于当前日期的显示时间
                    String tempStr = "";
                    // Only the first entry with a non-empty value for the label is used.
                    for (Map<String, String> item : dataList) {
                        if (item.get(timeValue) != null && !item.get(timeValue).equals("")) {
                            tempStr = item.get(timeValue);
                            break;
                        }
                    }
                    // The value is split at its first space. For example, "x y" gives startTime
                    // "x" and endTime "y". Without a match both dates become today. An empty
                    // dataList leaves the texts read from the hidden date fields.
                    if (tempStr != null && !tempStr.equals("")) {
                        startTime = tempStr.substring(0, tempStr.indexOf(" "));
                        endTime = tempStr.substring(tempStr.indexOf(" ") + 1);
                    } else {
                        startTime = TimeHelper.getCurrentDate();
                        endTime = TimeHelper.getCurrentDate();
                    }
                }
            } else {
                // Both texts use yyyy-MM-dd, so comparing the strings orders them by date. An
                // empty field skips the check.
                if (!startTime.equals("") && !endTime.equals("") && startTime.compareTo(endTime) > 0) {
                    showToast("开始时间不能大于结束时间！", 2000);
                    return;
                }
                // For 其他计划 the display time sent is the range itself, start followed by 至 and end.
                timeValue = startTime + "至" + endTime;
            }
            List<Map<String, String>> workplanDetailList = new ArrayList<Map<String, String>>();   //计划明细list
            ObjectMapper mapper = new ObjectMapper();
            // Each sub-plan becomes one map with PLAN_DETAIL and PLAN_TARGET. Jackson writes the
            // list as a JSON array. A serialization error is only printed, and the save still
            // runs.
            if (tempList != null && !tempList.isEmpty()) {
                for (SubWorkplan cell : tempList) {
                    Map<String, String> workplanMap = new HashMap<String, String>();
                    workplanMap.put("PLAN_DETAIL", cell.getWorkplanDetail());
                    workplanMap.put("PLAN_TARGET", cell.getWorkplanTarget());
                    workplanDetailList.add(workplanMap);
                }
                try {
                    workplanDetailListVal = mapper.writeValueAsString(workplanDetailList);
                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //调用接口保存数据
            new WorkplanSaveAsync().execute("");
        }
    }

    /**
     * 设置显示时间
     */
    public void setTypeStringByplanType(String planType) {
        // The display-time layout is restored first; only the 00F branch switches to the start and
        // end rows. Current texts are read so that values already loaded from a saved plan are
        // kept rather than replaced.
        workplanDisplayInfo.setVisibility(LinearLayout.VISIBLE);
        workplanSatrtTimeInfo.setVisibility(LinearLayout.GONE);
        workplanEndTimeInfo.setVisibility(LinearLayout.GONE);
        String workplanDisplayVal = workplanDisplay.getText().toString().trim();
        String startTime = workplanStartTime.getText().toString().trim();
        String endTime = workplanEndTime.getText().toString().trim();
        //日计划
        if (planType.equals("00A")) {
            workplanType.setText("日计划");
            if (workplanDisplayVal.equals("")) {
                timeValueDef = TimeHelper.getCurrentDate();
                workplanDisplay.setText(timeValueDef);
            }
            workplanDisplay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    // The current text is parsed with the same pattern df writes, so the dialog
                    // opens on the date already shown.
                    cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd", workplanDisplay.getText().toString()));
                    DatePickerDialog dialog = new DatePickerDialog(activity,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker view,
                                                      int year, int month,
                                                      int dayOfMonth) {
                                    cal.set(Calendar.YEAR, year);
                                    cal.set(Calendar.MONTH, month);
                                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                    workplanDisplay.setText(df.format(cal.getTime()));
                                }
                            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            });
        } else if (planType.equals("00B")) {
            workplanType.setText("周计划");
            // Selecting position 1 keeps the hidden spinner in step with the code. The listener
            // then sees a matching label and returns.
            workplanTypeSpinner.setSelection(1, true);
            // dataList is replaced with the week entries, and saveWorkplan later reads start and
            // end from it.
            dataList = workplanClient.getWeek();
            //设置初始值
            if (workplanDisplayVal.equals("")) {
                // With no display text yet, the default is the first key of element 0, which
                // setSpinnerClickListenter leaves out of the list but still writes as the display
                // text.
                workplanDisplayVal = dataList.get(0).keySet().iterator().next();
            }
            setSpinnerClickListenter(workplanDisplayVal, dataList);
        } else if (planType.equals("00C")) {
            workplanType.setText("月计划");
            workplanTypeSpinner.setSelection(2, true);
            dataList = workplanClient.getMonth();
            //设置初始值
            if (workplanDisplayVal.equals("")) {
                workplanDisplayVal = dataList.get(0).keySet().iterator().next();
            }
            setSpinnerClickListenter(workplanDisplayVal, dataList);
        } else if (planType.equals("00D")) {
            workplanType.setText("季计划");
            workplanTypeSpinner.setSelection(3, true);
            dataList = workplanClient.getQuarter();
            //设置初始值
            if (workplanDisplayVal.equals("")) {
                workplanDisplayVal = dataList.get(0).keySet().iterator().next();
            }
            setSpinnerClickListenter(workplanDisplayVal, dataList);
        } else if (planType.equals("00E")) {
            workplanType.setText("年计划");
            workplanTypeSpinner.setSelection(4, true);
            dataList = workplanClient.getYear();
            //设置初始值
            if (workplanDisplayVal.equals("")) {
                workplanDisplayVal = dataList.get(0).keySet().iterator().next();
            }
            setSpinnerClickListenter(workplanDisplayVal, dataList);
        } else if (planType.equals("00F")) {
            workplanType.setText("其他计划");
            workplanTypeSpinner.setSelection(5, true);
            workplanDisplayInfo.setVisibility(LinearLayout.GONE);
            workplanSatrtTimeInfo.setVisibility(LinearLayout.VISIBLE);
            workplanEndTimeInfo.setVisibility(LinearLayout.VISIBLE);
            if (startTime.equals("")) {
                workplanStartTime.setText(TimeHelper.getCurrentDate());
            } else {
                // A start text that is already filled is replaced with START_TIME from resInfo,
                // the last response stored on the activity. WorkplanEditAsync fills it from the
                // loaded plan. The end date below is handled the same way.
                workplanStartTime.setText(resInfo.getString("START_TIME"));
            }
            if (endTime.equals("")) {
                workplanEndTime.setText(TimeHelper.getCurrentDate());
            } else {
                workplanEndTime.setText(resInfo.getString("END_TIME"));
            }
            // Each date field opens a picker seeded from its own text, and each icon forwards to
            // its field. Each is bound only when 00F is applied.
            workplanStartTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd", workplanStartTime.getText().toString()));
                    DatePickerDialog dialog = new DatePickerDialog(activity,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker view,
                                                      int year, int month,
                                                      int dayOfMonth) {
                                    cal.set(Calendar.YEAR, year);
                                    cal.set(Calendar.MONTH, month);
                                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                    workplanStartTime.setText(df.format(cal.getTime()));
                                }
                            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            });
            starttimeImageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    workplanStartTime.performClick();
                }
            });
            workplanEndTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd", workplanEndTime.getText().toString()));
                    DatePickerDialog dialog = new DatePickerDialog(activity,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker view,
                                                      int year, int month,
                                                      int dayOfMonth) {
                                    cal.set(Calendar.YEAR, year);
                                    cal.set(Calendar.MONTH, month);
                                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                    workplanEndTime.setText(df.format(cal.getTime()));
                                }
                            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            });
            endtimeImageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    workplanEndTime.performClick();
                }
            });
        }
    }

    /**
     * The display text is rebound to open the display spinner, replacing the day-plan date picker.
     * The spinner is filled with the first keys of dataList elements 1 to n, and the one equal to
     * dataDefault is selected. For example, five maps give four labels; if dataDefault equals
     * element 3's label, selectedId is 2. Without a match, position 0 is selected. dataDefault is
     * also recorded as timeValueDef.
     */
    private void setSpinnerClickListenter(String dataDefault, List<Map<String, String>> dataList) {
        workplanDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workplanDisplaySpinner.performClick();
            }
        });
        int selectedId = 0;
        //去除第一个的数据
        String[] dataArr = new String[dataList.size() - 1];
        for (int i = 1; i < dataList.size(); i++) {
            dataArr[i - 1] = dataList.get(i).keySet().iterator().next();
            if (dataDefault != null && dataDefault.equals(dataArr[i - 1])) {
                selectedId = i - 1;
            }
        }
        timeValueDef = dataDefault;
        ArrayAdapter<String> workplanDisplayAdapter = new ArrayAdapter<String>(this, R.layout.workplan_add_spinner_item, dataArr) {};
        workplanDisplayAdapter.setDropDownViewResource(R.layout.workplan_add_spinner_dropdown_item);
        workplanDisplaySpinner.setAdapter(workplanDisplayAdapter);
        workplanDisplaySpinner.setSelection(selectedId, true);
        workplanDisplay.setText(dataDefault);
        // Choosing an entry copies its label into the display text, which saveWorkplan later uses
        // as the key into dataList.
        workplanDisplaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String rangType = (String) parent.getItemAtPosition(position);
                workplanDisplay.setText(rangType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                String rangType = (String) parent.getItemAtPosition(0);
                workplanDisplay.setText(rangType);
            }
        });
    }

    /**
     * Inflates one row for a sub-plan and tags its title, delete icon and container so that later
     * handlers can find the object and each other. For the third row added, subWorkplanId becomes
     * 3, giving the container id 3, the title id 69760 and the icon id 77761. The object is
     * appended to subWorkplanList last.
     */
    private void addSubWorkplanUI(SubWorkplan subWorkplan) {
        View view = inflater.inflate(R.layout.workplan_add_detail_title, null);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.workplan_add_sub_plan_ll);
        TextView textView = (TextView) view.findViewById(R.id.workplan_add_detail_title_txt);
        textView.setText("点击编辑计划明细信息");
        // Rows that WorkplanAddPlanDetailActivity.isFull rejects get an extra line, 该计划明细未填写完整,
        // telling the user to finish them.
        if (!WorkplanAddPlanDetailActivity.isFull(subWorkplan)) {
            textView.append("\n");
            textView.append("(该计划明细未填写完整)");
            String s = textView.getText().toString();
            SpannableStringBuilder style = new SpannableStringBuilder(s);
            // Both spans start at "(", so only the added note turns dark red and is set to 20 px,
            // while the first line keeps its style.
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkred)), s.indexOf("("), s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            CharacterStyle span1 = new AbsoluteSizeSpan(20);
            style.setSpan(span1, s.indexOf("("), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(style);
        }
        //标题与删除图标的id按子计划序号偏移生成
        textView.setId(69757 + ++subWorkplanId);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sub-plan is taken out of the list before its editor opens. onActivityResult
                // puts the returned object back on OK, or on cancel when bIfAdd is false, and
                // finds the row through the position tag passed as llId.
                SubWorkplan swp = (SubWorkplan) v.getTag(R.id.KEY_SUB_PLAN_DOMAIN);
                subWorkplanList.remove(swp);
                intent = new Intent(activity, WorkplanAddPlanDetailActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("subWorkplan", swp);
                bundle.putInt("llId", Integer.parseInt(v.getTag(R.id.KEY_SUB_PLAN_POS).toString()));
                bundle.putBoolean("bIfAdd", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SUB_PLAN_EDIT);
            }
        });
        ImageView imageView = (ImageView) view.findViewById(R.id.workplan_add_detail_title_img);
        imageView.setId(subWorkplanId + 77758);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(activity).setTitle("删除提示").setMessage("您确认要删除该计划明细吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Deletion uses the object and the whole inflated row tagged on the
                            // icon, so list and layout lose the same sub-plan. Failures are only
                            // printed.
                            subWorkplanList.remove((SubWorkplan) v.getTag(R.id.KEY_SUB_PLAN_DOMAIN));
                            workplanAddSub.removeView((View) v.getTag(R.id.KEY_SUB_PLAN_VIEW));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        // The container stores the title id and the title stores the icon id, so onActivityResult
        // can walk from llId to the title and then to the icon.
        textView.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
        textView.setTag(R.id.KEY_SUB_PLAN_IMAGEVIEW_ID, 77758 + subWorkplanId);   //存储图片id
        textView.setTag(R.id.KEY_SUB_PLAN_POS, subWorkplanId);   //存储id
        ll.setTag(R.id.KEY_SUB_PLAN_TITLE_ID, textView.getId());   //存储标题id
        ll.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
        ll.setId(subWorkplanId);
        view.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
        view.setTag(R.id.KEY_SUB_PLAN_TITLE_ID, textView.getId());
        imageView.setTag(R.id.KEY_SUB_PLAN_VIEW, view);   //存储子view
        imageView.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);   //存储domain
        // The view is added before the object is listed; both must happen for the save and delete
        // paths to stay in step.
        workplanAddSub.addView(view);
        subWorkplanList.add(subWorkplan);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 1 to 3 are forwarded to FileUploadActivity as operType. Item 4 matches no case,
        // so choosing it only closes the menu.
        menu.add(0, 1, 1, "手机拍照");
        menu.add(0, 2, 1, "本机相册");
        menu.add(0, 3, 2, "选择本地文件");
        menu.add(0, 4, 3, "取消");
    }

    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
            case 2:
            case 3:
                // Passing the current objectId lets the new upload join the existing attachment
                // group. The result arrives under REQUEST_CODE_FILE.
                intent = new Intent(activity, FileUploadActivity.class);
                intent.putExtra("operType", item.getItemId());
                intent.putExtra("objectId", objectId);
                intent.putExtra("uploadType", 1);
                startActivityForResult(intent, REQUEST_CODE_FILE);
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void loadAttach(FileInfo file) {
        try {
            if (filesLayout.getChildCount() > 0) {
                View view2 = new View(this);
                view2.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
                LP_FW_1_H.setMargins(0, 10, 0, 10);
                // Every file after the first gets a separator above it; removeAttach finds both by
                // child index.
                filesLayout.addView(view2, LP_FW_1_H);
            }

            LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_item_file_edit, null);
            fileIconImageView = (ImageView) view.findViewById(R.id.iv_icon);
            // The icon is chosen from the extension, taken from the last "." of the name, dot
            // included.
            fileIconImageView.setBackgroundResource(AndroidHelper.getTypePic(file.getFileName().substring(file.getFileName().lastIndexOf("."))));
            fileNameTv = (TextView) view.findViewById(R.id.tv_title);
            fileDeleteBtn = (ImageView) view.findViewById(R.id.iv_delete);
            // The file size is shown in green after the name through Html.fromHtml.
            String displayName = file.getFileName() + " <font color='green'>(" + file.getFileSize() + ")</span>";
            fileNameTv.setText(Html.fromHtml(displayName));
            // The FileInfo is tagged on the delete icon so confirmDelete can read it back from the
            // clicked view.
            fileDeleteBtn.setTag(file);
            fileDeleteBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    confirmDelete(v);
                }
            });
            filesLayout.addView(view, LP_FW);
            filesLayout.setVisibility(View.VISIBLE);
            // The scroll view moves to the new row's on-screen position so the attachment just
            // added comes into view.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            scrollView.scrollTo(location[0], location[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDelete(final View v) {
        final FileInfo file = (FileInfo) v.getTag();
        // After confirmation the file is deleted on the server with FileClient.deleteFile. The row
        // is removed only when the response has success code 0; otherwise the server message is
        // shown. Exceptions become a failure toast.
        new AlertDialog.Builder(this).setTitle("提示").setIcon(R.drawable.icon_attachment).setMessage("您确定要删除该文件(" + file.getFileName().toString() + ")吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    FileClient fileClient = new FileClient();
                    resInfo = fileClient.deleteFile(file.getFileId(), "1");
                    if (resInfo != null && resInfo.getSuccess() == 0) {
                        removeAttach(file, v);
                        showToast("删除附件成功!", Toast.LENGTH_SHORT);
                    } else {
                        showToast(resInfo.getMsg(), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("删除附件失败!" + e.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    private void removeAttach(FileInfo file, View view) {
        try {
            // A row's current child index locates its separator. The first file row is at 0; the
            // second file adds separator 1 and row 2. Removing a row at p above 0 drops child p-1,
            // its leading separator. Removing row 0 drops child 1, the separator after it. A lone
            // row has no separator, so this needs at least two children.
            if (filesLayout.getChildCount() > 1) {
                int p = filesLayout.indexOfChild((View) view.getParent());
                filesLayout.removeView(filesLayout.getChildAt(p > 0 ? p - 1 : 1));
            }
            // Once the last file is gone, objectId is cleared so the next upload starts a new
            // group, and the empty list is hidden.
            if (fileList != null && fileList.size() > 0) {
                fileList.remove(file);
            }
            if (fileList != null && fileList.size() == 0) {
                objectId = "";
                filesLayout.setVisibility(View.GONE);
            }
            // The row itself is removed after its separator, because the separator's index was
            // taken from the row's position before anything moved.
            filesLayout.removeView((View) view.getParent());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onBackPressed() {
        cancleWorkplan();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Apart from a cancelled sub-plan edit, only RESULT_OK results are acted on.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SUB_PLAN_EDIT:   //编辑子计划
                    // An edited sub-plan goes back into the list. Its row is found by llId, the
                    // title through the row's title-id tag, and the icon through the title's
                    // icon-id tag. All three are retagged with the returned object so that later
                    // edits and deletes use it.
                    SubWorkplan subWorkplan = (SubWorkplan) data.getExtras().get("subWorkplan");
                    subWorkplanList.add(subWorkplan);
                    int llId = data.getExtras().getInt("llId");
                    LinearLayout ll = (LinearLayout) workplanAddSub.findViewById(llId);
                    ll.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                    TextView tv = (TextView) workplanAddSub.findViewById(Integer.parseInt(ll.getTag(R.id.KEY_SUB_PLAN_TITLE_ID).toString()));
                    tv.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                    ImageView imageView = (ImageView) workplanAddSub.findViewById(Integer.parseInt(tv.getTag(R.id.KEY_SUB_PLAN_IMAGEVIEW_ID).toString()));
                    imageView.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                    /**以下代码刷新子计划列表*/
                    tv.setText("点击编辑计划明细信息");
                    // This path uses the returned getbIfProperty flag, while addSubWorkplanUI
                    // calls isFull, to decide whether the incomplete note is shown.
                    if (!subWorkplan.getbIfProperty()) {
                        tv.append("\n");
                        tv.append("(该计划明细未填写完整)");
                        String s = tv.getText().toString();
                        SpannableStringBuilder style = new SpannableStringBuilder(s);
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkred)), s.indexOf("("), s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        CharacterStyle span1 = new AbsoluteSizeSpan(20);
                        style.setSpan(span1, s.indexOf("("), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv.setText(style);
                    }
                    // The delete prompt quotes the note from "(" onward when the title has one,
                    // and nothing extra for a complete sub-plan.
                    final String title = tv.getText().toString().trim();
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            new AlertDialog.Builder(activity).setTitle("删除提示").setMessage("您确认要删除该计划明细" + (title.contains("(") ? title.substring(title.indexOf("(")) : "") + "吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        subWorkplanList.remove((SubWorkplan) v.getTag(R.id.KEY_SUB_PLAN_DOMAIN));
                                        workplanAddSub.removeView((View) v.getTag(R.id.KEY_SUB_PLAN_VIEW));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                    break;
                case REQUEST_CHECKER:   //计划批阅人
                    // For every chosen unit entry, getUserIdAndNameByDeptId runs with the org id
                    // and dept code. Then the shared Cache maps are copied back into the reviewer
                    // maps, and InitSelPerson("checker") rebuilds the reviewer names and ids.
                    if (!Cache.conUnitNewSel.isEmpty()) {
                        Iterator<Map.Entry<String, LinkedHashMap<String, ContactNew>>> unitIt = Cache.conUnitNewSel.entrySet().iterator();
                        Map.Entry<String, LinkedHashMap<String, ContactNew>> c = null;
                        while (unitIt.hasNext()) {
                            c = unitIt.next();
                            String orgId = c.getKey();
                            Iterator<Map.Entry<String, ContactNew>> it = c.getValue().entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, ContactNew> entry = it.next();
                                getUserIdAndNameByDeptId(orgId, entry.getValue().getDeptCode());
                            }
                        }
                    }
                    copyMapData(Cache.conUnitNewSel, checkerUnitSel, true);
                    copyMapData(Cache.conPersonNewSel, checkerPerSel, true);
                    new InitSelPerson().execute("checker");
                    break;
                case REQUEST_SUB_PLAN_ADD:   //添加子计划
                    // A new sub-plan from the detail screen gets its row and list entry through
                    // addSubWorkplanUI.
                    SubWorkplan subWorkplan2 = (SubWorkplan) data.getExtras().get("subWorkplan");
                    addSubWorkplanUI(subWorkplan2);
                    break;
                case REQUEST_PYCOPY:   //抄送人
                    if (!Cache.conUnitNewSel.isEmpty()) {
                        Iterator<Map.Entry<String, LinkedHashMap<String, ContactNew>>> unitIt = Cache.conUnitNewSel.entrySet().iterator();
                        Map.Entry<String, LinkedHashMap<String, ContactNew>> e = null;
                        while (unitIt.hasNext()) {
                            e = unitIt.next();
                            String orgId = e.getKey();
                            Iterator<Map.Entry<String, ContactNew>> it = e.getValue().entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, ContactNew> entry = it.next();
                                getUserIdAndNameByDeptId(orgId, entry.getValue().getDeptCode());
                            }
                        }
                    }
                    copyMapData(Cache.conUnitNewSel, copyUnitSel, true);
                    copyMapData(Cache.conPersonNewSel, copyPerSel, true);
                    new InitSelPerson().execute("pyCopy");
                    break;
                case REQUEST_CODE_FILE: //附件
                    // The upload screen returns the group id, which may be new, and the uploaded
                    // file. The file is kept in fileList and drawn by loadAttach.
                    filesLayout.setVisibility(View.VISIBLE);
                    objectId = data.getStringExtra("objectId");
                    FileInfo file = (FileInfo) data.getSerializableExtra("fileInfo");
                    fileList.add(file);
                    loadAttach(file);
                    break;
                case REQUEST_NOT_WRITE:
                    // A plan chosen from the not-written list turns this screen into an edit of
                    // that plan. The shared selections and the copy recipients are cleared, and
                    // the reviewer maps are reset later by WorkplanEditAsync.
                    workplanId = data.getStringExtra("id");
                    notWriteTextView.setVisibility(View.GONE);
                    bIfNotWrite = true;
                    Cache.conUnitNewSel.clear();
                    Cache.conPersonNewSel.clear();
                    copyUnitSel.clear();
                    copyPerSel.clear();
                    pyCopyUser.setText("");
                    new WorkplanEditAsync().execute("");
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            //取消编辑时把子计划放回列表
            if (requestCode == REQUEST_SUB_PLAN_EDIT && data != null && data.getExtras() != null) {
                // Only edits re-add here, because an add never took anything out of
                // subWorkplanList.
                if (!data.getExtras().getBoolean("bIfAdd")) {
                    SubWorkplan subWorkplan = (SubWorkplan) data.getExtras().get("subWorkplan");
                    subWorkplanList.add(subWorkplan);
                    int llId = data.getExtras().getInt("llId");
                    LinearLayout ll = (LinearLayout) workplanAddSub.findViewById(llId);
                    ll.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                    TextView tv = (TextView) workplanAddSub.findViewById(Integer.parseInt(ll.getTag(R.id.KEY_SUB_PLAN_TITLE_ID).toString()));
                    tv.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                    ImageView imageView = (ImageView) workplanAddSub.findViewById(Integer.parseInt(tv.getTag(R.id.KEY_SUB_PLAN_IMAGEVIEW_ID).toString()));
                    imageView.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                }
            }
        }
    }

    /**
     * Flattens one person-selection map into comma-joined names and ids. The "checker" sign reads
     * checkerPerSel and "pyCopy" reads copyPerSel. Results are written back on the UI thread in
     * onPostExecute. Unit maps are not read here.
     */
    private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {
        String sign;
        StringBuffer ids;
        Map<String, LinkedHashMap<String, ContactNew>> conMap;
        StringBuffer users;
        LinkedHashMap<String, Contact> map = null;
        String names;
        String nameIds;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ids = new StringBuffer();
            users = new StringBuffer();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            try {
                sign = param[0];
                if (sign.equals("checker")) {
                    conMap = checkerPerSel;
                } else if (sign.equals("pyCopy")) {
                    conMap = copyPerSel;
                }
                if (!conMap.isEmpty()) {
                    Iterator<Map.Entry<String, LinkedHashMap<String, ContactNew>>> it = conMap.entrySet().iterator();
                    Map.Entry<String, LinkedHashMap<String, ContactNew>> c = null;
                    while (it.hasNext()) {
                        c = it.next();
                        Iterator<Map.Entry<String, ContactNew>> cit = c.getValue().entrySet().iterator();
                        Map.Entry<String, ContactNew> cc = null;
                        while (cit.hasNext()) {
                            cc = cit.next();
                            // Ids and names are appended with trailing commas, which are cut at
                            // the last comma below. For example, keys a and b give "a,b," and then
                            // "a,b". Names come from getDeptName.
                            ids.append(cc.getKey()).append(",");
                            users.append(cc.getValue().getDeptName()).append(",");
                        }
                    }
                    names = users.toString();
                    nameIds = ids.toString();
                    names = names.substring(0, names.lastIndexOf(","));
                    nameIds = nameIds.substring(0, nameIds.lastIndexOf(","));
                } else {
                    names = "";
                    nameIds = "";
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the matching name and id fields are set and the names are shown in the
            // text box. A false result changes nothing.
            if (result) {
                if (sign.equals("checker")) {
                    checkerNames = names;
                    checkerIds = nameIds;
                    pyUser.setText(checkerNames);
                } else if (sign.equals("pyCopy")) {
                    sharerNames = names;
                    sharerIds = nameIds;
                    pyCopyUser.setText(sharerNames);
                }
                map = null;
            }
        }
    }

    /**
     * 编辑计划
     */
    private class WorkplanEditAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);

        }

        /**
         * The plan is fetched by workplanId. The task succeeds only with success code 0; otherwise
         * msg is set for the failure toast.
         */
        @Override
        protected Boolean doInBackground(String... param) {
            resInfo = null;
            Boolean flg = true;
            try {
                resInfo = workplanClient.getPlanView(workplanId);
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    flg = true;
                } else {
                    msg = resInfo.getMsg();
                    flg = false;
                }

            } catch (Exception e) {
                msg = "读取计划信息失败";
                flg = false;
            }
            return flg;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    if (resInfo != null && !resInfo.equals("")) {
                        // The stored ids are taken from the response before the form is drawn, so
                        // saving without opening a picker sends the loaded reviewers and copy
                        // recipients again.
                        checkerIds = resInfo.getString("PY_USER_ID").toString();
                        sharerIds = resInfo.getString("COPY_USER_ID").toString();
                        planType = resInfo.getString("PLAN_TYPE");   //计划类型
                        workplanDisplay.setText(resInfo.getString("DISPLAY_TIME"));   //显示时间
                        workplanTitle.setText(resInfo.getString("PLAN_TITLE"));   //计划标题
                        workplanStartTime.setText(resInfo.getString("START_TIME"));   //开始时间
                        workplanEndTime.setText(resInfo.getString("END_TIME"));   //结束时间
                        workplanContent.setText(resInfo.getString("PLAN_CONTENT"));   //计划内容
                        objectId = resInfo.getString("OBJECT_ID");   //附件组，保存时原样带回
                        bIfSwitch = false;   //为了解决联动

                        if (bIfNotWrite) {   //如果是补写计划，只可以改内容
                            // For a plan chosen from the not-written list, the time, type and
                            // reviewer controls are disabled, the draft button is hidden and the
                            // type spinner loses its listener.
                            workplanDisplay.setEnabled(false);
                            workplanStartTime.setEnabled(false);
                            starttimeImageButton.setEnabled(false);
                            workplanEndTime.setEnabled(false);
                            endtimeImageButton.setEnabled(false);
                            pyUser.setEnabled(false);
                            checkerImageButton.setEnabled(false);
                            workplanTypeSpinner.setEnabled(false);
                            workplanType.setEnabled(false);
                            typeImageButton.setEnabled(false);
                            displaytimeImageButton.setEnabled(false);
                            workplanAddDrafts.setVisibility(View.GONE);
                            workplanTypeSpinner.setOnItemSelectedListener(null);
                        }

                        // DISPLAY_TIME and the dates are already in their fields, so
                        // setTypeStringByplanType keeps them instead of choosing defaults.
                        setTypeStringByplanType(planType);   //下拉框显示时间
                        String users = resInfo.getString("PY_USER");
                        // Ids and names are split on commas and paired by index under
                        // Cache.ORG_ID. For example, PY_USER_ID "u1,u2" and PY_USER "A,B" give
                        // {ORG_ID: {u1: A, u2: B}}.
                        String[] tempIdArr = resInfo.getString("PY_USER_ID").split(",");
                        String[] tempNameArr = users.split(",");
                        //reset
                        checkerPerSel.clear();
                        for (int i = 0; i < tempIdArr.length; i++) {
                            if ( checkerPerSel.get(Cache.ORG_ID)==null ) {
                                Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
                                map.put(tempIdArr[i], new ContactNew(1, Cache.ORG_ID, tempIdArr[i], "", tempNameArr[i], ""));
                                checkerPerSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>) map);
                            }else{
                                checkerPerSel.get(Cache.ORG_ID).put(tempIdArr[i], new ContactNew(1, Cache.ORG_ID, tempIdArr[i], "", tempNameArr[i], ""));
                            }
                        }
                        pyUser.setText(users);
                        String copyUsers = resInfo.getString("COPY_USER");
                        String copyIds = resInfo.getString("COPY_USER_ID");
                        //reset
                        copyPerSel.clear();
                        // Copy recipients are rebuilt only when COPY_USER has text, paired the
                        // same way as the reviewers.
                        if (StringHelper.isNotBlank(copyUsers)) {
                            //写法同批阅人
                            String[] tempCopyIdArr = copyIds.split(",");
                            String[] tempCopyNameArr = copyUsers.split(",");
                            for (int i = 0; i < tempCopyIdArr.length; i++) {
                                if ( copyPerSel.get(Cache.ORG_ID)==null ) {
                                    Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
                                    map.put(tempCopyIdArr[i], new ContactNew(1, Cache.ORG_ID, tempCopyIdArr[i], "", tempCopyNameArr[i], ""));
                                    copyPerSel.put(Cache.ORG_ID,  (LinkedHashMap<String, ContactNew>) map);
                                }else{
                                    copyPerSel.get(Cache.ORG_ID).put(tempCopyIdArr[i], new ContactNew(1, Cache.ORG_ID, tempCopyIdArr[i], "", tempCopyNameArr[i], ""));
                                }
                            }
                            pyCopyUser.setText(copyUsers);
                        }
                        List<Map<String, String>> planDetailList = resInfo.getList("PLAN_DETAIL_LIST");
                        //看是否有计划明细
                        int workplanId = 34232;
                        for (Iterator<Map<String, String>> it = planDetailList.iterator(); it.hasNext(); ) {
                            Map<String, String> temp = it.next();
                            SubWorkplan subWorkplan = new SubWorkplan();
                            subWorkplan.setWorkplanDetail(temp.get("PLAN_DETAIL"));
                            subWorkplan.setWorkplanTarget(temp.get("PLAN_TARGET"));
                            // A loaded sub-plan counts as complete only when both its detail and
                            // its target have text. This decides whether its row shows the
                            // incomplete note.
                            if (StringHelper.isNotBlank(temp.get("PLAN_DETAIL")) && StringHelper.isNotBlank(temp.get("PLAN_TARGET"))) {
                                subWorkplan.setbIfProperty(true);
                            } else {
                                subWorkplan.setbIfProperty(false);
                            }
                            subWorkplan.setId((++workplanId) + "");
                            addSubWorkplanUI(subWorkplan);
                        }
                        bIfSwitch = true;
                    }

                    // Each entry of PLAN_FILE_LIST becomes a FileInfo in fileList and a row
                    // through loadAttach, so these files can be deleted like new uploads.
                    List<Map<String, String>> ls = resInfo.getList("PLAN_FILE_LIST");
                    //计划附件处理
                    if (ls != null && ls.size() > 0) {
                        for (int i = 0; i < ls.size(); i++) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.setFileId(ls.get(i).get("PLAN_FILE_ID"));   //id
                            fileInfo.setFileName(ls.get(i).get("PLAN_FILE_TITLE"));   //标题
                            fileInfo.setFileType(ls.get(i).get("PLAN_FILE_TYPE"));
                            fileInfo.setFileSize(ls.get(i).get("PLAN_FILE_SIZE"));
                            fileList.add(fileInfo);
                            loadAttach(fileInfo);
                        }
                    }
                } else {
                    // The server or exception message is preferred, with a fixed fallback text.
                    if (msg != null && !msg.equals("")) {
                        showToast(msg, 2000);
                    } else {
                        showToast("获取计划信息失败！", 2000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The progress dialog is dismissed in all cases, including after an exception
                // while filling the form.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * 保存计划
     */
    private class WorkplanSaveAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "", "正在保存数据,请稍候...", true);

        }

        @Override
        protected Boolean doInBackground(String... param) {
            resInfo = null;
            try {
                // All form state goes out in one call. workplanId identifies the plan being
                // edited, and objectId carries the attachment group.
                resInfo = workplanClient.addPlan(workplanId, workplanTitleVal, planType, saveState, timeValue, startTime, endTime, checkerIds, checkerNames, sharerIds, sharerNames, workplanContentVal, workplanDetailListVal, objectId);
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "计划保存失败！";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    if (saveState.equals("00A")) {
                        showToast("发送计划成功!", 2000);
                        //发送计划后当前用户在批阅人里会刷新出一个小红点
                        if (checkerIds.contains(Cache.SID)) {
                            refreshUnread("menu_office_plan", 1);
                        }
                    } else {
                        showToast("暂存计划成功!", 2000);
                    }
                    // The caller receives the type, sub-type, save state and orignalType. A
                    // refresh broadcast is sent before the screen finishes.
                    intent = new Intent();
                    intent.putExtra("listType", "00A");
                    intent.putExtra("planType", planType);
                    intent.putExtra("subType", subType);
                    intent.putExtra("saveState", saveState);
                    intent.putExtra("orignalType", orignalType);
                    setResult(RESULT_OK, intent);
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
                    finish();
                } else {
                    // The message shown is msg first, then the server message, then a fixed text.
                    if(StringHelper.isNotBlank(msg)){
                        showToast(msg, 2000);
                    }else if(resInfo!=null && StringHelper.isNotBlank(resInfo.getMsg())){
                        showToast(resInfo.getMsg(),2000);
                    }else{
                        showToast("提交失败！", 2000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("提交失败！", 2000);
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * 获取未写计划
     */
    private class getNotWritePlan extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "", "正在获取未写计划,请稍候...", false);

        }

        @Override
        protected Boolean doInBackground(String... param) {
            try {
                // One page, pageNo, of plans the user still has to write is requested, and the
                // task succeeds only with success code 0.
                resInfo = workplanClient.getNotWriteList(pageNo);
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "获取未写计划失败!";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    List<Map<String, String>> tmpList = resInfo.getList("REPORT_LIST");   //标题列表
                    nextPageNo = resInfo.getString("NEXT_PAGE");
                    if (tmpList != null && tmpList.size() > 0) {
                        //方便补写计划返回时的页码处理
                        pageNo = String.valueOf(Integer.parseInt(pageNum) + 1);
                        //拼接标题
                        for (Map<String, String> resMap : tmpList) {
                            // Each entry's text joins PLAN_TITLE with RULE_CREATER, and the map is
                            // added to the shared list that WorkplanNotWriteActivity receives.
                            String s = resMap.get("PLAN_TITLE") + "  (" + resMap.get("RULE_CREATER") + "要求你写的计划)";
                            Map<String, String> m = new HashMap<String, String>();
                            m.put("show", s);
                            m.put("id", resMap.get("PLAN_ID").toString());
                            list.add(m);
                        }
                        notWriteTextView.setVisibility(View.VISIBLE);
                        // The link opens the not-written list with the entries, the current page
                        // and NEXT_PAGE. The choice returns under REQUEST_NOT_WRITE.
                        notWriteTextView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                intent = new Intent(activity, WorkplanNotWriteActivity.class);   //跳转界面
                                intent.putExtra("pageNextNum", nextPageNo);
                                intent.putExtra("pageNum", pageNo);
                                bundle = new Bundle();
                                bundle.putSerializable("list", (Serializable) list);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_NOT_WRITE);
                            }
                        });
                    } else {
                        // An empty page only shows a toast, and the not-written link stays hidden.
                        showToast("您没有未写计划!", 2000);
                    }
                } else {
                    if (StringHelper.isNotBlank(msg)) {
                        showToast(msg, 2000);
                    } else if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
                        showToast(resInfo.getMsg(), 2000);
                    } else {
                        showToast("获取未写计划失败!", 2000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("获取未写计划失败!", 2000);
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}

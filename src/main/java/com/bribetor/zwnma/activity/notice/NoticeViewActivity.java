/*
 * Shows one notice in detail. onCreate reads the notice id, title and navigation flags from the
 * launching Intent, checks or restores the login session, builds the views and starts
 * NoticeViewAsy. That task fetches the notice through NoticeClient and updates unread counts and
 * the widget. It then fills in the title, date, HTML body, attachments and audit state, and uses
 * ALLOW_COMMENT and AUDIT_RIGHT to decide which actions the top menu and the comment bar offer.
 * The menu leads to sharing, the comment list or the audit screen, and submitCommentAsync posts
 * the text typed in the bottom bar.
 */
package com.bribetor.zwnma.activity.notice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.components.yxapi.YXJavascriptInterface;
import com.bribetor.components.yxapi.YXWebViewClient;
import com.bribetor.components.yxapi.YixinUtils;
import com.bribetor.util.Cache;
import com.bribetor.util.Configuration;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.NoticeClient;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.service.AppWidgetService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 信息公告详情
 *
 */

public class NoticeViewActivity extends BaseActivity {

    /**
     * A new client is created inside each background task before its request. Both tasks write the
     * inherited resInfo field, which their onPostExecute then reads.
     */
    private NoticeClient client;


    // 消息ID
    private String noticeId;

    /**
     * Raw ALLOW_COMMENT value from the detail response and null until the load finishes. Only "1"
     * shows the comment bar and adds the 评论 menu item.
     */
    private String allowCommont;
    /**
     * Raw AUDIT_RIGHT value. Only "1" adds the 审核 menu item, and when both this and allowCommont
     * are "0" the top button is hidden.
     */
    private String strAllAudit;

    private TextView noticeTitle;

    private ScrollView noticeLayout;

    private TextView noticeDate;

    private TextView noticeAuditTit;
    private TextView noticeAuditCon;

    private WebView noticeContent;

    private TextView noticeIssue;

    private TextView noticeRange;

    private LinearLayout fileView;

    private LinearLayout fileContains;

    /**
     * Filled from INFO_FILE_LIST once the detail arrives. It starts empty, so the attachment block
     * stays hidden when the response lists no files.
     */
    private List<FileInfo> fileList = new ArrayList<FileInfo>();

    private TextView clickTimes;

    private LinearLayout bottomLL;

    private EditText bottomEditText;

    private Button bottomButton;

    private Button optButton;


    /**
     * Only passed on unchanged to the audit screen.
     */
    private boolean bIfFromHome;
    /**
     * When true, back press opens MainFragment instead of returning to the caller. It is forced
     * true when the screen is launched with a from value and a session already exists.
     */
    private boolean bIfBackToMain;

    /**
     * String form of the caller's unread count. Back navigation hands it back minus one, so "5"
     * becomes "4".
     */
    private String count;//未读消息数
    private boolean unReadFlag;//查看了未阅读的消息后，修改顶部导航的未读消息数

    /**
     * Compared with "未读". A null state skips all unread-result handling.
     */
    private String state = "";//当前是已读还是未读
    private String from;
    private TextView noticeTitleName;
    private String titleName = "";

    /**
     * Final HTML given to the WebView: the table style block followed by the rewritten body.
     */
    String content;
    /**
     * Set only when the comment request throws. A refusal reported by the server leaves it blank,
     * so the generic failure toast is shown instead.
     */
    private String msg;

    // 重载onCreate方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zw_notice_view);

        // Stores this instance in the inherited activity field, which the tasks and listeners use
        // as their Context.
        activity = this;

        noticeId = getIntent().getStringExtra("NOTICEID");
        titleName = getIntent().getStringExtra("TITLENAME");
        bIfBackToMain = getIntent().getBooleanExtra("bIfBackToMain", false);
        bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
        unReadFlag = getIntent().getBooleanExtra("unReadFlag", false);
        count = getIntent().getStringExtra("COUNT");
        state = getIntent().getStringExtra("state");
        from = getIntent().getStringExtra("from");
        // Without a from value, the caller must supply a non-empty id and a non-empty title.
        // initView needs the title to measure and truncate it.
        if (StringHelper.isBlank(from)) {
            if (noticeId == null || titleName == null || noticeId.equals("") || titleName.equals("")) {
                showToast("参数传递错误！", 2000);
                finish();
            } else {
                // With an empty session id, assignCacheData is tried first. Only a true result
                // lets the screen load; otherwise it shows a login toast and closes.
                if (StringHelper.isBlank(Cache.SESSION_ID)) {
                    if (assignCacheData()) {
                        initView();
                        new NoticeViewAsy().execute("");
                    } else {
                        showToast("您还没有登录!", 2000);
                        finish();
                    }
                } else {
                    initView();
                    new NoticeViewAsy().execute("");
                }
            }
        } else {
            // Launches that carry a from value skip the id and title check and go straight to the
            // session check.
            if (StringHelper.isBlank(Cache.SESSION_ID)) {
                if (assignCacheData()) {
                    initView();
                    new NoticeViewAsy().execute("");
                } else {
                    showToast("您还没有登录!", 2000);
                    finish();
                }
            } else {
                // Screens opened this way with an existing session return to the main screen on
                // back.
                bIfBackToMain = true;
                initView();
                new NoticeViewAsy().execute("");
            }
        }
        // These listeners are attached even on paths that already called finish(). The views exist
        // because setContentView ran first.
        ImageView backView = (ImageView) this.findViewById(R.id.notice_view_back);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView homeImgView = (ImageView) this.findViewById(R.id.notice_view_home);
        homeImgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回首页
                startActivity(new Intent(NoticeViewActivity.this, MainFragment.class));
            }
        });
    }

    /**
     * 按下返回键
     */
    @Override
    public void onBackPressed() {
        // A main-screen return takes priority. Otherwise an unread notice reports COUNT back
        // through setResult before closing, and any other state uses the default back behaviour.
        if (bIfBackToMain) {
            if (bIfBackToMain) {
                intent = new Intent(activity, MainFragment.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        } else {
            if (state != null && state.equals("未读")) {
                intent = new Intent();
                intent.putExtra("COUNT",
                        count == null ? 1 : (Integer.parseInt(count) - 1) + "");
                setResult(RESULT_OK, intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }

    }

    private void initView() {
        noticeTitle = (TextView) this.findViewById(R.id.notice_titlename);
        // Keeps the header short: a 12-character title shows its first 7 characters plus "...", 10
        // characters in all.
        if (titleName.length() > 10) {
            titleName = titleName.substring(0, 7) + "...";
        }
        noticeTitle.setText(titleName);

        optButton = (Button) this.findViewById(R.id.top_btn_opt);
        optButton.setBackgroundResource(R.drawable.mission_view_my_write);

        // noticeTitle is rebound here from the header label to the body title view. Later setText
        // calls and the share title therefore use the body view.
        noticeTitle = (TextView) this.findViewById(R.id.noitce_view_title);
        noticeTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
        noticeDate = (TextView) this.findViewById(R.id.notice_view_date_content);
        noticeAuditTit = (TextView) this.findViewById(R.id.notice_view_audit_title);
        noticeAuditCon = (TextView) this.findViewById(R.id.notice_view_audit_content);

        noticeContent = (WebView) this.findViewById(R.id.notice_view_content);
        noticeContent.setBackgroundColor(getResources().getColor(R.color.white));
        // JavaScript is enabled so page scripts can call the object exposed as "imagelistner".
        // That object receives the body title text as it stands at setup, before the detail load
        // sets it.
        noticeContent.getSettings().setJavaScriptEnabled(true);
        noticeContent.addJavascriptInterface(new YXJavascriptInterface(this,noticeTitle.getText().toString()), "imagelistner");
        noticeContent.setWebViewClient(new YXWebViewClient());
        noticeIssue = (TextView) this.findViewById(R.id.notice_view_issue_content);

        noticeRange = (TextView) this.findViewById(R.id.notice_view_range_content);

        fileView = (LinearLayout) this.findViewById(R.id.file_view);

        fileContains = (LinearLayout) this.findViewById(R.id.file_contains);

        clickTimes = (TextView) this.findViewById(R.id.notice_view_click_time);

        bottomLL = (LinearLayout) this.findViewById(R.id.nitice_view_bottom_ll);

        bottomEditText = (EditText) this.findViewById(R.id.nitice_view_bottom_edt);

        bottomButton = (Button) this.findViewById(R.id.nitice_view_bottom_btn);
        bottomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rejects blank text and any '<' or '>', with '<' checked first. For "a<b" the
                // toast appears and index 1 to 2, the '<', is selected.
                String content = bottomEditText.getText().toString().trim();
                if (StringHelper.isBlank(content)) {
                    showToast("请输入评论内容!", 2000);
                } else if (content.indexOf("<") > -1) {
                    showToast("请不要输入特殊字符!", 2000);
                    bottomEditText.setSelection(content.indexOf("<"), (content.indexOf("<") + 1));
                } else if (content.indexOf(">") > -1) {
                    showToast("请不要输入特殊字符!", 2000);
                    bottomEditText.setSelection(content.indexOf(">"), (content.indexOf(">") + 1));
                } else {
                    // The background task reads the text again from the field rather than using
                    // this trimmed local copy.
                    new submitCommentAsync().execute("");
                }

            }
        });

        // This first action opens the comment list directly. initPopMenuBtn replaces the listener
        // once the detail has loaded.
        optButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, NoticeCommentListActivity.class);
                intent.putExtra("noticeId", noticeId);
                startActivity(intent);
            }
        });
    }

    /**
     * Titles longer than 30 characters get a fixed height of 100 pixels. Shorter ones keep their
     * layout height.
     */
    private void noticeTile(String title) {
        if (title.length() > 30) {
            noticeTitle.setHeight(100);
        }

    }

    /**
     * 初始化PopMenuWindow按钮
     */
    private void initPopMenuBtn() {
        optButton = (Button) this.findViewById(R.id.top_btn_opt);
        optButton.setBackgroundResource(R.drawable.mission_view_my_write);
        optButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Share, id 1, is always listed. Comment, id 2, and audit, id 3, depend on the
                // loaded flags, so the menu reflects the response each time it opens.
                List<PopMenu> ls = new ArrayList<PopMenu>();
                ls.add(new PopMenu(1, "    分享", R.drawable.share_notice));
                if (StringHelper.isNotBlank(allowCommont) && allowCommont.equals("1")) {
                    ls.add(new PopMenu(2, "    评论",
                            R.drawable.comment_notice));
                }
                if (StringHelper.isNotBlank(strAllAudit) && strAllAudit.equals("1")) {
                    ls.add(new PopMenu(3, "    审核",
                            R.drawable.notice_view_audit));
                }
                PopMenuWindow dw = new PopMenuWindow(v, ls, onMenuClickListener, "right", null);

                // Anchors the popup at the top-right, offset down by the button height plus 45
                // pixels.
                dw.showAtLocationOwn(v, Gravity.TOP | Gravity.RIGHT, 0, v.getHeight() + 45);
            }
        });
    }

    private class NoticeViewAsy extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed in onPostExecute's finally block on every outcome.
            progressDialog = CustomProgressDialog.show(activity, "","正在获取公告详情,请稍候...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            client = new NoticeClient();
            try {
                // Any exception, including one from Integer.parseInt on count, makes the task
                // return false.
                resInfo = client.noticeView(noticeId);
                // 查询成功后修改首页对应条目中的未读消息数
                if (unReadFlag) {
                    // 刷新首页
                    refreshUnread("menu_personal_infos", -1);
                    // 刷新Widget
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
                } else {
                    // Sets the decremented COUNT as the result here as well, so the caller
                    // receives it however the screen is closed.
                    if (state != null && state.equals("未读")) {
                        intent = new Intent();
                        intent.putExtra(
                                "COUNT",
                                count == null ? 1 : (Integer.parseInt(count) - 1) + "");
                        setResult(RESULT_OK, intent);
                        // 刷新Widget
                        sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
                    }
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
            try {
                if (result) {
                    // The widget service starts whenever the request returned without throwing,
                    // even if the server then reports failure.
                    startService(new Intent(getApplicationContext(),
                            AppWidgetService.class));
                    // A success code of 0 fills the view. Any other value shows the server's
                    // message.
                    if (resInfo != null && resInfo.getSuccess() == 0) {
                        noticeTitle.setText(resInfo.getString("BULLETIN_TITLE"));
                        noticeTile(noticeTitle.getText().toString());
                        noticeDate.setText(resInfo.getString("SEND_TIME"));
                        String audit_state = resInfo.getString("AUDIT_STATE");
                        allowCommont = resInfo.getString("ALLOW_COMMENT");

                        strAllAudit = resInfo.getString("AUDIT_RIGHT");// 是否显示审核
                        // Prepended so that tables in the body draw collapsed 2px cell borders.
                        String contentStyle = "<style type=text/css> table{ border-collapse:collapse;}   th, td{   border: 2px solid ;} </style>";
                        content = resInfo.getString("BULLENIN_CONTENT");
                        // Zero line heights are rewritten to 20px for both quote styles, so the
                        // lines don't overlap.
                        content = content.replaceAll("style=\"line-height: 0px;\"", "style=\"line-height: 20px;\"");
                        content = content.replaceAll("style='line-height: 0px;'", "style='line-height: 20px;'");

                        // The WebView loads with a null base URL, so relative sources are made
                        // absolute: src="../../img.png" becomes src="<oaUrl>/../../img.png".
                        String s = content.replaceAll("src=\"\\.\\./\\.\\./", "src=\"" + getOaUrl() + "/\\.\\./\\.\\./");
                        content = contentStyle + s;
                        noticeContent.loadDataWithBaseURL(null, content, "text/html", Constants.CHAR_SET, null);
                        noticeContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                        noticeContent.setVisibility(View.VISIBLE);
                        noticeIssue.setText(resInfo.getString("SEND_PERSON"));
                        noticeRange.setText(resInfo.getString("SCOPE_STATE"));
                        clickTimes.setText(resInfo.getString("CLICK_NUM"));

                        // Each map in the list becomes one FileInfo appended to fileList, which
                        // setFileRowView then renders inside fileContains.
                        List<Map<String, String>> ls = resInfo.getList("INFO_FILE_LIST");
                        if (ls != null && ls.size() > 0) {
                            for (int i = 0; i < ls.size(); i++) {
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.setFileId(ls.get(i).get("INFO_FILE_ID"));
                                fileInfo.setFileName(ls.get(i).get("INFO_FILE_TITLE"));
                                fileInfo.setFileType(ls.get(i).get("INFO_FILE_TITLE"));
                                fileInfo.setFileSize(ls.get(i).get("INFO_FILE_SIZE"));
                                fileInfo.setaUrl(ls.get(i).get("INFO_FILE_URL"));
                                fileList.add(fileInfo);
                            }
                        }
                        if (fileList != null && fileList.size() > 0) {
                            fileView.setVisibility(View.VISIBLE);
                            setFileRowView(fileContains, activity, fileList, 1);
                        }
                        // A null or empty audit state keeps both audit views hidden.
                        if (audit_state == null || audit_state.equals("")) {
                        } else {
                            noticeAuditTit.setVisibility(View.VISIBLE);
                            noticeAuditCon.setVisibility(View.VISIBLE);
                            noticeAuditCon.setText(resInfo.getString("AUDIT_STATE"));
                        }
                        if (StringHelper.isNotBlank(allowCommont) && allowCommont.equals("1")) {
                            bottomLL.setVisibility(View.VISIBLE);
                        }
                        // Swaps the direct comment-list action for the popup menu now that the
                        // flags are known.
                        initPopMenuBtn();
                        // Hidden only when both flags are explicitly "0". Blank or missing values
                        // keep the button.
                        if (StringHelper.isNotBlank(allowCommont) && allowCommont.equals("0") && StringHelper.isNotBlank(strAllAudit) && strAllAudit.equals("0")) {
                            optButton.setVisibility(View.GONE);
                        }
                    } else {
                        String ss = resInfo.getMsg();
                        // Drops everything up to the first colon, so "E1:timeout" is shown as
                        // "timeout".
                        if (ss.contains(":")) {
                            ss = ss.substring(ss.indexOf(":") + 1, ss.length());
                        }
                        showToast(ss, Toast.LENGTH_LONG);
                    }
                } else {
                    showToast("获取公告详情失败！", Toast.LENGTH_LONG);
                    // Launches from the widget have no caller screen to fall back to, so failure
                    // opens the main screen.
                    if (StringHelper.isNotBlank(from) && from.equals("widget")) {

                        startActivity(new Intent(NoticeViewActivity.this, MainFragment.class));
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown while filling the views follow the same widget fallback.
                if (StringHelper.isNotBlank(from) && from.equals("widget")) {
                    startActivity(new Intent(NoticeViewActivity.this, MainFragment.class));
                }
                e.printStackTrace();
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        }
    }


    /**
     * The switch ids match those assigned in initPopMenuBtn.
     */
    private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {

        @Override
        public void onClick(View v, Object item) {
            PopMenu menu = (PopMenu) item;
            switch (menu.getId()) {
                case 1:

                    // The share link combines the yiXinUrl configuration property, the notice id
                    // and Cache.SID.
                    String appname = getResources().getString(R.string.app_name);
                    // 弹出分享选择框
                    YixinUtils.share(NoticeViewActivity.this, 4, appname + "-信息分享", noticeTitle.getText().toString(),
                            Configuration.getPropertyByStr("yiXinUrl") + "/info/info_detail.html?infoId=" + noticeId + "&userId=" + Cache.SID);
                    break;
                case 2:
                    // 评论
                    intent = new Intent(activity, NoticeCommentListActivity.class);
                    intent.putExtra("noticeId", noticeId);
                    startActivity(intent);
                    break;
                case 3:
                    // 审核
                    intent = new Intent(activity, NoticeAuditDialogActivity.class);
                    intent.putExtra("noticeId", noticeId);
                    intent.putExtra("titleName", titleName);
                    intent.putExtra("state", state);
                    intent.putExtra("bIfBackToMain", bIfBackToMain);
                    intent.putExtra("bIfFromHome", bIfFromHome);
                    intent.putExtra("COUNT", count);
                    intent.putExtra("from", from);
                    startActivity(intent);
                    finish();
                    break;

                default:
                break;
            }

        }
    };


    /**
     * Posts the comment bar text for this notice and reports the outcome by toast.
     */
    class submitCommentAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // Disabling the button blocks repeat submissions while a request is running.
            bottomButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            client = new NoticeClient();
            try {
                resInfo = client.addComment(noticeId, bottomEditText.getText().toString().trim());
                // Only a success code of 0 counts as posted. A null result or any other code
                // returns false.
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "提交评论失败!";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {
                if (result) {
                    showToast("发表评论成功!", 2000);
                    // The input is cleared only on success, so failed text stays for another try.
                    bottomEditText.setText("");
                } else if (StringHelper.isNotBlank(msg)) {
                    showToast(msg, 2000);
                } else {
                    showToast("提交评论失败!", 2000);
                }
            } catch (Exception e) {
                showToast("提交评论失败!", 2000);
            } finally {
                // Re-enabled in finally, so every outcome, including a thrown exception, restores
                // the button.
                bottomButton.setEnabled(true);
            }
        }
    }
}

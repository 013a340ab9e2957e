/*
 * Main screen activity for a phone or pad layout. On creation it opens the contact database,
 * registers a download-result receiver, shows ZwMainFragment and starts the background services
 * and push registration. The int field flag records which page fills the screen, and
 * onBackPressed, the bottom-bar styling and the download receiver all branch on it. Avatar changes
 * run as a chain of activity results: the popup's showPickDialog starts the camera (request 1) or
 * the album (request 2), each result is sent to the crop screen (request 3), and the crop result
 * goes to the popup's static setPicToView. Pending app downloads live in three places that are
 * kept in step: downloadQueue, Cache.APP_DOWNLOAD_QUEUE and the APP_STORE_DOWNLOAD preferences
 * file.
 */
package com.bribetor.zwnma.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ffcs.android.mc.MCRegistration;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.navigation.Navigation;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.AsyncImageLoader.ImageCallback;
import com.bribetor.util.Cache;
import com.bribetor.util.CompleteQuit;
import com.bribetor.util.Configuration;
import com.bribetor.util.FileHelper;
import com.bribetor.util.MD5Utils;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.app.AppFragment;
import com.bribetor.zwnma.activity.calendar.CalendarEditActivity;
import com.bribetor.zwnma.activity.collaborate.CollborateAddActivity;
import com.bribetor.zwnma.activity.contact.ConDeptFragment;
import com.bribetor.zwnma.activity.mail.MailAddActivity;
import com.bribetor.zwnma.activity.meeting.MeetingApplyActivity;
import com.bribetor.zwnma.activity.mission.MissionAddActivity;
import com.bribetor.zwnma.activity.notice.NoticeAddActivity;
import com.bribetor.zwnma.activity.report.ReportAddActivity;
import com.bribetor.zwnma.activity.workplan.WorkplanAddActivity;
import com.bribetor.zwnma.adapter.ZwGridAdapter;
import com.bribetor.zwnma.adapter.ZwMainListAdapter;
import com.bribetor.zwnma.client.HomeClient;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.notification.Notifier;
import com.bribetor.zwnma.service.AppIntentService;
import com.bribetor.zwnma.service.AppWidgetService;
import com.bribetor.zwnma.service.ContactServiceNew;
import com.bribetor.zwnma.service.NmaService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Descption:主界面
 * <p/>
 * <p/>
 */
public class MainFragment extends FragmentActivity {
    /**
     * Display width in pixels, written in onCreate. Because it is public and static, other classes
     * can read it once this activity has been created.
     */
    public static int screenWidth;
    /**
     * Navigation entries for the home grid. initAdministrativeOffice replaces the whole list with
     * one parsed from menu JSON. The field is static, so every instance shares the latest list.
     */
    private static List<Navigation> navs = new ArrayList<Navigation>();
    /**
     * Pending downloads, each stored as one comma-separated string. The receiver passes field 1 as
     * the download id and field 4 as the URL. getDownloadInfo refills this queue and dLsaveFile
     * empties it into the cache and preferences.
     */
    Queue<String> downloadQueue = new LinkedList<String>();
    /**
     * Registered in registerBroadcastReceiver during onCreate and unregistered in onDestroy, so it
     * only receives while the activity exists.
     */
    private AppResponseReceiver receiver;
    /**
     * Codes passed to appFragment.sendMessage when the app-center page is showing. Each one
     * matches a downloadResult value handled in AppResponseReceiver.
     */
    private final static int DOWNLOAD_WORK = 1;
    private final static int DOWNLOAD_OK = 2;
    private final static int DOWNLOAD_ERROR = 3;
    private final static int DOWNLOAD_HAVE = 4;
    private final static int NOSDCRID = 5;
    private final static int NOSPACE = 6;
    /**
     * Semi-transparent overlay that showAnimation adds over maskLayout while the write menu is
     * open. Touching it closes the menu, and hideAnimation removes it.
     */
    private TextView maskTextView = null;
    private ImageView homeImageView, contactImageView, approvalImageView, writeEmailIcon, writeBulletinIcon,
            writeCollaborateIcon, writeMeetingIcon, writeMissionIcon, writePlanIcon, writeReportIcon,
            writeCalendarIcon;
    /**
     * Jackson mapper. It turns Cache.MENUS_TOP into JSON, both for storing and for comparing with
     * the stored copy, and reads menu JSON back into Navigation lists.
     */
    private ObjectMapper mapper = new ObjectMapper();
    protected CustomProgressDialog progressDialog;
    private TextView messageView, administrationTextView, assistTextView;
    private static HomeClient client = new HomeClient();
    private AppFragment appFragment;
    private ZwAssistFragment zwAssistFragment;
    /**
     * Current page: 0 after either top tab is chosen, 1 when init shows the home fragment, 2 for
     * the contacts page checked in onBackPressed, and 3 after showAppFragment. Back presses,
     * changeBottomImgAndBg and the download receiver all branch on this value.
     */
    private int flag = 0;
    protected ImageView functionIcon;
    private ImageView orgLogoImageView, addAppImageView;
    private ListView mainListView;
    private ZwGridAdapter zwGridAdapter;
    private TextView orgNameTextView;
    private MainHomeFragment homeFragment;
    private ZwMainFragment zwMainFragment;
    private LeftFragment leftFragment;
    private ConDeptFragment deptFragment;
    /**
     * outTA slides a write icon into view and inTA slides it out again. The two rotations spin
     * functionIcon when the menu opens or closes.
     */
    private TranslateAnimation outTA, inTA;
    private RotateAnimation clockwiseAm, anticlockwiseAm;
    private FrameLayout maskLayout;
    private Activity activity;
    protected LinearLayout leftLinearLayout;
    private ContactDbHelperNew dbHelper;
    private LinearLayout homeLL, mainLayout, assistLayout;
    private boolean settingButton = true;
    private GridView mainGridview;
    /**
     * These values match the literals 1, 2 and 3 that onActivityResult switches on and that the
     * camera, album and crop launches pass to startActivityForResult.
     */
    private final int REQUEST_CODE_CAMERA = 1;
    private final int REQUEST_CODE_ALBUM = 2;
    private final int REQUEST_CODE_CROP_PHOTO = 3;
    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this activity with CompleteQuit so quit() can finish it through exitAll.
        // onDestroy removes it again with popActivity.
        CompleteQuit.getInstance().pushActivity(this);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Keeps the soft keyboard hidden when the screen opens and resizes the layout, rather than
        // covering it, when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);

        // Runs only when the activity is re-created from saved state. It re-reads device info and
        // reads back the Cache parcel that onSaveInstanceState stored under the key "cache".
        if (savedInstanceState != null) {
            AndroidHelper.initMobileInfo(this);
            Cache cache = Cache.getInstance();
            cache = savedInstanceState.getParcelable("cache");
        }
        activity = this;
        // Chooses the layout by Cache.ISPAD. Both layouts must contain every view id looked up
        // below, or findViewById returns null and the listener setup throws.
        if (!Cache.ISPAD) {
            setContentView(R.layout.zw_phone_main);
        } else {
            setContentView(R.layout.zw_main);
        }

        // Opened here and checked again in onResume, which reopens it if it was closed while the
        // activity was in the background.
        dbHelper = new ContactDbHelperNew(this);
        dbHelper.open();


        // 注册广播接收器
        registerBroadcastReceiver();


        // Has to run after setContentView, because it looks up views and replaces the contents of
        // the nma_main_linearLayout container.
        initMain();
        administrationTextView = (TextView) findViewById(R.id.administrationTextView);
        assistTextView = (TextView) findViewById(R.id.assistTextview);

        mainLayout = (LinearLayout) findViewById(R.id.nma_main_btn_home);
        assistLayout = (LinearLayout) findViewById(R.id.nma_main_btn_assist);
        mainLayout.setOnClickListener(mainLayoutListener);
        assistLayout.setOnClickListener(assistListener);

        // When no external storage is mounted, the user only gets a warning toast and start-up
        // continues.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
            Toast.makeText(this, "由于您的手机没有sd卡,可能导致某些功能无法正常使用,例如通讯录头像", Toast.LENGTH_LONG).show();
        }
        // Starts the services and refreshes push registration on every creation of this activity.
        startNmaService();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the Cache singleton as a Parcelable so onCreate can read it back after the process
        // is re-created.
        savedInstanceState.putParcelable("cache", Cache.getInstance());
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Makes sure dbHelper exists and is open before the user works with the screen again. It
     * creates a new helper when the field is null and reopens one that reports it is closed.
     */
    public void onResume() {
        super.onResume();
        if (dbHelper == null) {
            dbHelper = new ContactDbHelperNew(this);
            dbHelper.open();
        }
        if (!dbHelper.bIfDBOpen()) {
            dbHelper.open();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support FragmentActivity puts the fragment index in the upper 16 bits of request
        // codes started from fragments. A non-zero upper half means a fragment made the request,
        // so this method stops and handles only its own codes 1 to 3.
        if ((requestCode >> 16) != 0) return; // 碎片（如助手页）的结果已由 super 交给该碎片

        // Cancelled or failed results are ignored, so the avatar chain stops at whichever step the
        // user backed out of.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera result. The path header/<SID>.png must match the file the camera was told
                // to write to through EXTRA_OUTPUT in showPickDialog.
                case 1:
                    String fileBasePath = FileHelper.FILE_DIR + File.separator + "header" + File.separator;
                    String fileName = Cache.SID + ".png";
                    File temp = new File(fileBasePath + fileName);
                    // If the camera wrote the file, it is cropped from its file URI. On the one
                    // device model matched here, no output file was requested, so the thumbnail
                    // Bitmap in the result's "data" extra is cropped instead.
                    if (temp.exists() && !AndroidHelper.getModel().equals("Coolpad 5891")) {
                        startPhotoZoom(Uri.fromFile(temp));
                    } else {
                        Bitmap bm = (Bitmap) data.getExtras().get("data"); // 获取相机返回的数据，并转换为Bitmap图片格式
                        if (bm != null) {
                            startPhotoZoom(bm);
                        }

                    }
                    break;
                // Album result. Normally the picked image's URI goes straight to the crop screen.
                // On the one matched model the image is first decoded through MediaStore and
                // cropped as a Bitmap. Read errors are only printed.
                case 2:
                    if (data != null && !AndroidHelper.getModel().equals("Coolpad 5891")) {
                        startPhotoZoom(data.getData());
                    }else if (data != null) {
                        try {
                            Bitmap bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
                            startPhotoZoom(bm);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Crop result. Because the crop was started with return-data set to true, the
                // cropped image comes back in this intent, and the phone or pad popup's static
                // setPicToView handles it.
                case 3:
                    if (data != null) {
                        if (!Cache.ISPAD) {
                            ZWMorePopupWindow.setPicToView(data);
                        } else {
                            ZWPadMorePopupWindow.setPicToView(data);
                        }

                    }
                    break;
                // Any other successful request code rebuilds navs from the stored or server menu
                // and attaches a fresh ZwGridAdapter to mainGridview.
                default:
                    initAdministrativeOffice();
                    zwGridAdapter = new ZwGridAdapter(activity, navs);
                    mainGridview.setAdapter(zwGridAdapter);
                    break;
            }
        }
    }

    /**
     * 开启nma service
     */
    protected void startNmaService() {
        // 启动Notification服务
        startService(new Intent(getApplicationContext(), NmaService.class));
        // 启动AppWidget服务
        startService(new Intent(getApplicationContext(), AppWidgetService.class));

        // 启动联系人服务
        Intent intent = new Intent(getApplicationContext(), ContactServiceNew.class);
        // Sends the current organisation id so the contact service works on that organisation.
        intent.putExtra("org_id", Cache.ORG_ID);
        startService(intent);
        // Push-service start and registration run after the other three services have been
        // started.
        startRC();
    }

    /**
     * 注册推送消息服务
     */
    protected void onRegister() {
        MCRegistration client = new MCRegistration();
        try {
            String packageName = getApplication().getPackageName();
            String version = AndroidHelper.getVersion(this);
            // The push app id comes from configuration. If reading it or starting the async
            // registration throws, the error is only logged and the screen carries on
            // unregistered.
            String appId = Configuration.getPropertyByStr("appId");
            client.registerAsync(this, version, appId, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("com.bribetor.zwnma.activity", "注册电信消息服务失败！");
        }
    }

    /**
     * 移除推送消息服务
     */
    public void onUnRegister() {
        // The token is read from the private NMA_CACHE preferences. An empty string means nothing
        // is stored, so no cancel request is sent.
        String devtoken = getSharedPreferences("NMA_CACHE", MODE_PRIVATE).getString("device_token", "");
        MCRegistration client = new MCRegistration();
        if (!devtoken.equals("")) {
            client.cancelRegisterAsync(this, Configuration.getPropertyByStr("appId"), devtoken);
        }
    }

    @Override
    public void onBackPressed() {
        // On the contacts page, back first moves up inside deptFragment while bIfExist reports a
        // deeper level. The exit prompt appears only when there is nothing left to move back
        // through.
        if (flag == 2) {
            if (deptFragment != null && deptFragment.isAdded()) {
                if (deptFragment.bIfExist()) {
                    deptFragment.backPressed();
                } else {
                    exit();
                }
            } else {
                exit();
            }
        } else if (flag == 3) {
            if (appFragment != null && appFragment.isAdded()) {
                appFragment.exits();
                appFragment.appExit();
            }

        } else {
            exit();
        }
    }

    protected void startRC() {
        Intent it = new Intent();
        // Starts the push service through an explicit action, with this package as both the
        // category and the target package, so only a component inside this app receives it.
        it.setAction("com.ffcs.android.mc.service.APP_START");
        it.addCategory(getApplication().getPackageName());
        it.setPackage(getPackageName());
        this.startService(it);

        // The old device token is cancelled before a new registration is requested. This way every
        // start of the activity replaces the registration instead of adding to it.
        onUnRegister();
        onRegister();
    }

    protected void exit() {
        // Asks for confirmation. The positive button calls quit(true), which also logs off. The
        // negative button has no listener and only closes the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setIcon(android.R.drawable.ic_menu_revert).setMessage("您确定要退出吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        quit(true);
                    }
                }).setNegativeButton("取消", null).show();
    }

    // 剪切图片
    private void startPhotoZoom(Uri uri) {
        try {
            // Opens the system crop screen for the image URI. The crop box uses a 24:25 ratio, the
            // output is scaled to 100x100 pixels and is never enlarged, and return-data makes the
            // result intent carry the bitmap. If no app handles the crop action, the exception is
            // printed and nothing happens.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 24);
            intent.putExtra("aspectY", 25);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 100);
            intent.putExtra("outputY", 100);
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", false);
            intent.putExtra("return-data", true);
            // Request 3 sends the cropped result to the matching case in onActivityResult.
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 剪切bitmap
    private void startPhotoZoom(Bitmap data) {
        try {
            // Same crop request as the URI version, but the source Bitmap travels in the "data"
            // extra and only the MIME type is set, because there is no URI to point to.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setType("image/*");
            // 设置裁剪
            intent.putExtra("data", data);
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 24);
            intent.putExtra("aspectY", 25);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 100);
            intent.putExtra("outputY", 100);
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", false);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户退出
     */
    protected void quit(boolean logff) {
        try {
            // Clears the notifier's list before leaving. With logff set, NmaService is started
            // with code -1 and the current sid and session id.
            Notifier.nlist.clear();
            if (logff) {
                Intent service = new Intent(this, NmaService.class);
                service.putExtra("sid", Cache.SID);
                service.putExtra("sessionId", Cache.SESSION_ID);
                service.putExtra("code", -1);
                startService(service);
            }
            // Parses the SDK level from the legacy string field. Both branches call exitAll(true).
            // Only levels 7 and below also call restartPackage on this package and finish this
            // activity.
            if (Integer.parseInt(Build.VERSION.SDK) > 7) {
                CompleteQuit.getInstance().exitAll(true);
            } else {
                CompleteQuit.getInstance().exitAll(true);
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.restartPackage(getPackageName());
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the home-page variant of the screen: title and logo, the home fragment, the floating
     * write menu and its animations. It sets flag to 1, and showAnimation and hideAnimation rely
     * on the homeFragment it creates.
     */
    private void init() {
        orgNameTextView = (TextView) findViewById(R.id.main_title);
        orgNameTextView.setText(Cache.ORG_DISPLAY_NAME);
        orgLogoImageView = (ImageView) findViewById(R.id.main_logo);
        loadOrgLogo(orgLogoImageView);
        homeImageView = (ImageView) findViewById(R.id.nma_main_btn_home_img);
        contactImageView = (ImageView) findViewById(R.id.nma_main_btn_contact_img);
        flag = 1;
        homeFragment = new MainHomeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.nma_function_framelayout, homeFragment).commit();
        homeLL = (LinearLayout) findViewById(R.id.nma_main_btn_home);
        homeLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping home while home is already shown skips the fragment replacement and only
                // closes the write menu.
                if (flag != 1) {
                    homeFragment = new MainHomeFragment();
                    homeLL.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_home_pressed));
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.nma_function_framelayout, homeFragment).commit();
                    flag = 1;
                    changeBottomImgAndBg();
                }
                functionIcon.setVisibility(View.GONE);
                hideAnimation();
            }
        });
        functionIcon = (ImageView) findViewById(R.id.nma_main_image_oper);
        functionIcon.setVisibility(View.GONE);

        // 左下后写内容按钮
        writeEmailIcon = (ImageView) findViewById(R.id.is_function_email_icon);
        writeBulletinIcon = (ImageView) findViewById(R.id.is_function_bulletin_icon);
        writeCollaborateIcon = (ImageView) findViewById(R.id.is_function_collaborate_icon);
        writeMeetingIcon = (ImageView) findViewById(R.id.is_function_meeting_icon);
        writeMissionIcon = (ImageView) findViewById(R.id.is_function_mission_icon);
        writePlanIcon = (ImageView) findViewById(R.id.is_function_workplan_icon);
        writeReportIcon = (ImageView) findViewById(R.id.is_function_report_icon);
        writeCalendarIcon = (ImageView) findViewById(R.id.is_function_calendar_icon);
        maskLayout = (FrameLayout) findViewById(R.id.nma_function_framelayout);

        functionIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isClockwise is true while the menu is closed. Opening it adds a new full-screen
                // overlay each time, and hideAnimation removes it.
                if (isClockwise) {
                    showAnimation();
                    maskTextView = new TextView(MainFragment.this);
                    maskTextView.setGravity(Gravity.CENTER);
                    maskTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
                    maskTextView.setBackgroundColor(Color.parseColor("#86222222"));
                    maskLayout.addView(maskTextView);
                    // The overlay consumes every touch by returning true, so nothing under it
                    // reacts while the menu is open. Any touch on it closes the menu.
                    maskTextView.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (maskTextView != null) {
                                hideAnimation();
                            }
                            return true;
                        }
                    });

                } else {
                    hideAnimation();
                }
            }
        });

        // Each write icon closes the menu before opening its compose screen. bIfFromHome=true
        // tells the target activity it was opened from here.
        writeEmailIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAnimation();
                Intent intent = new Intent(MainFragment.this, MailAddActivity.class);
                intent.putExtra("bIfFromHome", true);
                activity.startActivity(intent);
            }
        });
        writeBulletinIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAnimation();
                Intent intent = new Intent(MainFragment.this, NoticeAddActivity.class);
                intent.putExtra("bIfFromHome", true);
                activity.startActivity(intent);
            }
        });
        writeCollaborateIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAnimation();
                Intent intent = new Intent(MainFragment.this, CollborateAddActivity.class);
                intent.putExtra("bIfFromHome", true);
                activity.startActivity(intent);
            }
        });
        writeMeetingIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAnimation();
                Intent intent = new Intent(MainFragment.this, MeetingApplyActivity.class);
                // The meeting form gets a neutral start: isWeek 0, an empty isDate and isTaday -1.
                intent.putExtra("isWeek", 0);
                intent.putExtra("isDate", "");
                intent.putExtra("isTaday", -1);
                intent.putExtra("bIfFromHome", true);
                activity.startActivity(intent);
            }
        });
        writeMissionIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAnimation();
                Intent intent = new Intent(MainFragment.this, MissionAddActivity.class);
                // Mission composing starts with both type and missionState set to 00A and the top
                // area shown.
                intent.putExtra("type", "00A");
                intent.putExtra("missionState", "00A");
                intent.putExtra("bIfShowTop", true);
                intent.putExtra("bIfFromHome", true);
                activity.startActivity(intent);
            }
        });
        writePlanIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAnimation();
                // Empty workplanId and subType open a blank plan, with both planType and
                // orignalType set to 00A.
                Intent intent = new Intent(activity, WorkplanAddActivity.class);// 创建Intent对象
                intent.putExtra("workplanId", "");
                intent.putExtra("planType", "00A");
                intent.putExtra("subType", "");
                intent.putExtra("orignalType", "00A");
                intent.putExtra("bIfFromHome", true);
                activity.startActivity(intent);
            }
        });
        writeReportIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAnimation();
                // Empty reportId and subType open a blank report of reportType 0, with orignalType
                // 00A.
                Intent intent = new Intent(activity, ReportAddActivity.class);// 创建Intent对象
                intent.putExtra("reportId", "");
                intent.putExtra("reportType", "0");
                intent.putExtra("subType", "");
                intent.putExtra("orignalType", "00A");
                intent.putExtra("bIfFromHome", true);
                activity.startActivity(intent);
            }
        });
        writeCalendarIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAnimation();
                Intent intent = new Intent(activity, CalendarEditActivity.class);// 创建Intent对象
                Date date = new Date();
                // Today's date is passed as yyyy-MM-dd, for example 2-digit month and day, so the
                // calendar editor opens on today.
                intent.putExtra("date", TimeHelper.formatDate(date, "yyyy-MM-dd"));
                intent.putExtra("bIfFromHome", true);
                activity.startActivity(intent);
            }
        });

        // Absolute pixel offsets: an icon moves from (-5, 90) to (0, 10), rising 80 px and
        // shifting 5 px right in 200 ms. inTA below is the exact reverse.
        outTA = new TranslateAnimation(Animation.ABSOLUTE, -5, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 90,
                Animation.ABSOLUTE, 10);
        outTA.setDuration(200);

        inTA = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -5, Animation.ABSOLUTE, 10,
                Animation.ABSOLUTE, 90);
        inTA.setDuration(200);

        // One full turn around the icon's centre in 300 ms. The linear interpolator keeps the
        // speed constant.
        clockwiseAm = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        clockwiseAm.setDuration(300);

        LinearInterpolator lin = new LinearInterpolator();
        clockwiseAm.setInterpolator(lin);

        clockwiseAm.setAnimationListener(clockwiseAmListener);

        anticlockwiseAm = new RotateAnimation(0, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anticlockwiseAm.setDuration(300);
        anticlockwiseAm.setInterpolator(lin);

        anticlockwiseAm.setAnimationListener(anticlockwiseAmListener);
    }

    /**
     * Flipped in each rotation's onAnimationStart rather than at its end, so a second tap during
     * the 300 ms spin already sees the new state and reverses it.
     */
    private boolean isClockwise = true;
    private AnimationListener clockwiseAmListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isClockwise = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After the opening spin the icon is replaced with a copy of function_icon rotated 45
            // degrees, so it stays turned while the menu is open. createBitmap with this matrix
            // builds a new bitmap, so the decoded source is recycled.
            Matrix matrix = new Matrix();
            matrix.setRotate(45);
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.function_icon);
            Bitmap resizeBmp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            functionIcon.setImageBitmap(resizeBmp);
            if (image != null && !image.isRecycled()) {
                image.recycle();
            }
        }
    };

    private AnimationListener anticlockwiseAmListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isClockwise = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // When closing finishes, the unrotated function_icon is decoded again and shown.
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.function_icon);
            functionIcon.setImageBitmap(image);

        }
    };

    /**
     * Styles the bottom bar for flag: 1 highlights home, 2 highlights contacts, 3 leaves both
     * normal. Any other value changes nothing.
     */
    private void changeBottomImgAndBg() {
        switch (flag) {
            case 1:
                homeImageView.setBackgroundResource(R.drawable.nma_bottom_home_pressed);
                contactImageView.setBackgroundResource(R.drawable.nma_bottom_address_normal);
                homeLL.setBackgroundResource(R.drawable.nma_bottom_bg_pressed);
                break;
            case 2:
                homeLL.setBackgroundResource(R.drawable.nma_bottom_bg_normal);
                homeImageView.setBackgroundResource(R.drawable.nma_bottom_home_normal);
                contactImageView.setBackgroundResource(R.drawable.nma_bottom_address_pressed);
                break;
            case 3:
                homeLL.setBackgroundResource(R.drawable.nma_bottom_bg_normal);
                homeImageView.setBackgroundResource(R.drawable.nma_bottom_home_normal);
                contactImageView.setBackgroundResource(R.drawable.nma_bottom_address_normal);
                break;
            default:
                break;
        }
    }

    /**
     * 销毁程序
     */
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate and removes this activity from CompleteQuit's
        // list, undoing the two start-up registrations.
        super.onDestroy();
        unregisterReceiver(receiver);
        CompleteQuit.getInstance().popActivity(activity);
    }

    private void loadOrgLogo(final ImageView view) {
        try { // 绘制背景
            // The URL stays empty when Cache.ORG_DEFAULT_LOGO is blank.
            String url = "";
            if (!StringHelper.isBlank(Cache.ORG_DEFAULT_LOGO)) {
                url = Cache.ORG_DEFAULT_LOGO;
            }
            // A drawable returned at once is set as the view's image. A drawable delivered later
            // through the callback is set as the view's background instead. Any exception is
            // printed and the default view is left as it is.
            final Drawable image = AsyncImageLoader.getInstance().loadDrawable(url, view, false,
                    new ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable, View imageView, String imageUrl) {
                            if (imageDrawable != null) {
                                imageView.setBackgroundDrawable(imageDrawable);
                            }
                        }
                    });
            // 如果没有图片,查看系统缓存
            if (image != null) {
                view.setImageDrawable(image);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void showAnimation() {
        // Precondition: homeFragment is set, which init does. Its current menu type picks the one
        // write icon to slide in. An unknown type spins functionIcon and shows no write icon.
        String type = homeFragment.getCurrentMenu();
        functionIcon.startAnimation(clockwiseAm);
        if (type.equals("mail")) {
            writeEmailIcon.startAnimation(outTA);
            writeEmailIcon.setVisibility(View.VISIBLE);
        } else if (type.equals("bulletin")) {
            writeBulletinIcon.startAnimation(outTA);
            writeBulletinIcon.setVisibility(View.VISIBLE);
        } else if (type.equals("collaborate")) {
            writeCollaborateIcon.startAnimation(outTA);
            writeCollaborateIcon.setVisibility(View.VISIBLE);
        } else if (type.equals("meeting")) {
            writeMeetingIcon.startAnimation(outTA);
            writeMeetingIcon.setVisibility(View.VISIBLE);
        } else if (type.equals("mission")) {
            writeMissionIcon.startAnimation(outTA);
            writeMissionIcon.setVisibility(View.VISIBLE);
        } else if (type.equals("plan")) {
            writePlanIcon.startAnimation(outTA);
            writePlanIcon.setVisibility(View.VISIBLE);
        } else if (type.equals("report")) {
            writeReportIcon.startAnimation(outTA);
            writeReportIcon.setVisibility(View.VISIBLE);
        } else if (type.equals("calendar")) {
            writeCalendarIcon.startAnimation(outTA);
            writeCalendarIcon.setVisibility(View.VISIBLE);
        }

    }

    private void hideAnimation() {
        // Does the animations only while the menu is open. The 100 ms start offset makes the write
        // icon slide away just after functionIcon starts turning back. The offset stays set on
        // inTA.
        if (!isClockwise) {
            String type = homeFragment.getCurrentMenu();
            functionIcon.startAnimation(anticlockwiseAm);
            inTA.setStartOffset(100);
            if (type.equals("mail")) {
                writeEmailIcon.startAnimation(inTA);
                writeEmailIcon.setVisibility(View.GONE);
            } else if (type.equals("bulletin")) {
                writeBulletinIcon.startAnimation(inTA);
                writeBulletinIcon.setVisibility(View.GONE);
            } else if (type.equals("collaborate")) {
                writeCollaborateIcon.startAnimation(inTA);
                writeCollaborateIcon.setVisibility(View.GONE);
            } else if (type.equals("meeting")) {
                writeMeetingIcon.startAnimation(inTA);
                writeMeetingIcon.setVisibility(View.GONE);
            } else if (type.equals("mission")) {
                writeMissionIcon.startAnimation(inTA);
                writeMissionIcon.setVisibility(View.GONE);
            } else if (type.equals("plan")) {
                writePlanIcon.startAnimation(inTA);
                writePlanIcon.setVisibility(View.GONE);
            } else if (type.equals("report")) {
                writeReportIcon.startAnimation(inTA);
                writeReportIcon.setVisibility(View.GONE);
            } else if (type.equals("calendar")) {
                writeCalendarIcon.startAnimation(inTA);
                writeCalendarIcon.setVisibility(View.GONE);
            }
        }
        // Runs whether or not the menu was open, so the overlay is always removed. removeView does
        // nothing for a view that is not a child.
        if (maskTextView != null) {
            maskLayout.removeView(maskTextView);
        }
    }

    /**
     * 注册广播接收器
     */
    public void registerBroadcastReceiver() {
        // Listens for the action "AppResponseReceiver". The permission argument drops broadcasts
        // from senders that do not hold <package>.permission.APP_DOWNLOAD.
        IntentFilter filter = new IntentFilter("AppResponseReceiver");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new AppResponseReceiver();
        registerReceiver(receiver, filter, getPackageName() + ".permission.APP_DOWNLOAD", null);
    }

    /**
     * 广播接收器
     */
    class AppResponseReceiver extends BroadcastReceiver {
        /**
         * onReceive reads url and appId into its own locals, and these fields are never assigned
         * in this class.
         */
        String downLoadId, downloadUrl;

        @Override
        public void onReceive(Context context, Intent intent) {
            // downloadResult is NONE or ERROR, OK, ISHAVE, NOSDCRID, NOSPACE, or otherwise a
            // number holding progress.
            String downloadResult = intent.getStringExtra("downloadResult");
            String downloadUrl = intent.getStringExtra("url");
            String downloadId = intent.getStringExtra("appId");
            // Every result is ignored until appFragment has been created by showAppFragment. After
            // that, the app-center page (flag 3) hears about each result through sendMessage, and
            // other pages handle it here.
            if (appFragment != null) {
                appFragment.setDownloadId(downloadId);
                appFragment.setUrl(downloadUrl);
                if (downloadResult.equals("NONE") || downloadResult.equals("ERROR")) {
                    if (flag == 3) {
                        appFragment.sendMessage(DOWNLOAD_ERROR);
                    } else {
                        Toast.makeText(activity, "下载出错！", Toast.LENGTH_SHORT).show();
                    }
                } else if (downloadResult.equals("OK")) {
                    // Outside the app center, a finished download starts the next queued one. The
                    // queue is reloaded, the head is polled and started, and dLsaveFile stores the
                    // rest so the queue survives restarts.
                    if (flag != 3) {
                        getDownloadInfo();
                        if (downloadQueue.size() > 0) {
                            String info = downloadQueue.poll();
                            Log.e("3", downloadQueue.size() + "");
                            // Example: the entry "a,ID,b,c,URL" starts the download of id ID from
                            // URL.
                            startDownload(info.split(",")[1], info.split(",")[4]);
                        }
                        dLsaveFile();
                    } else {
                        appFragment.sendMessage(DOWNLOAD_OK);
                    }
                } else if (downloadResult.equals("ISHAVE")) {
                    if (flag == 3) {
                        appFragment.sendMessage(DOWNLOAD_HAVE);
                    } else {
                        // Outside the app center, an already-present file is deleted and
                        // downloaded again. Example: for the URL .../files/app.apk the file
                        // removed is download/<MD5 of "app.apk">.apk under FileHelper.FILE_DIR.
                        String path = FileHelper.FILE_DIR + File.separator + "download" + File.separator + new MD5Utils().getMD5ofStr(downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1)) + ".apk";
                        FileHelper.deleteFile(path);
                        startDownload(downloadId, downloadUrl);
                    }
                } else if (downloadResult.equals("NOSDCRID")) {
                    if (flag == 3) {
                        appFragment.sendMessage(NOSDCRID);
                    } else {
                        // When there is no storage card, the in-memory queue, the cached queue and
                        // the stored file are all emptied, so no further queued downloads start.
                        downloadQueue.clear(); // 下载出错清空队列内容
                        Cache.APP_DOWNLOAD_QUEUE.clear(); // 下载出错清空缓存下载队列内容
                        clearAllParams("APP_STORE_DOWNLOAD");// 清空保存文件内容
                        Toast.makeText(activity, "没有内存卡,无法下载！", Toast.LENGTH_SHORT).show();
                    }
                } else if (downloadResult.equals("NOSPACE")) {
                    if (flag == 3) {
                        appFragment.sendMessage(NOSPACE);
                    } else {
                        // Out of space is handled the same way as a missing card: all three copies
                        // of the queue are emptied before the toast.
                        downloadQueue.clear();
                        Cache.APP_DOWNLOAD_QUEUE.clear(); // 下载出错清空缓存下载队列内容
                        clearAllParams("APP_STORE_DOWNLOAD");// 清空保存文件内容
                        Toast.makeText(activity, "空间不足,无法下载！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Numeric progress is only forwarded, with the size set first, while the app
                    // center is showing. On other pages it is dropped.
                    if (flag == 3) {
                        int downloadSize = Integer.parseInt(downloadResult);
                        appFragment.setDownloadSize(downloadSize);
                        appFragment.sendMessage(DOWNLOAD_WORK);
                    }
                }
            }
        }
    }

    /**
     * Hands one download to AppIntentService with the URL and app id as extras.
     */
    public void startDownload(String downloadId, String downloadUrl) {
        Intent appDownloadIntent = new Intent();
        appDownloadIntent.setClass(activity, AppIntentService.class);
        appDownloadIntent.putExtra("downloadUrl", downloadUrl);
        appDownloadIntent.putExtra("appId", downloadId);
        startService(appDownloadIntent);
    }

    /**
     * 功能：保存 menu
     */
    private void savemenu(Map map, final String fileName) {

        // The "-1" key stores the current SID next to the numbered entries. getDownloadInfo
        // removes it before reading the entries back by index.
        map.put("-1", Cache.SID);
        if (map == null || map.isEmpty()) {
            return;
        }
        // Every value is stored as its toString, and commit writes to disk before returning.
        SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
        SharedPreferences.Editor edit = settings.edit();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            edit.putString(e.getKey().toString(), e.getValue().toString());
        }
        edit.commit();
    }

    // 删除 参数
    protected void clearAllParams(final String fileName) {

        // Removes every key in the given preferences file and commits at once.
        SharedPreferences settings = activity.getSharedPreferences(fileName, 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.clear();
        edit.commit();
    }

    // 获取menu 参数
    private HashMap<String, String> getMenu(String filename) {
        // Returns all entries of the preferences file cast to a string map. Entries written by
        // savemenu are strings.
        SharedPreferences settings = activity.getSharedPreferences(filename, 0);
        return (HashMap<String, String>) settings.getAll();
    }

    public void dLsaveFile() {
        // Moves every pending entry out of downloadQueue, so the queue is empty afterwards. The
        // entries go into Cache.APP_DOWNLOAD_QUEUE in order and into the file under keys "0", "1"
        // and so on. Example: two entries A and B are stored as {"0":A, "1":B, "-1":SID}.
        Cache.APP_DOWNLOAD_QUEUE.clear();
        int index = 0;
        String dLInfo;
        Map<String, String> map = new HashMap<String, String>();
        while (downloadQueue.size() > 0) {
            dLInfo = downloadQueue.poll();
            map.put(String.valueOf(index++), dLInfo);
            Cache.APP_DOWNLOAD_QUEUE.offer(dLInfo);
        }
        // The file is cleared first so entries left from a longer earlier queue cannot remain
        // under higher index keys.
        clearAllParams("APP_STORE_DOWNLOAD");
        savemenu(map, "APP_STORE_DOWNLOAD");
    }

    public void getDownloadInfo() {
        HashMap<String, String> dLmap = new HashMap<String, String>();
        // The in-memory cache queue is preferred. The preferences file is read only when that
        // queue is null or empty, for example after the process was re-created.
        if (Cache.APP_DOWNLOAD_QUEUE == null || Cache.APP_DOWNLOAD_QUEUE.size() <= 0) {
            dLmap = getMenu("APP_STORE_DOWNLOAD");
            dLmap.remove("-1");
            // Reads keys "0" up to size-1 after "-1" is removed, which relies on the contiguous
            // numbering dLsaveFile writes. Example: {"-1":sid, "0":A, "1":B} leaves two entries,
            // and A then B are queued.
            for (int j = 0; j < dLmap.size(); j++) {
                downloadQueue.offer(dLmap.get(String.valueOf(j)));
            }
        } else {
            while (Cache.APP_DOWNLOAD_QUEUE.size() > 0) {
                downloadQueue.offer(Cache.APP_DOWNLOAD_QUEUE.poll());
            }
        }

    }

    /**
     * Loads the pending document list in the background while a progress dialog is shown, then
     * shows it in mainListView or shows messageView when it is empty.
     */
    private class getDocData extends AsyncTask<String, Integer, Boolean> {

        private CustomProgressDialog progressDialog;
        private ZwMainListAdapter adapter;
        private ResponseObject resInfo;
        String msg;

        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(MainFragment.this, "", "正在获取数据,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String types = "";
                // Builds a marker string from the user's document rights, adding "out," for docout
                // and "in," for docin.
                for (Map<String, String> map : Cache.MENUS_RIGHT) {
                    if (map.get("type").equals("docout")) {
                        types += "out,";
                    } else if (map.get("type").equals("docin")) {
                        types += "in,";
                    }
                }

                int type;
                // Maps rights to the request type. "out," gives 2, "in," gives 1, and "out,in,"
                // gives 3. An empty string also gives 2, because the first test only looks for
                // "in".
                if (types.indexOf("in") < 0) { // 只有发文权限
                    type = 2;
                } else if (types.indexOf("out") < 0) { // 只有收文权限
                    type = 1;
                } else {// 两个权限都有
                    type = 3;
                }

                resInfo = client.getListByType("doc", type + "");
                // A success value of 0 counts as a good response. Anything else, or a null
                // response, leaves msg unset and returns false.
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "数据获取失败!";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    // Looks through every module map for the pending-received-documents key. If
                    // several maps have it, the last one wins. If none does, the list stays empty
                    // and the empty-state message is shown.
                    List<Map<String, List<Map<String, Object>>>> tempList = resInfo.getList2("MODULECONTENT");
                    List<Map<String, Object>> mainList = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < tempList.size(); i++) {
                        Map<String, List<Map<String, Object>>> map = tempList.get(i);
                        if (map.containsKey("收文待办")) {
                            mainList = map.get("收文待办");
                        }
                    }
                    if (mainList.size() > 0) {
                        adapter = new ZwMainListAdapter(MainFragment.this, mainList);
                        mainListView.setAdapter(adapter);
                    } else {
                        mainListView.setVisibility(View.GONE);
                        messageView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // The error text is chosen in order: the exception message set in the
                    // background step, then the server's message, then a generic one.
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(MainFragment.this, msg, Toast.LENGTH_LONG).show();
                    } else if (resInfo != null && !TextUtils.isEmpty(resInfo.getMsg())) {
                        Toast.makeText(MainFragment.this, resInfo.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainFragment.this, "数据获取失败!", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(MainFragment.this != null){
                    Toast.makeText(MainFragment.this, "数据获取失败!", Toast.LENGTH_LONG).show();
                }
            }finally{
                // Dismissed in finally so the dialog closes after both success and failure.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 应用中心（助手页的“应用中心”）
     */
    public void showAppFragment() {
        // Setting flag to 3 sends back presses and download broadcasts to this new fragment, which
        // replaces the main content area.
        flag = 3;
        appFragment = new AppFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.nma_main_linearLayout, appFragment).commit();
    }

    /**
     * Opens DragGridViewActivity. Its result arrives in onActivityResult with request code 1.
     */
    View.OnClickListener addAppClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainFragment.this, DragGridViewActivity.class);
            startActivityForResult(intent, 1);
        }
    };
    /**
     * Highlights the assist tab, dims the administration tab, sets flag to 0 and puts a new
     * ZwAssistFragment in the content area on every tap.
     */
    OnClickListener assistListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Resources resource = getBaseContext().getResources();
            ColorStateList adminCsl = resource.getColorStateList(R.color.nma_tab_bar);
            administrationTextView.setTextColor(adminCsl);
            mainLayout.setBackgroundResource(R.drawable.zw_img_titlebar_nomal);

            ColorStateList assistCsl = resource.getColorStateList(R.color.white);
            assistTextView.setTextColor(assistCsl);
            assistLayout.setBackgroundResource(R.drawable.zw_img_titlebar_pressed);
            flag = 0;
            zwAssistFragment = new ZwAssistFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.nma_main_linearLayout, zwAssistFragment)
                    .commit();
        }
    };

    /*
     * 审批内容
     */
    OnClickListener approvalListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Chooses the home menu JSON. The user's saved order under my_menu_<SID> is used only when
     * saved settings exist, the stored sid is this user, the stored all_menu copy equals the
     * current Cache.MENUS_TOP JSON, and the saved order is not blank. Otherwise the server menu is
     * used and the stored settings are reset.
     */
    private void initAdministrativeOffice() {
        try {
            String menu = mapper.writeValueAsString(Cache.MENUS_TOP);
            boolean isOldParam = false;
            boolean isCurUser = false;
            boolean isNewMenu = false;
            Map<String, String> mapMenu = getMenuParams();

            if (mapMenu != null && !mapMenu.isEmpty()) {
                isOldParam = true;
            } else {
                isOldParam = false;
            }

            // sid_<SID> must hold this SID, so settings saved by a different user on the same
            // device are not reused.
            if (mapMenu.get("sid_" + Cache.SID) != null && mapMenu.get("sid_" + Cache.SID).equals(Cache.SID)) {
                isCurUser = true;
            } else {
                isCurUser = false;
            }

            // 保存是否为新更新的首页配置菜单
            if (mapMenu.get("all_menu_" + Cache.SID) != null
                    && mapMenu.get("all_menu_" + Cache.SID).equals(mapper.writeValueAsString(Cache.MENUS_TOP))) {
                isNewMenu = true;
            } else {
                isNewMenu = false;
            }

            // Example: if the server menu has changed since it was stored, the all_menu comparison
            // fails and the server menu is used.
            if (isOldParam && isCurUser && isNewMenu && StringHelper.isNotBlank(mapMenu.get("my_menu_" + Cache.SID))) {
                menu = mapMenu.get("my_menu_" + Cache.SID);
            } else {
                // After clear(), my_menu_<SID> is always absent, so this branch always stores an
                // empty custom order together with the new all_menu copy.
                mapMenu.clear();
                mapMenu.put("sid_" + Cache.SID, Cache.SID);
                mapMenu.put("all_menu_" + Cache.SID, menu);

                if (mapMenu.get("my_menu_" + Cache.SID) == null) {
                    mapMenu.put("my_menu_" + Cache.SID, "");
                } else {
                    mapMenu.put("my_menu_" + Cache.SID, mapMenu.get("my_menu_" + Cache.SID));
                }

                clearMenuParams();
                saveMenuParams(mapMenu);
            }

            // Whichever JSON was chosen becomes the shared navs list. If parsing throws, the
            // exception is printed and navs keeps its previous value.
            navs = mapper.readValue(menu, new TypeReference<List<Navigation>>() {
            });

            // Sets each entry's badge from the matching Cache counter, where doc adds received and
            // sent counts. Example: 100 or more shows "99+" and 99 shows "99".
            if (navs != null && navs.size() > 0) {
                int count = 0;
                for (Navigation nav : navs) {
                    if (nav.getType().equals("collaborate")) {
                        count = Cache.colUndoCount; // 协同待办
                    } else if (nav.getType().equals("doc")) {// 公文传闻
                        count = Cache.docInCount + Cache.docOutCount;
                    } else if (nav.getType().equals("meeting")) {// 会议通知
                        count = Cache.meetingCount;
                    } else if (nav.getType().equals("mail")) {// 电子邮件
                        count = Cache.mailCount;
                    } else if (nav.getType().equals("bulletin")) {// 信息公告
                        count = Cache.infoCount;
                    } else if (nav.getType().equals("calendar")) {// 日常事务
                        count = Cache.calendarCount;
                    } else if (nav.getType().equals("mission")) {// 领导交办
                        count = Cache.missionCount;
                    } else if (nav.getType().equals("plan")) {// 工作计划
                        count = Cache.workplanCount;
                    } else if (nav.getType().equals("report")) {// 工作总结
                        count = Cache.reportCount;
                    }
                    if (count >= 100) {
                        nav.setDesc("99+");
                    } else {
                        nav.setDesc(String.valueOf(count));
                    }
                }
            }

        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Map getMenuParams() {
        // Returns every entry in the MENU_SETTING preferences. The keys are suffixed with a user
        // SID.
        SharedPreferences settings = getSharedPreferences("MENU_SETTING", 0);
        return settings.getAll();
    }

    private void clearMenuParams() {
        // Removes this user's sid_ and my_menu_ keys and commits at once, just before
        // saveMenuParams writes the new values.
        SharedPreferences settings = getSharedPreferences("MENU_SETTING", 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.remove("sid_" + Cache.SID);
        edit.remove("my_menu_" + Cache.SID);
        edit.remove("my_menu_" + Cache.SID);
        edit.commit();
    }

    private void saveMenuParams(Map map) {
        // A null or empty map writes nothing. Otherwise each entry is stored as a string and
        // committed together.
        if (map == null || map.isEmpty()) {
            return;
        }
        SharedPreferences settings = getSharedPreferences("MENU_SETTING", 0);
        SharedPreferences.Editor edit = settings.edit();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            edit.putString(e.getKey().toString(), e.getValue().toString());
        }
        edit.commit();
    }

    /**
     * 初始化功能权限配置
     */
    public void initOffice() {
        // Fills the grid with a fixed set of entries built by createList, independent of the
        // server menu and of navs.
        List<Navigation> list = createList();
        zwGridAdapter = new ZwGridAdapter(activity, list);
        mainGridview.setAdapter(zwGridAdapter);
    }

    public List<Navigation> createList() {
        List<Navigation> list = new ArrayList<Navigation>();
        // Names and types are paired by index, so both arrays must have the same length. The loop
        // runs over navNames.length. Example: index 3 pairs the fourth name with "approval".
        String navNames[] = {"收文管理", "发文管理", "公文阅读", "行政审批", "领导日程"};

        String navTypes[] = {"inTray", "posting", "doc", "approval", "schedule"};
        for (int i = 0; i < navNames.length; i++) {
            Navigation navigation = new Navigation();
            navigation.setName(navNames[i]);
            navigation.setType(navTypes[i]);
            list.add(navigation);
        }
        return list;
    }

    public void initMain(){
        // Puts a new ZwMainFragment in the content area and wires the title's left button to open
        // the phone or pad popup, chosen by Cache.ISPAD. The popup gets refreshDataInterface,
        // which it uses to start the avatar picker.
        zwMainFragment = new ZwMainFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.nma_main_linearLayout, zwMainFragment)
                .commit();

        leftLinearLayout = (LinearLayout) findViewById(R.id.nma_main_title_left_btn);
        leftLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Cache.ISPAD) {
                    ZWMorePopupWindow morePopWindow = new ZWMorePopupWindow(MainFragment.this,
                            refreshDataInterface);
                    morePopWindow.showPopupWindow(v);
                } else {
                    ZWPadMorePopupWindow padPopWindow = new ZWPadMorePopupWindow(MainFragment.this, refreshDataInterface);
                    padPopWindow.showPopupWindow(v);
                }

            }
        });
    }

    OnClickListener mainLayoutListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Resources resource = getBaseContext().getResources();
            // Mirror of assistListener: highlights the administration tab, dims assist, sets flag
            // to 0 and shows a new ZwMainFragment.
            ColorStateList adminCsl = resource.getColorStateList(R.color.white);
            administrationTextView.setTextColor(adminCsl);
            mainLayout.setBackgroundResource(R.drawable.zw_img_titlebar_pressed_1);

            ColorStateList assistCsl = resource.getColorStateList(R.color.nma_tab_bar);
            assistTextView.setTextColor(assistCsl);
            assistLayout.setBackgroundResource(R.drawable.zw_img_titlebar_nomal);
            flag = 0;
            zwMainFragment = new ZwMainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.nma_main_linearLayout, zwMainFragment)
                    .commit();
        }
    };

    /**
     * Avatar source dialog. The negative button opens the album with request 2, and the positive
     * button opens the camera with request 1. Both results come back to onActivityResult.
     */
    private HeadPhotoDataInterface refreshDataInterface = new HeadPhotoDataInterface() {

        @Override
        public void showPickDialog(final String fileBasePath, final String fileName) {

            new AlertDialog.Builder(activity).setTitle("设置头像……")
                                    .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    "image/*");
                                            startActivityForResult(intent, 2);// 设置的响应值为2
                                        }
                                    })
                                    .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    // 如果不是酷派5891手机，则保存图片，否则返回bitmap
                                                    if (!AndroidHelper.getModel().equals("Coolpad 5891")) {
                                                        File file = new File(fileBasePath, fileName);
                                                        if (file.exists()) {
                                                            // Deleting the old file first means the exists()
                                                            // check in case 1 reflects this capture and never a
                                                            // picture left from an earlier one.
                                                            file.delete();
                                                        }
                                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                                Uri.fromFile(file));
                                                    }
                                                    startActivityForResult(intent, 1);// 设置的响应值为1
                                                    dialog.dismiss();
                                                }
                                            }).show();
        }
    };
}

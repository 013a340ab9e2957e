/*
 * Holds the app's shared constant values as static fields and has no methods, so callers read them
 * by class name without making an instance. The values fall into groups: broadcast action strings,
 * key names for login, session and cached settings, database file names and versions, menu and app
 * codes, document-kind codes, notification ids and contact operation codes. Fields marked final
 * are compile-time constants. Fields declared only public static can be reassigned by any class at
 * runtime, which makes them process-wide shared state. Those non-final fields also cannot serve as
 * switch case labels.
 */
package com.bribetor.util;

/**
 * 常量类
 */
public class Constants {
	/** 请求/应答返回状态 */
	public static final byte RESPONSE_ERROR = 1;

	/**
	 * Success is 0 and error is 1, so a status byte tested with == against these two matches
	 * neither when it holds any other value.
	 */
	public static final byte RESPONSE_SUCCESS = 0;

	/** ************************* 利用网络状况情况 start ************************ */
	public static final String NMA_ACTION_UNREAD = "com.bribetor.nma.action.NOTIFY_UNREAD";

	/**
	 * All notification actions share the "com.bribetor.nma.action." prefix. Sender and receiver must
	 * use the identical string for a broadcast to match.
	 */
	public static final String NMA_ACTION_REFRESH = "com.bribetor.nma.action.NOTIFY_REFRESH";

	/**
	 * Unlike UNREAD, REFRESH and ERROR, this action drops the NOTIFY_ segment after the shared
	 * prefix, so it cannot be built from a common stem and must be copied whole.
	 */
	public static final String NMA_ACTION_NOTIFICATION_CLEARED = "com.bribetor.nma.action.NOTIFICATION_CLEARED";

	/**
	 * Like every action here, the value is the full string, so a receiver must register this exact
	 * text to match it.
	 */
	public static final String NMA_ACTION_ERROR = "com.bribetor.nma.action.NOTIFY_ERROR";

	/**
	 * Network loss and network connection are two separate actions, so a receiver that tracks both
	 * states must register both strings.
	 */
	public static final String NMA_ACTION_NETWORK_UNAVAILABLE = "com.bribetor.nma.action.NETWORK_UNAVAILABLE";

	/**
	 * Paired with NETWORK_UNAVAILABLE above; the two values differ only after the common prefix.
	 */
	public static final String NMA_ACTION_NETWORK_CONNECTED = "com.bribetor.nma.action.NETWORK_CONNECTED";
	/** ************************* 利用网络状况情况 end ************************ */

	/** ************************* 利用服务的时候使用 start ************************ */

	public static String CHAR_SET = "UTF-8";

	/**
	 * The four LOGIN_ keys share the lower-case login_ prefix; being final Strings they can be
	 * used as case labels in a string switch.
	 */
	public static final String LOGIN_AUTO = "login_auto";

	/**
	 * Kept distinct from LOGIN_NAME, so the number and the name are stored under separate keys.
	 */
	public static final String LOGIN_NUMBER = "login_number";

	/**
	 * Differs from USER_NAME ("user_name") further down, so the two names never read each other's
	 * entry.
	 */
	public static final String LOGIN_NAME = "login_name";

	/**
	 * Final like the other LOGIN_ keys, so it cannot be reassigned at runtime.
	 */
	public static final String LOGIN_PWD = "login_pwd";
	
	/**新加中文名称的键值对**/
	public static final String USER_ID = "userId";

	/**
	 * Uses camelCase like USER_ID, unlike the snake_case LOGIN_ keys above, so the exact spelling
	 * must be kept when reading it back.
	 */
	public static final String USER_PROVINCE = "userProvince";
	
	/**
	 * SESSION_ID ("sessionId") and SID ("sid") are different strings, so they name two separate
	 * entries.
	 */
	public static final String SESSION_ID = "sessionId";

	/**
	 * A short key distinct from SESSION_ID; swapping one for the other reads a different entry.
	 */
	public static final String SID = "sid";

	/**
	 * The bare value "code" carries no NMA prefix despite the field name.
	 */
	public static final String NMA_SERVICE_CODE = "code";

	/**
	 * SYS_VERSION and SYS_TAG both hold "NMA", so an equals() check cannot tell which of the two
	 * supplied a value.
	 */
	public static final String SYS_VERSION = "NMA";

	/** 系统标识 */
	public static final String SYS_TAG = "NMA";

	/** ************************* 利用服务的时候使用 end ************************ */

	/** ************************数据库相关 start*************/
	/** 数据库名称 */
	public static final String DATABASE_NAME = "nma.db";

	/** 数据库版本 */
	public static final int DATABASE_VERSION = 5;

	/** 应用程序数据库名称 */
	public static final String APP_DATABASE_NAME = "app.db";

	/** 应用程序数据库版本 */
	public static final int APP_DATABASE_VERSION = 1;

	/** 登录信息数据库 */
	public static final String DATABASE_LOGIN_INFO = "logininfo.db";

	/** 桌面插件数据库 */
	public static final String DATABASE_APPWIDGET_INFO = "appwidget.db";
	/** ************************数据库相关 end*************/

	/** **************************************功能菜单数据库栏目编码设置 start*********************** */
	/** 电子邮件 */
	public static final String MENU_MAIL = "mail";

	/** 电子政务 */
	public static final String MENU_ECP = "ecp";

	/** 协同办公 */
	public static final String MENU_COLLABORATE = "collaborate";

	/** 电子文档 */
	public static final String MENU_DOCUMENT = "document";

	/** 个人日程 */
	public static final String MENU_CALENDAR = "calendar";

	/** 阳光政务 */
	public static final String MENU_EXPERIENCE = "experience";

	/** 政务应用 */
	public static final String MENU_PLAN = "plan";
	/**
	 * These menu codes are plain lower-case words; the MENU_INFO_ and MENU_OFFICE_ keys further
	 * down use longer menu_ prefixed values, so the two sets never collide.
	 */
	public static final String MENU_REPORT = "report";
	public static final String MENU_BULLETIN = "bulletin";
	public static final String MENU_MESSAGE = "message";
	public static final String MENU_DOC_IN = "docin";
	public static final String MENU_DOC_OUT = "docout";
	public static final String MENU_MEETING = "meeting";
	public static final String MENU_ACTIVITY = "activity";
	public static final String MENU_MISSION = "mission";
	/**
	 * Holds the same value as MENU_ACTIVITY, so a string comparison against "activity" matches
	 * this constant too.
	 */
	public static final String MENU_PERSONAL_ATTENDANCE = "activity";

	/**
	 * Also equal to MENU_ACTIVITY and MENU_PERSONAL_ATTENDANCE, so equals() cannot distinguish
	 * them.
	 */
	public static final String MENU_PERSONAL_CONSUMPTION = "activity";

	/**
	 * A fourth field with the value "activity"; all four compare equal.
	 */
	public static final String MENU_MANAGE_ATTENDANCE = "activity";

	/**************************************功能菜单数据库栏目编码设置 end **********************/

	/** ***********************缓存设置数据库的使用 start**************************** */

	public static final String SAVE_CACHE_INFO = "NMA_CACHE";

	/** 保存用户喜欢的皮肤 */
	public static final String SYS_SKIN = "skin";

	/** 保存设置菜单信息 */
	public static final String SAVE_MENU_INFO = "MENU_SETTING";

	/** 保存设置应用的信息 */
	public static final String SAVE_SETTING_INFO = "NMA_SETTING";

	/** 保存软件在平台上的地址 */
	public static String OA_URL = "oa_url";

	/** 保存新闻图片存放的地址 */
	public static String IMG_URL = "img_url";

	/** 保存未读消息的地址 **/
	public static String UNREAD_URL = "unread_url";

	/** 更新收藏地址 */
	public static String FAV_UPDATE_URL = "fav_update_url";

	/** 保存收藏列表的网络地址 */
	public static String FAV_LIST_URL = "fav_list_url";

	/** 保存附件下载地址 */
	public static String ATTACHMENT_DOWNLOAD_ADDRESS = "attachment_download_address";

	/** 保存附件上传地址 */
	public static String ATTACHMENT_UPLOAD_ADDRESS = "attachment_upload_address";

	/** 保存附件删除地址 */
	public static String FILE_DELETE_URL = "file_delete_url";

	/** 保存正文下载地址 */
	public static String DOCUMENT_DOWNLOAD_ADDRESS = "document_download_address";

	/** 保存正文上传地址 */
	public static String DOCUMENT_UPLOAD_ADDRESS = "document_upload_address";

	/** 保存人员头像下载地址 */
	public static String PHOTO_DOWNLOAD_ADDRESS = "photo_download_address";

	/** 保存机构logo下载地址 */
	public static String ORG_ADDRESS_IMAGE = "org_address_image";

	/** 保存图片上传地址 */
	public static String PHOTO_UPLOAD_ADDRESS = "photo_upload_address";

	/** 保存我的协同地址 */
	public static String OFFICE_DOWNLOAD_URL = "office_download_url";

	/** 保存机构ID */
	public static String ORG_ID = "org_id";

	/** 保存机构显示名称 */
	public static String ORG_DISPLAY_NAME = "org_display_name";

	/** 保存机构Logo图片 */
	public static String ORG_DEFAULT_LOGO = "org_default_logo";

	/** 获取机构logo名称 */
	public static String ORG_LOGO_URL = "org_logo_url";

	/** 获取机构自定义图片 */
	public static String ORG_CUSTOM_IMAGE = "org_custom_image";

	/** 获取机构联系地址 */
	public static String ORG_CONTACT_ADDRESS = "org_contact_address";

	/** 获取机构短信权限 */
	public static String SMS_RIGHT = "sms_right";

	/** 获取体验用户权限 */
	public static String EXPERINCE_STATE = "experince_state";

	/** 微库下载地址 */
	public static String MCRM_DOWNLOAD_ADDRESS = "mcrm_download_address";

	/** 是否有关联机构 */
	public static String IS_HAVE_RELATIVEORG = "IS_HAVE_RELATIVEORG";

	/** 网络地址 */
	public static String ADDRESS_PC_URL = "ADDRESS_PC_URL";
	/** 底部菜单 **/
	public static String MENUS_TOP = "MENUS_TOP";
	/** 应用菜单列表 **/
	public static String MENUS_RIGHT = "MENUS_RIGHT";
	/**登录短号**/
	public static String REAL_USER_PHONE = "REAL_USER_PHONE";
	/**webservices token*/
	public static String GUID = "GUID";
	/**app灰度发布ID*/
	public static String GID = "GID";
	/**图片权限**/
	public static String PRIVILEGE = "PRIVILEGE";
	/**人事资源地址**/
	public static String EHR_ADDRESS = "EHR_ADDRESS";
	/**网络地址 新***/
	public static String ADDRESS_PC_NEW_URL = "address_pc_new_url";
	/** 实时性推送接收弹出的消息**/
	public static String SCREEN_POPUP = "SCREEN_POPUP";
	/**设备令牌**/
	public static String DEVICE_TOKEN = "device_token";
	/**应用下载队列缓存**/
	public static String APP_DOWLOAD_QUEUE="app_download_queue";
	/***********************缓存设置数据库的使用 end**************************** */

	/** 保存日历相关参数设置信息 */
	public static String CAL_LIST = "cal_list";

	/**
	 * Non-final like CAL_LIST, so any class may reassign it and every later reader sees the new
	 * value.
	 */
	public static String CAL_AGENT_LIST = "cal_agent_list";

	/** 日历列表 */
	public static final String CAL_LISTALL = "calendarList";

	/**登录用户名称**/
	public static String USER_NAME = "user_name";
	/**登录用户电话**/
	public static String USER_PHONE = "user_phone";
	/**机构电话**/
	public static String ORG_PHONE = "org_phone";
	/**
	 * These three keys are non-final and so cannot be switch case labels.
	 */
	public static String ECP_ORG_OR_USER = "ecp_org_or_user";
	/**
	 * Lower-case snake_case like the other ORG_ and USER_ keys nearby.
	 */
	public static String FULL_ORG_NAME = "full_org_name";
	/**
	 * Distinct from GUID, which is commented as the web-service token, so the two are stored
	 * separately.
	 */
	public static String ECP_TOKEN = "ecp_token";
	/**填写发送内容形式**/
	public static final String CONTENT_TYPE_TEXT = "1";
	/**填写发送内容形式**/
	public static final String CONTENT_TYPE_STRING = "0";
	/**无网络请求时响应的错误信息**/
	public static final String ERR_MSG = "亲，您的网络不给力哦！";
	/**
	 * The value includes the .jpg extension, so it is a complete file name rather than a key.
	 */
	public static String HEAD_SCULPTURE="headSculpture.jpg";
	/**
	 * Holds nine asterisks and is non-final, so any class may replace it.
	 */
	public static String SIGN_AND_SO_ON="*********";
	/** app目录应用菜单相关定义 ************************/
	//app数据更新广播消息
	public static final String  APP_DOWNLOADING = "APP_DOWNLOADING";
	/**应用包库存**/
	public static final String  APP_ICON = "APP_ICON";
	/**最新的应用菜单数据**/
	public static final String  APP_MENU_INFO = "APP_MENU";
	/**应用后台下载APP库存队列**/
	public static final String  APP_STORE_DOWNLOAD = "APP_STORE_DOWNLOAD";
	/**
	 * App codes are Strings, so values obtained at runtime must be compared with equals(); this
	 * block runs in steps of 100 from 1000 to 1900.
	 */
	public static final String APP_MAIL        = "1000";//电子邮件
	public static final String APP_INFO        = "1100";//信息
	public static final String APP_DOCUMENT    = "1200";//电子文档
	public static final String APP_MEET        = "1300";//会议管理
	public static final String APP_VMEET    = "1400";//视频会议
	public static final String APP_DOC         = "1500";//公文交换
	public static final String APP_COLLABORATE = "1600";//协同工作
	public static final String APP_TASK        = "1700";//任务指派
	public static final String APP_PLAN        = "1800";//日程安排
	public static final String APP_REPORT      = "1900";//日志汇报

	/**
	 * Second block, stepping by 100 from 2000 to 2600.
	 */
	public static final String APP_SMS   	   = "2000";//短信
	public static final String APP_CONTACT     = "2100";//通讯录
	public static final String APP_ATTENDENCE  = "2200";//出勤表
	public static final String APP_VOTE  	   = "2300";//投票
	public static final String APP_SURVEY  	   = "2400";//调查
	public static final String APP_TOPIC 	   = "2500";//讨论
	public static final String APP_CUSTOM 	   = "2600";//客户
	
	/**
	 * Declared before 8100 here; declaration order has no effect on the values.
	 */
	public static final String APP_FORM 	   = "8200";//表单
	public static final String APP_WORKFLOW    = "8100";//工作流
	public static final String APP_DYNAMIC	   = "8300";//动态表单
	
	/**
	 * Carries the same trailing comment as APP_SYS, but the codes differ (9100 versus 9000).
	 */
	public static final String APP_ADMIN_MANAGE    = "9100";//系统管理
	public static final String APP_SYS    	   = "9000";//系统管理
	public static final String APP_SUPER_ADMIN_MANAGE    = "9200";//超级管理
	
	/**
	 * The codes 9001 to 9003 and APP_SYS_USER_PHOTO at 9004 sit just above APP_SYS (9000); as
	 * strings they match only on exact equality, not by numeric range.
	 */
	public static final String APP_SYS_ORG_LOGO   = "9001";//单位LOGO
	public static final String APP_SYS_CLIENT_LOGO    = "9002";//客户端LOGO
	public static final String APP_SYS_CLIENT_BG    = "9003";//客户端首页背景图片URL
    /**
     * Continues the 900x sequence at 9004.
     */
    public static final String APP_SYS_USER_PHOTO = "9004";//图片
	/** 公文相关定义**/
	public static String DOC_KIND_IN = "00I";
	/**
	 * Document codes are three-character strings sharing the 00 prefix; being non-final, none of
	 * them can be a switch case label.
	 */
	public static String DOC_KIND_OUT = "00U";
	/**
	 * Only the last character separates these codes, so a single-character slip yields a different
	 * kind.
	 */
	public static String DOC_TYPE = "00A";
	/**
	 * Compared by exact string value like the other DOC_ codes.
	 */
	public static String DOC_TYPE_SENDED = "00Y";
	/**
	 * Non-final, so any class can reassign it at runtime.
	 */
	public static String DOC_TYPE_PADDING = "00D";
	/**
	 * Last of the six DOC_ codes, all with distinct final characters.
	 */
	public static String DOC_TYPE_END = "00H";
	/**  ************************************信息中心 ************************************************ */

	/** 用户选择的机构编号 ***/
	public static final String PARTY_TYPE_ID = "PARTY_TYPE_ID";

	/** 个人组织架构***/
	public static final String MENU_GROUP_INFO = "menu_personal";

	/** 个人日程*/
	public static final String MENU_INFO_SCHEDULE = "menu_personal_schedule";

	/** 内部邮件*/
	public static final String MENU_INFO_MESSAGE = "menu_personal_message";

	/** 个人文档 **/
	public static final String MENU_INFO_DOCUMENT = "menu_personal_document";

	/** 电子政务 **/
	public static final String MENU_INFO_ECP = "menu_personal_ecp";
	/** 阳光政务 **/
	public static final String MENU_INFO_EXPERINCE = "menu_personal_experince";

	/** 全网邮箱 **/
	public static final String MENU_INFO_NET_MAIL = "menu_personal_netmail";
	
	/** 我的消耗**/
	public static final String MENU_INFO_CONSUMPTION = "menu_personal_consumption";

	/** 我的考勤 **/
	public static final String MENU_INFO_ATTENDANCE = "menu_personal_attendance";

	/** 通讯录**/
	public static final String MENU_INFO_CONTACTS = "menu_personal_contacts";

	/** 管理考勤**/
	public static final String MENU_INFO_MANMATTENDANCE = "menu_personal_manmattendance";

	/** 微库**/
	public static final String MENU_INFO_MCRM = "menu_personal_mcrm";

	/** 机构信息 **/
	public static final String MENU_INFO_INFOS = "menu_personal_infos";

	/** 我的工作**/
	public static final String MENU_GROUP_OFFICE = "menu_office";

	/** 协同办公**/
	public static final String MENU_OFFICE_TASK = "menu_office_task";

	/** 待办事宜**/
	public static final String MENU_DOINGS = "menu_personal_activity";

	/** 收件箱**/
	public static final String MENU_OFFICE_MAIL = "menu_office_mail";

	/** 会议管理**/
	public static final String MENU_OFFICE_MEETING = "menu_office_meeting";

	/** 计划总结**/
	public static final String MENU_OFFICE_PLAN = "menu_office_plan";

	/** 日志汇报**/
	public static final String MENU_OFFICE_REPORT = "menu_office_report";

	/** 公文管理 **/
	public static final String MENU_OFFICE_DOC_IN = "menu_office_docin";

	/**
	 * The outgoing counterpart of MENU_OFFICE_DOC_IN; note that MENU_DOC_OUT above uses the
	 * shorter "docout" for a separate menu set.
	 */
	public static final String MENU_OFFICE_DOC_OUT = "menu_office_docout";

	/** 我的审批**/
	public static final String MENU_OFFICE_AUDIT = "menu_office_approval";

	/** 其他**/
	public static final String MENU_GROUP_SETTING = "menu_settings";

	/** 切换皮肤 **/
	public static final String MENU_SETTING_SWITCH_SKIN = "menu_settings_skin";

	/** 切换用户 **/
	public static final String MENU_SETTING_SWITCH_USER = "menu_settings_cguser";

	/** 修改密码**/
	public static final String MENU_SETTING_PWD = "menu_settings_password";

	/** 意见反馈 **/
	public static final String MENU_SETTING_FEEDBACK = "menu_settings_feedback";

	/** 退出**/
	public static final String MENU_SETTING_EXIT = "menu_settings_exit";

	/** 打开购买指南**/
	public static final String MENU_SETTING_HELP = "menu_settings_help";

	/** 打开关于**/
	public static final String MENU_SETTING_ABOUT = "menu_settings_about";

	/** 联系客服**/
	public static final String MENU_SETTING_SERVICE = "menu_settings_service";

	/** 电话客服 **/
	public static final String MENU_SETTING_10000 = "menu_settings_10000";

	/** QQ客服**/
	public static final String MENU_SETTING_QQ_SERVICE = "menu_settings_qqservice";

	/** 400客服**/
	public static final String MENU_SETTING_400_SERVICE = "menu_settings_400service";

	
	/** 在线客服 **/
	public static final String CUST_SERVICE_ONLINE = "CUST_ONLINE";

	/**
	 * Distinct from NOTIFICATION_ID (0), so the two ids refer to different notifications.
	 */
	public static final int HIDEN_NOTIFICATION_ID = 9;

	/**
	 * Differs from NOTIFICATION_TYPE_RESET, which is a numeric string, so reset checks need to
	 * know which of the two a value is being compared with.
	 */
	public static final String NOTIFICATION_RESET_CODE = "nma_clear_data";

	/** 重置应用软件的通知推送服务,每次安装的时候都会设置该编码 **/
	public static final String NOTIFICATION_TYPE_RESET = "117151";

	/** 默认的通知分类 **/
	public static final int NOTIFICATION_ID = 0;

	/* 联系人查看 */
	public static final int CONTACT_VIEW = 1;

	/* 联系人列表 */
	public static final int CONTACT_LIST = 0;

	// 个人联系客户事件显示列表类型
	public static String CONTACT_OPT_TYPE = "CHOST_TYPE";

	/**
	 * -1 lies outside the 1 to 6 range of the named operations; no operation uses 0.
	 */
	public static int CONTACT_OPT_OTHER = -1;

	/**
	 * These operation codes are non-final ints, so switch statements cannot use them as case
	 * labels and any class may change them.
	 */
	public static int CONTACT_OPT_EXPORT = 1;

	/**
	 * The codes run consecutively from 1 to 6 with no gaps.
	 */
	public static int CONTACT_OPT_MSG = 2;// 短信

	/**
	 * Compared with == as a plain int.
	 */
	public static int CONTACT_OPT_NOTICE = 3;// 通知

	/**
	 * Must stay unique within the CONTACT_OPT_ set for comparisons to select one operation.
	 */
	public static int CONTACT_OPT_MEETING = 4;// 会议

	/**
	 * One of six consecutive codes starting at 1.
	 */
	public static int CONTACT_OPT_EMAIL = 5;// 邮件

	/**
	 * The highest code in the set; a new operation would take 7 to stay unique.
	 */
	public static int CONTACT_OPT_DELETE = 6;// 删除操作
	
	/** *******************************自定义图片上传下载地址**********************************************/
	
	public static final String PHOTO_PERSON = "PHOTO_PERSON";//用户自定义照片
	/**自定义个人或群组请求**/
	public static final String IF_SHOW_INS = "ifShowIns";
	
	/**
	 * Non-final like most key fields, so its value can be reassigned at runtime.
	 */
	public static String MENUS_MAP="menus_map";
	
}

package com.bribetor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import android.os.Parcel;
import android.os.Parcelable;

import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.NoticePublicType;

/**
 * 会话缓存：登录后的用户信息、服务地址、菜单、未读数、通讯录选择结果等，全部为静态字段。
 * 登录时由 LoginActivity 填写，进程重建后由 BaseActivity.assignCacheData() 从 NMA_CACHE 恢复。
 * 实现 Parcelable 只为能放入 onSaveInstanceState 的 Bundle；数据都在静态字段里，包裹本身不带内容。
 */
public class Cache implements Parcelable {

	private static Cache instance;

	public static synchronized Cache getInstance() {
		if (instance == null) {
			instance = new Cache();
		}
		return instance;
	}

	/** ******************** 会话 / 用户 ******************** */
	public static String SID;
	public static String SESSION_ID;
	/** 登录时输入的帐号 */
	public static String userAccount;
	public static String userPwd;
	public static String loginNumber;
	public static String userName;
	public static String userPhone;
	public static String REAL_USER_PHONE;
	/** 单位电话，可能含多个号码 */
	public static String orgPhone;
	public static String ORG_ID;
	public static String full_org_name;
	public static String ORG_DISPLAY_NAME;
	public static String ORG_DEFAULT_LOGO;
	public static String ORG_LOGO_URL;
	public static String ORG_CUSTOM_IMAGE;
	/** 电话会议用户端："USER" 或 "ORG_帐号" */
	public static String ecpOrgOrUser;
	public static String ecpToken;
	/** EHR 节点id、用户id、级别及访问地址 */
	public static String GID;
	public static String GUID;
	public static String PRIVILEGE;
	public static String EHR_ADDRESS;
	/** 党建栏目的公告类型 */
	public static String partyTypeId;
	/** 会议申请权限，"0" 表示没有 */
	public static String hasMeetingApply;
	public static String SMS_RIGHT;
	public static String EXPERINCE_STATE;
	public static String IS_HAVE_RELATIVEORG;
	/** 平台编码（配置 platform.code） */
	public static String userProvince;
	/** 上传文件大小上限（字节） */
	public static String UPLOAD_FILE_LIMIT_SIZE;
	/** 来电弹屏，"1" 为显示 */
	public static String SCREEN_POPUP;
	/** 消息设置界面中来电弹屏的待保存值 */
	public static String screenTemp = "0";

	/** ******************** 服务地址 ******************** */
	public static String OA_URL;
	public static String UNREAD_URL;
	public static String ATTACHMENT_DOWNLOAD_ADDRESS;
	public static String ATTACHMENT_UPLOAD_ADDRESS;
	public static String FILE_DELETE_URL;
	public static String DOCUMENT_DOWNLOAD_ADDRESS;
	public static String DOCUMENT_UPLOAD_ADDRESS;
	public static String PHOTO_DOWNLOAD_ADDRESS;
	public static String PHOTO_UPLOAD_ADDRESS;
	public static String OFFICE_DOWNLOAD_URL;
	public static String MCRM_DOWNLOAD_ADDRESS;
	public static String ADDRESS_PC_URL;
	public static String ADDRESS_PC_NEW_URL;
	public static String CUST_SERVICE_ONLINE;
	public static String IMG_URL;

	/** ******************** 菜单 ******************** */
	public static List<Map<String, String>> MENUS_TOP = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> MENUS_RIGHT = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> menusMap;

	/** ******************** 手机信息 ******************** */
	public static String NMAVERSION;
	public static String HANDSYS;
	public static String HANDMODEL;
	public static String IMEI;
	public static String IMSI;
	/** 分辨率 "宽*高" */
	public static String RESOLUTION;

	/** ******************** 标志 ******************** */
	public static boolean ISPAD = false;
	public static boolean isXhdip = false;
	/** 通讯录中的操作权限 */
	public static boolean SYS_RIGHT_INFO = false;
	public static boolean SYS_RIGHT_MAIL = false;
	public static boolean SYS_RIGHT_MEETING = false;
	public static boolean SYS_RIGHT_SMS = false;

	/** ******************** 未读数 ******************** */
	public static int calendarCount = 0;
	public static int colUndoCount = 0;
	public static int docInCount = 0;
	public static int docOutCount = 0;
	public static int infoCount = 0;
	public static int mailCount = 0;
	public static int meetingCount = 0;
	public static int missionCount = 0;
	public static int reportCount = 0;
	public static int workplanCount = 0;
	/** 桌面插件当前页 */
	public static int currentPage = 1;
	/** 公告发布权限：1 有，-1 没有，0 未知 */
	public static int hasPublicRight = 0;

	/** ******************** 通讯录选择 ******************** */
	/** 单位/部门选择：单位id -> (部门或人员id -> 联系人) */
	public static HashMap<String, LinkedHashMap<String, ContactNew>> conUnitNewSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
	/** 人员选择：单位id -> (人员id -> 联系人) */
	public static HashMap<String, LinkedHashMap<String, ContactNew>> conPersonNewSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
	public static HashMap<String, LinkedHashMap<String, ContactNew>> mPersonNewSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
	public static HashMap<String, LinkedHashMap<String, ContactNew>> zwLeaderPersonNewSel = new HashMap<String, LinkedHashMap<String, ContactNew>>();
	/** 公文各环节的单位选择：环节序号 -> 单位选择 */
	public static HashMap<Integer, HashMap<String, LinkedHashMap<String, ContactNew>>> conUnitMap = new HashMap<Integer, HashMap<String, LinkedHashMap<String, ContactNew>>>();
	public static Map<String, Contact> conUnitSel = new HashMap<String, Contact>();
	public static Map<String, Contact> conPersonSel = new HashMap<String, Contact>();
	/** 公文流程已选办理人 */
	public static List<Map<String, String>> ls2 = new ArrayList<Map<String, String>>();
	/** 协同流程已选办理人 */
	public static List<Map<String, String>> colLs2 = new ArrayList<Map<String, String>>();
	/** 协同各类别的待办数 */
	public static Map<String, Integer> mapCollborate = new HashMap<String, Integer>();
	/** 可发布的公告类型 */
	public static NoticePublicType[] publishableType;

	/** ******************** 日程 ******************** */
	public static List<Map> calendarList = new ArrayList<Map>();
	public static List<Map<String, String>> calList = new ArrayList<Map<String, String>>();
	public static List<Map<String, Map<String, String>>> calAgentList = new ArrayList<Map<String, Map<String, String>>>();

	/** ******************** 应用商店 ******************** */
	/** 下载队列 */
	public static Queue<String> APP_DOWNLOAD_QUEUE = new LinkedList<String>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<Cache> CREATOR = new Parcelable.Creator<Cache>() {
		@Override
		public Cache createFromParcel(Parcel source) {
			return getInstance();
		}

		@Override
		public Cache[] newArray(int size) {
			return new Cache[size];
		}
	};
}

package com.bribetor.zwnma.activity.calendar;

import com.bribetor.util.Cache;

import java.util.HashSet;
import java.util.Set;

/**
 * 日程模块的共享状态：代理人信息、数据是否已变更、月历上有日程的日期。
 * 退出登录时由 BaseActivity.clearUserCache 调用 clear() 复位。
 */
public class CalendarHelper {
	/** 代理人ID，同步日程时由服务器返回(AGENT_ID) */
	public static String AGENT_ID;
	/** 是否可以代理他人安排日程(AGENT_FLAG为00Y时为true) */
	public static Boolean CAN_AGENT = Boolean.FALSE;
	/** 日程数据是否已修改，日历界面返回时据此重新同步 */
	public static boolean DATA_CHANGED = false;
	/** 有日程的日期(yyyy-MM-dd)，月历标记用 */
	public static Set<String> schedules = new HashSet<String>();

	/**
	 * 清空日程相关的用户数据
	 */
	public static void clear() {
		AGENT_ID = null;
		CAN_AGENT = Boolean.FALSE;
		DATA_CHANGED = false;
		schedules.clear();
		Cache.calendarList.clear();
	}
}

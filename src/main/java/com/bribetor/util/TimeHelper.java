package com.bribetor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具，日期以字符串形式传递："yyyy-MM-dd"、"yyyy-MM-dd HH:mm"、"yyyy-MM-dd HH:mm:ss"。
 */
public class TimeHelper {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * @return 当前日期 "yyyy-MM-dd"
	 */
	public static String getCurrentDate() {
		return formatDate(new Date(), DATE_PATTERN);
	}

	/**
	 * @return 当前时间 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTime() {
		return formatDate(new Date(), TIME_PATTERN);
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 毫秒数按格式转成字符串
	 */
	public static String getDateFormatForString(Long millis, String pattern) {
		return formatDate(new Date(millis), pattern);
	}

	/**
	 * "yyyy-MM-dd" 转成日期
	 */
	public static Date convertToDate(String date) {
		return convertDateTime(DATE_PATTERN, date);
	}

	/**
	 * "yyyy-MM-dd HH:mm" 转成日期
	 */
	public static Date convertToTime2(String time) {
		return convertDateTime("yyyy-MM-dd HH:mm", time);
	}

	/**
	 * 按格式把字符串转成日期（格式在前）
	 * @throws IllegalArgumentException 字符串不符合格式时
	 */
	public static Date convertDateTime(String pattern, String value) {
		try {
			return new SimpleDateFormat(pattern).parse(value);
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式错误: " + value, e);
		}
	}

	/**
	 * "yyyy-MM-dd" 转成日期
	 */
	public static Date parseDate(String date) {
		return convertToDate(date);
	}

	/**
	 * @param month 月份，从 1 开始
	 */
	public static Date parseDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.getTime();
	}

	/**
	 * 按同一格式比较两个时间
	 * @return a 早于 b 为负数，相同为 0，晚于 b 为正数
	 */
	public static int compareToDate(String a, String b, String pattern) {
		return convertDateTime(pattern, a).compareTo(convertDateTime(pattern, b));
	}

	/**
	 * "yyyy-MM-dd" 加上若干天
	 */
	public static String addDay(String date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(convertToDate(date));
		c.add(Calendar.DAY_OF_MONTH, days);
		return formatDate(c.getTime(), DATE_PATTERN);
	}

	/**
	 * "yyyy-MM-dd" 减去若干天
	 */
	public static String delDay(String date, int days) {
		return addDay(date, -days);
	}

	/**
	 * @return "yyyy-MM-dd" 是星期几：星期一为 1，星期日为 7
	 */
	public static int getDayForWeek(String date) {
		Calendar c = Calendar.getInstance();
		c.setTime(convertToDate(date));
		int day = c.get(Calendar.DAY_OF_WEEK) - 1;
		return day == 0 ? 7 : day;
	}

	/**
	 * @param month 月份，从 1 开始
	 * @return 该月的天数
	 */
	public static int getMaxDayByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}

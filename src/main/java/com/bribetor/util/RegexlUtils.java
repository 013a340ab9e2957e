package com.bribetor.util;

import java.util.regex.Pattern;

/**
 * 常用格式校验：邮箱、手机号、固定电话、密码。
 */
public class RegexlUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 11 位手机号，1 开头 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/** 固定电话：可带区号（0 开头 3-4 位，可用 - 分隔），7-8 位号码，可带分机号 */
	private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");

	/** 6-14 位数字、字母或特殊字符 */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,14}$");

	public static boolean isEmail(String str) {
		return EMAIL.matcher(str).matches();
	}

	public static boolean isMobile(String str) {
		return MOBILE.matcher(str).matches();
	}

	public static boolean isPhone(String str) {
		return PHONE.matcher(str).matches();
	}

	/**
	 * @return 是手机号或固定电话
	 */
	public static boolean phoneValidate(String str) {
		return isMobile(str) || isPhone(str);
	}

	public static boolean isValidPassword(String str) {
		return PASSWORD.matcher(str).matches();
	}
}

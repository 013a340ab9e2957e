package com.bribetor.util;

/**
 * 日志工具：由类名生成日志标签（Android 日志标签最长 23 个字符）。
 */
public class LogUtils {

	private static final int MAX_LOG_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		String tag = cls.getSimpleName();
		return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
	}
}

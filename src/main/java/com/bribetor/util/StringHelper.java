package com.bribetor.util;

/**
 * 字符串工具：判空、全角转半角、邮件正文转义、文件大小文字取数值。
 */
public class StringHelper {

	/**
	 * @return null、空串或只有空白时为 true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 游标取出的值为 null 时返回 ""
	 */
	public static String convertToString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 全角转半角，避免 TextView 因全角字符提前换行
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {// 全角空格
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 处理邮件正文中的特殊字符：转成 HTML 实体，换行转成 &lt;br/&gt;（服务端按 HTML 保存和显示）
	 */
	public static String dealSpecial(String str) {
		return str.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("\n", "<br/>");
	}

	/**
	 * 从 "1.5MB"、"20KB"、"300B" 这样的大小文字中取出数值部分
	 */
	public static String switchSize(String size) {
		return size.replaceAll("[^0-9.]", "");
	}
}

package com.bribetor.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为 32 位大写十六进制字符串（用作下载文件名等）。
 */
public class MD5Utils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (Exception e) {
			// MD5 与 UTF-8 在所有平台上都可用
			throw new RuntimeException(e);
		}
	}
}

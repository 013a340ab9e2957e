package com.bribetor.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取随应用发布的配置文件 config.properties（服务地址、分页大小、超时等）。
 * 同名的 Java 系统属性优先，便于把服务地址指向本机的其他端口。
 */
public class Configuration {

	private static Properties props;

	private static synchronized Properties load() {
		if (props == null) {
			props = new Properties();
			try {
				InputStream in = Configuration.class.getClassLoader().getResourceAsStream("config.properties");
				props.load(new java.io.InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	public static String getPropertyByStr(String key) {
		return System.getProperty(key, load().getProperty(key));
	}

	public static int getPropertyByInt(String key) {
		return Integer.parseInt(getPropertyByStr(key).trim());
	}
}

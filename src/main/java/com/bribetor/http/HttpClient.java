package com.bribetor.http;

import com.bribetor.util.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 与服务端通讯：表单 POST，返回应答正文（JSON 文本）。
 * 相对路径拼在配置 server.url 之后，超时取 client.socketout（毫秒）。
 */
public class HttpClient {

	/** 以表单方式提交到 server.url + path，返回应答正文 */
	public static String post(String path, List<BasicNameValuePair> params) throws Exception {
		return postParticular(Configuration.getPropertyByStr("server.url") + path, params);
	}

	/** 以表单方式提交到完整地址 url，返回应答正文 */
	public static String postParticular(String url, List<BasicNameValuePair> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (BasicNameValuePair p : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("服务器连接失败(" + conn.getResponseCode() + ")");
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) != -1;) {
					buf.write(b, 0, n);
				}
			} finally {
				in.close();
			}
			return buf.toString("UTF-8");
		} catch (Exception e) {
			conn.disconnect();
			throw e;
		}
	}

	/** 以 GET 方式取得资源的输入流，失败时返回 null */
	public static InputStream loadResource(String url) throws Exception {
		HttpURLConnection conn = open(url);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		return conn.getInputStream();
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		int timeout = Configuration.getPropertyByInt("client.socketout");
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}
}

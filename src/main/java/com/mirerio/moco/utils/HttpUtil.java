package com.mirerio.moco.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @ClassName: HttpUtil.java
 * @Description: http请求, 返回内容文本; 失败时返回 Constant.NETWORK_ERROR
 */
public class HttpUtil {
	// 连接超时、读取超时(毫秒)
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * GET 请求
	 * @param url 地址(含参数)
	 * @param param1 未用, 调用处都传null
	 * @param param2 未用, 调用处都传null
	 * @return 返回内容(UTF-8), 出错时为 "network_error"
	 */
	public static String getURLContent(String url, Object param1, Object param2) {
		return getURLContent(url, param1, param2, "GET");
	}

	/**
	 * 指定方式的请求. POST 时把地址中的参数(?之后)作为表单内容发送
	 * @param method "GET" 或 "POST"
	 */
	public static String getURLContent(String url, Object param1, Object param2, String method) {
		HttpURLConnection conn = null;
		try {
			String body = null;
			if ("POST".equals(method)) {
				int index = url.indexOf('?');
				body = index >= 0 ? url.substring(index + 1) : "";
				url = index >= 0 ? url.substring(0, index) : url;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return Constant.NETWORK_ERROR;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			in.close();
			return new String(baos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return Constant.NETWORK_ERROR;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

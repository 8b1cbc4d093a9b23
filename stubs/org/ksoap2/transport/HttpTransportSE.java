/*
 * A small replacement for the ksoap2 library, which is not served here. It holds only what the
 * app's webservice classes use.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

/**
 * 用 http POST 发送 SOAP 1.1 请求
 */
public class HttpTransportSE {
	private final String url;
	// 调用处会设置; 这里不保存请求和返回的内容
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * 发送请求, 把结果交给 envelope. 非200 或 soap:Fault 时抛出 IOException
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = envelope.write().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			InputStream in = conn.getInputStream();
			envelope.parse(in);
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}

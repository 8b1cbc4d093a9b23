/*
 * Checks that HttpUtil.getURLContent returns the string network_error instead of throwing when
 * nothing listens on the port, both for the default request and for one naming POST.
 */
package com.mirerio.moco.utils;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class HttpUtilTest {

	@Test
	public void answersNetworkErrorWhenNothingListens() throws Exception {
		// 取一个空闲端口后关闭, 该端口上没有服务
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		String url = "http://127.0.0.1:" + port + "/handlers/version/GetLastestVersionHandler.ashx?signature=x&reqParam=android";

		// The default call and the POST call must both fall back to the same network_error reply.
		assertEquals("network_error", HttpUtil.getURLContent(url, null, null));
		assertEquals("network_error", HttpUtil.getURLContent(url, null, null, "POST"));
	}
}

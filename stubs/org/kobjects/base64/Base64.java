/*
 * A small replacement for the kobjects library's Base64, which is not served here. It hands the
 * work on to the platform's android.util.Base64.
 */
package org.kobjects.base64;

/**
 * Base64 编码
 */
public class Base64 {

	// 编码为一行 base64 文本(不换行)
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

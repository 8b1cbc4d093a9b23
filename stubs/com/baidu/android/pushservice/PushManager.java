/*
 * A plain stand-in for the push SDK's PushManager: the push service is not on this machine. It
 * only logs the calls.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";

	// 开始推送(只记录日志)
	public static void startWork(Context context, int loginType, String apiKey) {
		// Unlike the SDK, no bind result ever reaches the app's push receiver.
		Log.i(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey);
	}

	// 停止推送(只记录日志)
	public static void stopWork(Context context) {
		Log.i(TAG, "stopWork");
	}
}

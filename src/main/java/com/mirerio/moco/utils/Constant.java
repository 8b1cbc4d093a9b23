/*
 * Holds app-wide constants and a little mutable shared state: a log tag, result and status
 * strings, and storage paths under the external storage root. The paths are computed once, when
 * the class loads. CONNECT_INTERNET and mContext are non-final statics that any code may
 * overwrite.
 */
package com.mirerio.moco.utils;

import android.content.Context;
import android.os.Environment;

/**
 * @ClassName: Constant.java
 * @Description: 存储常量
 */
public class Constant {
	// 程序标识
    public static final String LOGTAG = "moco";
    
	// 网络状态信息
	public static boolean CONNECT_INTERNET = true;
    
    // 执行结果
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILED = "fail";

    // 存储
    public static final String ROOT_SRC=Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Each directory path ends in "/", so callers append a file name directly, e.g.
	 * SDCARD_IMAGE_DIR + "a.jpg".
	 */
	public static final String SAVE_PATH = ROOT_SRC+"/moco/";
	public static final String SDCARD_IMAGE_DIR = SAVE_PATH + "image/";
	public static final String SDCARD_IMAGE_QR_DIR = SAVE_PATH + "qr/";

    public static final String CONTROL_SUCCESS = "control_success";
    public static final String CONTROL_ERROR = "control_error";
    
    public static final String NETWORK_ERROR = "network_error";
    public static final String INSUFFICIENT = "insufficient";
    public static final String SDCARD_ERROR = "sdcard_error";
    public static final String NO_DATA = "no_data";
    
    // context
    public static Context mContext=null;
}

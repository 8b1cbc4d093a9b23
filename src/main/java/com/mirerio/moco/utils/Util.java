/*
 * Static, stateless helpers shared by the screens: navigation, toasts, a picture-source dialog and
 * a crop request whose request codes 1, 2 and 3 the calling activity's onActivityResult has to
 * tell apart, plus dip conversion, index headers, logging, connectivity, relative times and MD5.
 */
package com.mirerio.moco.utils;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * @ClassName: Util.java
 * @Description: 公用方法
 */
public class Util {

	/**
	 * 跳转页面
	 * @param activity 当前页面
	 * @param cls 目标页面
	 * @param bundle 传递的数据, 可为null
	 * @param isFinish 是否关闭当前页面
	 */
	public static void startActivity(Activity activity, Class<?> cls, Bundle bundle, boolean isFinish) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		// finish() runs after the launch, so the current screen closes only once the next one has
		// been requested.
		if (isFinish) {
			activity.finish();
		}
	}

	/**
	 * 跳转页面(不带数据)
	 */
	public static void startActivity(Activity activity, Class<?> cls, boolean isFinish) {
		startActivity(activity, cls, null, isFinish);
	}

	/**
	 * 生成Toast, 由调用者show; 2秒以上用长时间
	 * @param ms 显示时长(毫秒)
	 */
	public static Toast createToast(Context context, String text, int ms) {
		// Toast has only two durations: 3000 gives LENGTH_LONG, while 2000 or less gives
		// LENGTH_SHORT.
		return Toast.makeText(context, text, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	/**
	 * 选择图片的对话框: 相册(请求码1) 或 拍照(请求码2, 照片存到 moco/user/moco.jpg)
	 */
	public static Dialog createPicDialog(final Activity activity) {
		String[] items = new String[] { "从相册选择", "拍照" };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("设置图片");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 相册
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					activity.startActivityForResult(intent, 1);
				} else {
					// 拍照
					File dir = new File(MOCOBasics.ROOT_SRC + "/" + MOCOBasics.DIR_NAME + "/"
							+ MOCOBasics.DIR_NAME_USER);
					dir.mkdirs();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera saves the full picture to this file instead of
					// returning it, so on request code 2 the caller reads the file.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(dir, MOCOBasics.PIC_NAME_USER)));
					activity.startActivityForResult(intent, 2);
				}
			}
		});
		return builder.create();
	}

	/**
	 * 裁剪图片(1:1), 结果以 "data" 返回, 请求码3
	 */
	public static void startPhotoZoom(Uri uri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后图片大小
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 3);
	}

	// dip 转 px
	public static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 10 dip at density 2.75 is 27.5, and
		// adding 0.5 gives 28.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 索引栏的标题: A-Z 大写首字母, 其余为 #
	 */
	public static String getHeader(String firstLetter) {
		if (TextUtils.isEmpty(firstLetter)) {
			return "#";
		}
		// Only the first character counts, upper-cased with Locale.US so the device language can't
		// change the result: "beijing" gives "B", while a digit or a Chinese character gives "#".
		String header = firstLetter.substring(0, 1).toUpperCase(Locale.US);
		if (header.charAt(0) >= 'A' && header.charAt(0) <= 'Z') {
			return header;
		}
		return "#";
	}

	public static void LogE(String msg) {
		Log.e(Constant.LOGTAG, msg);
	}

	public static void LogD(String msg) {
		Log.d(Constant.LOGTAG, msg);
	}

	// 是否有可用网络
	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 距今的时间: 刚刚 / N分钟前 / N小时前 / N天前, 一个月以上显示日期
	 * @param occurTime yyyy-MM-dd HH:mm[:ss]
	 */
	public static String GetTimeDifference(String occurTime) {
		try {
			// parse reads from the start and ignores trailing text, so a ":ss" part is accepted;
			// null or unparsable input is caught below and returned as given.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			Date date = format.parse(occurTime);
			// Whole minutes, truncated, and a future time is negative so it shows 刚刚. Example: 150
			// minutes ago gives 150 / 60 = 2 小时前, and 45 days ago passes the 30-day limit and
			// shows the first ten characters, which are the date.
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 60 * 24) {
				return minutes / 60 + "小时前";
			} else if (minutes < 60 * 24 * 30) {
				return minutes / (60 * 24) + "天前";
			}
			return occurTime.substring(0, 10);
		} catch (Exception e) {
			return occurTime;
		}
	}

	/**
	 * MD5, 32位小写
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0-255 and %02x pads it, so 16 digest bytes
				// give 32 characters: byte -1 becomes "ff" and 10 becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

package com.mirerio.moco.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * @ClassName: FileUtil.java
 * @Description: 文件操作
 */
public class FileUtil {

	/**
	 * 删除文件或文件夹(含其中的文件), 不存在时不做处理
	 */
	public static void deleteFiles(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	/**
	 * 取地址最后一个 / 之后的文件名, 没有时返回 ""
	 */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 把图片保存到指定文件夹并通知图库
	 * @return 保存的文件路径
	 */
	public static String saveImageToGallery(Context context, Bitmap bmp, String dir) throws IOException {
		File appDir = new File(dir);
		appDir.mkdirs();
		File file = new File(appDir, System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.flush();
		fos.close();
		// 通知图库扫描该文件
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return file.getAbsolutePath();
	}
}

package com.mirerio.moco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * 测试用: 设备上的相机应用和媒体库. 应用 (targetSdkVersion 19) 把 file:// 的 EXTRA_OUTPUT 交给相机时,
 * 系统先请媒体库扫描该文件 (MediaStore.scanFile); Robolectric 里没有媒体库, 由 Media 代替.
 */
public class CameraApp {

	/** 先于打开相机调用 */
	public static void install() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** 相机拍下 picture, 存进请求的文件, 交回 RESULT_OK; 返回相机收到的请求 */
	public static IntentForResult takePicture(Activity activity, Bitmap picture) throws IOException {
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Intent camera = request.intent;
		// Robolectric records the launch in both the for-result list and the started list. Reading
		// both confirms it was the same intent and removes it, so later checks of started
		// activities see the next screen.
		assertEquals(camera, shadowOf(activity).getNextStartedActivity());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result data is null, so the activity has to read the picture from the file.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		return request;
	}

	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

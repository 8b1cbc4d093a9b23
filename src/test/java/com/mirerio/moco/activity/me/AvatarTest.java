package com.mirerio.moco.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends ServerTest {

	/**
	 * 代替手机的媒体库: targetSdk 低于 30 时, 系统在启动相机前把 file:// 的 EXTRA_OUTPUT 交给它扫描,
	 * 换成 content:// 地址 (相机写入同一个文件)
	 */
	public static class MediaScanner extends ContentProvider {
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** 头像对话框里选第 item 项, 返回相册或相机的请求 */
	private static IntentForResult choose(ActivityMyInfo myInfo, int item) {
		myInfo.findViewById(R.id.iv_user).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(myInfo).getNextStartedActivityForResult();
	}

	/** 裁剪程序交回 color 的 150x150 图片, 等上传后的头像从服务器载入 */
	private static void crop(ActivityMyInfo myInfo, Uri picture, int color) {
		IntentForResult crop = shadowOf(myInfo).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		assertEquals(3, crop.requestCode);
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(color);
		ShadowToast.reset();
		shadowOf(myInfo).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> "更新头像成功!!".equals(ShadowToast.getTextOfLatestToast()));
		ImageView iv = (ImageView) myInfo.findViewById(R.id.iv_user);
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap() != cropped
				&& near(((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(75, 75), color));
	}

	private static String serverAvatar(String phone) throws Exception {
		return new JSONObject(get(WebUrlFactory.GetUrlLogin(phone, "pic123")).split("\\|")[1]).getString("NavigationUrl");
	}

	private static boolean near(int shown, int color) {
		return Math.abs(Color.red(shown) - Color.red(color)) < 20
				&& Math.abs(Color.blue(shown) - Color.blue(color)) < 20;
	}

	@Test
	public void galleryOrCameraPictureIsCroppedUploadedAndShownFromTheServer() throws Exception {
		String phone = register("pic123");
		login(phone, "pic123");
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ActivityMyInfo myInfo = start(ActivityMyInfo.class).get();

		IntentForResult gallery = choose(myInfo, 0);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(1, gallery.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(myInfo).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(myInfo, picked, Color.RED);
		String first = serverAvatar(phone);
		assertTrue(first.startsWith(WebUrlFactory.URL_DOMAIN));

		IntentForResult camera = choose(myInfo, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(2, camera.requestCode);
		File photo = new File(MediaScanner.scanned);
		assertEquals("moco.jpg", photo.getName());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(myInfo).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(myInfo, Uri.fromFile(photo), Color.BLUE);
		assertNotEquals(first, serverAvatar(phone));
	}
}

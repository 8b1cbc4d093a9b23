/*
 * Exercises both ways the dialog on the my-info screen offers for changing the avatar. A gallery
 * pick and a camera shot each lead to a crop request, and the cropped bitmap is uploaded. The
 * image view must then show a copy loaded back from the server. Request codes 1, 2 and 3 tell the
 * gallery, camera and crop results apart, and the stored avatar address is compared on the server
 * after each upload.
 */
package com.mirerio.moco.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.mirerio.moco.CameraApp;
import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics give bitmaps real pixels, which the colour checks need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends ServerTest {

	/** 点头像, 在对话框里选第 item 项 (0 相册, 1 相机) */
	private static void choose(ActivityMyInfo myInfo, int item) {
		myInfo.findViewById(R.id.iv_user).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** 裁剪程序交回 color 的 150x150 图片, 等上传后的头像从服务器载入 */
	private static void crop(ActivityMyInfo myInfo, Uri picture, int color) {
		// The crop request must carry the crop action, the picked or shot picture as data, and
		// request code 3.
		IntentForResult crop = shadowOf(myInfo).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		assertEquals(3, crop.requestCode);
		Bitmap cropped = square(color);
		// Reset so the wait below sees the toast from this upload, not an earlier one.
		ShadowToast.reset();
		shadowOf(myInfo).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("更新头像成功!!");
		ImageView iv = (ImageView) myInfo.findViewById(R.id.iv_user);
		// The shown bitmap must be a different object from the one handed back, so it came through
		// the server. Its centre pixel, at 75,75 of 150x150, must also match the colour.
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap() != cropped
				&& near(((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(75, 75), color));
	}

	private static String serverAvatar(String phone) throws Exception {
		// The login reply is status|json, and NavigationUrl holds the avatar's address.
		return new JSONObject(get(WebUrlFactory.GetUrlLogin(phone, PASSWORD)).split("\\|")[1]).getString("NavigationUrl");
	}

	/**
	 * Compares only red and blue, within 20 each, and ignores green. Red against blue fails, since
	 * the red difference is 255.
	 */
	private static boolean near(int shown, int color) {
		return Math.abs(Color.red(shown) - Color.red(color)) < 20
				&& Math.abs(Color.blue(shown) - Color.blue(color)) < 20;
	}

	@Test
	public void galleryOrCameraPictureIsCroppedUploadedAndShownFromTheServer() throws Exception {
		String phone = user("小红");
		CameraApp.install();
		ActivityMyInfo myInfo = start(ActivityMyInfo.class).get();

		choose(myInfo, 0);
		IntentForResult gallery = shadowOf(myInfo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(1, gallery.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(myInfo).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(myInfo, picked, Color.RED);
		String first = serverAvatar(phone);
		// The stored address must be on the app's server domain.
		assertTrue(first.startsWith(WebUrlFactory.URL_DOMAIN));

		choose(myInfo, 1);
		IntentForResult camera = CameraApp.takePicture(myInfo, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		assertEquals(2, camera.requestCode);
		// The camera writes into the file named by EXTRA_OUTPUT, which must be moco.jpg.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals("moco.jpg", photo.getName());
		crop(myInfo, Uri.fromFile(photo), Color.BLUE);
		// The second upload must change the stored address.
		assertNotEquals(first, serverAvatar(phone));
	}
}

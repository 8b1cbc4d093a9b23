package com.mirerio.moco.activity.organization;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Base64;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 群组测试的准备: 图片是真像素
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GroupsBase extends ServerTest {

	protected static Bitmap square(int color) {
		Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** color 的方块, 作 group() 的图标 (base64 的 PNG) */
	protected static String logo(int color) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		square(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	protected static boolean shows(ImageView view, int color) {
		return view.getDrawable() instanceof BitmapDrawable && near(((BitmapDrawable) view.getDrawable()).getBitmap(), color);
	}

	/** 图片中心接近 color (JPEG 有损) */
	protected static boolean near(Bitmap b, int color) {
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
				+ Math.abs(Color.blue(c) - Color.blue(color)) < 60;
	}

	/** 服务器上的图片 */
	protected static Bitmap image(String url) throws Exception {
		return BitmapFactory.decodeStream(new URL(url).openStream());
	}

	/** 用调用处给的 extras 打开群组资料, 等资料加载完 */
	protected static ActivityOrgInfo info(String orgId, String manager) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOrgInfo.class).putExtra("orgId", orgId);
		if (manager != null) {
			intent.putExtra("manager", manager);
		}
		return loaded(Robolectric.buildActivity(ActivityOrgInfo.class, intent).setup().get());
	}

	protected static ActivityOrgInfo loaded(ActivityOrgInfo info) {
		TextView name = info.findViewById(R.id.org_name);
		waitFor(() -> name.getText().length() > 0);
		return info;
	}
}

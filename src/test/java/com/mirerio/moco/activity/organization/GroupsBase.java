/*
 * Shared setup for group tests: native graphics mode makes decoded bitmaps carry real pixels,
 * image pulls a picture from the server, and info opens a group's info screen and returns it only
 * after its data has loaded. info hands the started screen to loaded, which tests also call on an
 * info screen they reached some other way.
 */
package com.mirerio.moco.activity.organization;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;

import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 群组测试的准备: 图片是真像素 (图片的帮手在 ServerTest)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GroupsBase extends ServerTest {

	/** 服务器上的图片 */
	protected static Bitmap image(String url) throws Exception {
		return BitmapFactory.decodeStream(new URL(url).openStream());
	}

	/** 用调用处给的 extras 打开群组资料, 等资料加载完 */
	protected static ActivityOrgInfo info(String orgId, String manager) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOrgInfo.class).putExtra("orgId", orgId);
		// With no manager value the extra is never added, so the screen sees it as absent.
		if (manager != null) {
			intent.putExtra("manager", manager);
		}
		return loaded(Robolectric.buildActivity(ActivityOrgInfo.class, intent).setup().get());
	}

	protected static ActivityOrgInfo loaded(ActivityOrgInfo info) {
		TextView name = info.findViewById(R.id.org_name);
		// The name stays empty until the info request fills the screen, so non-empty text marks
		// the end of loading.
		waitFor(() -> name.getText().length() > 0);
		return info;
	}
}

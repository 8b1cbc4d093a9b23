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
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebServiceCaller;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 群组测试的准备: 用户和群组经由 app 自己的调用存到服务器上; 图片是真像素
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GroupsBase extends ServerTest {

	/** 注册一个叫 name 的用户并登录, 返回手机号 (密码 pw1234) */
	protected static String user(String name) throws Exception {
		String phone = register("pw1234");
		login(phone, "pw1234");
		new WebServiceCaller().SaveCompetition("{\"UserName\":\"" + name + "\"}", "0", "", MOCOBasics.USER_InnerID);
		return phone;
	}

	/** 当前用户创建群组 (logo 可为 null), 返回服务器回复的群组 */
	protected static JSONObject group(String name, String desc, Bitmap logo) throws Exception {
		String image = "0";
		if (logo != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			logo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			image = Base64.encode(out.toByteArray());
		}
		String r = new WebServiceCaller().AddOrg(name, desc, image, "jpg", MOCOBasics.USER_InnerID);
		return new JSONObject(r.split("\\|")[1]);
	}

	protected static Bitmap square(int color) {
		Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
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

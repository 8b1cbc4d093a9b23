package com.mirerio.moco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.MocoServer;

/**
 * 测试基类: 启动替代服务器, 在 WebUrlFactory 加载前把 moco.domain 指向它
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected static final MocoServer server = startServer();

	private static MocoServer startServer() {
		try {
			MocoServer s = MocoServer.start(0);
			System.setProperty("moco.domain", s.url());
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static long phones = System.currentTimeMillis() % 100000000L;

	/** 一个新的手机号 */
	protected static String newPhone() {
		return "139" + String.format("%08d", ++phones % 100000000L);
	}

	/** 服务器的回复, 已解码 */
	protected static String get(String url) {
		return DecodeUnicode.decodeUnicode(HttpUtil.getURLContent(url, null, null));
	}

	/** 注册一个用户 (验证码取自服务器), 返回手机号 */
	protected static String register(String password) {
		String phone = newPhone();
		get(WebUrlFactory.GetUrlRegCode(phone));
		get(WebUrlFactory.GetUrlRegister(phone, server.smsCode(phone), password));
		return phone;
	}

	/** 像 LoginActivity 登录成功时一样: 用户信息进 MOCOBasics, 账号存进 "user" */
	protected static void login(String phone, String password) throws Exception {
		String[] arr = get(WebUrlFactory.GetUrlLogin(phone, password)).split("\\|");
		MOCOBasics.setMOCOBasicsUserInfo(new JSONObject(arr[1]));
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("InnerID", MOCOBasics.USER_InnerID)
				.putString("UserID", MOCOBasics.USER_UserID)
				.putString("Password", MOCOBasics.USER_Password).commit();
	}

	/** 处理主线程消息, 直到条件成立 (后台请求的结果由主线程处理) */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 像 Android 那样启动 from 刚打开的页面 */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("not started: " + cls.getSimpleName() + ", but " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> ActivityController<T> start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup();
	}
}

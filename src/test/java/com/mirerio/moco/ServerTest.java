/*
 * Base class for Robolectric tests that run the app against one MocoServer, started when this
 * class loads, with its url() put in the moco.domain property. Helpers register users, log them in
 * and create groups through the app's own URL builders and web service calls, so that data lives
 * on that server. answer() plants a fixed reply for one handler path, and answeredWithoutCrash()
 * waits until that path was requested, then fails on any exception caught by the handler that
 * noRecentTap() installs. The @After method drains AsyncTask work, closes windows and removes
 * planted replies, so none of these carry into the next test.
 */
package com.mirerio.moco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.activity.main.MainActivity;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebServiceCaller;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.io.ByteArrayOutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import server.MocoServer;

/**
 * 测试基类: 启动替代服务器, 在 WebUrlFactory 加载前把 moco.domain 指向它.
 * 用户和群组都经由 app 自己的调用存到服务器上.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	/**
	 * Initialized in the static initializer, so the property is set as soon as any subclass is
	 * loaded.
	 */
	protected static final MocoServer server = startServer();

	/** user() 建的用户的密码 */
	protected static final String PASSWORD = "pw1234";

	private static MocoServer startServer() {
		try {
			MocoServer s = MocoServer.start(0);
			System.setProperty("moco.domain", s.url());
			return s;
		} catch (Exception e) {
			// A static initializer cannot throw checked exceptions; a failure here surfaces as
			// ExceptionInInitializerError when the test class loads.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Seeded from the clock so runs reusing the same server get unlikely-to-repeat numbers;
	 * newPhone() pre-increments it.
	 */
	private static long lastPhone = System.currentTimeMillis() % 100000000L;

	/** 后台线程没接住的异常: 在真机上它们使应用崩溃 */
	private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

	/** answer() 改过的接口, 及其被请求的次数 */
	private static final List<String> answered = new ArrayList<>();
	/**
	 * Written from the HttpServer's handler threads and read on the test thread by waitFor, hence
	 * the copy-on-write list.
	 */
	private static final List<String> requests = new CopyOnWriteArrayList<>();

	/** 出错的服务器: 此后对接口 handler (如 "/security/LoginHandler.ashx") 的请求都收到 reply, 为 null 时收到 500 */
	protected static void answer(String handler, String reply) {
		// HttpServer sends each request to the longest matching context path, so this exact path
		// takes over from the server's own handling. Creating the same path twice before @After
		// removes it throws IllegalArgumentException.
		String path = "/handlers" + handler;
		answered.add(path);
		((HttpServer) ReflectionHelpers.getField(server, "http")).createContext(path, ex -> {
			requests.add(path);
			byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
			// Length -1 means no body follows; an empty or null reply therefore sends only
			// headers, with 200 or 500 respectively.
			ex.sendResponseHeaders(reply == null ? 500 : 200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	/** 等 answer() 改过的接口 handler 被请求过, 再过一会儿, 后台线程里不能有没接住的异常 */
	protected static void answeredWithoutCrash(String handler) throws InterruptedException {
		waitFor(() -> requests.contains("/handlers" + handler));
		// Gives the app's background task time to process the reply before the main looper is
		// idled and crashes are checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		if (!crashes.isEmpty()) {
			throw new AssertionError("crashed", crashes.get(0));
		}
	}

	/** 此后 app 请求的地址 (POST 的表单内容不在其中) */
	protected static List<String> urls() {
		List<String> urls = new CopyOnWriteArrayList<>();
		// HttpURLConnection asks the default ResponseCache for each cacheable request; get()
		// records the URI and returns null so the request still goes to the network, and put()
		// stores nothing. Each call replaces the previous cache, so only the newest list keeps
		// growing.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				urls.add(uri.toString());
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection conn) {
				return null;
			}
		});
		return urls;
	}

	@After
	public void serverAnswersAgain() {
		// 页面的后台请求做完, 结果在主线程处理完: 不留到下一个测试
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Idling the main looper can run result handlers that start further AsyncTasks, so the
		// pool is checked again after each idle until it stays empty.
		do {
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			shadowOf(Looper.getMainLooper()).idle();
		} while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
		// 页面的窗口关掉: 下一个测试准备时, 旧页面不再排版
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			// The true argument removes the view immediately rather than posting the removal.
			WindowManagerGlobal.getInstance().removeView(window, true);
		}
		ResponseCache.setDefault(null);
		for (String path : answered) {
			((HttpServer) ReflectionHelpers.getField(server, "http")).removeContext(path);
		}
		answered.clear();
		requests.clear();
		crashes.clear();
	}

	/** 每个测试开始时, 上一次点击早已过去; 后台线程的异常记下来 */
	@Before
	public void noRecentTap() {
		tapLater();
		// Replaces the default handler, which would only log and end the thread, so background
		// failures become visible to answeredWithoutCrash().
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
	}

	/** 用户隔一会儿再点: 连点保护 (1.5 秒内的第二下) 不拦下一次点击 */
	protected static void tapLater() {
		ReflectionHelpers.setStaticField(MOCOBasics.class, "lastClickTime", 0L);
	}

	/** 一个新的手机号 */
	protected static String newPhone() {
		// Example: lastPhone 12345678 gives "13912345679"; 99999999 wraps to "13900000000", always
		// 11 digits.
		return "139" + String.format("%08d", ++lastPhone % 100000000L);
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
		// The reply's second "|" field is the user JSON; a reply without "|" makes arr[1] throw.
		String[] arr = get(WebUrlFactory.GetUrlLogin(phone, password)).split("\\|");
		MOCOBasics.setMOCOBasicsUserInfo(new JSONObject(arr[1]));
		// commit() writes synchronously, so activities built right after see the stored account.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("InnerID", MOCOBasics.USER_InnerID)
				.putString("UserID", MOCOBasics.USER_UserID)
				.putString("Password", MOCOBasics.USER_Password).commit();
	}

	/** 注册一个叫 name、学校为 1 的用户并登录, 返回手机号 (密码 PASSWORD) */
	protected static String user(String name) throws Exception {
		String phone = register(PASSWORD);
		as(phone);
		// name is spliced into the JSON unescaped, so it must not contain quotes or backslashes.
		new WebServiceCaller().SaveCompetition("{\"UserName\":\"" + name + "\",\"SchoolID\":\"1\"}", "0", "",
				MOCOBasics.USER_InnerID);
		return phone;
	}

	/** 再以 user() 建的用户登录 */
	protected static void as(String phone) throws Exception {
		login(phone, PASSWORD);
	}

	/** 当前用户建群组, 返回其 TagID */
	protected static String group(String name) throws Exception {
		// Empty description and logo "0", meaning no icon.
		return group(name, "", "0").getString("TagID");
	}

	/** 当前用户建群组 (logo 是 base64 的 PNG, "0" 为没有), 返回服务器回复的群组 */
	protected static JSONObject group(String name, String desc, String logo) throws Exception {
		String reply = new WebServiceCaller().AddOrg(name, desc, logo, "png", MOCOBasics.USER_InnerID);
		return new JSONObject(reply.split("\\|")[1]);
	}

	protected static Bitmap square(int color) {
		// 150×150 bitmap filled with one color.
		Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** color 的方块, 作 group() 的图标 (base64 的 PNG) */
	protected static String logo(int color) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		square(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		// java.util.Base64's basic encoder, without line breaks.
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	protected static boolean shows(ImageView view, int color) {
		// False when no drawable is set or it is not bitmap-backed.
		return view.getDrawable() instanceof BitmapDrawable && near(((BitmapDrawable) view.getDrawable()).getBitmap(), color);
	}

	/** 图片中心接近 color (JPEG 有损) */
	protected static boolean near(Bitmap b, int color) {
		// Only the center pixel is compared; alpha is ignored. Example: target pure red, pixel
		// (230,20,10) gives 25+20+10 = 55 < 60, so it counts as near.
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
				+ Math.abs(Color.blue(c) - Color.blue(color)) < 60;
	}

	/** 处理主线程消息, 直到条件成立 (后台请求的结果由主线程处理) */
	protected static void waitFor(BooleanSupplier condition) {
		// Deadline of 15 seconds; the condition is checked after each idle and before the timeout
		// test, polling every 20 ms.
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

	/** 等到最新的 toast 是 text */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** from 刚打开的页面必须是 cls; 返回打开它的 intent */
	protected static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Null means from started nothing since the last check; each call consumes one started
		// intent.
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("not started: " + cls.getSimpleName() + ", but " + intent);
		}
		return intent;
	}

	/** 点 from 上的 id, 它必须打开 cls; 返回打开它的 intent */
	protected static Intent tap(Activity from, int id, Class<?> cls) {
		from.findViewById(id).performClick();
		return started(from, cls);
	}

	/** 像 Android 那样启动 from 刚打开的页面 */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Building from the captured intent keeps its extras; setup() takes the activity through
		// create, start and resume.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	protected static <T extends Activity> ActivityController<T> start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup();
	}

	/** 像 LoginActivity 登录后那样打开首页 */
	protected static ActivityNotification home() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNotification.class)
				.putExtra("login", "login");
		return Robolectric.buildActivity(ActivityNotification.class, intent).setup().get();
	}

	/** 像 SetUserInfoActivity 那样打开主界面 */
	protected static MainActivity main() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("login", "login");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** 点列表的第 position 行 (行视图取自已布局的列表) */
	protected static void clickRow(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only visible children: position 5 with first visible 3 gives child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}

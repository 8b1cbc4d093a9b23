package com.mirerio.moco.activity.school;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.entity.School;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebServiceCaller;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * 话题、门票页面的测试基类: 用户和群组都由应用自己的调用建立
 */
public abstract class TopicsBase extends ServerTest {

	/** 一个 4×4 的红色 PNG, 作群组图标 */
	protected static final String LOGO = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==";

	/** 每个测试前后, 上一次点击都已过去 */
	@Before
	@After
	public void noRecentTap() {
		tapLater();
	}

	/** 用户隔一会儿再点: 连点保护 (1.5 秒内的第二下) 不拦下一次点击 */
	protected static void tapLater() {
		ReflectionHelpers.setStaticField(MOCOBasics.class, "lastClickTime", 0L);
	}

	/** 注册并登录一个有名字的新用户, 返回手机号 (密码 pw1234) */
	protected static String loginNew(String name) throws Exception {
		String phone = register("pw1234");
		login(phone, "pw1234");
		new WebServiceCaller().SaveCompetition("{\"UserName\":\"" + name + "\"}", "0", "jpg", MOCOBasics.USER_InnerID);
		return phone;
	}

	/** 当前用户建一个群组, 返回它的 TagID */
	protected static String newGroup(String name, String logo) throws Exception {
		String reply = new WebServiceCaller().AddOrg(name, "", logo, "png", MOCOBasics.USER_InnerID);
		return new JSONObject(reply.split("\\|")[1]).getString("TagID");
	}

	/** 登录后的主页载入我的群组、学校列表和通知; 等它全部载完 */
	protected static void homeLoads() {
		MOCOBasics.orgInfos_join.clear();
		MOCOBasics.schools = new ArrayList<School>();
		ActivityNotification home = Robolectric.buildActivity(ActivityNotification.class,
				new Intent().putExtra("login", "login")).setup().get();
		waitFor(() -> !MOCOBasics.schools.isEmpty()
				&& home.findViewById(R.id.loading).getVisibility() == View.GONE);
	}

	/** 服务器答 true 的回复 */
	protected static String ok(String url) {
		String reply = get(url);
		assertTrue(reply, reply.startsWith("true"));
		return reply;
	}
}

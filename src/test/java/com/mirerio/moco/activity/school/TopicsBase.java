/*
 * Shared helpers for the topic and ticket screen tests, on top of ServerTest. homeLoads resets the
 * static MOCOBasics lists and waits until the home screen has reloaded them. ok fetches a URL and
 * fails the test, printing the reply, unless the reply starts with true.
 */
package com.mirerio.moco.activity.school;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.entity.School;
import com.mirerio.moco.utils.MOCOBasics;

import java.util.ArrayList;

/**
 * 话题、门票页面的测试基类
 */
public abstract class TopicsBase extends ServerTest {

	/** 登录后的主页载入我的群组、学校列表和通知; 等它全部载完 */
	protected static void homeLoads() {
		// Clearing first makes the wait below meaningful: a non-empty school list can then only
		// come from this load.
		MOCOBasics.orgInfos_join.clear();
		MOCOBasics.schools = new ArrayList<School>();
		ActivityNotification home = home();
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

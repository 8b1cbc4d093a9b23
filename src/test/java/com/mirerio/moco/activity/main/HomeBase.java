/*
 * Besides seeding, the helpers provide waits that return only once a screen has finished loading.
 * Callers can then read views without racing the background loads.
 */
package com.mirerio.moco.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.organization.ActivityNoticeReply;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页、我的群组与通知测试的准备: 群组成员和通知都经由 app 自己的调用存到服务器上
 */
public abstract class HomeBase extends ServerTest {

	/** 一个新用户加入群组, 返回其手机号 */
	protected static String member(String orgId, String name) throws Exception {
		// The user is created before the join request, so the join is made as that new user.
		String phone = user(name);
		get(WebUrlFactory.GetUrlOrgJoin(orgId));
		return phone;
	}

	/** 当前用户向群组发通知 */
	protected static void send(String orgId, String content, String keywords, String time) {
		get(WebUrlFactory.GetUrlSendNotice(orgId, content, keywords, time, "三楼会议室", "期中总结"));
	}

	/** 服务器上当前用户在群组里的第 i 条通知 (最新的为 0) */
	protected static JSONObject copy(String orgId, int i) throws Exception {
		// The reply has the form status|json, and the part after the bar is the notice array.
		return new JSONArray(get(WebUrlFactory.GetUrlNoticeByOrgID(orgId)).split("\\|")[1]).getJSONObject(i);
	}

	/** 等首页读完通知列表 (共 count 条), 返回排好行的列表 */
	protected static ListView notices(ActivityNotification home, int count) {
		ListView notices = home.findViewById(R.id.lv_notice);
		// The loading view hides when loading ends. The count must also match, so a list of the
		// wrong size fails the wait instead of a later assertion.
		waitFor(() -> home.findViewById(R.id.loading).getVisibility() == View.GONE
				&& notices.getAdapter().getCount() == count);
		// populateItems creates the row views so callers can use getChildAt.
		shadowOf(notices).populateItems();
		return notices;
	}

	/** 打开首页, 等它列出 count 条通知, 点开第 position 条 */
	protected static ActivityNoticeReply open(int count, int position) {
		ActivityNotification home = home();
		ListView notices = notices(home, count);
		// The row position doubles as its id.
		notices.performItemClick(notices.getChildAt(position), position, position);
		return next(home, ActivityNoticeReply.class);
	}

	/** 主界面点 "我的群组", 等它载完 */
	protected static ActivityMyOrg myGroups(MainActivity main) {
		main.findViewById(R.id.foot_group).performClick();
		ActivityMyOrg myOrg = next(main, ActivityMyOrg.class);
		// Returns only after the loading view has hidden.
		waitFor(() -> myOrg.findViewById(R.id.loading).getVisibility() == View.GONE);
		return myOrg;
	}

	/** 像 SetUserInfoActivity 那样打开主界面, 再点 "我的群组" */
	protected static ActivityMyOrg myGroups() {
		return myGroups(main());
	}
}

package com.mirerio.moco.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.organization.ActivityNoticeReply;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebServiceCaller;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 首页与通知测试的准备: 用户, 群组, 通知都经由 app 自己的调用存到服务器上
 */
public abstract class HomeBase extends ServerTest {

	/** 注册一个有名字和学校的用户并登录, 返回手机号 */
	protected static String user(String name) throws Exception {
		String phone = register("pw1234");
		as(phone);
		new WebServiceCaller().SaveCompetition("{\"UserName\":\"" + name + "\",\"SchoolID\":\"1\"}", "0", "",
				MOCOBasics.USER_InnerID);
		as(phone);
		return phone;
	}

	protected static void as(String phone) throws Exception {
		login(phone, "pw1234");
	}

	/** 当前用户创建群组, 返回其 TagID */
	protected static String group(String name) throws Exception {
		String r = new WebServiceCaller().AddOrg(name, "", "0", "jpg", MOCOBasics.USER_InnerID);
		return new JSONObject(r.split("\\|")[1]).getString("TagID");
	}

	/** 一个新用户加入群组, 返回其手机号 */
	protected static String member(String orgId, String name) throws Exception {
		String phone = user(name);
		get(WebUrlFactory.GetUrlOrgJoin(orgId));
		return phone;
	}

	/** 当前用户向群组发通知 */
	protected static void send(String orgId, String content, String keywords, String time) {
		get(WebUrlFactory.GetUrlSendNotice(orgId, content, keywords, time, "三楼会议室", "期中总结"));
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** 服务器上当前用户在群组里的第 i 条通知 (最新的为 0) */
	protected static JSONObject copy(String orgId, int i) throws Exception {
		return new JSONArray(get(WebUrlFactory.GetUrlNoticeByOrgID(orgId)).split("\\|")[1]).getJSONObject(i);
	}

	/** 像 LoginActivity 那样打开首页 */
	protected static ActivityNotification home() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNotification.class)
				.putExtra("login", "login");
		return Robolectric.buildActivity(ActivityNotification.class, intent).setup().get();
	}

	/** 等首页读完通知列表 (共 count 条), 返回排好行的列表 */
	protected static ListView notices(ActivityNotification home, int count) {
		ListView notices = home.findViewById(R.id.lv_notice);
		waitFor(() -> home.findViewById(R.id.loading).getVisibility() == View.GONE
				&& notices.getAdapter().getCount() == count);
		shadowOf(notices).populateItems();
		return notices;
	}

	/** 打开首页, 等它列出 count 条通知, 点开第 position 条 */
	protected static ActivityNoticeReply open(int count, int position) {
		ActivityNotification home = home();
		ListView notices = notices(home, count);
		notices.performItemClick(notices.getChildAt(position), position, position);
		return next(home, ActivityNoticeReply.class);
	}
}

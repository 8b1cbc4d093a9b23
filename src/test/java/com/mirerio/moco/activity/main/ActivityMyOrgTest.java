package com.mirerio.moco.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.organization.ActivityAddOrg;
import com.mirerio.moco.activity.organization.ActivitySearchOrg;
import com.mirerio.moco.activity.organization.OrganizationNoticeActivity;
import com.mirerio.moco.activity.organization.OrganizationNoticeManageActivity;
import com.mirerio.moco.activity.organization.SendInternalNotificationActivity;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebServiceCaller;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityMyOrgTest extends ServerTest {

	/** 像 ActivityAddOrg 那样 (SOAP AddOrg) 为当前用户建一个群组, 返回 TagID */
	public static String addOrg(String name) throws Exception {
		String reply = new WebServiceCaller().AddOrg(name, "简介", "0", "jpg", MOCOBasics.USER_InnerID);
		return new JSONObject(reply.split("\\|")[1]).getString("TagID");
	}

	/** 点列表的第 position 行 (行视图取自已布局的列表) */
	public static void clickRow(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** 像 SetUserInfoActivity 那样打开主页, 再点 "我的群组" */
	public static ActivityMyOrg openMyGroups() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("login", "login");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.findViewById(R.id.foot_group).performClick();
		ActivityMyOrg myOrg = next(main, ActivityMyOrg.class);
		waitFor(() -> myOrg.findViewById(R.id.loading).getVisibility() == View.GONE);
		return myOrg;
	}

	private static String started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("orgId") + "/" + intent.getStringExtra("orgName");
	}

	@Test
	public void theMeTabShowsMeAndTheGroupTabOpensMyGroups() throws Exception {
		login(register("pw1234"), "pw1234");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("login", "login");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Fragment me = main.getFragmentManager().findFragmentById(R.id.frame_layout);
		assertTrue(me instanceof TabMeActivity);
		assertFalse(me.isHidden());

		main.findViewById(R.id.foot_group).performClick();
		ActivityMyOrg myOrg = next(main, ActivityMyOrg.class);
		waitFor(() -> myOrg.findViewById(R.id.loading).getVisibility() == View.GONE);
		// 没有群组: 两个占位, 没有发通知按钮
		assertEquals(View.VISIBLE, myOrg.findViewById(R.id.tv_partake_organization).getVisibility());
		assertEquals(View.VISIBLE, myOrg.findViewById(R.id.tv_manage_organization).getVisibility());
		assertEquals(View.GONE, myOrg.findViewById(R.id.title_btn_right).getVisibility());

		main.findViewById(R.id.foot_i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(me.isHidden());
	}

	@Test
	public void myGroupsListsJoinedAndManagedGroupsAndOpensTheirScreens() throws Exception {
		login(register("pw1234"), "pw1234");
		String other = addOrg("别人的群");
		String phone = register("pw1234");
		login(phone, "pw1234");
		String mine = addOrg("我的群");
		get(WebUrlFactory.GetUrlOrgJoin(other));

		ActivityMyOrg myOrg = openMyGroups();
		ListView joined = (ListView) myOrg.findViewById(R.id.list_partake_organization);
		ListView managed = (ListView) myOrg.findViewById(R.id.list_manage_organization);
		assertEquals(2, joined.getAdapter().getCount());
		assertEquals(1, managed.getAdapter().getCount());
		assertEquals(2, MOCOBasics.orgInfos_join.size());

		clickRow(joined, MOCOBasics.orgInfos_join.get(0).TagID.equals(other) ? 0 : 1);
		assertEquals(other + "/别人的群", started(myOrg, OrganizationNoticeActivity.class));
		clickRow(managed, 0);
		assertEquals(mine + "/我的群", started(myOrg, OrganizationNoticeManageActivity.class));
		myOrg.findViewById(R.id.btn_new_org).performClick();
		started(myOrg, ActivityAddOrg.class);
		myOrg.findViewById(R.id.btn_search).performClick();
		started(myOrg, ActivitySearchOrg.class);
		assertEquals(View.VISIBLE, myOrg.findViewById(R.id.title_btn_right).getVisibility());
		myOrg.findViewById(R.id.title_btn_right).performClick();
		started(myOrg, SendInternalNotificationActivity.class);
	}
}

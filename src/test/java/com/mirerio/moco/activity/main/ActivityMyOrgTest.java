/*
 * Robolectric tests of the main screen's tabs and the my-groups screen, run against the test
 * server. Each test sets up users and groups through the app's own web calls, opens the screens,
 * and waits for background loading. It then checks lists, placeholders, buttons and the intents
 * started.
 */
package com.mirerio.moco.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.organization.ActivityAddOrg;
import com.mirerio.moco.activity.organization.ActivitySearchOrg;
import com.mirerio.moco.activity.organization.OrganizationNoticeActivity;
import com.mirerio.moco.activity.organization.OrganizationNoticeManageActivity;
import com.mirerio.moco.activity.organization.SendInternalNotificationActivity;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class ActivityMyOrgTest extends HomeBase {

	/**
	 * Takes the next started intent, which must be cls, and joins its group id and name as
	 * "orgId/orgName" so one assert checks both.
	 */
	private static String opened(Activity from, Class<?> cls) {
		Intent intent = started(from, cls);
		return intent.getStringExtra("orgId") + "/" + intent.getStringExtra("orgName");
	}

	private static int icon(Activity a, int id) {
		// getCreatedFromResId names the resource the button's drawable came from, which shows
		// which foot icon looks selected.
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theMeTabShowsMeAndTheGroupTabOpensMyGroups() throws Exception {
		user("小明");
		MainActivity main = main();
		Fragment me = main.getFragmentManager().findFragmentById(R.id.frame_layout);
		assertTrue(me instanceof TabMeActivity);
		assertFalse(me.isHidden());
		// 启动时选中的是学校按钮
		assertEquals(R.drawable.icon_school_02, icon(main, R.id.foot_school));
		assertEquals(R.drawable.icon_i_01, icon(main, R.id.foot_i));

		ActivityMyOrg myOrg = myGroups(main);
		// 没有群组: 两个占位, 没有发通知按钮
		assertEquals(View.VISIBLE, myOrg.findViewById(R.id.tv_partake_organization).getVisibility());
		assertEquals(View.VISIBLE, myOrg.findViewById(R.id.tv_manage_organization).getVisibility());
		assertEquals(View.GONE, myOrg.findViewById(R.id.title_btn_right).getVisibility());
		// 从我的群组回来, 主界面不是空的
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(me.isHidden());

		// Tapping the me button while me already shows must not hide it either.
		main.findViewById(R.id.foot_i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(me.isHidden());
	}

	/**
	 * Native graphics, so the logo decoded from the server has real pixels for near() to sample.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myGroupsListsJoinedAndManagedGroupsAndOpensTheirScreens() throws Exception {
		user("李老师");
		// 李老师 owns this red-logo group. 王老师 then creates one and joins this one, giving two joined
		// groups and one managed.
		String other = group("别人的群", "", logo(Color.RED)).getString("TagID");
		user("王老师");
		String mine = group("我的群");
		get(WebUrlFactory.GetUrlOrgJoin(other));

		ActivityMyOrg myOrg = myGroups();
		ListView joined = (ListView) myOrg.findViewById(R.id.list_partake_organization);
		ListView managed = (ListView) myOrg.findViewById(R.id.list_manage_organization);
		assertEquals(2, joined.getAdapter().getCount());
		assertEquals(1, managed.getAdapter().getCount());
		assertEquals(2, MOCOBasics.orgInfos_join.size());
		// 有图标的那一行的视图重用给没有图标的群: 不再显示那个图标
		int red = MOCOBasics.orgInfos_join.get(0).TagID.equals(other) ? 0 : 1;
		// The test doesn't fix the order of orgInfos_join, so red is the row holding the other
		// group: 0 if it comes first, otherwise 1.
		View row = joined.getAdapter().getView(red, null, joined);
		waitFor(() -> shows((ImageView) row.findViewById(R.id.my_organization_img), Color.RED));
		// The same View goes back in as convertView, so the assertion below reads the very image
		// view that showed red.
		joined.getAdapter().getView(1 - red, row, joined);
		assertFalse(shows((ImageView) row.findViewById(R.id.my_organization_img), Color.RED));

		// The same index red opens the other group, which must pass its id and name.
		clickRow(joined, red);
		assertEquals(other + "/别人的群", opened(myOrg, OrganizationNoticeActivity.class));
		clickRow(managed, 0);
		assertEquals(mine + "/我的群", opened(myOrg, OrganizationNoticeManageActivity.class));
		tap(myOrg, R.id.btn_new_org, ActivityAddOrg.class);
		tap(myOrg, R.id.btn_search, ActivitySearchOrg.class);
		assertEquals(View.VISIBLE, myOrg.findViewById(R.id.title_btn_right).getVisibility());
		tap(myOrg, R.id.title_btn_right, SendInternalNotificationActivity.class);
	}

	@Test
	public void leavingTheLastGroupEmptiesTheListsAndHidesTheSendButton() throws Exception {
		user("张老师");
		group("唯一的群");
		ActivityController<ActivityMyOrg> controller = start(ActivityMyOrg.class);
		ActivityMyOrg myOrg = controller.get();
		// The send button turning visible shows that the first group list has loaded.
		waitFor(() -> myOrg.findViewById(R.id.title_btn_right).getVisibility() == View.VISIBLE);
		assertEquals(1, MOCOBasics.orgInfos_join.size());

		// 退出了最后一个群组后, 服务器答空列表
		answer("/org/GetMyOrgListHandler.ashx", "true|[]");
		// The test relies on resume fetching the list again, which now gets the empty reply.
		controller.pause().resume();
		// loading going back to GONE marks that reload as finished.
		waitFor(() -> myOrg.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(View.GONE, myOrg.findViewById(R.id.title_btn_right).getVisibility());
		assertEquals(View.VISIBLE, myOrg.findViewById(R.id.tv_manage_organization).getVisibility());
		assertEquals(0, MOCOBasics.orgInfos_join.size());
		assertEquals(0, MOCOBasics.orgInfos_manage.size());
	}
}

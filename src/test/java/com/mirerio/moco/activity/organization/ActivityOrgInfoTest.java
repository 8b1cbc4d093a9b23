/*
 * Tests the group info page for creator, manager and newcomer. Helpers read a group's details from
 * the server, and accept the latest confirm dialog while returning its message. The tests check
 * what each role sees, save a new description and logo, toggle findability, remove a member, and
 * join, follow and leave. Finally, handlers answer without a payload or with false, and the
 * failure toasts are checked.
 */
package com.mirerio.moco.activity.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.MainActivity;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivityOrgInfoTest extends GroupsBase {

	private static JSONObject detail(String orgId) throws Exception {
		// The reply is status|payload, and the payload after the first '|' is one JSON object.
		return new JSONObject(get(WebUrlFactory.GetUrlOrgDetail(orgId)).split("\\|")[1]);
	}

	/** 在确认框上点 "确定", 返回它问的话 */
	private static String confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return message;
	}

	@Test
	public void theCreatorSeesTheGroupAndItsMembersAndSavesANewDescriptionAndLogo() throws Exception {
		String creator = user("团长");
		JSONObject org = group("合唱团" + creator, "周五排练", logo(Color.BLUE));
		String orgId = org.getString("TagID");
		// Three users join, so with the creator the member count is 4.
		for (int i = 1; i <= 3; i++) {
			user("团员" + i);
			get(WebUrlFactory.GetUrlOrgJoin(orgId));
		}
		as(creator);

		// The page is opened with "1"; in this view join is hidden and save is shown.
		ActivityOrgInfo info = info(orgId, "1");
		assertEquals("合唱团" + creator, text(info, R.id.org_name));
		assertEquals("群组号:" + org.getString("OrgCode"), text(info, R.id.org_code));
		assertEquals("群组成员(4)", text(info, R.id.tv_org_member_count));
		assertEquals(View.GONE, info.findViewById(R.id.tv_desc).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.btn_join).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_save_info).getVisibility());
		waitFor(() -> shows((ImageView) info.findViewById(R.id.org_img), Color.BLUE));

		ListView members = info.findViewById(R.id.listview_members);
		assertEquals(4, members.getAdapter().getCount());
		// A first row is measured so its height can bound the list height: collapsed must be under
		// four rows, expanded at least four.
		View firstRow = members.getAdapter().getView(0, null, members);
		firstRow.measure(0, 0);
		int collapsed = members.getLayoutParams().height;
		info.findViewById(R.id.layout_other_members).performClick();
		assertEquals("收起成员列表", text(info, R.id.tv_other_members));
		assertTrue(collapsed < 4 * firstRow.getMeasuredHeight());
		assertTrue(members.getLayoutParams().height >= 4 * firstRow.getMeasuredHeight());

		info.findViewById(R.id.org_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The gallery path this time: item 0 starts a pick, its returned URI must be passed on as
		// the crop's data, and the crop's "data" bitmap becomes the logo.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(photo, crop.getData());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square(Color.GREEN)));
		((EditText) info.findViewById(R.id.et_desc)).setText("周五晚七点排练");
		info.findViewById(R.id.btn_save_info).performClick();
		waitForToast("操作成功!");

		JSONObject saved = detail(orgId);
		assertEquals("周五晚七点排练", saved.getString("Description"));
		// Saving changes only the description and the logo; the name stays as it was.
		assertEquals("合唱团" + creator, saved.getString("OrgName"));
		assertTrue(near(image(saved.getString("LogoName")), Color.GREEN));
	}

	@Test
	public void aManagerHidesTheGroupFromSearchAndRemovesAMemberAfterConfirming() throws Exception {
		String creator = user("会长");
		String orgId = group("棋社" + creator);
		user("小李");
		get(WebUrlFactory.GetUrlOrgJoin(orgId));
		as(creator);
		ActivityOrgInfo info = info(orgId, "1");

		// Findable starts out checked; unchecking it makes a search by the exact name return a
		// false| reply.
		CheckBox findable = info.findViewById(R.id.cb_canbefind);
		assertTrue(findable.isChecked());
		findable.performClick();
		waitForToast("操作成功!");
		assertTrue(get(WebUrlFactory.GetUrlOrgList("棋社" + creator)).startsWith("false|"));

		ListView members = info.findViewById(R.id.listview_members);
		// Row 0's delete icon is INVISIBLE, while row 1's can be clicked.
		waitFor(() -> members.getChildCount() == 2);
		assertEquals(View.INVISIBLE, members.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
		members.getChildAt(1).findViewById(R.id.iv_delete).performClick();
		assertEquals("确定要删除小李吗?", confirm());
		waitForToast("操作成功!");
		// The count text updates after the removal, from 群组成员(2) to 群组成员(1).
		waitFor(() -> text(info, R.id.tv_org_member_count).equals("群组成员(1)"));
		assertEquals(1, detail(orgId).getJSONArray("User").length());
	}

	@Test
	public void aNewcomerJoinsThenFollowsAndLeavesAfterConfirming() throws Exception {
		user("群主");
		String orgId = group("跑团" + MOCOBasics.USER_InnerID);
		user("新人");

		// Opened with null, the newcomer sees join and not leave; joining finishes the page.
		ActivityOrgInfo info = info(orgId, null);
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_join).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.btn_cancel_org).getVisibility());
		info.findViewById(R.id.btn_join).performClick();
		waitFor(info::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, detail(orgId).getJSONArray("User").length());

		// Reopened with "0" as a member, the join button and the description editor are both
		// hidden.
		info = info(orgId, "0");
		assertEquals(View.GONE, info.findViewById(R.id.btn_join).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.et_desc).getVisibility());
		info.findViewById(R.id.ib_focus_org).performClick();
		// Following starts MainActivity while the info page stays open; the group then appears in
		// the "2" list.
		assertFalse(next(info, MainActivity.class).isFinishing());
		waitForToast("操作成功");
		assertTrue(get(WebUrlFactory.GetUrlMyOrgList("2")).contains("\"TagID\":\"" + orgId + "\""));

		ActivityOrgInfo member = info(orgId, "0");
		member.findViewById(R.id.btn_cancel_org).performClick();
		assertEquals("确定要退出群组吗?", confirm());
		waitFor(member::isFinishing);
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, detail(orgId).getJSONArray("User").length());
	}

	@Test
	public void repliesWithoutAMessageShowAFailure() throws Exception {
		user("群主");
		String orgId = group("书社" + MOCOBasics.USER_InnerID);
		user("新人");

		ActivityOrgInfo info = info(orgId, null);
		// The join handler replies with a bare false: a failure toast shows, loading is hidden and
		// the page stays open.
		answer("/org/JoinOrgHandler.ashx", "false");
		info.findViewById(R.id.btn_join).performClick();
		waitForToast("操作失败");
		assertEquals(View.GONE, info.findViewById(R.id.loading).getVisibility());
		assertFalse(info.isFinishing());

		get(WebUrlFactory.GetUrlOrgJoin(orgId));
		// Follow replies false, then leave replies true| with an empty payload; both must show
		// failures, and the page must not finish.
		answer("/org/FocusOrgHandler.ashx", "false");
		info(orgId, "0").findViewById(R.id.ib_focus_org).performClick();
		waitForToast("操作失败，请重试");
		ActivityOrgInfo member = info(orgId, "0");
		answer("/org/KickUserOutHandler.ashx", "true|");
		member.findViewById(R.id.btn_cancel_org).performClick();
		confirm();
		waitForToast("操作失败!");
		assertFalse(member.isFinishing());

		// The detail handler returns true| with nothing after it, and the page is built directly
		// with only orgId; creating it must show 操作失败.
		answer("/org/GetOrgDetailHandler.ashx", "true|");
		Robolectric.buildActivity(ActivityOrgInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityOrgInfo.class).putExtra("orgId", orgId)).setup();
		waitForToast("操作失败");
	}
}

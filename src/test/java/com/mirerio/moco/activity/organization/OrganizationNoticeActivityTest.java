package com.mirerio.moco.activity.organization;

import static com.mirerio.moco.activity.main.ActivityMyOrgTest.addOrg;
import static com.mirerio.moco.activity.main.ActivityMyOrgTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityMyOrg;
import com.mirerio.moco.activity.main.ActivityMyOrgTest;
import com.mirerio.moco.activity.me.TopicListAboutMeActivity;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OrganizationNoticeActivityTest extends ServerTest {

	private static String text(OrganizationNoticeActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aMemberReadsConfirmsAsksRepliesSwitchesGroupAndSyncs() throws Exception {
		String sender = register("pw1234");
		login(sender, "pw1234");
		String one = addOrg("一班"), two = addOrg("二班");
		String member = register("pw1234");
		login(member, "pw1234");
		get(WebUrlFactory.GetUrlOrgJoin(one));
		get(WebUrlFactory.GetUrlOrgJoin(two));
		login(sender, "pw1234");
		get(WebUrlFactory.GetUrlSendNotice(one, "明天开会", "姓名####电话", "", "", ""));
		get(WebUrlFactory.GetUrlSendNotice(two, "二班通知", "", "", "", ""));
		login(member, "pw1234");

		ActivityMyOrg myOrg = ActivityMyOrgTest.openMyGroups();
		assertEquals(one, MOCOBasics.orgInfos_join.get(0).TagID);
		clickRow((ListView) myOrg.findViewById(R.id.list_partake_organization), 0);
		ActivityController<OrganizationNoticeActivity> c = Robolectric.buildActivity(
				OrganizationNoticeActivity.class, shadowOf(myOrg).getNextStartedActivity()).setup();
		OrganizationNoticeActivity ona = c.get();
		waitFor(() -> text(ona, R.id.tab_organize_notice_content).equals("明天开会"));
		assertEquals("一班", text(ona, R.id.title_head));
		assertEquals("提交", text(ona, R.id.btn_send_keyword));
		String batch = ona.entityMessage.BatchID;

		ona.findViewById(R.id.ib_receive).performClick();
		waitFor(() -> "已确认收到".equals(ShadowToast.getTextOfLatestToast()));
		ona.findViewById(R.id.ib_toquestion).performClick();
		((EditText) ona.findViewById(R.id.tab_organize_notice_putquestion_edt)).setText("几点开始");
		ona.findViewById(R.id.tab_organize_notice_putquestion_btn).performClick();
		ListView questions = (ListView) ona.findViewById(R.id.lv_question);
		waitFor(() -> questions.getVisibility() == View.VISIBLE && questions.getAdapter().getCount() == 1);
		String rows = get(WebUrlFactory.GetUrlFeeback(batch));
		assertTrue(rows, rows.contains("\"ReceiveFlag\":\"1\"") && rows.contains("几点开始"));

		ListView keywords = (ListView) ona.findViewById(R.id.lv_keyword);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) keywords.getChildAt(0).findViewById(R.id.list_et_keyword)).setText("小明");
		((EditText) keywords.getChildAt(1).findViewById(R.id.list_et_keyword)).setText("123");
		ona.findViewById(R.id.btn_send_keyword).performClick();
		waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已提交", text(ona, R.id.btn_send_keyword));
		String query = get(WebUrlFactory.GetUrlMessageQuery(batch));
		assertTrue(query, query.contains("小明") && query.contains("123"));

		// 离开再回来: 库仍开着; 时间列表与右侧群组列表可点
		c.pause().stop().restart().start().resume();
		ListView times = (ListView) ona.findViewById(R.id.organization_times);
		ListView groups = (ListView) ona.findViewById(R.id.organization_names);
		clickRow(times, 0);
		clickRow(groups, 1);
		waitFor(() -> text(ona, R.id.tab_organize_notice_content).equals("二班通知"));
		assertEquals("二班", text(ona, R.id.title_head));
		clickRow(groups, 0);
		waitFor(() -> text(ona, R.id.tab_organize_notice_content).equals("明天开会"));
		assertEquals("已提交", text(ona, R.id.btn_send_keyword));

		login(sender, "pw1234");
		get(WebUrlFactory.GetUrlSendNotice(one, "再通知", "", "", "", ""));
		login(member, "pw1234");
		ona.findViewById(R.id.title_btn_right).performClick();
		waitFor(() -> times.getAdapter().getCount() == 2);
	}

	@Test
	public void aFollowedGroupOpensUnderItsOwnName() throws Exception {
		login(register("pw1234"), "pw1234");
		String org = addOrg("五班");
		login(register("pw1234"), "pw1234");
		get(WebUrlFactory.GetUrlOrgNotice(org));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListAboutMeActivity.class)
				.putExtra("key", "关注");
		TopicListAboutMeActivity followed = Robolectric.buildActivity(TopicListAboutMeActivity.class, intent)
				.setup().get();
		ListView list = (ListView) followed.findViewById(R.id.listview_my_concern);
		waitFor(() -> list.getAdapter() != null);
		clickRow(list, 0);
		OrganizationNoticeActivity ona = next(followed, OrganizationNoticeActivity.class);
		assertEquals("五班", text(ona, R.id.title_head));
	}
}

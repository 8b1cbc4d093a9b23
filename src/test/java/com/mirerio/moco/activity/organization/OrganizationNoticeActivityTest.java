/*
 * Drives the member side of group notices against the test server: a sender posts notices through
 * helper calls, the member opens them from the joined-groups list, and each action is checked both
 * on screen and in the server's own records. The first test covers confirming receipt, asking a
 * question, submitting keyword answers, a stop and restart, switching groups, and a refresh that
 * brings in a new notice. The second test covers a recycled keyword row and server replies that
 * are a bare "false".
 */
package com.mirerio.moco.activity.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityMyOrg;
import com.mirerio.moco.activity.main.HomeBase;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrganizationNoticeActivityTest extends HomeBase {

	@Test
	public void aMemberReadsConfirmsAsksRepliesSwitchesGroupAndSyncs() throws Exception {
		String sender = user("王老师");
		String one = group("一班"), two = group("二班");
		String member = member(one, "小明");
		get(WebUrlFactory.GetUrlOrgJoin(two));
		// The join of the second group just above is what later gives the group list a second row,
		// 二班, to switch to.
		as(sender);
		// The third argument holds two keywords joined by "####"; they become the two editable
		// rows of lv_keyword that are filled in further down.
		send(one, "明天开会", "姓名####电话", "");
		send(two, "二班通知", "", "");
		as(member);

		ActivityMyOrg myOrg = myGroups();
		// The first joined group must come first, because row 0 is clicked next and is expected to
		// open its notice.
		assertEquals(one, MOCOBasics.orgInfos_join.get(0).TagID);
		clickRow((ListView) myOrg.findViewById(R.id.list_partake_organization), 0);
		// started returns the intent fired by the list click, and building a controller from it
		// keeps a handle for the pause, stop and restart calls below.
		ActivityController<OrganizationNoticeActivity> c = Robolectric.buildActivity(
				OrganizationNoticeActivity.class, started(myOrg, OrganizationNoticeActivity.class)).setup();
		OrganizationNoticeActivity ona = c.get();
		waitFor(() -> text(ona, R.id.tab_organize_notice_content).equals("明天开会"));
		assertEquals("一班", text(ona, R.id.title_head));
		assertEquals("提交", text(ona, R.id.btn_send_keyword));
		// The batch id is kept so the server's feedback and query records for this notice can be
		// fetched directly.
		String batch = ona.entityMessage.BatchID;

		ona.findViewById(R.id.ib_receive).performClick();
		waitForToast("已确认收到");
		ona.findViewById(R.id.ib_toquestion).performClick();
		((EditText) ona.findViewById(R.id.tab_organize_notice_putquestion_edt)).setText("几点开始");
		ona.findViewById(R.id.tab_organize_notice_putquestion_btn).performClick();
		ListView questions = (ListView) ona.findViewById(R.id.lv_question);
		// The question list is shown only when it has content, and a count of exactly 1 means the
		// question was added once.
		waitFor(() -> questions.getVisibility() == View.VISIBLE && questions.getAdapter().getCount() == 1);
		String rows = get(WebUrlFactory.GetUrlFeeback(batch));
		assertTrue(rows, rows.contains("\"ReceiveFlag\":\"1\"") && rows.contains("几点开始"));

		ListView keywords = (ListView) ona.findViewById(R.id.lv_keyword);
		// The list's child rows exist only after the main looper has run, so getChildAt could
		// return null without this idle.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) keywords.getChildAt(0).findViewById(R.id.list_et_keyword)).setText("小明");
		((EditText) keywords.getChildAt(1).findViewById(R.id.list_et_keyword)).setText("123");
		ona.findViewById(R.id.btn_send_keyword).performClick();
		waitForToast("提交成功！");
		// After a successful submit the button label switches from 提交 to 已提交.
		assertEquals("已提交", text(ona, R.id.btn_send_keyword));
		String query = get(WebUrlFactory.GetUrlMessageQuery(batch));
		assertTrue(query, query.contains("小明") && query.contains("123"));

		// 离开再回来: 库仍开着; 时间列表与右侧群组列表可点
		c.pause().stop().restart().start().resume();
		// The views are looked up on the same activity after the restart; clicking time row 0 and
		// then group row 1 must load the second group's notice.
		ListView times = (ListView) ona.findViewById(R.id.organization_times);
		ListView groups = (ListView) ona.findViewById(R.id.organization_names);
		clickRow(times, 0);
		clickRow(groups, 1);
		waitFor(() -> text(ona, R.id.tab_organize_notice_content).equals("二班通知"));
		assertEquals("二班", text(ona, R.id.title_head));
		clickRow(groups, 0);
		waitFor(() -> text(ona, R.id.tab_organize_notice_content).equals("明天开会"));
		// Going back to the first group shows 已提交 again, so the submitted state is kept with that
		// notice and not reset by switching.
		assertEquals("已提交", text(ona, R.id.btn_send_keyword));

		as(sender);
		send(one, "再通知", "", "");
		as(member);
		// The right title button refreshes, and the new notice in the first group makes the time
		// list grow to two entries.
		ona.findViewById(R.id.title_btn_right).performClick();
		waitFor(() -> times.getAdapter().getCount() == 2);

		// 时间列表选通知: 提交标签随其 ResFlag; 收过一条后, 别的通知仍可确认收到
		clickRow(times, 1);
		// Row 1 holds the older, already submitted notice and row 0 the new one, so the newest
		// notice comes first.
		assertEquals("已提交", text(ona, R.id.btn_send_keyword));
		clickRow(times, 0);
		assertEquals("提交", text(ona, R.id.btn_send_keyword));
		View receive = ona.findViewById(R.id.ib_receive);
		// The receive button may not be clickable at once after switching, so the test waits for
		// it before clicking.
		waitFor(receive::isClickable);
		receive.performClick();
		waitForToast("已确认收到");
		// BatchID is read again because selecting row 0 replaced the current notice with the new
		// one.
		rows = get(WebUrlFactory.GetUrlFeeback(ona.entityMessage.BatchID));
		assertTrue(rows, rows.contains("\"ReceiveFlag\":\"1\""));
	}

	@Test
	public void aKeywordRowBoundAgainConfirmsNothingAndBareFalseRepliesLeaveTheNotice() throws Exception {
		String sender = user("刘老师");
		String org = group("六班");
		String member = member(org, "小华");
		as(sender);
		send(org, "运动会报名", "姓名####电话", "");
		as(member);

		ActivityMyOrg myOrg = myGroups();
		clickRow((ListView) myOrg.findViewById(R.id.list_partake_organization), 0);
		OrganizationNoticeActivity ona = next(myOrg, OrganizationNoticeActivity.class);
		waitFor(() -> text(ona, R.id.tab_organize_notice_content).equals("运动会报名"));
		// 没有输入框有焦点时点正文
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, at position (5, 5) inside layout_main.
		ona.findViewById(R.id.layout_main).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ListView keywords = (ListView) ona.findViewById(R.id.lv_keyword);
		shadowOf(Looper.getMainLooper()).idle();
		// 列表把一行视图重新绑到另一个关键字上
		View row = keywords.getAdapter().getView(0, null, keywords);
		// The view made for position 0 now shows position 1; submitting next must still report the
		// first keyword (姓名) as unconfirmed, so rebinding marks nothing as filled.
		keywords.getAdapter().getView(1, row, keywords);
		((EditText) keywords.getChildAt(1).findViewById(R.id.list_et_keyword)).setText("123");
		ona.findViewById(R.id.btn_send_keyword).performClick();
		waitForToast("姓名项内容未确认！请确认后重新提交！");

		((EditText) keywords.getChildAt(0).findViewById(R.id.list_et_keyword)).setText("小华");
		// With the response handler answering just "false", the submit must neither crash nor
		// change the label from 提交.
		answer("/baidu/MessageResponseHandler.ashx", "false");
		ona.findViewById(R.id.btn_send_keyword).performClick();
		answeredWithoutCrash("/baidu/MessageResponseHandler.ashx");
		assertEquals("提交", text(ona, R.id.btn_send_keyword));
		answer("/baidu/MessageReceiveHandler.ashx", "false");
		ona.findViewById(R.id.ib_receive).performClick();
		answeredWithoutCrash("/baidu/MessageReceiveHandler.ashx");
		// A refused receipt leaves the receive button clickable, so it can be tried again.
		assertTrue(ona.findViewById(R.id.ib_receive).isClickable());
	}
}

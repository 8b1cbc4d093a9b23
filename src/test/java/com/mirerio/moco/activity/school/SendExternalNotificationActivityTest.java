/*
 * Checks that SendExternalNotificationActivity lists the user's groups in a spinner, publishes a
 * topic to the chosen group, and refuses to send without a group or with blank text. open starts
 * the activity directly and waits until the group adapter is set. choose selects a row and idles
 * the main looper so the selection is delivered, and send types text and clicks send; the tests
 * call them in that order. Each test first creates its user, and where needed a group, on the
 * server.
 */
package com.mirerio.moco.activity.school;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class SendExternalNotificationActivityTest extends TopicsBase {

	/** 没有页面打开它: 直接启动, 等群组列表载入 */
	private static SendExternalNotificationActivity open() {
		SendExternalNotificationActivity send = start(SendExternalNotificationActivity.class).get();
		Spinner groups = (Spinner) send.findViewById(R.id.spinner_input_group);
		waitFor(() -> groups.getAdapter() != null);
		return send;
	}

	private static void choose(SendExternalNotificationActivity send, int position) {
		((Spinner) send.findViewById(R.id.spinner_input_group)).setSelection(position);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static void send(SendExternalNotificationActivity send, String text) {
		((EditText) send.findViewById(R.id.ed_input_topic_content)).setText(text);
		send.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void aTopicIsPublishedInTheChosenGroup() throws Exception {
		user("社长");
		String org = group("文学社");
		SendExternalNotificationActivity send = open();
		Spinner groups = (Spinner) send.findViewById(R.id.spinner_input_group);
		// One group gives two rows: row 1 is the group and row 0 is not a group, which is why the
		// tests always choose position 1.
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals("文学社", groups.getAdapter().getItem(1));

		choose(send, 1);
		send(send, "征文比赛开始了");
		waitFor(send::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Reads the group's detail back from the server; its Topic object must carry the text just
		// sent.
		JSONObject detail = new JSONObject(ok(WebUrlFactory.GetUrlOrgDetail(org)).split("\\|")[1]);
		assertEquals("征文比赛开始了", detail.getJSONObject("Topic").getString("Content"));
	}

	@Test
	public void sendingNeedsAGroupAndSomeText() throws Exception {
		user("干事");
		group("话剧社");
		SendExternalNotificationActivity send = open();

		// Nothing is chosen yet, so the group check fires before the text is looked at.
		send(send, "排练");
		assertEquals("请选择发送组织", ShadowToast.getTextOfLatestToast());
		choose(send, 1);
		send(send, "");
		assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
		// Whitespace-only text passes the immediate empty check, but its refusal toast comes
		// later, so the test waits for it; the screen must stay open.
		send(send, "   ");
		waitForToast("发送内容不能为空");
		assertEquals(false, send.isFinishing());
	}

	@Test
	public void anEmptyGroupListLeavesNothingToChoose() throws Exception {
		user("社员");
		// The group list is answered with an empty array, so open() is not used: the test waits
		// for the loading view to go instead of for the group adapter.
		answer("/org/GetMyOrgListHandler.ashx", "true|[ ]");
		SendExternalNotificationActivity send = start(SendExternalNotificationActivity.class).get();
		waitFor(() -> send.findViewById(R.id.loading).getVisibility() == View.GONE);
		send(send, "排练");
		// With no groups at all, a send click still gives the group prompt.
		assertEquals("请选择发送组织", ShadowToast.getTextOfLatestToast());
	}
}

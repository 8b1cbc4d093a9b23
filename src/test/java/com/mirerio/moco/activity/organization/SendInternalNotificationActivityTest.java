/*
 * Drives the screen for sending a notice to a group: the manager picks a group in a spinner,
 * builds a keyword list with add and delete buttons, and sends. The member then reads the group's
 * notices from the server to check the content and keywords. Toasts guard the refused cases: no
 * group chosen, and a keyword typed but not added. A second test checks that collapsing the
 * keyword area empties its list.
 */
package com.mirerio.moco.activity.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityMyOrg;
import com.mirerio.moco.activity.main.HomeBase;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SendInternalNotificationActivityTest extends HomeBase {

	/**
	 * Both btn_again_add_keyword and layout_again_add_keyword are passed in by the test, so either
	 * one must add the typed keyword.
	 */
	private static void addKeyword(SendInternalNotificationActivity send, String keyword, int button) {
		((EditText) send.findViewById(R.id.ed_addkeyword)).setText(keyword);
		send.findViewById(button).performClick();
	}

	@Test
	public void aManagerSendsToAManagedGroupWithKeywordsAndTheMemberFindsIt() throws Exception {
		String member = user("小明");
		String others = group("别的群");
		String manager = user("王老师");
		String org = group("四班");
		get(WebUrlFactory.GetUrlOrgJoin(others));
		as(member);
		get(WebUrlFactory.GetUrlOrgJoin(org));
		as(manager);

		ActivityMyOrg myOrg = myGroups();
		myOrg.findViewById(R.id.title_btn_right).performClick();
		SendInternalNotificationActivity send = next(myOrg, SendInternalNotificationActivity.class);
		Spinner groups = (Spinner) send.findViewById(R.id.spinner_input_group);
		waitFor(() -> groups.getAdapter() != null);
		// The spinner holds two entries with the managed group at index 1; sending while index 0
		// is selected is refused below, so index 0 is not a group that can be sent to.
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals("四班", groups.getAdapter().getItem(1));

		((EditText) send.findViewById(R.id.ed_input_topic_content)).setText("周末返校");
		send.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择发送组织", ShadowToast.getTextOfLatestToast());
		groups.setSelection(1);
		// The selection is delivered through the main looper, so it runs before the keyword area
		// is opened.
		shadowOf(Looper.getMainLooper()).idle();

		send.findViewById(R.id.layout_add_keyword).performClick();
		addKeyword(send, "姓名", R.id.btn_again_add_keyword);
		addKeyword(send, "电话", R.id.layout_again_add_keyword);
		addKeyword(send, "多余", R.id.btn_again_add_keyword);
		ListView keywords = (ListView) send.findViewById(R.id.lv_add_keyword);
		shadowOf(Looper.getMainLooper()).idle();
		// The delete button on the third row removes 多余, which must then be missing from the
		// notice on the server.
		keywords.getChildAt(2).findViewById(R.id.btn_delete).performClick();
		assertEquals(2, keywords.getAdapter().getCount());
		((EditText) send.findViewById(R.id.ed_addkeyword)).setText("未确认");
		send.findViewById(R.id.btn_send).performClick();
		// Text left in the keyword field without being added blocks sending, so it is cleared
		// before the real send.
		assertEquals("还有未确认的关键字", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.ed_addkeyword)).setText("");

		long now = SystemClock.uptimeMillis();
		send.findViewById(R.id.layout_main).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		send.findViewById(R.id.btn_send).performClick();
		// A successful send finishes the activity, and only then is the success toast read.
		waitFor(send::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		as(member);
		String notices = get(WebUrlFactory.GetUrlNoticeByOrgID(org));
		assertTrue(notices, notices.contains("\"Content\":\"周末返校\"") && notices.contains("\"Keyword\":\"姓名\"")
				&& notices.contains("\"Keyword\":\"电话\""));
		// Only the two kept keywords reach the server.
		assertFalse(notices.contains("多余"));
	}

	@Test
	public void collapsingTheKeywordAreaEmptiesItsList() throws Exception {
		user("周老师");
		group("五班");
		SendInternalNotificationActivity send = start(SendInternalNotificationActivity.class).get();
		View area = send.findViewById(R.id.layout_add_keyword);
		// The first click opens the area; the two clicks further down close it and open it again.
		area.performClick();
		addKeyword(send, "姓名", R.id.btn_again_add_keyword);
		addKeyword(send, "电话", R.id.btn_again_add_keyword);
		ListView keywords = (ListView) send.findViewById(R.id.lv_add_keyword);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, keywords.getChildCount());

		area.performClick();
		area.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After closing and reopening, the list has no rows, so collapsing drops the keywords
		// added before.
		assertEquals(0, keywords.getChildCount());
	}
}

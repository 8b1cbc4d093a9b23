/*
 * Drives the sender's notice management screen: two notices are sent, the member asks two
 * questions on one of them through direct server calls, and the sender answers one of those
 * questions before the screen opens. The test then selects that notice and checks its question
 * rows, including a recycled row view. It answers the open question on screen, opens the reply
 * statistics screen with a realistic lifecycle order, and then returns and refreshes.
 */
package com.mirerio.moco.activity.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityMyOrg;
import com.mirerio.moco.activity.main.HomeBase;
import com.mirerio.moco.entity.NoticeFeeback;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrganizationNoticeManageActivityTest extends HomeBase {

	@Test
	public void theSenderAnswersAQuestionOpensTheStatisticsAndComesBack() throws Exception {
		String sender = user("王老师");
		String org = group("三班");
		String member = member(org, "小明");
		as(sender);
		send(org, "周五交作业", "", "");
		send(org, "周一考试", "", "");
		as(member);
		// The reply is split on "|" and its second part parsed as a JSON array; the notices can
		// come in either order, so the index of the 周五交作业 notice is picked by its content.
		JSONArray copies = new JSONArray(get(WebUrlFactory.GetUrlNoticeByOrgID(org)).split("\\|")[1]);
		int i = copies.getJSONObject(0).getString("Content").equals("周五交作业") ? 0 : 1;
		get(WebUrlFactory.GetUrlAskQuestion(copies.getJSONObject(i).getString("InnerID"), "能晚交吗"));
		get(WebUrlFactory.GetUrlAskQuestion(copies.getJSONObject(i).getString("InnerID"), "交到哪里"));
		as(sender);
		JSONArray asked = new JSONArray(get(WebUrlFactory.GetUrlFeeback(copies.getJSONObject(i).getString("BatchID"))).split("\\|")[1]);
		for (int k = 0; k < asked.length(); k++) {
			// Only 交到哪里 gets an answer here, which leaves 能晚交吗 open for the screen to answer.
			if (asked.getJSONObject(k).getString("QuestionContent").equals("交到哪里")) {
				get(WebUrlFactory.GetUrlAnswer(asked.getJSONObject(k).getString("InnerID"), "办公室"));
			}
		}

		ActivityMyOrg myOrg = myGroups();
		clickRow((ListView) myOrg.findViewById(R.id.list_manage_organization), 0);
		ActivityController<OrganizationNoticeManageActivity> c = Robolectric.buildActivity(
				OrganizationNoticeManageActivity.class, started(myOrg, OrganizationNoticeManageActivity.class)).setup();
		OrganizationNoticeManageActivity onma = c.get();
		TextView content = (TextView) onma.findViewById(R.id.tab_organize_notice_content);
		ListView times = (ListView) onma.findViewById(R.id.organization_times);
		// The adapter may still be null right after setup, hence the null check before waiting for
		// both notices.
		waitFor(() -> times.getAdapter() != null && times.getAdapter().getCount() == 2);
		assertEquals("三班", text(onma, R.id.title_head));
		// 没有输入框有焦点时点正文
		long now = SystemClock.uptimeMillis();
		onma.findViewById(R.id.layout_main).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The notice shown at start sits in time row 0: if it is already 周五交作业 row 0 is clicked,
		// otherwise row 1, so the click always lands on that notice.
		clickRow(times, content.getText().toString().equals("周五交作业") ? 0 : 1);
		assertEquals("周五交作业", content.getText().toString());
		ListView questions = (ListView) onma.findViewById(R.id.lv_question);
		waitFor(() -> questions.getVisibility() == View.VISIBLE && questions.getAdapter().getCount() == 2);
		// The questions can also come in either order, so the index of the unanswered 能晚交吗 is
		// found by its text.
		int open = ((NoticeFeeback) questions.getAdapter().getItem(0)).QuestionContent.equals("能晚交吗") ? 0 : 1;
		// 没有回答的一行的视图重用给答过的提问: 回答显示出来
		View row = questions.getAdapter().getView(open, null, questions);
		questions.getAdapter().getView(1 - open, row, questions);
		// The answer view must be set visible on every bind, not only when the row is created, or
		// the recycled row would keep its hidden answer.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_answer).getVisibility());

		clickRow(questions, open);
		// Clicking an unanswered question opens the answer panel.
		assertEquals(View.VISIBLE, onma.findViewById(R.id.layout_question).getVisibility());
		((EditText) onma.findViewById(R.id.ed_answer)).setText("可以");
		onma.findViewById(R.id.btn_question).performClick();
		waitForToast("已答复提问");
		String batch = onma.entityMessage.BatchID;
		// The answer is checked in the server's feedback for this batch, not only through the
		// toast.
		assertTrue(get(WebUrlFactory.GetUrlFeeback(batch)).contains("\"AnswerContent\":\"可以\""));

		Intent stat = tap(onma, R.id.btn_reply, ActivityNoticeSimpleReplyStatistics.class);
		// The reply button's intent must carry this notice's batch id and the group id.
		assertEquals(batch, stat.getStringExtra("batchId"));
		assertEquals(org, stat.getStringExtra("orgId"));
		ActivityController<ActivityNoticeSimpleReplyStatistics> s = Robolectric.buildActivity(
				ActivityNoticeSimpleReplyStatistics.class, stat);
		// The order follows a real screen switch: the manage screen pauses, the statistics screen
		// starts, the manage screen stops, the statistics screen finishes loading and is
		// destroyed, and the manage screen restarts.
		c.pause();
		s.setup();
		c.stop();
		waitFor(() -> s.get().findViewById(R.id.loading).getVisibility() == View.GONE);
		s.pause().stop().destroy();
		c.restart().start().resume();

		onma.findViewById(R.id.title_btn_right).performClick();
		waitFor(() -> onma.findViewById(R.id.loading).getVisibility() == View.GONE);
		// After the restart, a refresh must finish loading and the time list must still respond to
		// clicks.
		clickRow(times, 0);
	}
}

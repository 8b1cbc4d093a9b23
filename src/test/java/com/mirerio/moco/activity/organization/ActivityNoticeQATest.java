/*
 * Tests a notice's question-and-answer page from both sides. Two static helpers open the page from
 * a notice's reply screen and submit text, and each waits on the loading indicator. A member asks
 * a question and the sender answers the selected one. Then the test checks that the other notice's
 * page lists no questions.
 */
package com.mirerio.moco.activity.organization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.HomeBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivityNoticeQATest extends HomeBase {

	/**
	 * Waiting until the loading view is GONE means the question list has been filled before the
	 * caller inspects it.
	 */
	private static ActivityNoticeQA qa(ActivityNoticeReply reply) {
		reply.findViewById(R.id.tv_notice_ask).performClick();
		ActivityNoticeQA qa = next(reply, ActivityNoticeQA.class);
		waitFor(() -> qa.findViewById(R.id.loading).getVisibility() == View.GONE);
		return qa;
	}

	/**
	 * The wait needs both conditions: the expected toast text, and the loading view gone again
	 * after the send.
	 */
	private static void write(ActivityNoticeQA qa, String text, String toast) {
		((EditText) qa.findViewById(R.id.et_qa_content)).setText(text);
		qa.findViewById(R.id.btn_send_question).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())
				&& qa.findViewById(R.id.loading).getVisibility() == View.GONE);
	}

	@Test
	public void aMemberAsksTheSenderAnswersAndANoticeWithoutQuestionsShowsNone() throws Exception {
		String boss = user("王老师");
		String org = group("一班" + boss);
		String member = member(org, "小明");
		as(boss);
		send(org, "周五开家长会", "", "");
		send(org, "春游报名", "", "");

		as(member);
		// The member and the sender both use the same open(2, 1) call, so they land on the same
		// notice; only the label differs, 提问 for one and 回答 for the other.
		ActivityNoticeQA ask = qa(open(2, 1));
		assertEquals("提问", text(ask, R.id.tv_label_qa));
		write(ask, "几点开始？", "已提交提问");
		ListView list = ask.findViewById(R.id.lv_question);
		// populateItems makes the Robolectric list lay out its rows; without it getChildAt returns
		// null.
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals("几点开始？", text(list.getChildAt(0), R.id.tv_question));
		// A question with no answer yet keeps its answer block GONE.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layout_item_answer).getVisibility());

		as(boss);
		ActivityNoticeReply reply = open(2, 1);
		ActivityNoticeQA answer = qa(reply);
		assertEquals("回答", text(answer, R.id.tv_label_qa));
		ListView questions = answer.findViewById(R.id.lv_question);
		shadowOf(questions).populateItems();
		// Clicking the question row selects it as the one being answered, which the hint then
		// names.
		questions.performItemClick(questions.getChildAt(0), 0, 0);
		assertEquals("输入内容,回复几点开始？",
				((EditText) answer.findViewById(R.id.et_qa_content)).getHint().toString());
		write(answer, "下午两点", "已提交回答");
		// Rows are laid out again after the answer, so the checks read the refreshed adapter data
		// and not the old row views.
		shadowOf(questions).populateItems();
		assertEquals(View.VISIBLE, questions.getChildAt(0).findViewById(R.id.layout_item_answer).getVisibility());
		assertEquals("下午两点", text(questions.getChildAt(0), R.id.tv_answer));

		// btn_last_notice moves the reply screen to the other notice, whose Q&A adapter must hold
		// zero entries.
		reply.findViewById(R.id.btn_last_notice).performClick();
		assertEquals(0, qa(reply).<ListView>findViewById(R.id.lv_question).getAdapter().getCount());
	}
}

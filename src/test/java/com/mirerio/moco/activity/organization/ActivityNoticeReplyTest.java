/*
 * Tests the notice reply screen as a member. The first test confirms receipt of a scheduled
 * notice, submits two reminder choices and checks the server's reminder times. It then moves to
 * the keyword notice, fills in one reply per keyword row, checks the stored values and tries the
 * first/next navigation. The second test makes the receive, remind and response handlers answer a
 * bare "false", and checks that the screen stays unchanged and the loading view ends hidden.
 */
package com.mirerio.moco.activity.organization;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.HomeBase;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivityNoticeReplyTest extends HomeBase {

	@Test
	public void aMemberConfirmsSetsRemindersAndRepliesToTheKeywords() throws Exception {
		String boss = user("王老师");
		String org = group("一班" + boss);
		String member = member(org, "小明");
		as(boss);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		// The event is three days out at 10:00:00, so both reminder times worked out below, minus
		// 24 hours and minus 1 hour, still lie in the future.
		LocalDateTime at = LocalDateTime.now().plusDays(3).withHour(10).withMinute(0).withSecond(0).withNano(0);
		send(org, "周五开家长会", "", at.format(f));
		// The keywords are passed joined by ####, which gives the two rows 姓名 and 人数 checked
		// later.
		send(org, "春游报名", "姓名####人数", "");
		as(member);

		ActivityNoticeReply reply = open(2, 1);
		assertEquals("一班" + boss, text(reply, R.id.tv_org_name));
		assertEquals("周五开家长会", text(reply, R.id.tv_notice_content));
		// The expected send time comes from OccurTime: characters 5 to 15 of a yyyy-MM-dd HH:mm:ss
		// value are MM-dd HH:mm, and the dashes become slashes, giving MM/dd HH:mm.
		assertEquals(copy(org, 1).getString("OccurTime").substring(5, 16).replace("-", "/"), text(reply, R.id.tv_msg_send_time));
		TextView receive = reply.findViewById(R.id.tv_notice_receive);
		assertEquals("收到", receive.getText().toString());
		receive.performClick();
		// 首页随后重新读取通知列表 (上一条/下一条用它)
		waitFor(() -> "已收到".equals(receive.getText().toString())
				&& MOCOBasics.listNotice.size() == 2 && MOCOBasics.listNotice.get(1).IsRead == 1);
		assertEquals("已确认收到", ShadowToast.getTextOfLatestToast());

		// The schedule line shows the same yyyy-MM-dd HH:mm:ss text the sender gave.
		assertEquals(at.format(f), text(reply, R.id.tv_notice_schedule));
		reply.findViewById(R.id.btn_notice_remind).performClick();
		assertEquals(View.VISIBLE, reply.findViewById(R.id.layout_schedule_select).getVisibility());
		((CheckBox) reply.findViewById(R.id.cbx_schedule_1)).setChecked(true);
		((CheckBox) reply.findViewById(R.id.cbx_schedule_3)).setChecked(true);
		// With boxes 1 and 3 checked, the server stores reminders at 24 hours and 1 hour before
		// the event, in that order.
		reply.findViewById(R.id.btn_submit_remind).performClick();
		waitForToast("操作成功!");
		JSONArray reminds = new JSONArray(get(WebUrlFactory.GetUrlMessageRemindList(MOCOBasics.USER_InnerID)).split("\\|")[1]);
		assertEquals(2, reminds.length());
		assertEquals(at.minusHours(24).format(f), reminds.getJSONObject(0).getString("RemindTime"));
		assertEquals(at.minusHours(1).format(f), reminds.getJSONObject(1).getString("RemindTime"));

		// Navigation reuses the same views: on the keyword notice the receive TextView reads 回复,
		// and clicking it submits the keyword replies instead of a receipt.
		reply.findViewById(R.id.btn_last_notice).performClick();
		assertEquals("春游报名", text(reply, R.id.tv_notice_content));
		assertEquals("回复", receive.getText().toString());
		LinearLayout rows = reply.findViewById(R.id.lv_keyword);
		assertEquals("姓名：", text(rows.getChildAt(0), R.id.item_tv_keyword));
		((EditText) rows.getChildAt(0).findViewById(R.id.item_et_keyword_reply)).setText("小明");
		((EditText) rows.getChildAt(1).findViewById(R.id.item_et_keyword_reply)).setText("2");
		receive.performClick();
		// Here entry 0 of listNotice, the keyword notice, must be marked read after the reply.
		waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast())
				&& MOCOBasics.listNotice.size() == 2 && MOCOBasics.listNotice.get(0).IsRead == 1);
		// Keywords come back in row order, so entries 0 and 1 hold the UserData typed into the two
		// EditTexts.
		JSONArray kws = copy(org, 0).getJSONArray("Keywords");
		assertEquals("小明", kws.getJSONObject(0).getString("UserData"));
		assertEquals("2", kws.getJSONObject(1).getString("UserData"));

		// From the first notice, going back only shows a toast; the next button then returns to
		// the scheduled notice.
		reply.findViewById(R.id.btn_last_notice).performClick();
		assertEquals("已经是第一条通知!", ShadowToast.getTextOfLatestToast());
		reply.findViewById(R.id.btn_next_notice).performClick();
		assertEquals("周五开家长会", text(reply, R.id.tv_notice_content));
	}

	@Test
	public void aBareFalseToAReceiptReminderOrKeywordReplyLeavesTheNoticeAsItWas() throws Exception {
		String boss = user("孙老师");
		String org = group("四班" + boss);
		String member = member(org, "小刚");
		as(boss);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		send(org, "周四家访", "", LocalDateTime.now().plusDays(3).withNano(0).format(f));
		send(org, "报名", "姓名", "");
		as(member);
		// These three handler paths are given the reply "false" with no '|' part, and each step
		// below checks that the screen copes with it.
		answer("/baidu/MessageReceiveHandler.ashx", "false");
		answer("/baidu/MessageRemindHandler.ashx", "false");
		answer("/baidu/MessageResponseHandler.ashx", "false");

		ActivityNoticeReply reply = open(2, 1);
		TextView receive = reply.findViewById(R.id.tv_notice_receive);
		receive.performClick();
		answeredWithoutCrash("/baidu/MessageReceiveHandler.ashx");
		// The failed receipt leaves the label at 收到.
		assertEquals("收到", receive.getText().toString());
		reply.findViewById(R.id.btn_notice_remind).performClick();
		((CheckBox) reply.findViewById(R.id.cbx_schedule_1)).setChecked(true);
		reply.findViewById(R.id.btn_submit_remind).performClick();
		answeredWithoutCrash("/baidu/MessageRemindHandler.ashx");
		reply.findViewById(R.id.btn_last_notice).performClick();
		receive.performClick();
		answeredWithoutCrash("/baidu/MessageResponseHandler.ashx");
		// After all three failures no request is left showing the loading view.
		assertEquals(View.GONE, reply.findViewById(R.id.loading).getVisibility());
	}
}

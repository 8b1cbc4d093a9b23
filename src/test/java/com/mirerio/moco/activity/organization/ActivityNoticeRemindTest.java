/*
 * Tests the reminder list page. In each test a sender posts notices with a schedule time, and a
 * member registers reminders directly through the web URLs. The page is then opened, and after a
 * delete its list is checked against the server's reminder list. The first test goes the normal
 * way from the home screen. The second passes a row view from one position to another, to check
 * that the delete button of a recycled row acts on its current reminder.
 */
package com.mirerio.moco.activity.organization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.activity.main.HomeBase;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivityNoticeRemindTest extends HomeBase {

	@Test
	public void theUsersRemindersAreListedAndOneIsDeleted() throws Exception {
		String boss = user("王老师");
		String org = group("一班" + boss);
		String member = member(org, "小明");
		as(boss);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		// The event time is fixed two days ahead at 10:30:00 with no nanoseconds, so the formatted
		// strings in the server data and in the UI match to the second.
		LocalDateTime at = LocalDateTime.now().plusDays(2).withHour(10).withMinute(30).withSecond(0).withNano(0);
		send(org, "周五开家长会", "", at.format(f));
		// As the member, a single request registers two reminder times joined by ####, 24 hours
		// and 1 hour before the event, which is why the page later waits for two entries.
		as(member);
		get(WebUrlFactory.GetUrlMessageRemind(copy(org, 0).getString("InnerID"),
				at.minusHours(24).format(f) + "####" + at.minusHours(1).format(f)));

		ActivityNotification home = home();
		home.findViewById(R.id.btn_remind).performClick();
		ActivityNoticeRemind remind = next(home, ActivityNoticeRemind.class);
		ListView list = remind.findViewById(R.id.lv_remind);
		// Both conditions are needed: loading has finished and the adapter holds both reminders.
		waitFor(() -> remind.findViewById(R.id.loading).getVisibility() == View.GONE && list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		// The page shows times in this localized weekday pattern, so the expected texts are built
		// from the same LocalDateTime values: row 0's reminder is the event minus 24 hours, row
		// 1's the event minus 1 hour.
		DateTimeFormatter shown = DateTimeFormatter.ofPattern("EEE MM月dd日 HH点mm分", Locale.getDefault());
		assertEquals("地点：三楼会议室", text(list.getChildAt(0), R.id.tv_schedule_address));
		assertEquals("内容：期中总结", text(list.getChildAt(0), R.id.tv_schedule_event));
		assertEquals("时间：" + at.format(shown), text(list.getChildAt(0), R.id.tv_schedule_time));
		assertEquals("提醒：" + at.minusHours(24).format(shown), text(list.getChildAt(0), R.id.tv_schedule_remind_time));
		assertEquals("提醒：" + at.minusHours(1).format(shown), text(list.getChildAt(1), R.id.tv_schedule_remind_time));

		list.getChildAt(0).findViewById(R.id.btn_delete_remind).performClick();
		waitFor(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		// Row 0, the 24-hour reminder, was deleted, so the server list read after the '|' must
		// keep only the 1-hour one.
		JSONArray left = new JSONArray(get(WebUrlFactory.GetUrlMessageRemindList(MOCOBasics.USER_InnerID)).split("\\|")[1]);
		assertEquals(1, left.length());
		assertEquals(at.minusHours(1).format(f), left.getJSONObject(0).getString("RemindTime"));
	}

	@Test
	public void aRecycledRowWhoseTimeDoesNotParseDeletesItsOwnReminder() throws Exception {
		String boss = user("李老师");
		String org = group("三班" + boss);
		String member = member(org, "小红");
		as(boss);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		// Only nanoseconds are cleared here, because every time is compared through the same
		// formatter.
		LocalDateTime at = LocalDateTime.now().plusDays(2).withNano(0);
		send(org, "周三体检", "", at.format(f));
		send(org, "带好校服", "", "");
		as(member);
		// 第二条通知没有日程时间, 它的提醒的时间读不出来
		get(WebUrlFactory.GetUrlMessageRemind(copy(org, 1).getString("InnerID"), at.minusHours(2).format(f)));
		get(WebUrlFactory.GetUrlMessageRemind(copy(org, 0).getString("InnerID"), at.minusHours(1).format(f)));

		// This time the page is started directly rather than from the home screen.
		ActivityNoticeRemind remind = start(ActivityNoticeRemind.class).get();
		ListView list = remind.findViewById(R.id.lv_remind);
		waitFor(() -> remind.findViewById(R.id.loading).getVisibility() == View.GONE && list.getAdapter().getCount() == 2);
		// Row 0 is built fresh and then passed as convertView for position 1, as a ListView does
		// when it recycles rows.
		View row = list.getAdapter().getView(0, null, list);
		row = list.getAdapter().getView(1, row, list);
		row.findViewById(R.id.btn_delete_remind).performClick();
		waitFor(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		JSONArray left = new JSONArray(get(WebUrlFactory.GetUrlMessageRemindList(MOCOBasics.USER_InnerID)).split("\\|")[1]);
		// Only the 2-hour reminder is left, so the click removed the 1-hour reminder at position 1
		// and not the one row 0 was first built for.
		assertEquals(at.minusHours(2).format(f), left.getJSONObject(0).getString("RemindTime"));
	}
}

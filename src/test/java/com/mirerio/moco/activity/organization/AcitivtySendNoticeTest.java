/*
 * Composes notices from the home's send menu and checks both the screen and the copy stored on the
 * server. The statistics test picks the second group, sets a day, hour and minute on the wheels,
 * then adds and deletes keywords. It then checks that the home shows the new notice and that a
 * member of that group reads the same content, time, place and keywords. The plain test checks the
 * missing-group message and that the time defaults to today.
 */
package com.mirerio.moco.activity.organization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.activity.main.HomeBase;
import com.mirerio.moco.utils.MOCOBasics;
import com.timepicker.AbstractWheelTextAdapter;
import com.timepicker.WheelView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AcitivtySendNoticeTest extends HomeBase {

	/**
	 * Sets the text of one input on the send screen.
	 */
	private static void type(AcitivtySendNotice send, int id, String text) {
		((EditText) send.findViewById(id)).setText(text);
	}

	/** 首页的发送菜单 */
	private static AcitivtySendNotice compose(ActivityNotification home, int groups, int item) {
		// Waits until the joined-group list holds the expected number of groups before opening the
		// menu; item selects the kind of notice.
		waitFor(() -> MOCOBasics.orgInfos_join.size() == groups);
		home.findViewById(R.id.btn_send_notice).performClick();
		home.findViewById(item).performClick();
		return next(home, AcitivtySendNotice.class);
	}

	@Test
	public void aStatisticsNoticeWithKeywordsAndADayNextYearReachesTheOtherGroupAndTheHomeShowsIt() throws Exception {
		String boss = user("王老师");
		group("一班" + boss);
		String second = group("二班" + boss);
		// The member joins only the second group and later reads the stored copy.
		String member = member(second, "小明");
		as(boss);
		ActivityNotification home = home();
		AcitivtySendNotice send = compose(home, 2, R.id.layout_setting_keyword);
		assertEquals("信息统计", text(send, R.id.title2_head));
		assertEquals(View.VISIBLE, send.findViewById(R.id.layout_keyword).getVisibility());

		((Spinner) send.findViewById(R.id.spinner_input_group)).setSelection(2);
		type(send, R.id.ed_input_topic_content, "期末聚餐报名");
		type(send, R.id.et_notice_address, "食堂二楼");
		type(send, R.id.et_notice_event, "聚餐");
		// 跨年的一天 (若在滚轮范围内), 否则最后一天
		LocalDate today = LocalDate.now();
		// Counts the days from today to 1 January next year, capped at 100. On 20 December that is
		// 12; on 1 March it is 100.
		int days = (int) Math.min(100, ChronoUnit.DAYS.between(today, today.plusYears(1).withDayOfYear(1)));
		((WheelView) send.findViewById(R.id.wv_day)).setCurrentItem(days, true);
		((WheelView) send.findViewById(R.id.wv_hour)).setCurrentItem(9, true);
		((WheelView) send.findViewById(R.id.wv_mins)).setCurrentItem(1, true);
		LocalDate day = today.plusDays(days);
		assertEquals(day.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + " 09:05",
				text(send, R.id.tv_notice_time));
		// The day wheel's label gives month, day and weekday in the default locale.
		View label = ((AbstractWheelTextAdapter) send.dayAdapter).getItem(days, null, null);
		assertEquals(day.format(DateTimeFormatter.ofPattern("MM月dd日 EEEE", Locale.getDefault())),
				text(label, R.id.time2_monthday));

		for (String k : new String[] { "姓名", "人数", "忌口" }) {
			type(send, R.id.ed_addkeyword, k);
			send.findViewById(R.id.btn_add_keyword).performClick();
		}
		ListView keywords = send.findViewById(R.id.lv_add_keyword);
		shadowOf(keywords).populateItems();
		assertEquals(3, keywords.getAdapter().getCount());
		// Deleting row 1 removes the middle keyword, so the stored ones are the first and third.
		keywords.getChildAt(1).findViewById(R.id.btn_delete).performClick();
		assertEquals(2, keywords.getAdapter().getCount());

		send.findViewById(R.id.btn_send).performClick();
		waitFor(send::isFinishing);
		ListView notices = home.findViewById(R.id.lv_notice);
		// The home picks up the new notice in the background.
		waitFor(() -> notices.getAdapter().getCount() == 1);
		shadowOf(notices).populateItems();
		assertEquals("王老师：期末聚餐报名", text(notices.getChildAt(0), R.id.tv_notice_title));
		// Sending also makes the chosen group the home's current one.
		assertEquals(second, MOCOBasics.CUR_ORG_ID);
		assertEquals(second, MOCOBasics.CUR_ORG.TagID);

		as(member);
		JSONObject copy = copy(second, 0);
		assertEquals("期末聚餐报名", copy.getString("Content"));
		// The stored time is the ISO date, a space and 09:05:00.
		assertEquals(day + " 09:05:00", copy.getString("Schedule_Time"));
		assertEquals("食堂二楼聚餐", copy.getString("Schedule_Address") + copy.getString("Schedule_Event"));
		JSONArray kws = copy.getJSONArray("Keywords");
		assertEquals(2, kws.length());
		assertEquals("忌口", kws.getJSONObject(1).getString("Keyword"));
	}

	@Test
	public void aPlainNoticeNeedsAGroupAndABodyAndIsScheduledForNowByDefault() throws Exception {
		String boss = user("王老师");
		String org = group("一班" + boss);
		AcitivtySendNotice send = compose(home(), 1, R.id.layout_setting_send);
		assertEquals("发起通知", text(send, R.id.title2_head));
		assertEquals(View.GONE, send.findViewById(R.id.layout_keyword).getVisibility());

		type(send, R.id.ed_input_topic_content, "明天停课");
		send.findViewById(R.id.btn_send).performClick();
		// Sending without a group is refused with a toast and the screen stays open.
		assertEquals("请选择发送组织", ShadowToast.getTextOfLatestToast());
		((Spinner) send.findViewById(R.id.spinner_input_group)).setSelection(1);
		send.findViewById(R.id.btn_send).performClick();
		waitFor(send::isFinishing);
		JSONObject copy = copy(org, 0);
		assertEquals("明天停课", copy.getString("Content"));
		assertEquals(0, copy.getJSONArray("Keywords").length());
		// Only the date part is compared, since the default time is the moment of sending.
		assertEquals(LocalDate.now() + " ", copy.getString("Schedule_Time").substring(0, 11));
	}
}

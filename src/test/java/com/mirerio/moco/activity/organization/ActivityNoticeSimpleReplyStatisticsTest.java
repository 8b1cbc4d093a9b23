/*
 * Tests the sender's statistics page for a notice. The statistics helper opens the page from the
 * reply screen and waits for loading to end, and name reads a user's name out of a grid adapter.
 * The main test adds six members, has five confirm a notice and two answer the keywords of
 * another. It then checks the confirmed and unconfirmed grids, avatar reuse, the more/collapse
 * toggle, a resend push, the per-keyword reply rows and the exported CSV. The second test checks
 * that the toggles do nothing after a failed query.
 */
package com.mirerio.moco.activity.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.HomeBase;
import com.mirerio.moco.entity.EntityUser;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebServiceCaller;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class ActivityNoticeSimpleReplyStatisticsTest extends HomeBase {

	/** 发送者在通知正文点 统计 */
	private static ActivityNoticeSimpleReplyStatistics statistics(ActivityNoticeReply reply) {
		reply.findViewById(R.id.tv_notice_statistics).performClick();
		ActivityNoticeSimpleReplyStatistics stat = next(reply, ActivityNoticeSimpleReplyStatistics.class);
		waitFor(() -> stat.findViewById(R.id.loading).getVisibility() == View.GONE);
		return stat;
	}

	private static String name(GridView grid, int i) {
		return ((EntityUser) grid.getAdapter().getItem(i)).UserName;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSenderSeesWhoConfirmedOrRepliedSendsAgainAndExports() throws Exception {
		String boss = user("王老师");
		String org = group("一班" + boss);
		List<String> phones = new ArrayList<String>();
		// split("") yields the six single characters 甲 to 己; right after 甲 is added, a red image
		// is saved under the current user, and the grid later shows it as 甲's avatar.
		for (String name : "甲乙丙丁戊己".split("")) {
			phones.add(member(org, name));
			if (name.equals("甲")) {
				new WebServiceCaller().SaveCompetition("{}", logo(Color.RED), "png", MOCOBasics.USER_InnerID);
			}
		}
		as(boss);
		send(org, "周五开家长会", "", "");
		send(org, "春游报名", "姓名####人数", "");
		// Members 0 to 4 confirm copy 1; only i = 0 and 1 (甲 and 乙) also answer copy 0's keywords,
		// with 明/"2" and 红/"3" from substring(i, i + 1) and i + 2, and 己 never confirms.
		for (int i = 0; i < 5; i++) {
			as(phones.get(i));
			get(WebUrlFactory.GetUrlReceive(copy(org, 1).getString("InnerID")));
			if (i < 2) {
				JSONObject copy = copy(org, 0);
				JSONArray kws = copy.getJSONArray("Keywords");
				kws.getJSONObject(0).put("UserData", "明红".substring(i, i + 1));
				kws.getJSONObject(1).put("UserData", String.valueOf(i + 2));
				get(WebUrlFactory.GetUrlSendKeyword(copy.getString("InnerID"), kws.toString()));
			}
		}
		as(boss);

		ActivityNoticeReply reply = open(2, 1);
		// The sender sees no receive button on their own notice.
		assertEquals(View.GONE, reply.findViewById(R.id.tv_notice_receive).getVisibility());
		ActivityNoticeSimpleReplyStatistics stat = statistics(reply);
		GridView done = stat.findViewById(R.id.grid_view_user1);
		GridView open = stat.findViewById(R.id.grid_view_user2);
		// Five confirmed and one has not (己); the done grid shows 4 of the 5 until it is expanded.
		assertEquals("共5人", text(stat, R.id.text_view_sum1));
		assertEquals(4, done.getAdapter().getCount());
		assertEquals("甲", name(done, 0));
		assertEquals("共1人", text(stat, R.id.text_view_sum2));
		assertEquals("己", name(open, 0));
		// 甲的头像格子重用给乙 (没有头像): 不再显示甲的头像
		View cell = done.getAdapter().getView(0, null, done);
		// The avatar loads asynchronously, so the test waits for red before handing the cell on to
		// position 1.
		waitFor(() -> shows((ImageView) cell.findViewById(R.id.gridview_query_img), Color.RED));
		done.getAdapter().getView(1, cell, done);
		assertFalse(shows((ImageView) cell.findViewById(R.id.gridview_query_img), Color.RED));
		// layout_more1 switches between 4 and all 5 entries, and its label between 更多 and 收起.
		stat.findViewById(R.id.layout_more1).performClick();
		assertEquals(5, done.getAdapter().getCount());
		assertEquals("收起", text(stat, R.id.tv_more1));
		stat.findViewById(R.id.layout_more1).performClick();
		assertEquals(4, done.getAdapter().getCount());
		assertEquals("更多", text(stat, R.id.tv_more1));
		// The resend must raise the server's push count by exactly one.
		int pushes = server.pushCount();
		stat.findViewById(R.id.ib_send_again).performClick();
		waitForToast("已重新发送");
		assertEquals(pushes + 1, server.pushCount());

		reply.findViewById(R.id.btn_last_notice).performClick();
		stat = statistics(reply);
		// For the keyword notice the sum counts the two members who replied.
		assertEquals("共2人", text(stat, R.id.text_view_sum1));
		assertEquals(View.GONE, stat.findViewById(R.id.layout_reply_simple).getVisibility());
		Spinner spinner = stat.findViewById(R.id.sp_keywords);
		// The spinner lists the two keywords; selecting index 1 switches the rows to the 人数
		// answers, 甲 "2" and 乙 "3".
		assertEquals(2, spinner.getAdapter().getCount());
		LinearLayout rows = stat.findViewById(R.id.layout_user_keyword_reply);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("甲", text(rows.getChildAt(0), R.id.tv_username));
		assertEquals("明", text(rows.getChildAt(0), R.id.tv_reply_content));
		spinner.setSelection(1);
		waitFor(() -> "2".equals(text(rows.getChildAt(0), R.id.tv_reply_content)));
		assertEquals("乙", text(rows.getChildAt(1), R.id.tv_username));
		assertEquals("3", text(rows.getChildAt(1), R.id.tv_reply_content));

		// The export is checked on disk: the file in the server's output dir whose name starts
		// with statistics-<BatchID>- must contain the answer 明 and the name 己.
		stat.findViewById(R.id.btn_send_excel).performClick();
		waitForToast("操作成功!已发送到当前组织的邮箱中!");
		String batch = copy(org, 0).getString("BatchID");
		File[] csv = server.outputDir().toFile().listFiles((d, n) -> n.startsWith("statistics-" + batch + "-"));
		String table = new String(Files.readAllBytes(csv[0].toPath()), "UTF-8");
		assertTrue(table.contains("明") && table.contains("己"));
	}

	@Test
	public void theMoreRowsDoNothingWhileTheQueryHasFailed() throws Exception {
		String boss = user("赵老师");
		String org = group("二班" + boss);
		member(org, "甲");
		as(boss);
		send(org, "周一升旗", "", "");
		// The query handler returns network_error, so the page holds no lists, and clicking both
		// more rows must leave the label at 更多.
		answer("/baidu/MessageQueryHandler.ashx", "network_error");

		ActivityNoticeSimpleReplyStatistics stat = statistics(open(1, 0));
		stat.findViewById(R.id.layout_more1).performClick();
		stat.findViewById(R.id.layout_more2).performClick();
		assertEquals("更多", text(stat, R.id.tv_more1));
	}
}

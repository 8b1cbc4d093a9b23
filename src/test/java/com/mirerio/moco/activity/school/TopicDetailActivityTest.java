/*
 * Exercises TopicDetailActivity opened with only a topicId. It covers loading the topic with its
 * group name and logo, posting a comment, admiring (which may hand out a ticket), marking a
 * favourite, and the ticket-scan entry for group members. Each test sets up a user, a group and a
 * ticketed topic through the shared server helpers, then opens the screen with open, which waits
 * until the topic text is shown. Later tests cover sold-out tickets and a repeated admire, a
 * failed detail load, and list rows reused for another person. firstRow builds row 0 of the
 * screen's one ListView, which shows comments or admirers depending on the tab last clicked.
 */
package com.mirerio.moco.activity.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.qr.CaptureActivity;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.DiscussTopic;
import com.mirerio.moco.webservice.WebServiceCaller;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class TopicDetailActivityTest extends TopicsBase {

	/** 一个 4×4 的红色 PNG, 作群组图标 */
	private static final String LOGO = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==";

	/** TabMeActivity 和 TopicListAboutMeActivity 只带 topicId 打开话题 */
	private static TopicDetailActivity open(String topic) {
		// No other extra is set, so everything on screen must come from the detail request;
		// waiting for non-empty topic_content makes sure that load is done before any assert.
		TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
				new Intent().putExtra("topicId", topic)).setup().get();
		waitFor(() -> !text(detail, R.id.topic_content).isEmpty());
		return detail;
	}

	private static View firstRow(TopicDetailActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Building position 0 from the adapter with no convertView reads the bound data directly,
		// whether or not the list has laid out its children.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void aTopicShowsItsDetailAndTakesCommentsAdmiresAndFavourites() throws Exception {
		user("老王");
		// This group(...) call returns the created group's JSON; its TagID is the group id the
		// topic is added under.
		String org = group("篮球队", "", LOGO).getString("TagID");
		// The last argument acts as the ticket count: with 1 the first admire earns a ticket, and
		// with 0, as in the next test, the admire reports that tickets are gone.
		String topic = server.addTicketedTopic(org, "周六友谊赛", 1);
		homeLoads(); // 我加入的群组
		// homeLoads fills the joined-group list before the screen opens; the to_scan button
		// checked at the end is shown only to members.
		assertEquals("篮球队", MOCOBasics.orgInfos_join.get(0).OrgName);

		TopicDetailActivity detail = open(topic);
		assertEquals("周六友谊赛", text(detail, R.id.topic_content));
		assertEquals("篮球队", text(detail, R.id.topic_title));
		// The test fixes no time format, only that some time is shown.
		assertNotEquals("", text(detail, R.id.topic_time));
		assertEquals("0", text(detail, R.id.comment_count));
		assertEquals("0", text(detail, R.id.admire_count));
		ImageView logo = (ImageView) detail.findViewById(R.id.topic_ico);
		// The logo arrives asynchronously; waiting for a bitmap 4 pixels wide ties it to the LOGO
		// image rather than to any placeholder drawable.
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 4);

		// The bottom comment bar opens the edit area, which must be visible before its send button
		// is used.
		detail.findViewById(R.id.layout_bottom_comment).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_edit).getVisibility());
		((EditText) detail.findViewById(R.id.ed_comment)).setText("加油");
		detail.findViewById(R.id.bt_ed_comment).performClick();
		// The count changes only once the server has accepted the comment, so the test waits on it
		// and only then checks the toast and the new row.
		waitFor(() -> text(detail, R.id.comment_count).equals("1"));
		assertTrue(ShadowToast.showedToast("评论成功"));
		assertEquals("加油", text(firstRow(detail), R.id.forward_content));
		assertEquals("老王", text(firstRow(detail), R.id.forward_name));

		detail.findViewById(R.id.layout_bottom_admire).performClick();
		// With one ticket available, the admire both raises the count and hands out the ticket
		// with its own toast; the 点赞成功 toast is checked afterwards as having been shown at some
		// point.
		waitFor(() -> text(detail, R.id.admire_count).equals("1")
				&& ShadowToast.showedToast("恭喜您已成功获取本次活动门票，请在我的参与中查看^o^"));
		assertTrue(ShadowToast.showedToast("点赞成功"));
		// Switching to the admire tab makes the same list show admirers, so row 0 now fills
		// good_name.
		detail.findViewById(R.id.layout_admire).performClick();
		assertEquals("老王", text(firstRow(detail), R.id.good_name));
		// The admire also stored a ticket on the server: the ticket download reply must name this
		// topic.
		assertTrue(get(WebUrlFactory.GetUrlTicketDownload("2")).contains("\"TopicID\":\"" + topic + "\""));

		// topic_arrow_down acts as the favourite button; the result is checked in the server's
		// favourite list by the topic's InnerID.
		detail.findViewById(R.id.topic_arrow_down).performClick();
		waitFor(() -> ShadowToast.showedToast("操作成功"));
		assertTrue(get(WebUrlFactory.GetUrlFavriteTopicList()).contains("\"InnerID\":\"" + topic + "\""));

		// 我是这个群组的成员: 可以验票
		assertEquals(View.VISIBLE, detail.findViewById(R.id.to_scan).getVisibility());
		// tap returns the Intent started for CaptureActivity, which must mark the scan as a ticket
		// (门票) check and carry the topic id.
		Intent scan = tap(detail, R.id.to_scan, CaptureActivity.class);
		assertEquals("门票", scan.getStringExtra("type"));
		assertEquals(topic, scan.getStringExtra("topicId"));
	}

	@Test
	public void whenTicketsAreGoneAnAdmireSaysSoAndASecondAdmireOrAnEmptyCommentIsRefused() throws Exception {
		user("小李");
		String topic = server.addTicketedTopic(group("棋社"), "象棋比赛", 0);
		TopicDetailActivity detail = open(topic);

		// With no tickets left, the admire still counts, but the toast says the tickets are gone.
		detail.findViewById(R.id.layout_bottom_admire).performClick();
		waitFor(() -> text(detail, R.id.admire_count).equals("1")
				&& ShadowToast.showedToast("门票已发完了，请去现场试试运气吧"));
		// The second admire is refused on the screen at once, with no server round trip to wait
		// for.
		detail.findViewById(R.id.layout_bottom_admire).performClick();
		assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.layout_bottom_comment).performClick();
		// Sending with the comment box left empty is refused locally, and the count stays 0.
		detail.findViewById(R.id.bt_ed_comment).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(detail, R.id.comment_count));
	}

	@Test
	public void theFavouriteIconWorksAfterAFailedLoad() throws Exception {
		user("小周");
		String topic = server.addTicketedTopic(group("合唱团"), "周日合唱", 0);
		// The detail request is made to fail, so open() cannot be used, since topic_content would
		// never fill; the screen must survive the failure and still favourite the id it got from
		// the Intent.
		answer("/topic/BindTopicDetailHandler.ashx", "network_error");
		TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
				new Intent().putExtra("topicId", topic)).setup().get();
		answeredWithoutCrash("/topic/BindTopicDetailHandler.ashx");
		detail.findViewById(R.id.topic_arrow_down).performClick();
		waitFor(() -> ShadowToast.showedToast("操作成功"));
		assertTrue(get(WebUrlFactory.GetUrlFavriteTopicList()).contains("\"InnerID\":\"" + topic + "\""));
	}

	/**
	 * NATIVE graphics makes Robolectric draw real bitmaps, so the avatar's pixel colour can be
	 * read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRecycledCommentOrAdmireRowDropsTheEarlierAvatar() throws Exception {
		user("红红");
		// Saves a red image under 红红's user id, so only 红红's rows should show red.
		new WebServiceCaller().SaveCompetition("{}", logo(Color.RED), "png", MOCOBasics.USER_InnerID);
		String org = group("美术社");
		String topic = server.addTicketedTopic(org, "画展", 0);
		// 红红 and then 白白, who has no image, each comment on and admire the topic, so both lists
		// end up with two rows.
		new DiscussTopic().SaveCompetition(topic, "好看", org, MOCOBasics.USER_InnerID);
		get(WebUrlFactory.GetUrlTopicAdmire(topic, org));
		user("白白");
		new DiscussTopic().SaveCompetition(topic, "同意", org, MOCOBasics.USER_InnerID);
		get(WebUrlFactory.GetUrlTopicAdmire(topic, org));

		TopicDetailActivity detail = open(topic);
		dropsTheEarlierAvatar((ListView) detail.findViewById(R.id.listview), R.id.forward_name, R.id.forward_img);
		// After switching to the admire list, the same recycling check runs on the admire row's
		// views.
		detail.findViewById(R.id.layout_admire).performClick();
		dropsTheEarlierAvatar((ListView) detail.findViewById(R.id.listview), R.id.good_name, R.id.good_img);
	}

	/** 红红那一行的视图重用给白白 (没有头像): 不再显示红红的头像 */
	private static void dropsTheEarlierAvatar(ListView list, int name, int image) {
		// Row order is not assumed: 红红's position is taken from row 0's name, giving 0 or 1.
		int red = text(list.getAdapter().getView(0, null, list), name).equals("红红") ? 0 : 1;
		View row = list.getAdapter().getView(red, null, list);
		waitFor(() -> shows((ImageView) row.findViewById(image), Color.RED));
		// Rebinding the same view to the other position imitates ListView recycling; for example
		// with red = 1, the row is built for 1, shows red, then is rebound to 1 - 1 = 0, which
		// must show 白白 without the red image.
		list.getAdapter().getView(1 - red, row, list);
		assertEquals("白白", text(row, name));
		assertFalse(shows((ImageView) row.findViewById(image), Color.RED));
	}
}

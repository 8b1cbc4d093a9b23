/*
 * Seeds a followed group and a favourite topic on the server, then opens the about-me list with
 * the follow and favourite keys. The follow list must show the group with its member count, open
 * it, and remove it through the row's button. The favourite list must show the topic and open its
 * detail.
 */
package com.mirerio.moco.activity.me;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.organization.OrganizationNoticeActivity;
import com.mirerio.moco.activity.school.TopicDetailActivity;
import com.mirerio.moco.activity.school.TopicsBase;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TopicListAboutMeActivityTest extends TopicsBase {

	/** TabMeActivity 的三行按 key 打开这个页面 */
	private static TopicListAboutMeActivity open(String key) {
		// Only the key extra is set, and it decides the list's title and rows.
		return Robolectric.buildActivity(TopicListAboutMeActivity.class,
				new Intent().putExtra("key", key)).setup().get();
	}

	private static View firstRow(TopicListAboutMeActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listview_my_concern);
		waitFor(() -> list.getAdapter() != null);
		// getView builds row 0 directly, so no layout pass is needed before reading it.
		return list.getAdapter().getView(0, null, list);
	}

	/** 隔一会儿点第一行 (收藏和门票的行有连点保护), 它必须打开 cls */
	private static Intent tapFirst(TopicListAboutMeActivity a, View row, Class<?> cls) {
		// Waits past the guard before the row is tapped.
		tapLater();
		((ListView) a.findViewById(R.id.listview_my_concern)).performItemClick(row, 0, 0);
		return started(a, cls);
	}

	@Test
	public void followedGroupsAndFavouritesAreListedAndOpen() throws Exception {
		user("阿红");
		String org = group("合唱团");
		String topic = server.addTicketedTopic(org, "新年音乐会", 2);
		ok(WebUrlFactory.GetUrlFocusOrg(org));
		ok(WebUrlFactory.GetUrlFavouriteTopic(topic));

		TopicListAboutMeActivity follows = open("关注");
		View row = firstRow(follows);
		assertEquals("我的关注", text(follows, R.id.title_head));
		assertEquals("合唱团", text(row, R.id.organization_title));
		// The member count is shown as the text 1.
		assertEquals("1", text(row, R.id.organization_user_count));
		((ListView) follows.findViewById(R.id.listview_my_concern)).performItemClick(row, 0, 0);
		assertEquals("合唱团", text(next(follows, OrganizationNoticeActivity.class), R.id.title_head));
		// Unfollowing from the row switches the list to its tv_topic view and empties the server's
		// list of followed groups.
		row.findViewById(R.id.organization_attention).performClick();
		waitFor(() -> follows.findViewById(R.id.tv_topic).getVisibility() == View.VISIBLE);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("true|[]", get(WebUrlFactory.GetUrlMyOrgList("2")));

		TopicListAboutMeActivity favourites = open("收藏");
		row = firstRow(favourites);
		assertEquals("合唱团", text(row, R.id.org_name));
		assertEquals("新年音乐会", text(row, R.id.topic_content));
		assertEquals(topic, tapFirst(favourites, row, TopicDetailActivity.class).getStringExtra("topicId"));
	}
}

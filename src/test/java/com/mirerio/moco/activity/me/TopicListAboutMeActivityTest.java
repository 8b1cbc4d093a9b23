package com.mirerio.moco.activity.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.organization.OrganizationNoticeActivity;
import com.mirerio.moco.activity.qr.BarCodeActivity;
import com.mirerio.moco.activity.school.TopicDetailActivity;
import com.mirerio.moco.activity.school.TopicsBase;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TopicListAboutMeActivityTest extends TopicsBase {

	/** TabMeActivity 的三行按 key 打开这个页面 */
	private static TopicListAboutMeActivity open(String key) {
		return Robolectric.buildActivity(TopicListAboutMeActivity.class,
				new Intent().putExtra("key", key)).setup().get();
	}

	private static View firstRow(TopicListAboutMeActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listview_my_concern);
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter().getView(0, null, list);
	}

	private static Intent tapFirst(TopicListAboutMeActivity a, View row, Class<?> cls) {
		tapLater();
		((ListView) a.findViewById(R.id.listview_my_concern)).performItemClick(row, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void followedGroupsFavouritesAndTicketsAreListedAndOpen() throws Exception {
		loginNew("阿红");
		String org = newGroup("合唱团", "0");
		String topic = server.addTicketedTopic(org, "新年音乐会", 2);
		ok(WebUrlFactory.GetUrlOrgNotice(org));
		ok(WebUrlFactory.GetUrlFavouriteTopic(topic));
		String barCode = ok(WebUrlFactory.GetUrlTicketByAdmire(topic)).split("\\|")[1];

		TopicListAboutMeActivity follows = open("关注");
		View row = firstRow(follows);
		assertEquals("我的关注", ((TextView) follows.findViewById(R.id.title_head)).getText().toString());
		assertEquals("合唱团", text(row, R.id.organization_title));
		assertEquals("1", text(row, R.id.organization_user_count));
		((ListView) follows.findViewById(R.id.listview_my_concern)).performItemClick(row, 0, 0);
		Intent notices = shadowOf(follows).getNextStartedActivity();
		assertEquals(OrganizationNoticeActivity.class.getName(), notices.getComponent().getClassName());
		assertEquals(org, notices.getStringExtra("orgId"));
		row.findViewById(R.id.organization_attention).performClick();
		waitFor(() -> follows.findViewById(R.id.tv_topic).getVisibility() == View.VISIBLE);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("true|[]", get(WebUrlFactory.GetUrlMyOrgList("2")));

		TopicListAboutMeActivity favourites = open("收藏");
		row = firstRow(favourites);
		assertEquals("合唱团", text(row, R.id.org_name));
		assertEquals("新年音乐会", text(row, R.id.topic_content));
		assertEquals(topic, tapFirst(favourites, row, TopicDetailActivity.class).getStringExtra("topicId"));

		TopicListAboutMeActivity tickets = open("参与");
		row = firstRow(tickets);
		assertEquals("合唱团", text(row, R.id.tv_org_name));
		assertEquals("新年音乐会", text(row, R.id.tv_org_content));
		assertEquals(barCode, tapFirst(tickets, row, BarCodeActivity.class).getStringExtra("barCode"));
	}
}

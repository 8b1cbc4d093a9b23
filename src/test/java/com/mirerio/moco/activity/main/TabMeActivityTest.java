/*
 * Seeds a user with one group, a ticketed topic, a favourite of that topic and a ticket, then
 * opens the main screen's me tab. It checks the card, the two topic slots and the intent each row
 * starts. It then runs both remove actions and confirms each one on the server.
 */
package com.mirerio.moco.activity.main;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.me.ActivityMyInfo;
import com.mirerio.moco.activity.me.ActivitySetting;
import com.mirerio.moco.activity.me.TopicListAboutMeActivity;
import com.mirerio.moco.activity.qr.BarCodeActivity;
import com.mirerio.moco.activity.school.TopicDetailActivity;
import com.mirerio.moco.activity.school.TopicsBase;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TabMeActivityTest extends TopicsBase {

	@Test
	public void theMeTabShowsTheCardTheFirstFavouriteAndTicketAndRemovesThem() throws Exception {
		user("小明");
		String org = group("摄影社");
		String topic = server.addTicketedTopic(org, "周末外拍", 3);
		ok(WebUrlFactory.GetUrlFavouriteTopic(topic));
		// The barcode is the part after the bar in the ticket reply; the participate row must pass
		// exactly this value on.
		String barCode = ok(WebUrlFactory.GetUrlTicketByAdmire(topic)).split("\\|")[1];

		MainActivity main = main();
		// Both slots load in the background, so both must be visible before their texts are read.
		waitFor(() -> main.findViewById(R.id.topic1_layout).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.topic2_layout).getVisibility() == View.VISIBLE);
		assertEquals("小明", text(main, R.id.tv_me_card_name));
		assertEquals("摄影社", text(main, R.id.topic_title));
		assertEquals("周末外拍", text(main, R.id.topic_content));
		assertEquals("摄影社", text(main, R.id.topic_title2));
		assertEquals("周末外拍", text(main, R.id.topic_content2));

		// tap returns the intent of the screen it started, so each row's extra can be checked
		// directly.
		assertEquals(topic, tap(main, R.id.layout_my_favourite, TopicDetailActivity.class).getStringExtra("topicId"));
		assertEquals(barCode, tap(main, R.id.layout_participate, BarCodeActivity.class).getStringExtra("barCode"));
		// These three list rows open the same screen and differ only in the key extra.
		assertEquals("关注", tap(main, R.id.layout_attention, TopicListAboutMeActivity.class).getStringExtra("key"));
		assertEquals("收藏", tap(main, R.id.layout_to_favourite_list, TopicListAboutMeActivity.class).getStringExtra("key"));
		assertEquals("参与", tap(main, R.id.layout_to_participate_list, TopicListAboutMeActivity.class).getStringExtra("key"));
		tap(main, R.id.title_btn_right, ActivitySetting.class);
		tap(main, R.id.my_info_layout, ActivityMyInfo.class);

		// Removing the favourite swaps the first slot for its text view and empties the server's
		// favourite list.
		main.findViewById(R.id.layout_favourite_remove).performClick();
		waitFor(() -> main.findViewById(R.id.topic1_text).getVisibility() == View.VISIBLE);
		assertEquals("true|[]", get(WebUrlFactory.GetUrlFavriteTopicList()));

		// Cleared so the toast read below can only come from the ticket removal.
		ShadowToast.reset();
		main.findViewById(R.id.layout_topic_remove).performClick();
		waitFor(() -> main.findViewById(R.id.topic2_text).getVisibility() == View.VISIBLE);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("true|[]", get(WebUrlFactory.GetUrlTicketDownload("2")));
		// After both removals the first slot's layout is hidden as well.
		assertEquals(View.GONE, main.findViewById(R.id.topic1_layout).getVisibility());
	}
}

/*
 * Tests group search from keyword to results. The search helper starts the search page, enters a
 * keyword, clicks search and returns the results activity it started. One test checks a found
 * row's fields and logo, joins twice and opens the group. The other checks the empty-result
 * message.
 */
package com.mirerio.moco.activity.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivitySearchResultTest extends GroupsBase {

	private static ActivitySearchResult search(String keyword) {
		ActivitySearchOrg search = start(ActivitySearchOrg.class).get();
		((EditText) search.findViewById(R.id.ed_spinner)).setText(keyword);
		search.findViewById(R.id.btn_search_org).performClick();
		return next(search, ActivitySearchResult.class);
	}

	@Test
	public void aKeywordListsTheGroupsWhoseRowsJoinAndOpenThem() throws Exception {
		String phone = user("社长");
		JSONObject org = group("书法社" + phone, "每周三练字", logo(Color.BLUE));
		user("新同学");

		// The string user returns is part of the group name, so searching by it finds this one
		// group.
		ActivitySearchResult result = search(phone);
		ListView list = result.findViewById(R.id.listview_search_results);
		waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("书法社" + phone, text(row, R.id.search_result_title));
		assertEquals(org.getString("OrgCode"), text(row, R.id.search_result_org_no));
		// Only the creator belongs so far, so the member count reads 1.
		assertEquals("1", text(row, R.id.search_result_userCount));
		assertEquals("每周三练字", text(row, R.id.search_result_description));
		waitFor(() -> shows((ImageView) row.findViewById(R.id.search_result_ico), Color.BLUE));

		row.findViewById(R.id.search_result_add).performClick();
		waitForToast("操作成功");
		// After the join, the search reply shows a member count of 2.
		assertTrue(get(WebUrlFactory.GetUrlOrgList(phone)).contains("\"UserCount\":\"2\""));
		// A second join fails; the toast must carry the server's message, fetched here by
		// repeating the join and taking the part after '|'.
		row.findViewById(R.id.search_result_add).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("操作失败,"));
		assertEquals("操作失败," + get(WebUrlFactory.GetUrlOrgJoin(org.getString("TagID"))).split("\\|")[1],
				ShadowToast.getTextOfLatestToast());

		// Clicking the row opens ActivityOrgInfo with the group's TagID as the orgId extra.
		shadowOf(list).performItemClick(0);
		assertEquals(org.getString("TagID"), next(result, ActivityOrgInfo.class).getIntent().getStringExtra("orgId"));
	}

	@Test
	public void noMatchSaysSo() throws Exception {
		String phone = user("路人");
		// A keyword that matches no group shows the message and hides the list.
		ActivitySearchResult result = search("没有这个群" + phone);
		TextView none = result.findViewById(R.id.tv_search_results);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("未搜索到相关结果", none.getText().toString());
		assertEquals(View.GONE, result.findViewById(R.id.listview_search_results).getVisibility());
	}
}

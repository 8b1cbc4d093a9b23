/*
 * Opens the school list after the home has loaded and compares it with the server's list. It then
 * checks the letter order and the section header, presses the alphabet sidebar, and taps a school,
 * which must close the screen.
 */
package com.mirerio.moco.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.school.TopicsBase;
import com.mirerio.moco.entity.School;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.json.JSONArray;
import org.junit.Test;

public class SchoolListActivityTest extends TopicsBase {

	@Test
	public void theHomesSchoolsAreListedAToZWithTheSidebarAndATapCloses() throws Exception {
		user("新生");
		homeLoads();

		SchoolListActivity schools = start(SchoolListActivity.class).get();
		ListView list = (ListView) schools.findViewById(R.id.list_school);
		ListAdapter adapter = list.getAdapter();
		// The server reply is status|array; the array's length is the number of schools the
		// adapter must hold.
		int count = new JSONArray(ok(WebUrlFactory.GetUrlSchoolList()).split("\\|")[1]).length();
		assertEquals(count, adapter.getCount());
		String letters = "";
		for (int i = 0; i < count; i++) {
			// Joins each school's first letter in adapter order, so the comparison below checks
			// the sort.
			letters += ((School) adapter.getItem(i)).FirstLetter;
		}
		assertEquals("BFNQWZ", letters);
		View first = adapter.getView(0, null, list);
		assertEquals("B", ((TextView) first.findViewById(R.id.header)).getText().toString());
		assertEquals("北京大学", ((TextView) first.findViewById(R.id.schoolname)).getText().toString());

		// 按住字母条上的 W (# A … W: 第 24 格)
		View sidebar = schools.findViewById(R.id.sidebar);
		// The bar has 27 equal cells, and 23.5 puts the touch in the middle of cell index 23. For
		// example, a 270-pixel bar gives y = 235, between 230 and 240.
		float y = sidebar.getHeight() * 23.5f / 27;
		long now = SystemClock.uptimeMillis();
		sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The selection jumps to the first school under W, which is index 4 in BFNQWZ.
		assertEquals(letters.indexOf('W'), list.getSelectedItemPosition());

		list.performItemClick(first, 0, 0);
		assertTrue(schools.isFinishing());
	}
}

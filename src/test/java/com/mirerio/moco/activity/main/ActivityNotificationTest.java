/*
 * Checks the home notification screen end to end against the test server. Users, groups, a profile
 * with a picture and notices are first created through the app's own web calls. The home activity
 * is then launched, and its background loads are awaited with waitFor before any view is read. The
 * first test follows a group tap into the notice list, the reply screen and the sliding menu's
 * links. The second covers the first-run guide and the update download, and the third feeds error
 * replies to two background checks. Started screens are verified through the intents that launched
 * them.
 */
package com.mirerio.moco.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.me.ActivityMyInfo;
import com.mirerio.moco.activity.me.ActivitySetting;
import com.mirerio.moco.activity.organization.ActivityNoticeRemind;
import com.mirerio.moco.activity.organization.ActivityNoticeReply;
import com.mirerio.moco.activity.organization.ActivityOrgInfo;
import com.mirerio.moco.activity.organization.ActivitySearchOrg;
import com.mirerio.moco.utils.Constant;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebServiceCaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityNotificationTest extends HomeBase {

	@Test
	public void theMenuShowsTheUserAndTheGroupsAndAGroupTapShowsItsNotices() throws Exception {
		String other = user("李老师");
		String club = group("合唱团" + other);
		String boss = member(club, "王老师");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The 1600 ints are the 40x40 pixels. The PNG uploaded below is therefore 40 pixels wide,
		// and the menu's avatar is later recognised by that width.
		Bitmap.createBitmap(new int[1600], 40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Saves, for the current user, the description the menu shows later together with that
		// picture.
		new WebServiceCaller().SaveCompetition("{\"Description\":\"教数学\"}",
				Base64.getEncoder().encodeToString(png.toByteArray()), "png", MOCOBasics.USER_InnerID);
		String mine = group("一班" + boss);
		send(mine, "明天开家长会", "", "");
		as(other);
		send(club, "周五排练", "", "");
		as(boss);

		ActivityNotification home = home();
		ListView orgs = home.findViewById(R.id.lv_org);
		// The list starts on the first group, so only that group's single notice is expected at
		// first.
		ListView notices = notices(home, 1);
		// Titles are built as the sender's name, a full-width colon and the content. The time must
		// look like MM-dd HH:mm, for example 03-14 09:30.
		assertEquals("李老师：周五排练", text(notices.getChildAt(0), R.id.tv_notice_title));
		assertTrue(text(notices.getChildAt(0), R.id.tv_notice_time).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// populateItems lays out the rows so getChildAt returns views; without it the item click
		// would receive null.
		shadowOf(orgs).populateItems();
		// Position 1 is the second group, the one created later in this test, as the assertions on
		// the current organisation confirm.
		orgs.performItemClick(orgs.getChildAt(1), 1, 1);
		// The same ListView is refilled in place, so the earlier reference stays valid and the
		// return value can be dropped.
		notices(home, 1);
		assertEquals("王老师：明天开家长会", text(notices.getChildAt(0), R.id.tv_notice_title));
		// Opening a notice must set both the current notice and the current organisation to the
		// tapped group.
		notices.performItemClick(notices.getChildAt(0), 0, 0);
		started(home, ActivityNoticeReply.class);
		assertEquals(mine, MOCOBasics.CUR_NOTICE.OrgID);
		assertEquals(mine, MOCOBasics.CUR_ORG.TagID);

		home.findViewById(R.id.btn_me).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		assertEquals("王老师", text(home, R.id.tv_username));
		assertEquals("教数学", text(home, R.id.tv_description));
		ImageView avatar = home.findViewById(R.id.iv_user);
		// The avatar loads in the background; a width of 40 shows it is the uploaded picture.
		waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40);
		LinearLayout managed = home.findViewById(R.id.layout_org_manage);
		LinearLayout joined = home.findViewById(R.id.layout_org_join);
		// The user manages only the group it created and belongs to only the group it joined.
		assertEquals(1, managed.getChildCount());
		assertEquals(1, joined.getChildCount());
		managed.getChildAt(0).findViewById(R.id.layout_org).performClick();
		Intent info = started(home, ActivityOrgInfo.class);
		assertEquals(mine, info.getStringExtra("orgId"));
		// The manager extra is the string "1" for a managed group and "0" for a joined one.
		assertEquals("1", info.getStringExtra("manager"));
		joined.getChildAt(0).findViewById(R.id.layout_org).performClick();
		info = started(home, ActivityOrgInfo.class);
		assertEquals(club, info.getStringExtra("orgId"));
		assertEquals("0", info.getStringExtra("manager"));
		// Buttons and screens are paired by index, so the two arrays must keep the same length and
		// order.
		int[] buttons = { R.id.btn_resource, R.id.btn_remind, R.id.btn_set, R.id.tv_query_org };
		Class<?>[] screens = { ActivityMyInfo.class, ActivityNoticeRemind.class, ActivitySetting.class,
				ActivitySearchOrg.class };
		for (int i = 0; i < buttons.length; i++) {
			tap(home, buttons[i], screens[i]);
		}
	}

	@Test
	public void theGuideShowsUntilTappedAndANewerVersionIsDownloadedByTheDownloadManager() throws Exception {
		user("赵老师");
		// The APK lives on the test server, so the download request can be compared with this
		// exact URL.
		String apk = server.url() + "files/moco-2.0.apk";
		// Announcing 2.0 makes the app see a newer version. The finally block restores 1.0 with no
		// URL so later tests get no update dialog.
		server.setLatestVersion("2.0", apk);
		try {
			ActivityNotification home = home();
			View guide = home.findViewById(R.id.layout_guide);
			assertEquals(View.VISIBLE, guide.getVisibility());
			guide.performClick();
			assertEquals(View.GONE, guide.getVisibility());
			// Dismissing the guide stores "1" under login in the private user preferences.
			assertEquals("1", home.getSharedPreferences("user", Context.MODE_PRIVATE).getString("login", ""));

			// The version check runs in the background, so the dialog appears only after waiting.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(home.getString(R.string.welcome_dialog_version_title), shadowOf(dialog).getTitle().toString());
			// The positive button hands the download to the system DownloadManager; exactly one
			// request is expected.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
			waitFor(() -> shadowOf(dm).getRequestCount() == 1);
			DownloadManager.Request req = shadowOf(dm).getRequest(0);
			assertEquals(Uri.parse(apk), shadowOf(req).getUri());
			// The file is saved as moco.apk under Constant.SAVE_PATH, whatever name the server URL
			// carries.
			assertEquals(Uri.fromFile(new File(Constant.SAVE_PATH + "moco.apk")), shadowOf(req).getDestination());

			// A fresh home instance keeps the guide hidden once it has been dismissed.
			assertEquals(View.GONE, home().findViewById(R.id.layout_guide).getVisibility());
		} finally {
			server.setLatestVersion("1.0", "");
		}
	}

	@Test
	public void aFailedSchoolListOrVersionCheckLeavesTheHomeRunning() throws Exception {
		user("钱老师");
		// Both background endpoints reply with network_error instead of their usual data.
		answer("/security/GetSchoolListHandler.ashx", "network_error");
		answer("/version/GetLastestVersionHandler.ashx", "network_error");
		ActivityNotification home = home();
		answeredWithoutCrash("/security/GetSchoolListHandler.ashx");
		answeredWithoutCrash("/version/GetLastestVersionHandler.ashx");
		// The activity must still be running after handling both bad replies.
		assertTrue(!home.isFinishing());
	}
}

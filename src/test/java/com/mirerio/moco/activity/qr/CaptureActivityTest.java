/*
 * Tests scanning group invite QR codes: scan opens the group search, starts the capture screen
 * from its QR button and feeds it a picture. The invite test then follows into the group info
 * screen and joins the group there. The other test checks that a non-invite code and a picture
 * with no code only show a toast and start nothing.
 */
package com.mirerio.moco.activity.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.mirerio.moco.CameraApp;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.organization.ActivityOrgInfo;
import com.mirerio.moco.activity.organization.ActivitySearchOrg;
import com.mirerio.moco.activity.organization.GroupsBase;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebUrlFactory;
import com.zxing.encoding.EncodingHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CaptureActivityTest extends GroupsBase {

	/**
	 * CameraApp.install runs after the search screen starts and before the QR button is pressed;
	 * scan always returns a finished CaptureActivity, so callers check only what it started or
	 * toasted.
	 */
	private static CaptureActivity scan(Bitmap picture) throws Exception {
		ActivitySearchOrg search = start(ActivitySearchOrg.class).get();
		CameraApp.install();
		search.findViewById(R.id.btn_qr).performClick();
		CaptureActivity capture = next(search, CaptureActivity.class);
		CameraApp.takePicture(capture, picture);
		waitFor(capture::isFinishing);
		return capture;
	}

	@Test
	public void scanningAGroupsInviteOpensItsInfoWhereJoiningWorks() throws Exception {
		String creator = user("群主");
		String orgId = group("扫码群" + creator);
		// The invite is built from the creator's inner id, read before the switch to the new user
		// below.
		String invite = "http://join.example/client/joinOrg.aspx?orgID=" + orgId + "&userID=" + MOCOBasics.USER_InnerID;
		user("新人");

		CaptureActivity capture = scan(EncodingHandler.createQRCode(invite, 450));
		ActivityOrgInfo info = next(capture, ActivityOrgInfo.class);
		// loaded waits for the info request before the name is read.
		assertEquals("扫码群" + creator, text(loaded(info), R.id.org_name));
		info.findViewById(R.id.btn_join).performClick();
		waitFor(info::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// The group detail on the server must list the scanning user's inner id once the join is
		// done.
		assertTrue(get(WebUrlFactory.GetUrlOrgDetail(orgId)).contains("\"InnerID\":\"" + MOCOBasics.USER_InnerID + "\""));
	}

	@Test
	public void aCodeThatIsNoInviteAndAPictureWithoutACodeOpenNothing() throws Exception {
		user("路人");
		// A valid QR whose text is not a join link is refused with its own toast.
		CaptureActivity capture = scan(EncodingHandler.createQRCode("门票-12345", 300));
		assertEquals("不是群组邀请二维码", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(capture).getNextStartedActivity());

		// A plain white square holds no code, which gives a different toast from the one for a
		// code that is not an invite.
		capture = scan(square(Color.WHITE));
		assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(capture).getNextStartedActivity());
	}
}

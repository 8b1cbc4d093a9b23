/*
 * Drives the add-group flow end to end. From the home screen the user opens the add page, fills in
 * a name and a description, takes a camera picture and returns a crop result for the icon, then
 * submits. The test then reads the server's own-group list and checks the name, the description,
 * the master flag and a logo close to red. Last, it waits for the home screen's managed-groups
 * layout to show exactly that one group.
 */
package com.mirerio.moco.activity.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mirerio.moco.CameraApp;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActivityAddOrgTest extends GroupsBase {

	@Test
	public void aGroupWithACameraIconIsCreatedOnTheServerAndShownInTheHomesLists() throws Exception {
		// The same string is appended to the group name here and in both later checks, so each
		// assertion refers to the group this test made.
		String phone = user("社长");
		ActivityNotification home = home();
		home.findViewById(R.id.btn_send_notice).performClick();
		home.findViewById(R.id.layout_setting_add_org).performClick();
		ActivityAddOrg add = next(home, ActivityAddOrg.class);
		// 页面自画标题栏, 主题不再加一条
		assertNull(add.getActionBar());

		((EditText) add.findViewById(R.id.et_org_name)).setText("摄影社" + phone);
		((EditText) add.findViewById(R.id.et_org_description)).setText("每周六外拍");
		CameraApp.install();
		add.findViewById(R.id.layout_org_icon).performClick();
		// CameraApp.install runs before this click so the picture taken next can be delivered;
		// item 1 of the latest dialog is the choice followed here by takePicture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		CameraApp.takePicture(add, square(Color.RED));
		// After the picture the page starts a crop for result; the test reads the file named in
		// that intent's data URI and returns the decoded bitmap as the "data" extra, playing the
		// crop app's part.
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(crop.getData().getPath()));
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		add.findViewById(R.id.btn_add_org).performClick();
		waitForToast("操作成功!");

		// Server replies have the form status|payload, so the text after the first '|' is parsed
		// as a JSON array and its first entry is taken as the new group.
		JSONObject org = new JSONArray(get(WebUrlFactory.GetUrlMyOrgList("1")).split("\\|")[1]).getJSONObject(0);
		assertEquals("摄影社" + phone, org.getString("OrgName"));
		assertEquals("每周六外拍", org.getString("Description"));
		assertEquals("1", org.getString("MasterFlag"));
		// near is used instead of an exact color match on the uploaded logo.
		assertTrue(near(image(org.getString("LogoName")), Color.RED));

		LinearLayout managed = home.findViewById(R.id.layout_org_manage);
		// The home screen fills this layout asynchronously, so the test polls until one child
		// exists before reading its name.
		waitFor(() -> managed.getChildCount() == 1);
		assertEquals("摄影社" + phone, text(managed.getChildAt(0), R.id.tv_org_name));
	}
}

/*
 * Edits each row of my info through the change screen: name, birthday, sex and school are saved
 * one after another. Each save must finish the edit screen with a success toast, and the new value
 * must show once my info resumes. The server record is checked at the end. A final save against a
 * failing service must keep the edit screen open.
 */
package com.mirerio.moco.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChangeMyInfoActivityTest extends ServerTest {

	/**
	 * Kept as a controller so the test can pause and resume my info around each edit, as leaving
	 * and returning to it would.
	 */
	private ActivityController<ActivityMyInfo> myInfo;

	private ChangeMyInfoActivity open(int row) {
		myInfo.get().findViewById(row).performClick();
		ChangeMyInfoActivity edit = next(myInfo.get(), ChangeMyInfoActivity.class);
		// Paused here so the resume in save refreshes the shown values.
		myInfo.pause();
		return edit;
	}

	/** 点确定, 保存后回到我的资料 */
	private void save(ChangeMyInfoActivity edit) {
		edit.findViewById(R.id.title2_confirm).performClick();
		waitFor(edit::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Resuming redraws the row values that shown reads.
		myInfo.resume();
	}

	private String shown(int id) {
		return text(myInfo.get(), id);
	}

	@Test
	public void eachRowSavesItsFieldOnTheServerAndShowsItOnReturn() throws Exception {
		String phone = register("me1234");
		login(phone, "me1234");
		ActivityNotification home = home();
		// Built from the intent the home's button produced, so my info starts exactly as that tap
		// would start it.
		myInfo = Robolectric.buildActivity(ActivityMyInfo.class, tap(home, R.id.btn_resource, ActivityMyInfo.class)).setup();
		assertEquals(phone, shown(R.id.tv_phone));

		ChangeMyInfoActivity edit = open(R.id.info_username);
		assertEquals("修改姓名", text(edit, R.id.title2_head));
		((EditText) edit.findViewById(R.id.change_info_edtext)).setText("李四");
		edit.findViewById(R.id.title2_confirm).performClick();
		// save 里的一下是连点, 被拦下 (同一毫秒内的第二下不拦); 保存的是前一下
		Thread.sleep(10);
		save(edit);
		// The blocked second tap must have shown the guard's toast.
		assertTrue(ShadowToast.showedToast("正在操作，请勿多次点击..."));
		assertEquals("李四", shown(R.id.tv_name));

		edit = open(R.id.info_birthday);
		DatePicker picker = (DatePicker) edit.findViewById(R.id.change_info_birthday);
		assertEquals(View.VISIBLE, picker.getVisibility());
		assertFalse(edit.findViewById(R.id.change_info_edtext).isEnabled());
		// Months are zero-based here, so 5 is June, and the screen shows 1995-6-17 without
		// padding.
		picker.updateDate(1995, 5, 17);
		// 连点保护只拦 1.5 秒: 过后再点确定有效
		Thread.sleep(1600);
		save(edit);
		assertEquals("1995-6-17", shown(R.id.tv_birthday));

		// 未设性别: 预选的男, 直接确定即存为男
		edit = open(R.id.info_sex);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.change_info_rg_sex).getVisibility());
		// From here on tapLater comes before each confirm in place of a long sleep.
		tapLater();
		save(edit);
		assertEquals("男", shown(R.id.tv_sex));
		// Male is stored as "1", and female is later checked as "2".
		assertEquals("1", new JSONObject(get(WebUrlFactory.GetUrlLogin(phone, "me1234")).split("\\|")[1]).getString("Sex"));

		edit = open(R.id.info_sex);
		edit.findViewById(R.id.woman).performClick();
		tapLater();
		save(edit);
		assertEquals("女", shown(R.id.tv_sex));

		edit = open(R.id.info_school);
		Spinner school = (Spinner) edit.findViewById(R.id.spinner_schoolid);
		assertEquals(View.GONE, edit.findViewById(R.id.change_info_edtext).getVisibility());
		waitFor(() -> school.getAdapter() != null);
		// Item 3 of the loaded school list is the one chosen and expected back.
		String chosen = (String) school.getAdapter().getItem(3);
		school.setSelection(3);
		tapLater();
		save(edit);
		assertEquals(chosen, shown(R.id.tv_school));

		JSONObject user = new JSONObject(get(WebUrlFactory.GetUrlLogin(phone, "me1234")).split("\\|")[1]);
		assertEquals("李四", user.getString("UserName"));
		assertEquals("1995-6-17", user.getString("Birthday"));
		assertEquals("2", user.getString("Sex"));
		assertEquals(chosen, user.getString("SchoolName"));

		// 服务器保存失败: 页面留着, 不报成功
		answer("/service/SecurityService.asmx", null);
		edit = open(R.id.info_username);
		((EditText) edit.findViewById(R.id.change_info_edtext)).setText("王五");
		tapLater();
		edit.findViewById(R.id.title2_confirm).performClick();
		waitForToast("操作失败");
		assertFalse(edit.isFinishing());
	}
}

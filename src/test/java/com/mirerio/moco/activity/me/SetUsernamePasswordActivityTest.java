/*
 * Changes the password through the settings screen and proves it by logging in with each password
 * on the server. The second test checks the refusals: a mismatched confirmation, the double-tap
 * guard, a wrong old password, and a reply with nothing after the bar.
 */
package com.mirerio.moco.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SetUsernamePasswordActivityTest extends ServerTest {

	/**
	 * Fills the old, new and confirmation fields in that order.
	 */
	private static void fill(SetUsernamePasswordActivity screen, String old, String newPassword, String confirm) {
		((EditText) screen.findViewById(R.id.ed_old_password_change)).setText(old);
		((EditText) screen.findViewById(R.id.ed_password_change)).setText(newPassword);
		((EditText) screen.findViewById(R.id.ed_confirm_password_change)).setText(confirm);
	}

	private static void confirm(SetUsernamePasswordActivity screen) {
		screen.findViewById(R.id.title2_confirm).performClick();
	}

	@Test
	public void theNewPasswordLogsInAfterwards() throws Exception {
		String phone = register("old123");
		login(phone, "old123");
		ActivitySetting setting = start(ActivitySetting.class).get();
		setting.findViewById(R.id.layout_uname_password).performClick();
		SetUsernamePasswordActivity screen = next(setting, SetUsernamePasswordActivity.class);

		fill(screen, "old123", "newpwd", "newpwd");
		// Taken before confirming; its first entry is then expected to be the password request.
		List<String> urls = urls();
		confirm(screen);
		waitFor(screen::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// 密码在表单里, 不在地址里
		assertTrue(urls.get(0).contains("PasswordHandler"));
		assertFalse(urls.get(0).contains("newpwd"));
		// Only the new password may log in afterwards.
		assertTrue(get(WebUrlFactory.GetUrlLogin(phone, "newpwd")).startsWith("true|"));
		assertTrue(get(WebUrlFactory.GetUrlLogin(phone, "old123")).startsWith("false|"));
	}

	@Test
	public void mismatchWrongOldPasswordAndDoubleClicksAreRefused() throws Exception {
		String phone = register("old123");
		login(phone, "old123");
		SetUsernamePasswordActivity screen = start(SetUsernamePasswordActivity.class).get();

		fill(screen, "old123", "new456", "new789");
		confirm(screen);
		// 连点保护不拦同一毫秒内的第二下
		Thread.sleep(10);
		confirm(screen);
		// The second tap is caught by the guard before the first tap's result arrives.
		assertEquals("正在操作，请勿多次点击...", ShadowToast.getTextOfLatestToast());
		// The first tap's result, the mismatch message, still follows.
		waitForToast("两次输入的密码不一致！");

		// 连点保护只拦 1.5 秒: 过后再点有效
		fill(screen, "bad123", "new456", "new456");
		Thread.sleep(1600);
		confirm(screen);
		waitForToast("原密码错误");
		assertFalse(screen.isFinishing());
		// The refused change leaves the old password valid.
		assertTrue(get(WebUrlFactory.GetUrlLogin(phone, "old123")).startsWith("true|"));

		// 回复里没有 "|" 后的内容
		answer("/security/PasswordHandler.ashx", "true");
		tapLater();
		confirm(screen);
		waitForToast("操作失败，请重试");
		assertFalse(screen.isFinishing());
	}
}

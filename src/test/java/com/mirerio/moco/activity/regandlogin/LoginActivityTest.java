/*
 * Tests for the login form: its layout when no account is stored, where a login leads depending on
 * whether the user has a school, what is stored after login, and the messages for a wrong
 * password, an empty account and a reply that has no "|".
 */
package com.mirerio.moco.activity.regandlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebServiceCaller;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends LoginBase {

	@Test
	public void launcherShowsTheLoginForm() {
		LoginActivity login = launch();

		assertTrue(login.findViewById(R.id.ed_login_username) instanceof EditText);
		assertTrue(login.findViewById(R.id.ed_login_password) instanceof EditText);
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_reg).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.welcome).getVisibility());
	}

	@Test
	public void aUserWithoutSchoolCompletesTheProfileAndOneWithASchoolGoesHome() throws Exception {
		String phone = register("pw1234");
		LoginActivity login = launch();
		// The list is taken before the click and read after it, so its first entry is the login
		// request.
		List<String> urls = urls();
		typeAndLogin(login, phone, "pw1234");
		waitFor(login::isFinishing);
		started(login, SetUserInfoActivity.class);
		// 密码在表单里, 不在地址里
		assertTrue(urls.get(0).contains("LoginHandler"));
		assertFalse(urls.get(0).contains("pw1234"));
		SharedPreferences user = login.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals(phone, user.getString("UserID", ""));
		assertEquals("pw1234", user.getString("Password", ""));
		// A successful login stores the account, the password and the inner id in the "user"
		// preferences.
		assertEquals(MOCOBasics.USER_InnerID, user.getString("InnerID", ""));

		// Saving a school id for the user makes the next login go to the home screen instead of
		// the profile form.
		new WebServiceCaller().SaveCompetition("{\"SchoolID\":\"1\"}", "0", "", MOCOBasics.USER_InnerID);
		// Clearing the stored account makes the next launch show the form instead of logging in
		// automatically.
		user.edit().clear().commit();
		login = launch();
		typeAndLogin(login, phone, "pw1234");
		waitFor(login::isFinishing);
		assertEquals("login", started(login, ActivityNotification.class).getStringExtra("login"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAnEmptyAccountIsRefused() {
		String phone = register("right1");
		LoginActivity login = launch();
		typeAndLogin(login, phone, "wrong1");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The expected message is the part after "|" of the server's reply to the same wrong
		// login.
		String message = get(WebUrlFactory.GetUrlLogin(phone, "wrong1")).split("\\|")[1];
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// Reset so the wait below sees only the toast for the empty account.
		ShadowToast.reset();
		typeAndLogin(login, "", "");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("账号不能为空！！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplyWithoutTheSeparatorEndsTheLoginAndTheAutoLoginWithAMessage() throws Exception {
		// A login reply of just "true" has no "|" to split on; both the form login and the
		// automatic login must end with a message.
		answer("/security/LoginHandler.ashx", "true");
		LoginActivity login = launch();
		typeAndLogin(login, newPhone(), "pw1234");
		waitForToast("登录失败， 请重新登录");
		// The loading view is hidden again after the failure.
		assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());

		// A stored InnerID is enough to make the next launch try the automatic login behind the
		// welcome picture.
		login.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("InnerID", "1").commit();
		login = launch();
		assertEquals(View.VISIBLE, login.findViewById(R.id.welcome).getVisibility());
		waitForToast("用户名密码过期，重新输入");
		// A failed automatic login hides the welcome picture again, which leaves the form usable.
		assertEquals(View.GONE, login.findViewById(R.id.welcome).getVisibility());
	}
}

/*
 * Tests registration from the login screen: a verification code is requested and its countdown
 * checked, then the phone is registered with the server's code and a typed password, and the test
 * logs in with it. The second test opens the same screen through forgot-password and checks the
 * refusals for a short phone number and a wrong code.
 */
package com.mirerio.moco.activity.regandlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegistrationActivityTest extends LoginBase {

	/**
	 * The same password goes into both fields, so a mismatch between them is never what causes a
	 * refusal here.
	 */
	private static void type(RegistrationActivity reg, String phone, String code, String password) {
		((EditText) reg.findViewById(R.id.ed_phone)).setText(phone);
		((EditText) reg.findViewById(R.id.ed_verify_code)).setText(code);
		((EditText) reg.findViewById(R.id.ed_password)).setText(password);
		((EditText) reg.findViewById(R.id.ed_confirm_password)).setText(password);
	}

	@Test
	public void theCodeFromTheServerRegistersThePhoneWithTheTypedPassword() {
		String phone = newPhone();
		LoginActivity login = launch();
		login.findViewById(R.id.btn_reg).performClick();
		RegistrationActivity reg = next(login, RegistrationActivity.class);

		type(reg, phone, "", "");
		reg.findViewById(R.id.get_verify_code).performClick();
		waitForToast("验证码已发送,请确认！");
		// Once a code is requested, its button is hidden and a countdown shows in its place.
		assertEquals(View.GONE, reg.findViewById(R.id.get_verify_code).getVisibility());
		TextView countdown = (TextView) reg.findViewById(R.id.reg_countdown);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		// The countdown shows "(59s)" once it has moved one step down from 60.
		waitFor(() -> "(59s)".equals(countdown.getText().toString()));

		type(reg, phone, server.smsCode(phone), "mypass");
		// The list is taken before the click, so its first entry is the registration request.
		List<String> urls = urls();
		reg.findViewById(R.id.btn_reg).performClick();
		waitFor(reg::isFinishing);
		assertEquals("注册成功！正在返回登录...", ShadowToast.getTextOfLatestToast());
		// 密码在表单里, 不在地址里
		assertTrue(urls.get(0).contains("RegisterHandler"));
		assertFalse(urls.get(0).contains("mypass"));
		// The phone's last six digits must not work as the password; for a phone ending in 001234
		// the login with "001234" must return "false|".
		assertTrue(get(WebUrlFactory.GetUrlLogin(phone, phone.substring(phone.length() - 6))).startsWith("false|"));

		typeAndLogin(login, phone, "mypass");
		waitFor(login::isFinishing);
		next(login, SetUserInfoActivity.class);
	}

	@Test
	public void forgetPasswordOpensItAndShortPhonesOrWrongCodesAreRefused() {
		LoginActivity login = launch();
		login.findViewById(R.id.tv_forget_password).performClick();
		RegistrationActivity reg = next(login, RegistrationActivity.class);

		// Six digits are refused as a phone number, both when asking for a code and when
		// registering.
		type(reg, "123456", "", "mypass");
		reg.findViewById(R.id.get_verify_code).performClick();
		assertEquals("正确填写手机号!", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.btn_reg).performClick();
		assertEquals("所填资料不能有空并正确填写手机号！", ShadowToast.getTextOfLatestToast());

		String phone = newPhone();
		get(WebUrlFactory.GetUrlRegCode(phone));
		// Picks whichever of two fixed codes differs from the one the server sent, so the code is
		// wrong for sure.
		String wrong = server.smsCode(phone).equals("000000") ? "111111" : "000000";
		type(reg, phone, wrong, "mypass");
		reg.findViewById(R.id.btn_reg).performClick();
		waitForToast("验证码错误");
		// A wrong code keeps the registration screen open.
		assertFalse(reg.isFinishing());
	}
}

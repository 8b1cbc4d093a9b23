package com.mirerio.moco.activity.regandlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends ServerTest {

	@Test
	public void launcherShowsTheLoginForm() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

		assertTrue(login.findViewById(R.id.ed_login_username) instanceof EditText);
		assertTrue(login.findViewById(R.id.ed_login_password) instanceof EditText);
		assertEquals("登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_reg).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.welcome).getVisibility());
	}
}

/*
 * Helpers for login and registration tests: launch starts LoginActivity with the same main and
 * launcher intent a home screen sends, and typeAndLogin fills in the login form and submits it.
 */
package com.mirerio.moco.activity.regandlogin;

import android.content.Intent;
import android.widget.EditText;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;

import org.robolectric.Robolectric;

/**
 * 登录与注册测试的准备: 像桌面那样启动应用, 在登录页输入账号
 */
public abstract class LoginBase extends ServerTest {

	/** 像桌面那样启动应用的入口 LoginActivity */
	protected static LoginActivity launch() {
		// The main action plus the launcher category is what a home screen sends, so the screen
		// starts as it does on a real launch.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
	}

	/** 在登录页输入账号和密码, 点登录 */
	protected static void typeAndLogin(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.ed_login_username)).setText(name);
		((EditText) login.findViewById(R.id.ed_login_password)).setText(password);
		// The click runs whatever login the screen starts; callers wait for its result themselves.
		login.findViewById(R.id.btn_login).performClick();
	}
}

/*
 * Signs a user in through the login web service, either automatically from credentials saved in
 * the "user" SharedPreferences or from the username and password fields. Both paths send an HTTP
 * POST on a background thread, decode the reply and split it on "|". They then post a numeric code
 * to handler, which was created on the main thread and handles the result there. The fields result
 * and result_content are shared between the worker threads and handler, so handler reads whatever
 * the last thread wrote. The register and forgot-password links both open RegistrationActivity and
 * clear the input fields.
 */
package com.mirerio.moco.activity.regandlogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.FileUtil;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText edUserName, edPassword;
	private String str_userName, str_passWord;
	private Button btn_login, btn_reg;
	private TextView tv_forget_password;

	private Thread thread_login, thread_autoLogin;

	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editor;

	private LinearLayout loading;
	private ImageView welcome;

	private String result, result_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		init();
	}

	private void init() {
		loading = (LinearLayout) findViewById(R.id.loading);
		welcome = (ImageView) findViewById(R.id.welcome);

		// Deletes the cached user picture under the app's user directory every time this screen
		// initializes.
		FileUtil.deleteFiles(MOCOBasics.ROOT_SRC + "/" + MOCOBasics.DIR_NAME
				+ "/" + MOCOBasics.DIR_NAME_USER + "/"
				+ MOCOBasics.PIC_NAME_USER);

		edUserName = (EditText) findViewById(R.id.ed_login_username);
		edPassword = (EditText) findViewById(R.id.ed_login_password);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);

		// 如果存过密码，那么就自动登录
		sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Auto-login is triggered only by the presence of "InnerID", which the success case in
		// handler writes; the welcome image stays visible until handler hides it.
		if (sharedPreferences.contains("InnerID")) {
			System.err.println("自动登录");
			welcome.setVisibility(View.VISIBLE);
			thread_autoLogin = new Thread(new Runnable() {
				@Override
				public void run() {
					
					// 睡眠2秒钟
					try {
						// The two-second pause keeps the welcome image up before the request; an
						// interruption is printed and the login continues anyway.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String userName = sharedPreferences.getString("UserID", "");
					String passWord = sharedPreferences.getString("Password",
							"");
					System.err.println("UserID:" + userName);
					result = HttpUtil.getURLContent(
							WebUrlFactory.GetUrlLogin(userName, passWord),
							null, null, "POST");
					// 解码
					result = DecodeUnicode.decodeUnicode(result);
					// 查看有没有正常返回值
					System.err.println("result:" + result);
					// The text before the first "|" is the status: "true|{...}" stores the JSON
					// and sends 1, while "network_error" sends 4. Anything else, including
					// "false|wrong password" (arr = ["false", "wrong password"]), sends 5, which
					// tells the user the saved credentials have expired.
					String[] arr = result.split("\\|");
					if (arr[0].equals("true") && arr.length > 1 && !arr[1].trim().equals("")) {
						result_content = arr[1];
						handler.sendEmptyMessage(1);
					} else if (arr[0].equals("false") && arr.length > 1
							&& !arr[1].trim().equals("")) {
						handler.sendEmptyMessage(5);
					} else if (arr[0].equals("network_error")) {
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(5);
					}
				}
			});
			thread_autoLogin.start();
		} else {
			welcome.setVisibility(View.GONE);
		}

		btn_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 到注册也
				Util.startActivity(LoginActivity.this,
						RegistrationActivity.class, false);
				// 话框需要清空
				emptyEditText();
			}
		});

		tv_forget_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 注册也校所以到注册也
				Util.startActivity(LoginActivity.this,
						RegistrationActivity.class, false);
				// 话框需要清空
				emptyEditText();
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.err.println("1");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				loading.setVisibility(View.VISIBLE);
				// 开启一个线程去请求网络，得到返回结果 起一个线程
				thread_login = new Thread(new Runnable() {
					@Override
					public void run() {
						// The inputs are trimmed; an empty username sends 3 without contacting the
						// server, while an empty password is still sent.
						getEditText();
						if (str_userName.equals("")) {
							handler.sendEmptyMessage(3);
						} else {
							result = HttpUtil.getURLContent(WebUrlFactory
									.GetUrlLogin(str_userName, str_passWord),
									null, null, "POST");
							// 解码
							result = DecodeUnicode.decodeUnicode(result);
							// 查看有没有正常返回值
							System.err.println("result:" + result);
							String[] arr = result.split("\\|");
							// Unlike auto-login, a "false" reply that carries a message keeps the
							// server text in result_content and sends 2 so the toast can show it;
							// unrecognized replies send 99 and fall to the default case.
							if (arr[0].equals("true") && arr.length > 1 && !arr[1].trim().equals("")) {
								result_content = arr[1];
								handler.sendEmptyMessage(1);
							} else if (arr[0].equals("false") && arr.length > 1
									&& !arr[1].trim().equals("")) {
								result_content = arr[1];
								handler.sendEmptyMessage(2);
							} else if (arr[0].equals("network_error")) {
								handler.sendEmptyMessage(4);
							} else {
								handler.sendEmptyMessage(99);
							}
						}
					}
				});
				thread_login.start();
			}
		});

	}

	private void getEditText() {
		// 从话框得到数据
		str_userName = edUserName.getText().toString().trim();
		str_passWord = edPassword.getText().toString().trim();
	}

	private void emptyEditText() {
		// 空话框内容
		edUserName.setText("");
		edPassword.setText("");
	}

	/**
	 * Codes: 1 success, 2 server rejection with message, 3 empty username, 4 network error, 5
	 * auto-login failure, anything else a generic failure; every failure case hides both the
	 * welcome image and the loading view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 登录成功
			case 1:
				loading.setVisibility(View.GONE);

				// Makes sure the app root directory exists (mkdir creates only the last level) and
				// the user subdirectory exists before the profile is stored.
				File file = new File(MOCOBasics.ROOT_SRC + "/"
						+ MOCOBasics.DIR_NAME + "/");
				sharedPreferences = LoginActivity.this.getSharedPreferences(
						"user", Context.MODE_PRIVATE);
				editor = sharedPreferences.edit();
				if (!file.exists()) {
					file.mkdir();
				}
				MOCOBasics.isDirExist(MOCOBasics.DIR_NAME_USER);

				JSONObject myInfoJsonObject;
				try {
					// The JSON reply fills the MOCOBasics user fields, and the saved InnerID,
					// UserID and Password are taken from those fields, so the next launch
					// auto-logs in with them. A JSONException skips saving but still navigates on.
					myInfoJsonObject = new JSONObject(result_content);
					MOCOBasics.setMOCOBasicsUserInfo(myInfoJsonObject);

					editor.putString("InnerID", MOCOBasics.USER_InnerID);
					editor.putString("UserID", MOCOBasics.USER_UserID);
					editor.putString("Password", MOCOBasics.USER_Password);

					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A user with no school name set is sent to SetUserInfoActivity; otherwise
				// ActivityNotification is opened with a "login" extra.
				if (MOCOBasics.USER_SchoolName.equals("")) {
					Util.startActivity(LoginActivity.this,
							SetUserInfoActivity.class, true);
				} else {

					Bundle b = new Bundle();
					b.putString("login", "login");
					Util.startActivity(LoginActivity.this,
							ActivityNotification.class, b, true);
				}

				break;
			// 登录失败，显示服务器返回的信息
			case 2:
				welcome.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				Util.createToast(LoginActivity.this, result_content, 1000)
						.show();
				break;
			// 账号为空
			case 3:
				welcome.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				Util.createToast(LoginActivity.this, "账号不能为空！！", 1000).show();
				break;
			case 4:
				welcome.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				Util.createToast(LoginActivity.this, "网络连接错误", 1000).show();
				break;
			case 5:
				welcome.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				Util.createToast(LoginActivity.this, "用户名密码过期，重新输入", 1000).show();
				break;
			default:
				welcome.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				Util.createToast(LoginActivity.this, "登录失败， 请重新登录", 1000)
						.show();
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

}

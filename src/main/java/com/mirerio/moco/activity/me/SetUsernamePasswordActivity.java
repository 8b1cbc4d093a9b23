/*
 * Changes the user's password. The e-mail field is filled from MOCOBasics.USER_Email and cannot be
 * edited. Confirm starts a worker thread that reads and checks the fields and, if they pass, posts
 * the old and new passwords. The thread reports each outcome as a numbered Handler message, and
 * the main thread shows the toast. For outcomes 2 and 3 the server's text is handed over through
 * the result_content field, which is written before the message is sent.
 */
package com.mirerio.moco.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

public class SetUsernamePasswordActivity extends BaseActivity {

	private TextView title;
	private EditText edMail,edOldPassword,edPassword,edConfirmPassword;
	private ImageButton back,sure;
	private String result,result_content,str_mail,str_old_password,str_password,str_confirm_password;

	private Thread thread;

	/**
	 * Created when the activity is built on the main thread, so toasts run there. Codes: 1
	 * mismatch, 2 server success (also closes the screen), 3 server failure text, 4 empty old
	 * password, 5 empty new password, 6 network error, anything else a generic failure.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				Util.createToast(SetUsernamePasswordActivity.this, "两次输入的密码不一致！", 1000).show();
				break;
			case 2:
				Util.createToast(SetUsernamePasswordActivity.this, result_content, 1000).show();
					finish();
				break;
			case 3:
				Util.createToast(SetUsernamePasswordActivity.this, result_content, 1000).show();
				break;
			case 4:
				Util.createToast(SetUsernamePasswordActivity.this, "原密码不能为空！", 1000).show();
				break;
			case 5:
				Util.createToast(SetUsernamePasswordActivity.this, "新密码不能为空！", 1000).show();
				break;
			case 6:
				Util.createToast(SetUsernamePasswordActivity.this, "网络连接错误", 1000).show();
				break;
			default:
				Util.createToast(SetUsernamePasswordActivity.this, "操作失败，请重试", 1000).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉android默认的标题栏


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_username_password);
		init();
	}
	
	private void init()
	{
		title = (TextView) findViewById(R.id.title2_head);
		title.setText("设置账号/密码");
		MOCOBasics.textViewMarquee(SetUsernamePasswordActivity.this, title);
		
		back = (ImageButton) findViewById(R.id.title2_back);
		sure = (ImageButton) findViewById(R.id.title2_confirm);
		edMail = (EditText) findViewById(R.id.ed_mail_change);
		edOldPassword = (EditText) findViewById(R.id.ed_old_password_change);
		edPassword = (EditText) findViewById(R.id.ed_password_change);
		edConfirmPassword = (EditText) findViewById(R.id.ed_confirm_password_change);
		
		
		edMail.setText(MOCOBasics.USER_Email);
		edMail.setEnabled(false);
		edOldPassword.setFocusable(true);
		
		
		back.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(MOCOBasics.isFastDoubleClick()){
					Util.createToast(SetUsernamePasswordActivity.this, "正在操作，请勿多次点击...", 1000).show();
				}else{
				// The request is made off the main thread, and the checks run in the same thread
				// before it.
				thread = new Thread(new Runnable()
				{
					
					@Override
					public void run()
					{
						// Values are trimmed, so a password of only spaces counts as empty.
						getEditText();
						// Checks run in a fixed order: empty old, then empty new, then mismatch.
						// Old "abc", new "x", confirm "y" sends 1.
						if (str_old_password.equals(""))
						{
							handler.sendEmptyMessage(4);
						}
						else if (str_password.equals(""))
						{
							handler.sendEmptyMessage(5);
						}
						else if(!str_password.equals(str_confirm_password))
						{
							handler.sendEmptyMessage(1);
						}
						else
						{
							// Both passwords go to WebUrlFactory to build the URL, which is
							// fetched with POST; the reply is decoded before it is split.
							result = HttpUtil.getURLContent(WebUrlFactory.GetUrlUpdateUserInfo(str_old_password, str_password), null,null,"POST");
							result = DecodeUnicode.decodeUnicode(result);
							System.err.println("result:"+result);
							String[] arr = result.split("\\|");
							// "true|修改成功" sends 2. "true|" with blank content fails this test, and
							// because it is not "false", it ends at code 99.
							if (arr[0].equals("true") && arr.length > 1 && !arr[1].trim().equals("")) 
							{
								result_content=arr[1];
								handler.sendEmptyMessage(2);
								
								
							}
							else if(arr[0].equals("false") && arr.length > 1)
							{
								result_content=arr[1];
								handler.sendEmptyMessage(3);
								
							}
							else if (arr[0].equals("network_error")) 
							{
									handler.sendEmptyMessage(6);
							}
							else
							{
								// 99 has no case of its own, so the handler shows the generic
								// failure toast.
								handler.sendEmptyMessage(99);
							}
						}
					}
				});
				thread.start();
				}
			}
		});
	}
	
	/**
	 * Fills the four string fields from the inputs, trimmed; run() must call it before any check
	 * reads them.
	 */
	private void getEditText()
	{
		str_mail = edMail.getText().toString().trim();
		str_old_password = edOldPassword.getText().toString().trim();
		str_password = edPassword.getText().toString().trim();
		str_confirm_password = edConfirmPassword.getText().toString().trim();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_username_password, menu);
		return true;
	}

}

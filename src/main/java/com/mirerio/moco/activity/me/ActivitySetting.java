/*
 * Settings screen with four rows: account name and password, an about toast, a link to the contact
 * screen, and logout. onCreate opens the DAO session through BaseDao and keeps its message and
 * keyword DAOs for the logout handler. That handler clears local state in one pass before showing
 * the login screen.
 */
package com.mirerio.moco.activity.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.regandlogin.LoginActivity;
import com.mirerio.moco.dao.BaseDao;
import com.mirerio.moco.dao.EntityMessageDao;
import com.mirerio.moco.dao.EntityMessageKeywordDao;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

public class ActivitySetting extends BaseActivity {
	private ImageButton back;
	private ImageButton ib_right;
	private TextView title;
	private RelativeLayout layout_uname_password;
	private RelativeLayout layout_about;
	private RelativeLayout layout_feedback;
	private RelativeLayout layout_cancel;
	/**
	 * Created in onCreate before init, because the logout handler relies on messageDao and
	 * keywordDao taken from its session.
	 */
	BaseDao baseDao;
	EntityMessageDao messageDao;
	EntityMessageKeywordDao keywordDao;
	public SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_info);
		baseDao = new BaseDao(this);
		messageDao=baseDao.getDaoSession().getEntityMessageDao();
		keywordDao=baseDao.getDaoSession().getEntityMessageKeywordDao();
		init();
	}

	private void init() {
		back = (ImageButton) this.findViewById(R.id.title_back);
		ib_right = (ImageButton) this.findViewById(R.id.title_btn_right);
		ib_right.setVisibility(View.GONE);
		title = (TextView) this.findViewById(R.id.title_head);
		title.setText("设置");
		layout_uname_password = (RelativeLayout) this
				.findViewById(R.id.layout_uname_password);
		layout_about = (RelativeLayout) this.findViewById(R.id.layout_about);
		layout_feedback = (RelativeLayout) this
				.findViewById(R.id.layout_feedback);
		layout_cancel = (RelativeLayout) this
				.findViewById(R.id.layout_cancel);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySetting.this.finish();
			}
		});
		layout_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.createToast(ActivitySetting.this,
						"moco是由一群大学生打造的，为大学生组织协作提供专业解决方案的app。", 3000)
						.show();
			}
		});
		layout_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivitySetting.this, ActivityFankui.class);
				ActivitySetting.this.startActivity(intent);
			}
		});
		layout_uname_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivitySetting.this,
						SetUsernamePasswordActivity.class);
				ActivitySetting.this.startActivity(intent);
			}
		});
		// Logout order: stop push work, start the background unregister call, clear the "user"
		// preferences and delete every stored message and keyword. It then broadcasts "close" and
		// opens LoginActivity with the "hide" extra. The unregister task runs concurrently, so
		// none of the later steps wait for it.
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//百度推送关闭
				PushManager.stopWork(getApplicationContext());
				new AsyncUnRegistPushInfo().execute();
				
				System.err.println("exit");
				// Opens the "user" preferences file in private mode and removes all its keys;
				// commit writes synchronously before the DAO deletes run.
				sharedPreferences=getSharedPreferences("user",
				MODE_PRIVATE);
				sharedPreferences.edit().clear().commit();
				messageDao.deleteAll();
				keywordDao.deleteAll();
				
				Util.createToast(ActivitySetting.this, "安全退出", 1000).show();
				Bundle b=new Bundle();
				b.putString("hide", "hide");
				// Sent through the application object so any receiver registered for "close" gets
				// it before LoginActivity starts.
				getApplication().sendBroadcast(new Intent("close"));
				Util.startActivity(ActivitySetting.this,
						LoginActivity.class, b, true);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set, menu);
		return true;
	}
	//卸载百度推送
	class AsyncUnRegistPushInfo extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				String jsonData = "";
				String url = WebUrlFactory.GetUrlUnRegisterPushID(jsonData);
				String content = HttpUtil.getURLContent(url, null, null);
				Util.LogD(content);
				result = "";
			} catch (Exception e) {
				return null;
			}
			return result;
		}
	}
}

/*
 * Shows the signed-in user's profile and lets each field and the avatar be edited. setInfo reads
 * the values from the static MOCOBasics user fields, and it runs on every onResume. Tapping a row
 * opens ChangeMyInfoActivity with the current text, a title and a MOCOBasics key. An avatar change
 * runs through onActivityResult: request codes 1 and 2 lead into Util.startPhotoZoom, and code 3
 * delivers the final bitmap. AsyncUpdateImg encodes and uploads that bitmap and, on success,
 * stores the new MOCOBasics.USER_NavigationUrl before setInfo redraws the screen.
 */
package com.mirerio.moco.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.utils.AsyncImageLoader;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebServiceCaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class ActivityMyInfo extends BaseActivity {
	private ImageButton back;
	private ImageButton set;
	private ImageView iv_user;
	private TextView card_name;
	private TextView card_mood;
	private TextView title;
	private TextView name;
	private TextView birthday;
	private TextView sex;
	private TextView phone;
	private TextView mail;
	private TextView school;
	private TextView department;
	private TextView classname;
	private LinearLayout loading;
	private RelativeLayout img_layout, name_layout, birthday_layout,
			sex_layout, phone_layout, mail_layout, school_layout,
			department_layout, classname_layout;
	/**
	 * Shared by every AsyncUpdateImg run; only its SaveCompetition call is used here.
	 */
	private WebServiceCaller userInfoSync = new WebServiceCaller();
	/**
	 * Used by setInfo to fetch the avatar from USER_NavigationUrl.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView adds content, otherwise Android
		// throws, so it comes ahead of both super.onCreate and the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information);
		init();
	}

	/**
	 * Binds views and click handlers only; no user data is shown until onResume calls setInfo.
	 */
	private void init() {
		loading = (LinearLayout) findViewById(R.id.loading);
		back = (ImageButton) this.findViewById(R.id.title_back);
		title = (TextView) this.findViewById(R.id.title_head);
		title.setText("我的资料");
		set = (ImageButton) this.findViewById(R.id.title_btn_right);
		set.setImageResource(R.drawable.icon_setting_01);
		set.setVisibility(View.GONE);

		iv_user = (ImageView) findViewById(R.id.iv_user);
		card_name = (TextView) this.findViewById(R.id.tv_me_card_name);
		card_mood = (TextView) this.findViewById(R.id.mood);
		name = (TextView) this.findViewById(R.id.tv_name);
		birthday = (TextView) this.findViewById(R.id.tv_birthday);
		sex = (TextView) this.findViewById(R.id.tv_sex);
		phone = (TextView) this.findViewById(R.id.tv_phone);
		mail = (TextView) this.findViewById(R.id.tv_mail);
		school = (TextView) this.findViewById(R.id.tv_school);
		department = (TextView) this.findViewById(R.id.tv_department);
		classname = (TextView) this.findViewById(R.id.tv_class);

		name_layout = (RelativeLayout) this.findViewById(R.id.info_username);
		birthday_layout = (RelativeLayout) this.findViewById(R.id.info_birthday);
		sex_layout = (RelativeLayout) this.findViewById(R.id.info_sex);
		phone_layout = (RelativeLayout) this.findViewById(R.id.info_phone);
		mail_layout = (RelativeLayout) this.findViewById(R.id.info_mail);
		school_layout = (RelativeLayout) this.findViewById(R.id.info_school);
		department_layout = (RelativeLayout) this
				.findViewById(R.id.info_department);
		classname_layout = (RelativeLayout) this.findViewById(R.id.info_class);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMyInfo.this.finish();
			}
		});
		// When no description exists, setInfo has already put the placeholder text into card_mood,
		// so that placeholder is what the mood editor receives as its starting text.
		card_mood.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				System.err.println("mood");
				StartChangeInfoActivity(card_mood.getText().toString(), "修改心情",
						MOCOBasics.KEY_USER_Description);
			}
		});
		iv_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Avatar editing starts from Util's picture dialog and continues in
				// onActivityResult.
				Util.createPicDialog(ActivityMyInfo.this).show();
			}
		});
		name_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartChangeInfoActivity(name.getText().toString(), "修改姓名",
						MOCOBasics.KEY_USER_UserName);
			}
		});
		birthday_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				StartChangeInfoActivity(birthday.getText().toString(), "修改生日",
						MOCOBasics.KEY_USER_Birthday);
			}
		});
		sex_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartChangeInfoActivity(sex.getText().toString(), "修改性别",
						MOCOBasics.KEY_USER_Sex);
			}
		});
		phone_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartChangeInfoActivity(phone.getText().toString(), "修改手机号",
						MOCOBasics.KEY_USER_Telephone);
			}
		});
		mail_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartChangeInfoActivity(mail.getText().toString(), "修改邮箱地址",
						MOCOBasics.KEY_USER_Email);
			}
		});
		school_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key is KEY_USER_SchoolID while the text passed is the shown USER_SchoolName,
				// so the editor starts from the school name.
				StartChangeInfoActivity(school.getText().toString(), "修改学校",
						MOCOBasics.KEY_USER_SchoolID);
			}
		});
		department_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartChangeInfoActivity(department.getText().toString(),
						"修改系别", MOCOBasics.KEY_USER_MajorName);
			}
		});
		classname_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartChangeInfoActivity(classname.getText().toString(), "修改班级",
						MOCOBasics.KEY_USER_ClassName);
			}
		});
	}

	/**
	 * Handles the avatar steps by request code; any other code falls through the switch and is
	 * ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Code 1 needs the URI carried by the result intent, so a null intent is skipped.
			if (data != null) {
				Util.startPhotoZoom(data.getData(), this);
			}
			break;
		case 2:
			// Code 2 ignores the intent and reads the image from the fixed file
			// ROOT_SRC/DIR_NAME/DIR_NAME_USER/PIC_NAME_USER, so only resultCode tells whether it
			// is usable.
			if (resultCode == RESULT_OK) { // 结果码不等于取消时候
				File temp = new File(MOCOBasics.ROOT_SRC
						+ "/"
						+ MOCOBasics.DIR_NAME
						+ "/" + MOCOBasics.DIR_NAME_USER,
						MOCOBasics.PIC_NAME_USER);
				Util.startPhotoZoom(Uri.fromFile(temp), this);
			}
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	/**
	 * Takes the bitmap stored under the "data" extra, shows it at once and starts the upload; with
	 * no extras nothing happens. The preview stays even if the upload later fails.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();

		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			iv_user.setImageBitmap(photo);
			new AsyncUpdateImg().execute(photo);
		}
	}

	/**
	 * Refills every view from the static MOCOBasics user fields; called from onResume and after a
	 * successful upload.
	 */
	private void setInfo() {
		card_name.setText(MOCOBasics.USER_UserName);
		// The placeholder is written back into MOCOBasics itself, so it persists in the shared
		// field rather than only in the view.
		if (MOCOBasics.USER_Description.equals("")) {
			MOCOBasics.USER_Description = "此人什么都没有留下";
		}
		card_mood.setText(MOCOBasics.USER_Description);
		name.setText(MOCOBasics.USER_UserName);
		birthday.setText(MOCOBasics.USER_Birthday);
		String sexString = "";
		// "1" maps to male and "2" to female; any other value shows an empty text.
		if (MOCOBasics.USER_Sex.equals("1")) {
			sexString = "男";
		} else if (MOCOBasics.USER_Sex.equalsIgnoreCase("2")) {
			sexString = "女";
		}
		sex.setText(sexString);
		phone.setText(MOCOBasics.USER_Telephone);
		mail.setText(MOCOBasics.USER_Email);
		school.setText(MOCOBasics.USER_SchoolName);
		department.setText(MOCOBasics.USER_MajorName);
		classname.setText(MOCOBasics.USER_ClassName);
		// With an empty USER_NavigationUrl the avatar view is left as it is and no
		// refresh_user_icon broadcast is sent.
		if (!MOCOBasics.USER_NavigationUrl.equals("")) {
			Bitmap bitmap = asyncImageLoader.loadDrawable(
					MOCOBasics.USER_NavigationUrl,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							iv_user.setImageBitmap(imageDrawable);
						}
					});
			// A non-null return is shown at once; on null the pic_01 placeholder is shown, and the
			// callback, when invoked, sets whatever bitmap it is given.
			if (bitmap != null) {
				iv_user.setImageBitmap(bitmap);
			} else {
				iv_user.setImageResource(R.drawable.pic_01);
			}
			// Sent on every setInfo call that has a URL, including the one after a successful
			// upload, through the application context.
			getApplicationContext()
					.sendBroadcast(new Intent("refresh_user_icon"));
		}
	}

	/**
	 * Passes the current text, a screen title, the MOCOBasics field key and USER_InnerID under the
	 * extras edText, title, key and innerID. It uses startActivity rather than
	 * startActivityForResult, so edits appear here only through setInfo in onResume.
	 */
	private void StartChangeInfoActivity(String edText, String title, String key) {
		Intent intent = new Intent();
		intent.setClass(this, ChangeMyInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("edText", edText);
		bundle.putString("title", title);
		bundle.putString("key", key);
		bundle.putString("innerID", MOCOBasics.USER_InnerID);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
	public void onResume() {
		super.onResume();
		setInfo();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_info, menu);
		return true;
	}
	/**
	 * Uploads a new avatar off the UI thread: onPreExecute shows the loading overlay,
	 * doInBackground returns "success" or "fail", and onPostExecute hides the overlay and reacts.
	 */
	class AsyncUpdateImg extends AsyncTask<Bitmap, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Bitmap... params) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 keeps full JPEG quality; the resulting bytes are Base64 encoded for the
			// web service call.
			params[0].compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] arr = baos.toByteArray();
			try {
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String uploadBuffer = Base64.encode(arr);

			JSONObject obj = new JSONObject();
			try {
				obj.put("", "");
			}catch (JSONException e) {
				e.printStackTrace();
			}
			// The encoded JPEG is sent with the type "jpg" and the user's inner ID.
			String res=userInfoSync.SaveCompetition(obj.toString(), uploadBuffer, "jpg", MOCOBasics.USER_InnerID);
			System.err.println("已执行SaveCompetition:"+res);
			// The reply is split on a literal '|', which is escaped because split takes a regex.
			// For example "true|{"NavigationUrl":"u"}" gives ["true", "{...}"], and
			// USER_NavigationUrl becomes u. If the JSON lacks that key, the old URL is kept, and a
			// JSON parse error still yields "success".
			String[] arrResult=res.split("\\|");
			String result="";
			if(arrResult[0].equals("true")){
				try {
					JSONObject jObj = new JSONObject(arrResult[1]);
					MOCOBasics.USER_NavigationUrl=jObj.optString("NavigationUrl", MOCOBasics.USER_NavigationUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result="success";
			}else{
				// Any first part other than "true" counts as failure.
				result="fail";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			// On success setInfo reloads the avatar from the updated URL; on failure only a toast
			// is shown.
			if (result.equals("success")) {
				Util.createToast(ActivityMyInfo.this, "更新头像成功!!", 3000).show();
				setInfo();
			} else {
				Util.createToast(ActivityMyInfo.this, "上传图片失败!", 3000).show();
			}
		}
	}
}

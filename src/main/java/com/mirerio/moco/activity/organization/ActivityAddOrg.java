/*
 * Collects a name, a description and an optional cropped icon for a new organization, and submits
 * them through WebServiceCaller.AddOrg on a background task. Tapping the icon area opens a picture
 * dialog. The chosen or captured image comes back through onActivityResult and is handed to
 * Util.startPhotoZoom. The cropped result is stored in bitmapOrg and shown with rounded corners.
 * Pressing the add button with a non-empty name starts AsyncAddOrg with bitmapOrg, and a reply
 * whose first '|' field is "true" sends a "refresh_org" broadcast.
 */
package com.mirerio.moco.activity.organization;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.utils.ImageUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebServiceCaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.kobjects.base64.Base64;

public class ActivityAddOrg extends BaseActivity implements
		View.OnClickListener {

	private TextView title_head;
	private ImageButton title_back;
	private ImageButton title_btn_right;
	private Button btn_add_org;
	private EditText et_org_name;
	private EditText et_org_description;
	private TextView tv_org_select_icon;
	private ImageView iv_org_icon;
	/**
	 * Cropped icon set by setPicToView. It stays null until a crop returns, and is recycled in
	 * onDestroy.
	 */
	private Bitmap bitmapOrg;
	private LinearLayout layout_org_icon;
	/**
	 * One caller instance is reused for every submission made from this screen.
	 */
	private WebServiceCaller userInfoSync = new WebServiceCaller();
	/**
	 * Overlay shown while an AsyncAddOrg run is in progress and hidden once its result arrives.
	 */
	private LinearLayout loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_org_add);
		this.init();
	}

	private void init() {
		loading = (LinearLayout) findViewById(R.id.loading);
		title_head = (TextView) findViewById(R.id.title_head);
		title_head.setText("创建群组");
		btn_add_org = (Button) findViewById(R.id.btn_add_org);
		et_org_name = (EditText) findViewById(R.id.et_org_name);
		et_org_description = (EditText) findViewById(R.id.et_org_description);
		tv_org_select_icon = (TextView) findViewById(R.id.tv_org_select_icon);
		iv_org_icon = (ImageView) findViewById(R.id.iv_org_icon);
		title_back = (ImageButton) findViewById(R.id.title_back);
		layout_org_icon = (LinearLayout) findViewById(R.id.layout_org_icon);
		title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
		// INVISIBLE rather than GONE keeps the button's space in the title bar layout.
		title_btn_right.setVisibility(View.INVISIBLE);
		title_back.setOnClickListener(this);
		tv_org_select_icon.setOnClickListener(this);
		layout_org_icon.setOnClickListener(this);
		btn_add_org.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_org_icon:
		case R.id.tv_org_select_icon:
			// 点击拍照选择
			Util.createPicDialog(this).show();
			break;
		case R.id.btn_add_org:
			// TextUtils.isEmpty treats null and zero-length text as empty. A name made only of
			// spaces passes this check and is submitted.
			if (TextUtils.isEmpty(et_org_name.getText())) {
				Util.createToast(this, "群组名字不能为空!", 3000).show();
			} else {
				// bitmapOrg is passed as it is at this moment, so a crop that finishes later does
				// not change this run's upload.
				new AsyncAddOrg().execute(bitmapOrg);
			}
			break;
		case R.id.title_back:
			this.finish();
			break;
		}
	}
	class AsyncAddOrg extends AsyncTask<Bitmap, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Bitmap... params) {
			// The server receives "0" when no icon was cropped, or when the try block throws
			// before the Base64 string is assigned.
			String uploadBuffer = "0";
			if (params[0] != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 100 gives the largest JPEG. The bytes are taken before flush and close,
				// which do not alter a ByteArrayOutputStream's contents.
				params[0].compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] arr = baos.toByteArray();
				try {
					baos.flush();
					baos.close();
					uploadBuffer = Base64.encode(arr);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String result = userInfoSync.AddOrg(et_org_name.getText().toString(),
					et_org_description.getText().toString(), uploadBuffer,
					"jpg",MOCOBasics.USER_InnerID);
			System.err.println("添加组织:" + result);
			// Only the first '|' field decides the outcome: "true|42" gives "success", while
			// "false|msg" or any other reply gives "fail".
			String[] arrResult = result.split("\\|");
			return arrResult[0].equals("true")?"success":"fail";
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			if(result.equals("success")){
				// The broadcast goes out only on success. The activity stays open in both cases.
				getApplicationContext().sendBroadcast(
						new Intent("refresh_org"));
				Util.createToast(ActivityAddOrg.this, "操作成功!", 3000).show();
			}else{
				Util.createToast(ActivityAddOrg.this, "操作失败!", 3000).show();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 brings a Uri in the result intent, and request 2 reads a fixed file under
		// MOCOBasics paths. Both are handed on to Util.startPhotoZoom.
		switch (requestCode) {
		case 1:
			if (data != null) {
				Uri uri = data.getData();
				Util.startPhotoZoom(uri, this);
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(MOCOBasics.ROOT_SRC + "/"
						+ MOCOBasics.DIR_NAME + "/"
						+ MOCOBasics.DIR_NAME_USER, MOCOBasics.PIC_NAME_USER);
				Uri uri = Uri.fromFile(temp);
				Util.startPhotoZoom(uri, this);
			}
			break;
		case 3:
			// 取得裁剪后的图片
			if (data != null) {
				// Only request 3 stores a bitmap. Requests 1 and 2 only start the crop step.
				setPicToView(data);
			}
			break;
		default:
			break;
		}
	}
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The crop result is read as a Parcelable bitmap from the "data" extra. The unrounded
			// bitmap is kept for upload, and only the preview gets corners of radius 15.
			bitmapOrg = bundle.getParcelable("data");
			iv_org_icon.setImageBitmap(ImageUtil.toRoundCorner(bitmapOrg, 15));// imageview显示
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmapOrg != null) {
			// Frees the cropped bitmap's pixels when the screen is destroyed. The field is nulled
			// so nothing later touches the recycled bitmap.
			bitmapOrg.recycle();
			bitmapOrg = null;
			System.gc();
		}
	}
}

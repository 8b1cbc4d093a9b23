package com.mirerio.moco.activity.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.organization.ActivityOrgInfo;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.io.File;
import java.util.Hashtable;

/**
 * 扫描二维码: asks the camera app for a picture, decodes the QR code in it with zxing and acts on
 * the "type" extra itself, since no caller waits for a result.
 * "qr_org": the group invite link (orgID=...) opens ActivityOrgInfo;
 * "门票" with "topicId": the ticket's code is validated on the server.
 */
public class CaptureActivity extends BaseActivity {
	private static final int REQUEST_CAPTURE = 1;
	/* 识别时图片的最长边 */
	private static final int MAX_SIDE = 1600;

	private String type = "";
	private String topicId = "";
	private File picFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type", "");
			topicId = bundle.getString("topicId", "");
		}
		// 照片存到 moco/qr_scan.jpg
		File dir = new File(MOCOBasics.ROOT_SRC + "/" + MOCOBasics.DIR_NAME);
		dir.mkdirs();
		picFile = new File(dir, "qr_scan.jpg");
		// A recreated screen is already waiting for the camera's picture.
		if (savedInstanceState == null) {
			picFile.delete();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
			try {
				startActivityForResult(intent, REQUEST_CAPTURE);
			} catch (Exception e) {
				// no camera app, or the picture file can't be handed to it
				Util.createToast(this, "无法打开相机", 1000).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		if (resultCode != RESULT_OK) {
			// 取消拍照
			finish();
			return;
		}
		new AsyncDecode().execute();
	}

	/**
	 * 识别图片中的二维码, 没有时返回 null
	 */
	private String decode(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();

		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (Exception e) {
			// NotFoundException, ChecksumException, FormatException
			return null;
		}
	}

	/**
	 * 打开邀请链接中的群组 (orgID 参数)
	 */
	private void openOrg(String text) {
		String orgId = null;
		try {
			orgId = Uri.parse(text).getQueryParameter("orgID");
		} catch (Exception e) {
			// not a hierarchical link
		}
		if (orgId == null || orgId.equals("")) {
			Util.createToast(this, "不是群组邀请二维码", 1000).show();
			finish();
			return;
		}
		Bundle b = new Bundle();
		b.putString("orgId", orgId);
		b.putString("manager", "0");
		Util.startActivity(this, ActivityOrgInfo.class, b, true);
	}

	class AsyncDecode extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return decode(picFile);
		}

		@Override
		protected void onPostExecute(String text) {
			super.onPostExecute(text);
			if (text == null) {
				Util.createToast(CaptureActivity.this, "未识别到二维码", 1000).show();
				finish();
			} else if (type.equals("qr_org")) {
				openOrg(text);
			} else if (type.equals("门票") && !topicId.equals("")) {
				new AsyncValidateTicket().execute(text);
			} else {
				finish();
			}
		}
	}

	/**
	 * 验证门票: 回复 "true|消息" 或 "false|消息"
	 */
	class AsyncValidateTicket extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return HttpUtil.getURLContent(
					WebUrlFactory.GetUrlTicketValidate(topicId, params[0]), null, null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String[] arr = DecodeUnicode.decodeUnicode(result).split("\\|");
			if (arr[0].equals("network_error")) {
				Util.createToast(CaptureActivity.this, "网络连接错误", 1000).show();
			} else if (arr.length > 1) {
				Util.createToast(CaptureActivity.this, arr[1], 3000).show();
			} else {
				Util.createToast(CaptureActivity.this, "验证失败，请重试", 1000).show();
			}
			finish();
		}
	}
}

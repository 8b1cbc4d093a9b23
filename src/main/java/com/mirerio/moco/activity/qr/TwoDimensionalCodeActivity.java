/*
 * Displays an organization's join link as text and as a QR code, with the organization's name,
 * code and logo. onCreate builds url_join from the "org" extra and the signed-in user's
 * MOCOBasics.USER_InnerID, then init wires up the views. One button copies the link to the
 * clipboard, and another snapshots layout_qr into a bitmap and saves it to the gallery. The header
 * text and logo come from the shared MOCOBasics.orgDetail, which init dereferences directly, so it
 * has to be populated before this activity starts.
 */
package com.mirerio.moco.activity.qr;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.utils.AsyncImageLoader;
import com.mirerio.moco.utils.Constant;
import com.mirerio.moco.utils.FileUtil;
import com.mirerio.moco.utils.ImageUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.zxing.encoding.EncodingHandler;

public class TwoDimensionalCodeActivity extends BaseActivity {

	private TextView tv_url_join, group_department, group_class, group_id,
			title;
	private ImageView qr_code, qr_code_group_logo, img_group_card;

	private ImageButton back, more;
	private Button btn_copy_join_url, btn_copy_join_image;
	private RelativeLayout layout_qr;

	String org = "";
	String url_join = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_qr_code);

		org = getIntent().getExtras().getString("org");

		// url_join is built before init because init both shows it in tv_url_join and encodes it
		// into the QR image; with org "42" and user id "7", the query ends in orgID=42&userID=7.
		url_join = "http://join.example/client/joinOrg.aspx?orgID=" + org
				+ "&userID=" + MOCOBasics.USER_InnerID;
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.title_head);
		title.setText("二维码");
		back = (ImageButton) findViewById(R.id.title_back);
		more = (ImageButton) findViewById(R.id.title_btn_right);
		group_department = (TextView) findViewById(R.id.group_department);
		group_class = (TextView) findViewById(R.id.group_class);
		group_id = (TextView) findViewById(R.id.group_id);
		img_group_card = (ImageView) findViewById(R.id.img_group_card);
		qr_code_group_logo = (ImageView) findViewById(R.id.qr_code_group_logo);
		tv_url_join = (TextView) findViewById(R.id.tv_url_join);
		btn_copy_join_url = (Button) findViewById(R.id.btn_copy_join_url);
		btn_copy_join_image = (Button) findViewById(R.id.btn_copy_join_image);
		layout_qr = (RelativeLayout) findViewById(R.id.layout_qr);

		tv_url_join.setText(url_join);
		more.setVisibility(View.GONE);
		group_department.setText(MOCOBasics.orgDetail.OrgName);
		group_id.setText(MOCOBasics.orgDetail.OrgCode);

		btn_copy_join_url.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) TwoDimensionalCodeActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the text shown in tv_url_join, which init set to url_join, so what lands
				// on the clipboard is exactly the displayed link.
				cmb.setText(tv_url_join.getText());
				// 剪贴板复制成功

				Util.createToast(TwoDimensionalCodeActivity.this,
						"邀请链接已经复制到剪贴板", 3000).show();
			}
		});

		btn_copy_join_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Captures layout_qr as it is currently drawn; any exception from capturing or
					// saving is caught and reported with a failure toast instead of the saved
					// path.
					Bitmap bp = convertViewToBitmap(layout_qr);
					String path = FileUtil.saveImageToGallery(
							TwoDimensionalCodeActivity.this, bp,
							Constant.SDCARD_IMAGE_QR_DIR);
					Util.createToast(TwoDimensionalCodeActivity.this,
							"邀链链接的二维码图片已保存至" + path, 3000).show();
				} catch (Exception e) {
					e.printStackTrace();
					Util.createToast(TwoDimensionalCodeActivity.this,
							"二维码图片保存失败", 3000).show();
				}

			}
		});

		// 加载圆角图片
		if (!MOCOBasics.orgDetail.LogoName.equals("")) {
			// When loadDrawable returns a non-null bitmap it is applied below at once; the
			// callback applies the same rounding, with corner value 15, to img_group_card and
			// qr_code_group_logo whenever it is invoked.
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			Bitmap cachedImage = asyncImageLoader.loadDrawable(
					MOCOBasics.orgDetail.LogoName,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							img_group_card.setImageBitmap(ImageUtil
									.toRoundCorner(imageDrawable, 15));
							qr_code_group_logo.setImageBitmap(ImageUtil
									.toRoundCorner(imageDrawable, 15));
						}
					});
			if (cachedImage != null) {
				img_group_card.setImageBitmap(ImageUtil.toRoundCorner(
						cachedImage, 15));
				qr_code_group_logo.setImageBitmap(ImageUtil.toRoundCorner(
						cachedImage, 15));
			}
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		qr_code = (ImageView) findViewById(R.id.qr_code);

		// Turning a missing org into an empty string lets the equals check below choose the toast
		// branch instead of throwing; url_join was already built from the original value.
		if (org == null) {
			org = "";
		}
		try {
			if (!org.equals(""))
			{
				// The QR image encodes the whole url_join at size 450, not just the org id; an
				// empty org gives a short toast and no image.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(url_join,
						450);
				qr_code.setImageBitmap(qrCodeBitmap);
			} else {
				Toast.makeText(TwoDimensionalCodeActivity.this, "不能输入空字符",
						Toast.LENGTH_SHORT).show();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the view's drawing cache and returns it, so the bitmap shows the view as it was last
	 * rendered rather than a fresh separate draw.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.two_dimensional_code, menu);
		return true;
	}

}

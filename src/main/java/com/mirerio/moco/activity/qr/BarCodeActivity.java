/*
 * Shows a ticket's QR code along with its organization name, time and content. onCreate copies the
 * orgName, barCode, time and content extras from the launching intent into fields. init then reads
 * those fields to fill the views and render the code image, so the fields must be set before init
 * runs. The back button only finishes the activity, and the right-hand header button is hidden.
 */
package com.mirerio.moco.activity.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.utils.Util;
import com.zxing.encoding.EncodingHandler;

public class BarCodeActivity extends BaseActivity {

	private ImageView bar_code;
	private TextView bar_code_name, bar_code_time, bar_code_content;

	private String orgName = "";

	private TextView title;
	private ImageButton back, more;

	private String barCode = "";
	private String time = "";
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bar_code);

		// The extras are read before init because init fills the views straight from these fields;
		// a value left empty keeps whatever text the layout already shows.
		Bundle bundle = this.getIntent().getExtras();
		orgName = bundle.getString("orgName");
		barCode = bundle.getString("barCode");
		time = bundle.getString("time");
		content = bundle.getString("content");

		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.title_head);
		title.setText("门票二维码");
		back = (ImageButton) findViewById(R.id.title_back);
		more = (ImageButton) findViewById(R.id.title_btn_right);
		more.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bar_code_name = (TextView) findViewById(R.id.bar_code_name);
		bar_code_time = (TextView) findViewById(R.id.bar_code_time);
		bar_code_content = (TextView) findViewById(R.id.bar_code_content);
		bar_code = (ImageView) findViewById(R.id.bar_code);
		
		if(!orgName.equals("")){
			bar_code_name.setText(orgName);
		}
		if(!time.equals("")){
			bar_code_time.setText(time);
		}
		if(!content.equals("")){
			bar_code_content.setText(content);
		}

		try {
			if (!barCode.equals(""))
			{
				
				// barCode is encoded as a QR bitmap with 350 passed as its size; a WriterException
				// is only printed, which leaves the image view without a bitmap.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(barCode, 350);
				bar_code.setImageBitmap(qrCodeBitmap);
			} else {
				// An empty barCode produces no image, just a toast shown for 1000 ms.
				Util.createToast(BarCodeActivity.this, "不能输入空字符", 1000).show();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bar_code, menu);
		return true;
	}

}

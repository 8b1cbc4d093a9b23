/*
 * Entry screen for finding groups: the title bar's confirm button is hidden and the QR button
 * shown, and each button opens another screen from onClick.
 */
package com.mirerio.moco.activity.organization;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.qr.CaptureActivity;
import com.mirerio.moco.utils.Util;

public class ActivitySearchOrg extends BaseActivity implements View.OnClickListener{
	private ArrayAdapter<String> spinnerAdapter;
	private TextView title;
	private ImageButton sure, back,btn_qr;
	private Button btn_add_org, btn_search_org;
	private EditText et_search_keyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_org);
		init();
		
	}

	
	private void init(){
		title=(TextView) findViewById(R.id.title2_head);
        title.setText("查找群组");
        back=(ImageButton)findViewById(R.id.title2_back);
        sure=(ImageButton)findViewById(R.id.title2_confirm);
        sure.setVisibility(View.GONE);
        
        et_search_keyword = (EditText) findViewById(R.id.ed_spinner);
		btn_search_org = (Button) findViewById(R.id.btn_search_org);
		btn_add_org = (Button) findViewById(R.id.btn_add_org);
		btn_qr = (ImageButton) findViewById(R.id.btn_qr);
		btn_qr.setVisibility(View.VISIBLE);
		
		
		btn_add_org.setOnClickListener(this);
		back.setOnClickListener(this);
		btn_qr.setOnClickListener(this);
		btn_search_org.setOnClickListener(this);
		
	}
	
	
	/**
	 * The search button passes the trimmed text under "keyword" to ActivitySearchResult and then
	 * clears the field; an empty string is passed as is. The QR button opens the scanner with type
	 * "qr_org", and back only finishes this activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_org:// 添加群组
			Util.startActivity(this, ActivityAddOrg.class, false);
			break;
		case R.id.btn_search_org:// 搜索群组
			Bundle bundle = new Bundle();
			bundle.putString("keyword", et_search_keyword.getText().toString().trim());
			Util.startActivity(this, ActivitySearchResult.class, bundle,false);
			et_search_keyword.setText("");
			break;
		case R.id.title2_back: // 返回
			this.finish();
			break;
		case R.id.btn_qr:
			Bundle b=new Bundle();
			b.putString("type", "qr_org");
			Util.startActivity(this, CaptureActivity.class,b, false);
			break;
		default:
			break;
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
}

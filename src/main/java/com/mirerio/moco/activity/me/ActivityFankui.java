/*
 * Shows a plain contact screen: it loads the activity_fankui layout, sets the shared title bar's
 * heading to the contact text, lets the back button finish the activity and hides the title bar's
 * confirm button.
 */
package com.mirerio.moco.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;

public class ActivityFankui extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fankui);
		TextView head = (TextView) findViewById(R.id.title2_head);
		head.setText("联系我们");
		ImageButton ib_back = (ImageButton) findViewById(R.id.title2_back);
		ImageButton ib_confirm = (ImageButton) findViewById(R.id.title2_confirm);
		
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ib_confirm.setVisibility(View.GONE);
	}
}

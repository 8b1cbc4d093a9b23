// Stands in for the SlidingMenu library's SlidingActivity (the library is not served here): a small
// replacement written from the app's calls (ActivityNotification). setContentView gives the
// content (above) view and setBehindContentView the menu (behind) view; both live in one
// SlidingMenu set as the window content, so findViewById finds views of both layouts. Back closes
// an open menu, and otherwise behaves as usual.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends Activity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	/** 上层 (内容) 布局 */
	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
		attach();
	}

	/** 下层 (侧拉菜单) 布局 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
		attach();
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void onBackPressed() {
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	private void attach() {
		// Neither layout is required here; the library throws IllegalStateException after onCreate
		// unless both setContentView and setBehindContentView were called.
		if (!mAttached) {
			mAttached = true;
			super.setContentView(mSlidingMenu);
		}
	}
}

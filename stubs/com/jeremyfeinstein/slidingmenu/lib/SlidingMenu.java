// Stands in for the SlidingMenu library's SlidingMenu (the library is not served here): a small
// replacement written from the app's calls (ActivityNotification). The menu view lies behind the
// content; showMenu() slides the content to the right, leaving the behind offset of it visible; a
// tap on that strip (or Back, see SlidingActivity) slides it back. No drag gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** 菜单在左侧, 内容向右滑开 (the only mode here) */
	public static final int LEFT = 0;
	/** 只有左边缘可拖开 (no drag here: the value is only kept) */
	public static final int TOUCHMODE_MARGIN = 0;

	private static final int DURATION = 250;

	private View mContent, mMenu;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private Drawable mShadow;
	private float mFadeDegree = 0f;
	private final Paint mFadePaint = new Paint();

	private boolean mOpen = false;
	private ValueAnimator mAnimator;

	public SlidingMenu(Context context) {
		super(context);
		mFadePaint.setColor(Color.BLACK);
	}

	/** 上层 (内容) 视图 */
	public void setContent(View v) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = v;
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		v.setTranslationX(mOpen ? openX() : 0);
	}

	/** 下层 (菜单) 视图: 放在内容后面, 宽 = 屏宽 - behind offset */
	public void setMenu(View v) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = v;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = mBehindOffset;
		addView(v, 0, lp);
		v.setVisibility(mOpen ? View.VISIBLE : View.INVISIBLE);
	}

	public void setMode(int mode) {
		// The mode is stored but unused: the menu always opens from the left, while the library
		// also opens RIGHT and LEFT_RIGHT menus.
		mMode = mode;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		if (mMenu != null) {
			((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
			mMenu.requestLayout();
		}
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** 打开菜单 (动画) */
	public void showMenu() {
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
		}
		mOpen = true;
		// The menu stays still while the content slides; in the library the behind view also
		// scrolls, by default at a third of the content's speed.
		slideTo(openX());
	}

	/** 关闭菜单, 回到内容 (动画) */
	public void showContent() {
		mOpen = false;
		slideTo(0);
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	private int openX() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private float contentX() {
		return mContent == null ? 0 : mContent.getTranslationX();
	}

	private void slideTo(float x) {
		if (mContent == null) {
			return;
		}
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(contentX(), x);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				mContent.setTranslationX((Float) animation.getAnimatedValue());
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 关闭后隐藏菜单, 以免点击穿过内容落到菜单上
				if (!cancelled && !mOpen && mMenu != null) {
					mMenu.setVisibility(View.INVISIBLE);
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 打开时尺寸变了 (或布局前就打开了): 内容停到新位置
		if (mOpen && mContent != null) {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mContent.setTranslationX(openX());
		}
	}

	/** 打开时, 露出的内容条上的触摸都用来关闭菜单 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mOpen && ev.getX() >= contentX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mOpen || ev.getX() < contentX()) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float x = contentX();
		if (child == mContent && x > 0 && mShadow != null && mShadowWidth > 0) {
			// 内容左边缘的阴影
			mShadow.setBounds((int) x - mShadowWidth, 0, (int) x, getHeight());
			mShadow.draw(canvas);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == mMenu && mFadeDegree > 0 && openX() > 0) {
			// 菜单随打开由暗变亮
			float closed = 1f - Math.min(1f, x / openX());
			mFadePaint.setAlpha((int) (255 * mFadeDegree * closed));
			canvas.drawRect(0, 0, x, getHeight(), mFadePaint);
		}
		return more;
	}
}

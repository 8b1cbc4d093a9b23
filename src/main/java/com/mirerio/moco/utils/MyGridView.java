/*
 * A GridView that measures tall enough for all its rows, so it never scrolls itself and an
 * enclosing ScrollView moves it instead.
 */
package com.mirerio.moco.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * @ClassName: MyGridView.java
 * @Description: 可放在ScrollView中的GridView, 高度按全部行展开, 不自己滚动
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度取最大值, 让所有行都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// MeasureSpec keeps the mode in the top two bits, so the largest usable size is
		// Integer.MAX_VALUE >> 2.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

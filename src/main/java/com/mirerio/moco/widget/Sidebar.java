/*
 * A strip of 27 equal cells, # then A-Z. The cell under the finger is chosen, the list given by
 * setListView scrolls to that letter through SchoolAdapter, and the strip shades itself and bolds
 * the letter until the finger lifts.
 */
package com.mirerio.moco.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 字母索引条: 竖排 # A-Z, 按住某个字母时列表跳到该字母的第一行 (由 SchoolAdapter 给出).
 */
public class Sidebar extends View {
	// 与列表的排序一致: "#" 排在 "A" 前面
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };

	private ListView mListView;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The chosen cell, or -1 when not pressed.
	 */
	private int mChoose = -1;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#424242"));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 按下时整条加深
		if (mChoose >= 0) {
			canvas.drawColor(Color.parseColor("#E0E0E0"));
		}
		float cell = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setFakeBoldText(i == mChoose);
			// ascent is negative, so subtracting half of ascent plus descent lowers the baseline
			// to centre the text in its cell.
			float y = cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: a height of 540 gives 20-pixel cells, and y = 45 maps to 45 / 540 * 27 = 2.25,
		// which is index 2, "B". Touches dragged past either end are clamped to # or Z.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Scrolling only when the cell changes keeps move events within one letter from
			// resetting the list.
			if (index != mChoose) {
				mChoose = index;
				jumpTo(LETTERS[index]);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	/** 列表跳到首字母为 letter 的第一行, 没有这个字母则不动 */
	private void jumpTo(String letter) {
		if (mListView == null) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof SchoolAdapter) {
			int position = ((SchoolAdapter) adapter).getPositionForHeader(letter);
			if (position >= 0) {
				mListView.setSelection(position);
			}
		}
	}
}

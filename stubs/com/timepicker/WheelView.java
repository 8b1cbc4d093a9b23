// Stands in for WheelView of the com.timepicker wheel picker library (not served
// here): a small replacement written from the app's calls (AcitivtySendNotice).
package com.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current item in the middle of VISIBLE_ITEMS rows, the centre row highlighted. A
 * vertical drag moves the current item by whole rows (no fling); a tap on another row reports that
 * item to the click listeners. A cyclic wheel wraps around; a non-cyclic one shows blanks past its
 * ends and ignores an out-of-range setCurrentItem.
 */
public class WheelView extends View {

	/** 可见行数, 当前项在中间 */
	private static final int VISIBLE_ITEMS = 5;
	/** Row height when the item view gives none, in dp */
	private static final int DEFAULT_ITEM_HEIGHT = 40;

	private AbstractWheelTextAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private boolean drawShadows = true;

	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/** Item views kept for reuse, one per drawn row */
	private View[] rowViews = new View[VISIBLE_ITEMS + 2];
	private int itemHeight = 0;

	/** Drag state: offset of the rows in pixels while the finger moves */
	private int scrollOffset = 0;
	private float lastTouchY;
	private float downTouchY;
	private boolean isDragging = false;
	private int touchSlop;

	private Paint centerPaint = new Paint();
	private Paint linePaint = new Paint();
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		centerPaint.setColor(0xFFBBDEFB);
		linePaint.setColor(0xFF1565C0);
		linePaint.setStrokeWidth(2);
		int[] shadowColors = new int[] { 0xDDFFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
		setBackgroundColor(Color.WHITE);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		rowViews = new View[VISIBLE_ITEMS + 2];
		itemHeight = 0;
		scrollOffset = 0;
		if (adapter == null || currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前项. 循环时下标回绕, 不循环且越界时不做任何事.
	 * animated为true时(点击选中)移动后通知滚动监听, 与拖动结束一样
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = wrap(index, count);
		}
		// No change listener is told, here or during a drag, since this class offers no
		// addChangingListener; the library notifies its changing listeners whenever the current
		// item changes.
		currentItem = index;
		scrollOffset = 0;
		invalidate();
		if (animated) {
			notifyScrollingStarted();
			// Both calls come at once after an instant jump; in the library an animated set
			// scrolls over time, and the scroll listeners hear the start and the end of that
			// scroll.
			notifyScrollingFinished();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	private void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	private void notifyClicked(int item) {
		for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
			listener.onItemClicked(this, item);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		return ((index % count) + count) % count;
	}

	/** The item shown delta rows from the centre, or -1 for a blank row */
	private int itemAt(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return -1;
		}
		int index = currentItem + delta;
		if (index >= 0 && index < count) {
			return index;
		}
		return isCyclic ? wrap(index, count) : -1;
	}

	/** Fills row view slot with item index, measured to width x itemHeight */
	private View bindRow(int slot, int index, int width) {
		View view = adapter.getItem(index, rowViews[slot], null);
		if (view == null) {
			return null;
		}
		rowViews[slot] = view;
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, itemHeight);
		return view;
	}

	/** Row height and widest item, from the item views themselves */
	private int measureItems() {
		int maxWidth = 0;
		int height = 0;
		int count = getItemsCount();
		if (count > 0) {
			// a few items around the current one are enough to size the wheel
			for (int delta = -VISIBLE_ITEMS / 2; delta <= VISIBLE_ITEMS / 2; delta++) {
				int index = itemAt(delta);
				if (index < 0) {
					continue;
				}
				View view = adapter.getItem(index, rowViews[0], null);
				if (view == null) {
					continue;
				}
				rowViews[0] = view;
				int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				view.measure(unspecified, unspecified);
				maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
				height = Math.max(height, view.getMeasuredHeight());
			}
		}
		if (height <= 0) {
			height = (int) (DEFAULT_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
		}
		itemHeight = height;
		return maxWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemsWidth = measureItems();
		int width = resolveSize(itemsWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemHeight <= 0) {
			measureItems();
		}
		int left = getPaddingLeft();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int centerTop = getPaddingTop() + (innerHeight - itemHeight) / 2;
		if (width <= 0) {
			return;
		}

		// centre band
		canvas.drawRect(left, centerTop, left + width, centerTop + itemHeight, centerPaint);
		canvas.drawLine(left, centerTop, left + width, centerTop, linePaint);
		canvas.drawLine(left, centerTop + itemHeight, left + width, centerTop + itemHeight, linePaint);

		if (adapter != null) {
			// one extra row above and below covers the gap while dragging
			int half = VISIBLE_ITEMS / 2 + 1;
			canvas.save();
			canvas.clipRect(left, getPaddingTop(), left + width, getPaddingTop() + innerHeight);
			for (int delta = -half; delta <= half; delta++) {
				int index = itemAt(delta);
				if (index < 0) {
					continue;
				}
				View view = bindRow(delta + half, index, width);
				if (view == null) {
					continue;
				}
				canvas.save();
				canvas.translate(left, centerTop + delta * itemHeight + scrollOffset);
				view.draw(canvas);
				canvas.restore();
			}
			canvas.restore();
		}

		if (drawShadows) {
			int shadowHeight = itemHeight * (VISIBLE_ITEMS / 2);
			topShadow.setBounds(left, getPaddingTop(), left + width, getPaddingTop() + shadowHeight);
			topShadow.draw(canvas);
			bottomShadow.setBounds(left, getHeight() - getPaddingBottom() - shadowHeight, left + width,
					getHeight() - getPaddingBottom());
			bottomShadow.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (itemHeight <= 0) {
			measureItems();
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// keep a ScrollView around the wheel from taking the drag
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			downTouchY = y;
			lastTouchY = y;
			isDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging && Math.abs(y - downTouchY) > touchSlop) {
				isDragging = true;
				lastTouchY = y;
				notifyScrollingStarted();
			}
			if (isDragging) {
				scrollBy((int) (y - lastTouchY));
				lastTouchY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				finishDrag();
			} else {
				onTap(y);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				finishDrag();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Moves the rows by dy pixels; each whole row passed changes the current item */
	private void scrollBy(int dy) {
		scrollOffset += dy;
		while (scrollOffset >= itemHeight && canMove(-1)) {
			// dragging down shows the earlier items
			currentItem = itemAt(-1);
			scrollOffset -= itemHeight;
		}
		while (scrollOffset <= -itemHeight && canMove(1)) {
			currentItem = itemAt(1);
			scrollOffset += itemHeight;
		}
		// a non-cyclic wheel stops at its ends
		if ((scrollOffset > 0 && !canMove(-1)) || (scrollOffset < 0 && !canMove(1))) {
			scrollOffset = 0;
		}
		invalidate();
	}

	private boolean canMove(int delta) {
		return itemAt(delta) >= 0;
	}

	/** Settles on the nearest whole row and tells the scroll listeners */
	private void finishDrag() {
		isDragging = false;
		if (scrollOffset > itemHeight / 2 && canMove(-1)) {
			currentItem = itemAt(-1);
		} else if (scrollOffset < -itemHeight / 2 && canMove(1)) {
			currentItem = itemAt(1);
		}
		// The snap is instant; the library animates the rows to the nearest item and calls
		// onScrollingFinished only once they settle.
		scrollOffset = 0;
		invalidate();
		notifyScrollingFinished();
	}

	/** A tap on a row other than the centre one reports its item */
	private void onTap(float y) {
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int centerTop = getPaddingTop() + (innerHeight - itemHeight) / 2;
		int delta = (int) Math.floor((y - centerTop) / itemHeight);
		if (delta != 0) {
			int index = itemAt(delta);
			if (index >= 0) {
				notifyClicked(index);
			}
		}
		performClick();
	}
}

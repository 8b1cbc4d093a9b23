// Stands in for OnWheelScrollListener of the com.timepicker wheel picker library (not served
// here): a small replacement written from the app's calls (AcitivtySendNotice).
package com.timepicker;

public interface OnWheelScrollListener {
	/** A drag (or an animated setCurrentItem) begins. */
	void onScrollingStarted(WheelView wheel);

	/** The wheel has settled; getCurrentItem already gives the new item. */
	void onScrollingFinished(WheelView wheel);
}

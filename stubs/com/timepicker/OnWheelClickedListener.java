// Stands in for OnWheelClickedListener of the com.timepicker wheel picker library (not served
// here): a small replacement written from the app's calls (AcitivtySendNotice).
package com.timepicker;

public interface OnWheelClickedListener {
	/** An item other than the centre one was tapped; itemIndex is already wrapped on a cyclic wheel. */
	void onItemClicked(WheelView wheel, int itemIndex);
}

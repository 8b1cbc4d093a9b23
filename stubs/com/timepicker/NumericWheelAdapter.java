// Stands in for NumericWheelAdapter of the com.timepicker wheel picker library (not served
// here): a small replacement written from the app's calls (AcitivtySendNotice).
package com.timepicker;

import android.content.Context;

/**
 * Items are the numbers min..max, each written with format, e.g. "%02d点" gives "07点".
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, 0, 0);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}

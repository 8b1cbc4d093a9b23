// Stands in for AbstractWheelTextAdapter of the com.timepicker wheel picker library (not served
// here): a small replacement written from the app's calls (AcitivtySendNotice).
package com.timepicker;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the item count and the item views of a WheelView, for AcitivtySendNotice and its
 * DayArrayAdapter: each item is the layout itemResource (or a plain TextView when it is 0), with
 * the text of getItemText put in the TextView itemTextResource (or in the root when that id is 0).
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/** Item layout, 0 for a plain TextView */
	protected int itemResourceId;
	/** TextView id inside the item layout, 0 for the root itself */
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * 返回第index项的视图: 复用convertView或新建, 再填入文字. index越界时返回null
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = newItemView(parent);
		}
		TextView textView = findTextView(convertView);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
		}
		return convertView;
	}

	private View newItemView(ViewGroup parent) {
		View view = inflateItemView(parent);
		// a view inflated without a parent has no layout params, and a TextView needs them to
		// take new text once it has been laid out
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return view;
	}

	private View inflateItemView(ViewGroup parent) {
		// Here 0 gives a plain TextView; in the library 0 (NO_RESOURCE) gives no view, and
		// TEXT_VIEW_ITEM_RESOURCE, -1, gives the TextView.
		if (itemResourceId == 0) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setTextColor(0xFF111111);
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(pad, pad, pad, pad);
			return textView;
		}
		return inflater.inflate(itemResourceId, parent, false);
	}

	private TextView findTextView(View view) {
		if (itemTextResourceId == 0) {
			return view instanceof TextView ? (TextView) view : null;
		}
		View textView = view.findViewById(itemTextResourceId);
		// A view with that id that is not a TextView just gets no text here; the library throws
		// IllegalStateException instead.
		return textView instanceof TextView ? (TextView) textView : null;
	}
}

/*
 * Gives WheelView a picker-style API: the displayed strings become an ArrayWheelAdapter and the
 * value maps to the wheel's current item.
 */
package com.oblator.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.oblator.swit.smartswitch.ArrayWheelAdapter;
import com.oblator.swit.smartswitch.WheelView;

/** A wheel of displayed values; the value is the index of the middle one. */
public class NumberPickerView extends WheelView {
	public NumberPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisplayedValues(String[] values) {
		setAdapter(new ArrayWheelAdapter<String>(values));
	}

	public void setNormalTextColor(int color) {
		// Sets the inherited color field and calls invalidate so the next draw shows the new
		// color.
		normalColor = color;
		invalidate();
	}

	public void setSelectedTextColor(int color) {
		selectedColor = color;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setValue(int value) {
		// The value is an index into the displayed values, not a number parsed from them.
		setCurrentItem(value);
	}

	public int getValue() {
		return getCurrentItem();
	}
}

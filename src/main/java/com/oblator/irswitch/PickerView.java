package com.oblator.irswitch;

/** Holds the listener type of a value picker. */
public class PickerView {
	public interface PickerListener {
		void onSelect(String value);
	}
}

package com.oblator.seekbar;

/** Told when the user moves a CirculeSeekBar. */
public interface ProgressChangeListener {
	void onProgressChanged();
}

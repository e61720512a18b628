// Stand-in for the camera SDK's window table (com.macrovideo.sdk.media.Player): 4 windows and their spinners.
package com.macrovideo.sdk.media;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

public class Player {
	static final ProgressBar[] bars = new ProgressBar[4];
	private static int selected;

	public static void SelectWindow(int i) {
		selected = i;
	}

	public static int CurrentSelPlayer() {
		return selected;
	}

	public static void setPlaying(int i, boolean p) {
	}

	public static void GetProgressBars(ProgressBar bar, int i) {
		bars[i] = bar;
	}

	public static void ShowProgressBar(final int i, final boolean show) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (bars[i] != null)
					bars[i].setVisibility(show ? View.VISIBLE : View.GONE);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}
}

package com.oblator.swit.smartswitch;

import android.content.Context;
import android.os.Vibrator;

/** Alarm vibration: started with an alarm dialog, stopped when the user answers it. */
public class Notifier {
	private static Vibrator vibrator;

	public static void vibrate(Context context, long[] pattern, boolean repeat) {
		vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null)
			vibrator.vibrate(pattern, repeat ? 0 : -1);
	}

	public static void cancel() {
		if (vibrator != null)
			vibrator.cancel();
	}
}

package com.oblator.seekbar;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.oblator.swit.smartswitch.R;

/**
 * One shared modal spinner: show and dismiss may be called from different places, so every call
 * gets the same dialog while the Context stays the same. A new Context closes the old dialog.
 */
public class LoadingDialog {
	private static Dialog dialog;
	private static Context owner;

	public static Dialog getInstance(Context context) {
		if (dialog == null || owner != context) {
			if (dialog != null) {
				dialog.dismiss();
			}
			owner = context;
			dialog = new Dialog(context, R.style.MyDialogStyle);
			dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_loading, null));
			dialog.setCancelable(false);
		}
		return dialog;
	}
}

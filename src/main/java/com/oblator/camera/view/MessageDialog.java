/*
 * Stores texts and listeners through setters and builds the AlertDialog only in show, so changes
 * made after show do not reach the box on screen.
 */
package com.oblator.camera.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message box with chained setters. Type 8 shows only the confirm button, type 11 also the
 * cancel button. A button closes the box and then calls its listener.
 */
public class MessageDialog {
	public interface DialogClickListener {
		void onClick(MessageDialog dialog);
	}

	private final Context context;
	private final int type;
	private String title, content, confirmText, cancelText;
	private DialogClickListener confirmListener, cancelListener;
	private AlertDialog dialog;

	public MessageDialog(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	public MessageDialog setTitleText(String text) {
		title = text;
		return this;
	}

	public MessageDialog setContentText(String text) {
		content = text;
		return this;
	}

	public MessageDialog setConfirmText(String text) {
		confirmText = text;
		return this;
	}

	public MessageDialog setCancelText(String text) {
		cancelText = text;
		return this;
	}

	public MessageDialog setConfirmClickListener(DialogClickListener listener) {
		confirmListener = listener;
		return this;
	}

	public MessageDialog setCancelClickListener(DialogClickListener listener) {
		cancelListener = listener;
		return this;
	}

	/**
	 * Wraps a listener as a button handler; with a null listener the button only closes the box.
	 */
	private DialogInterface.OnClickListener call(final DialogClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (listener != null) {
					listener.onClick(MessageDialog.this);
				}
			}
		};
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
				.setCancelable(false)
				.setPositiveButton(confirmText != null ? confirmText : context.getString(android.R.string.ok), call(confirmListener));
		// Any type other than 11 shows the confirm button alone.
		if (type == 11) {
			// A null cancel text falls back to the platform's Cancel string.
			builder.setNegativeButton(cancelText != null ? cancelText : context.getString(android.R.string.cancel), call(cancelListener));
		}
		// The shown dialog is kept so dismiss can close it; before show, dismiss does nothing.
		dialog = builder.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}

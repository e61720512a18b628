// Stand-in for the AlertView library's AlertView: an AlertDialog list (bottom sheet for ActionSheet), cancel gives -1.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
	public enum Style {
		ActionSheet, Alert
	}

	private final AlertDialog.Builder builder;
	private final Style style;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, final OnItemClickListener onItemClickListener) {
		this.style = style;
		List<String> items = new ArrayList<String>();
		if (destructive != null) {
			items.addAll(Arrays.asList(destructive));
		}
		if (others != null) {
			items.addAll(Arrays.asList(others));
		}
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(AlertView.this, which < 0 ? -1 : which);
				}
			}
		};
		// Message is joined to the title and destructive items look plain; the library draws its
		// own view with a separate message and red destructive buttons.
		builder = new AlertDialog.Builder(context).setTitle(msg == null ? title : title + "\n" + msg)
				.setItems(items.toArray(new String[items.size()]), click);
		if (cancel != null) {
			builder.setNegativeButton(cancel, click);
		}
	}

	public AlertView setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
		return this;
	}

	public void show() {
		AlertDialog dialog = builder.show();
		if (style == Style.ActionSheet) {
			dialog.getWindow().setGravity(Gravity.BOTTOM);
		}
	}
}

/*
 * Wraps an AlertDialog builder whose OK button runs an optional listener.
 */
package com.solberix.tracker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solberix.tracker.R;

/**
 * A titled message with one OK button; the listener, when set, runs on OK.
 */
public class CustomDialog {
	public interface ClickListener {
		void onClick();
	}

	private final AlertDialog.Builder builder;
	private ClickListener listener;

	public CustomDialog(Context context, String title, String message) {
		builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					// The listener field is read at click time, so a listener set after
					// construction, even after show(), still runs.
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onClick();
						}
					}
				});
	}

	public void setOnClickListener(ClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		// Each call builds and shows a new dialog from the same builder.
		builder.show();
	}
}

/*
 * A Dialog whose content is built in code as a horizontal row: an indeterminate ProgressBar
 * followed by the message text, padded by 16 dp.
 */
package com.zaldemex.iautolink3;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog with a spinner and a message, shown while a request runs. The content is built in code.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		super(context);
		// This has to come before setContentView, because Android rejects window features
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Converts 16 dp to pixels; at a density of 2.0 that is 32 px, and the cast drops any
		// fraction.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));

		TextView messageText = new TextView(context);
		messageText.setText(message);
		// Left padding only, so the text sits one padding away from the spinner.
		messageText.setPadding(padding, 0, 0, 0);
		layout.addView(messageText);

		setContentView(layout);
	}
}

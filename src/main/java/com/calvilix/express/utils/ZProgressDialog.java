/*
 * A Dialog that builds its own layout in code: a vertical, centred LinearLayout holding a spinner
 * above a text line, with padding sized in density-independent units.
 */
package com.calvilix.express.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small waiting dialog: a spinner with one line of text beneath it.
 */
public class ZProgressDialog extends Dialog {
	public ZProgressDialog(Context context, String message) {
		super(context);
		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 20 dp turned into pixels: at density 2.0 this gives 40 px all round and 20 px above the
		// message.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView messageView = new TextView(context);
		messageView.setTextColor(Color.parseColor("#333333"));
		// Measured in sp, so the text follows the user's font-size setting.
		messageView.setTextSize(16);
		messageView.setPadding(0, padding / 2, 0, 0);
		messageView.setText(message);
		layout.addView(messageView);
		setContentView(layout);
	}
}

/*
 * Builds a title-less wait dialog entirely in code: a vertical, centred layout on a rounded dark
 * panel holds an indeterminate spinner above one message line. Either setMessage overload can
 * change the text at any time; the resource one looks up the string and passes it on.
 */
package com.Belnolia.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small wait dialog: a spinning progress bar with a message under it.
 */
public class LoadingDialog extends Dialog {
	private final TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		// Must come before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int pad = dp(context, 20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		layout.setMinimumWidth(dp(context, 140));
		GradientDrawable background = new GradientDrawable();
		// ARGB: black at 0xCC alpha, about 80% opaque.
		background.setColor(0xCC000000);
		background.setCornerRadius(dp(context, 8));
		layout.setBackground(background);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar);

		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, pad / 2, 0, 0);
		layout.addView(messageView);

		setContentView(layout);
		// A transparent window background leaves only the rounded panel visible.
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	/**
	 * Truncates rather than rounds: 20 dp at density 1.5 gives 30 px.
	 */
	private static int dp(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}

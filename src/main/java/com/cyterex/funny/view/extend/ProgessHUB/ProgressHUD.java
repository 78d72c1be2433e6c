package com.cyterex.funny.view.extend.ProgessHUB;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cyterex.funny.activity.R;

/**
 * A dialog with a spinner, a title and a message, shown while a request runs.
 */
public class ProgressHUD extends Dialog {
	public ProgressHUD(Context context) {
		super(context, R.style.ProgressHUD);
		setContentView(R.layout.progress_hud);
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	public void setMessage(CharSequence message) {
		((TextView) findViewById(R.id.message)).setText(message);
	}

	/**
	 * Makes the HUD ready for a screen; it stays out of the way until the screen's first request
	 * calls show().
	 */
	public static ProgressHUD show(Context context, CharSequence title, CharSequence message, boolean cancelable,
			OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}

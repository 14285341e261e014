/*
 * Shows the app name in large white text, centred on a dark green background, and covers the whole
 * screen. Because it is not cancelable, the back key does not close it; only code can dismiss it.
 */
package com.lanveria.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.lanveria.cdd.id.R;

/**
 * 全屏启动(版权)对话框
 */
public class AppStartDialog extends Dialog {

	public AppStartDialog(Context context) {
		// The full-screen no-title theme is what makes the dialog cover the status bar area.
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView title = new TextView(context);
		title.setText(R.string.app_name);
		title.setTextColor(Color.WHITE);
		title.setTextSize(32);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
		setContentView(title);
		setCancelable(false);
	}
}

/*
 * A progress dialog that the back key cannot dismiss. show builds it, sets the message, displays
 * it and returns it, so the caller can dismiss it when the work ends.
 */
package com.lanveria.app.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 文件下载时的模态进度框
 */
public class LanveriaProgressDialog extends ProgressDialog {

	public LanveriaProgressDialog(Context context) {
		super(context);
	}

	public static LanveriaProgressDialog show(Context context, String tips) {
		LanveriaProgressDialog dialog = new LanveriaProgressDialog(context);
		dialog.setMessage(tips);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}

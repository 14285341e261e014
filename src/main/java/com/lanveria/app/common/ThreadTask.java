package com.lanveria.app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 在工作线程执行耗时任务, 完成后回到UI线程; showDialog为true时期间显示等待对话框(msg为提示文字)
 */
public class ThreadTask {

	public static void start(final Activity activity, String msg, boolean showDialog, final OnThreadTask task) {
		ProgressDialog shown = null;
		if (showDialog) {
			shown = ProgressDialog.show(activity, "", msg, true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					task.onUIBackPressed();
				}
			});
		}
		final ProgressDialog dialog = shown;
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.onThreadRun();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						task.onAfterUIRun();
					}
				});
			}
		}).start();
	}
}

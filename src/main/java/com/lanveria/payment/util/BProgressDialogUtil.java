/*
 * Keeps one static ProgressDialog. Every show and close runs on the main thread, and each show
 * dismisses the previous dialog first, so repeated shows never stack dialogs.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 支付过程中的加载框（同一时间只有一个）。可在任意线程调用，界面操作都在主线程进行。
 */
public class BProgressDialogUtil {

	private static ProgressDialog mDialog;

	public static void showDialog(final Context context, final String msg) {
		// 加载框只能显示在 Activity 上
		if (!(context instanceof Activity)) {
			// Non-Activity contexts are ignored without error. closeDialog takes any context.
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				dismiss();
				mDialog = new ProgressDialog(context);
				// Not cancelable: only closeDialog or a later showDialog removes it.
				mDialog.setCancelable(false);
				mDialog.setMessage(msg);
				mDialog.show();
			}
		});
	}

	public static void closeDialog(Context context) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	private static void dismiss() {
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				// 所在 Activity 已经销毁
			}
			mDialog = null;
		}
	}

	private static void runOnMainThread(Runnable r) {
		// Runs inline on the main thread. From other threads it is posted to the main looper, so
		// shows and closes run in the order they were posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}

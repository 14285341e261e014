/*
 * Runs task.onThreadRun on a new thread, then posts onAfterUIRun to the activity's UI thread.
 */
package com.lanveria.app.common;

import android.app.Activity;

/**
 * 在工作线程执行耗时任务, 完成后回到UI线程(调用方都不显示等待对话框: msg与showDialog不用)
 */
public class ThreadTask {

	public static void start(final Activity activity, String msg, boolean showDialog, final OnThreadTask task) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If this throws, the worker thread ends and onAfterUIRun is never posted.
				task.onThreadRun();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						task.onAfterUIRun();
					}
				});
			}
		}).start();
	}
}

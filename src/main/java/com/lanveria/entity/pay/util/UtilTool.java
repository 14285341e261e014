/*
 * Shows a short toast on AppActivity.mActivity's UI thread, so callers on any thread can use it.
 */
package com.lanveria.entity.pay.util;

import android.widget.Toast;

import com.lanveria.made.AppActivity;

/**
 * 支付相关的小工具
 */
public class UtilTool {

	/** 在UI线程弹出短提示 */
	public static void showToast(final String text) {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppActivity.mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

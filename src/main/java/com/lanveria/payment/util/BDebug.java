/*
 * Logging wrappers that forward to Logger only while BConstant.DEBUG_IS_PRINT_LOG is true. The
 * one-argument forms use the tag ByPay.
 */
package com.lanveria.payment.util;

import com.lanveria.app.common.Logger;

/**
 * 支付 SDK 的日志，只在 isPrintLog 为 "1" 时输出
 */
public class BDebug {

	private static final String TAG = "ByPay";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BConstant.DEBUG_IS_PRINT_LOG) {
			Logger.d(tag, msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BConstant.DEBUG_IS_PRINT_LOG) {
			Logger.i(tag, msg);
		}
	}
}

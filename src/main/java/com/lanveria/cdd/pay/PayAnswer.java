/*
 * Delivers a payment result to Lua as the kAndroidIDPay event. It switches to the Lua thread
 * first, so callers on any thread can use it. A non-null result becomes a success event carrying
 * that string, and null becomes a failure event.
 */
package com.lanveria.cdd.pay;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

/**
 * 把支付结果以 androidIdPay 回给Lua(在Lua线程上), null 为失败(未支付或取消).
 */
public final class PayAnswer {

	/**
	 * Private constructor; only the static send is meant to be used.
	 */
	private PayAnswer() {
	}

	public static void send(final String result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kAndroidIDPay, result);
				} else {
					HandlerManager.getHandlerManager().luaCallEventFail(HandlerManager.kAndroidIDPay, null);
				}
			}
		});
	}
}

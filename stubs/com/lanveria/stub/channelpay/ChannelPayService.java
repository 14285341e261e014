/*
 * Stand-in for the billing services behind the Start...Pay channels (codes 710-715, 717-723): not
 * the real SDKs, which are outside this build. It takes the channel's order JSON and answers on the
 * main thread: unpaid, unless a test has set the private static field "paid". An empty order is
 * never paid.
 */
package com.lanveria.stub.channelpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ChannelPayService {

	/** Only a test sets this (by reflection). */
	private static boolean paid;

	public interface Listener {
		void onPayResult(boolean paid);
	}

	private ChannelPayService() {
	}

	public static void pay(Activity activity, int channel, final String order, final Listener listener) {
		final boolean result = paid && order != null && order.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPayResult(result);
			}
		});
	}
}

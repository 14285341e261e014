/*
 * Stand-in for the Zing mobile payment service: not the real SDK. It takes an order and the amount
 * to charge and answers on the main thread: unpaid, unless a test has set the private static field
 * "paid". An order without an id or with an amount that is not a positive number is never paid.
 */
package com.lanveria.stub.zing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ZingPayService {

	/** Only a test sets this (by reflection). */
	private static boolean paid;

	public interface Listener {
		void onPayResult(boolean paid);
	}

	private ZingPayService() {
	}

	public static void pay(Activity activity, String orderId, String amount, final Listener listener) {
		boolean valid = orderId != null && orderId.length() > 0;
		try {
			valid = valid && Double.parseDouble(amount) > 0;
		} catch (Exception e) {
			valid = false;
		}
		final boolean result = paid && valid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPayResult(result);
			}
		});
	}
}

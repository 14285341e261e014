/*
 * Stand-in for the MimoPay payment service: not the real SDK. It takes an order and the paying
 * user and answers on the main thread: unpaid, unless a test has set the private static field
 * "paid". An order without an id or a user is never paid.
 */
package com.lanveria.stub.mimopay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class MimopayService {

	/** Only a test sets this (by reflection). */
	private static boolean paid;

	public interface Listener {
		void onPayResult(boolean paid);
	}

	private MimopayService() {
	}

	public static void pay(Activity activity, String orderId, String userId, final Listener listener) {
		final boolean result = paid && orderId != null && orderId.length() > 0 && userId != null && userId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPayResult(result);
			}
		});
	}
}

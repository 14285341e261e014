/*
 * Stand-in for the Coda Payments SDK: not the real SDK. pay() takes the order, and when its payment
 * page would close it answers the result handler (the activity, when it is of the handler class
 * given to getInstance) on the main thread through handleClose: result code 0 when paid, else 1.
 * It answers unpaid unless a test has set the private static field "paid"; an order without items
 * is never paid.
 */
package com.codapayments.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;

public class CodaSDK {

	/** Only a test sets this (by reflection). */
	private static boolean paid;

	private static CodaSDK instance;
	private Activity activity;
	private Class<?> handlerClass;

	private CodaSDK() {
	}

	public static synchronized CodaSDK getInstance(Activity activity, Class<?> handlerClass) {
		if (instance == null) {
			instance = new CodaSDK();
		}
		instance.activity = activity;
		instance.handlerClass = handlerClass;
		return instance;
	}

	public void pay(PayInfo payInfo) {
		final PayResult result = new PayResult(paid && payInfo.hasItems() ? 0 : 1);
		final Activity target = activity;
		if (!handlerClass.isInstance(target) || !(target instanceof PaymentResultHandler)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				((PaymentResultHandler) target).handleClose(result);
			}
		});
	}
}

/*
 * Stand-in for Measy's convenience-store pay client (MeasyClient): not the real SDK, and no pay screen.
 * executeTrx opens Measy's pay screen for a result (request code 55968) and Measy answers through the activity's
 * onActivityResult with the app's and its own trade numbers. Nobody pays at a store here, so the answer is unpaid
 * (result code 0) unless a test has set the private static field "paid"; then 200 (paid).
 */
package com.walkgame.measy.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class MeasyClient {
	private static final int REQUEST_CODE = 55968;
	private static final int RESULT_PAID = 200;
	private static final int RESULT_UNPAID = 0;
	/** Only a test sets this (by reflection). */
	private static boolean paid;
	private static int trxCount;

	private final String mAccount;
	private final String mAppKey;
	private final String mServiceCode;
	private final Activity mActivity;

	public MeasyClient(String account, String appKey, String serviceCode, Activity activity) {
		mAccount = account;
		mAppKey = appKey;
		mServiceCode = serviceCode;
		mActivity = activity;
	}

	public void executeTrx(final String appOrderId, double price, String desc, boolean isRelease) {
		Intent trx = new Intent("com.walkgame.measy.TRX").putExtra("account", mAccount).putExtra("appKey", mAppKey)
				.putExtra("serviceCode", mServiceCode).putExtra("orderId", appOrderId).putExtra("price", price)
				.putExtra("desc", desc).putExtra("release", isRelease);
		mActivity.startActivityForResult(trx, REQUEST_CODE);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent().putExtra("trx_result_param_trxno", appOrderId)
						.putExtra("trx_result_param_measy_trxno", "M" + (++trxCount));
				deliverResult(mActivity, REQUEST_CODE, paid ? RESULT_PAID : RESULT_UNPAID, data);
			}
		});
	}

	/** The system's part: hands the pay screen's result to the activity that started it. */
	private static void deliverResult(Activity act, int requestCode, int resultCode, Intent data) {
		try {
			Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class,
					int.class, Intent.class, String.class);
			dispatch.setAccessible(true);
			dispatch.invoke(act, null, requestCode, resultCode, data, "ACTIVITY_RESULT");
		} catch (Exception e) {
			Log.e("MeasyClient", "result not delivered: " + e);
		}
	}
}

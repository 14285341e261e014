/*
 * Stand-in for the Fortumo SMS payment service: not the real SDK, and no SMS is billed. makePayment takes the
 * payment for a service and, as the service does when a payment ends, broadcasts mp.info.PAYMENT_STATUS_CHANGED to
 * the app under the app's payment broadcast permission, with billing_status, payment_code, product_name and
 * service_id. Nothing is billed, so billing_status is 3 (failed) unless a test has set the private static field
 * "paid"; then 2 (billed).
 */
package mp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class MpUtils {
	private static final String ACTION_PAYMENT_STATUS_CHANGED = "mp.info.PAYMENT_STATUS_CHANGED";
	private static final int MESSAGE_STATUS_BILLED = 2;
	private static final int MESSAGE_STATUS_FAILED = 3;
	/** Only a test sets this (by reflection). */
	private static boolean paid;
	private static long paymentCount;

	private MpUtils() {
	}

	public static void makePayment(final Context context, final String serviceId, String inAppSecret, final String productName) {
		final String paymentCode = serviceId + "-" + (++paymentCount);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String pkg = context.getPackageName();
				Intent status = new Intent(ACTION_PAYMENT_STATUS_CHANGED).setPackage(pkg)
						.putExtra("billing_status", paid ? MESSAGE_STATUS_BILLED : MESSAGE_STATUS_FAILED)
						.putExtra("payment_code", paymentCode).putExtra("product_name", productName)
						.putExtra("service_id", serviceId);
				context.sendBroadcast(status, pkg + ".PAYMENT_BROADCAST_PERMISSION");
			}
		});
	}
}

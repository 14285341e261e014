/*
 * Sends one SMS from the constructor and watches its sent report with a receiver registered under
 * an action unique to this task. Only a RESULT_OK report calls onSent with the text. Failures are
 * only logged, so callers get no callback when sending fails.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

/**
 * 发送一条短信（创建即发送）。系统回报发送成功后回调 onSent，参数为短信内容。
 */
public class SmsTask {

	private static final String TAG = SmsTask.class.getSimpleName();
	private static final String ACTION_SMS_SENT = SmsTask.class.getName() + ".SMS_SENT";
	private static int sRequestCode = 0;

	public SmsTask(Context context, final String smsContent, final String destNumber, final Callback<String> onSent) {
		// Registering on the application context lets the receiver outlive the calling Activity.
		final Context appContext = context.getApplicationContext();
		// The static counter gives each task its own action and request code, for example
		// SMS_SENT.3 for the third task, so each report reaches the receiver for its own message.
		final String action = ACTION_SMS_SENT + "." + (++sRequestCode);
		BroadcastReceiver sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// Unregisters on the first report, so the receiver handles at most one result.
				appContext.unregisterReceiver(this);
				if (getResultCode() == Activity.RESULT_OK) {
					BDebug.d(TAG, "sent to " + destNumber);
					if (onSent != null) {
						onSent.onCallback(smsContent);
					}
				} else {
					BDebug.d(TAG, "send failed (" + getResultCode() + ") to " + destNumber);
				}
			}
		};
		IntentFilter filter = new IntentFilter(action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(sentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(sentReceiver, filter);
		}
		Intent sent = new Intent(action).setPackage(appContext.getPackageName());
		// FLAG_IMMUTABLE meets the mutability requirement from API 31. setPackage keeps the
		// broadcast inside this app, so the non-exported receiver still gets it.
		PendingIntent sentIntent = PendingIntent.getBroadcast(appContext, sRequestCode, sent, PendingIntent.FLAG_IMMUTABLE);
		BDebug.d(TAG, "send \"" + smsContent + "\" to " + destNumber);
		SmsManager.getDefault().sendTextMessage(destNumber, null, smsContent, sentIntent, null);
	}
}

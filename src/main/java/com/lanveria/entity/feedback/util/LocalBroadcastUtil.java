/*
 * Sends a data-less broadcast limited to this package. It uses the application instance, so it
 * works without an Activity. The receiver works out what changed from FeedbackDAHelper.actionType,
 * which must be set before this is called.
 */
package com.lanveria.entity.feedback.util;

import android.content.Context;
import android.content.Intent;

import com.lanveria.enginecdd.CddApplication;

/**
 * 通知本应用内的 FeedbackActivity 刷新 (按 FeedbackDAHelper.actionType)
 */
public class LocalBroadcastUtil {

	public static final String ACTION_FEEDBACK_UPDATE = "com.lanveria.entity.feedback.UPDATE";

	public static void sendFeedbackUpdateBroadcast() {
		Context context = CddApplication.getInstance();
		Intent intent = new Intent(ACTION_FEEDBACK_UPDATE);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}

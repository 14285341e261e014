/*
 * Pays by sending one text message. The number and keyword come from params, the message is the
 * keyword, a space and the order number, and the outcome is the system's sent report for that
 * message. A one-shot receiver for TWSmsPayTimes.SENT_SMS_ACTION is registered on mContext before
 * the message goes out, and the PendingIntent given to SmsManager broadcasts that action back to
 * this package.
 */
package com.lanveria.payment.paymode.twsms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.util.BDebug;

import java.util.HashMap;

/**
 * 台湾短信支付：按下单结果里的号码发一条计费短信，内容为关键字加订单号，短信发出即支付完成，发送失败即支付失败。
 */
public class TWSmsPay implements LanveriaPayable {

	static final String tag = TWSmsPay.class.getSimpleName();
	/** 计费短信号码 */
	public static final String KEY_SMS_NUMBER = "SmsNumber";
	/** 短信关键字，每个游戏唯一 */
	public static final String KEY_SMS_KEYWORD = "SmsKeyword";
	private Context mContext;

	public TWSmsPay(Context context) {
		mContext = context;
	}

	@Override
	public void doLanveriaPayment(String orderId, String ext, HashMap<String, String> params, final ByPayCallback callback) {
		final String smsNumber = params.get(KEY_SMS_NUMBER);
		String keyword = params.get(KEY_SMS_KEYWORD);
		final String order = params.get("order");
		// All three values are required. Otherwise the callback gets STATUS_CREATE_ORDER_FAILED
		// and nothing is sent.
		if (TextUtils.isEmpty(smsNumber) || TextUtils.isEmpty(keyword) || TextUtils.isEmpty(order)) {
			callback.onPayFailure(LanveriaPayResultCodes.STATUS_CREATE_ORDER_FAILED, "SmsNumber, SmsKeyword or order is empty!");
			return;
		}
		// Example: keyword PAY and order 123 give the text "PAY 123".
		String smsContent = keyword + " " + order;
		BroadcastReceiver sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregisters on the first report, so each payment's receiver handles exactly one
				// result.
				context.unregisterReceiver(this);
				// RESULT_OK means the message left the device, and it counts as payment success
				// with the order number as the message. Any other code is appended to the failure
				// text.
				if (getResultCode() == Activity.RESULT_OK) {
					callback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, order);
				} else {
					callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "send sms failed: " + getResultCode());
				}
			}
		};
		IntentFilter filter = new IntentFilter(TWSmsPayTimes.SENT_SMS_ACTION);
		// From API 33, a runtime receiver must declare whether it is exported. This one is not,
		// and setPackage on the sent intent keeps the broadcast inside this app so it still
		// arrives.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(sentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(sentReceiver, filter);
		}
		Intent sent = new Intent(TWSmsPayTimes.SENT_SMS_ACTION).setPackage(mContext.getPackageName());
		// An explicit mutability flag is required for PendingIntents from API 31.
		PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, 0, sent, PendingIntent.FLAG_IMMUTABLE);
		BDebug.d(tag, "send \"" + smsContent + "\" to " + smsNumber);
		SmsManager.getDefault().sendTextMessage(smsNumber, null, smsContent, sentIntent, null);
	}
}

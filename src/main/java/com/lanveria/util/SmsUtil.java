/*
 * Opens the default messaging app, or sends one text message described by Lua's JSON and reports
 * the outcome to Lua on the Lua thread.
 */
package com.lanveria.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import org.json.JSONObject;

/**
 * 短信
 */
public class SmsUtil {

	private static final String TAG = "SmsUtil";

	/**
	 * 打开系统短信应用
	 */
	public static void openSMSList(Context context) {
		try {
			// The selector asks for any app in the messaging category. If the device has none, the
			// error is logged instead of crashing.
			context.startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING));
		} catch (ActivityNotFoundException e) {
			Logger.e(TAG, "no sms app: " + e);
		}
	}

	/**
	 * 注册短信: obj 为Lua的参数 {"phone":号码,"content":短信内容}。
	 * 交给系统发送后回调Lua sendSmsByRegister(结果为原参数), 参数有误或发送被拒时回调失败
	 */
	public static void sendSms(Context context, Object obj) {
		final String param = (String) obj;
		// Stays null unless both the JSON parse and the hand-off to SmsManager succeed. A missing
		// "phone" or "content" key, or a refused send, therefore produces a fail reply.
		String sent = null;
		try {
			JSONObject json = new JSONObject(param);
			SmsManager.getDefault().sendTextMessage(json.getString("phone"), null, json.getString("content"), null, null);
			// No sent or delivery intents are passed, so success means only that the system
			// accepted the message.
			sent = param;
		} catch (Exception e) {
			Logger.e(TAG, "sendSms: " + e);
		}
		// Copied into a final local so the Runnable can capture it.
		final String answer = sent;
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// answer 为 null 时即回调失败(CallResult 1)
				HandlerManager.getHandlerManager().luaCallEvent("sendSmsByRegister", answer);
			}
		});
	}
}

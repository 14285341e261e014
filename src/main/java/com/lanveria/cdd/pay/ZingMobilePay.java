/*
 * Starts a Zing payment for an order with a pay limit. It passes the caller's param to PayAnswer
 * when paid, or null when not, so Lua gets one success or failure answer.
 */
package com.lanveria.cdd.pay;

import com.lanveria.app.common.Logger;
import com.lanveria.enginecdd.Game;
import com.lanveria.stub.zing.ZingPayService;

/**
 * Zing 手机支付(pmode 147): 按订单和限额付款, 成功时把支付参数回给Lua.
 */
public class ZingMobilePay {

	private static final String TAG = "ZingMobilePay";

	public static void pay(Game game, String orderId, String payLimit, final String param) {
		Logger.d(TAG, "pay orderId:" + orderId + " payLimit:" + payLimit);
		ZingPayService.pay(game, orderId, payLimit, new ZingPayService.Listener() {
			@Override
			public void onPayResult(boolean paid) {
				Logger.d(TAG, "paid:" + paid);
				PayAnswer.send(paid ? param : null);
			}
		});
	}
}

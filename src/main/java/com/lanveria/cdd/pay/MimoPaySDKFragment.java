/*
 * Starts a MimoPay payment for an order and user and forwards the outcome to PayAnswer: the
 * caller's param string when paid, null otherwise.
 */
package com.lanveria.cdd.pay;

import com.lanveria.app.common.Logger;
import com.lanveria.enginecdd.Game;
import com.lanveria.stub.mimopay.MimopayService;

/**
 * MimoPay 支付(pmode 205): 用户为 sitemid, 成功时把支付参数回给Lua.
 */
public class MimoPaySDKFragment {

	private static final String TAG = "MimoPaySDKFragment";

	public static void initMimopay(Game game, String orderId, String sitemid, final String param) {
		Logger.d(TAG, "initMimopay orderId:" + orderId + " sitemid:" + sitemid);
		MimopayService.pay(game, orderId, sitemid, new MimopayService.Listener() {
			@Override
			public void onPayResult(boolean paid) {
				Logger.d(TAG, "paid:" + paid);
				PayAnswer.send(paid ? param : null);
			}
		});
	}
}

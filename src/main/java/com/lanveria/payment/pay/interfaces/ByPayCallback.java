package com.lanveria.payment.pay.interfaces;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

import java.util.HashMap;

/**
 * 支付结果回调（商家实现）
 */
public interface ByPayCallback {

	/**
	 * 支付成功
	 */
	public void onPaySuccess(LanveriaPayResultCodes code, String msg);

	/**
	 * 支付失败
	 */
	public void onPayFailure(LanveriaPayResultCodes code, String msg);

	/**
	 * 服务器创建订单成功
	 */
	public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap);
}

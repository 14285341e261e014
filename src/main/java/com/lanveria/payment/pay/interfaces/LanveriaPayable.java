package com.lanveria.payment.pay.interfaces;

import java.util.HashMap;

/**
 * 各支付方式的支付入口
 */
public interface LanveriaPayable {

	/**
	 * @param orderId 订单号（可为空，由支付方式自己从参数或服务器获取）
	 * @param ext     附加信息（如商品名）
	 * @param params  支付参数
	 * @param callback 商家的回调
	 */
	public void doLanveriaPayment(String orderId, String ext, HashMap<String, String> params, ByPayCallback callback);
}

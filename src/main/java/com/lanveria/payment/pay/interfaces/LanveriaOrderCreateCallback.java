package com.lanveria.payment.pay.interfaces;

/**
 * 创建订单的回调，创建失败时 result 为 null
 */
public interface LanveriaOrderCreateCallback<T> {

	public void onCallback(T result);
}

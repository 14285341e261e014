/*
 * Outcome codes passed to ByPayCallback together with a message.
 */
package com.lanveria.payment.pay.common;

/**
 * 支付结果码
 */
public enum LanveriaPayResultCodes {
	STATUS_SUCCESS, STATUS_FAILURE, STATUS_CREATE_ORDER_FAILED
}

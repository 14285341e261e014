/*
 * Starts a carrier-billing payment through MpUtils.makePayment, using the service id, in-app
 * secret and order number that an earlier order step placed in params. Before the hand-off, it
 * stores the caller's callback in the static LanveriaPayDView.mLanveriaPayResultCallback, so that
 * a later status report reaches this payment's callback. The method only reports failures itself.
 */
package com.lanveria.payment.paymode.fortumo;

import android.content.Context;
import android.text.TextUtils;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.view.LanveriaPayDView;

import java.util.HashMap;

import mp.MpUtils;

/**
 * Fortumo 短信支付：用下单结果里的服务 id 和密钥向 Fortumo 发起支付，商品名为订单号。
 * 支付状态由 Fortumo 广播，PaymentStatusReceiver 收到后报给 LanveriaPayDView.mLanveriaPayResultCallback。
 */
public class Fortumo implements LanveriaPayable {

	static final String tag = Fortumo.class.getSimpleName();
	/** Fortumo 的服务 id */
	public static final String KEY_SERVICE_ID = "serviceId";
	/** Fortumo 的 in-app 密钥 */
	public static final String KEY_IN_APP_SECRET = "inAppSecret";
	private Context mContext;

	public Fortumo(Context context) {
		mContext = context;
	}

	@Override
	public void doLanveriaPayment(String orderId, String ext, HashMap<String, String> params, ByPayCallback callback) {
		String serviceId = params.get(KEY_SERVICE_ID);
		String inAppSecret = params.get(KEY_IN_APP_SECRET);
		String order = params.get("order");
		// All three values are required. If any one is empty, the callback gets
		// STATUS_CREATE_ORDER_FAILED and MpUtils is never called.
		if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(inAppSecret) || TextUtils.isEmpty(order)) {
			callback.onPayFailure(LanveriaPayResultCodes.STATUS_CREATE_ORDER_FAILED, "serviceId, inAppSecret or order is empty!");
			return;
		}
		// 支付状态报给当前的回调，即这次支付的回调
		LanveriaPayDView.mLanveriaPayResultCallback = callback;
		BDebug.d(tag, "serviceId: " + serviceId + ", order: " + order);
		// The result does not come back through this method, which is why the callback is stored
		// before the payment starts rather than after.
		MpUtils.makePayment(mContext, serviceId, inAppSecret, order);
	}
}

/*
 * Wraps a merchant ByPayCallback for SMS payment. Success and failure each show a short toast with
 * text from BConstant, then forward to the merchant callback; order creation is forwarded without
 * a toast. A null merchant callback is allowed, and the toasts still appear.
 */
package com.lanveria.payment.pay.interfaces.imps;

import android.app.Activity;
import android.widget.Toast;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.BConstant;

import java.util.HashMap;

/**
 * 短信支付的回调：提示发送结果，再转给商家的回调
 */
public class PaySmsCallback implements ByPayCallback {

	private Activity mActivity;
	private ByPayCallback mMerchantCallback;

	public PaySmsCallback(Activity activity, ByPayCallback merchantCallback) {
		mActivity = activity;
		mMerchantCallback = merchantCallback;
	}

	@Override
	public void onPaySuccess(LanveriaPayResultCodes code, String msg) {
		showToast(BConstant.getSendResult(mActivity, BConstant.SEND_RESULT_KEY));
		if (mMerchantCallback != null) {
			mMerchantCallback.onPaySuccess(code, msg);
		}
	}

	@Override
	public void onPayFailure(LanveriaPayResultCodes code, String msg) {
		showToast(BConstant.getPaymentFail(mActivity, BConstant.PAYMENTFAIL_KEY));
		if (mMerchantCallback != null) {
			mMerchantCallback.onPayFailure(code, msg);
		}
	}

	@Override
	public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap) {
		if (mMerchantCallback != null) {
			mMerchantCallback.onOrderCreated(orderId, pmode, paramsMap);
		}
	}

	/**
	 * Toast is built on the UI thread through runOnUiThread, so the callbacks may arrive on any
	 * thread.
	 */
	private void showToast(final String msg) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

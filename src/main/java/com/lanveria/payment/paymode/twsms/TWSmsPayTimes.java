/*
 * Sends an SMS payment either as one request or, for amounts above 100, as a chain of 100-unit
 * requests driven by its own payment callbacks. payTWSms resets the counters and starts the chain.
 * When mTimes is above 1, each success or failure callback sends the next request before passing
 * the result on to the wrapped callback, so that callback hears one result per request.
 * sendRequest shows the progress dialog on the first send and closes it when it is called after
 * the count is used up.
 */
package com.lanveria.payment.paymode.twsms;

import android.app.Activity;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.LanveriaPayUtil;

import java.util.HashMap;

/**
 * <p>
 * 增加了发送次数的功能
 * </p>
 * 
 * <p>
 * 用于台湾短信连通次数
 * </p>
 * 
 */

public class TWSmsPayTimes implements ByPayCallback {

	private Activity mContext;
	// 监听的回调
	private ByPayCallback mByPayCallback;
	private HashMap<String, String> parameterMap;

	private int amt;// 充值总额
	private int mTimes = 0;// 充值多少次
	private int timeNum = 0;// 已经发送多少次

	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	public static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

	public TWSmsPayTimes(Activity context, ByPayCallback callback,
			HashMap<String, String> parameterMap) {
		this.mContext = context;
		this.mByPayCallback = callback;
		this.parameterMap = parameterMap;
		// Throws if the amt entry is missing or is not an integer string.
		amt = Integer.valueOf(this.parameterMap.get(BConstant.PAY_AMT)
				.toString());
	}

	public void payTWSms() {
		if (amt > 100) {
			// 进行连通
			mTimes = amt / 100;
			timeNum = 0;
			parameterMap.remove(BConstant.PAY_PRODUCTID);
			parameterMap.put(BConstant.PAY_AMT, "100");

			sendRequest();
		} else {
			LanveriaPayUtil.paySms(mContext, parameterMap, this, true);
		}

	}

	@Override
	public void onPaySuccess(LanveriaPayResultCodes resultCode, String jsonString) {

		if (mTimes > 1) {
			sendRequest();
		}

		if (mByPayCallback != null) {
			mByPayCallback.onPaySuccess(resultCode, jsonString);
		}
	}

	@Override
	public void onPayFailure(LanveriaPayResultCodes resultCode, String jsonString) {

		if (mTimes > 1) {
			sendRequest();
		}

		if (mByPayCallback != null) {
			mByPayCallback.onPayFailure(resultCode, jsonString);
		}
	}

	@Override
	public void onOrderCreated(String order, String pmode,
			HashMap<?, ?> paramsMap) {
		if (mByPayCallback != null) {
			mByPayCallback.onOrderCreated(order, pmode, paramsMap);
		}
	}

	private void sendRequest() {
		// Trace for mTimes 3: the calls with timeNum 0, 1 and 2 send, and the fourth closes the
		// dialog; timeNum still increments on that call.
		if (timeNum < mTimes) {
			if (timeNum == 0) {
				BProgressDialogUtil.showDialog(
						mContext,
						BConstant.getLoadingAlert(mContext,
								BConstant.LOADING_ALERT_KEY));

			}
			LanveriaPayUtil.paySms(mContext, parameterMap, this, false);
		} else {
			BProgressDialogUtil.closeDialog(mContext);
		}

		timeNum++;

	}
}

/*
 * Order-creation task for one pay mode. The base SimpleCreateOrderTask is built with this mode's
 * pmode value, and onPostExecute turns the JSON reply into a browser payment page through
 * BUtility.openPayPage, passing the reply's ORDER value as the order parameter.
 */
package com.lanveria.payment.paymode.mycard;

import android.content.Context;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.common.SimpleCreateOrderTask;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * MyCard 支付：在支付服务器创建 MyCard 订单，再用浏览器打开该订单的支付页；支付结果由服务器发货。
 */
public class MyCardCreateOrderTask extends SimpleCreateOrderTask {

	public MyCardCreateOrderTask(Context context, LanveriaOrderCreateCallback<JSONObject> callback, ByPayCallback payCallback) {
		super(context, callback, payCallback, PayModelEnum.MY_CARD.pmode);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task, or one without a payment callback, stops here, after the base class
		// has seen the result.
		if (isCancelled() || mPayCallback == null) {
			return;
		}
		if (result == null) {
			mPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_CREATE_ORDER_FAILED, "create MyCard order failed");
			return;
		}
		// Copies mParams so that adding the order number leaves the task's own parameters
		// unchanged. optString yields "" when ORDER is absent, and the page is still opened with
		// that empty order.
		HashMap<String, String> params = new HashMap<String, String>(mParams);
		params.put(BConstant.PAY_ORDER, result.optString("ORDER"));
		BUtility.openPayPage(mContext, params, mPayCallback);
	}
}

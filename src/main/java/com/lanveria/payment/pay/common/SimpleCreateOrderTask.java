/*
 * Creates a payment order on the server in the background and hands the order id to the pay
 * callback when it succeeds. doInBackground copies a fixed set of keys from the caller's params,
 * adds the pay mode and IMSI, and sends a GET to payment/create. It returns the inner result
 * object only when both the HTTP wrapper code and the JSON code are 200. onPostExecute merges that
 * object into a copy of the original params and calls onOrderCreated before the superclass handles
 * the result.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;

import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.CollectionUtil;
import com.lanveria.payment.util.SimUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 在支付服务器创建订单（payment/create），结果为服务器返回的 result 对象（含 ORDER），失败为 null
 */
public class SimpleCreateOrderTask extends CreateOrderTask<JSONObject> {

	protected ByPayCallback mPayCallback;
	private String mPmode;
	protected HashMap<String, String> mParams;

	public SimpleCreateOrderTask(Context context, LanveriaOrderCreateCallback<JSONObject> callback,
			ByPayCallback payCallback, String pmode) {
		super(context, callback);
		mPayCallback = payCallback;
		mPmode = pmode;
	}

	@Override
	protected JSONObject doInBackground(HashMap<String, String>... paramas) {
		// Only the first map is used. It is kept for onPostExecute, which merges it with the
		// server result.
		mParams = paramas[0];
		// Only these keys are sent; any other caller parameter stays local.
		String[] keysToCopy = { PARAM_SID, PARAM_APP_ID, PARAM_SITE_USER_ID, PARAM_SUM, PARAM_PRODUCT_TYPE, "mid", "productId" };
		HashMap<String, String> requestParams = CollectionUtil.copyFrom(mParams, keysToCopy);
		requestParams.put(PARAM_PAY_TYPE, mPmode);
		requestParams.put("imsi", SimUtil.getImsi(mContext));
		String url = BConstant.getPayApiCnHost(mContext, BConstant.NEW_PAYMENT_HOST_KEY, mParams) + "payment/create";
		HashMap<String, Object> result = BHttpRequest.requestNewGet(mContext, url, requestParams);
		// No response, or a non-200 wrapper code, returns null, and no order is reported.
		if (result == null || (Integer) result.get("code") != 200) {
			return null;
		}
		String resultStr = (String) result.get("result");
		BDebug.d(TAG, "result = " + resultStr);
		try {
			JSONObject response = new JSONObject(resultStr);
			// A JSON code other than 200 falls through to null, as does a parse error.
			if (response.getInt("code") == 200) {
				return response.getJSONObject("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (!isCancelled() && result != null && mPayCallback != null) {
			// Works on a copy so mParams is left unchanged. Server fields overwrite caller params
			// with the same name.
			HashMap<String, String> params = new HashMap<String, String>(mParams);
			params.putAll(BUtility.jsonToMap(result.toString()));
			// optString keeps a missing ORDER from throwing here.
			mPayCallback.onOrderCreated(result.optString("ORDER"), mPmode, params);
		}
		// The superclass runs after onOrderCreated, so the pay callback hears of the order first.
		super.onPostExecute(result);
	}
}

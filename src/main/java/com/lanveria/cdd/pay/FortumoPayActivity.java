/*
 * Starts a Fortumo payment from intent extras and reports the result exactly once through
 * PayAnswer. The order id is read from the orderinfo object inside the param JSON. On success the
 * whole param string is sent, on failure null, and onDestroy sends null if no result has arrived.
 * mAnswered stops the second answer that finish() followed by onDestroy would otherwise produce.
 */
package com.lanveria.cdd.pay;

import android.app.Activity;
import android.os.Bundle;

import com.lanveria.app.common.Logger;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.fortumo.Fortumo;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Fortumo 支付(pmode 99): 以 market_sid 为服务 id、订单号为商品名, 经支付SDK的 Fortumo 发起支付.
 * 支付成功时把支付参数回给Lua; 失败或未等到结果就关闭(取消)时回失败.
 */
public class FortumoPayActivity extends Activity {

	private static final String TAG = "FortumoPayActivity";

	private String mParam;
	/**
	 * Set by the first answer call; later calls, such as the one from onDestroy after a callback
	 * has finished the activity, are dropped.
	 */
	private boolean mAnswered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		int channel = extras.getInt("channel");
		int marketAppId = extras.getInt("market_app_id");
		int marketSid = extras.getInt("market_sid");
		String sitemid = extras.getString("sitemid");
		mParam = extras.getString("param");
		JSONObject orderInfo = null;
		try {
			// A malformed param or a missing orderinfo leaves orderInfo null, and the payment then
			// goes ahead with an empty order id.
			orderInfo = new JSONObject(mParam).optJSONObject("orderinfo");
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}
		String orderId = orderInfo == null ? "" : orderInfo.optString("orderid");
		Logger.d(TAG, "channel:" + channel + " market_app_id:" + marketAppId + " market_sid:" + marketSid
				+ " sitemid:" + sitemid + " orderid:" + orderId);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Fortumo.KEY_SERVICE_ID, String.valueOf(marketSid));
		params.put(Fortumo.KEY_IN_APP_SECRET, String.valueOf(marketAppId));
		params.put("order", orderId);
		new Fortumo(this).doLanveriaPayment(orderId, null, params, new ByPayCallback() {
			@Override
			public void onPaySuccess(LanveriaPayResultCodes code, String msg) {
				// Success answers with the original param string, not with anything from the
				// callback.
				answer(mParam);
				finish();
			}

			@Override
			public void onPayFailure(LanveriaPayResultCodes code, String msg) {
				Logger.d(TAG, "onPayFailure: " + msg);
				answer(null);
				finish();
			}

			@Override
			public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// 未等到结果就关闭: 取消
		answer(null);
		super.onDestroy();
	}

	private void answer(String result) {
		if (!mAnswered) {
			mAnswered = true;
			PayAnswer.send(result);
		}
	}
}

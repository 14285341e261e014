package com.lanveria.cdd.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.lanveria.app.common.Logger;

import org.json.JSONObject;

import mp.MpUtils;

/**
 * Fortumo 支付(pmode 99): 以 market_sid 为服务 id、订单号为商品名发起支付, 等 Fortumo 的支付状态广播.
 * 支付成功时把支付参数回给Lua; 失败或未等到结果就关闭(取消)时回失败.
 */
public class FortumoPayActivity extends Activity {

	private static final String TAG = "FortumoPayActivity";
	private static final String ACTION_PAYMENT_STATUS_CHANGED = "mp.info.PAYMENT_STATUS_CHANGED";

	private String mParam;
	private String mOrderId;
	private boolean mAnswered = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 只处理本次订单的状态; 1 为等待中
			int status = intent.getIntExtra("billing_status", 0);
			Logger.d(TAG, "billing_status:" + status + " product_name:" + intent.getStringExtra("product_name"));
			if (!mOrderId.equals(intent.getStringExtra("product_name")) || status == 1) {
				return;
			}
			answer(status == 2 ? mParam : null);
			finish();
		}
	};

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
			orderInfo = new JSONObject(mParam).optJSONObject("orderinfo");
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}
		mOrderId = orderInfo == null ? "" : orderInfo.optString("orderid");
		Logger.d(TAG, "channel:" + channel + " market_app_id:" + marketAppId + " market_sid:" + marketSid
				+ " sitemid:" + sitemid + " orderid:" + mOrderId);
		if (mOrderId.length() == 0) {
			answer(null);
			finish();
			return;
		}

		String permission = getPackageName() + ".PAYMENT_BROADCAST_PERMISSION";
		IntentFilter filter = new IntentFilter(ACTION_PAYMENT_STATUS_CHANGED);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, permission, null, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, permission, null);
		}
		MpUtils.makePayment(this, String.valueOf(marketSid), String.valueOf(marketAppId), mOrderId);
	}

	@Override
	protected void onDestroy() {
		// 未等到结果就关闭: 取消
		answer(null);
		if (mOrderId.length() > 0) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void answer(String result) {
		if (!mAnswered) {
			mAnswered = true;
			PayAnswer.send(result);
		}
	}
}

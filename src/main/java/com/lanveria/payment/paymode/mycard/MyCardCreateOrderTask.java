package com.lanveria.payment.paymode.mycard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.common.SimpleCreateOrderTask;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.util.BConstant;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * MyCard 支付：在支付服务器创建 MyCard 订单，再用浏览器打开该订单的支付页；支付结果由服务器发货。
 */
public class MyCardCreateOrderTask extends SimpleCreateOrderTask {

	private ByPayCallback mPayCallback;
	private HashMap<String, String> mPayParams;

	public MyCardCreateOrderTask(Context context, LanveriaOrderCreateCallback<JSONObject> callback, ByPayCallback payCallback) {
		super(context, callback, payCallback, PayModelEnum.MY_CARD.pmode);
		mPayCallback = payCallback;
	}

	@Override
	protected JSONObject doInBackground(HashMap<String, String>... paramas) {
		mPayParams = paramas[0];
		return super.doInBackground(paramas);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled() || mPayCallback == null) {
			return;
		}
		if (result == null) {
			mPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_CREATE_ORDER_FAILED, "create MyCard order failed");
			return;
		}
		Uri.Builder builder = Uri.parse(BConstant.getPayOldHost(mContext, BConstant.OLD_PAYMENT_HOST_KEY)).buildUpon();
		builder.appendQueryParameter(BConstant.PAY_SID, mPayParams.get(BConstant.PAY_SID));
		builder.appendQueryParameter(BConstant.PAY_APP_ID, mPayParams.get(BConstant.PAY_APP_ID));
		builder.appendQueryParameter(BConstant.PAY_MID, mPayParams.get(BConstant.PAY_MID));
		builder.appendQueryParameter(BConstant.PAY_PMODE, PayModelEnum.MY_CARD.pmode);
		builder.appendQueryParameter(BConstant.PAY_AMT, mPayParams.get(BConstant.PAY_AMT));
		builder.appendQueryParameter(BConstant.PAY_ORDER, result.optString("ORDER"));
		try {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
		} catch (Exception e) {
			mPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, e.toString());
		}
	}
}

/*
 * Routes a payment request to one channel implementation chosen by the pmode string. requestCommon
 * hands the request to requestPay, which maps pmode to a PayModelEnum value and starts that
 * channel. The caller's parameter map and callback pass through unchanged. Unsupported channels,
 * and any exception thrown while a channel starts, produce a toast and an onPayFailure with
 * STATUS_FAILURE.
 */
package com.lanveria.payment.pay.proxy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.bianlifu.BianLiFuPay;
import com.lanveria.payment.paymode.checkout.CheckoutPay;
import com.lanveria.payment.paymode.easy2pay.Easy2Pay;
import com.lanveria.payment.paymode.fortumo.Fortumo;
import com.lanveria.payment.paymode.mycard.MyCardCreateOrderTask;
import com.lanveria.payment.paymode.twmobile.TWMPaySdk;
import com.lanveria.payment.paymode.twsms.TWSmsPay;
import com.lanveria.payment.util.BConstant;

import java.util.HashMap;

import org.json.JSONObject;

public class LanveriaPayProxy {
	public static final String tag = LanveriaPayProxy.class.getSimpleName();
	/**
	 * Every channel this class creates receives this context; CHECKOUT and TW_BIANLIFU cast it to
	 * Activity, so those channels need an Activity here.
	 */
	private Context mContext;

	// 用户在网站的id
	public static final String KEY_SITE_USER_ID = "sitemid";
	// 玩家的一个unicode
	public static final String KEY_MID = "mid";
	// 网站id
	public static final String KEY_SITE_ID = "sid";
	// 产品类型
	public static final String KEY_PRODUCT_TYPE = "ptype";
	// 充值金额
	public static final String KEY_SUM = "amt";
	// 应用id
	public static final String KEY_APP_ID = "appid";

	public LanveriaPayProxy(Context context) {
		this.mContext = context;
	}

	/**
	 * 
	 * 支付总口
	 * 
	 * @param pmode
	 * @param params
	 *            "sitemid", "mid", "sid", "ptype", "amt" 等支付参数
	 * @param callback
	 */
	public void requestCommon(String pmode, HashMap<String, String> params, ByPayCallback callback) {
		requestPay(pmode, params, callback);
	}

	/**
	 * 获取订单
	 * 
	 * @param pmode
	 * @param params
	 * @param callback
	 */
	private void requestPay(String pmode, HashMap<String, String> params, ByPayCallback callback) {
		try {
			// The catch below receives only exceptions raised synchronously on this thread, such
			// as a failed Activity cast or an amount that a channel cannot parse.
			PayModelEnum payModel = PayModelEnum.getModelByPmode(pmode);
			Log.d(tag, "type = " + pmode);
			switch (payModel) {
			case MY_CARD:
                 new MyCardCreateOrderTask(mContext, new LanveriaOrderCreateCallback<JSONObject>() {
					@Override
					public void onCallback(JSONObject result) {
					}
				},callback).execute(params);
                break;
			case CHECKOUT:
				// CheckoutPay is a shared instance, and getInstance replaces its stored callback
				// with this one, which is where its purchase results are delivered.
				CheckoutPay.getInstance((Activity) mContext, callback).doLanveriaPayment(null, null, params, callback);
				break;
			case TAIWAN_SMS:
				new TWSmsPay(mContext).doLanveriaPayment(null, null, params, callback);
				break;
			case FORTUMO:
				new Fortumo(mContext).doLanveriaPayment(null, null, params, callback);
				break;
			case EASY_2_PAY_MALAYSIA:
			case EASY_2_PAY_THAILAND:
				// Only the Easy2Pay channels receive an order id, taken from the caller's "order"
				// entry; the other channels get null.
				String orderId = params.get("order");
				new Easy2Pay(mContext).doLanveriaPayment(orderId, null, params, callback);
				break;
			case MOL_MOBILE:

				break;
			case TWMOBILE:
				new TWMPaySdk(mContext).doLanveriaPayment(null, null, params, callback);
				break;
			case TW_BIANLIFU:
				new BianLiFuPay(mContext).doLanveriaPayment(null, null, params, callback);
				break;
			default:
				Toast.makeText(mContext, BConstant.getPaymentchannelError(mContext, BConstant.PAYMENTCHANNELERROR_KEY), Toast.LENGTH_SHORT).show();
				// The callback may be null on this path, but BianLiFuPay invokes it without a
				// check.
				if (callback != null) {
					callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "unsupported pmode " + pmode);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, BConstant.getParamFormatError(mContext,BConstant.PARAMFORMATERROR_KEY), Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, e.toString());
			}
		}
	}
}

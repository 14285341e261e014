/*
 * Entry point for SDK-type pay modes. It logs the mode and hands pmode, params and callback to a
 * new LanveriaPayProxy built for the given activity.
 */
package com.lanveria.payment.util;

import android.app.Activity;

import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;

import java.util.HashMap;

/**
 * sdk 类支付的入口：交给 LanveriaPayProxy，由各支付方式自己创建订单
 */
public class BPayProxy {

	public void openSdkWindow(Activity activity, String pmode, HashMap<String, String> params, ByPayCallback callback) {
		BDebug.d("BPayProxy", "openSdkWindow pmode: " + pmode);
		new LanveriaPayProxy(activity).requestCommon(pmode, params, callback);
	}
}

/*
 * Runs a payment through a MeasyClient transaction and turns its activity result into a
 * ByPayCallback outcome. doLanveriaPayment reads the account, service code, app key, order, amount
 * and description from params and registers an onActivityResult listener with
 * ByActivityLifeCycleManager. It starts the transaction only after that, so the result cannot
 * arrive before the listener exists.
 */
package com.lanveria.payment.paymode.bianlifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.ByActivityLifeCycleManager;
import com.walkgame.measy.client.MeasyClient;

import java.util.HashMap;

public class BianLiFuPay implements LanveriaPayable {
	private static final boolean IS_RELEASE_VERSION = true;
	static final String tag = BianLiFuPay.class.getSimpleName();
	private Context mContext;

	public BianLiFuPay(Context context) {
		this.mContext = context;
	}

	@Override
	public void doLanveriaPayment(String orderId, String productName, HashMap<String, String> params, final ByPayCallback callback) {
		// The check only covers whether the two keys are present, so an empty value passes. The
		// callback must be non-null, since it is called without a check.
		if (!params.containsKey("account") || !params.containsKey("serviceCode")) {
			callback.onPayFailure(LanveriaPayResultCodes.STATUS_CREATE_ORDER_FAILED, "account or serviceCode is empty!");
			return;
		}
        final String account = params.get("account");
        final String serviceCode = params.get("serviceCode");
		final String appKey = params.get("appKey");
        MeasyClient client = new MeasyClient(account, appKey, serviceCode, (Activity) mContext);
		final String appOrderId = params.get("order");
		// A missing or non-numeric "amt" throws here, before any listener is registered; when
		// called through LanveriaPayProxy, that reaches its catch and is reported as
		// STATUS_FAILURE.
		final double price = Double.valueOf(params.get("amt"));
        final String desc = params.get("desc");
        BDebug.i(tag, "appKey: " + appKey + ", orderId: " + appOrderId + ", price: " + price + ", account: " + account + ", serviceCode: " + serviceCode);
		ByActivityLifeCycleManager manager = ByActivityLifeCycleManager.getInstance();
        manager.registerListener(ByActivityLifeCycleManager.ByActivityLifeCycleEvent.onActivityResult, new ByActivityLifeCycleManager.ByActivityLifeCycleListener() {
            // The flag stays false until a result with this transaction's request code arrives, so
            // isJustOnce reports false for unrelated results and true once the matching one has
            // been handled.
            private boolean handled;

            @Override
            public void onEvent(ByActivityLifeCycleManager.ByActivityLifeCycleEvent event, Object... params) {
                // Here params is the event's varargs, which shadows the payment map; it holds the
                // request code, the result code and the Intent, in that order.
                int requestCode = (int) params[0];
                int resultCode = (int) params[1];
                Intent data = (Intent) params[2];
                if (requestCode == 55968) {
                    handled = true;
                    if (null != data) {
                        String trxNo = data.getStringExtra("trx_result_param_trxno");
                        String measyTrxNo = data.getStringExtra("trx_result_param_measy_trxno");
                        // Result code 200 counts as success. Any other code fails with the code
                        // and the client's transaction number, e.g. code 0 with trxNo "T1" gives
                        // "0---T1".
                        if (resultCode == 200) {
                            callback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, null);
                        } else {
                            callback.onPayFailure(LanveriaPayResultCodes.STATUS_CREATE_ORDER_FAILED, resultCode + "---" + trxNo);
                        }
                        BDebug.d(tag, "resultCode: " + resultCode + ", trxNo: " + trxNo + ", measyTrxNo: " + measyTrxNo);
                    } else {
                        // Without an Intent there is no transaction number, so the app's own order
                        // id is reported instead.
                        callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, resultCode + "---" + appOrderId);
                    }
                }
            }

            @Override
            public boolean isJustOnce() {
                return handled;
            }
        });
        client.executeTrx(appOrderId, price, desc, IS_RELEASE_VERSION);
	}
}

/*
 * Handles a billing status broadcast and relays its outcome to the callback held in the static
 * field LanveriaPayDView.mLanveriaPayResultCallback, after logging the payment code and product
 * name. A status of 2 reports success, 1 reports nothing, and any other value reports failure.
 * When the callback field is null, the result is only logged.
 */
package com.lanveria.payment.paymode.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.view.LanveriaPayDView;

public class PaymentStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Bundle.getInt returns 0 when billing_status is absent, so a broadcast without that extra
        // takes the failure path.
        Bundle b = intent.getExtras();
        // These are the INTENT parameter names used for all statuses:
        int billingStatus = b.getInt("billing_status");
        BDebug.d("PaymentStatusReceiver", "- payment_code:    " + b.getString("payment_code"));
        BDebug.d("PaymentStatusReceiver", "- product_name:    " + b.getString("product_name"));
        // 2: billed
        if (billingStatus == 2) {
            if(LanveriaPayDView.mLanveriaPayResultCallback!= null){
                LanveriaPayDView.mLanveriaPayResultCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS,
                        "Billing Success");
            }
            BDebug.d("PaymentStatusReceiver", "PaymentStatusReceiver billingStatus: billingStatus sucess");
        } else {
            // Status 1 means the payment is pending, so no result is sent yet. Every other value
            // except 2, including a missing status, is sent as a failure.
            BDebug.d("PaymentStatusReceiver", "PaymentStatusReceiver billingStatus:" + billingStatus);
            // 1: pending, no result yet
            if(billingStatus != 1){
                if(LanveriaPayDView.mLanveriaPayResultCallback!= null){
                    LanveriaPayDView.mLanveriaPayResultCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE,
                            "Billing Failed");
                }
            }
        }
    }

}

/* Stand-in for the Coda Payments SDK's result callback: not the real SDK. */
package com.codapayments.sdk.interfaces;

import com.codapayments.sdk.model.PayResult;

public interface PaymentResultHandler {

	void handleClose(PayResult payResult);

	void handleResult(PayResult payResult);
}

/* Stand-in for the Coda Payments SDK's payment result: not the real SDK. Result code 0 is paid. */
package com.codapayments.sdk.model;

public class PayResult {

	private final int resultCode;

	public PayResult(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}
}

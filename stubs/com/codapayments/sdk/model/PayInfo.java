/* Stand-in for the Coda Payments SDK's order: not the real SDK. */
package com.codapayments.sdk.model;

import java.util.ArrayList;

public class PayInfo {

	private final String apiKey;
	private final String orderId;
	private final short country;
	private final short currency;
	private final String environment;
	private final ArrayList<ItemInfo> items;

	public PayInfo(String apiKey, String orderId, short country, short currency, String environment,
			ArrayList<ItemInfo> items) {
		this.apiKey = apiKey;
		this.orderId = orderId;
		this.country = country;
		this.currency = currency;
		this.environment = environment;
		this.items = items;
	}

	/** For the stand-in SDK: whether the order has anything to pay for. */
	public boolean hasItems() {
		return items != null && !items.isEmpty();
	}
}

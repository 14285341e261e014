/* Stand-in for the Coda Payments SDK's order item: not the real SDK. */
package com.codapayments.sdk.model;

public class ItemInfo {

	private final String code;
	private final String name;
	private final double price;
	private final short type;

	public ItemInfo(String code, String name, double price, short type) {
		this.code = code;
		this.name = name;
		this.price = price;
		this.type = type;
	}
}

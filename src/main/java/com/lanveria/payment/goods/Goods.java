/*
 * Holds one goods record: order parameters as string pairs, two coin counts and a price, set and
 * read through plain accessors.
 */
package com.lanveria.payment.goods;

import java.util.HashMap;

/**
 * 商品：服务器返回的一条商品数据
 */
public class Goods {

	/**
	 * 首充商品标识的字段名："1" 只在首充时显示，"-1" 首充时不显示
	 */
	public static String GOOD_FIRST_PAY_KEY = "firstPay";

	// 下单参数（amt、desc、productId、ptype ...）
	private HashMap<String, String> parameterMap = new HashMap<String, String>();
	// 平台币（pcoins）
	private int bLanveriaCoins;
	// 游戏币（pchips）
	private int bGameCoins;
	// 价格
	private double bPrice;

	/**
	 * Returns the stored map itself, not a copy, so a caller's changes show up in this Goods.
	 */
	public HashMap<String, String> getParameterMap() {
		return parameterMap;
	}

	/**
	 * Stores the given reference; later changes to that map show up here, and null is accepted.
	 */
	public void setParameterMap(HashMap<String, String> parameterMap) {
		this.parameterMap = parameterMap;
	}

	public int getBLanveriaCoins() {
		return bLanveriaCoins;
	}

	public void setBLanveriaCoins(int bLanveriaCoins) {
		this.bLanveriaCoins = bLanveriaCoins;
	}

	public int getBGameCoins() {
		return bGameCoins;
	}

	public void setBGameCoins(int bGameCoins) {
		this.bGameCoins = bGameCoins;
	}

	public double getBPrice() {
		return bPrice;
	}

	public void setBPrice(double bPrice) {
		this.bPrice = bPrice;
	}
}

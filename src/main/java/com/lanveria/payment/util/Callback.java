/*
 * Single-method callback carrying one value of type T, used here for goods lists and sent SMS
 * text.
 */
package com.lanveria.payment.util;

/**
 * 通用回调
 */
public interface Callback<T> {

	public void onCallback(T t);
}

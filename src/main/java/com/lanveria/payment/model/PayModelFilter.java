package com.lanveria.payment.model;

import android.content.Context;

/**
 * Implementations are created with newInstance, so they need an accessible no-arg constructor.
 */
public interface PayModelFilter {

	
	/**
	 * 用于对支付方式的过滤
	 * @param context
	 * @return true -  符合过滤条件，不显示 ; false - 不符合过滤条件， 则显示
	 */
	public boolean needFiltered(Context context);
}

/*
 * Filters out this payment mode unless the current operator is TaiwanDaGeDa or TaiwanZhongHua:
 * needFiltered returns false for those two and true otherwise.
 */
package com.lanveria.payment.paymode.twmobile;

import android.content.Context;

import com.lanveria.payment.model.PayModelFilter;
import com.lanveria.payment.util.Operator;

public class TwMobileFilter implements PayModelFilter {
	@Override
	public boolean needFiltered(Context context) {
		boolean isFiltered = false;
		switch (Operator.getCurrentOperator(context)) {
		case TaiwanDaGeDa:
		case TaiwanZhongHua:
			isFiltered = false;
			break;
		default:
			isFiltered = true;
			break;
		}
		return isFiltered;
	}
}

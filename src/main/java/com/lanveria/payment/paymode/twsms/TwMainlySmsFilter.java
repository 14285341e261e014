/*
 * Reports the payment mode as not filtered only when the current operator is one of five listed
 * Taiwan carriers; every other operator is filtered.
 */
package com.lanveria.payment.paymode.twsms;

import android.content.Context;

import com.lanveria.payment.model.PayModelFilter;
import com.lanveria.payment.util.Operator;

public class TwMainlySmsFilter implements PayModelFilter
{

	@Override
	public boolean needFiltered(Context context)
	{
		boolean isFiltered = true;
		Operator operator = Operator.getCurrentOperator(context);
		switch (operator)
		{
			case TaiwanDaGeDa:
			case TaiwanYuanChuan:
			case TaiwanWeiBao:
			case TaiwanYaTai:
			case TaiwanZhongHua:
				isFiltered = false;
				break;
		}

		return isFiltered;
	}
}

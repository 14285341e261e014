/*
 * Reports that the Fortumo pay mode must be filtered out when the current operator is ChinaMobile,
 * ChinaUnion or ChinaTelecom, and kept for every other operator.
 */
package com.lanveria.payment.paymode.fortumo;

import android.content.Context;

import com.lanveria.payment.model.PayModelFilter;
import com.lanveria.payment.util.Operator;

/**
 * 调用fortumo支付时的过滤模式
 *
 */
public class FortumoFilter implements PayModelFilter{

    /**
     * 运营商为中国移动，中国联通，中国电信时需要过滤fortumo通道
     */
    @Override
    public boolean needFiltered(Context context) {
        boolean needFilted = false;
        Operator operator = Operator.getCurrentOperator(context);
        switch (operator) {
        case ChinaMobile:
        case ChinaUnion:
        case ChinaTelecom:
            needFilted = true;
            break;

        default:
            needFilted = false;
            break;
        }
        return needFilted;
    }

}

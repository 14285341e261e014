/*
 * Narrows a goods list to the prices the current SMS operator can bill, and tells the pay-model
 * layer whether this mode should be filtered out. doFilter asks getSupportedPrice for the
 * operator's price table and deletes every item whose price is not in it. needFiltered exempts the
 * six Malaysian and Thai operators that the table covers and returns true for all others.
 */
package com.lanveria.payment.paymode.easy2pay;

import android.content.Context;

import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.goods.GoodsFilter;
import com.lanveria.payment.model.PayModelFilter;
import com.lanveria.payment.util.Operator;

import java.util.List;

/**
 * 短信支付的商品筛选器
 *
 */
public class Easy2PayFilter implements GoodsFilter, PayModelFilter {

    @Override
    public void doFilter(Context context, List<Goods> goods) {

        if (goods == null || goods.size() == 0)
            return;

        double[] supportedPrice = getSupportedPrice(context);

        // An operator with no price table leaves nothing billable, so the whole list is emptied.
        if (supportedPrice == null || supportedPrice.length == 0) {
            goods.clear();
            return;
        }

        int index;
        // Walking from the end keeps the indices of unvisited items valid after
        // goods.remove(index).
        for (index = goods.size()-1; index >= 0; index--) {
            Goods item = goods.get(index);
            double price = item.getBPrice();
            // 价格不在支持列表中的商品被移除
            boolean supported = false;
            for (double allowedPrice : supportedPrice) {
                // Prices must match exactly as doubles: on Celcom, an item priced 3 is kept and
                // one priced 4 is dropped.
                if (allowedPrice == price) {
                    supported = true;
                    break;
                }
            }
            if (!supported) {
                goods.remove(index);
            }
        }
    }

    public double[] getSupportedPrice(Context context) {
        Operator operator = Operator.getCurrentOperator(context);
        double[] supportedPrice = null;
        switch (operator) {
        case MalaysiaMaxis:
            supportedPrice = new double[]{ 1, 3, 5, 10, 20, 30, 40, 50 };
            break;

        case MalaysiaCelcom:
            supportedPrice = new double[]{ 1, 3, 5, 10 };
            break;

        case MalaysiaDiGi:
            supportedPrice = new double[]{ 3, 5, 10, 20, 30, 50 };
            break;

        case ThailandAis:
        case ThailandDtac:
        case ThailandTrueMove:
            supportedPrice = new double[]{ 49, 99, 149 };
            break;

        // Any other operator gets null, which doFilter treats as having no supported price.
        default:
            break;
        }
        return supportedPrice;
    }

    @Override
    public boolean needFiltered(Context context) {
        Operator operator = Operator.getCurrentOperator(context);
        boolean needFilted = true;
        switch (operator) {
        case MalaysiaMaxis:
        case MalaysiaCelcom:
        case MalaysiaDiGi:
        case ThailandAis:
        case ThailandDtac:
        case ThailandTrueMove:
            //这几个属于短信支付，不需要过滤
            needFilted = false;
            break;

        default:
            break;
        }
        return needFilted;
    }

}

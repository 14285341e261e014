/*
 * Lets a pluggable filter drop goods from the shared list in place, given a Context.
 */
package com.lanveria.payment.goods;

import android.content.Context;

import java.util.List;

/**
 * 商品过滤器：直接在列表上删除不显示的商品。实现类通过 newInstance 创建，需要无参构造。
 */
public interface GoodsFilter {

	public void doFilter(Context context, List<Goods> goods);
}

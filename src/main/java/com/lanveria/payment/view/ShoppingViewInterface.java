package com.lanveria.payment.view;

import android.view.View;

/**
 * 商城视图：由 ByPayApi.requestGoodsView 返回，游戏把 getView() 加到自己的布局上。
 */
public interface ShoppingViewInterface {
	View getView();
}

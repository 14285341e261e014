/*
 * Base for a pay-mode page. It holds the inflated layout in content and forwards each payment
 * result to the callback given at construction, dropping results when that callback is null.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.Callback;

import java.util.HashMap;
import java.util.List;

/**
 * 商城里一种支付方式的页面。构造时把页面布局填充到 content，子类在自己的构造里调用 initUI() 和 setListener()；
 * 商品列表加载后由 onCallback 送到页面。页面自己作为支付回调传给 LanveriaPayUtil，结果转给商城的回调。
 */
public abstract class DynamicInflateView implements ByPayCallback, Callback<List<Goods>> {

	protected View content;
	private ByPayCallback mCallback;

	public DynamicInflateView(Activity activity, int layoutResId, ByPayCallback callback) {
		// Inflated without a parent, so the root's layout params are lost. Whoever adds content
		// supplies new ones, as LanveriaPayDView does with MATCH_PARENT.
		content = LayoutInflater.from(activity).inflate(layoutResId, null);
		mCallback = callback;
	}

	public abstract void initUI();

	public abstract void setListener();

	/** 页面显示到商城时调用 */
	public abstract void init();

	/** 切换币种：1 为平台币（pcoins），其他为游戏币（pchips） */
	public abstract void changeType(int type);

	@Override
	public void onPaySuccess(LanveriaPayResultCodes code, String msg) {
		if (mCallback != null) {
			mCallback.onPaySuccess(code, msg);
		}
	}

	@Override
	public void onPayFailure(LanveriaPayResultCodes code, String msg) {
		if (mCallback != null) {
			mCallback.onPayFailure(code, msg);
		}
	}

	@Override
	public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap) {
		if (mCallback != null) {
			mCallback.onOrderCreated(orderId, pmode, paramsMap);
		}
	}
}

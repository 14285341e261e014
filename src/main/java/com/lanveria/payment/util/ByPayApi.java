/*
 * Static entry points the host app calls into the payment module. init stores basic info and
 * starts the config preload. requestGoodsView refreshes basic info, obtains the shopping view and
 * fires onCreate to registered lifecycle listeners. The available-pay-model methods read the
 * stored list and filter it. notifyDestroy and notifyonActivityResult forward host activity events
 * to ByActivityLifeCycleManager.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.checkout.CheckoutPay;
import com.lanveria.payment.util.ByActivityLifeCycleManager.ByActivityLifeCycleEvent;
import com.lanveria.payment.view.LanveriaPayDView;
import com.lanveria.payment.view.ShoppingViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class ByPayApi {
	/**
	 * This value is "com.lanveria.payment.util.ByPayApi.ACTION_PRELOAD_FINISHED". BPayConfigUtil
	 * broadcasts it when a preload finishes.
	 */
	public final static String ACTION_PRELOAD_FINISHED=ByPayApi.class.getName()+".ACTION_PRELOAD_FINISHED";
	private static ShoppingViewInterface mLanveriaPayDView;

	/**
	 * 在支付前调用这个函数，来获取相关的支付组件
	 * 
	 * @param activity
	 *            ：主Activity
	 * @param callback
	 *            ：回调函数
	 * @param pairs
	 *            ：基本信息参数
	 * @return
	 */
	public static ShoppingViewInterface requestGoodsView(Activity activity,
			ByPayCallback callback, NameValuePair... pairs) {
		updateBasicInfo(pairs);
		mLanveriaPayDView = LanveriaPayDView.getInstance(activity, callback);
		// Only listeners registered before this call receive onCreate, and one-shot ones are
		// removed afterwards.
		ByActivityLifeCycleManager.getInstance().notify(
				ByActivityLifeCycleEvent.onCreate);
		return mLanveriaPayDView;
	}

	public static List<PayModelEnum> getAvailablePayModels(Context context) {
		// 获取符合版本的支付列表
		List<PayModelEnum> availablePayModels = BUtility.getPayList(context);
		availablePayModels = filterPayModels(availablePayModels, context);

		// 列表为空时重置配置更新标记
		if (availablePayModels == null || availablePayModels.size() == 0) {
			// An empty or null list sets the stored updated marker to 0, so the next preload sends
			// updated=0.
			BPayConfigUtil.resetPreloadConfig(context);
		}
		return availablePayModels;
	}

	public static List<PayModelEnum> filterPayModels( List<PayModelEnum> availablePayModels,Context context) {
		if (availablePayModels != null) {
			// Filters in place, changing the list passed in. After a removal, i-- makes the loop
			// check the element that shifted into slot i. For [A, B, C] with B filtered, B is
			// removed at i=1, i drops to 0, and the loop then checks C at i=1.
			for(int i = 0; i < availablePayModels.size(); i++){
				PayModelEnum payMode=availablePayModels.get(i);
				if (payMode.needFiltered(context)) {
					availablePayModels.remove(i);
					i--;
				}
			}
			return availablePayModels;
		} else {
			return availablePayModels;
		}
	}

	/**
	 * 获取展示用的可用的短信列表，用于反应商家的大厅显示
	 * 
	 * @param context
	 *            Activity或Application都可以使用
	 * @return
	 */
	public static List<PayModelEnum> getAvailableSmsPayModels(Context context) {
		ArrayList<PayModelEnum> availablePayModelList = new ArrayList<PayModelEnum>();
		List<PayModelEnum> availablePayModels = getAvailablePayModels(context);
		if (availablePayModels != null) {
			for (PayModelEnum payModel : availablePayModels) {
				if (payModel != null) {
					// Matches payType case-insensitively and skips null entries. The result is a
					// new list that is never null and is empty when nothing matches.
					if ("sms".equalsIgnoreCase(payModel.payType)) {
						availablePayModelList.add(payModel);
					}
				}
			}
		}
		return availablePayModelList;
	}

	/**
	 * 退出回收
	 */
	public static void notifyDestroy() {
		ByActivityLifeCycleManager.getInstance().notify(ByActivityLifeCycleEvent.onDestroy);
	}
	public static void notifyonActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Listeners get the params array as boxed requestCode, then resultCode, then data.
		ByActivityLifeCycleManager.getInstance().notify(ByActivityLifeCycleEvent.onActivityResult, requestCode, resultCode, data);
		// CheckoutPay listens only for onDestroy, so the Play purchase result is handed to it here.
		if (CheckoutPay.getInstance(null, null) != null) {
			CheckoutPay.getInstance(null, null).onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * 可选 方法
	 * 
	 * @param pairs
	 */
	public static void updateBasicInfo(NameValuePair... pairs) {
		BConstant.updateBasicInfo(pairs);
	}

	/**
	 * 设置基本信息并预加载支付配置
	 * 
	 * @param context
	 */
	public static void init(Application context, HashMap<String, String> extras) {
		BConstant.setBasicInfo(extras);
		// Runs after setBasicInfo, since preLoadConfigInfo reads the basic info map and requests
		// nothing when it is null.
		BPayConfigUtil.preLoadConfigInfo(context);
		initPays(context);
	}

	private static void initPays(Application context){
		//暂无
	}
	
	/**
	 * 设置大厅界面商品是否可用的监听
	 * 
	 * @param listener
	 */
	public static void setOnGoodsTypeStatuChangedListener(
			OnGoodsAvailableStatuChangedListener listener) {
		// Held in one static field, so a new listener replaces the previous one.
		BConstant.mOnGoodsAvailableStatuChangedListener = listener;
	}

	public static interface OnGoodsAvailableStatuChangedListener {
		/**
		 * @param array
		 *            商品是否可用，值包括true和false
		 */
		void onGoodsAvailableStatuChanged(SparseArray<Boolean> array);
	}
}

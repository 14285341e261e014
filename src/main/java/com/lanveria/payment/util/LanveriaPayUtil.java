/*
 * Starts a payment for a chosen PayModelEnum. payDirectly validates the goods parameters, builds
 * the processed parameter map and dispatches on payType to an SDK window, a web flow or SMS. Three
 * SMS models first show a confirm dialog, whose OK starts the payment and whose cancel reports
 * failure. paySms sets up flow statistics, then sends the SMS payment through a wrapper callback.
 * The wrapper forwards results to the caller, records success as ptype 1 or failure as ptype 2,
 * and sends the pay data.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanveria.payment.R;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.imps.PaySmsCallback;
import com.lanveria.payment.paymode.twsms.TWSmsPayTimes;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.pdata.StatisticsManager;

import java.util.HashMap;

public class LanveriaPayUtil {
	final static String tag = LanveriaPayUtil.class.getSimpleName();
	/**
	 * @param activity 商家的activity。
	 * @param goodsParams MAP参数
	 * @param model       从paymodel的枚举获取
	 * @param callback    商家的回调
	 */
	
	public static void payDirectly(final Activity activity,
			final HashMap<String, String> goodsParams,final PayModelEnum model,
			final ByPayCallback callback) {		
		
		// Invalid parameters end the call without any callback.
		if(!BUtility.checkGoodsParameter(activity, goodsParams)){
			return;
		}
		
		final HashMap<String, String> processedParams = BConstant.setParameterMap(goodsParams);
		//检测基本变量如：sid,appid,是否为空
		BConstant.checkBasicInfo();
		
		// A payType other than sdk, web or sms does nothing.
		final String payType = model.payType;
		if ("sdk".equals(payType)) {
			new BPayProxy().openSdkWindow(activity, model.pmode, processedParams, callback);
		} else if ("web".equals(payType)) {
			BUtility.startByMode(activity, model.pmode, processedParams, callback);
		} else if ("sms".equals(payType)) {
			if (model == PayModelEnum.TAIWAN_SMS || model == PayModelEnum.EASY_2_PAY_MALAYSIA  || model == PayModelEnum.EASY_2_PAY_THAILAND) {
				//支付前弹出确认框
				BDialogUtilNew dialog = new BDialogUtilNew(activity, true);
				BDebug.d(tag, "params: "+processedParams);
				String name = processedParams.get("desc");
				// amt must be a numeric string, since Double.valueOf throws on null or non-numeric
				// text.
				double price = Double.valueOf(processedParams.get("amt"));
				String showTxt = activity.getResources().getString(R.string.fanti_sms_tip_dialog, name, price);
				// The empty title leaves the layout's title text as it is. The non-empty cancel
				// label makes the cancel button visible.
				dialog.showDialog("", showTxt, "取消", "確定", new BDialogUtilNew.IDealDialog() {
					
					@Override
					public void okDeal(View v) {
						if (model == PayModelEnum.TAIWAN_SMS) {
							TWSmsPayTimes smsPayTimes = new TWSmsPayTimes(activity, callback, processedParams);
							smsPayTimes.payTWSms();
						} else if (model == PayModelEnum.EASY_2_PAY_MALAYSIA  || model == PayModelEnum.EASY_2_PAY_THAILAND) {
							// processedParams goes through checkGoodsParameter and setParameterMap
							// again inside paySms.
							paySms(activity, processedParams, callback, true);
						}
					}
					
					@Override
					public void cancleDeal(View v) {
						if(callback != null){
							// Only the cancel button reaches here. Closing the dialog with the
							// back key calls neither handler method, so the caller gets no
							// callback.
							callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE,"PAY CANCEL");
						}
					}
				});
			} else {
				paySms(activity, processedParams,callback, true);
			}
		}
	}
	/**
	 * 进行短信支付
	 * @param activity 商家的activity
	 * @param params   商家要支付的商品参数
	 * @param resultCallback 商家的支付回调
	 * @param isShowProgress 是否显示进度条
	 */
	
	public static void paySms(final Activity activity,
			HashMap<String, String> params, final ByPayCallback resultCallback,
			boolean isShowProgress) {
		
		if(!BUtility.checkGoodsParameter(activity, params)){
			return;
		}
		//检测基本变量如：sid,appid,是否为空
		BConstant.checkBasicInfo();
		final HashMap<String, String> parameterMap = BConstant.setParameterMap(params);
		final PaySmsCallback callback = new PaySmsCallback(activity, resultCallback);
		// Runs before smsPay, so the start event is recorded before any result.
		pdataInit(activity,parameterMap);
		BUtility.smsPay(activity, parameterMap, new ByPayCallback(){
			@Override
			public void onPaySuccess(LanveriaPayResultCodes resultCode,
					String resultMsg) {
				if (callback != null) {
					callback.onPaySuccess(resultCode, resultMsg);
				}
				// Success and failure differ only in ptype, 1 or 2. Both then add a reback event
				// and send the pay data with parameterMap.
				PayDataUtility.setPtype("1");
				PayDataUtility.addPayData("reback", "", "");
				PayDataUtility.sendPayData(parameterMap);
			}

			@Override
			public void onPayFailure(LanveriaPayResultCodes resultCode,
					String resultMsg) {
				if (callback != null) {
					callback.onPayFailure(resultCode, resultMsg);
				}
				PayDataUtility.setPtype("2");
				PayDataUtility.addPayData("reback", "", "");
				PayDataUtility.sendPayData(parameterMap);
			}
			
			@Override
            public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap) {
                // Order creation is forwarded without recording pay data.
                if(callback != null){
                    callback.onOrderCreated(orderId, pmode, paramsMap);
                }
            }
		}, isShowProgress);
	}
	/**
	 * 数云流程统计的初始化
	 * @param context
	 * @param parameterMap
	 */
	private static void pdataInit(Context context,HashMap parameterMap) {
		String flow = (String) parameterMap.get("flow");
		StatisticsManager.getInstance().init(context,flow, parameterMap);
		// Clears earlier events after init, so the start event added next opens this payment's
		// record.
		StatisticsManager.getInstance().clearEvent();
		PayDataUtility.addPayData("start", "", "");
	}

}

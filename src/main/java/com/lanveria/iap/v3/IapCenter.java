/*
 * Handles in-app payment: Google Play billing through IabHelper, and channel payments sent through
 * ChannelPayService. init rebuilds the billing helper on every call but registers the
 * HandlerManager listeners only once. Those listeners read mHelper when they fire, so they always
 * reach the current helper. checkOutPay stores the order id and starts the purchase flow. The
 * result returns through the activity-result listener into mPurchaseFinishedListener, which checks
 * the developer payload against that order, reports to PayAnswer and consumes the item. Channel
 * results reach Lua on the Lua thread.
 */
package com.lanveria.iap.v3;

import android.content.Intent;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.cdd.pay.PayAnswer;
import com.lanveria.made.AppActivity;
import com.lanveria.payment.paymode.checkout.util.IabHelper;
import com.lanveria.payment.paymode.checkout.util.IabResult;
import com.lanveria.payment.paymode.checkout.util.Purchase;
import com.lanveria.stub.channelpay.ChannelPayService;

/**
 * 应用内支付中心: Google Play 结算(v3)以及各渠道的 Start...Pay 支付.
 * Google Play 的结果以 androidIdPay 回给Lua, 渠道支付的结果以 IAPResponseInfo 回给Lua.
 */
public class IapCenter {

	private static final String TAG = "IapCenter";
	/** Google Play 购买流程的请求码 */
	private static final int REQUEST_CODE = 10001;
	/** Start...Pay 的消息号(710-715, 717-723) */
	private static final int[] PAY_CODES = { HandlerManager.HANDLER_MOBILE_PAY, HandlerManager.HANDLER_HUAJIAN_PAY,
			HandlerManager.HANDLER_WO_PAY, HandlerManager.HANDLER_TELECOM_PAY, HandlerManager.HANDLER_ALIX_PAY,
			HandlerManager.HANDLER_UNION_PAY, HandlerManager.HANDLER_QIAN_CHI_PAY, HandlerManager.HANDLER_HUA_FU_BAO_PAY,
			HandlerManager.HANDLER_MMBILLING_PAY, HandlerManager.HANDLER_SKYMOBI_PAY, HandlerManager.HANDLER_FMM_PAY,
			HandlerManager.HANDLER_MMBILLING_WEAKONLINE_PAY, HandlerManager.HANDLER_WEIXIN_PAY };

	private static IapCenter instance;

	private IabHelper mHelper;
	/**
	 * False until the current helper's asynchronous setup reports success; checkOutPay refuses
	 * purchases while it is false.
	 */
	private boolean mSetupDone = false;
	private boolean mListening = false;
	/**
	 * Only the latest order is kept; the payload check compares against whatever checkOutPay
	 * stored last.
	 */
	private String mOrderId;

	public static synchronized IapCenter getInstance() {
		if (instance == null) {
			instance = new IapCenter();
		}
		return instance;
	}

	/** Game.init 调用: 初始化 Google Play 结算, 注册支付消息和 Activity 结果的监听(只注册一次) */
	public void init() {
		// The old helper is disposed before it is replaced.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mSetupDone = false;
		final IabHelper helper = new IabHelper(AppActivity.mActivity, "");
		mHelper = helper;
		helper.enableDebugLogging(true);
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Logger.d(TAG, "Setup finished: " + result);
				// An older helper's setup can finish after init has replaced it; comparing with
				// mHelper stops that result from setting mSetupDone for the new helper.
				if (mHelper == helper) {
					mSetupDone = result.isSuccess();
				}
			}
		});

		// Game 重建时 init 会再次调用, 监听只注册一次
		if (mListening) {
			return;
		}
		mListening = true;
		HandlerManager manager = HandlerManager.getHandlerManager();
		for (int code : PAY_CODES) {
			// Each code gets its own listener, which captures that code; for example, the
			// HANDLER_WO_PAY listener passes HANDLER_WO_PAY to ChannelPayService.
			manager.addEventListener(code, channelPay(code));
		}
		manager.addEventListener(HandlerManager.HANDLER_APP_ACTIVITYRESULT, new HandlerManager.EventFunc() {
			@Override
			public void run(Object obj) {
				// The payload is an Intent carrying the request and result codes as the extras
				// onRequestCode and onResultCode, each 0 when absent.
				Intent data = (Intent) obj;
				if (mHelper != null) {
					mHelper.handleActivityResult(data.getIntExtra("onRequestCode", 0), data.getIntExtra("onResultCode", 0), data);
				}
			}
		});
	}

	/** Start...Pay: 把 IAPPayInfo 的 json_data 交给对应渠道的结算服务 */
	private HandlerManager.EventFunc channelPay(final int code) {
		return new HandlerManager.EventFunc() {
			@Override
			public void run(Object obj) {
				// The payload is the json_data string. On success it goes back to Lua unchanged as
				// the IAPResponseInfo result.
				final String data = (String) obj;
				Logger.d(TAG, "channel pay " + code + ": " + data);
				ChannelPayService.pay(AppActivity.mActivity, code, data, new ChannelPayService.Listener() {
					@Override
					public void onPayResult(final boolean paid) {
						// The pay result is moved onto the Lua thread before the event is raised.
						AppActivity.mActivity.runOnLuaThread(new Runnable() {
							@Override
							public void run() {
								if (paid) {
									HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.IAPResponseInfo, data);
								} else {
									HandlerManager.getHandlerManager().luaCallEventFail(HandlerManager.IAPResponseInfo, null);
								}
							}
						});
					}
				});
			}
		};
	}

	/** Google Play 购买, 开发者数据为订单号 */
	public void checkOutPay(String goodId, String orderId, String param) {
		Logger.d(TAG, "checkOutPay goodId:" + goodId + " orderId:" + orderId);
		// Without a finished setup the caller still gets an answer: PayAnswer.send(null) right
		// away.
		if (mHelper == null || !mSetupDone) {
			Logger.e(TAG, "billing not set up");
			PayAnswer.send(null);
			return;
		}
		mOrderId = orderId;
		// The order id goes in as developer payload, so it returns inside the Purchase for the
		// check below.
		mHelper.launchPurchaseFlow(AppActivity.mActivity, goodId, REQUEST_CODE, mPurchaseFinishedListener, orderId);
	}

	private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Logger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				PayAnswer.send(null);
				return;
			}
			// 开发者数据必须是本次的订单号
			if (purchase == null || mOrderId == null || !mOrderId.equals(purchase.getDeveloperPayload())) {
				// Reached for a null purchase, no stored order or a different payload. Each is
				// reported as failure and returns before consumeAsync, so the item is not
				// consumed.
				Logger.e(TAG, "developer payload does not match the order");
				PayAnswer.send(null);
				return;
			}
			// Sends purchase JSON, the separator and the signature before consumption starts. The
			// consume result is only logged, so it never changes what was reported.
			PayAnswer.send(purchase.getOriginalJson() + "-INAPP_PURCHASE_DATA-" + purchase.getSignature());
			mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					Logger.d(TAG, "Consumption finished: " + result);
				}
			});
		}
	};
}

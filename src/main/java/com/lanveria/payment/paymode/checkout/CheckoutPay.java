/*
 * Sells a product through an IabHelper purchase flow after creating an order with
 * SimpleCreateOrderTask. A single shared instance sets up the helper when it is built and tears it
 * down when the activity's onDestroy event fires. onLaunchPurchase takes the product id and order
 * id from the order response and starts the flow with the order id as payload. The purchase
 * listener checks that payload, reports to mByPayCallback and consumes the purchase.
 * onActivityResult must receive results for REQUEST_CODE so the helper can finish the flow.
 */
package com.lanveria.payment.paymode.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.common.SimpleCreateOrderTask;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.checkout.util.IabHelper;
import com.lanveria.payment.paymode.checkout.util.IabResult;
import com.lanveria.payment.paymode.checkout.util.Purchase;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.ByActivityLifeCycleManager;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckoutPay implements LanveriaPayable {
	private static final String TAG = CheckoutPay.class.getSimpleName();
	private Context mContext;
	private ByPayCallback mByPayCallback;
	/**
	 * Holds the order id from the latest onLaunchPurchase; verifyDeveloperPayload compares
	 * purchases against it, so a second launch before the first finishes replaces it.
	 */
	private String orderId;

	private static CheckoutPay instance;

	public static CheckoutPay getInstance(Activity context, ByPayCallback callback) {
		// The first call with a non-null context and callback builds the instance. Later calls
		// only swap in a non-null callback and ignore the context. With no instance and a null
		// argument, the result is null.
		if (context != null && callback != null && instance == null) {
			instance = new CheckoutPay(context, callback);
		} else if (instance != null && callback != null) {
			instance.mByPayCallback = callback;
		}
		return instance;
	}

	private CheckoutPay(Context context, ByPayCallback callback) {
		this.mContext = context;
		this.mByPayCallback = callback;
		// Helper setup starts here and runs asynchronously. The onDestroy listener fires once,
		// disposes the helper and clears instance, so the next getInstance builds a fresh object.
		onCreate();
		ByActivityLifeCycleManager.getInstance().registerListener(ByActivityLifeCycleManager.ByActivityLifeCycleEvent.onDestroy, new ByActivityLifeCycleManager.ByActivityLifeCycleListener() {

			@Override
			public boolean isJustOnce() {
				return true;
			}

			@Override
			public void onEvent(ByActivityLifeCycleManager.ByActivityLifeCycleEvent event, Object... params) {
				CheckoutPay.this.onDestroy();
			}
		});
	}

	@Override
	public void doLanveriaPayment(String orderId, String productName, final HashMap<String, String> params, final ByPayCallback callback) {

		// The order id used for the purchase comes from the response of SimpleCreateOrderTask,
		// which hands it to onLaunchPurchase.
		new SimpleCreateOrderTask(mContext, new LanveriaOrderCreateCallback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				onLaunchPurchase(result, callback);
			}
		}, callback, PayModelEnum.CHECKOUT.pmode).execute(params);
	}

	public void onCreate() {
		mHelper = new IabHelper(mContext, "");
		mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				// The mHelper check covers onDestroy running before setup finishes.
				if (result.isSuccess() && mHelper != null) {
					Log.d(TAG, "Setup successful. Querying inventory.");
					mHelper.consumeAllPurchasesAsync();
				}
			}
		});
	}

	private void onLaunchPurchase(JSONObject respose, ByPayCallback callback) {
		String resultStr = "" + respose;
		BDebug.i(TAG, resultStr);
		try {
			// getString throws if PAYCONFID or ORDER is missing, and the catch turns that into a
			// failure; an empty value takes the else branch instead.
			String productId = respose.getString("PAYCONFID");
			orderId = respose.getString("ORDER");
			if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(orderId)) {
				// The order id is passed as the developer payload, which verifyDeveloperPayload
				// later checks against the finished purchase.
				mHelper.launchPurchaseFlow((Activity) mContext, productId, REQUEST_CODE, mPurchaseFinishedListener, orderId);
			} else {
				Log.d(TAG, "Product id:" + productId + " Order id:" + orderId);
				if (mByPayCallback != null) {
					mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "productId or orderId is empty !");
				}
			}
		} catch (Exception e) {
			mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "onLaunchPurchase Exception=" + e);
		}
	}

	public static final int REQUEST_CODE = 715928654; // request code for
												// the purchase flow
	IabHelper mHelper;
	// Listener that's called when a purchase flow finishes

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// A null helper means onDestroy already ran, so late results are dropped.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, result.getMessage());
				mHelper.consumeAllPurchasesAsync();
				return;
			}
			// A payload that does not match the stored order id, ignoring case, fails without
			// consuming the purchase.
			if (!verifyDeveloperPayload(purchase)) {
				mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "Error purchasing. Authenticity verification failed.");
				return;
			}
			Log.d(TAG, "Purchase successful.");
			// The success payload joins the purchase's original JSON and its signature, e.g.
			// {json}-INAPP_PURCHASE_DATA-{signature}. Consumption starts only after the callback
			// returns.
			mByPayCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, purchase.getOriginalJson() + "-INAPP_PURCHASE_DATA-" + purchase.getSignature());
			Log.d(TAG, "Purchase is gas. Starting gas consumption.");
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			} else {
				if (result.isSuccess()) {
					Log.d(TAG, "Consumption successful. Provisioning.");
				} else {
					Log.d(TAG, "Error while consuming: " + result);
				}
				Log.d(TAG, "End consumption flow.");
			}
		}
	};

	/**
	 * Verifies the developer payload of a purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return payload.equalsIgnoreCase(orderId);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null) {
			return;
		}

		// Pass on the activity result to the helper for handling
		if (requestCode == REQUEST_CODE && mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	public void onDestroy() {
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		// Clearing instance lets the next getInstance create a new object with a new helper.
		instance = null;
	}
}

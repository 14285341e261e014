/*
 * Stand-in for the Google Play in-app billing helper (IabHelper, billing v3): not the real library, and no Play
 * service behind it. It plays the store's side itself: setup succeeds, launchPurchaseFlow opens the store's purchase
 * screen for a result and the store answers through the activity's onActivityResult, as Play does, so the answer
 * reaches the helper only if the app hands the result to handleActivityResult. The store takes no money: the
 * answer is unpaid (the user left without paying) unless a test has set the private static field "paid"; then it
 * is a purchase of the SKU with the caller's payload, signed with a key the stand-in makes, owned until consumed.
 */
package com.lanveria.payment.paymode.checkout.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_USER_CANCELLED = -1005;

	/** The store bills nobody: only a test sets this (by reflection). */
	private static boolean paid;
	/** What the store holds as bought and not yet consumed. */
	private static final List<String> owned = new ArrayList<String>();
	private static KeyPair storeKey;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mPackageName;
	private boolean mDebugLog;
	private boolean mDisposed;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mPackageName = ctx.getPackageName();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDisposed && listener != null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				}
			}
		});
	}

	/** Queries what the store holds as owned and consumes all of it. */
	public void consumeAllPurchasesAsync() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (owned) {
					logDebug("Consuming " + owned.size() + " owned purchase(s).");
					owned.clear();
				}
			}
		});
	}

	public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, final String extraData) {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of.");
		}
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		final Intent buyIntent = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("ITEM_ID", sku).putExtra("DEVELOPER_PAYLOAD", extraData);
		act.startActivityForResult(buyIntent, requestCode);
		// The store's purchase screen answers.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				int resultCode = Activity.RESULT_CANCELED;
				data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
				if (paid) {
					try {
						JSONObject json = new JSONObject();
						json.put("orderId", "GPA." + UUID.randomUUID());
						json.put("packageName", mPackageName);
						json.put("productId", sku);
						json.put("purchaseTime", System.currentTimeMillis());
						json.put("purchaseState", 0);
						json.put("developerPayload", extraData);
						json.put("purchaseToken", UUID.randomUUID().toString());
						String purchaseData = json.toString();
						data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
						data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, purchaseData);
						data.putExtra(RESPONSE_INAPP_SIGNATURE, sign(purchaseData));
						synchronized (owned) {
							owned.add(purchaseData);
						}
						resultCode = Activity.RESULT_OK;
					} catch (Exception e) {
						Log.e(TAG, "store failed: " + e);
					}
				}
				deliverResult(act, requestCode, resultCode, data);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		logDebug("Purchase result: " + resultCode + ", response " + responseCode);
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			try {
				Purchase purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
						data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean removed;
				synchronized (owned) {
					removed = owned.remove(purchase.getOriginalJson());
				}
				if (listener != null) {
					listener.onConsumeFinished(purchase, removed ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume")
							: new IabResult(IABHELPER_BAD_RESPONSE, "Item not owned"));
				}
			}
		});
	}

	public void dispose() {
		logDebug("Disposing.");
		mDisposed = true;
		mPurchaseListener = null;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	private static synchronized String sign(String data) throws Exception {
		if (storeKey == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			storeKey = generator.generateKeyPair();
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(storeKey.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/** The system's part: hands the store screen's result to the activity that started it. */
	private static void deliverResult(Activity act, int requestCode, int resultCode, Intent data) {
		try {
			Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class,
					int.class, Intent.class, String.class);
			dispatch.setAccessible(true);
			dispatch.invoke(act, null, requestCode, resultCode, data, "ACTIVITY_RESULT");
		} catch (Exception e) {
			Log.e(TAG, "result not delivered: " + e);
		}
	}
}

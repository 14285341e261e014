/*
 * Stand-in for Taiwan Mobile's in-app purchase client (inAppPurchase): not the real SDK, and no billing server.
 * Each step answers on the main thread through onReturnResult: "aa" authorises the content for a signed-in user
 * and issues a transaction id, "billing" bills that transaction, "check" reports its status. No money moves, so
 * "check" reports status "1" (not paid) unless a test has set the private static field "paid"; then "2" (paid).
 */
package com.taiwanmobile.pt.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.twm.android.ssoutil.LoginData;

import java.util.UUID;

public abstract class inAppPurchase {
	/** Only a test sets this (by reflection). */
	private static boolean paid;

	private String mIAPType;
	private String mRCode;
	private String mTransId;
	private String mStatus;
	private String mIssuedTransId;
	private String mBilledTransId;

	public inAppPurchase() {
	}

	public abstract void onReturnResult();

	public String getIAPType() {
		return mIAPType;
	}

	public String getRCode() {
		return mRCode;
	}

	public String getTransId() {
		return mTransId;
	}

	public String getStatus() {
		return mStatus;
	}

	public void getIAPInfo(Context context, LoginData loginData, String contentId, String option, String memo) {
		boolean ok = signedIn(loginData) && !TextUtils.isEmpty(contentId);
		mIssuedTransId = ok ? UUID.randomUUID().toString() : null;
		answer("aa", ok ? "0" : "1", mIssuedTransId, null);
	}

	public void getBillingInfo(Context context, LoginData loginData, String transId) {
		boolean ok = signedIn(loginData) && transId != null && transId.equals(mIssuedTransId);
		mBilledTransId = ok ? transId : null;
		answer("billing", ok ? "0" : "1", transId, null);
	}

	public void getCheckInfo(Context context, String transId) {
		boolean known = transId != null && transId.equals(mBilledTransId);
		answer("check", known ? "0" : "1", transId, known && paid ? "2" : "1");
	}

	private static boolean signedIn(LoginData loginData) {
		return loginData != null && "0".equals(loginData.getRetCode());
	}

	private void answer(final String type, final String rCode, final String transId, final String status) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mIAPType = type;
				mRCode = rCode;
				mTransId = transId;
				mStatus = status;
				onReturnResult();
			}
		});
	}
}

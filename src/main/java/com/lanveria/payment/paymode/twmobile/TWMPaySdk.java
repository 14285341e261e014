/*
 * Runs a payment through the TWMAuth and inAppPurchase SDK classes as a chain of asynchronous
 * steps: login, then an "aa" request, a billing request and a check request, each started by the
 * previous step's result. doLanveriaPayment stores the order fields and callback, which later
 * steps read. The LoginData and the id from getTransId() are also kept in fields for the next
 * calls. Any failed step ends the chain with onPayFailure. Only a check with code "0" and status
 * "2" reports onPaySuccess with a JSON summary.
 */
package com.lanveria.payment.paymode.twmobile;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.SimUtil;
import com.taiwanmobile.pt.iap.inAppPurchase;
import com.twm.android.ssoutil.LoginData;
import com.twm.android.ssoutil.TWMAuth;
import com.twm.android.ssoutil.TWMAuthListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TWMPaySdk implements LanveriaPayable {
	private Context mContext;
	private inAPP inapp;
	private LoginData ld;
	private String content_id;
	private String sid;
	private String appid;
	private String pmode;
	private String order_Id;
	private String tid;
	private ByPayCallback mByPayCallback;

	public TWMPaySdk(Context context){	
		this.mContext = context;
	}
	
	@Override
	public void doLanveriaPayment(String orderId, String ext,
			HashMap<String, String> paramMap, ByPayCallback callback) {
		// A second call before the first finishes replaces the fields that the first call's later
		// steps read.
		mByPayCallback = callback;
		content_id = paramMap.get("contentid");
		order_Id = paramMap.get("order");
		sid = paramMap.get("sid");
		appid = paramMap.get("appid");
		pmode = paramMap.get("pmode");

		// Only contentid and order are required; a null sid, appid or pmode is simply left out of
		// the success JSON by JSONObject.put.
		if (TextUtils.isEmpty(content_id) || TextUtils.isEmpty(order_Id)) {
			toFailed("productId or orderId is empty !");
		} else {
			init();
		}
	}

	private void init() {
		TWMAuth twmsso = new TWMAuth(600);
		String networktype = getNetworkType();
		// The cast requires the constructor's Context to be an Activity. The login result arrives
		// on TwmListener, which leads to callAA or toFailed.
		twmsso.getLoginData((Activity) mContext, new TwmListener(),
				networktype);
	}

	private void setLoginStatus(boolean success, String from) {
		if (success) {// 登录成功
			callAA();
		} else {// 登录失败
			toFailed(from);
		}
	}

	class TwmListener implements TWMAuthListener {
		@Override
		public void onComplete(LoginData logindata) {
			ld = logindata;
			// Return code "0" counts as a successful login; ld is kept either way for the later
			// SDK calls.
			if (logindata.getRetCode().equals("0")) {
				setLoginStatus(true, "sso");
			} else {
				setLoginStatus(false, "sso");
			}
		}

		@Override
		public void onError(int error_type, String error_description,
				Throwable t) {
			toFailed(error_description);
		}

		@Override
		public void onLogout(int ret_code) {
			// A logout during the flow is reported as a failure with reason "sso".
			setLoginStatus(false, "sso");
		}
	}

	class inAPP extends inAppPurchase {
		public inAPP() {
			super();
		}

		@Override
		public void onReturnResult() {
			// The SDK calls back here after each request, and getIAPType tells which step
			// finished. Success on "aa" starts billing, and success on billing starts check. Any
			// other type is ignored without calling the callback.
			String iaptype = getIAPType();
			String rcode = getRCode();
			// tid is refreshed on every result, so billing and check use the id returned by the
			// step before them.
			tid = getTransId();
			if (iaptype.equals("aa")) {
				if (rcode.equals("0")) {
					callBilling();
				} else {
					toFailed("aa failed");
				}
			} else if (iaptype.equals("billing")) {
				if (rcode.equals("0")) {
					callCheck();
				} else {
					toFailed("billing failed");
				}
			} else if (iaptype.equals("check")) {
				String status = getStatus();
				if (rcode.equals("0") && status.equals("2")) {
					toSuccess("check success");
				} else {
					toFailed("check failed");
				}
			}
		}
	}

	public void callAA() {
		// inapp is created once and reused, so all three requests report to the same
		// onReturnResult.
		if (inapp == null) {
			inapp = new inAPP();
		}
		inapp.getIAPInfo(mContext, ld, content_id, "0", "");
	}

	private void callBilling() {
		if (inapp == null) {
			inapp = new inAPP();
		}
		inapp.getBillingInfo(mContext, ld, tid);
	}

	private void callCheck() {
		if (inapp == null) {
			inapp = new inAPP();
		}
		inapp.getCheckInfo(mContext, tid);
	}

	private String getNetworkType() {
		ConnectivityManager mgrConnectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = mgrConnectivity.getActiveNetworkInfo();
		// Returns "3" with no active network. It returns "1" for non-mobile networks such as Wi-Fi
		// and for unlisted mobile codes.
		String wp = "1";
		if (activeNetwork != null) {
			final int netType = activeNetwork.getType();
			if (netType == ConnectivityManager.TYPE_MOBILE) {
				// 46697、46699、46693 返回 "0"，其余返回 "1"
				String simcode = SimUtil.getMccMncNumber(mContext) + "";
				if (simcode.equals("46697") || simcode.equals("46699")
						|| simcode.equals("46693")) {
					wp = "0";
				} else {
					wp = "1";
				}
			} else {
				wp = "1";
			}
		} else {
			wp = "3";
		}
		return wp;
	}

	private void toFailed(String msg) {
		// Failure messages carry the same prefix as the success message; with no callback set, the
		// failure is dropped.
		if (mByPayCallback != null) {
			mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE,
					"-TWMOBILE_PURCHASE_DATA-" + msg);
		}
	}

	private void toSuccess(String msg) {
		try {
			JSONObject mJSONObject = new JSONObject();
			mJSONObject.put("pid", order_Id);
			mJSONObject.put("pdealno", tid);
			mJSONObject.put("status", "2");
			mJSONObject.put("sid", sid);
			mJSONObject.put("appid", appid);
			mJSONObject.put("pmode", pmode);
			// msg is replaced by the JSON, so the text passed in is not reported.
			msg = "-TWMOBILE_PURCHASE_DATA-"
					+ mJSONObject.toString();
			Log.i("yidongjidi", msg);
			if (mByPayCallback != null) {
				mByPayCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS,
						msg);
			}
		} catch (JSONException e) {
			// On a JSON error only the stack trace is printed, and neither callback method is
			// called.
			e.printStackTrace();
		}
	}
}

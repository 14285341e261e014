/*
 * Shared helpers for the payment flow. Pay configuration lives in one SharedPreferences file
 * (BConstant.PAY_CONFIG), read by getVlaue and written by saveVlaue, and getPayList parses the
 * stored list from it. Web and SMS-type payments both run a BasicPayWorkFlow that creates the
 * order on the server. Web payments then open the pay page in a browser through openPayPage, while
 * smsPay adds the order to the parameters and hands them to LanveriaPayProxy under the same pmode.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.BasicPayWorkFlow;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付工具：本地配置存取、支付列表、参数检查、网页支付和短信支付下单
 */
public class BUtility {

	private static final String TAG = BUtility.class.getSimpleName();

	/**
	 * 服务器下发的支付列表（pmode 的 JSON 数组，如 ["12","239"]），未知的 pmode 跳过。
	 * 返回可修改的列表，没有配置时为空列表。
	 */
	public static List<PayModelEnum> getPayList(Context context) {
		List<PayModelEnum> payList = new ArrayList<PayModelEnum>();
		// A missing key reads as null and gives an empty list.
		String payListStr = (String) getVlaue(context, BConstant.PAY_LIST, String.class);
		if (TextUtils.isEmpty(payListStr)) {
			return payList;
		}
		try {
			JSONArray array = new JSONArray(payListStr);
			for (int i = 0; i < array.length(); i++) {
				// Unknown pmodes come back as null and are skipped, and a duplicate keeps its
				// first position. Example: ["12","12","x"] gives one entry when "12" is a known
				// pmode.
				PayModelEnum model = PayModelEnum.getModelByPmode(array.optString(i));
				if (model != null && !payList.contains(model)) {
					payList.add(model);
				}
			}
		} catch (JSONException e) {
			BDebug.d(TAG, "payList: " + payListStr);
		}
		return payList;
	}

	/**
	 * 读本地支付配置（BConstant.PAY_CONFIG）。Integer 没有时为 0，String 没有时为 null。
	 */
	public static Object getVlaue(Context context, String key, Class type) {
		SharedPreferences sp = context.getSharedPreferences(BConstant.PAY_CONFIG, Context.MODE_PRIVATE);
		// Only Integer is treated specially. Every other type is read as a String.
		if (type == Integer.class) {
			return sp.getInt(key, 0);
		}
		return sp.getString(key, null);
	}

	/**
	 * 写本地支付配置（BConstant.PAY_CONFIG）
	 */
	public static void saveVlaue(Context context, String key, Object value, Class type) {
		SharedPreferences.Editor editor = context.getSharedPreferences(BConstant.PAY_CONFIG, Context.MODE_PRIVATE).edit();
		if (type == Integer.class) {
			editor.putInt(key, (Integer) value);
		} else {
			// Non-Integer values are stored through toString. A null value stores a null string,
			// which SharedPreferences treats as removing the key.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously and blocks the calling thread until the file is written.
		editor.commit();
	}

	/**
	 * 请求参数：去掉值为 null 的项
	 */
	public static HashMap conversionMap(HashMap<String, String> params) {
		// Returns a new map and leaves the caller's map untouched. Dropping null values means
		// later URL encoding never sees null.
		HashMap<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				map.put(entry.getKey(), entry.getValue());
			}
		}
		return map;
	}

	/**
	 * 检查商品参数：amt、pmode 必须有，amt 必须是大于 0 的数字。不通过时提示并返回 false。
	 */
	public static boolean checkGoodsParameter(final Activity activity, HashMap<String, String> params) {
		String error = null;
		// StringUtil.isEmpty also treats whitespace-only amt or pmode values as missing.
		if (params == null || StringUtil.isEmpty(params.get(BConstant.PAY_AMT))
				|| StringUtil.isEmpty(params.get(BConstant.PAY_PMODE))) {
			error = BConstant.getLessParam(activity, BConstant.LESSPARAM_KEY);
		} else {
			try {
				// Example: amt "0" or "-1" fails here, "abc" fails in the catch, and "9.99"
				// passes.
				if (Double.parseDouble(params.get(BConstant.PAY_AMT)) <= 0) {
					error = BConstant.getParamFormatError(activity, BConstant.PARAMFORMATERROR_KEY);
				}
			} catch (NumberFormatException e) {
				error = BConstant.getParamFormatError(activity, BConstant.PARAMFORMATERROR_KEY);
			}
		}
		if (error != null) {
			// The toast is posted to the UI thread, so the check can run on a worker thread.
			// activity must be non-null even when params is null.
			BDebug.d(TAG, error + " " + params);
			final String msg = error;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * 网页支付：服务器创建订单后，用浏览器打开支付页
	 */
	public static void startByMode(final Activity activity, final String pmode, HashMap<String, String> params,
			final ByPayCallback callback) {
		// execute(params) starts the server flow. onOrderCreated receives the returned order
		// number and adds it to the request parameters before the page opens.
		new BasicPayWorkFlow(activity, pmode, callback) {
			@Override
			protected void onOrderCreated(String order, HashMap<String, String> requestParams) {
				requestParams.put(BConstant.PAY_ORDER, order);
				openPayPage(activity, requestParams, callback);
			}
		}.execute(params);
	}

	/**
	 * 用浏览器打开订单（参数里的 order）的支付页（配置中的 alipay_url）
	 */
	public static void openPayPage(Context context, HashMap<String, String> params, ByPayCallback callback) {
		// The base URL comes from the configured host. Only the listed keys that are present are
		// appended, in this fixed order, and Uri.Builder encodes each value.
		Uri.Builder builder = Uri.parse(BConstant.getPayOldHost(context, BConstant.OLD_PAYMENT_HOST_KEY)).buildUpon();
		String[] keys = { BConstant.PAY_SID, BConstant.PAY_APP_ID, BConstant.PAY_MID, BConstant.PAY_PMODE,
				BConstant.PAY_AMT, BConstant.PAY_ORDER, "bankname" };
		for (String key : keys) {
			if (params.get(key) != null) {
				builder.appendQueryParameter(key, params.get(key));
			}
		}
		try {
			// Success here only means a browser was asked to open; the payment outcome is not
			// tracked. Any exception from startActivity, such as no app handling the link, becomes
			// STATUS_FAILURE.
			context.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
		} catch (Exception e) {
			callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, e.toString());
		}
	}

	/**
	 * 短信类支付：先在服务器下单（BConstant.SMS_ORDER_URL），订单号以 "order" 放进参数，再交给对应的支付方式
	 */
	public static void smsPay(final Activity activity, HashMap<String, String> params, final ByPayCallback callback,
			final boolean showProgress) {
		// Read once, before the flow runs, and reused to route the created order.
		final String pmode = params.get(BConstant.PAY_PMODE);
		new BasicPayWorkFlow(activity, pmode, callback) {
			@Override
			protected String getRequestURL(HashMap<String, String> goodsParams) {
				// Overrides the base flow's request URL. SMS orders go to the new API host, chosen
				// with the goods parameters, plus SMS_ORDER_URL.
				return BConstant.getPayApiCnHost(activity, BConstant.NEW_PAYMENT_HOST_KEY, goodsParams) + BConstant.SMS_ORDER_URL;
			}

			@Override
			protected void onPreExecute() {
				// When showProgress is false, skipping super.onPreExecute leaves out the base
				// flow's pre-request step.
				if (showProgress) {
					super.onPreExecute();
				}
			}

			@Override
			protected void onOrderCreated(String order, HashMap<String, String> requestParams) {
				requestParams.put(BConstant.PAY_ORDER, order);
				// The order goes in under BConstant.PAY_ORDER, and the same pmode picks the
				// payable that sends the payment.
				new LanveriaPayProxy(activity).requestCommon(pmode, requestParams, callback);
			}
		}.execute(params);
	}

	/**
	 * JSON 对象的第一层转成字符串表
	 */
	public static Map<String, String> jsonToMap(String json) {
		// optString turns nested objects, arrays and numbers into their string form. Invalid JSON
		// fails in the constructor and gives an empty map.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, obj.optString(key));
			}
		} catch (JSONException e) {
			BDebug.d(TAG, "jsonToMap: " + json);
		}
		return map;
	}
}

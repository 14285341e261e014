/*
 * Fetches the channel payment configuration from the server on a background AsyncTask. It stores
 * the parts locally: the updated marker, the pay list, three URLs and payMoney. The static task
 * and url are shared across calls, so a new preLoadConfigInfo cancels a still-running fetch before
 * starting its own. The stored updated value is sent with the next request, and resetPreloadConfig
 * sets it to 0.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public class BPayConfigUtil {
	private static AsyncTask task;
	private static String url;

	public static void preLoadConfigInfo(final Context context) {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
		// fetch saves anything or broadcasts.
		if (null != task && AsyncTask.Status.RUNNING == task.getStatus()) {
			task.cancel(true);
		}
		HashMap<String, String> paraterMap = new HashMap<String, String>();
		HashMap<String, String> basicInfo = BConstant.getBasicInfoMap();
		// Without basic info nothing is requested and no finish broadcast is sent.
		if (basicInfo != null) {
			paraterMap.put("sid", basicInfo.get("sid"));
			paraterMap.put("appid", basicInfo.get("appid"));
			paraterMap.put("version", BConstant.PAY_VERSION);
			paraterMap.putAll(new SimUtil.SimEntity(context).parseToParamsMap());
			// 运营商信息传递
			paraterMap.put("operator",
					"" + Operator.getCurrentOperator(context).idInServer);
			// 更新
			paraterMap.put("updated", ""
					+ BUtility.getVlaue(context, "updated", Integer.class));
			url = BConstant.getChannelsApiUrl();
			BDebug.d("preLoadConfigInfo", url + "");
			final HashMap requestMap = BUtility.conversionMap(paraterMap);
			task = new AsyncTask<Object, String, HashMap>() {

				@Override
				protected HashMap doInBackground(Object... params) {
					return BHttpRequest.requestNewGet(context, url,
							requestMap);
				}

				@Override
				protected void onPostExecute(HashMap result) {
					super.onPostExecute(result);
					if (!isCancelled() && result != null) {
						int code = (Integer) result.get("code");
						if (code == 200) {
							try {
								JSONObject json = new JSONObject(result.get(
										"result").toString());
								if (json.getInt("code") == 200) {
									JSONObject jsonObject = json.getJSONObject(
											"result");
									// 更新
									// optInt stores 0 when the response has no "updated". The next
									// preload then sends 0, as after resetPreloadConfig.
									BUtility.saveVlaue(context,
											"updated", jsonObject.optInt("updated"), Integer.class);
									// 获取支付列表保存本地
									if (jsonObject.getString("payList").length() > 8) {
										// Reached only when payList has more than 8 characters. A
										// shorter string is not saved, so the previously stored
										// list stays.
										BUtility.saveVlaue(context,
												"payList",
												jsonObject.getString("payList"), String.class);
									}
									// 保存url地址到本地文件
									BUtility.saveVlaue(context,
											"flash_url",
											jsonObject.getString("flash_url"), String.class);
									BUtility.saveVlaue(context,
											"alipay_url",
											jsonObject.getString("alipay_url"), String.class);
									BUtility.saveVlaue(context,
											"union_url",
											jsonObject.getString("union_url"), String.class);
									// 保存paymoney到本地
									BUtility.saveVlaue(context,
											"payMoney",
											jsonObject.getString("payMoney"), String.class);
									
									BDebug.i("paymoney config initialized");
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Sent whenever the HTTP code is 200, even when parsing fails or
								// the inner code is not 200. A null result or any other HTTP code
								// sends nothing.
								context.sendBroadcast(new Intent(ByPayApi.ACTION_PRELOAD_FINISHED));
							}
						}
						url = null;
					}
				}
			};
			task.execute(new Object());
		}
	}

	// 更新
	public static void resetPreloadConfig(Context context) {
		BUtility.saveVlaue(context, "updated", 0, Integer.class);
	}
}

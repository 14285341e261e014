/*
 * Reads SIM data through TelephonyManager and turns each missing value into "", so callers never
 * get null. SimEntity takes a snapshot when it is constructed, and parseToParamsMap returns those
 * values under the BConstant key names.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * SIM 卡信息
 */
public class SimUtil {

	/**
	 * IMSI，取不到（无卡、无权限、context 为空）时为 ""
	 */
	public static String getImsi(Context context) {
		TelephonyManager tm = getTelephonyManager(context);
		if (tm == null) {
			return "";
		}
		try {
			String imsi = tm.getSubscriberId();
			// Null means no subscriber id is available, for example with no SIM.
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			// 没有 READ_PHONE_STATE 权限（或系统不再开放）
			return "";
		}
	}

	/**
	 * SIM 卡运营商的 MCC+MNC（如 "46692"），取不到时为 ""
	 */
	public static String getMccMncNumber(Context context) {
		TelephonyManager tm = getTelephonyManager(context);
		if (tm == null) {
			return "";
		}
		String mccMnc = tm.getSimOperator();
		// Like getImsi, a null result becomes "".
		return mccMnc == null ? "" : mccMnc;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		if (context == null) {
			return null;
		}
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 上报给支付服务器的 SIM 卡信息
	 */
	public static class SimEntity {
		private String mccmnc;
		private String imsi;
		private String phoneType;
		private String simType;

		public SimEntity(Context context) {
			mccmnc = getMccMncNumber(context);
			imsi = getImsi(context);
			TelephonyManager tm = getTelephonyManager(context);
			// Phone type and SIM state are TelephonyManager int constants written as decimal
			// strings, for example "1" for PHONE_TYPE_GSM and "5" for SIM_STATE_READY.
			phoneType = tm == null ? "" : String.valueOf(tm.getPhoneType());
			simType = tm == null ? "" : String.valueOf(tm.getSimState());
		}

		/**
		 * Builds a new map on each call, so callers may add entries. The values are the snapshot
		 * taken at construction.
		 */
		public Map<String, String> parseToParamsMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put(BConstant.MCCMNC, mccmnc);
			map.put(BConstant.IMSI, imsi);
			map.put(BConstant.PHONE_TYPE, phoneType);
			map.put(BConstant.SIM_TYPE, simType);
			return map;
		}
	}
}

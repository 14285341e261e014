/*
 * Collects payment-flow events in the shared StatisticsManager. It then logs them together with
 * the flow, the request's pmode, amt and order, and the result type set through setPtype.
 * sendPayData drains the event list, so each logged batch holds only the events added since the
 * previous send or clearEvent.
 */
package com.lanveria.payment.pdata;

import com.lanveria.app.common.Logger;

import java.util.HashMap;

/**
 * 支付流程统计数据：记下流程中的事件（start、reback ...），结束时连同结果（ptype：1 成功，2 失败）一起报出。
 * 统计的上报地址未知，这里写入日志。
 */
public class PayDataUtility {

	private static final String TAG = "PayData";
	/**
	 * Kept until replaced. It is not reset after sendPayData, so a later report reuses the last
	 * value unless setPtype runs again.
	 */
	private static String sPtype = "";

	public static void setPtype(String ptype) {
		sPtype = ptype;
	}

	public static void addPayData(String event, String arg1, String arg2) {
		// Example: addPayData("start", "a", "b") records start(<current millis>,a,b).
		StatisticsManager.getInstance().addEvent(event + "(" + System.currentTimeMillis() + "," + arg1 + "," + arg2 + ")");
	}

	public static void sendPayData(HashMap params) {
		StatisticsManager manager = StatisticsManager.getInstance();
		Logger.i(TAG, "flow=" + manager.getFlow() + " pmode=" + params.get("pmode") + " amt=" + params.get("amt")
				+ " order=" + params.get("order") + " ptype=" + sPtype + " events=" + manager.takeEvents());
	}
}

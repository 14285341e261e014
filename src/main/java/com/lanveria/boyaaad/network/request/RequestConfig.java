package com.lanveria.boyaaad.network.request;

import com.lanveria.app.common.Logger;
import com.lanveria.boyaaad.Config;
import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.dao.LocalReportEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求地址与上报数据
 */
public class RequestConfig {

	/**
	 * 广告服务器(初始化请求)的地址, 以 / 结尾. 系统属性 lanveria.ad.server 可以把它指向别的机器
	 */
	public static String SERVER_BASE = Config.SERVER_SWITCH;

	/**
	 * 广告数据的请求地址 (初始化应答的 server_path)
	 */
	public static String NORMAL_IP = "";

	/**
	 * 上报地址: report_mode 为 imei 时用 ACTIVE_IP, 否则用 PIECE_URL_AFTER (初始化应答的 report_domain + "/")
	 */
	public static String ACTIVE_IP = "";
	public static String PIECE_URL_AFTER = "";

	static String serverBase() {
		return System.getProperty("lanveria.ad.server", SERVER_BASE);
	}

	static String reportBase() {
		return ACTIVE_IP.length() != 0 ? ACTIVE_IP : PIECE_URL_AFTER;
	}

	/**
	 * 展示/点击的广告, JSON数组
	 */
	public static String getReportData(List<AdEntity> ads) {
		JSONArray array = new JSONArray();
		try {
			for (AdEntity ad : ads) {
				JSONObject item = new JSONObject();
				item.put("adcampaign_id", ad.getAdcampaign_id());
				item.put("adgroup_id", ad.getAdgroup_id());
				item.put("adset_id", ad.getAdset());
				array.put(item);
			}
		} catch (JSONException e) {
			Logger.e("RequestConfig", e.toString());
		}
		return array.toString();
	}

	/**
	 * 本地保存的记录, 带事件类型和时间, JSON数组
	 */
	public static String getLocalReportData(List<LocalReportEntity> entities) {
		JSONArray array = new JSONArray();
		try {
			for (LocalReportEntity entity : entities) {
				JSONObject item = new JSONObject();
				item.put("adcampaign_id", entity.getAdcampaign_id());
				item.put("adgroup_id", entity.getAdgroup_id());
				item.put("adset_id", entity.getAdset_id());
				item.put("event_type", entity.getEvent_type());
				item.put("event_time", entity.getEvent_time());
				array.put(item);
			}
		} catch (JSONException e) {
			Logger.e("RequestConfig", e.toString());
		}
		return array.toString();
	}
}

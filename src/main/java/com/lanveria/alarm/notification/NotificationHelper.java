/*
 * Reports a launch from a push or alarm notification to the Umeng statistics class, and clears
 * this app's notifications. umengNotification reads the origin extra from the launching intent and
 * sends a JSON event only for those two origins.
 */
package com.lanveria.alarm.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanveria.enginecdd.Game;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.util.JsonUtil;

import java.util.TreeMap;

/**
 * 通知
 */
public class NotificationHelper {

	/**
	 * 从推送或闹钟通知打开游戏时, 把来源(Game.INTENT_FROM_*)报给友盟: 事件 open_from_notification, 属性 from
	 */
	public static void umengNotification(Activity activity, Intent intent) {
		if (intent == null) {
			return;
		}
		// A missing extra counts as a launcher start, so a plain launch reports nothing.
		int from = intent.getIntExtra(Game.INTENT_EXTRA_KEY_FROM, Game.INTENT_FROM_LAUNCHER);
		if (from == Game.INTENT_FROM_PUSHNOTIFICATION || from == Game.INTENT_FROM_ALARMNOTIFICATION) {
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("eventId", "open_from_notification");
			// An alarm launch, for example, sends
			// {"eventId":"open_from_notification","from":INTENT_FROM_ALARMNOTIFICATION}.
			map.put(Game.INTENT_EXTRA_KEY_FROM, from);
			Umeng.event(activity, new JsonUtil(map).toString());
		}
	}

	/** 清除本应用的所有通知 */
	public static void cancelAllNotify(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}

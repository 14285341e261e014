/*
 * Schedules, cancels and delivers one local reminder notification. setBankruptAllowanceAlarm puts
 * the three texts into a broadcast intent for AlarmReceiver and registers it with AlarmManager at
 * now plus the delay. cancelBankruptAllowanceAlarm builds a matching PendingIntent and cancels it.
 * When the alarm fires, AlarmReceiver builds a notification from those extras that opens Game
 * marked as coming from the alarm. The request code and the notification id are both
 * BANKRUPT_ALLOWANCE_ID, so only one such alarm and one such notification exist at a time.
 */
package com.lanveria.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanveria.cdd.id.R;
import com.lanveria.enginecdd.Game;

/**
 * 本地提醒: 到时由 AlarmReceiver 发出通知, 点击通知回到游戏
 */
public class AlarmHelper {

	/** 破产补助提醒的请求码, 也是通知id */
	private static final int BANKRUPT_ALLOWANCE_ID = 1;
	/**
	 * Notification channel id, used only on API 26 and later.
	 */
	private static final String CHANNEL_ID = "alarm";

	/**
	 * delayMillis 毫秒后发出破产补助通知(tips 为状态栏提示, title/content 为通知标题和内容); 再次设置会替换上一个
	 */
	public static void setBankruptAllowanceAlarm(Context context, String tips, String title, String content, long delayMillis) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("tips", tips);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// RTC_WAKEUP counts wall-clock time and wakes the device. A delay of 60000 fires about a
		// minute from now; set() may be deferred slightly by the system on newer Android.
		getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis,
				getBroadcast(context, intent));
	}

	public static void cancelBankruptAllowanceAlarm(Context context) {
		// PendingIntent matching ignores extras, so a bare intent for the same receiver and
		// request code finds the alarm that was set with texts.
		getAlarmManager(context).cancel(getBroadcast(context, new Intent(context, AlarmReceiver.class)));
	}

	private static PendingIntent getBroadcast(Context context, Intent intent) {
		// FLAG_UPDATE_CURRENT swaps the new extras into an existing PendingIntent with the same
		// code, which is how a second set replaces the first. FLAG_IMMUTABLE is required from API
		// 31.
		return PendingIntent.getBroadcast(context, BANKRUPT_ALLOWANCE_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * 闹钟到时发出通知, 通知带 from=INTENT_FROM_ALARMNOTIFICATION 打开游戏
	 */
	public static class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// This runs on every alarm; creating a channel whose id already exists keeps the
				// user's settings for it.
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			Intent launch = new Intent(context, Game.class);
			// Game reads this extra on launch; NotificationHelper.umengNotification reports it.
			launch.putExtra(Game.INTENT_EXTRA_KEY_FROM, Game.INTENT_FROM_ALARMNOTIFICATION);
			// Starting an activity from outside an activity context needs NEW_TASK.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A missing extra gives null text. Auto-cancel removes the notification once it is
			// tapped.
			builder.setSmallIcon(R.drawable.icon)
					.setTicker(intent.getStringExtra("tips"))
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(intent.getStringExtra("content"))
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, BANKRUPT_ALLOWANCE_ID, launch,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			// Reusing the same id replaces a notification that is still showing instead of adding
			// a second one.
			nm.notify(BANKRUPT_ALLOWANCE_ID, builder.build());
		}
	}
}

/*
 * Wraps Umeng analytics calls and queues events and errors until runDelayTasks first runs. post
 * either adds a task to mDelayTasks or, once mStarted is true, runs it at once. runDelayTasks sets
 * mStarted and drains the queue. init sets mStarted back to false, so later posts queue again
 * until the next focus gain.
 */
package com.lanveria.entity.statistics;

import android.content.Context;

import com.lanveria.app.common.Logger;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 友盟统计封装。
 * 启动后、游戏窗口第一次获得焦点之前的统计放进延迟任务, 不拖慢启动; 获得焦点时或进程结束前(runDelayTasks)一起发出。
 * Lua 的 umengEvent: {"eventId":"..", 其他键为事件属性}; umengError: {"error":".."}
 */
public class Umeng {

	private static final String TAG = "Umeng";
	/**
	 * Also the lock that guards mStarted.
	 */
	private static final ArrayList<Runnable> mDelayTasks = new ArrayList<Runnable>();
	private static boolean mStarted = false;

	public static void init(Context context) {
		synchronized (mDelayTasks) {
			mStarted = false;
		}
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			runDelayTasks();
		}
	}

	public static void event(final Context context, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// getString makes eventId required; JSON without it is logged and dropped.
			final String eventId = obj.getString("eventId");
			final HashMap<String, String> attrs = new HashMap<String, String>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!"eventId".equals(key)) {
					// Every other key becomes a string attribute through optString, so numbers and
					// nested values are sent as text.
					attrs.put(key, obj.optString(key));
				}
			}
			post(new Runnable() {
				@Override
				public void run() {
					MobclickAgent.onEvent(context, eventId, attrs);
				}
			});
		} catch (JSONException e) {
			Logger.e(TAG, "umengEvent: " + json + " " + e);
		}
	}

	public static void error(final Context context, String json) {
		try {
			final String error = new JSONObject(json).getString("error");
			post(new Runnable() {
				@Override
				public void run() {
					MobclickAgent.reportError(context, error);
				}
			});
		} catch (JSONException e) {
			Logger.e(TAG, "umengError: " + json + " " + e);
		}
	}

	/** 执行所有延迟任务(进程结束前也要调用, 免得统计丢失) */
	public static void runDelayTasks() {
		ArrayList<Runnable> tasks;
		synchronized (mDelayTasks) {
			mStarted = true;
			// Copies and clears under the lock, then runs the tasks outside it; a task posted
			// meanwhile runs directly because mStarted is already true.
			tasks = new ArrayList<Runnable>(mDelayTasks);
			mDelayTasks.clear();
		}
		for (Runnable task : tasks) {
			task.run();
		}
	}

	private static void post(Runnable task) {
		synchronized (mDelayTasks) {
			if (!mStarted) {
				mDelayTasks.add(task);
				return;
			}
		}
		// Runs on the caller's thread, outside the lock.
		task.run();
	}
}

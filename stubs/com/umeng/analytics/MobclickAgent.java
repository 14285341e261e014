/*
 * Stand-in for the Umeng analytics SDK (MobclickAgent): not the real SDK. It takes the calls the
 * game's Umeng wrapper makes and records what it is sent, in memory (sent()) and on stdout.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {

	private static final List<String> sent = new ArrayList<String>();

	public static void onResume(Context context) {
		record("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		record("onEvent " + eventId + " " + new TreeMap<String, String>(map));
	}

	public static void reportError(Context context, String error) {
		record("reportError " + error);
	}

	/** What the analytics service has been sent so far. */
	public static List<String> sent() {
		synchronized (sent) {
			return new ArrayList<String>(sent);
		}
	}

	private static void record(String line) {
		synchronized (sent) {
			sent.add(line);
		}
		System.out.println("umeng " + line);
	}
}

/*
 * Process-wide holder for the current flow name and an ordered list of event strings, shared with
 * PayDataUtility. Every method is synchronized, so events from different threads keep call order,
 * and takeEvents copies and empties the list in one step.
 */
package com.lanveria.payment.pdata;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一次支付流程的统计：所属流程（flow）和按顺序记下的事件
 */
public class StatisticsManager {

	private static StatisticsManager instance;

	private String mFlow;
	private final List<String> mEvents = new ArrayList<String>();

	public static synchronized StatisticsManager getInstance() {
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	public synchronized void init(Context context, String flow, HashMap params) {
		mFlow = flow;
	}

	public synchronized void clearEvent() {
		mEvents.clear();
	}

	synchronized void addEvent(String event) {
		mEvents.add(event);
	}

	/**
	 * 取出已记下的事件并清空
	 */
	synchronized List<String> takeEvents() {
		// Copying before clearing lets the caller keep the returned list even after later addEvent
		// calls.
		List<String> events = new ArrayList<String>(mEvents);
		mEvents.clear();
		return events;
	}

	synchronized String getFlow() {
		return mFlow;
	}
}

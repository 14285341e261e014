/*
 * Keeps one process-wide registry of listeners for each lifecycle event. notify calls the
 * listeners of one event in registration order. After its call, it drops each listener whose
 * isJustOnce returns true. A listener registered after a notify misses that event. Both methods
 * hold the same static lock.
 */
package com.lanveria.payment.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * {@link Activity}都是生命周期管理器，二者紧密相连，当App创建{@link Activity}的时候,
 * 就可以用该类进行{@link ByActivityLifeCycleEvent#onCreate}事件注册来监听<br>
 * 
 */
public class ByActivityLifeCycleManager {

	public static enum ByActivityLifeCycleEvent {
		onCreate, onDestroy, onActivityResult
	};

	private HashMap<ByActivityLifeCycleEvent, List<ByActivityLifeCycleListener>> eventListeners;
	private static ByActivityLifeCycleManager INSTANCE = null;

	private ByActivityLifeCycleManager() {
		eventListeners = new HashMap<ByActivityLifeCycleEvent, List<ByActivityLifeCycleListener>>();
	}

	public static ByActivityLifeCycleManager getInstance() {
		// Created on the first call; later calls return the same instance.
		if (INSTANCE == null) {
			INSTANCE = new ByActivityLifeCycleManager();
		}
		return INSTANCE;
	}

	// 加同步大括号
	private static final Object lock = new Object();

	/**
	 * 此方法调用在先，监听注册在后就不会被Notify() 调起
	 * 
	 * @param event
	 * @param params
	 */
	public void notify(ByActivityLifeCycleEvent event, Object... params) {
		// Listeners run while their list is being iterated. A listener that registers for the same
		// event from inside onEvent makes the iterator throw ConcurrentModificationException.
		synchronized (lock) {
			List<ByActivityLifeCycleListener> listenersOfEvent = eventListeners
					.get(event);
			if (listenersOfEvent == null || listenersOfEvent.size() == 0) {
				return;
			}

			for (Iterator<ByActivityLifeCycleListener> iterator = listenersOfEvent.iterator(); iterator.hasNext();) {
				ByActivityLifeCycleListener listener = iterator.next();
				if (listener != null) {
					listener.onEvent(event, params);
					if (listener.isJustOnce()) {
						// Removing through the iterator lets the loop go on over the remaining
						// listeners.
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Register a listener with an event.
	 * 
	 * @param event
	 * @param listener
	 */
	public void registerListener(ByActivityLifeCycleEvent event,
			ByActivityLifeCycleListener listener) {

		synchronized (lock) {
			List<ByActivityLifeCycleListener> listenersOfEvent = eventListeners
					.get(event);

			if (listenersOfEvent == null) {
				listenersOfEvent = new ArrayList<ByActivityLifeCycleListener>();
				eventListeners.put(event, listenersOfEvent);
			}

			// There is no duplicate check, so a listener added twice is called twice per notify.
			listenersOfEvent.add(listener);
		}
	}

	public static interface ByActivityLifeCycleListener {

		/**
		 * Callback when a event is triggered
		 * 
		 * @param event
		 * @param params
		 */
		public void onEvent(ByActivityLifeCycleEvent event, Object... params);

		/**
		 * If return true, this listener will be listened once only.
		 * 
		 * @return
		 */
		public boolean isJustOnce();
	}
}

/*
 * Each execute() call starts a new thread that runs the subclass's run(), then posts the result to
 * the main looper for the callback.
 */
package com.lanveria.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台执行器: run() 在工作线程执行, 结果在主线程交给 Callback.finish
 */
public abstract class Excuter<T> {

	public interface Callback<T> {
		void finish(T t);
	}

	private Callback<T> callback;

	protected abstract T run();

	/**
	 * Must be set before the worker finishes, because the field is read only when the result is
	 * posted.
	 */
	public void setCallback(Callback<T> callback) {
		this.callback = callback;
	}

	public void execute() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final T result = Excuter.this.run();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, so finish may touch views.
						callback.finish(result);
					}
				});
			}
		}).start();
	}
}

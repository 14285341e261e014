/*
 * Stores the Application in a static field in onCreate, so code without a Context can reach it
 * through getInstance; before onCreate runs, getInstance returns null.
 */
package com.lanveria.enginecdd;

import android.app.Application;

/**
 * 应用入口, 供支付SDK取得Application
 */
public class CddApplication extends Application {

	private static CddApplication instance;

	public static CddApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

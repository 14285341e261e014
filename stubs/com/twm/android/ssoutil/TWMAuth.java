/*
 * Stand-in for Taiwan Mobile's SSO login (TWMAuth): not the real SDK, and no login screen. getLoginData signs in
 * the phone's own test subscriber on the main thread (return code "0"); with no network (net type "3") it reports
 * an error instead, as the login could not reach the server.
 */
package com.twm.android.ssoutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TWMAuth {
	private final int mTimeout;

	public TWMAuth(int timeout) {
		mTimeout = timeout;
	}

	public void getLoginData(Activity activity, final TWMAuthListener listener, final String netType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if ("3".equals(netType)) {
					listener.onError(-1, "network unavailable (timeout " + mTimeout + "s)", null);
				} else {
					listener.onComplete(new LoginData("0"));
				}
			}
		});
	}
}

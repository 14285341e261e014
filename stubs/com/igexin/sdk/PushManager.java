/*
 * Stand-in for the GeTui push SDK (PushManager): not the real SDK. initialize() registers this
 * install with the push service, which answers later (on the main looper) with a client id; the id
 * is made once per process and kept, as a real registration keeps its id.
 */
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

	private static final PushManager instance = new PushManager();
	private static String registeredId;
	private volatile String clientId;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (PushManager.class) {
					if (registeredId == null) {
						registeredId = UUID.randomUUID().toString().replace("-", "");
					}
					clientId = registeredId;
				}
				System.out.println("getui registered, clientid " + clientId);
			}
		});
	}

	/** The client id, or null until the push service has answered. */
	public String getClientid(Context context) {
		return clientId;
	}
}

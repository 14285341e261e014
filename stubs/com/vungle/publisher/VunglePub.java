/*
 * Stand-in for the Vungle video ad SDK (VunglePub): not the real SDK. init() starts loading an ad,
 * which takes LOAD_MS of main-looper time; isAdPlayable() is false until an ad is loaded. playAd()
 * plays the loaded ad (it is used up) and starts loading the next one; with no ad loaded it plays
 * nothing.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {

	private static final long LOAD_MS = 1000;
	private static final VunglePub instance = new VunglePub();
	private Handler handler;
	private String appId;
	private volatile boolean adLoaded;
	private int played;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		this.appId = appId;
		handler = new Handler(Looper.getMainLooper());
		if (!adLoaded) {
			load();
		}
	}

	public boolean isAdPlayable() {
		return adLoaded;
	}

	public void playAd() {
		if (!adLoaded) {
			System.out.println("vungle " + appId + ": no ad loaded, nothing played");
			return;
		}
		adLoaded = false;
		played++;
		System.out.println("vungle " + appId + ": played ad " + played);
		load();
	}

	private void load() {
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adLoaded = true;
				System.out.println("vungle " + appId + ": ad loaded");
			}
		}, LOAD_MS);
	}
}

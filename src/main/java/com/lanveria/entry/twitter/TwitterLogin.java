/*
 * Logs in to Twitter by showing an authorization dialog on the UI thread. On success it builds a
 * twitter4j client with the returned token, packs the token, user id and screen name into JSON,
 * and raises the "twitterLogin" event on the Lua thread. Errors and cancellation raise no event.
 */
package com.lanveria.entry.twitter;

import android.content.Context;

import com.lanveria.app.common.IThirdPartySdk;
import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginecdd.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.util.TreeMap;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterLogin implements IThirdPartySdk{

	private static TwitterLogin mInstance = null;
	private static Object lock = new Object();

	/**
	 * Creates the single instance on first call; the lock stops two threads from both creating
	 * one.
	 */
	public static TwitterLogin instance() {
		if (mInstance == null) {
			synchronized (lock) {
				if (mInstance == null) {
					mInstance = new TwitterLogin();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Creates and shows a dialog, so it must run on the UI thread; login posts it there.
	 */
	void requestTwitterLogin(Context context) {
		TwitterDialog dialog = new TwitterDialog(context,
				new TwitterDialog.DialogListener() {

					// Failures are dropped, so Lua receives nothing and must not wait forever for
					// a reply.
					@Override
					public void onError(TwitterError error) {
					}

					@Override
					public void onComplete(final String accessKey,
							final String accessSecret, final long userid,
							final String screenName) {
						AppActivity.mActivity.runOnUiThread(new Runnable() {
							public void run() {
								Logger.d("TwitterLogin", "accessKey:"
										+ accessKey);
								AccessToken accessToken = new AccessToken(
										accessKey, accessSecret);
								Twitter twitter = null;
								if (twitter == null) {
									ConfigurationBuilder conf = new ConfigurationBuilder();
									// from Twitter API
									String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
									String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
									conf.setOAuthConsumerKey(consumerKey);
									conf.setOAuthConsumerSecret(consumerSecret);
									twitter = new TwitterFactory(conf.build()).getInstance();
								}
								twitter.setOAuthAccessToken(accessToken);
								callNative(accessKey, accessSecret, userid,
										screenName);
							}
						});
					}

					@Override
					public void onCancel() {
					}

				});
		dialog.show();
	}

	public void callNative(final String accessKey,
			final String accessSecret, final long userid,
			final String screenName) {
		// TreeMap keeps the keys sorted by name; userid is stored boxed as a Long.
		TreeMap<String, Object> user = new TreeMap<String, Object>();
		user.put("accessKey", accessKey);
		user.put("accessSecret", accessSecret);
		user.put("userid", userid);
		user.put("screenName", screenName);
		// The JSON is built on the calling thread and captured as final by the Lua-thread task.
		final String result = new JsonUtil(user).toString();
		// Lua handlers are invoked only on the Lua thread, hence the hop.
		Game.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent("twitterLogin", result);
			}
		});
	}

	@Override
	public int login(String key,String data) {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				requestTwitterLogin(AppActivity.mActivity);
			}
		});
		// Returns 0 at once; the login result arrives later as the "twitterLogin" event, not
		// through this value.
		return 0;
	}

	@Override
	public int Share(String key,String data) {
		// No-op, like pay, freunde and logout, which also return 0.
		return 0;
	}

	@Override
	public int pay(String key,String data) {
		return 0;
	}

	@Override
	public int freunde(String key,String data) {
		return 0;
	}

	@Override
	public int logout(String key,String data) {
		return 0;
	}

}

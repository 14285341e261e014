/*
 * Bridges Facebook sign-in between Lua and the bundled Facebook client through one shared
 * instance. init registers two HandlerManager listeners. The login listener opens the authorize
 * dialog. On success it requests the "me" object, packs id, name and the access token into a JSON
 * string and passes it to callLua; each error handler here passes null instead. callLua moves to
 * the Lua thread and raises FBLogin as success or failure, depending on whether a string is
 * present. The client is created on the first login and reused, so logout does nothing before a
 * login. Share, freunde and pay only return 0.
 */
package com.lanveria.entry.fb;

import android.os.Bundle;

import com.lanveria.app.common.IThirdPartySdk;
import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginecdd.Game;
import com.lanveria.entry.fb.gfackbook.AsyncFacebookRunner;
import com.lanveria.entry.fb.gfackbook.BaseRequestListener;
import com.lanveria.entry.fb.gfackbook.Facebook;
import com.lanveria.entry.fb.gfackbook.FacebookError;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.TreeMap;

/**
 * Facebook 登录封装。Lua 的 FBLogin / FBLogout 以 110 / 111 经 HandlerManager 到这里;
 * 登录成功后 Lua 收到 FBLogin {"id","name","token"}, 失败收到 FBLogin 失败。
 */
public class FBEntity implements IThirdPartySdk {

	private static final String TAG = "FBEntity";
	/**
	 * Created on the first instance() call; the method is synchronized, so concurrent first calls
	 * still share one object.
	 */
	private static FBEntity mInstance = null;
	private Facebook mFacebook;

	/**
	 * Kept in a final field so the same listener object is passed to both remove and add in init,
	 * on every call. The event payload is ignored and login runs with null arguments.
	 */
	private final HandlerManager.EventFunc mLoginFunc = new HandlerManager.EventFunc() {
		@Override
		public void run(Object obj) {
			login(null, null);
		}
	};

	private final HandlerManager.EventFunc mLogoutFunc = new HandlerManager.EventFunc() {
		@Override
		public void run(Object obj) {
			logout(null, null);
		}
	};

	public static synchronized FBEntity instance() {
		if (mInstance == null) {
			mInstance = new FBEntity();
		}
		return mInstance;
	}

	/** 注册 FBLogin(110) / FBLogout(111); Game 重建时先移除, 不会重复注册 */
	public void init() {
		HandlerManager hm = HandlerManager.getHandlerManager();
		hm.removeEventListener(HandlerManager.HANDLER_FB_LOGIN, mLoginFunc);
		hm.addEventListener(HandlerManager.HANDLER_FB_LOGIN, mLoginFunc);
		hm.removeEventListener(HandlerManager.HANDLER_FB_LOGOUT, mLogoutFunc);
		hm.addEventListener(HandlerManager.HANDLER_FB_LOGOUT, mLogoutFunc);
	}

	/** 在UI线程上调用: 登录, 再取用户信息回给Lua */
	@Override
	public int login(String userInfo, String appid) {
		// Created on the first login only; later logins reuse this client, and logout checks this
		// field to decide whether there is anything to do.
		if (mFacebook == null) {
			mFacebook = new Facebook(Game.FacebookAppId);
		}
		mFacebook.authorize(AppActivity.mActivity, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// The token comes from the authorize result, not from the me response, and is
				// captured here so the nested request callback can add it to the user JSON.
				final String token = values.getString("access_token");
				new AsyncFacebookRunner(mFacebook).request("me", new BaseRequestListener() {
					@Override
					public void onComplete(String response, Object state) {
						try {
							JSONObject me = new JSONObject(response);
							TreeMap<String, Object> user = new TreeMap<String, Object>();
							// getString throws on a missing id and sends the catch path to the
							// failure event, while optString lets a missing name pass without
							// failing.
							user.put("id", me.getString("id"));
							user.put("name", me.optString("name"));
							user.put("token", token);
							callLua(new JsonUtil(user).toString());
						} catch (JSONException e) {
							Logger.e(TAG, "me: " + response);
							callLua(null);
						}
					}

					@Override
					public void onIOException(IOException e, Object state) {
						// The base listener's handling runs first, then Lua is told the login
						// failed.
						super.onIOException(e, state);
						callLua(null);
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e, Object state) {
						super.onFileNotFoundException(e, state);
						callLua(null);
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						super.onFacebookError(e, state);
						callLua(null);
					}
				});
			}

			@Override
			public void onFacebookError(FacebookError e) {
				Logger.e(TAG, "authorize: " + e.getMessage());
				callLua(null);
			}
		});
		// The login outcome arrives later through callLua, so this return value says nothing about
		// success.
		return 0;
	}

	/** 注销当前用户 */
	@Override
	public int logout(String uuid, String type) {
		// Without a client no session exists; this returns 0, while 1 means a logout request was
		// issued.
		if (mFacebook == null) {
			return 0;
		}
		new AsyncFacebookRunner(mFacebook).logout(AppActivity.mActivity, new BaseRequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				// The logout response is only logged; Lua gets no event for it.
				Logger.d(TAG, "logout: " + response);
			}
		});
		return 1;
	}

	@Override
	public int Share(String friends, String info) {
		return 0;
	}

	@Override
	public int freunde(String uuid, String app) {
		return 0;
	}

	@Override
	public int pay(String uuid, String money) {
		return 0;
	}

	/**
	 * Callbacks arrive on the Facebook client's threads, so the event is moved onto the Lua
	 * thread. A null result selects luaCallEventFail; any string becomes the FBLogin payload.
	 */
	private static void callLua(final String result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				if (result == null) {
					HandlerManager.getHandlerManager().luaCallEventFail("FBLogin", null);
				} else {
					HandlerManager.getHandlerManager().luaCallEvent("FBLogin", result);
				}
			}
		});
	}
}

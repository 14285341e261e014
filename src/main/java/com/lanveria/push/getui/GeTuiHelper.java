/*
 * Starts the push SDK with the application context, then later hands its client id to Lua on the
 * kUploadGeTuiClientId event. initGeTuiSDK must run first, because until then mContext is null and
 * every query ends in a fail reply.
 */
package com.lanveria.push.getui;

import android.content.Context;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.igexin.sdk.PushManager;

/**
 * 个推推送: 启动时初始化SDK, Lua 取到 clientId 后上传给游戏服务器
 */
public class GeTuiHelper {

	private static Context mContext;

	public static void initGeTuiSDK(Context context) {
		mContext = context.getApplicationContext();
		PushManager.getInstance().initialize(mContext);
	}

	/**
	 * 在Lua线程上调用; 个推还没给出 clientId 时回失败, Lua 可稍后再取
	 */
	public static void getCurrentGetuiClientIdForLua() {
		// The null check covers calls made before initGeTuiSDK. An empty id is treated like null
		// below, so Lua gets a fail reply and can ask again.
		String clientId = mContext == null ? null : PushManager.getInstance().getClientid(mContext);
		Logger.d("GeTuiHelper", "clientId: " + clientId);
		if (clientId == null || clientId.length() == 0) {
			HandlerManager.getHandlerManager().luaCallEventFail(HandlerManager.kUploadGeTuiClientId, null);
		} else {
			HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kUploadGeTuiClientId, clientId);
		}
	}
}

/*
 * Keeps web pages laid over the game screen, each under a Lua-chosen id. The single instance keeps
 * an insertion-ordered map of EmbedView containers, each holding one WebView as its first child.
 * Each Lua entry point parses its JSON argument and looks the page up by id. Unknown ids are
 * ignored, and JSON errors are only logged. remove is the only path that tears a page down, and
 * both newWebView and releaseInstance go through it.
 */
package com.lanveria.app;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.app.common.Logger;
import com.lanveria.made.AppActivity;
import com.lanveria.widget.EmbedView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 嵌在游戏界面上的网页, 由Lua按 id 管理, 在UI线程(Game的handler)调用:
 * NewWebView {"id","x","y","width","height","url"} (url 可省; 同一 id 再建会先删掉旧的),
 * SetWebViewUrl {"id","url"}, DelWebView {"id"},
 * callActJSRenderMethodByLua {"id","method","data"}: 在网页中执行 method(data) (data 可省)。
 * GoBackWebView 不带参数: 最后新建的网页后退一页。
 */
public class EmbedWebView {

	private static final String TAG = "EmbedWebView";

	/**
	 * Created lazily without locking; the class comment puts every call on the UI thread.
	 */
	private static EmbedWebView instance;

	/**
	 * Insertion order keeps the newest page as the last key, which goBackWebView relies on.
	 * Re-creating an id removes it first, so that id moves to the end.
	 */
	private final LinkedHashMap<String, EmbedView> views = new LinkedHashMap<String, EmbedView>();

	public static EmbedWebView getInstance() {
		if (instance == null) {
			instance = new EmbedWebView();
		}
		return instance;
	}

	/** 移除并销毁所有网页 */
	public static void releaseInstance() {
		if (instance != null) {
			// The keys are copied because remove changes the map, and removing from the live key
			// set while iterating would throw ConcurrentModificationException.
			for (String id : new ArrayList<String>(instance.views.keySet())) {
				instance.remove(id);
			}
			instance = null;
		}
	}

	public void newWebView(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String id = obj.getString("id");
			int x = obj.getInt("x");
			int y = obj.getInt("y");
			int width = obj.getInt("width");
			int height = obj.getInt("height");
			// Removing first lets a repeated id replace its old page rather than leave it on
			// screen.
			remove(id);
			// The page takes AppActivity.mActivity as its context, so that field must already be
			// set.
			WebView webView = new WebView(AppActivity.mActivity);
			webView.getSettings().setJavaScriptEnabled(true);
			// 链接在本网页内打开, 才能后退
			webView.setWebViewClient(new WebViewClient());
			EmbedView view = new EmbedView(AppActivity.mActivity, x, y, width, height);
			view.getInnerViewGroup().addView(webView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			views.put(id, view);
			// optString gives "" when url is absent, which leaves the new page blank.
			String url = obj.optString("url");
			if (url.length() > 0) {
				webView.loadUrl(url);
			}
		} catch (JSONException e) {
			Logger.e(TAG, "newWebView " + json + ": " + e.getMessage());
		}
	}

	public void setWebViewUrl(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			WebView webView = webView(obj.getString("id"));
			if (webView != null) {
				webView.loadUrl(obj.getString("url"));
			}
		} catch (JSONException e) {
			Logger.e(TAG, "setWebViewUrl " + json + ": " + e.getMessage());
		}
	}

	public void goBackWebView() {
		String last = null;
		// With no pages, last stays null, views.get(null) finds nothing, and no page goes back.
		for (String id : views.keySet()) {
			last = id;
		}
		WebView webView = webView(last);
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
	}

	public void delView(String json) {
		try {
			remove(new JSONObject(json).getString("id"));
		} catch (JSONException e) {
			Logger.e(TAG, "delView " + json + ": " + e.getMessage());
		}
	}

	public void callActJSRenderMethodByLua(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			WebView webView = webView(obj.getString("id"));
			if (webView != null) {
				Object data = obj.opt("data");
				// A string is quoted as a JavaScript literal; numbers, objects and arrays are
				// passed as JSON text. For example, method show with data "hi" runs show("hi"),
				// data {"a":1} runs show({"a":1}), and no data runs show().
				String arg = data == null ? "" : data instanceof String ? JSONObject.quote((String) data) : data.toString();
				// The null callback means the script's return value is dropped.
				webView.evaluateJavascript(obj.getString("method") + "(" + arg + ")", null);
			}
		} catch (JSONException e) {
			Logger.e(TAG, "callActJSRenderMethodByLua " + json + ": " + e.getMessage());
		}
	}

	private WebView webView(String id) {
		EmbedView view = views.get(id);
		// Depends on newWebView having added the WebView as the container's only and first child.
		return view == null ? null : (WebView) view.getInnerViewGroup().getChildAt(0);
	}

	private void remove(String id) {
		EmbedView view = views.remove(id);
		if (view != null) {
			WebView webView = (WebView) view.getInnerViewGroup().getChildAt(0);
			// The container leaves the screen before its WebView is destroyed.
			view.delView();
			webView.destroy();
		}
	}
}

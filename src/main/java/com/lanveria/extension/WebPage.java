/*
 * Opens a URL from a JSON argument in whatever app handles ACTION_VIEW.
 */
package com.lanveria.extension;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanveria.app.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用浏览器打开网页, 参数 {"url"}
 */
public class WebPage {

	public static void load(Context context, String json) {
		try {
			String url = new JSONObject(json).getString("url");
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (JSONException e) {
			Logger.e("WebPage", "load " + json + ": " + e.getMessage());
		}
	}
}

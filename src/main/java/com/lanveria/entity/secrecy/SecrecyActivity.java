/*
 * Loads the url from the json extra into a WebView, with a title and a back button that finishes
 * the activity. The content view is set only after url is read, so json that is bad or has no url
 * finishes the activity before any layout is shown. A missing title shows as empty text.
 */
package com.lanveria.entity.secrecy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanveria.app.common.Logger;
import com.lanveria.cdd.id.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全保密 / 服务条款页面: extra "json" = {"url","title"} (title 可省), "返回"回到游戏。
 * json 不对时直接回到游戏。
 */
public class SecrecyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String json = getIntent().getStringExtra("json");
		try {
			JSONObject obj = new JSONObject(json);
			String url = obj.getString("url");
			setContentView(R.layout.secrecy_activity);
			((TextView) findViewById(R.id.secrecy_title)).setText(obj.optString("title"));
			WebView webView = (WebView) findViewById(R.id.secrecy_web);
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to a browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(url);
			findViewById(R.id.secrecy_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (JSONException e) {
			Logger.e("SecrecyActivity", "json " + json + ": " + e.getMessage());
			finish();
		}
	}
}

/*
 * Runs a Twitter OAuth sign-in in a full-screen dialog. onCreate builds the WebView and the
 * twitter4j client, fetches the request token on a background thread and posts the page load back
 * to the main looper. When the page navigates to the callback address, onCallback either cancels
 * or exchanges the verifier for an access token on another thread. finish then posts the outcome
 * to the main thread. mFinished is read and set only on the main thread, and every reporting path
 * checks it, so the listener gets at most one of onComplete, onError or onCancel.
 */
package com.lanveria.entry.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.app.common.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter OAuth 登录对话框: twitter4j 取 request token, WebView 打开登录页,
 * 登录页回到 CALLBACK_URL 后用 verifier 换 access token, 交给 DialogListener.onComplete。
 * OAuth 地址是 twitter4j 的设置(twitter4j.properties 或系统属性 twitter4j.oauth.*)。
 */
public class TwitterDialog extends Dialog {

	public interface DialogListener {
		void onComplete(String accessKey, String accessSecret, long userid, String screenName);

		void onError(TwitterError error);

		void onCancel();
	}

	private static final String TAG = "TwitterDialog";
	/**
	 * Sent to Twitter as the redirect target; any page load whose URL starts with it is
	 * intercepted instead of loaded.
	 */
	private static final String CALLBACK_URL = "oauth://twitterlogin";
	// from Twitter API
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	private final DialogListener mListener;
	/**
	 * Bound to the main looper so the background threads can reach the WebView, dismiss and the
	 * listener on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Twitter mTwitter;
	/**
	 * Set by the token-request thread; it stays null if that request fails.
	 */
	private RequestToken mRequestToken;
	private WebView mWebView;
	private boolean mFinished = false;

	public TwitterDialog(Context context, DialogListener listener) {
		super(context, android.R.style.Theme_NoTitleBar);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(getContext());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK_URL)) {
					onCallback(Uri.parse(url));
					// Returning true stops the WebView from trying to load the custom scheme
					// itself.
					return true;
				}
				return false;
			}
		});
		setContentView(mWebView);
		// Back press cancels the dialog. finish uses dismiss, not cancel, so this fires only for a
		// user cancel, and the guard drops it if a result was already reported.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!mFinished) {
					mFinished = true;
					mListener.onCancel();
				}
			}
		});

		ConfigurationBuilder conf = new ConfigurationBuilder();
		conf.setOAuthConsumerKey(CONSUMER_KEY);
		conf.setOAuthConsumerSecret(CONSUMER_SECRET);
		mTwitter = new TwitterFactory(conf.build()).getInstance();
		// Both network calls run off the main thread; only loadUrl is posted back.
		new Thread(new Runnable() {
			public void run() {
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					final String url = mRequestToken.getAuthenticationURL();
					mHandler.post(new Runnable() {
						public void run() {
							Logger.d(TAG, "load " + url);
							mWebView.loadUrl(url);
						}
					});
				} catch (TwitterException e) {
					// A failed token request goes through finish, so the dialog closes and onError
					// fires on the main thread.
					finish(null, e);
				}
			}
		}).start();
	}

	/** 登录页回到回调地址: 有 oauth_verifier 就换 access token, 没有(用户拒绝)即取消 */
	private void onCallback(Uri uri) {
		final String verifier = uri.getQueryParameter("oauth_verifier");
		// A missing verifier, as when the user declines, or a callback before the request token is
		// stored, is reported as a cancel, not an error.
		if (verifier == null || mRequestToken == null) {
			if (!mFinished) {
				mFinished = true;
				dismiss();
				mListener.onCancel();
			}
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// The exchange needs both the stored request token and the verifier from the
					// callback URL.
					finish(mTwitter.getOAuthAccessToken(mRequestToken, verifier), null);
				} catch (TwitterException e) {
					finish(null, e);
				}
			}
		}).start();
	}

	/** 在UI线程上关闭对话框并通知结果 */
	private void finish(final AccessToken token, final TwitterException e) {
		mHandler.post(new Runnable() {
			public void run() {
				// If the user cancelled while the exchange ran, the late result is dropped.
				if (mFinished) {
					return;
				}
				mFinished = true;
				dismiss();
				if (token != null) {
					mListener.onComplete(token.getToken(), token.getTokenSecret(), token.getUserId(), token.getScreenName());
				} else {
					Logger.e(TAG, "OAuth: " + e);
					// Only the exception's message is passed on, wrapped in a TwitterError.
					mListener.onError(new TwitterError(e.getMessage()));
				}
			}
		});
	}
}

/*
 * Base activity for the game. It publishes itself through the static mActivity, so other code can
 * reach the Lua thread, the shared dictionary and the UI; the engine calls themselves are wrapped
 * in LuaEngine. onCreate records the instance and a main-thread handler, then calls the
 * onBeforeInitGL hook. CreateApp loads the layout, starts the engine with OnLuaCall as its
 * callback, posts ad SDK setup and routes back and menu to Lua. showLanveriaADView chooses a house
 * ad from an integer; two of its dialogs can end the process. The empty protected methods are
 * hooks.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.admanager.BannerAdManager;
import com.lanveria.boyaaad.widget.BannerAdView;
import com.lanveria.boyaaad.widget.InterstitialAdView;
import com.lanveria.enginecdd.Game;
import com.lanveria.iap.v3.IapCenter;
import com.lanveria.stub.engine.LuaEngine;

import java.io.File;

/**
 * 游戏的基础Activity: 承载引擎的渲染视图、Lua线程以及与Lua共享的字典。
 * The engine itself is native; its calls go through com.lanveria.stub.engine here.
 */
public class AppActivity extends Activity {

	/**
	 * Set in onCreate and not cleared in this class, so it keeps pointing at the last created
	 * activity.
	 */
	public static AppActivity mActivity;
	/**
	 * Created on the main thread in onCreate; getHandler returns null before that.
	 */
	private static Handler sHandler;

	public View mGLView;
	/** One banner manager for every open == 3, so that it sees its own dialog while that shows */
	private final BannerAdManager mBannerAdManager = new BannerAdManager();
	/**
	 * Screen size in pixels, taken once when CreateApp runs.
	 */
	protected int mWidth;
	protected int mHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		sHandler = new Handler();
		onBeforeInitGL(savedInstanceState);
	}

	/** 设置布局, 找到渲染视图, 启动引擎和Lua线程 */
	public void CreateApp(int layoutRes, int glViewId) {
		setContentView(layoutRes);
		mGLView = findViewById(glViewId);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		// The engine calls OnLuaCall through this runnable.
		LuaEngine.start(new Runnable() {
			@Override
			public void run() {
				OnLuaCall();
			}
		});
		// 游戏启动时启动广告SDK(只启动一次), 用渠道配置(CHANNEL)里的APPID/APPKEY: 在onCreate读完渠道之后运行
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				AdDataManagement ad = AdDataManagement.getInstance();
				if (ad.getDBHelper() == null) {
					ad.init(getApplicationContext(), Game.APPID, Game.APPKEY, Game.APPID);
				}
			}
		});
		// 返回键和菜单键交给Lua
		for (final int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU }) {
			// All listeners for the key code are cleared first, so calling CreateApp again leaves
			// one listener per key.
			HandlerManager.getHandlerManager().removeEventListeners(key);
			HandlerManager.getHandlerManager().addEventListener(key, new HandlerManager.EventFunc() {
				@Override
				public void run(Object obj) {
					// The key goes to Lua as a decimal string: "4" for back, "82" for menu.
					HandlerManager.getHandlerManager().luaCallEvent("onKeyDown", String.valueOf(key));
				}
			});
		}
	}

	public static Handler getHandler() {
		return sHandler;
	}

	public void runOnLuaThread(Runnable r) {
		LuaEngine.runOnLuaThread(r);
	}

	/** 图片目录, 以分隔符结尾 */
	public String getImagePath() {
		// The path is returned whether or not mkdirs created anything.
		File dir = new File(getExternalFilesDir(null), "images");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/**
	 * These static dictionary helpers pass straight through to LuaEngine; ApkMerge, for example,
	 * reads patchUpdate.patchPath this way.
	 */
	public static void dict_set_string(String table, String key, String value) {
		LuaEngine.set(table, key, value);
	}

	public static void dict_set_int(String table, String key, int value) {
		LuaEngine.set(table, key, value);
	}

	public static String dict_get_string(String table, String key) {
		return LuaEngine.getString(table, key);
	}

	public static int dict_get_int(String table, String key, int defaultValue) {
		return LuaEngine.getInt(table, key, defaultValue);
	}

	public static void call_lua(String fn) {
		LuaEngine.callLua(fn);
	}

	/** 结束进程, 之前先让游戏收尾 */
	public static void terminateProcess() {
		// With no activity the process is killed at once. Otherwise the onBeforeKillProcess hook
		// runs first, then finish, then the kill, which does not wait for finish to complete.
		if (mActivity != null) {
			mActivity.onBeforeKillProcess();
			mActivity.finish();
		}
		Process.killProcess(Process.myPid());
	}

	/** 显示或隐藏自家广告 */
	public void showLanveriaADView(int open) {
		// All ad work runs on the UI thread, so this may be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdDataManagement ad = AdDataManagement.getInstance();
				// 广告类型: 1 app墙的悬浮按钮, 2 插屏, 3 banner; 0 隐藏
				if (open == 1) {
					AdWallManager.getInstance().showRecommendBar(AppActivity.this);
				} else if (open == 2 && ad.getAppState() == AdDataManagement.NROMAL) {
					final Dialog dlg = new Dialog(AppActivity.this, com.lanveria.boyaaad.R.style.myDialog);
					InterstitialAdView view = new InterstitialAdView(AppActivity.this, 1);
					if (ad.getAppInterstitialState() == AdDataManagement.NROMAL) {
						view.setAdEntity(ad.getmCacheAD());
					} else {
						view.setError();
					}
					view.setOnInterstitialListener(new InterstitialAdView.OnInterstitialListener() {
						@Override
						public void onSureListener() {
							dlg.dismiss();
							// The confirm button of the interstitial ends the game.
							terminateProcess();
						}

						@Override
						public void onCancelListener() {
							dlg.dismiss();
						}
					});
					// Not cancelable, so only the view's two buttons close it.
					dlg.setCancelable(false);
					dlg.setContentView(view);
					dlg.show();
				} else if (open == 3) {
					// Values of open other than 0 to 3 do nothing.
					mBannerAdManager.showBannerAdDialog(AppActivity.this, new BannerAdView.OnBannerListener() {
						@Override
						public void onCancelListener() {
							mBannerAdManager.cancelBannerAdDialog();
						}

						@Override
						public void onSureListener() {
							mBannerAdManager.cancelBannerAdDialog();
							terminateProcess();
						}
					}, com.lanveria.boyaaad.R.string.lanveria_ad_text_continue, com.lanveria.boyaaad.R.string.lanveria_ad_text_exit);
				} else if (open == 0) {
					AdWallManager.getInstance().removeRecommendBar(AppActivity.this);
				}
			}
		});
	}

	/** Google Play 购买 */
	public void checkOutPay(String goodId, String orderId, String param) {
		IapCenter.getInstance().checkOutPay(goodId, orderId, param);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A subclass returns true from onHandleKeyDown to consume the key; otherwise default
		// Activity handling runs.
		if (onHandleKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Lua调用Java时由引擎调用 */
	protected void OnLuaCall() {
	}

	protected void onBeforeInitGL(Bundle savedInstanceState) {
	}

	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	protected void onBeforeKillProcess() {
	}

	/** 引擎的提示对话框 */
	protected void showDialog(String title, String message) {
	}
}

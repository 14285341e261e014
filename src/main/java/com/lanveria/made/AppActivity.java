package com.lanveria.made;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.iap.v3.IapCenter;
import com.lanveria.stub.engine.LuaEngine;

import java.io.File;

/**
 * 游戏的基础Activity: 承载引擎的渲染视图、Lua线程以及与Lua共享的字典。
 * The engine itself is native; its calls go through com.lanveria.stub.engine here.
 */
public class AppActivity extends Activity {

	public static AppActivity mActivity;
	private static Handler sHandler;

	public View mGLView;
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
		LuaEngine.start(new Runnable() {
			@Override
			public void run() {
				OnLuaCall();
			}
		});
		// 返回键和菜单键交给Lua
		HandlerManager.EventFunc keyToLua = new HandlerManager.EventFunc() {
			@Override
			public void run(Object obj) {
				HandlerManager.getHandlerManager().luaCallEvent("onKeyDown", String.valueOf(obj));
			}
		};
		HandlerManager.getHandlerManager().addEventListener(KeyEvent.KEYCODE_BACK, keyToLua);
		HandlerManager.getHandlerManager().addEventListener(KeyEvent.KEYCODE_MENU, keyToLua);
	}

	public static Handler getHandler() {
		return sHandler;
	}

	public void runOnLuaThread(Runnable r) {
		LuaEngine.runOnLuaThread(r);
	}

	/** 图片目录, 以分隔符结尾 */
	public String getImagePath() {
		File dir = new File(getExternalFilesDir(null), "images");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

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
		if (mActivity != null) {
			mActivity.onBeforeKillProcess();
			mActivity.finish();
		}
		Process.killProcess(Process.myPid());
	}

	/** 显示或隐藏自家广告 */
	public void showLanveriaADView(int open) {
	}

	/** Google Play 购买 */
	public void checkOutPay(String goodId, String orderId, String param) {
		IapCenter.getInstance().checkOutPay(goodId, orderId, param);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

/*
 * Keeps at most one small floating window and one sidebar window as static singletons and adds or
 * removes them through the application's WindowManager. Each create call returns at once if its
 * window already exists or overlay permission is missing. The remove calls clear the reference, so
 * a later create builds a fresh view. Both windows get the same layout parameters from
 * layoutParams and differ only in size and position.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 管理两个悬浮窗: app墙的悬浮按钮(小窗)和贴边的侧边条. 创建方法可以反复调用, 已显示时不再创建
 */
public class MyWindowManager {

	/**
	 * 是否要显示悬浮按钮
	 */
	public static boolean isShow;

	/**
	 * 最后一次触摸悬浮按钮的时间
	 */
	public static long lastTouchFloatViewTime;

	/**
	 * Non-null exactly while the view is added to the window manager; isWindowShowing reads these
	 * two fields.
	 */
	private static FloatWindowSmallView smallWindow;
	private static FloatSidebarlView sidebarWindow;

	public static void createSmallWindow(Context context, String appKey, String token) {
		if (smallWindow != null || !canDrawOverlays(context)) {
			return;
		}
		smallWindow = new FloatWindowSmallView(context, appKey, token);
		// The small window's size and starting position come from static fields of
		// FloatWindowSmallView, while the sidebar's position comes from the caller.
		WindowManager.LayoutParams params = layoutParams(FloatWindowSmallView.viewWidth,
				FloatWindowSmallView.viewHeight, FloatWindowSmallView.x, FloatWindowSmallView.y);
		// The view is handed the same params object that is then passed to addView.
		smallWindow.setParams(params);
		getWindowManager(context).addView(smallWindow, params);
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			getWindowManager(context).removeView(smallWindow);
			smallWindow = null;
		}
	}

	public static void createSidebarWindow(Context context, int x, int y) {
		if (sidebarWindow != null || !canDrawOverlays(context)) {
			return;
		}
		sidebarWindow = new FloatSidebarlView(context);
		WindowManager.LayoutParams params = layoutParams(FloatSidebarlView.viewWidth, FloatSidebarlView.viewHeight, x, y);
		sidebarWindow.setParams(params);
		getWindowManager(context).addView(sidebarWindow, params);
	}

	public static void removeSidebarWindow(Context context) {
		if (sidebarWindow != null) {
			getWindowManager(context).removeView(sidebarWindow);
			sidebarWindow = null;
		}
	}

	/**
	 * 是否有悬浮窗在显示
	 */
	public static boolean isWindowShowing() {
		return smallWindow != null || sidebarWindow != null;
	}

	private static WindowManager.LayoutParams layoutParams(int width, int height, int x, int y) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// From API 26 an overlay must use TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		// NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, and
		// NOT_FOCUSABLE keeps key input with the app underneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = width;
		params.height = height;
		params.x = x;
		params.y = y;
		return params;
	}

	/**
	 * 悬浮窗要用户允许"显示在其他应用上层"
	 */
	private static boolean canDrawOverlays(Context context) {
		// Before API 23 overlay permission is granted at install time, so no runtime check is
		// made.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	private static WindowManager getWindowManager(Context context) {
		// Uses the application context so the window manager is not tied to the lifetime of the
		// Activity passed in.
		return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}
}

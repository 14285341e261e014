/*
 * Shows a small edge tab inflated from lanveria_ad_float_sidebar_small. Tapping its text stamps
 * MyWindowManager.lastTouchFloatViewTime and asks MyWindowManager.createSmallWindow to open the
 * small floating window with AdDataManagement.LANVERIA_SDK_AD_ID and LANVERIA_SDK_AD_SEC.
 * setParams must be given the window's layout params before any repositioning, since it stores
 * them and picks the tab's left or right background from their x.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.admanager.AdDataManagement;

import java.lang.reflect.Field;

/**
 * 侧边栏悬浮控件
 */
public class FloatSidebarlView extends LinearLayout {

	/**
	 * 记录当前手机状态栏高度
	 */
	private static int statusBarHeight;

	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;
	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 记录触屏坐标
	 */
	private float xInScreen;
	private float yInScreen;

	private float xDownInScreen;
	private float yDownInScreen;

	private float xInView;
	private float yInView;

	private long downTime;
	private long upTime;

	/**
	 * 文本控件
	 */
	private TextView mtvFloat;

	/**
	 * 保存X坐标的移动距离
	 */
	float offsetX;
	float offsetY;

	Context mContext;

	public FloatSidebarlView(Context context) {
		super(context);
		mContext = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(
				R.layout.lanveria_ad_float_sidebar_small, this);
		View view = findViewById(R.id.ll_ad_sidebar);
		mtvFloat = (TextView) view.findViewById(R.id.ad_tv_sidebar);
		// These fields are static, so each new instance overwrites them for all instances. They
		// come from the layout's declared params, which hold the negative MATCH_PARENT or
		// WRAP_CONTENT constants rather than pixels if the layout uses those.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		mtvFloat.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				MyWindowManager.lastTouchFloatViewTime = System.currentTimeMillis();
				MyWindowManager.createSmallWindow(mContext,AdDataManagement.LANVERIA_SDK_AD_ID,
						AdDataManagement.LANVERIA_SDK_AD_SEC);
			}
		});
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
		// 自定义view贴边适配
		int screenWidth = windowManager.getDefaultDisplay().getWidth(); // 获取屏幕宽度
		// The test is strictly greater than half: on a 1080-pixel screen, x 541 gets the
		// right-side background and x 540 the left.
		if (mParams.x > screenWidth / 2) {
			mtvFloat.setBackgroundResource(R.drawable.lanveria_ad_sidebar_right);
		} else {
			mtvFloat.setBackgroundResource(R.drawable.lanveria_ad_sidebar_left);
		}
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置
	 */
	private void updateViewPosition() {
		// Subtracting the touch offset inside the view keeps the grabbed point under the finger;
		// mParams must already be set.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The result is cached in a static field. A failed reflective lookup prints the stack
		// trace and leaves 0, so it is tried again on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int statusBarHeightId = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

}

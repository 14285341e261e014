/*
 * A draggable floating button inflated from lanveria_ad_float_window_small. onTouchEvent records
 * the press and moves the window through WindowManager once the finger leaves a small dead zone.
 * On release, a short, still press counts as a tap that opens AdWallManager's sudoku dialog;
 * otherwise the window snaps to the nearer side edge. setParams must be called before touches
 * arrive, since moving and snapping write into the stored params, and the public static x and y
 * mirror the latest position.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.lang.reflect.Field;

/**
 * 放置在顶级窗口上的小悬浮窗控件
 */
public class FloatWindowSmallView extends LinearLayout {

	/**
	 * 记录当前手机x坐标
	 */
	public static int x;
	
	/**
	 * 记录当前手机y坐标
	 */
	public static int y;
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

	private String mappKey = "";

	private String mtoken = "";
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

	/**
	 * 创建控件样式
	 * 
	 * @param context
	 */
	public FloatWindowSmallView(Context context, String appKey, String token) {
		super(context);
		mContext = context;
		mappKey = appKey;
		mtoken = token;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(
				R.layout.lanveria_ad_float_window_small, this);
		View view = findViewById(R.id.small_window_layout);
		mtvFloat = (TextView) view.findViewById(R.id.percent);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every y recorded here has the status bar height subtracted, so the down and current
		// positions share one frame and their offsets compare like with like.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			// 记录当前点击位置
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// 记录当前点击时间
			downTime = System.currentTimeMillis();
			mtvFloat.setBackgroundResource(R.drawable.ad_float_press);

			break;
		case MotionEvent.ACTION_MOVE:
			MyWindowManager.lastTouchFloatViewTime = System.currentTimeMillis();		
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// 手指移动的时候更新小悬浮窗的位置
			offsetX = xInScreen - xDownInScreen;
			// The dead zone is 2*density pixels each way: with density 3, an offset of (4, -5)
			// leaves the window still, while (7, 0) moves it.
			offsetY = yInScreen - yDownInScreen;
			// 当x轴y轴移动距离都小于2*ScreenAdapterUtil.density像素时，不移动View
			if (offsetX < ScreenAdapterUtil.density * 2
					&& offsetX > -ScreenAdapterUtil.density * 2
					&& offsetY > -ScreenAdapterUtil.density * 2
					&& offsetY < ScreenAdapterUtil.density * 2) {
				break;
			} else {
				updateViewPosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			MyWindowManager.lastTouchFloatViewTime = System.currentTimeMillis();
			int screenWidth = windowManager.getDefaultDisplay().getWidth(); // 获取屏幕宽度
			mtvFloat.setBackgroundResource(R.drawable.ad_float_normal);
			// 记录抬起时间
			upTime = System.currentTimeMillis();
			offsetX = xInScreen - xDownInScreen;
			offsetY = yInScreen - yDownInScreen;
			// A tap needs under 500 ms between down and up and a final offset inside the same dead
			// zone. At density 3, a 400 ms press with offset (3, 2) opens the dialog, while a 600
			// ms press with the same offset snaps the window instead.
			boolean isClick = false;
			// 当x轴y轴移动距离都小于2*ScreenAdapterUtil.density像素时，认为是点击事件，弹出九宫格对话框
			if (upTime - downTime < 500 && offsetX < ScreenAdapterUtil.density * 2
					&& offsetX > -ScreenAdapterUtil.density * 2
					&& offsetY > -ScreenAdapterUtil.density * 2
					&& offsetY < ScreenAdapterUtil.density * 2) {
				AdWallManager.getInstance().showSudokuDialog(mContext, true);
				isClick = true;

			}
			if (!isClick) {
				// 自定义view贴边适配
				if (xInScreen > screenWidth / 2) {
					// x is set to 0 or to the full screen width depending on which half the
					// release point is in, e.g. xInScreen 700 on a 1080 screen gives x 1080. y
					// keeps the grabbed point under the finger.
					mParams.x = screenWidth;
					mParams.y = (int) (yInScreen - yInView);

				} else {
					mParams.x = 0;
					mParams.y = (int) (yInScreen - yInView);

				}
				x = mParams.x;
				y = mParams.y;
				windowManager.updateViewLayout(this, mParams);
			}
			break;
		default:
			break;
		}
		// Returning true for every action, ACTION_DOWN included, keeps the following move and up
		// events coming to this view.
		return true;
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
		x = mParams.x;
		y = mParams.y;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置
	 */
	private void updateViewPosition() {
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		// The static x and y are updated along with mParams, so they follow every drag step.
		x = (int) (xInScreen - xInView);
		y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The height is cached in a static field. A failed reflective lookup prints the trace and
		// returns 0, and it is retried on the next touch.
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

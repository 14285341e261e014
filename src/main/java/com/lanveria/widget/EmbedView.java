/*
 * Creates an empty FrameLayout at a given pixel position and size above the activity's content.
 * Callers fill it, and delView detaches it from whatever holds it.
 */
package com.lanveria.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 嵌在游戏界面上的容器: 按 x, y, width, height (像素) 加在 Activity 内容之上,
 * 调用者把自己的视图加到 getInnerViewGroup() 里, delView() 时整个移除。
 */
public class EmbedView {

	private FrameLayout mInnerView;

	public EmbedView(Activity activity, int x, int y, int width, int height) {
		mInnerView = new FrameLayout(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		// Top-left gravity makes the margins work as x and y offsets from the content's top-left
		// corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.leftMargin = x;
		params.topMargin = y;
		activity.addContentView(mInnerView, params);
	}

	public ViewGroup getInnerViewGroup() {
		return mInnerView;
	}

	public void delView() {
		// The parent check makes a second delView do nothing.
		ViewGroup parent = (ViewGroup) mInnerView.getParent();
		if (parent != null) {
			parent.removeView(mInnerView);
		}
	}
}

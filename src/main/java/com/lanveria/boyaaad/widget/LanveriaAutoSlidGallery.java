package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告轮播的Gallery: 一次滑动只翻一页
 */
@SuppressWarnings("deprecation")
public class LanveriaAutoSlidGallery extends Gallery {

	public LanveriaAutoSlidGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		return true;
	}

	/**
	 * 翻到下一页, 最后一页之后回到第一页
	 */
	void showNext() {
		int count = getCount();
		if (count > 1) {
			setSelection((getSelectedItemPosition() + 1) % count, true);
		}
	}
}

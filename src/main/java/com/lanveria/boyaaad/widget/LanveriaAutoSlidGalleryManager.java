/*
 * Advances a LanveriaAutoSlidGallery one page every INTERVAL milliseconds while the gallery is
 * attached to a window. A Runnable on a main-looper Handler reposts itself after each step.
 * start() adds an attach-state listener that restarts the cycle on attach and cancels it on
 * detach. It also posts the first step itself when the gallery is already attached.
 */
package com.lanveria.boyaaad.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 定时自动翻页: gallery显示在窗口上时每隔几秒翻一页, 离开窗口就停止
 */
public class LanveriaAutoSlidGalleryManager {

	private static final long INTERVAL = 3000;

	private LanveriaAutoSlidGallery mGallery;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Reposts itself after each showNext, so one post keeps the cycle going until removeCallbacks
	 * cancels it.
	 */
	private Runnable mSlide = new Runnable() {
		@Override
		public void run() {
			mGallery.showNext();
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public LanveriaAutoSlidGalleryManager(LanveriaAutoSlidGallery gallery) {
		mGallery = gallery;
	}

	public void start() {
		mGallery.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// Removing first keeps a repeated attach from leaving two chains running, which
				// would double the page rate.
				mHandler.removeCallbacks(mSlide);
				mHandler.postDelayed(mSlide, INTERVAL);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				mHandler.removeCallbacks(mSlide);
			}
		});
		if (mGallery.isAttachedToWindow()) {
			mHandler.postDelayed(mSlide, INTERVAL);
		}
	}
}

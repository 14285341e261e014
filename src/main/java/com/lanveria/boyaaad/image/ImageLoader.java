/*
 * Singleton that fills ImageViews off the main thread. It tries the sd card cache first, then
 * downloads and caches the image, then posts it to the main looper. initDefault must run before
 * load, because the executor stays null until then. The URL stored as the view's tag decides
 * whether a late result may still be shown.
 */
package com.lanveria.boyaaad.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lanveria.boyaaad.util.CacheSdcard;
import com.lanveria.boyaaad.util.ImageCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载广告图片到ImageView: sd卡缓存(与ImageCache共用) → 网络
 */
public class ImageLoader {

	private static ImageLoader instance;

	private ExecutorService executor;

	private ImageLoader() {
	}

	/**
	 * synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 默认配置: 3个下载线程
	 */
	public synchronized void initDefault() {
		if (executor == null) {
			// The pool is created once; later calls keep the existing three-thread pool.
			executor = Executors.newFixedThreadPool(3);
		}
	}

	/**
	 * 先显示占位图, 图片到了之后在主线程设置; view被复用到别的地址时不再设置
	 */
	public void load(final String url, final ImageView target, int placeholderRes) {
		// Setting the tag first lets a later load of another URL on the same view supersede this
		// one.
		target.setTag(url);
		target.setImageResource(placeholderRes);
		// A null or empty URL leaves the placeholder showing, and the tag is still updated.
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = CacheSdcard.getBitmap(url);
				if (bitmap == null) {
					bitmap = ImageCache.downLoadBitmap(url, 0);
					if (bitmap != null) {
						// Only successful downloads are cached, so a failed URL is fetched again
						// on the next load.
						CacheSdcard.saveBitmap(bitmap, url);
					}
				}
				if (bitmap == null) {
					return;
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Checked on the main thread when the image arrives. If the view was given
						// URL B before A finished, A's bitmap is dropped.
						if (url.equals(target.getTag())) {
							target.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}

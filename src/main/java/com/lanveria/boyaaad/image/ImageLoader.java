package com.lanveria.boyaaad.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanveria.app.common.Logger;
import com.lanveria.boyaaad.util.CacheSdcard;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载广告图片到ImageView: 内存缓存 → sd卡缓存(与ImageCache共用) → 网络
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	private static ImageLoader instance;

	private ExecutorService executor;
	private LruCache<String, Bitmap> memoryCache;

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 默认配置: 3个下载线程, 内存缓存最多占可用内存的1/8
	 */
	public synchronized void initDefault() {
		if (executor != null) {
			return;
		}
		executor = Executors.newFixedThreadPool(3);
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * 先显示占位图, 图片到了之后在主线程设置; view被复用到别的地址时不再设置
	 */
	public void load(final String url, final ImageView target, int placeholderRes) {
		initDefault();
		target.setTag(url);
		Bitmap cached = url == null ? null : memoryCache.get(url);
		if (cached != null) {
			target.setImageBitmap(cached);
			return;
		}
		target.setImageResource(placeholderRes);
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = CacheSdcard.getBitmap(url);
				if (bitmap == null) {
					bitmap = download(url);
					if (bitmap != null) {
						CacheSdcard.saveBitmap(bitmap, url);
					}
				}
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(target.getTag())) {
							target.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e(TAG, url + " -> " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.e(TAG, url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

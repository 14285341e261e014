/*
 * Loads ad images through three tiers: the shared in-memory map of soft references, then the
 * sdcard copy from CacheSdcard, then the network. A network fetch runs on its own thread. It
 * scales the image with downLoadBitmap, writes it to the card, recycles it and caches a copy read
 * back from the file, so only later calls see it.
 */
package com.lanveria.boyaaad.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载广告图片
 */
@SuppressLint("HandlerLeak")
public class ImageCache {

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String path);
	}

	/**
	 * Static, so the cache is shared by all instances, and synchronized, since download threads put
	 * into it. Soft references let the GC reclaim bitmaps under memory pressure.
	 */
	private static Map<String, SoftReference<Bitmap>> bitmapCache;

	private static String TAG = "AsyncLoaderImage";

	public ImageCache() {
		// The first instance creates the map, and clearCache and loadBitmap depend on one having
		// been constructed.
		if (bitmapCache == null) {
			bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		}
	}

	/**
	 * This field is written by the caller only; the download thread keeps its bitmap to itself.
	 */
	Bitmap bitmap;

	public Bitmap loadBitmap(final String url, final int height, boolean isFromNet) {

		SoftReference<Bitmap> softReference;
		// 先在内存中寻找，如果没有
		softReference = bitmapCache.get(url);
		if (softReference != null) {
			// A reclaimed bitmap leaves null here, so the lookup falls through to the card.
			bitmap = softReference.get();

			Log.i(TAG, "内存加载");
			if (bitmap != null) {
				return bitmap;
			}
		}
		// 查找本地sdcard是否有保存图片
		bitmap = CacheSdcard.getBitmap(url);
		if (bitmap != null) {
			Log.i(TAG, "本地加载");
			// Card hits are promoted to memory for the next call.
			bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
			return bitmap;
		}
		// 如果内存和本地都没有加载到图片，从网络下载
		if (isFromNet) {
			// The download is asynchronous, so this call returns null. A later call finds the
			// bitmap in memory.
			try {

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap tmpBitmap = downLoadBitmap(url, height);
						if(tmpBitmap != null){
							Log.i(TAG, "网络加载");
							CacheSdcard.saveBitmap(tmpBitmap, url);
							// The decoded copy is freed once saved, and the cached one is re-read
							// from the .png file. A failed read stores a null reference, which
							// later calls pass over.
							if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
								tmpBitmap.recycle();
							}
							Bitmap saved = CacheSdcard
									.getimage(CacheSdcard.IMAGE_PATH
											+CacheSdcard.getIMageName(url) 
											+ ".png");
							bitmapCache.put(url, new SoftReference<Bitmap>(saved));
						}
					}
				});
				thread.start();

			} catch (OutOfMemoryError e) {
				Log.i(TAG, e.toString());
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only after a card miss, so this is null even when a download was started.
		return bitmap;
	}

	/**
	 * @Description 下载网络图片，并做宽，高调整
	 * 
	 * @param imageUrl
	 * @return bitmap 已调整宽高的图片
	 */
	public static Bitmap downLoadBitmap(String imageUrl, int heightTop) {

		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL url;
			if ((url = new URL(imageUrl)) != null) {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);

				if (bitmap != null) {
					// 设置大小
					int srcWidth = bitmap.getWidth();
					int srcHeight = bitmap.getHeight();
					int targetWidth = ScreenAdapterUtil.width;// 得到要设置的宽度
					int targetHeight = ScreenAdapterUtil.height;// //得到要设置的高度
					// The margin m is 40*density. For example, with screen height 1920, density 3
					// (m 120) and heightTop 200, a 1500 source fits with the margin and stays
					// 1500. A 1650 source fits only without it and becomes 1530, and an 1800
					// source becomes 1920-200-120 = 1600.
					if (srcHeight + heightTop + (int) (40 * ScreenAdapterUtil.density) <= targetHeight) {// 如果不超出屏幕，则设置原高度和头部距离40
						targetHeight = srcHeight;
					} else if (srcHeight + heightTop <= targetHeight) {// 不超过减去40
						targetHeight = srcHeight - (int) (40 * ScreenAdapterUtil.density);
					} else {
						targetHeight = targetHeight - heightTop - (int) (40 * ScreenAdapterUtil.density);
					}

					// Width is capped at the screen width; for example, 1200 on a 1080 screen
					// scales by 0.9. The two axes scale independently, so the aspect ratio can
					// change.
					if (srcWidth <= targetWidth) {// 小于则设置原宽度
						targetWidth = srcWidth;
					} else {
						targetWidth = ScreenAdapterUtil.width;
					}
					float scaleWidth = ((float) targetWidth) / srcWidth;
					float scaleHeight = ((float) targetHeight) / srcHeight;

					// 缩放图片
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					// 得到新的图片
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, false);
				}

			}
		} catch (OutOfMemoryError e) {
			System.gc();
			Log.i(TAG, e.toString());
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If scaling throws, the unscaled decoded bitmap is returned; if connecting or decoding
		// fails, the result is null.
		return bitmap;
	}

	public void clearCache() {
		// Empties the map shared by every instance, but card copies stay, so later loads come from
		// the card.
		bitmapCache.clear();
	}
}

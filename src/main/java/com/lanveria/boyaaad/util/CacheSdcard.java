package com.lanveria.boyaaad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanveria.app.common.Logger;
import com.lanveria.boyaaad.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 广告图片的sd卡缓存: 每个地址一个png文件
 */
public class CacheSdcard {

	private static final String TAG = "CacheSdcard";

	/**
	 * 缓存目录, 以分隔符结尾
	 */
	public static String IMAGE_PATH = Config.TEMP_PIC_PATH;

	/**
	 * 取本地保存的图片, 没有时返回null
	 */
	public static Bitmap getBitmap(String url) {
		return getimage(IMAGE_PATH + getIMageName(url) + ".png");
	}

	/**
	 * 同步写入, 调用者随后可以回收bitmap
	 */
	public static void saveBitmap(Bitmap bitmap, String url) {
		File dir = new File(IMAGE_PATH);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Logger.e(TAG, "cannot create " + IMAGE_PATH);
			return;
		}
		File file = new File(dir, getIMageName(url) + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Logger.e(TAG, e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.e(TAG, e.toString());
				}
			}
		}
	}

	public static Bitmap getimage(String filePath) {
		if (!new File(filePath).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * 地址的MD5, 作为文件名(不含扩展名)
	 */
	public static String getIMageName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(String.valueOf(url).hashCode());
		}
	}
}

/*
 * Deletes files from cache directories. deleteImage removes files in CacheSdcard.IMAGE_PATH older
 * than a given age on a new thread, while deleteApkFile empties a given directory on the caller's
 * thread. Both touch only regular files directly inside the directory, skip subdirectories and
 * ignore failed deletes.
 */
package com.lanveria.boyaaad.util;

import java.io.File;

/** 
 * 处理文件相关操作
 */
public class FileUtil {

	/**
	 * @Description 删除给定时间前的图片
	 * 
	 * @param time
	 *            时间间隔(毫秒)
	 */
	public static void deleteImage(final long time) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(CacheSdcard.IMAGE_PATH);
				if (file == null)
					return;
				if (!file.isDirectory())
					return;
				File[] flielist = file.listFiles();
				if (flielist == null)
					return;
				for (int i = 0; i < flielist.length; i++) {
					File f = flielist[i];
					if (f == null)
						continue;
					if (!f.isFile())
						continue;
					long t = f.lastModified();
					long minuTime = System.currentTimeMillis() - t;

					// The comparison is strict; for example, a time of 86400000 deletes files last
					// modified more than a day ago.
					if (minuTime > time) {
						f.delete();
					}

				}
			}
		});
		thread.start();
	}

	/**
	 * @Description 删除给定目录下的文件
	 * 
	 * @param path
	 */
	public static void deleteApkFile(String path) {
		File file = new File(path);
		if (file == null)
			return;
		if (!file.isDirectory())
			return;
		File[] flielist = file.listFiles();
		if (flielist == null)
			return;
		for (int i = 0; i < flielist.length; i++) {
			File f = flielist[i];
			if (f == null)
				continue;
			if (!f.isFile())
				continue;
			f.delete();
		}
	}
}

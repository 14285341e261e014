/*
 * Downloads a file on a new thread for each start command. It then posts a JSON result to Lua's
 * kUpdateAPK event on the Lua thread and stops itself for that start id.
 */
package com.lanveria.downloader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileDownload;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.util.TreeMap;

/**
 * 后台下载新版本APK: download_path下载到save_path, 完成后把{"flag":1|0,"download_path","save_path"}回给Lua的updateAPK
 */
public class DownloadService extends Service {

	/**
	 * Timeout value handed to FileDownload.download.
	 */
	private static final int TIMEOUT = 30000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String downloadPath = intent.getStringExtra("download_path");
		final String savePath = intent.getStringExtra("save_path");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final TreeMap<String, Object> result = new TreeMap<String, Object>();
				// flag is 1 when download returns true and 0 otherwise; both paths are echoed so
				// Lua can tell which request finished.
				result.put("flag", FileDownload.download(downloadPath, savePath, TIMEOUT) ? 1 : 0);
				result.put("download_path", downloadPath);
				result.put("save_path", savePath);
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kUpdateAPK, new JsonUtil(result).toString());
					}
				});
				// stopSelf with this start id stops the service only if no newer start command has
				// arrived, so overlapping downloads are not cut short.
				stopSelf(startId);
			}
		}).start();
		// NOT_STICKY means that if the process is killed, the service is not restarted and the
		// download is not retried.
		return START_NOT_STICKY;
	}
}

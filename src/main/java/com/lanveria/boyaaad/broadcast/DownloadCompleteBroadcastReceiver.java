/*
 * Handles DownloadManager's completion broadcast. Download IDs found in the shared static map are
 * removed, and the finished file is opened with a package install intent. Downloads not in the map
 * are ignored.
 */
package com.lanveria.boyaaad.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanveria.app.common.Logger;

import java.util.HashMap;

/**
 * 广告app下载完成: 从正在下载的集合里去掉, 然后安装
 */
public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {

	/**
	 * 正在下载的广告: DownloadManager的下载id → 广告名
	 */
	public static HashMap<Long, String> downLoadHashMap = new HashMap<Long, String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			return;
		}
		// A broadcast without the ID extra gives -1, which normally matches no entry, so it
		// returns at the null check.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// The entry is removed before the outcome is checked, so a failed download also leaves the
		// map.
		String name = downLoadHashMap.remove(id);
		if (name == null) {
			return; // 不是广告的下载
		}
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// getUriForDownloadedFile returns null when the download did not succeed.
		Uri apk = manager.getUriForDownloadedFile(id);
		if (apk == null) {
			Logger.e("DownloadComplete", name + " download failed");
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(apk, "application/vnd.android.package-archive");
		// NEW_TASK is required because a receiver's context is not an activity. The read grant
		// lets the installer open the content URI.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(install);
	}
}

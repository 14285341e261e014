/*
 * Hands a merged APK path to ApkInstallHelper for installation and only logs when it reports
 * failure.
 */
package com.lanveria.patchupdate;

import com.lanveria.app.common.Logger;
import com.lanveria.downloader.util.ApkInstallHelper;
import com.lanveria.made.AppActivity;

/**
 * 差异更新: 安装合成好的新包
 */
public class ApkInstall {

	public void startInstall(String newApkPath) {
		if (!ApkInstallHelper.install(AppActivity.mActivity, newApkPath)) {
			Logger.e("ApkInstall", "no apk at " + newApkPath);
		}
	}
}

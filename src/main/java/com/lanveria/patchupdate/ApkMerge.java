/*
 * Paths are read from the shared dictionary on the calling thread. The merge runs on a new thread,
 * and the MergeNewApk event is raised on the Lua thread.
 */
package com.lanveria.patchupdate;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;
import com.lanveria.payment.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;

/**
 * 差异更新: 用bsdiff补丁patchUpdate.patchPath把已安装的APK合成为新包patchUpdate.newApkPath,
 * 成功回MergeNewApk新包路径, 否则失败
 */
public class ApkMerge {

	static final String TAG = "ApkMerge";

	public void Execute() {
		// sourceDir is the path of the currently installed APK, used as the patch base.
		final String oldApkPath = AppActivity.mActivity.getApplicationInfo().sourceDir;
		final String patchPath = AppActivity.dict_get_string("patchUpdate", "patchPath");
		final String newApkPath = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean merged = false;
				File newApk = new File(newApkPath);
				try {
					// Both inputs are read whole into memory before patching; only the output is
					// streamed to disk.
					byte[] oldApk = IOUtils.parseIsToByteArray(new FileInputStream(oldApkPath));
					byte[] patch = IOUtils.parseIsToByteArray(new FileInputStream(patchPath));
					OutputStream out = new FileOutputStream(newApk);
					try {
						Patch.patch(oldApk, patch, out);
					} finally {
						// The output is closed even when patching throws, before the catch below
						// deletes it.
						out.close();
					}
					merged = true;
				} catch (Exception e) {
					Logger.e(TAG, "merge " + oldApkPath + " + " + patchPath + ": " + e);
					// Removes any partly written output. If reading failed before the file was
					// opened, there is nothing to delete.
					newApk.delete();
				}
				final String answer = merged ? newApkPath : null;
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						// answer 为 null 时即回调失败(CallResult 1)
						HandlerManager.getHandlerManager().luaCallEvent("MergeNewApk", answer);
					}
				});
			}
		}).start();
	}
}

package com.lanveria.patchupdate;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;

/**
 * 差异更新: 用bsdiff补丁patchUpdate.patchPath把已安装的APK合成为新包patchUpdate.newApkPath,
 * 成功回MergeNewApk新包路径, 否则失败
 */
public class ApkMerge {

	static final String TAG = "ApkMerge";

	public void Execute() {
		final String oldApkPath = AppActivity.mActivity.getApplicationInfo().sourceDir;
		final String patchPath = AppActivity.dict_get_string("patchUpdate", "patchPath");
		final String newApkPath = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean merged = false;
				File newApk = new File(newApkPath);
				try {
					byte[] oldApk = readFile(oldApkPath);
					byte[] patch = readFile(patchPath);
					OutputStream out = new FileOutputStream(newApk);
					try {
						Patch.patch(oldApk, patch, out);
					} finally {
						out.close();
					}
					merged = true;
				} catch (Exception e) {
					Logger.e(TAG, "merge " + oldApkPath + " + " + patchPath + ": " + e);
					newApk.delete();
				}
				final boolean ok = merged;
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							HandlerManager.getHandlerManager().luaCallEvent("MergeNewApk", newApkPath);
						} else {
							HandlerManager.getHandlerManager().luaCallEventFail("MergeNewApk", null);
						}
					}
				});
			}
		}).start();
	}

	private static byte[] readFile(String path) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}

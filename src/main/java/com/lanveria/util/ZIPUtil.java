/*
 * Extracts a zip archive entry by entry into a directory. unZip does this directly.
 * unZipFileForLua does it on a new thread and then replies on the Lua thread with flag 1 or 0 plus
 * the two paths it was given.
 */
package com.lanveria.util;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解压ZIP文件
 */
public class ZIPUtil {

	static final String TAG = "ZIPUtil";

	/** json: {"zipPath","savePath"}; 结果{"flag":1|0,"zipPath","savePath"}回给Lua的unZipFileForLua */
	public static void unZipFileForLua(final String json) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject obj;
				try {
					// Unparseable JSON falls back to an empty object. optString then yields empty
					// paths, the extraction fails, and Lua still gets a reply with flag 0 rather
					// than none.
					obj = new JSONObject(json);
				} catch (JSONException e) {
					obj = new JSONObject();
				}
				final TreeMap<String, Object> result = new TreeMap<String, Object>();
				result.put("zipPath", obj.optString("zipPath"));
				result.put("savePath", obj.optString("savePath"));
				// unZip runs synchronously on this worker thread, so the reply is posted only
				// after every entry has been written or the extraction has failed.
				result.put("flag", unZip(obj.optString("zipPath"), obj.optString("savePath")) ? 1 : 0);
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent("unZipFileForLua", new JsonUtil(result).toString());
					}
				});
			}
		}).start();
	}

	/** 把zipPath解压到outDir目录, 成功返回true */
	public static boolean unZip(String zipPath, String outDir) {
		try {
			File dir = new File(outDir);
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
			try {
				byte[] buf = new byte[8192];
				// Each getNextEntry moves the stream to that entry's data. read then returns -1 at
				// the end of the entry, which ends the inner loop.
				for (ZipEntry entry; (entry = zin.getNextEntry()) != null;) {
					File file = new File(dir, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parent folders are created here because an archive may list a file before
					// its directory entry, or with no directory entry at all.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						for (int n; (n = zin.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				}
			} finally {
				zin.close();
			}
			// Any IOException, including a missing zip, makes the result false. Files written
			// before the failure stay on disk.
			return true;
		} catch (IOException e) {
			Logger.e(TAG, "unZip " + zipPath + ": " + e);
			return false;
		}
	}
}

/*
 * On a new thread, downloads a zip to savePath + ".zip", unpacks it into the savePath directory,
 * deletes the archive and logs whether it worked; no caller is told the result.
 */
package com.lanveria.app.file;

import com.lanveria.app.common.Logger;
import com.lanveria.util.ZIPUtil;

import java.io.File;

/**
 * 下载zip包并解压到savePath目录
 */
public class FileUnZip {

	static final String TAG = "FileUnZip";

	public void doDownLoad(final String httpUrl, final String savePath, final int timeout) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File zip = new File(savePath + ".zip");
				// && skips unzipping when the download fails.
				boolean ok = FileDownload.download(httpUrl, zip.getPath(), timeout)
						&& ZIPUtil.unZip(zip.getPath(), savePath);
				// The archive is deleted whether or not unpacking worked.
				zip.delete();
				Logger.d(TAG, "doDownLoad " + httpUrl + " -> " + savePath + ": " + ok);
			}
		}).start();
	}
}

/*
 * Checks that external storage is mounted writable and saves a bitmap as a PNG file, creating
 * missing parent directories first.
 */
package com.lanveria.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD卡工具
 */
public class SDTools {

	static final String TAG = "SDTools";

	/** SD卡是否已挂载可写 */
	public static boolean isExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 把图片以PNG保存为 dir + name + ".png", dir须以分隔符结尾 */
	public static boolean saveBitmap(Context context, String dir, String name, Bitmap bm) {
		// The path is plain concatenation: dir "pics/" with name "x" gives pics/x.png, but "pics"
		// gives picsx.png.
		File file = new File(dir + name + ".png");
		File parent = file.getParentFile();
		if (parent != null) {
			// The mkdirs result is not checked; if the folder can't be made, opening the stream
			// throws and is caught below.
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect; the result is compress's
			// own success flag.
			return bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Logger.e(TAG, "saveBitmap " + file + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

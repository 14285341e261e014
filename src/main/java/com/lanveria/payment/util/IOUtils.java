/*
 * Small stream and file helpers. Each one closes the stream it opens or is given, even when
 * reading or writing fails.
 */
package com.lanveria.payment.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	/**
	 * 把数据写到文件（覆盖）
	 */
	public static void write(byte[] data, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 读完输入流并关闭
	 */
	public static byte[] parseIsToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until end of stream. The stream is closed in every case,
			// so callers must not use it afterwards.
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return out.toByteArray();
	}
}

package com.lanveria.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * GZIP解压
 */
public class GZIPUtil {

	/**
	 * data 以 srcCharset 取回原始字节, 解压后按 outCharset 转为字符串
	 */
	public static String unzipString(String data, String srcCharset, String outCharset) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data.getBytes(srcCharset)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), outCharset);
	}
}

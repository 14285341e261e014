/*
 * Inflates gzip data carried inside a String and decodes the inflated bytes as text.
 */
package com.lanveria.util;

import com.lanveria.payment.util.IOUtils;

import java.io.ByteArrayInputStream;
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
		// srcCharset must turn the string back into exactly the compressed bytes; otherwise the
		// gzip header or body is corrupted before inflation.
		byte[] bytes = IOUtils.parseIsToByteArray(new GZIPInputStream(new ByteArrayInputStream(data.getBytes(srcCharset))));
		return new String(bytes, outCharset);
	}
}

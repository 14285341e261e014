/*
 * Wraps a reply's raw bytes in a public field, stored exactly as given.
 */
package com.lanveria.boyaaad.httpUtil;

/**
 * 一次HTTP请求的应答内容
 */
public class HttpResult {

	/**
	 * 应答的原始字节
	 */
	public byte[] result;

	public HttpResult(byte[] result) {
		this.result = result;
	}
}

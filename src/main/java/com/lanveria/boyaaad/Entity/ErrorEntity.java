/*
 * Holds the code, type and message of a reply's error object. It only has setters, so this class
 * never reads the values.
 */
package com.lanveria.boyaaad.Entity;

/**
 * 服务器应答中的 "error" 对象
 */
public class ErrorEntity {

	/**
	 * 错误码
	 */
	private int code;

	/**
	 * 错误类型
	 */
	private String type;

	/**
	 * 错误信息
	 */
	private String message;

	public void setCode(int code) {
		this.code = code;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

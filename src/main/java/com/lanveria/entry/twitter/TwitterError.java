/*
 * A plain Throwable holding only a message, passed to DialogListener.onError rather than thrown.
 */
package com.lanveria.entry.twitter;

/**
 * Twitter 登录出错
 */
public class TwitterError extends Throwable {

	private static final long serialVersionUID = 1L;

	public TwitterError(String message) {
		super(message);
	}
}

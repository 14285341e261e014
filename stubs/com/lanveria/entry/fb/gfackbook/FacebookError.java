/*
 * Stand-in for the old Facebook SDK's FacebookError: not the real SDK. An error the Facebook service
 * reports (as opposed to a network failure).
 */
package com.lanveria.entry.fb.gfackbook;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}

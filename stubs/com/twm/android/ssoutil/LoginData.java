/*
 * Stand-in for Taiwan Mobile's SSO login result (LoginData): not the real SDK. Its return code ("0" = signed in).
 */
package com.twm.android.ssoutil;

public class LoginData {
	private final String mRetCode;

	LoginData(String retCode) {
		mRetCode = retCode;
	}

	public String getRetCode() {
		return mRetCode;
	}
}

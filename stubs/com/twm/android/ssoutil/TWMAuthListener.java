/*
 * Stand-in for Taiwan Mobile's SSO login listener (TWMAuthListener): not the real SDK.
 */
package com.twm.android.ssoutil;

public interface TWMAuthListener {
	void onComplete(LoginData loginData);

	void onError(int errorType, String errorDescription, Throwable t);

	void onLogout(int retCode);
}

/*
 * Supplies default handling for the Facebook request failure callbacks: each one logs the
 * exception message under the "Facebook" tag and prints the stack trace, ignoring the state
 * argument.
 */
package com.lanveria.entry.fb.gfackbook;

import com.lanveria.app.common.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Skeleton base class for RequestListeners, providing default error handling.
 * Applications should handle these error conditions.
 * 
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	/**
	 * Subclasses override any of these to react to a failure; otherwise the failure is only logged
	 * and never reaches the caller.
	 */
	@Override
	public void onFacebookError(FacebookError e, final Object state) {
		Logger.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e,
			final Object state) {
		Logger.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onIOException(IOException e, final Object state) {
		Logger.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e,
			final Object state) {
		Logger.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

}

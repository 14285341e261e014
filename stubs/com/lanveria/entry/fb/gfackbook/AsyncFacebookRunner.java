/*
 * Stand-in for the old Facebook SDK's AsyncFacebookRunner: not the real SDK. Runs Facebook's
 * blocking calls on a thread of their own and reports to a RequestListener.
 */
package com.lanveria.entry.fb.gfackbook;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private interface Call {
		String run() throws IOException;
	}

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(final String graphPath, RequestListener listener) {
		start(new Call() {
			@Override
			public String run() throws IOException {
				return fb.request(graphPath);
			}
		}, listener);
	}

	public void logout(final Context context, RequestListener listener) {
		start(new Call() {
			@Override
			public String run() throws IOException {
				return fb.logout(context);
			}
		}, listener);
	}

	private static void start(final Call call, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(call.run(), null);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
				}
			}
		}).start();
	}
}

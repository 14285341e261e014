/*
 * Sends the app's own installed APK through the system Bluetooth app's share screen. It passes the
 * file as a content URI from ApkFileProvider with a read grant, and only logs when no such
 * activity can be started.
 */
package com.lanveria.bluetooth;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lanveria.app.common.Logger;
import com.lanveria.downloader.util.ApkFileProvider;
import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * 蓝牙分享
 */
public class BluetoothHelper {

	/**
	 * 通过系统蓝牙应用的分享界面发送本应用的APK
	 */
	public static void sendApkByBluetooth(AppActivity activity) {
		// 以 content:// 交出本应用的APK(Android 7 起不能把 file:// 交给别的应用)
		Uri apk = ApkFileProvider.uriFor(activity, new File(activity.getApplicationInfo().sourceDir));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(ApkFileProvider.APK_TYPE);
		intent.putExtra(Intent.EXTRA_STREAM, apk);
		// The read grant lets the Bluetooth app open the content URI, which it could not otherwise
		// read.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Restricting the package skips any app chooser. If the Bluetooth app is absent,
		// startActivity throws ActivityNotFoundException, which is caught below.
		intent.setPackage("com.android.bluetooth");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.e("BluetoothHelper", "no bluetooth share: " + e);
		}
	}
}

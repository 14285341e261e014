package com.lanveria.bluetooth;

import android.content.ActivityNotFoundException;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lanveria.app.common.Logger;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 蓝牙分享
 */
public class BluetoothHelper {

	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	/**
	 * 通过系统蓝牙应用的分享界面发送本应用的APK
	 */
	public static void sendApkByBluetooth(AppActivity activity) {
		String packageName = activity.getPackageName();
		Uri apk = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(packageName + ".apk")
				.appendPath(packageName + ".apk").build();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(APK_MIME_TYPE);
		intent.putExtra(Intent.EXTRA_STREAM, apk);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setPackage("com.android.bluetooth");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.e("BluetoothHelper", "no bluetooth share: " + e);
		}
	}

	/**
	 * 以 content:// 提供本应用的APK, 供蓝牙应用读取(Android 7 起不能把 file:// 交给别的应用)
	 */
	public static class ApkProvider extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(getContext().getApplicationInfo().sourceDir),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return APK_MIME_TYPE;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}

/*
 * Serves a file through a read-only content URI. The URI's authority is the package name plus
 * .update, and its path is the file's absolute path. uriFor builds that URI and openFile turns its
 * path back into the file, so the two must stay in step. Every other provider operation returns
 * null or 0 without doing anything.
 */
package com.lanveria.downloader.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把APK文件以content地址(content://包名.update/文件路径)只读地交给安装程序; 安装程序只得到所给地址的读权限
 */
public class ApkFileProvider extends ContentProvider {

	public static final String APK_TYPE = "application/vnd.android.package-archive";

	public static Uri uriFor(Context context, File apk) {
		return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".update")
				.path(apk.getAbsolutePath()).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode argument is ignored, so the descriptor is always read-only; a missing file
		// raises FileNotFoundException.
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports the APK MIME type, which matches the type set on the install intent.
		return APK_TYPE;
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

/*
 * Writes a bitmap as a PNG file into the app's private internal storage, and builds a JSON string
 * from a map with an added upload-result flag; the activity passed to the constructor is only kept
 * in a field.
 */
package com.lanveria.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeMap;

public class CameraUploadImage {

	private AppActivity	mActivity;

	public CameraUploadImage(AppActivity act) {
		mActivity = act;
	}

	public void saveBitmap(Bitmap bmp, Bundle para) {

	}

	private void uploadPhoto(final String filepath, final String mid, final String token, final String imageName, final String path, String url) {

	}

	/**
	 * Returns false for a null bitmap or when the file cannot be opened, otherwise true once
	 * compress has run; ".png" is appended to the given name, so "avatar" becomes the private file
	 * avatar.png.
	 */
	public boolean bitmap2InternalStorage(Context context, Bitmap bm, String pFileName) {
		boolean result = false;
		if (null != bm) {
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = context.openFileOutput(pFileName + ".png", Context.MODE_PRIVATE);
				bm.compress(Bitmap.CompressFormat.PNG, 85, fileOutputStream);
				result = true;
			} catch (IOException e) {
				return false;
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * Sets isUploadSuccess to 1 for success or 0 otherwise on the map's JSON and returns its text.
	 */
	private String TreeMap2String(TreeMap<String, Object> map, boolean isSucess) {
		JsonUtil jsonUtil = new JsonUtil(map);
		if (isSucess) {
			jsonUtil.put("isUploadSuccess", 1);
		} else {
			jsonUtil.put("isUploadSuccess", 0);
		}
		return jsonUtil.toString();
	}

}

/*
 * Places a call, or opens the dialer, for a number passed as JSON.
 */
package com.lanveria.extension;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanveria.app.common.Logger;

import org.json.JSONObject;

/**
 * 拨号
 */
public class Telephone {

	/**
	 * json 为 {"phone":号码}。有拨打电话权限时直接拨出, 否则打开拨号界面并填好号码
	 */
	public static void autoDial(Context context, String json) {
		try {
			String phone = new JSONObject(json).getString("phone");
			// A granted CALL_PHONE permission calls at once; without it the dialer opens with the
			// number filled in.
			boolean canCall = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
			// Uri.encode lets characters such as # survive inside the tel: URI.
			Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone)));
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.e("Telephone", "autoDial: " + e);
		}
	}
}

/*
 * Checks the APK built by a patch update. It takes the new file's path and the expected digest
 * from the patchUpdate dictionary, hashes the whole file, and replies on VerifyMD5 with the digest
 * when they match. Otherwise it sends a fail reply.
 */
package com.lanveria.util;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;
import com.lanveria.payment.util.IOUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 差异更新: 校验合成的新包的MD5
 */
public class MD5Util {

	static final String TAG = "MD5Util";

	/** 新包patchUpdate.newApkPath的MD5与patchUpdate.md5一致时回VerifyMD5该值, 否则失败 */
	public static void startVerify() {
		String path = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		String expected = AppActivity.dict_get_string("patchUpdate", "md5");
		String md5 = fileMD5(path);
		Logger.d(TAG, "startVerify " + path + " md5 " + md5 + " expected " + expected);
		// The comparison ignores case, so an uppercase expected digest still matches. A null md5
		// from a read error always fails.
		if (md5 != null && md5.equalsIgnoreCase(expected)) {
			HandlerManager.getHandlerManager().luaCallEvent("VerifyMD5", md5);
		} else {
			HandlerManager.getHandlerManager().luaCallEventFail("VerifyMD5", null);
		}
	}

	private static String fileMD5(String path) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(IOUtils.parseIsToByteArray(new FileInputStream(path)));
			// Signum 1 keeps the value positive, and %032x pads with leading zeros, so a digest
			// whose first bytes are zero still gives 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (IOException | NoSuchAlgorithmException e) {
			Logger.e(TAG, "fileMD5 " + path + ": " + e);
			return null;
		}
	}
}

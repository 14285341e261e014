/*
 * Gathers device identity and environment facts. onGetDeviceId, onGetMachineId and LocalInfo
 * return their values directly. The other public methods each compute one value and pass it
 * through answer to HandlerManager.luaCallEvent, using an event name equal to the method's own
 * name, which lets Lua match each reply to its request. IDs fall back to ANDROID_ID, or an empty
 * string when even that is absent. md5 turns them into 32 lowercase hex digits.
 */
package com.lanveria.app.sys;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.APNUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.NetworkUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TreeMap;

/**
 * 设备信息。*ForLua 系列以调用名为事件把结果回调给Lua(在Lua线程调用)
 */
public class SystemInfo {

	/**
	 * 设备号: 能读取时为IMEI, 否则为 ANDROID_ID; md5 为 true 时返回其MD5
	 */
	public static String onGetDeviceId(Context context, boolean md5) {
		String id = null;
		try {
			// Without permission getDeviceId throws SecurityException; it is swallowed here, so id
			// stays null and the fallback below applies.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// Android 10 起普通应用不能读取IMEI
		}
		// An empty IMEI falls back just like a null one. getAndroidId never returns null, so md5
		// always gets a string.
		if (id == null || id.length() == 0) {
			id = getAndroidId(context);
		}
		return md5 ? md5(id) : id;
	}

	/**
	 * 机器码: ANDROID_ID 加机型, 同一台设备上不变; md5 为 true 时返回其MD5
	 */
	public static String onGetMachineId(Context context, boolean md5) {
		// Example: ANDROID_ID "abc", manufacturer "X" and model "Y" give "abc|X|Y". The bars keep
		// adjacent parts from running together.
		String id = getAndroidId(context) + "|" + Build.MANUFACTURER + "|" + Build.MODEL;
		return md5 ? md5(id) : id;
	}

	/**
	 * 设备号和手机号等本机信息(JSON)
	 */
	public static String LocalInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phone = "";
		try {
			// getLine1Number may also return null; that case is turned into an empty string when
			// the map is filled.
			phone = tm.getLine1Number();
		} catch (SecurityException e) {
			// 没有读取手机号的权限
		}
		// TreeMap keeps the keys in sorted order for anything that walks the map.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Both identifiers go out hashed, never raw.
		map.put("deviceId", onGetDeviceId(context, true));
		map.put("machineId", onGetMachineId(context, true));
		map.put("phone", phone == null ? "" : phone);
		map.put("operator", tm.getNetworkOperatorName());
		map.put("model", Build.MODEL);
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("netType", APNUtil.getMProxyType(context));
		return new JsonUtil(map).toString();
	}

	/** Google Play 是否安装, 回调 "1"/"0" */
	public static void isGooglePlayExist(Context context) {
		answer("isGooglePlayExist", isAppInstalled(context, "com.android.vending") ? "1" : "0");
	}

	public static void initLocalInfoForLua(Context context) {
		answer("initLocalInfoForLua", LocalInfo(context));
	}

	/** WiFi网卡MAC地址, 取不到时回调失败 */
	public static void getLocalMacAddressForLua(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The MAC string is passed on unchanged, including null when the platform gives none.
		answer("getLocalMacAddressForLua", wifiManager.getConnectionInfo().getMacAddress());
	}

	/** 网络类型, 取值同 NetworkUtil.getNetworkType */
	public static void getNetWorkTypeForLua(Context context) {
		answer("getNetWorkTypeForLua", String.valueOf(NetworkUtil.getNetworkType(context)));
	}

	/** SD卡是否挂载可用, 回调 "1"/"0" */
	public static void getSDCardStateForLua() {
		// Only MEDIA_MOUNTED counts, so read-only or unmounted storage both answer "0".
		answer("getSDCardStateForLua", Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? "1" : "0");
	}

	/** 内部存储中的更新目录(以分隔符结尾) */
	public static void getInternalUpdatePathForLua(Context context) {
		File dir = new File(context.getFilesDir(), "update");
		// mkdirs leaves an existing directory untouched, so repeated calls are harmless. The path
		// is answered whatever mkdirs returns.
		dir.mkdirs();
		// The trailing separator lets Lua append a file name directly, e.g. ".../files/update/"
		// plus "a.zip".
		answer("getInternalUpdatePathForLua", dir.getAbsolutePath() + File.separator);
	}

	/** 系统蓝牙应用是否存在, 回调 "1"/"0" */
	public static void isAndroidBluetoothAppExistForLua(Context context) {
		answer("isAndroidBluetoothAppExistForLua", isAppInstalled(context, "com.android.bluetooth") ? "1" : "0");
	}

	private static void answer(String event, String result) {
		HandlerManager.getHandlerManager().luaCallEvent(event, result);
	}

	private static boolean isAppInstalled(Context context, String packageName) {
		try {
			// The lookup only tests presence: it succeeds when the package exists and throws
			// NameNotFoundException when it doesn't.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static String getAndroidId(Context context) {
		// Settings can return null here; it is mapped to an empty string so callers can
		// concatenate and hash it safely.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 reads the digest as a positive number. %032x pads with leading zeros, so a
			// digest beginning with byte 0x0f still yields 32 characters starting "0f".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// If hashing fails, the input comes back unhashed.
			return text;
		}
	}
}

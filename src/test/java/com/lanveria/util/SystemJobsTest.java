/*
 * Checks the device, network, memory, battery, Wi-Fi, decoding and sound-preload jobs Lua calls,
 * with Robolectric shadows setting what the device reports. setUp fixes ANDROID_ID before launch,
 * so device-id answers can be predicted as its MD5. Most jobs are invoked through LuaSide and read
 * with answer. A few results are read straight from AppActivity's dictionary, and handler codes
 * that nothing in the game sends are posted directly to reach their code paths.
 */
package com.lanveria.util;

import static com.lanveria.util.LuaSide.answer;
import static com.lanveria.util.LuaSide.ask;
import static com.lanveria.util.LuaSide.call;
import static com.lanveria.util.LuaSide.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginecdd.Game;
import com.lanveria.launcher.Steps;
import com.lanveria.made.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** The device, network, memory and data jobs Lua calls, through Game as the engine joins it. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Set before launch because the device id falls back to ANDROID_ID when the IMEI cannot be
		// read.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		Steps.launch();
	}

	@Test
	public void machineIdDeviceIdAndPhoneInfo() throws Exception {
		call("getMachineId", "sendSmsByGetNewPW", "GetPhoneInfo");
		String machineId = answer("getMachineId");
		assertTrue(machineId.matches("[0-9a-f]{32}"));
		// sendSmsByGetNewPW answers with the same machine id.
		assertEquals(machineId, answer("sendSmsByGetNewPW"));
		JSONObject info = new JSONObject(answer("GetPhoneInfo"));
		assertEquals(machineId, info.getString("machineId"));
		// the IMEI is not readable: the device id comes from ANDROID_ID
		assertEquals(md5("a1b2c3d4"), info.getString("deviceId"));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// With the permission granted and an IMEI present, the device-id handler run below must
		// switch to the IMEI's MD5.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// code 518 has no sender in the game; Lua's side of it runs on the Lua thread
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandlerManager.getHandlerManager().handler(HandlerManager.SYS_DEVICE_ID, "", "");
			}
		});
		// Lets the Lua-thread task and the answer it sends run before the answer is read.
		Steps.settle();
		assertEquals(md5("356938035643809"), answer("getDeviceId"));
	}

	private static String md5(String s) throws Exception {
		// BigInteger with signum 1 keeps the digest positive, and %032x pads with the leading
		// zeros BigInteger drops, giving 32 lowercase hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	@Test
	public void forLuaJobsAnswerUnderTheirOwnNames() throws Exception {
		PackageInfo play = new PackageInfo();
		play.packageName = "com.android.vending";
		// An installed Play Store package makes isGooglePlayExist answer 1; no Bluetooth app is
		// installed, so that job answers 0.
		shadowOf(app.getPackageManager()).installPackage(play);
		// Removed external storage makes getSDCardStateForLua answer 0.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		call("isGooglePlayExist", "isAndroidBluetoothAppExistForLua", "getSDCardStateForLua", "getNetWorkTypeForLua",
				"getInternalUpdatePathForLua", "getLocalMacAddressForLua", "initLocalInfoForLua");
		assertEquals("1", answer("isGooglePlayExist"));
		assertEquals("0", answer("isAndroidBluetoothAppExistForLua"));
		assertEquals("0", answer("getSDCardStateForLua"));
		assertEquals("0", answer("getNetWorkTypeForLua"));
		assertTrue(new File(answer("getInternalUpdatePathForLua")).isDirectory());
		assertEquals("02:00:00:00:00:00", answer("getLocalMacAddressForLua"));
		assertEquals(md5("a1b2c3d4"), new JSONObject(answer("initLocalInfoForLua")).getString("deviceId"));
	}

	@Test
	public void batteryLevel() {
		call("GetBatteryLevel");
		// No battery broadcast has been sent yet, so the job reports failure.
		assertNull(answer("GetBatteryLevel"));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 50));
		call("GetBatteryLevel");
		// Level 42 on a scale of 50 gives 42 * 100 / 50 = 84.
		assertEquals("84", answer("GetBatteryLevel"));
	}

	@Test
	public void memory() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.totalMem = 4000;
		info.availMem = 1000;
		info.threshold = 500;
		info.lowMemory = true;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		call("getMemory", "getTotalMemoryInfosForLua", "getTotalMemoryForLua", "getAvailMemoryForLua",
				"getIsLowMemoryForLua", "getMemoryThresholdForLua");
		// lowMemory true is reported as 1.
		assertEquals("{\"availMem\":1000,\"lowMemory\":1,\"threshold\":500,\"totalMem\":4000}", answer("getMemory"));
		assertEquals(answer("getMemory"), answer("getTotalMemoryInfosForLua"));
		// The single-value jobs give the same numbers as getMemory, as plain strings.
		assertEquals("4000 1000 1 500", answer("getTotalMemoryForLua") + " " + answer("getAvailMemoryForLua") + " "
				+ answer("getIsLowMemoryForLua") + " " + answer("getMemoryThresholdForLua"));
	}

	@Test
	public void networkState() {
		call("getNetworkType", "isNetworkAvailable", "GetNetworkAvailability", "GetNetworkActivity");
		// With the default network: type 0, available 1, availability 1, activity 1.
		assertEquals("0 1 1 1", network());
		// WiFi still connecting
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTING));
		call("getNetworkType", "isNetworkAvailable", "GetNetworkAvailability", "GetNetworkActivity");
		// A Wi-Fi network that is still connecting gives type -1 and makes both isNetworkAvailable
		// and network activity 0, while availability stays 1.
		assertEquals("-1 0 1 0", network());
		// code 514 (no sender in the game) opens the network settings
		Game.getGameHandler().sendEmptyMessage(514);
		Steps.settle();
		// The settings screen is the first activity started since launch.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, Steps.started().get(0).getAction());
	}

	private static String network() {
		// networkType and isNetworkAvailable are read from the dictionary entries the jobs fill,
		// not through answer.
		return AppActivity.dict_get_string("networkType", "type") + " " + AppActivity.dict_get_string("isNetworkAvailable", "result")
				+ " " + answer("GetNetworkAvailability") + " " + answer("GetNetworkActivity");
	}

	@Test
	public void wifiSignalLevel() {
		// Robolectric's WifiManager puts the signal at this share of the scale
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		param("getWifiSignalLevel", "{\"levelCount\":5}");
		call("getWifiSignalLevel");
		// Half of a 5-level scale (levels 0 to 4) gives level 2.
		assertEquals("{\"level\":2,\"levelCount\":5}", answer("getWifiSignalLevel"));
		int calls = Steps.calls().size();
		param("getWifiSignalLevel", "{}");
		call("getWifiSignalLevel");
		// Without levelCount the job sends nothing to Lua, so the call count is unchanged.
		assertEquals(calls, Steps.calls().size());
	}

	@Test
	public void unBase64Ungzip() throws Exception {
		String job = "syncUnBase64UngzipCheckJsonFormatForLua";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		// The JSON holds a non-ASCII character to show it survives gzip, Base64 and the UTF-8
		// decoding.
		gz.write("{\"a\":[\"é\"]}".getBytes("UTF-8"));
		gz.close();
		param(job, "{\"content\":\"" + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP) + "\"}");
		call(job);
		JSONObject answer = new JSONObject(answer(job));
		// flag 1 marks a successful decode, and result holds the original JSON text.
		assertEquals(1, answer.getInt("flag"));
		assertEquals("{\"a\":[\"é\"]}", answer.getString("result"));
		// not gzip: the parameter comes back as it was
		param(job, "{\"content\":\"YWJj\"}");
		call(job);
		// flag 0, and result is the whole parameter JSON as one string.
		assertEquals("{\"result\":\"{\\\"content\\\":\\\"YWJj\\\"}\",\"flag\":0}", answer(job));
	}

	@Test
	public void preloadSound() throws Exception {
		File sound = File.createTempFile("sound", ".ogg");
		// A 20000-byte file of zeros serves as the sound file that loads.
		Files.write(sound.toPath(), new byte[20000]);
		// Paths that fail and paths that load are listed apart, with '/' written as "\/" in the
		// answer's JSON.
		assertEquals("{\"failed\":[\"\\/no\\/such.ogg\"],\"loaded\":[\"" + sound.getPath().replace("/", "\\/") + "\"]}",
				ask("preloadSound", "{\"files\":[\"" + sound + "\",\"/no/such.ogg\"]}"));
		// A bare array instead of an object with a files key makes the job report failure.
		assertNull(ask("preloadSound", "[\"" + sound + "\"]"));
	}
}

/*
 * Runs the Lua-facing file jobs end to end under Robolectric. Each test sets parameters or calls a
 * method through Steps and fetches files from the local server's /files/ path. It then checks the
 * reply Lua gets and the files written under the app's files directory. The tests treat a null
 * answer from ask or reply as a fail reply. reply reads the answer that arrived after a mark taken
 * from Steps.calls(), which is needed where the result comes only once an activity result is
 * delivered. Uploads are checked against the last POST body the server received.
 */
package com.lanveria.app;

import static com.lanveria.util.LuaSide.ask;
import static com.lanveria.util.LuaSide.param;
import static com.lanveria.util.LuaSide.reply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;

import com.lanveria.enginecdd.Game;
import com.lanveria.launcher.Steps;
import com.lanveria.stub.engine.LuaEngine;
import com.lanveria.stub.server.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/** The Lua jobs that move files: images, downloads, uploads, zip, APK update and patch, dumps, game config. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

	/**
	 * Relative to the working directory. Downloads fetched via url() are compared byte for byte
	 * with the files here.
	 */
	private static final String FILES = "stubs/server-data/files/";
	private Game game;
	private String dir;

	@Before
	public void setUp() {
		// Set before launch, so the game starts with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = Steps.launch();
		Steps.run("server");
		// The trailing slash lets tests append names directly, such as dir + "dl/pack.zip".
		dir = game.getFilesDir().getPath() + "/";
	}

	private static String url(String file) {
		return LocalServer.url("/files/" + file);
	}

	/**
	 * Keeps overwriting, so the last matching POST wins. Returns null when that path received no
	 * POST.
	 */
	private static String lastBody(String path) {
		String body = null;
		for (LocalServer.Request r : LocalServer.received()) {
			if (r.path.equals(path) && r.method.equals("POST")) {
				body = r.bodyText();
			}
		}
		return body;
	}

	/**
	 * Searches newest first, so a repeated action finds its latest start. A chooser is matched by
	 * the intent it wraps, but the chooser itself is returned. Throwing instead of returning null
	 * makes a missing start fail with the action named.
	 */
	private static Intent started(String action) {
		List<Intent> all = Steps.started();
		for (int i = all.size() - 1; i >= 0; i--) {
			Intent in = all.get(i);
			Intent target = Intent.ACTION_CHOOSER.equals(in.getAction()) ? (Intent) in.getParcelableExtra(Intent.EXTRA_INTENT) : in;
			if (action.equals(target.getAction())) {
				return in;
			}
		}
		throw new AssertionError("not started: " + action);
	}

	/**
	 * A result intent carrying a small bitmap in the "data" extra, used as the image the picker or
	 * cropper hands back.
	 */
	private static Intent picked() {
		return new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void downloadImageSavesPngAndMissingFileFails() {
		// DownloadImage reads Url and Name from its table, and the reply names the saved file with
		// ".png" added.
		Steps.run("set DownloadImage Url " + url("head.png"));
		Steps.run("set DownloadImage Name pic1");
		assertEquals("{\"Name\":\"pic1.png\"}", ask("DownloadImage"));
		assertTrue(new File(game.getImagePath() + "pic1.png").length() > 0);
		// A file the server does not have makes the same call fail.
		Steps.run("set DownloadImage Url " + url("none.png"));
		assertNull(ask("DownloadImage"));
	}

	@Test
	public void downloadImageAsyAndHeadImage() throws Exception {
		// The reply echoes downloadId (7 here) next to flag.
		JSONObject r = new JSONObject(ask("downloadImageAsy", "{\"name\":\"a.png\",\"url\":\"" + url("head.png") + "\",\"downloadId\":7}"));
		assertEquals(1, r.getInt("flag"));
		assertEquals(7, r.getInt("downloadId"));
		assertEquals("{\"Name\":\"h1.png\"}", ask("DownloadHeadImage", "{\"Name\":\"h1\",\"Url\":\"" + url("head.png") + "\"}"));
		assertTrue(new File(game.getImagePath() + "h1.png").isFile());
		// The test expects this loopback port to be unreachable, so the download reports flag 0.
		assertEquals(0, new JSONObject(ask("downloadImageAsy", "{\"name\":\"b.png\",\"url\":\"http://127.0.0.1:1/b.png\",\"downloadId\":8}")).getInt("flag"));
	}

	@Test
	public void uploadImageAndPickImageSaveThePickedPhoto() throws Exception {
		Steps.run("call UploadImage");
		// The mark is taken after the call but before the result, so reply only looks at calls
		// made once the picked image comes back.
		int mark = Steps.calls().size();
		// imgFile in the reply is a name relative to the game's image path.
		shadowOf(game).receiveResult(started(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, picked());
		JSONObject r = new JSONObject(reply("UploadImage", mark));
		assertTrue(new File(game.getImagePath() + r.getString("imgFile")).length() > 0);

		Steps.run("call pickImage");
		mark = Steps.calls().size();
		shadowOf(game).receiveResult(started(Intent.ACTION_PICK), Activity.RESULT_OK, picked());
		assertTrue(reply("pickImage", mark).contains("imgFile"));
		mark = Steps.calls().size();
		// A result intent without a bitmap produces a fail reply.
		shadowOf(game).receiveResult(started(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent());
		assertNull(reply("pickImage", mark));
	}

	/**
	 * Drives one full head upload: parameters, then camera capture, then crop. Capture is answered
	 * with no data, and only the crop result carries the image. Returns the reply that follows the
	 * crop result.
	 */
	private String uploadHead(String url, Intent crop) {
		param("UploadHeadImage", "{\"url\":\"" + url + "\",\"mid\":\"42\",\"token\":\"tk9\",\"imagePath\":\"" + dir + "head/\"}");
		Steps.run("call UploadHeadImage");
		shadowOf(game).receiveResult(started(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		// Settles before looking for the crop intent, which starts only in response to the capture
		// result.
		Steps.settle();
		int mark = Steps.calls().size();
		shadowOf(game).receiveResult(started("com.android.camera.action.CROP"), Activity.RESULT_OK, crop);
		return reply("UploadHeadImage", mark);
	}

	@Test
	public void uploadHeadImageTakesCropsAndUploadsWithMidAndTokenAndFailsWithoutImageOrCropper() {
		String url = LocalServer.url("/up/head");
		assertTrue(uploadHead(url, picked()).startsWith("{\"ret\":0"));
		String body = lastBody("/up/head");
		// The multipart body carries mid and the token value, and sends the image under the field
		// name icon.
		assertTrue(body.contains("name=\"mid\"") && body.contains("42") && body.contains("tk9") && body.contains("name=\"icon\""));
		// The same flow against an unreachable URL fails.
		assertNull(uploadHead("http://127.0.0.1:1/up", picked()));
		// a crop that hands back no image fails and records no file
		assertNull(uploadHead(url, new Intent()));
		// Every path recorded under LastestImage must still exist, which shows the failed crop
		// left no stale entry.
		for (String name : game.getSharedPreferences("LastestImage", 0).getStringSet("names", null)) {
			assertTrue(name, new File(name).isFile());
		}
		// no app to crop with
		Steps.run("call UploadHeadImage");
		// With checkActivities(true), starting an intent nothing resolves throws. The cropper
		// therefore cannot start, and the upload fails right after capture.
		shadowOf(game.getApplication()).checkActivities(true);
		int mark = Steps.calls().size();
		shadowOf(game).receiveResult(started(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		assertNull(reply("UploadHeadImage", mark));
	}

	@Test
	public void uploadFeedbackImageUsesIconOrPfileAndFailsOnMissingFile() throws Exception {
		// uploadImage takes imgFile relative to the image path, so the served image is copied
		// there as fb.png.
		Files.copy(new File(FILES + "head.png").toPath(), new File(game.getImagePath() + "fb.png").toPath());
		// With m set to "icon" in param, the file part is named icon.
		assertTrue(ask("uploadImage", "{\"url\":\"" + LocalServer.url("/up/fb") + "\",\"imgFile\":\"fb.png\",\"param\":{\"api\":\"77\",\"m\":\"icon\",\"p\":\"q\"}}").startsWith("{\"ret\":0"));
		assertTrue(lastBody("/up/fb").contains("name=\"icon\"; filename=\"fb.png\""));
		// no param object: plain "pfile" field
		assertTrue(ask("uploadImage", "{\"url\":\"" + LocalServer.url("/up/fb") + "\",\"imgFile\":\"fb.png\"}").startsWith("{\"ret\":0"));
		assertTrue(lastBody("/up/fb").contains("name=\"pfile\"; filename=\"fb.png\""));
		// A name with no file in the image folder fails.
		assertNull(ask("uploadImage", "{\"url\":\"" + LocalServer.url("/up/fb") + "\",\"imgFile\":\"gone.png\"}"));
	}

	@Test
	public void downloadFileAndBadUrl() throws Exception {
		// The dl folder does not exist beforehand, so flag 1 shows the job creates parent
		// directories.
		assertEquals(1, new JSONObject(ask("downloadFile", "{\"httpUrl\":\"" + url("pack.zip") + "\",\"savePath\":\"" + dir + "dl/pack.zip\"}")).getInt("flag"));
		assertArrayEquals(Files.readAllBytes(new File(FILES + "pack.zip").toPath()), Files.readAllBytes(new File(dir + "dl/pack.zip").toPath()));
		assertEquals(0, new JSONObject(ask("downloadFile", "{\"httpUrl\":\"http://127.0.0.1:1/x\",\"savePath\":\"" + dir + "dl/x\"}")).getInt("flag"));
	}

	@Test
	public void handlerDownloadsXmlAndUnpacksZip() {
		// Drives the game handler directly. Message 1219 with httpUrl, savePath and callLuaEvent
		// downloads the file and replies on the event named in callLuaEvent.
		Bundle b = new Bundle();
		b.putString("httpUrl", url("config.xml.gz"));
		b.putString("savePath", dir + "cfg.gz");
		b.putString("callLuaEvent", "xmlLoaded");
		Message m = Message.obtain(Game.getGameHandler(), 1219);
		m.setData(b);
		int mark = Steps.calls().size();
		m.sendToTarget();
		assertTrue(reply("xmlLoaded", mark).contains("\"flag\":1"));
		b = new Bundle();
		b.putString("httpUrl", url("pack.zip"));
		b.putString("savePath", dir + "unpacked");
		// Message 1220 downloads the zip and unpacks it into savePath. It has no reply to read, so
		// the test polls for the extracted files instead.
		m = Message.obtain(Game.getGameHandler(), 1220);
		m.setData(b);
		m.sendToTarget();
		// Polls at most 200 times, running "wait 100" each time, until the last file appears.
		for (int i = 0; i < 200 && !new File(dir + "unpacked/cfg/level.txt").isFile(); i++) {
			Steps.run("wait 100");
		}
		assertTrue(new File(dir + "unpacked/readme.txt").isFile());
	}

	@Test
	public void unZipFileForLuaAndMissingZip() throws Exception {
		// The zip is read straight from the FILES folder, with no download.
		assertEquals(1, new JSONObject(ask("unZipFileForLua", "{\"zipPath\":\"" + FILES + "pack.zip\",\"savePath\":\"" + dir + "unz\"}")).getInt("flag"));
		assertEquals("level=3\n", new String(Files.readAllBytes(new File(dir + "unz/cfg/level.txt").toPath()), "UTF-8"));
		// A missing zip still gets a reply, with flag 0.
		assertEquals(0, new JSONObject(ask("unZipFileForLua", "{\"zipPath\":\"" + dir + "none.zip\",\"savePath\":\"" + dir + "unz2\"}")).getInt("flag"));
	}

	/**
	 * The download URL and the save path share the file name, so the APK lands at dir + file.
	 */
	private String updateApk(String file) {
		return ask("updateAPK", "{\"download_path\":\"" + url(file) + "\",\"save_path\":\"" + dir + file + "\"}");
	}

	@Test
	public void updateApkDownloadsInServiceAndInstallApkOpensInstaller() throws Exception {
		assertTrue(updateApk("old.apk").contains("\"flag\":1"));
		assertTrue(updateApk("none.apk").contains("\"flag\":0"));

		// installAPK replies with the path it was given and starts an ACTION_VIEW with the
		// package-archive MIME type.
		assertEquals(dir + "old.apk", ask("installAPK", "{\"save_path\":\"" + dir + "old.apk\"}"));
		Intent install = started(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's URI is read through the content resolver, and its bytes must equal the
		// served APK.
		InputStream in = game.getContentResolver().openInputStream(install.getData());
		assertArrayEquals(Files.readAllBytes(new File(FILES + "old.apk").toPath()), in.readAllBytes());
		assertNull(ask("installAPK", "{\"save_path\":\"" + dir + "none.apk\"}"));
	}

	@Test
	public void patchUpdateMergesVerifiesAndInstalls() {
		// Points the app's source APK at old.apk, so the merge combines that file with
		// update.patch.
		game.getApplicationInfo().sourceDir = new File(FILES + "old.apk").getAbsolutePath();
		// PatchUpdateDir stores in patchUpdate.patchDir a directory that exists and ends with a
		// slash.
		Steps.run("call PatchUpdateDir");
		String patchDir = LuaEngine.getString("patchUpdate", "patchDir");
		assertTrue(patchDir.endsWith("/") && new File(patchDir).isDirectory());
		Steps.run("set patchUpdate patchPath " + FILES + "update.patch");
		Steps.run("set patchUpdate newApkPath " + patchDir + "new.apk");
		// MergeNewApk replies with newApkPath once the new APK is written.
		assertEquals(patchDir + "new.apk", ask("MergeNewApk"));
		Steps.run("set patchUpdate md5 7ac6f22457709f2974db5c9d38d25b4a");
		// VerifyMD5 echoes the digest when it matches patchUpdate.md5, and any other expected
		// value fails.
		assertEquals("7ac6f22457709f2974db5c9d38d25b4a", ask("VerifyMD5"));
		Steps.run("set patchUpdate md5 00000000000000000000000000000000");
		assertNull(ask("VerifyMD5"));
		Steps.run("call PatchApkInstall");
		assertTrue(started(Intent.ACTION_VIEW).getData().getPath().endsWith("/new.apk"));
		Steps.run("set patchUpdate patchPath " + patchDir + "none.patch");
		// A patch file that does not exist makes the merge fail.
		assertNull(ask("MergeNewApk"));
	}

	@Test
	public void uploadDumpFileSendsTheFileAndMissingFileFails() throws Exception {
		// A known marker, so the upload body can be searched for it.
		Files.write(new File(dir + "crash.dmp").toPath(), "dump-bytes-123".getBytes("UTF-8"));
		assertTrue(ask("uploadDumpFile", "{\"url\":\"" + LocalServer.url("/up/dump") + "\",\"path\":\"" + dir + "crash.dmp\"}").startsWith("{\"ret\":0"));
		assertTrue(lastBody("/up/dump").contains("dump-bytes-123"));
		assertNull(ask("uploadDumpFile", "{\"url\":\"" + LocalServer.url("/up/dump") + "\",\"path\":\"" + dir + "none.dmp\"}"));
	}

	@Test
	public void getGameConfigDataReadsGzippedXml() throws Exception {
		// The gzipped XML comes back as one JSON object whose levels, bdMsgs and fields values are
		// strings holding JSON arrays, so each needs a second parse.
		JSONObject r = new JSONObject(ask("getGameConfigData", "{\"url\":\"" + url("config.xml.gz") + "\",\"type\":1}"));
		// Index 1 is the second level entry.
		JSONObject level = new JSONArray(r.getString("levels")).getJSONObject(1);
		assertEquals("学徒", level.getString("title"));
		assertEquals(120, level.getInt("lexp"));
		assertEquals("欢迎来到大厅", new JSONArray(r.getString("bdMsgs")).getJSONObject(0).getString("content"));
		assertEquals(1, new JSONArray(r.getString("fields")).length());
		// A missing file answers "{}", not a fail reply.
		assertEquals("{}", ask("getGameConfigData", "{\"url\":\"" + url("none.gz") + "\",\"type\":1}"));
	}
}

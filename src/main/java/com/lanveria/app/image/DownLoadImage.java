/*
 * Downloads an image whose address comes in a JSON request, saves it as a PNG under the activity's
 * image path and reports the outcome to the Lua side through HandlerManager.luaCallEvent, using
 * strDicName as the event name. Each of the two entry points parses its request on the calling
 * thread, does the fetch and save in a ThreadTask's onThreadRun, and then sends its reply from
 * onAfterUIRun. Replies are posted with runOnLuaThread. doDownLoadPicWithId uses the keys name,
 * url and downloadId and answers with a flagged payload. doDownLoadPic uses Name and Url and
 * answers with the file name or with null. Before fetching, both entry points use isInsideFolder
 * to refuse a name whose resolved path leaves the image folder.
 */
package com.lanveria.app.image;

import android.graphics.Bitmap;

import com.lanveria.app.common.Logger;
import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.SDTools;
import com.lanveria.app.common.SharedPreferencesTools;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.php.PHPPost;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadImage {

	static final String	TAG					= "DownLoadImage";

	/**
	 * Written by doDownLoadPic and read by sendImageName when its Runnable runs, so the reply
	 * carries whatever value is held at that moment.
	 */
	private String					imageName		= "";
	/**
	 * Event name passed to luaCallEvent; it stays null when the no-argument constructor is used.
	 */
	private String					strDicName	= null;
	private boolean					savesucess	= false;


	public DownLoadImage() {

	}

	public DownLoadImage(final String strDicName) {
		this.strDicName = strDicName;
	}

	/**
	 * A trailing ".png" is stripped because the extension is appended again when the stored path
	 * and the reply are built; "cat.png" is saved and reported as "cat.png", not "cat.png.png".
	 */
	public void doDownLoadPicWithId(final String loadData) {
		Logger.d(TAG, "doDownLoadPicWithId json data "+ loadData);
		JSONObject jsonResult;
		try {
			jsonResult = new JSONObject(loadData);
			String name = jsonResult.getString("name");
			if (name.endsWith(".png")) {
				name = name.substring(0, name.length() - 4);
			}
			final String saveName = name;
			final String imageUrl = jsonResult.getString("url");
			final int downloadId = jsonResult.getInt("downloadId");
			// The URL must be longer than 5 characters and the name non-empty; "http:" is exactly
			// 5 characters and fails at once with downloadId 0.
			if (imageUrl.length() > 5 && saveName.length()>0) {
				ThreadTask.start(AppActivity.mActivity, "", false, new OnThreadTask() {

					// Task-local flag that shadows the outer field; it is set on the worker thread
					// and read in onAfterUIRun.
					boolean	savesucess	= false;

					@Override
					public void onUIBackPressed() {
					}

					@Override
					public void onThreadRun() {
						Logger.d(TAG, "onThreadRun");
						String imagePath = AppActivity.mActivity.getImagePath();
						// A name such as "../x" resolves outside the image folder; returning here
						// leaves savesucess false for onAfterUIRun.
						if (!isInsideFolder(imagePath, saveName + ".png")) {
							Logger.d(TAG, "无效的图片名称");
							return;
						}
						Bitmap bm_thumb = PHPPost.loadPic(imageUrl);
						if (bm_thumb != null) {
							Logger.d(TAG, "imagePath:" + imagePath + "saveName:" + saveName);
							savesucess = SDTools.saveBitmap(AppActivity.mActivity, imagePath, saveName, bm_thumb);
							// The bitmap is recycled as soon as the save attempt ends, whether it
							// succeeded or not.
							bm_thumb.recycle();

							if (savesucess) {
								SharedPreferencesTools.saveLastestImageName2Local(AppActivity.mActivity, imagePath + saveName + ".png");
							} else {
								Logger.d(TAG, "保存图片失败");
							}
						} else
						{
							Logger.d(TAG, "下载图片失败");
						}
					}

					@Override
					public void onAfterUIRun() {
						Logger.d(TAG, "onAfterUIRun");
						downLoadPicWithIdFinish(savesucess, downloadId, saveName, imageUrl);
					}
				});

			} else {
				Logger.d(TAG, "无效的图片地址");
				savesucess = false;
				downLoadPicWithIdFinish(false, 0, "", "");
			}
		} catch (JSONException e) {
			Logger.d(TAG, "下载异常");
			savesucess = false;
			downLoadPicWithIdFinish(false, 0, "", "");
		}
	}

	/**
	 * On success, sends flag 1, the name with ".png" added back, the URL and the download id; on
	 * failure, sends flag 0, empty strings and id 0. Both replies go through the Lua thread.
	 */
	private void downLoadPicWithIdFinish(final boolean isSuccess, final int downloadId, final String name, final String url) {

		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				if (isSuccess) {
					TreeMap<String, Object> _para = new TreeMap<String, Object>();
					_para.put("flag", 1);
					_para.put("name", name + ".png");
					_para.put("url", url);
					_para.put("downloadId", downloadId);
					Logger.d(TAG, "downLoadPicWithIdFinish 下載成功");
					HandlerManager.getHandlerManager().luaCallEvent(strDicName, new JsonUtil(_para).toString());
				} else {
					TreeMap<String, Object> _para = new TreeMap<String, Object>();
					_para.put("flag", 0);
					_para.put("name", "");
					_para.put("url", "");
					_para.put("downloadId", 0);
					HandlerManager.getHandlerManager().luaCallEvent(strDicName, new JsonUtil(_para).toString());
					Logger.d(TAG, "downLoadPicWithIdFinish 下載失敗");
				}
			}
		});
	}


	/**
	 * The keys are capitalised here, no ".png" is stripped and the name is not checked for being
	 * empty; a name "a.png" gives a stored path ending in "a.png.png".
	 */
	public void doDownLoadPic(final String loadData) {
		JSONObject jsonResult;
		try {
			jsonResult = new JSONObject(loadData);
			imageName = jsonResult.getString("Name");
			final String imageUrl = jsonResult.getString("Url");
			if (imageUrl.length() > 5) {
				ThreadTask.start(AppActivity.mActivity, "", false, new OnThreadTask() {

					boolean	savesucess	= false;

					@Override
					public void onUIBackPressed() {
					}

					@Override
					public void onThreadRun() {
						String imagePath = AppActivity.mActivity.getImagePath();
						if (!isInsideFolder(imagePath, imageName + ".png")) {
							return;
						}
						Bitmap bm_thumb = PHPPost.loadPic(imageUrl);
						if (bm_thumb != null) {
							savesucess = SDTools.saveBitmap(AppActivity.mActivity, imagePath, imageName, bm_thumb);
							bm_thumb.recycle();

							if (savesucess) {
								SharedPreferencesTools.saveLastestImageName2Local(AppActivity.mActivity, imagePath + imageName + ".png");
							}
						}

					}

					@Override
					public void onAfterUIRun() {
						sendImageName(savesucess);
					}
				});

			} else {
				savesucess = false;
				sendImageName(savesucess);
			}
		} catch (JSONException e) {
			savesucess = false;
			sendImageName(savesucess);
		}
	}

	/**
	 * Both paths are canonicalised, and the target must begin with the folder plus a separator.
	 * For example, folder "/data/img/" and "../x.png" resolve to "/data/x.png", so the result is
	 * false. An empty folder is treated as "."; an IOException also gives false.
	 */
	private static boolean isInsideFolder(String folder, String fileName) {
		try {
			String basePath = new File(folder.length() == 0 ? "." : folder).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			// fileName is appended to folder with no separator added, so a folder without a
			// trailing separator, such as "/data/img", gives "/data/imga.png" and the check fails.
			String targetPath = new File(folder + fileName).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Success sends {"Name": imageName + ".png"}; failure sends a null payload.
	 */
	public void sendImageName(final boolean savesucess) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				if (savesucess) {
					TreeMap<String, Object> _para = new TreeMap<String, Object>();
					_para.put("Name", imageName + ".png");
					HandlerManager.getHandlerManager().luaCallEvent(strDicName, new JsonUtil(_para).toString());
				} else {
					HandlerManager.getHandlerManager().luaCallEvent(strDicName, null);
				}
			}
		});
	}
}

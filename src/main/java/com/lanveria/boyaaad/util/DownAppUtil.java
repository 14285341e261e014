/*
 * Starts a DownloadManager download of an ad's APK into Downloads/Download_Ad/<name>.apk and
 * records the download id against the ad name in
 * DownloadCompleteBroadcastReceiver.downLoadHashMap. checkIsDownload scans that map. Before
 * enqueueing, a file already at the target path is deleted only when no recorded download uses the
 * name. With no network a toast is shown and nothing is queued, and a null entity or empty link
 * does nothing.
 */
package com.lanveria.boyaaad.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 *  @Description: 安装广告APP，使用 DownloadManage处理Ad app下载
 *
 */
public class DownAppUtil {

	/**
	 * 
	 * @Description: 开启下载广告App
	 * 
	 * @param context 上下文
	 * @param adEntity Ad实体类
	 */
	@SuppressLint("NewApi")
	public static void startDownApp(Context context, AdEntity adEntity) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.lanveria_ad_network_error, Toast.LENGTH_SHORT).show();
		}else{
			if(adEntity != null){
				try {
					String url = adEntity.getLink_url();
					if(url != null && !url.equals("")){
						Uri uri = Uri.parse(adEntity.getLink_url());
						DownloadManager.Request request = new DownloadManager.Request(uri);
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
						request.setAllowedOverRoaming(false);
						// 设置文件类型  
						MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();  
						// The type is guessed from the URL's extension, and an unknown extension
						// gives null.
						String mimeString = mimeTypeMap 
								.getMimeTypeFromExtension(MimeTypeMap 
										.getFileExtensionFromUrl(url));  
						request.setMimeType(mimeString);  

						// 在通知栏中显示
						request.setShowRunningNotification(true);  
						request.setVisibleInDownloadsUi(true);  

						// sdcard的Download目录下的Download_Ad文件夹  
						String adName = adEntity.getName();

						File adFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Download_Ad");
						File adFile = new File(adFolder, adName + ".apk");
						// Stops without downloading if the name leads out of Download_Ad; for
						// example, "../x" resolves to Downloads/x.apk.
						if (!isInsideFolder(adFolder, adFile))
							return;

						if (!checkIsDownload(adName))
							reUseFolderPath(adFile.getAbsolutePath());

						// This is the same relative location as adFile, so the check above covers
						// the real destination.
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Download_Ad/" + adName + ".apk");  

						DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
						long id = downManager.enqueue(request);

						// 保存 
						DownloadCompleteBroadcastReceiver.downLoadHashMap.put(id, adName);
						Toast.makeText(context,context.getString(R.string.lanveria_ad_start_download_app,adEntity.getName()), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Any failure is only logged, and the user sees no toast.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @Description 对比HashMap里的Ad广告名是否有重复的
	 * 
	 * @param app_id
	 * @return 是否重复
	 */
	public static boolean checkIsDownload(String app_id) {

		boolean is_exist = false;

		Iterator<Map.Entry<Long, String>> iterator = DownloadCompleteBroadcastReceiver.downLoadHashMap.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<Long, String> entry = iterator.next();

			// Matches on the value (the ad name) and stops at the first hit; the keys are download
			// ids.
			if (entry.getValue().equals(app_id)) {
				is_exist = true;
				break;
			}
		}

		return is_exist;
	}

	/**
	 * @Description: 重用已存在的同一广告apk路径
	 * 
	 * @param name
	 */
	private static void reUseFolderPath(String name) {
		File file = new File(name);
		if (file.exists())
			file.delete();
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator keeps a sibling such as Download_Ad2 from passing the prefix
			// test.
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			// An unresolvable path counts as outside, so the download is skipped.
			return false;
		}
	}

}

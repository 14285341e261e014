package com.lanveria.entity.statistics;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.php.PHPPost;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传崩溃dump文件: param为{"url","path"}, 服务器的应答(失败时null)回给Lua的uploadDumpFile
 */
public class UploadDumpFile {

	public void execute(String param) {
		JSONObject obj;
		try {
			obj = new JSONObject(param);
		} catch (JSONException e) {
			obj = new JSONObject();
		}
		final String url = obj.optString("url");
		final String path = obj.optString("path");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = PHPPost.postFile(url, new HashMap<String, String>(), "file", new File(path));
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent("uploadDumpFile", result);
					}
				});
			}
		}).start();
	}
}

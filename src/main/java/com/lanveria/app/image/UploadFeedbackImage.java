package com.lanveria.app.image;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.php.PHPPost;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.util.HashMap;

/**
 * 反馈图片上传: 文件放在pfiled字段, 连同api, m, p上传到url, 服务器的应答(失败时null)回给strDicName
 */
public class UploadFeedbackImage {

	public static void uploadPhoto(final AppActivity activity, final String filepath, final String api, final String url,
			final String strDicName, String imageName, final String method, final String p, final String pfiled) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> fields = new HashMap<String, String>();
				fields.put("api", api);
				fields.put("m", method);
				fields.put("p", p);
				final String result = PHPPost.postFile(url, fields, pfiled, new File(filepath));
				activity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent(strDicName, result);
					}
				});
			}
		}).start();
	}
}

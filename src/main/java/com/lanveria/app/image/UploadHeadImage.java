/*
 * Sends the saved avatar file at filepath to url through PHPPost.postFile, under the fixed field
 * name icon, with mid and token as form fields. The server's reply goes to strDicName.
 */
package com.lanveria.app.image;

import android.graphics.Bitmap;

import com.lanveria.app.php.PHPPost;
import com.lanveria.made.AppActivity;

import java.util.HashMap;

/**
 * 上传头像: 把保存好的头像文件连同mid, token上传到url, 服务器的应答(失败时null)回给strDicName
 */
public class UploadHeadImage {

	/** bm不使用(调用方传入时已回收), 上传filepath处的文件 */
	public static void uploadPhoto(AppActivity activity, Bitmap bm, String filepath, String mid, String token,
			String strDicName, String imageName, String url) {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("mid", mid);
		fields.put("token", token);
		// The file field name is fixed as icon here, while the feedback upload lets the caller
		// choose it.
		PHPPost.postFile(url, fields, "icon", filepath, strDicName);
	}
}

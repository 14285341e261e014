/*
 * Builds the form fields api, m and p, then has PHPPost.postFile send the file at filepath to url
 * under the field name pfiled. The server's reply goes to strDicName.
 */
package com.lanveria.app.image;

import com.lanveria.app.php.PHPPost;
import com.lanveria.made.AppActivity;

import java.util.HashMap;

/**
 * 反馈图片上传: 文件放在pfiled字段, 连同api, m, p上传到url, 服务器的应答(失败时null)回给strDicName
 */
public class UploadFeedbackImage {

	public static void uploadPhoto(AppActivity activity, String filepath, String api, String url, String strDicName,
			String imageName, String method, String p, String pfiled) {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("api", api);
		fields.put("m", method);
		fields.put("p", p);
		// The method parameter is sent under the short field name m.
		PHPPost.postFile(url, fields, pfiled, filepath, strDicName);
	}
}

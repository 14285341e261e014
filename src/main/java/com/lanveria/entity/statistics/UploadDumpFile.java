/*
 * Uploads the file at path to url through PHPPost.postFile, under the field name file, with no
 * extra form fields, and tags the call uploadDumpFile. A param that cannot be parsed falls back to
 * an empty object, so url and path become empty strings.
 */
package com.lanveria.entity.statistics;

import com.lanveria.app.php.PHPPost;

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
		PHPPost.postFile(obj.optString("url"), new HashMap<String, String>(), "file", obj.optString("path"), "uploadDumpFile");
	}
}

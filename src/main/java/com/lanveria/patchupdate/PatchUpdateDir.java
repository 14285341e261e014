/*
 * Creates the patch folder under the app's external files directory and writes its path to the
 * dictionary, without checking mkdirs.
 */
package com.lanveria.patchupdate;

import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * 差异更新: 新建patch文件夹, 路径(以分隔符结尾)写入字典patchUpdate.patchDir
 */
public class PatchUpdateDir {

	public static void createDir() {
		File dir = new File(AppActivity.mActivity.getExternalFilesDir(null), "patch");
		dir.mkdirs();
		AppActivity.dict_set_string("patchUpdate", "patchDir", dir.getPath() + File.separator);
	}
}

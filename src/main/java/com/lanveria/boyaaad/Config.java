/*
 * Holds shared constants: a debug log tag, a server base address, two request script names and a
 * picture folder on external storage.
 */
package com.lanveria.boyaaad;

import android.os.Environment;

public class Config {
	
	/**
	 * DEBUG标签
	 */
	public static final String DEBUGTAG = "debug";
	/**
	 * 请求域名
	 */
	public static final String SERVER_SWITCH="http://172.20.108.24:8080/";
	
	
	public static String SERVER_AD="adrequest.php";
	
	public static String SERVER_APPLIST="adapplist.php";
	
	/**
	 * Resolved once, when the class loads, from the external storage root, and ends with a slash
	 * so file names can be appended directly.
	 */
	public static final String TEMP_PIC_PATH = Environment
	.getExternalStorageDirectory() + "/ad/";
}

/*
 * Keeps a set of saved image paths in a private preferences file. One method adds a path to the
 * set; the other removes the whole set.
 */
package com.lanveria.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录最近保存的图片路径
 */
public class SharedPreferencesTools {

	private static final String PREFS = "LastestImage";
	private static final String KEY_NAMES = "names";

	public static void saveLastestImageName2Local(Context context, String fullPath) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The set returned by getStringSet must not be modified, so changes go into a copy.
		Set<String> names = new HashSet<String>(sp.getStringSet(KEY_NAMES, new HashSet<String>()));
		// Because this is a set, saving the same path twice keeps one entry.
		names.add(fullPath);
		// commit writes to disk before returning, on the calling thread.
		sp.edit().putStringSet(KEY_NAMES, names).commit();
	}

	public static void deleteLastestImageNames(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_NAMES).commit();
	}
}

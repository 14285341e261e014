/*
 * Lists the package names of launchable apps not flagged as system apps. It queries launcher
 * activities through PackageManager and then checks each package's application flags.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {
	// 获取所有用户安装的程序
	public static List<String> getAllPackageName(Context c) {
		List<String> packageList = new ArrayList<String>();
		Intent mIntent;
		// 获取packagemanager
		try {
			PackageManager packageManager = c.getPackageManager();
			// Matching ACTION_MAIN with CATEGORY_LAUNCHER returns one ResolveInfo per launcher
			// activity, so a package with several launchers is added more than once.
			mIntent = new Intent(Intent.ACTION_MAIN, null);
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// 通过查询，获得所有ResolveInfo对象.
			List<ResolveInfo> listAllApps = packageManager
					.queryIntentActivities(mIntent, 0);
			for (int i = 0; i < listAllApps.size(); i++) {
				ResolveInfo appInfo = listAllApps.get(i);
				String pkgName = appInfo.activityInfo.packageName;// 得到安装应用包名
				PackageInfo mPackageInfo = c.getPackageManager().getPackageInfo(
						pkgName, 0);
				// A result of zero means FLAG_SYSTEM is unset, so only non-system apps are kept.
				if ((mPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					Log.i("TEST", pkgName);
					packageList.add(pkgName);
				}
			}
			return packageList;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found stops the loop, and the names gathered so far are
			// returned.
			e.printStackTrace();

		}
		return packageList;

	}
}

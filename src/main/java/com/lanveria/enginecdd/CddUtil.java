/*
 * Shows an update prompt and a rating prompt on the UI thread of Game.mActivity, so callers on any
 * thread can use it. Both prompts end in open, which starts the chosen intent or does nothing when
 * it is null. For a forced update the dialog cannot be cancelled and stays up after the update
 * button is pressed.
 */
package com.lanveria.enginecdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanveria.cdd.id.R;
import com.lanveria.util.ToolKit;

/**
 * 更新提示和评分提示, 由Lua线程调用, 在UI线程显示
 */
public class CddUtil {

	/** goToUpdate 的 type: 强制更新, 提示框关不掉; 其它值为可选更新 */
	private static final int TYPE_FORCE_UPDATE = 1;

	/** 更新提示: 点"更新"打开 url (url 为空时打开商店) */
	public static void goToUpdate(final String url, final String title, final String desc, final int type) {
		final Activity activity = Game.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final boolean force = type == TYPE_FORCE_UPDATE;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(desc)
						.setPositiveButton(R.string.update_ok, null).setCancelable(!force);
				if (!force) {
					builder.setNegativeButton(R.string.later, null);
				}
				// getButton returns the button only once the dialog has been shown, so the click
				// listener has to be set after show().
				final AlertDialog dialog = builder.show();
				// 强制更新时点"更新"后提示框仍在
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// url must be non-null; an empty url selects the Play store intent
						// instead.
						open(activity, url.length() > 0 ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
								: ToolKit.getGooglePlayIntent(activity));
						if (!force) {
							dialog.dismiss();
						}
					}
				});
			}
		});
	}

	/** 评分提示: 点"去评分"打开商店 */
	public static void checkRate(final String title) {
		final Activity activity = Game.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(R.string.rate_msg)
						.setPositiveButton(R.string.rate_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								open(activity, ToolKit.getGooglePlayIntent(activity));
							}
						}).setNegativeButton(R.string.later, null).show();
			}
		});
	}

	/** 没有商店时 intent 为 null, 什么也不做 */
	private static void open(Activity activity, Intent intent) {
		if (intent != null) {
			activity.startActivity(intent);
		}
	}
}

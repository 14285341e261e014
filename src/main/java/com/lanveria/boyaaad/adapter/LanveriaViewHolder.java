/*
 * Groups the holder objects that the two adapters store in view tags, so recycled rows skip
 * repeated findViewById calls.
 */
package com.lanveria.boyaaad.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LanveriaViewHolder {
	
	
	

	/**
	 * SudokuAdapter fills the layout, icon, name, background and line fields.
	 */
	public static class AutionHolder {
		RelativeLayout relativeLayout;
		ImageView ivIcon;
		TextView tvName;
		TextView tvMes;
		TextView tvDownload;
		ImageView ivBg;
		View v;
	}

	/**
	 * Set by PosterGalleryAdapter to the poster image view.
	 */
	public static class BannerHolder {
		ImageView adIv;
	}
}

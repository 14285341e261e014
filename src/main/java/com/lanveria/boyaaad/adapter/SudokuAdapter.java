/*
 * Fills a grid of square ad cells, three to a row, each with an icon, a smaller background image
 * and a name. For every cell, getView first reuses or inflates the view and its AutionHolder. It
 * then reads the display metrics, sizes the cell from the screen, sizes the icon from what is left
 * after the name, and finally sets the text and loads the icon at a resolution chosen by density.
 */
package com.lanveria.boyaaad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.adapter.LanveriaViewHolder.AutionHolder;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.util.List;

/**
 * The lint warning is silenced for the whole class.
 */
@SuppressLint("ResourceAsColor")
public class SudokuAdapter extends BaseAdapter {
	Context mActivity;
	List<AdEntity> mAppList;
	private LayoutInflater mInflater;

	public SudokuAdapter(Context activity, List<AdEntity> autionList) {
		this.mActivity = activity;
		this.mAppList = autionList;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return mAppList == null ? 0 : mAppList.size();
	}

	@Override
	public AdEntity getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AutionHolder vHolder = null;
		// Views are found only once per inflated cell; recycled cells get them back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.lanveria_ad_app_grid_item, null);
			vHolder = new AutionHolder();
			vHolder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_sodu_root);
			vHolder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			vHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			vHolder.v = convertView
					.findViewById(R.id.sudo_line);
			vHolder.ivBg = (ImageView) convertView.findViewById(R.id.sudo_iv_bg);
			convertView.setTag(vHolder);

		} else {
			vHolder = (AutionHolder) convertView.getTag();
		}
		// Re-run for every cell, so the density read below always matches the current display
		// metrics.
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		// 初始化屏幕分辨率对比
		ScreenAdapterUtil.init(dm);
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) vHolder.relativeLayout
				.getLayoutParams();
		// When isScreenChange is true the height is the base, otherwise the width. Each cell takes
		// a third of 80% of that length, minus 5 density units. Example: width 1080 at density 3
		// gives 1080*0.8/3 - 15 = 273 pixels square.
		if (ScreenAdapterUtil.isScreenChange(mActivity)) {
			p.width = (int) (dm.heightPixels * 0.8/ 3- ScreenAdapterUtil.density * 5);
			p.height = (int) (dm.heightPixels * 0.8 / 3- ScreenAdapterUtil.density * 5);
		} else {
			p.width = (int) (dm.widthPixels *0.8 / 3- ScreenAdapterUtil.density * 5);
			p.height = (int) (dm.widthPixels * 0.8/ 3- ScreenAdapterUtil.density * 5);
		}
		FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) vHolder.ivBg.getLayoutParams();
		FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) vHolder.ivIcon.getLayoutParams();
		// Both specs are UNSPECIFIED with size 0, so the label is measured at its natural height,
		// not at any grid constraint.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		vHolder.tvName.measure(w, h);
		// The icon stays square, sized from the cell height less the label height and 13 density
		// units. Example: 273 - 48 - 39 = 186 pixels, so the background below becomes 93.
		imageParams.height = (int) (p.height-vHolder.tvName.getMeasuredHeight()-13*ScreenAdapterUtil.density);
		imageParams.width = (int) (p.height-vHolder.tvName.getMeasuredHeight()-13*ScreenAdapterUtil.density);
		bgParams.height = (int) (0.5*imageParams.height);
		bgParams.width = (int) (0.5*imageParams.height);
		// The new params must be set back on each view so the resized values apply to recycled
		// cells as well.
		vHolder.ivBg.setLayoutParams(bgParams);
		vHolder.relativeLayout.setLayoutParams(p);
		vHolder.ivIcon.setLayoutParams(imageParams);
		AdEntity appInfo = mAppList.get(position);
		// A null entry keeps whatever name and image a recycled cell already showed.
		if (appInfo != null) {
			vHolder.tvName.setText(appInfo.getName());
			String url = null;
			// The density bands match PosterGalleryAdapter: [1, 1.4) uses ldpi, [1.4, 1.8) uses
			// mdpi, and anything else uses hdpi.
			if (ScreenAdapterUtil.density >= 1
					&& ScreenAdapterUtil.density < 1.4F) {
				url = appInfo.getLdpiImageurl();
			} else if (ScreenAdapterUtil.density >= 1.4F
					&& ScreenAdapterUtil.density < 1.8F) {
				url = appInfo.getMdpiImageurl();
			} else {
				url = appInfo.getHdpiImageurl();
			}
			ImageLoader.getInstance().load(url, vHolder.ivIcon,R.drawable.lanveria_ad_icon_defaut);
		}
		return convertView;
	}

	
	/**
	 * Hides the given view when the position is in the last three of the list. Example: with 7
	 * items, positions 4 to 6 hide it, since 4+3 >= 7.
	 */
	private void setLine(int position, View view) {
		if ((position + 3) >= mAppList.size()) {
			view.setVisibility(View.INVISIBLE);
		}
	}
}

/*
 * Feeds a Gallery with one full-size poster per ad. getView reuses a recycled view and its
 * BannerHolder when one is given, otherwise it inflates one. It then picks the image URL by screen
 * density and hands it to the shared ImageLoader, which shows a placeholder drawable while the
 * image loads.
 */
package com.lanveria.boyaaad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.adapter.LanveriaViewHolder.BannerHolder;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.util.List;

public class PosterGalleryAdapter extends BaseAdapter {

	
	private Context mActivity;
	List<AdEntity> mActList;
	private LayoutInflater mInflater;

	public PosterGalleryAdapter(Context activity,
			List<AdEntity> actList) {
		this.mActivity = activity;
		this.mActList = actList;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the Gallery asks for no views.
		return mActList == null ? 0 : mActList.size();
	}

	@Override
	public AdEntity getItem(int position) {
		// Has no bounds or null check, so it relies on the Gallery asking only for positions below
		// getCount.
		return mActList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BannerHolder vHolder = null;
		// Inflate and find the image view only for a new view; a recycled one brings its holder in
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.lanveria_ad_gridview_item_act, null);
			vHolder = new BannerHolder();
			vHolder.adIv = (ImageView) convertView
					.findViewById(R.id.iv_ad_poster);
			// Inflating with a null parent leaves the view without Gallery params, so these make
			// each poster fill the Gallery.
			final Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(layoutParams);
			convertView.setTag(vHolder);
		} else {
			vHolder = (BannerHolder) convertView.getTag();
		}
		
		String url = null;
		// Density bands: 1.2 uses the low URL and 1.6 the medium one; 2.0, and any value below 1,
		// falls through to the high URL.
		if (ScreenAdapterUtil.density >= 1 && ScreenAdapterUtil.density < 1.4F) {
			url = getItem(position).getLdpiImageurl();
		} else if (ScreenAdapterUtil.density >= 1.4F
				&& ScreenAdapterUtil.density < 1.8F) {
			url = getItem(position).getMdpiImageurl();
		} else {
			url = getItem(position).getHdpiImageurl();
		}
		// The URL may be null if the entity lacks that resolution; the loader gets it together
		// with the default poster drawable.
		ImageLoader.getInstance().load(url, vHolder.adIv,R.drawable.lanveria_ad_act_bg);
		return convertView;
	}

}

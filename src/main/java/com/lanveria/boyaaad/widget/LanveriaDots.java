/*
 * Draws a row of page dots from two bitmaps and uses the selected bitmap at mSelectIndex. Setters
 * that change the size call requestLayout before invalidate. setSelectIndex only redraws, because
 * the selection never changes the measured size.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播的页码圆点, 当前页用选中的圆点
 */
public class LanveriaDots extends View {

	private Bitmap mSelected;
	private Bitmap mUnselected;
	private int mCount;
	private int mMargin;
	private int mSelectIndex;

	public LanveriaDots(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDot(Bitmap selected, Bitmap unselected) {
		mSelected = selected;
		mUnselected = unselected;
		requestLayout();
		invalidate();
	}

	public void setDotcount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 圆点之间的间距(像素)
	 */
	public void setMarginPs(int margin) {
		mMargin = margin;
		requestLayout();
		invalidate();
	}

	public void setSelectIndex(int index) {
		mSelectIndex = index;
		invalidate();
	}

	/**
	 * Each slot is as wide as the wider of the two bitmaps, so dots of different sizes keep a
	 * fixed pitch; this is 0 until both bitmaps are set.
	 */
	private int dotWidth() {
		return mSelected == null || mUnselected == null ? 0 : Math.max(mUnselected.getWidth(), mSelected.getWidth());
	}

	private int dotHeight() {
		return mSelected == null || mUnselected == null ? 0 : Math.max(mUnselected.getHeight(), mSelected.getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: 5 dots of width 10 with margin 4 give 5*10 + 4*4 = 66 pixels before padding; a
		// count of 0 gives 0 instead of a negative margin term.
		int width = mCount == 0 ? 0 : mCount * dotWidth() + (mCount - 1) * mMargin;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(dotHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mSelected == null || mUnselected == null) {
			return;
		}
		int left = getPaddingLeft();
		for (int i = 0; i < mCount; i++) {
			// An index outside 0..mCount-1 leaves every dot unselected.
			Bitmap dot = i == mSelectIndex ? mSelected : mUnselected;
			// Centres a smaller bitmap in its slot: a 6-pixel dot in a 10-pixel slot is drawn 2
			// pixels in.
			canvas.drawBitmap(dot, left + (dotWidth() - dot.getWidth()) / 2f, getPaddingTop()
					+ (dotHeight() - dot.getHeight()) / 2f, null);
			left += dotWidth() + mMargin;
		}
	}
}

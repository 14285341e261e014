/*
 * Shows purchasable goods as a grid of toggle buttons filtered by coin type, and starts a payment
 * for the selected good when one of seven payment buttons is pressed. Goods arrive through
 * onCallback. They are filtered into partGoodParam and copied into the adapter by updateList.
 * mzIndex holds the selected position and is shared by the adapter, the checked-change listener
 * and OnDXClick. A click on a payment button adds that button's tag as the bankname parameter of
 * the selected good, then calls LanveriaPayUtil.payDirectly.
 */
package com.lanveria.payment.paymode.mycardmob;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.lanveria.payment.R;
import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.payment.view.LanveriaPayDView;
import com.lanveria.payment.view.DynamicInflateView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCardMobile extends DynamicInflateView {

	private GridView gridView;
	private List<Goods> goodParam;
	public String order_url = "";
	public String errorMsg = "";
	private GoodsAdapter adapter;
	/**
	 * Passed to filterGoodList as the filter key, and also picks which coin amount each grid item
	 * displays.
	 */
	private int curCoinType = 0;
	/**
	 * Position of the selected good within partGoodParam; updateList resets it to 0, so the first
	 * good is preselected after every list change.
	 */
	private int mzIndex = 0;
	/**
	 * Goods kept after filtering goodParam by curCoinType; getCount and OnDXClick read this list
	 * rather than the adapter's own storage.
	 */
	private List<Goods> partGoodParam;
	private Activity context;

	public MyCardMobile(Activity context, int originalLayout,
			ByPayCallback mLanveriaPayResultCallback, int coinType) {
		super(context, originalLayout, mLanveriaPayResultCallback);
		this.context = context;
		curCoinType = coinType;
		mzIndex = 0;
		initUI();
		setListener();
	}

	private class ViewHolder {
		ToggleButton itemToggleButton;
	}

	public class GoodsAdapter extends ArrayAdapter<Goods> {

		private LayoutInflater inflater;
		private Resources mResources;
		private String coinDescStr;
		private Goods mGoodContents;
		private DecimalFormat df;

		public GoodsAdapter(Context context, List<Goods> objects) {
			super(context, R.layout.good_grid_item, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResources = context.getResources();
			df = new DecimalFormat("#,##0");
		}

		@Override
		public int getCount() {
			// updateList copies each non-empty partGoodParam into the adapter before notifying, so
			// this count matches the items getItem returns.
			return partGoodParam == null ? 0 : partGoodParam.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row inflates the item layout and attaches the shared checked-change listener
			// once; the holder is stored with the layout id as key, so recycled rows reuse the
			// same toggle.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(context.getApplication()
						.getResources()
						.getLayout(R.layout.good_grid_item), null);
				holder.itemToggleButton = (ToggleButton) convertView
						.findViewById(R.id.mianzhiButton);
				holder.itemToggleButton
						.setOnCheckedChangeListener(mOnCheckedChangeListener);
				convertView.setTag(R.layout.good_grid_item, holder);
			} else
				holder = ((ViewHolder) convertView
						.getTag(R.layout.good_grid_item));

			mGoodContents = getItem(position);
			// The position is kept as a string tag, which the checked-change listener parses back
			// into mzIndex.
			holder.itemToggleButton
					.setTag(R.id.mianzhiButton, position + "");

			// Setting the state here can fire the listener if it changes; checking the mzIndex row
			// writes back the same index, and unchecking other rows leaves mzIndex alone.
			if (position == mzIndex) {
				holder.itemToggleButton.setChecked(true);
			} else {
				holder.itemToggleButton.setChecked(false);
			}
			coinDescStr = mResources
					.getString(R.string.pay_mycard_a_game_coin_desc);

			// Coin type 1 shows Lanveria coins, any other type shows game coins. Coin counts are
			// grouped, e.g. 12345 becomes "12,345".
			if (curCoinType == 1) {
				coinDescStr = String
						.format(coinDescStr, mGoodContents.getBPrice(),
								df.format(mGoodContents.getBLanveriaCoins()));
			} else {
				coinDescStr = String
						.format(coinDescStr, mGoodContents.getBPrice(),
								df.format(mGoodContents.getBGameCoins()));
			}

			holder.itemToggleButton.setText(coinDescStr);

			return convertView;
		}
	}

	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Only a check changes the selection. If the user taps the selected toggle and
			// unchecks it, mzIndex stays the same and the redraw checks that row again.
			if (isChecked)
				mzIndex = Integer.valueOf(buttonView
						.getTag(R.id.mianzhiButton).toString());

			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void initUI() {
		gridView = (GridView) content.findViewById(R.id.gridView1);
		// A transparent selector hides the grid's own highlight, so the checked toggle is the only
		// selection cue.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter starts empty; updateList adds goods once onCallback delivers them.
		adapter = new GoodsAdapter(context, new ArrayList<Goods>());
		gridView.setAdapter(adapter);
		// All seven buttons share one listener; each button's tag supplies the bankname value in
		// OnDXClick.
		content.findViewById(R.id.btn_dx001).setOnClickListener(
				mOnClickListener);
		content.findViewById(R.id.btn_dx002).setOnClickListener(
				mOnClickListener);
		content.findViewById(R.id.btn_dx003).setOnClickListener(
				mOnClickListener);
		content.findViewById(R.id.btn_dx004).setOnClickListener(
				mOnClickListener);
		content.findViewById(R.id.btn_dx005).setOnClickListener(
				mOnClickListener);
		content.findViewById(R.id.btn_dx006).setOnClickListener(
				mOnClickListener);
		content.findViewById(R.id.btn_dx007).setOnClickListener(
				mOnClickListener);

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			OnDXClick(v);
		}
	};

	public void OnDXClick(View view) {

		Button clickButton = (Button) view;
		// The tag must be set on the button, since getTag() is dereferenced directly; its string
		// form becomes bankname.
		String mobValue = clickButton.getTag().toString();

		// Nothing happens when no goods are loaded or the index is past the list end, e.g. mzIndex
		// 0 with an empty list.
		if (partGoodParam != null && mzIndex < partGoodParam.size()) {
			Goods goods = partGoodParam.get(mzIndex);
			// bankname is put into the map from getParameterMap, which is passed on with the
			// MYCARD_MOBILE pay model and this view as the result target.
			HashMap<String, String> param = goods.getParameterMap();
			param.put("bankname", mobValue);
			LanveriaPayUtil.payDirectly(context, param,
					PayModelEnum.getModelByPmode(PayModelEnum.MYCARD_MOBILE.pmode),
					this);
		}
	}

	@Override
	public void setListener() {

	}

	@Override
	public void init() {

	}

	@Override
	public void onCallback(List<Goods> param) {
		goodParam = param;
		// Every new goods list is filtered by the current coin type before updateList shows it and
		// resets the selection.
		partGoodParam = LanveriaPayDView.filterGoodList(goodParam, curCoinType);
		updateList();
	}

	@Override
	public void changeType(int type) {

	}

	public void setFilter(int type) {
		this.curCoinType = type;
		// Changing the coin type refilters the last delivered goods, so the grid and selection
		// follow the new type without a new onCallback.
		partGoodParam = LanveriaPayDView.filterGoodList(goodParam, curCoinType);
		updateList();
	}

	private synchronized void updateList() {
		// The reset keeps the selection inside a new list that may be shorter than the old one.
		mzIndex = 0;
		// With an empty filtered list the adapter is only notified; getCount then returns 0, so
		// the grid shows nothing even though the adapter keeps its previous items.
		if (partGoodParam == null || partGoodParam.size() == 0) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (adapter != null) {
			// Clearing and re-adding copies partGoodParam into the adapter's storage, which
			// getView reads through getItem.
			adapter.clear();
			for (Goods goods : partGoodParam) {
				adapter.add(goods);
			}
			adapter.notifyDataSetChanged();
		} else {
			adapter = new GoodsAdapter(context, partGoodParam);
			adapter.setNotifyOnChange(false);
		}
	}
}

/*
 * Builds the shop view: a RadioGroup with one tab per available pay mode, above a FrameLayout
 * showing the checked tab's goods page. getInstance keeps one instance per Activity, updates the
 * callbacks, and registers a one-time onCreate listener that rebuilds the tabs. Checking a tab
 * replaces the page and fetches that mode's goods through GoodsUtil, passing them through the
 * mode's own filter. A one-time onDestroy listener clears the instance and the static result
 * callback.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanveria.payment.R;
import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.goods.GoodsUtil;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.mycardmob.MyCardMobile;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.ByActivityLifeCycleManager;
import com.lanveria.payment.util.ByActivityLifeCycleManager.ByActivityLifeCycleEvent;
import com.lanveria.payment.util.ByActivityLifeCycleManager.ByActivityLifeCycleListener;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.util.Callback;
import com.lanveria.payment.util.LanveriaPayUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商城视图：上面是可用的支付方式，下面是选中支付方式的商品页，点商品即用该支付方式支付（LanveriaPayUtil.payDirectly）。
 * 单例，每次 requestGoodsView 复用；随后的 onCreate 事件重新加载支付方式，onDestroy 事件释放。
 */
public class LanveriaPayDView implements ShoppingViewInterface {
	private static final String tag = LanveriaPayDView.class.getSimpleName();
	/** 商品按游戏币（pchips）显示 */
	private static final int COIN_TYPE = 0;

	/** 当前的支付回调；Fortumo 的支付结果由 PaymentStatusReceiver 送到这里 */
	public static ByPayCallback mLanveriaPayResultCallback;
	/**
	 * Replaced when getInstance gets a different Activity, and cleared only by the onDestroy
	 * listener of the same instance.
	 */
	private static LanveriaPayDView instance;

	private Activity mActivity;
	private ByPayCallback mCallback;
	private View mView;
	private RadioGroup mTabs;
	private FrameLayout mPage;
	/** 正在显示的商品页的支付方式 */
	private PayModelEnum mShown;

	public static ShoppingViewInterface getInstance(Activity activity, ByPayCallback callback) {
		// A different Activity gets a new view, because the inflated views belong to the Activity
		// that created them.
		if (instance == null || instance.mActivity != activity) {
			instance = new LanveriaPayDView(activity);
		}
		final LanveriaPayDView view = instance;
		// The callback is updated on every call, including reuse, so pages built later report to
		// the newest caller. Pages already built keep the callback they were given.
		view.mCallback = callback;
		mLanveriaPayResultCallback = callback;
		// ByPayApi 在 getInstance 之后发出 onCreate，这时加载支付方式
		ByActivityLifeCycleManager.getInstance().registerListener(ByActivityLifeCycleEvent.onCreate, new ByActivityLifeCycleListener() {
			@Override
			public void onEvent(ByActivityLifeCycleEvent event, Object... params) {
				view.showPayModes();
			}

			@Override
			public boolean isJustOnce() {
				return true;
			}
		});
		return view;
	}

	private LanveriaPayDView(Activity activity) {
		mActivity = activity;
		mView = LayoutInflater.from(activity).inflate(R.layout.pay_shop_view, null);
		mTabs = (RadioGroup) mView.findViewById(R.id.pay_mode_tabs);
		mPage = (FrameLayout) mView.findViewById(R.id.pay_goods_page);
		mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// check 和 clearCheck 会多次通知(也通知取消选中的标签): 只在选中了另一个标签时加载
				View tab = group.findViewById(checkedId);
				if (tab != null && ((RadioButton) tab).isChecked() && tab.getTag() != mShown) {
					// mShown is set before loading, so a repeated notification for the same tab
					// fails the check above.
					mShown = (PayModelEnum) tab.getTag();
					showGoods(mShown);
				}
			}
		});
		// Registered once per instance. The identity check keeps an older instance's listener from
		// clearing a newer instance or its callback.
		ByActivityLifeCycleManager.getInstance().registerListener(ByActivityLifeCycleEvent.onDestroy, new ByActivityLifeCycleListener() {
			@Override
			public void onEvent(ByActivityLifeCycleEvent event, Object... params) {
				if (instance == LanveriaPayDView.this) {
					instance = null;
					mLanveriaPayResultCallback = null;
				}
			}

			@Override
			public boolean isJustOnce() {
				return true;
			}
		});
	}

	@Override
	public View getView() {
		return mView;
	}

	/** 每种可用的支付方式一个标签，选中第一个 */
	private void showPayModes() {
		// clearCheck runs before the tabs are removed, so the listener sees no checked tab.
		// Resetting mShown makes the first tab load again even when it is the same mode as before.
		mTabs.clearCheck();
		mTabs.removeAllViews();
		mPage.removeAllViews();
		mShown = null;
		List<PayModelEnum> models = ByPayApi.getAvailablePayModels(mActivity);
		BDebug.d(tag, "pay models: " + models);
		// A null list leaves the view empty, and an empty list likewise ends with no tabs and no
		// page.
		if (models == null) {
			return;
		}
		for (PayModelEnum model : models) {
			RadioButton tab = new RadioButton(mActivity);
			// The label is the mode's showValue, or imgUrl when showValue is empty.
			tab.setText(TextUtils.isEmpty(model.showValue) ? model.imgUrl : model.showValue);
			tab.setTag(model);
			mTabs.addView(tab);
		}
		if (mTabs.getChildCount() > 0) {
			// No ids are set here. RadioGroup assigns one to each RadioButton child as it is
			// added, so check can select the first tab.
			mTabs.check(mTabs.getChildAt(0).getId());
		}
	}

	/** 换成该支付方式的商品页，并加载它的商品 */
	private void showGoods(final PayModelEnum model) {
		final DynamicInflateView page;
		// Only MYCARD_MOBILE has its own page class; every other mode uses GoodsPage.
		if (model == PayModelEnum.MYCARD_MOBILE) {
			page = new MyCardMobile(mActivity, R.layout.pay_mycard_mobile, mCallback, COIN_TYPE);
		} else {
			page = new GoodsPage(mActivity, model, mCallback);
		}
		mPage.removeAllViews();
		mPage.addView(page.content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// init runs before the goods request, and the goods arrive later through page.onCallback.
		page.init();
		GoodsUtil.getGoodsList(mActivity, model.pmode, new Callback<List<Goods>>() {
			@Override
			public void onCallback(List<Goods> goods) {
				// The mode filters the list first, then the page shows it. A late reply for a tab
				// no longer shown still fills its detached page.
				model.filterGoods(mActivity, goods);
				page.onCallback(goods);
			}
		});
	}

	/**
	 * 只留下能得到该币种的商品：coinType 为 1 看平台币（pcoins），其他看游戏币（pchips）。all 可为 null。
	 */
	public static List<Goods> filterGoodList(List<Goods> all, int coinType) {
		// Returns a new list that leaves out goods with zero or negative coins of the chosen type.
		// Example: coinType 0 keeps goods with getBGameCoins() of 100 and drops those with 0.
		List<Goods> part = new ArrayList<Goods>();
		if (all != null) {
			for (Goods goods : all) {
				if ((coinType == 1 ? goods.getBLanveriaCoins() : goods.getBGameCoins()) > 0) {
					part.add(goods);
				}
			}
		}
		return part;
	}

	/**
	 * 一般支付方式的商品页：每个商品一个按钮，点击即用该支付方式支付。
	 */
	private static class GoodsPage extends DynamicInflateView {
		private Activity mActivity;
		private PayModelEnum mModel;
		private LinearLayout mList;

		GoodsPage(Activity activity, PayModelEnum model, ByPayCallback callback) {
			// super only inflates the layout and stores the callback, so initUI must run after it,
			// once content exists.
			super(activity, R.layout.pay_goods_page, callback);
			mActivity = activity;
			mModel = model;
			initUI();
			setListener();
		}

		@Override
		public void initUI() {
			mList = (LinearLayout) content.findViewById(R.id.pay_goods_list);
		}

		@Override
		public void setListener() {
		}

		@Override
		public void init() {
		}

		@Override
		public void changeType(int type) {
		}

		@Override
		public void onCallback(List<Goods> goodsList) {
			// Rebuilds the list on each delivery, so a repeated callback does not duplicate
			// buttons.
			mList.removeAllViews();
			String coinDesc = mActivity.getString(R.string.pay_mycard_a_game_coin_desc);
			// Groups thousands using the default locale: 12345 game coins shows as 12,345 in an
			// English locale.
			DecimalFormat df = new DecimalFormat("#,##0");
			for (final Goods goods : filterGoodList(goodsList, COIN_TYPE)) {
				Button item = (Button) LayoutInflater.from(mActivity).inflate(R.layout.pay_goods_item, mList, false);
				// coinDesc is a format string that takes the price and then the formatted coin
				// count.
				item.setText(String.format(coinDesc, goods.getBPrice(), df.format(goods.getBGameCoins())));
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each button pays for its own goods with this page as the callback, so
						// the result travels through DynamicInflateView to the shop's callback.
						LanveriaPayUtil.payDirectly(mActivity, goods.getParameterMap(), mModel, GoodsPage.this);
					}
				});
				mList.addView(item);
			}
		}
	}
}

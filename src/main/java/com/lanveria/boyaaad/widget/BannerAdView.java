/*
 * Shows an ad panel inflated from lanveria_ad_banner: an auto-sliding gallery of AdEntity items
 * with dot indicators, plus either a two-button bar or a single close button, chosen by type. The
 * constructor stores type and context, inflates the layout, and calls initView, which finds the
 * child views and sizes them through resizeGallery. It then calls initEvent, which wires the
 * buttons. The click callbacks read the listener fields only when a click happens, so listeners
 * may be set after construction, and a click before that does nothing. setAdapter must then be
 * called to fill the gallery, link selection to the dots, handle ad clicks and start auto-sliding.
 */
package com.lanveria.boyaaad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.adapter.PosterGalleryAdapter;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.network.request.ServerRequest;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.DownAppUtil;
import com.lanveria.boyaaad.util.JsonParseUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerAdView extends LinearLayout {

	public interface OnBannerListener {
		void onCancelListener();

		void onSureListener();
	}

	/**
	 * 关闭广告监听器
	 */
	public interface OnBannerCloselListener {
		void closeDialogListerer();
	}

	private RelativeLayout mBannerRoot;
	private LinearLayout mllBtnRoot; // 两个按钮 双按钮方案添加外框 縂Banner时去掉外框
	private RelativeLayout mGalleryRelative; // 布局，为了适配广告Gallery的大小
	private LanveriaAutoSlidGallery mGallery; // 广告轮播
	private LanveriaAutoSlidGalleryManager mGelleyManager; // 广告轮播
	private OnBannerListener onBannerListener;
	private OnBannerCloselListener onBannerCloselListener;
	private PosterGalleryAdapter mGelleryAdapter; // 广告适配器
	private List<AdEntity> mBannerList = new ArrayList<AdEntity>();
	/**
	 * Cleared only when a click report succeeds and the reply parses as success, so downloads
	 * started from this view keep sending click reports until one succeeds; a failed report leaves
	 * it true.
	 */
	boolean firstDown = true;
	private ImageButton mBtnSingleClose; // 单按钮样式的关闭按钮
	private Context mContext;
	private View mRootView; // root视图
	private Button mBtnContinue; // 继续游戏按钮
	private Button mBtnExit; // 退出游戏按钮
	private int type = 1; // 1代表双按钮，其他值代表单按钮, 默认为1
	private LanveriaDots mDots; // 圆点
	private Bitmap mDotSelected; // 选中的圆点
	private Bitmap mDotUnSelected; // 未选中的圆点

	/**
	 * type and mContext are assigned before initView because resizeGallery reads both, and the dot
	 * bitmaps are decoded after initView so mDots has already been found.
	 */
	public BannerAdView(Context context, int type) {
		super(context);
		this.type = type;
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.lanveria_ad_banner, this);
		initView();
		initEvent();
		mDotSelected = BitmapFactory.decodeResource(getResources(), R.drawable.lanveria_ad_dot_selected);
		mDotUnSelected = BitmapFactory.decodeResource(getResources(), R.drawable.lanveria_ad_dot_default);
		mDots.setDot(mDotSelected, mDotUnSelected);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		mGalleryRelative = (RelativeLayout) mRootView.findViewById(R.id.rl_poster);
		mGallery = (LanveriaAutoSlidGallery) mRootView.findViewById(R.id.bsg_poster);
		mDots = (LanveriaDots) mRootView.findViewById(R.id.dots_poster);
		mBtnContinue = (Button) mRootView.findViewById(R.id.btn_ad_banner_continue);
		mBtnExit = (Button) mRootView.findViewById(R.id.btn_ad_banner_exit);
		mllBtnRoot = (LinearLayout) mRootView.findViewById(R.id.ll_banner_btn_root);
		mBannerRoot = (RelativeLayout) mRootView.findViewById(R.id.lanveria_banner_ad_root);
		mBtnSingleClose = (ImageButton) mRootView.findViewById(R.id.btn_banner_single_close);
		resizeGallery(mGalleryRelative);
	}

	/**
	 * 设置事件
	 */
	public void initEvent() {
		mBtnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onBannerListener != null) {
					onBannerListener.onCancelListener();
				}

			}
		});

		mBtnExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onBannerListener != null) {
					onBannerListener.onSureListener();
				}

			}
		});
		// resizeGallery shows this close button only when type is not 1, so in that style the
		// setOnBannerSinglelListener listener is the one reached.
		mBtnSingleClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onBannerCloselListener != null) {
					onBannerCloselListener.closeDialogListerer();
				}
			}
		});
	}

	/**
	 * 设置按钮上的文字资源id，如果没有相应的按钮，传入-1
	 * 
	 * @param leftTextId
	 *            左边按钮的文字资源id
	 * @param rightTextId
	 *            右边按钮的文字资源id
	 */
	public void setButtonText(int leftTextId, int rightTextId) {
		// -1 leaves that button's text unchanged; any other value is used as a string resource id.
		if (mBtnContinue != null && leftTextId != -1)
			mBtnContinue.setText(leftTextId);

		if (mBtnExit != null && rightTextId != -1)
			mBtnExit.setText(rightTextId);
	}

	/**
	 * 设置适配器
	 * 
	 * @param bannerList
	 *            广告的参数对象集合
	 */
	public void setAdapter(List<AdEntity> bannerList) {

		// The same list object is kept so that item clicks read from the entries the adapter was
		// given; a later call replaces both the list and the adapter.
		mBannerList = bannerList;
		mGelleryAdapter = new PosterGalleryAdapter(mContext, bannerList);
		mGallery.setAdapter(mGelleryAdapter);

		// onPosterItemSelectedListener is a field initialiser, so it already exists here, because
		// field initialisers run before the constructor body.
		mGallery.setOnItemSelectedListener(onPosterItemSelectedListener);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AdEntity mAdEntity = mBannerList.get(position);
				List<AdEntity> ads = new ArrayList<AdEntity>();
				ads.add(mAdEntity);
				// The report payload is built from a one-element list holding only the clicked ad,
				// and that same list is saved for later if the report fails.
				String data = RequestConfig.getReportData(ads);
				// Ads whose report mode is "imei" are downloaded inside the app; any other mode
				// opens a click URL through ACTION_VIEW.
				if (mAdEntity.getReport_mode().equals("imei")) {
					boolean isdown = DownAppUtil.checkIsDownload(mAdEntity.getName());
					// When DownAppUtil.checkIsDownload returns true for the ad's name, only a long
					// toast naming the app is shown, with no new download and no click report.
					if (isdown) {
						Toast.makeText(
								mContext,
								mContext.getString(
										R.string.lanveria_ad_start_download_app,
										mAdEntity.getName()),
								Toast.LENGTH_LONG).show();
					} else {
						DownAppUtil.startDownApp(mContext, mAdEntity);
						// 统计点击
						if (firstDown){
							AdDataManagement.getInstance().aDshowReport(
								"click", data, mContext, 
								new ResponseListener<HttpResult>() {
			
								@Override
								public void onSuccess(HttpResult response) {
									String result = new String(
											response.result);
									boolean isSuccess = JsonParseUtil
											.parseInstallDada(result);
									if (isSuccess) {
										firstDown = false;
									}
								}
			
								@Override
								public void onError(HttpResult response) {
									// The saved click is stamped with firstServerTime plus
									// pastTime times 1000; the 1000L literal makes the product a
									// long, e.g. pastTime 90 adds 90000.
									AdDataManagement
											.getInstance()
											.saveReportData(
													ads,
													"click",
													FloatWindowService.firstServerTime
															+ FloatWindowService.pastTime
															* 1000L);
								}
							});
						}
							
					}
				} else {
					// 取得web地址
					String url = ServerRequest.getRequestUrl("click", data, mContext);
					Uri u = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, u);
					mContext.startActivity(it);
				}

			}
		});
		// One dot is created per ad, with the first marked as selected; an empty list gives zero
		// dots.
		mDots.setDotcount(bannerList.size());
		mDots.setMarginPs(2);
		mDots.setSelectIndex(0);
		// A new manager is created and started on each call, and the field keeps only the latest
		// one.
		mGelleyManager = new LanveriaAutoSlidGalleryManager(mGallery);
		mGelleyManager.start();
	}

	/**
	 * 自适应广告大小
	 * 
	 * @param mRelative
	 *            广告控件的外层 相对布局控件
	 */
	public void resizeGallery(RelativeLayout mRelative) {
		// 设置背景大小
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		ScreenAdapterUtil.init(dm);
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Measuring the button bar with UNSPECIFIED specs gives its natural height before any
		// layout pass, so that height can be subtracted from the gallery size.
		mllBtnRoot.measure(w, h);
		RelativeLayout.LayoutParams innerParam = (RelativeLayout.LayoutParams) mRelative.getLayoutParams();
		RelativeLayout.LayoutParams mllBtnRootParam = (RelativeLayout.LayoutParams) mllBtnRoot.getLayoutParams();
		LinearLayout.LayoutParams mBannerRootParam = (LinearLayout.LayoutParams) mBannerRoot
				.getLayoutParams();

		// The side used is heightPixels when isScreenChange is true and widthPixels otherwise.
		// Example for type 1 in portrait on a 1080x1920 screen with a 150-pixel bar:
		// (int)(1080*0.8) is 864, so the gallery area becomes 714 by 714 and the bar becomes 714
		// wide.
		if (type == 1) {

			mllBtnRoot.setVisibility(View.VISIBLE);
			mBtnSingleClose.setVisibility(View.GONE);
			if (ScreenAdapterUtil.isScreenChange(mContext)) { // 横屏
				innerParam.height = (int) (dm.heightPixels * 0.8) - mllBtnRoot.getMeasuredHeight();
				innerParam.width = (int) (dm.heightPixels * 0.8) - mllBtnRoot.getMeasuredHeight();

				mllBtnRootParam.width = (int) (dm.heightPixels * 0.8)
						- mllBtnRoot.getMeasuredHeight();
			} else
			// 竖屏
			{
				innerParam.height = (int) (dm.widthPixels * 0.8) - mllBtnRoot.getMeasuredHeight();
				innerParam.width = (int) (dm.widthPixels * 0.8) - mllBtnRoot.getMeasuredHeight();

				mllBtnRootParam.width = (int) (dm.widthPixels * 0.8) - mllBtnRoot.getMeasuredHeight();
			}
			mllBtnRoot.setLayoutParams(mllBtnRootParam);
		}

		else {
			// Nothing is subtracted here: on the same 1080-wide portrait screen, the gallery area
			// is 864 by 864 and the banner root is set to 864 wide.
			mllBtnRoot.setVisibility(View.GONE);
			mBtnSingleClose.setVisibility(View.VISIBLE);

			if (ScreenAdapterUtil.isScreenChange(mContext)) { // 横屏
				innerParam.height = (int) (dm.heightPixels * 0.8);
				innerParam.width = (int) (dm.heightPixels * 0.8);

			} else
			// 竖屏
			{
				innerParam.height = (int) (dm.widthPixels * 0.8);
				innerParam.width = (int) (dm.widthPixels * 0.8);

			}
			if (ScreenAdapterUtil.isScreenChange(mContext)) { // 横屏
				mBannerRootParam.width = innerParam.width;
			} else {
				mBannerRootParam.width = innerParam.width;
			}
		}

		mRelative.setLayoutParams(innerParam);

		// In type 1, mBannerRootParam is written back unchanged; only the single-button branch
		// alters its width.
		mBannerRoot.setLayoutParams(mBannerRootParam);
	}

	/**
	 * 广告选中监听器，选中时同步更新圆点的位置
	 */
	private AdapterView.OnItemSelectedListener onPosterItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			if (mDots != null) {
				mDots.setSelectIndex(position);
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	public void setOnBannerListener(OnBannerListener bannerListener) {
		this.onBannerListener = bannerListener;

	}

	/**
	 * 单按钮样式监听事件
	 * 
	 * @param listener
	 */
	public void setOnBannerSinglelListener(OnBannerCloselListener listener) {
		onBannerCloselListener = listener;
	}

	/** 方法:设置背景颜色 只传入颜色的id, 在方法里边判断是否为空，再进行设置 **/
	public void setDialogBgColor(int resId) {
		if (mBannerRoot != null) {
			mBannerRoot.setBackgroundColor(getResources().getColor(resId));
		}
	}

	/** 方法:设置背景图样 **/
	public void setDialogBgDrawble(int resId) {
		if (mBannerRoot != null) {
			mBannerRoot.setBackgroundDrawable(getResources().getDrawable(resId));
		}
	}

	@SuppressLint("HandlerLeak")
	class InterstitialAdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	}
}

/*
 * Shows one interstitial ad as an image inside a resizable root layout, with either a two-button
 * row or a single close button below it. A caller passes an ad to setAdEntity, which copies it
 * into this view and loads an image matched to the screen density. getAdBitmap is a second loading
 * path: it fills the bitmap field and posts a message, and the Handler then applies the image
 * through setAdImage. Tapping the image either starts an app download and reports the click, or
 * opens a click URL, depending on the ad's report mode. Button taps go to whichever listeners the
 * caller registered.
 */
package com.lanveria.boyaaad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.network.request.ServerRequest;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.DownAppUtil;
import com.lanveria.boyaaad.util.ImageCache;
import com.lanveria.boyaaad.util.JsonParseUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告view
 */
public class InterstitialAdView extends LinearLayout {
    Button adCloseBtn;
    Button adExitBtn;
    ImageView adImageView;
    RelativeLayout rlInterstitialRoot;
    LinearLayout llBtn;
    ImageButton mBtnSingleButton;
    TextView mTverror;
    /**
     * Receives taps from the two-button row; while it is null those taps do nothing.
     */
    private OnInterstitialListener onInterstitialListener;

    private OnInterstitiaSinglelListener onInterstitiaSinglelListener;

    /**
     * Filled by getAdBitmap and drawn by setAdImage; a later failed load sets it back to null.
     */
    Bitmap bitmap = null;

    public static final int SHOW_AD_IMAGE = 10002;
    public static final int SHOW_AD_NODATA_IMAGE = 10003;
    public static final int SHOW_AD_IMAGE_FAILE = 10004;
    /**
     * This view's own copy of the ad. It is never replaced, only updated field by field in
     * setAdEntity, and it starts as a fresh AdEntity.
     */
    private AdEntity mAdEntity = new AdEntity();
    private Context mContext;
    private View mRootView;

    /**
     * A value of 1 makes resizeImageSize subtract the button row's height from the image size; any
     * other value gives the image the full share.
     */
    private int type;

    InterstitialAdHandler interstitialAdHandler;
    /**
     * Created in the constructor with no Looper argument, so it runs on the thread that built the
     * view. SHOW_AD_IMAGE and SHOW_AD_IMAGE_FAILE both call setAdImage, which resizes even when
     * there is no bitmap. SHOW_AD_NODATA_IMAGE only clears the success flag.
     */
    @SuppressLint("HandlerLeak")
    class InterstitialAdHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_AD_IMAGE:
                    setAdImage();
                    break;
                case SHOW_AD_NODATA_IMAGE:
                    getBitmapSuccess = false;
                    break;
                case SHOW_AD_IMAGE_FAILE:
                    setAdImage();
                    break;
            }
        }
    }

    private ImageCache mImageCache;
    
    /**
     * True only after getAdBitmap got a bitmap; cleared by a failed load or by a
     * SHOW_AD_NODATA_IMAGE message.
     */
    boolean getBitmapSuccess = false;
    
    public static final int STATR_DOWN = 10005;
    
    /**
     * Stays true until one click report succeeds, so every download start sends the click report
     * again until the server confirms one.
     */
    boolean firstDown = true;

	public InterstitialAdView(Context context, int type) {
        super(context);
        this.type = type;
        mContext = context;
        interstitialAdHandler = new InterstitialAdHandler();
        mImageCache = new ImageCache();
        // Inflating with this view as root attaches the layout to it, so mRootView is this view
        // and the lookups below search its children.
        mRootView = LayoutInflater.from(context).inflate(R.layout.lanveria_ad_interstitial_main, this);
        // initView must run before setEvent, because the listeners are attached to the views it
        // looks up.
        initView();
        setEvent();
    }

    public void initView() {
        adImageView = (ImageView) mRootView.findViewById(R.id.image_interstitial_ad);
        adCloseBtn = (Button) mRootView.findViewById(R.id.btn_interstitial_close);
        mBtnSingleButton = (ImageButton) mRootView.findViewById(R.id.btn_interstitial_single_close);
        adExitBtn = (Button) mRootView.findViewById(R.id.btn_interstitial_exit);
        rlInterstitialRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_interstitial_root);
        llBtn = (LinearLayout)mRootView.findViewById(R.id.ll_interstitial_btn_root);
        mTverror = (TextView) mRootView.findViewById(R.id.interstitial_error_tv);
        resizeImageSize();
    }

    /**
     * 设置确定，取消按钮的字体
     * @param leftTextId
     * @param rightTextId
     */
    public void setButtonText(int leftTextId, int rightTextId) {
        if (adCloseBtn != null) {
            // -1 keeps the button's current text; any other value is used as a string resource id.
            if (leftTextId != -1) {
                adCloseBtn.setText(leftTextId);
            }
        }
        if (adExitBtn != null) {
            if (rightTextId != -1) {
                adExitBtn.setText(rightTextId);
            }
        }
    }

    public void setEvent() {
        // 插屏广告图片的点击事件
        adImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	List<AdEntity> ads = new ArrayList<AdEntity>();
            	ads.add(mAdEntity);
            	// Report payload holding just this ad, used both by the click report and by the
            	// URL branch.
            	final String data = RequestConfig.getReportData(ads);
                // 判断是imei，还是url
                if (mAdEntity.getReport_mode().equals("imei")) {
                    //是否正在下载
                	boolean isdown = DownAppUtil.checkIsDownload(mAdEntity.getName());
                    // If a download for this ad name is already running, only a toast is shown; no
                    // new download or report starts.
                    if(isdown) {
                    	Toast.makeText(mContext, mContext.getString(
    							R.string.lanveria_ad_start_download_app,
    							mAdEntity.getName()), Toast.LENGTH_LONG).show();
                    } else {
                    	DownAppUtil.startDownApp(mContext, mAdEntity);
                    	// The download starts on every click that is not already downloading, but
                    	// the report is sent only until one report has succeeded.
                    	if(firstDown) {
	                        // 上报广告点击
	                        AdDataManagement.getInstance().aDshowReport(
	                                "click", data,
	                                mContext, new ResponseListener<HttpResult>() {
	
	                                    @Override
	                                    public void onSuccess(HttpResult response) {
	                                    	String result = new String(response.result);
	                                    	// Only a response that parseInstallDada accepts
	                                    	// counts; a rejected reply leaves firstDown true, so
	                                    	// the next download start reports again.
	                                    	boolean isSuccess = JsonParseUtil.parseInstallDada(result);
	                                    	if(isSuccess) {
	                                    		firstDown = false;
	                                    	}
	                                    }
	
	                                    // A failed request stores the payload for later, stamped
	                                    // with firstServerTime plus pastTime times 1000. The 1000L
	                                    // literal makes the multiplication long, so a large
	                                    // pastTime cannot overflow int.
	                                    @Override
	                                    public void onError(HttpResult response) {
	                                        // 保存上报失败的点击数据
	                                        AdDataManagement.getInstance().saveReportData(
	                                                ads,
	                                                "click",
	                                                FloatWindowService.firstServerTime + FloatWindowService.pastTime*1000L);
	                                    }
	                                });
                    	}
                    	
                    }
                } else {
                	// Any report mode other than imei builds the click request URL from the same
                	// payload and opens it with ACTION_VIEW.
                	String url = ServerRequest.getRequestUrl("click", data,
                			mContext);
                    Uri u = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, u);
                    mContext.startActivity(it);
                }
               
            }
        });

        // The left button maps to onCancelListener and the right button to onSureListener; taps
        // are ignored while no listener is set.
        adCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInterstitialListener != null) {
                    onInterstitialListener.onCancelListener();
                }
            }
        });
        adExitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInterstitialListener != null) {
                    onInterstitialListener.onSureListener();
                }
            }
        });
        // The single close button reports through its own listener, separate from the two-button
        // listener.
        mBtnSingleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(onInterstitiaSinglelListener != null)
                {
                    onInterstitiaSinglelListener.closeDialogListerer();
                }
            }
        });
    }

    /**
     * set插屏广告对象
     * @param adEntity
     */
    public void setAdEntity(AdEntity adEntity) {
        // A null ad leaves the current copy and image untouched. Fields are copied one at a time,
        // so any field not listed here keeps its previous value in mAdEntity.
        if (adEntity != null) {
            mAdEntity.setAdcampaign_id(adEntity.getAdcampaign_id());
            mAdEntity.setAdgroup_id(adEntity.getAdgroup_id());
            mAdEntity.setAdset(adEntity.getAdset());
            mAdEntity.setName(adEntity.getName());
            mAdEntity.setDescription(adEntity.getDescription());
            mAdEntity.setTitle(adEntity.getTitle());
            mAdEntity.setHdpiImageurl(adEntity.getHdpiImageurl());
            mAdEntity.setMdpiImageurl(adEntity.getMdpiImageurl());
            mAdEntity.setLdpiImageurl(adEntity.getLdpiImageurl());
            mAdEntity.setLink_url(adEntity.getLink_url());
            mAdEntity.setReport_mode(adEntity.getReport_mode());
            setAdImageView();
        }
    }

    public void setAdImageView() {
        if (mAdEntity != null) {
            String url;
            // 根据分辨率选择需要加载的图片
            float dens = ScreenAdapterUtil.density;
            // Density tiers: [1.0, 1.4) picks the ldpi URL, [1.4, 1.8) the mdpi URL, and anything
            // else, including densities below 1.0, the hdpi URL. For example, 1.5 gives mdpi and
            // 0.75 gives hdpi.
            if (dens >= 1.0f && dens < 1.4f) {
                url = mAdEntity.getLdpiImageurl();
            } else if (dens >= 1.4f && dens < 1.8f) {
                url = mAdEntity.getMdpiImageurl();
            } else {
                url = mAdEntity.getHdpiImageurl();
            }
            // This path leaves the bitmap field and getBitmapSuccess unchanged.
            ImageLoader.getInstance().load(url, adImageView, R.drawable.lanveria_ad_act_bg);
        }
    }
    
    /**
     * Uses the same density choice as setAdImageView, but fills the bitmap field from ImageCache
     * and touches no views itself; the view update happens when the Handler handles the posted
     * message.
     */
    public void getAdBitmap() {
    	if (mAdEntity != null) {
            String url ;
            // 根据分辨率选择需要加载的图片
            float dens = ScreenAdapterUtil.density;
            if (dens >= 1.0f && dens < 1.4f) {
                url = mAdEntity.getLdpiImageurl();
            } else if (dens >= 1.4f && dens < 1.8f) {
                url = mAdEntity.getMdpiImageurl();
            } else {
                url = mAdEntity.getHdpiImageurl();
            }
            bitmap = mImageCache.loadBitmap(url, 0, true);
        }
    	if(bitmap != null) {
    		// 发送消息到主线程，去更新界面
            Message message = Message.obtain();
            // The flag is set before the message is sent, so it is already true when setAdImage
            // runs.
            setGetBitmapSuccess(true);
            message.what = SHOW_AD_IMAGE;
            interstitialAdHandler.sendMessage(message);
    	} else {
    		// A failure still posts a message, so setAdImage leaves the image view's current
    		// content in place but applies the same resizing.
    		getBitmapSuccess = false;
    		Message message = Message.obtain();
            message.what = SHOW_AD_IMAGE_FAILE;
            interstitialAdHandler.sendMessage(message);
    	}
    }

    /**
     * 是否隐藏底部按钮
     * @param isHide
     */
    public void hideBottomButton(boolean isHide)
    {
        // Exactly one close control is shown: either the two-button row or the single image
        // button.
        if(isHide)
        {
            llBtn.setVisibility(View.GONE);
            mBtnSingleButton.setVisibility(View.VISIBLE);
        }else
        {
            llBtn.setVisibility(View.VISIBLE);
            mBtnSingleButton.setVisibility(View.GONE);
        }
    }

    public void resizeImageSize() {
        adImageView.setVisibility(View.VISIBLE);
        rlInterstitialRoot.setVisibility(View.VISIBLE);

        // UNSPECIFIED lets the button row report its natural height before layout; type 1
        // subtracts that height below.
        final int widthMesure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMesure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        llBtn.measure(widthMesure, heightMesure);

        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
        RelativeLayout.LayoutParams mllBtnRootParam = (RelativeLayout.LayoutParams) llBtn.getLayoutParams();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams root = (LayoutParams) rlInterstitialRoot.getLayoutParams();
        // The 80% share is taken of heightPixels when isScreenChange is true, otherwise of
        // widthPixels. Example: a 1080 px wide screen with a 120 px button row gives type 1 an
        // image and row width of 864 - 120 = 744 px, and other types 864 px.
        if (type == 1) {
            if (ScreenAdapterUtil.isScreenChange(mContext)) {
                l.height = (int) (dm.heightPixels * 0.8) - llBtn.getMeasuredHeight();
                l.width = (int) (dm.heightPixels * 0.8) - llBtn.getMeasuredHeight();
                mllBtnRootParam.width = (int) (dm.heightPixels * 0.8) - llBtn.getMeasuredHeight();
            } else {
                l.height = (int) (dm.widthPixels * 0.8) - llBtn.getMeasuredHeight();
                l.width = (int) (dm.widthPixels * 0.8) - llBtn.getMeasuredHeight();
                mllBtnRootParam.width = (int) (dm.widthPixels * 0.8) - llBtn.getMeasuredHeight();
            }
            llBtn.setLayoutParams(mllBtnRootParam);
        } else {
            if (ScreenAdapterUtil.isScreenChange(mContext)) {
                l.height = (int) (dm.heightPixels * 0.8);
                l.width = (int) (dm.heightPixels * 0.8);
            } else {
                l.height = (int) (dm.widthPixels * 0.8);
                l.width = (int) (dm.widthPixels * 0.8);
            }
        }
        adImageView.setLayoutParams(l);

        // 动态调整外层窗体大小
        if (ScreenAdapterUtil.isScreenChange(mContext)) {
            root.width = l.width;
        } else {
            root.width = l.width;
        }
        // The root stays as wide as the image.
        rlInterstitialRoot.setLayoutParams(root);
    }

    /**
     * 异步加载完图片之后显示在界面上
     */
    public void setAdImage() {
        // With no bitmap, the image view keeps whatever it was already showing.
        if (bitmap != null) {
            adImageView.setImageBitmap(bitmap);
        }

        adImageView.setVisibility(View.VISIBLE);
        rlInterstitialRoot.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // This replaces the sizing from resizeImageSize. The square side becomes 60% of
        // heightPixels when isScreenChange is true, otherwise 50%; a 1920 px tall screen gives
        // 1152 or 960 px. The button row is not resized here.
        if (ScreenAdapterUtil.isScreenChange(mContext)) {
            l.height = (int) (dm.heightPixels * 0.6);
            l.width = l.height;
        } else {
            l.height = (int) (dm.heightPixels * 0.5);
            l.width = l.height;
        }
        adImageView.setLayoutParams(l);
        LinearLayout.LayoutParams root = (LayoutParams) rlInterstitialRoot.getLayoutParams();
        if (ScreenAdapterUtil.isScreenChange(mContext)) {
            root.width = l.width;
        } else {
            root.width = l.width;
        }
        rlInterstitialRoot.setLayoutParams(root);
    }

    /**
     * 获取插屏广告失败时把显示插屏广告图片的布局给隐藏了，要重新显示出来
     */
    public void setError() {
        // Shows the root and button row again and adds the no-ad text; the image view's visibility
        // is not changed.
        rlInterstitialRoot.setVisibility(View.VISIBLE);
        llBtn.setVisibility(View.VISIBLE);
        mTverror.setVisibility(View.VISIBLE);
        mTverror.setText(R.string.lanveria_ad_no_ad_tip);
    }

    public void setOnInterstitialListener(OnInterstitialListener exitListener) {
        onInterstitialListener = exitListener;
    }

    public void setOnInterstitiaSinglelListener(OnInterstitiaSinglelListener listener) {
        onInterstitiaSinglelListener = listener;
    }
    
    /**
     * 设置对话框背景颜色
     * @param id
     */
    public void setDialogBgColor(int id) {
    	if(rlInterstitialRoot != null) {
    		// id is a color resource id resolved through getColor, not a raw color value.
    		rlInterstitialRoot.setBackgroundColor(this.getResources().getColor(id));
    	}
    }
    
    /**
     * 设置对话框背景图片
     * @param id
     */
    public void setDialogBgDrawble(int id) {
    	if(rlInterstitialRoot != null ) {
    		// id is a drawable resource id.
    		rlInterstitialRoot.setBackgroundDrawable(this.getResources().getDrawable(id));
    	}
    }

    public interface OnInterstitialListener {
        public void onSureListener();

        public void onCancelListener();
    }

    /**
     * false:表示异步获取图片失败还没执行到图片设置过程 true表示图片设置过程已经执行完毕
     * @return
     */
    public boolean isGetBitmapSuccess() {
        return getBitmapSuccess;
    }

    public void setGetBitmapSuccess(boolean getBitmapSuccess) {
        this.getBitmapSuccess = getBitmapSuccess;
    }
    
    public interface OnInterstitiaSinglelListener {
        public void closeDialogListerer();
    }
}

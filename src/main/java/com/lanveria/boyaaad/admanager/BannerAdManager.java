/*
 * Controls a banner ad dialog, one per manager instance, in two forms: a plain banner view with a
 * close callback, and a view with two buttons whose labels are given as resource ids. Each show
 * method reuses one AlertDialog that the back key and outside taps can't close, and checks the
 * banner state from AdDataManagement. When that state is NROMAL, it builds a new BannerAdView from
 * the banner list, shows it, reports an exposure for the first banner only (stored locally on
 * failure) and requests fresh type "3" data. The background and cancel setters act on the last
 * built view or dialog and do nothing before the first show.
 */
package com.lanveria.boyaaad.admanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.widget.BannerAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner广告对话框的Manager
 */
public class BannerAdManager {

	/**
	 * Rebuilt on each show that passes the state check; both show methods share this field.
	 */
	BannerAdView mBannerAdView;
	
	/**
	 * Shared by both show methods; the first call's activity creates it and later calls reuse it.
	 */
	AlertDialog dlg;

	
	/**
	 * 显示Banner广告的标准显示，没有下半部分的按钮
	 * @param activity
	 * @param onBannerCloselListener 点关闭的图标的时候的接口回调
	 */
	public int showBannerAdDialog(Activity activity,BannerAdView.OnBannerCloselListener onBannerCloselListener){
		if (dlg == null) {
			dlg = new AlertDialog.Builder(activity).create();
			dlg.setCanceledOnTouchOutside(false); // 点击外部不能关闭窗口
			dlg.setCancelable(false); //点击手机上的返回键也不能关闭
		}
		
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);

		// Returns NROMAL without rebuilding or reporting when the dialog is already showing;
		// otherwise this stored state decides whether to show.
		int appBannerState = AdDataManagement.getInstance().getAppBannerState();
		//如果bannerdialog正在显示，就不应该再进行拉取操作
		if(dlg!=null && dlg.isShowing()){
			appBannerState = AdDataManagement.NROMAL;
		}else if(appBannerState == AdDataManagement.NROMAL ){
			// The view is rebuilt only here, when the dialog is shown.
			mBannerAdView = new BannerAdView(activity,0);
			mBannerAdView.setOnBannerSinglelListener(onBannerCloselListener);
			// 设置适配器的数据
			mBannerAdView.setAdapter(AdDataManagement.getInstance().getAppBannerList());
			
			dlg.show();
			// Only the first banner is reported; an empty or null list produces a report built
			// from an empty list.
			List<AdEntity> ads =new ArrayList<AdEntity>();
			List<AdEntity> bannerList = AdDataManagement.getInstance().getAppBannerList();
			if(bannerList!=null && bannerList.size()!=0){
				ads.add(bannerList.get(0));
			}
			
			String data = RequestConfig.getReportData(ads);		
			AdDataManagement.getInstance().aDshowReport("exposure", data, activity, new ResponseListener<HttpResult>() {
			
			@Override
			public void onSuccess(HttpResult response) {
			}
			
			@Override
			public void onError(HttpResult response) {
				// Stores the same one-item list that failed to send, with firstServerTime plus
				// pastTime × 1000 as the event time.
				AdDataManagement.getInstance().saveReportData(ads,"exposure"
						,FloatWindowService.firstServerTime + FloatWindowService.pastTime *1000L);
			}
		});
			// The content view is set after show, in the same call.
			window.setContentView(mBannerAdView);

			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			//显示bannerdialog的时候去请求一些其他的图片
			String[] adtypes = {"3"};
			// The reply re-derives all states through setAppState, so the next show can use the
			// refreshed banner list.
			AdDataManagement.getInstance().getAllAdCacheData(adtypes,activity);
			
		}
		// ERROR here means no dialog was shown.
		return appBannerState;
	}
	
	
	
	/**
	 * 显示Banner广告的定制显示 ，有按钮
	 * @param activity
	 * @param onBannerListener 点击按钮的时候的接口回调
	 * @param leftResId 左按钮的文字资源
	 * @param rightResId 右按钮的文字资源
	 */
	public int showBannerAdDialog(Activity activity,BannerAdView.OnBannerListener onBannerListener,
			int leftResId,int rightResId){
		if (dlg == null) {
			dlg = new AlertDialog.Builder(activity).create();
			dlg.setCanceledOnTouchOutside(false); // 点击外部不能关闭窗口
			dlg.setCancelable(false); //点击手机上的返回键也不能关闭
		}
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		
		
		int appBannerState = AdDataManagement.getInstance().getAppBannerState();
		//如果bannerdialog正在显示，就不应该再进行拉取操作
		if(dlg!=null && dlg.isShowing()){
			appBannerState = AdDataManagement.NROMAL;
		}else if(appBannerState == AdDataManagement.NROMAL ){
			
			mBannerAdView = new BannerAdView(activity,1);
			mBannerAdView.setOnBannerListener(onBannerListener);
			// 设置适配器的数据
			mBannerAdView.setAdapter(AdDataManagement.getInstance().getAppBannerList());
			// The button labels are set on the new view before the dialog is shown.
			mBannerAdView.setButtonText(leftResId, rightResId);
			dlg.show();
			
			List<AdEntity> ads =new ArrayList<AdEntity>();
			List<AdEntity> bannerList = AdDataManagement.getInstance().getAppBannerList();
			if(bannerList!=null && bannerList.size()!=0){
				ads.add(bannerList.get(0));
			}
			
			String data = RequestConfig.getReportData(ads);
			AdDataManagement.getInstance().aDshowReport("exposure", data, activity, new ResponseListener<HttpResult>() {
				
				@Override
				public void onSuccess(HttpResult response) {
				
				}
				
				@Override
				public void onError(HttpResult response) {
					AdDataManagement.getInstance().saveReportData(ads,"exposure"
							,FloatWindowService.firstServerTime + FloatWindowService.pastTime *1000L);
				}
			});
			window.setContentView(mBannerAdView);
			
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			
			//显示bannerdialog的时候去请求一些其他的图片
			String[] adtypes = {"3"};
			AdDataManagement.getInstance().getAllAdCacheData(adtypes,activity);
		}
		// Same return rule as the plain form: NROMAL if the dialog is shown now or was already
		// showing.
		return appBannerState;
	}
	/**
	 * 设置Banner广告对话框的背景颜色
	 * @param bgColor
	 */
	public void setBannerAdDialogBgColor(int bgColor){

		// Does nothing until a show call has built a view.
		if(mBannerAdView !=null){
			mBannerAdView.setDialogBgColor(bgColor);
		}
	}
	/**
	 * 设置Banner广告对话框的背景图片
	 * @param drawble
	 */
	public void setBannerAdDialogBgDrawble(int drawble){
		if(mBannerAdView != null){
			mBannerAdView.setDialogBgDrawble(drawble);
		}
		
	}
	
	
	
	/**
	 * 关闭Banner广告对话框
	 */
	public void cancelBannerAdDialog(){
		if(dlg != null){
			dlg.dismiss();
		}
	}
	/**
	 * 设置banner插屏是否 可以点击返回键或点击外层关闭。
	 * @param iscancel
	 */
	public void setCancelble(boolean iscancel){
		// Sets both the back-key and outside-touch behaviour, unlike AdWallManager's
		// setCancelable, which sets only the back key.
		if(dlg != null){
			dlg.setCancelable(iscancel);
			dlg.setCanceledOnTouchOutside(iscancel);
		}
	}
	
	
}

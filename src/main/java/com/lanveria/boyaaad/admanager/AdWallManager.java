/*
 * Singleton that controls the ad wall: a dialog holding a SudokuView grid of the wall ads, plus
 * the floating recommend bar driven through FloatWindowService and MyWindowManager.
 * showSudokuDialog reuses one Dialog across calls and reads the wall state from AdDataManagement.
 * When that state is NROMAL, it builds a new view, shows it, reports an exposure (stored locally
 * if the report fails) and requests fresh wall data. The remove and stop methods clear isShow,
 * dismiss the dialog and remove the small and sidebar windows. removeRecommendBar sends the
 * service a type 3 intent, while stopAdService stops the service.
 */
package com.lanveria.boyaaad.admanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;
import com.lanveria.boyaaad.widget.MyWindowManager;
import com.lanveria.boyaaad.widget.SudokuView;

/**
 * 多宫格对话框的Manager
 */
public class AdWallManager {

	private static AdWallManager uniqueInstance = null;

	/**
	 * Replaced on each show that passes the state check; the background setters act on the latest
	 * view and do nothing before the first one exists.
	 */
	SudokuView sudokuView;
	
	/**
	 * Created on the first showSudokuDialog call and then reused. Its cancel flags are set only
	 * when it is created, so later isCancelble arguments have no effect; setCancelable changes
	 * them.
	 */
	Dialog dlg;

	

	private AdWallManager() {
		super();
	}

	public static AdWallManager getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new AdWallManager();
		}
		return uniqueInstance;
	}

	
	
	/**
	 * 显示推荐bar
	 */
	public void showRecommendBar(Context context) {

		// Besides setting isShow, this stamps the current time as the last touch on the floating
		// view before the service starts.
		MyWindowManager.isShow = true;
		MyWindowManager.lastTouchFloatViewTime = System.currentTimeMillis();
		
		Intent intent = new Intent(context, FloatWindowService.class);
		intent.putExtra("type", 1);
		context.startService(intent);
	}

	/**
	 * 移除推荐bar
	 */
	public void removeRecommendBar(Context context) {
		
		MyWindowManager.isShow = false;
		
		Intent intent = new Intent(context, FloatWindowService.class);
		intent.putExtra("type", 3);
		context.startService(intent);
		
		cancelSudokuDialog(); // 取消掉sudokuDailog;
		
		
		
		// The small window is removed through the application context, the sidebar through the
		// given context.
		MyWindowManager.removeSmallWindow(context.getApplicationContext());
		MyWindowManager.removeSidebarWindow(context);
		

	}

	/**
	 * 停止app墙广告的服务
	 */
	public void stopAdService(Context context) {
		
		MyWindowManager.isShow = false;
		
		Intent intent = new Intent(context, FloatWindowService.class);
		
		context.stopService(intent);
		
		cancelSudokuDialog(); // 取消掉sudokuDailog;
		
		MyWindowManager.removeSmallWindow(context.getApplicationContext());
		MyWindowManager.removeSidebarWindow(context);
	}

	/**
	 * 显示多宫格的广告墙对话框
	 */
	public int showSudokuDialog(Context context,boolean isCancelble) {

		if (dlg == null) {
			dlg = new Dialog(context, R.style.myDialog);
			dlg.setCanceledOnTouchOutside(isCancelble);
			dlg.setCancelable(isCancelble);
		}
		
		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		
		
		
		
		Window window = dlg.getWindow();
		
		window.setGravity(android.view.Gravity.CENTER);
		// Android only accepts this window type when the app holds the system-alert-window
		// permission; from Android 8 on, an app targeting it must use the overlay type instead.
		window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		// The result is NROMAL if the dialog is shown now or was already showing, and otherwise the
		// stored wall state.
		int appWallState =  AdDataManagement.getInstance().getAppWallState();
		//如果app墙dialog正在显示，就不应该再进行拉取操作
		if(dlg!=null && dlg.isShowing()){
			appWallState = AdDataManagement.NROMAL;
		}else if(appWallState == AdDataManagement.NROMAL ){
			// A new view replaces the previous one only here, when the dialog is shown.
			sudokuView = new SudokuView(context);
			sudokuView.setWallList(AdDataManagement.getInstance().getAppWallLIst());
			
			dlg.show();
			// The exposure report is built from the same list the view was given.
			String data = RequestConfig.getReportData(AdDataManagement.getInstance().getAppWallLIst());
			
			AdDataManagement.getInstance().aDshowReport("exposure", data, context, 
					new ResponseListener<HttpResult>() {
						
						@Override
						public void onSuccess(HttpResult response) {			
						}
						
						@Override
						public void onError(HttpResult response) {
							
							// Stores the exposure with a time of firstServerTime plus pastTime ×
							// 1000, for example 1,000,000 + 30 × 1000 = 1,030,000, so the next
							// init can resend it.
							AdDataManagement.getInstance().saveReportData(AdDataManagement.getInstance().getAppWallLIst(),"exposure"
									,FloatWindowService.firstServerTime + FloatWindowService.pastTime *1000L);
						}
					});
			
			
			// The content view is set after show, in the same call.
			window.setContentView(sudokuView);
			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			
			ScreenAdapterUtil.init(dm);

			
			
			int w_screen;
			int h_screen;
			if(ScreenAdapterUtil.isScreenChange(context)){
				w_screen = (int) (dm.heightPixels * 0.8);
				h_screen = (int) (dm.heightPixels * 0.8);
			} else{
				w_screen = (int) (dm.widthPixels * 0.8);
				h_screen = (int) (dm.widthPixels * 0.8);
			}
			
			
			
			window.setLayout(
					WindowManager.LayoutParams.WRAP_CONTENT, 
					WindowManager.LayoutParams.WRAP_CONTENT);
					
			
			// Gives the view the dialog it sits in.
			sudokuView.setDialog(dlg);
			
			
			//从服务器上拉取app墙广告其他的广告图片
			String[] adtypes = {"1"};
			// Requests only type "1" data. The reply re-derives all states through setAppState, so
			// the next show can use the refreshed list.
			AdDataManagement.getInstance().getAllAdCacheData(adtypes,context);	

		}
			
		
		
		// The caller gets ERROR when the wall state blocked the show.
		return appWallState;
	}
	
	
	/**
	 * 设置多宫格背景颜色
	 */
	public void setSudokuAdDialogBgColor(int bgColor) {
		if (sudokuView != null) {
			sudokuView.setSudokuDialogBgColor(bgColor);
		}
	}
	
	
	/**
	 * 设置多宫格对话框的背景图片
	 */
	public void setSudokuAdDialogBgDrawble(int drawble) {
		if (sudokuView != null) {
			sudokuView.setSudokuDialogBgDrawble(drawble);
		}
	}


	/**
	 * 主动去调用展示的AdWall
	 */
	public void showDerecte(){
		// Shows the dialog with whatever content it last had, skipping the state check, exposure
		// report and data request; does nothing before the first showSudokuDialog call.
		if(dlg !=null){
			dlg.show();
		}
	}
	
	/**
	 * Changes only the back-key behaviour; closing by touching outside keeps its setting from
	 * creation.
	 */
	public void setCancelable(boolean isCancel){
		if(dlg!=null){
			dlg.setCancelable(isCancel);
		}
	}
	
	public void cancelSudokuDialog() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}

}

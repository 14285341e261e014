/*
 * Keeps the ad's floating windows in step with the task in the foreground. An intent extra "type"
 * drives it: 1 starts a 500 ms refresh timer, 2 resets and starts a once-a-second counter in the
 * static pastTime, and 3 stops the refresh timer. Each refresh tick reads the top task on the
 * timer's thread and posts the window changes to the handler. onDestroy cancels both timers and
 * zeroes the counter.
 */
package com.lanveria.boyaaad.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;

import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.widget.FloatWindowSmallView;
import com.lanveria.boyaaad.widget.MyWindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @Description: 桌面悬浮视图处理服务类
 */
public class FloatWindowService extends Service {
	
	
	
	private Timer timer;
	private Timer pasttimer;
	/**
	 * Built when the service is constructed, so posted runnables run on the service's main thread
	 * rather than the timer thread.
	 */
	private Handler handler = new Handler();
	
	private String mappKey = "";
	private String mtoken = "";
	
	public static long pastTime = 0;
	
	public static long firstServerTime = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**   
	 * @ClassName: RefreshTask
	 * @Description:定时器类
	 */
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			// The launcher is in front with a window up, so both windows and the sudoku dialog are
			// torn down.
			if (isHome() && MyWindowManager.isWindowShowing()) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						
						MyWindowManager.removeSmallWindow(getApplicationContext());
						MyWindowManager.removeSidebarWindow(getApplicationContext());
						
						AdWallManager.getInstance().cancelSudokuDialog();
						
					}
				});
			} else if (isRunningActivity(FloatWindowService.this)) {
				// This app is in front: choose between the small window and the sidebar.
				handler.post(new Runnable() {

					@Override
					public void run(){
						if(MyWindowManager.isShow){
							
							if(AdDataManagement.getInstance().getAppWallState() == AdDataManagement.NROMAL){
								
								// Collapses to the sidebar after more than 4 s without a touch.
								// For example, a last touch 5000 ms ago gives the sidebar at
								// FloatWindowSmallView.x/y, while 3000 ms ago recreates the small
								// window with the key and token.
								if(System.currentTimeMillis() - MyWindowManager.lastTouchFloatViewTime > 4 * 1000){
									MyWindowManager.removeSmallWindow(getApplicationContext());
									
									MyWindowManager.createSidebarWindow(getApplicationContext(), FloatWindowSmallView.x, FloatWindowSmallView.y);
								}else{
									MyWindowManager.removeSidebarWindow(getApplicationContext());
									MyWindowManager.createSmallWindow(getApplicationContext(), mappKey, mtoken);
								}
							
							}else{
								// In any other wall state, only the small window is removed and
								// the sidebar stays.
								MyWindowManager.removeSmallWindow(getApplicationContext());
							}
						}
					}
				});
			} else {
				handler.post(new Runnable() {

					@Override
					public void run() {
						MyWindowManager.removeSmallWindow(getApplicationContext());
						MyWindowManager.removeSidebarWindow(getApplicationContext());
						
						AdWallManager.getInstance().cancelSudokuDialog();
					}
				});
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Refreshed on every start command and read by the refresh task when it recreates the
		// small window.
		mappKey = AdDataManagement.LANVERIA_SDK_AD_ID;
		mtoken = AdDataManagement.LANVERIA_SDK_AD_SEC;
		if(intent != null && intent.getIntExtra("type", 0) == 1){
			// The null check stops repeated type-1 intents from stacking a second timer. Type 3
			// nulls it, so a later type 1 can start again.
			if (timer == null) {
				
				timer = new Timer();
				timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
			}
		}else if(intent != null && intent.getIntExtra("type", 0) == 2){
			
			// A repeated type-2 intent while counting neither resets nor doubles the counter.
			if(pasttimer == null){
				pastTime = 0;
				pasttimer = new Timer();
				pasttimer.scheduleAtFixedRate(new PastTimeTask(),0,1000);
				
			}
		}else if(intent != null && intent.getIntExtra("type", 0) == 3){
			if (timer != null) {
				
				timer.cancel();
				timer = null;
			}
		}
		return super.onStartCommand(intent, flags, startId);
		
	}

	
	class PastTimeTask extends TimerTask{

		@Override
		public void run() {
			// Runs once per 1000 ms tick, so pastTime counts whole seconds since the start.
			pastTime++;
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		pastTime = 0;
		if(pasttimer != null){
			pasttimer.cancel();
		}
		pasttimer =null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 判断当前界面是否是桌面
	 */
	private boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		// True when the top task's package is one of the launcher packages from getHomes.
		return getHomes().contains(rti.get(0).topActivity.getPackageName());
	}

	/** 检测当前App是否在运行 */
	public static boolean isRunningActivity(Context cx) {
		ActivityManager am = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		if (!taskList.isEmpty()) {
			ComponentName topActivity = taskList.get(0).topActivity;
			// True only for this app's own package; an empty list or null top activity gives
			// false.
			if (topActivity != null && topActivity.getPackageName().equals(cx.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获得属于桌面的应用的应用包名称
	 * 
	 * @return 返回包含所有包名的字符串列表
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		// Each activity that answers MAIN with category HOME is a launcher, and a package appears
		// once per such activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}
}

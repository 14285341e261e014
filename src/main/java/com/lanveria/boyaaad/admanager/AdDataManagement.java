/*
 * Holds the ad SDK's shared state in a singleton created on first use: the credentials passed to
 * init, the parsed init entity, the cached wall, banner and interstitial ads, and one state flag
 * for each ad kind. init stores the credentials, builds the DB helper and image cache, then
 * requests init data. On success it points the request config at the returned server, fetches ad
 * data, reports installation and resends stored exposure and click reports. setAppState derives
 * the wall, banner and interstitial states from the overall state and the cached data, and the
 * dialog managers read those states before showing. Reports that fail to send are stored through
 * saveReportData so a later init can resend them.
 */
package com.lanveria.boyaaad.admanager;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.Entity.InitEntity;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;
import com.lanveria.boyaaad.dao.DBHelper;
import com.lanveria.boyaaad.dao.DaoFactory;
import com.lanveria.boyaaad.dao.LocalReportEntity;
import com.lanveria.boyaaad.dao.impl.LocalEventDao;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.network.request.ServerRequest;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.FileUtil;
import com.lanveria.boyaaad.util.ImageCache;
import com.lanveria.boyaaad.util.JsonParseUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;
import com.lanveria.boyaaad.util.SharePerenceUtil;
import com.lanveria.boyaaad.widget.MyWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告管理核心类
 */
public class AdDataManagement {
	/**
	 * Static copies of the values passed to init; each init call overwrites them.
	 */
	public static String LANVERIA_SDK_AD_ID = "";
	public static String LANVERIA_SDK_AD_SEC = "";
	public static String LANVERIA_SDK_AD_CHANNEL = "";
	/**
	 * Overall state, ERROR or NROMAL; setAppState either copies it to the three per-kind states or
	 * derives them from it.
	 */
	private int appState;
	private int appWallState;//app墙状态
	private int appBannerState;//app推荐bar条状态
	private int appInterstitialState;//app插屏状态
	/**
	 * Created by the first getInstance call and shared from then on.
	 */
	private static AdDataManagement uniqueInstance = null;
	public static final int ERROR = 0;
	public static final int NROMAL = 1;
	/**
	 * Report mode from the init data, set only after a successful init and then passed to
	 * reportInstallData.
	 */
	public static String REPORT_TYPE ="";
	public static long APPID ;
	public static int currentPage = 1;
	public static int pageCountLimt = 9;
	/**
	 * Ad type codes from the init data; adtypeExist searches this array, so until init succeeds
	 * every type counts as absent.
	 */
	public String[] adtypes = null;
	private int adInitSuccess = 0;
	
	// 广告初始化的数据实体
	private InitEntity mInitEntity;
	/**
	 * Wall ads; setAppState treats an empty list as no wall to show, and the setter replaces the
	 * whole list reference.
	 */
	private List<AdEntity> appWallLIst = new ArrayList<AdEntity>();
	private List<AdEntity> appBannerList = new ArrayList<AdEntity>();
	private ImageCache mCache; // 缓存图片对象
	// 插屏缓存数据
	private AdEntity mCacheAD; 
	// db帮助对象
	private DBHelper dbHelper;
	/**
	 * The init checks read this field after parsing, not mInitEntity.
	 */
	private InitEntity initEntity;
	public int getAppBannerState() {
		return appBannerState;
	}

	public void setAppBannerState(int appBannerState) {
		this.appBannerState = appBannerState;
	}


	public int getAppWallState() {
		return appWallState;
	}

	/**
	 * Setting ERROR also clears MyWindowManager.isShow; NROMAL leaves that flag as it is.
	 */
	public void setAppWallState(int appWallState) {
		if(appWallState == ERROR){
			MyWindowManager.isShow = false;
		}
		this.appWallState = appWallState;
	}

	public int getAppInterstitialState() {
		return appInterstitialState;
	}

	public void setAppInterstitialState(int appInterstitialState) {
		this.appInterstitialState = appInterstitialState;
	}

	public List<AdEntity> getAppBannerList() {
		return appBannerList;
	}

	public void setAppBannerList(List<AdEntity> appBannerList) {
		this.appBannerList = appBannerList;
	}

	

	public InitEntity getInitEntity() {
		return initEntity;
	}

	public void setInitEntity(InitEntity initEntity) {
		this.initEntity = initEntity;
	}

	public AdEntity getmCacheAD() {
		return mCacheAD;
	}

	public void setmCacheAD(AdEntity mCacheAD) {
		this.mCacheAD = mCacheAD;
	}

	public List<AdEntity> getAppWallLIst() {
		return appWallLIst;
	}

	public void setAppWallLIst(List<AdEntity> appWallLIst) {
		this.appWallLIst = appWallLIst;
	}

	public InitEntity getmInitEntity() {
		return mInitEntity;
	}

	public void setmInitEntity(InitEntity mInitEntity) {
		this.mInitEntity = mInitEntity;
	}

	private AdDataManagement() {
		super();
	}

	/**
	 * The ImageLoader defaults are set up only on the call that creates the instance; later calls
	 * return the same object.
	 */
	public static AdDataManagement getInstance() {
		if (null == uniqueInstance) {
			uniqueInstance = new AdDataManagement();
			ImageLoader.getInstance().initDefault();
		}
		return uniqueInstance;
	}

	public DBHelper getDBHelper() {
		return dbHelper;
	}

	/**
	 * Must run before other ad calls, since it creates dbHelper and mCache, which later calls use.
	 * It ends with an asynchronous request, so the states are set only when that callback runs.
	 */
	public void init(Context c, String appId, String appSec, String channelId) {
		dbHelper = new DBHelper(c);
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		LANVERIA_SDK_AD_ID = appId;
		LANVERIA_SDK_AD_SEC = appSec;
		LANVERIA_SDK_AD_CHANNEL = channelId;
		
		mCache = new ImageCache();
		ScreenAdapterUtil.init(dm);
		initAdInfoFromServer(c);
	}

	
	// 请求网络，获取广告初始化数据
	private void initAdInfoFromServer(final Context context) {
		ServerRequest.getInitFromServer(context, new ResponseListener<HttpResult>() {

			@Override
			public void onSuccess(HttpResult response) {
				
				// The service is started with type 2 as soon as any reply arrives, before the
				// reply is parsed or checked.
				Intent intent = new Intent(context, FloatWindowService.class);
				intent.putExtra("type", 2);
				context.startService(intent);
				
				String result = new String(response.result);
				JsonParseUtil.parseAdInitialization(result);
						
				
				// initEntity is read only after parsing; if it is still null, the state becomes
				// ERROR.
				if (initEntity != null) {
					
					FileUtil.deleteImage(initEntity.getImage_cache_time());
					String url = initEntity.getServer_path();
					// Ads are enabled only when both status flags equal NROMAL, the type list is
					// non-empty and a server path is given; if any check fails, the state becomes
					// ERROR.
					if (initEntity.getAd_status() == NROMAL && initEntity.getStatus() == NROMAL && initEntity.getAd_types()!=null && initEntity.getAd_types().length!=0 && url != null && !url.equals("")) {
						RequestConfig.NORMAL_IP = url;
						// Report mode "imei" sets the active-report base and any other mode sets
						// the after-piece base; in both cases the domain gets a trailing slash.
						if(initEntity.getReport_mode().equals("imei")){
							RequestConfig.ACTIVE_IP = initEntity.getReport_domain()+"/";
						}else{
							RequestConfig.PIECE_URL_AFTER = initEntity.getReport_domain()+"/";
						}					
						adtypes = initEntity.getAd_types();
						// This must come before getAllAdCacheData, which sends nothing unless
						// appState is NROMAL. With the caches still empty, this first pass marks
						// the wall and banner as ERROR until the ad data arrives.
						setAppState(NROMAL);
						getAllAdCacheData(initEntity.getAd_types(),context);
						APPID = initEntity.getApp_id();
						REPORT_TYPE = initEntity.getReport_mode();
						reportInstallData(context,REPORT_TYPE);
						// Stored exposure rows are uploaded first. Stored click rows are sent from
						// that upload's success callback, or at once when there are no exposure rows.
						List<LocalReportEntity> exposureList=DaoFactory.getLocalEventDao().getAllLocalReportEntityList("exposure");
						String data = RequestConfig.getLocalReportData(exposureList);
						ResponseListener<HttpResult> sendClicks =
									new ResponseListener<HttpResult>() {

										@Override
										public void onSuccess(HttpResult response) {
											// Click rows are read at the moment the exposure
											// upload succeeds, so clicks saved before then are
											// included.
											List<LocalReportEntity> clickList=DaoFactory.getLocalEventDao().getAllLocalReportEntityList("click");
											String dataclick = RequestConfig.getLocalReportData(clickList);
											// Only the rows sent are deleted, after a successful
											// upload. On error they stay stored and are sent again
											// on a later init; rows saved meanwhile stay too.
											DaoFactory.getLocalEventDao().deleteDataByType("exposure", exposureList.size());
											if(clickList.size() != 0){
												aDshowLocalReport("click", dataclick, context,
														new ResponseListener<HttpResult>() {
													
													@Override
													public void onSuccess(HttpResult response) {
														DaoFactory.getLocalEventDao().deleteDataByType("click", clickList.size());
														
													}
													
													@Override
													public void onError(HttpResult response) {
								
														
													}
												});
											}
											
										}

										@Override
										public void onError(HttpResult response) {
											
										}
									};
						if(exposureList.size() != 0){
							aDshowLocalReport("exposure", data, context, sendClicks);
						} else {
							// Passing null works here because this onSuccess never reads its
							// response.
							sendClicks.onSuccess(null);
						}
					
						} else {
							setAppState(ERROR);
						}
					} else {
						setAppState(ERROR);
					}
				
			}

			@Override
			public void onError(HttpResult response) {
				// A failed init request sets all three per-kind states to ERROR.
				setAppState(ERROR);
			}
		});
	}
	//请求网络，安装包报数据
	public void reportInstallData(final Context c,String reportType){
		
		// Installation is reported only while "is_first" reads true. The flag is cleared only when
		// the reply parses as success, so a failed report is retried on the next init.
		boolean isFirst=SharePerenceUtil.getBooleanValue(c, "is_first");
		if(isFirst){
			ServerRequest.reportInstall(reportType, c, new ResponseListener<HttpResult>() {
				
				@Override
				public void onSuccess(HttpResult response) {
					String result= new String(response.result);	
					boolean isSuccess=JsonParseUtil.parseInstallDada(result);
					if(isSuccess){
						SharePerenceUtil.saveBoolean(c, false, "is_first");
					}
				
				}
				
				@Override
				public void onError(HttpResult response) {
				}
			});
			
		}
			
	
	}
	
	
	// 请求网络数据，获取各种广告的数据，根据广告类型集合，去请求广告，没有缓存的插屏广告
	public void getAllAdCacheData(String[] adtypes,Context context) {
		// Does nothing unless appState is NROMAL, so calls made before init succeeds, or after an
		// error, send no request.
		if (appState == NROMAL) {
			ServerRequest.getAllAdTypeDataFromServer(adtypes, context,new ResponseListener<HttpResult>() {

				@Override
				public void onSuccess(HttpResult response) {
					String result = new String(response.result);
					JsonParseUtil.parseAllAdData(result, mCache);
					// Re-derives the per-kind states from whatever lists and cached interstitial
					// the parse left behind.
					setAppState(appState);
					if (mCacheAD != null) {
						// The density picks the image URL. A density from 1 up to 1.4 takes the
						// ldpi URL, from 1.4 up to 1.8 the mdpi URL, and anything else the hdpi
						// URL, including values below 1. For example, a density of 1.5 takes the
						// mdpi URL and 0.75 takes the hdpi URL.
						float dpi = ScreenAdapterUtil.density;
					
						String url = "";
						if (dpi >= 1 && dpi < 1.4f) {
							url = mCacheAD.getLdpiImageurl();
						} else if (dpi >= 1.4f && dpi < 1.8f) {
							url = mCacheAD.getMdpiImageurl();
						} else {
							url = mCacheAD.getHdpiImageurl();
						}

						// Preloads the interstitial image into mCache so it is ready before it is
						// shown.
						mCache.loadBitmap(url, 0, true);//加载图片文件
					}
				}

				@Override
				public void onError(HttpResult response) {
					// Re-applies the current state, so a failed refresh keeps the per-kind states
					// from the data already cached.
					setAppState(appState);
				}
			});
		}
	}

	/**
	 * 广告展示回报
	 */
	public boolean aDshowReport(String type, String data, Context context,
			ResponseListener<HttpResult> listener) {
		// Always returns false; the outcome of the report arrives only through the listener.
		ServerRequest.reportAdEvent(type, data, context, listener);
		return false;
	}
	
	/**
	 * 上报本地存储的数据
	 */
	public boolean aDshowLocalReport(String type, String data, Context context,
			ResponseListener<HttpResult> listener){
		// Sends rows that were stored locally; like aDshowReport, its false return carries no
		// result.
		ServerRequest.reportLocalAdEvent(type, data, context, listener);
		return false;
	}
	
	
	public int getAppState() {
		return appState;
	}
	
	
	//判断是否有该广告类型
	public boolean adtypeExist(String checkType){
		
		// A null array, as before init succeeds, means no type exists; checkType must be non-null
		// because equals is called on it.
		if(adtypes !=null){
			for(int i = 0; i < adtypes.length; i++){
				if(checkType.equals(adtypes[i])){
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * For NROMAL, each kind is enabled only if its code is listed ("2" interstitial, "1" wall, "3"
	 * banner) and its cached data is present. Any other value is copied to all three kinds, and
	 * since it goes through setAppWallState, ERROR also clears MyWindowManager.isShow.
	 */
	public void setAppState(int appState) {
		this.appState = appState;
		if(appState == NROMAL){
			boolean interstitialExist = adtypeExist("2");
			if(interstitialExist){
				if(mCacheAD ==null){
					setAppInterstitialState(ERROR);
				}else{
					setAppInterstitialState(NROMAL);
				}
			}else{
				setAppInterstitialState(ERROR);
			}
		
			boolean addWallExist = adtypeExist("1");
			if(addWallExist){
				if(appWallLIst.size() == 0){
					setAppWallState(ERROR);
				}else{
					setAppWallState(NROMAL);
				}
			}else{
				setAppWallState(ERROR);
			}
		
			boolean isBannerExist = adtypeExist("3");
			if(isBannerExist){
				if(appBannerList.size() == 0){
					setAppBannerState(ERROR);
				}else{
					setAppBannerState(NROMAL);
				}
			}else{
				setAppBannerState(ERROR);
			}
			
		}else{
			setAppWallState(appState);
			setAppInterstitialState(appState);
			setAppBannerState(appState);
		}
	}
	
	
	/**
	 * 清缓存（插屏的banner图片的 url）
	 */
	public void clearAll(Context context) {
		// mCache is null until init has run.
		if (mCache != null) {
			mCache.clearCache();
		}
		AdWallManager.getInstance().removeRecommendBar(context); // 移除app墙的收藏图表
		AdWallManager.getInstance().stopAdService(context);// 停止app墙广告服务
		
		DownloadCompleteBroadcastReceiver.downLoadHashMap.clear(); // 清除app墙图片下载链接集合
	}


	/**
	 * Turns each ad into a stored report row with the same type and time, and saves all rows as
	 * one batch; initAdInfoFromServer later uploads and deletes them. The group id is stored as
	 * text.
	 */
	public void saveReportData( List<AdEntity> ads, String type ,long eventtime) {
		
		LocalEventDao dao=DaoFactory.getLocalEventDao();
		List<LocalReportEntity> entities=new ArrayList<LocalReportEntity>();
		for(int i = 0 ; i < ads.size(); i++){
			AdEntity adEntity = ads.get(i);
			LocalReportEntity localReportEntity=new LocalReportEntity();
			localReportEntity.setAdcampaign_id(adEntity.getAdcampaign_id());
			localReportEntity.setAdgroup_id(adEntity.getAdgroup_id()+"");
			localReportEntity.setAdset_id(adEntity.getAdset());
			localReportEntity.setEvent_type(type);
			localReportEntity.setEvent_time(eventtime);
			entities.add(localReportEntity);
		}
		dao.saveLocalReportEntityList(entities);	

	}
}

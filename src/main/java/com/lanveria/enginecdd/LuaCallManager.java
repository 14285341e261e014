/*
 * Bridges named requests from the Lua game script to Java. startLuaCall reads a method name from
 * the engine dictionary under LuaCallEvent, and invokeMethod matches it against fixed strings to
 * pick one handler. Most handlers read their JSON argument through HandlerManager.getParam under a
 * per-call key and post a Message with a what code to the game handler, which does the work when
 * it processes that message. The others act at once: they write results back into the engine
 * dictionary, call utility classes, or raise a Lua event through HandlerManager.luaCallEvent. The
 * payment starters share one dictionary slot, IAPPayInfo, and every call overwrites it. Goods
 * lists are fetched per pay mode and cached in the lanveria_pay shared preferences.
 */
package com.lanveria.enginecdd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.lanveria.alarm.AlarmHelper;
import com.lanveria.app.common.LanveriaSdk;
import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.entity.pay.util.UtilTool;
import com.lanveria.entry.fb.FBEntity;
import com.lanveria.entry.twitter.TwitterLogin;
import com.lanveria.made.APNUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.patchupdate.ApkMerge;
import com.lanveria.patchupdate.PatchUpdateDir;
import com.lanveria.payment.goods.GoodsUtil;
import com.lanveria.push.getui.GeTuiHelper;
import com.lanveria.util.Excuter;
import com.lanveria.util.GZIPUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.MD5Util;
import com.lanveria.util.MemoryUtil;
import com.lanveria.util.NetworkUtil;
import com.vungle.publisher.VunglePub;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaCallManager{
	public static final String TAG_LOG = "LuaCallManager";

	/**
	 * Single shared instance; only getInstance assigns it.
	 */
	private static LuaCallManager luaCallManager;
	/**
	 * Used as both the dictionary name and the key when startLuaCall reads the pending method
	 * name.
	 */
	public static final String kluaCallEvent = "LuaCallEvent";

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LuaCallManager getInstance() {
		if (luaCallManager == null) {
			luaCallManager = new LuaCallManager();
		}

		return luaCallManager;
	}

	/**
	 * Reads the method name that Lua stored under LuaCallEvent/LuaCallEvent. A null or empty name
	 * is ignored, so this path never passes null to invokeMethod.
	 */
	public void startLuaCall() {
		String method = Game.dict_get_string(kluaCallEvent,
				kluaCallEvent);
		if ((method != null) && (!method.equals(""))) {
			invokeMethod(method);
		}
	}

	/**
	 * Picks at most one handler by exact, case-sensitive string match, testing the names in order.
	 * For example "UploadImage" goes to UploadImage, while "uploadImage" goes to
	 * UploadFeedbackImage. An unknown name does nothing. The return value is always an empty
	 * string; results reach Lua through the dictionary, Lua events or the game handler. methodStr
	 * must be non-null because equals is called on it.
	 */
	public String invokeMethod(String methodStr) {
		if (methodStr.equals("CloseStartScreen")) {
			CloseStartScreen();
		} else if (methodStr.equals("StartSystemTimer")) {
			StartSystemTimer();
		} else if (methodStr.equals("StopSystemTimer")) {
			StopSystemTimer();
		} else if (methodStr.equals("getMachineId")) {
			getMachineId();
		} else if (methodStr.equals("sendSmsByRegister")) {
			sendSmsByRegister();
		} else if (methodStr.equals("sendSmsByGetNewPW")) {
			sendSmsByGetNewPW();
		} else if (methodStr.equals("GetPhoneInfo")) {
			getPhoneInfo();
		} else if (methodStr.equals("DownloadImage")) {
			DownloadImage();
		} else if (methodStr.equals("DownloadHeadImage")) {
			DownloadHeadImage();
		} else if (methodStr.equals("UploadImage")) {
			UploadImage();
		} else if (methodStr.equals("UploadHeadImage")) {
			UploadHeadImage();
		} else if (methodStr.equals("preloadSound")) {
			preloadSound();
		} else if (methodStr.equals("GetNetworkAvailability")) {
			GetNetworkAvailability();
		} else if (methodStr.equals("GetNetworkActivity")) {
			GetNetworkActivity();
		} else if (methodStr.equals("ShowLoadingScene")) {
			ShowLoadingScene();
		} else if (methodStr.equals("HideLoadingScene")) {
			HideLoadingScene();
		} else if (methodStr.equals("DeviceShake")) {
			DeviceShake();
		} else if (methodStr.equals("downloadFile")) {
			downloadFile();
		} else if (methodStr.equals("showDownloadFileDialog")) {
			showDownloadFileDialog();
		} else if (methodStr.equals("closeDownloadFileDialog")) {
			closeDownloadFileDialog();
		} else if (methodStr.equals("openSecrecy")) {
			openSecrecy();
		} else if (methodStr.equals("openService")) {
			openService();
		} else if (methodStr.equals("sendFeedbackInfo")) {
			sendFeedbackInfo();
		} else if (methodStr.equals("openHelp")) {
			openHelp();
		} else if (methodStr.equals("openFeedback")) {
			openFeedback();
		} else if (methodStr.equals("sendFeedbackResult")) {
			sendFeedbackResult();
		} else if (methodStr.equals("notifygetFeedback")) {
			notifygetFeedback();
		} else if (methodStr.equals("closeTicketResult")) {
			closeTicketResult();
		} else if (methodStr.equals("changeBrightness")) {
			changeBrightness();
		} else if (methodStr.equals("umengEvent")) {
			umengEvent();
		} else if (methodStr.equals("umengError")) {
			umengError();
		} else if (methodStr.equals("substringToLua")) {
			substringToLua();
		} else if (methodStr.equals("showTermsOfService")) {
			showTermsOfService();
		}

		else if (methodStr.equals("StartMobilePay")) {
			StartMobilePay();
		} else if (methodStr.equals("StartHuaJianPay")) {
			StartHuaJianPay();
		} else if (methodStr.equals("StartWoPay")) {
			StartWoPay();
		} else if (methodStr.equals("StartAlixPay")) {
			StartAlixPay();
		} else if (methodStr.equals("StartUnionPay")) {
			StartUnionPay();
		} else if (methodStr.equals("StartQianChiPay")) {
			StartQianChiPay();
		} else if (methodStr.equals("StartHuaFuBaoPay")) {
			StartHuaFuBaoPay();
		} else if (methodStr.equals("StartZhiYiPay")) {
			StartZhiYiPay();
		} else if (methodStr.equals("StartMMbillingPay")) { // 强网游版 MM计费
			StartMMbillingPay();
		} else if (methodStr.equals("StartMMbillingWeakOnlinePay")) { // 弱联机版
																		// MM计费
			StartMMbillingWeakOnlinePay();
		} 
		else if (methodStr.equals("StartFMMPay")) { // 快支付
			StartFMMPay();
		} 
		else if (methodStr.equals("StartWeiXinPay")) { // 微信支付
			StartWeiXinPay();
		} else if (methodStr.equals("GetBatteryLevel")) {
			GetBatteryLevel();
		} else if (methodStr.equals("getMemory")) {
			getMemory();
		} else if (methodStr.equals("uploadDumpFile")) {
			uploadDumpFile();
		} else if (methodStr.equals("getNetworkType")) {
			getNetworkType();
		} else if (methodStr.equals("autoDial")) {
			autoDial();
		} else if (methodStr.equals("StartTelecomPay")) {
			StartTelecomPay();
		} else if (methodStr.equals("NewWebView")) {
			NewWebView();
		} else if (methodStr.equals("SetWebViewUrl")) {
			SetWebViewUrl();
		} else if (methodStr.equals("GoBackWebView")) {
			GoBackWebView();
		} else if (methodStr.equals("DelView")) {
			DelView();
		} else if (methodStr.equals("callActJSRenderMethodByLua")) {
			callActJSRenderMethodByLua();
		} else if (methodStr.equals("getContacts")) {
			getContacts();
		} else if (methodStr.equals("updateAPK")) {
			updateAPK();
		} else if (methodStr.equals("installAPK")) {
			installAPK();
		} else if (methodStr.equals("openWebPage")) {
			openWebPage();
		} else if (methodStr.equals("MergeNewApk")) { // 合并新apk （差异更新部分）
			MergeNewApk();
		} else if (methodStr.equals("PatchUpdateDir")) { // 新建patch文件夹
			PatchUpdateDir();
		} else if (methodStr.equals("PatchApkInstall")) { // 差异更新，安装时调用
			PatchApkInstall();
		} else if (methodStr.equals("VerifyMD5")) { // 差异更新，程序包md5验证
			VerifyMD5();
		}else if(methodStr.equals("initLocalInfoForLua")){
			initLocalInfoForLua();
		}else if(methodStr.equals("getLocalMacAddressForLua")){
			getLocalMacAddressForLua();
		}else if(methodStr.equals("getNetWorkTypeForLua")){
			getNetWorkTypeForLua();
		}else if(methodStr.equals("getTotalMemoryInfosForLua")){
			getTotalMemoryInfosForLua();
		}else if(methodStr.equals("getTotalMemoryForLua")){
			getTotalMemoryForLua();
		}else if(methodStr.equals("getAvailMemoryForLua")){
			getAvailMemoryForLua();
		}else if(methodStr.equals("getIsLowMemoryForLua")){
			getIsLowMemoryForLua();
		}
		else if(methodStr.equals("getMemoryThresholdForLua")){
			getMemoryThresholdForLua();
		}
		else if(methodStr.equals("getSDCardStateForLua")){
			getSDCardStateForLua();
		}
		else if(methodStr.equals("getInternalUpdatePathForLua")){
			getInternalUpdatePathForLua();
		}else if(methodStr.equals("openSMSList")){
			openSMSList();
		}else if(methodStr.equals("getCurrentGetuiClientIdForLua")){
			getCurrentGetuiClientIdForLua();
		}else if(methodStr.equals("setBankruptAllowanceAlarm")){
			setBankruptAllowanceAlarm();
		}else if(methodStr.equals("shareApkByBluetooth")){
			shareApkByBluetooth();
		}else if(methodStr.equals("isAndroidBluetoothAppExistForLua")){
			isAndroidBluetoothAppExistForLua();
		}else if(methodStr.equals("syncUnBase64UngzipCheckJsonFormatForLua")){
			syncUnBase64UngzipCheckJsonFormatForLua();
		}else if(methodStr.equals("isWXAppSupportPaymentForLua")){
			isWXAppSupportPaymentForLua();
		}else if(methodStr.equals("unZipFileForLua")){
			unZipFileForLua();
		}else if(methodStr.equals("getGameConfigData")){
			getGameConfigData();
		}else if(methodStr.equals("exitApp")){
			Logger.i("exitApp", "exitApp");
			exitApp();
		} else if(methodStr.equals("FBLogin")){ 
			Logger.d("FBLogin", "FBLogin");
			FBLogin();
		} else if(methodStr.equals("FBLogout")){ 
			Logger.d("FBLogout", "FBLogout");
			FBLogout();
		} else if(methodStr.equals("FBShare")){ 
			Logger.d("FBShare", "FBShare");
		} else if(methodStr.equals("downloadImageAsy")){
			downloadImageAsy();
		}else if(methodStr.equals("isNetworkAvailable")){ 
			checkNetAvailable();
		}else if(methodStr.equals("getWifiSignalLevel")){ 
			getWifiLevel();
		}else if(methodStr.equals("ativityshow")){ 	//新的活动title与content
			showActivity();
		}else if(methodStr.equals("tequanshow")){ 	//显示特权说明
			showTeQuan();
		}else if(methodStr.equals("pickImage")){ 	//相册选择头像图片
			pickImage();
		}else if(methodStr.equals("uploadImage")){ 	//上传头像图片
			UploadFeedbackImage();
		}else if(methodStr.equals("checkRate")) { 	//提示给好评
			
			checkRate();
		}else if(methodStr.equals("createByPayView")) { 
			createByPayView();
		}else if(methodStr.equals("delByPayView")) { 
			delByPayView();
		}else if(methodStr.equals("initByPay")) { //bypay sdk 初始化
			initByPay();
		}else if(methodStr.equals("payByPayDirect")) { //bypay sdk 根据参数支付
			payByPayDirect();
		}
		else if(methodStr.equals("openGooglePlay")){
			openGooglePlay();
		}
		else if(methodStr.equals("requestshop")){
			requestShop();
		}
		else if(methodStr.equals("getShop")){
			getShop();
		}
		else if(methodStr.equals("isGooglePlayExist")){
			// Called directly with the activity. Whatever it produces is not passed back from
			// here, because invokeMethod always returns an empty string.
			SystemInfo.isGooglePlayExist(Game.mActivity);
		}
		else if(methodStr.equals("reportAd")){ 	//广告统计
			reportAd();
		} else if(methodStr.equals("twitterLogin")){ 
			TwitterLogin.instance().login("", "");
		}  else if(methodStr.equals("twitterLogout")){ 
			TwitterLogin.instance().logout("", "");
		} else if(methodStr.equals("PlayVungleAD")){ 
			PlayVungleAD();
		} else if(methodStr.equals("CheckVungleAD")){ 
			CheckVungleAD();
		} else if(methodStr.equals("androidIdPay")){ //安卓id支付
			androidIdPay();
		} else if(methodStr.equals("goToUpdate")){
			goToUpdate();
		}else if(methodStr.equals("showLanveriaADConfig")){ 
			showLanveriaADView();
		}
		return "";
	}
	/**
	 * Boyaa广告显示与控制
	 */
	protected void showLanveriaADView() {
		// Expects a JSON object with an integer field open. If the field is missing or the JSON is
		// bad, the exception is printed and showByAdView is never called.
		String jsonStr = HandlerManager.getHandlerManager().getParam("showLanveriaADConfig");
		try {
			JSONObject obj = new JSONObject(jsonStr);
			int open = obj.getInt("open");
			((Game)Game.mActivity).showByAdView(open);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void androidIdPay() {
		sendMessage("androidIdPay", HandlerManager.HANDLER_ANDROID_ID_PAY);
	}
	
	protected void PlayVungleAD() {
		((Game)Game.mActivity).checkPreLoadVungleAd();
		VunglePub.getInstance().playAd();
	}
	
	/**
	 * 检查Vungle广告是否可以播放，并把结果回调给lua
	 */
	protected void CheckVungleAD() {
		Log.d("CheckVungleAD", "CheckVungleAD");
		((Game)Game.mActivity).checkPreLoadVungleAd();
		// The check and the reply both run on the Lua thread, so the CheckVungleADResult event is
		// raised there with result 1 or 0.
		Game.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				TreeMap<String, Object> param = new TreeMap<String, Object>();
				Log.d("CheckVungleAD", "是否已经准备播放了："+(VunglePub.getInstance().isAdPlayable()?"true":"false"));
				Log.d("CheckVungleAD", "网络类型："+APNUtil.getMProxyType(Game.mActivity));
				// isAdPlayable is called again here, separately from the log line above. The
				// logged value and the reported value therefore come from two different calls.
				if(VunglePub.getInstance().isAdPlayable()){
					param.put("result", 1);
					Log.d("CheckVungleAD", "能播放");
				}
				else {
					param.put("result", 0);
					Log.d("CheckVungleAD", "不能播放");
				}
				HandlerManager.getHandlerManager().luaCallEvent("CheckVungleADResult", new JsonUtil(param).toString());
			}
		});
		
	}

	protected void PatchUpdateDir() {
		PatchUpdateDir.createDir();
	}
	
	protected void goToUpdate() {
		// The JSON must hold the strings url, desc and title and the integer type. Any missing
		// field throws before CddUtil.goToUpdate runs, so no update prompt is shown.
		String jsonStr = HandlerManager.getHandlerManager().getParam("goToUpdate");
		try {
			// json页面转换
			JSONObject obj = new JSONObject(jsonStr);
			String url = obj.getString("url");
			String desc = obj.getString("desc");
			String title = obj.getString("title");
			int type = obj.getInt("type");


			CddUtil.goToUpdate(url, title, desc, type);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	protected void MergeNewApk() {
		ApkMerge apkMerge = new ApkMerge();
		apkMerge.Execute();
	}

	protected void PatchApkInstall() {
		// Takes the path from the patchUpdate dictionary and passes it to the game handler in the
		// bundle under newApkPath. Installation therefore happens when the handler processes the
		// message, not inside this call.
		String newApkPath = Game.dict_get_string("patchUpdate", "newApkPath");
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("newApkPath", newApkPath);
		msg.what = HandlerManager.HANDLER_INSTALL_NWE_APK;
		msg.setData(bundle);
		Game.getGameHandler().sendMessage(msg);
	}
	/**
	 * 关闭启动界面
	 */
	protected void CloseStartScreen() {
		Message msg = new Message();
		// Uses Game's own what code rather than a HandlerManager one, and the message carries no
		// data.
		msg.what = Game.HANDLER_CLOSE_START_DIALOG;
		Game.getGameHandler().sendMessage(msg);
	}

	/**
	 * 启动系统定时器
	 */
	protected void StartSystemTimer() {
		// Id falls back to TIMEOUT_MSG_ID_BEGIN and Time falls back to 1 when Lua has not set
		// them. StopSystemTimer uses the same Id default, so a start and a stop that both omit Id
		// address the same timer.
		int id = Game.dict_get_int("SystemTimer", "Id", Game.TIMEOUT_MSG_ID_BEGIN);
		int ms = Game.dict_get_int("SystemTimer", "Time", 1);
		Game.SetTimeout(id, ms);
	}

	/**
	 * 关闭系统定时器
	 */
	protected void StopSystemTimer() {
		int id = Game.dict_get_int("SystemTimer", "Id", Game.TIMEOUT_MSG_ID_BEGIN);
		Game.ClearTimeout(id);
	}

	/**
	 * 获取设备序列号
	 */
	protected void getMachineId() {
		// Unlike the methods built on sendMessage, this goes through HandlerManager.handler with a
		// type code and empty strings in place of parameter data.
		HandlerManager.getHandlerManager().handler(
				HandlerManager.SYS_MACHINE_ID, "", "");
	}

	/**
	 * 发送短信 注册
	 */
	protected void sendSmsByRegister() {
		sendMessage("sendSmsByRegister", HandlerManager.SMS_REGISTER);
	}

	/**
	 * 发送短信 获取新密码
	 */
	protected void sendSmsByGetNewPW() {
		HandlerManager.getHandlerManager().handler(
				HandlerManager.SMS_GET_PW, "", "");
	}

	/**
	 * 获取设备号和手机号
	 */
	protected void getPhoneInfo() {
		HandlerManager.getHandlerManager().handler(
				HandlerManager.SYS_PHONE_INFO, "", "");
	}

	/**
	 * 下载图片
	 */
	protected void DownloadImage() {
		// Uses the three-argument variant: getParam picks only Url, Name and Path under
		// DownloadImage, and the bundle carries no callLuaEvent name.
		String[] keys = new String[] { "Url", "Name", "Path" };
		sendMessage("DownloadImage", HandlerManager.HANDLER_DOWNLOAD_IMAGE, keys);
	}
	/**
	 * 下载个人圖頭像
	 */
	protected void DownloadHeadImage() {
		sendMessage("DownloadHeadImage", HandlerManager.HANDLER_DOWNLOAD_HEAD);
	}
	
	/**
	 * 上传图片
	 */
	protected void UploadImage() {
		System.out.println("UploadImage");
		// Only mid and token are collected from the UploadImage parameter before posting.
		String[] keys = new String[] { "mid", "token" };
		sendMessage("UploadImage", HandlerManager.HANDLER_SAVE_IMAGE, keys);
	}
	/**
	 * 上传头像
	 */
	protected void UploadHeadImage() {
		sendMessage("UploadHeadImage", HandlerManager.HANDLER_SAVE_HEAD);
	}
	
	/**
	 * 预加载音频
	 */
	protected void preloadSound() {
		sendMessage("preloadSound", HandlerManager.HANDLER_PRELOAD_SOUND);
	}

	/**
	 * 获取网络情况
	 */
	protected void GetNetworkAvailability() {
		HandlerManager.getHandlerManager().handler(
				HandlerManager.GET_NETWORK_AVAILABILITY, "", "");
	}

	/**
	 * 获取网络链接状态
	 */
	protected void GetNetworkActivity() {
		HandlerManager.getHandlerManager().handler(
				HandlerManager.GET_NETWORK_ACTIVITY, "", "");
	}

	/**
	 * 显示loading界面
	 */
	protected void ShowLoadingScene() {
		// The parameter key is showProgressDialog, not the dispatch name ShowLoadingScene, so Lua
		// must store its argument under showProgressDialog.
		sendMessage("showProgressDialog", HandlerManager.HANDLER_SHOW_LOADING_DIALOG);
	}

	/**
	 * 隐藏loading界面
	 */
	protected void HideLoadingScene() {
		// The parameter key is closeProgressDialog, which differs from the dispatch name
		// HideLoadingScene.
		sendMessage("closeProgressDialog", HandlerManager.HANDLER_CLOSE_LOADING_DIALOG);
	}

	/**
	 * 获取手机震动
	 */
	protected void DeviceShake() {
		HandlerManager.getHandlerManager().handler(
				HandlerManager.HANDLER_DEVICE_SHAKE, "", "");
	}

	/**
	 * 下载文件
	 */
	protected void downloadFile() {
		sendMessage("downloadFile", HandlerManager.HANDLER_DOWNLOAD_FILE);
	}

	/**
	 * 显示下载文件界面
	 */
	protected void showDownloadFileDialog() {
		 // Only the tips string is forwarded, and it is read straight from the dictionary rather
		 // than through getParam.
		 String tips = Game.dict_get_string("showDownloadFileDialog", "tips");
         Message msg = new Message();
         Bundle bundle = new Bundle();
         bundle.putString("tips",tips);
         msg.what = HandlerManager.HANDLER_SHOW_LOAD_FILE_DIALOG;
		 msg.setData(bundle);
		 Game.getGameHandler().sendMessage(msg);
	}

	/**
	 * 关闭下载文件界面
	 */
	protected void closeDownloadFileDialog() {
		 // The message carries only its what code, with no bundle.
		 Message msg = new Message();
         msg.what = HandlerManager.HANDLER_CLOSE_LOAD_FILE_DIALOG;
		 Game.getGameHandler().sendMessage(msg);
	}

	/**
	 * 开启安全保密页面
	 */
	protected void openSecrecy() {
		sendMessage("openSecrecy", HandlerManager.HANDLER_OPEN_SECRECY);
	}

	/**
	 * 开启服务条款页面
	 */
	protected void openService() {
		sendMessage("openService", HandlerManager.HANDLER_OPEN_SERVICE);
	}

	/**
	 * 发送用户信息
	 */
	protected void sendFeedbackInfo() {
		sendMessage("sendFeedbackInfo", HandlerManager.HANDLER_UPDATE_FEEDBACK_INFO);
	}

	/**
	 * 开启帮助页面
	 */
	protected void openHelp() {
		sendMessage("openHelp", HandlerManager.HANDLER_OPEN_HELP);
	}

	/**
	 * 开启反馈页面
	 */
	protected void openFeedback() {
		sendMessage("openFeedback", HandlerManager.HANDLER_OPEN_FEEDBACK);
	}

	/**
	 * 自定义扩展函数，由lua发送用户信息 other call_java_type = 1213
	 */
	protected void sendFeedbackResult() {
		sendMessage("sendFeedbackResult", HandlerManager.HANDLER_SEND_FEEDBACK_RESULT);
	}

	/**
	 * 获取主题
	 */
	protected void notifygetFeedback() {
		sendMessage("notifygetFeedback", HandlerManager.HANDLER_UPDATE_FEEDBACK);
	}

	/**
	 * 开启关闭反馈页面
	 */
	protected void closeTicketResult() {
		sendMessage("closeTicketResult", HandlerManager.HANDLER_SEND_FEEDBACK_CLOSETICKETRESULT);
	}

	/**
	 * 改变屏幕亮度
	 */
	protected void changeBrightness() {
		sendMessage("changeBrightness", HandlerManager.HANDLER_CHANGE_BRIGHTNESS);
	}

	/**
	 * 友盟统计事件记录
	 */
	protected void umengEvent() {
		sendMessage("umengEvent", HandlerManager.HANDLER_UMENG_ANALYTICS);
	}

	/**
	 * 友盟统计报错记录
	 */
	protected void umengError() {
		sendMessage("umengError", HandlerManager.HANDLER_UMENG_ERROR);
	}

	/**
	 * 获取网络类型
	 */
	protected void getNetworkType() {
		// The value is turned into text with + "" and written to networkType/type within this
		// call. Lua can read it from the dictionary without waiting for a handler message.
		AppActivity.dict_set_string("networkType", "type",
				NetworkUtil.getNetworkType(Game.mActivity)+ "");
	}
	
	/**
	 * 提交crash文件
	 */
	protected void uploadDumpFile(){
		// The raw parameter string is passed as the handler's data argument, with an empty third
		// argument.
		final String param = HandlerManager.getHandlerManager().getParam("uploadDumpFile");
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_UPLOAD_DUMP_FILE,param,"");
	}
	
	/**
	 * 获取联系人
	 */
	protected void getContacts(){
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_GET_CONTACTS,"getContacts","");
	}

	/**
	 * 字符串截取
	 */
	protected void substringToLua() {
		// Expects lua_str and lua_str_len. Any failure, including a missing field, is swallowed
		// and neither result key is written, so the dictionary keeps its earlier values.
		String json_data = HandlerManager.getHandlerManager().getParam(
				"substringToLua");

		try {
			JSONObject json = new JSONObject(json_data);
			String lua_str = json.getString("lua_str");
			int lua_str_len = json.getInt("lua_str_len");
			String lua_str_tmp = spiltString(lua_str, lua_str_len);
			int lua_str_len_tmp = 0;
			// The flag tells Lua whether the whole string fitted. For example, "abcdef" with a
			// length of 10 yields the full text and 1; with a length of 4 it yields "abcd" and 0.
			if (lua_str_len >= lua_str.length()) {
				lua_str_len_tmp = 1;
			} else {
				lua_str_len_tmp = 0;
			}

			Game.dict_set_string("substringToLua", "substringToLua_result",
					lua_str_tmp);
			Game.dict_set_int("substringToLua",
					"substringToLua_result_len", lua_str_len_tmp);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns s unchanged when n is at least its length, otherwise its first n chars. Both loop
	 * branches append one char and count one, so every char costs 1 whatever its code. When n is 0
	 * or negative the loop breaks at once and the result is an empty string.
	 */
	protected static String spiltString(String s, int n) {
		if (n >= s.length()) {
			return s;
		}
		int c = 0, i = 0;
		StringBuffer b = new StringBuffer();
		while (true) {
			// i and c advance together, and n is below s.length() once this point is reached, so
			// charAt(i) stays in range.
			if (c >= n) {
				break;
			}
			if (s.charAt(i) < 255 && s.charAt(i) > 0
					|| Character.isDigit(s.charAt(i))) {
				b.append(s.charAt(i));
				i++;
				c++;
			} else {
				b.append(s.charAt(i));
				i++;
				c++;
			}
		}
		s = b.toString();
		return s;
	}

	/**
	 * 显示服务条款
	 */
	protected void showTermsOfService() {
		sendMessage("showTermsOfService", HandlerManager.HANDLER_SHOW_TERMS_OF_SERVICE);
	}

	/**
	 * 发送lua回调
	 * 
	 * @param key
	 *            key值
	 * @param what
	 *            what值
	 */
	protected void sendMessage(String key, int what) {
		// Fetches the Lua argument stored under key and puts it in the bundle as data, with key
		// also stored as callLuaEvent. The message is then posted under the given what code. The
		// method returns right after posting; the game handler does the work when it processes the
		// message.
		String data = HandlerManager.getHandlerManager().getParam(key);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callLuaEvent", key);
		bundle.putString("data", data);
		msg.what = what;
		msg.setData(bundle);
		Game.getGameHandler().sendMessage(msg);
	}

	/**
	 * 发送lua回调
	 * 
	 * @param key
	 *            key值
	 * @param what
	 *            what值
	 * @param keys
	 *            参数key值
	 */
	protected void sendMessage(String key, int what, String[] keys) {
		// Works like the two-argument version, except that getParam receives the list of keys to
		// collect and no callLuaEvent entry is added to the bundle.
		String data = HandlerManager.getHandlerManager().getParam(key, keys);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.what = what;
		msg.setData(bundle);
		Game.getGameHandler().sendMessage(msg);
	}

	protected void StartMobilePay() {
		// Every payment starter follows this order: copy json_data into IAPPayInfo_parm, then post
		// with key IAPPayInfo and its own what code. The dictionary slot is shared, so it holds
		// only the data of the latest payment started.
		String mobileData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", mobileData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_MOBILE_PAY);
	}

	/**
	 * 华剑计费
	 */
	protected void StartHuaJianPay() {
		String huaJianData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", huaJianData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_HUAJIAN_PAY);
	}

	/**
	 * 联通计费
	 */
	protected void StartWoPay() {
		String woData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", woData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_WO_PAY);
	}

	/**
	 * 电信计费
	 */
	protected void StartTelecomPay() {
		String telecomData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", telecomData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_TELECOM_PAY);
	}

	/**
	 * 支付宝计费
	 */
	protected void StartAlixPay() {
		String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_ALIX_PAY);
	}

	/**
	 * 银联计费
	 */
	protected void StartUnionPay() {
		String unionData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", unionData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_UNION_PAY);
	}

	/**
	 * 钱池计费
	 */
	protected void StartQianChiPay() {
		String qianChiData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", qianChiData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_QIAN_CHI_PAY);
	}

	/**
	 * 花付宝计费
	 */
	protected void StartHuaFuBaoPay() {
		String huaFuBaoData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", huaFuBaoData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_HUA_FU_BAO_PAY);
	}

	/**
	 * 智易计费
	 */
	protected void StartZhiYiPay() {
		String zhiYiData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", zhiYiData);
		// This starter posts HANDLER_SKYMOBI_PAY as its what code.
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_SKYMOBI_PAY);
	}

	/**
	 * MM计费
	 */
	protected void StartMMbillingPay() {
		String mmdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", mmdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_MMBILLING_PAY);
	}

	/**
	 * 弱联机版MM计费
	 */
	protected void StartMMbillingWeakOnlinePay() {
		String mmdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", mmdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_MMBILLING_WEAKONLINE_PAY);
	}

	/**
	 * FMM支付(快支付)
	 */
	protected void StartFMMPay() {
		String fmmData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", fmmData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_FMM_PAY);
	}
	
	/**
	 * 微信支付
	 */
	protected void StartWeiXinPay() {
		String weixinData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", weixinData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_WEIXIN_PAY);
	}

	/**
	 * 获取电量
	 */
	protected void GetBatteryLevel() {
		HandlerManager.getHandlerManager().handler(
				HandlerManager.SYS_BATTERY_INFO, "", "");
	}

	/**
	 * 获取内存空间
	 */
	protected void getMemory() {
		HandlerManager.getHandlerManager().handler(
				HandlerManager.SYS_MEMORY_INFO, "", "");
	}

	/**
	 * 自动拨号
	 */
	protected void autoDial() {
		sendMessage("autoDial", HandlerManager.HANDLER_AUTO_DIAL);
	}

	/**
	 * 新建webview
	 */
	public void NewWebView() {
		sendMessage("NewWebView", HandlerManager.HANDLER_NEW_WEBVIEW);
	}

	/**
	 * 设置webview的url
	 */
	public void SetWebViewUrl() {
		sendMessage("SetWebViewUrl", HandlerManager.HANDLER_SET_WEBVIEWURL);
	}

	/**
	 * 退出webview
	 */
	public void GoBackWebView() {
		// The parameter key is GoBackWebViewUrl, which differs from the dispatch name
		// GoBackWebView.
		sendMessage("GoBackWebViewUrl", HandlerManager.HANDLER_GOBACK_WEBVIEW);
	}

	/**
	 * 删除webiew
	 */
	public void DelView() {
		// The parameter key is DelWebView, which differs from the dispatch name DelView.
		sendMessage("DelWebView", HandlerManager.HANDLER_DEL_WEBVIEW);
	}

	/**
	 * 调用js代码
	 */
	public void callActJSRenderMethodByLua() {
		sendMessage("callActJSRenderMethodByLua",
				HandlerManager.HANDLER_CALL_ACT_JS_RENDER_METHOD);
	}

	/**
	 * app自动更新
	 */
	public void updateAPK() {
		sendMessage("updateAPK", HandlerManager.HANDLER_UPDATE_APK);
	}
	public void installAPK() {
		sendMessage("installAPK", HandlerManager.HANDLER_INSTALL_APK);
	}
	
	protected void openWebPage(){
		sendMessage("openWebPage", HandlerManager.HANDLER_OPEN_WEBPAGE);
	}
	
	protected void VerifyMD5() {
		MD5Util.startVerify();
	}
	/**
	 * This and the following ForLua delegates pass the activity to SystemInfo or MemoryUtil;
	 * nothing is returned or stored by this class.
	 */
	public void initLocalInfoForLua(){
		SystemInfo.initLocalInfoForLua(Game.mActivity);
	}
	
	public void getLocalMacAddressForLua(){
		SystemInfo.getLocalMacAddressForLua(Game.mActivity);
	}
	
	public void getNetWorkTypeForLua(){
		SystemInfo.getNetWorkTypeForLua(Game.mActivity);
	}
	
	public void getTotalMemoryInfosForLua(){
		MemoryUtil.getTotalMemoryInfosForLua(Game.mActivity);
	}
	
	public void getTotalMemoryForLua(){
		MemoryUtil.getTotalMemoryForLua(Game.mActivity);
	}
	public void getAvailMemoryForLua(){
		MemoryUtil.getAvailMemoryForLua(Game.mActivity);
	}
	
	public void getIsLowMemoryForLua(){
		MemoryUtil.getIsLowMemoryForLua(Game.mActivity);
	}
	public void getMemoryThresholdForLua(){
		MemoryUtil.getMemoryThresholdForLua(Game.mActivity);
	}
	
	public void getSDCardStateForLua(){
		SystemInfo.getSDCardStateForLua();
	}
	public void getInternalUpdatePathForLua(){
		SystemInfo.getInternalUpdatePathForLua(Game.mActivity);
	}
	
	public void openSMSList(){
		// Posts an empty message; no parameter is read from Lua.
		Game.getGameHandler().sendEmptyMessage(HandlerManager.HANDLER_OPEN_SMS_LIST);
	}
	
	/**
	 * 获取当前getui客户端id（调getuiSdk）
	 */
	public void getCurrentGetuiClientIdForLua(){
		GeTuiHelper.getCurrentGetuiClientIdForLua();
	}
	
	/**
	 * 破产提醒
	 */
	public void setBankruptAllowanceAlarm(){
		// The fields tips, title, content and the long delayMillis are all required. A missing
		// field or bad JSON is swallowed, and AlarmHelper is not called.
		String data = HandlerManager.getHandlerManager().getParam("setBankruptAllowanceAlarm");
		try {
			JSONObject jsonObject = new JSONObject(data);
			String tips = jsonObject.getString("tips");
			String title = jsonObject.getString("title");
			String content = jsonObject.getString("content");
			long delayMillis = jsonObject.getLong("delayMillis");
			AlarmHelper.setBankruptAllowanceAlarm(Game.mActivity, tips, title, content, delayMillis);
		} catch (Exception e) {
		}
	}
	
	/**
	 * BT分享
	 */
	public void shareApkByBluetooth(){
		// Posts an empty message; no parameter is read from Lua.
		Game.getGameHandler().sendEmptyMessage(HandlerManager.HANDLER_SHARE_APK_BY_BLUETOOTH);
	}
	
	/**
	 * 检查安卓设备是否支持bt
	 */
	public void isAndroidBluetoothAppExistForLua(){
		SystemInfo.isAndroidBluetoothAppExistForLua(Game.mActivity);
	}
	
	/**
	 * gzip，base64解密接口
	 */
	public void syncUnBase64UngzipCheckJsonFormatForLua(){
		String data = HandlerManager.getHandlerManager().getParam("syncUnBase64UngzipCheckJsonFormatForLua");
		// Starts as the raw parameter. If parsing or decoding throws before an inner branch
		// assigns it, Lua gets its own input back with flag 0.
		String result_string = data;
		Map<String,Object> map = new HashMap<String, Object>();
		int result_flag = 0;
		try {
			JSONObject json_data = new JSONObject(data);
			String content = json_data.getString("content");
			// srcCharset defaults to ISO-8859-1, which maps each byte to exactly one char, so the
			// decoded bytes survive the String round trip. outCharset defaults to utf-8.
			String srcCharset = json_data.optString("srcCharset","ISO-8859-1");
			String outCharset = json_data.optString("outCharset", "utf-8");
			// Base64-decodes content to bytes and turns those bytes into a String using srcCharset
			// before the gzip step.
			String s_Base64 = new String(Base64.decode(content, Base64.DEFAULT),srcCharset);   
			String result = GZIPUtil.unzipString(s_Base64, srcCharset,outCharset);
			try {
				// Parsing here only tests the format: a JSON object is tried first, then an array.
				// Either success sets flag 1 and returns the unzipped text.
				new JSONObject(result);
				result_flag = 1;
				result_string = result;
			} catch (JSONException e1) {
				try {
					new JSONArray(result);
					result_flag = 1;
					result_string = result;
				} catch (JSONException e2) {
					result_flag = 0;
					// The text is not JSON, so flag is 0. The unzipped text is returned unless it
					// is empty, in which case the base64-decoded string is returned instead.
					result_string =TextUtils.isEmpty(result)?s_Base64:result;
				}
			}
		} catch (Exception e) {
			//如果是解密出错
		}finally{
			// The finally block runs on both success and failure, so every call raises this Lua
			// event with a flag and a result.
			map.put("flag", result_flag);
			map.put("result", result_string);
			HandlerManager.getHandlerManager().luaCallEvent("syncUnBase64UngzipCheckJsonFormatForLua", new JsonUtil(map).toString());
		}
	}
	
	public void isWXAppSupportPaymentForLua(){
	}
	
	/**
	 * 解压文件
	 */
	public void unZipFileForLua(){
		sendMessage("unZipFileForLua", HandlerManager.HANDLER_UNZIP_FILE_FOR_LUA);
	}
	
	/**
	 * 获取游戏配置表
	 */
	protected void getGameConfigData(){
		String jsonStr = HandlerManager.getHandlerManager().getParam("getGameConfigData");
		// The method name is passed as the third argument, alongside the raw parameter string.
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_GET_GAME_CONFIG_DATA,jsonStr,"getGameConfigData");
	}
	
	/**
	 * 退出游戏
	 */
	protected void exitApp(){
		Game.terminateProcess();
	}
	//FB 注销
	protected void FBLogout(){ 
		// The logout message goes to the handler only when Lua set FBLogout/uninstall to 1. The
		// web data clearing below runs either way.
		if(AppActivity.dict_get_int("FBLogout", "uninstall", 0) == 1) {
			sendMessage("FBLogout", HandlerManager.HANDLER_FB_LOGOUT);
		}
		try {
			//通过UI线程生成webview，清理表单、历史、缓存和cookie
			Game.mActivity.runOnUiThread(new Runnable(){
				public void run(){
					WebView webView = new WebView(AppActivity.mActivity);
					webView.clearFormData();
					webView.clearHistory();
					webView.clearCache(true);
					
					// createInstance has to come before CookieSyncManager.getInstance below, which
					// throws IllegalStateException when no instance exists.
					CookieSyncManager.createInstance(AppActivity.mActivity);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
					cookieManager.removeSessionCookie();
					
					CookieSyncManager.getInstance().sync();
					
					// The SDK logout comes last, after the form data, history, cache and cookies
					// have been cleared and synced.
					FBEntity.instance().logout(null, null);
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	//FB登陆
	protected void FBLogin(){
		// The outer Runnable is posted to AppActivity's handler. The inner one is invoked directly
		// with run(), so the network check runs on that handler's thread.
		AppActivity.getHandler().post(new Runnable() {  
			public void run() {  
	            new Runnable(){  
	                public void run(){  
	                    // Both network checks must pass. Then HANDLER_FB_LOGIN is posted from the
	                    // Lua thread. Otherwise a toast is shown and Lua receives a failure event
	                    // for FBLogin with code "1".
	                    if(APNUtil.isNetworkAvailable(Game.mActivity) && APNUtil.isActiveNetworkAvailable(Game.mActivity)) { 	
	                    	AppActivity.mActivity.runOnLuaThread(new Runnable() {
								
								@Override
								public void run() {
									sendMessage("FBLogin", HandlerManager.HANDLER_FB_LOGIN);
								}
							});
	                    }else{  
	                    	UtilTool.showToast("The network is not availabe!");
		        			AppActivity.mActivity.runOnLuaThread(new Runnable() {
								public void run() {
									HandlerManager.getHandlerManager().luaCallEventFail("FBLogin", "1");
								}
		        			});
	                    }  
	                }  
	            }.run();  
	        }  
	    }); 
	}
	
	protected void downloadImageAsy(){
		String jsonStr = HandlerManager.getHandlerManager().getParam("downloadImageAsy");
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_DOWNLOAD_IMAGE_ASY,jsonStr,"downloadImageAsy");
	}

	/**
	 * 检查是否有可用网络情况
	 */
	protected void checkNetAvailable() {
		// Stored as the text "1" or "0" under isNetworkAvailable/result during this call.
		int isNetAvailable = 0; // 默认是false
		if (NetworkUtil.isNetworkAvailable(Game.mActivity)) {
			isNetAvailable = 1;
		}
		AppActivity.dict_set_string("isNetworkAvailable", "result",
				isNetAvailable + "");
	}
	
	/**
	 * bypay sdk 创建
	 */
	public void createByPayView() {
		sendMessage("createByPayView", HandlerManager.HANDLER_CREATE_BY_PAY_VIEW);
	}
	/**
	 * bypay sdk 删除
	 */
	public void delByPayView() {
		sendMessage("delByPayView", HandlerManager.HANDLER_DEL_BY_PAY_VIEW);
	}
	/**
	 * bypay sdk 初始化
	 */
	public void initByPay() {
		sendMessage("initByPay", HandlerManager.HANDLER_INIT_BYPAY);
	}
	/**
	 * bypay sdk 支付
	 */
	public void payByPayDirect() {
		sendMessage("payByPayDirect", HandlerManager.HANDLER_BYPAY_PAY_DIRECT);
	}
	
	/**
	 * 送GooglePlay
	 */
	public void openGooglePlay() {
		sendMessage("openGooglePlay", HandlerManager.HANDLER_OPEN_GOOGLEPLAY);
	}
	
	/**
	 * 获取wifi信号强度
	 */
	protected void getWifiLevel() {
		String jsonStr = HandlerManager.getHandlerManager().getParam("getWifiSignalLevel");
		try {
			JSONObject obj = new JSONObject(jsonStr);
			// levelCount must be an integer. Bad JSON or a missing field is printed, and no
			// handler call is made.
			int levelCount =obj.getInt("levelCount");
			HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_GET_WIFI_SIGNAL_LEVEL, levelCount, "getWifiSignalLevel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示新的活动title与content
	 */
	protected void showActivity() {
		// The key ativityshow is spelled exactly as in the dispatch, so Lua must use that spelling
		// for the parameter.
		sendMessage("ativityshow", HandlerManager.HANDLER_SHOW_ACTIVTY);
	}
	/**
	 * 显示特权说明
	 */
	protected void showTeQuan() {
		sendMessage("tequanshow", HandlerManager.HANDLER_SHOW_TEQUAN);
	}
	
	/**
	 * 反馈，相册选择头像图片
	 */
	protected void pickImage() {
		sendMessage("pickImage", HandlerManager.HANDLER_PICK_IMAGE);
	}
	/**
	 * 反馈，上传头像图片
	 */
	protected void UploadFeedbackImage() {
		// Uses the lower-case key uploadImage, which is separate from the UploadImage path and its
		// mid/token parameters.
		sendMessage("uploadImage", HandlerManager.HANDLER_FEEDBACK_IMAGE);
	}
	
	protected void checkRate(){ 
		// title must be present; otherwise the exception is printed and CddUtil.checkRate is not
		// called.
		String jsonStr = HandlerManager.getHandlerManager().getParam("checkRate");
		try {
			JSONObject obj = new JSONObject(jsonStr);
			String title = obj.getString("title");
			CddUtil.checkRate(title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void requestShop(){
		System.out.println("requestShop");
		// Clears the whole lanveria_pay cache with commit, which writes synchronously, before any
		// fetch starts. After this a pay-mode key exists again only once its own fetch succeeds.
		SharedPreferences preferences = Game.mActivity.getSharedPreferences("lanveria_pay", Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
		// Each pay mode gets its own retry chain and writes its own preference key, so one mode's
		// failure does not affect the others.
		requestGoods(0, "12");
		requestGoods(0, "239");
		requestGoods(0, "161");
		requestGoods(0, "197");
	}
	
	private void getShop(){
		sendMessage("getShop", HandlerManager.HANDLER_GET_SHOP);
	}
	
	private void reportAd(){
		String jsonStr = HandlerManager.getHandlerManager().getParam("reportAd");
		try {
			System.out.println("jsonStr:"+jsonStr);
			JSONObject obj = new JSONObject(jsonStr);
			// A missing type becomes -1. Like any value other than 1, 2 or 3, it falls to default
			// and reports nothing.
			int type = obj.optInt("type", -1);
			switch (type) {
			case 1:
				LanveriaSdk.loginGame(Game.mActivity);
				break;
			case 2:
				LanveriaSdk.registerUser(Game.mActivity);
				break;
			case 3:
				LanveriaSdk.playGame(Game.mActivity);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Fetches the goods list for pmode and stores a non-empty result in lanveria_pay under the pmode
	 * key. A null or empty result retries with i + 1 while i <= 2. A call starting at 0 therefore
	 * makes at most four attempts (i = 0, 1, 2, 3). Nothing is stored when all of them fail.
	 */
	public final void requestGoods(final int i,final String pmode) {
		Excuter<String> excuter = new Excuter<String>() {

			@Override
			protected String run() {
				// Fetches the list for pmode; this String result is the value t that finish
				// receives below.
				return GoodsUtil.getGoodsListInBackgroup(pmode);
			}
		};
		excuter.setCallback(new Excuter.Callback<String>() {
			@Override
			public void finish(String t) {
				if (t != null && !t.equals("")) {
					SharedPreferences preferences = Game.mActivity.getSharedPreferences("lanveria_pay", Context.MODE_PRIVATE);
					// Stored under the pmode string itself, for example "12", and overwrites any
					// earlier list for that mode.
					preferences.edit().putString(pmode, t).commit();
				} else {
					if (i <= 2) {
						// The retry builds a fresh Excuter for the same pmode with the attempt
						// counter increased by one.
						requestGoods(i + 1, pmode);
					}
				}
			}
		});
		excuter.execute();
	}
	
}

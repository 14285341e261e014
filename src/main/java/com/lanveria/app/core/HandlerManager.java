/*
 * Routes numeric and string messages from the game layer to Android-side work and sends results
 * back to Lua. handler switches on built-in message codes and runs downloads, uploads and device
 * queries directly. It passes any other code to listeners registered with addEventListener, and
 * handle does the same for string keys. Results go back through luaCallEvent, which writes the
 * event key, a status and an optional result into the AppActivity dictionary and then calls the
 * Lua event_call function. One shared instance is reached through getHandlerManager, and its
 * listener maps keep their entries across calls.
 */
package com.lanveria.app.core;

import com.lanveria.app.file.FileDownload;
import com.lanveria.app.image.DownLoadHeadImage;
import com.lanveria.app.image.DownLoadImage;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.enginecdd.Game;
import com.lanveria.enginecdd.gameConfigData.GameConfigData;
import com.lanveria.entity.statistics.UploadDumpFile;
import com.lanveria.extension.Contacts;
import com.lanveria.made.AppActivity;
import com.lanveria.util.BatteryUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.MemoryUtil;
import com.lanveria.util.NetworkUtil;
import com.lanveria.util.SmsUtil;
import com.lanveria.util.ThreadUtil;
import com.lanveria.util.ToolKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class HandlerManager {

	private Game context;
	/**
	 * Message codes accepted by handler. Only codes with a case in its switch are handled there;
	 * every other value goes to listeners added with addEventListener(Integer, ...).
	 */
	public static final int HANDMACHINE = 100;
	public static final int HANDLER_FB_LOGIN = 110;
	public static final int HANDLER_FB_LOGOUT = 111;
	public static final int HANDLER_FB_UNINSTALL = 112;
	public static final int VERSION = 510;
	public static final int UPDATEVERSION = 511;
	public static final int GET_NETWORK_AVAILABILITY = 512;
	public static final int GET_NETWORK_ACTIVITY = 513;
	public static final int HANDLER_SET_NEWWORK = 514;
	public static final int HANDLER_SHOW_LOADING_DIALOG = 515;
	public static final int HANDLER_CLOSE_LOADING_DIALOG = 516;
	public static final int HANDLER_CLOSE_BACKGROUNDDIALOG = 517;
	public static final int SYS_DEVICE_ID = 518;
	public static final int SYS_MACHINE_ID = 519;
	public static final int SMS_REGISTER = 520;
	public static final int SMS_GET_PW = 521;
	public static final int SYS_PHONE_INFO = 522;
	public static final int SYS_BATTERY_INFO = 523;
	public static final int SYS_MEMORY_INFO = 524;
	public static final int SETMUSIC = 610;
	public static final int SETSOUND = 611;
	public static final int HANDLER_PRELOAD_SOUND = 1010;
	// 客服系统
	public static final int HANDLER_OPEN_FEEDBACK = 1200;
	public static final int HANDLER_UPDATE_FEEDBACK = 1201;

	public static final int HANDLER_CHANGE_BRIGHTNESS = 1202;
	public static final int HANDLER_NEW_WEBVIEW = 1203;
	public static final int HANDLER_SET_WEBVIEWURL = 1204;
	public static final int HANDLER_GOBACK_WEBVIEW = 1205;
	public static final int HANDLER_DEL_WEBVIEW = 1206;
	public static final int HANDLER_UPDATE_APK = 1207;
	public static final int HANDLER_INSTALL_APK = 1208;
	public static final int HANDLER_CALL_ACT_JS_RENDER_METHOD = 1209;
	public static final int HANDLER_UMENG_ANALYTICS = 1211;
	public static final int HANDLER_SHOW_TERMS_OF_SERVICE = 1212;
	public static final int HANDLER_OPEN_SECRECY = 1115;
	public static final int HANDLER_OPEN_SERVICE = 1116;
	public static final int HANDLER_OPEN_HELP = 1117;
	public static final int HANDLER_SEND_FEEDBACK = 1118;
	public static final int HANDLER_RESEND_FEEDBACK = 1119;
	public static final int HANDLER_SEND_FEEDBACK_RESULT = 1213;
	public static final int HANDLER_GET_FEEDBACK_RESULT = 1214;
	public static final int HANDLER_SEND_FEEDBACK_CLOSETICKET = 1215;
	public static final int HANDLER_SEND_FEEDBACK_CLOSETICKETRESULT = 1216;
	// 震动
	public static final int HANDLER_DEVICE_SHAKE = 1112;
	public static final int HANDLER_VIBRATE_CANCLE = 1113;
	public static final int HANDLER_SHOW_START_DIALOG = 910;
	public static final int HANDLER_OPEN_SMS_LIST = 1300;
	public static final int HANDLER_SHARE_APK_BY_BLUETOOTH = 1301;
	public static final int HANDLER_UNZIP_FILE_FOR_LUA = 1302;// 解压ZIP文件
	public static final int HANDLER_GET_GAME_CONFIG_DATA = 1303;// 获取游戏配置数据
	public static final int HANDLER_IS_NET_AVALIABLE = 1305;

	public static final int HANDLER_UMENG_ERROR = 1217;// 友盟统计

	public static final int HANDLER_DOWNLOAD_FILE = 1218;
	public static final int HANDLER_DOWNLOAD_XML = 1219;
	public static final int HANDLER_DOWNLOAD_ZIP = 1220;

	public static final int HANDLER_SHOW_LOAD_FILE_DIALOG = 1221;// 显示进度条
	public static final int HANDLER_CLOSE_LOAD_FILE_DIALOG = 1222; // 关闭更新进度条

	public static final int HANDLER_UPDATE_FEEDBACK_INFO = 1223;
	public static final int HANDLER_UPLOAD_DUMP_FILE = 1224;// 上传Dump文件
	public static final int HANDLER_AUTO_DIAL = 1226;//调用拨号系统
    public static final int HANDLER_GET_CONTACTS = 1227;//获取手机联系人
    public static final int HANDLER_OPEN_WEBPAGE = 1228;

	// 聊天室图片
	public static final int HANDLER_FEEDBACK_IMAGE = 2302;
	public static final int HANDLER_PICK_IMAGE = 2301;
	public static final int HANDLER_SAVE_IMAGE = 810;
	public static final int HANDLER_SAVE_HEAD = 813;

	// 图片下载
	public static final int HANDLER_DOWNLOAD_IMAGE = 811;
	public static final int HANDLER_DOWNLOAD_HEAD = 812;

	public static final int HANDLER_DOWNLOAD_IMAGE_ASY = 1304;
	
	public static final int HANDLER_APP_ACTIVITYRESULT = 1225;

	public static final int HANDLER_CREATE_BY_PAY_VIEW = 1306;
	public static final int HANDLER_DEL_BY_PAY_VIEW = 1307;

	public static final int HANDLER_INIT_BYPAY = 1308; // 初始化billing
	public static final int HANDLER_BYPAY_PAY_DIRECT = 1309; // 启动billing

	// 外部渠道支付
	public static final int HANDLER_MOBILE_PAY = 710;
	public static final int HANDLER_TELECOM_PAY = 713;
	public static final int HANDLER_ALIX_PAY = 714;
	public static final int HANDLER_UNION_PAY = 715;
	public static final int HANDLER_MMBILLING_PAY = 719; // 支持计时 支持套餐:移动 联通 电信的短代支付接口
	public static final int HANDLER_SKYMOBI_PAY = 720;
	public static final int HANDLER_FMM_PAY = 721;
	public static final int HANDLER_HUA_FU_BAO_PAY = 718; // 华付宝(mpos刷卡器)
	public static final int HANDLER_MMBILLING_WEAKONLINE_PAY = 722;
	public static final int HANDLER_WEIXIN_PAY = 723;
	public static final int HANDLER_QIAN_CHI_PAY = 717; // 钱吃app支付

	public static final int HANDLER_OPEN_GOOGLEPLAY = 1310;

	public static final int HANDLER_GET_WIFI_SIGNAL_LEVEL = 1311;

	public static final int HANDLER_HUAJIAN_PAY = 711;
	public static final int HANDLER_WO_PAY = 712; // 沃联支付

	public static final int HANDLER_SHOW_ACTIVTY = 2315;
	public static final int HANDLER_SHOW_TEQUAN = 2318; // 展示特权
	public static final int HANDLER_GO_TO_UPDATE = 2322; // 跳转到应用程序商店(应用程序ID是指定)
	public static final int HANDLER_GET_SHOP = 2309;

	public static final int HANDLER_TWITTER_LOGIN = 2310;
	public static final int HANDLER_TWITTER_LOGOUT = 2401;

	public static final int HANDLER_ANDROID_ID_PAY = 2400; // 平台支付(表格支付,分级支付，MM支付)
	public static final int HANDLER_INSTALL_NWE_APK = 1240; // 安装新包

	/**
	 * String event names. handle dispatches any string to listeners added with
	 * addEventListener(String, ...), and handler passes several of these names as literals when it
	 * reports to Lua.
	 */
	public static final String kShowActivity = "ativityshow"; // 显示活动
	// 显示特权
	public static final String kShowTeQuan = "tequanshow";

	// 图片下载,上传
	public static final String kDownloadImage = "DownloadImage";
	public static final String kImageUrl = "ImageUrl";
	public static final String kImageName = "ImageName";
	public static final String kUploadImage = "UploadImage";

	public static final String kDownloadHead = "DownloadHeadImage";
	public static final String kSaveHeadImageName = "SaveHeadImageName";
	public static final String kUploadHeadImage = "UploadHeadImage";

	public static final String kSaveImageName = "SaveImageName";
	public static final String kPickImage = "pickImage";

	// 字符串转换
	public static final String kcallEvent = "LuaEventCall";
	/**
	 * Names the Lua function that luaCallEvent invokes. The fired key is stored in dictionary
	 * kcallEvent under key kcallEvent. An event key plus kResultPostfix or kparmPostfix names its
	 * result or parameter entry, and kCallResult holds its status flag.
	 */
	public static final String kLuacallEvent = "event_call";
	public static final String kResultPostfix = "_result";
	public static final String kparmPostfix = "_parm";
	public static final String kCallResult = "CallResult";

	// sdk 调用lua层方法
	public static final String kupdateVersion = "updateVersion";
	public static final String kshowProgressDialog = "showProgressDialog";
	public static final String kcloseProgressDialog = "closeProgressDialog";
	public static final String kversionName = "versionName";
	public static final String kversionCode = "versionCode";

	// 打开网页
	public static final String kNewWebView = "NewWebView";
	public static final String kSetWebViewUrl = "SetWebViewUrl";
	public static final String kDelWebView = "DelWebView";
	public static final String kGoBackWebViewUrl = "GoBackWebViewUrl";
	public static final String kOpenWebPage = "openWebPage";

	// 客戶服務
	public static final String kSendFeedback = "sendFeedback";

	// fb插件
	public static final String kFBShare = "FBShare";
	public static final String kFBLogin = "FBLogin";
	public static final String kFBLogout = "FBLogout";

	// 升级
	public static final String kUpdateAPK = "updateAPK";
	public static final String kCheckRate = "checkRate";
	public static final String kGoToUpdate = "goToUpdate";

	// 震动
	public static final String kShowVibrate = "showVibrate";

	// QThread
	public static final String kPreloadSound = "preloadSound";
	public static final String kDownloadImageAsy = "downloadImageAsy";
	
	public static final String kGetNetworkAvailability = "GetNetworkAvailability";
	public static final String kGetNetworkActivity = "GetNetworkActivity";
	public static final String kSetNetwork = "setNetwork";

	public static final String  kIsNetworkAvailable = "isNetworkAvailable";
	
	public static final String kReSendFeedback = "reSendFeedback";

	public static final String KShowLanveriaADConfig = "showLanveriaADConfig";

	public static final String kIapPayInfo = "IAPPayInfo";

	public static final String IAPResponseInfo = "IAPResponseInfo";

	public static final String IAPResponseRecord = "IAPResponseRecord";

	public static final String kAndroidIDPay = "androidIdPay";

	public static final String kVersion_sync = "Version_sync";

	public static final String kTwitterLogin = "twitterLogin";
	public static final String kTwitterLogout = "twitterLogout";
	public static final String kUploadFeedbackImage = "uploadImage";
	public static final String kGetApkInfo = "getUninstallApkInfo";
    public static final String kGetAppInfo = "getInstalledAppInfo";

	public static final String kGetGameConfigData = "getGameConfigData";
	public static final String kGetShop = "getShop";
	public static final String kGetWifiSignalLevel = "getWifiSignalLevel";
	public static final String kGetMemory = "getMemory";
	public static final String kGetBatteryLevel = "GetBatteryLevel";
	
	// 自动拨号
	public static final String kAutoDial = "autoDial";
	
	// 上传GeTui的clientId
	public static final String kUploadGeTuiClientId = "uploadGeTuiClientId";
			
	// 单例
	private static HandlerManager handlerMachine = null;
	/**
	 * Listeners keyed by numeric message code, filled by addEventListener(Integer, ...) and read
	 * by handleEvent. Each code keeps its listeners in registration order and may hold the same
	 * listener more than once.
	 */
	private HashMap<Integer, ArrayList<EventFunc>> mEventMap;
	/**
	 * Same structure for string keys, read by handle.
	 */
	private HashMap<String, ArrayList<EventFunc>> mStringEventMap;

	/** 获取HandlerManager实例 */
	public static HandlerManager getHandlerManager() {
		// Created lazily on the first call, and later calls return the same instance, so listeners
		// registered through it stay in effect.
		if (handlerMachine == null) {
			handlerMachine = new HandlerManager();
		}
		return handlerMachine;
	}

	/**
	 * Being public, the constructor can make an instance with its own empty maps, separate from
	 * the one getHandlerManager returns.
	 */
	public HandlerManager() {
		mEventMap = new HashMap<Integer, ArrayList<EventFunc>>();
		mStringEventMap = new HashMap<String, ArrayList<EventFunc>>();
	}

	public void setContext(Game context) {
		this.context = context;
	}

	/**
	 * Runs the built-in action for message, or passes message and obj to handleEvent when no case
	 * matches. Most cases cast obj to String, so callers must send a String for those codes;
	 * callLuaEvent is read only by the file download case. Cases that produce a value at once send
	 * it to Lua through luaCallEvent under a fixed key, while the others hand a key to their
	 * helper.
	 */
	public void handler(int message, Object obj, String callLuaEvent) {
		switch (message) {
		case HANDLER_DOWNLOAD_FILE: {
			FileDownload api = new FileDownload();
			api.doDownload((String) obj, callLuaEvent);
			break;
		}

		case HANDLER_UPLOAD_DUMP_FILE: {
			UploadDumpFile api = new UploadDumpFile();
			api.execute((String) obj);
			break;
		}

		case HANDLER_GET_CONTACTS:
		{
		    Contacts contacts = new Contacts();
		    contacts.execute((String) obj);
		    break;
		}
		case HANDLER_PRELOAD_SOUND: {
			ThreadUtil threadUtil = new ThreadUtil();
			threadUtil.doPreloadSound((String) obj);
			break;
		}
		case HANDLER_DOWNLOAD_IMAGE_ASY: {

			// The async download is created with the downloadImageAsy key rather than
			// DownloadImage.
			DownLoadImage downloadImage = new DownLoadImage("downloadImageAsy");
			downloadImage.doDownLoadPicWithId((String) obj);
			
			break;
		}
		
		case HANDLER_GET_GAME_CONFIG_DATA: {
			// String.valueOf turns a null obj into the text "null" rather than throwing.
			luaCallEvent("getGameConfigData", GameConfigData.extractData(String.valueOf(obj)));
			break;
		}
		case HANDLER_GET_WIFI_SIGNAL_LEVEL: {
			// obj is the number of signal levels, parsed here and again for levelCount; a
			// non-numeric value throws NumberFormatException. For obj 5 and a level of 3 from
			// NetworkUtil, Lua gets JSON built from a map with level 3 and levelCount 5.
			int level = NetworkUtil.getWifiLevel(Game.mActivity, Integer.parseInt(String.valueOf(obj)));
			TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
			treeMap.put("level", level);
			treeMap.put("levelCount", Integer.parseInt(String.valueOf(obj)));
			luaCallEvent("getWifiSignalLevel", new JsonUtil(treeMap).toString());
			break;
		}
		case GET_NETWORK_AVAILABILITY: {
			ToolKit.GetNetworkAvailability();
			break;
		}
		case GET_NETWORK_ACTIVITY: {
			ToolKit.GetNetworkActivity();
			break;
		}
		case HANDLER_SET_NEWWORK: {
			ToolKit.setNetworkMethod();
			break;
		}
		case HANDLER_DEVICE_SHAKE: {
			long[] pattern = {0, 500};
			Game.vibrate(pattern, -1);
			break;
		}
		case HANDLER_DOWNLOAD_IMAGE: {
			DownLoadImage downloadImage = new DownLoadImage("DownloadImage");
			downloadImage.doDownLoadPic((String) obj);
			break;
		}
		case HANDLER_DOWNLOAD_HEAD: {
			DownLoadHeadImage downloadHeadImage = new DownLoadHeadImage(
					"DownloadHeadImage");
			downloadHeadImage.doDownLoadPic((String) obj);
			break;
		}
		case SYS_DEVICE_ID:
			// The device and machine ID queries pass true to SystemInfo and send the returned
			// value straight to Lua.
			luaCallEvent("getDeviceId", SystemInfo.onGetDeviceId(Game.mActivity, true));
			break;
		case SYS_MACHINE_ID:
			luaCallEvent("getMachineId", SystemInfo.onGetMachineId(Game.mActivity, true));
			break;
		case SMS_REGISTER:
			// obj is passed to SmsUtil without a String cast.
			SmsUtil.sendSms(Game.mActivity, obj);
			break;
		case SMS_GET_PW:
			// This sends the machine ID to Lua under sendSmsByGetNewPW and does not call SmsUtil.
			luaCallEvent("sendSmsByGetNewPW", SystemInfo.onGetMachineId(Game.mActivity, true));
			break;
		case SYS_PHONE_INFO:
			luaCallEvent("GetPhoneInfo", SystemInfo.LocalInfo(Game.mActivity));
			break;
		case SYS_MEMORY_INFO: {
			// The memory and battery helpers receive the Lua event key as an argument, and nothing
			// is sent to Lua from this method for them.
			MemoryUtil.getMemory("getMemory");
			break;
		}
		case SYS_BATTERY_INFO: {
			BatteryUtil.getBatteryLevel("GetBatteryLevel");
			break;
		}

		default:
			// Any other code, including constants with no case such as the pay codes, goes to the
			// numeric listeners. If none is registered, the message is dropped without notice.
			handleEvent(message, obj);
			break;
		}

	}

	/**
	 * Calls every listener registered for the string message in registration order, on the calling
	 * thread; an unknown message does nothing. A listener must not add or remove listeners for the
	 * same message while running, or the ArrayList iterator throws
	 * ConcurrentModificationException.
	 */
	public void handle(String message, Object obj) {
		ArrayList<EventFunc> funcList = mStringEventMap.get(message);
		if (funcList != null) {
			for (EventFunc eventFunc : funcList) {
				eventFunc.run(obj);
			}
		}
	}

	/**
	 * Numeric counterpart of handle, reading mEventMap. handler falls back here for codes it has
	 * no case for.
	 */
	public void handleEvent(int message, Object obj) {
		ArrayList<EventFunc> funcList = mEventMap.get(message);
		if (funcList != null) {
			for (EventFunc eventFunc : funcList) {
				eventFunc.run(obj);
			}
		}
	}

	/**
	 * 与Lua层交互,调用与Lua交互的方法
	 * 
	 * @param key
	 *            所对应的key
	 * @param result
	 *            所对应的值
	 */
	public void luaCallEvent(String key, String result) {

		// Records which event fired, so Lua can read it from dictionary kcallEvent under the same
		// key.
		AppActivity.dict_set_string(kcallEvent, kcallEvent, key);
		// A non-null result sets status 0 and stores the result under key plus _result; for key
		// getMemory it goes in getMemory_result. A null result only sets status 1 and writes no
		// result entry.
		if (result != null) {
			AppActivity.dict_set_int(key, kCallResult, 0);
			AppActivity.dict_set_string(key, key + kResultPostfix, result);
		} else {
			AppActivity.dict_set_int(key, kCallResult, 1);
		}

		// Lua is called only after every entry is written, so it sees this event's key, status and
		// result.
		AppActivity.call_lua(kLuacallEvent);
	}

	/**
	 * 处理失败的问题
	 */
	public void luaCallEventFail(String key, String result) {
		// Matches the null-result path of luaCallEvent: status 1 with no result entry written.
		AppActivity.dict_set_string(kcallEvent, kcallEvent, key);
		AppActivity.dict_set_int(key, kCallResult, 1);
		AppActivity.call_lua(kLuacallEvent);
	}

	/**
	 * 获取call_lua方法需要的参数
	 */
	public String getParam(String key) {

		// Reads the parameter Lua stored for key under key plus _parm, for example getShop_parm
		// for key getShop.
		return AppActivity.dict_get_string(key, key + kparmPostfix);
	}

	/**
	 * 获取call_lua方法需要的参数,返回值为json字符串
	 */
	public String getParam(String key, String[] params) {
		// Each named param is read from dictionary key into a TreeMap, which holds its entries in
		// sorted key order. A repeated name keeps only its last read, and an empty array gives the
		// JSON of an empty map.
		TreeMap<String, Object> hashParam = new TreeMap<String, Object>();
		for (int i = 0; i < params.length; i++) {
			hashParam.put(params[i], AppActivity.dict_get_string(key, params[i]));
		}
		return new JsonUtil(hashParam).toString();
	}

	/**
	 * Callback for a message, which receives the obj given to handler, handleEvent or handle.
	 */
	public interface EventFunc {
		void run(Object obj);
	}

	/** 添加EventListener */
	public void addEventListener(Integer message, EventFunc func) {
		// Creates the list on the first registration for a code. Adding the same func twice means
		// it is called twice.
		ArrayList<EventFunc> funcList = mEventMap.get(message);
		if (funcList == null) {
			funcList = new ArrayList<HandlerManager.EventFunc>();
			mEventMap.put(message, funcList);
		}
		funcList.add(func);
	}

	/** 删除对应EventListener */
	public void removeEventListener(Integer message, EventFunc func) {
		// ArrayList.remove drops only the first entry equal to func, so a listener added twice
		// still runs once more. An emptied list stays in the map.
		ArrayList<EventFunc> funcList = mEventMap.get(message);
		if (funcList != null)
			funcList.remove(func);

	}

	/** 删除所有对应message的EventListener */
	public void removeEventListeners(Integer message) {
		// Drops the whole list for message, so later messages with that code reach no listener
		// until one is added again.
		ArrayList<EventFunc> funcList = mEventMap.get(message);
		if (funcList != null)
			mEventMap.remove(message);
	}

	/** 添加EventListener */
	public void addEventListener(String message, EventFunc func) {
		// String counterpart of the numeric registration, with the same first-use list creation
		// and duplicate behaviour, feeding handle.
		ArrayList<EventFunc> funcList = mStringEventMap.get(message);
		if (funcList == null) {
			funcList = new ArrayList<HandlerManager.EventFunc>();
			mStringEventMap.put(message, funcList);
		}
		funcList.add(func);
	}

	/** 删除对应EventListener */
	public void removeEventListener(String message, EventFunc func) {
		// Same single-entry removal as the numeric version, applied to string keys.
		ArrayList<EventFunc> funcList = mStringEventMap.get(message);
		if (funcList != null)
			funcList.remove(func);
	}

	/** 删除所有对应message的EventListener */
	public void removeEventListeners(String message) {
		// Same whole-list removal as the numeric version, applied to string keys.
		ArrayList<EventFunc> funcList = mStringEventMap.get(message);
		if (funcList != null)
			mStringEventMap.remove(message);
	}

}

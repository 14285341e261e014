/*
 * Holds the payment SDK's constants and its process-wide mutable state: default hosts, config
 * keys, string resource ids, the basic info map, the current order map and the backup host list.
 * Most getXxx(context, key) methods look up a key through getPayConfiInfo and fall back to a
 * built-in default when the value is empty; initPayConfig stores JSON keys in the "web_payconfig"
 * preferences. setBasicInfo must run before checkBasicInfo and setParameterMap, because it moves
 * control entries into static fields such as PAY_CN_HOST, and its remaining entries are what
 * setParameterMap merges into each order.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanveria.payment.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BConstant {
	
	// 支付宝网页版地址
	public static final String WEB_PAY_URL = "http://pay.vendor.example/m/index.php";
	// 是否开发调试状态true-是；false-否
	public static final boolean IS_DEBUG = false;
	// 公司电话
	public static final String TELPHOE_SERVER = "0123456789";
	// alipay接口地址
	public static final String ADDRESS_VALUE = "http://pal.vendor.example/";

	public static final String NEW_PAYMENT_HOST = "https://payapi.vendor.example/";
	public static final String OLD_PAYMENT_HOST = "http://paycn.vendor.example/pay_order_alipay.php";
	public static final String FIRST_SEND_URL = "http://paycn.vendor.example/flash_pay_order.php";
	public static final String LIANTONGWO_URL = "http://paycn.vendor.example/unicom_pay_order.php";
	public static final String LIANDONGYOUSHI = "36";
	// alipay网络连接超时时间
	public static final int TIME_OUT = 60000;
	// VersionName(当前你项目的版本名称)
	public static final String PAY_VERSION_NAME = "version_name";
	// 全局环境配置 payConfig
	public static final String PAY_CONFIG = "payConfig";
	public static final String PAY_CONFIG_WEB = "web_payconfig";
	// 旧请求地址
	public static final String OLD_PAYMENT_HOST_KEY = "alipay_url";
	// 新请求地址
	public static final String NEW_PAYMENT_HOST_KEY = "payNewHost";

	/**
	 * Key for the payment host; updateBasicGlobalVar removes it from basic info, and
	 * getPayApiCnHostFromCurrentParams reads it from the order params.
	 */
	public static String KEY_PAY_CN_HOST = "payCnHost";

	public static String KEY_FLOW = "flow";

	/**
	 * Null until setBasicInfo supplies a non-empty payCnHost; while it is null, getPayApiCnHost
	 * falls back to params or NEW_PAYMENT_HOST and checkBasicInfo throws.
	 */
	public static String PAY_CN_HOST = null;
	// 短信下单接口路径
	public static String SMS_ORDER_URL = "pmodepayment/limit";
	public static final String H5CACHE = "yes";
	//联通wo支付地址
	public static final String LIANTONGWO_URL_KEY = "union_url";
	public static final String LESSPARAM_KEY = "lessParam";
	public static final String H5CACHE_KEY = "h5cache";
	public static final String FIRST_SEND_URL_KEY = "flash_url";
	public static final String LOADING_YEMIAN_KEY = "ymalert";
	public static final String LOADING_ALERT_KEY = "loadalert";
	public static final String LOADING_FAIL_KEY = "loadingFail";
	public static final String NO_NETWORK_KEY = "nonetwork";
	public static final String PARAMFORMATERROR_KEY = "paramFormatError";
	public static final String PAYMENTSECCUSS_KEY = "paymentSeccuss";
	public static final String PAYMENTFAIL_KEY = "paymentFail";
	public static final String SEND_RESULT_KEY = "sendresult";
	public static final String TIMESTAMP = "yes";
	public static final String TIMESTAMP_KEY = "timestamp";
	public static final String TIMESTAMP_INDEX_KEY = "timestamp_index";
	public static final String UPDATE_TIMESTAMP_KEY = "update_time";
	public static final String WEIXIN_ALERT_KEY = "prompt";
	public static final String PAYMENTCHANNELERROR_KEY = "paymentchannelError";
	public static final String BACKUP_HOSTS = "backupHosts";

	/**
	 * String resource ids used as fallback text when the matching config key has no value.
	 */
	public static final int LOADING_YEMIAN = R.string.msg_loading_data;
	public static final int LOADING_ALERT = R.string.msg_loading_please_wait;
	public static final int SEND_RESULT = R.string.msg_pay_sms_success;
	public static final int LOADING_FAIL = R.string.msg_loading_failed_try_again;
	public static final int WEIXIN_ALERT = R.string.msg_warm_hint;
	public static final int LESSPARAM = R.string.msg_params_incomplete;
	public static final int PAYMENTFAIL = R.string.msg_pay_failed;
	public static final int PAYMENTSECCUSS = R.string.msg_pay_succeed;
	public static final int PARAMFORMATERROR = R.string.msg_param_format_invalid;
	public static final int PAYMENTCHANNELERROR = R.string.msg_pmode_unsupported;
	public static final int NO_NETWORK = R.string.msg_network_unavailable;

	// 是否是第一次支付标识
	public static final String PAY_FIRST = "isFirstPay";
	public static final String PAY_FIRST_NO = "0";
	public static final String PAY_FIRST_YES = "1";
	// alipay接口的个人信息
	public static final String PAY_PRODUCTID = "productId";
	public static final String PAY_AMT = "amt";
	public static final String PAY_DESC = "desc";
	public static final String PAY_ORDER = "order";
	public static final String PAY_LIST = "payList";
	public static final String PAY_MONEY = "payMoney";
	public static final String MAIN_UPDATE = "updated";
	public static final String MAIN_FIRST = "main_isFirst";
	// 单机支付的String名称
	public static final String ALONE_PAY_TYPE = "aloneType";
	//影响alipay接口判断的因素
	public static final String ORIENTATION = "orientation";
	public static final String ORIENTATION_VALUE = "0";
	public static final String PAY_FLOW = "flow";
	public static final String ADDRESS_NAME = "address";
	public static final String MCCMNC = "mccmnc";
	public static final String PHONE_TYPE = "phoneType";
	public static final String SIM_TYPE = "simType";
	public static final String OPERATOR = "operator";
	public static final String IMSI = "imsi";
	public static final String PHONE = "phone";
	public static final String GPS = "gps";
	public static final String IP = "ip";
	/**
	 * Set only from a debugOperator entry in basic info; null otherwise.
	 */
	public static Integer DEBUG_PSEUDO_OPERATOR_INDEX = null;
	// 单位
	public static final String One_Minute = "Minute";
	public static final String One_Hour = "Hour";
	public static final String One_Day = "Day";
	public static final String One_Week = "Week";

	//支付宝网页版需要的几个数据
		public static final String PAY_SID = "sid";
		public static final String PAY_APP_ID = "appid";
		public static final String PAY_MID = "mid";
		public static final String PAY_SITEMID = "sitemid";
		public static final String PAY_PMODE = "pmode";
		public static final String PAY_PTYPE = "ptype";
	//当前订单参数
		private static HashMap<String, String> orderParams;
	public static boolean DEBUG_IS_PRINT_LOG = false;
	private static String[] backupHosts;
	private static HashMap<String, String> basicInfo = new HashMap<String, String>();
	/**
	 * Overwritten with the pversion entry by setBasicInfo, even when that entry is missing.
	 */
	public static String PAY_VERSION = "v2.1.4";
	/**
	 * GOODS_API holds a format template taken from the goodsApi entry; when it is empty, the host
	 * plus GOODS_URI is used instead.
	 */
	private static String GOODS_API = null,GOODS_URI = "product/get";
	
	public static String KEY_GOODS_API = "goodsApi";
	
	private static String CHANNELS_API = null,CHANNELS_URI = "appv2/channels";
	public static String KEY_CHANNELS_API = "channelsApi";


	/**
	 * Returns the configured value for the given key, or LIANTONGWO_URL when that value is missing
	 * or empty; the other getters below follow the same pattern with their own defaults.
	 */
	public static String getLianTongWoUrl(Context context, String url) {
		String str = getPayConfiInfo(context, url);
		if (TextUtils.isEmpty(str)) {
			str = LIANTONGWO_URL;
		}
		return str;
	}

	/** 扩展额外的参数 **/
	public static HashMap<String, String> setParameterMap(HashMap<String, String> argParams) {
		// basicInfo entries overwrite order entries of the same name, and setBackupHosts then
		// consumes the backupHosts entry; the returned map is the argument itself.
		if (argParams == null) throw new NullPointerException("parameters can not be null!");
		orderParams = argParams;
		orderParams.putAll(basicInfo);
		setBackupHosts();
		return orderParams;
	}
	
	public static HashMap<String, String> getParameterMap(){
		return orderParams;
	}

	public static HashMap<String, String> getBasicInfoMap() {
		return basicInfo;
	}
	
	/**
	 * The map is kept by reference, and updateBasicGlobalVar then removes its control entries, so
	 * the caller's map shrinks.
	 */
	public static void setBasicInfo(HashMap<String, String> map){
		if (map != null) {
			basicInfo = map;
			updateBasicGlobalVar(); 
		}else {
			throw new NullPointerException("basic info can't be null");
		}
	}
	
	/**
	 * Later pairs with the same name win. Entries added here do not pass through
	 * updateBasicGlobalVar, so a payCnHost added this way stays in the map and does not change
	 * PAY_CN_HOST.
	 */
	public static void updateBasicInfo(NameValuePair ... pairs){
		for(NameValuePair pair : pairs){
			basicInfo.put(pair.getName(), pair.getValue());
		}
	}
	
	public static void checkBasicInfo(){
		BDebug.d("BConstant.basicInfo: " + basicInfo);
		// All seven must be non-empty, and the first missing one is named in the exception.
		// payCnHost is checked through PAY_CN_HOST because updateBasicGlobalVar removes it from
		// the map.
		final String[] bianls = { "appid", "sid", "sitemid", "flow","gameVersion","mid","pversion" };
		HashMap<String, String> map = getBasicInfoMap();
		for (String bianl : bianls) {
			if (StringUtil.isEmpty(map.get(bianl))) {
				throw new IllegalArgumentException("游戏参数不全("+bianl+")，请检查参数");
			}
		}
		
		if (PAY_CN_HOST == null) {
			throw new IllegalArgumentException("游戏参数不全(payCnHost)，请检查参数");
		}
	}
	
	private static void updateBasicGlobalVar(){
		
		PAY_VERSION = basicInfo.get("pversion");
		
		// From here on each control entry is taken with remove(), so setParameterMap never merges
		// it into order params. Only the exact string "1" selects the debug path.
		SMS_ORDER_URL = "1".equals(basicInfo.remove("useDebugApi")) ? "upayment/limit" : "pmodepayment/limit";
		
		DEBUG_IS_PRINT_LOG = "1".equals(basicInfo.remove("isPrintLog"));
		
		String debugOperator = basicInfo.remove("debugOperator");
		// A non-numeric value throws NumberFormatException out of setBasicInfo.
		if (debugOperator != null) DEBUG_PSEUDO_OPERATOR_INDEX = Integer.valueOf(debugOperator);
		
		String payhost = basicInfo.remove(KEY_PAY_CN_HOST);
		if (!TextUtils.isEmpty(payhost)) {
			// Adds a trailing slash so paths can be appended directly; for example, "host" becomes
			// "host/". An empty or missing entry keeps the previous PAY_CN_HOST.
			if (!payhost.endsWith("/")) {
				payhost += "/";
			}
			PAY_CN_HOST = payhost;
		}
		

		String goodsUrl = basicInfo.remove(KEY_GOODS_API);
		// Any non-null value, even an empty one, replaces GOODS_API, while the channels entry
		// below must be non-empty to count.
		if ( goodsUrl != null) {
			GOODS_API = goodsUrl;
		}
		
		String channelsUrl = basicInfo.remove(KEY_CHANNELS_API);
		
		if(!TextUtils.isEmpty(channelsUrl)){
			CHANNELS_API = channelsUrl;
		}
		
		BDebug.d("payCnHost",payhost);
		
	}
	
	private static void setBackupHosts(){
		try {
			// The entry is removed before parsing. If it is missing, or its text is not a JSON
			// array, the exception is swallowed and the previous host list stays.
			JSONArray backupHosts = new JSONArray(orderParams.remove("backupHosts").toString());
			final HashSet<String> processedHosts = new HashSet<String>();
			final ArrayList<String> hosts = new ArrayList<String>();
			String payOldCnHost = getPayApiCnHostFromCurrentParams();
			// The current order host always comes first, and the set skips repeats, so host "a/"
			// with array ["b", "a/", "b"] yields ["a/", "b"].
			hosts.add(payOldCnHost);  // 优先使用初始的动态域名
			processedHosts.add(payOldCnHost);
			for (int i = 0; i < backupHosts.length(); i++) {  // 然后使用备用域名(拓展性)
				String backupHost = backupHosts.getString(i);
				if (processedHosts.add(backupHost)) {
					hosts.add(backupHost);
				}
			}
			BConstant.backupHosts = new String[hosts.size()];
			hosts.toArray(BConstant.backupHosts);
		} catch (Exception e) {
		}
	}
	
	public static String[] getBackupHosts(){
		// Returns an empty array until setBackupHosts succeeds; after that it returns the shared
		// array itself, so writes to it change later results.
		if (backupHosts == null) {
			return new String[0];
		}else {
			return backupHosts;
		}
	}
	

	
	public static String getNetAlert(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = context.getString(NO_NETWORK);
		}
		return str;
	}

	public static String getPayOldHost(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = OLD_PAYMENT_HOST;
		}
		return str;
	}

	public static String getOrientation(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = ORIENTATION_VALUE;
		}

		return str;
	}

	public static String getSendResult(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = context.getString(SEND_RESULT);
		}

		return str;
	}

	public static String getTimeStamp(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = TIMESTAMP;
		}

		// Only this getter trims, so a stored " yes " is returned as "yes".
		str = str.trim();

		return str;
	}

	public static String getPayApiCnHost(Context context, String key,HashMap<String, String> params) {
		String str;
		// Precedence is PAY_CN_HOST, then a non-empty payCnHost in params with a slash added, then
		// NEW_PAYMENT_HOST. The URL builders below pass nulls, so they get PAY_CN_HOST or
		// NEW_PAYMENT_HOST.
		if (PAY_CN_HOST != null) {
			str = PAY_CN_HOST;
		}else{
			if (params != null) {
				if (params.containsKey(KEY_PAY_CN_HOST)) {
					str = params.get(KEY_PAY_CN_HOST);
					if (!TextUtils.isEmpty(str)) {
						if (!str.endsWith("/")) {
							str += "/";
						}
						return str;
					}
				}
			}
			str = BConstant.NEW_PAYMENT_HOST;
		}
		
		return str;
	}
	
	public static String getPayApiCnHostFromCurrentParams() {
		String str;
		try {
			// Reads the current order map, not PAY_CN_HOST. A null orderParams or a missing key
			// throws and is caught, giving NEW_PAYMENT_HOST; an empty value gives the same result.
			str = orderParams.get(KEY_PAY_CN_HOST).toString();
			if (!TextUtils.isEmpty(str)) {
				if (!str.endsWith("/")) {
					str += "/";
				}
			}else {
				str = BConstant.NEW_PAYMENT_HOST;
			}
		} catch (Exception e) {
			str = BConstant.NEW_PAYMENT_HOST;
		}
		
		
		return str;
	}

	public static String getFlayPayUrl(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = FIRST_SEND_URL;
		}

		return str;
	}

	public static String getLoadingFail(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = context.getString(LOADING_FAIL);
		}

		return str;
	}

	public static String getH5cache(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = H5CACHE;
		}

		return str;
	}

	public static String getLessParam(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = context.getString(LESSPARAM);
		}

		return str;
	}

	public static String getPaymentFail(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = context.getString(PAYMENTFAIL);
		}

		return str;
	}

	public static String getPaymentSeccuss(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = context.getString(PAYMENTSECCUSS);
		}

		return str;
	}

	public static String getParamFormatError(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = context.getString(PARAMFORMATERROR);
		}

		return str;

	}

	public static String getPaymentchannelError(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = context.getString(PAYMENTCHANNELERROR);
		}

		return str;
	}

	/** 获取弹出框显示内容（微信） **/
	public static String getWeixinAlert(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = context.getString(WEIXIN_ALERT);
		}

		return str;
	}

	/** 获取页面加载提示 **/
	public static String getYeMianAlert(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = context.getString(LOADING_YEMIAN);
		}

		return str;
	}

	/** 显示加载弹出框（微信） **/
	public static String getLoadingAlert(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = context.getString(LOADING_ALERT);
		}

		return str;
	}

	public static String getPayConfiInfo(Context context, String key) {
		// Every getter above routes through here; the stored value is cast to String.
		return (String) BUtility.getVlaue(context, key, String.class);

	}

	/**
	 * 初始化全局环境配置
	 **/
	public static void initPayConfig(Context context, String content) {
		// 接收到配置文件的数据
		if (!TextUtils.isEmpty(content)) {
			// 生成storage，保存到该路径下
			SharedPreferences store = context.getSharedPreferences(PAY_CONFIG_WEB, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = store.edit();

			// Each top-level JSON key is stored under the same name. Keys absent from content keep
			// their old stored values, and if parsing stops partway, the keys already put are
			// still committed below.
			try {
				if (!TextUtils.isEmpty(content)) {
					JSONObject obj = new JSONObject(content);
					Iterator<?> it = obj.keys();

					while (it.hasNext()) {
						// 获取json对象中的key
						String key = it.next().toString();
						String value = obj.getString(key);

						BDebug.d("BConstant", key + "    " + value);
						// 保存到storage缓存中
						edit.putString(key, value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// commit() writes synchronously before returning.
			edit.commit();
		}
	}
	
	public static String getGoodsApiUrl(String sid,String appid,String pmode){
		String mGoodsApiUrl;
		if (!TextUtils.isEmpty(GOODS_API)) {
			// The template receives sid, appid and pmode as its first, second and third format
			// arguments.
			mGoodsApiUrl = String.format(GOODS_API, sid, appid, pmode);
		}else {
			// With PAY_CN_HOST "h/", this yields "h/product/get".
			mGoodsApiUrl = getPayApiCnHost(null, BConstant.KEY_PAY_CN_HOST, null)+GOODS_URI;
		}
		return mGoodsApiUrl;
	}
	
	public static String getChannelsApiUrl(){
		String mChannelsApiUrl;
		if(!TextUtils.isEmpty(CHANNELS_API)){
			mChannelsApiUrl = CHANNELS_API;
		}else {
			mChannelsApiUrl = getPayApiCnHost(null, BConstant.KEY_PAY_CN_HOST, null)+CHANNELS_URI;
		}
		return mChannelsApiUrl;
		
	}

	/**是否支持手机充值
	 */
	public static boolean isShowSms(Context context) {
		try {
			// payMoney holds a string of tokens. For example, amt "6" with ptype "2" builds
			// "_6.0|2_", and the result is true only if that token occurs in it; Locale.US keeps
			// the decimal point a dot.
			String smsUrl = (String) BUtility.getVlaue(context, BConstant.PAY_MONEY, String.class);
			BDebug.d(BConstant.PAY_MONEY, smsUrl);
			if(TextUtils.isEmpty(smsUrl) == false){
				String str = "_"+String.format(Locale.US, "%.1f", Float.parseFloat(orderParams.get(BConstant.PAY_AMT)))+"|"+(String)orderParams.get(BConstant.PAY_PTYPE)+"_";
				BDebug.d(BConstant.PAY_MONEY, smsUrl);
				if(smsUrl.contains(str)){
					return true;
				}
			}
		
		} catch (Exception e) {
			// A missing or non-numeric amt, or a null orderParams, ends up here and yields false.
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * A single shared listener; notifyGoodsAvailableStatuChanged does nothing while it is null.
	 */
	public static ByPayApi.OnGoodsAvailableStatuChangedListener mOnGoodsAvailableStatuChangedListener;
	
	public static void notifyGoodsAvailableStatuChanged(SparseArray<Boolean> goodsAvailableStatus){
		if (mOnGoodsAvailableStatuChangedListener != null) {
			mOnGoodsAvailableStatuChangedListener.onGoodsAvailableStatuChanged(goodsAvailableStatus);
		}
	} 
}

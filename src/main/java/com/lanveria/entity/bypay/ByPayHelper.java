/*
 * Connects the game's Lua scripts to the ByPay payment library. initByPay reads a JSON config,
 * registers a one-shot broadcast receiver and starts ByPayApi; when preload finishes, the receiver
 * sends the available pay models to Lua as onByPayInitFinish. createByPayView embeds the library's
 * goods view in an EmbedView kept in a static field, delByPayView removes it, and payDirectly
 * starts a payment for one pay mode. Both payment callbacks store the created order id in mOrderid
 * and, on success, route the message by its marker to onPaySuccessCheckout or
 * onPaySuccessTWMobile, which send the order id and signature data to Lua. The host activity must
 * forward onActivityResult here.
 */
package com.lanveria.entity.bypay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanveria.app.common.LanveriaSdk;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginecdd.CddApplication;
import com.lanveria.enginecdd.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.view.ShoppingViewInterface;
import com.lanveria.util.JsonUtil;
import com.lanveria.widget.EmbedView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByPayHelper {
	/**
	 * Holds the view built by createByPayView so delByPayView can remove it; each createByPayView
	 * call that gets past JSON parsing overwrites it.
	 */
	private static EmbedView mEmbedView = null;
 
	/**
	 * Needs sid, appid, sitemid, mid and payCnHost all non-empty, or nothing happens: no receiver
	 * is registered and ByPayApi is not started. The receiver is registered before init, so it is
	 * already listening when the preload-finished broadcast is sent. Any exception thrown while
	 * parsing or initializing is caught and ignored.
	 */
	public static void initByPay(String jsonstr) {
		
		if(jsonstr!=""){
		    JSONObject jsonObject;   
			try {			
				jsonObject = new JSONObject(jsonstr);	
				if(jsonObject != null){
					
					String sid =  jsonObject.optString("sid");
					String appid =  jsonObject.optString("appid");
					String sitemid =  jsonObject.optString("sitemid");
					String mid = jsonObject.optString("mid");
					String gameVersion = jsonObject.optString("gameVersion");
					String payCnHost = jsonObject.optString("payCnHost");				
					String isPrintLog = jsonObject.optString("isPrintLog");				
					String useDebugApi = jsonObject.optString("useDebugApi");				
					String debugOperator = jsonObject.optString("debugOperator");				
					String goodsApi = jsonObject.optString("goodsApi");
					
					// optString returns an empty string for a missing key, so each of these five
					// keys must be present with a non-empty value.
					if (sid != null && !sid.equals("") &&
						appid != null && !appid.equals("") &&
						sitemid != null && !sitemid.equals("") &&
						mid != null && !mid.equals("") &&
						payCnHost != null && !payCnHost.equals("")){							
						
						// Fallback goods URL template with three %s slots for sid, appid and
						// pmode, used when the config has no goodsApi.
						if (goodsApi == null || goodsApi.equals("")){
							goodsApi = "http://pay.example/get_product_api.php?sid=%s&appid=%s&pmode=%s";
						}
						
						HashMap<String, String> params = new HashMap<String, String>();	
						params.put("sid", sid);
						params.put("appid", appid);
						params.put("sitemid", sitemid);
						params.put("mid", mid);
						params.put("gameVersion", gameVersion);
						params.put("payCnHost", payCnHost);
						params.put("goodsApi", goodsApi);
						
						// pversion depends on the running app's package name: the package named
						// here gets v2.1.0 and any other package gets v2.0.0.
						if(AppActivity.mActivity.getPackageName().equals("com.lanveria.cdd")){
							params.put("pversion","v2.1.0");
						}else{
							params.put("pversion","v2.0.0");
						}
						
						// Optional flags go into the map only when set: useDebugApi and isPrintLog
						// only when exactly "1", debugOperator only when non-empty. With
						// isPrintLog, the whole map is logged before init.
						if (useDebugApi.equals("1")){						
							params.put("useDebugApi", useDebugApi);
						}	
						
						if (!debugOperator.equals("")){
							params.put("debugOperator", debugOperator);
						}
						
						if (isPrintLog.equals("1")){
							params.put("isPrintLog", isPrintLog);
							printMap(params);
						}
						
						//lua回调监听
						registerReceiver();
						//初始化BYPAY
						ByPayApi.init(CddApplication.getInstance(), params);	
					}
				}
				
			} catch (JSONException e) {
				
			} catch(Exception e){
				
			}
		}
	}

	/**
	 * Logs each entry as key:value under the ByPayHelper tag, in HashMap iteration order rather
	 * than insertion order.
	 */
	private static void printMap(HashMap<String, String> map){
		Iterator<String> itor = map.keySet().iterator();
		while (itor.hasNext()) {
			String key = itor.next();
			String value = map.get(key);
		    Log.d("ByPayHelper", key + ":" + value);
		}		
	}
	
	/**
	 * Passes activity results to ByPayApi so the library sees results of activities it started,
	 * then casts the activity to Game to show its background dialog.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		ByPayApi.notifyonActivityResult(requestCode, resultCode, data);	
		((Game)Game.mActivity).showBackgroundDialog();	
	}


	
	/**
	 * The order-created callbacks of createByPayView and payDirectly store this, so purchase
	 * callbacks send the id of the last order created.
	 */
	static String mOrderid;

	/**
	 * twmobile 脚本回调
	 */
	public static void onPaySuccessTWMobile(String msg) {
		// Expects "<data>-TWMOBILE_PURCHASE_DATA-<signature>" and uses only the second part. For
		// example, "abc-TWMOBILE_PURCHASE_DATA-xyz" splits to ["abc","xyz"] and sends "xyz".
		// Without the marker, or with nothing after it (trailing empty strings are dropped by
		// split), the length is 1 and no event is sent.
		String [] msgArr = msg.split("-TWMOBILE_PURCHASE_DATA-");
		if (msgArr.length > 1) {
			try {
				String dataSignature = msgArr[1];
				Map<String, String> jsonResult = new HashMap<String, String>();
				// UTF-8 URL-encoding percent-escapes characters such as +, / and = in the
				// signature before it is placed in the JSON for Lua.
				jsonResult.put("dataSignature",
						URLEncoder.encode(dataSignature, "UTF-8"));
				jsonResult.put("orderId", mOrderid);
				final JsonUtil util = new JsonUtil(jsonResult);
				// The event is raised on the Lua thread; util is final so the Runnable can capture
				// it.
				Game.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager
								.getHandlerManager()
								.luaCallEvent(
										"onTWMobilePay",
										util.toString());
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * google wallet 脚本回调
	 */
	public static void onPaySuccessCheckout(String msg) {
		// The part before the marker is the purchase data and the part after it is the signature.
		// The data is Base64-encoded with NO_WRAP (no line breaks) and then URL-encoded; the
		// signature is only URL-encoded.
		String[] msgArr = msg.split("-INAPP_PURCHASE_DATA-");
		if (msgArr.length > 1) {
			String purchaseData = msgArr[0];
			String dataSignature = msgArr[1];
			if (purchaseData != null && dataSignature != null) {
				String base64SignedData = Base64.encodeToString(
						purchaseData.getBytes(), Base64.NO_WRAP);
				Map<String, String> jsonResult = new HashMap<String, String>();
				jsonResult.put("base64SignedData",
						URLEncoder.encode(base64SignedData));
				jsonResult.put("dataSignature",
						URLEncoder.encode(dataSignature));
				jsonResult.put("orderId", mOrderid);
				final JsonUtil util = new JsonUtil(jsonResult);
				Log.v("UniPayHelper --- onActivityResult",
						"purchaseDataAndSignature:" + util.toString());
				Game.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager
								.getHandlerManager()
								.luaCallEvent(
										"onCheckoutPay",
										util.toString());
					}
				});
			}
		}
	}
	
	/**
	 * Reads seven fields, with missing ones becoming empty strings, and passes them by position to
	 * the private overload, so the argument order must match its parameter list.
	 */
	public static void payDirectly(String jsonstr) {
		
		if(jsonstr!=""){
		    JSONObject jsonObject;   
			try {			
				jsonObject = new JSONObject(jsonstr);	
				
				if(jsonObject != null){
					String pamount =  jsonObject.optString("pamount");
					String ptype =  jsonObject.optString("ptype");
					String getname =  jsonObject.optString("getname");
					String pmode = jsonObject.optString("pmode");
					String flow = jsonObject.optString("flow");	
					String pchips = jsonObject.optString("pchips");	
					String productId = jsonObject.optString("productId");	
					
					payDirectly(pamount, ptype, getname, pmode,flow,pchips,productId);
				}
				
			} catch (JSONException e) {
				
			} catch(Exception e){
				
			}
		}
	}
	
	/**
	 * 	直接充值
	 */
	private static void payDirectly(final String pamount,final String ptype,final String getname,final String pmode,final String flow,final String pchips,final String productId) {  
		
		
		// Builds the request map; note the renames: pamount is sent as "amt" and getname as
		// "desc".
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("amt", pamount); // 充值金额
		paramsMap.put("ptype", ptype);
		paramsMap.put("desc", getname); // 商品描述
		paramsMap.put("flow", flow);	
		paramsMap.put("pchips", pchips);
		paramsMap.put("pmode", pmode);
		paramsMap.put("productId", productId);	
		//服务器创建定单前，再次设置flow（0或1）
		ByPayApi.updateBasicInfo(new BasicNameValuePair("flow", flow));				
		// The pmode string is resolved to a PayModelEnum, which LanveriaPayUtil receives alongside
		// the map.
		PayModelEnum pmodel = PayModelEnum.getModelByPmode(pmode);
		

		// The success path reports the amount through LanveriaSdk.payMoney for every success, even
		// when the message has no marker. The checkout marker is tested first, so a message
		// holding both markers goes only to onPaySuccessCheckout; a message with neither marker
		// only produces a toast.
		ByPayCallback callback = new ByPayCallback() {
			@Override
			public void onPaySuccess(LanveriaPayResultCodes code, final String msg) {		
				Log.v("onPaySuccess", "code:" + code + " msg:" + msg);
				
				LanveriaSdk.payMoney(Game.mActivity, pamount);
				if (msg != null && msg != "") {
					if (msg.indexOf("-INAPP_PURCHASE_DATA-") != -1) {
						ByPayHelper.onPaySuccessCheckout(msg);
					} else if (msg.indexOf("-TWMOBILE_PURCHASE_DATA-") != -1) {
						ByPayHelper.onPaySuccessTWMobile(msg);
					}
				}
				Game.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Game.mActivity,"success:" + msg, Toast.LENGTH_LONG).show();
					}
				});
			}						
			
			@Override
			public void onPayFailure(LanveriaPayResultCodes code, final String msg) {
				Log.v("onPayFailure", "code:" + code + " msg" + msg);
				Game.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Game.mActivity,"fail:" + msg, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap) {
				Log.v("onOrderCreated", "pmode" + pmode + " orderId:" + orderId);
				// Stores the id that later success handlers attach to the data they send to Lua.
				mOrderid = orderId;
				Game.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Game.mActivity, "orderid:" + orderId, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		
 

		try {			
			// An exception thrown while starting the payment is shown as a long toast with its
			// toString text.
			LanveriaPayUtil.payDirectly(Game.mActivity, paramsMap, pmodel, callback);	
		} catch (Exception e) {
			Game.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Game.mActivity,e.toString(), Toast.LENGTH_LONG).show();
				}
			});			
		}		
	}
	
	
	/**
	 * The view is removed and the field cleared before the JSON is checked, so the view goes away
	 * even when no JSON is given. ByPayApi is destroyed only if isDestroyByPay reads as 1; a
	 * missing key or invalid JSON leaves -1 and the library keeps running.
	 */
	public static void delByPayView(String jsonstr) {
		
		if (mEmbedView != null) {		
			mEmbedView.delView();
		}
		mEmbedView = null;
		    
		if(jsonstr==null || jsonstr == ""){
			return;
		}	    
	    
	    int isDestroyByPay = -1;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);	
			isDestroyByPay =  jsonObject.getInt("isDestroyByPay");
			
		} catch (JSONException e) {
		}

		if (isDestroyByPay == 1){
			/** 同时销毁ByPay */
			ByPayApi.notifyDestroy();
		}

	}
	
	public static void createByPayView(String jsonstr) {
		
		
		
		//定义回调，实现一些方法
		ByPayCallback callback = new ByPayCallback() {
			// Same routing as payDirectly's callback, except there is no payMoney call on success.
			@Override
			public void onPaySuccess(LanveriaPayResultCodes code, final String msg) {		
				Log.v("onPaySuccess", "code:" + code + "msg:" + msg);				
				if (msg != null && msg != "") {					
					if (msg.indexOf("-INAPP_PURCHASE_DATA-") != -1) {
						ByPayHelper.onPaySuccessCheckout(msg);
					} else if (msg.indexOf("-TWMOBILE_PURCHASE_DATA-") != -1) {
						ByPayHelper.onPaySuccessTWMobile(msg);
					}
				}				
				Game.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Game.mActivity,"onPaySuccess:" + msg, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onPayFailure(LanveriaPayResultCodes code, final String msg) {
				Log.v("onPayFailure", "code:" + code + "msg:" + msg);				
				Game.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// A null message shows no failure toast.
						if (msg != null) {
							Toast.makeText(Game.mActivity,"onPayFailure:" + msg, Toast.LENGTH_LONG).show();
						}
					}
				});
				
			}

			@Override
			public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap) {
				Log.v("onOrderCreated", "pmode:" + pmode + "orderId:" + orderId);				
				mOrderid = orderId;
				Game.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Game.mActivity, "orderId:" + orderId, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		
		if(jsonstr == ""){
			return;
		}		
		
		int x = 0;
		int y = 0;
		int width =  0;
		int height = 0;
		
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);	
			// getInt throws on a missing or non-numeric field, so all four geometry values are
			// required; otherwise the method returns without building a view and mEmbedView keeps
			// its value.
			x =  jsonObject.getInt("x");
			y =  jsonObject.getInt("y");
			width =  jsonObject.getInt("width");
			height =  jsonObject.getInt("height");
		}
		catch (JSONException e) {
			return;
		}		
	 
		
		// 创建EmbedView,设置位置与大小
		mEmbedView = new EmbedView(Game.mActivity, x,y,width,height);
		 // 获取EmbedView中的 InnerViewGroup
		ViewGroup byViewPanel = mEmbedView.getInnerViewGroup();	
		
		
 
		// 第一次请求视图，设置 flow = 0
		ShoppingViewInterface shoppingView = ByPayApi.requestGoodsView(Game.mActivity,callback, new BasicNameValuePair("flow", "0"));		
		
		// 设置View的布局
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		//视图添加到InnerViewGroup上面
		 View byPayView = shoppingView.getView();
		 // The library's view can still be attached to an earlier panel, and addView throws
		 // IllegalStateException for a child that already has a parent, so the view is detached
		 // first.
		 if (byPayView.getParent() != null) {
			 ViewGroup oldParent = (ViewGroup) byPayView.getParent();
			 oldParent.removeView(byPayView);
		 }
		 
		 // With FILL_PARENT params the goods view fills the inner group, whose position and size
		 // come from x, y, width and height.
		 byViewPanel.addView(byPayView, params);
		 

	}


    // 注册广播
  	public static void registerReceiver(){
  		// The receiver unregisters itself on the first broadcast, so it handles one preload per
  		// registration; each initByPay call registers a new one.
  		BroadcastReceiver initFinishReceiver = new BroadcastReceiver() {
  			
  			@Override
  			public void onReceive(Context context, Intent intent) {
  					Game.mActivity.unregisterReceiver(this);

  				List<PayModelEnum> supportPayModels = ByPayApi.getAvailablePayModels(Game.mActivity);				
  				// A null or empty model list sends nothing to Lua.
  				if(supportPayModels==null || supportPayModels.size()==0){
  					return;
  				}
  				int count = supportPayModels.size();
  			
  				/**Lua接口接收参数*/
  				JSONArray itemsJsonArr = new JSONArray();
  				// Each model becomes the JSON string of a map with pname (the enum name), pmode,
  				// payType, imgUrl and showValue. The array holds these strings rather than nested
  				// objects, so Lua must decode each element again.
  				for (int i=0; i < count; i++){
  					HashMap<String, String> supportPayModelsMap = new HashMap<String, String>();
  					supportPayModelsMap.put("pname", supportPayModels.get(i).name());
  					supportPayModelsMap.put("pmode", supportPayModels.get(i).pmode);
  					supportPayModelsMap.put("payType", supportPayModels.get(i).payType);
  					supportPayModelsMap.put("imgUrl", supportPayModels.get(i).imgUrl);
  					supportPayModelsMap.put("showValue", supportPayModels.get(i).showValue);					
  					JsonUtil util = new JsonUtil(supportPayModelsMap);
  					itemsJsonArr.put(util.toString());
  				}
  				
				Map<String, String> jsonResult = new HashMap<String, String>();
				// count is sent as a string; two models give "2".
				jsonResult.put("count", count + "");
				jsonResult.put("supportPayModels", itemsJsonArr.toString());
				final JsonUtil util = new JsonUtil(jsonResult);				
				Game.mActivity.runOnLuaThread(new Runnable() {
  					public void run() {
  						HandlerManager.getHandlerManager().luaCallEvent("onByPayInitFinish", util.toString());
  					}
  				}); 				
  		    
  			}
  		};
  		
  		// Listens only for ByPayApi.ACTION_PRELOAD_FINISHED.
  		Game.mActivity.registerReceiver(initFinishReceiver,
  				new IntentFilter(ByPayApi.ACTION_PRELOAD_FINISHED));
  	}

}

/*
 * Loads the goods sold through one payment mode from the goods API, either asynchronously with a
 * loading dialog and a callback that receives Goods objects, or synchronously as raw JSON text.
 * Both paths send sid and appid from BConstant.getBasicInfoMap() with pmode, and unwrap the same
 * reply: HTTP code 200, then a body whose own code is 200 and whose result field is the array. The
 * isFirstPay basic-info flag decides which items are kept, and keyTransfer decides the keys their
 * fields are stored under.
 */
package com.lanveria.payment.goods;

import android.content.Context;
import android.os.AsyncTask;

import com.lanveria.payment.R;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsUtil {

	
	private static final String tag = GoodsUtil.class.getSimpleName();

	public static final String KEY_LANVERIA_COIN = "pcoins";
	public static final String KEY_GAME_COIN = "pchips";


	/**
	 * Renames server keys to the keys BasicPayWorkFlow copies into its order request: pamount
	 * becomes amt and id becomes productId. Keys not listed here are stored unchanged.
	 */
	public static HashMap<String, String> keyTransfer = new HashMap<String, String>();
	static {
		// 金额：pamount
		keyTransfer.put("pamount", "amt");
		// 商品名称：getname
		keyTransfer.put("getname", "desc");
		// 商品ID：id
		keyTransfer.put("id", "productId");
	}

	public static void getGoodsList(final Context context,final String pmode,
			final Callback<List<Goods>> callback) {

		// The dialog is closed in the finally block of doInBackground, so it closes on success, on
		// an empty result and on an exception alike.
		BProgressDialogUtil.showDialog(context, context.getString(R.string.msg_loading_goods));

		new AsyncTask<String, Integer, List<Goods>>() {

			@Override
			protected List<Goods> doInBackground(String... params) {
				List<Goods> goodsList = new ArrayList<Goods>();
				
				
				try {
					String responseStr ="[]";
					
					HashMap<String, String> parameterMap =BConstant.getBasicInfoMap();
					String sid=parameterMap.get("sid");
					String appid=parameterMap.get("appid");
                    
					String url = BConstant.getGoodsApiUrl(sid, appid, pmode);
					
					BDebug.d(tag, "goods url: " + url);
					HashMap<String, String> requestParams = new HashMap<String, String>();
					requestParams.put("sid", sid);
					requestParams.put("appid", appid);
					requestParams.put("pmode", pmode);					
					
					
					HashMap<String, Object> result = BHttpRequest
							.requestNewGet(context, url, requestParams);
					
					
					
					if (result != null) {
						int code = (Integer) result.get("code");
						if (code == 200) {
							responseStr = result.get("result").toString();
							JSONObject responseJson = new JSONObject(responseStr);

							int resultCode = responseJson.getInt("code");
							if (resultCode == 200) {
								// If the inner code is not 200, responseStr still holds the whole
								// object, so the JSONArray constructor below throws and an empty
								// list is returned. If the request itself fails, the "[]" default
								// gives the same empty list.
								responseStr = responseJson.getJSONArray("result").toString();
							}
						}
					}				
					
					BDebug.i("product", "商品: "+responseStr);
					JSONArray array = new JSONArray(responseStr);
					
					/**
					 * isFirstPay==1 表示要处理首次充值的商品
					 * 
					 * **/
					boolean firstPayFlag = false;
					if(BConstant.getBasicInfoMap().containsKey("isFirstPay") && "1".equalsIgnoreCase(BConstant.getBasicInfoMap().get("isFirstPay"))){
						firstPayFlag = true;
					}
					
					for (int i = 0, length = array.length(); i < length; i++) {
						Goods goods = new Goods();
						boolean addFlag = true;
						
						HashMap<String, String> data = new HashMap<String, String>();
						JSONObject json = array.getJSONObject(i);
						Iterator<String> jsonKeys = json.keys();
						while (jsonKeys.hasNext()) {
							String key = jsonKeys.next();
							String value = json.optString(key);
							// When isFirstPay is "1", items whose first-pay key is "-1" are
							// dropped; otherwise, items marked "1" are dropped. Any other value
							// keeps the item, and the break only cuts short a map that is then
							// discarded.
							if(firstPayFlag && key.equalsIgnoreCase(Goods.GOOD_FIRST_PAY_KEY) && "-1".equalsIgnoreCase(value)){
								addFlag = false;
								break;
							}else if(!firstPayFlag && key.equalsIgnoreCase(Goods.GOOD_FIRST_PAY_KEY) && "1".equalsIgnoreCase(value)){
								addFlag = false;
								break;
							}else{//处理Key的转换
								// Example: {"id":"7","pamount":"1.99","pcoins":100} gives data
								// {productId=7, amt=1.99, pcoins=100}.
								String preKey = keyTransfer.get(key);
								data.put(preKey == null ? key : preKey,
										value);
							}
						}
						if(addFlag){
							goods.setParameterMap(data);
							// These read the original server keys, with 0 as the fallback for a
							// missing or non-numeric value; the example above gives 100 coins, 0
							// game coins and a price of 1.99.
							goods.setBLanveriaCoins(json.optInt(KEY_LANVERIA_COIN, 0));
							goods.setBGameCoins(json.optInt(KEY_GAME_COIN, 0));
							goods.setBPrice(json.optDouble("pamount", 0));
							goodsList.add(goods);
						}
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					BProgressDialogUtil.closeDialog(context);
				}
				return goodsList;
			}

			@Override
			protected void onPostExecute(List<Goods> result) {
				callback.onCallback(result);
			}

		}.execute("");
	}

	
	/**
	 * 直接请求
	 * @param pmode
	 */
	public static String getGoodsListInBackgroup(final String pmode){
            // Sends the same request as getGoodsList, but on the calling thread with a null
            // context, with no item parsing and no first-pay filter. It returns the array text on
            // success, "[]" when there is no response or the HTTP code is not 200, the whole
            // object when the inner code is not 200, and null on any exception.
            String responseStr = null;
				
				
				try {
					responseStr ="[]";
					
					HashMap<String, String> parameterMap =BConstant.getBasicInfoMap();
					String sid=parameterMap.get("sid");
					String appid=parameterMap.get("appid");
                    
					String url = BConstant.getGoodsApiUrl(sid, appid, pmode);
					
					BDebug.d(tag, "goods url: " + url);
					HashMap<String, String> requestParams = new HashMap<String, String>();
					requestParams.put("sid", sid);
					requestParams.put("appid", appid);
					requestParams.put("pmode", pmode);					
					
					
					HashMap<String, Object> result = BHttpRequest
							.requestNewGet(null, url, requestParams);
					
					
					
					if (result != null) {
						int code = (Integer) result.get("code");
						if (code == 200) {
							responseStr = result.get("result").toString();
							JSONObject responseJson = new JSONObject(responseStr);

							int resultCode = responseJson.getInt("code");
							if (resultCode == 200) {
								responseStr = responseJson.getJSONArray("result").toString();
							}
						}
					}				
					BDebug.i("product", "商品: "+responseStr);
					
					
				} catch (Exception e) {
					e.printStackTrace();
					responseStr = null;
				}
			return responseStr;
			
		
	}

}

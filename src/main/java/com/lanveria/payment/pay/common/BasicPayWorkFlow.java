/*
 * Creates a payment order on the server in an AsyncTask and hands the order to both a
 * ByPayCallback and the subclass. onPreExecute shows a loading dialog. doInBackground copies the
 * order fields from the goods parameters, adds the SIM's IMSI, lets onParamsReady adjust them and
 * sends a GET to getRequestURL. onPostExecute closes the dialog and passes the raw reply to
 * onGetResponse. The context is held weakly, so once it is collected the dialog and request calls
 * receive null.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.CollectionUtil;
import com.lanveria.payment.util.SimUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付创建订单请求的基类
 */
public abstract class BasicPayWorkFlow extends AsyncTask<HashMap<String, String>, Integer, String> {

	public static final String TAG = BasicPayWorkFlow.class.getSimpleName();
	
	public static final String MAP_KEY_RESULT = "result";
	
	/**
	 * A weak reference, so a pending task does not keep the context reachable.
	 */
	private WeakReference<Context> mContextRef;
	private String pmode;
	private ByPayCallback callback;
	
	public static final String RESPONSE_KEY_CODE = "code";
    public static final String RESPONSE_KEY_RESULT = "result";

    public static final String RESULT_KEY_RET="RET";
	
	
	public BasicPayWorkFlow(Context context, String pmode, ByPayCallback callback) {
		mContextRef = new WeakReference<Context>(context);
		this.pmode = pmode;
		this.callback = callback;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected String doInBackground(HashMap<String, String>... params) {
		// Only the first map is used; execute must be given at least one map, or this throws
		// ArrayIndexOutOfBoundsException.
		HashMap<String, String> goodsParams = params[0];
		String[] keysToCopy = {
				"sid",
				"appid",
				"sitemid",
				"pmode",
				"amt",
				"ptype",
				"mid",
                "productId"
		};
		HashMap<String, String> requestParams = CollectionUtil.copyFrom(goodsParams, keysToCopy);
		requestParams.put("imsi", SimUtil.getImsi(mContextRef.get()));
		// Subclasses can add or overwrite entries in requestParams here; the request is sent after
		// this returns.
		onParamsReady(goodsParams, requestParams);
		
		
		 String url = getRequestURL(goodsParams);
		 HashMap<String, Object> result = BHttpRequest.requestNewGet(mContextRef.get(), url, requestParams);
		 // This is the raw body text under "result", or null when there was no response. A null
		 // result leads to a toast instead of any callback.
		 String resultStr = result == null ? null : (String)result.get("result");
		 BDebug.d(TAG, "result = " +resultStr);
		 
		 return resultStr;

	}
	
	protected String getRequestURL(HashMap<String, String> goodsParams) {
		return BConstant.getPayApiCnHost(mContextRef.get(),BConstant.NEW_PAYMENT_HOST_KEY,goodsParams) + "payment/create";
	}
	
	protected abstract void onOrderCreated(String order, 
			HashMap<String, String> requestParams);
	
	private void onGetResponse(String resultStr) {

		try {
			JSONObject responseJSON = new JSONObject(resultStr);
			int code = responseJSON.getInt(RESPONSE_KEY_CODE);			
			
			BDebug.d(TAG, "code = " + code);
			if (code == 200) {
				JSONObject resultJSON = responseJSON.getJSONObject(RESPONSE_KEY_RESULT);
				
				String orderId = resultJSON.getString("ORDER");
				// A missing ORDER throws and is reported as a failure, but a blank ORDER ends here
				// with no callback at all.
				if (orderId != null && orderId.trim().length() > 0) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.putAll(BConstant.getParameterMap());
					// The server's result fields are added after the shared parameter map, so on a
					// duplicate key the server value wins.
					params.putAll(BUtility.jsonToMap(resultJSON.toString()));
					// The external callback hears of the order before the subclass hook runs.
					callback.onOrderCreated(orderId, pmode, params);
					onOrderCreated(orderId, params);
				}
			} else {
				// Any non-200 code, or a JSON error anywhere above, reports STATUS_FAILURE
				// together with the raw reply.
				callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, resultStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, resultStr);
		}
	}
	
	protected void onParamsReady(HashMap<String, String> goodsParams, HashMap<String, String> goodsRequestParams) {
	}
	
	@Override
	protected void onPreExecute() {
		BProgressDialogUtil.showDialog(mContextRef.get(), BConstant.getLoadingAlert(mContextRef.get(), BConstant.LOADING_ALERT_KEY));
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(String result) {
		BProgressDialogUtil.closeDialog(mContextRef.get());
		if (!isCancelled()) {
			if (result != null) {
				onGetResponse(result);
			} else if (mContextRef.get() != null) {
				Toast.makeText(mContextRef.get(), BConstant.LOADING_FAIL, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		// A cancelled task never reaches onPostExecute: it closes the dialog here and reports nothing.
		BProgressDialogUtil.closeDialog(mContextRef.get());
		super.onCancelled();
	}
	
	
	
	
	public Context getContext() {
		return mContextRef.get();
	}
	
	public ByPayCallback getCallback() {
		return callback;
	}

    public String getPmode() {
        return pmode;
    }


}

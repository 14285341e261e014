/*
 * Base AsyncTask for creating an order, with the result type T chosen by the subclass. It shows a
 * loading dialog before the work starts and closes it afterwards. It then passes the result, null
 * included, to a LanveriaOrderCreateCallback. The PARAM_ constants name keys a subclass reads from
 * the parameter map.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BProgressDialogUtil;

import java.util.HashMap;

public class CreateOrderTask<T> extends AsyncTask<HashMap<String, String> , Integer, T > {
    public static final String TAG = CreateOrderTask.class.getSimpleName();
    
    protected LanveriaOrderCreateCallback<T> mOrderCallback;
    
    protected static final String PARAM_SID = "sid";
    protected static final String PARAM_APP_ID = "appid";
    protected static final String PARAM_SITE_USER_ID = "sitemid";
    protected static final String PARAM_PAY_TYPE = "pmode";
    protected static final String PARAM_SUM = "amt";
    protected static final String PARAM_PRODUCT_TYPE = "ptype";
    /**
     * Goods maps built by GoodsUtil.getGoodsList store this value under productId, not id.
     */
    protected static final String PARAM_PRODUCT_ID = "id";
    
    /**
     * The context is held strongly here, unlike the weak reference in BasicPayWorkFlow.
     */
    protected Context mContext;

    public CreateOrderTask(Context context, LanveriaOrderCreateCallback<T> callback) {
        mContext = context;
        mOrderCallback = callback;
    }
    
    /**
     * paramas[0]: 支付中创建订单的请求参数，调用时需要对应的键值，例：[sid:1, appid:12374, sum:1.8]
     */
    @Override
    protected T doInBackground(HashMap<String, String>... paramas) {
        // Returning null here makes onPostExecute show the failure toast and call the callback
        // with null, unless a subclass overrides this method.
        return null;
    }
    
    
    @Override
    protected void onPreExecute() {
        BProgressDialogUtil.showDialog(mContext, BConstant.getLoadingAlert(mContext, BConstant.LOADING_ALERT_KEY));
        super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(T result) {
        // A cancelled task never gets here; onCancelled closes the dialog.
        BProgressDialogUtil.closeDialog(mContext);
        if (!isCancelled()) {
            // Null is the only failure signal; the callback is still called with it after the
            // toast.
            if (result == null) {//订单创建失败
                Toast.makeText(mContext, "Failed to create order!", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
            if (mOrderCallback != null) {
                mOrderCallback.onCallback(result);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
   
    @Override
    protected void onCancelled() {
        BProgressDialogUtil.closeDialog(mContext);
        super.onCancelled();
    }
}

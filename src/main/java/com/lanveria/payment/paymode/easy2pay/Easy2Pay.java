/*
 * Builds and sends an SMS payment for Malaysian and Thai operators. doLanveriaPayment stores the
 * order id and detects the current operator. It picks a message body and target number through
 * createSmsContentAndTarget and its two country helpers, then hands them to an SmsTask whose
 * callback reports success. The helpers read the orderId field, so it must be set before they run.
 * Any exception while building the message ends in a failure callback instead.
 */
package com.lanveria.payment.paymode.easy2pay;

import android.content.Context;
import android.util.Pair;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.Callback;
import com.lanveria.payment.util.Operator;
import com.lanveria.payment.util.SmsTask;

import java.util.HashMap;

/**
 * 短信支付模式。创建指定格式的短信内容，发送
 * 以短信的形式给运营商发送一条指定号码的短信。<br>
 * [东南亚版]
 *
 */
public class Easy2Pay implements LanveriaPayable {

    /**
     * log标签*/
    static final String tag = Easy2Pay.class.getSimpleName();
    /**
     * Used for operator detection and passed to the SmsTask created on each payment.
     */
    private Context mContext;
    /**
     * Set at the start of each payment and read by both country helpers, which append it to the
     * message body.
     */
    private String orderId;

    /**泰国短信尾号，带有运营商标识*/
    public static final String KEY_THAILAND_SMS_SUFFIX = "ThailandSmsSuffix";
    /**游戏的唯一标识*/
    public static final String KEY_MERCHANT_ID = "MerchantId";

    public Easy2Pay(Context context){
        mContext = context;
    }

    @Override
    public void doLanveriaPayment(String orderId, String ext,
            HashMap<String, String> paramMap,
            final ByPayCallback callback) {

        try {
            this.orderId = orderId;
            Operator operator = Operator.getCurrentOperator(mContext);
            Pair<String, String> smsContentAndTarget = createSmsContentAndTarget(operator, paramMap);
            // first is the message body and second is the target number; the anonymous callback
            // forwards whatever string SmsTask hands it as the success message.
            new SmsTask(mContext, smsContentAndTarget.first, smsContentAndTarget.second,
                    new Callback<String>() {
                        @Override
                        public void onCallback(String arg) {
                            callback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, arg);
                        }
                    });
        } catch (Exception ex) {
            // Any exception thrown while building the message is reported with the
            // create-order-failed code and the exception's message. For example, a missing amt
            // entry on the Malaysian path fails on amt.length().
            callback.onPayFailure(LanveriaPayResultCodes.STATUS_CREATE_ORDER_FAILED, ex.getMessage());
            ex.printStackTrace();
        }
    }

    // 根据运营商的不同创建不同的短信内容
    private Pair<String, String> createSmsContentAndTarget(Operator operator,
            HashMap<String, String> otherInfo) {
        Pair<String, String> smsContentAndTarget = null;
        switch (operator) {
        case MalaysiaMaxis:
        case MalaysiaCelcom:
        case MalaysiaDiGi:
            smsContentAndTarget = createMalaysiaSmsContentAndTarget(operator, otherInfo);
            break;

        case ThailandAis:
        case ThailandDtac:
        case ThailandTrueMove:
            smsContentAndTarget = createThailandSmsContentAndTarget(operator, otherInfo);
            break;

        // Operators outside both country groups fall back to the Thai message format.
        default: // 默认泰国
            smsContentAndTarget = createThailandSmsContentAndTarget(operator, otherInfo);
            break;
        }

        return smsContentAndTarget;
    }

    // 创建马来西亚的短信内容
    private Pair<String, String> createMalaysiaSmsContentAndTarget(Operator operator,
            HashMap<String, String> otherInfo) {
        String merchantId = null;
        String smsContent = null;
        String smsNumber = null;

        String amt = otherInfo.get("amt"); // 商品的价格
        // A one-character price is zero-padded to two digits, so amt "5" becomes "05".
        if (amt.length() == 1) {
            amt = "0" + amt;
        }
        merchantId = otherInfo.get(KEY_MERCHANT_ID); // 每一个游戏都有唯一的id标识
        // The int 5 is joined as text before the price, not added to it: amt "05" gives "505
        // <merchantId> <orderId>", and amt "10" gives "510 <merchantId> <orderId>".
        smsContent = 5 + amt + " " + merchantId + " " + orderId;

        switch (operator) {
        case MalaysiaMaxis:
            smsNumber = "26770";
            break;

        case MalaysiaCelcom:
            smsNumber = "39389";
            break;

        case MalaysiaDiGi:
            smsNumber = "22200";
            break;

        default:
            break;
        }

        return new Pair<String, String>(smsContent, smsNumber);
    }

    // 创建泰国的短信内容
    private Pair<String, String> createThailandSmsContentAndTarget(Operator operator,
            HashMap<String, String> otherInfo) {
        String merchantId = null;
        String smsContent = null;
        String smsNumber = null;

        merchantId = otherInfo.get(KEY_MERCHANT_ID); // 每一个游戏都有唯一的id标识
        String thailandSmsSuffix = otherInfo.get(KEY_THAILAND_SMS_SUFFIX); // 带有运营商的信息
        // Thai messages carry no price, only the merchant id and the order id separated by a
        // space.
        smsContent = merchantId + " " + orderId;
        // Only AIS gets the 42105 prefix; Dtac, TrueMove and any fallback operator use 42100. The
        // caller-supplied suffix is then appended, so suffix "12" on Dtac gives the target
        // 4210012.
        String smsNumberPrefix = (operator == Operator.ThailandAis) ?
                "42105" :
                "42100";
        smsNumber = smsNumberPrefix + thailandSmsSuffix;

        return new Pair<String, String>(smsContent, smsNumber);
    }

}

/*
 * Reports game lifecycle events to LanveriaADUtil.push, each as a new parameter map plus a fixed
 * event code: 1 for open, 2 for register, 3 for login, 4 for play and 5 for payment. Every map
 * starts from getParamMap with the Facebook app id, and the payment path adds the amount and a
 * currency code. Each public method prints its own name to standard output before pushing.
 */
package com.lanveria.app.common;

import android.content.Context;

import com.lanveria.admobile.util.LanveriaADUtil;

import java.util.HashMap;

public class LanveriaSdk {

    private static HashMap<String, String> getParamMap() {
        HashMap<String, String> params = new HashMap<String, String>();
        // 填写Facebook ID
        params.put("fb_appId", "YOUR_FACEBOOK_APP_ID");
        return params;
    }

    public static void openGame(Context context) {
        System.out.println("openGame");
        LanveriaADUtil.push(context, getParamMap(), 1);

    }

    public static void loginGame(Context context) {
        System.out.println("loginGame");
        LanveriaADUtil.push(context, getParamMap(), 3);
    }

    public static void registerUser(Context context) {
        System.out.println("registerUser");
        LanveriaADUtil.push(context, getParamMap(), 2);
    }

    public static void playGame(Context context) {
        System.out.println("playGame");
        LanveriaADUtil.push(context, getParamMap(), 4);
    }

    public static void payMoney(Context context, String pay_money) {
        System.out.println("payMoney");
        HashMap<String, String> params = getPayParamMap(pay_money);
        LanveriaADUtil.push(context, params, 5);
    }

    private static HashMap<String, String> getPayParamMap(String pay_money) {
        // getParamMap returns a new map on each call, so the payment keys added here never show up
        // in later non-payment events.
        HashMap<String, String> params = getParamMap();

        // 支付的金额
        params.put("pay_money", pay_money);
        // 用户选择的币种
        params.put("currencyCode", "");
        return params;
    }
}

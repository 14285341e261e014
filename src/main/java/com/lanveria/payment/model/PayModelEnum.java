/*
 * Lists each supported payment mode with its server pmode id, its interface type (sdk, web or
 * sms), an icon key, display text and two optional filter classes. getModelByPmode and
 * getSupportedPmode map between server ids and constants. needFiltered decides at run time whether
 * a mode is hidden, and filterGoods prunes the goods shown for a mode. Filters are given as
 * classes and created with newInstance on every call, so each needs an accessible no-argument
 * constructor.
 */
package com.lanveria.payment.model;

import android.content.Context;

import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.goods.GoodsFilter;
import com.lanveria.payment.paymode.easy2pay.Easy2PayFilter;
import com.lanveria.payment.paymode.fortumo.FortumoFilter;
import com.lanveria.payment.paymode.twsms.TwMainlySmsFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式定义
 * 
 * 如果支持一种新的支付方式，则需要添加对应的定义。
 * 
 * 如果某支付方式需要对支付的当前条件进行一些检查，如是否存在某应用、是否安装了某应用，则需要实现
 * {@link PayModelFilter } 接口，   在{@link PayModelEnum#PayModelEnum(String, String, String, String, Class, Class)} 时传入
 * 
 * 如果某一种支付需要对当前支持的商品进行过滤，则需要实现 {@link GoodsFilter} 接口，  在{@link PayModelEnum#PayModelEnum(String, String, String, String, Class, Class)} 时传入
 * 
 */

public enum PayModelEnum {

	MY_CARD("11", "sdk", "mycard", ""),
	
	MYCARD_ATM("354", "web",						"mycardatm",""),
	
	MYCARD_MOBILE("49", "web",				"mycardmob",""),
	
	CHECKOUT("12", "sdk",						"checkout", ""),
	
	TAIWAN_SMS("197", "sms",						"tw_sms"				, ""									, null, TwMainlySmsFilter.class),

	FORTUMO("239", "sms",							"fortumo", ""									, null, FortumoFilter.class),
	
	/**
	 * Easy2PayFilter fills both slots, so it acts as both the goods filter and the availability
	 * filter; the two Easy2Pay constants differ only in pmode.
	 */
	EASY_2_PAY_MALAYSIA("161", "sms",				"easy2pay"			, ""									, Easy2PayFilter.class, Easy2PayFilter.class),
	EASY_2_PAY_THAILAND("209", "sms",				"easy2pay"			, ""									, Easy2PayFilter.class, Easy2PayFilter.class),
	
	JMT("240", "sms",							"jmt"				, ""                       ),
	NGANLUONG("18", "sdk",							"nganluong"			, ""                      ),
	UNIPAY("56", "web",							"unipay"			, ""),
	MOL_MOBILE("153", "web",						"mol_mobile"		, ""),
	INFOBIP("134", "sms",						"infobip"			, ""),
	TRUEMONEY("152", "sdk",							"truemoney"			, ""),
	ZINGMOBILE("147", "sms",							"zingmobile"			, ""),
	
	CODA_INDOSAT("269", "sdk",						"coda_indosat"		, ""),
	CODA_ESIA("268", "sdk",							"coda_esia"			, ""),
	
	
	MIMOPAY_UPOINT("205", "sms",						"mimopay_upoint"	, ""),
	
	PAYSBUY("107", "web",						"paysbuy"			, ""),

	TWMOBILE("247", "sms",						"tw_mobile"			, ""),

	TW_BIANLIFU("285", "sms",					"bianlifu"			, ""	, null, TwMainlySmsFilter.class)
	;

	
	 
	
	/**
	 * 界面方式，
	 * sdk：调用sdk显示，无webview 之类显示界面
	 * web：直接打开网页
	 * sms：直接用短信进行支付
	 */
	public static final String PAY_TYPE_SDK = "sdk";
	public static final String PAY_TYPE_WEB = "web";
	public static final String PAY_TYPE_SMS = "sms";
	private Class<? extends PayModelFilter> modelFilterClass;// 运行时条件过滤，根据此过滤器判断此支付方式是否可用
	private Class<? extends GoodsFilter> goodsFilterClass;//商品过滤，用于商品列表显示时对商品进行过滤，防止某些商品不想显示出来
	
	public final String pmode;		//支付方式Id
	public final String payType;	//支付方式类型
    public final String imgUrl; 	//支付方式图标url
	public final String showValue;  //显示的文字描述

	
	
	private PayModelEnum(String pmode, String payType, String imgUrl, String showValue) {
		this(pmode, payType, imgUrl, showValue, null, null);
	}

	/**
	 * Argument order is goods filter first, then mode filter. TAIWAN_SMS, FORTUMO and TW_BIANLIFU
	 * set only the mode filter.
	 */
	private PayModelEnum(String pmode, String payType, String imgUrl, String showValue, Class<? extends GoodsFilter> goodsFilterClass, Class<? extends PayModelFilter> modelFilterClass){
		this.pmode = pmode;
		this.payType = payType;
		this.imgUrl = imgUrl;
		this.showValue = showValue;
		this.goodsFilterClass = goodsFilterClass;
		this.modelFilterClass = modelFilterClass;
	}

	public boolean isPayBySDK(){
		return PAY_TYPE_SDK.equals(payType);
	}


	/**
	 * Scans the constants in declaration order and returns the first match, or null for an unknown
	 * id; a null pmode throws NullPointerException.
	 */
	public static PayModelEnum getModelByPmode(String pmode) {
		for (PayModelEnum pme : values()) {
			if (pmode.equals(pme.pmode))
				return pme;
		}
		return null;
	}
	
	/**
	 * Ids come in declaration order, one per constant, so the list has 21 entries.
	 */
	public static List<String> getSupportedPmode() {
		List<String> pmodes =  new ArrayList<String>();
		for (PayModelEnum pme : values()) {
			pmodes.add(pme.pmode);
		}
		return pmodes;
	}

	/**
	 * The filter edits the given list in place. If the filter cannot be created or throws, the
	 * exception is only printed and the method returns normally.
	 */
	public void filterGoods(Context context, List<Goods> goods){
		if(goodsFilterClass != null){
			try {
				goodsFilterClass.newInstance().doFilter(context, goods);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true only when a mode filter exists and reports true. A missing filter or any
	 * exception counts as false, which keeps the mode visible.
	 */
	public boolean needFiltered(Context context){
		boolean filter = false;
		if(modelFilterClass != null){
			try {
				filter = modelFilterClass.newInstance().needFiltered(context);
			} catch (Exception e) {}
		}
		return filter;
	}
	


}

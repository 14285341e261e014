/*
 * Maps the SIM's MCC+MNC code to an operator by scanning each constant's code list in declaration
 * order, falling back to Unknown. A non-null debug index picks an operator by idInServer before
 * the SIM is read.
 */
package com.lanveria.payment.util;

import android.content.Context;

/**
 * 运营商：按 SIM 卡的 MCC+MNC 识别。idInServer 是上报给支付服务器的运营商编号，与序号相同，
 * 调试时 BConstant.DEBUG_PSEUDO_OPERATOR_INDEX（debugOperator）按这个编号指定运营商。
 */
public enum Operator {

	/**
	 * Has no codes, so it is returned only as the fallback or for debug index 0.
	 */
	Unknown(0),
	// 中国
	ChinaMobile(1, "46000", "46002", "46004", "46007", "46008"),
	ChinaUnion(2, "46001", "46006", "46009"),
	ChinaTelecom(3, "46003", "46005", "46011"),
	// 马来西亚
	MalaysiaMaxis(4, "50212", "50217"),
	MalaysiaCelcom(5, "50213", "50219"),
	MalaysiaDiGi(6, "50216", "50210"),
	// 泰国
	ThailandAis(7, "52001", "52003"),
	ThailandDtac(8, "52005", "52018"),
	ThailandTrueMove(9, "52004", "52099", "52000"),
	// 台湾
	TaiwanDaGeDa(10, "46697", "46699", "46693"),
	TaiwanZhongHua(11, "46692"),
	TaiwanYuanChuan(12, "46601", "46603"),
	TaiwanWeiBao(13, "46689"),
	TaiwanYaTai(14, "46605");

	public final int idInServer;
	private final String[] mccMncs;

	private Operator(int idInServer, String... mccMncs) {
		this.idInServer = idInServer;
		this.mccMncs = mccMncs;
	}

	/**
	 * 当前 SIM 卡的运营商，识别不了时为 Unknown，不会返回 null
	 */
	public static Operator getCurrentOperator(Context context) {
		// A debug index that matches no idInServer falls through to SIM detection. Example: index
		// 11 returns TaiwanZhongHua without reading the SIM.
		Integer index = BConstant.DEBUG_PSEUDO_OPERATOR_INDEX;
		if (index != null) {
			for (Operator operator : values()) {
				if (operator.idInServer == index) {
					return operator;
				}
			}
		}
		// An empty code (no SIM or no telephony service) matches nothing and gives Unknown.
		String mccMnc = SimUtil.getMccMncNumber(context);
		for (Operator operator : values()) {
			for (String code : operator.mccMncs) {
				if (code.equals(mccMnc)) {
					return operator;
				}
			}
		}
		return Unknown;
	}
}

/*
 * Groups fixed integer Pmode codes as public static final compile-time constants, which javac
 * copies into every class that reads them, so changing one needs those classes recompiled.
 */
package com.lanveria.enginecdd;

public class Constant {
	public static final int fortumoPmode= 99;
	public static final int codaPmode= 104;
	public static final int codaSdkPmode= 268;
	public static final int mogplayPmode =46;
	public static final int unipinPmode= 56;
	public static final int checkOutPmode= 12;
	public static final int xlPmode= 147;
	public static final int mimopayPmode= 116;
	public static final int momopayUpointPmode= 205;//UPoint方式momopay移动内购
}

/*
 * Calls Lua's androidIdPay with one JSON order per pay mode and checks, through LuaSide, how many
 * answers came back and what they carried. setPaid flips a static paid flag on IabHelper and
 * CodaSDK, so the same orders can end unpaid, with a null answer, or paid. StartMobilePay and
 * StartWeiXinPay are checked the same way through IAPResponseInfo.
 */
package com.lanveria.cdd.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.codapayments.sdk.CodaSDK;
import com.lanveria.enginecdd.Game;
import com.lanveria.launcher.Steps;
import com.lanveria.payment.paymode.checkout.util.IabHelper;
import com.lanveria.util.LuaSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AndroidIdPayTest {

	private static final String PLAY = "{\"goodinfo\":[12,\"gold_1\"],\"orderinfo\":{\"orderid\":\"A12\"}}";
	private static final String CODA = "{\"goodinfo\":[268],\"payDebug\":1,\"codaSdkOrderInfo\":{\"apiKey\":\"k\",\"orderId\":\"A268\","
			+ "\"country\":360,\"currency\":360,\"items\":[{\"item\":\"Gold\",\"code\":\"g1\",\"price\":15000,\"type\":1}]}}";

	/**
	 * Sets the parameter, makes the call, then waits 500 ms so the pay flow's posted work and any
	 * answer arrive before the checks.
	 */
	private static void pay(String json) {
		Steps.run("set androidIdPay androidIdPay_parm " + json);
		Steps.run("call androidIdPay");
		Steps.run("wait 500");
	}

	private static void setPaid(Class<?> standIn, boolean paid) throws Exception {
		Field f = standIn.getDeclaredField("paid");
		f.setAccessible(true);
		// A static field, hence the null receiver; tests reset it to false in finally.
		f.setBoolean(null, paid);
	}

	@Test
	public void startPayChannelsAnswerUnpaidOnceEvenAfterGameIsRecreated() {
		for (String call : new String[] { "StartMobilePay", "StartWeiXinPay" }) {
			// Each pass relaunches the game, and each call still answers exactly once, with no
			// value.
			Steps.launch();
			Steps.run("set IAPPayInfo json_data {\"order\":\"W1\",\"amount\":6}");
			Steps.run("call " + call);
			Steps.run("wait 300");
			assertNull(LuaSide.answer("IAPResponseInfo"));
			assertEquals(1, LuaSide.count("IAPResponseInfo"));
		}
	}

	@Test
	public void everyPayModeAnswersUnpaid() {
		Steps.launch();
		String[] modes = { PLAY,
				"{\"goodinfo\":[147,\"gold_1\",\"\",20000],\"orderinfo\":{\"orderid\":\"A147\"}}",
				"{\"goodinfo\":[205,\"gold_1\"],\"sitemid\":\"u7\",\"orderinfo\":{\"orderid\":\"A205\"}}",
				"{\"goodinfo\":[99,\"gold_1\"],\"channel\":3,\"marketappid\":11,\"marketsid\":22,\"sitemid\":\"u7\",\"orderinfo\":{\"orderid\":\"A99\"}}",
				CODA };
		for (int i = 0; i < modes.length; i++) {
			pay(modes[i]);
			// Answers accumulate: after the third order, the two earlier answers plus this one
			// give 3.
			assertEquals(modes[i], i + 1, LuaSide.count("androidIdPay"));
			assertNull(modes[i], LuaSide.answer("androidIdPay"));
		}
		// the Play purchase asked for the goods with the order as payload; the Fortumo screen has closed
		Intent buy = Steps.started().get(0);
		assertEquals("gold_1", buy.getStringExtra("ITEM_ID"));
		assertEquals("A12", buy.getStringExtra("DEVELOPER_PAYLOAD"));
		assertTrue(Steps.front() instanceof Game);
	}

	@Test
	public void paidStandInsAnswerSuccess() throws Exception {
		Steps.launch();
		setPaid(IabHelper.class, true);
		setPaid(CodaSDK.class, true);
		try {
			pay(PLAY);
			String play = LuaSide.answer("androidIdPay");
			// The paid PLAY answer carries order A12 as developerPayload plus the purchase data
			// marker, and the CODA order answers 0.
			assertTrue(play, play.contains("\"developerPayload\":\"A12\"") && play.contains("-INAPP_PURCHASE_DATA-"));
			pay(CODA);
			assertEquals("0", LuaSide.answer("androidIdPay"));
		} finally {
			setPaid(IabHelper.class, false);
			setPaid(CodaSDK.class, false);
		}
	}

	@Test
	public void unknownModeOrMissingGoodinfoGetsNoAnswer() {
		Steps.launch();
		pay("{\"goodinfo\":[7],\"orderinfo\":{\"orderid\":\"A7\"}}");
		pay("{\"orderinfo\":{\"orderid\":\"A0\"}}");
		// An unknown goodinfo number and a missing goodinfo both give no answer and start no
		// activity.
		assertEquals(0, LuaSide.count("androidIdPay"));
		assertTrue(Steps.started().isEmpty() && Steps.front() instanceof Game);
	}
}

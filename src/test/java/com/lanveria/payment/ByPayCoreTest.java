package com.lanveria.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.telephony.SmsManager;

import com.lanveria.launcher.Steps;
import com.lanveria.stub.engine.LuaEngine;
import com.lanveria.stub.server.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** initByPay, the Lua shop cache and direct pay by SMS and web, against the pay server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ByPayCoreTest {
	/** payCnHost as Lua gives it (no trailing slash: the SDK adds it). */
	private static String host;

	@Before
	public void launch() {
		Steps.launch();
		Steps.run("server");
		host = LocalServer.url("/pay");
	}

	@Test
	public void initByPayReportsTheListedPayModesTheSimKeepsAndRefusesMissingBasics() throws Exception {
		init("4", "");
		JSONObject result = new JSONObject(LuaEngine.getString("onByPayInitFinish", "onByPayInitFinish_result"));
		JSONArray models = new JSONArray(result.getString("supportPayModels"));
		String pmodes = "";
		for (int i = 0; i < models.length(); i++) {
			pmodes += new JSONObject(models.getString(i)).getString("pmode") + " ";
		}
		// Malaysia Maxis: the Taiwan-only modes 197 and 285 are filtered out.
		assertEquals("12 239 161 209 247 11 49 354 ", pmodes);
		assertEquals("8", result.getString("count"));

		for (String key : new String[] { "sid", "appid", "sitemid", "mid", "payCnHost" }) {
			int before = count("/pay/appv2/channels");
			init("4", key);
			assertEquals(key, before, count("/pay/appv2/channels"));
		}
	}

	@Test
	public void getShopAnswersFromTheRequestshopCacheWithoutNames() throws Exception {
		init("4", "");
		Steps.run("set getShop getShop_parm {\"isOnlyGoogle\":0}");
		Steps.run("call getShop");
		assertTrue(last().contains("getShop.CallResult=1"));

		Steps.run("call requestshop");
		Steps.run("wait 2000");
		Steps.run("call getShop");
		JSONArray shop = new JSONObject(LuaEngine.getString("getShop", "getShop_result")).getJSONArray("shop");
		// 197 is cached too, but Maxis does not offer it.
		assertEquals(3, shop.length());
		assertEquals(161, shop.getJSONObject(2).getInt("pmode"));
		JSONObject item = shop.getJSONObject(2).getJSONArray("data").getJSONObject(0);
		assertEquals("1611", item.getString("id"));
		assertFalse(item.has("getname"));

		Steps.run("set getShop getShop_parm {\"isOnlyGoogle\":1}");
		Steps.run("call getShop");
		shop = new JSONObject(LuaEngine.getString("getShop", "getShop_result")).getJSONArray("shop");
		assertEquals(1, shop.length());
		assertEquals(12, shop.getJSONObject(0).getInt("pmode"));
	}

	@Test
	public void easy2PaySendsTheOrderSmsToTheOperatorsNumberAfterConfirming() {
		init("4", "");
		pay("161", "3");
		Steps.run("press pay_dialog_ok");
		Steps.run("wait 1500");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("26770", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().matches("503 7301 161\\d+"));
		assertTrue(ShadowToast.showedToast("orderid:" + sms.getText().split(" ")[2]));

		// Thailand (AIS) asks first too, then texts 42105 + the server's suffix.
		init("7", "");
		pay("209", "49");
		Steps.run("press pay_dialog_ok");
		Steps.run("wait 1500");
		sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("4210521", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().matches("7301 209\\d+"));
	}

	@Test
	public void webPayCreatesTheOrderThenOpensThePayPage() {
		init("0", "");
		pay("354", "150");
		Uri page = Steps.started().get(Steps.started().size() - 1).getData();
		assertEquals(LocalServer.url("/pay/web/order"), page.toString().split("\\?")[0]);
		assertTrue(page.getQueryParameter("order").startsWith("354"));
		assertEquals("150", page.getQueryParameter("amt"));
	}

	@Test
	public void badAmountCancelAndUnreachableServerEndThePayment() {
		init("4", "");
		int orders = count("/pay/pmodepayment/limit");
		pay("239", "abc");
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.msg_param_format_invalid)));
		pay("161", "3");
		Steps.run("press pay_dialog_cancle");
		Steps.run("wait 500");
		assertTrue(ShadowToast.showedToast("fail:PAY CANCEL"));
		assertEquals(orders, count("/pay/pmodepayment/limit"));

		host = "http://127.0.0.1:9/pay/";
		init("4", "");
		pay("239", "1");
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.msg_loading_failed_try_again)));
	}

	/** initByPay for a SIM of that operator id, without the key left out. */
	private static void init(String operator, String leftOut) {
		Steps.run(("set initByPay initByPay_parm {\"sid\":\"7\",\"appid\":\"1001\",\"sitemid\":\"u42\",\"mid\":\"42\","
				+ "\"gameVersion\":\"1.0\",\"debugOperator\":\"" + operator + "\",\"payCnHost\":\"" + host + "\",\"goodsApi\":\""
				+ LocalServer.url("/pay/product/get?sid=%s&appid=%s&pmode=%s") + "\"}").replace("\"" + leftOut + "\":", "\"x\":"));
		Steps.run("call initByPay");
		Steps.run("wait 2000");
	}

	private static void pay(String pmode, String amount) {
		Steps.run("set payByPayDirect payByPayDirect_parm {\"pamount\":\"" + amount + "\",\"ptype\":\"1\",\"getname\":\"chips\","
				+ "\"pmode\":\"" + pmode + "\",\"flow\":\"1\",\"pchips\":\"1000\",\"productId\":\"1\"}");
		Steps.run("call payByPayDirect");
		Steps.run("wait 1500");
	}

	private static String last() {
		List<String> calls = Steps.calls();
		return calls.get(calls.size() - 1);
	}

	private static int count(String path) {
		int n = 0;
		for (LocalServer.Request r : LocalServer.received()) {
			if (r.path.equals(path)) {
				n++;
			}
		}
		return n;
	}
}

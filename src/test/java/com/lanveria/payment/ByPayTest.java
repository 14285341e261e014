/*
 * Drives the payment SDK the way Lua does, with LocalServer answering the SDK's requests under
 * /pay. initByPay with an operator id decides which pay modes apply; requestshop and getShop, the
 * shop view, or payByPayDirect then run a payment. Results are read from the toasts the callbacks
 * show, from Lua answers, from texts sent through the SmsManager shadow, and from counts of server
 * requests made after setUp's mark. The billing classes answer unpaid unless setPaid sets their
 * static paid flag, and tearDown clears all four flags and tells the SDK the game is destroyed, so
 * no state carries into the next test.
 */
package com.lanveria.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.ViewGroup;

import com.lanveria.launcher.Steps;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.BasicPayWorkFlow;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.bianlifu.BianLiFuPay;
import com.lanveria.payment.paymode.checkout.CheckoutPay;
import com.lanveria.payment.paymode.checkout.util.IabHelper;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.view.LanveriaPayDView;
import com.lanveria.stub.server.LocalServer;
import com.lanveria.util.LuaSide;
import com.taiwanmobile.pt.iap.inAppPurchase;
import com.walkgame.measy.client.MeasyClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mp.MpUtils;

/** The payment SDK as Lua drives it, against the pay server stand-in; the billing stand-ins answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ByPayTest {
	/** payCnHost as Lua gives it (no trailing slash: the SDK adds it). */
	private static String host;
	/**
	 * Index into LocalServer.received() taken in setUp; count() looks only at requests after it.
	 */
	private static int seen;

	@Before
	public void launch() {
		Steps.launch();
		// The "server" step runs before host is built from LocalServer.url and before the request
		// mark is taken.
		Steps.run("server");
		host = LocalServer.url("/pay");
		seen = LocalServer.received().size();
	}

	@After
	public void tearDown() throws Exception {
		// The paid flags are static, so one test that sets them would otherwise make later tests
		// see successful payments.
		for (Class<?> c : new Class<?>[] { IabHelper.class, inAppPurchase.class, MeasyClient.class, MpUtils.class }) {
			setPaid(c, false);
		}
		ByPayApi.notifyDestroy();
	}

	@Test
	public void initByPayReportsTheListedPayModesTheSimKeepsAndRefusesMissingBasics() throws Exception {
		init("4", "");
		JSONObject result = new JSONObject(LuaSide.answer("onByPayInitFinish"));
		JSONArray models = new JSONArray(result.getString("supportPayModels"));
		String pmodes = "";
		// Each model is a JSON string inside the array, so it is read as a string and parsed again
		// to get its pmode.
		for (int i = 0; i < models.length(); i++) {
			pmodes += new JSONObject(models.getString(i)).getString("pmode") + " ";
		}
		// Malaysia Maxis: the Taiwan-only modes 197 and 285 are filtered out.
		assertEquals("12 239 161 209 247 11 49 354 ", pmodes);
		assertEquals("8", result.getString("count"));

		// init replaces the key with "x", so initByPay sees it as missing. The count stays at 1,
		// the channels request from the full init above, which shows that each init with a missing
		// key sent no request.
		for (String key : new String[] { "sid", "appid", "sitemid", "mid", "payCnHost" }) {
			init("4", key);
			assertEquals(key, 1, count("appv2/channels"));
		}
	}

	@Test
	public void getShopAnswersFromTheRequestshopCacheWithoutNames() throws Exception {
		init("4", "");
		// Before requestshop nothing is cached, so getShop reports failure and ask gives null.
		assertNull(LuaSide.ask("getShop", "{\"isOnlyGoogle\":0}"));

		LuaSide.call("requestshop");
		Steps.run("wait 2000");
		JSONArray shop = new JSONObject(LuaSide.ask("getShop")).getJSONArray("shop");
		// 197 is cached too, but Maxis does not offer it.
		assertEquals(3, shop.length());
		// The third entry is pmode 161, and its first goods item keeps its id but not its getname
		// field.
		assertEquals(161, shop.getJSONObject(2).getInt("pmode"));
		JSONObject item = shop.getJSONObject(2).getJSONArray("data").getJSONObject(0);
		assertEquals("1611", item.getString("id"));
		assertFalse(item.has("getname"));

		// With isOnlyGoogle set to 1, only pmode 12 is left.
		shop = new JSONObject(LuaSide.ask("getShop", "{\"isOnlyGoogle\":1}")).getJSONArray("shop");
		assertEquals(1, shop.length());
		assertEquals(12, shop.getJSONObject(0).getInt("pmode"));
	}

	@Test
	public void shopViewListsPayModesAndGoodsPaysTheChosenGoodsAndIsRemoved() {
		init("10", "");
		Activity game = Steps.front();
		LuaSide.param("createByPayView", "{\"x\":0,\"y\":0,\"width\":800,\"height\":480}");
		LuaSide.call("createByPayView");
		Steps.run("wait 1500");
		// Each tab's tag holds its PayModelEnum, which is how the shown modes are read back.
		ViewGroup tabs = (ViewGroup) game.findViewById(R.id.pay_mode_tabs);
		assertTrue(tabs.isShown());
		String modes = "";
		for (int i = 0; i < tabs.getChildCount(); i++) {
			modes += ((PayModelEnum) tabs.getChildAt(i).getTag()).pmode + " ";
		}
		// debugOperator 10 is a Taiwan operator: Easy2Pay (161, 209) is filtered out.
		assertEquals("12 239 197 247 285 11 49 354 ", modes);
		ViewGroup goods = (ViewGroup) game.findViewById(R.id.pay_goods_list);
		// The first tab (pmode 12) lists two goods; clicking the second one creates an order for
		// product 1202.
		assertEquals(2, goods.getChildCount());
		goods.getChildAt(1).performClick();
		Steps.run("wait 1500");
		assertEquals(1, count("payment/create", "pmode=12", "productId=1202"));
		// Checkout answers unpaid, and the view's callback reports it with its "onPayFailure:"
		// prefix.
		assertTrue(ShadowToast.showedToast("onPayFailure:User canceled."));
		// one goods request per tab shown
		tabs.getChildAt(3).performClick();
		Steps.run("wait 1500");
		assertEquals(2, ((ViewGroup) game.findViewById(R.id.pay_goods_list)).getChildCount());
		assertEquals(1, count("product/get", "pmode=12"));
		assertEquals(1, count("product/get", "pmode=247"));
		// a direct payment after the view's: its outcome goes to its own callback
		pay("12", "0.99", "1201");
		// The direct payment's callback uses the "fail:" prefix, which tells it apart from the
		// view's.
		assertTrue(ShadowToast.showedToast("fail:User canceled."));

		// isDestroyByPay 1 removes the view and must also clear the view's static result callback
		// and the Checkout instance.
		LuaSide.param("delByPayView", "{\"isDestroyByPay\":1}");
		LuaSide.call("delByPayView");
		assertFalse(tabs.isAttachedToWindow());
		assertNull(LanveriaPayDView.mLanveriaPayResultCallback);
		assertNull(CheckoutPay.getInstance(null, null));
	}

	@Test
	public void easy2PaySendsTheOrderSmsToTheOperatorsNumberAfterConfirming() {
		init("4", "");
		pay("161", "3", "1611");
		// Easy2Pay asks for confirmation before it sends the text.
		Steps.run("press pay_dialog_ok");
		Steps.run("wait 1500");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("26770", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().matches("503 7301 161\\d+"));
		// The third word of the text is the order id, which the order-created toast must show.
		assertTrue(ShadowToast.showedToast("orderid:" + sms.getText().split(" ")[2]));

		// Thailand (AIS) asks first too, then texts 42105 + the server's suffix.
		init("7", "");
		pay("209", "49", "2091");
		Steps.run("press pay_dialog_ok");
		Steps.run("wait 1500");
		sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// Here the server's suffix is 21, which gives 4210521.
		assertEquals("4210521", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().matches("7301 209\\d+"));
	}

	@Test
	public void checkoutAndTaiwanMobileTellLuaOnlyOnSuccess() throws Exception {
		init("10", "");
		pay("12", "0.99", "1201");
		// Unpaid Checkout still creates an order first, then fails.
		assertEquals(1, count("payment/create", "pmode=12", "productId=1201"));
		assertTrue(ShadowToast.showedToast("fail:User canceled."));
		pay("247", "50", "2471");
		// TW Mobile checks the pay limit first; its failure carries the purchase-check message.
		assertEquals(1, count("pmodepayment/limit", "pmode=247"));
		assertTrue(ShadowToast.showedToast("fail:-TWMOBILE_PURCHASE_DATA-check failed"));
		// Neither mode answers Lua on failure.
		assertEquals(0, LuaSide.count("onCheckoutPay") + LuaSide.count("onTWMobilePay"));

		// With both libraries set to paid, each mode answers Lua once, with an order id that
		// starts with its pmode.
		setPaid(IabHelper.class, true);
		setPaid(inAppPurchase.class, true);
		pay("12", "0.99", "1201");
		assertEquals(1, LuaSide.count("onCheckoutPay"));
		String order = new JSONObject(LuaSide.answer("onCheckoutPay")).getString("orderId");
		assertTrue(order, order.startsWith("12") && ShadowToast.showedToast("orderid:" + order));
		pay("247", "50", "2471");
		assertEquals(1, LuaSide.count("onTWMobilePay"));
		order = new JSONObject(LuaSide.answer("onTWMobilePay")).getString("orderId");
		assertTrue(order, order.startsWith("247") && ShadowToast.showedToast("orderid:" + order));
	}

	@Test
	public void otherModesCreateTheOrderFirstAndReportTheUnpaidAnswer() throws Exception {
		init("10", "");
		pay("197", "50", "1971");
		Steps.run("press pay_dialog_ok");
		Steps.run("wait 1500");
		// pmode 197 checks the limit, asks for confirmation, then texts the order; the second word
		// of the text is the order id.
		assertEquals(1, count("pmodepayment/limit", "pmode=197"));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertTrue(ShadowToast.showedToast("orderid:" + sms.getText().split(" ")[1]));
		// Fires the text's sent intent with a generic failure code; the failure toast must carry
		// that code.
		sms.getSentIntent().send(Steps.front(), SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		Steps.run("wait 200");
		assertTrue(ShadowToast.showedToast("fail:send sms failed: " + SmsManager.RESULT_ERROR_GENERIC_FAILURE));

		pay("239", "1", "2391");
		assertEquals(1, count("pmodepayment/limit", "pmode=239"));
		assertTrue(ShadowToast.showedToast("fail:Billing Failed"));

		pay("285", "50", "2851");
		assertEquals(1, count("pmodepayment/limit", "pmode=285"));
		// pmode 285 passes its order id to the activity it starts, and its failure toast is "0---"
		// followed by that id.
		assertTrue(ShadowToast.showedToast("fail:0---" + lastStarted().getStringExtra("orderId")));

		// MyCard (sdk) and web pay: the order, then its pay page in the browser; delivery is the server's.
		pay("11", "150", "1101");
		// pmode 11 creates the order, then opens the pay page in the browser with the order id as
		// a query parameter.
		assertEquals(1, count("payment/create", "pmode=11"));
		Uri page = lastStarted().getData();
		assertEquals(LocalServer.url("/pay/web/order"), page.toString().split("\\?")[0]);
		assertTrue(ShadowToast.showedToast("orderid:" + page.getQueryParameter("order")));
		pay("354", "150", "3541");
		page = lastStarted().getData();
		// The web-pay order id starts with 354, and the page gets the amount as amt.
		assertTrue(page.getQueryParameter("order").startsWith("354"));
		assertEquals("150", page.getQueryParameter("amt"));
	}

	@Test
	public void badAmountCancelAndUnreachableServerEndThePayment() {
		init("4", "");
		pay("239", "abc", "2391");
		// A non-numeric amount is refused with the format-invalid message.
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.msg_param_format_invalid)));
		pay("161", "3", "1611");
		Steps.run("press pay_dialog_cancle");
		Steps.run("wait 500");
		assertTrue(ShadowToast.showedToast("fail:PAY CANCEL"));
		// Neither the bad amount nor the cancelled confirmation reached the limit check.
		assertEquals(0, count("pmodepayment/limit"));

		// The host is pointed at a loopback port that this test expects to be unreachable, so the
		// following init and payment requests fail and the loading-failed message is shown.
		host = "http://127.0.0.1:9/pay/";
		init("4", "");
		pay("239", "1", "2391");
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.msg_loading_failed_try_again)));
	}

	@Test
	public void orderRequestAnsweredAfterTheScreenIsGoneClosesItsDialog() throws Exception {
		init("4", "");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("amt", "1");
		// the request fails after the screen it was started from has been released
		BasicPayWorkFlow flow = new BasicPayWorkFlow(Steps.front(), "11", null) {
			@Override
			protected String getRequestURL(HashMap<String, String> goodsParams) {
				return "http://127.0.0.1:9/pay/payment/create";
			}

			@Override
			protected void onOrderCreated(String order, HashMap<String, String> requestParams) {
			}
		};
		flow.execute(params);
		// Clears the flow's weak reference to its activity by reflection, so the failure arrives
		// after the screen is gone; the loading dialog must still close.
		Field ref = BasicPayWorkFlow.class.getDeclaredField("mContextRef");
		ref.setAccessible(true);
		((WeakReference<?>) ref.get(flow)).clear();
		Steps.run("wait 1500");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bianLiFuHearsItsOwnResultAfterAnotherOneAndACancelWithoutData() {
		// Records each outcome the callback hears, in order, with a success or fail prefix.
		final List<String> heard = new ArrayList<String>();
		ByPayCallback callback = new ByPayCallback() {
			@Override
			public void onPaySuccess(LanveriaPayResultCodes code, String msg) {
				heard.add("success:" + msg);
			}

			@Override
			public void onPayFailure(LanveriaPayResultCodes code, String msg) {
				heard.add("fail:" + msg);
			}

			@Override
			public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap) {
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", "a");
		params.put("serviceCode", "s");
		params.put("order", "285001");
		params.put("amt", "50");
		new BianLiFuPay(Steps.front()).doLanveriaPayment(null, null, params, callback);
		// the gallery the game opened earlier answers first
		ByPayApi.notifyonActivityResult(1001, Activity.RESULT_CANCELED, null);
		Steps.run("wait 500");
		// After the unrelated result, exactly one outcome has been heard: a failure carrying the
		// order id 285001.
		assertEquals("[fail:0---285001]", heard.toString());
		new BianLiFuPay(Steps.front()).doLanveriaPayment(null, null, params, callback);
		// A cancel with no data for this request code must give the second payment its own
		// failure.
		ByPayApi.notifyonActivityResult(55968, Activity.RESULT_CANCELED, null);
		Steps.run("wait 500");
		assertEquals(2, heard.size());
		assertTrue(heard.get(1), heard.get(1).startsWith("fail:"));
	}

	/** initByPay for a SIM of that operator id, without the key left out. */
	private static void init(String operator, String leftOut) {
		// leftOut's key is renamed to "x" so initByPay treats it as missing. With an empty leftOut
		// the replace looks for "\"\":", which the JSON never contains, so every key stays.
		LuaSide.param("initByPay", ("{\"sid\":\"7\",\"appid\":\"1001\",\"sitemid\":\"u42\",\"mid\":\"42\",\"gameVersion\":\"1.0\","
				+ "\"debugOperator\":\"" + operator + "\",\"payCnHost\":\"" + host + "\",\"goodsApi\":\""
				+ LocalServer.url("/pay/product/get?sid=%s&appid=%s&pmode=%s") + "\"}").replace("\"" + leftOut + "\":", "\"x\":"));
		LuaSide.call("initByPay");
		Steps.run("wait 2000");
	}

	private static void pay(String pmode, String amount, String productId) {
		// ptype, flow, getname and pchips are fixed; only the amount, mode and product vary.
		LuaSide.param("payByPayDirect", "{\"pamount\":\"" + amount + "\",\"ptype\":\"1\",\"getname\":\"chips\",\"pmode\":\"" + pmode
				+ "\",\"flow\":\"1\",\"pchips\":\"1000\",\"productId\":\"" + productId + "\"}");
		LuaSide.call("payByPayDirect");
		Steps.run("wait 1500");
	}

	/** How many requests to the pay server's path, with these query parameters, came in since the launch. */
	private static int count(String path, String... params) {
		List<LocalServer.Request> all = LocalServer.received();
		int n = 0;
		for (LocalServer.Request r : all.subList(seen, all.size())) {
			// Paths are matched under /pay/. The query is wrapped in '&' so that "pmode=12"
			// matches only a whole parameter and not, for example, "pmode=123".
			boolean match = r.path.equals("/pay/" + path);
			for (String p : params) {
				match &= ("&" + r.query + "&").contains("&" + p + "&");
			}
			n += match ? 1 : 0;
		}
		return n;
	}

	private static Intent lastStarted() {
		// Used only after a payment has started an activity; with none started, get(-1) throws.
		return Steps.started().get(Steps.started().size() - 1);
	}

	/** Only a test sets a billing stand-in to paid. */
	private static void setPaid(Class<?> standIn, boolean paid) throws Exception {
		// paid is a static field, hence the null receiver.
		Field f = standIn.getDeclaredField("paid");
		f.setAccessible(true);
		f.setBoolean(null, paid);
	}
}

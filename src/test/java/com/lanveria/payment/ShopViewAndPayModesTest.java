package com.lanveria.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.ViewGroup;

import com.lanveria.launcher.Steps;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.paymode.checkout.CheckoutPay;
import com.lanveria.payment.paymode.checkout.util.IabHelper;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.view.LanveriaPayDView;
import com.lanveria.stub.server.LocalServer;
import com.taiwanmobile.pt.iap.inAppPurchase;
import com.walkgame.measy.client.MeasyClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import mp.MpUtils;

/** The shop view and direct pay through the pay modes, as Lua drives them; the stand-ins answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShopViewAndPayModesTest {
	private static int seen;

	@After
	public void tearDown() throws Exception {
		for (Class<?> c : new Class<?>[] { IabHelper.class, inAppPurchase.class, MeasyClient.class, MpUtils.class }) {
			setPaid(c, false);
		}
		ByPayApi.notifyDestroy();
	}

	@Test
	public void shopViewListsPayModesAndGoodsPaysTheChosenGoodsAndIsRemoved() {
		Activity game = initPay();
		Steps.run("set createByPayView createByPayView_parm {\"x\":0,\"y\":0,\"width\":800,\"height\":480}");
		Steps.run("call createByPayView");
		Steps.run("wait 1500");
		ViewGroup tabs = (ViewGroup) game.findViewById(R.id.pay_mode_tabs);
		assertTrue(tabs.isShown());
		String modes = "";
		for (int i = 0; i < tabs.getChildCount(); i++) {
			modes += ((PayModelEnum) tabs.getChildAt(i).getTag()).pmode + " ";
		}
		// debugOperator 10 is a Taiwan operator: Easy2Pay (161, 209) is filtered out.
		assertEquals("12 239 197 247 285 11 49 354 ", modes);
		ViewGroup goods = (ViewGroup) game.findViewById(R.id.pay_goods_list);
		assertEquals(2, goods.getChildCount());
		goods.getChildAt(1).performClick();
		Steps.run("wait 1500");
		assertTrue(received("payment/create", "pmode=12", "productId=1202"));
		assertTrue(ShadowToast.showedToast("onPayFailure:User canceled."));

		Steps.run("set delByPayView delByPayView_parm {\"isDestroyByPay\":1}");
		Steps.run("call delByPayView");
		assertFalse(tabs.isAttachedToWindow());
		assertNull(LanveriaPayDView.mLanveriaPayResultCallback);
		assertNull(CheckoutPay.getInstance(null, null));
	}

	@Test
	public void checkoutAndTaiwanMobileTellLuaOnlyOnSuccess() throws Exception {
		initPay();
		payDirect("12", "0.99", "1201");
		assertTrue(received("payment/create", "pmode=12", "productId=1201"));
		assertTrue(ShadowToast.showedToast("fail:User canceled."));
		payDirect("247", "50", "2471");
		assertTrue(received("pmodepayment/limit", "pmode=247"));
		assertTrue(ShadowToast.showedToast("fail:-TWMOBILE_PURCHASE_DATA-check failed"));
		assertFalse(heard("onCheckoutPay") || heard("onTWMobilePay"));

		setPaid(IabHelper.class, true);
		setPaid(inAppPurchase.class, true);
		payDirect("12", "0.99", "1201");
		assertTrue(heard("onCheckoutPay"));
		payDirect("247", "50", "2471");
		assertTrue(heard("onTWMobilePay"));
	}

	@Test
	public void otherModesCreateTheOrderFirstAndReportTheUnpaidAnswer() throws Exception {
		initPay();
		payDirect("197", "50", "1971");
		Steps.run("press pay_dialog_ok");
		Steps.run("wait 1500");
		assertTrue(received("pmodepayment/limit", "pmode=197"));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertTrue(ShadowToast.showedToast("orderid:" + sms.getText().split(" ")[1]));
		sms.getSentIntent().send(Steps.front(), SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		Steps.run("wait 200");
		assertTrue(ShadowToast.showedToast("fail:send sms failed: " + SmsManager.RESULT_ERROR_GENERIC_FAILURE));

		payDirect("239", "1", "2391");
		assertTrue(received("pmodepayment/limit", "pmode=239"));
		assertTrue(ShadowToast.showedToast("fail:Billing Failed"));

		payDirect("285", "50", "2851");
		assertTrue(received("pmodepayment/limit", "pmode=285"));
		assertTrue(ShadowToast.showedToast("fail:0---" + lastStarted().getStringExtra("orderId")));

		// MyCard: the order, then its pay page in the browser; delivery is the server's.
		payDirect("11", "150", "1101");
		assertTrue(received("payment/create", "pmode=11"));
		assertTrue(lastStarted().getData().toString().startsWith(LocalServer.url("/pay/web/order")));
		assertTrue(ShadowToast.showedToast("orderid:" + lastStarted().getData().getQueryParameter("order")));
	}

	private static Activity initPay() {
		Steps.launch();
		Steps.run("server");
		seen = LocalServer.received().size();
		Steps.run("set initByPay initByPay_parm {\"sid\":\"7\",\"appid\":\"1001\",\"sitemid\":\"u42\",\"mid\":\"42\","
				+ "\"gameVersion\":\"1.0\",\"debugOperator\":\"10\",\"payCnHost\":\"" + LocalServer.url("/pay/")
				+ "\",\"goodsApi\":\"" + LocalServer.url("/pay/product/get") + "\"}");
		Steps.run("call initByPay");
		Steps.run("wait 1000");
		return Steps.front();
	}

	private static void payDirect(String pmode, String amount, String productId) {
		Steps.run("set payByPayDirect payByPayDirect_parm {\"pamount\":\"" + amount + "\",\"ptype\":\"1\",\"getname\":\"chips\","
				+ "\"pmode\":\"" + pmode + "\",\"flow\":\"1\",\"pchips\":\"1000\",\"productId\":\"" + productId + "\"}");
		Steps.run("call payByPayDirect");
		Steps.run("wait 1500");
	}

	private static boolean received(String path, String... params) {
		List<LocalServer.Request> all = LocalServer.received();
		for (LocalServer.Request r : all.subList(seen, all.size())) {
			boolean match = r.path.equals("/pay/" + path);
			for (String p : params) {
				match &= ("&" + r.query + "&").contains("&" + p + "&");
			}
			if (match) {
				return true;
			}
		}
		return false;
	}

	private static boolean heard(String event) {
		return Steps.calls().toString().contains(event);
	}

	private static Intent lastStarted() {
		return Steps.started().get(Steps.started().size() - 1);
	}

	/** Only a test sets a billing stand-in to paid. */
	private static void setPaid(Class<?> standIn, boolean paid) throws Exception {
		Field f = standIn.getDeclaredField("paid");
		f.setAccessible(true);
		f.setBoolean(null, paid);
	}
}

/*
 * Checks the web pages Lua can open. These are views embedded at pixel rectangles and addressed by
 * id, the activity and privilege overlays, the privacy and terms screens, links sent to the
 * browser, and the update and rate dialogs. Each Lua request stores its JSON under "<key>_parm" in
 * the table named key, then calls the method through Steps. Web views are found by walking the
 * content view tree in child order, so their list index follows creation order.
 */
package com.lanveria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanveria.cdd.id.R;
import com.lanveria.enginecdd.Game;
import com.lanveria.entity.secrecy.SecrecyActivity;
import com.lanveria.launcher.Steps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Lua 打开的网页: 嵌入网页, 活动/特权页, 保密/条款页, 浏览器, 更新和评分提示 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private static final String PAGE = "http://127.0.0.1:18080/web/a.html";
	private static final String PAGE2 = "http://127.0.0.1:18080/web/b.html";
	private Game game;

	@Before
	public void launch() {
		// Released before each launch, so a test does not start with EmbedWebView state left by
		// the previous one.
		EmbedWebView.releaseInstance();
		game = Steps.launch();
	}

	/**
	 * key and method are the same for most calls but differ for DelView, which reads
	 * DelWebView_parm, and GoBackWebView, which reads GoBackWebViewUrl_parm.
	 */
	private static void lua(String method, String key, String json) {
		Steps.run("set " + key + " " + key + "_parm " + json);
		Steps.run("call " + method);
	}

	/**
	 * Depth-first, visiting children in index order, so an earlier-added view comes first.
	 */
	private static List<WebView> webViews(View v, List<WebView> found) {
		if (v instanceof WebView) {
			found.add((WebView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				webViews(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	private List<WebView> webViews() {
		return webViews(game.findViewById(android.R.id.content), new ArrayList<WebView>());
	}

	/**
	 * The data string of the most recently started intent, or null when nothing was started.
	 */
	private String lastStarted() {
		List<Intent> started = Steps.started();
		return started.isEmpty() ? null : started.get(started.size() - 1).getDataString();
	}

	@Test
	public void newWebViewSetUrlAndDelViewActOnTheNamedView() {
		lua("NewWebView", "NewWebView", "{\"id\":\"act\",\"x\":10,\"y\":20,\"width\":300,\"height\":200,\"url\":\"" + PAGE + "\"}");
		// A view made without url loads nothing until SetWebViewUrl names it.
		lua("NewWebView", "NewWebView", "{\"id\":\"rank\",\"x\":400,\"y\":0,\"width\":100,\"height\":90}");
		WebView act = webViews().get(0);
		WebView rank = webViews().get(1);
		// Each WebView sits inside a container whose layout params hold x and y as margins plus
		// the width and height.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) act.getParent()).getLayoutParams();
		assertEquals("10,20,300,200", lp.leftMargin + "," + lp.topMargin + "," + lp.width + "," + lp.height);
		assertEquals(PAGE, shadowOf(act).getLastLoadedUrl());
		lua("SetWebViewUrl", "SetWebViewUrl", "{\"id\":\"rank\",\"url\":\"" + PAGE2 + "\"}");
		assertEquals(PAGE2, shadowOf(rank).getLastLoadedUrl());
		lua("DelView", "DelWebView", "{\"id\":\"act\"}");
		assertEquals(1, webViews().size());
		// Deleting a view also destroys its WebView, not only detaching it.
		assertTrue(shadowOf(act).wasDestroyCalled());
	}

	@Test
	public void goBackAndJsRenderActOnTheWebView() {
		lua("NewWebView", "NewWebView", "{\"id\":\"act\",\"x\":0,\"y\":0,\"width\":300,\"height\":200,\"url\":\"" + PAGE + "\"}");
		WebView act = webViews().get(0);
		// canGoBack is forced true so that goBack is actually invoked. An empty JSON still reaches
		// the one open view.
		shadowOf(act).setCanGoBack(true);
		lua("GoBackWebView", "GoBackWebViewUrl", "{}");
		assertEquals(1, shadowOf(act).getGoBackInvocations());
		lua("callActJSRenderMethodByLua", "callActJSRenderMethodByLua", "{\"id\":\"act\",\"method\":\"render\",\"data\":{\"gold\":5}}");
		// method and data become a JavaScript call, with data serialised as JSON.
		assertEquals("render({\"gold\":5})", shadowOf(act).getLastEvaluatedJavascript());
	}

	@Test
	public void badWebViewJsonMakesNoView() {
		// Truncated JSON, a missing x and an unknown id all end without a view being created or an
		// exception reaching the test.
		lua("NewWebView", "NewWebView", "{\"id\":\"act\",\"x\":1");
		lua("NewWebView", "NewWebView", "{\"id\":\"act\",\"y\":0,\"width\":3,\"height\":3}");
		lua("SetWebViewUrl", "SetWebViewUrl", "{\"id\":\"none\",\"url\":\"" + PAGE + "\"}");
		assertEquals(0, webViews().size());
	}

	@Test
	public void activityPageCloseTellsLuaAndTeQuanShowsHtml() {
		lua("ativityshow", "ativityshow", "{\"visiable\":true,\"url\":\"" + PAGE + "\",\"size\":{\"x\":99,\"y\":48.5,\"width\":600,\"height\":300}}");
		assertEquals(PAGE, shadowOf(webViews().get(0)).getLastLoadedUrl());
		// Back inside the page goes through the engine's view to Lua
		webViews().get(0).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Steps.settle();
		// Lua sees onKeyDown_result=4, and 4 is KEYCODE_BACK.
		assertTrue(Steps.calls().get(Steps.calls().size() - 1).contains("onKeyDown_result=4"));
		// the page, then its close button, then the spinner
		((ImageButton) game.retiveLayout.getChildAt(1)).performClick();
		Steps.settle();
		// Closing the page reports CallResult=1 on ativityshow.
		assertTrue(Steps.calls().get(Steps.calls().size() - 1).contains("ativityshow.CallResult=1"));
		lua("tequanshow", "tequanshow", "{\"visiable\":true,\"data\":\"<b>VIP</b>\",\"size\":{\"x\":0,\"y\":0,\"width\":200,\"height\":100}}");
		// tequanshow loads its data string as HTML through loadDataWithBaseURL instead of loading
		// a URL.
		assertEquals("<b>VIP</b>", shadowOf(webViews().get(0)).getLastLoadDataWithBaseURL().data);
		lua("tequanshow", "tequanshow", "{\"visiable\":");
		// After a truncated tequanshow request, no web view is left on screen.
		assertEquals(0, webViews().size());
	}

	@Test
	public void secrecyAndServicePagesShowTheUrlAndGoBack() {
		lua("openSecrecy", "openSecrecy", "{\"url\":\"" + PAGE + "\",\"title\":\"Privacy\"}");
		// openSecrecy starts SecrecyActivity with the given page and title.
		SecrecyActivity page = (SecrecyActivity) Steps.front();
		assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.secrecy_web)).getLastLoadedUrl());
		assertEquals("Privacy", ((TextView) page.findViewById(R.id.secrecy_title)).getText().toString());
		Steps.run("press secrecy_back");
		assertSame(game, Steps.front());
		lua("openService", "openService", "{\"title\":\"Terms\"}");
		// openService without a url starts no page, and the game stays in front.
		assertSame(game, Steps.front());
	}

	@Test
	public void termsAndWebPageOpenTheBrowser() {
		Steps.run("call showTermsOfService");
		// showTermsOfService opens a fixed terms page in the browser, with no Lua parameters.
		assertEquals("http://www.company.example/mobile/termsofservice1.html", lastStarted());
		lua("openWebPage", "openWebPage", "{\"url\":\"" + PAGE + "\"}");
		assertEquals(PAGE, lastStarted());
		// Only the url key is read, so a link key starts nothing and the count stays at 2.
		lua("openWebPage", "openWebPage", "{\"link\":\"" + PAGE2 + "\"}");
		assertEquals(2, Steps.started().size());
	}

	@Test
	public void updatePromptOpensTheUrlAndForcedOneStays() {
		lua("goToUpdate", "goToUpdate", "{\"url\":\"" + PAGE + "\",\"desc\":\"v2\",\"title\":\"Update\",\"type\":0}");
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		optional.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.settle();
		assertEquals(PAGE, lastStarted());
		// An optional prompt (type 0) closes once confirmed.
		assertFalse(optional.isShowing());
		lua("goToUpdate", "goToUpdate", "{\"url\":\"" + PAGE2 + "\",\"desc\":\"v3\",\"title\":\"Update\",\"type\":1}");
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		// A forced prompt (type 1) cannot be cancelled and stays open after opening the URL.
		assertFalse(shadowOf(forced).isCancelable());
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.settle();
		assertEquals(PAGE2, lastStarted());
		assertTrue(forced.isShowing());
		lua("goToUpdate", "goToUpdate", "{\"url\":\"" + PAGE + "\",\"desc\":\"v4\",\"title\":\"Update\"}");
		// While the forced dialog is open, another goToUpdate shows no new dialog, even with type
		// left out.
		assertSame(forced, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateAndGooglePlayOpenTheStore() {
		String market = "market://details?id=" + game.getPackageName();
		lua("checkRate", "checkRate", "{\"title\":\"Rate us\"}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.settle();
		// Nothing is registered for the store intent yet, so confirming starts nothing.
		assertNull(lastStarted());
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "Store";
		// Registers a handler for the same intent ToolKit.getGooglePlayIntent builds, so its
		// resolveActivity check succeeds.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(market)).setPackage("com.android.vending"), store);
		lua("checkRate", "checkRate", "{\"title\":\"Rate us\"}");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate us", shadowOf(rate).getTitle().toString());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.settle();
		assertEquals(market, lastStarted());
		Steps.run("call openGooglePlay");
		// openGooglePlay starts the market intent a second time.
		assertEquals(2, Steps.started().size());
	}
}

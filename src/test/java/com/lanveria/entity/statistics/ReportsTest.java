/*
 * Checks what the game sends to analytics, the push client id it hands to Lua, and the report
 * requests that reach a local HTTP server. Each test drives the launched game with Steps commands
 * ("set" a parameter, "call" a Lua-facing method, "wait"), then inspects only what the analytics
 * recorder or LocalServer captured after a mark taken before the launch. Both recorders keep
 * everything from earlier tests, so the mark is what keeps one test's traffic out of another's
 * assertions.
 */
package com.lanveria.entity.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.igexin.sdk.PushManager;
import com.lanveria.enginecdd.Game;
import com.lanveria.launcher.Steps;
import com.lanveria.stub.server.LocalServer;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Analytics (Umeng), push client id (GeTui) and the game-event reports (LanveriaADUtil). */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * Returns the analytics calls recorded from index from onward; callers take the list size
	 * first and pass it as that mark.
	 */
	private static List<String> sentSince(int from) {
		List<String> all = MobclickAgent.sent();
		return all.subList(from, all.size());
	}

	@Test
	public void umengEventsWaitForTheGameWindowThenGoOut() {
		int from = MobclickAgent.sent().size();
		Steps.launch();
		Steps.run("set umengEvent umengEvent_parm {\"eventId\":\"enter_room\",\"level\":3}");
		Steps.run("call umengEvent");
		Steps.run("set umengError umengError_parm {\"error\":\"bad card\"}");
		Steps.run("call umengError");
		Steps.run("set umengEvent umengEvent_parm {\"level\":3}");
		Steps.run("call umengEvent");
		// The window has no focus yet, so only onResume has gone out and both queued calls wait;
		// the second umengEvent has no eventId, and the check after focus shows it is never sent.
		Steps.run("wait 100");
		assertEquals(Collections.singletonList("onResume Game"), sentSince(from));

		// Focus releases the queue in call order, event before error, with the event's extra
		// fields shown as a map.
		Steps.focus();
		assertEquals(List.of("onResume Game", "onEvent enter_room {level=3}", "reportError bad card"), sentSince(from));
	}

	@Test
	public void queuedEventsAreFlushedBeforeTheProcessIsKilled() {
		int from = MobclickAgent.sent().size();
		Steps.launch();
		Steps.run("set umengEvent umengEvent_parm {\"eventId\":\"quit\"}");
		Steps.run("call umengEvent");
		Steps.run("wait 100");
		// After 100 ms without window focus, the quit event is still held back.
		assertFalse(sentSince(from).contains("onEvent quit {}"));
		// exitApp must flush the queue: quit must appear after onResume (index above 0) and before
		// onPause.
		Steps.run("call exitApp");
		List<String> sent = sentSince(from);
		assertTrue(sent.toString(), sent.indexOf("onEvent quit {}") > 0);
		assertTrue(sent.toString(), sent.indexOf("onPause Game") > sent.indexOf("onEvent quit {}"));
	}

	@Test
	public void luaGetsThePushClientId() {
		Steps.launch();
		Steps.run("call getCurrentGetuiClientIdForLua");
		String id = PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication());
		// The newest recorded Lua call must carry CallResult 0 and the same client id the push
		// manager reports; a null id fails the test.
		String last = Steps.calls().get(Steps.calls().size() - 1);
		assertTrue(last, id != null && last.endsWith("uploadGeTuiClientId.CallResult=0 | uploadGeTuiClientId.uploadGeTuiClientId_result=" + id));
	}

	@Test
	public void openAndLuaReportsReachTheReportServer() throws Exception {
		LocalServer.start();
		// Set before launch because the open report is sent at start-up.
		System.setProperty("lanveria.report.url", LocalServer.url("/report"));
		int from = LocalServer.received().size();
		Steps.launch();
		for (String type : new String[] {"1", "2", "3", "7"}) {
			Steps.run("set reportAd reportAd_parm {\"type\":" + type + "}");
			Steps.run("call reportAd");
		}
		Steps.run("wait 500");
		List<Integer> types = new ArrayList<Integer>();
		// Only /report requests count, and each body must carry the app id and package name
		// alongside its type.
		for (LocalServer.Request r : LocalServer.received().subList(from, LocalServer.received().size())) {
			if (r.path.equals("/report")) {
				JSONObject event = new JSONObject(r.bodyText());
				assertEquals("YOUR_FACEBOOK_APP_ID", event.getString("fb_appId"));
				assertEquals("com.lanveria.cdd.id", event.getString("package"));
				types.add(event.getInt("type"));
			}
		}
		// Sorted so the comparison does not depend on the order in which the requests arrived.
		Collections.sort(types);
		// open (1) at start; Lua's 1 login (3), 2 register (2), 3 play (4); 7 is no event
		assertEquals(List.of(1, 2, 3, 4), types);
	}
}

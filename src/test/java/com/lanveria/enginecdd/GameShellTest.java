/*
 * Launches the game before each test and drives engine calls through Steps. It then checks their
 * effects on dialogs, windows, device services, Lua variables and the calls made back into Lua.
 * called searches every recorded call for a substring.
 */
package com.lanveria.enginecdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Process;
import android.os.Vibrator;
import android.view.WindowManagerGlobal;

import com.lanveria.app.AppStartDialog;
import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.launcher.Steps;
import com.lanveria.stub.engine.LuaEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

	private Game game;

	@Before
	public void setUp() {
		game = Steps.launch();
	}

	private boolean called(String text) {
		for (String c : Steps.calls()) {
			if (c.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startDialogClosesOnlyAfterLuaAndTheFallbackTimer() {
		Dialog start = ShadowDialog.getLatestDialog();
		assertTrue(start instanceof AppStartDialog && start.isShowing());
		// Lua's close request alone leaves the start dialog up; it closes only after 8 s of
		// simulated time have also passed.
		Steps.run("call CloseStartScreen");
		assertTrue(start.isShowing());
		Steps.run("wait 8000");
		assertFalse(start.isShowing());
	}

	@Test
	public void systemTimerFiresWithItsIdAndAStoppedOneNever() {
		Steps.run("setint SystemTimer Id 1500");
		Steps.run("setint SystemTimer Time 300");
		Steps.run("call StartSystemTimer");
		// The second timer reuses Time 300, and StopSystemTimer cancels it before it fires, while
		// timer 1500 still fires within the 400 ms wait.
		Steps.run("setint SystemTimer Id 1600");
		Steps.run("call StartSystemTimer");
		Steps.run("call StopSystemTimer");
		Steps.run("wait 400");
		assertTrue(called("event_system_timer | SystemTimer.Id=1500"));
		assertFalse(called("SystemTimer.Id=1600"));
	}

	@Test
	public void loadingSceneAndDownloadDialogShowAndClose() {
		int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
		Steps.run("call ShowLoadingScene");
		assertEquals(windows + 1, WindowManagerGlobal.getInstance().getWindowViews().size());
		Steps.run("call HideLoadingScene");
		// Hiding takes effect after a delay, so 1600 ms pass before the window count is back where
		// it was.
		Steps.run("wait 1600");
		assertEquals(windows, WindowManagerGlobal.getInstance().getWindowViews().size());

		Steps.run("set showDownloadFileDialog tips loading");
		Steps.run("call showDownloadFileDialog");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof LanveriaProgressDialog && progress.isShowing());
		Steps.run("call closeDownloadFileDialog");
		assertFalse(progress.isShowing());
	}

	@Test
	public void shakeBrightnessAndSubstring() {
		Steps.run("call DeviceShake");
		assertTrue(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		Steps.run("set changeBrightness changeBrightness_parm {\"brightness\":0.5}");
		Steps.run("call changeBrightness");
		assertEquals(0.5f, game.getWindow().getAttributes().screenBrightness, 0.001f);
		// A brightness of 0.05 leaves the earlier 0.5 in place.
		Steps.run("set changeBrightness changeBrightness_parm {\"brightness\":0.05}");
		Steps.run("call changeBrightness");
		assertEquals(0.5f, game.getWindow().getAttributes().screenBrightness, 0.001f);

		// A length of 4 cuts abcdef to abcd.
		Steps.run("set substringToLua substringToLua_parm {\"lua_str\":\"abcdef\",\"lua_str_len\":4}");
		Steps.run("call substringToLua");
		assertEquals("abcd", LuaEngine.getString("substringToLua", "substringToLua_result"));
		assertEquals(0, LuaEngine.getInt("substringToLua", "substringToLua_result_len", -1));
	}

	@Test
	public void focusAndBackAndMenuKeysReachLua() {
		Steps.focus();
		assertTrue(called("LuaEventCall=onWindowFocusChanged"));
		Steps.run("key BACK");
		Steps.run("key MENU");
		List<String> calls = Steps.calls();
		// The last two calls carry the key codes: 4 is Android's KEYCODE_BACK and 82 is
		// KEYCODE_MENU.
		assertTrue(calls.get(calls.size() - 2).contains("onKeyDown.onKeyDown_result=4"));
		assertTrue(calls.get(calls.size() - 1).contains("onKeyDown.onKeyDown_result=82"));
	}

	@Test
	public void exitAppEndsTheProcess() {
		Steps.run("call exitApp");
		assertTrue(game.isFinishing());
		// ShadowProcess records the kill of this process id rather than ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}

package com.lanveria.util;

import static org.junit.Assert.assertTrue;

import com.lanveria.launcher.Steps;
import com.lanveria.made.AppActivity;

import java.util.List;

/** Test help: plays Lua's side of a call and reads what Java answered through luaCallEvent. */
public final class LuaSide {

	public static void param(String method, String json) {
		Steps.run("set " + method + " " + method + "_parm " + json);
	}

	public static void call(String... methods) {
		for (String m : methods) {
			Steps.run("call " + m);
		}
	}

	/** Calls method and waits for Java's answer to it (see reply). */
	public static String ask(String method) {
		int mark = Steps.calls().size();
		call(method);
		return reply(method, mark);
	}

	/** Sets method's parameter, then ask(method). */
	public static String ask(String method, String json) {
		param(method, json);
		return ask(method);
	}

	/**
	 * Lets time pass until Java answers event after the first mark call_lua lines (work on other threads), then gives
	 * the result, or null when it reported failure (CallResult 1).
	 */
	public static String reply(String event, int mark) {
		for (int i = 0; i < 200 && count(event, mark) == 0; i++) {
			Steps.run("wait 100");
		}
		assertTrue("no answer to " + event, count(event, mark) > 0);
		return AppActivity.dict_get_int(event, "CallResult", -1) == 0 ? AppActivity.dict_get_string(event, event + "_result") : null;
	}

	/** The last answer to event, as reply gives it. */
	public static String answer(String event) {
		return reply(event, 0);
	}

	/** How many times Java has answered event. */
	public static int count(String event) {
		return count(event, 0);
	}

	private static int count(String event, int from) {
		List<String> calls = Steps.calls();
		int n = 0;
		for (String c : calls.subList(from, calls.size())) {
			if (c.contains("LuaEventCall.LuaEventCall=" + event + " |")) {
				n++;
			}
		}
		return n;
	}
}

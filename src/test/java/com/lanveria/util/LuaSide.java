package com.lanveria.util;

import static org.junit.Assert.assertNotNull;

import com.lanveria.launcher.Steps;
import com.lanveria.made.AppActivity;

/** Test help: plays Lua's side of a call and reads what Java answered through luaCallEvent. */
public final class LuaSide {

	public static void call(String... methods) {
		for (String m : methods) {
			Steps.run("call " + m);
		}
	}

	public static void param(String method, String json) {
		Steps.run("set " + method + " " + method + "_parm " + json);
	}

	/** Calls method, then lets time pass until Lua hears back (work on other threads). */
	public static void callAndAwait(String method) {
		int before = Steps.calls().size();
		call(method);
		for (int i = 0; i < 200 && Steps.calls().size() == before; i++) {
			Steps.run("wait 100");
		}
	}

	/** The result of the last answer to event, or null when it reported failure (CallResult 1). */
	public static String answer(String event) {
		String line = null;
		for (String c : Steps.calls()) {
			if (c.contains("LuaEventCall.LuaEventCall=" + event + " |")) {
				line = c;
			}
		}
		assertNotNull("no answer to " + event, line);
		return line.contains(event + ".CallResult=0") ? AppActivity.dict_get_string(event, event + "_result") : null;
	}

	/** How many times Java has answered event. */
	public static int count(String event) {
		int n = 0;
		for (String c : Steps.calls()) {
			if (c.contains("LuaEventCall.LuaEventCall=" + event + " |")) {
				n++;
			}
		}
		return n;
	}
}

/*
 * Stand-in for the native game engine (Lua VM, the dictionary it shares with Java, call_lua and the
 * Lua thread). It is not the engine: it keeps the dictionary in memory, runs Lua-thread work on one
 * thread of its own, prints each call_lua with what Lua would read, and lets a caller play the Lua
 * side (luaSet, then luaCallsJava, as the engine does when a script calls Java).
 */
package com.lanveria.stub.engine;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LuaEngine {

	private static final Map<String, Map<String, Object>> dict = new LinkedHashMap<String, Map<String, Object>>();
	private static final Set<String> written = new LinkedHashSet<String>();
	private static final List<String> calls = new ArrayList<String>();
	private static ExecutorService luaThread;
	private static Runnable onLuaCall;
	public static PrintStream out = System.out;

	private LuaEngine() {
	}

	/** Starts the Lua thread; onLuaCallHook is what the engine runs when a script calls Java. */
	public static synchronized void start(Runnable onLuaCallHook) {
		onLuaCall = onLuaCallHook;
		if (luaThread == null) {
			luaThread = Executors.newSingleThreadExecutor();
		}
	}

	public static synchronized void runOnLuaThread(final Runnable r) {
		luaThread.execute(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					out.println("lua thread: " + t);
					t.printStackTrace(out);
				}
			}
		});
	}

	/** Waits until the work queued on the Lua thread so far has run. */
	public static void awaitLuaThread() {
		ExecutorService t;
		synchronized (LuaEngine.class) {
			t = luaThread;
		}
		if (t == null) {
			return;
		}
		try {
			t.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Java's side of the dictionary. */
	public static void set(String table, String key, Object value) {
		synchronized (dict) {
			table(table).put(key, value);
			written.add(table + "." + key);
		}
	}

	/** The Lua side writes an entry. */
	public static void luaSet(String table, String key, Object value) {
		synchronized (dict) {
			table(table).put(key, value);
		}
	}

	public static String getString(String table, String key) {
		synchronized (dict) {
			Object v = table(table).get(key);
			return v == null ? "" : String.valueOf(v);
		}
	}

	public static int getInt(String table, String key, int def) {
		synchronized (dict) {
			Object v = table(table).get(key);
			if (v instanceof Number) {
				return ((Number) v).intValue();
			}
			try {
				return v == null ? def : Integer.parseInt(String.valueOf(v).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** Records and prints a call of a Lua global, with the entries Java wrote since the last one. */
	public static void callLua(String fn) {
		StringBuilder line = new StringBuilder(fn);
		synchronized (dict) {
			for (String entry : written) {
				int dot = entry.indexOf('.');
				line.append(" | ").append(entry).append('=').append(table(entry.substring(0, dot)).get(entry.substring(dot + 1)));
			}
			written.clear();
			calls.add(line.toString());
		}
		out.println("call_lua " + line);
	}

	/** The Lua side calls Java: LuaCallEvent names the method, then the host's hook runs on the Lua thread. */
	public static void luaCallsJava(final String method) {
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				luaSet("LuaCallEvent", "LuaCallEvent", method);
				onLuaCall.run();
			}
		});
	}

	public static List<String> calls() {
		synchronized (dict) {
			return new ArrayList<String>(calls);
		}
	}

	/** Forgets the dictionary and the recorded calls (between runs in one JVM). */
	public static void reset() {
		synchronized (dict) {
			dict.clear();
			written.clear();
			calls.clear();
		}
	}

	private static Map<String, Object> table(String name) {
		Map<String, Object> t = dict.get(name);
		if (t == null) {
			t = new LinkedHashMap<String, Object>();
			dict.put(name, t);
		}
		return t;
	}
}

/*
 * The start: plays the host's part around Game under Robolectric (Android's host here) and the Lua side
 * from a plain text file of steps, printing what comes back to Lua. Not part of the game.
 */
package com.lanveria.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanveria.enginecdd.Game;
import com.lanveria.stub.engine.LuaEngine;
import com.lanveria.stub.server.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class Steps {

	private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
	private static final List<Intent> started = new ArrayList<Intent>();
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	private Steps() {
	}

	/** Starts Game as Android would, with a fresh engine dictionary. */
	public static Game launch() {
		LuaEngine.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the user lets the game draw over other apps
		ShadowSettings.setCanDrawOverlays(true);
		for (ServiceController<? extends Service> s : services.values()) {
			s.destroy();
		}
		services.clear();
		screens.clear();
		started.clear();
		ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
		screens.push(game);
		// Android lists the game's task as the running one
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, Game.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		settle();
		return game.get();
	}

	/** Android gives the front window focus, as a device does once the game is up. */
	public static void focus() {
		((ShadowViewRootImpl) Shadow.extract(front().getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
		settle();
	}

	public static void runFile(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			run(line);
		}
	}

	/** Runs one step line (see the README for the format). */
	public static void run(String line) {
		String[] p = line.trim().split("\\s+", 4);
		String cmd = p[0];
		if (cmd.equals("set")) {
			LuaEngine.luaSet(p[1], p[2], p.length > 3 ? p[3] : "");
		} else if (cmd.equals("setint")) {
			LuaEngine.luaSet(p[1], p[2], Integer.valueOf(p[3]));
		} else if (cmd.equals("get")) {
			System.out.println(p[1] + "." + p[2] + "=" + LuaEngine.getString(p[1], p[2]));
		} else if (cmd.equals("call")) {
			LuaEngine.luaCallsJava(p[1]);
		} else if (cmd.equals("wait")) {
			for (long left = Long.parseLong(p[1]); left > 0; left -= 100) {
				ShadowLooper.idleMainLooper(Math.min(100, left), TimeUnit.MILLISECONDS);
				sleep(25);
				settle();
			}
		} else if (cmd.equals("press")) {
			View v = find(p[1]);
			if (p.length > 2 && v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				int pos = Integer.parseInt(p[2]);
				list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
			} else {
				press(p.length > 2 ? ((ViewGroup) v).getChildAt(Integer.parseInt(p[2])) : v);
			}
		} else if (cmd.equals("type")) {
			String[] t = line.trim().split("\\s+", 3);
			((TextView) find(t[1])).setText(t.length > 2 ? t[2] : "");
		} else if (cmd.equals("key")) {
			int code = p[1].equals("MENU") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK;
			front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (cmd.equals("pick")) {
			pick(p[1]);
		} else if (cmd.equals("browse")) {
			browse();
		} else if (cmd.equals("server")) {
			try {
				LocalServer.start();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			System.out.println("server " + LocalServer.url("/"));
		} else if (cmd.equals("expect")) {
			String text = line.trim().substring(6).trim();
			for (String c : LuaEngine.calls()) {
				if (c.contains(text)) {
					settle();
					return;
				}
			}
			throw new AssertionError("no call_lua with: " + text);
		} else {
			throw new IllegalArgumentException("unknown step: " + line);
		}
		settle();
	}

	/** The call_lua lines so far, each with what Lua would read. */
	public static List<String> calls() {
		return LuaEngine.calls();
	}

	/** The activity in front. */
	public static Activity front() {
		return screens.peek().get();
	}

	/** The intents started so far that no screen of the game took (browser, SMS app, ...). */
	public static List<Intent> started() {
		return new ArrayList<Intent>(started);
	}

	/** Lets the Lua thread and the main looper run what is due, and moves screens as Android would. */
	public static void settle() {
		for (int i = 0; i < 5; i++) {
			LuaEngine.awaitLuaThread();
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				open(next);
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				startService(service);
			}
			if (screens.size() > 1 && front().isFinishing()) {
				screens.pop().pause().stop().destroy();
				screens.peek().resume();
				System.out.println("screen " + front().getClass().getSimpleName());
			}
		}
	}

	private static void open(Intent intent) {
		String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (cls == null || !cls.startsWith("com.lanveria.") || cls.equals(Game.class.getName())) {
			started.add(intent);
			System.out.println("started " + intent);
			return;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
			screens.peek().pause();
			screens.push(Robolectric.buildActivity(c, intent).setup());
			System.out.println("screen " + c.getSimpleName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Hands a start to the game's service, created once as Android does. */
	private static void startService(Intent intent) {
		String cls = intent.getComponent().getClassName();
		ServiceController<? extends Service> s = services.get(cls);
		try {
			if (s == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(cls);
				s = Robolectric.buildService(c, intent).create();
				services.put(cls, s);
				System.out.println("service " + c.getSimpleName());
			}
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		s.withIntent(intent).startCommand(0, 1);
	}

	/** Clicks the view; one that isn't clickable (or enabled) gets a finger's tap at its centre, through its window. */
	private static void press(View v) {
		if (v.isClickable() && v.isEnabled()) {
			v.performClick();
			return;
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The picker or camera in front (the last intent started) hands back the image in file, or nothing on cancel. */
	private static void pick(String file) {
		Intent asked = started.get(started.size() - 1);
		if (file.equals("cancel")) {
			shadowOf(front()).receiveResult(asked, Activity.RESULT_CANCELED, null);
			return;
		}
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent data = null;
		if (out != null) {
			// the camera writes its photo where it was asked to
			try {
				Files.copy(new File(file).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else {
			// the gallery and the crop hand back the image and its address
			data = new Intent().setData(Uri.fromFile(new File(file))).putExtra("data", BitmapFactory.decodeFile(file));
		}
		shadowOf(front()).receiveResult(asked, Activity.RESULT_OK, data);
	}

	/** The browser's part for the WebView in front: opens the page it last loaded and hands a redirect to its client. */
	private static void browse() {
		WebView web = shown(WebView.class);
		String page = shadowOf(web).getLastLoadedUrl();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
			c.setInstanceFollowRedirects(false);
			String to = c.getHeaderField("Location");
			System.out.println("browse " + page + " " + c.getResponseCode() + (to == null ? "" : " -> " + to));
			if (to != null) {
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The shown view of that class, looked up from the topmost window (activity, dialog, overlay) down; null if none. */
	public static <T extends View> T shown(Class<T> type) {
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			T v = find(roots.get(i), type);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown()) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The shown view with this id name, looked up from the topmost window down. */
	private static View find(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.lanveria.cdd.id");
		if (id == 0) {
			// Android's own ids, such as a dialog's button1 and button2
			id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
		}
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no view shown with id " + idName);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

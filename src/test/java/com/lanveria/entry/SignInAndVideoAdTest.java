/*
 * Drives Facebook and Twitter sign-in and the Vungle video-ad check through Lua-facing calls.
 * Answers are read from Steps' recorded Lua calls, and outgoing traffic from LocalServer's request
 * log. The Facebook test takes the token out of the login answer and expects the same token in the
 * expire-session request at logout. The Twitter test acts as the browser: it fetches the sign-in
 * page itself and hands the redirect target to the dialog's WebView client.
 */
package com.lanveria.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanveria.launcher.Steps;
import com.lanveria.stub.server.LocalServer;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Facebook and Twitter sign-in through their stand-ins, and the Vungle video ad checks. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndVideoAdTest {

	/**
	 * Collects every recorded Lua call containing text, keeping their order; tests use the size to
	 * count answers to one event.
	 */
	private static List<String> callsWith(String text) {
		List<String> found = new ArrayList<String>();
		for (String c : Steps.calls()) {
			if (c.contains(text)) {
				found.add(c);
			}
		}
		return found;
	}

	@Test
	public void fbLoginAnswersTheUserAndFbLogoutEndsTheSession() throws Exception {
		LocalServer.start();
		Steps.launch();
		// Creating Game twice must not give FBLogin two listeners; the size check at the next
		// assertion would catch a duplicate answer.
		Steps.launch(); // Game created again: FBLogin must still answer once
		Steps.run("call FBLogin");
		Steps.run("wait 500");
		List<String> answers = callsWith("LuaEventCall.LuaEventCall=FBLogin");
		assertEquals(1, answers.size());
		// Group 1 captures the token (word characters only), which the logout check reuses.
		Matcher m = Pattern.compile("FBLogin.FBLogin_result=\\{\"id\":\"100000000000017\",\"name\":\"Ayu Lestari\",\"token\":\"(\\w+)\"\\}")
				.matcher(answers.get(0));
		assertTrue(answers.get(0), m.find());

		// Mark taken here so only requests made by the logout are examined.
		int from = LocalServer.received().size();
		// With FBLogout's integer uninstall parameter set to 1, exactly one expire-session request
		// is expected, and its body must be the login token.
		Steps.run("setint FBLogout uninstall 1");
		Steps.run("call FBLogout");
		Steps.run("wait 500");
		List<String> expired = new ArrayList<String>();
		for (LocalServer.Request r : LocalServer.received().subList(from, LocalServer.received().size())) {
			if (r.path.equals("/signin/fb/auth.expireSession")) {
				expired.add(r.bodyText());
			}
		}
		assertEquals(List.of("access_token=" + m.group(1)), expired);
	}

	@Test
	public void fbLoginWithTheNetworkOffFails() {
		Steps.launch();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; FBLogin must still answer exactly once, now
		// with CallResult 1.
		shadowOf(cm).setActiveNetworkInfo(null);
		Steps.run("call FBLogin");
		Steps.run("wait 200");
		List<String> answers = callsWith("LuaEventCall.LuaEventCall=FBLogin");
		assertEquals(1, answers.size());
		assertTrue(answers.get(0), answers.get(0).endsWith("FBLogin.CallResult=1"));
	}

	@Test
	public void twitterLoginSignsInThroughOAuth() throws Exception {
		LocalServer.start();
		Steps.launch();
		Steps.run("call twitterLogin");
		Steps.run("wait 1000");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The sign-in dialog's content view holds the WebView as its first child, and its last
		// loaded URL must be the authenticate page with a request token.
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith(LocalServer.url("/signin/twitter/oauth/authenticate?oauth_token=")));

		// the browser's part: open the sign-in page, which sends it back to the app's callback
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the 302's Location (the app's callback address) can be
		// handed to the WebView client as the browser's next page.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
		Steps.run("wait 1000");

		// The newest Lua call must report success, with an access key that starts with the numeric
		// user id; the dialog must also have closed.
		String last = Steps.calls().get(Steps.calls().size() - 1);
		assertTrue(last, last.matches(".*twitterLogin.CallResult=0 \\| twitterLogin.twitterLogin_result="
				+ "\\{\"accessKey\":\"2900000017-\\w+\",\"accessSecret\":\"\\w+\",\"screenName\":\"budi_test\",\"userid\":2900000017\\}"));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void vungleAdCanPlayOnlyOnceLoaded() throws Exception {
		// a new process: the video ad SDK has no ad loaded yet
		Field loaded = VunglePub.class.getDeclaredField("adLoaded");
		loaded.setAccessible(true);
		loaded.setBoolean(VunglePub.getInstance(), false);
		Steps.launch();
		Steps.run("call CheckVungleAD");
		// Expected results in order: 0 before loading, 1 after the 1200 ms wait, and 0 again right
		// after the ad is played.
		Steps.run("wait 1200");
		Steps.run("call CheckVungleAD");
		Steps.run("call PlayVungleAD");
		Steps.run("call CheckVungleAD");
		List<String> results = new ArrayList<String>();
		for (String c : callsWith("LuaEventCall.LuaEventCall=CheckVungleADResult")) {
			// The text after the last '=' is the JSON result of each check.
			results.add(c.substring(c.lastIndexOf('=') + 1));
		}
		assertEquals(List.of("{\"result\":0}", "{\"result\":1}", "{\"result\":0}"), results);
	}
}

/*
 * Exercises the phone-side jobs Lua calls: SMS, dialing, contacts, sharing, store links and a
 * delayed notification, all against Robolectric shadows. setUp launches the game before each test.
 * LuaSide's param and call set a method's parameter and invoke it. Each job's effect is read from
 * a shadow service, from Steps.started() (the activities started so far), or from the job's answer
 * to Lua, which is null when the job reported failure.
 */
package com.lanveria.extension;

import static com.lanveria.util.LuaSide.answer;
import static com.lanveria.util.LuaSide.ask;
import static com.lanveria.util.LuaSide.call;
import static com.lanveria.util.LuaSide.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;

import com.lanveria.launcher.Steps;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager;

/** SMS, dialing, contacts, sharing, the store and the alarm notification, as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

	/**
	 * Set in setUp and used to reach system services, permissions and the package manager.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Steps.launch();
	}

	/**
	 * The most recently started activity's intent, or null when nothing has been started.
	 */
	private static Intent lastStarted() {
		List<Intent> started = Steps.started();
		return started.isEmpty() ? null : started.get(started.size() - 1);
	}

	@Test
	public void sendSmsByRegisterAndOpenSmsList() {
		param("sendSmsByRegister", "{\"phone\":\"10086\",\"content\":\"REG 42\"}");
		call("sendSmsByRegister");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086 REG 42", sms.getDestinationAddress() + " " + sms.getText());
		// On success, the job answers with its parameter JSON unchanged.
		assertEquals("{\"phone\":\"10086\",\"content\":\"REG 42\"}", answer("sendSmsByRegister"));
		param("sendSmsByRegister", "{\"content\":\"REG 42\"}");
		call("sendSmsByRegister");
		// Without a phone number the job reports failure, so the latest answer reads as null.
		assertNull(answer("sendSmsByRegister"));
		call("openSMSList");
		// The messages app is opened through a selector intent carrying the messaging category.
		assertTrue(lastStarted().getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));
	}

	@Test
	public void autoDial() {
		param("autoDial", "{\"phone\":\"12345\"}");
		call("autoDial");
		// Without the CALL_PHONE permission only the dialer is opened with the number; once it is
		// granted, the call is placed directly.
		assertEquals(Intent.ACTION_DIAL + " tel:12345", lastStarted().getAction() + " " + lastStarted().getDataString());
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		call("autoDial");
		assertEquals(Intent.ACTION_CALL, lastStarted().getAction());
		param("autoDial", "{}");
		call("autoDial");
		// Empty parameters start nothing, so the count stays at the two intents from the earlier
		// calls.
		assertEquals(2, Steps.started().size());
	}

	@Test
	public void getContacts() {
		// With no contacts provider registered, the job fails and ask gives null.
		assertNull(ask("getContacts"));
		final MatrixCursor rows = new MatrixCursor(new String[] { "display_name", "data1" });
		rows.addRow(new Object[] { "Ann", "555 01" });
		// The provider answers every query with the one row; the job maps display_name to name and
		// data1 to phone.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		assertEquals("{\"contacts\":[{\"name\":\"Ann\",\"phone\":\"555 01\"}]}", ask("getContacts"));
	}

	@Test
	public void shareApkByBluetoothAndOpenGooglePlay() {
		call("shareApkByBluetooth");
		Intent share = lastStarted();
		assertEquals(Intent.ACTION_SEND + " com.android.bluetooth", share.getAction() + " " + share.getPackage());
		// this app's provider serves the APK at that address
		Uri apk = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The APK address must resolve through the app's own content resolver to the
		// package-archive MIME type.
		assertEquals("application/vnd.android.package-archive", app.getContentResolver().getType(apk));

		call("openGooglePlay");
		// No store app resolves yet, so openGooglePlay starts nothing and only the share intent
		// has been started.
		assertEquals(1, Steps.started().size());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		market.setPackage("com.android.vending");
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		store.activityInfo.applicationInfo = new ApplicationInfo();
		// Once the store resolves the market intent, openGooglePlay starts an intent whose data is
		// the details address for this package.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
		call("openGooglePlay");
		assertEquals(market.getData(), lastStarted().getData());
	}

	@Test
	public void bankruptAllowanceAlarmNotifiesAndResumeClearsIt() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		param("setBankruptAllowanceAlarm", "{\"tips\":\"t\",\"title\":\"Allowance\",\"content\":\"Come back\"}");
		call("setBankruptAllowanceAlarm");
		// Without delayMillis no alarm is scheduled.
		assertNull(alarms.peekNextScheduledAlarm());
		param("setBankruptAllowanceAlarm", "{\"tips\":\"t\",\"title\":\"Allowance\",\"content\":\"Come back\",\"delayMillis\":60000}");
		call("setBankruptAllowanceAlarm");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The trigger time must be about 60000 ms from now, with 5 s allowed for the time the test
		// itself takes.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 60000) < 5000);
		alarms.fireAlarm(alarm);
		// Lets the alarm's broadcast run and post the notification.
		Steps.settle();
		Notification note = notes.getAllNotifications().get(0);
		assertEquals("Allowance Come back", note.extras.getString(Notification.EXTRA_TITLE) + " "
				+ note.extras.getString(Notification.EXTRA_TEXT));
		// tapping it brings Game back with from=2, which goes to Umeng once the window has focus
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()
				.callActivityOnNewIntent(Steps.front(), shadowOf(note.contentIntent).getSavedIntent());
		Steps.front().onWindowFocusChanged(true);
		assertTrue(MobclickAgent.sent().contains("onEvent open_from_notification {from=2}"));
		// Game coming to the front cancels the pending alarm and clears the notification
		call("setBankruptAllowanceAlarm");
		Steps.launch();
		assertNull(alarms.peekNextScheduledAlarm());
		assertTrue(notes.getAllNotifications().isEmpty());
	}
}

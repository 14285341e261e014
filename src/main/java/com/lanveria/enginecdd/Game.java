/*
 * Hosts the game on AppActivity and turns requests from the Lua layer into Android work through
 * one Handler created on the main thread. onCreate prepares the start dialog. init then reads
 * channel metadata, starts the SDKs and creates that handler. onHandleMessage routes message codes
 * to timers, loading overlays, feedback screens, web overlays, downloads, the shop listing and
 * payment flows, and many branches answer Lua through runOnLuaThread. The handler, the
 * pending-timer map and the Vibrator are static, so static entry points such as SetTimeout need
 * init to have run first.
 */
package com.lanveria.enginecdd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.alarm.AlarmHelper;
import com.lanveria.alarm.notification.NotificationHelper;
import com.lanveria.app.AppStartDialog;
import com.lanveria.app.EmbedWebView;
import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.app.common.LanveriaSdk;
import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileDownload;
import com.lanveria.app.file.FileUnZip;
import com.lanveria.app.image.SaveHeadImage;
import com.lanveria.app.image.SaveImage;
import com.lanveria.app.image.UploadFeedbackImage;
import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.cdd.id.R;
import com.lanveria.cdd.pay.FortumoPayActivity;
import com.lanveria.cdd.pay.MimoPaySDKFragment;
import com.lanveria.cdd.pay.ZingMobilePay;
import com.lanveria.downloader.service.DownloadService;
import com.lanveria.downloader.util.ApkInstallHelper;
import com.lanveria.entity.bypay.ByPayHelper;
import com.lanveria.entity.feedback.FeedbackActivity;
import com.lanveria.entity.feedback.dao.FeedbackDAHelper;
import com.lanveria.entity.feedback.util.LocalBroadcastUtil;
import com.lanveria.entity.secrecy.SecrecyActivity;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.entry.fb.FBEntity;
import com.lanveria.entry.twitter.TwitterLogin;
import com.lanveria.extension.Telephone;
import com.lanveria.extension.WebPage;
import com.lanveria.iap.v3.IapCenter;
import com.lanveria.made.AppActivity;
import com.lanveria.patchupdate.ApkInstall;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.push.getui.GeTuiHelper;
import com.lanveria.util.SmsUtil;
import com.lanveria.util.ToolKit;
import com.lanveria.util.ZIPUtil;
import com.codapayments.sdk.CodaSDK;
import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentResultHandler so the Coda payment SDK, started in codaSdkPay with Game.class,
 * reports its outcome through handleClose and handleResult at the end of this class.
 */
public class Game extends AppActivity
		implements PaymentResultHandler {

	public final static boolean DEBUG = true;

	public static final String FacebookAppId = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Filled by initVersion from the package info; until that runs they stay 0 and "".
	 */
	public static int versionCode = 0;
	public static String versionName = "";

	private SaveImage saveImage = null;
	private SaveHeadImage saveHeadImage = null;
	private boolean isLoadVungleAd = false; // 是否已经加载过Vungle广告
	/**
	 * 两部分初始化结束标记
	 */
	private int bothReady = 0;
	public PopupWindow mPopupWindow;

	/**
	 * Constants for the launch source, read under the INTENT_EXTRA_KEY_FROM extra name; nothing in
	 * this class reads them.
	 */
	public static final int INTENT_FROM_LAUNCHER = 0;
	public static final int INTENT_FROM_PUSHNOTIFICATION = 1;
	public static final int INTENT_FROM_ALARMNOTIFICATION = 2;
	public static final String INTENT_EXTRA_KEY_FROM = "from";

	/**
	 * Order matters here: the start dialog field must be set before init, because init schedules
	 * the timed close only when mStartDialog is non-null.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.CreateApp(R.layout.main,
				R.id.gl_surfaceview);
		// A fresh launch has no saved state and gets the start dialog. A recreated activity
		// restores state, so it skips the dialog, and init then posts no 8-second close.
		if (savedInstanceState == null) {
			mStartDialog = new AppStartDialog(this);
		} else {
			mStartDialog = null;
		}

		// init needs the window from CreateApp, because loadScreenBrightness changes window
		// attributes, and it creates gameHandler, which later static calls depend on.
		init();
		NotificationHelper.umengNotification(this, getIntent());
		LanveriaSdk.openGame(mActivity);

		// Called at the end of onCreate so the ad SDK starts after the other SDKs in init.
		checkPreLoadVungleAd();
	}

	/**
	 * Starts the video ad SDK at most once per Game instance, using the ID from string resources.
	 * The flag is set before the call, so a call that throws is not retried.
	 */
	public void checkPreLoadVungleAd() {
		if (!isLoadVungleAd) {
			// 提前加载Vungle广告
			isLoadVungleAd = true;
			VunglePub.getInstance().init(Game.this,
					getResources().getString(R.string.vungleID));
		}
	}

	/* 显示广告视图 */
	public void showByAdView(int open) {
		// Delegates to the base activity held in mActivity; the open value is passed through
		// unchanged.
		mActivity.showLanveriaADView(open);
	}

	/**
	 * Builds the runtime state in a fixed order: window brightness first, then the handler that
	 * later steps and static helpers post to, then metadata, SDKs, shortcut and version info.
	 */
	protected void init() {
		loadScreenBrightness();
		gameHandler = new GameHandler();

		// This timed close is one of the two signals dismissStartDialogByJavaAndLua counts. After
		// 8 seconds bothReady becomes 1, so the dialog stays until a second signal arrives, for
		// example from the script.
		if (mStartDialog != null)
			gameHandler.sendEmptyMessageDelayed(HANDLER_CLOSE_START_DIALOG, 8000);

		// The CHANNEL value from the application meta-data must split into exactly two parts on
		// '-'. For "abc - xyz" this sets APPID "abc" and APPKEY "xyz". A value with no dash, or
		// with three parts such as "a-b-c", leaves both unchanged.
		PackageManager mgr = this.getPackageManager();
		String packagename = this.getPackageName();
		try {
			PackageInfo info = mgr.getPackageInfo(packagename, 0);
			if (info != null) {
				Bundle b = info.applicationInfo.metaData;
				if (b != null) {
					String channel = b.getString("CHANNEL");
					Logger.i("PackageInfo Channel:", "!!!! " + channel);
					if (channel != null) {
						String[] strs = channel.split("-");
						if (strs.length == 2) {
							APPID = strs[0].trim();
							APPKEY = strs[1].trim();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading the metadata is only logged, so startup continues with the
			// current APPID and APPKEY.
			Logger.e("ReportManager", e.toString());
		}

		GeTuiHelper.initGeTuiSDK(this);
		Umeng.init(this);

		// addShortcut checks its own preference flag, so calling it on every start sends the
		// install broadcast at most once per saved flag.
		addShortcut();
		// initVersion also runs from onBeforeInitGL; each call overwrites the static fields with
		// the same package values.
		initVersion(this);
		FBEntity.instance().init();
		IapCenter.getInstance().init();
	}

	/**
	 * Called by the base activity; it only asks LuaCallManager to start its Lua call processing.
	 */
	protected void OnLuaCall() {
		LuaCallManager.getInstance().startLuaCall();
	}

	/**
	 * Static so that the static stopVibrate can cancel whatever vibrate started last; it stays
	 * null until the first vibrate.
	 */
	private static Vibrator vib;
	// 游戏的handler消息
	private static Handler gameHandler;
	/** 关闭app版权对话框 */
	public final static int HANDLER_CLOSE_START_DIALOG = 1;
	/** 显示app版权对话框 */
	public final static int HANDLER_SHOW_START_DIALOG = 2;

	/**
	 * SetTimeout accepts timer ids from 1000 to 1999, since the end value is exclusive. Timer ids
	 * share gameHandler's message-code space. A code that is both a registered timer and a switch
	 * case triggers both the Lua timer event and that case.
	 */
	public static final int TIMEOUT_MSG_ID_BEGIN = 1000; // 定时器开始
	public static final int TIMEOUT_MSG_ID_END = 2000; // 定时器结束
	/**
	 * Holds the ids of timers that are still pending; the key and value are the same id. Every
	 * read and write is guarded by mSyncMsgIds, because SetTimeout and ClearTimeout are static and
	 * can be called from any thread.
	 */
	public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();// 存放定时器的ID
	public static Object mSyncMsgIds = new Object();

	/** 反馈 */
	public static Object mFeedback = new Object();

	// 启动图
	private AppStartDialog mStartDialog;

	/**
	 * Returns null until init has run; SetTimeout, ClearTimeout and the loading-overlay helpers
	 * call methods on the result directly.
	 */
	public static Handler getGameHandler() {
		return gameHandler;
	}

	/** 创建Handler */
	public class GameHandler extends Handler {

		/**
		 * 构造函数
		 */
		public GameHandler() {
			// super() binds the handler to the Looper of the thread that creates it. init runs
			// from onCreate on the main thread, so every message here is handled on the UI thread.
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			// Forwards to the outer activity's onHandleMessage, so subclasses of Game can override
			// the dispatch.
			onHandleMessage(msg);
		}

	}

	/**
	 * Stay "" unless init finds a CHANNEL meta-data value with exactly two dash-separated parts.
	 */
	public static String APPID = "";
	public static String APPKEY = "";

	/**
	 * Asks the launcher to add a home-screen icon that starts this activity with ACTION_MAIN. A
	 * private preference flag limits this to once.
	 */
	public void addShortcut() {
		SharedPreferences settings = getSharedPreferences("InstallShortcut", Context.MODE_PRIVATE);
		boolean isInstallShortcut = settings.getBoolean("isInstallShortcut", false);
		if (!isInstallShortcut) {
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name)); // 快捷名称
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon); // 快捷图标
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

			// The "duplicate" extra set to false asks launchers that honour it not to add a second
			// icon with the same name.
			shortcut.putExtra("duplicate", false);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(Game.this, this.getClass());

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent); // 快捷跳转

			sendBroadcast(shortcut); // 发送广播
			// The flag is written right after the broadcast and does not wait for any answer, so
			// the request is never sent again even if the launcher ignored it.
			SharedPreferences.Editor e = settings.edit();
			e.putBoolean("isInstallShortcut", true);
			e.commit();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Analytics sees every focus change, but Lua hears only about gaining focus. That event is
		// queued on the Lua thread rather than run on the UI thread.
		Umeng.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("onWindowFocusChanged", "onWindowFocusChanged");
				}
			});
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Restores the brightness saved in the "set" preferences. The default is 0.8, and the floor is
	 * 0.1, so a stored 0.05 becomes 0.1. The upper end is not clamped.
	 */
	private void loadScreenBrightness() {
		SharedPreferences settings = getSharedPreferences("set", Context.MODE_PRIVATE);
		float brightness = settings.getFloat("brightness", 0.8f);
		WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
		if (brightness < 0.1)
			brightness = 0.1f;
		layoutParams.screenBrightness = brightness;
		mActivity.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Ids outside 1000 to 1999 are dropped without a message, so SetTimeout(2000, 500) does
	 * nothing. The id is registered before posting, so the handler finds it when the message
	 * arrives.
	 */
	public static void SetTimeout(int id, long ms) {
		if (id >= TIMEOUT_MSG_ID_BEGIN && id < TIMEOUT_MSG_ID_END) {
			synchronized (mSyncMsgIds) {
				// Calling twice with the same id queues two messages but keeps one map entry. For
				// SetTimeout(1005, 100) twice, the first message removes the entry and fires the
				// Lua event, and the second finds no entry and fires nothing.
				mTimeoutMsgIds.put(id, id);
			}
			getGameHandler().sendEmptyMessageDelayed(id, ms);
		}
	}

	/**
	 * Cancels a pending timer only if its id is still registered. Ids that already fired or were
	 * never set leave the queue untouched. removeMessages drops every queued message carrying that
	 * id.
	 */
	public static void ClearTimeout(int id) {
		synchronized (mSyncMsgIds) {
			// check
			if (mTimeoutMsgIds.containsKey(id)) {
				mTimeoutMsgIds.remove(id);
				// 移除定时器handler
				getGameHandler().removeMessages(id);
			}
		}
	}

	/**
	 * Overrides the base dialog with an empty body, so calls to showDialog(title, message) show
	 * nothing.
	 */
	@Override
	protected void showDialog(String title, String message) {
	}

	/**
	 * Fills the version fields before GL setup so code running during that setup can read them.
	 */
	protected void onBeforeInitGL(Bundle savedInstanceState) {
		initVersion(this);
	}

	/**
	 * Shows a dialog saying the device has no SD card; confirming it calls terminateProcess to end
	 * the app.
	 */
	protected void showdialog() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("你的手机没有sd卡,游戏不支持")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						terminateProcess();
					}
				}).create();
		dialog.show();
	}

	protected void onHandleMessage(Message msg) {
		// Timer handling runs first, under the same lock as SetTimeout. The entry is removed
		// before the Lua event is queued, so one registration fires at most one SystemTimer event,
		// with its id copied into a final for the Runnable.
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(msg.what)) {
				final int id = msg.what;
				mTimeoutMsgIds.remove(id);
				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						Game.dict_set_int("SystemTimer", "Id", id);
						Game.call_lua("event_system_timer");
					}
				});
			}
		}

		// After the timer check, the message code picks a branch. Codes without a case fall
		// through and do nothing, and the payload usually travels as the "data" string in the
		// message bundle.
		switch (msg.what) {
			case HANDLER_CLOSE_START_DIALOG:
				// Counts as one of the two close signals; the dialog is dismissed only when the
				// count reaches two.
				dismissStartDialogByJavaAndLua();
				break;
			case HandlerManager.HANDLER_FB_LOGIN:
			case HandlerManager.HANDLER_FB_LOGOUT:
				HandlerManager.getHandlerManager().handler(msg.what, msg.getData().getString("data"), "");
				break;
			case HandlerManager.UPDATEVERSION:
			case HandlerManager.HANDLER_SET_NEWWORK:
				HandlerManager.getHandlerManager().handler(msg.what, "", "");
				break;
			// Loading overlay flow. SHOW adds the overlay and posts a close after 10 s, and
			// CLOSE_LOADING posts a close after 1.5 s. For example, SHOW at 0 s and CLOSE_LOADING
			// at 2 s remove the overlay at 3.5 s. The 10-second close is then cancelled if no SHOW
			// is queued.
			case HandlerManager.HANDLER_SHOW_LOADING_DIALOG:
				showBackgroundDialog();
				break;
			case HandlerManager.HANDLER_CLOSE_LOADING_DIALOG:
				sendDelayMessageToDismissBackgroundDialog();

				break;
			case HandlerManager.HANDLER_CLOSE_BACKGROUNDDIALOG:
				dismissBackgroundDialog();
				break;
			case HandlerManager.SMS_REGISTER:
				Bundle bundleSms = msg.getData();
				HandlerManager.getHandlerManager().handler(msg.what, bundleSms.getString("data"), "");
				break;
			case HandlerManager.HANDLER_MOBILE_PAY:
			case HandlerManager.HANDLER_HUAJIAN_PAY:
			case HandlerManager.HANDLER_WO_PAY:
			case HandlerManager.HANDLER_TELECOM_PAY:
			case HandlerManager.HANDLER_ALIX_PAY:
			case HandlerManager.HANDLER_UNION_PAY:
			case HandlerManager.HANDLER_QIAN_CHI_PAY:
			case HandlerManager.HANDLER_HUA_FU_BAO_PAY:
			case HandlerManager.HANDLER_MMBILLING_PAY:
			case HandlerManager.HANDLER_SKYMOBI_PAY:
			case HandlerManager.HANDLER_FMM_PAY:
			case HandlerManager.HANDLER_MMBILLING_WEAKONLINE_PAY:
			case HandlerManager.HANDLER_WEIXIN_PAY:
				HandlerManager.getHandlerManager().handler(msg.what, msg.getData().getString("data"), "");
				break;
			// The helper is kept in a field because the picker result returns later through
			// onActivityResult under request codes 1001 or 2001.
			case HandlerManager.HANDLER_SAVE_IMAGE:
				saveImage = new SaveImage(this, "UploadImage");
				Bundle bundleSaveImage = msg.getData();
				saveImage.doPickPhotoFromGallery((String) bundleSaveImage.get("data"));
				break;
			// Kept in saveHeadImage for onActivityResult, where code 1002 saves the picked bitmap
			// and 1003 starts the crop step.
			case HandlerManager.HANDLER_SAVE_HEAD:
				saveHeadImage = new SaveHeadImage(this, "UploadHeadImage");
				saveHeadImage.doPickPhotoAction(msg.getData().getString("data"));
				break;
			case HandlerManager.HANDLER_DOWNLOAD_IMAGE:
				Bundle bundleDLImg = msg.getData();
				HandlerManager.getHandlerManager().handler(msg.what, bundleDLImg.get("data"), "");
				break;
			case HandlerManager.HANDLER_DOWNLOAD_HEAD:
				Bundle bundleDLHead = msg.getData();
				HandlerManager.getHandlerManager().handler(msg.what, bundleDLHead.get("data"), "");
				break;
			case HandlerManager.HANDLER_PRELOAD_SOUND:
				Bundle soundPathBundle = msg.getData();
				HandlerManager.getHandlerManager().handler(msg.what, soundPathBundle.get("data"), "");
				break;
			// The privacy and service requests both open SecrecyActivity with the payload as its
			// "json" extra; the payload alone tells the two pages apart.
			case HandlerManager.HANDLER_OPEN_SECRECY:
				Intent secrecyIntent = new Intent(mActivity, SecrecyActivity.class);
				secrecyIntent.putExtra("json", (String) msg.getData().get("data"));
				mActivity.startActivity(secrecyIntent);
				break;
			case HandlerManager.HANDLER_OPEN_SERVICE:
				Intent serviceIntent = new Intent(mActivity, SecrecyActivity.class);
				serviceIntent.putExtra("json", (String) msg.getData().get("data"));
				mActivity.startActivity(serviceIntent);
				break;
			case HandlerManager.HANDLER_OPEN_HELP:
				// The payload goes into a static field on FeedbackDAHelper before the activity
				// starts, and the "btn" extra picks the help or feedback entry point.
				FeedbackDAHelper.Feedback_MidJson = (String) msg.getData().get("data");
				Intent helpIntent = new Intent();
				helpIntent.putExtra("btn", "btn_helpbtn");
				helpIntent.setClass(mActivity, FeedbackActivity.class);
				mActivity.startActivity(helpIntent);
				break;
			case HandlerManager.HANDLER_OPEN_FEEDBACK:
				FeedbackDAHelper.Feedback_MidJson = (String) msg.getData().get("data");
				Intent intent = new Intent();
				intent.putExtra("btn", "btn_fbbtn");
				intent.setClass(mActivity, FeedbackActivity.class);
				mActivity.startActivity(intent);
				break;
			case HandlerManager.HANDLER_UPDATE_FEEDBACK:
				// Feedback results are passed through static FeedbackDAHelper fields. The JSON and
				// actionType must be set before the local broadcast, so a receiver reading them on
				// the broadcast sees the new values.
				FeedbackDAHelper.FeedbackResult_GetJson = (String) msg.getData().get("data");
				FeedbackDAHelper.actionType = "getFeedbackResult";
				LocalBroadcastUtil.sendFeedbackUpdateBroadcast();
				break;
			case HandlerManager.HANDLER_SEND_FEEDBACK:
				// These feedback requests carry their payload in msg.obj rather than the data
				// bundle, and the string is passed to Lua unchanged on the Lua thread.
				String send_feedback = (String) msg.obj;
				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent("sendFeedback", send_feedback);
					}
				});
				break;
			case HandlerManager.HANDLER_RESEND_FEEDBACK:
				String re_send_feedback = (String) msg.obj;
				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent("reSendFeedback", re_send_feedback);
					}
				});
				break;
			case HandlerManager.HANDLER_SEND_FEEDBACK_RESULT:
				FeedbackDAHelper.FeedbackResult_SendJson = (String) msg.getData().get("data");
				FeedbackDAHelper.actionType = "sendFeedbackResult";
				LocalBroadcastUtil.sendFeedbackUpdateBroadcast();
				break;
			case HandlerManager.HANDLER_SEND_FEEDBACK_CLOSETICKET:
				String send_feedback_closeTicket = (String) msg.obj;
				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent("closeTicket", send_feedback_closeTicket);
					}
				});
				break;
			case HandlerManager.HANDLER_SEND_FEEDBACK_CLOSETICKETRESULT:
				FeedbackDAHelper.FeedbackResult_CloseTicketJson = (String) msg.getData().get("data");
				FeedbackDAHelper.actionType = "closeticketResult";
				LocalBroadcastUtil.sendFeedbackUpdateBroadcast();
				break;
			case HandlerManager.HANDLER_UPDATE_FEEDBACK_INFO:
				FeedbackDAHelper.Feedback_InfoJson = (String) msg.getData().get("data");
				break;
			case HandlerManager.HANDLER_CHANGE_BRIGHTNESS: {
				// The current window brightness is the fallback: bad JSON keeps it. Values below
				// 0.1 are ignored, so {"brightness":0.05} leaves the screen as it is. The new
				// value is not written back to the "set" preferences.
				String param = msg.getData().getString("data");
				float brightness = mActivity.getWindow().getAttributes().screenBrightness;
				try {
					final JSONObject json = new JSONObject(param);
					brightness = (float) json.getDouble("brightness");
				} catch (JSONException e) {
				}
				WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
				if (brightness >= 0.1)
					layoutParams.screenBrightness = brightness;
				mActivity.getWindow().setAttributes(layoutParams);
				break;
			}
			case HandlerManager.HANDLER_NEW_WEBVIEW: {
				String param = msg.getData().getString("data");
				EmbedWebView.getInstance().newWebView(param);
				break;
			}
			case HandlerManager.HANDLER_SET_WEBVIEWURL: {
				String param = msg.getData().getString("data");
				EmbedWebView.getInstance().setWebViewUrl(param);
				break;
			}
			case HandlerManager.HANDLER_GOBACK_WEBVIEW: {
				EmbedWebView.getInstance().goBackWebView();
				break;
			}
			case HandlerManager.HANDLER_DEL_WEBVIEW: {
				String param = msg.getData().getString("data");
				EmbedWebView.getInstance().delView(param);
				break;
			}
			case HandlerManager.HANDLER_UPDATE_APK: {
				// Starts DownloadService for an app update with start_type 2. Missing paths become
				// "", and a payload that is not JSON is dropped silently.
				String param = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(param);
					String download_path = json.optString("download_path", "");
					String save_path = json.optString("save_path", "");
					Intent downloadIntent = new Intent(this, DownloadService.class);
					downloadIntent.putExtra("download_path", download_path);
					downloadIntent.putExtra("save_path", save_path);
					downloadIntent.putExtra("start_type", 2);

					startService(downloadIntent);
				} catch (JSONException e) {
				}
				break;
			}
			case HandlerManager.HANDLER_INSTALL_APK:
				ApkInstallHelper.installApk(this, msg);
				break;
			case HandlerManager.HANDLER_CALL_ACT_JS_RENDER_METHOD:
				EmbedWebView.getInstance().callActJSRenderMethodByLua(msg.getData().getString("data"));
				break;
			case HandlerManager.HANDLER_UMENG_ANALYTICS:
				Umeng.event(mActivity, msg.getData().getString("data"));
				break;
			case HandlerManager.HANDLER_UMENG_ERROR:
				Umeng.error(mActivity, msg.getData().getString("data"));
				break;
			case HandlerManager.HANDLER_SHOW_TERMS_OF_SERVICE:
				// Opens the terms page in whatever app handles ACTION_VIEW for the address,
				// usually the browser.
				Uri terms_webpage = Uri.parse("http://www.company.example/mobile/termsofservice1.html");
				Intent termsIntent = new Intent(Intent.ACTION_VIEW, terms_webpage);
				startActivity(termsIntent);
				break;
			case HandlerManager.HANDLER_DOWNLOAD_FILE: {
				Bundle download = msg.getData();
				// Unlike the other download cases, this one also passes the Lua event name from
				// "callLuaEvent" as the third argument.
				HandlerManager.getHandlerManager().handler(msg.what, download.get("data"),
						(String) download.get("callLuaEvent"));
				break;
			}

			case HandlerManager.HANDLER_SHOW_LOAD_FILE_DIALOG:
				Bundle showDialogBundle = msg.getData();
				String tips = showDialogBundle.getString("tips");
				// The dialog is kept in progressDialog so that HANDLER_CLOSE_LOAD_FILE_DIALOG and
				// onDestroy can dismiss it.
				progressDialog = LanveriaProgressDialog.show(mActivity, tips);
				break;
			case HandlerManager.HANDLER_CLOSE_LOAD_FILE_DIALOG:
				dismissLanveriaProgressDialog();
				break;
			case HandlerManager.HANDLER_AUTO_DIAL:
				String jsonstr = (String) msg.getData().get("data");
				Telephone.autoDial(this, jsonstr);
				break;
			case HandlerManager.HANDLER_OPEN_WEBPAGE:
				WebPage.load(this, (String) msg.getData().get("data"));
				break;
			case HandlerManager.HANDLER_INSTALL_NWE_APK: {
				Bundle apkPathBundle = msg.getData();
				String newApkPath = apkPathBundle.getString("newApkPath");
				ApkInstall apkInstall = new ApkInstall();
				apkInstall.startInstall(newApkPath);
				break;
			}
			case HandlerManager.HANDLER_OPEN_SMS_LIST:
				SmsUtil.openSMSList(this);
				break;
			case HandlerManager.HANDLER_UNZIP_FILE_FOR_LUA:
				String zip_path = msg.getData().getString("data");
				ZIPUtil.unZipFileForLua(zip_path);
				break;
			case HandlerManager.HANDLER_SHARE_APK_BY_BLUETOOTH: {
				BluetoothHelper.sendApkByBluetooth(mActivity);
				break;
			}
			case HandlerManager.HANDLER_OPEN_GOOGLEPLAY:
				// getGooglePlayIntent may return null, and then the request is ignored rather than
				// starting an activity with no target.
				Intent gIntent = ToolKit.getGooglePlayIntent(this);
				if (gIntent != null)
					startActivity(gIntent);
				break;
			case HandlerManager.HANDLER_CREATE_BY_PAY_VIEW:
				ByPayHelper.createByPayView(msg.getData().getString("data"));
				break;
			case HandlerManager.HANDLER_DEL_BY_PAY_VIEW:
				ByPayHelper.delByPayView(msg.getData().getString("data"));
				break;
			case HandlerManager.HANDLER_INIT_BYPAY:
				ByPayHelper.initByPay(msg.getData().getString("data"));
				break;
			case HandlerManager.HANDLER_BYPAY_PAY_DIRECT:
				ByPayHelper.payDirectly(msg.getData().getString("data"));
				break;
			case HandlerManager.HANDLER_PICK_IMAGE:
				// Reuses the saveImage field, so its result is handled by the same 1001 and 2001
				// branches in onActivityResult as HANDLER_SAVE_IMAGE.
				saveImage = new SaveImage(this, "pickImage");
				saveImage.doPickPhotoFromGallery();
				break;
			case HandlerManager.HANDLER_FEEDBACK_IMAGE:
				upLoadFeedbackImage(msg);
				break;
			case HandlerManager.HANDLER_DOWNLOAD_XML: {
				Bundle saveFile = msg.getData();
				String httpUrl = saveFile.getString("httpUrl");
				String saveFilePath = saveFile.getString("savePath");
				// getInt returns 0 when the bundle has no "timeout" entry; that 0 is passed on to
				// FileDownload as is.
				int timeout = saveFile.getInt("timeout");
				FileDownload fileDownLoad = new FileDownload();
				fileDownLoad.onDoDownload(httpUrl, saveFilePath, timeout, (String) saveFile.get("callLuaEvent"));
				break;
			}
			case HandlerManager.HANDLER_GET_SHOP://获取商店信息
				getShop(msg);
				break;
			case HandlerManager.HANDLER_DOWNLOAD_ZIP: {
				Bundle saveFileZip = msg.getData();
				String httpUrlZip = saveFileZip.getString("httpUrl");
				String saveFilePathZip = saveFileZip.getString("savePath");
				int timeoutZip = saveFileZip.getInt("timeout");
				FileUnZip fileUnZip = new FileUnZip();
				fileUnZip.doDownLoad(httpUrlZip, saveFilePathZip, timeoutZip);

				break;
			}
			case HandlerManager.HANDLER_TWITTER_LOGIN: {
				// Starts a Twitter login with empty strings for both arguments.
				TwitterLogin.instance().login("", "");
				break;
			}
			case HandlerManager.HANDLER_SHOW_ACTIVTY: {
				callShowActivity(msg);
				break;
			}
			case HandlerManager.HANDLER_SHOW_TEQUAN: {
				callShowTeQuan(msg);
				break;
			}
			case HandlerManager.HANDLER_ANDROID_ID_PAY: {
				callAndroidIDPay(msg);
				break;
			}
		}
	}

	/**
	 * The payload is JSON with a "goodinfo" array: index 0 is the pay mode, index 1 the good id
	 * and index 3 a pay limit. "orderinfo" carries the order id. For example,
	 * {"goodinfo":[m,"g1"],"orderinfo":{"orderid":"o9"}} with m equal to Constant.checkOutPmode
	 * calls checkOutPay("g1","o9",param).
	 */
	private void callAndroidIDPay(Message msg) {
		String param = msg.getData().getString("data");
		Log.d("Game", "callAndroidIDPay string:" + param);
		try {
			JSONObject jsonObject = new JSONObject(param);
			JSONArray goodInfo = jsonObject.optJSONArray("goodinfo");
			boolean isDebug = false;
			// Only payDebug equal to 1 turns on debug mode. It is used only by the Coda branch,
			// where it selects the sandbox.
			int  payDebug = jsonObject.optInt("payDebug");
			if(payDebug == 1)
				isDebug = true;
			// Without a "goodinfo" array, goodInfo is null and this line throws. The outer catch
			// only prints it, so no payment starts. An unknown mode matches no case and also does
			// nothing.
			int pmode = goodInfo.optInt(0);
			Logger.d("Game","pmode:" + pmode);
			switch (pmode) {
				case Constant.checkOutPmode: {

					JSONObject orderInfo = jsonObject.optJSONObject("orderinfo");
					String goodid = goodInfo.optString(1);
					String lanveria_order = orderInfo.optString("orderid");
					Logger.d("Game" ,"goodid:" + goodid + "|lanveria_order:" + lanveria_order);
					mActivity.checkOutPay(goodid,lanveria_order,param);
				}
					break;
				case 147: {
					JSONObject orderInfo = jsonObject.optJSONObject("orderinfo");
					String lanveria_order = orderInfo.optString("orderid");
					String payLimit = goodInfo.optString(3);
					// The third goodinfo element goes to ZingMobilePay as the pay limit, with the
					// order id and the full payload.
					ZingMobilePay.pay(this, lanveria_order, payLimit, param);
					break;
				}
				case Constant.momopayUpointPmode: {
					JSONObject orderInfo = jsonObject.optJSONObject("orderinfo");
					String lanveria_order = orderInfo.optString("orderid");
					String sitemid = jsonObject.optString("sitemid");

					MimoPaySDKFragment.initMimopay(this,lanveria_order,sitemid,param);
					break;
				}
				case Constant.fortumoPmode:
				{
					// Fortumo payment runs in its own activity. Missing ints become 0, and the
					// keys are renamed on the way: marketappid becomes market_app_id and marketsid
					// becomes market_sid.
					Intent intent = new Intent(mActivity, FortumoPayActivity.class);
					Bundle bundle = new Bundle();

					int channel = jsonObject.optInt("channel");
					bundle.putInt("channel",channel);
					int marketappid = jsonObject.optInt("marketappid");
					bundle.putInt("market_app_id",marketappid);
					int marketsid = jsonObject.optInt("marketsid");
					bundle.putInt("market_sid",marketsid);
					String sitemid = jsonObject.optString("sitemid");
					bundle.putString("sitemid",sitemid);
					bundle.putString("param",param);

					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
				break;
				case Constant.codaSdkPmode:
				{
					JSONObject codaSdkOrderInfo = jsonObject.optJSONObject("codaSdkOrderInfo");
					// codaSdkOrderInfo may be absent; codaSdkPay then logs and returns without
					// paying.
					codaSdkPay(codaSdkOrderInfo,isDebug);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates and shows a new dialog only when none exists, and resets the signal count. Two new
	 * close signals are needed, and no 8-second close is posted here as it is in init.
	 */
	public void showStartDialog() {
		if (mStartDialog == null) {
			mStartDialog = new AppStartDialog(this);
			mStartDialog.show();
			bothReady = 0;
		}
	}

	/**
	 * Clears the field even after dismissing, so showStartDialog can build a fresh dialog and
	 * onStart stops re-showing it.
	 */
	public void dismissStartDialog() {
		if (mStartDialog != null) {
			if (mStartDialog.isShowing())
				mStartDialog.dismiss();
			mStartDialog = null;
		}
	}

	public void dismissLanveriaProgressDialog() {
		// The reference is cleared only when the dialog is still showing; a dialog that is already
		// hidden keeps its reference.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 用这个方法去隐藏启动对话框
	 */
	public void dismissStartDialogByJavaAndLua() {
		// Each call adds one signal. The dialog closes on exactly the second call, for example the
		// 8-second timer plus the script's ready call. Later calls push the count past 2 and
		// change nothing.
		bothReady++;
		if (bothReady == 2) {
			dismissStartDialog();
		}
	}

	/**
	 * The Vibrator is kept so stopVibrate can cancel it. Per Android, repeat is the index in pattern to
	 * repeat from, or -1 for no repeat.
	 */
	public static void vibrate(long[] pattern, int repeat) {
		vib = (Vibrator) mActivity
				.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern alternates wait and vibrate durations in milliseconds, starting with a wait.
		// Each call fetches the service again and replaces the stored Vibrator.
		vib.vibrate(pattern, repeat);
	}

	public static void stopVibrate() {
		// Does nothing until vibrate has run at least once.
		if (vib != null) {
			vib.cancel();
		}
	}

	@Override
	protected void onBeforeKillProcess() {
		// Flushes queued analytics work and closes the session before the base class ends the
		// process, because onPause may not run after that.
		Umeng.runDelayTasks();
		Umeng.onPause(this);
		super.onBeforeKillProcess();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1001: {
				// Results are passed on only for RESULT_OK and only if the matching helper was
				// created by an earlier pick request; a cancelled picker is ignored.
				if (resultCode == RESULT_OK && saveImage != null) {
					saveImage.onSaveBitmap(data);
				}
				break;
			}
			case 2001:
				if (resultCode == RESULT_OK && saveImage != null) {
					saveImage.onSaveBitmap(data);
				}
				break;
			case 1002: {
				if (resultCode == RESULT_OK && saveHeadImage != null) {
					saveHeadImage.onSaveBitmap(data);
				}
				break;
			}
			case 1003: {
				if (resultCode == RESULT_OK && saveHeadImage != null) {
					saveHeadImage.doCropPhoto(data);
				}
				break;
			}
			default:
				// Other request codes go to HandlerManager. A null result intent is replaced so
				// the request and result codes can be attached as extras.
				if (data == null) {
					data = new Intent();
				}
				data.putExtra("onRequestCode", requestCode);
				data.putExtra("onResultCode", resultCode);
				HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_APP_ACTIVITYRESULT, data,
						"");
				break;
		}
		// ByPayHelper sees every result after the switch, including the replaced intent from the
		// default branch.
		ByPayHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The notification helper is called before the null check, so it also receives a null
		// intent.
		NotificationHelper.umengNotification(this, intent);
		if (intent != null) {
			// 必须调用此方法来保持启动源
			setIntent(intent);
			// 接收intent
			HandlerManager.getHandlerManager().handle("onNewIntent", intent);
		}
		super.onNewIntent(intent);
	}

	/**
	 * Back and menu are consumed here, and the key code itself is passed as the message code to
	 * HandlerManager on the Lua thread. Any other key returns false and keeps its default
	 * handling.
	 */
	protected boolean onHandleKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandlerManager.getHandlerManager().handler(keyCode, "", "");
				}
			});
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// While the start dialog exists, each onStart shows it again and stretches its window to
		// the display's full pixel size.
		if (mStartDialog != null) {
			mStartDialog.show();
			WindowManager.LayoutParams p = mStartDialog.getWindow().getAttributes();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			p.width = dm.widthPixels;
			p.height = dm.heightPixels;
			mStartDialog.getWindow().setAttributes(p);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Umeng.onResume(this);
		// Coming to the foreground cancels the bankrupt-allowance alarm and clears every
		// notification this app posted.
		AlarmHelper.cancelBankruptAllowanceAlarm(this);
		NotificationHelper.cancelAllNotify(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onPause(this);
		// The loading overlay is a TYPE_PHONE window added through the application's
		// WindowManager, not tied to this activity. Removing it here keeps it off other apps'
		// screens.
		dismissBackgroundDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Windows and web views are released before super.onDestroy, while the activity context
		// they were built with is still valid.
		dismissBackgroundDialog();
		dismissStartDialog();
		dismissLanveriaProgressDialog();
		EmbedWebView.releaseInstance();
		super.onDestroy();
	}

	/** 记录当前版本号 */
	public void initVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		try {
			// Reads the package of mActivity rather than of the given context. If the package is
			// not found, the previous static values stay.
			PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
			Game.versionName = info.versionName;
			Game.versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Container shared by callShowActivity and callShowTeQuan. It is created on first use, added
	 * over the content view, and emptied on every later call before new content goes in.
	 */
	public RelativeLayout retiveLayout;

	/**
	 * Skipped if the activity is missing or finishing. Every accepted call posts a 10-second
	 * safety close, even when the overlay is already up and showFloatLoadingScene adds nothing.
	 */
	public void showBackgroundDialog() {
		try {
			if (null != mActivity && !mActivity.isFinishing()) {
				showFloatLoadingScene();
				getGameHandler().sendEmptyMessageDelayed(HandlerManager.HANDLER_CLOSE_BACKGROUNDDIALOG, 10000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendDelayMessageToDismissBackgroundDialog() {
		// The short delay keeps the overlay up for 1.5 s after a close request before it is
		// removed.
		getGameHandler().sendEmptyMessageDelayed(HandlerManager.HANDLER_CLOSE_BACKGROUNDDIALOG, 1500);
	}

	public void dismissBackgroundDialog() {
		try {
			// Pending close messages are cleared only when an overlay was really removed and no
			// SHOW request is still queued; failures are swallowed.
			if (dismissFloatLoadingScene()) {
				if (!getGameHandler().hasMessages(HandlerManager.HANDLER_SHOW_LOADING_DIALOG)) {
					getGameHandler().removeMessages(HandlerManager.HANDLER_CLOSE_BACKGROUNDDIALOG);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The view is inflated once and reused. The parameters are built once. The flag records
	 * whether the view is attached, so it is never added or removed twice.
	 */
	private View mFloatLoadingScene = null;
	private WindowManager.LayoutParams mFloatLoadingParams = null;
	private boolean isFloatLoadingSceneAddedToWindow = false;

	/**
	 * Returns true only when the overlay is attached by this call; false means it was already
	 * showing.
	 */
	private boolean showFloatLoadingScene() {
		boolean ret = false;
		if (!isFloatLoadingSceneAddedToWindow) {
			ret = true;
			createFloatLoadingScene();
			WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			if (mFloatLoadingParams == null) {
				WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
				mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				mLayoutParams.format = PixelFormat.RGBA_8888;
				mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				// FLAG_NOT_FOCUSABLE keeps key input going to the game window underneath while the
				// overlay is shown.
				mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				DisplayMetrics dm = new DisplayMetrics();
				windowManager.getDefaultDisplay().getMetrics(dm);
				// The final size comes from mWidth and mHeight, overriding the MATCH_PARENT values
				// set just above.
				mLayoutParams.width = mWidth;
				mLayoutParams.height = mHeight;
				mFloatLoadingParams = mLayoutParams;
			}
			playFloatLoadingSceneAnimation();
			windowManager.addView(mFloatLoadingScene, mFloatLoadingParams);
			isFloatLoadingSceneAddedToWindow = true;
		}
		return ret;
	}

	/**
	 * Returns true only when an attached overlay is removed; the loading handlers use that to
	 * decide whether to cancel pending closes.
	 */
	private boolean dismissFloatLoadingScene() {
		boolean ret = false;
		if (isFloatLoadingSceneAddedToWindow) {
			WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			ret = true;
			windowManager.removeView(mFloatLoadingScene);
			stopFloatLoadingSceneAnimation();
			isFloatLoadingSceneAddedToWindow = false;
		}
		return ret;
	}

	private AnimationDrawable mRunAnimDrawable = null;

	private void playFloatLoadingSceneAnimation() {
	}

	private void stopFloatLoadingSceneAnimation() {
	}

	private ImageView mProgressAnimDrawable = null;
	private ImageView mProgress;
	private TextView percentTx = null;
	/**
	 * Set by HANDLER_SHOW_LOAD_FILE_DIALOG and cleared by dismissLanveriaProgressDialog.
	 */
	public LanveriaProgressDialog progressDialog;

	/**
	 * Inflated with no parent, so the layout's own root parameters are not used. The window
	 * parameters in showFloatLoadingScene decide the size.
	 */
	private void createFloatLoadingScene() {
		if (mFloatLoadingScene == null) {
			mFloatLoadingScene = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_scene, null);
		}
	}

	/**
	 * Each call first clears the container: the web view, always child 0, is destroyed and the
	 * container hidden. It then rebuilds only if "visiable" is true and "size" exists. For x 100,
	 * y 50, width 600, height 400 and scale 1.5, the page sits at margin 101,51 and the close
	 * button is 64 by 64 at 678,29.
	 */
	private void callShowActivity(Message msg) {
		if (retiveLayout != null) {
			// the page shown before is always the first child
			View page = retiveLayout.getChildAt(0);
			retiveLayout.removeAllViews();
			if (page instanceof WebView) {
				((WebView) page).destroy();
			}
			retiveLayout.setVisibility(RelativeLayout.GONE);
		} else {
			retiveLayout = new RelativeLayout(this);
			addContentView(retiveLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		String param = msg.getData().getString("data");
		try {
			JSONObject jsonObject = new JSONObject(param);
			boolean isVisible = jsonObject.optBoolean("visiable");
			if (isVisible) {
				String url = jsonObject.optString("url");
				Log.d("URL", url + "");
				JSONObject size = jsonObject.optJSONObject("size");
				if (size != null) {
					// Back key presses inside the page go to the GL view rather than the web
					// history, so the game keeps control of back navigation.
					WebView webView = new WebView(Game.this) {
						@Override
						public boolean onKeyDown(int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& mActivity.mGLView != null) {
								mActivity.mGLView.onKeyDown(keyCode, event);

								return true;
							}
							return super.onKeyDown(keyCode, event);
						}
					};
					double x = size.optDouble("x")+1;
					double y = size.optDouble("y")+1.5;

					double width = size.optDouble("width");
					double height = size.optDouble("height");

					double scale = size.optDouble("scale", 1);

					// The close button is 43 pixels per unit of scale on each side; scale defaults
					// to 1 when missing.
					double close_w = scale * 43;
					double close_h = scale * 43;

					// true turns on the spinner callbacks, which need the mProgress view created a
					// few lines below before the page starts loading.
					initWebview(webView, true);
					// 加载url页面
					webView.loadUrl(url);
					ImageButton button = new ImageButton(Game.this);
					button.setBackgroundResource(R.drawable.close);

					retiveLayout.setVisibility(RelativeLayout.VISIBLE);
					// Children are added as web view, button, spinner, so the web view is child 0,
					// which the next call relies on when it destroys the old page.
					retiveLayout.addView(webView, new RelativeLayout.LayoutParams((int) width, (int) height));
					retiveLayout.addView(button, new RelativeLayout.LayoutParams((int) close_w, (int) close_h));
					mProgress = new ImageView(this);
					mProgress.setImageResource(R.drawable.spinner_black_72);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					retiveLayout.addView(mProgress, layoutParams);

					// The cast holds because addView gave the view RelativeLayout.LayoutParams,
					// which extend MarginLayoutParams.
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
					params.setMargins((int) x, (int) y, 0, 0);
					webView.setLayoutParams(params);

					// 关闭按钮放在网页右上角
					ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
					// The button is pulled 15 units of scale left and up from the page's top-right
					// corner, so it overlaps the corner.
					buttonParams.setMargins((int) (x + width - 15 * scale), (int) (y - 15 * scale), 0, 0);
					button.setLayoutParams(buttonParams);

					// The button does not remove the overlay; it only sends the "ativityshow" Lua
					// event. The page stays until the next show request clears it.
					button.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							mActivity.runOnLuaThread(new Runnable() {
								@Override
								public void run() {
									HandlerManager.getHandlerManager().luaCallEvent("ativityshow", null);
								}
							});
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same clearing as callShowActivity, but the page is the HTML string in "data" rather than a
	 * URL. There is no close button, no spinner and no scale.
	 */
	private void callShowTeQuan(Message msg) {
		if (retiveLayout != null) {
			// the page shown before is always the first child
			View page = retiveLayout.getChildAt(0);
			retiveLayout.removeAllViews();
			if (page instanceof WebView) {
				((WebView) page).destroy();
			}
			retiveLayout.setVisibility(RelativeLayout.GONE);
		} else {
			retiveLayout = new RelativeLayout(this);
			addContentView(retiveLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		String param = msg.getData().getString("data");
		try {
			JSONObject jsonObject = new JSONObject(param);
			boolean isVisible = jsonObject.optBoolean("visiable");
			if (isVisible) {
				String data = jsonObject.optString("data");

				Log.d("URL", data + "");
				JSONObject size = jsonObject.optJSONObject("size");
				if (size != null) {
					WebView webView = new WebView(Game.this) {
						@Override
						public boolean onKeyDown(int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& mActivity.mGLView != null) {
								mActivity.mGLView.onKeyDown(keyCode, event);

								return true;
							}
							return super.onKeyDown(keyCode, event);
						}
					};
					double x = size.optDouble("x")+1;
					double y = size.optDouble("y")+1.5;

					double width = size.optDouble("width");
					double height = size.optDouble("height");
					// false keeps the loading callbacks away from mProgress, which this path never
					// creates.
					initWebview(webView, false);
					// 加载页面data
					webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

					retiveLayout.setVisibility(RelativeLayout.VISIBLE);
					retiveLayout.addView(webView, new RelativeLayout.LayoutParams((int) width, (int) height));

					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
					params.setMargins((int) x, (int) y, 0, 0);
					webView.setLayoutParams(params);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isShowLoading controls whether page start, finish and error show or hide the spinner. Only
	 * callShowActivity passes true, since only it creates mProgress.
	 */
	private void initWebview(WebView webContent, final boolean isShowLoading) {

		webContent.getSettings().setJavaScriptEnabled(true); // 设置可以支持javascript脚本
		webContent.getSettings().setLoadsImagesAutomatically(true); // 自动加载图片
		webContent.getSettings().setDefaultFontSize(20);
		webContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); // 设置布局方式
		webContent.setBackgroundColor(Color.argb(0, 0, 0, 0)); // 设置透明背景色，不显示网页白框
		webContent.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.d("Game", "onPageStarted:" + url);
				if (isShowLoading) {
					showActivityLoading();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.d("Game", "onPageFinished:" + url);
				if (isShowLoading) {
					hideActivityLoading();
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				// An SSL error cancels the load after the default handling instead of continuing
				// to the page.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (isShowLoading) {
					hideActivityLoading();
				}
			}
		});

		// 添加接口
		webContent.addJavascriptInterface(new WebInterface(), "AndroidClient");
		webContent.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// JavaScript alerts are confirmed at once and never shown, so scripts that wait on
				// alert() continue.
				result.confirm();
				return true;
			}
		});

		webContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long presses are consumed, so the page shows no text selection or context menu.
				return true;
			}
		});

	}

	/**
	 * Object exposed to page scripts as "AndroidClient"; each method only logs its call and
	 * argument.
	 */
	class WebInterface {
		public void setMoney(int num) {
			Logger.d("Game", "setMoney:" + num);
		}

		public void updateMoney(int num) {
			Logger.d("Game", "updateMoney:" + num);
		}

		public void toStore() {
			Logger.d("Game", "toStore");
		}

		public void toTask() {
			Logger.d("Game", "toTask");
		}

		public void toFeedback() {
			Logger.d("Game", "toFeedback");
		}

		public void close() {
			Logger.d("Game", "close");
		}

		public void beginAjax() {
			Logger.d("Game", "beginAjax");
		}

		public void endAjax() {
			Logger.d("Game", "endAjax");
		}
	}

	/**
	 * Spins the spinner around its centre every 800 ms without end. The interpolator snaps
	 * progress to twelfths, so an input of 0.49 becomes floor(5.88)/12, about 0.417. The image
	 * jumps in steps of about 30 degrees every 67 ms instead of turning smoothly.
	 */
	private void showActivityLoading() {
		mProgress.setVisibility(RelativeLayout.VISIBLE);

		RotateAnimation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(800);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new Interpolator() {
			public float getInterpolation(float input) {
				return (float) Math.floor(input * 12) / 12;
			}
		});
		mProgress.setAnimation(animation);
		animation.start();
	}

	/**
	 * Any failure, such as mProgress not yet created, is caught and logged so page callbacks never
	 * crash the app.
	 */
	private void hideActivityLoading() {
		try {
			mProgress.clearAnimation();
			mProgress.setVisibility(RelativeLayout.GONE);
		} catch (Exception e) {
			Logger.e("webview loading error!", e.toString());
		}
	}

	/**
	 * Uploads the image named in "imgFile" from getImagePath(). The form field is "pfile" unless
	 * param.m is "icon". For {"imgFile":"a.jpg","param":{"m":"icon"}} the path ends in /a.jpg and
	 * the field is "icon". Without "param", api is "" and method and p stay null.
	 */
	private void upLoadFeedbackImage(Message msg) {
		String param = msg.getData().getString("data");
		System.out.println(param);
		String strDicName = msg.getData().getString("callLuaEvent");
		try {
			JSONObject jsonObject = new JSONObject(param);
			String filepath = getImagePath();
			JSONObject apiObject = jsonObject.optJSONObject("param");
			String url = jsonObject.optString("url");
			String imageName = jsonObject.optString("imgFile");
			filepath += "/" + imageName;
			String api = "";
			String method = null;
			String p = null;
			String pfiled = "pfile";
			if (apiObject != null) {
				api = apiObject.optString("api");
				method = apiObject.optString("m");
				p = apiObject.optString("p");
			}
			if ("icon".equals(method)) {
				pfiled = "icon";
			}
			UploadFeedbackImage.uploadPhoto(this, filepath, api, url, strDicName, imageName, method, p, pfiled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getShop(Message msg) {
		// 返回格式: {"shop":[{"pmode":12,"data":[...]}]}
		try {

			final String param = msg.getData().getString("data");
			Log.d("Game", "getShop param" + param);
			JSONObject jsonObject = new JSONObject(param);
			// Only isOnlyGoogle equal to 1 sets the flag. It keeps pay mode 12 but skips modes
			// 239, 161 and 197.
			boolean isOnlyGoogle = false;
			if(jsonObject.optInt("isOnlyGoogle") == 1){
				isOnlyGoogle = true;
			}

			// The product lists are stored in the "lanveria_pay" preferences under the pay-mode
			// string, each as a JSON array.
			SharedPreferences preferences = mActivity.getSharedPreferences("lanveria_pay", Context.MODE_PRIVATE);

			List<PayModelEnum> mPayModelEnums = ByPayApi.getAvailablePayModels(mActivity);
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			json.put("shop", array);
			boolean isSuccess = false;
			// Entries appear in the order getAvailablePayModels returns them. For models 12 and
			// 161, with 12 empty and 161 set to [{"getname":"x","id":1}], the result is
			// {"shop":[{"pmode":161,"data":[{"id":1}]}]}.
			for (int i = 0; i < mPayModelEnums.size(); i++) {
				PayModelEnum payModelEnum = mPayModelEnums.get(i);
				if (payModelEnum.pmode.equals("12")) {
					String data = preferences.getString("12", "");
					if (data != null && !data.equals("")) {
						JSONObject dataJson = new JSONObject();
						dataJson.put("pmode", 12);
						JSONArray dataArray = new JSONArray(data);
						for (int j = 0; j < dataArray.length(); j++) {
							// "getname" is stripped from every product before it reaches Lua. A
							// non-object entry gives null here, and the inner catch just prints
							// it.
							JSONObject object = dataArray.optJSONObject(j);
							try {
								object.remove("getname");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						dataJson.put("data", dataArray);
						array.put(dataJson);
						isSuccess = true;
					}
				}
				// Placed after the mode-12 check, so Google-only requests still list mode 12 and
				// skip the rest.
				if(isOnlyGoogle){
					continue;
				}
				if (payModelEnum.pmode.equals("239")) {
					String data = preferences.getString("239", "");
					if (data != null && !data.equals("")) {
						JSONObject dataJson = new JSONObject();
						dataJson.put("pmode", 239);
						JSONArray dataArray = new JSONArray(data);
						for (int j = 0; j < dataArray.length(); j++) {
							JSONObject object = dataArray.optJSONObject(j);
							try {
								object.remove("getname");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						dataJson.put("data", dataArray);
						array.put(dataJson);
						isSuccess = true;

					}
				} else if (payModelEnum.pmode.equals("161")) {
					String data = preferences.getString("161", "");
					if (data != null && !data.equals("")) {
						JSONObject dataJson = new JSONObject();
						dataJson.put("pmode", 161);
						JSONArray dataArray = new JSONArray(data);
						for (int j = 0; j < dataArray.length(); j++) {
							JSONObject object = dataArray.optJSONObject(j);
							try {
								object.remove("getname");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						dataJson.put("data", dataArray);
						array.put(dataJson);
						isSuccess = true;
					}
				} else if (payModelEnum.pmode.equals("197")) {
					String data = preferences.getString("197", "");
					if (data != null && !data.equals("")) {
						JSONObject dataJson = new JSONObject();
						dataJson.put("pmode", 197);
						JSONArray dataArray = new JSONArray(data);
						for (int j = 0; j < dataArray.length(); j++) {
							JSONObject object = dataArray.optJSONObject(j);
							try {
								object.remove("getname");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						dataJson.put("data", dataArray);
						array.put(dataJson);
						isSuccess = true;
					}
				}
			}

			final String data = json.toString();
			// Success means at least one mode added a list. An empty shop is reported to Lua as a
			// failure, not as an empty list.
			final boolean success = isSuccess;
			Log.d("Game", "getShop ret string:" + data + "       isOnlyGoogle" + (isOnlyGoogle ? "true" : "false") + "             getShop param" + param);
			mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {

					if (success) {
						HandlerManager.getHandlerManager().luaCallEvent("getShop", data);
					} else {
						HandlerManager.getHandlerManager().luaCallEventFail("getShop", null);
					}
				}
			});

		} catch (Exception e) {
			// Malformed stored JSON or a bad request payload reaches this catch, and Lua receives
			// the same failure event as for an empty shop.
			e.printStackTrace();
			mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEventFail("getShop", null);
				}
			});
		}

	}

	/**********************Codapay支付***************************************/
	private void codaSdkPay(JSONObject jsonObj, boolean bDebug) {
		// No order info means no payment and no Lua callback, only a log line.
		if (jsonObj == null ) {
			Log.e("Game", "codaSdkPay:json Object is invalid");
			return;
		}
		try {
			String apiKey = jsonObj.optString("apiKey");
			String orderId = jsonObj.optString("orderId");
			// Numeric fields default to 0 when missing, and the short cast keeps only the low 16
			// bits, so 40000 becomes -25536.
			short country = (short)jsonObj.optInt("country");
			short currency = (short)jsonObj.optInt("currency");
			ArrayList<ItemInfo> itemArray = new ArrayList<ItemInfo>();
			// "items" is required. Without it getJSONArray throws, the catch prints the error, and
			// no payment starts.
			JSONArray itemInfoArray = jsonObj.getJSONArray("items");
			for (int i =0;i<itemInfoArray.length();i++) {
				JSONObject item = itemInfoArray.getJSONObject(i);
				String name = item.optString("item");
				String code = item.optString("code");
				double price = item.optDouble("price");
				short type = (short)item.optInt("type");
				ItemInfo itemInfo = new ItemInfo(code, name, price, type);
				itemArray.add(itemInfo);
			}
			Log.d("Game", "apiKey:"+apiKey+"  orderId:"+orderId+"  country:"+country+"   currency:"+currency);
			// The debug flag from payDebug picks "Sandbox"; otherwise the order goes to
			// "Production".
			String strMode = bDebug?"Sandbox":"Production";
			CodaSDK codaPay = CodaSDK.getInstance(this, Game.class);
			PayInfo payInfo = new PayInfo(apiKey, orderId, country, currency,
					strMode, itemArray);
			codaPay.pay(payInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the loading overlay, which closes itself after 10 s unless dismissed earlier. Result
	 * code 0 sends "androidIdPay" with "0" to Lua, and any other code sends the failure event.
	 */
	@Override
	public void handleClose(PayResult payResult) {
		((Game)mActivity).showBackgroundDialog();
		if(payResult.getResultCode() == 0)
		{
			mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("androidIdPay", "0");
				}
			});
		}
		else
		{
			mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEventFail("androidIdPay", null);
				}
			});
		}
	}

	/**
	 * Reports failure to Lua for every result it receives, whatever the code; only handleClose can
	 * report success.
	 */
	@Override
	public void handleResult(PayResult payResult) {
		((Game)mActivity).showBackgroundDialog();
		mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEventFail("androidIdPay", null);
			}
		});
	}
}

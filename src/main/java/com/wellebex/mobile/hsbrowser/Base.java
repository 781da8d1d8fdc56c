/*
 * Boots a hybrid page browser for an HSBrowser activity, then handles its menu, key, lifecycle and
 * exit events. The constructor must run before init, because it stores the activity in a static
 * field and asks for a title-less window before any content view is set. init reads the raw config
 * through ConfigReader and copies its values and the screen metrics into ActivityStore statics. It
 * then shows a splash view, starts a NetClient and a renderer context, and posts the first page
 * load; LoadPanelObserver later swaps the splash for the panel. stop schedules a process kill
 * after a configurable delay, and restart cancels it.
 */
package com.wellebex.mobile.hsbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.net.NetClient;
import com.wellebex.mobile.net.NetClientConfig;
import com.wellebex.mobile.push.NotificationSettingsActivity;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.CommTool;
import com.wellebex.mobile.tool.Constant;
import com.wellebex.mobile.tool.LogUtils;
import com.wellebex.mobile.ui.HSMLPanel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.message.BasicNameValuePair;

public class Base {
	private String startUri;
	private boolean needlocation = false;
	/**
	 * These are static so other classes can reach the activity, views, renderer and panel; each
	 * init call replaces them.
	 */
	public static HSBrowser activity;
	public static View hsmlView, appcanView;
	public static HSRendererContext rendererContext;
	public static HSMLPanel panel;
	public static GestureLibrary gestureLibrary;
	private NetClient netClient;
	private LoadPanelObserver observer;
	private LocationClient mLocClient;
	/**
	 * Ends the whole process. stop posts it with a delay and init and restart remove it, so
	 * returning to the app in time keeps the process alive.
	 */
	private Runnable exitRunnable = new Runnable() {
		@Override
		public void run() {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	};
	/**
	 * The constructor binds this to the main looper, so runnables posted here from any thread run
	 * on the UI thread.
	 */
	private HSHandler mainHandler;
	private SharedPreferences pushInfo;

	public Base(HSBrowser browser) {
		Base.activity = browser;
		mainHandler = new HSHandler(activity.getMainLooper());
		// Window features must be requested before the first setContentView, which init performs,
		// so this call stays in the constructor.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void init() {
		Intent intent = activity.getIntent();
		// The extra is read under the key NOTIFICATION_URI. A non-empty value is passed to the
		// first page as a "url" parameter.
		if (intent != null)
			try {
				startUri = intent.getStringExtra("NOTIFICATION_URI");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		mLocClient = ((HSBrowserApplication) activity.getApplication()).mLocationClient;
		LayoutInflater inflater = LayoutInflater.from(activity);
		hsmlView = inflater.inflate(R.layout.splash, null);
		activity.setContentView(hsmlView);
		if (mainHandler != null) {
			// Cancels a kill still pending from an earlier stop when init runs again.
			mainHandler.removeCallbacks(exitRunnable);
		}
		ConfigReader cfg = new ConfigReader(activity);
		String ispad = cfg.getValue("sys-client");
		String screenW = cfg.getValue("sys-screenw");
		String screenH = cfg.getValue("sys-screenh");
		String cssSources = cfg.getValue("CSSSources");
		String md5 = cfg.getValue("checksum");
		String timeout = cfg.getValue("timeout");
		// Boolean.parseBoolean gives false for a missing key, so each of these flags defaults to
		// off.
		ActivityStore.debugon = Boolean.parseBoolean(cfg.getValue("debugon"));
		ActivityStore.feedback = Boolean.parseBoolean(cfg
				.getValue("keyboardfeedback"));
		ActivityStore.keyboardrandom = Boolean.parseBoolean(cfg
				.getValue("keyboardrandom"));
		ActivityStore.launchZxing = false;
		Constant.pushSwitch = Boolean.parseBoolean(cfg.getValue("pushopen"));
		ActivityStore.manipath = cfg.getValue("manipath");
		ActivityStore.sysclient = cfg.getValue("sys-client");
		ActivityStore.sysversion = cfg.getValue("sys-version");
		ActivityStore.serversion = cfg.getValue("ser-version");
		ActivityStore.sysscreenw = screenW;
		ActivityStore.sysscreenh = screenH;

		ActivityStore.varcity = cfg.getValue("var-city");
		ActivityStore.encrypt = cfg.getValue("encrypt");
		ActivityStore.pushpath = cfg.getValue("pushpath");
		ActivityStore.guideURL = cfg.getValue("guideURL");

		// A path already set elsewhere wins; the config's initpath is used only when the current
		// one is null or blank.
		if (ActivityStore.initpath == null
				|| ActivityStore.initpath.trim().length() <= 0) {
			ActivityStore.initpath = cfg.getValue("initpath");
		}
		ActivityStore.tradePwdrsa = cfg.getValue("tradepwdrsa");
		ActivityStore.loginPwdrsa = cfg.getValue("loginpwdrsa");
		ActivityStore.voiceurl = cfg.getValue("voiceurl");
		ActivityStore.keyboardSwitch = cfg.getValue("keyboardSwitch");
		needlocation = Boolean.parseBoolean(cfg.getValue("needlocation"));
		ActivityStore.mac = Boolean.parseBoolean(cfg.getValue("checkMac"));
		ActivityStore.framescheme = cfg.getValue("frame-scheme");
		// The assignment inside the condition stores the flag and tests it in one step. The
		// library is built from R.raw.gestures only when none exists or the existing one fails to
		// load.
		if (ActivityStore.needgesture = Boolean.parseBoolean(cfg
				.getValue("needgesture"))) {
			if (gestureLibrary == null || !gestureLibrary.load()) {
				gestureLibrary = GestureLibraries.fromRawResource(activity,
						R.raw.gestures);
			}
		}
		try {
			// BGTimer is in minutes and may be fractional: "1.5" gives 1.5 * 1000 * 60 = 90000 ms.
			// A missing or unparsable value keeps the previous killThreadMillTime.
			String bgtime = cfg.getValue("BGTimer");
			if (bgtime != null && bgtime.length() > 0) {
				ActivityStore.killThreadMillTime = (long) (Double
						.valueOf(bgtime) * 1000 * 60);
			}
		} catch (Exception e) {
			;
		}
		// Every config value needed later has been copied into a local or static above; cfg cannot
		// be read after this.
		cfg.release();
		// Only the exact value "aPad" selects the pad layout; any other or missing value means
		// phone.
		if (ispad != null && "aPad".equals(ispad)) {
			ActivityStore.isPad = true;
		} else {
			ActivityStore.isPad = false;
		}
		// 取标准宽高
		if (screenW != null && screenW.length() > 0 && screenH != null
				&& screenH.length() > 0)
			try {
				// These are parsed only when both sizes are present, and pads and phones keep
				// separate reference pairs. A parse error leaves the defaults, although a width
				// that already parsed stays set.
				if (ActivityStore.isPad) {
					ActivityStore.apadStandardWidth = Float.valueOf(screenW);
					ActivityStore.apadStandardHeight = Float.valueOf(screenH);
				} else {
					ActivityStore.androidStandardWidth = Float
							.valueOf(screenW);
					ActivityStore.androidStandardHeight = Float
							.valueOf(screenH);
				}

			} catch (Exception e) {
			}
		// 取屏幕分辩率
		DisplayMetrics dMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		display.getMetrics(dMetrics);

		ActivityStore.density = dMetrics.density;
		float w = dMetrics.widthPixels;
		float h = dMetrics.heightPixels;
		// API 13 and above expose the full display height through hidden getters, found by
		// reflection. If the lookup or call fails, heightPixels is kept; below 13 nothing is
		// tried.
		int ver = android.os.Build.VERSION.SDK_INT;
		if (ver == 13) {
			try {
				Method mt = display.getClass().getMethod("getRealHeight");
				h = (Integer) mt.invoke(display);
			} catch (Exception e) {
			}
		} else if (ver > 13) {
			try {
				Method mt = display.getClass().getMethod("getRawHeight");
				h = (Integer) mt.invoke(display);
			} catch (Exception e) {
			}
		}
		int statusBarHeight = 0;
		// Reads the platform's internal status_bar_height resource id by reflection. On any
		// failure the height stays 0, and REAL_SCREEN_H then equals the full height.
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a pad the larger side always becomes the width, so a portrait reading of 800 x 1280
		// gives SCREEN_W 1280 and SCREEN_H 800. A phone keeps the values as read.
		if (ActivityStore.isPad) {
			if (w < h) {
				ActivityStore.SCREEN_H = w;
				ActivityStore.SCREEN_W = h;
			} else {
				ActivityStore.SCREEN_W = w;
				ActivityStore.SCREEN_H = h;
			}
		} else {
			ActivityStore.SCREEN_H = h;
			ActivityStore.SCREEN_W = w;
		}

		// Runs only after SCREEN_W and SCREEN_H have been assigned above.
		ActivityStore.initRADIO_X_Y();

		// 初始化preference
		ActivityStore.preference = activity.getSharedPreferences(
				"mySharedPreferences", Context.MODE_PRIVATE);
		ActivityStore.shakeOpen = ActivityStore.preference.getBoolean("open",
				true);
		ActivityStore.huecolor = ActivityStore.preference
				.getString("huecolor", "none");

		ActivityStore.csspath = ActivityStore.preference.getString("csspath",
				"null");

		// A BGTime preference, also in minutes, overrides the config BGTimer read earlier. An
		// empty or bad value leaves the config value in force.
		try {
			String bgtime = ActivityStore.preference.getString("BGTime", "");
			if (bgtime != null && bgtime.length() > 0) {
				ActivityStore.killThreadMillTime = (long) (Double
						.valueOf(bgtime) * 1000 * 60);
			}
		} catch (Exception e) {
			;
		}

		ActivityStore.REAL_SCREEN_H = h - statusBarHeight;
		ActivityStore.REAL_SCREEN_W = w;
		// Must come after the preference setup above, because it reads requestLocation from
		// ActivityStore.preference.
		startLocatonSevice();
		// The value defaults to 1 when the key is absent and 0 is then written, so only the first
		// launch after install sees 1.
		ActivityStore.guideFlag = ActivityStore.preference.getInt("guideflag",
				1);
		SharedPreferences.Editor editor = ActivityStore.preference.edit();
		editor.putInt("guideflag", 0);
		editor.commit();
		// timeout is in seconds: "30" sets both the connection and read timeouts to 30000 ms.
		if (timeout != null) {
			NetClientConfig.connectionTimeout = Long.valueOf(timeout) * 1000;
			NetClientConfig.readTimeout = NetClientConfig.connectionTimeout;
		}
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		// A connected network maps to WIFI, WWAN or UNKNOWN. No active or connected network gives
		// "noconnect".
		if (nInfo != null && nInfo.isAvailable() && nInfo.isConnected()) {
			int netType = nInfo.getType();
			if (netType == -1) {
				ActivityStore.netType = "UNKNOWN";
			} else if (netType == ConnectivityManager.TYPE_WIFI) {
				ActivityStore.netType = "WIFI";
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				ActivityStore.netType = "WWAN";
			} else {
				ActivityStore.netType = "UNKNOWN";
			}
		} else {
			ActivityStore.netType = "noconnect";
		}
		// 加载网络服务器
		netClient = new NetClient(activity, new NetClientConfig());
		// The client is started before the renderer context receives it.
		netClient.start();
		panel = new HSMLPanel(activity, mainHandler);
		observer = new LoadPanelObserver();

		try {
			rendererContext = new HSRendererContext(netClient, panel, activity,
					mainHandler);

			// The observer is added before the first load is posted below, so it cannot miss the
			// first load notice.
			rendererContext.getLoadPanelObservable().addObserver(observer);

			// CSSSources is a semicolon-separated list. setNum indexes into it, so setNum is only
			// called when the list exists.
			if (cssSources != null) {
				ActivityStore.storeCsspathList = cssSources
						.split(";");

				setNum();
			}

			// Checksum checking stays on unless the config says exactly "false"; a missing key
			// also turns it on.
			if (md5 == null || !md5.equals("false")) {
				ActivityStore.md5open = true;
			} else {
				ActivityStore.md5open = false;
			}

			pushInfo = activity.getSharedPreferences("client_preferences",
					Context.MODE_PRIVATE);

			// first_start defaults to true and showPushInfoDialog writes false, so the dialog
			// appears at most once per install while push is enabled. The service itself starts on
			// every launch, whatever the answer.
			if (Constant.pushSwitch
					&& pushInfo.getBoolean("first_start", true)) {
				showPushInfoDialog();
			}

			if (Constant.pushSwitch) {
				startPushService();
			}

			// The handler is created on the thread running init, so even with a delay of 0 the
			// first load runs after init returns rather than inside it.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// The "around" frame scheme loads three menu pages into slots 0, 1 and 2
					// against the initial path. Any other scheme loads the initial manifest into
					// the panel with target "self".
					if ("around".equals(ActivityStore.framescheme)) {
						try {
							if (startUri != null && startUri.length() > 0) {
								rendererContext.menuNavigate(panel, URI
										.create("file:///leftmenu.hsml"), 0,
										URI.create(ActivityStore.initpath),
										new BasicNameValuePair("url", startUri));
								rendererContext.menuNavigate(panel, URI
										.create("file:///rightmenu.hsml"), 1,
										URI.create(ActivityStore.initpath),
										new BasicNameValuePair("url", startUri));
								rendererContext.menuNavigate(panel, URI
										.create("file:///funclist.hsml"), 2,
										URI.create(ActivityStore.initpath),
										new BasicNameValuePair("url", startUri));
							} else {
								rendererContext.menuNavigate(panel, URI
										.create("file:///leftmenu.hsml"), 0,
										URI.create(ActivityStore.initpath));
								rendererContext.menuNavigate(panel, URI
										.create("file:///rightmenu.hsml"), 1,
										URI.create(ActivityStore.initpath));
								rendererContext.menuNavigate(panel, URI
										.create("file:///funclist.hsml"), 2,
										URI.create(ActivityStore.initpath));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (startUri != null && startUri.length() > 0) {
							rendererContext
									.loadManifest(
											null,
											panel,
											URI.create(ActivityStore.initpath),
											"self",
											new BasicNameValuePair("url",
													startUri));
						} else {
							rendererContext.loadManifest(null, panel, URI
									.create(ActivityStore.initpath), "self");
						}
					}
				}
			}, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns ActivityStore.csspath into its index in storeCsspathList, and "null" (the preference
	 * default) gives 0. For example, with "a.css;b.css", "b.css" gives 1, while an unlisted
	 * "c.css" is replaced by "a.css" with index 0.
	 */
	public void setNum() {
		if ("null".equals(ActivityStore.csspath)) {
			ActivityStore.num = 0;
		} else {
			for (int i = 0; i < ActivityStore.storeCsspathList.length; i++) {
				if (ActivityStore.csspath
						.equals(ActivityStore.storeCsspathList[i])) {
					ActivityStore.num = i;
					return;
				}
			}
			ActivityStore.csspath = ActivityStore.storeCsspathList[0];
			ActivityStore.num = 0;
		}
	}

	/**
	 * Inflates R.menu.menu; returning true lets the menu show.
	 */
	public boolean menuflated(Menu menu) {
		activity.getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Every item, known or not, is reported as handled by returning true.
	 */
	public boolean menuitemselected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.connect:
			showMess(CommTool.getText(R.string.conbanktitle),
					CommTool.getText(R.string.conbank));
			break;
		case R.id.about:
			showMess(CommTool.getText(R.string.aboutbanktitle),
					CommTool.getText(R.string.aboutbankinfo));
			break;
		case R.id.off:
			Exit();
			break;
		}
		return true;
	}

	private void showMess(String title, String mess) {
		LogUtils.getInstance().showMsg(activity, title, mess,
				activity.getResources().getString(R.string.btnOk), null);
	}

	/**
	 * Asks for confirmation. Only OK saves network state, stops the protect service and kills the
	 * process; Cancel just closes the dialog.
	 */
	private void Exit() {
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setTitle(R.string.alertPromptTitle);
		ab.setMessage(R.string.exit);
		ab.setPositiveButton(R.string.btnOk,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (netClient != null) {
							// Restart replaces the client: save through the one in use.
							rendererContext.getNetClient().onstopSave();
						}
						if (rendererContext != null) {
							rendererContext.stopProtectService();
						}
						ActivityStore.launchZxing = false;
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);
					}
				});
		ab.setNegativeButton(R.string.btnCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		ab.create().show();
	}

	/**
	 * Back on the home page, or before a renderer exists, asks to exit; anywhere else it goes to
	 * the page script's back handling. Menu hides the soft keyboard, and returning false leaves
	 * the event unconsumed here.
	 */
	public boolean keyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (rendererContext == null || rendererContext.getHomePageFlag()) {
				Exit();
			} else {
				rendererContext.scriptBackButton();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			hideInput();
		}
		return false;
	}

	/**
	 * On the first page load, puts the root panel in the splash's place, then detaches itself, so
	 * it reacts once. Both run on the main looper.
	 */
	class LoadPanelObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					activity.setContentView(panel);
					rendererContext.getLoadPanelObservable().deleteObserver(
							observer);
					observer = null;
				}
			});
		}
	}

	/**
	 * Adds no message handling of its own, so it only runs posted Runnables such as exitRunnable
	 * and the observer's view swap.
	 */
	class HSHandler extends Handler {
		public HSHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/*
	 * 程序初始化时请求开启push service.
	 */
	public void startPushService() {

		// The notification icon is set before the service starts.
		com.wellebex.mobile.push.ServiceManager serviceManager = new com.wellebex.mobile.push.ServiceManager(
				activity);
		// 设置Notification
		serviceManager.setNotificationIcon(R.drawable.icon);
		// 启动push service
		serviceManager.startService();
	}

	/**
	 * 显示Push信息对话框
	 * 
	 */
	public void showPushInfoDialog() {
		// 下次不用再提醒
		SharedPreferences.Editor pushEdit = pushInfo.edit();
		// Written before the dialog shows, so closing it without choosing still counts as having
		// shown it.
		pushEdit.putBoolean("first_start", false);
		pushEdit.commit();
		AlertDialog.Builder pushDialog = new AlertDialog.Builder(activity);
		pushDialog.setTitle(R.string.pushdialogtitle);
		pushDialog.setMessage("\""
				+ activity.getResources().getString(R.string.appname)
				+ "\""
				+ activity.getResources().getString(R.string.pushdialoginfo));
		// 确定后开启push服务
		pushDialog.setPositiveButton(R.string.allow,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor allowEditor = pushInfo.edit();
						allowEditor.putBoolean(
								"SETTINGS_NOTIFICATION_ENABLED", true);
						allowEditor.commit();
					}
				});
		pushDialog.setNegativeButton(R.string.btnCancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor unAllowEditor = pushInfo
								.edit();
						unAllowEditor.putBoolean(
								"SETTINGS_NOTIFICATION_ENABLED", false);
						unAllowEditor.commit();
					}
				});
		// Pressing Back while the dialog is up stores notifications as enabled, the same as Allow.
		// Returning false lets the dialog still handle the key.
		pushDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					SharedPreferences.Editor allowEditor = pushInfo.edit();
					allowEditor.putBoolean(
							"SETTINGS_NOTIFICATION_ENABLED", true);
					allowEditor.commit();
				}
				return false;
			}
		});
		pushDialog.create().show();
	}

	/**
	 * Does nothing unless needlocation is set. Once the user has allowed it, later launches skip
	 * the prompt and start locating directly. Cancel stores false, so the prompt returns on the
	 * next launch, and Back counts as allow.
	 */
	public void startLocatonSevice() {
		if (needlocation) {
			if (!ActivityStore.preference.getBoolean("requestLocation", false)) {
				AlertDialog.Builder locationDialog = new AlertDialog.Builder(
						activity);
				locationDialog.setTitle(R.string.alertPromptTitle);
				locationDialog.setMessage("\""
						+ activity.getResources().getString(R.string.appname)
						+ "\"" + "要定位您的位置信息,是否允许?");
				locationDialog.setPositiveButton(R.string.btnOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences.Editor locationEdit = ActivityStore.preference
										.edit();
								locationEdit.putBoolean("requestLocation", true);
								locationEdit.commit();
								startLocation();
							}
						});
				locationDialog.setNegativeButton(R.string.btnCancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences.Editor locationEdit = ActivityStore.preference
										.edit();
								locationEdit.putBoolean("requestLocation",
										false);
								locationEdit.commit();
							}
						});
				locationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							SharedPreferences.Editor locationEdit = ActivityStore.preference
									.edit();
							locationEdit.putBoolean("requestLocation", true);
							locationEdit.commit();
							startLocation();
						}
						return false;
					}
				});
				locationDialog.create().show();
			} else {
				startLocation();
			}
		}
	}

	/**
	 * Starts the application's shared client if needed, then sets GPS, coordinate type, address
	 * type and a scan span of 50 * 100 = 5000 before requesting a fix. A null client makes this a
	 * no-op.
	 */
	public void startLocation() {
		if (mLocClient != null) {
			if (!mLocClient.isStarted())
				mLocClient.start();
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("gcj02");
			option.setAddrType("all");
			option.setScanSpan(50 * 100);
			mLocClient.setLocOption(option);
			mLocClient.requestLocation();
		}
	}

	public void startPushSetting() {
		// Marks an internal screen change, so stop skips scheduling the process kill while the
		// settings screen is open; restart clears the flag.
		ActivityStore.launchZxing = true;
		Intent pushsetting = new Intent(activity,
				NotificationSettingsActivity.class);
		activity.startActivity(pushsetting);
	}

	public void start() {
	}

	/**
	 * Unless launchZxing is set, the kill is always scheduled after killThreadMillTime. The toast
	 * only shows when that delay exceeds 1000 ms.
	 */
	public void stop() {
		HSRendererContext.isStop = true;
		if (netClient != null) {
			rendererContext.getNetClient().onstopSave();
		}
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.stop();
		if (!ActivityStore.launchZxing) {
			if (ActivityStore.killThreadMillTime > 1000) {
				// Converts the delay back to minutes for the toast: 120000 ms gives 2.0, shown as
				// "2", and 90000 ms gives 1.5, shown as "1.5".
				double exit = ActivityStore.killThreadMillTime / 60.0 / 1000.0;
				String s = "";
				if (exit % 1.0 == 0.0) {
					s = String.valueOf((int) exit);
				} else {
					s = String.valueOf(exit);
				}

				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.backtitle)
								+ activity.getResources().getString(
										R.string.appname)
								+ activity.getResources().getString(
										R.string.backrun) + s
								+ activity.getResources().getString(
										R.string.backclose), Toast.LENGTH_LONG)
						.show();
			}
			mainHandler.postDelayed(exitRunnable,
					ActivityStore.killThreadMillTime);
		}
	}

	/**
	 * Stops the protect service, clears launchZxing and cancels any kill posted by stop, then
	 * restarts location if its client is stopped.
	 */
	public void restart() {
		rendererContext.stopProtectService();
		ActivityStore.launchZxing = false;
		if (mainHandler != null) {
			mainHandler.removeCallbacks(exitRunnable);
		}
		if (mLocClient != null && !mLocClient.isStarted())
			mLocClient.start();
	}

	public NetClient getNetClient() {
		return netClient;
	}

	/**
	 * 用来隐藏软键盘的方法。
	 */
	public void hideInput() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Without a focused view there is no window token to close the keyboard from.
		View focusv = activity.getCurrentFocus();
		if (focusv != null)
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * True only when the signing key read by CommTool matches testkey or defaultkey, ignoring
	 * case; a null key gives false.
	 */
	private boolean compareKey() {
		boolean re = false;
		String key = CommTool.getInstance().getSignKey(activity);
		if (key != null) {
			String tekey = activity.getResources().getString(R.string.testkey);
			String defkey = activity.getResources()
					.getString(R.string.defaultkey);
			if (key.equalsIgnoreCase(tekey) || key.equalsIgnoreCase(defkey)) {
				re = true;
			}
		}
		return re;
	}

	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which kills the process.
	 */
	private void showKeyWarn() {
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setTitle(R.string.warntitle);
		ab.setMessage(R.string.keywarn);
		ab.setPositiveButton(R.string.btnOk,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);
					}
				});
		ab.setCancelable(false);
		ab.create().show();
	}
}

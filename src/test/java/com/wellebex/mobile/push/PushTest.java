/*
 * Drives the push feature end to end. A PushServer answers the XMPP login and sends one
 * notification, and LaunchedApp launches HSBrowser on a small page site with push turned on
 * through the shadowed settings. The test then follows the first-start dialog, the stored
 * preferences, the NotificationService that Allow starts, and the notification's content intent
 * into a second HSBrowser. The server field is shared with tearDown, which stops the launched app
 * and then the server so neither outlives the test. A second test checks that the notification
 * settings screen stores its sound switch in the same shared preferences.
 */
package com.wellebex.mobile.push;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.latestMessage;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.url;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.LaunchedApp;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.Constant;
import com.wellebex.mobile.tool.DeviceUuidFactory;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pushserver.PushServer;

/**
 * The push path of an app whose R.raw.system says pushopen=true, against the stand-in XMPP server,
 * and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchedApp.Settings.class)
public class PushTest {

	/**
	 * Set only by the push test; settingsSwitchIsStored leaves it null, which is why tearDown
	 * checks it before stopping.
	 */
	private PushServer server;

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The first start asks, and Allow stores the setting; the started push service logs in and
	 * posts the server's notification, whose tap starts HSBrowser with the notification's URI as
	 * the first page request's url.
	 */
	@Test
	public void firstStartAsksAndTheNotificationsTapReachesTheFirstPageAsUrl() throws Exception {
		String uri = "http://127.0.0.1/pushtest/news.hsml";
		// Port 0 lets the server choose a free port, and getPort gives the real one for xmppport
		// below; the title, text and URI given here are what the assertions further down expect
		// back.
		server = new PushServer(0, "Title", "Hello", uri).start();
		// pushpath on the test's page server, not at the shipped fixed address.
		LaunchedApp.Settings.more = () -> "pushopen=true\nxmppport=" + server.getPort()
				+ "\npushpath=" + url("pushtest/push");
		Application app = RuntimeEnvironment.getApplication();
		// Launching is what raises the first-start question; the page only needs to render a
		// field.
		HSBrowser activity = launch(site("pushtest/index.hsml", "<hsml><style src=\"index.css\"/>"
				+ "<body><input id=\"f\"/></body></hsml>", "pushtest/index.css",
				"input { width: 200px; }"), "pushtest/index.hsml");
		// The dialog text is the app name in double quotes followed by pushdialoginfo, so an app
		// name X gives "X" and then the info text.
		assertEquals("\"" + app.getString(R.string.appname) + "\""
				+ app.getString(R.string.pushdialoginfo), latestMessage());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Allow stores its setting asynchronously, which is why the next step polls the preference
		// instead of reading it once.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SharedPreferences prefs = app.getSharedPreferences(Constant.SHARED_PREFERENCE_NAME, 0);
		waitFor(() -> prefs.getBoolean(Constant.SETTINGS_NOTIFICATION_ENABLED, false));
		// The default here is true, so only a written false passes.
		assertFalse(prefs.getBoolean("first_start", true));

		// Robolectric records a service start without running it, so the test builds the service
		// itself from the recorded intent.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		ServiceController<NotificationService> service = Robolectric.buildService(
				NotificationService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted off the test thread, so the test polls until the shadow
		// manager holds one.
		waitFor(() -> shadowOf(nm).size() > 0);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Title", shadowOf(n).getContentTitle());
		assertEquals("Hello", shadowOf(n).getContentText());
		// Logged in as the device UUID, so TelephMgr's device id does not change.
		assertEquals(new DeviceUuidFactory(app).getDeviceUuid().toString(),
				prefs.getString(Constant.XMPP_USERNAME, null));
		service.destroy();

		// The page server's submit.hsml answers with a field for each parameter it was sent.
		System.setProperty("hsbrowser.initpath", url("pushtest/submit.hsml"));
		// The content intent's saved intent is what a tap would deliver, so building HSBrowser
		// from it replays the tap; the initpath property set above sends that first page request
		// to submit.hsml.
		Robolectric.buildActivity(HSBrowser.class, shadowOf(n.contentIntent).getSavedIntent())
				.setup();
		waitFor(() -> Base.rendererContext.openPanel != null && page() != null
				&& page().getElementsByTagName("input").stream().anyMatch(
						e -> ("url=" + uri).equals(e.getAttribute("value"))));
	}

	@Test
	public void settingsSwitchIsStored() {
		// Built directly, without LaunchedApp or a server, since only the settings screen is under
		// test.
		NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class)
				.setup().get();
		// The switch is found by its tag, which is the same constant used as the preference key
		// below.
		Switch sound = (Switch) activity.getWindow().getDecorView()
				.findViewWithTag(Constant.SETTINGS_SOUND_ENABLED);
		sound.performClick();
		// The default passed here is true, so only a stored false can pass.
		assertFalse(activity.getSharedPreferences(Constant.SHARED_PREFERENCE_NAME, 0)
				.getBoolean(Constant.SETTINGS_SOUND_ENABLED, true));
	}
}

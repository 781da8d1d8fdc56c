package com.wellebex.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;

import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.tool.Constant;
import com.wellebex.mobile.tool.DeviceUuidFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pushserver.PushServer;

/**
 * The push path Base takes when R.raw.system has pushopen=true, against the stand-in XMPP server,
 * and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void pushServiceLogsInAndPostsTheServersNotification() throws Exception {
		PushServer server = new PushServer(0, "Title", "Hello", "http://127.0.0.1/news.hsml").start();
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(Constant.SHARED_PREFERENCE_NAME, 0);
		prefs.edit().putString(Constant.XMPP_HOST, "127.0.0.1").putInt(Constant.XMPP_PORT, server.getPort())
				.commit();
		HSBrowser activity = Robolectric.buildActivity(HSBrowser.class).get();
		new Base(activity).startPushService();

		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		ServiceController<NotificationService> service = Robolectric.buildService(
				NotificationService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 200 && shadowOf(nm).size() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Title", shadowOf(n).getContentTitle());
		assertEquals("Hello", shadowOf(n).getContentText());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HSBrowser.class.getName(), tap.getComponent().getClassName());
		assertEquals("http://127.0.0.1/news.hsml", tap.getStringExtra(Constant.NOTIFICATION_URI));
		// Logged in as the device UUID, so TelephMgr's device id does not change.
		assertEquals(new DeviceUuidFactory(app).getDeviceUuid().toString(),
				prefs.getString(Constant.XMPP_USERNAME, null));
		service.destroy();
		server.stop();
	}

	@Test
	public void settingsSwitchIsStored() {
		NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class)
				.setup().get();
		Switch sound = (Switch) activity.getWindow().getDecorView()
				.findViewWithTag(Constant.SETTINGS_SOUND_ENABLED);
		sound.performClick();
		assertFalse(activity.getSharedPreferences(Constant.SHARED_PREFERENCE_NAME, 0)
				.getBoolean(Constant.SETTINGS_SOUND_ENABLED, true));
	}
}

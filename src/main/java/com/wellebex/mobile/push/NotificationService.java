/*
 * Runs an XMPP session on a background thread while the service lives and turns incoming message
 * stanzas into system notifications. onStartCommand starts the worker only once. connect reads the
 * host, port and credentials from the app's shared preferences, creating and storing the
 * credentials on first run, and registers the listener before it connects. The listener hands each
 * message to the main thread, where postNotification checks the user's settings and builds the
 * notification. onDestroy detaches the connection and disconnects it on a fresh thread.
 */
package com.wellebex.mobile.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.Constant;
import com.wellebex.mobile.tool.DeviceUuidFactory;

import java.net.InetAddress;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The push client: logs in to the XMPP server at XMPP_HOST:XMPP_PORT (client_preferences) and
 * posts each message it receives as a notification: subject = title, body = message, and the
 * URL of an out-of-band data element (jabber:x:oob) = the page the tap opens. The user name is
 * the device UUID, so TelephMgr's device id stays the same once XMPP_USERNAME is stored.
 */
public class NotificationService extends Service {
	private static final String TAG = "NotificationService";
	private static final String CHANNEL = "push";

	/**
	 * Set on the first start command; later commands see it and start nothing, even after connect
	 * has returned and the thread has ended.
	 */
	private Thread worker;
	/**
	 * volatile because the worker writes it and onDestroy reads it on the main thread.
	 */
	private volatile XMPPTCPConnection connection;
	private Handler mainHandler;
	/**
	 * Serves as both the notification id and the PendingIntent request code, so each notification
	 * keeps its own tap intent instead of updating another's extras. Only the main thread touches
	 * it.
	 */
	private int nextId = 1;

	/** A notification setting as stored, or its default (toasts off, the rest on). */
	static boolean isEnabled(SharedPreferences prefs, String key) {
		// Example: an unset toast key gives false, and an unset sound key gives true.
		return prefs.getBoolean(key, !Constant.SETTINGS_TOAST_ENABLED.equals(key));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sockets may not be opened on the main thread.
		if (worker == null) {
			mainHandler = new Handler(Looper.getMainLooper());
			worker = new Thread(new Runnable() {
				public void run() {
					connect();
				}
			}, TAG);
			worker.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed; the new
		// instance has no worker, so it connects again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Disconnecting does network I/O, which the main thread may not do, so it runs on its own
		// thread.
		final XMPPTCPConnection c = connection;
		connection = null;
		if (c != null) {
			new Thread(new Runnable() {
				public void run() {
					c.disconnect();
				}
			}, TAG).start();
		}
		super.onDestroy();
	}

	private void connect() {
		SharedPreferences prefs = getSharedPreferences(Constant.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		String host = prefs.getString(Constant.XMPP_HOST, null);
		if (host == null) {
			Log.e(TAG, "no push server configured");
			return;
		}
		if (!prefs.contains(Constant.XMPP_USERNAME)) {
			// commit writes synchronously, so the values are there when they are read back below
			// in the same run.
			prefs.edit()
					.putString(Constant.XMPP_USERNAME, new DeviceUuidFactory(this).getDeviceUuid().toString())
					.putString(Constant.XMPP_PASSWORD, UUID.randomUUID().toString()).commit();
		}
		try {
			XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(host).setHostAddress(InetAddress.getByName(host))
					.setPort(prefs.getInt(Constant.XMPP_PORT, 5222))
					.setUsernameAndPassword(prefs.getString(Constant.XMPP_USERNAME, ""),
							prefs.getString(Constant.XMPP_PASSWORD, ""))
					.setSecurityMode(SecurityMode.disabled).build());
			c.addAsyncStanzaListener(new StanzaListener() {
				public void processStanza(Stanza stanza) {
					final Message m = (Message) stanza;
					StandardExtensionElement oob = (StandardExtensionElement) m.getExtensionElement("x",
							"jabber:x:oob");
					// The url child of the oob element becomes the tap URI; without that element
					// the URI is null.
					final String uri = oob == null ? null : oob.getFirstElement("url").getText();
					mainHandler.post(new Runnable() {
						public void run() {
							postNotification(m.getSubject(), m.getBody(), uri);
						}
					});
				}
			}, StanzaTypeFilter.MESSAGE);
			// Stored before connecting, so onDestroy can disconnect a session that is still
			// connecting or logging in.
			connection = c;
			c.connect().login();
		} catch (Exception e) {
			Log.e(TAG, "push connection failed", e);
		}
	}

	/** Posts one notification if the user allows them; a tap opens the callback activity with the URI. */
	private void postNotification(String title, String message, String uri) {
		SharedPreferences prefs = getSharedPreferences(Constant.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		if (!isEnabled(prefs, Constant.SETTINGS_NOTIFICATION_ENABLED)) {
			return;
		}
		if (isEnabled(prefs, Constant.SETTINGS_TOAST_ENABLED)) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		// The target activity comes from the preferences; the package falls back to this app's
		// package and the class to an empty name.
		Intent tap = new Intent().setClassName(
				prefs.getString(Constant.CALLBACK_ACTIVITY_PACKAGE_NAME, getPackageName()),
				prefs.getString(Constant.CALLBACK_ACTIVITY_CLASS_NAME, ""));
		tap.putExtra(Constant.NOTIFICATION_URI, uri);
		tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int id = nextId++;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(prefs.getInt(Constant.NOTIFICATION_ICON, R.drawable.icon))
				.setContentTitle(title).setContentText(message).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, id, tap,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		int defaults = 0;
		if (isEnabled(prefs, Constant.SETTINGS_SOUND_ENABLED)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (isEnabled(prefs, Constant.SETTINGS_VIBRATE_ENABLED)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setDefaults(defaults);
		// Channels exist from Android 8.0 (API 26) on. Creating a channel whose id already exists
		// is allowed, so the call runs on every post.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.appname),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL);
		}
		nm.notify(id, builder.build());
	}
}

package com.wellebex.mobile.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.wellebex.mobile.hsbrowser.ConfigReader;
import com.wellebex.mobile.tool.Constant;

/**
 * Starts the push service. The push server's address comes from R.raw.system (xmpphost,
 * xmppport) the first time and is kept in client_preferences; the context that builds this is the
 * activity a notification tap opens.
 */
public class ServiceManager {
	private final Context context;
	private final SharedPreferences prefs;

	public ServiceManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(Constant.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		ConfigReader cfg = new ConfigReader(context);
		SharedPreferences.Editor editor = prefs.edit();
		String host = cfg.getValue("xmpphost");
		String port = cfg.getValue("xmppport");
		if (!prefs.contains(Constant.XMPP_HOST) && host != null) {
			editor.putString(Constant.XMPP_HOST, host);
		}
		if (!prefs.contains(Constant.XMPP_PORT) && port != null) {
			editor.putInt(Constant.XMPP_PORT, Integer.parseInt(port.trim()));
		}
		editor.putString(Constant.CALLBACK_ACTIVITY_PACKAGE_NAME, context.getPackageName());
		editor.putString(Constant.CALLBACK_ACTIVITY_CLASS_NAME, context.getClass().getName());
		editor.commit();
	}

	public void setNotificationIcon(int iconId) {
		prefs.edit().putInt(Constant.NOTIFICATION_ICON, iconId).commit();
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}
}

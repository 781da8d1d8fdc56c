package com.wellebex.mobile.tool;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * A per-install device id that stays the same across launches. It is made once, from ANDROID_ID
 * when that is usable, otherwise at random, and kept in SharedPreferences.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	/** The ANDROID_ID that many Android 2.2 devices share. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		synchronized (DeviceUuidFactory.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				uuid = UUID.fromString(id);
			} else {
				String androidId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				if (androidId != null && !SHARED_ANDROID_ID.equals(androidId)) {
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
				} else {
					uuid = UUID.randomUUID();
				}
				prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
			}
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}

package com.wellebex.mobile.push;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.wellebex.mobile.tool.Constant;

/**
 * The notification settings: one switch per SETTINGS_*_ENABLED key of client_preferences, stored
 * as soon as it is flipped. Each switch carries its key as its tag.
 */
public class NotificationSettingsActivity extends Activity {
	private static final String[] KEYS = { Constant.SETTINGS_NOTIFICATION_ENABLED,
			Constant.SETTINGS_SOUND_ENABLED, Constant.SETTINGS_VIBRATE_ENABLED,
			Constant.SETTINGS_TOAST_ENABLED };
	private static final String[] LABELS = { "接收推送通知", "声音", "振动", "弹出提示" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = getSharedPreferences(Constant.SHARED_PREFERENCE_NAME,
				MODE_PRIVATE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < KEYS.length; i++) {
			final String key = KEYS[i];
			Switch sw = new Switch(this);
			sw.setText(LABELS[i]);
			sw.setTag(key);
			sw.setChecked(NotificationService.isEnabled(prefs, key));
			sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					prefs.edit().putBoolean(key, checked).commit();
				}
			});
			layout.addView(sw);
		}
		setContentView(layout);
	}
}

/*
 * Tints the system bars of one activity's window. The two enable flags are plain state that only
 * setTintColor reads, so enable the bars before you set the colour.
 */
package com.wellebex.mobile.hsbrowser;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours an activity's status bar and navigation bar. setTintColor paints the bars enabled so
 * far; the system draws bar colours from Android 5.0 (API 21) on, and earlier ones stay as they are.
 */
public class SystemBarTintManager {
	private final Window window;
	private boolean statusBarTint;
	private boolean navigationBarTint;

	public SystemBarTintManager(Activity activity) {
		window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTint = enabled;
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navigationBarTint = enabled;
	}

	public void setTintColor(int color) {
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}
		// Without this flag the window does not draw its bar backgrounds, and the colours set
		// below would not show.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (statusBarTint) {
			window.setStatusBarColor(color);
		}
		if (navigationBarTint) {
			window.setNavigationBarColor(color);
		}
	}
}

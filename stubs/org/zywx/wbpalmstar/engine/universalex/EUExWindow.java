package org.zywx.wbpalmstar.engine.universalex;

import android.content.Context;
import android.view.View;

import org.zywx.wbpalmstar.engine.EBrowserView;

/**
 * Stand-in for the AppCan engine's EUExWindow: the window functions offered to the page shown in
 * an engine view.
 */
public class EUExWindow {
	private final EBrowserView view;

	public EUExWindow(Context context, EBrowserView view) {
		this.view = view;
	}

	/** params[0] "1" hides the window, "0" shows it. */
	public void setWindowHidden(String[] params) {
		view.setVisibility("1".equals(params[0]) ? View.GONE : View.VISIBLE);
	}
}

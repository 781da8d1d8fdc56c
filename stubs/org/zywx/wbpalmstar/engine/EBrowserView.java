package org.zywx.wbpalmstar.engine;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the AppCan engine's EBrowserView: the web view that shows one engine window.
 */
public class EBrowserView extends WebView {

	public EBrowserView(Context context) {
		super(context);
	}
}

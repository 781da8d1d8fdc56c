package org.zywx.wbpalmstar.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for the AppCan engine's EBrowserWidget: the windows of one widget. It starts with the
 * window "root", which stands for the app's own (native) screen.
 */
public class EBrowserWidget {
	private final Context context;
	private final EWindowStack windowStack = new EWindowStack();

	EBrowserWidget(Context context) {
		this.context = context;
		windowStack.mWindMap.put("root", new EBrowserWindow("root", new EBrowserView(context)));
	}

	public EWindowStack getWindowStack() {
		return windowStack;
	}

	public EBrowserWindow getEBrowserWindow(String name) {
		return windowStack.mWindMap.get(name);
	}

	/**
	 * Closes a window: it leaves the stack at once, and the screen (and its page) on the UI
	 * thread, as the app's script thread calls this (clearHTMLWindow).
	 */
	public void onCloseWindow(EBrowserWindow window) {
		windowStack.mWindMap.remove(window.name);
		final EBrowserView view = window.getMainView();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (view.getParent() != null)
					((ViewGroup) view.getParent()).removeView(view);
				view.destroy();
			}
		});
	}

	/** Loads url into the window of that name, opening the window first if needed. */
	EBrowserWindow open(String name, String url) {
		EBrowserWindow window = windowStack.mWindMap.get(name);
		if (window == null) {
			window = new EBrowserWindow(name, new EBrowserView(context));
			windowStack.mWindMap.put(name, window);
		}
		window.getMainView().loadUrl(url);
		return window;
	}
}

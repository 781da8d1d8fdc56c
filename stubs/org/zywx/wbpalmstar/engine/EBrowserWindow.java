package org.zywx.wbpalmstar.engine;

/**
 * Stand-in for the AppCan engine's EBrowserWindow: a named engine window and its web view.
 */
public class EBrowserWindow {
	final String name;
	private final EBrowserView mainView;

	EBrowserWindow(String name, EBrowserView mainView) {
		this.name = name;
		this.mainView = mainView;
	}

	public EBrowserView getMainView() {
		return mainView;
	}

	/** Tells the window it became visible (0) or hidden: its page runs only while visible. */
	public void notifyVisibilityChanged(int visibility) {
		if (visibility == 0) {
			mainView.onResume();
		} else {
			mainView.onPause();
		}
	}
}

package com.wellebex.mobile.remotefile;

/**
 * Told the root directory chosen for downloads (HSBrowserApplication.notifyAllDirSelectListeners).
 */
public interface DirSelectListener {
	void doselect(String rootpath);
}

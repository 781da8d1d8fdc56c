package org.zywx.wbpalmstar.engine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AppCan engine's EWindowStack: a widget's open windows by name, in opening
 * order.
 */
public class EWindowStack {
	public Map<String, EBrowserWindow> mWindMap = new LinkedHashMap<String, EBrowserWindow>();
}

/*
 * Keeps parsed sheets by URI in one static map guarded by the class lock, plus styleUri, which
 * names the sheet in use. A sheet is stored with addStyleSheet and made current with
 * setUsedStyledPath. Documents fetch the current sheet through getUsedStyleSheet.
 */
package com.wellebex.mobile.css;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide cache of parsed style sheets by resolved URI, and the skin in use (styleUri).
 * Written from network threads, read from the UI thread.
 */
public class CommonStyleSheet {
	/** The sheet in use; null until a sheet was first used. */
	public static URI styleUri;

	private static final HashMap<URI, StyleSheet> sheets = new HashMap<URI, StyleSheet>();

	public static synchronized boolean containsStyleSheet(URI uri) {
		return sheets.containsKey(uri);
	}

	/**
	 * Stores or replaces the sheet of uri. The nested sheets and the selector order are attached to
	 * the sheet, which resolves elements with them.
	 */
	public static synchronized void addStyleSheet(URI uri, StyleSheet styleSheet,
			ArrayList<StyleSheet> nestStyleSheets, ArrayList<String> sortSelector) {
		styleSheet.nestStyleSheets = nestStyleSheets;
		styleSheet.sortSelector = sortSelector;
		sheets.put(uri, styleSheet);
	}

	public static synchronized void setUsedStyledPath(URI uri) {
		styleUri = uri;
	}

	/** The sheet of styleUri, or null while none is in use. */
	public static synchronized StyleSheet getUsedStyleSheet() {
		// Also null when styleUri is set but its sheet has not been stored yet; StyledDocument
		// then keeps the sheet it already has.
		return styleUri == null ? null : sheets.get(styleUri);
	}
}

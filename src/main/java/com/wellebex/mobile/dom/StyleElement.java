/*
 * Lets a style element switch the page's sheet at run time. Setting src through setCssAttribute
 * stores it and asks the renderer context to load and apply the new sheet.
 */
package com.wellebex.mobile.dom;

import java.net.URI;

/**
 * A style element: its src attribute names the page's style sheet (loaded when the page is
 * parsed, see StyledDocument.onParsed).
 */
public class StyleElement extends Element {

	public StyleElement(String tagName) {
		super(tagName);
	}

	/** Sets an attribute; a new src switches the style sheet (skin change) and restyles the page. */
	public void setCssAttribute(String name, String value) {
		// Stored first, so the attribute already holds the new src while the load runs.
		setAttribute(name, value);
		if ("src".equals(name)) {
			try {
				ownerDocument.getRendererContext().loadStyleSheetSetCss(new URI(value), this);
			} catch (Exception e) {
				// setCss showed the wait dialog; only the load hides it again.
				e.printStackTrace();
				ownerDocument.getRendererContext().hideWait();
			}
		}
	}
}

/*
 * Loads the iframe's src page into the panel bound to this element once the element is ready. A
 * missing src, document or renderer context makes ready() do nothing.
 */
package com.wellebex.mobile.dom;

import java.net.URI;

/**
 * An iframe element. Its view is an HSMLPanel; ready() loads the src page into that panel.
 */
public class IframeElement extends Element {

	public IframeElement(String tagName) {
		super(tagName);
	}

	@Override
	public void ready() {
		String src = getAttribute("src");
		if (src == null || src.length() == 0 || ownerDocument == null
				|| ownerDocument.getRendererContext() == null) {
			return;
		}
		try {
			// With no target the page goes into this element's own panel.
			ownerDocument.getRendererContext().iframeNavigate(this, new URI(src), null);
		} catch (Exception e) {
			// A malformed src (URISyntaxException) or a navigation failure is only printed, not
			// rethrown.
			e.printStackTrace();
		}
	}
}

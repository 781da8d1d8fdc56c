package com.wellebex.mobile.net;

import com.wellebex.mobile.dom.StyledDocument;

/**
 * A listener for pages that the manifest marks as stored views (see NetClient.needStoreView):
 * they arrive through onViewData instead of onData.
 */
public interface RequestStoreViewListener extends RequestListener {

	/** The document is null when no parsed copy exists and the data must be parsed. */
	void onViewData(byte[] data, StyledDocument document);
}

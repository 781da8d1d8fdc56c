/*
 * Declares the callbacks a Request delivers to each of its listeners, in the order the listeners
 * were added.
 */
package com.wellebex.mobile.net;

/**
 * Receives the outcome of a {@link Request}. RequestProcessor calls back on its worker thread.
 */
public interface RequestListener {

	void onProgress(int length);

	void onData(byte[] data);

	void onAfData(byte[] data);

	/** The error is the HTTP status code or a message text. */
	void onError(Object error);
}

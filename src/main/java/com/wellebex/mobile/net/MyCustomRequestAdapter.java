/*
 * Lets a listener override only the callbacks it needs; every method here ignores its arguments,
 * so a callback left unoverridden drops that event.
 */
package com.wellebex.mobile.net;

/**
 * A RequestListener with empty bodies. When a cached copy of the response exists,
 * NetClient.sendPacket hands it to onOldData first; the fresh response follows through onData.
 */
public class MyCustomRequestAdapter implements RequestListener {

	public void onProgress(int length) {
	}

	public void onData(byte[] data) {
	}

	public void onAfData(byte[] data) {
	}

	public void onError(Object error) {
	}

	/** The cached copy, delivered on the thread that sends the request. */
	public void onOldData(byte[] oldData) {
	}
}

/*
 * Carries one request from its creator to RequestProcessor and back. The constructor fixes the URI
 * and the protocol; callers then add parameters and listeners, and the processor reads them and
 * reports through the notify methods. listeners is package-private so that NetClient.sendPacket
 * can scan it for cached-data adapters. destory empties both lists, so notify calls made after it
 * reach no one.
 */
package com.wellebex.mobile.net;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.wellebex.mobile.dom.CommonDocumentStore;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.tool.MD5;
import com.wellebex.mobile.tool.Constant;

/**
 * One request for RequestProcessor: its URL, method (Constant.GET/POST), resource kind
 * (contentType, Constant 96-104), form parameters and listeners.
 */
public class Request {

	public int method;

	public int contentType;

	/**
	 * Constant.HTTP, HTTPS or FILE, the very String objects: RequestProcessor compares with ==.
	 * Any other scheme is read from the assets like file.
	 */
	public String protocol;

	public String requri;

	/** The SD-card copy RequestProcessor keeps for resources. */
	public String localUrl;

	private final URI uri;

	/**
	 * LinkedHashMap keeps parameters in the order they were put; putting a name again replaces its
	 * value but keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	final List<RequestListener> listeners = new ArrayList<RequestListener>();

	public Request(URI uri) {
		this.uri = uri;
		this.requri = uri.toString();
		String scheme = uri.getScheme();
		// The scheme compare ignores case, yet protocol is set to the Constant objects themselves
		// so that == comparisons hold. A null scheme, as in a relative URI, falls through to FILE.
		if (Constant.HTTP.equalsIgnoreCase(scheme)) {
			protocol = Constant.HTTP;
		} else if (Constant.HTTPS.equalsIgnoreCase(scheme)) {
			protocol = Constant.HTTPS;
		} else {
			protocol = Constant.FILE;
		}
	}

	public URI getURI() {
		return uri;
	}

	/** A null value is kept; the form encoder sends the bare name. */
	public void putParams(String name, String value) {
		params.put(name, value);
	}

	/** Copies the entries: callers clear their map right after. */
	public void putParams(HashMap<String, String> values) {
		params.putAll(values);
	}

	public Map<String, String> getParams() {
		return params;
	}

	/** A null listener is allowed (a request that only fills the cache). */
	public void addListener(RequestListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void notifyListeners(byte[] data) {
		for (RequestListener l : listeners) {
			l.onData(data);
		}
	}

	/**
	 * Stored-view listeners get onViewData, with the document already parsed from the same
	 * response when CommonDocumentStore holds one; the others get onData.
	 */
	public void notifyViewListeners(byte[] data, StyledDocument document) {
		if (document == null) {
			// CommonDocumentStore is keyed by the MD5 of the response bytes, so identical bytes
			// from another URL find the same parsed document. A miss leaves document null, and the
			// listeners must parse the data.
			document = CommonDocumentStore.get(MD5.getFileMD5Str(data));
		}
		for (RequestListener l : listeners) {
			if (l instanceof RequestStoreViewListener) {
				((RequestStoreViewListener) l).onViewData(data, document);
			} else {
				l.onData(data);
			}
		}
	}

	public void notifyErrorListeners(String message) {
		for (RequestListener l : listeners) {
			l.onError(message);
		}
	}

	/** Drops the listeners and parameters once the answer is delivered. */
	public void destory() {
		listeners.clear();
		params.clear();
	}
}

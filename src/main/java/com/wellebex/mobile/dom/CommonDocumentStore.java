package com.wellebex.mobile.dom;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Parsed view documents kept across pages, keyed by the MD5 of the server response, so the same
 * response can be shown again without parsing it. Filled from network threads.
 */
public class CommonDocumentStore {
	private static final ConcurrentHashMap<String, StyledDocument> documents = new ConcurrentHashMap<String, StyledDocument>();

	public static void put(String key, StyledDocument document) {
		documents.put(key, document);
	}

	public static StyledDocument get(String key) {
		return documents.get(key);
	}
}

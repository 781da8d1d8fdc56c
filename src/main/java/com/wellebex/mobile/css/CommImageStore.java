/*
 * Shares decoded bitmaps across the process in one static map. Every method holds the class lock,
 * so network threads can put while the UI thread reads.
 */
package com.wellebex.mobile.css;

import android.graphics.Bitmap;

import java.net.URI;
import java.util.HashMap;

/**
 * Process-wide cache of loaded background images by resolved URI. Cached bitmaps are shared by
 * every element using them, so they must not be recycled.
 */
public class CommImageStore {
	private static final HashMap<URI, Bitmap> images = new HashMap<URI, Bitmap>();

	/** The cached bitmap, or null. */
	public static synchronized Bitmap get(URI uri) {
		return images.get(uri);
	}

	public static synchronized boolean containsImage(URI uri) {
		return images.containsKey(uri);
	}

	/** Adds or replaces the bitmap of uri; a null bitmap (a failed decode) is not cached. */
	public static synchronized void put(URI uri, Bitmap image) {
		// Because null is skipped, containsImage stays false for a URI whose decode failed.
		if (image != null) {
			images.put(uri, image);
		}
	}
}

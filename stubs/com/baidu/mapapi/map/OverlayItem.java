package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's OverlayItem: one marker of an {@link ItemizedOverlay}.
 */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private String snippet;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	/** Replaces the overlay's default marker for this item. */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}

package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * Stand-in for the Baidu map SDK's Overlay: something a {@link MapView} draws over the map and
 * offers taps to.
 */
public abstract class Overlay {

	/** Draws this overlay; the map projects positions with {@link MapView#toPixels}. */
	void draw(Canvas canvas, MapView mapView) {
	}

	/** Offers a tap at view pixel (x, y); true when this overlay took it. */
	boolean tap(float x, float y, MapView mapView) {
		return false;
	}
}

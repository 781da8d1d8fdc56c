package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MapController: the centre and zoom level of a
 * {@link MapView}. Moves are immediate (no animation).
 */
public class MapController {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;

	private final MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		mapView.invalidate();
	}

	public int getZoom() {
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public GeoPoint getCenter() {
		return center;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/**
	 * Picks the closest zoom at which the given extents fit the view; a view not yet laid out
	 * keeps its zoom.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (mapView.getWidth() == 0 || mapView.getHeight() == 0)
			return;
		int z = MAX_ZOOM;
		while (z > MIN_ZOOM && (lonSpanE6 / 1E6 * MapView.pixelsPerDegree(z) > mapView.getWidth()
				|| latSpanE6 / 1E6 * MapView.pixelsPerDegree(z) > mapView.getHeight())) {
			z--;
		}
		setZoom(z);
	}
}

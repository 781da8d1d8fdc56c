package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's ItemizedOverlay: markers drawn with their bottom centre on
 * their point. A tap on a marker calls {@link #onTap(int)}, a tap elsewhere
 * {@link #onTap(GeoPoint, MapView)}.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** Smallest marker box side in pixels, so that a marker without a size can still be hit. */
	private static final int MIN_MARKER = 40;

	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public ArrayList<Item> getAllItem() {
		return items;
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	/** Called when the item at index was tapped. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Called when the map was tapped off every item. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Drawable marker = item.marker != null ? item.marker : defaultMarker;
			if (marker != null) {
				marker.setBounds(box(item, mapView));
				marker.draw(canvas);
			}
		}
	}

	@Override
	boolean tap(float x, float y, MapView mapView) {
		// Items added later are drawn on top, so they are hit first.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (box(items.get(i), mapView).contains((int) x, (int) y))
				return onTap(i);
		}
		return onTap(mapView.fromPixels(x, y), mapView);
	}

	private Rect box(Item item, MapView mapView) {
		Drawable marker = item.marker != null ? item.marker : defaultMarker;
		int w = Math.max(marker == null ? 0 : marker.getIntrinsicWidth(), MIN_MARKER);
		int h = Math.max(marker == null ? 0 : marker.getIntrinsicHeight(), MIN_MARKER);
		float[] p = mapView.toPixels(item.getPoint());
		int x = (int) p[0];
		int y = (int) p[1];
		return new Rect(x - w / 2, y - h, x + w / 2, y);
	}
}

package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's PopupOverlay: a bitmap shown centred above a point, on top of
 * every overlay of its map. A tap on it goes to its {@link PopupClickListener}.
 */
public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		mapView.popup = this;
	}

	/** Shows popup with its bottom edge yOffset pixels above point. */
	public void showPopup(Bitmap popup, GeoPoint point, int yOffset) {
		this.bitmap = popup;
		this.point = point;
		this.yOffset = yOffset;
		mapView.invalidate();
	}

	public void hidePop() {
		bitmap = null;
		mapView.invalidate();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (bitmap != null) {
			RectF r = box();
			canvas.drawBitmap(bitmap, r.left, r.top, null);
		}
	}

	@Override
	boolean tap(float x, float y, MapView mapView) {
		if (bitmap == null || !box().contains(x, y))
			return false;
		listener.onClickedPopup(0);
		return true;
	}

	private RectF box() {
		float[] p = mapView.toPixels(point);
		float left = p[0] - bitmap.getWidth() / 2f;
		float bottom = p[1] - yOffset;
		return new RectF(left, bottom - bitmap.getHeight(), left + bitmap.getWidth(), bottom);
	}
}

package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MyLocationOverlay: a dot at the user's position and, with the
 * compass on, a stroke pointing along the heading.
 */
public class MyLocationOverlay extends Overlay {
	private static final int DOT_RADIUS = 8;
	private static final int HEADING_LENGTH = 30;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LocationData data;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(4);
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compass = true;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data == null)
			return;
		float[] p = mapView.toPixels(new GeoPoint((int) (data.latitude * 1E6),
				(int) (data.longitude * 1E6)));
		canvas.drawCircle(p[0], p[1], DOT_RADIUS, paint);
		if (compass) {
			double rad = Math.toRadians(data.direction);
			canvas.drawLine(p[0], p[1], p[0] + (float) (Math.sin(rad) * HEADING_LENGTH),
					p[1] - (float) (Math.cos(rad) * HEADING_LENGTH), paint);
		}
	}
}

package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Stand-in for the Baidu map SDK's RouteOverlay: a route drawn as a line through its points.
 */
public class RouteOverlay extends Overlay {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<GeoPoint> points;

	public RouteOverlay(Activity activity, MapView mapView) {
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(6);
	}

	public void setData(MKRoute route) {
		points = route.points;
	}

	/** North-south extent of the route, in millionths of a degree. */
	public int getLatSpanE6() {
		return span(GeoPoint::getLatitudeE6);
	}

	/** East-west extent of the route, in millionths of a degree. */
	public int getLonSpanE6() {
		return span(GeoPoint::getLongitudeE6);
	}

	private int span(ToIntFunction<GeoPoint> coordinate) {
		IntSummaryStatistics s = points.stream().mapToInt(coordinate).summaryStatistics();
		return s.getMax() - s.getMin();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (int i = 1; i < points.size(); i++) {
			float[] a = mapView.toPixels(points.get(i - 1));
			float[] b = mapView.toPixels(points.get(i));
			canvas.drawLine(a[0], a[1], b[0], b[1], paint);
		}
	}
}

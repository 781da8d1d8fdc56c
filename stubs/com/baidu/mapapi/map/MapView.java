package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView. It draws no map tiles: it keeps its overlays, centre
 * and zoom, draws the overlays over a plain projection (the controller's centre in the middle of
 * the view, 256 * 2^zoom pixels for 360 degrees on both axes) and hands taps to the popup first,
 * then to the overlays from the top down.
 */
public class MapView extends FrameLayout {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	/** The popup made for this map, drawn and hit above every overlay. */
	PopupOverlay popup;
	private ZoomControls zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Redraws after the overlays changed. */
	public void refresh() {
		invalidate();
	}

	/** Shows or removes zoom in/out buttons at the bottom right. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.setZoom(controller.getZoom() + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.setZoom(controller.getZoom() - 1);
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	/** Nothing runs in the background of this stand-in, so pausing has nothing to stop. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		popup = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		GeoPoint c = controller.getCenter();
		outState.putIntArray("mapview.state",
				new int[] { c.getLatitudeE6(), c.getLongitudeE6(), controller.getZoom() });
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		int[] state = savedInstanceState.getIntArray("mapview.state");
		if (state != null) {
			controller.setCenter(new GeoPoint(state[0], state[1]));
			controller.setZoom(state[2]);
		}
	}

	static double pixelsPerDegree(int zoom) {
		return 256 * Math.pow(2, zoom) / 360.0;
	}

	/** View pixel {x, y} of a point. */
	float[] toPixels(GeoPoint p) {
		GeoPoint c = controller.getCenter();
		double ppd = pixelsPerDegree(controller.getZoom());
		// Latitude maps to pixels linearly here, at the same scale as longitude, whereas the SDK's
		// map uses a Mercator projection, so points far from the equator sit at other heights than
		// on the real map.
		return new float[] {
				(float) (getWidth() / 2.0 + (p.getLongitudeE6() - c.getLongitudeE6()) / 1E6 * ppd),
				(float) (getHeight() / 2.0 - (p.getLatitudeE6() - c.getLatitudeE6()) / 1E6 * ppd) };
	}

	/** The point under view pixel (x, y). */
	GeoPoint fromPixels(float x, float y) {
		GeoPoint c = controller.getCenter();
		double ppd = pixelsPerDegree(controller.getZoom());
		return new GeoPoint((int) (c.getLatitudeE6() - (y - getHeight() / 2.0) / ppd * 1E6),
				(int) (c.getLongitudeE6() + (x - getWidth() / 2.0) / ppd * 1E6));
	}

	/** Like the SDK's map view, it fills the room its parent offers, not just its zoom controls. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(getDefaultSize(0, widthMeasureSpec),
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getDefaultSize(0,
				heightMeasureSpec), MeasureSpec.EXACTLY));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay o : overlays) {
			o.draw(canvas, this);
		}
		if (popup != null)
			popup.draw(canvas, this);
		super.dispatchDraw(canvas);
	}

	/** A tap (down then up) goes to the popup, else to the overlays, topmost first. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift of a finger is acted on and every event is consumed, so drags and pinches
		// never pan or zoom this map, whereas the SDK's map view follows such gestures.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			if (popup != null && popup.tap(x, y, this))
				return true;
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).tap(x, y, this))
					return true;
			}
		}
		return true;
	}
}

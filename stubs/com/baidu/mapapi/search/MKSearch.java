package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the Baidu map SDK's MKSearch. It has no road data: a walking-route search is
 * answered, later on the main thread like the SDK's, with one straight route from start to end.
 */
public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	/** The policy applies to driving searches only, which this stand-in does not answer. */
	public void setDrivingPolicy(int policy) {
	}

	public void walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKSearchListener l = listener;
		MKRoute route = new MKRoute(Arrays.<GeoPoint> asList(start.pt, end.pt));
		final MKWalkingRouteResult result = new MKWalkingRouteResult(start,
				Collections.singletonList(new MKRoutePlan(Collections.singletonList(route))));
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetWalkingRouteResult(result, 0);
			}
		});
	}
}

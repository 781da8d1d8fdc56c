package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MKRoute: the points a route runs through, in order.
 */
public class MKRoute {
	public final List<GeoPoint> points;

	public MKRoute(List<GeoPoint> points) {
		this.points = points;
	}
}

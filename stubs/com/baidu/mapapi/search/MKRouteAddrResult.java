package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's MKRouteAddrResult: the places to choose from when a route's
 * start or end is ambiguous (search error 4).
 */
public class MKRouteAddrResult {
	public ArrayList<MKPoiInfo> mStartPoiList = new ArrayList<MKPoiInfo>();
	public ArrayList<MKPoiInfo> mEndPoiList = new ArrayList<MKPoiInfo>();
}

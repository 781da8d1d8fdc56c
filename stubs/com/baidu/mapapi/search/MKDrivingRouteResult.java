package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKDrivingRouteResult, a driving route search result.
 * The project names it only in {@link MKSearchListener} callbacks and reads no member; the
 * stand-in search makes none.
 */
public class MKDrivingRouteResult {
}

package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKPoiInfo, a place offered when a route end is ambiguous. The
 * project reads no member of it, and the stand-in search never reports an ambiguous end.
 */
public class MKPoiInfo {
}

package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's CoordinateConvert. Baidu's BD-09 coordinates lie about
 * 0.0060 degrees north and 0.0065 degrees east of the GCJ-02 ones other Chinese maps use; this
 * stand-in applies exactly that constant offset rather than the SDK's exact transform.
 */
public class CoordinateConvert {
	/** Northward offset, in millionths of a degree. */
	private static final int LAT_OFFSET_E6 = 6000;
	/** Eastward offset, in millionths of a degree. */
	private static final int LON_OFFSET_E6 = 6500;

	public static GeoPoint fromGcjToBaidu(GeoPoint point) {
		return new GeoPoint(point.getLatitudeE6() + LAT_OFFSET_E6,
				point.getLongitudeE6() + LON_OFFSET_E6);
	}
}

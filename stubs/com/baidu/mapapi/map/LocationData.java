package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's LocationData: the user's position as drawn by
 * {@link MyLocationOverlay}.
 */
public class LocationData {
	public double latitude;
	public double longitude;
	/** Accuracy in metres. */
	public float accuracy;
	/** Heading in degrees clockwise from north. */
	public float direction;
}

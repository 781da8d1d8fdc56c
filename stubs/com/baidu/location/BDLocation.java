package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one position fix as handed to a
 * {@link BDLocationListener}.
 */
public class BDLocation {
	/** Fix taken from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** Fix taken from the network provider; only these carry a city. */
	public static final int TypeNetWorkLocation = 161;

	private double latitude;
	private double longitude;
	private float radius;
	private float derect;
	private int locType;
	private String city;

	public BDLocation(double latitude, double longitude, float radius, float derect,
			int locType, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.derect = derect;
		this.locType = locType;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** Direction of travel in degrees. */
	public float getDerect() {
		return derect;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}
}

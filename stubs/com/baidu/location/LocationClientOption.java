package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: how a {@link LocationClient}
 * locates.
 */
public class LocationClientOption {
	String coorType;
	String addrType;
	int scanSpan;

	/** The stand-in tries GPS first anyway. */
	public void setOpenGps(boolean open) {
	}

	/** "bd09ll" asks for Baidu coordinates; anything else leaves the fix as the device gave it. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** "all" asks for the address (city) with each fix. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** Milliseconds between fixes while started; below 1000 means a single fix per request. */
	public void setScanSpan(int millis) {
		scanSpan = millis;
	}
}

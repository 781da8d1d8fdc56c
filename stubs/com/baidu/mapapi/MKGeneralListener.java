package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's MKGeneralListener: engine network and key-check events
 * (the stand-in engine raises none).
 */
public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}

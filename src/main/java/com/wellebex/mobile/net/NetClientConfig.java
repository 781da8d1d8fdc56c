/*
 * Holds process-wide network settings as mutable statics, so a change applies to every request
 * made after it, whichever client sends it.
 */
package com.wellebex.mobile.net;

/**
 * Network settings read by RequestProcessor. They are static: Base sets the timeouts from the
 * config value timeout (seconds) before it creates the NetClient.
 */
public class NetClientConfig {

	/** Milliseconds; 0 would mean no limit. */
	public static long connectionTimeout = 30000;

	public static long readTimeout = 30000;

	/** Ask the server for gzip bodies; RequestProcessor unpacks them. */
	public static boolean gzip = true;
}

/*
 * Collects the shared integer codes and string keys. They cover handler message codes, network
 * type names, resource request kinds, menu ids, HTTP methods, URL schemes, CSS selector kinds,
 * intent actions and extra keys, and preference names. pushSwitch is the only mutable field among
 * them.
 */
package com.wellebex.mobile.tool;

public class Constant
{
	public static final int SMS_CONNAME = 2;

	public static final int SMS_NONAME = 3;
	
	/**
	 * ScanCardActivity sends this code together with the scanned card number under the key
	 * "cardnumber".
	 */
	public static final int SMS_SCANCARD = 4;

	public static final String NET_NOCON = "noconnect";

	public static final String NET_WIFI = "WIFI";

	public static final String NET_WAP = "WWAN";

	public static final String NET_UNKNOW = "UNKNOWN";

	/**
	 * Groups reuse the same numbers: COMMON and ACTION_HOVER are both 100, AFFIX_RES and
	 * ACTION_FOCUS are both 101, and LEFT_MENU, GET and CLASS_SELECTOR are all 0. A code therefore
	 * only has meaning inside its own group.
	 */
	public static final int AFFIX_RES = 101;

	public static final int IMAGE = 102;

	public static final int STYLE = 103;

	public static final int AF_COMMON = 104;

	public static final int IFRAME_COMMON = 97;

	public static final int INCLUDE_COMMON = 96;

	public static final int HIGH_RES = 99;

	public static final int RES = 98;

	public static final int COMMON = 100;

	public static final int LEFT_MENU = 0;

	public static final int RIGHT_MENU = 1;

	public static final int ALL_FUNC = 2;

	public static final int GET = 0;

	public static final int POST = 1;

	public final static String HTTP = "http";

	public final static String HTTPS = "https";

	public final static String FILE = "file";

	public final static int ACTION_HOVER = 100;

	public final static int ACTION_FOCUS = 101;

	/**
	 * Selector kinds are -1 for unknown and 0 to 7 for the known kinds. A new kind needs a number
	 * that is not already taken in this range.
	 */
	public static final int UNKNOW_SELECTOR = -1;

	public static final int CLASS_SELECTOR = 0;

	public static final int ID_SELECTOR = 1;

	public static final int ELEMENT_SELECTOR = 2;

	public static final int PSEUDO_CLASS_SELECTOR = 3;

	public static final int PSEUDO_ELEMENT_SELECTOR = 4;

	public static final int PSEUDO_ID_SELECTOR = 5;

	public static final int DESCENDANT_SELECTOR = 6;

	public static final int PSEUDO_DESCENDANT_SELECTOR = 7;
	/**
	 * Not final, so this is a shared static that any class can change at runtime.
	 */
	public static boolean pushSwitch = false;

	/**
	 * Intent action strings must match character for character between the sender and the
	 * receiver.
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "com.wellebex.mobile.push.SHOW_NOTIFICATION";
	
	public static final String ACTION_NOTIFICATION_CLICKED = "com.wellebex.mobile.push.NOTIFICATION_CLICKED";
	
	public static final String ACTION_NOTIFICATION_CLEARED = "com.wellebex.mobile.push.NOTIFICATION_CLEARED";
	/**
	 * From here through CALLBACK_ACTIVITY_CLASS_NAME, each key's value is its own name, except
	 * NOTIFICATION_URL_KEY, whose value is "url".
	 */
	public static final String XMPP_HOST = "XMPP_HOST";

	public static final String XMPP_PORT = "XMPP_PORT";

	public static final String XMPP_USERNAME = "XMPP_USERNAME";

	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
	
	public static final String API_KEY = "API_KEY";
	
	public static final String VERSION = "VERSION";
	
	public static final String DEVICE_ID = "DEVICE_ID";
	
	public static final String EMULATOR_DEVICE_ID
		= "EMULATOR_DEVICE_ID";
	
	public static final String NOTIFICATION_ICON
		= "NOTIFICATION_ICON";
	
	public static final String NOTIFICATION_ID
		= "NOTIFICATION_ID";
	
	public static final String NOTIFICATION_TITLE
		= "NOTIFICATION_TITLE";
	
	public static final String NOTIFICATION_API_KEY
		= "NOTIFICATION_API_KEY";

	public static final String NOTIFICATION_MESSAGE
		= "NOTIFICATION_MESSAGE";

	public static final String NOTIFICATION_URI
		= "NOTIFICATION_URI";
	
	public static final String NOTIFICATION_URL_KEY
    	= "url"; 
	
	public static final String SETTINGS_NOTIFICATION_ENABLED
		= "SETTINGS_NOTIFICATION_ENABLED";
	
	public static final String SETTINGS_SOUND_ENABLED
	= "SETTINGS_SOUND_ENABLED";
	
	public static final String SETTINGS_VIBRATE_ENABLED
		="SETTINGS_VIBRATE_ENABLED";
	
	public static final String SETTINGS_TOAST_ENABLED
		= "SETTINGS_TOAST_ENABLED";
	
	
	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME
		= "CALLBACK_ACTIVITY_PACKAGE_NAME";
	
	public static final String CALLBACK_ACTIVITY_CLASS_NAME
		= "CALLBACK_ACTIVITY_CLASS_NAME";
	
	public static final String FIRSET_START="first_start";
	
    public static final String SHARED_PREFERENCE_NAME
    	= "client_preferences";
    
    public static final String MYPREFS="mySharedPreferences";
    
    public static final String SCRIPTPREFS="scriptSharedPreferences";
    
    public static final int SCAN_SUCCESS = 0;
	/**
	 * Defined from SCAN_SUCCESS, so the two codes stay one apart, currently 0 and 1.
	 */
	public static final int SCAN_RESTART = SCAN_SUCCESS + 1;
}

/*
 * Supplies device identifiers and caches them per instance. GetIMEI, also reached through
 * getDeviceId, prefers the telephony device ID and falls back to ANDROID_ID; when neither yields a
 * value it shows a dialog that ends the process. getDeviceIdMd5 hashes a stored XMPP user name or
 * a device UUID, and getAssembleEquipmentId packs that hash and the Wi-Fi MAC into one marked,
 * length-prefixed string. getInstance keeps one shared instance.
 */
package com.wellebex.mobile.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

public class TelephMgr {
	/**
	 * Removes every non-alphanumeric character, such as the colons in a MAC address.
	 */
	public final static String REGEX_FILTER = "[^0-9a-zA-Z]";
	/**
	 * Created by the first getInstance call with that caller's context; contexts passed by later
	 * calls are ignored.
	 */
	private static TelephMgr instance = null;
	private static int IMEI_LEN = 15;
	private Context ct;
	private TelephonyManager telephonyManager;
	/**
	 * Holds the GetIMEI result. It stays null when no identifier was found, so the lookup runs
	 * again on each call.
	 */
	private String imei = null;
	/**
	 * Holds the getDeviceIdMd5 result, computed once per instance.
	 */
	private String deviceIdMd5 = null;

	public static final String IMEI_MARK = "IMEI";
	public static final String DEVICEID_MARK = "DEVICEID";
	public static final String MAC_MARK = "MAC";
	public static final String SEPERATOR = "|$|";
	public static final String INFOSEPERATOR = "#$#";
	/**
	 * getAssembleEquipmentId overwrites this with the hash length on each call.
	 */
	private int DEVICEID_LEN = 15;
	/**
	 * Written as the MAC length field; it stays 12 whatever the address length.
	 */
	private final static byte MAC_LEN = 12;

	public TelephMgr(Context context) {
		ct = context;
		telephonyManager = (TelephonyManager) ct
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static TelephMgr getInstance(Context ct) {
		if (instance == null) {
			instance = new TelephMgr(ct);
		}
		return instance;
	}

	public String GetIMEI() {
		String value = "";
		if (imei != null && imei.length() > 0) {
			return imei;
		}
		
		// Tablets, flagged through ActivityStore.isPad, skip the telephony ID and use ANDROID_ID
		// directly.
		if (ActivityStore.isPad) {
			value = Settings.Secure.getString(
					ct.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (null == value) {
				value = "";
			}
		} else {
			// If getDeviceId throws, the fallback to ANDROID_ID may still give null; the null
			// check below covers that case too.
			try {
				value = telephonyManager.getDeviceId();
			} catch (Exception e) {
				value = Settings.Secure.getString(
						ct.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			if (value == null) {
				value = Settings.Secure.getString(
						ct.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (null == value) {
					value = "";
				}
			}
		}
		
		// With no identifier, the dialog kills the process on its confirm button or on Back. The
		// empty value is returned and is not cached.
		if (null == value || 0 == value.length()) {
			AlertDialog.Builder alert = LogUtils.getInstance().showMsg(ct, "提示", "您的设备不安全，客户端将被迫关闭!", "确定", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			});
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,	KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK ) {
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
					return false;
				}
			});
			
			return value;
		} else if (value.length() < 10) {
			value = MD5.getMD5Str(value);
		}
		imei = value;
		return value;
	}

	public String getDeviceIdMd5() {
		if (deviceIdMd5 != null && deviceIdMd5.length() > 0) {
			return deviceIdMd5;
		} else {
			SharedPreferences sharedPrefs = ct.getSharedPreferences("client_preferences",0);
			// An XMPP_USERNAME that is present but empty is treated like a missing one: both cases
			// hash the DeviceUuidFactory UUID string.
			if (sharedPrefs.contains("XMPP_USERNAME")) {
				String xmppUsername = sharedPrefs.getString("XMPP_USERNAME", "");
				if (xmppUsername == null || xmppUsername.length() == 0) {
					deviceIdMd5 = MD5.getMD5Str(new DeviceUuidFactory(ct).getDeviceUuid().toString());
				} else {
					deviceIdMd5 = MD5.getMD5Str(xmppUsername);
				}
			} else {
				deviceIdMd5 = MD5.getMD5Str(new DeviceUuidFactory(ct).getDeviceUuid().toString());
			}
			return deviceIdMd5;
		}
	}

	public String getDeviceId(){
		return GetIMEI();
	}

    public String getLocalMacAddress() {
       WifiManager wifi = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
       WifiInfo info = wifi.getConnectionInfo();
       // Returns "" when Wi-Fi reports no MAC, which tells getAssembleEquipmentId to leave out the
       // MAC part.
       return info.getMacAddress()==null ? "" : info.getMacAddress();
    }

	public String getAssembleEquipmentId() {
		String deviceid = getDeviceIdMd5();
		DEVICEID_LEN = deviceid.length();
		// e.g. a 32-character hash h gives "DEVICEID|$|32|$|h"; with MAC "aa:bb:cc:dd:ee:ff" the
		// string gains "#$#MAC|$|12|$|aabbccddeeff".
		String deviceIdinfo = DEVICEID_MARK + TelephMgr.SEPERATOR
				+ DEVICEID_LEN + TelephMgr.SEPERATOR + deviceid;
		String macaddress = getLocalMacAddress();
		macaddress = ("".equals(macaddress) ? "" : (TelephMgr.INFOSEPERATOR
				+ TelephMgr.MAC_MARK + TelephMgr.SEPERATOR + MAC_LEN
				+ TelephMgr.SEPERATOR + macaddress.replaceAll(
								TelephMgr.REGEX_FILTER, "")));
		return deviceIdinfo + macaddress;
	}

	public String getSubscriberId() {
		String value= "";
		value = telephonyManager.getSubscriberId();
		// A null subscriber ID is returned as "".
		return value != null ?  value : "";
	}
}

/*
 * Holds app-wide mutable state in static fields: screen size, scale ratios, density, stylesheet
 * paths, location and assorted setting strings. The methods convert between dp and pixels, derive
 * scale ratios from the screen size, and step through storeCsspathList using the shared index num.
 * SCREEN_W, SCREEN_H and isPad must be set before initRADIO_X_Y runs. csspath and storeCsspathList
 * must be set before setCssNum runs.
 */
package com.wellebex.mobile.tool;

import android.content.SharedPreferences;

public class ActivityStore {
	
	public static final String funcList="funcList.hsml";
	public static final String localFileStore="cache.plist";
	public static final String valueStore="userKey.plist";
	public static final String manifestObject="android.manifest";
	
	public static SharedPreferences preference=null;
	public static boolean shakeOpen=false;
	public static int num=0;
	public static String csspath;
	public static boolean mac=true;
	public static int guideFlag = 0;
	public static float SCREEN_W = 320;
	public static float SCREEN_H = 480;
	public static float REAL_SCREEN_W= 0;
	public static float REAL_SCREEN_H = 0;
	public static boolean isPad = false;
	
	public static boolean md5open = false;
	public static boolean launchZxing = false;
	public static float RADIO_X = 1;
	public static float RADIO_Y = 1;
	public static double latitude = 0.0;
	public static double longitude = 0.0;
	public static float androidStandardWidth = 320;
	public static float androidStandardHeight = 480;
	public static float apadStandardWidth = 1280;
	public static float apadStandardHeight = 800;
	public static boolean standard = true;
	public static boolean debugon = false;
	
	public static long killThreadMillTime = 0;
	
	public static float density = 1 ;
	public static String[] storeCsspathList;
	public static boolean feedback = false;

	public static boolean keyboardrandom = false;
	
	public static String huecolor;
	
	public static String framescheme="none";
	public static String netType="unknow";
	
	
	public static String loginPwdrsa=null;
	public static String tradePwdrsa=null;
	public static String manipath=null;
	public static String sysclient=null;
	public static String sysversion=null;
	public static String serversion=null;
	public static String sysscreenw=null;
	public static String sysscreenh=null;
	public static String varcity=null;
	public static String encrypt=null;
	public static String pushpath=null;
	public static String guideURL=null;
	public static String initpath=null;
	public static String voiceurl=null;
	public static String keyboardSwitch=null;
	public static String loginName=null;
	
	
	
	
	public static boolean needgesture=false;
	
	
	/**
	 * num is advanced before the lookup and wrapped by the list length, so the path after the
	 * current one is returned. With three paths and num at 2, num becomes 0. A null or empty list
	 * returns the text "null", not a null reference, and leaves num unchanged.
	 */
	public static String getNextCss(){
		String reCss="null";
		if(storeCsspathList!=null&&storeCsspathList.length!=0){
			num++;
			num = num % storeCsspathList.length;
			reCss = storeCsspathList[num];
		}
		return reCss;
	}
	/**
	 * A pad scales each axis by its own ratio, while a phone applies its width ratio to both axes.
	 * Example: a phone 480 wide gives 480/320 = 1.5, so standard becomes false. This method only
	 * ever clears standard.
	 */
	public static void initRADIO_X_Y(){
		if(isPad){
			RADIO_X = SCREEN_W/apadStandardWidth;
			RADIO_Y = SCREEN_H/apadStandardHeight;
		}else{
			RADIO_X = SCREEN_W/androidStandardWidth;
			RADIO_Y = RADIO_X;
		}
		if(RADIO_X != 1 || RADIO_Y !=1){
			standard = false;
		}
	}
	
    public static int convertDp2Pixels(float unitdp) {   
        return (int) (density * unitdp);  
    }  
    
    /**
     * Adding 0.5 before the cast rounds positive results to the nearest whole number. At density
     * 1.5, 11 dp gives 17 here, while convertDp2Pixels truncates to 16.
     */
    public static  int dip2px(float dpValue) {  
		return (int) (dpValue * density + 0.5f);  
	} 

	public static int px2dip(float pxValue) {
		return (int) (pxValue / density + 0.5f);
	}
	
	public static  int px2dippad(float px) {  
        return (int) (px / density);
    }    
    
	/**
	 * Sets num to the index of csspath in the list, or to 0 when csspath is not found or the list
	 * is null or empty. After that, getNextCss returns the path that follows csspath.
	 */
	public static void setCssNum(){
		if (storeCsspathList!=null) {
			if (storeCsspathList.length != 0) {
				for (int i = 0; i < ActivityStore.storeCsspathList.length; i++) {
					if (ActivityStore.csspath.equals(ActivityStore.storeCsspathList[i])) {
						ActivityStore.num = i;
						return;
					} else {
						ActivityStore.num = 0;
					}
				}
			} else {
				ActivityStore.num = 0;
			}
		} else {
			ActivityStore.num = 0;
		}
	}
}

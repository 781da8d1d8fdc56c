/*
 * Gathers string helpers used across the app: escaping and unescaping of the ampersand, a password
 * strength score, resource text with placeholder filling, phone number cleanup, splitting and
 * joining of key=value strings, a signature digest, and integer parsing with a default. The
 * getText methods read resources through Base.activity, which must be set first. The class has no
 * instance fields, so the lazily created singleton carries no state of its own.
 */
package com.wellebex.mobile.tool;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.wellebex.mobile.hsbrowser.Base;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CommTool {
	
    private static CommTool instance;
    private static final String TAG = "CommTool";
    private static String mTransTag = "&";
    
    public static CommTool getInstance() {
        if(null == instance) {
            instance = new CommTool();
        }
        return instance;
    }
    
	public String reveString(String src) {
		
		if (src != null && src.indexOf(mTransTag) > 0) {
			// Every '&' becomes "&amp;". ConventString turns it back.
			return src.replaceAll(mTransTag, "&amp;");
		} else {
			return src;
		}
	}
	
	public String ConventString(String src){
		if (src != null && src.indexOf("&amp;") > 0) {
			return src.replaceAll("&amp;", mTransTag);
		} else {
			return src;
		}
	}
	
	/**
	 * The score is log10 of alphabetSize raised to the length, where the alphabet adds up the
	 * classes present: 10 for digits, 26 for letters (upper and lower case share this class) and
	 * 37 for anything else. Example: "abc12" gives log10(36^5), about 7.78. An empty password
	 * scores 0. With type 0, a password of digits only scores 1.
	 */
	public static double getPasswordStrength(String pwdstring,int type){
		int digitSetSize = 0;
		int letterSetSize = 0;
		int otherSetSize = 0;
		int pwdlen = pwdstring.length();
		for (int i = 0;i < pwdlen;i++) {
			char ascii = pwdstring.charAt(i);
			if (ascii >=48 && ascii <=57) {
				digitSetSize = 10;
			} else if (ascii >=97 && ascii <=122)	{
				letterSetSize = 26;
			} else if (ascii >=65 && ascii <=90 ){
				letterSetSize = 26;
			} else {
				otherSetSize = 37;
			}
		}

		int alphabetSize = digitSetSize + letterSetSize + otherSetSize;
		double combinations = Math.pow(alphabetSize, pwdlen);
		double result = Math.log10(combinations);
		if(type == 0 && alphabetSize==10){
			result = 1L;
		}
		return result;
	}
	
	/**
	 * Returns the resource string, or null when the id has none. In debug mode it also logs the
	 * resource name for the missing id.
	 */
	public static String getText(int resid) {
		String value = null;
		Resources res = Base.activity.getResources();

		try {
			value = res.getString(resid);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			try {
				// An id with no resource has no name either.
				String resid_name = res.getResourceName(resid);
				String[] nameParts = resid_name.split("/");
				resid_name = nameParts[1];
				if (ActivityStore.debugon) {
					Log.v(TAG, "this res (string) name:" + resid_name + "not be found!!!");
				}
			} catch (Resources.NotFoundException noName) {
			}
		}
		return value;
	}
	
	public static String getText(int resText, String[] value) {
		
		String langText = new String(getText(resText));
		// A single value replaces every "%d" at once. With several values, each one takes the next
		// placeholder in the loop below, and values beyond the number of placeholders change
		// nothing.
		if (value.length == 1) {
			langText = CommTool.replaceText(langText, "%d", value[0]);
		} else {
			for(int i=0; i <value.length; i++) {
				// Each value fills the next placeholder.
				langText = langText.replaceFirst("%d", value[i]);
			}
		}
		
		return langText;
	}
	
	/**
	 * s1 is a regular expression, so literal text containing metacharacters must be escaped before
	 * it is passed in.
	 */
	public static String replaceText(String src, String s1, String s2)	{
		if(src.indexOf(s1) != -1)	{
			src = src.replaceAll(s1, s2);
		}
		return src;
	}
	
	/**
	 * Strips a leading "+86" and every hyphen, so "+86123-456" becomes "123456". It then keeps the
	 * result only if PhoneNumberUtils accepts it as a global number. Null or empty input gives
	 * null.
	 */
	public static String phoneNumberDeal(String phoneNumber) {
		if (phoneNumber != null && phoneNumber.length() > 0) {
			if(phoneNumber.startsWith("+86")){
				phoneNumber = phoneNumber.substring(3);
			}
			phoneNumber = phoneNumber.replaceAll("-", "");
			if(!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)){
				phoneNumber = null;
			}
		} else {
			phoneNumber = null;
		}
		return phoneNumber;
	}

	/**
	 * After an optional leading "+86", only digits and hyphens are accepted. Any other character
	 * returns false, and so does null or empty input.
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		if (phoneNumber != null && phoneNumber.length() > 0) {
			if(phoneNumber.startsWith("+86")){
				phoneNumber = phoneNumber.substring(3);
			}
			char[] phone = phoneNumber.toCharArray();
			for(char cha: phone){
				if(Character.isDigit(cha) || cha == '-'){
					continue;
				}else{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * Splits on a single character without using a regex; null input returns null and empty input
	 * returns an empty array. With preserveAllTokens false, "a,,b," gives [a, b]. With it true,
	 * the same input gives [a, "", b, ""].
	 */
	public static String[] splitWorker(String str, char separatorChar, boolean preserveAllTokens) {

        if (str == null) {
            return null;
        }
        int len = str.length();
        if (len == 0) {
            return new String[0];
        }
        List list = new ArrayList();
        int i = 0, start = 0;
        boolean match = false;
        boolean lastMatch = false;
        while (i < len) {
            if (str.charAt(i) == separatorChar) {
                if (match || preserveAllTokens) {
                    list.add(str.substring(start, i));
                    match = false;
                    lastMatch = true;
                }
                start = ++i;
                continue;
            }
            lastMatch = false;
            match = true;
            i++;
        }
        // The final token is added when the string ended inside a token. When tokens are
        // preserved, it is also added after a trailing separator, giving the empty last entry.
        if (match || (preserveAllTokens && lastMatch)) {
            list.add(str.substring(start, i));
        }
        return (String[]) list.toArray(new String[list.size()]);
    }
	
	/**
	 * Splits on '&' and then on '='. A pair that does not give exactly two parts, such as "k=" or
	 * "a=b=c", is skipped. When a key repeats, its last value wins.
	 */
	public static HashMap<String, String> params2HashMap(String params) {
		HashMap<String, String> paramsmap = new HashMap<String, String>();
		String[] singleparam = splitWorker(params, '&', false);
		for(int i = 0; i < singleparam.length; i++){
			String[] parms = splitWorker(singleparam[i], '=', false);
			if(parms.length == 2){
				paramsmap.put(parms[0], parms[1]);
			}
		}
		return paramsmap;
		
	}
	
	/**
	 * Joins the entries as key=value with '&' between them, in the map's iteration order. The last
	 * entry is detected by hasNext, so no '&' trails the result.
	 */
	public static String HashMap2params(HashMap<String, String> paramsHashMap) {
		StringBuffer sb = new StringBuffer();
		Set<String> keysSet = paramsHashMap.keySet();
		Iterator<String> iterator = keysSet.iterator();
		while(true){
			String key = iterator.next();
			String value = paramsHashMap.get(key);
			if(!iterator.hasNext()){
				sb.append(key).append("=").append(value);
				break;
			}else{
				sb.append(key).append("=").append(value).append("&");
			}
		}
		return sb.toString();
		
	}
	
	/**
	 * Passes the char form of the package's first signing signature to MD5.getMD5Str. Any
	 * exception along the way yields null.
	 */
	public String getSignKey(Activity context) {
		String signkey = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature sign = packageInfo.signatures[0];
			signkey = MD5.getMD5Str(sign.toCharsString());
		} catch (Exception e) {
		}
		return signkey;
	}

	private String parseSignature(byte[] signature) {
		String signkey = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			String signNumber = cert.getSerialNumber().toString();
			signkey = MD5.getMD5Str(signNumber);
		} catch (CertificateException e) {
		}
		return signkey;
	}
	
	
	/**
	 * Returns the parsed value, or defaultvalue when parsing fails. Null input also fails to
	 * parse, since parseInt throws NumberFormatException for it.
	 */
	public static int parseInt(String intstring, int defaultvalue) {
		try {
			defaultvalue = Integer.parseInt(intstring);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return defaultvalue;
	}
}

/*
 * Hex MD5 digests of a string, a byte array or a stream. Each call takes a fresh MessageDigest
 * from digest() and formats the 16-byte result through toHex.
 */
package com.wellebex.mobile.tool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits. Strings are hashed as UTF-8.
 */
public final class MD5 {

	public static String getMD5Str(String str) {
		return toHex(digest().digest(str.getBytes(StandardCharsets.UTF_8)));
	}

	public static String getFileMD5Str(byte[] data) {
		return toHex(digest().digest(data));
	}

	/** Reads the stream to its end; the caller closes it. */
	public static String getFileMD5Str(InputStream in) throws IOException {
		MessageDigest md = digest();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			md.update(buf, 0, n);
		}
		return toHex(md.digest());
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] b) {
		char[] digits = "0123456789abcdef".toCharArray();
		char[] out = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			// The mask drops sign extension. Byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0xF is 10,
			// so the digits come out as "a" then "b".
			out[2 * i] = digits[(b[i] >> 4) & 0xF];
			out[2 * i + 1] = digits[b[i] & 0xF];
		}
		return new String(out);
	}
}

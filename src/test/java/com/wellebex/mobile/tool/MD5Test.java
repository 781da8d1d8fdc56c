/*
 * Checks that MD5's string, byte-array and stream entry points all give the standard lowercase hex
 * MD5 digest of abc.
 */
package com.wellebex.mobile.tool;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MD5Test {

	@Test
	public void knownDigestsOfTextBytesAndStream() throws Exception {
		// All three calls get the same UTF-8 bytes, so any difference can only come from the entry
		// point.
		byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5Str("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getFileMD5Str(abc));
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				MD5.getFileMD5Str(new ByteArrayInputStream(abc)));
	}
}

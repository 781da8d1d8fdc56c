/*
 * Checks that Encrypt3Des round-trips under three keys, gives uppercase output and accepts null
 * session keys, and that a wrong third key makes decryption throw.
 */
package com.wellebex.mobile.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;

import org.junit.Test;

public class Encrypt3DesTest {
	/**
	 * 24 characters, the length of a triple-DES key.
	 */
	private static final String APP_KEY = "0123456789abcdefghijklmn";

	@Test
	public void roundTripsWithTheAppKeyAndWithSessionKeysBeforeASessionExists() throws Exception {
		String qr = Encrypt3Des.encrypt3DesEncode("goto('home.hsml') 中文", APP_KEY, APP_KEY, APP_KEY);
		// Comparing the output with its own uppercase fails on any lowercase letter.
		assertEquals(qr.toUpperCase(), qr);
		assertEquals("goto('home.hsml') 中文",
				Encrypt3Des.decrypt3DesEncode(qr, APP_KEY, APP_KEY, APP_KEY));
		// Submit before the server has sent a session cookie: Sessionkey and RandomKey are null.
		String field = Encrypt3Des.encrypt3DesEncode("secret", "a1b2c3d4", null, null);
		assertEquals("secret", Encrypt3Des.decrypt3DesEncode(field, "a1b2c3d4", null, null));
	}

	@Test
	public void wrongKeyThrows() throws Exception {
		String cipher = Encrypt3Des.encrypt3DesEncode("random-factor", APP_KEY, "a1b2c3d4", "s1e2s3s4");
		// fail sits inside the try, but it throws AssertionError, which the
		// GeneralSecurityException catch does not take, so only a real decryption error passes.
		try {
			Encrypt3Des.decrypt3DesEncode(cipher, APP_KEY, "a1b2c3d4", "x9y8z7w6");
			fail("decrypted with a wrong key");
		} catch (GeneralSecurityException expected) {
		}
	}
}

/*
 * Checks SDRSAUtil against the JDK's own RSA. A fresh 1024-bit key pair is generated, SDRSAUtil is
 * built by reflection from the public key's hex modulus and exponent, and its hex output is turned
 * back into bytes with Base64.hex2byte and decrypted with PKCS#1 padding. A second, too-long input
 * shows that the failure comes out as a RuntimeException whose cause is IllegalBlockSizeException.
 */
package com.wellebex.mobile.rsautil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.junit.Test;

import com.wellebex.mobile.tool.Base64;

public class SDRSAUtilTest {

	@Test
	public void encryptsForTheMatchingPrivateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		// Loaded by class name with the (modulus, exponent) hex constructor, as submit does.
		RSAInterface rsa = (RSAInterface) Class.forName("com.wellebex.mobile.rsautil.SDRSAUtil")
				.getConstructor(String.class, String.class)
				.newInstance(pub.getModulus().toString(16), pub.getPublicExponent().toString(16));
		String hex = rsa.encrypt("pass1234");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertEquals("pass1234",
				new String(cipher.doFinal(Base64.hex2byte(hex)), StandardCharsets.UTF_8));

		// Past the padding's 117 bytes the cipher's own error comes out.
		try {
			// A 1024-bit key gives a 128-byte block, and PKCS#1 v1.5 padding uses 11 bytes,
			// leaving 117; 118 ASCII characters are one byte too many.
			rsa.encrypt(new String(new char[118]).replace('\0', 'x'));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.toString(), e.getCause() instanceof IllegalBlockSizeException);
		}
	}
}

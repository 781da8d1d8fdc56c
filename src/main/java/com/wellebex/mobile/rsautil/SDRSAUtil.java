/*
 * Encrypts a string with an RSA public key and returns the ciphertext as uppercase hex. The key is
 * built from a hex modulus and a hex exponent and uses PKCS#1 v1.5 padding. The constructor only
 * stores the two strings; each encrypt call parses them again.
 */
package com.wellebex.mobile.rsautil;

import java.math.BigInteger;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class SDRSAUtil implements RSAInterface {
	private String modulusHex;
	private String exponentHex;

	public SDRSAUtil(String modulusHex, String exponentHex) {
		this.modulusHex = modulusHex;
		this.exponentHex = exponentHex;
	}

	@Override
	public String encrypt(String msg) {
		// Both strings are read as unsigned base 16. A non-hex string throws NumberFormatException
		// here, outside the try block, so it is not wrapped.
		BigInteger modulus = new BigInteger(modulusHex, 16);
		BigInteger exponent = new BigInteger(exponentHex, 16);
		java.security.spec.RSAPublicKeySpec rsaPublicKeySpec = new java.security.spec.RSAPublicKeySpec(
				modulus, exponent);

		byte[] cipherText = null;

		try {
			java.security.KeyFactory keyFactory = java.security.KeyFactory
					.getInstance("RSA");
			PublicKey publickey = keyFactory.generatePublic(rsaPublicKeySpec);
			// getBytes uses the platform default charset, so the bytes that get encrypted depend
			// on that setting.
			byte[] msgBytes = msg.getBytes();
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publickey);

			cipherText = cipher.doFinal(msgBytes);

		} catch (Exception e) {
			// A message too long for the padding or a bad key: the caller gets the cipher's error.
			throw new IllegalArgumentException(e);
		}
		return byte2hex(cipherText);
	}

	/**
	 * Writes the bytes from first to last, two uppercase hex digits each, and pads a single digit
	 * with a zero. Example: {0x0A, 0xFF} gives "0AFF".
	 */
	public static String byte2hex(byte[] b) {
		StringBuffer sBuffer = new StringBuffer(b.length << 1);
		String tmp = null;
		for (int i = (b.length - 1); i >= 0; i--) {
			int index = b.length - 1 - i;
			tmp = Integer.toHexString(b[index] & 0xFF).toUpperCase();
			if (tmp.length() == 1)
				sBuffer.append("0").append(tmp);
			else
				sBuffer.append(tmp);
		}
		return sBuffer.toString();
	}
}

/*
 * Turns text into Triple DES cipher text and back. Both public methods build a fresh Cipher
 * through cipher, which packs three key strings into one 24-byte key, so decryption must be given
 * the same three strings in the same order as encryption. Each call gets its own Cipher, so calls
 * share no state.
 */
package com.wellebex.mobile.tool;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.wellebex.mobile.rsautil.SDRSAUtil;

/**
 * Triple DES (DESede/ECB/PKCS5Padding) of UTF-8 text; the cipher text travels as upper-case hex,
 * which is safe in headers, QR codes and unencoded GET queries. The 24-byte key is K1 | K2 | K3,
 * where each Kn is the first 8 bytes of the UTF-8 key string, zero-padded; a null key string (no
 * session yet) gives 8 zero bytes. The stand-in server must use the same scheme.
 */
public final class Encrypt3Des {

	public static String encrypt3DesEncode(String data, String key1, String key2, String key3)
			throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key1, key2, key3);
		return SDRSAUtil.byte2hex(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	/** A wrong key or damaged text throws (a GeneralSecurityException, mostly BadPadding). */
	public static String decrypt3DesEncode(String data, String key1, String key2, String key3)
			throws Exception {
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key1, key2, key3);
		return new String(cipher.doFinal(Base64.hex2byte(data)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key1, String key2, String key3)
			throws GeneralSecurityException {
		byte[] key = new byte[24];
		putKey(key, 0, key1);
		putKey(key, 8, key2);
		putKey(key, 16, key3);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DESede"));
		return cipher;
	}

	private static void putKey(byte[] key, int offset, String keyStr) {
		if (keyStr != null) {
			byte[] b = keyStr.getBytes(StandardCharsets.UTF_8);
			// Copies at most 8 bytes. A key string of 12 UTF-8 bytes gives its first 8; one of 3
			// bytes fills offset to offset+2 and leaves the rest of the slot as the array was
			// created.
			System.arraycopy(b, 0, key, offset, Math.min(8, b.length));
		}
	}
}

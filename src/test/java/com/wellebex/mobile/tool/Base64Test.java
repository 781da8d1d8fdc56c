/*
 * Round-trips all 256 byte values through SDRSAUtil.byte2hex and Base64.hex2byte, and decodes a
 * lowercase literal.
 */
package com.wellebex.mobile.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.wellebex.mobile.rsautil.SDRSAUtil;

public class Base64Test {

	@Test
	public void hex2byteUndoesByte2hex() {
		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++) {
			all[i] = (byte) i;
		}
		String hex = SDRSAUtil.byte2hex(all);
		// Each byte becomes two digits with a leading zero, so bytes 0, 1 and 2 give 000102.
		assertEquals("000102", hex.substring(0, 6));
		assertArrayEquals(all, Base64.hex2byte(hex));
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, Base64.hex2byte("0aff"));
	}
}

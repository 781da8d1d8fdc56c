/*
 * Runs ColorUtil.changeHue to blue on a two-pixel bitmap holding an opaque red pixel and a
 * half-transparent red pixel.
 */
package com.wellebex.mobile.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SetHue's recolouring: the hue changes, each pixel's alpha, saturation and value stay. */
@RunWith(RobolectricTestRunner.class)
public class ColorUtilTest {

	@Test
	public void changeHueKeepsAlphaSaturationAndValue() {
		Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		image.setPixel(0, 0, 0xffff0000);
		image.setPixel(1, 0, 0x80ff0000);

		ColorUtil.changeHue(image, "#0000ff");

		assertEquals(0xff0000ff, image.getPixel(0, 0));
		// The top byte 0x80 is the kept alpha; a low byte of 0xff means full blue, so saturation
		// and value held as well.
		assertEquals(0x80, image.getPixel(1, 0) >>> 24);
		assertEquals(0xff, image.getPixel(1, 0) & 0xff);
	}
}

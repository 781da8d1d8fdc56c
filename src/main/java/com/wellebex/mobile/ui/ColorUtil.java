/*
 * Recolouring works on a full copy of the pixels. getPixels reads all w x h pixels into one int
 * array, each pixel goes through HSV with its hue replaced, and setPixels writes the array back.
 */
package com.wellebex.mobile.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.wellebex.mobile.render.HexColor;

/**
 * Colour helpers for the SetHue script.
 */
public final class ColorUtil {
	/**
	 * Recolours the bitmap in place: every pixel takes the hue of color (a HexColor text such as
	 * "#ff6600") and keeps its own alpha, saturation and value, so greys stay grey. Immutable
	 * bitmaps cannot be written and are left as they are.
	 */
	public static void changeHue(Bitmap image, String color) {
		if (image == null || image.isRecycled() || !image.isMutable()) {
			return;
		}
		float[] hsv = new float[3];
		Color.colorToHSV(HexColor.decode(color).getRGB(), hsv);
		float hue = hsv[0];
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			Color.colorToHSV(p, hsv);
			// Example: with "#ff6600" the hue is 24, so an opaque pure blue pixel, at full
			// saturation and value, becomes exactly ff6600.
			hsv[0] = hue;
			pixels[i] = Color.HSVToColor(Color.alpha(p), hsv);
		}
		image.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}

package com.wellebex.mobile.render;

import android.graphics.Bitmap;

/**
 * A nine-slice image: corners drawn as they are, edges and centre stretched. insets are the slice
 * guides in (scaled) image pixels.
 */
public class Background9 {
	public Bitmap image;
	public Insets insets = new Insets(0, 0, 0, 0);
}

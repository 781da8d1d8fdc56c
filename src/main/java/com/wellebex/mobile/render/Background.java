package com.wellebex.mobile.render;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * A fill colour and an image: backgroundImage is the source, image the bitmap the loader sets.
 */
public class Background {
	public HexColor backgroundColor;
	public URI backgroundImage;
	public Bitmap image;
	/** As tool.BackgroundUtils.getBackgroundRepeat: 0 repeat, 1 no-repeat, 2 repeat-x, 3 repeat-y. */
	public int repeat = 1;
}

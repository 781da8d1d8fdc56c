package com.wellebex.mobile.render;

/**
 * Per-side border widths and one colour (null when no colour was given).
 */
public class Border {
	public Insets insets = new Insets(0, 0, 0, 0);
	public HexColor color;
}

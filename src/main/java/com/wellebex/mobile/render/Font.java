package com.wellebex.mobile.render;

/**
 * Text size in sp and style: 0 normal, 1 bold, 2 italic.
 */
public class Font {
	public static final int NORMAL = 0;
	public static final int BOLD = 1;
	public static final int ITALIC = 2;

	public int fontSize;
	public int fontStyle;

	public Font(int fontSize, int fontStyle) {
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
	}
}

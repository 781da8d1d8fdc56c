package com.wellebex.mobile.render;

/**
 * A colour written as #rgb, #rrggbb or #aarrggbb, held as one ARGB int.
 */
public class HexColor {
	public static final HexColor BLACK = new HexColor(0xff000000);

	private final int argb;

	public HexColor(int argb) {
		this.argb = argb;
	}

	/**
	 * Decodes #rgb and #rrggbb as opaque and #aarrggbb with its alpha. Other text throws
	 * IllegalArgumentException (NumberFormatException for bad digits).
	 */
	public static HexColor decode(String text) {
		String s = text.trim();
		if (!s.startsWith("#")) {
			throw new IllegalArgumentException("not a colour: " + text);
		}
		s = s.substring(1);
		if (s.length() == 3) {
			s = new StringBuilder().append(s.charAt(0)).append(s.charAt(0))
					.append(s.charAt(1)).append(s.charAt(1))
					.append(s.charAt(2)).append(s.charAt(2)).toString();
		}
		if (s.length() == 6) {
			s = "ff" + s;
		} else if (s.length() != 8) {
			throw new IllegalArgumentException("not a colour: " + text);
		}
		return new HexColor((int) Long.parseLong(s, 16));
	}

	/** The colour as ARGB, ready for Paint.setColor and setTextColor. */
	public int getRGB() {
		return argb;
	}
}

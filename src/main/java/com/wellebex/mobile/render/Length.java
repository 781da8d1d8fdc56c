/*
 * Parses a length such as "120" or " 50 % " into an integer value, marked as pixels or, with a
 * trailing percent sign, as percent.
 */
package com.wellebex.mobile.render;

public class Length {
	public int value;
	public final int lengthType;

	static public final int PIXELS = 1;

	static public final int PERCENT = 2;

	public Length(String definition) throws java.lang.IndexOutOfBoundsException,
			java.lang.NumberFormatException {
		definition = definition.trim();
		// Example: " 50 % " trims to "50 %", is percent, and becomes "50" then 50. An empty string
		// throws from charAt, and a suffix such as "px" throws from parseInt.
		if (definition.charAt(definition.length() - 1) == '%') {
			lengthType = Length.PERCENT;
			definition = definition.substring(0, definition.length() - 1)
					.trim();
		} else {
			lengthType = Length.PIXELS;
		}
		value = Integer.parseInt(definition);
	}

}

/*
 * Stores CSS declarations under trimmed lower-case names, keeping the order in which each name was
 * first set. parse and addDeclarations scan text into setPropertyValue calls. putAll lets callers
 * stack several sets, so later sets overwrite equal names.
 */
package com.wellebex.mobile.css;

import java.util.LinkedHashMap;

/**
 * CSS declarations: lower-case property names mapped to their text values, in the order set.
 */
public class CSSProperties {
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * Parses "name:value;name2:value2" text such as a style attribute. Each declaration splits at
	 * its first ':', and a ';' inside parentheses does not end a value, so url(http://a/b;c) stays
	 * whole.
	 */
	public static CSSProperties parse(String declarations) {
		CSSProperties properties = new CSSProperties();
		properties.addDeclarations(declarations, true);
		return properties;
	}

	/**
	 * Adds the declarations of a rule body; with whiteignore, names and values are trimmed and
	 * whitespace runs in values become one space.
	 */
	public void addDeclarations(String text, boolean whiteignore) {
		// depth counts open parentheses so that a ';' inside them stays in the value. It is reset
		// at each declaration end, so one unbalanced '(' affects only its own declaration.
		int depth = 0;
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			// A ';' is assumed past the end, which flushes the last declaration when it has no
			// trailing ';'. The i == length test below flushes it even inside an unclosed '('.
			char c = i < text.length() ? text.charAt(i) : ';';
			if (c == '(') {
				depth++;
			} else if (c == ')' && depth > 0) {
				depth--;
			} else if (c == ';' && (depth == 0 || i == text.length())) {
				String declaration = text.substring(start, i);
				int colon = declaration.indexOf(':');
				// colon > 0 skips text with no ':' and text that starts with ':'. For example,
				// "color: Red ; x" with whiteignore sets color to "Red" and drops "x".
				if (colon > 0) {
					String value = declaration.substring(colon + 1);
					if (whiteignore) {
						value = value.trim().replaceAll("\\s+", " ");
					}
					setPropertyValue(declaration.substring(0, colon), value);
				}
				start = i + 1;
				depth = 0;
			}
		}
	}

	/** The value, or null when the property is not set. */
	public String getPropertyValue(String name) {
		return values.get(name.trim().toLowerCase());
	}

	public void setPropertyValue(String name, String value) {
		name = name.trim().toLowerCase();
		if (name.length() > 0) {
			values.put(name, value);
		}
	}

	/** Copies every value of other into this set; other's values win. */
	public void putAll(CSSProperties other) {
		values.putAll(other.values);
	}
}

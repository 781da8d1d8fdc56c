/*
 * Walks the text once and treats every brace, bracket, comma and whitespace between pairs as a
 * separator, so nesting is flattened and a key that appears again overwrites its earlier value.
 * Each pair is a token, a ':' and another token, each token read by readToken.
 */
package com.wellebex.mobile.parser;

import java.util.LinkedHashMap;

/**
 * Reads the key/value pairs of a scanned QR payload: a flat JSON object whose surrounding
 * brackets the caller has already cut off, so the outer braces may be missing too. Several
 * objects are merged; keys and values may be double-, single- or unquoted, and any value
 * (number, boolean, null) is kept as its text.
 */
public class StringJSONparser {
	private final String source;
	private int pos;

	public StringJSONparser(String source) {
		this.source = source;
	}

	public LinkedHashMap<String, String> parse() throws Exception {
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		pos = 0;
		while (true) {
			while (pos < source.length() && (Character.isWhitespace(source.charAt(pos))
					|| "{},[]".indexOf(source.charAt(pos)) >= 0)) {
				pos++;
			}
			if (pos >= source.length()) {
				return result;
			}
			String key = readToken(":");
			// A key token stops only at ':', so text with no colon left runs to the end and fails
			// here.
			if (pos >= source.length() || source.charAt(pos) != ':') {
				throw new Exception("':' expected after " + key);
			}
			pos++;
			// An unquoted value stops at ',', '}' or ']', so "a:1}" gives a="1". A value may be
			// empty, as in "a:,".
			result.put(key, readToken(",}]"));
		}
	}

	/** A quoted string, or the trimmed text up to one of the stop characters. */
	private String readToken(String stops) throws Exception {
		while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) {
			pos++;
		}
		if (pos < source.length() && (source.charAt(pos) == '"' || source.charAt(pos) == '\'')) {
			char quote = source.charAt(pos++);
			StringBuilder out = new StringBuilder();
			while (true) {
				if (pos >= source.length()) {
					throw new Exception("unterminated string");
				}
				char ch = source.charAt(pos++);
				if (ch == quote) {
					break;
				}
				// A backslash at the very end of the input is kept as a backslash; the next turn
				// of the loop then finds no closing quote and throws.
				if (ch == '\\' && pos < source.length()) {
					ch = source.charAt(pos++);
					switch (ch) {
					case 'n':
						ch = '\n';
						break;
					case 't':
						ch = '\t';
						break;
					case 'r':
						ch = '\r';
						break;
					case 'b':
						ch = '\b';
						break;
					case 'f':
						ch = '\f';
						break;
					case 'u':
						ch = (char) Integer.parseInt(source.substring(pos, pos + 4), 16);
						pos += 4;
						break;
					default:
						// \" \' \\ \/ stand for the character itself
					}
				}
				out.append(ch);
			}
			while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) {
				pos++;
			}
			return out.toString();
		}
		int start = pos;
		while (pos < source.length() && stops.indexOf(source.charAt(pos)) < 0) {
			pos++;
		}
		return source.substring(start, pos).trim();
	}
}

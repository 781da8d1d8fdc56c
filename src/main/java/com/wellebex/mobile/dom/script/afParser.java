/*
 * Splits a loadAF response into trimmed, non-blank lines kept in executeList.
 */
package com.wellebex.mobile.dom.script;

import java.util.ArrayList;

/**
 * Reads the response of a loadAF request. The format is plain script text, one statement (or
 * several separated by ';') per line; each non-blank line, trimmed, becomes one entry of
 * executeList, which the caller runs in order on the requesting element.
 */
public class afParser {
	public ArrayList<String> executeList = new ArrayList<String>();
	private final String source;

	public afParser(String source) {
		this.source = source;
	}

	public void parse() {
		// Cleared first, so calling parse twice does not duplicate lines.
		executeList.clear();
		// CR LF, a lone CR and a lone LF each end a line; an empty source yields an empty list.
		for (String line : source.split("\r\n|\r|\n")) {
			line = line.trim();
			if (line.length() > 0) {
				executeList.add(line);
			}
		}
	}
}

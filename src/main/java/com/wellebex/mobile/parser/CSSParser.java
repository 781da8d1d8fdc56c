/*
 * Scans for each '{' and the first '}' after it. The declarations are parsed once into one
 * CSSProperties, which every selector of the rule shares. Rules reach the handler in source order.
 */
package com.wellebex.mobile.parser;

import com.wellebex.mobile.css.CSSProperties;

/**
 * Parses style sheet text of rules "selector, selector { name: value; ... }" and hands each rule
 * to the handler. Only block comments are comments: "//" belongs to url(file:///...) values. Text
 * before a rule that ends with ';' (such as an @charset line) is skipped.
 */
public class CSSParser {
	/** When true, values are trimmed and their whitespace runs become one space. */
	public boolean whiteignore = false;

	private final String source;

	private DefaultCSSParserHandler handler;

	public CSSParser(String source) {
		this.source = source;
	}

	public void setParserHandler(DefaultCSSParserHandler handler) {
		this.handler = handler;
	}

	public void parse() throws Exception {
		String text = source.replaceAll("(?s)/\\*.*?\\*/", " ");
		int pos = 0;
		int open;
		while ((open = text.indexOf('{', pos)) >= 0) {
			int close = text.indexOf('}', open);
			// A last rule without '}' takes the rest of the text as its declarations.
			if (close < 0) {
				close = text.length();
			}
			String selectors = text.substring(pos, open);
			// Example: "@charset x; a, b " keeps " a, b ", which splits into the selectors "a" and
			// "b".
			selectors = selectors.substring(selectors.lastIndexOf(';') + 1);
			CSSProperties properties = new CSSProperties();
			properties.addDeclarations(text.substring(open + 1, close), whiteignore);
			for (String selector : selectors.split(",")) {
				// Whitespace runs collapse, so "div\n  p" and "div p" give the same selector.
				selector = selector.trim().replaceAll("\\s+", " ");
				if (selector.length() > 0) {
					handler.addRule(selector, properties);
				}
			}
			pos = close + 1;
		}
	}
}

/*
 * Sorts rules into sheets by the shape of their selectors as CSSParser delivers them. The
 * constructor links the collections into styleSheet, so anyone reading styleSheet sees rules added
 * later.
 */
package com.wellebex.mobile.parser;

import com.wellebex.mobile.css.CSSProperties;
import com.wellebex.mobile.css.StyleSheet;

import java.util.ArrayList;

/**
 * Collects parsed rules: one-part selectors into styleSheet, each descendant selector ("A B")
 * into its own sheet in neststyleSheet, and every selector once, in source order, in sortSelector.
 * A repeated selector merges into its first rule, later values winning.
 */
public class DefaultCSSParserHandler {
	public StyleSheet styleSheet = new StyleSheet();

	public ArrayList<StyleSheet> neststyleSheet = new ArrayList<StyleSheet>();

	public ArrayList<String> sortSelector = new ArrayList<String>();

	public DefaultCSSParserHandler() {
		// The sheet resolves elements even when used without CommonStyleSheet.addStyleSheet.
		styleSheet.nestStyleSheets = neststyleSheet;
		styleSheet.sortSelector = sortSelector;
	}

	/** Called by CSSParser for each selector of a rule, with the rule's declarations. */
	public void addRule(String selector, CSSProperties properties) {
		StyleSheet sheet = styleSheet;
		// Any space marks a descendant selector, because CSSParser collapses whitespace to single
		// spaces. The last nested sheet that already holds the selector is used; if none does, a
		// new sheet is appended.
		if (selector.indexOf(' ') >= 0) {
			sheet = null;
			for (StyleSheet nest : neststyleSheet) {
				if (nest.containsSelector(selector)) {
					sheet = nest;
				}
			}
			if (sheet == null) {
				sheet = new StyleSheet();
				neststyleSheet.add(sheet);
			}
		}
		sheet.addProperties(selector, properties);
		// A repeated selector keeps the position of its first appearance.
		if (!sortSelector.contains(selector)) {
			sortSelector.add(selector);
		}
	}
}

/*
 * Matches style rules against elements and merges the matching rules into one CSSProperties.
 * getProperties gathers hits from this sheet and its nested sheets through collect. collect tests
 * the last selector part on the element and the earlier parts on its ancestors, then packs state,
 * specificity and source position into one long key. Sorting by that key puts the strongest rule
 * last, so its values win in putAll.
 */
package com.wellebex.mobile.css;

import com.wellebex.mobile.dom.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Style rules keyed by selector text. The top sheet of a parse holds the one-part selectors (tag,
 * .class, #id, tag.class, each optionally with :hover, :focus or :disabled); each nested sheet holds
 * a descendant selector ("A B", last part optionally with a state). The top sheet also carries the
 * nested sheets and the source order of every selector, so it alone resolves an element.
 */
public class StyleSheet {
	/**
	 * Keyed by exact selector text; addProperties merges repeated selectors into one entry.
	 */
	private final LinkedHashMap<String, CSSProperties> rules = new LinkedHashMap<String, CSSProperties>();

	public ArrayList<StyleSheet> nestStyleSheets;

	public ArrayList<String> sortSelector;

	/** Merges properties into the rule of selector; later values win. */
	public void addProperties(String selector, CSSProperties properties) {
		CSSProperties rule = rules.get(selector);
		if (rule == null) {
			rule = new CSSProperties();
			rules.put(selector, rule);
		}
		rule.putAll(properties);
	}

	public boolean containsSelector(String selector) {
		return rules.containsKey(selector);
	}

	/**
	 * A new set merging every rule of this sheet and its nested sheets that matches element, in
	 * cascade order: rules with a state (:hover, :focus, :disabled) above those without, then by
	 * specificity (ids, then classes, then tags), then by source order.
	 */
	public CSSProperties getProperties(Element element) {
		ArrayList<Object[]> hits = new ArrayList<Object[]>();
		// The top sheet's sortSelector is passed to the nested sheets too, so every source
		// position comes from one list.
		collect(element, hits, sortSelector);
		if (nestStyleSheets != null) {
			for (StyleSheet nest : nestStyleSheets) {
				nest.collect(element, hits, sortSelector);
			}
		}
		// Ascending order means the highest key is merged last and overrides the lower ones.
		Collections.sort(hits, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Long.compare((Long) a[0], (Long) b[0]);
			}
		});
		CSSProperties properties = new CSSProperties();
		for (Object[] hit : hits) {
			properties.putAll((CSSProperties) hit[1]);
		}
		return properties;
	}

	/** Adds {cascade key, properties} for each rule matching element and its ancestors. */
	private void collect(Element element, ArrayList<Object[]> hits, ArrayList<String> order) {
		for (Map.Entry<String, CSSProperties> rule : rules.entrySet()) {
			String selector = rule.getKey();
			String[] parts = selector.split(" ");
			if (!matches(parts[parts.length - 1], element)) {
				continue;
			}
			// The other parts must match ancestors, nearest part to nearest ancestor.
			int i = parts.length - 2;
			// The walk starts at the parent and skips any ancestor that does not match, so "div p"
			// matches a p at any depth under a div.
			for (Element a = element.getParentElement(); i >= 0 && a != null; a = a.getParentElement()) {
				if (matches(parts[i], a)) {
					i--;
				}
			}
			// Parts still unmatched when the top is reached mean the ancestor chain is absent.
			if (i >= 0) {
				continue;
			}
			long ids = 0, classes = 0, tags = 0;
			for (String part : parts) {
				// A part that starts with a letter names a tag. Each '#' counts as an id and each
				// '.' or ':' as a class, so "div.a:hover" gives tags 1, classes 2, ids 0.
				if (part.length() > 0 && Character.isLetter(part.charAt(0))) {
					tags++;
				}
				for (int c = 0; c < part.length(); c++) {
					char ch = part.charAt(c);
					if (ch == '#') {
						ids++;
					} else if (ch == '.' || ch == ':') {
						classes++;
					}
				}
			}
			long state = selector.indexOf(':') >= 0 ? 1 : 0;
			// A selector missing from order gets index 0, the same as the first selector.
			long index = order == null ? 0 : Math.max(0, order.indexOf(selector));
			// Bits 40 and up hold the state flag, bits 20 to 39 the specificity (ids<<12 |
			// classes<<6 | tags), and the low bits the source index. For example, ".a" at index 3
			// has specificity 64, so key = 64<<20 | 3 = 67108867.
			long key = (state << 40) | ((ids << 12 | classes << 6 | tags) << 20) | index;
			hits.add(new Object[] { key, rule.getValue() });
		}
	}

	/** Whether one compound selector (tag, .class, #id in any mix, optional :state) matches. */
	private static boolean matches(String compound, Element element) {
		// A state suffix must hold on the element first. "disable" is accepted as well as
		// "disabled", and any other state name fails the match.
		int colon = compound.indexOf(':');
		if (colon >= 0) {
			String state = compound.substring(colon + 1);
			compound = compound.substring(0, colon);
			boolean on = "hover".equals(state) ? element.hover
					: "focus".equals(state) ? element.focus
					: ("disabled".equals(state) || "disable".equals(state)) && element.disable;
			if (!on) {
				return false;
			}
		}
		int end = nextMark(compound, 0);
		// The text before the first '.' or '#' must equal the tag name, ignoring case. An empty
		// tag part, as in ".a" or "#x", skips this check.
		if (end > 0 && !compound.substring(0, end).equalsIgnoreCase(element.getTagName())) {
			return false;
		}
		while (end < compound.length()) {
			int next = nextMark(compound, end + 1);
			String name = compound.substring(end + 1, next);
			// Each mark takes the text up to the next mark, so "p.a#b" checks class a and then id
			// b. Ids compare case-sensitively.
			if (compound.charAt(end) == '#' ? !name.equals(element.getAttribute("id"))
					: !hasClass(element.getAttribute("class"), name)) {
				return false;
			}
			end = next;
		}
		return true;
	}

	private static int nextMark(String s, int from) {
		while (from < s.length() && s.charAt(from) != '.' && s.charAt(from) != '#') {
			from++;
		}
		return from;
	}

	private static boolean hasClass(String classes, String name) {
		if (classes != null) {
			// The class value is trimmed and split on whitespace runs, so " a  b" holds exactly a
			// and b, with no empty token.
			for (String c : classes.trim().split("\\s+")) {
				if (c.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Scans the source once with a single position and collects text in a buffer. The buffer is
 * flushed as one characters event whenever a tag begins, so text split by comments or CDATA
 * becomes one node. Start tags go through parseStartTag, which reads the name and attributes and
 * emits startElement; end tags go straight to endElement. Comments, processing instructions and
 * declarations are skipped. Malformed markup raises errors here, while mismatched or unclosed tags
 * raise them in the handler.
 */
package com.wellebex.mobile.parser;

import java.util.LinkedHashMap;

/**
 * Parses HSML, an XML-like markup, into events for a DefaultParserHandler. Attribute values are
 * script text: inside a quoted value '<', '>', '&' and the other quote are plain characters and
 * a backslash keeps the next character from ending the value (both are kept for the script
 * parser). script and style bodies are raw text up to their end tag. Entities are decoded in
 * text and attribute values; an unknown one stays as written. The text may hold several
 * top-level nodes (fragments). A tag left open or closed out of order makes parse() throw,
 * leaving the nodes read so far in the document.
 */
public class Parser {
	/** Trim text and drop whitespace-only text. */
	public boolean whiteignore;
	private final String source;
	private DefaultParserHandler handler;
	private int pos;
	private final StringBuilder text = new StringBuilder();

	public Parser(String source) {
		this.source = source;
	}

	public void setParserHandler(DefaultParserHandler handler) {
		this.handler = handler;
	}

	public void parse() throws Exception {
		// Skip a byte order mark left by the String(byte[]) decoding.
		pos = source.startsWith("\uFEFF") ? 1 : 0;
		text.setLength(0);
		int length = source.length();
		while (pos < length) {
			if (source.charAt(pos) != '<') {
				int end = source.indexOf('<', pos);
				if (end < 0) {
					end = length;
				}
				// Text is decoded piece by piece and joins the buffer beside any CDATA text, which
				// stays undecoded.
				text.append(decode(source.substring(pos, end)));
				pos = end;
			} else if (source.startsWith("<!--", pos)) {
				pos = skipPast("-->", pos + 4);
			} else if (source.startsWith("<![CDATA[", pos)) {
				int end = source.indexOf("]]>", pos + 9);
				if (end < 0) {
					throw new Exception("unclosed CDATA section");
				}
				text.append(source, pos + 9, end);
				pos = end + 3;
			} else if (source.startsWith("<?", pos)) {
				pos = skipPast("?>", pos + 2);
			} else if (source.startsWith("<!", pos)) {
				// Covers <!DOCTYPE and other declarations, each ending at the first '>'.
				pos = skipPast(">", pos + 2);
			} else if (source.startsWith("</", pos)) {
				flushText();
				int end = source.indexOf('>', pos);
				if (end < 0) {
					throw new Exception("unclosed end tag at " + pos);
				}
				// The name is everything between '</' and '>', trimmed, so '</a >' closes <a>.
				handler.endElement(source.substring(pos + 2, end).trim());
				pos = end + 1;
			} else if (pos + 1 < length && Character.isLetter(source.charAt(pos + 1))) {
				flushText();
				parseStartTag();
			} else {
				// A '<' that starts no tag is text.
				text.append('<');
				pos++;
			}
		}
		flushText();
		handler.endDocument();
	}

	private void parseStartTag() throws Exception {
		pos++;
		String name = readName();
		LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
		while (true) {
			skipSpace();
			if (pos >= source.length()) {
				throw new Exception("unclosed tag <" + name);
			}
			char ch = source.charAt(pos);
			if (ch == '>') {
				pos++;
				handler.startElement(name, attributes);
				// The raw body goes into the buffer and is flushed by the end-tag branch, so a
				// script gives a start event, one text event and an end event.
				if ("script".equals(name) || "style".equals(name)) {
					readRawBody(name);
				}
				return;
			}
			// This is checked before an attribute is read, so '<br/>' and '<br />' both close
			// themselves.
			if (source.startsWith("/>", pos)) {
				pos += 2;
				handler.startElement(name, attributes);
				handler.endElement(name);
				return;
			}
			String attribute = readName();
			// An empty name means readName stopped at once on a character such as a stray quote,
			// '=', or a '/' not followed by '>'.
			if (attribute.length() == 0) {
				throw new Exception("bad attribute in <" + name + "> at " + pos);
			}
			skipSpace();
			// An attribute with no '=' gets the empty string, so <input checked> stores
			// checked="".
			String value = "";
			if (pos < source.length() && source.charAt(pos) == '=') {
				pos++;
				skipSpace();
				value = readValue();
			}
			attributes.put(attribute, value);
		}
	}

	/** The body of script/style up to its end tag, unparsed and undecoded. */
	private void readRawBody(String name) throws Exception {
		// The search for '</name' checks neither the closing '>' nor case; the first such text
		// after the start tag ends the body.
		int end = source.indexOf("</" + name, pos);
		if (end < 0) {
			throw new Exception("unclosed tag <" + name + ">");
		}
		text.append(source, pos, end);
		pos = end;
	}

	private String readName() {
		int start = pos;
		while (pos < source.length()) {
			char ch = source.charAt(pos);
			if (Character.isWhitespace(ch) || "/>=<\"'".indexOf(ch) >= 0) {
				break;
			}
			pos++;
		}
		return source.substring(start, pos);
	}

	private String readValue() throws Exception {
		if (pos >= source.length()) {
			throw new Exception("missing attribute value");
		}
		char quote = source.charAt(pos);
		int start;
		if (quote == '"' || quote == '\'') {
			start = ++pos;
			while (pos < source.length() && source.charAt(pos) != quote) {
				// A backslash skips the next character, so in a\"b the escaped quote does not end
				// the value; both characters stay in the result.
				pos += source.charAt(pos) == '\\' ? 2 : 1;
			}
			if (pos >= source.length()) {
				throw new Exception("unterminated attribute value at " + start);
			}
			return decode(source.substring(start, pos++));
		}
		start = pos;
		while (pos < source.length()) {
			char ch = source.charAt(pos);
			// An unquoted value stops at whitespace, '>' or '/>', so in <a href=x/> the slash ends
			// the value and the tag closes itself.
			if (Character.isWhitespace(ch) || ch == '>' || source.startsWith("/>", pos)) {
				break;
			}
			pos++;
		}
		return decode(source.substring(start, pos));
	}

	private void skipSpace() {
		while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) {
			pos++;
		}
	}

	private int skipPast(String end, int from) throws Exception {
		int index = source.indexOf(end, from);
		if (index < 0) {
			throw new Exception("unclosed markup at " + from);
		}
		return index + end.length();
	}

	private void flushText() {
		if (text.length() == 0) {
			return;
		}
		String value = text.toString();
		text.setLength(0);
		if (whiteignore) {
			value = value.trim();
			if (value.length() == 0) {
				return;
			}
		}
		handler.characters(value);
	}

	/** Decodes the five XML entities and numeric character references. */
	static String decode(String s) {
		int amp = s.indexOf('&');
		if (amp < 0) {
			return s;
		}
		StringBuilder out = new StringBuilder(s.length());
		int i = 0;
		while (amp >= 0) {
			out.append(s, i, amp);
			int semi = s.indexOf(';', amp);
			// Only a ';' within 10 characters of the '&' ends an entity. Longer, unterminated or
			// unknown names keep the '&' as text, and scanning resumes right after it; for
			// example, "a &lt; b &x" gives "a < b &x".
			String replacement = semi > amp && semi - amp <= 10 ? entity(s.substring(amp + 1, semi)) : null;
			if (replacement == null) {
				out.append('&');
				i = amp + 1;
			} else {
				out.append(replacement);
				i = semi + 1;
			}
			amp = s.indexOf('&', i);
		}
		out.append(s, i, s.length());
		return out.toString();
	}

	private static String entity(String name) {
		if (name.equals("lt")) {
			return "<";
		} else if (name.equals("gt")) {
			return ">";
		} else if (name.equals("amp")) {
			return "&";
		} else if (name.equals("quot")) {
			return "\"";
		} else if (name.equals("apos")) {
			return "'";
		} else if (name.startsWith("#")) {
			try {
				// Example: &#65; and &#x41; both give "A". Bad digits or a code outside Unicode
				// make parseInt or toChars throw, and the null return leaves the text as written.
				int code = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16)
						: Integer.parseInt(name.substring(1));
				return new String(Character.toChars(code));
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}

/*
 * Turns Parser's event stream into a StyledDocument. startElement creates an element typed by its
 * tag name and pushes it on the open stack. characters adds text nodes under the innermost open
 * element. endElement pops only when the name matches, and endDocument fails on anything still
 * open before it calls document.onParsed. Nodes join the tree and the flat list as soon as they
 * start, so a failed parse leaves a partial document behind.
 */
package com.wellebex.mobile.parser;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.IframeElement;
import com.wellebex.mobile.dom.ImageElement;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.ScriptElement;
import com.wellebex.mobile.dom.StyleElement;
import com.wellebex.mobile.dom.StyledDocument;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Builds a StyledDocument from Parser events: the tree, and the flat node list in document order
 * (each node is appended when its start tag is read). Top-level nodes are children of the
 * document; the first top-level element is the documentElement.
 */
public class DefaultParserHandler {
	private final StyledDocument document;
	/** The open elements, innermost first. */
	private final LinkedList<Element> open = new LinkedList<Element>();

	public DefaultParserHandler(StyledDocument document) {
		this.document = document;
	}

	public void startElement(String name, LinkedHashMap<String, String> attributes) {
		Element element;
		if ("img".equals(name)) {
			element = new ImageElement(name);
		} else if ("iframe".equals(name)) {
			element = new IframeElement(name);
		} else if ("script".equals(name)) {
			element = new ScriptElement(name);
		} else if ("style".equals(name)) {
			element = new StyleElement(name);
		} else {
			element = new Element(name);
		}
		element.attributes.putAll(attributes);
		// Only the first element started with nothing open is taken; text before it and later
		// top-level elements do not replace it.
		if (open.isEmpty() && document.documentElement == null) {
			document.documentElement = element;
		}
		add(element);
		open.push(element);
	}

	public void endElement(String name) throws Exception {
		// Names compare exactly and case-sensitively, so </A> does not close <a>.
		if (open.isEmpty() || !open.peek().nodeName.equals(name)) {
			throw new Exception("unexpected </" + name + ">"
					+ (open.isEmpty() ? "" : " while <" + open.peek().nodeName + "> is open"));
		}
		open.pop();
	}

	/** A text node (nodeType 3). */
	public void characters(String text) {
		Element node = new Element("#text");
		node.nodeType = 3;
		node.nodeValue = text;
		add(node);
	}

	public void endDocument() throws Exception {
		if (!open.isEmpty()) {
			throw new Exception("unclosed tag <" + open.peek().nodeName + ">");
		}
		document.onParsed();
	}

	private void add(Element node) {
		node.ownerDocument = document;
		if (open.isEmpty()) {
			document.getChildNodes().add(node);
			node.parentNode = document;
		} else {
			open.peek().appendChild(node);
		}
		ArrayList<Node> nodes = document.getAllNodes();
		// Appends under the list's own lock, so readers that synchronize on the same list see
		// whole updates.
		synchronized (nodes) {
			nodes.add(node);
		}
	}
}

/*
 * Stores a page as a tree plus a flat list of every node in document order. Lookups by id, name or
 * tag scan that list linearly under its lock. Tree edits (on Node and Element) and flat-list edits
 * (insertChild and removeChild by index) are separate, so callers doing both keep the list in step
 * with the tree; Element.getAllChildSize gives the span a subtree takes in the list. The document
 * also carries the page URL, the shown view, the renderer context and the last focused element.
 */
package com.wellebex.mobile.dom;

import android.view.View;

import com.wellebex.mobile.hsbrowser.HSRendererContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A parsed page. Besides the tree (its children are the top-level nodes) it keeps every node in
 * one flat list in document order; index based insertChild/removeChild work on that list only.
 * Callers lock on the flat list, and so do the methods here that read or change it.
 */
public class Document extends Node {
	/** Base of every relative URL on the page. */
	public URI url;
	/** The HSMLPanel showing this document, null when it is not shown. */
	public View bindView;
	/** The first top-level element, normally hsml. */
	public Element documentElement;
	protected HSRendererContext rendererContext;
	/**
	 * The list is also the lock object for every access to it. getAllNodes hands out this same
	 * list, so outside readers lock on it as well.
	 */
	private final ArrayList<Node> allNodes = new ArrayList<Node>();
	/**
	 * Document-level attributes, separate from element attributes and not synchronized.
	 */
	private final HashMap<String, String> attributes = new HashMap<String, String>();
	private Element lastFocusElement;

	public Document() {
		// 9 marks a document; the element lookups below test for type 1, so they never return it.
		nodeType = 9;
		nodeName = "#document";
	}

	public HSRendererContext getRendererContext() {
		return rendererContext;
	}

	public Element getDocumentElement() {
		return documentElement;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/** The live flat list of all nodes in document order. */
	public ArrayList<Node> getAllNodes() {
		return allNodes;
	}

	public int getNodeIndex(Node node) {
		synchronized (allNodes) {
			// An identity lookup, since Node does not override equals; returns -1 when the node is
			// absent.
			return allNodes.indexOf(node);
		}
	}

	/** Inserts into the flat list only; index may equal its size. */
	public void insertChild(int index, Node node) {
		synchronized (allNodes) {
			// ArrayList.add throws IndexOutOfBoundsException when index is negative or larger than
			// the size.
			allNodes.add(index, node);
		}
	}

	/** Removes from the flat list only; an index out of range is ignored. */
	public void removeChild(int index) {
		synchronized (allNodes) {
			if (index >= 0 && index < allNodes.size()) {
				allNodes.remove(index);
			}
		}
	}

	/** Drops every node, the tree and the root element. */
	public void removeAllNodes() {
		synchronized (allNodes) {
			allNodes.clear();
		}
		// The tree list is cleared outside the lock; only the flat list is guarded.
		childNodes.clear();
		documentElement = null;
	}

	public Element getElementById(String id) {
		return find("id", id, null);
	}

	/** The first element with this tag, or null. */
	public Element getFirstElementByTagName(String tagName) {
		synchronized (allNodes) {
			for (Node node : allNodes) {
				// nodeName is compared case-sensitively, so "Style" does not match "style".
				if (node.nodeType == 1 && node.nodeName.equals(tagName)) {
					return (Element) node;
				}
			}
		}
		return null;
	}

	/** A new list of all elements with this tag. */
	public ArrayList<Element> getElementsByTagName(String tagName) {
		ArrayList<Element> list = new ArrayList<Element>();
		synchronized (allNodes) {
			for (Node node : allNodes) {
				if (node.nodeType == 1 && node.nodeName.equals(tagName)) {
					list.add((Element) node);
				}
			}
		}
		return list;
	}

	public List<Element> getAllFrames() {
		return getElementsByTagName("iframe");
	}

	/** The iframe whose name attribute is the given link target. */
	public Element getFrameByName(String name) {
		return find("name", name, "iframe");
	}

	public ScriptElement getScriptById(String id) {
		return (ScriptElement) find("id", id, "script");
	}

	/** The menu entry with this id (menus of a function list document), else any element with it. */
	public Element getElementByMenuId(String menuId) {
		Element menu = find("id", menuId, "menu");
		// When no menu carries the id, this falls back to any element that has it.
		return menu != null ? menu : getElementById(menuId);
	}

	public void setLastFocusElement(Element element) {
		lastFocusElement = element;
	}

	public Element getLastFocusElement() {
		return lastFocusElement;
	}

	/** The first element (with the given tag, when not null) whose attribute equals value. */
	private Element find(String attribute, String value, String tagName) {
		// A null value matches nothing, rather than matching elements that lack the attribute.
		if (value == null) {
			return null;
		}
		synchronized (allNodes) {
			for (Node node : allNodes) {
				// Text nodes (type 3) are skipped, even though they are Elements too.
				if (node.nodeType == 1 && (tagName == null || tagName.equals(node.nodeName))
						&& value.equals(((Element) node).getAttribute(attribute))) {
					return (Element) node;
				}
			}
		}
		return null;
	}
}

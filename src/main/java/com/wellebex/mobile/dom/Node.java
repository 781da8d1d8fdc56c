/*
 * Base of the page model: the type code, name, text value, parent link and child list shared by
 * documents, elements and text nodes. Tree edits here never touch the document's flat list;
 * callers keep that list in step themselves.
 */
package com.wellebex.mobile.dom;

import java.util.ArrayList;

/**
 * A node of a parsed HSML page: an element, a text node or the document itself. Nodes are
 * compared by identity (equals is not overridden), which the index lookups rely on.
 */
public class Node {
	/** 1 for elements, 3 for text, 9 for a document. */
	public int nodeType;
	/** The tag name exactly as written, "#text" for text nodes. */
	public String nodeName;
	/** The text of a text node, null for elements. */
	public String nodeValue;
	/** The tree parent: an Element, or the document for top-level nodes. */
	public Node parentNode;
	/** The live child list. */
	protected final ArrayList<Node> childNodes = new ArrayList<Node>();

	public int getNodeType() {
		return nodeType;
	}

	public String getNodeName() {
		return nodeName;
	}

	public ArrayList<Node> getChildNodes() {
		return childNodes;
	}

	/**
	 * Removes a child from the tree only; the document's flat node list is left as it is.
	 */
	public void removeChild(Node child) {
		// When child is not in this list, nothing changes and its parent link is left as it was.
		if (childNodes.remove(child)) {
			child.parentNode = null;
		}
	}
}

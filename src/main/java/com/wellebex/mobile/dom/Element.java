/*
 * Represents an element or text node with its attributes, its bound view, its cached style and its
 * event hooks. Style flows from the document's StyleSheet through getCSSProperties, with the
 * inline style on top, into a RenderState. That RenderState is built lazily, dropped by
 * resetRenderState and rebuilt by refreshRenderState. Events read the matching on* attribute and
 * hand it to the document's ScriptExecutor. onfocus, onblur and ondisable update the state flags
 * that the style sheet matches against.
 */
package com.wellebex.mobile.dom;

import android.view.View;

import com.wellebex.mobile.css.CSSProperties;
import com.wellebex.mobile.css.StyleSheet;
import com.wellebex.mobile.dom.script.ScriptExecutor;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.ui.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An HSML element. Text nodes are Elements too (nodeType 3, nodeName "#text", nodeValue set), so
 * code may cast every node of a list to Element before it tests nodeType. An element is bound to
 * the view that renders it, resolves its style into a RenderState, and runs its on* attribute
 * scripts through its document's ScriptExecutor.
 */
public class Element extends Node {
	/**
	 * Declared as HashMap but built as a LinkedHashMap, so attributes keep the order in which they
	 * were first set.
	 */
	public HashMap<String, String> attributes = new LinkedHashMap<String, String>();
	/**
	 * Null for elements outside a styled document; style then comes from inline declarations only,
	 * and event scripts do not run.
	 */
	public StyledDocument ownerDocument;
	/** Pressed, focused and disabled states; the style sheet varies the style by them. */
	public boolean hover;
	public boolean focus;
	public boolean disable;
	private View view;
	private RenderState renderState;
	private CSSProperties inlineCSSProperties;

	public Element(String tagName) {
		nodeType = 1;
		nodeName = tagName;
	}

	public String getTagName() {
		return nodeName;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/** A plain store; callers call updateView() themselves. A new style is re-parsed on use. */
	public void setAttribute(String name, String value) {
		attributes.put(name, value);
		if ("style".equals(name)) {
			// Only the parsed inline set is cleared; the cached RenderState stays until it is
			// refreshed or reset.
			inlineCSSProperties = null;
		}
	}

	/** The parent element, null when the parent is the document or there is none. */
	public Element getParentElement() {
		return parentNode instanceof Element ? (Element) parentNode : null;
	}

	public void appendChild(Element child) {
		childNodes.add(child);
		// Only the parent link is set. The child is not taken out of a previous parent's list, and
		// the flat list is untouched.
		child.parentNode = this;
	}

	public void insertChild(int index, Element child) {
		childNodes.add(index, child);
		child.parentNode = this;
	}

	public int getChildNodeIndex(Element child) {
		return childNodes.indexOf(child);
	}

	/** Removes all children from the tree (the flat list is the caller's business). */
	public void removeAllChildren() {
		for (Node child : childNodes) {
			// Parent links are cleared so the removed children no longer see this element as an
			// ancestor when selectors are matched.
			child.parentNode = null;
		}
		childNodes.clear();
	}

	/** Number of all descendants, text included: the size of the subtree in the flat list. */
	public int getAllChildSize() {
		int size = 0;
		for (Node child : childNodes) {
			// Every child is cast to Element, which holds because text nodes are Elements. For
			// example, a div holding a p with one text node gives 2.
			size += 1 + ((Element) child).getAllChildSize();
		}
		return size;
	}

	/** A new list of the descendant elements with this tag, in document order. */
	public ArrayList<Element> getElementsByTagName(String tagName) {
		ArrayList<Element> list = new ArrayList<Element>();
		collect(tagName, list);
		return list;
	}

	/** A new list of the descendant elements that carry a name: the fields of a form. */
	public List<Element> getElementsInForm() {
		ArrayList<Element> list = new ArrayList<Element>();
		collect(null, list);
		return list;
	}

	private void collect(String tagName, List<Element> list) {
		for (Node node : childNodes) {
			Element child = (Element) node;
			if (child.nodeType == 1) {
				// A null tag selects by the name attribute instead. Either way the search
				// continues into each element's children, so nested matches are returned too; text
				// nodes and everything under them are skipped.
				if (tagName != null ? tagName.equals(child.nodeName) : child.getAttribute("name") != null) {
					list.add(child);
				}
				child.collect(tagName, list);
			}
		}
	}

	public void bindView(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	/** Forgets the view only; the page is kept (cached) with its state. */
	public void unbindView() {
		view = null;
	}

	/** Releases the bound component as well, then forgets the view and the render state. */
	public void unbindViewIncludeInline() {
		// Only a Component view is released; any other view is just forgotten.
		if (view instanceof Component) {
			((Component) view).unbindElement();
		}
		view = null;
		renderState = null;
	}

	/** Asks the bound component to refresh; it posts to its own handler, so any thread may call. */
	public void updateView() {
		// The field is read once into a local, so the type test and the call use the same view
		// even if another thread unbinds in between.
		View v = view;
		if (v instanceof Component) {
			((Component) v).updateComponent();
		}
	}

	public RenderState getRenderState() {
		// The local copy means a concurrent reset cannot make this method return null.
		RenderState state = renderState;
		if (state == null) {
			state = new RenderState(this);
			renderState = state;
		}
		return state;
	}

	public void refreshRenderState() {
		// Builds a new state at once, unlike resetRenderState, which leaves the rebuild to the
		// next getRenderState.
		renderState = new RenderState(this);
	}

	/** Drops the cached render state (style sheet changed or element moved). */
	void resetRenderState() {
		renderState = null;
	}

	/**
	 * A background bitmap has arrived: the RenderState already holds it, so only redraw. Must not
	 * recompute the style, as that would load the (cached) background again and call back here.
	 */
	public void refreshBackground() {
		View v = view;
		if (v != null) {
			// postInvalidate may be called from a non-UI thread, so this works on whichever thread
			// delivers the bitmap.
			v.postInvalidate();
		}
	}

	public void refreshBackground9() {
		refreshBackground();
	}

	/** The style sheet's properties for this element with the inline ones on top. */
	public CSSProperties getCSSProperties() {
		StyleSheet sheet = ownerDocument != null ? ownerDocument.styleSheet : null;
		// Each call returns a fresh set, so putting the inline values on top never alters the
		// sheet's rules. For example, a sheet color of red plus style "color:blue" yields blue.
		CSSProperties properties = sheet != null ? sheet.getProperties(this) : new CSSProperties();
		CSSProperties inline = getInlineCSSProperties();
		if (inline != null) {
			properties.putAll(inline);
		}
		return properties;
	}

	/** The inline properties, parsed from the style attribute on first use; null if none. */
	public CSSProperties getInlineCSSProperties() {
		// With no style attribute the field stays null, so the attribute is checked again on every
		// call.
		if (inlineCSSProperties == null) {
			String style = getAttribute("style");
			if (style != null) {
				inlineCSSProperties = CSSProperties.parse(style);
			}
		}
		return inlineCSSProperties;
	}

	public void setInlineCSSProperties(CSSProperties properties) {
		inlineCSSProperties = properties;
	}

	/** Overridden by IframeElement, which loads its page once its panel is bound. */
	public void ready() {
	}

	/** Load event, fired by a component once bound; hsml's HsmlBox fires none (see onhsmlload). */
	public void onload() {
		run("onload", false);
	}

	/** The page's load script, after every view exists: "onhsmlload", else the hsml "onload". */
	public void onhsmlload() {
		String script = getAttribute("onhsmlload");
		// An empty onhsmlload counts as absent, so the hsml onload runs instead.
		run(script != null && script.length() > 0 ? "onhsmlload" : "onload", false);
	}

	public void onunload() {
		run("onunload", false);
	}

	public void onclick() {
		run("onclick", true);
	}

	public void onfocus() {
		// The flag is set before the script runs, so a restyle done by the script already matches
		// :focus.
		focus = true;
		run("onfocus", false);
	}

	public void onblur() {
		focus = false;
		run("onblur", false);
	}

	public void onsubmit() {
		run("onsubmit", true);
	}

	public void ondisable() {
		// Nothing in this class clears disable again, so the element keeps matching :disabled.
		disable = true;
		run("ondisable", true);
	}

	public void onleft() {
		run("onleft", true);
	}

	public void onright() {
		run("onright", true);
	}

	public void onResult() {
		run("onresult", true);
	}

	/**
	 * Runs the script of an event attribute when it is not empty. User actions go through
	 * execute (which hides the soft keyboard first); load, unload, focus and blur through executeKeepingKeyboard.
	 */
	private void run(String attribute, boolean userAction) {
		String script = getAttribute(attribute);
		ScriptExecutor executor = ownerDocument != null ? ownerDocument.scriptExecutor : null;
		// A missing or empty script, or a document without an executor, runs nothing; the state
		// flags above are set regardless.
		if (script == null || script.length() == 0 || executor == null) {
			return;
		}
		if (userAction) {
			executor.execute(this, script);
		} else {
			executor.executeKeepingKeyboard(this, script);
		}
	}
}

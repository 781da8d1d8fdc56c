/*
 * Gives a parsed document its style sheet and script executor. After parsing, onParsed starts the
 * sheet load for pages, preloads the gotoHTML calls of onclick scripts and adopts the sheet in
 * use. Later, loadStyleSheet and updataAllViews swap in a sheet, drop every element's cached
 * RenderState and ask each view to refresh.
 */
package com.wellebex.mobile.dom;

import com.wellebex.mobile.css.CommonStyleSheet;
import com.wellebex.mobile.css.StyleSheet;
import com.wellebex.mobile.dom.script.Function;
import com.wellebex.mobile.dom.script.ScriptExecutor;
import com.wellebex.mobile.hsbrowser.HSRendererContext;
import com.wellebex.mobile.tool.ActivityStore;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * A document with a style sheet and a script executor: what a page, an iframe page, a menu or a
 * function list parses into.
 */
public class StyledDocument extends Document {
	/** Runs the page's scripts; its thread is started by the panel that renders the page. */
	public ScriptExecutor scriptExecutor;
	/** gotoHTML calls of the page's onclick scripts, preloaded before the page is rendered. */
	public List<Function> preFunList;
	/** How the page was reached (navigate's from). */
	public int from;
	/**
	 * Null until a sheet is adopted; Element.getCSSProperties then uses inline style only.
	 */
	public StyleSheet styleSheet;
	/** Menus, function lists: data that is never rendered as a page (see onParsed). */
	private final boolean dataOnly;

	public StyledDocument(HSRendererContext rendererContext) {
		this(rendererContext, false);
	}

	/**
	 * @param dataOnly true for documents that are only read as data (menus, function lists): they
	 *            start no style sheet load and collect no preFunList. They still get an executor
	 *            so their elements' scripts can run.
	 */
	public StyledDocument(HSRendererContext rendererContext, boolean dataOnly) {
		this.rendererContext = rendererContext;
		this.dataOnly = dataOnly;
		// Without a renderer context no executor is made, so this document's scripts never run and
		// onParsed collects no preFunList.
		if (rendererContext != null) {
			scriptExecutor = new ScriptExecutor(rendererContext);
			scriptExecutor.init(this);
		}
	}

	/**
	 * Called by the parser handler once the whole text is parsed. A page starts loading the sheet
	 * of its first &lt;style src&gt; and collects its preFunList; every document then takes the
	 * style sheet in use (a cached sheet is only made current by the load, never handed over).
	 */
	public void onParsed() {
		if (!dataOnly) {
			StyleElement style = (StyleElement) getFirstElementByTagName("style");
			String src = style != null ? style.getAttribute("src") : null;
			// A skin chosen by setcss (kept across starts) takes the place of the page's own sheet.
			if (src != null && ActivityStore.csspath != null && !"null".equals(ActivityStore.csspath)) {
				src = ActivityStore.csspath;
			}
			// loadStyleSheet receives the page's style element even when src came from csspath.
			if (src != null && src.length() > 0 && rendererContext != null) {
				try {
					rendererContext.loadStyleSheet(new URI(src), style);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (scriptExecutor != null) {
				preFunList = new ArrayList<Function>();
				// The loop iterates a copy, so changes to the flat list made while getPreFunction
				// runs cannot break it.
				for (Node node : new ArrayList<Node>(getAllNodes())) {
					String onclick = node.nodeType == 1 ? ((Element) node).getAttribute("onclick") : null;
					if (onclick != null && onclick.contains("gotoHTML")) {
						// A null result is allowed and adds nothing.
						List<Function> pre = scriptExecutor.getPreFunction((Element) node, onclick);
						if (pre != null) {
							preFunList.addAll(pre);
						}
					}
				}
			}
		}
		// This runs for data documents too. While no sheet is current, the existing styleSheet is
		// kept.
		StyleSheet used = CommonStyleSheet.getUsedStyleSheet();
		if (used != null) {
			styleSheet = used;
		}
	}

	/** Makes the sheet this document's; the elements pick it up when their style is next resolved. */
	public void loadStyleSheet(StyleSheet styleSheet) {
		this.styleSheet = styleSheet;
		attachNodesStyleSheet(getAllNodes());
	}

	/**
	 * Nodes parsed elsewhere join this document: their cached styles are dropped so they resolve
	 * against this document's sheet (through ownerDocument, set by the caller) once attached.
	 */
	public void attachNodesStyleSheet(ArrayList<Node> nodes) {
		// Locks the list it is given, which is the flat node list when called from loadStyleSheet.
		// Every node is cast to Element, which holds because text nodes are Elements.
		synchronized (nodes) {
			for (Node node : nodes) {
				((Element) node).resetRenderState();
			}
		}
	}

	/** Takes the style sheet currently in use (it may have changed) and refreshes every view. */
	public void updataAllViews() {
		StyleSheet used = CommonStyleSheet.getUsedStyleSheet();
		if (used != null) {
			loadStyleSheet(used);
		}
		ArrayList<Node> nodes;
		// The copy is taken under the lock and the views are updated outside it, so updateView
		// never runs while the lock is held.
		synchronized (getAllNodes()) {
			nodes = new ArrayList<Node>(getAllNodes());
		}
		for (Node node : nodes) {
			((Element) node).updateView();
		}
	}
}

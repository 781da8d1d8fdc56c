/*
 * Lists one level of menu elements at a time and keeps the opened menus on a stack. showLevel
 * rebuilds the shared items list from the document's top-level menus or from the menu children of
 * the stack top, then resets the adapter and the back button. A click pushes a menu that has menu
 * children; any other click goes to the inherited slide-and-run behaviour.
 */
package com.wellebex.mobile.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.StyledDocument;

import java.util.Stack;

/**
 * The left menu tree (lefttop in R.layout.leftmenu): one level of {@code <menu>} elements at a
 * time, starting with those not inside another menu. A menu with menu children opens its level;
 * the back button (shown only below the top) climbs one level; any other row slides the menu back
 * and runs its onclick in the page shown.
 */
public class ListViewContainChild extends ListViewOneStep {

	/** The menus opened, the innermost last; empty at the top level. */
	private final Stack<Element> path = new Stack<Element>();
	private StyledDocument document;
	private Button back;

	public ListViewContainChild(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param left the side of the menu (HSMLPanel builds the left menu with true)
	 * @param back the button that climbs a level
	 */
	public void bindElement(StyledDocument document, boolean left, Button back) {
		this.document = document;
		this.left = left;
		this.back = back;
		// A rebind always starts again at the top level.
		path.clear();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the top level the back button is invisible, and it does nothing if pressed
				// there.
				if (!path.isEmpty()) {
					path.pop();
					showLevel();
				}
			}
		});
		showLevel();
	}

	private void showLevel() {
		items.clear();
		if (path.isEmpty()) {
			for (Node node : document.getAllNodes()) {
				if (node.nodeType == 1 && "menu".equals(node.nodeName)
						&& (node.parentNode == null || !"menu".equals(node.parentNode.nodeName))) {
					items.add((Element) node);
				}
			}
		} else {
			for (Node node : path.peek().getChildNodes()) {
				if (node.nodeType == 1 && "menu".equals(node.nodeName)) {
					items.add((Element) node);
				}
			}
		}
		back.setVisibility(path.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		// Setting the adapter again redraws the list from items, which this class fills and
		// ListViewOneStep's adapter reads.
		setAdapter(adapter);
	}

	/** Every row of the tree is clickable: a menu with children opens instead of being a title. */
	@Override
	protected boolean isTitle(Element item) {
		return false;
	}

	@Override
	protected void itemClicked(Element item) {
		// A menu whose children include no menu element runs its onclick like any other leaf row.
		if (hasMenuChild(item)) {
			path.push(item);
			showLevel();
		} else {
			super.itemClicked(item);
		}
	}
}

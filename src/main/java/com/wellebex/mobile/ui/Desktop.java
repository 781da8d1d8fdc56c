/*
 * Pages are kept only as children of the horizontal scroller through addComponent, so their order
 * on screen is the order in which addDivContainers is called.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.os.Handler;

import com.wellebex.mobile.dom.Element;

/**
 * The view of a desktop element: a horizontal scroller of pages, one per item child, each page
 * being the div inside that item (items themselves get no view). A div with no width fills the
 * desktop's inner width, so the pages snap one by one when the desktop has
 * pagingenabled="true", as a span does.
 */
public class Desktop extends HScrollContainer {
	public Desktop(Context context, Handler handler) {
		super(context, handler);
	}

	/** Appends the item's div as the next page; items arrive in document order. */
	public void addDivContainers(Element itemElement, VScrollContainer div) {
		addComponent(div);
	}
}

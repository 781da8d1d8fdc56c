/*
 * Box and CBox implement this the same way. bindElement binds the view, runs initComponent,
 * applies the style and fires the element's onload. unbindElement drops the element and calls
 * releaseResouces.
 */
package com.wellebex.mobile.ui;

import android.content.Context;

import com.wellebex.mobile.dom.Element;

/**
 * A view that renders one HSML element. bindElement ties the two together (the element's view
 * becomes this), applyStyle copies the element's render state into the view, and the real size
 * from the last measure is what children with percentage sizes resolve against.
 */
public interface Component {
	int getRealWidth();

	int getRealHeight();

	void initComponent(Context context);

	void destoryComponent();

	/** Restyles and redraws; may be called from any thread. */
	void updateComponent();

	void bindElement(Element element);

	void unbindElement();

	Element getBindedElement();

	void applyStyle();

	void releaseResouces();
}

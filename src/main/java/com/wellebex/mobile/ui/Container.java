/*
 * Box adds components as its own child views, while CBox hands every call on to its content box.
 */
package com.wellebex.mobile.ui;

/**
 * A component that holds the components of its element's children.
 */
public interface Container extends Component {
	void addComponent(Component component);

	/** Inserts at index, which must not exceed the number of components held. */
	void addComponent(Component component, int index);

	void removeComponent(Component component);

	void removeAllComponent();

	boolean containComponent(Component component);
}

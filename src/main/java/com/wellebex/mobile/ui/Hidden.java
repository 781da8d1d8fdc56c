/*
 * A placeholder component that takes no space: binding records the element, binds itself to it and
 * sets itself to GONE, and it reports zero for its size. Its lifecycle and style methods are
 * empty.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.wellebex.mobile.dom.Element;

public class Hidden extends View implements Component {
	protected Element element;
	public Hidden(Context context) {
		super(context);
	}
	/**
	 * The handler argument is accepted only to match the other component constructors and is not
	 * stored.
	 */
	public Hidden(Context context,Handler handler) {
		super(context);
	}


	@Override
	public int getRealWidth() {
		return 0;
	}

	@Override
	public int getRealHeight() {
		return 0;
	}

	@Override
	public void initComponent(Context context) {

	}

	@Override
	public void destoryComponent() {
	}

	@Override
	public void updateComponent() {

	}

	@Override
	public void bindElement(Element element) {
		this.element = element;
		this.element.bindView(this);
		this.setVisibility(View.GONE);
	}

	@Override
	public void unbindElement() {
	}

	@Override
	public void applyStyle() {
	}

	@Override
	public void releaseResouces() {
	}

	@Override
	public Element getBindedElement() {
		return element;
	}
}

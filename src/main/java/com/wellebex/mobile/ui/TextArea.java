/*
 * Turns Input's single-line field into a multi-line one that is at least three lines tall with
 * text starting at the top left. It also undoes the two Input settings, the Enter key listener and
 * the single-line type, that binding and styling would otherwise bring back.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;

import com.wellebex.mobile.dom.Element;

/**
 * The view of {@code <textarea>}: a multi-line Input. Like Input it stores its text in the
 * element's value attribute on blur, which is what submit sends, and shows the value attribute
 * again on updateView (reset empties the attribute and calls updateView).
 */
public class TextArea extends Input {

	public TextArea(Context context, Handler handler) {
		super(context, handler);
		setSingleLine(false);
		// No ellipsis, so long text wraps instead of being cut off at the end.
		setEllipsize(null);
		setMinLines(3);
		setGravity(Gravity.TOP | Gravity.LEFT);
	}

	/**
	 * Input hides the keyboard on Enter; here Enter starts a new line, so that listener is taken
	 * off again.
	 */
	@Override
	public void bindElement(Element element) {
		super.bindElement(element);
		setOnKeyListener(null);
	}

	/**
	 * A type attribute makes Input set a single-line text type; the field stays multi-line.
	 */
	@Override
	public void applyStyle() {
		super.applyStyle();
		setSingleLine(false);
	}
}

/*
 * Gives script elements their own type so Document.getScriptById can return them typed; it adds no
 * behavior.
 */
package com.wellebex.mobile.dom;

/**
 * A script element. With type="text/function" it holds a named script that eval(id) runs; the
 * parser gives it one text child holding the whole body.
 */
public class ScriptElement extends Element {

	public ScriptElement(String tagName) {
		super(tagName);
	}
}

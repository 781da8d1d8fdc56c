package com.wellebex.mobile.ui.jsinterface;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.wellebex.mobile.dom.Element;

/**
 * The object a web view element hands to its page as "js". The page can run HSML script on behalf
 * of the element, as the element's own attributes would: for example
 * {@code js.execute("goto('next.hsml')")}.
 */
public class JavaScriptInterface {

	private final Element element;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public JavaScriptInterface(Element element) {
		this.element = element;
	}

	/**
	 * The page calls in on the web view's bridge thread; the script is handed to
	 * ScriptExecutor.execute1 (the entry for calls from outside the page, which leaves the keyboard
	 * alone) on the main thread, where the other scripts are parsed too.
	 */
	@JavascriptInterface
	public void execute(final String script) {
		handler.post(new Runnable() {
			public void run() {
				element.ownerDocument.scriptExecutor.execute1(element, script);
			}
		});
	}
}

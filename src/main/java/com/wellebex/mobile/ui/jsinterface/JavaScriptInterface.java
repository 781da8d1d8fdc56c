/*
 * Gives the page in a web view one entry point back into HSML. Each call is moved to the main
 * thread. There the origin of the page the web view shows is compared with the HSML page's origin
 * and with the element's own http or https url, and the script runs only on a match.
 */
package com.wellebex.mobile.ui.jsinterface;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellebex.mobile.dom.Element;

import java.net.URI;

/**
 * The object a web view element hands to its page as "js". The page can run HSML script on behalf
 * of the element, as the element's own attributes would: for example
 * {@code js.execute("goto('next.hsml')")}.
 */
public class JavaScriptInterface {

	private final Element element;
	/**
	 * Bound to the main looper, so calls made on the bridge thread are carried over to the main
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public JavaScriptInterface(Element element) {
		this.element = element;
	}

	/**
	 * The page calls in on the web view's bridge thread; the script is handed to
	 * ScriptExecutor.executeKeepingKeyboard (the entry for calls from outside the page, which leaves the keyboard
	 * alone) on the main thread, where the other scripts are parsed too. Only a page that the web
	 * view shows from the HSML page's own origin (its server, or the app's assets for a local
	 * page) or from the origin of the element's own http(s) url may run script; a call from any
	 * other site is dropped.
	 */
	@JavascriptInterface
	public void execute(final String script) {
		handler.post(new Runnable() {
			public void run() {
				View view = element.getView();
				// For a view that is not a WebView the shown origin comes from an empty string,
				// and a WebView with no url gives the text "null".
				String shown = origin(Uri.parse(view instanceof WebView ? String.valueOf(((WebView) view).getUrl()) : ""));
				URI page = element.ownerDocument.url;
				String own = element.getAttribute("url");
				// Example: with the HSML page on an https server, a shown page from the same host
				// and port over https may run script; the same host over http differs in scheme
				// and is dropped. Case is ignored.
				if (page != null && (shown.equalsIgnoreCase(origin(Uri.parse(page.toString())))
						|| own != null && (own.startsWith("http:") || own.startsWith("https:"))
								&& shown.equalsIgnoreCase(origin(Uri.parse(own))))) {
					element.ownerDocument.scriptExecutor.executeKeepingKeyboard(element, script);
				}
			}
		});
	}

	/** The scheme and authority of u, which tell one site from another. */
	private static String origin(Uri u) {
		return u.getScheme() + "://" + u.getEncodedAuthority();
	}
}

/*
 * Drives the launched app through its page jobs: frames, the shipped guide, pop pages, includes
 * and the web view's script bridge. Each test builds a small site with site(), launches it through
 * LaunchedApp, then taps views or runs script and polls with waitFor until the app thread has done
 * the work. Base.panel, Base.rendererContext and the pop panel are the shared state read back for
 * the checks. tearDown stops the app after every test, so each launch starts fresh.
 */
package com.wellebex.mobile.hsbrowser;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.find;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.tap;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellebex.mobile.ui.HSMLPanel;
import com.wellebex.mobile.ui.jsinterface.JavaScriptInterface;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page jobs of the running app: iframes, the guide, pop pages and includes. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Stops the app after every test so the next launch() starts from nothing; the guide test also
	 * relies on stop() keeping what marks the guide as seen.
	 */
	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
	}

	/**
	 * Every page shares the same frame: an onbackkey that writes 'ran' into hidden 'back', the
	 * pages.css sheet and a fixed set of side pages; f1 goes to f3 inside its frame, f2 goes to b
	 * in the parent, and pop closes itself.
	 */
	private static File site(String page, String body) throws Exception {
		return LaunchedApp.site("pagestest/" + page, "<hsml onbackkey=\"setValue('back','ran')\">"
				+ "<style src=\"pages.css\"/><body><hidden id=\"back\"/>" + body + "</body></hsml>",
				"pagestest/pages.css", "button { width: 200px; height: 40px; }"
						+ " iframe { width: 300px; height: 200px; }",
				"pagestest/f1.hsml", "<hsml><body><button value=\"F1\" onclick=\"goto('f3.hsml')\"/></body></hsml>",
				"pagestest/f2.hsml", "<hsml><body><button value=\"F2\" onclick=\"goto('b.hsml','parent','')\"/></body></hsml>",
				"pagestest/f3.hsml", "<hsml><body><button value=\"F3\"/></body></hsml>",
				"pagestest/b.hsml", "<hsml><body><button value=\"B\"/></body></hsml>",
				"pagestest/pop.hsml", "<hsml><body><button value=\"Close\" onclick=\"close()\"/></body></hsml>",
				"pagestest/inc.hsml", "<button value=\"Included\"/>");
	}

	/** goto inside the frame, goto with the frame's name as target, and goto to the parent all land. */
	@Test
	public void frameGotosLandInTheFrameAndInItsParent() throws Exception {
		// The iframe named fr starts on f1; the outer button sends f2 to fr by name, not from
		// inside the frame.
		launch(site("frame.hsml", "<iframe name=\"fr\" src=\"f1.hsml\"/>"
				+ "<button value=\"To F2\" onclick=\"goto('f2.hsml','fr')\"/>"), "pagestest/frame.hsml");
		waitFor(() -> find(Base.panel, "F1") != null);
		tap(find(Base.panel, "F1"));
		waitFor(() -> find(Base.panel, "F3") != null);
		// Once f3 shows, the open panel is the frame's panel; it is kept to check that the
		// named-target goto reuses the same panel.
		HSMLPanel frame = Base.rendererContext.openPanel;
		assertEquals(LaunchedApp.url("pagestest/f3.hsml"), frame.getDocument().url.toString());
		tap(find(Base.panel, "To F2"));
		waitFor(() -> find(Base.panel, "F2") != null);
		// The goto aimed at 'fr' from the outer page landed in the very same frame panel, not in a
		// new one.
		assertSame(frame, Base.rendererContext.openPanel);
		tap(find(Base.panel, "F2"));
		waitFor(() -> find(Base.panel, "B") != null);
		// goto with target 'parent' replaces the whole outer page: the open panel is the main
		// panel again and the outer button is gone.
		assertSame(Base.panel, Base.rendererContext.openPanel);
		assertNull(find(Base.panel, "To F2"));
	}

	/** The shipped guide shows over the first home page, closes on its button, and not again. */
	@Test
	public void guideShowsOnceOverTheFirstPageAndCloses() throws Exception {
		File site = site("guide.hsml", "<button value=\"Home\"/>");
		launch(site, "pagestest/guide.hsml");
		// The guide is shown as a pop panel over the home page, so it is read from the renderer
		// context straight after launch.
		HSMLPanel guide = Base.rendererContext.getPopPanel();
		waitFor(() -> find(guide, "Start") != null);
		assertNotNull(find(guide, "Welcome to HSBrowser"));
		tap(find(guide, "Start"));
		waitFor(() -> Base.rendererContext.getPopPanel() == null);
		assertNotNull(find(Base.panel, "Home"));
		// The next start of the same version shows no guide.
		LaunchedApp.stop();
		// Same site, fresh launch: the pop panel is checked at once, without waiting, so no guide
		// may be shown at this point.
		launch(site, "pagestest/guide.hsml");
		assertNull(Base.rendererContext.getPopPanel());
	}

	/** After close() of a pop page the back key runs the page's onbackkey again. */
	@Test
	public void backAfterClosingAPopRunsOnbackkey() throws Exception {
		// An empty body still gets the onbackkey and the hidden 'back' field from site().
		launch(site("open.hsml", ""), "pagestest/open.hsml");
		run("open('pop.hsml')");
		waitFor(() -> Base.rendererContext.getPopPanel() != null
				&& find(Base.rendererContext.getPopPanel(), "Close") != null);
		tap(find(Base.rendererContext.getPopPanel(), "Close"));
		waitFor(() -> Base.rendererContext.getPopPanel() == null);
		// The key goes straight to the activity, as a hardware back press would.
		LaunchedApp.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		// Only the page's onbackkey writes 'ran', so this wait proves the back key reached the
		// page and not the closed pop.
		waitFor(() -> "ran".equals(value("back")));
	}

	/** An include is replaced in place by the fragment it names. */
	@Test
	public void includeShowsItsFragmentInPlace() throws Exception {
		launch(site("include.hsml", "<button value=\"Before\"/><include src=\"inc.hsml\"/>"
				+ "<button value=\"After\"/>"), "pagestest/include.hsml");
		waitFor(() -> find(Base.panel, "Included") != null);
		View included = find(Base.panel, "Included");
		// All three buttons must share this container for the index checks below.
		ViewGroup box = (ViewGroup) included.getParent();
		// Consecutive indices, Before then Included then After, show the fragment took the
		// include's place with no wrapper view around it.
		assertEquals(box.indexOfChild(find(Base.panel, "Before")) + 1, box.indexOfChild(included));
		assertEquals(box.indexOfChild(included) + 1, box.indexOfChild(find(Base.panel, "After")));
	}

	/**
	 * A web view's page runs app script through js.execute while it shows the element's own url;
	 * once the web view has gone on to another site, that site's calls are dropped.
	 */
	@Test
	public void webviewBridgeRunsScriptForItsOwnPageOnly() throws Exception {
		launch(site("web.hsml", "<webview id=\"w\" url=\"https://help.example/faq.html\"/>"
				+ "<hidden id=\"done\"/>"), "pagestest/web.hsml");
		// The webview element's view is the platform WebView; the bridge object is looked up from
		// its shadow under the name "js".
		WebView web = (WebView) LaunchedApp.page().getElementById("w").getView();
		JavaScriptInterface js = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("js");
		// The web view still shows its own url, so this call runs and fills 'done'.
		js.execute("setValue('done','own')");
		waitFor(() -> "own".equals(value("done")));
		web.loadUrl("http://elsewhere.example/");
		// The web view now points elsewhere, so this call should be dropped; idling the main
		// looper lets it run if it was queued after all.
		js.execute("setValue('done','other')");
		shadowOf(Looper.getMainLooper()).idle();
		web.loadUrl("https://help.example/faq.html");
		// Back on its own url, calls run again; 'back' is the marker that this later call ran, and
		// 'done' still holding 'own' proves the 'other' call never did.
		js.execute("setValue('back','after')");
		waitFor(() -> "after".equals(value("back")));
		assertEquals("own", value("done"));
	}
}

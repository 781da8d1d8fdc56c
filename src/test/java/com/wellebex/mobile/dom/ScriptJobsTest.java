/*
 * Serves a site to the launched app, starts HSBrowser and waits for its first page. It then sets a
 * button's onclick to script calls and fires it, watching the window map of the browser engine's
 * root widget. gotoHTML must add a window whose view gets attached, and clearHTMLWindow must
 * detach it, leave only the root window and raise no script error alert.
 */
package com.wellebex.mobile.dom;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.LaunchedApp;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zywx.wbpalmstar.engine.EBrowserWindow;

/** Script functions of a page shown by the launched app, run as the page's onclick runs them. */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the served site's index page, and tearDown stops the app again.
		LaunchedApp.serve(new File("stubs/site"), "p2pBank/T_INDEX.hsml");
	}

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
	}

	/** clearHTMLWindow runs on the script thread; the engine closes the windows' views on the UI thread. */
	@Test
	public void clearHTMLWindowClosesTheEngineWindowsOpenedByGotoHTML() throws Exception {
		HSBrowser activity = Robolectric.buildActivity(HSBrowser.class).setup().get();
		// The page loads asynchronously, so the test waits until its document has a button.
		waitFor(() -> Base.panel.getDocument() != null
				&& Base.panel.getDocument().getFirstElementByTagName("button") != null);
		Element button = Base.panel.getDocument().getFirstElementByTagName("button");
		// mWindMap is the engine's live map, so later reads see windows added and removed.
		Map<String, EBrowserWindow> windows = activity.mBrowser
				.getWidget(activity.mBrowser.getRootWidget().m_appId).getWindowStack().mWindMap;

		button.setAttribute("onclick", "gotoHTML('w1','0','page.html','0','0','0','0','index')");
		button.onclick();
		// The window must both be in the map and have its main view attached before it can be
		// closed.
		waitFor(() -> windows.containsKey("w1") && windows.get("w1").getMainView().getParent() != null);
		EBrowserWindow w1 = windows.get("w1");

		button.setAttribute("onclick", "clearHTMLWindow()");
		button.onclick();
		waitFor(() -> w1.getMainView().getParent() == null);
		// A failing function would show the script error alert from the script thread.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the root window remains after clearHTMLWindow.
		assertEquals("[root]", windows.keySet().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

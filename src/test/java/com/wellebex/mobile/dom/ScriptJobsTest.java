package com.wellebex.mobile.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellebex.mobile.css.CommonStyleSheet;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.HSRendererContext;
import com.wellebex.mobile.jfm.R;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zywx.wbpalmstar.engine.EBrowserWindow;

import pageserver.PageServer;

/** Script functions of a page shown by the launched app, run as the page's onclick runs them. */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest {

	private PageServer server;

	@Before
	public void setUp() throws Exception {
		server = new PageServer(0, new File("stubs/site"), RuntimeEnvironment.getApplication()
				.getString(R.string.wellebex)).start();
		System.setProperty("hsbrowser.initpath", "http://127.0.0.1:" + server.getPort()
				+ "/p2pBank/T_INDEX.hsml");
		HSRendererContext.isHomePage = true;
		CommonStyleSheet.styleUri = null;
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		System.clearProperty("hsbrowser.initpath");
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** clearHTMLWindow runs on the script thread; the engine closes the windows' views on the UI thread. */
	@Test
	public void clearHTMLWindowClosesTheEngineWindowsOpenedByGotoHTML() throws Exception {
		HSBrowser activity = Robolectric.buildActivity(HSBrowser.class).setup().get();
		waitFor(() -> Base.panel.getDocument() != null
				&& Base.panel.getDocument().getElementsByTagName2("button") != null);
		Element button = Base.panel.getDocument().getElementsByTagName2("button");
		Map<String, EBrowserWindow> windows = activity.mBrowser
				.getWidget(activity.mBrowser.getRootWidget().m_appId).getWindowStack().mWindMap;

		button.setAttribute("onclick", "gotoHTML('w1','0','page.html','0','0','0','0','index')");
		button.onclick();
		waitFor(() -> windows.containsKey("w1") && windows.get("w1").getMainView().getParent() != null);
		EBrowserWindow w1 = windows.get("w1");

		button.setAttribute("onclick", "clearHTMLWindow()");
		button.onclick();
		waitFor(() -> w1.getMainView().getParent() == null);
		// A failing function would show the script error alert from the script thread.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[root]", windows.keySet().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

/*
 * Exercises moving between pages in the running app: reload, back to cached pages, child removal,
 * linkClicked forms, form submit, background exit scheduling, engine windows, headbar buttons and
 * desktop paging. Each test builds a site with the site helper, whose first page a.hsml takes the
 * test's attributes and body and whose b.hsml is a cached page with Back and Web buttons. It
 * launches on a.hsml and drives the page through scripts, taps and key events. tearDown stops the
 * server and restores the standard flag that one test turns off.
 */
package com.wellebex.mobile.hsbrowser;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.activity;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.find;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.tap;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.mobile.css.CommImageStore;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.ui.Desktop;

import java.io.File;
import java.net.URI;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zywx.wbpalmstar.engine.EBrowserWindow;

/** Moving between pages and the app's background and engine hooks, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
		// headbarButtonsRunTheirScripts sets standard to false before launching, so it is set back
		// here for the tests that follow.
		ActivityStore.standard = true;
	}

	/** A site: the first page a.hsml with these hsml attributes and body, and a cached page b.hsml. */
	private static File site(String hsml, String body) throws Exception {
		// The sheet gives buttons and the desktop fixed sizes, so find and tap see them and the
		// first page can replace the splash once the sheet loads.
		return LaunchedApp.site("navigationtest/a.hsml", "<hsml " + hsml + ">"
				+ "<style src=\"nav.css\"/><body>" + body + "</body></hsml>",
				"navigationtest/nav.css", "button { width: 200px; height: 40px; }"
						+ " desktop { width: 300px; height: 100px; }",
				"navigationtest/b.hsml", "<hsml id=\"b\" cache=\"true\"><body>"
						+ "<button value=\"Back\" onclick=\"back('a')\"/>"
						+ "<button value=\"Web\" onclick=\"gotoHTML('x','0','x.html','b')\"/>"
						+ "</body></hsml>");
	}

	@Test
	public void reloadRunsOnhsmlloadAgain() throws Exception {
		// onhsmlload adds one to n on every load, so n reads 1 after the launch and 2 after one
		// reload.
		launch(site("onhsmlload=\"setValue('n',plus(getValue('n'),'1'))\"",
				"<hidden id=\"n\" value=\"0\"/>"), "navigationtest/a.hsml");
		waitFor(() -> "1".equals(value("n")));
		run("reload()");
		waitFor(() -> "2".equals(value("n")));
	}

	/** back(id) shows the cached page again, the same document with what was typed in it. */
	@Test
	public void backToACachedPageKeepsItsState() throws Exception {
		launch(site("id=\"a\" cache=\"true\"", "<input id=\"f\"/>"
				+ "<button value=\"To B\" onclick=\"goto('b.hsml')\"/>"), "navigationtest/a.hsml");
		StyledDocument a = page();
		run("setValue('f','typed')");
		// The value is set by the page's script thread, so the test waits for it before leaving
		// the page.
		waitFor(() -> "typed".equals(value("f")));
		tap(find(Base.panel, "To B"));
		waitFor(() -> find(Base.panel, "Back") != null);
		tap(find(Base.panel, "Back"));
		// The typed text shown again proves the cached view came back, and assertSame proves it is
		// the same document.
		waitFor(() -> find(Base.panel, "typed") != null);
		assertSame(a, page());
	}

	@Test
	public void removeChildTakesOneChildAndRemoveChildrenTheRest() throws Exception {
		launch(site("", "<div id=\"box\"><button id=\"c1\" value=\"C1\"/><button id=\"c2\" value=\"C2\"/>"
				+ "<button id=\"c3\" value=\"C3\"/></div>"), "navigationtest/a.hsml");
		run("removeChild('box','c1')");
		// The removed child goes from both the screen and the document, while its siblings stay.
		waitFor(() -> find(Base.panel, "C1") == null);
		assertNull(page().getElementById("c1"));
		assertNotNull(find(Base.panel, "C2"));
		run("removeChildren('box')");
		waitFor(() -> find(Base.panel, "C2") == null && find(Base.panel, "C3") == null);
		assertNull(page().getElementById("c3"));
		// removeChildren empties box but keeps box itself in the document.
		assertNotNull(page().getElementById("box"));
	}

	/** Both linkClicked forms hand their from to the page they load; an unknown pos loads nothing. */
	@Test
	public void linkClickedKeepsFromAndIgnoresAnUnknownPos() throws Exception {
		launch(site("", ""), "navigationtest/a.hsml");
		// The form taking an int passes 2 on as the from of the page it loads, here b.hsml.
		Base.rendererContext.linkClicked(page().getFirstElementByTagName("body"), URI.create("b.hsml"), "self", 2);
		waitFor(() -> find(Base.panel, "Back") != null);
		assertEquals(2, page().from);
		// The form taking a String and an int loads a.hsml again, with from still 2.
		Base.rendererContext.linkClicked(page().getFirstElementByTagName("body"), URI.create("a.hsml"), "self", "", 2);
		waitFor(() -> find(Base.panel, "Back") == null);
		StyledDocument a = page();
		assertEquals(2, a.from);
		// "top" is a pos the app does not know, so nothing loads and there is nothing to wait for.
		Base.rendererContext.linkClicked(page().getFirstElementByTagName("body"), URI.create("b.hsml"), "top", "");
		long end = System.currentTimeMillis() + 1000;
		// Instead the test runs the looper for one second of wall-clock time and then checks that
		// the page is still the same document.
		waitFor(() -> System.currentTimeMillis() > end);
		assertSame(a, page());
	}

	/** submit(form,'true') on a page that is no pop loads the answer in the page's own panel. */
	@Test
	public void submitClosingTheWindowOutsideAPopShowsTheAnswer() throws Exception {
		launch(site("", "<form id=\"f\" action=\"submit.hsml\"><hidden name=\"u\" value=\"bob\"/></form>"),
				"navigationtest/a.hsml");
		run("submit('f','true')");
		// The page server echoes the posted field, so "u=bob" on screen means the answer loaded.
		waitFor(() -> find(Base.panel, "u=bob") != null);
		// openPanel still being Base.panel shows that the answer replaced the page in its own
		// panel and opened no new one.
		assertSame(Base.panel, Base.rendererContext.openPanel);
	}

	/** Going to the background with BGTimer set schedules the exit; coming back cancels it. */
	@Test
	public void stopSchedulesTheExitAndRestartCancelsIt() throws Exception {
		launch(site("", ""), "navigationtest/a.hsml");
		run("setBGTimer('1.5')");
		// The timer is given in minutes: '1.5' becomes 1.5 x 60000 = 90000 ms.
		waitFor(() -> ActivityStore.killThreadMillTime == 90000);
		// What the system calls as the app goes to the background and comes back.
		Instrumentation instrumentation = new Instrumentation();
		// exitAt is read before onStop, using the same uptime clock the looper uses to schedule
		// the exit.
		Duration exitAt = Duration.ofMillis(SystemClock.uptimeMillis() + 90000);
		// onStop shows the background toast, which includes the timer text "1.5", and posts the
		// exit to the main looper 90000 ms ahead.
		instrumentation.callActivityOnStop(activity);
		assertEquals(activity.getString(R.string.backtitle) + activity.getString(R.string.appname)
				+ activity.getString(R.string.backrun) + "1.5" + activity.getString(R.string.backclose),
				ShadowToast.getTextOfLatestToast());
		assertEquals(exitAt, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
		// Never idle up to exitAt here: the exit would end the test JVM.
		instrumentation.callActivityOnRestart(activity);
		// After onRestart the latest scheduled task is earlier than exitAt, which shows the exit
		// task is gone.
		assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().compareTo(exitAt) < 0);
		// The state a new process starts with.
		HSRendererContext.isStop = false;
	}

	/** A page's gotoHTML opens its engine window hidden; back('x.html') shows it. */
	@Test
	public void gotoHTMLPreloadsAHiddenWindowThatBackShows() throws Exception {
		launch(site("id=\"a\" cache=\"true\"", "<button value=\"To B\" onclick=\"goto('b.hsml')\"/>"),
				"navigationtest/a.hsml");
		tap(find(Base.panel, "To B"));
		EBrowserWindow[] x = new EBrowserWindow[1];
		// The test waits until the root widget holds an engine window named "x" for the app's id.
		waitFor(() -> (x[0] = activity.mBrowser.getWidget(activity.mBrowser.getRootWidget().m_appId)
				.getEBrowserWindow("x")) != null);
		assertEquals(View.GONE, x[0].getMainView().getVisibility());
		// cwFlag is still 0 while the window is hidden; back('x.html') sets it to 1.
		assertEquals(0, activity.cwFlag);
		run("back('x.html')");
		waitFor(() -> activity.cwFlag == 1);
		assertEquals(View.VISIBLE, x[0].getMainView().getVisibility());
		// The app's own screen went back to the page under b.
		waitFor(() -> find(Base.panel, "To B") != null);
	}

	/**
	 * The headbar's right text runs onclickright; its onclickleft is the page's back key. Its
	 * default back image, which a scale that leaves it as it is (as a 1x1 image has) keeps, is
	 * cached unrecycled.
	 */
	@Test
	public void headbarButtonsRunTheirScripts() throws Exception {
		// This is set before launch so that it applies while the page and its headbar are built.
		ActivityStore.standard = false;
		launch(site("", "<headbar label=\"Title\" textright=\"Save\" onclickright=\"setValue('done','right')\""
				+ " onclickleft=\"setValue('done','left')\"/><hidden id=\"done\"/>"),
				"navigationtest/a.hsml");
		assertNotNull(find(Base.panel, "Title"));
		tap(find(Base.panel, "Save"));
		waitFor(() -> "right".equals(value("done")));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		waitFor(() -> "left".equals(value("done")));
		// The default back image is cached under this file URI, so the test can wait for it and
		// then check that it was not recycled.
		URI back = new URI("file:///img/ic_back@2x.png");
		waitFor(() -> CommImageStore.containsImage(back));
		assertFalse(CommImageStore.get(back).isRecycled());
	}

	/** Each item's div is a desktop page as wide as the desktop; a long swipe turns one page. */
	@Test
	public void desktopShowsItemDivsAsPagesAndSwipesOnePage() throws Exception {
		launch(site("", "<desktop id=\"d\" pagingenabled=\"true\"><item><div id=\"p1\"><button value=\"P1\"/></div></item>"
				+ "<item><div id=\"p2\"><button value=\"P2\"/></div></item></desktop>"), "navigationtest/a.hsml");
		Desktop desktop = (Desktop) page().getElementById("d").getView();
		View p1 = page().getElementById("p1").getView();
		View p2 = page().getElementById("p2").getView();
		assertTrue(desktop.getRealWidth() > 0);
		// Each item's div is laid out as wide as the desktop's real width, and p2 starts where p1
		// ends.
		assertEquals(desktop.getRealWidth(), p1.getWidth());
		assertEquals(p1.getRight(), p2.getLeft());
		long t = SystemClock.uptimeMillis();
		// The swipe crosses the desktop at mid-height, from 10 px inside the right edge to x = 10.
		int w = desktop.getWidth(), y = desktop.getHeight() / 2;
		desktop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		// For a width of 300 the press is at 290, the moves go 270, 250, and so on down to 30 in
		// steps of 20, and the release is at 10.
		for (int x = w - 30; x > 10; x -= 20) {
			desktop.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		desktop.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
		// Turning exactly one page leaves scrollX equal to one page width, the desktop's real
		// width.
		waitFor(() -> desktop.getScrollX() == desktop.getRealWidth());
	}
}

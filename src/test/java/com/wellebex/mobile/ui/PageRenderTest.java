/*
 * Renders a page two ways. The first test builds the document and panel by hand, without the
 * launched app: it parses inline markup, creates the content view, stops the script thread, then
 * measures and lays out at 400 by 600 and checks the view class and size of each tag. The second
 * launches the app on a generated site and works a panview, a paging span and an autoscrolling
 * span. tearDown stops the launched app after each test.
 */
package com.wellebex.mobile.ui;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.HSRendererContext;
import com.wellebex.mobile.hsbrowser.LaunchedApp;
import com.wellebex.mobile.parser.DefaultParserHandler;
import com.wellebex.mobile.parser.Parser;

import java.net.URI;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page rendered by HSMLPanel: built-in tags, a UIConfig tag and an embed become the view tree,
 * sized from the inline styles against the panel's size.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRenderTest {

	@Test
	public void pageBecomesViewTreeSizedFromStyles() throws Exception {
		Handler handler = new Handler(Looper.getMainLooper());
		// The renderer's wait dialog sizes itself from the activity's window.
		Base.activity = Robolectric.buildActivity(HSBrowser.class).get();
		// No net client or panel is given; this test neither sends nor navigates.
		HSRendererContext context = new HSRendererContext(null, null,
				RuntimeEnvironment.getApplication(), handler);
		StyledDocument doc = new StyledDocument(context);
		doc.url = new URI("http://127.0.0.1/p.hsml");
		Parser parser = new Parser("<hsml><body style=\"padding:0 10px\">"
				+ "<div id=\"d\" style=\"width:50%;height:100px\">"
				+ "<span id=\"s\"><input id=\"i\" style=\"width:40px\"/></span>"
				+ "<form id=\"f\" style=\"height:30px\"><hidden id=\"h\"/></form>"
				+ "<blink id=\"b\"/><embed id=\"e\" classid=\"pie\" style=\"width:60px\"/>"
				+ "</div></body></hsml>");
		parser.whiteignore = true;
		parser.setParserHandler(new DefaultParserHandler(doc));
		parser.parse();

		HSMLPanel panel = new HSMLPanel(RuntimeEnvironment.getApplication(), handler);
		panel.createContentView(doc);
		// The script thread is stopped right after rendering; the checks below read only views.
		doc.scriptExecutor.scriptExecutorThread.stop();
		// Exact specs fix the panel at 400 by 600, the basis for the percent and pixel sizes
		// checked below.
		panel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		panel.layout(0, 0, 400, 600);
		// A load of no document leaves the page.
		panel.loadView(null);
		// Runs what createContentView and loadView posted before the views are read.
		shadowOf(Looper.getMainLooper()).idle();

		View body = doc.getFirstElementByTagName("body").getView();
		assertTrue(body instanceof VContainer);
		assertSame(panel.contentView, body.getParent());
		View div = view(doc, "d");
		assertTrue(div instanceof VScrollContainer);
		// 50% of the body's 400 less its 10 + 10 padding.
		assertEquals(190, div.getMeasuredWidth());
		assertEquals(100, div.getMeasuredHeight());
		assertTrue(view(doc, "s") instanceof HScrollContainer);
		assertTrue(view(doc, "i") instanceof Input);
		assertEquals(40, view(doc, "i").getMeasuredWidth());
		View form = view(doc, "f");
		// assertSame on the class requires exactly Box, not a subclass.
		assertSame(Box.class, form.getClass());
		assertEquals(30, form.getMeasuredHeight());
		// The hidden field is placed inside its form's view.
		assertSame(form, view(doc, "h").getParent());
		// blink gets no view at all.
		assertNull(view(doc, "b"));
		assertTrue(view(doc, "e") instanceof Pie);
		assertEquals(60, view(doc, "e").getMeasuredWidth());
		// The embed sits in the scroll container's inner content view, not in the container
		// itself.
		assertSame(((VScrollContainer) div).contentView, view(doc, "e").getParent());
		// Cleared so later tests start without this activity.
		Base.activity = null;
	}

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
	}

	/**
	 * In the running app: a panview with no endOriginY renders; a pager whose component is
	 * destroyed before its page timer's tick (8 s) stays; a span whose autoscroll is switched off
	 * and on scrolls again.
	 */
	@Test
	public void layoutTagsKeepWorkingOnTheirAttributes() throws Exception {
		// Two 200-pixel buttons in a 100-pixel span leave it room to scroll.
		launch(site("pagerendertest/p.hsml", "<hsml><style src=\"p.css\"/><body><panview id=\"pan\"/>"
				+ "<span id=\"pager\" showpagedot=\"true\"><div/><div/></span>"
				+ "<span id=\"s\" autoscroll=\"true\" style=\"width:100px\"><button value=\"A\"/>"
				+ "<button value=\"B\"/></span></body></hsml>",
				"pagerendertest/p.css", "button { width: 200px; height: 40px; }"), "pagerendertest/p.hsml");
		assertTrue(view(page(), "pan") instanceof HsPanView);
		((HsHorizotalContainer) view(page(), "pager")).destoryComponent();
		// The pager was destroyed on the line above; 9 s of idling runs past its 8 s page timer,
		// whose tick must find it gone without failing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));

		Element s = page().getElementById("s");
		HScrollContainer span = (HScrollContainer) s.getView();
		s.setAttribute("autoscroll", "false");
		span.applyStyle();
		// The sleep and idle let any scroll in flight settle before x records where the span
		// stopped.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		int x = span.getScrollX();
		s.setAttribute("autoscroll", "true");
		span.applyStyle();
		// After autoscroll is back on, any change in scroll position shows scrolling has resumed.
		waitFor(() -> span.getScrollX() != x);
	}

	private static View view(StyledDocument doc, String id) {
		return doc.getElementById(id).getView();
	}
}

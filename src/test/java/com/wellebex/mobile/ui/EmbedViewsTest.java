/*
 * Launches one page holding a tabbar, a cardview, a pie, a roundprogress ring, a gesture lock and
 * a second tabbar with a favorite tab. Each test then checks one embed's view by finding its text,
 * drawing it onto a recording canvas, or sending it touch events. setUp writes the favorite tab's
 * saved-selection file before the launch so that it exists when the page is built, and tearDown
 * stops the app. The helpers view, drawn and stroke turn an element id into its Android view, a
 * view into the ShadowLegacyCanvas record of what it drew, and circle numbers into a touch stroke.
 * Values that page scripts write are read back from the hidden done element.
 */
package com.wellebex.mobile.ui;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.find;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.tap;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.LaunchedApp;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.parser.DefaultParserHandler;
import com.wellebex.mobile.parser.Parser;
import com.wellebex.mobile.tool.DeskListStore;
import com.wellebex.mobile.tool.MD5;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/** The embeds that show their params or attributes and run the page's scripts, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class EmbedViewsTest {

	@Before
	public void setUp() throws Exception {
		// A selection saved on an earlier visit, for the favorite tab.
		try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication()
				.openFileOutput("embedviewstest.plist", 0))) {
			// One DeskListStore entry, written as the serialized ArrayList form that the store
			// file holds.
			out.writeObject(new ArrayList<>(Arrays.asList(new DeskListStore("products", null, "P", null))));
		}
		// Pie params 1, 0, x and 3 test which values count; minpwd 4 sets the lock's shortest
		// pattern; the fav tab's nested params name a function document, the store file written
		// above, and a menu id.
		launch(site("embedviewstest/embeds.hsml", "<hsml><style src=\"embeds.css\"/><body>"
				+ "<embed id=\"tabs\" classid=\"tabbar\" style=\"height:50px\">"
				+ "<param value=\"Home\" img=\"img/f_add.png\" onclick=\"setValue('done','home')\"/>"
				+ "<param value=\"Mine\" img=\"img/f_add.png\" onclick=\"setValue('done','mine')\"/></embed>"
				+ "<embed id=\"cards\" classid=\"cardview\" style=\"height:200px\">"
				+ "<param type=\"Debit\" imgsrc=\"img/f_add\" cardnumber=\"6222 0001\" balance=\"10.00\" value=\"c1\"/>"
				+ "<param type=\"Credit\" cardnumber=\"6222 0002\" balance=\"20.00\" value=\"c2\""
				+ " isdefault=\"true\"/></embed>"
				+ "<embed id=\"pie\" classid=\"pie\" style=\"width:300px;height:100px\">"
				+ "<param value=\"1\" name=\"A\"/><param value=\"0\" name=\"zero\"/>"
				+ "<param value=\"x\" name=\"bad\"/><param value=\"3\" name=\"B\"/></embed>"
				+ "<embed id=\"ring\" classid=\"roundprogress\" value=\"25\" style=\"width:100px;height:100px\"/>"
				+ "<embed id=\"lock\" classid=\"gesturelock\" minpwd=\"4\" oncomplete=\"setValue('done','lock')\""
				+ " style=\"width:300px;height:300px\"/>"
				+ "<embed id=\"fav\" classid=\"tabbar\" style=\"height:50px\"><param value=\"T1\"/>"
				+ "<param value=\"T2\"/><param value=\"Fav\"><param source=\"file:///embedviewstest/funcs.hsml\""
				+ " store=\"embedviewstest.plist\"><param menuid=\"count\" stable=\"true\"/></param></param></embed>"
				+ "<hidden id=\"done\"/></body></hsml>",
				"embedviewstest/embeds.css", "embed { width: 300px; }"), "embedviewstest/embeds.hsml");
	}

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
	}

	private static View view(String id) {
		return page().getElementById(id).getView();
	}

	/** What view drew, as the legacy canvas records it. */
	private static ShadowLegacyCanvas drawn(View view) {
		// The bitmap only gives the canvas a size; the shadow records every draw call made on it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return (ShadowLegacyCanvas) shadowOf(canvas);
	}

	@Test
	public void tabbarTapRunsTheTabsScript() {
		// find searches the panel for a view showing Mine; tapping it runs that tab's onclick.
		tap(find(Base.panel, "Mine"));
		waitFor(() -> "mine".equals(value("done")));
	}

	/**
	 * Tabs without img show. The favorite tab's function document (source) is not there at first,
	 * and the saved selection stays out of its popup; once it is there, a tap on its function runs
	 * the onclick on the page, leaving nothing queued on the document's own executor.
	 */
	@Test
	public void favoriteTabShowsItsFunctionsAndRunsTheirOnclick() throws Exception {
		assertNotNull(find(view("fav"), "Fav"));
		// The function document as the bar keeps it once read from the assets.
		StyledDocument funcs = new StyledDocument(Base.rendererContext, true);
		Parser parser = new Parser("<hsml><menu id=\"count\" value=\"Count\""
				+ " onclick=\"setValue('done','fav')\"/></hsml>");
		parser.setParserHandler(new DefaultParserHandler(funcs));
		parser.parse();
		// The cache key is the MD5 of Allfunction followed by the source URL, so saving under it
		// makes the function document present without any file.
		Base.rendererContext.rootPanel.saveCache(
				MD5.getMD5Str("Allfunction" + "file:///embedviewstest/funcs.hsml"), funcs);
		View first = view("fav");
		// reload rebuilds the embed; waiting for a different view object shows that the new bar
		// was built after the cache entry existed.
		run("reload()");
		waitFor(() -> view("fav") != first && find(view("fav"), "Fav") != null);
		tap(find(view("fav"), "Fav"));
		// popupWindow is a private field, so it is read by reflection; it becomes non-null when
		// the tap opens the popup.
		waitFor(() -> ReflectionHelpers.getField(view("fav"), "popupWindow") != null);
		PopupWindow popup = ReflectionHelpers.getField(view("fav"), "popupWindow");
		waitFor(() -> find(popup.getContentView(), "Count") != null);
		// The tap goes to the parent of the Count text, the row that carries the click.
		tap((View) find(popup.getContentView(), "Count").getParent());
		waitFor(() -> "fav".equals(value("done")));
		// An empty queue shows the onclick did not stay on the function document's own executor.
		assertEquals(0, funcs.scriptExecutor.scriptExecutorThread.queue.size());
	}

	/**
	 * Each param is a card, on its imgsrc image or else the plain card background; the default
	 * one is selected and gives the balance and the value.
	 */
	@Test
	public void cardviewShowsTheCardsOfItsParams() {
		View first = (View) find(view("cards"), "6222 0001").getParent();
		View second = (View) find(view("cards"), "6222 0002").getParent();
		// The first card has imgsrc, so its background is not finance_bg; the second has none and
		// uses finance_bg.
		assertNotEquals(R.drawable.finance_bg, shadowOf(first.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.finance_bg, shadowOf(second.getBackground()).getCreatedFromResId());
		assertNotNull(find(view("cards"), "20.00"));
		// The default card, c2, gives the embed's value.
		assertEquals("c2", value("cards"));
	}

	/**
	 * The pie's positive params share 360 degrees (1 and 3 give 90 and 270) with their names as
	 * the legend; the ring sweeps its value's share of 100 from twelve o'clock, printed in the
	 * middle.
	 */
	@Test
	public void pieAndRoundprogressDrawFromTheirParams() {
		ShadowLegacyCanvas pie = drawn(view("pie"));
		assertEquals(4, pie.getArcPaintHistoryCount());
		// Arcs 0 and 2 are the two counted params: 1 of a total of 4 sweeps 90 degrees, and 3 of 4
		// sweeps 270 starting at 90, where the first ended.
		assertEquals(90f, pie.getDrawnArc(0).sweepAngle, 0);
		assertEquals(90f, pie.getDrawnArc(2).startAngle, 0);
		assertEquals(270f, pie.getDrawnArc(2).sweepAngle, 0);
		// Only A and B appear as legend text; zero and bad add none.
		assertEquals(2, pie.getTextHistoryCount());
		assertEquals("B", pie.getDrawnTextEvent(1).text);

		ShadowLegacyCanvas ring = drawn(view("ring"));
		// Android measures arc angles clockwise from three o'clock, so -90 is twelve o'clock; a
		// value of 25 out of 100 sweeps 90 degrees and prints as 25.00%.
		assertEquals(-90f, ring.getDrawnArc(0).startAngle, 0);
		assertEquals(90f, ring.getDrawnArc(0).sweepAngle, 0);
		assertEquals("25.00%", ring.getDrawnTextEvent(0).text);
		// A ring made with the context alone draws as well.
		assertEquals(1, drawn(new RoundProgressBar(Base.activity)).getArcPaintHistoryCount());
	}

	/** A finger's stroke through the lock's circles (0-8, 100 pixels apart on a 300-pixel pad). */
	private static void stroke(View lock, int... circles) {
		long t = SystemClock.uptimeMillis();
		// The loop runs once more than there are circles, so the last pass sends ACTION_UP at the
		// final circle; the first pass is ACTION_DOWN and the rest are ACTION_MOVE.
		for (int i = 0; i <= circles.length; i++) {
			int c = circles[Math.min(i, circles.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == circles.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Circle c sits at column c%3 and row c/3, 50 + 100 pixels times each, so circle 5 is
			// at (250, 150).
			lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50 + 100 * (c % 3),
					50 + 100 * (c / 3), 0));
		}
	}

	/**
	 * Fewer than minpwd points show the error tip, and the pad clears on the UI thread; then a
	 * long enough pattern runs oncomplete. A pad made without a handler takes a setting pattern.
	 */
	@Test
	public void gesturelockRunsOncompleteForMinpwdPointsAndTipsAShorterPattern() throws Exception {
		View lock = view("lock");
		stroke(lock, 0, 1, 2);
		// Three points are fewer than minpwd 4, so the tip is drawn and oncomplete does not run.
		assertEquals("手势密码少于4个节点", drawn(lock).getDrawnTextEvent(0).text);
		Thread.sleep(700);
		// The test thread does not run the main looper during the sleep, so the clear has not run
		// yet and numLine still holds the three points.
		assertEquals(3, ((List<?>) ReflectionHelpers.getField(lock, "numLine")).size());
		assertNull(value("done"));
		// The pad takes a new pattern once it has cleared, half a second later.
		waitFor(() -> {
			stroke(lock, 0, 1, 2, 5);
			return "lock".equals(value("done"));
		});
		// With the pattern accepted, no text is drawn, so the error tip is gone.
		assertEquals(0, drawn(lock).getTextHistoryCount());

		// gesLockType is set on the element before binding, so the new pad binds in setting mode.
		page().getElementById("lock").setAttribute("gesLockType", "setting");
		GestureLockView pad = new GestureLockView(Base.activity);
		pad.bindElement(page().getElementById("lock"));
		// layout gives the pad the 300-pixel size that stroke's circle positions assume.
		pad.layout(0, 0, 300, 300);
		stroke(pad, 0, 1, 2, 5);
		// The key lists the circles in stroke order, joined by |.
		assertEquals("0|1|2|5", pad.getKey());
	}
}

/*
 * Parses small HSML bodies into a StyledDocument bound to an HSRendererContext, fires an element's
 * onclick and takes the Function tree it queued straight off the executor thread's queue. The tree
 * can then be inspected and run on the test thread. The tests cover parsing nested calls and
 * evaluating them, inserting an HSML fragment into both the element tree and the document's flat
 * node list, and a worker thread that still runs a function queued as it goes idle.
 */
package com.wellebex.mobile.dom;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;

import com.wellebex.mobile.dom.script.Function;
import com.wellebex.mobile.dom.script.ScriptExecutor;
import com.wellebex.mobile.dom.script.ScriptExecutorThread;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.HSRendererContext;
import com.wellebex.mobile.parser.DefaultParserHandler;
import com.wellebex.mobile.parser.Parser;

import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Attribute scripts fired by an element, parsed into Function trees and run by the page's
 * ScriptExecutor (its thread is not started: the queued functions are run here one by one).
 * HSRendererContext's wait dialog needs the app's activity, so an unstarted HSBrowser is set as
 * Base.activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementScriptTest {

	@After
	public void tearDown() {
		// Both are static, so they are cleared so as not to reach later tests.
		Base.activity = null;
		HSRendererContext.waitProgressDialog = null;
	}

	private static StyledDocument page(String body) throws Exception {
		// A fresh activity is built for every page, because tearDown clears Base.activity.
		Base.activity = Robolectric.buildActivity(HSBrowser.class).get();
		HSRendererContext context = new HSRendererContext(null, null, Base.activity,
				new Handler(Looper.getMainLooper()));
		StyledDocument doc = new StyledDocument(context);
		doc.url = new URI("http://127.0.0.1/p.hsml");
		Parser parser = new Parser("<hsml><body>" + body + "</body></hsml>");
		parser.whiteignore = true;
		parser.setParserHandler(new DefaultParserHandler(doc));
		parser.parse();
		return doc;
	}

	/**
	 * onclick only queues the parsed function; poll then removes the head of the queue, and
	 * because the worker thread is never started nothing else takes it first.
	 */
	private static Function click(StyledDocument doc, String id) {
		doc.getElementById(id).onclick();
		return doc.scriptExecutor.scriptExecutorThread.queue.poll();
	}

	@Test
	public void ifScriptIsParsedIntoATreeAndRun() throws Exception {
		StyledDocument doc = page("<input id=\"x\" value=\"1\"/><input id=\"t\"/>"
				+ "<button id=\"b\" onclick=\"if(equal(getValue('x'),'1'),setValue('t','y'),setValue('t','z'))\"/>");
		// root is the if call with three arguments: the condition, the then call and the else
		// call.
		Function root = click(doc, "b");

		assertEquals("if", root.funcName);
		assertEquals(3, root.paramerters.size());
		Function equal = (Function) root.paramerters.get(0);
		assertEquals("equal", equal.funcName);
		assertEquals("getValue", ((Function) equal.paramerters.get(0)).funcName);
		// Quoted arguments are stored as plain strings, and nested calls as Function objects.
		assertEquals("x", ((Function) equal.paramerters.get(0)).paramerters.get(0));
		assertEquals("1", equal.paramerters.get(1));
		assertEquals("setValue", ((Function) root.paramerters.get(1)).funcName);

		// x holds 1, so equal is true and the then branch sets t to y.
		doc.scriptExecutor.executeFunction(root);
		assertEquals("y", doc.getElementById("t").getAttribute("value"));
	}

	@Test
	public void insertInnerHSMLAddsAFragmentToTreeAndFlatList() throws Exception {
		StyledDocument doc = page("<div id=\"list\"><input id=\"a\"/></div>"
				+ "<button id=\"b\" onclick=\"insertInnerHSML('list','down','<input id=\\'c\\'/><span id=\\'d\\'><input id=\\'e\\'/></span>')\"/>");
		doc.scriptExecutor.executeFunction(click(doc, "b"));

		Element list = doc.getElementById("list");
		// The flat list keeps document order: the fragment's c, d and d's child e follow list's
		// existing child a and come before b; hsml and body have no id, so they are compared by
		// node name.
		String[] order = { "hsml", "body", "list", "a", "c", "d", "e", "b" };
		for (int i = 0; i < order.length; i++) {
			Element el = (Element) doc.getAllNodes().get(i);
			assertEquals(order[i], i < 2 ? el.nodeName : el.getAttribute("id"));
		}
		assertEquals(order.length, doc.getAllNodes().size());
		assertEquals(3, list.getChildNodes().size());
		Element d = doc.getElementById("d");
		assertSame(list, d.getParentElement());
		assertSame(doc, d.ownerDocument);
		assertSame(d, doc.getElementById("e").getParentElement());
		// getChildNodes counts list's direct children a, c and d (3), while getAllChildSize counts
		// every descendant, adding e for 4.
		assertEquals(4, list.getAllChildSize());
	}

	/** A function queued between the idle worker's empty poll and its wait still runs. */
	@Test
	public void functionQueuedAsTheWorkerGoesIdleRuns() throws Exception {
		AtomicInteger ran = new AtomicInteger();
		// executeFunction only counts its calls, so an empty Function is enough to show that the
		// worker ran it.
		ScriptExecutorThread worker = new ScriptExecutor(page("").getRendererContext()) {
			@Override
			public Object executeFunction(Function function) {
				return ran.incrementAndGet();
			}
		}.scriptExecutorThread;
		// Holding the queue's lock keeps the worker after its empty poll, as a thread switch there would.
		synchronized (worker.queue) {
			// The sleep gives the started worker time to reach the held lock; the function is then
			// queued while the worker is still stopped there, so it runs only if the worker looks
			// at the queue again before waiting.
			worker.start();
			Thread.sleep(500);
			worker.putExecute(new Function());
		}
		// waitFor polls until the single run is seen, and stop ends the thread so it does not
		// outlive the test.
		waitFor(() -> ran.get() == 1);
		worker.stop();
	}
}

/*
 * Helpers shared by the tests: build a temporary site, serve it on a local port, launch HSBrowser
 * on one of its pages, and then drive and inspect the running app. A test first calls site and
 * then launch (or serve followed by its own activity build), uses run, tap, find, value and
 * started, and calls stop in @After. server and activity are static and hold the last launch, so
 * the helpers that use them only work between launch and stop. waitFor is the one way the tests
 * let the app's main looper and background threads make progress.
 */
package com.wellebex.mobile.hsbrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.mobile.css.CommonStyleSheet;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.embed.EmbedManager;
import com.wellebex.mobile.jfm.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import pageserver.PageServer;

/**
 * The tests' way of starting the app as its users do: HSBrowser in Robolectric against the
 * stand-in page server serving a test's own site. The app keeps non-HSML files on the SD card by
 * path (the machine's real /sdcard here), so each test site puts its sheets and images under a
 * folder that no other test uses, and its first page names a sheet: the page replaces the splash
 * when its sheet has loaded.
 */
public final class LaunchedApp {

	/**
	 * The server of the last serve call, or null after stop.
	 */
	public static PageServer server;

	/**
	 * Set only by launch; a test that builds its own activity does not update it.
	 */
	public static HSBrowser activity;

	private LaunchedApp() {
	}

	/** A new site folder holding the files given as path, text, path, text, ... */
	public static File site(String... files) throws Exception {
		// Each call makes a new temporary folder, so a test's files never mix with another test's.
		File site = Files.createTempDirectory("site").toFile();
		// The arguments come in pairs of relative path and text, so files[i + 1] is the text for
		// files[i].
		for (int i = 0; i < files.length; i += 2) {
			File f = new File(site, files[i]);
			// Creates the folders a nested path such as handoffstest/page.hsml needs before
			// writing the file.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		return site;
	}

	/** The address of path on the running server. */
	public static String url(String path) {
		// The port is read from the server each time, so this only works after serve has set
		// server.
		return "http://127.0.0.1:" + server.getPort() + "/" + path;
	}

	/** Serves site on 127.0.0.1 as the server of a launch on page, in the state a new process has. */
	public static void serve(File site, String page) throws Exception {
		// Port 0 lets the server pick a free port, which url then reads back with getPort.
		server = new PageServer(0, site, RuntimeEnvironment.getApplication()
				.getString(R.string.wellebex)).start();
		// The property is set before the activity is built, so the launch opens this page.
		System.setProperty("hsbrowser.initpath", url(page));
		// The test JVM keeps these from the last launch.
		HSRendererContext.isHomePage = true;
		CommonStyleSheet.styleUri = null;
		// The embed factory keeps the context it was first given.
		ReflectionHelpers.setStaticField(EmbedManager.class, "instance", null);
	}

	/** Serves site on 127.0.0.1 and launches the app on page, until the page replaces the splash. */
	public static HSBrowser launch(File site, String page) throws Exception {
		serve(site, page);
		activity = Robolectric.buildActivity(HSBrowser.class).setup().get();
		// The page is up when Base.panel has replaced the splash in the content frame; a page
		// whose sheet never loads times out here.
		waitFor(() -> ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) == Base.panel);
		return activity;
	}

	/**
	 * Leaves the page as the app does, so that its components' threads end, and stops the server
	 * of the last launch; the next launch has the shipped settings.
	 */
	public static void stop() throws Exception {
		// more is reset even when no server ran, so a Settings shadow in the next test class
		// starts from the built raw file.
		Settings.more = () -> "";
		// A second call finds server null and skips the panel and the server.
		if (server != null) {
			// The panel's content is removed before the server stops so that components still
			// loading from it can end their threads.
			Base.panel.removeContentViews(null);
			server.stop();
			server = null;
		}
		System.clearProperty("hsbrowser.initpath");
	}

	/** The document of the open panel. */
	public static StyledDocument page() {
		return Base.rendererContext.openPanel.getDocument();
	}

	/** Runs script on the open page's script thread, as an onclick of its body runs. */
	public static void run(String script) {
		StyledDocument doc = page();
		// The body element is the element the script runs for, as it would be for the body's own
		// onclick.
		doc.scriptExecutor.execute(doc.getFirstElementByTagName("body"), script);
	}

	/** Runs the main looper while the app's threads work, until done or 20 s. */
	public static void waitFor(BooleanSupplier done) {
		// The time limit is 20000 ms of wall-clock time, checked before every round, so a
		// condition that never holds fails the test with "timed out".
		long end = System.currentTimeMillis() + 20000;
		// A condition that is already true returns at once without running the looper.
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round moves the paused main looper forward 20 ms and then sleeps 20 ms so the
			// app's background threads can post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app starts, once it has started one. */
	public static Intent started() {
		// A one-element array lets the lambda store the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// intent started, in order.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return started[0];
	}

	/** The value attribute of the open page's element id. */
	public static String value(String id) {
		return page().getElementById(id).getAttribute("value");
	}

	/** The shown view below v with this text, or null. */
	public static TextView find(View v, String text) {
		// Buttons are TextViews too, so this finds a button by its label; views that are hidden or
		// in a hidden parent never match.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())
				&& v.isShown()) {
			return (TextView) v;
		}
		// The search is depth-first in child order and returns the first match, so with two equal
		// texts the earlier one wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** A finger's press and release on v: the buttons fire onclick on the release. */
	public static void tap(View v) {
		// Both events share one timestamp, so the press and release form a tap and not a long
		// press.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The touch is at the view's centre: for a 200 x 40 button, at (100, 20).
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f,
					v.getHeight() / 2f, 0));
		}
	}

	/** The message of the alert dialog showing now, or null. */
	public static String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that was dismissed or hidden counts as no message, so hiding an old dialog lets
		// a test wait for a new one.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	/**
	 * R.raw.system as built, followed by the lines {@link #more} gives when the app reads it, where
	 * a later key wins: a test's own settings, for a class run with {@code @Config(shadows = LaunchedApp.Settings.class)}.
	 */
	@Implements(Resources.class)
	public static class Settings extends ShadowResources {
		/**
		 * Each call of openRawResource for R.raw.system reads this again, so a test can change its
		 * settings between reads.
		 */
		public static Supplier<String> more = () -> "";

		@RealObject
		private Resources real;

		@Implementation
		protected InputStream openRawResource(int id) {
			// The reflector calls Resources' own method directly, passing over this shadow, which
			// would otherwise call itself again.
			InputStream in = reflector(Raw.class, real).openRawResource(id);
			// Other raw resources pass through unchanged; only the system file gets the extra
			// lines, with a leading newline so the first added key starts on its own line even if
			// the file has no final newline.
			return id != R.raw.system ? in : new SequenceInputStream(in, new ByteArrayInputStream(
					("\n" + more.get() + "\n").getBytes(StandardCharsets.ISO_8859_1)));
		}

		@ForType(Resources.class)
		interface Raw {
			@Direct
			InputStream openRawResource(int id);
		}
	}
}

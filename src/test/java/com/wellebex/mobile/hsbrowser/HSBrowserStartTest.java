/*
 * Starts the app on the page server's p2pBank sample site and checks what a user sees first: the
 * first page replacing the splash, links, a stored view reused, the back key, the options menu and
 * a failed first load. setUp starts the server before each test, and launch builds the activity
 * afterwards, so the launch picks up the page that serve named. tearDown stops the server so the
 * next test can serve again.
 */
package com.wellebex.mobile.hsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.find;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.latestMessage;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.tap;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;

import java.io.File;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** HSBrowser as its users start it, against the stand-in page server and stubs/site. */
@RunWith(RobolectricTestRunner.class)
public class HSBrowserStartTest {

	/**
	 * The base address of the p2pBank folder on this run's server, ending in a slash, so that site
	 * + "draw.hsml" is a page's full URL.
	 */
	private String site;

	/**
	 * The activity built by the last launch; it stays null until a test calls launch.
	 */
	private HSBrowser activity;

	@Before
	public void setUp() throws Exception {
		// T_INDEX.hsml becomes the page the next launch opens, because serve sets it before the
		// activity is built.
		LaunchedApp.serve(new File("stubs/site"), "p2pBank/T_INDEX.hsml");
		site = LaunchedApp.url("p2pBank/");
	}

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
	}

	/** Launches the app; the manifest at manipath's port 8082 may fail, and the page still loads. */
	private void launch(boolean untilPage) {
		// setup() drives the activity through create, start and resume, so page loading has begun
		// when get() returns.
		activity = Robolectric.buildActivity(HSBrowser.class).setup().get();
		if (untilPage) {
			// The page is ready when the panel has replaced the splash as the first child of the
			// content frame.
			waitFor(() -> content() == Base.panel);
		}
	}

	private View content() {
		// The content frame holds one child at a time: the splash first, then Base.panel.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void launchShowsTheServersFirstPageInPlaceOfTheSplash() {
		launch(true);
		// The port is the one the server picked at start, so the expected URL is built from site
		// and not written out.
		assertEquals(site + "T_INDEX.hsml", Base.panel.getDocument().url.toString());
		TextView lottery = find(Base.panel, "Lottery");
		assertNotNull(lottery);
		// style.css reached the page.
		assertEquals(280, lottery.getWidth());
	}

	@Test
	public void linkLoadsTheSecondPage() {
		launch(true);
		tap(find(Base.panel, "Lottery"));
		waitFor(() -> find(Base.panel, "Spin") != null);
		// openPanel, not the first page, holds the document the link loaded.
		assertEquals(site + "draw.hsml", Base.rendererContext.openPanel.getDocument().url.toString());
	}

	@Test
	public void storedViewPageIsParsedOnceAndShownAgain() {
		launch(true);
		// The sample manifest marks draw.hsml as a stored view.
		ActivityStore.manipath = site + "manifest.af";
		// This goes through loadManifest rather than a tap so that the manifest set just above
		// decides how draw.hsml is loaded.
		Base.rendererContext.loadManifest(null, Base.panel, URI.create(site + "draw.hsml"), "self");
		waitFor(() -> find(Base.panel, "Spin") != null);
		StyledDocument first = Base.rendererContext.openPanel.getDocument();
		tap(find(Base.panel, "Back"));
		waitFor(() -> find(Base.panel, "Lottery") != null);
		tap(find(Base.panel, "Lottery"));
		waitFor(() -> find(Base.panel, "Spin") != null);
		// The same document object after Back and a second visit shows the page was not parsed
		// again.
		assertSame(first, Base.rendererContext.openPanel.getDocument());
	}

	@Test
	public void backKeyAsksToExitOnTheHomePageAndRunsOnbackkeyElsewhere() {
		launch(true);
		// T_INDEX's onbackkey asks to exit; OK would end the JVM, Cancel does not.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		// The dialog appears through the looper, so the test waits for its message before reading
		// it.
		waitFor(() -> latestMessage() != null);
		assertEquals(activity.getString(R.string.exit), latestMessage());
		// The negative button closes the dialog and leaves the app running, so the rest of the
		// test can go on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();

		tap(find(Base.panel, "Lottery"));
		waitFor(() -> find(Base.panel, "Spin") != null);
		// draw.hsml's onbackkey goes back to the index.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		// Finding Lottery shown again proves the back key ran draw.hsml's script rather than
		// opening the exit dialog.
		waitFor(() -> find(Base.panel, "Lottery") != null);
	}

	@Test
	public void optionsMenuShowsContactAndAboutAndAsksBeforeExit() {
		launch(true);
		shadowOf(activity).clickMenuItem(R.id.connect);
		waitFor(() -> latestMessage() != null);
		assertEquals(activity.getString(R.string.conbank), latestMessage());
		shadowOf(activity).clickMenuItem(R.id.about);
		// This waits for the about message itself, not for any message, because the contact dialog
		// still shows until the about dialog replaces it.
		waitFor(() -> activity.getString(R.string.aboutbankinfo).equals(latestMessage()));
		shadowOf(activity).clickMenuItem(R.id.off);
		waitFor(() -> activity.getString(R.string.exit).equals(latestMessage()));
	}

	@Test
	public void failedFirstPageShowsTheErrorDialog() throws Exception {
		// With the server stopped, the first page cannot load, so launch is called without waiting
		// for the panel, which would never appear.
		LaunchedApp.server.stop();
		launch(false);
		waitFor(() -> latestMessage() != null);
		assertTrue(latestMessage().startsWith(activity.getString(R.string.defaultError)));
		// The splash stays in place because the panel only replaces it after a successful load.
		assertFalse(content() == Base.panel);
		// The home page never came, so Back asks to exit.
		ShadowAlertDialog.getLatestAlertDialog().hide();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		// This is asserted straight after onKeyDown with no waitFor, so the exit dialog must
		// already be showing when the call returns; the error dialog was hidden, so it cannot be
		// the one matched.
		assertEquals(activity.getString(R.string.exit), latestMessage());
	}
}

/*
 * Runs the app under Robolectric against a generated site of three files: a page that embeds a
 * scrollmenu, a second document that holds the menu entries, and a stylesheet that sizes the
 * embed. The test waits until the app has cached the entries document, reloads the page, then
 * checks the rendered labels and the page arrows. Last, it taps one entry and checks that its
 * onclick wrote the hidden field done.
 */
package com.wellebex.mobile.ui;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.activity;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.find;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.tap;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.url;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.LaunchedApp;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.MD5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scroll menu embed in the running app. */
@RunWith(RobolectricTestRunner.class)
public class ScrollMenuTest {

	/**
	 * LaunchedApp keeps the launched app in static state (activity is read as a static field), so
	 * each test's launch is stopped here before the next test starts.
	 */
	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
	}

	/**
	 * The menu's params name entries (menuid) of the document at its url, which the first visit
	 * downloads into a private file; on the next render the entries show with their labels, one
	 * that names no entry is skipped, the page arrows hide on the one page, and a tap runs the
	 * entry's onclick.
	 */
	@Test
	public void menuShowsTheEntriesItsParamsNameAndTapRunsOnclick() throws Exception {
		launch(site("scrollmenutest/menu.hsml", "<hsml><style src=\"menu.css\"/><body>"
				+ "<embed id=\"m\" classid=\"scrollmenu\" url=\"items.hsml\"><param menuid=\"pay\"/>"
				+ "<param menuid=\"none\"/><param menuid=\"save\"/></embed><hidden id=\"done\"/>"
				+ "</body></hsml>",
				"scrollmenutest/items.hsml", "<hsml><menu id=\"pay\" value=\"Pay\""
				+ " onclick=\"setValue('done','pay')\"/><menu id=\"save\" value=\"Save\""
				+ " onclick=\"setValue('done','save')\"/></hsml>",
				"scrollmenutest/menu.css", "embed { width: 300px; height: 120px; }"),
				"scrollmenutest/menu.hsml");
		// The cache file is named by the MD5 string of the entries document's full url, so this
		// name must match the one the app writes under the activity's private files.
		String cached = MD5.getMD5Str(url("scrollmenutest/items.hsml"));
		// Until the file exists the menu has no entries to show, so the reload below must wait for
		// it.
		waitFor(() -> activity.getFileStreamPath(cached).exists());
		// Renders the page again so the scrollmenu reads its entries from the cached file.
		run("reload()");
		// Both entries appear in the same render, so once Save shows, Pay can be asserted without
		// another wait; the menuid none has no matching menu element in items.hsml, so no label is
		// expected for it.
		waitFor(() -> find(Base.panel, "Save") != null);
		assertNotNull(find(Base.panel, "Pay"));
		View menu = page().getElementById("m").getView();
		// Two entries fit in the 300 by 120 px embed set by menu.css, so both arrows should end up
		// hidden; this is polled because layout may finish after the labels appear.
		waitFor(() -> menu.findViewById(R.id.scrollmenuleft).getVisibility() == View.INVISIBLE
				&& menu.findViewById(R.id.scrollmenuright).getVisibility() == View.INVISIBLE);
		// The tap goes to the label's parent view, not to the text view itself.
		tap((View) find(Base.panel, "Save").getParent());
		// The Save entry's onclick calls setValue('done','save'), so the hidden field changing to
		// save proves that this entry's handler ran.
		waitFor(() -> "save".equals(value("done")));
	}
}
